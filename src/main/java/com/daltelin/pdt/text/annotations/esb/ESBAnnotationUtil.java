package com.daltelin.pdt.text.annotations.esb;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.annotations.AnnotationException;
import com.daltelin.pdt.text.annotations.AnnotationTextChanges;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;

public class ESBAnnotationUtil
{

    public static final String  ESB_ANNOTATION_STRING = "openapi.openedge.export";
    public static final String  ESB_ANNOTATION_MAIN   = "ESB Annotation - Main";
    public static final String  ESB_ANNOTATION_DETAIL = "ESB Annotation - Detail";

    public static final String  ESB_TYPE              = "type";
    public static final String ESB_OE_FILENAME        = "esboeFilename";
    public static final String ESB_EXEC_MODE          = "executionMode";
    public static final String ESB_RETURN_VALUE       = "useReturnValue";
    public static final String ESB_WRITE_DATASET      = "writeDataSetBeforeImage";
    public static final String ESB_DETAIL_NAMESPACE = "@" + ESB_ANNOTATION_STRING;
    public static final String ESB_MAIN_NAMESPACE = "@" + ESB_ANNOTATION_STRING + " FILE";
    public static final String TYPE_CLIENT = "ESB";
    public static final String PERSISTENT  = "persistent";
    public static final String EXTERNAL    = "external";
    public static final String SINGLE_RUN  = "single-run";
    public static final String SINGLETON   = "singleton";
    
    public static final String BPM_OE_FILENAME = "operationName";

    /**
     * Creates an annotation composite to use for applying ESB annotation
     * information.
     * 
     * @param composite Parent composite
     * @param annotation The default annotation to apply to the composite
     * @param isMaster true if we want to create a main export annotation
     * false if we want to create a detail annotation
     * @param changeListener The observer to notify when changes occur to the
     * properties
     * @return
     */
	public static Composite createAnnotationComposite(Composite composite,
			Annotation annotation, boolean isMaster, Observer changeListener,
			DefineServiceInterfaceWizardPage.DefinitionMode mode) {
		// Passing null for executionModes is left to ESBAnnotationComposite to handle.
		return createAnnotationComposite(composite, annotation, isMaster,
				changeListener, mode, null);
	}

