/*
 * Builds one completion proposal for a member, method, function or procedure of the ABL code
 * model. For a method or function, the replacement is its name followed by a parenthesised list of
 * parameter names. For each parameter, computeParameterString records a document Position and
 * guessed argument choices in fPositions and fChoices. apply(IDocument) then turns those positions
 * into a linked mode session, so the user can tab through the arguments, and an exit policy
 * handles ',', ')', ';' and Enter. Any other member is inserted by name, optionally prefixed by a
 * qualifier (the container name for static members, or THIS-OBJECT: for instance members named
 * like keywords), and a non-empty qualifier also lowers its priority. Linked mode needs the viewer
 * stored by apply(ITextViewer, ...); without it, apply only places the caret after the inserted
 * text.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.InclusivePositionUpdater;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.link.ProposalPosition;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.link.EditorLinkedModeUI;

/**
 * Computes a member completion proposal
 */
public class Member extends CodeProposal implements LinkedModeUI.IExitPolicy, ICompletionProposalExtension {

    /**
     * When true, the display string and non-method replacement are prefixed with getQualifier(),
     * and getPriority subtracts 25 if that qualifier is non-empty; the procedure constructor
     * leaves it false.
     */
    boolean appendQualifier;
    /**
     * Cache for getQualifier(): null means not yet computed, while an empty string is a computed
     * result meaning no prefix.
     */
    String qualifier = null;

    /**
     * Set by apply(ITextViewer, ...) or setTextViewer; while null, apply(IDocument) skips linked
     * mode and guessParameters hands null to the guesser.
     */
    private ITextViewer textViewer;

    /**
     * 
     * @param replacementOffset the replacement offset
     * @param length the replacement length
     * @param info the member whose name is the proposal
     * @param appendQualifier - prepend the qualifier to the member name
     */
    public Member(int replacementOffset, int length, IMemberInfo info, boolean appendQualifier) {
        super(replacementOffset, length, info);
       
        this.appendQualifier = appendQualifier;
    }

    /**
     * 
     * @param replacementOffset the replacement offset
     * @param length the replacement length
     * @param info the procedure whose name is the proposal
     */
    public Member(int replacementOffset, int length, IProcedureInfo info) {
        super(replacementOffset, length, info);
    }

    /*
     * @see CodeProposal#getDisplayString()
     */
    public String getDisplayString() {
        String label = super.getDisplayString();
        if (appendQualifier) {
            // For example, a static member whose container full name is Pkg.Util displays as
            // Pkg.Util: followed by the base label.
            return new StringBuilder().append(getQualifier()).append(label).toString();
        }
        return label;
    }
    
