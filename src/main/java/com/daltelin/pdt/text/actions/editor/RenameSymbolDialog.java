/*
 * A modal dialog that asks for a new symbol name. The caller passes an array whose element 0 seeds
 * the text field and receives every edit. The symbol kind comes from a Keywords code and is
 * capitalised for the title and prompt.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class RenameSymbolDialog extends Dialog {
	
	private Text fNameText;
	
	/**
	 * Shared with the caller: element 0 is both input and output, so the caller reads the result
	 * from it.
	 */
	private String[] data;
	private String type;
	
	public RenameSymbolDialog(Shell parent, String[] data, int type) {
		super(parent);
		this.data = data;
		// For a keyword "FUNCTION" this yields "function" and then "Function", used in "Rename
		// Function" and "Enter new Function name".
		String tname = Keywords.getKeyword(type).toLowerCase();
		this.type = tname.substring(0,1).toUpperCase() + tname.substring(1);
		// Adds maximise and resize to the default dialog shell style.
		setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
	}

    /* (non-javadoc)
     * Method declared in Dialog.
     */
    protected Control createDialogArea(Composite ancestor) {
        Composite parent= new Composite(ancestor, SWT.NONE);
        GridLayout layout= new GridLayout();
        layout.numColumns= 2;
        parent.setLayout(layout);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // The listener is attached before setText, so the initial text also passes through
        // doTextWidgetChanged and writes the same value back.
        ModifyListener listener= new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                doTextWidgetChanged(e.widget);
            }
        };
        
        // The title label spans both grid columns; the label and field share the second row.
        createTitle(parent, "Enter new " + type + " name");
        
        createLabel(parent, "Name");
        fNameText= createText(parent, GridData.FILL_HORIZONTAL);
        fNameText.addModifyListener(listener);
        fNameText.setText(data[0]);
        // The whole name is pre-selected so typing replaces it at once.
        fNameText.selectAll();
        
        applyDialogFont(parent);
        
        getShell().setText("Rename " + type);
        return ancestor;
    }

    protected void doTextWidgetChanged(Widget w) {
    	if(w.equals(fNameText)) {
    		// Writes on every keystroke, so data[0] holds the edited text even after Cancel;
    		// callers must check open()'s return code.
    		data[0] = fNameText.getText();
    	}
	}

    private static Label createLabel(Composite parent, String name) {
        Label label= new Label(parent, SWT.NONE);
        label.setText(name);
        label.setLayoutData(new GridData());
        return label;
    }

    private static Text createText(Composite parent, int style) {
        // The style argument only picks the GridData fill; the widget style is always SWT.BORDER.
        Text text= new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(style));
        return text;
    }
    
    private static Label createTitle(Composite parent, String name) {
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        Label label= new Label(parent, SWT.NONE);
        label.setText(name);
        // The title uses the editor's single-line-comment colour from the shared text colours.
        label.setForeground(OEPlugin.getDefault().getSharedTextColors().getColor(SharedTextColors.SINGLE_LINE_COMMENT));
        label.setLayoutData(gd);
        return label;
    }
    
}