    /**
     * Creates an annotation composite to use for applying ESB annotation
     * information.
     * 
     * @param composite Parent composite
     * @param annotation The default annotation to apply to the composite
     * @param isMaster true if we want to create a main export annotation
     * false if we want to create a detail annotation
     * @param changeListener The observer to notify when changes occur to the
     * properties
     * @return
     */
    public static Composite createAnnotationComposite(Composite composite,
            Annotation annotation, boolean isMaster, Observer changeListener,
            DefineServiceInterfaceWizardPage.DefinitionMode mode, List<String> executionModes)
    {
        // This group only provides the titled frame and layout; the annotation fields are built by
        // ESBAnnotationComposite inside it.
        Group masterGroup = new Group(composite,
                SWT.NONE);
        masterGroup.setLayout(new GridLayout(1,
                false));
        // Fills the parent horizontally but does not take extra vertical space.
        masterGroup.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL,
                true,
                false));
        if (isMaster)
        {
            masterGroup.setText("Main " + mode + " annotation"); //$NON-NLS-1$
        }
        else
        {
            masterGroup.setText("Detail " + mode + " annotation"); //$NON-NLS-1$
        }

        return new ESBAnnotationComposite(masterGroup,
                annotation,
                isMaster,
                changeListener,
                mode,
                executionModes);
    }

    /**
     * Creates a default 'esb-oe' main annotation
     * 
     * @return
     */
    public static Annotation createDefaultESBMainAnnotation()
            throws AnnotationException
    {
        return AnnotationUtil.createAnnotation(OEPlugin.getDefault()
                .getAnnotationManager()
                .getAnnotationText(ESB_ANNOTATION_MAIN));
    }

    /**
     * Creates a default 'esb-oe' detail annotation
     * 
     * @return
     */
    public static Annotation createDefaultESBDetailAnnotation()
            throws AnnotationException
    {
        return AnnotationUtil.createAnnotation(OEPlugin.getDefault()
                .getAnnotationManager()
                .getAnnotationText(ESB_ANNOTATION_DETAIL));
    }

    /**
     * Checks any ESB annotations exist for the given statement
     * 
     * @param stmt
     * @return
     */
    public static boolean hasESBAnnotations(IStatement stmt)
    {
        boolean returnValue = false;
        if (stmt != null)
        {
            List<Annotation> list = stmt.getAnnotations();
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                Annotation anno = (Annotation) iterator.next();
                // The name is compared exactly, with case, against the name without "@"; an
                // annotation with any other name is skipped.
                if (anno.getName().equals(ESB_ANNOTATION_STRING))
                {
                    returnValue = true;
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * Gets the first @openapi.openedge.export annotation for the ones
     * associated with the given statement
     * 
     * @param stmt The statement to search for @openapi.openedge.export for
     * @return Null if none is found
     */
    public static Annotation getESBAnnotation(IStatement stmt)
    {
        Annotation returnValue = null;
        if (stmt != null)
        {
            List<Annotation> list = stmt.getAnnotations();
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                // Only the first match in list order is returned, and any later ones are ignored.
                Annotation anno = (Annotation) iterator.next();
                if (anno.getName().equals(ESB_ANNOTATION_STRING))
                {
                    returnValue = anno;
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * Retrieves the ESB main export annotation
     * 
     * @param icu
     * @return
     */
    public static Annotation getESBMainAnnotation(IASTNode icu)
    {
        Annotation mainAnnotation;
        String annotationText = OEPlugin.getDefault().getAnnotationManager().getAnnotationText(ESB_ANNOTATION_MAIN);
        try
        {
            Map<String, String> keyValues = new HashMap<String, String>();
            // Only annotations whose type attribute equals "ESB" match. Any AnnotationException is
            // swallowed, so the caller sees the same null as when nothing matches.
            keyValues.put(ESB_TYPE, TYPE_CLIENT);
            mainAnnotation = AnnotationUtil.getFirstAnnotationByNameAndAttributes(icu,
                    annotationText,
                    keyValues);
        }
        catch (AnnotationException e)
        {
            mainAnnotation = null;
        }
        return mainAnnotation;
    }

    /**
     * Retrieves the ESB detail export annotation
     * 
     * @param node
     * @return
     */
    public static Annotation getESBDetailAnnotation(IASTNode node)
    {
        Annotation detailAnnotation;
        String annotationText = OEPlugin.getDefault()
                .getAnnotationManager()
                .getAnnotationText(ESB_ANNOTATION_DETAIL);
        try
        {
            Map<String, String> keyValues = new HashMap<String, String>();
            // Uses the same type filter as the main lookup. Errors give null, just as no match
            // does.
            keyValues.put(ESB_TYPE, TYPE_CLIENT);
            detailAnnotation = AnnotationUtil.getFirstAnnotationByNameAndAttributes(node,
                    annotationText,
                    keyValues);
        }
        catch (AnnotationException e)
        {
            detailAnnotation = null;
        }
        return detailAnnotation;
    }

    /**
     * Gets the OE filename from the given annotation.
     * 
     * @param ann Annotation with the 'esboeFilename' attribute
     * @return
     */
    public static String getESBOEFileName(Annotation ann)
    {
        String returnValue = null;
        if (ann != null)
        {
            returnValue = ann.getAttribute(ESB_OE_FILENAME);
        }
        // Never returns null: a missing annotation or a missing attribute both give an empty
        // string.
        return returnValue == null ? "" : returnValue; //$NON-NLS-1$
    }

    /**
     * Updates any relevant changes to the source file
     * 
     * @param mainAnnotation
     * @param mainText
     * @param detailAnnotation
     * @param detailText
     * @param mainDocument
     * @param node
     * @param isWSA
     * @return True if changes have been made, false otherwise.
     */
    public static boolean updateChangesToSourceFile(
            Annotation mainAnnotation,
            String mainText,
            Annotation detailAnnotation,
            String detailText,
            IDocument mainDocument,
            IASTNode node,
            boolean isWSA)
    {
        boolean changesMade = false;

        String lineDelemeter = TextUtilities.getDefaultLineDelimiter(mainDocument);
        // An empty string gets no delimiter, so "no annotation" stays empty for the checks further
        // down.
        if (!"".equals(mainText))
        {
            mainText += lineDelemeter;
        }
        if (!"".equals(detailText))
        {
            detailText += lineDelemeter;
        }

        IDocument detailDocument = mainDocument;
        ITextFileBuffer includeBuffer = null;

        // When the node comes from an include file, the detail annotation is written into that
        // file's buffer, not the main document. If the buffer cannot be obtained, the error is
        // logged and the detail falls back to the main document.
        if (node.getIncludeToken() != null)
        {
            try
            {
                includeBuffer = AnnotationUtil.getFileBuffer(new Path(
                        node.getFirstChild1().getFileName()));
                detailDocument = includeBuffer.getDocument();
            }
            catch (CoreException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
        }

        // These start as empty edits, so applying an unchanged side does nothing.
        MultiTextEdit mEditMain = new MultiTextEdit();
        MultiTextEdit mEditDetail = new MultiTextEdit();

        AnnotationTextChanges changes = new AnnotationTextChanges();
        if (mainAnnotation != null)
        {
            // The line delimiter is appended so the generated text matches mainText, which got the
            // same delimiter above.
            String currentAnnotationString = AnnotationUtil.generateText(mainAnnotation);
            currentAnnotationString += lineDelemeter;
            // The comparison ignores case, so a change only in letter case is treated as no change
            // and is not written back.
            if (!currentAnnotationString.equalsIgnoreCase(mainText))
            {
                changesMade = true;
                mEditMain = changes.replace(mainAnnotation, mainText);
            }
        }
        else if (!"".equals(mainText.trim()))
        {
            changesMade = true;
            mEditMain = changes.write(mainDocument, node, mainText, isWSA, true);
        }

        if (detailAnnotation != null)
        {
            String currentAnnotationString = AnnotationUtil.generateText(detailAnnotation);
            currentAnnotationString += lineDelemeter;
            if (!currentAnnotationString.equalsIgnoreCase(detailText))
            {
                changesMade = true;
                mEditDetail = changes.replace(detailAnnotation, detailText);
            }

        }
        else if (!"".equals(detailText.trim()))
        {
            changesMade = true;
            mEditDetail = changes.write(detailDocument,
                    node,
                    detailText,
                    isWSA,
                    false);
        }

        try
        {
            // Both edit trees target the same document here, so the detail edit is nested under
            // the main one and applied in one pass; applying them separately would shift the
            // offsets of whichever edit ran second.
            if (mainDocument == detailDocument)
            {
                mEditMain.addChild(mEditDetail);
                mEditMain.apply(mainDocument);
            }
            else
            {
                // Main and detail live in different documents, so each tree is applied to its own
                // document, and only the include buffer is committed to disk.
                mEditMain.apply(mainDocument);
                mEditDetail.apply(detailDocument);
                if (includeBuffer != null)
                    includeBuffer.commit(null, true);
            }
        }
        catch (MalformedTreeException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        catch (BadLocationException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        catch (CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        finally
        {
            // Runs even when applying fails, so every buffer connected above through getFileBuffer
            // is disconnected again; it repeats the include check rather than testing
            // includeBuffer, so it also runs when getting the buffer threw.
            if (node.getIncludeToken() != null)
                AnnotationUtil.disconnect(new Path(
                        node.getFirstChild1().getFileName()));

        }
        return changesMade;
    }

    /**
     * Get the relevant document holding the buffer for this node
     * 
     * @param node
     * @return
     */
    public static IDocument getIncludeDocument(IASTNode node)
    {
        IDocument returnValue = null;
        if (node.getIncludeToken() != null)
        {
            ITextFileBuffer buffer = null;
            // A CoreException is swallowed, and null is returned both for nodes outside an include
            // and when no buffer is available.
            try
            {
                buffer = AnnotationUtil.getFileBuffer(new Path(
                        node.getFirstChild1().getFileName()));
            }
            catch (CoreException e)
            {
                // No buffer available; null is returned
            }
            if (buffer != null)
            {
                returnValue = buffer.getDocument();
            }
        }
        return returnValue;
    }

    /**
     * Check to see if the given file is a GUI (.w) file
     * 
     * @param path
     */
    public static boolean isGuiFile(IPath path)
    {
        boolean returnValue = false;
        // Only the extension "w" counts, in any case. A path with no extension is not a GUI file.
        if ("w".equalsIgnoreCase(path.getFileExtension()))
        {
            returnValue = true;
        }
        return returnValue;
    }

}