    /*
     * @see ICompletionProposal#apply(ITextViewer, char, int, int)
     */
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
        // Stored before delegating, so getTextViewer() is non-null for any later apply(IDocument)
        // that wants to enter linked mode.
        this.textViewer = viewer;
        super.apply(viewer, trigger, stateMask, offset);
    }
    
    /*
     * @see ICompletionProposal#apply(IDocument)
     */
    public void apply(IDocument document) {

        try {
            super.apply(document);

            // Captured after super.apply so that replacementString holds the text just computed
            // for this proposal.
            int baseOffset = this.replacementOffset;
            String replacement = replacementString;

            // Linked mode is used only when parameter positions were recorded and a viewer is
            // known; otherwise execution falls through to placing the caret after the replacement.
            if (fPositions != null && fPositions.length > 0 && getTextViewer() != null) {

                LinkedModeModel model = new LinkedModeModel();

                for (int i = 0; i < fPositions.length; i++) {

                    LinkedPositionGroup group = new LinkedPositionGroup();
                    int positionOffset = fPositions[i].getOffset();
                    int positionLength = fPositions[i].getLength();

                    // guessParameters never returns an empty array, so a parameter with one choice
                    // gets a plain position, while several choices are registered under the
                    // category (kept current by the inclusive updater) and offered through a
                    // ProposalPosition.
                    if (fChoices != null && fChoices[i].length < 2) {
                        group.addPosition(new LinkedPosition(document, positionOffset, positionLength, LinkedPositionGroup.NO_STOP));
                    } else {
                        // Installed lazily inside the loop; the guard in
                        // ensurePositionCategoryInstalled keeps the category and updater to one
                        // per document.
                        ensurePositionCategoryInstalled(document, model);
                        document.addPosition(getCategory(), fPositions[i]);
                        group.addPosition(new ProposalPosition(document, positionOffset, positionLength,
                                LinkedPositionGroup.NO_STOP, fChoices[i]));
                    }

                    model.addGroup(group);
                }

                // The groups must be installed in the document before the UI is built on the model
                // and entered.
                model.forceInstall();
                
         		IEditorPart activeEditor;
		        // Chained lookup assumes an active window and page; the editor is used only for
		        // highlighting synchronisation.
		        activeEditor = OEProjectPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();

		        OETextEditor editor = null;
		        if (activeEditor instanceof OETextEditor) {
		            editor = (OETextEditor) activeEditor;
		        }
                
                if (editor != null) {
                    model.addLinkingListener(new EditorHighlightingSynchronizer(editor));
                }

                LinkedModeUI ui = new EditorLinkedModeUI(model, getTextViewer());

                // The exit point sits right after the inserted text, e.g. offset 100 and "Add(a,
                // b)" (length 9) give 109, and sequence number Integer.MAX_VALUE makes it the last
                // stop when cycling.
                ui.setExitPosition(getTextViewer(), baseOffset + replacement.length(), 0, Integer.MAX_VALUE);

                // For a method or function replacement this is the closing ')', which the base
                // ExitPolicy treats as the exit character.
                final char exitChar = replacement.charAt(replacement.length() - 1);

                ui.setExitPolicy(new ExitPolicy(exitChar, document) {

                	/*
                	 * @see ExitPolicy#doExit(LinkedModeModel, VerifyEvent, int, int)
                	 */
                    public LinkedModeUI.ExitFlags doExit(LinkedModeModel model, VerifyEvent event, int offset, int length) {
                       
                    	// A comma typed inside any argument but the last is turned into Tab,
                    	// jumping to the next argument instead of inserting text, but only in the
                    	// default partition or at a partition's end, so commas typed inside other
                    	// partitions such as strings are kept.
                    	if (event.character == ',') {
                            
                    		// In multiple parameter method or function when user type ',' key press TAB
                            for (int i = 0; i < fPositions.length - 1; i++) {
                                
                            	Position position = fPositions[i];
                                // Containment test: a position at offset 104 with length 1
                                // contains an edit at 104 with length 0, since 104 <= 104 and 104
                                // <= 105.
                                if (position.offset <= offset && offset + length <= position.offset + position.length) {
                                	
                                    try {
                                    	
                                        ITypedRegion partition = TextUtilities.getPartition(document, "__abl_partitioning", offset + length, false);
                                        
                                        if ("__dftl_partition_content_type".equals(partition.getType()) || offset + length == partition.getOffset() + partition.getLength()) {
                                            event.character = '\t';
                                            event.keyCode = SWT.TAB;
                                            // Returning null lets the modified event, now a Tab,
                                            // continue through linked mode.
                                            return null;
                                        }
                                        
                                    } catch (BadLocationException e) {
                                    }
                                }

                            }
                            
                        } else if (event.character == ')' && exitChar != ')') {

                        	// typing ')' in the last parameter leaves linked mode
                        	Position position = fPositions[fPositions.length - 1];
                            // Typing ')' within the last argument leaves linked mode and moves the
                            // caret, and doit false keeps the ')' from being inserted.
                            if (position.offset <= offset && offset + length <= position.offset + position.length) {
                                return new LinkedModeUI.ExitFlags(ILinkedModeListener.UPDATE_CARET, false);
                            }

                        }

                        // Every other key goes to the base policy for exit-character, ';' and
                        // Enter handling.
                        return super.doExit(model, event, offset, length);
                    }
                    });

                // Cycling wraps around only when this model has no parent model, and context
                // information is shown while arguments are edited.
                ui.setCyclingMode(LinkedModeUI.CYCLE_WHEN_NO_PARENT);
                ui.setDoContextInfo(true);
                ui.enter();
                                
                // Read back by getSelection so the editor selects what linked mode chose after
                // entering.
                fSelectedRegion = ui.getSelectedRegion();

                return;
            }

            // Without linked mode, the selection is an empty region at the end of the inserted
            // text.
            fSelectedRegion = new Region(baseOffset + replacement.length(), 0);

        } catch (BadPositionCategoryException e) {
            // On failure, the category and updater are removed so no stale positions stay in the
            // document, then the error is logged and shown.
            ensurePositionCategoryRemoved(document);
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            openErrorDialog(e);
        } catch (BadLocationException e) {
            ensurePositionCategoryRemoved(document);
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            openErrorDialog(e);
        }

    }

	/**
	 * Shows the exception message in the viewer's shell, so it relies on a text viewer having been
	 * set.
	 */
	private void openErrorDialog(Exception e) {

		Shell shell = getTextViewer().getTextWidget().getShell();
		MessageDialog.openError(shell, "Error guessing parameters", e.getMessage());

	}

    /**
     * Adds the category and an inclusive updater once per document, and registers a listener that
     * removes both when linked mode is left, so positions do not pile up across proposals.
     */
    private void ensurePositionCategoryInstalled(final IDocument document, LinkedModeModel model) {

        if (!document.containsPositionCategory(getCategory())) {

            document.addPositionCategory(getCategory());

            // An inclusive updater extends a position when text is typed at either edge, so an
            // argument being typed over stays tracked.
            fUpdater = new InclusivePositionUpdater(getCategory());
            document.addPositionUpdater(fUpdater);

            model.addLinkingListener(new ILinkedModeListener() {
                public void left(LinkedModeModel environment, int flags) {
                    ensurePositionCategoryRemoved(document);
                }

                public void suspend(LinkedModeModel environment) {
                }

                public void resume(LinkedModeModel environment, int flags) {
                }
            });

        }

    }

    /**
     * Does nothing when the category is absent, so calls from both the leave listener and the
     * error paths remove the updater only once.
     */
    private void ensurePositionCategoryRemoved(IDocument document) {

        if (document.containsPositionCategory(getCategory())) {

            try {
                // The exception is ignored because the category was just checked to exist.
                document.removePositionCategory(getCategory());
            } catch (BadPositionCategoryException e) {
            }

            document.removePositionUpdater(fUpdater);
        }
    }

    /**
     * @return position category
     */
    private String getCategory() {
        // The name is built from toString(), e.g. "Member_" plus the signature, so proposals with
        // equal signatures share one category.
        return new StringBuilder("Member_").append(toString()).toString(); //$NON-NLS-1$
    }

    /**
     * @see ICompletionProposal#getSelection(IDocument)
     */
    public Point getSelection(IDocument document) {
        // Before apply has set a region, the first argument position is selected if there is one,
        // else an empty selection at the replacement offset.
        if (fSelectedRegion == null)
            if (fPositions != null && fPositions.length > 0)
                return new Point(fPositions[0].getOffset(), fPositions[0].getLength());
            else
                return new Point(this.replacementOffset, 0);
        return new Point(fSelectedRegion.getOffset(), fSelectedRegion.getLength());
    }

    /**
     * Base exit policy: the exit character, ';' and Enter after '{' or ';' end linked mode, while
     * other keys return null and stay in it.
     */
    protected static class ExitPolicy implements LinkedModeUI.IExitPolicy {

        final char fExitCharacter;
        private final IDocument fDocument;

        public ExitPolicy(char exitCharacter, IDocument document) {
            fExitCharacter = exitCharacter;
            fDocument = document;
        }

        public LinkedModeUI.ExitFlags doExit(LinkedModeModel environment, VerifyEvent event, int offset, int length) {
            
        	// Typed inside a linked position, the exit character leaves without being inserted;
        	// typed outside one, it leaves and is inserted.
        	if (event.character == fExitCharacter) {
                
            	if (environment.anyPositionContains(offset))
                    return new LinkedModeUI.ExitFlags(ILinkedModeListener.UPDATE_CARET, false);
                else
                    return new LinkedModeUI.ExitFlags(ILinkedModeListener.UPDATE_CARET, true);
            }

            switch (event.character) {
                case ';':
                    // ';' leaves linked mode and is inserted, with the caret left as is.
                    return new LinkedModeUI.ExitFlags(ILinkedModeListener.NONE, true);

                case '\r':
                    // Enter right after '{' or ';' exits all nested linked models and still
                    // inserts the line break; otherwise editing continues.
                    if (offset > 0) {
                        try {
                            char prevOffsetChar = fDocument.getChar(offset - 1);
                            if (prevOffsetChar == '{' || prevOffsetChar == ';')
                                return new LinkedModeUI.ExitFlags(ILinkedModeListener.EXIT_ALL, true);
                        } catch (BadLocationException e) {
                        }
                    }
                    break;

                default:
                    break;
            }

            return null;
        }

    }

    /**
     * @see CodeProposal#getReplacementString(IDocument)
     */
    protected String getReplacementString(IDocument document) {

        // Methods and functions get name plus argument list, while other members use the base
        // string, optionally qualified; both branches store replacementString for apply.
        if (hit instanceof IMethodInfo || hit instanceof IFunctionInfo)
            return computeReplacementString(document);

        String replacement = super.getReplacementString(document);
        if (appendQualifier)
        	replacement = new StringBuilder().append(getQualifier()).append(replacement).toString();
        this.replacementString = replacement;
        
        return replacement;

    }

    private String computeReplacementString(IDocument document) {

        // For example, method Add with parameters a and b gives "Add(a, b)".
        String name = getMemberName();
        StringBuilder replacementStr = new StringBuilder();
        replacementStr.append(name);

        IParameterInfo[] parameters = getMemberParameters();
        computeParameterString(replacementStr, document, parameters);
        this.replacementString = replacementStr.toString();
        
        return replacementStr.toString();
    }

    /**
     * Returns an empty name for any hit that is neither a method nor a function.
     */
    private String getMemberName() {
        if (hit instanceof IMethodInfo)
            return ((IMethodInfo) hit).getName();
        else if (hit instanceof IFunctionInfo)
            return ((IFunctionInfo) hit).getName();
        return ""; //$NON-NLS-1$
    }

    /**
     * Non-method, non-function hits report no parameters, which also makes getContextInformation
     * defer to the superclass.
     */
    private IParameterInfo[] getMemberParameters() {
        if (hit instanceof IMethodInfo)
            return ((IMethodInfo) hit).getParameters();
        else if (hit instanceof IFunctionInfo)
            return ((IFunctionInfo) hit).getParameters();
        return new IParameterInfo[0];
    }
    
    /**
     * One position per parameter, at absolute document offsets computed on the assumption that the
     * replacement is inserted at replacementOffset.
     */
    private Position[] fPositions;

    /**
     * Parallel to fPositions: the argument proposals guessed for each parameter, never empty.
     */
    private ICompletionProposal[][] fChoices;

    private IRegion fSelectedRegion; // initialized by apply()

    /**
     * Last replacement computed, used by apply for the exit offset and exit character.
     */
    protected String replacementString;

    /**
     * Updater installed with the position category, kept so it can be removed again.
     */
    private IPositionUpdater fUpdater;

    /**
     * With replacementOffset 100 and "Add(" already built, fCursorPosition becomes 4, parameter a
     * gets offset 104 and length 1, and after "a, " parameter b gets offset 107.
     */
    protected void computeParameterString(StringBuilder paramString, IDocument document, IParameterInfo[] parameters) {

        fPositions = new Position[parameters.length];
        fChoices = new ICompletionProposal[parameters.length][];
        paramString.append("("); //$NON-NLS-1$
        fCursorPosition = paramString.length();

        for (int i = 0; i < parameters.length; i++) {

            IParameterInfo info = parameters[i];
            String argName = info.getName();

            fPositions[i] = new Position(0, 0);
            // The offset counts the name and the text already appended, so any prefix added
            // elsewhere must also be counted here for the positions to line up.
            fPositions[i].setOffset(replacementOffset + paramString.length());
            fPositions[i].setLength(argName.length());

            // Guessing happens while the string is built, using whatever text viewer is set at
            // that moment.
            fChoices[i] = guessParameters(info, document, fPositions[i]);
            paramString.append(new StringBuilder().append(info.getName()).append(i + 1 == parameters.length ? "" : ", ").toString()); //$NON-NLS-1$

        }

        paramString.append(")"); //$NON-NLS-1$
    }

    /**
     * Returns an array of ICompletionProposal objects that guess the argument for a parameter.
     * 
     * @param param the parameter to guess an argument for
     * @param document the document
     * @param position the position of the argument
     * @return the argument proposals, never empty
     */
    private ICompletionProposal[] guessParameters(IParameterInfo param, IDocument document, Position position) {

        // When the guesser finds nothing, one placeholder proposal over the position is used, so
        // apply treats that argument as a single-choice position.
        ParameterGuesser guesser = new ParameterGuesser();
        ICompletionProposal[] argumentProposals = guesser.parameterProposals(textViewer, param, document, position);

        if (argumentProposals.length == 0) {
            CompletionProposal proposal = new CodeCompletionProposal(position.offset, position.length, null, false);
            argumentProposals = new ICompletionProposal[] { proposal };
        }
        return argumentProposals;
    }

    /**
     * @return qualifier prefix
     */
    private String getQualifier() {

        // Computed once and cached, so later preference changes do not alter an existing
        // proposal's qualifier.
        if (qualifier != null) {
            return qualifier;
        }

        qualifier = ""; //$NON-NLS-1$
        if (hit instanceof IMemberInfo) {

            IMemberInfo member = (IMemberInfo) hit;

            // Only members whose parent is a type are qualified.
            if (!(member.getParent() instanceof ITypeInfo)) {
                return qualifier;
            }

            if (member.isStatic()) {

                ICodeContainerInfo container = member.getCodeContainer();
                if (container != null) {
                    // Static members are qualified by their container, e.g. full name Pkg.Util
                    // gives "Pkg.Util:"; with no container, the qualifier stays empty.
                    qualifier = new StringBuilder().append(container.getFullName()).append(":").toString(); //$NON-NLS-1$
                }

            } else if (Keywords.isKeyword(member.getName())) {

                // Instance members whose names are keywords are prefixed with THIS-OBJECT:,
                // lowercased to this-object: when the keywordCasing preference is "lower".
                qualifier = "THIS-OBJECT:"; //$NON-NLS-1$
                if ("lower".equals(OEPreferences.getPreference("keywordCasing"))) { //$NON-NLS-1$
                    qualifier = qualifier.toLowerCase();
                }

            }

        }

        return qualifier;
    }

    /**
     * @see CodeProposal#getPriority()
     */
    public int getPriority() {
        
    	int priority = super.getPriority();
        
        if (appendQualifier) {
            if (getQualifier().length() > 0) {
                // For example, a base priority of 100 becomes 75 for a proposal shown with a
                // non-empty qualifier.
                priority = priority - 25;
            }
        }

        return priority;
    }

    /*
     * @see CodeProposal#isValidPrefix(String, IDocument)
     */
    protected boolean isValidPrefix(String prefix, IDocument document) {

    	// The unqualified base replacement is checked first, so typing the bare member name still
    	// matches a qualified proposal.
    	if (isPrefix(prefix, super.getReplacementString(document))) {
            return true;
    	}
    	
    	return super.isValidPrefix(prefix, document);
    }
    
    /*
     * @see Object#toString()
     */
    public String toString() {
        
    	// Methods, functions and internal procedures are rendered as signatures, external
    	// procedures use the superclass text, and any other hit is cast to IMemberInfo;
    	// getCategory depends on this text.
    	if (hit instanceof IMethodInfo) {
            IMethodInfo method = (IMethodInfo) hit;
            return getSignature(method.getName(), method.getParameters());
        } else if (hit instanceof IFunctionInfo) {
            IFunctionInfo func = (IFunctionInfo) hit;
            return getSignature(func.getName(), func.getParameters());
        } else if (hit instanceof IProcedureInfo) {
            IProcedureInfo procedure = (IProcedureInfo) hit;
            if (procedure.isInternal())
                return getSignature(procedure.getName(), procedure.getParameters());
            else
                return super.toString();
        } else
            return ((IMemberInfo) hit).getName();
    }

    /**
     * Each parameter is written as mode name, a space and the type's ABL name; an extent of 3 adds
     * "[3]", a negative extent adds "[]", and 0 adds nothing, giving for example name(m1 t1[3], m2
     * t2[]).
     */
    private String getSignature(String name, IParameterInfo[] parameters) {

        StringBuilder buf = new StringBuilder();
        buf.append(name);
        buf.append('(');
        boolean firstParam = true;

        for (IParameterInfo parameter : parameters) {

            if (firstParam) {
                firstParam = false;
            } else {
                buf.append(", "); //$NON-NLS-1$
            }

            buf.append(parameter.getMode().getName());
            buf.append(' ');

            IDataType dataType = parameter.getDataType();
            // With no data type, only the mode and a trailing space are written.
            if (dataType != null) {
                buf.append(dataType.getABLName(true));
            }

            int ext = parameter.getExtent();
            if (ext != 0) {
                buf.append('[');
                if (ext > 0) {
                    buf.append(ext);
                }
                buf.append(']');
            }

        }

        buf.append(')');

        return buf.toString();
    }

    public ITextViewer getTextViewer() {
        return textViewer;
    }

    public void setTextViewer(ITextViewer textViewer) {
        this.textViewer = textViewer;
    }

    /*
     * @see ICompletionProposalExtension#apply(IDocument, char, int)
     */
    public void apply(IDocument document, char trigger, int offset) {
        // Ignore because ICompletionProposal#apply(IDocument) is being used. 
    }

    /*
     * @see ICompletionProposalExtension#isValidFor(IDocument, int)
     */
    public boolean isValidFor(IDocument document, int offset) {
        return true;
    }

    /*
     * @see ICompletionProposalExtension#getTriggerCharacters()
     */
    public char[] getTriggerCharacters() {
        // Null means no typed character applies this proposal automatically.
        return null;
    }

    /*
     * @see LinkedModeUI.IExitPolicy#doExit(LinkedModeModel, VerifyEvent, int, int)
     */
    public LinkedModeUI.ExitFlags doExit(LinkedModeModel model, VerifyEvent event, int offset, int length) {
        // apply installs its own anonymous ExitPolicy, so this method is not the policy used
        // during linked mode.
        return null;
    }

    /*
     * @see ICompletionProposal#getContextInformation()
     */
    public IContextInformation getContextInformation() {

        // Parameter-level context information is offered only when the member has parameters.
        IParameterInfo[] memberParameters = getMemberParameters();
        if (memberParameters.length > 0)
            return new ProposalContextInformation(memberParameters);

        return super.getContextInformation();
    }
    
    /**
     * Offset within the replacement of the first character after '(', set by
     * computeParameterString and zero until then.
     */
    private int fCursorPosition;

    /*
     * @see ICompletionProposalExtension#getContextInformationPosition()
     */
    public int getContextInformationPosition() {

        // With no context information the position is just before the replacement; otherwise it is
        // just inside the parentheses, e.g. 100 + 4 = 104 for "Add(".
        if (getContextInformation() == null) {
            // No parameters exist
            return replacementOffset - 1;
        }

        return replacementOffset + fCursorPosition;
    }

}
