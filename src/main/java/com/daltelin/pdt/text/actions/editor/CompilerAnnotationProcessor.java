/*
 * Mirrors a set of compiler messages as annotations in the editor's annotation model.
 * updateAnnotations first sweeps out the error, warning and info annotations left from a previous
 * run: ABLAnnotation instances are removed, while marker annotations are only flagged as deleted.
 * It then turns each message for this editor's file into an ABLAnnotation at the start of its
 * line. A new message that matches a flagged marker annotation by type, offset and message number
 * revives that marker instead of adding a copy, so the two steps must run in this order. Both
 * steps fetch the model again through getAnnotationModel and stop early when the monitor is
 * canceled.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.project.builder.ABLAnnotation;
import com.daltelin.pdt.project.builder.CompilerMessage;
import com.daltelin.pdt.project.builder.ICompilerMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class CompilerAnnotationProcessor
{
    /**
     * Source of the text editor, document and resource; every model lookup and the file-name check
     * go through it.
     */
    private IOESourceEditorActionsDataProvider editor;
    
    /**
     * <code>CompilerAnnotationProcessor</code> creates a <code>CompilerAnnotationProcessor</code>
     */
    public CompilerAnnotationProcessor(IOESourceEditorActionsDataProvider editor)
    {
        super();
        this.editor = editor;
    }
    
    /**
     * Clearing must come first: it flags old marker annotations as deleted, and
     * processCompilerMessages un-flags only those that a new message matches, so markers with no
     * matching message stay deleted.
     */
    public void updateAnnotations(ICompilerMessage[] compilerMessages, IProgressMonitor monitor)
    {
        clearCheckSyntaxMessages(monitor);
        processCompilerMessages(compilerMessages, monitor);
    }
    
    /**
     * Removes all error/warning/info messages from document
     */
    private void clearCheckSyntaxMessages(IProgressMonitor monitor)
    {
        IAnnotationModel annotationModel = getAnnotationModel();
        if (annotationModel == null)
            return;
        
        @SuppressWarnings("rawtypes")
        Iterator iter = annotationModel.getAnnotationIterator();
        // removals collects annotations to take out of the model for good; deletions collects
        // marker annotations whose deleted flag was set, which are put back into the model below
        // rather than dropped.
        List<Annotation> removals = new ArrayList<Annotation>();
        List<Annotation> deletions = new ArrayList<Annotation>();
        // Loops until the iterator is exhausted; the model is changed only after the whole
        // iteration is done, so it is not modified while this iterator walks it.
        for (;;)
        {
            if (!iter.hasNext())
            {
                // With the extension interface, each flagged marker annotation that still has a
                // position is removed and re-added at that same position in one replaceAnnotations
                // call, which also takes out the collected ABL annotations.
                if (annotationModel instanceof IAnnotationModelExtension)
                {
                    Map<Annotation, Position> addAnnotations = new HashMap<Annotation, Position>();
                    for (Annotation annotation : deletions)
                    {
                        Position position = annotationModel.getPosition(annotation);
                        if (position != null)
                        {
                            addAnnotations.put(annotation, position);
                            removals.add(annotation);
                        }
                    }
                    IAnnotationModelExtension annotationModelExtension = (IAnnotationModelExtension)annotationModel;
                    annotationModelExtension.replaceAnnotations(removals.toArray(new Annotation[removals.size()]),
                        addAnnotations);
                }
                else
                {
                    // Without the extension, each flagged marker annotation is removed and added
                    // back at its old position, then the ABL annotations are removed; on this path
                    // removals holds only ABLAnnotation instances.
                    for (Annotation annotation : deletions)
                    {
                        Position position = annotationModel.getPosition(annotation);
                        annotationModel.removeAnnotation(annotation);
                        annotationModel.addAnnotation(annotation, position);
                    }
                    for (Annotation annotation : removals)
                    {
                        annotationModel.removeAnnotation(annotation);
                    }
                }
                return;
            }
            Annotation annotation = (Annotation)iter.next();
            String type = annotation.getType();
            if ("com.daltelin.pdt.text.error".equals(type) || "com.daltelin.pdt.text.warning".equals(type)
                    || "com.daltelin.pdt.text.info".equals(type))
            {
                // ABLAnnotation instances are created by this class and are dropped outright;
                // marker annotations belong to resource markers, so they are only flagged and kept
                // for possible revival. Annotations of these types but of any other class are left
                // untouched.
                if (annotation instanceof ABLAnnotation)
                    removals.add(annotation);
                else if (annotation instanceof MarkerAnnotation)
                {
                    annotation.markDeleted(true);
                    deletions.add(annotation);
                }
            }
            // A cancel returns before any collected change is applied to the model.
            if (monitor.isCanceled())
                return;
        }
    }
    
    /**
     * Resolves the model through the editor's document provider for its current input on every
     * call; both update steps treat a null result as nothing to do.
     */
    protected IAnnotationModel getAnnotationModel()
    {
        ITextEditor textEditor = editor.getTextEditor();
        IDocumentProvider documentProvider = textEditor.getDocumentProvider();
        IAnnotationModel annotationModel = documentProvider.getAnnotationModel(textEditor.getEditorInput());
        return annotationModel;
    }
    
    private void processCompilerMessages(ICompilerMessage[] compilerMessages, IProgressMonitor monitor)
    {
        IAnnotationModel annotationModel = getAnnotationModel();
        if (annotationModel == null)
            return;
        IDocument doc = editor.getDocument();
        Map<Annotation, Position> newAnnotations = new HashMap<Annotation, Position>();
        for (ICompilerMessage compilerMessage : compilerMessages)
        {
            // make sure the message is for this editor's model
            if (checkFileName(compilerMessage.getFileName()))
            {
                // The unknown type is a placeholder that the switch replaces; a message type other
                // than ERROR, WARNING or PREPROCESSOR keeps it, so the sweep in
                // clearCheckSyntaxMessages never matches such an annotation.
                ABLAnnotation ablAnnotation = new ABLAnnotation("org.eclipse.text.annotation.unknown", //$NON-NLS-1$
                    false, compilerMessage);
                // map the message type onto the annotation type
                switch (compilerMessage.getMessageType())
                {
                case ERROR:
                    ablAnnotation.setType("com.daltelin.pdt.text.error");
                    break;
                case WARNING:
                    ablAnnotation.setType("com.daltelin.pdt.text.warning");
                    break;
                case PREPROCESSOR:
                    ablAnnotation.setType("com.daltelin.pdt.text.info");
                    break;
                default:
                    break;
                }
                int row = compilerMessage.getMessageRow();
                try
                {
                    // Message rows are 1-based while document lines are 0-based: row 5 maps to
                    // line index 4, and the annotation is a zero-length position at that line's
                    // first offset. A row of 0 or one past the last line throws
                    // BadLocationException, and the message is skipped.
                    IRegion lineInfo = doc.getLineInformation(row - 1);
                    int offset = lineInfo.getOffset();
                    Position position = new Position(offset, 0);
                    Annotation duplicateAnnotation = findDuplicateAnnotation(ablAnnotation, position);
                    // With no existing match the annotation is queued for adding. A match that the
                    // sweep flagged is revived; a match that was not flagged is left as it is, and
                    // no second annotation is added.
                    if (duplicateAnnotation == null)
                    {
                        newAnnotations.put(ablAnnotation, position);
                    }
                    else if (duplicateAnnotation.isMarkedDeleted())
                    {
                        duplicateAnnotation.markDeleted(false);
                    }
                }
                catch (BadLocationException e)
                {
                }
                if (monitor.isCanceled())
                    return;
            }
        }
        // New annotations are applied only after all messages have been examined, so
        // findDuplicateAnnotation sees only annotations already in the model, not the ones queued
        // in this pass.
        if (!(annotationModel instanceof IAnnotationModelExtension))
        {
            for (Iterator iter = newAnnotations.keySet().iterator(); iter.hasNext();)
            {
                Annotation annotation = (Annotation)iter.next();
                annotationModel.addAnnotation(annotation, newAnnotations.get(annotation));
            }
        }
        else
        {
            IAnnotationModelExtension annotationModelExtension = (IAnnotationModelExtension)annotationModel;
            annotationModelExtension.replaceAnnotations(new Annotation[0], newAnnotations);
        }
    }
    
    /**
     * Compares the file-system location of the editor's resource with the message's file path; a
     * resource without a location matches no message.
     */
    private boolean checkFileName(IPath fileName)
    {
        IPath location = editor.getResource().getLocation();
        if (location != null && location.equals(fileName))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns an annotation with the same type and offset as the new one whose marker carries the
     * same message number in its promsg attribute, or null. Only MarkerAnnotation instances can
     * match, because for any other annotation the stored number stays -1 and the test fails.
     * Example: a new error with message number 196 at offset 340 matches an error-type marker
     * annotation at offset 340 whose promsg is "196".
     */
    private Annotation findDuplicateAnnotation(ABLAnnotation newAnnotation, Position newPosition)
    {
        IAnnotationModel annotationModel = getAnnotationModel();
        @SuppressWarnings("rawtypes")
        Iterator iter = annotationModel.getAnnotationIterator();
        while (iter.hasNext())
        {
            Annotation annotation = (Annotation)iter.next();
            if (annotation.getType().equals(newAnnotation.getType()))
            {
                Position position = annotationModel.getPosition(annotation);
                if (position.offset == newPosition.offset)
                {
                    int newMessage = -1;
                    int message = -1;
                    // Check whether this is an existing marker annotation with the same message number
                    if (annotation instanceof MarkerAnnotation)
                    {
                        MarkerAnnotation markerAnnotation = (MarkerAnnotation)annotation;
                        IMarker marker = markerAnnotation.getMarker();
                        try
                        {
                            // A missing attribute yields the default "-1", and a non-numeric one
                            // leaves message at -1, so neither can match.
                            String msg = marker.getAttribute("promsg", "-1");
                            if (msg != null)
                            {
                                message = Integer.parseInt(msg);
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            // Do nothing
                        }
                    }
                    newMessage = newAnnotation.getCompilerMessage().getMessageNumber();
                    if (newMessage != -1 && message != -1 && newMessage == message)
                        return annotation;
                }
            }
        }
        return null;
    }
}
