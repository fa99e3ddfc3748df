/*
 * Singleton transfer type for outline drag and drop. It moves strings as bytes through SWT and
 * keeps the dragged AST node as shared state for drop targets. getNode walks from a selected node
 * up to its nearest enclosing table, dataset or datasource declaration, using getComponentType to
 * recognise them.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Singleton class for transferring structured selections within the eclipse app.
 *
 */
public class OEOutlineTransfer extends ByteArrayTransfer {

    public static final String TYPE_NAME = "OEOutlineTransfer"; //$NON-NLS-1$

    /**
     * Registered once when the class is initialised; the same id is returned for every transfer.
     */
    private static final int TYPE_ID = registerType(TYPE_NAME);

    private static OEOutlineTransfer INSTANCE = null;

    private Object selection;

    /**
     * Created lazily on first call, and the same instance is returned afterwards.
     */
    public static OEOutlineTransfer getInstance() {
        if (OEOutlineTransfer.INSTANCE == null) {
            OEOutlineTransfer.INSTANCE = new OEOutlineTransfer();
        }
        return OEOutlineTransfer.INSTANCE;
    }

    @Override
    public void javaToNative(Object data, TransferData transferData) {
        // Only strings are converted; any other data is ignored. The bytes use the platform
        // default charset.
        if (data != null && data instanceof String) {
            final String text = (String) data;
            super.javaToNative(text.getBytes(), transferData);
        }
    }

    @Override
    public Object nativeToJava(TransferData transferData) {
        byte[] data = (byte[]) super.nativeToJava(transferData);
        if (data == null) {
            return null;
        }
        // Decoded with the platform default charset, matching javaToNative.
        return new String(data);
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    @Override
    public boolean validate(Object object) {
        if (object instanceof String) {
            return true;
        }
        return false;
    }

    public Object getSelection() {
        return selection;
    }

    public void setSelection(Object transferObject) {

        if (transferObject instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) transferObject;
            Object element = sel.getFirstElement();
            // Keeps only the first element, and only if it is an IASTNode. Any other structured
            // selection leaves the previous value in place.
            if (element instanceof IASTNode) {

                selection = element;
            }
        }
        else {

            // Non-selection values, null included, replace the stored selection directly.
            selection = transferObject;
        }
    }

    public String getComponentType(int tokenType) {

        // Maps the three declaration token types to labels. The empty string marks every other
        // type, and getNode relies on it to keep walking.
        switch (tokenType) {
        case ProgressParserTokenTypes.TEMP__TABLE__DECLARATION:
            return "Table";
        case ProgressParserTokenTypes.DATASET__DECLARATION:
            return "Dataset";
        case ProgressParserTokenTypes.DATASOURCE__DECLARATION:
            return "Datasource";
        default:
            return "";
        }

    }

    public IASTNode getNode(Object obj) {

        // Precondition: obj is an IStructuredSelection, otherwise this cast fails.
        IStructuredSelection sel = (IStructuredSelection) obj;
        IASTNode compNode = null;
        Object sel1 = sel.getFirstElement();
        if (sel1 instanceof IASTNode) {

            IASTNode node = (IASTNode) sel1;
            // The walk starts at the parent, so a declaration node itself is skipped. For example,
            // a node whose parent is a TEMP__TABLE__DECLARATION returns that parent. The method
            // returns null when no ancestor matches or the first element is not an IASTNode.
            compNode = node.getParent();
            // walk up to the nearest enclosing table, dataset or datasource
            while (compNode != null && "".equals(getComponentType(compNode.getType()))) { //$NON-NLS-1$
                compNode = compNode.getParent();
            }
        }

        return compNode;
    }
}
