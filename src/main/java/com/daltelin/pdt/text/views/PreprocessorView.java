/*
 * Shows a read-only, ABL-colored copy of the preprocessed source of the file open in the active OE
 * text editor, with a status label above it. Refresh, Show In, and (while link-with-editor is
 * checked) part events all lead to updateView, which records a newly chosen editor in
 * currentOEEditor, sets previousCallInProgress and schedules a background job. That job runs
 * preProcess, which checks the resource, project, encryption keys and runtime, runs a syntax check
 * that writes the preprocessed output to a file, loads that file as a partitioned document and
 * posts the status text and document to the UI thread. When linked, selection changes in the
 * editor are mapped to the same text in the preprocessed copy. The two volatile fields are shared
 * between the UI thread and the job thread, and color preference changes rebuild the viewer
 * configuration.
 */
package com.daltelin.pdt.text.views;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.builder.CheckSyntaxSchedulingRule;
import com.daltelin.pdt.project.builder.CompileJobManager;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.project.builder.ResourceBuildTarget;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.compare.OEGenericSouceViewerConfiguration;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.reconciler.ABLReconcileEvent;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.part.ViewPart;

/**
 * Acts as a reconcile listener (registered on an editor's viewer by partOpened and removed after
 * the first qualifying reconcile), as a Show In target, and as a selection listener on the current
 * editor's viewer.
 */
public class PreprocessorView extends ViewPart implements
        IABLReconcilingListener, IShowInTarget, ISelectionChangedListener {

    private static final String BUNDLE_NAME = "com.daltelin.pdt.text.views.preprocessor"; //$NON-NLS-1$

    /**
     * Supplies labels, IDs, icon paths and the numeric WaitTime and LookAheadChars settings; a
     * missing key comes back as "!key!", which makes the numeric parses below fall back to their
     * defaults.
     */
    private static final ResourceBundleUtil BUNDLE = ResourceBundleUtil.getResourceBundleUtil(BUNDLE_NAME);

    public static final String VIEW_ID = BUNDLE.getString("PreProcessorView.PreprocessorViewID"); //$NON-NLS-1$

    /**
     * Besides being a label, this value is joined into the action IDs built in createActions.
     */
    private final String PREPROCESSOR_VIEW = BUNDLE.getString("PreProcessorView.PreProcessorViewLabel"); //$NON-NLS-1$

    private final String LINK_WITH_EDITOR_ACTION = BUNDLE.getString("PreProcessorView.LinkWithEditorLabel"); //$NON-NLS-1$

    private Action linkWithEditorAction;

    private final String REFRESH_ACTION = BUNDLE.getString("PreProcessorView.RefreshLabel"); //$NON-NLS-1$

    private Action refreshAction;

    private Label statusLabel;

    /**
     * Read-only viewer that shows the preprocessed document; its document is only replaced through
     * setDocument calls run on the UI thread.
     */
    private SourceViewer svc;

    /**
     * Added to the workbench page only while the link action is checked; dispose removes it
     * whether or not it was ever added.
     */
    private final PartChangeListener partChangeListener = new PartChangeListener();

    /**
     * Set while a newly requested editor is being preprocessed. updateView and the part listener
     * ignore requests while it is true, and only preProcess, its job, useActiveEditorAsInput and
     * the listeners clear or set it.
     */
    private volatile boolean previousCallInProgress = false;

    /**
     * Editor whose file is shown or being preprocessed; volatile because the job thread reads it
     * while UI-thread listeners and getActiveEditor overwrite it.
     */
    private volatile OETextEditor currentOEEditor = null;

    /**
     * Filled in by the checks in preProcess and its helpers on the job thread, then copied into
     * statusLabel by the final runnable that preProcess posts to the UI thread.
     */
    private String statusText = ""; //$NON-NLS-1$

    private final PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener();

    /**
     * The constructor.
     */
    public PreprocessorView() {
        // Registered at construction and removed in dispose, so color changes are tracked for the
        // whole life of the view.
        OEPlugin.getDefault().getPreferenceStore()
                .addPropertyChangeListener(this.preferenceChangeListener);
    }

    /**
     * Nothing to prepare; only the reconciled callback acts.
     */
    @Override
    public void aboutToBeReconciled() {
    }

    /**
     * Contribute to ActionBars
     */
    private void contributeToActionBars() {
        final IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    /**
     * create refresh and link with editor actions
     */
    private void createActions() {
        // Refresh re-reads the active editor; because getActiveEditor first nulls currentOEEditor,
        // updateView sees a different editor and schedules a fresh run even for the same editor.
        this.refreshAction = new Action() {
            public void run() {
                useActiveEditorAsInput();
            }
        };
        this.refreshAction.setText(this.REFRESH_ACTION);
        this.refreshAction.setToolTipText(this.REFRESH_ACTION);
        // ID is the plugin ID followed directly by the two localized labels, with no separator.
        this.refreshAction.setId("com.daltelin.pdt.text" + this.PREPROCESSOR_VIEW + this.REFRESH_ACTION);//$NON-NLS-1$
        this.refreshAction.setImageDescriptor(OEPlugin.imageDescriptorFromPlugin("com.daltelin.pdt.text", //$NON-NLS-1$
                BUNDLE.getString("PreProcessorView.RefreshIconPath"))); //$NON-NLS-1$

        this.refreshAction.setEnabled(true);

        // A check-box action: by the time run is called, isChecked already reflects the new state.
        this.linkWithEditorAction = new Action(this.LINK_WITH_EDITOR_ACTION,
                IAction.AS_CHECK_BOX) {
            public void run() {
                if (PreprocessorView.this.linkWithEditorAction.isChecked()) {
                    getSite().getPage().addPartListener(
                            PreprocessorView.this.partChangeListener);
                } else {
                    // Unlinking removes the part listener and also detaches from the current
                    // editor's selection, so editor selections stop moving the highlight in the
                    // view.
                    getSite().getPage().removePartListener(
                            PreprocessorView.this.partChangeListener);
                    if (PreprocessorView.this.currentOEEditor != null
                            && PreprocessorView.this.currentOEEditor
                                    .getOESourceViewer() != null) {
                        PreprocessorView.this.currentOEEditor
                                .getOESourceViewer()
                                .removeSelectionChangedListener(
                                        PreprocessorView.this);
                    }

                }
            }
        };

        this.linkWithEditorAction.setToolTipText(this.LINK_WITH_EDITOR_ACTION);
        this.linkWithEditorAction.setId("com.daltelin.pdt.text" + this.PREPROCESSOR_VIEW + this.LINK_WITH_EDITOR_ACTION);//$NON-NLS-1$
        this.linkWithEditorAction.setImageDescriptor(OEPlugin
                .imageDescriptorFromPlugin(
                        "com.daltelin.pdt.text", //$NON-NLS-1$
                        BUNDLE.getString("PreProcessorView.LinkWithEditorIconPath"))); //$NON-NLS-1$

        this.linkWithEditorAction.setEnabled(true);
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {

        // One-column grid: the status label takes the top row and the viewer fills the remaining
        // space.
        parent.setLayout(new GridLayout(1, false));

        this.statusLabel = new Label(parent, SWT.NONE);
        this.statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true,
                false));

        // No vertical ruler is passed, so the viewer shows text only.
        this.svc = new SourceViewer(parent, null, SWT.V_SCROLL | SWT.H_SCROLL);
        this.svc.getTextWidget().setFont(JFaceResources.getTextFont());
        OEPlugin.getDefault().getABLPartitionScanner();
        // The same configuration type is rebuilt by PreferenceChangeListener when a color
        // preference changes.
        this.svc.configure(new OEGenericSouceViewerConfiguration(OEPlugin.getDefault().getPreferenceStore()));
        this.svc.setEditable(false);
        this.svc.getControl().setBackground(
                Display.getDefault().getSystemColor(
                        SWT.COLOR_INFO_BACKGROUND));
        this.svc.getControl().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));

        // Actions must exist before contributeToActionBars, because fillLocalToolBar adds these
        // fields to the toolbar.
        createActions();
        contributeToActionBars();

        // update for active editor if any
        if (getActiveEditor() != null) {
            useActiveEditorAsInput();
        } else {
            this.statusLabel.setText(BUNDLE.getString("PreProcessorView.ClickOnRefresh")); //$NON-NLS-1$
        }
    }

    /**
     * Disposes the view
     */
    @Override
    public void dispose() {

        // Detaches both listeners from the current editor's viewer so that editor no longer calls
        // back into a disposed view.
        if (this.currentOEEditor != null
                && this.currentOEEditor.getOESourceViewer() != null) {
            this.currentOEEditor.getOESourceViewer()
                    .removeReconcileListener(this);
            this.currentOEEditor.getOESourceViewer()
                    .removeSelectionChangedListener(this);
        }

        OEPlugin.getDefault().getPreferenceStore()
                .removePropertyChangeListener(this.preferenceChangeListener);
        // Called unconditionally; the listener may never have been added if linking was never
        // turned on.
        getSite().getPage().removePartListener(this.partChangeListener);
        super.dispose();
    }

    private void fillLocalPullDown(IMenuManager manager) {
    }

    /**
     * local tool bar
     * 
     * @param manager
     */
    private void fillLocalToolBar(IToolBarManager manager) {
        // Refresh comes first, then the link toggle, in the view's toolbar.
        manager.add(this.refreshAction);
        manager.add(this.linkWithEditorAction);
    }

    /**
     * @param res
     * @return IDocument
     */
    private IDocument generatePreprocessFile(IFile res, IProgressMonitor monitor) {
        // Starts as an empty document, so any failure below still returns something the viewer can
        // display.
        IDocument idoc = new Document();
        // The bundle value is appended directly to the state location path; no separator is added
        // here.
        final String preprocessFile = OEPlugin.getDefault().getStateLocation()
                .toOSString()
                + BUNDLE.getString("PreProcessorView.FileName"); //$NON-NLS-1$

        // The compile unit is told to write its preprocessed output to that file, so a successful
        // syntax check leaves the text there to load.
        CompileUnit cu = new CompileUnit(res);
        cu.setPreprocessFile(preprocessFile);
        cu.setPreprocessFlag(true);

        try {
            // Runs the syntax check for this file with the current editor passed in; success is
            // then read through getBuildOK.
            CompileJobManager.checkSyntax(cu, this.currentOEEditor);
            if (cu.getBuildOK()) {
                IPath path = new Path(preprocessFile);
                // The preprocessed file is opened as a text file buffer, and its document becomes
                // the result.
                ITextFileBuffer fileBuffer = AnnotationUtil
                        .getFileBuffer(path);

                final IDocument id = fileBuffer.getDocument();
                idoc = id;
                // Partitions the document with the ABL scanner and partition types so the viewer
                // configuration can color it like ABL source.
                final IDocumentPartitioner idp = new FastPartitioner(
                        OEPlugin.getDefault().getABLPartitionScanner(),
                        ABLPartitionScanner.ABL_PARTITION_TYPES);

                // Connecting the partitioner runs on the UI thread, and syncExec holds the job
                // thread until it is done.
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        idp.connect(id);
                        id.setDocumentPartitioner(idp);
                    }
                });
                AnnotationUtil.disconnect(path);

                this.statusText = BUNDLE.getString("PreProcessorView.PreprocessedContentFor") //$NON-NLS-1$
                        + res.getName();

            } else {
                // A failed syntax check leaves the empty document and reports the compilation
                // message with the file name.
                this.statusText = BUNDLE.getString("PreProcessorView.CompilationErrorMessage") + res.getName(); //$NON-NLS-1$

            }
        } catch (CoreException e) {
            // A CoreException is logged and its message put in the status, and the empty document
            // is still returned.
            this.statusText = "Following Exception occured : " + e.getMessage() //$NON-NLS-1$
                    + "for " + res.getName(); //$NON-NLS-1$
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
        }
        return idoc;
    }

    /**
     * @return The editor part of the view
     */
    private IEditorPart getActiveEditor() {
        // Side effect: clears the current editor, so the next updateView call treats whatever
        // editor it is given as new.
        this.currentOEEditor = null;
        IWorkbenchPage activePage = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        IEditorPart ie = null;
        if (activePage != null) {
            ie = activePage.getActiveEditor();
            if (ie == null) {
                return activePage.getActiveEditor();
            }
        }
        return ie;
    }

    /**
     * 
     * @param res
     * @return if abl content type
     */
    private boolean isABLContentType(IResource res) {
        // Returns true unless the resource isn't an ABL content type, in which case the status
        // text is set for the caller to display.
        boolean isABLCType = true;
        if (!OEProjectUtil.isABLContentType(res)) {
            isABLCType = false;
            this.statusText = BUNDLE.getString("PreProcessorView.UnsupportedFileType"); //$NON-NLS-1$
        }
        return isABLCType;
    }

    /**
     * @param proj
     * @return if an xcode key is configured for the project
     */
    private boolean isEncrypedFile(OEProject proj) {
        // The file counts as encrypted when bld_xcode or the resolved pvm_xcode_session_key is
        // non-blank; either one stops preprocessing and sets the status message.
        boolean isEnc = false;
        String xcodekey = OEProperties.getProperty(proj.getProject(),
                "bld_xcode").trim(); //$NON-NLS-1$
        String xCodeSessionKey = OEProperties.getProperty(proj.getProject(),
                "pvm_xcode_session_key"); //$NON-NLS-1$
        // The session key may contain configuration variables, so it is resolved against the
        // project's property store before its length is checked.
        xCodeSessionKey = ConfigurationVariablesUtil.getResolvedPath(
                OEPropertyStore.getOEPropertyStore(proj.getProject()),
                xCodeSessionKey).trim();
        if ((xcodekey != null && xcodekey.length() > 0)
                || (xCodeSessionKey != null && xCodeSessionKey.length() > 0)) {
            this.statusText = BUNDLE.getString("PreProcessorView.XCodeKeyPresent"); //$NON-NLS-1$
            isEnc = true;
        }
        return isEnc;
    }

    /**
     * @param part
     * @return boolean
     */
    private boolean isOEEditor(IWorkbenchPart part) {
        // Returns true only for an OETextEditor; any other editor or a null part sets a status
        // message, clears currentOEEditor and empties the viewer, while other non-null parts such
        // as views change nothing. It writes statusLabel directly, so it must run on the UI
        // thread.
        boolean returnValue = false;
        IDocument doc = null;
        if (part instanceof OETextEditor) {
            returnValue = true;
        } else if (part instanceof IEditorPart) {
            IEditorPart editorPart = (IEditorPart) part;
            // A non-OE editor still holding an ABL file gets a different message from an
            // unsupported file type.
            IResource res = editorPart.getEditorInput().getAdapter(
                    IResource.class);
            if (OEProjectUtil.isABLContentType(res)) {
                this.statusLabel.setText(BUNDLE.getString("PreProcessorView.OpenInNonOEEditor")); //$NON-NLS-1$
            } else {
                this.statusLabel.setText(BUNDLE.getString("PreProcessorView.UnsupportedFileType")); //$NON-NLS-1$
            }
            doc = new Document();
            this.currentOEEditor = null;
        } else if (part == null) {
            this.statusLabel.setText(BUNDLE.getString("PreProcessorView.NoOpenEditor")); //$NON-NLS-1$
            doc = new Document();
            this.currentOEEditor = null;
        }
        if (doc != null) {
            // Clears the viewer on the UI thread.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    PreprocessorView.this.svc.setDocument(new Document());
                }
            });
        }
        return returnValue;
    }

    /**
     * Perform pre process
     */
    private void preProcess(IProgressMonitor monitor) {

        // Shown on every skipped path, so the viewer is emptied whenever preprocessing does not
        // run.
        IDocument idoc = new Document();

        // Works on a local copy, since UI-thread listeners may replace the volatile field while
        // this job runs.
        OETextEditor editor = this.currentOEEditor;
        if (editor == null) {
            return;
        }
        IResource res = editor.getEditorInput()
                .getAdapter(IResource.class);

        // Only workspace files are preprocessed; a null or non-file resource gets the
        // external-file message.
        if (res != null && res.getType() == IResource.FILE) {

            if (isABLContentType(res)) {
                IOpenEdgeProject openEdgeProject = OEProjectPlugin.getDefault()
                        .getProjectManager().getOpenEdgeModel()
                        .getOpenEdgeProject(res);
                OEProject proj = null;
                // Only OEProject instances go on; any other project model, or none, gets the
                // not-ABL-project message.
                if (openEdgeProject != null
                        && openEdgeProject instanceof OEProject) {
                    proj = (OEProject) openEdgeProject;
                }

                // When an xcode key is present, isEncrypedFile has already set the status and
                // nothing is preprocessed.
                if (proj != null && !isEncrypedFile(proj)) {
                    // A missing or disconnected runtime is checked first, then an unavailable one;
                    // only after both pass is the syntax check run.
                    if (proj.getRuntime() == null || !proj.getRuntime().isConnected()) {
                        this.statusText = BUNDLE.getString("PreProcessorView.RunTimeNotConnected"); //$NON-NLS-1$
                    } else if (!proj.getRuntime().isAvailable()) {
                        this.statusText = BUNDLE.getString("PreProcessorView.RunTimeNotAvailable"); //$NON-NLS-1$
                    } else {
                        // The wait message is posted asynchronously so the user sees progress
                        // while the blocking syntax check runs on this thread.
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                PreprocessorView.this.statusLabel.setText(BUNDLE.getString("PreProcessorView.WaitMessage")); //$NON-NLS-1$
                            }
                        });
                        idoc = generatePreprocessFile((IFile) res, monitor);
                    }
                } else if (proj == null) {
                    this.statusText = BUNDLE.getString("PreProcessorView.NotABLProject"); //$NON-NLS-1$
                }
            }
        } else {
            this.statusText = BUNDLE.getString("PreProcessorView.ExternalFileMessage"); //$NON-NLS-1$
        }
        final IDocument finalDoc = idoc;
        // Every path past the null-editor check reaches this post, so the label and viewer are
        // always updated together on the UI thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                PreprocessorView.this.statusLabel
                        .setText(PreprocessorView.this.statusText);
                PreprocessorView.this.svc.setDocument(finalDoc);
            }
        });
        // Lets updateView and the part listener accept requests again; the job's finally block
        // clears it too.
        this.previousCallInProgress = false;
    }

    /**
     * Schedules the preprocessing of the current editor in a background job
     */
    private void preProcessInNewThread() {

        // Without a current editor, no job is scheduled.
        if (this.currentOEEditor != null) {
            Job job = new Job("Getting preprocessed content") { //$NON-NLS-1$
                public IStatus run(IProgressMonitor monitor) {
                    try {
                        // Checked again at run time because the editor may have been cleared
                        // during the scheduling delay.
                        if (PreprocessorView.this.currentOEEditor != null) {
                            preProcess(monitor);
                        }
                    } finally {
                        // Cleared in finally so an exception in preProcess cannot leave updateView
                        // ignoring requests forever.
                        PreprocessorView.this.previousCallInProgress = false;
                    }
                    return Status.OK_STATUS;
                }
            };

            job.setPriority(Job.INTERACTIVE);
            IEditorInput input = this.currentOEEditor.getEditorInput();
            if (input != null) {
                IResource res = input.getAdapter(IResource.class);
                if (res != null && res.getType() == IResource.FILE) {

                    try {
                        // The Jobs framework won't run this job at the same time as another job
                        // whose rule conflicts with this one; if the rule can't be built, the job
                        // just runs without it.
                        job.setRule(new CheckSyntaxSchedulingRule(
                                new ResourceBuildTarget((IFile) res)));
                    } catch (IllegalArgumentException e) {
                        // ignored, the job runs without a scheduling rule
                    }
                }
            }

            // Delay before the job starts; a missing key parses as "!PreProcessorView.WaitTime!",
            // throws NumberFormatException and falls back to 500 ms.
            int sleepTime = 0;
            try {
                sleepTime = Integer.parseInt(BUNDLE.getString("PreProcessorView.WaitTime")); //$NON-NLS-1$
            } catch (NumberFormatException e) {
                sleepTime = 500;
            }
            job.schedule(sleepTime);
        }
    }

    @Override
    public void reconciled(ABLReconcileEvent event) {

        // Events with dlevel 1 are ignored; any other level triggers preprocessing.
        if (event.dlevel == 1) {
            return;
        }
        // One-shot: the first qualifying reconcile schedules the job and unregisters the view,
        // which is registered again only when partOpened sees an editor open.
        if (this.currentOEEditor != null) {
            preProcessInNewThread();
            if (this.currentOEEditor.getOESourceViewer() != null) {
                this.currentOEEditor.getOESourceViewer()
                        .removeReconcileListener(this);
            }
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Passes the current editor itself, so updateView takes its same-editor branch and syncs
        // the selection, unless a run is in progress.
        if (event.getSelection() instanceof ITextSelection) {
            updateView(this.currentOEEditor,
                    (ITextSelection) event.getSelection());
        }
    }

    /**
     * Passing the focus request to the viewer
     */
    public void setFocus() {
        this.svc.getControl().setFocus();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.IShowInTarget#show(org.eclipse.ui.part.ShowInContext)
     */
    public boolean show(ShowInContext context) {
        // The context is not used; the view always follows the active editor.
        useActiveEditorAsInput();
        // Returns true since the view has been updated.
        return true;
    }

    /**
     * @param oeEditor
     *            : the editor for which preprocessing should be calculated
     * @param selection
     *            : the current editor selection
     */
    private void updateView(OETextEditor oeEditor, ISelection selection) {
        // While a newly chosen editor is being preprocessed, all requests, selection syncs
        // included, are dropped.
        if (this.previousCallInProgress) {
            return;
        }

        // A different editor (or any editor after currentOEEditor was nulled) starts
        // preprocessing; the same editor with a text selection only moves the highlight.
        if (oeEditor != this.currentOEEditor) {
            // a different editor was requested, preprocess it and ignore
            // further calls until this one has finished
            this.previousCallInProgress = true;
            this.currentOEEditor = oeEditor;
            preProcessInNewThread();
        } else if (selection instanceof ITextSelection) {
            IDocument id = this.currentOEEditor.getDocumentProvider()
                    .getDocument(oeEditor.getEditorInput());
            ITextSelection textSel = (ITextSelection) selection;
            String str = null;
            try {
                int lookAheadChars = 0;
                try {
                    // Number of extra characters after the selection added to the search text so
                    // it is more likely to match a single place; a missing or non-numeric key
                    // gives 20.
                    lookAheadChars = Integer.parseInt(BUNDLE.getString("PreProcessorView.LookAheadChars")); //$NON-NLS-1$
                } catch (NumberFormatException e) {
                    lookAheadChars = 20; // 20 extra chars looks at what is
                                         // ahead of the selection (calling it
                                         // lookahead) to find the matching
                                         // string in the preprocessed content
                }
                // Example: document length 100, offset 90, length 5, lookahead 20 gives 115 > 100,
                // so the text from 90 to the end (10 characters) is used; at offset 10 the text is
                // get(10, 25).
                if (textSel.getOffset() + textSel.getLength() + lookAheadChars > id
                        .getLength()) {
                    str = id.get(textSel.getOffset(), id.getLength()
                            - textSel.getOffset());
                } else {
                    str = id.get(textSel.getOffset(), textSel.getLength()
                            + lookAheadChars);
                }
                // Finds the first occurrence in the preprocessed text and selects there with the
                // editor selection's length, scrolling it into view; no match or a bad location
                // leaves the view unchanged.
                int off = this.svc.getDocument().get().indexOf(str);

                if (off != -1) {
                    ISelection sel = new TextSelection(off, textSel.getLength());
                    this.svc.setSelection(sel, true);
                }
            } catch (BadLocationException e) {
            }

        }

    }

    /** Updates the Source viewer using active editor as input */
    private void useActiveEditorAsInput() {
        // May return null or a non-OE editor; isOEEditor reports either case in the status label.
        IEditorPart ie = getActiveEditor();

        if (ie instanceof MultiPageEditorPart) {
            // A multi-page editor is searched for an OETextEditor page through its adapter; a null
            // result is handled like no editor.
            ie = (OETextEditor) ((MultiPageEditorPart) ie)
                    .getAdapter(OETextEditor.class);
        }
        if (isOEEditor(ie)) {
            // Cleared so an explicit refresh is not dropped because an earlier request is still
            // marked in progress.
            this.previousCallInProgress = false;
            updateView((OETextEditor) ie, null);
        }
    }

    /**
     * Part listener handling class
     */
    class PartChangeListener implements IPartListener2 {

        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
            // getPart(false) does not restore the part, so an unrestored part gives null and
            // isOEEditor reports that no editor is open.
            IWorkbenchPart part = partRef.getPart(false);
            if (!PreprocessorView.this.previousCallInProgress
                    && isOEEditor(part)) {

                // Reactivating the same editor does nothing in updateView, so only a switch to
                // another editor triggers preprocessing.
                OETextEditor ote = (OETextEditor) part;

                updateView(ote, null);

                // this will track editor selection listener to update the
                // preprocess view as per the code selected in the editor

                if (PreprocessorView.this.currentOEEditor != null
                        && PreprocessorView.this.currentOEEditor
                                .getOESourceViewer() != null) {
                    // Added on every activation and removed on deactivation, so listeners do not
                    // pile up on one editor.
                    PreprocessorView.this.currentOEEditor
                            .getOESourceViewer()
                            .addSelectionChangedListener(
                                    PreprocessorView.this);
                }
            }
        }

        @Override
        public void partBroughtToTop(IWorkbenchPartReference partRef) {

        }

        @Override
        public void partClosed(IWorkbenchPartReference partRef) {
        }

        @Override
        public void partDeactivated(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            // Undoes the selection listener added in partActivated or partOpened for this editor.
            if ((part instanceof OETextEditor)
                    && ((OETextEditor) part).getOESourceViewer() != null) {
                ((OETextEditor) part).getOESourceViewer()
                        .removeSelectionChangedListener(
                                PreprocessorView.this);
            }
        }

        @Override
        public void partHidden(IWorkbenchPartReference partRef) {

        }

        @Override
        public void partInputChanged(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            if (!PreprocessorView.this.previousCallInProgress
                    && part instanceof OETextEditor) {

                // Nulling the current editor forces updateView to treat the same editor as new and
                // preprocess its new input.
                PreprocessorView.this.currentOEEditor = null;
                updateView((OETextEditor) part, null);
            }

        }

        @Override
        public void partOpened(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            if (isOEEditor(part)) {

                OETextEditor ote = (OETextEditor) part;
                // Set directly instead of through updateView; preprocessing waits for the editor's
                // reconcile callback.
                PreprocessorView.this.currentOEEditor = ote;

                // the reconcile listener triggers the preprocessing once the
                // editor has been reconciled
                if (PreprocessorView.this.currentOEEditor.getOESourceViewer() != null) {
                    PreprocessorView.this.currentOEEditor
                            .getOESourceViewer()
                            .addReconcileListener(PreprocessorView.this);
                    PreprocessorView.this.currentOEEditor
                            .getOESourceViewer()
                            .addSelectionChangedListener(
                                    PreprocessorView.this);
                }

                // Set flag as the editor has been opened, this flag tells the
                // part activate listener to wait for a while so that the above
                // call has time to generate the current view

                PreprocessorView.this.previousCallInProgress = true;
                PreprocessorView.this.statusLabel
                        .setText("Waiting for the editor to finish its activities"); //$NON-NLS-1$
            }

        }

        @Override
        public void partVisible(IWorkbenchPartReference partRef) {

        }
    }

    /**
     * Rebuilds the viewer's coloring when a color preference or its bold variant changes.
     */
    private class PreferenceChangeListener implements IPropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            for (String colorName : OEPreferences.COLOR_PREFERENCE_NAMES) {

                // Matches either the color key itself or the key with "Bold" appended.
                if (colorName.equals(event.getProperty())
                        || (colorName + "Bold").equals(event.getProperty())) { //$NON-NLS-1$
                    // The rebuild runs on the UI thread, and this listener waits for it.
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            // The old configuration is removed before one read from the current
                            // preferences is installed, and refresh redraws the shown document.
                            PreprocessorView.this.svc.unconfigure();
                            PreprocessorView.this.svc
                                    .configure(new OEGenericSouceViewerConfiguration(
                                            OEPlugin.getDefault()
                                                    .getPreferenceStore()));
                            PreprocessorView.this.svc.refresh();
                        }
                    });
                    // One rebuild per event is enough, so the search stops at the first matching
                    // name.
                    break;
                }
            }
        }
    }
}
