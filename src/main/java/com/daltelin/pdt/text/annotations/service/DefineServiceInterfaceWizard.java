/*
 * Runs the finish step of a wizard that writes service annotations into source files and then adds
 * project facets. In DataObject mode it moves detail entries declared in include files into
 * entries of their own, writes main, detail and temp-table field annotations, and adds mobile or
 * data object facets. In the other modes it writes main and detail annotations and, for REST, adds
 * a REST facet. Each file is parsed, its edits are gathered into one MultiTextEdit, an optional
 * backup copy is made, and the edits are applied through a text file buffer on the display thread.
 */
package com.daltelin.pdt.text.annotations.service;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.analytics.AnalyticsHandler;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.facet.OEFacetUtil;
import com.daltelin.pdt.project.ui.OEMessageDialog;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.annotations.AnnotationException;
import com.daltelin.pdt.text.annotations.AnnotationTextChanges;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage.DefinitionMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Holds the three pages and the state shared by one finish run: the text change builder, the
 * answers given in the backup replace prompt, the projects that receive facets, and the Data
 * Object models read while writing.
 */
public class DefineServiceInterfaceWizard extends Wizard {
    private ServiceEditAnnotationsWizardPage editAnnotationPage;
    private DefineServiceInterfaceWizardPage serviceInterfacePage;
    private ServiceMobileEditAnnotationsWizardPage mobileEditAnnotationPage;
    /**
     * Shared builder of the replace and write edits; one instance serves every file written in a
     * run.
     */
    private AnnotationTextChanges changes = new AnnotationTextChanges();
    /**
     * Key under which writeAnnotation files every edit for the file it is writing;
     * updateFileContent treats any other key as a file system path.
     */
    private static String CURRENT_FILE="CURRENT_FILE";
    /**
     * Folder name under the backup location that holds copies of files found outside the
     * workspace.
     */
    private static final String NOT_IN_WORK_SPACE = "NotInWorkSpace";
    /**
     * Set by "Yes to All" in the replace prompt; once true, later existing backups are overwritten
     * without asking for the rest of the wizard's life.
     */
    private boolean overWriteFlag;
    /**
     * Cleared by "No to All"; canBackUp then returns false, so no further backups are made.
     */
    private boolean isRequiredBackUp=true;
    private ISelection selection;
    public static final String CAF_FACET_ID ="caf.adapters"; //$NON-NLS-1$
    
    /**
     * Projects collected for facets. The contains checks keep each project once, even when a
     * project owns several files.
     */
    private List<IProject> listRestProjectFacet = new ArrayList<>();
    private List<IProject> listMobileProjectFacet = new ArrayList<>();
    /**
     * Detail annotation entries of the file currently being written in Data Object mode;
     * addMobileAnnotations sets it before each writeAnnotation call, which reads it.
     */
    private List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationList;
    /**
     * Field annotations from the mobile page, keyed first by a file's OS location string and then
     * by temp-table name, giving the annotation lines for that temp-table. It stays null until
     * performFinish runs in Data Object mode.
     */
    private Map<String, Map<String, List<String>>> fieldAnnotationModel;

    public DefineServiceInterfaceWizard() {
        setWindowTitle("Define Service Interface");
        // A progress monitor is needed because performFinish runs its work through
        // getContainer().run.
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        // Pages are shown in the order they are added. The selection must be set on the wizard
        // before addPages runs, or the first page receives null.
        serviceInterfacePage = new DefineServiceInterfaceWizardPage();
        addPage(serviceInterfacePage);
        serviceInterfacePage.setSelection(selection);
        
        editAnnotationPage = new ServiceEditAnnotationsWizardPage();
        addPage(editAnnotationPage);
                
        mobileEditAnnotationPage = new ServiceMobileEditAnnotationsWizardPage(com.daltelin.pdt.text.wizards.Messages.ServiceInterfaceWizard_EditAnnotationPage_Title);
        addPage(mobileEditAnnotationPage);
    }

    @Override
    public boolean performFinish()
    { 
        try
        {
            // fork is true and cancelable is false, so the WorkspaceModifyOperation runs off the
            // display thread and cannot be cancelled from the dialog.
            getContainer().run(true, false, new WorkspaceModifyOperation() {
                @Override
                protected
                        void
                        execute(final IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException
                {
                    // A total of -1 is IProgressMonitor.UNKNOWN, so the monitor shows
                    // indeterminate progress.
                    monitor.beginTask("Adding chosen annotation to selected file(s).", -1); //$NON-NLS-1$
                    // The work is sent back to the display thread with syncExec, so the page reads
                    // and any MessageDialog opened by createBackup or displayMessage run on the
                    // thread SWT requires for widgets; the operation thread blocks until it
                    // returns.
                    DefineServiceInterfaceWizard.this.getShell().getDisplay().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DefinitionMode definitionMode = serviceInterfacePage.getDefinitionMode();
                                
                                // Records one analytics event per finish, e.g. "Type of
                                // Annotation.REST" in REST mode.
                                AnalyticsHandler.getInstance()
                                    .trackFeature(new StringBuilder("Type of Annotation.").append(definitionMode).toString());
                                
                                boolean filesModified = false;
                                // Any mode other than DataObject goes through addAnnotations.
                                // DataObject mode stores the field annotation model first, because
                                // addMobileAnnotations, getTempTableNodes and writeAnnotation read
                                // that field, and only then writes annotations and adds facets.
                                if(definitionMode != DefinitionMode.DataObject){
                                    filesModified = addAnnotations(monitor);
                                }else{
                                    fieldAnnotationModel = mobileEditAnnotationPage.getFieldAnnotationModel();
                                    addMobileAnnotations(monitor);
                                    addMobileProjectFacets(monitor);}
                                           
                                // The REST facet step runs only when addAnnotations reports that
                                // at least one file was written without an AnnotationException.
                                if (definitionMode == DefinitionMode.REST && filesModified) {
                                    addProjectFacets(monitor);
                                }
                            } catch (InvocationTargetException e) {
                                // Failures inside the runnable are logged only; performFinish
                                // still returns true.
                                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                            } catch (CoreException e) {
                                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                            }                            
                        }
                    });
                                       
                }
            });
        }
        catch (InvocationTargetException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
        }
        catch (InterruptedException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
            // Restores the interrupt flag after logging, as is usual when catching
            // InterruptedException.
            Thread.currentThread().interrupt();
        }
        // Always true, so the wizard closes even when a step above failed and was only logged.
        return true;
    }
    
    /**
     * Adds the REST service facet to every project that owns a selected file or an include file
     * merged in by filterContent. A project that already has "openedge.rest" or
     * "openedge.ablservice.rest" is left alone; any other gets "openedge.ablservice.rest".
     */
    private void addProjectFacets(IProgressMonitor monitor) throws CoreException {
        // filterContent is called again here and builds a fresh map from the page rather than
        // reusing the one from addAnnotations.
        Map<IFile,List<CallableNodeInfo>>  selectedContent = filterContent();
        if(selectedContent != null){
            Set<IFile> files = selectedContent.keySet();
            for (IFile file : files) {
                 IProject project=file.getProject();
                    if (!listRestProjectFacet.contains(project)) {
                    listRestProjectFacet.add(project); 
                }
            }
            for (IProject project : listRestProjectFacet) {
                if (project != null) {                    
                    if (!OEFacetUtil.isProjectContiansFacetID(project, "openedge.rest") //$NON-NLS-1$
                            && !OEFacetUtil.isProjectContiansFacetID(project, "openedge.ablservice.rest")) { //$NON-NLS-1$
                        OEFacetUtil.addProjectFacet(project, "openedge.ablservice.rest", monitor, true); //$NON-NLS-1$
                    }
                }
            }
        }
    }
    
    /**
     * Picks a facet for each project owning a file in the page's mobile model whose detail list is
     * not empty. A project with "openedge.rest" gets "openedge.mobile" if missing; any other gets
     * "openedge.ablservice.dataobject" unless it already has that facet or
     * "openedge.ablservice.dataobject.web".
     */
    private void addMobileProjectFacets(IProgressMonitor monitor) throws CoreException {
        Map<IFile,ServiceMobileAnnotationInfo>  selectedContent = mobileEditAnnotationPage.getMobileAnnotationModel();
        if(selectedContent != null){
            Set<IFile> files = selectedContent.keySet();
            for (IFile file : files) {
                 IProject project = file.getProject();
                 ServiceMobileAnnotationInfo serviceMobileAnnotationInfo = selectedContent.get(file);
                 List<ServiceMobileDetailAnnotationInfo> detailAnnotationList = serviceMobileAnnotationInfo.getDetailAnnotationInfoList();
                if (!listMobileProjectFacet.contains(project) && detailAnnotationList.size() != 0) {
                    listMobileProjectFacet.add(project);
                }
            }
            for (IProject project : listMobileProjectFacet) {
                if (project != null) {                    
                    if (OEFacetUtil.isProjectContiansFacetID(project, "openedge.rest")) { //$NON-NLS-1$
                        if(!OEFacetUtil.isProjectContiansFacetID(project, "openedge.mobile")){ //$NON-NLS-1$
                            OEFacetUtil.addProjectFacet(project, "openedge.mobile", monitor, true); //$NON-NLS-1$
                        }
                    } else {
                        if (!OEFacetUtil.isProjectContiansFacetID(project, "openedge.ablservice.dataobject") //$NON-NLS-1$
                                && !OEFacetUtil.isProjectContiansFacetID(project, "openedge.ablservice.dataobject.web")) { //$NON-NLS-1$
                            OEFacetUtil.addProjectFacet(project, "openedge.ablservice.dataobject", monitor, true); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called before addPages, which hands this selection to the first page.
     */
    public void setSelection(ISelection selection){
        this.selection = selection;
    }
    
    /**
     * Add Annotation
     * 
     * @param monitor Main Progress Monitor
     * @return boolean true, if annotations were written to at least one file
     * @throws InvocationTargetException
     * @throws CoreException
     */
    private boolean addAnnotations(IProgressMonitor monitor) throws InvocationTargetException,CoreException {
        boolean addedAnnotation = false;
        ICompilationUnit unit = null;
        
        // restMainAnotation keeps the page's unchanged main text so each file can start from it,
        // since mainAnnotation may be replaced for a single file below.
        String detailAnnotation = editAnnotationPage.getDetailAnnotation();
        String mainAnnotation = editAnnotationPage.getMainAnnotation();
        final String restMainAnotation = mainAnnotation;
        // Collects the paths of read-only files, one per line, for displayMessage.
        final StringBuffer buffer = new StringBuffer();

        // Selected files plus include files that declare selected nodes, with each node listed
        // under the file that declares it.
        Map<IFile, List<CallableNodeInfo>> selectedContent = filterContent();
        
        if (selectedContent != null) 
        {
            Set<IFile> files = selectedContent.keySet();
            for (IFile file : files)
            {
                List<CallableNodeInfo> selNodes = selectedContent.get(file);
                DefinitionMode definitionMode = serviceInterfacePage.getDefinitionMode();
                  
                if(definitionMode == DefinitionMode.REST){   
                    // A non-class file without selected nodes may need executionMode=external
                    // on its main annotation.
                    if(!"cls".equals(file.getFileExtension()) //$NON-NLS-1$
                    && (selNodes == null || selNodes.size() == 0)){
                        try {
                            Annotation annotation = AnnotationUtil.createAnnotation(restMainAnotation);
                            // The file is parsed here only to read its existing annotations.
                            unit = AnnotationUtil.getCompilationUnit(file, monitor);
                            List<Annotation> annotations = unit.getAnnotations();
                            Annotation mainRestAnnotation = AnnotationUtil.getAnnotationByMode(annotations,DefinitionMode.REST);
                            // Adding resource(executionMode=external)
                            if(mainRestAnnotation == null){
                                annotation.getAttributes().put("executionMode", "external"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            else{
                                List<CallableNodeInfo> declarations = serviceInterfacePage.getprocfuncCompsite().getDeclarations(file);
                                List<CallableNodeInfo> restAnnotationMethods = AnnotationUtil.getRestAnnotationMethods(declarations);
                                // If no method is annotated, then main annotation gets resource(executionmode=external)
                                if(restAnnotationMethods == null || restAnnotationMethods.isEmpty()){
                                    annotation.getAttributes().put("executionMode", "external"); //$NON-NLS-1$ //$NON-NLS-2$
                                }
                            }
                            // The regenerated text replaces the main text for this file; other
                            // files start again from restMainAnotation.
                            mainAnnotation = AnnotationUtil.generateText(annotation);
                        } catch (AnnotationException e) {
                           OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
                        } 
                    }else{
                        // Class files and files with selected nodes use the page's main text
                        // unchanged.
                        mainAnnotation = restMainAnotation;
                    }
                }
                
                // Stays empty when no nodes were selected, so only the main annotation is written.
                List<IASTNode> astNodes = new ArrayList<IASTNode>();
                
                if (selNodes != null && !selNodes.isEmpty()) {
                    // The selected node infos are mapped onto AST nodes of a fresh parse of the
                    // file.
                    unit = AnnotationUtil.getCompilationUnit(file, monitor);
                    astNodes = AnnotationUtil.getASTNodes(unit, selNodes);
                }
                              
                // Read-only files are skipped and collected for the error dialog shown after the
                // loop. Their compilation unit, if one was opened above, is disposed on this
                // path.
                if (file.isReadOnly()) {
                    buffer.append("\n" + file.getFullPath()); //$NON-NLS-1$
                    if (unit != null) {
                        unit.dispose();
                        unit = null;
                    }
                    continue;
                }
                
                
                Map<String, TextEdit> changeMap = null;   
                try {
                    // writeAnnotation returns an empty map when the file cannot be parsed or
                    // buffered, and that still counts as added here; only an AnnotationException
                    // leaves the flag unchanged and the map null.
                    changeMap = writeAnnotation(file, astNodes, mainAnnotation, detailAnnotation, monitor);
                    addedAnnotation = true;
                } catch (AnnotationException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                }

                // A null or empty map makes updateFileContent return without touching the file or
                // making a backup.
                updateFileContent(file, changeMap, monitor);
                
                if (unit != null) {
                    unit.dispose();
                }
                
            } 
        }
        
        // Shown once after all files, and only if some file was read-only.
        this.displayMessage(buffer);
        
        return addedAnnotation;
    }
    
    /**
     * Writes Data Object annotations for every file in the merged mobile model, including include
     * files that gained entries in getMobileAnnotationModel. For each file it first writes
     * temp-table field annotations into its workspace include files, then writes the main
     * annotation when enabled, detail annotations on selected callables, and field annotations on
     * the file's own temp-tables.
     */
    private void addMobileAnnotations(IProgressMonitor monitor) throws InvocationTargetException,
                                                                       CoreException
    {
        ICompilationUnit unit = null;
        // Stays null; in Data Object mode writeAnnotation takes each node's detail text from
        // mobileDetailAnnotationList instead.
        String detailAnnotation = null;
        // Each flag keeps its analytics feature from being tracked more than once per finish.
        boolean mainAnalyticFlag = false;
        boolean crudAnalyticFlag = false;
        boolean invokeAnalyticFlag = false;
        boolean fieldAnalyticFlag = false;
        
        // The page's mobile model, with include-declared detail entries moved into entries for
        // their include files.
        Map<IFile,ServiceMobileAnnotationInfo> mobileAnnotationModel = getMobileAnnotationModel();
        // Used only to find the selected callable nodes of each file.
        Map<IFile, List<CallableNodeInfo>> selectedContent = filterContent();

        Iterator entries = mobileAnnotationModel.entrySet().iterator();
        Set<IFile> annotatedIncludeFiles = new HashSet<>();
        while (entries.hasNext())
        {
            Map.Entry<IFile, ServiceMobileAnnotationInfo> entry = (Map.Entry<IFile, ServiceMobileAnnotationInfo>) entries.next();
            IFile file = entry.getKey();
            
            ServiceMobileAnnotationInfo mobileAnnotationInfo = entry.getValue();
            
            //mainAnnotation
            ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo = mobileAnnotationInfo.getMainAnnotationInfo();
            if (!mainAnalyticFlag && mobileMainAnnotationInfo.isEnabled())
            {
                AnalyticsHandler.getInstance().trackFeature("Data Object Annotation.Main Annotation"); //$NON-NLS-1$
                mainAnalyticFlag = true;
            }
            
            Map<String, TextEdit> changeMap = null;
            // Add annotations to file and its include file
            List<IncludeReference> includeList = getIncludeFiles(file, monitor);
            if (!fieldAnalyticFlag && !fieldAnnotationModel.isEmpty())
            {
                AnalyticsHandler.getInstance().trackFeature("Data Object Annotation.Field Level Annotation"); //$NON-NLS-1$
                fieldAnalyticFlag = true;
            }
            for (IncludeReference element : includeList)
            {
                String includeFileName = element.getFileName();
                // Only includes with an entry in the field annotation model are written here.
                if (fieldAnnotationModel != null && fieldAnnotationModel.containsKey(includeFileName))
                {
                    IFile includeFile = ResourcesPlugin.getWorkspace().getRoot()
                                                             .getFileForLocation(new Path(includeFileName));
                    // An include that is itself a key of the mobile model is written in its own
                    // iteration, and one already written in this run is skipped because the set's
                    // add returns false for it. No main text is passed below, so only field
                    // annotations are written.
                    if (mobileAnnotationModel.containsKey(includeFile) || !annotatedIncludeFiles.add(includeFile))
                    {
                        continue;
                    }
                    List<IASTNode> astNodes = getTempTableNodes(includeFile, monitor);
                    try
                    {
                        changeMap = writeAnnotation(includeFile, astNodes, null, detailAnnotation, monitor);
                        updateFileContent(includeFile, changeMap, monitor);
                    }
                    catch (AnnotationException e)
                    {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                    }
                }
            }
            List<CallableNodeInfo> selNodes = selectedContent.get(file);
            List<IASTNode> astNodes = new ArrayList<>();
            if (selNodes != null && !selNodes.isEmpty())
            {
                unit = AnnotationUtil.getCompilationUnit(file, monitor);
                astNodes = AnnotationUtil.getASTNodes(unit, selNodes);
            }
            
            List<IASTNode> astTempTableNodes = getTempTableNodes(file, monitor);
            // Callable nodes come first and temp-table nodes after, which is the order
            // writeAnnotation visits them in.
            astNodes.addAll(astTempTableNodes);
            String mobileMainAnnotation = null;
            if (mobileMainAnnotationInfo.isEnabled())
            {
                mobileMainAnnotation = mobileMainAnnotationInfo.getText();
            }
             
            // Set before writeAnnotation, which reads this field to pick each callable's detail
            // text.
            mobileDetailAnnotationList = mobileAnnotationInfo.getDetailAnnotationInfoList();
            //detailAnnotation
            for (ServiceMobileDetailAnnotationInfo methodAnnotationInfo : mobileDetailAnnotationList)
            {
                String operation = methodAnnotationInfo.getOperation();
                if (! invokeAnalyticFlag
                    && ((Messages.COUNT).equals(operation) || (Messages.INVOKE).equals(operation)))
                {
                    AnalyticsHandler.getInstance().trackFeature("Data Object Annotation.Invoke Annotation"); //$NON-NLS-1$
                    invokeAnalyticFlag = true;
                }
                // Ignore None Operation, because it does not required to add annotation.
                else if (!crudAnalyticFlag && !"".equals(operation)) //$NON-NLS-1$
                {
                    AnalyticsHandler.getInstance().trackFeature("Data Object Annotation.CRUD Annotation"); //$NON-NLS-1$
                    crudAnalyticFlag = true;
                }
            }
            try
            {
                // The file's own temp-table field annotations are written in the same call as its
                // main and callable annotations.
                changeMap = writeAnnotation(file, astNodes, mobileMainAnnotation, detailAnnotation, monitor);
            }
            catch (AnnotationException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
            }
            updateFileContent(file, changeMap, monitor);
            
            if (unit != null)
            {
                unit.dispose();
            }
        }
    }
    
    /**
     * Returns a new list of every include reached from file, built by the recursive overload.
     */
    private List<IncludeReference> getIncludeFiles(IFile file, IProgressMonitor monitor)
    {
        List<IncludeReference> includeList = new ArrayList<>();
        getIncludeFiles(file, monitor, includeList);
        return includeList;
    }
    /**
     * Get All Include files
     */
    private void getIncludeFiles(IFile file, IProgressMonitor monitor, List<IncludeReference> includeList)
    {
        // This recurses through nested includes. Includes outside the workspace are listed but not
        // descended into. An include already listed before this call is not descended into again,
        // so mutually including files do not recurse without end.
        ICompilationUnit includeUnit = AnnotationUtil.getCompilationUnit(file, monitor);
        // The includes are copied into a new list and the unit is disposed before recursing, so no
        // parsed unit from this method stays open during the recursion.
        List<IncludeReference> list = new ArrayList<>(includeUnit.getIncludes());
        includeUnit.dispose();
        if (list.isEmpty())
        {
            return;
        }
        
        // Worked example: b.i includes c.i and c.i includes b.i. The call for b.i has [b.i] listed
        // before it, adds c.i and descends; the call for c.i has [b.i, c.i] before it, adds b.i
        // again, finds it listed and stops.
        int listedBefore = includeList.size();
        includeList.addAll(list);
        for (IncludeReference element : list)
        {
            String includeFileName = element.getFileName();
            // getFileForLocation returns null for a location outside the workspace, which ends the
            // descent for that include.
            IFile workspaceIncludeFile = ResourcesPlugin.getWorkspace().getRoot()
                                                   .getFileForLocation(new Path(includeFileName));
            if (workspaceIncludeFile != null && !isIncludeListed(includeList.subList(0, listedBefore), includeFileName))
            {
                getIncludeFiles(workspaceIncludeFile, monitor, includeList);
            }
        }
    }
    
    /**
     * Matches by exact file name string, so the same file reached through differently spelled
     * paths is not seen as listed.
     */
    private static boolean isIncludeListed(List<IncludeReference> includeList, String includeFileName)
    {
        for (IncludeReference reference : includeList)
        {
            if (includeFileName.equals(reference.getFileName()))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the file's temp-table nodes that have field annotations, looked up by the file's OS
     * location string. The file is parsed only when such an entry exists; otherwise the result is
     * an empty list.
     */
    private List<IASTNode> getTempTableNodes(IFile file, IProgressMonitor monitor) throws CoreException
    {
        List<IASTNode> astTempTableNodes = new ArrayList<>();
        String fileName = file.getLocation().toOSString();
        if (fieldAnnotationModel != null)
        {
            Map<String, List<String>> tempTableAnnoMap = fieldAnnotationModel.get(fileName);
            if (tempTableAnnoMap != null)
            {
                ICompilationUnit unit = AnnotationUtil.getCompilationUnit(file, monitor);
                astTempTableNodes = AnnotationUtil.getTempTableNode(unit, tempTableAnnoMap.keySet());
                if (unit != null)
                {
                    unit.dispose();
                }
            }
        }
        return astTempTableNodes;
    }
    
    /**
     * getMobileIncludeTokensMap moves include-declared detail entries out of the owning files'
     * lists into entries per include file, and addMobileIncludeFiles adds those entries for
     * include files not already in the map. The lists changed are the ones held in the map
     * returned by the page.
     */
    private Map<IFile,ServiceMobileAnnotationInfo> getMobileAnnotationModel(){
        Map<IFile, ServiceMobileAnnotationInfo> mobileAnnotationModel = mobileEditAnnotationPage.getMobileAnnotationModel();
        Set<IFile> files = mobileAnnotationModel.keySet();
        Map<IFile, ServiceMobileAnnotationInfo> includeElements=getMobileIncludeTokensMap(files, mobileAnnotationModel);
        mobileAnnotationModel = addMobileIncludeFiles(includeElements, mobileAnnotationModel);
        return mobileAnnotationModel;
    }
    
    /**
     * Groups detail entries declared in include files by the include's workspace file. Entries
     * with an empty operation are skipped and stay in place. An entry with an include file name is
     * removed from its owning file's list whether or not the include is found; if it is not found,
     * the entry is dropped. Equal entries reaching the same include are kept once.
     */
    private Map<IFile,ServiceMobileAnnotationInfo> getMobileIncludeTokensMap(Set<IFile> files, Map<IFile, ServiceMobileAnnotationInfo> selectedContent){
        Map<IFile,ServiceMobileAnnotationInfo> includeElements=new HashMap<>();
        Iterator<IFile> iter=files.iterator();
        while (iter.hasNext()) {
            IFile iFile = iter.next();
            ServiceMobileAnnotationInfo serviceMobileAnnotationInfo = selectedContent.get(iFile);
            List<ServiceMobileDetailAnnotationInfo> selectedNodes=serviceMobileAnnotationInfo.getDetailAnnotationInfoList();
            Iterator<ServiceMobileDetailAnnotationInfo> selectedNodesIterator=selectedNodes.iterator();           
            while (selectedNodesIterator.hasNext()) {
                ServiceMobileDetailAnnotationInfo currentNode = selectedNodesIterator.next();
                // Ignore None Operation, because it does not required to add annotation.
                if("".equals(currentNode.getOperation())){ //$NON-NLS-1$
                    continue;
                }
                if(currentNode.getIncludeFileName()!=null){
                    String includeFileName = currentNode.getIncludeFileName();
                    IFile includeFile = OEProjectUtil.findFileForLocation(null, new Path(includeFileName));
                    if(includeFile!=null){  
                            if(includeElements.containsKey(includeFile)){
                                ServiceMobileAnnotationInfo serviceMobileAnnotationInfo2 = includeElements.get(includeFile);
                                boolean isIncluded = false;
                                List<ServiceMobileDetailAnnotationInfo> includeFileNodes = serviceMobileAnnotationInfo2.getDetailAnnotationInfoList();
                                Iterator<ServiceMobileDetailAnnotationInfo> iterator= includeFileNodes.iterator();
                                while (iterator.hasNext()){
                                    ServiceMobileDetailAnnotationInfo node = iterator.next();
                                    if(currentNode.equals(node)){
                                        isIncluded=true;
                                        break;
                                    }
                                }
                                if(!isIncluded){
                                    includeFileNodes.add(currentNode);
                                    serviceMobileAnnotationInfo2.setDetailAnnotationInfoList(includeFileNodes);
                                }
                            }
                            else{
                                // A new include entry copies the file, selection flag and main
                                // annotation info of the file where the node was found, and starts
                                // its list with this node.
                                ServiceMobileAnnotationInfo serviceMobileAnnotationInfo3=new ServiceMobileAnnotationInfo();
                                List<ServiceMobileDetailAnnotationInfo> includeFileNodes = new ArrayList<>();
                                serviceMobileAnnotationInfo3.setFile(serviceMobileAnnotationInfo.getFile());
                                serviceMobileAnnotationInfo3.setFileSelected(serviceMobileAnnotationInfo.isFileSelected());
                                serviceMobileAnnotationInfo3.setMainAnnotationInfo(serviceMobileAnnotationInfo.getMainAnnotationInfo());
                                includeFileNodes.add(currentNode);
                                serviceMobileAnnotationInfo3.setDetailAnnotationInfoList(includeFileNodes);
                                includeElements.put(includeFile, serviceMobileAnnotationInfo3);
                            }
                    }
                    // Remove the nodes which belongs to Include Files.
                    selectedNodesIterator.remove();
                }           
            }
        }
        return includeElements;
    }
    
    /**
     * An include file already in selectedContent keeps its own entry; the collected entries for it
     * are not merged in, unlike addIncludeFiles on the REST path.
     */
    private Map<IFile, ServiceMobileAnnotationInfo> addMobileIncludeFiles(Map<IFile,ServiceMobileAnnotationInfo> includeElements,Map<IFile, ServiceMobileAnnotationInfo> selectedContent)
    {
        Iterator<IFile> iter=includeElements.keySet().iterator();
        while (iter.hasNext()) {
            IFile includeFile = iter.next();
            if(!selectedContent.containsKey(includeFile)){
                ServiceMobileAnnotationInfo includeServiceMobileAnnotationInfo = includeElements.get(includeFile);
                selectedContent.put(includeFile, includeServiceMobileAnnotationInfo);
            }
        }
        return selectedContent;
    }
    
    private Map<IFile,List<CallableNodeInfo>> filterContent(){
        // The selected resources map is copied together with the node lists inside it, so
        // getIncludeTokensMap does not remove nodes from the page's own lists.
        Map<IFile,List<CallableNodeInfo>> selectedContent=new HashMap<>(serviceInterfacePage.getSelectedResourcesMap());        
        for (Map.Entry<IFile,List<CallableNodeInfo>> entry : selectedContent.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(new ArrayList<>(entry.getValue()));
            }
        }
        // Nodes that belong to include files are moved out of each file's list and then merged
        // into the lists of the include files, so each node ends up under the file that declares
        // it.
        Set<IFile> files = selectedContent.keySet();
        Map<IFile,List<CallableNodeInfo>> includeElements=getIncludeTokensMap(files,selectedContent);
        selectedContent = addIncludeFiles(includeElements, selectedContent);
        return selectedContent;
    }
    
     /**
      * An include already present gets a new list holding its own nodes plus each collected node
      * not equal to any of them; e.g. existing [p1, p2] and collected [p2, p3] give [p1, p2, p3].
      * An include not yet present gets the collected list itself.
      */
     private Map<IFile,List<CallableNodeInfo>> addIncludeFiles(Map<IFile,List<CallableNodeInfo>> includeElements,Map<IFile,List<CallableNodeInfo>> selectedContent)
    {
        Iterator<IFile> iter=includeElements.keySet().iterator();
        while (iter.hasNext()) {
            IFile includeFile = iter.next();
            List<CallableNodeInfo> existingList = selectedContent.get(includeFile);
            
            if(existingList!=null){
                List<CallableNodeInfo> combinedList=new ArrayList<>(existingList);
                boolean nodeExists=false;
                for (CallableNodeInfo collectedNode : includeElements.get(includeFile)) {
                    for (CallableNodeInfo existingNode : existingList) {
                        if(collectedNode.equals(existingNode)){
                            nodeExists=true;
                            break;
                        }
                    }
                    if(!nodeExists){
                        combinedList.add(collectedNode);
                    }                    
                    // Reset for the next collected node.
                    nodeExists=false;
                }
                selectedContent.put(includeFile, combinedList);
            }
            else{
                selectedContent.put(includeFile, includeElements.get(includeFile));
            }            
        }
        return selectedContent;
    }
    
    /**
     * Moves each node that AnnotationUtil reports as part of an include out of its file's list
     * into a list keyed by the include's workspace file, keeping equal nodes once. E.g. a.p with
     * [x, y], where y comes from inc.i, leaves a.p with [x] and returns {inc.i: [y]}. A node whose
     * include is not found in the workspace is still removed, and so is dropped. The lists edited
     * are the copies made by filterContent.
     */
    private Map<IFile,List<CallableNodeInfo>> getIncludeTokensMap(Set<IFile> files, Map<IFile,List<CallableNodeInfo>> selectedContent)
    {
        Map<IFile,List<CallableNodeInfo>> includeElements=new HashMap<>();
        Iterator<IFile> iter=files.iterator();
        while (iter.hasNext()) {
            IFile iFile = iter.next();
            List<CallableNodeInfo> selectedNodes=selectedContent.get(iFile);
            Iterator<CallableNodeInfo> selectedNodesIterator=selectedNodes.iterator();           
            while (selectedNodesIterator.hasNext()) {
                CallableNodeInfo currentNode = selectedNodesIterator.next();
                if(AnnotationUtil.isPartOfInclude(currentNode)){
                    
                    String includeFileName=AnnotationUtil.getIncludeFileName(currentNode);
                    IFile includeFile = OEProjectUtil.findFileForLocation(null, new Path(includeFileName));
                    if(includeFile!=null){
                        if(includeElements.containsKey(includeFile)){
                            boolean isIncluded=false;
                            List<CallableNodeInfo> includeFileNodes = includeElements.get(includeFile);
                            Iterator<CallableNodeInfo> iterator=includeFileNodes.iterator();
                            while (iterator.hasNext()) {
                                CallableNodeInfo node = iterator.next();
                                if(currentNode.equals(node)){
                                    isIncluded=true;
                                    break;
                                }
                            }
                            if(!isIncluded){
                            includeFileNodes.add(currentNode);
                            }
                        }
                        else{
                            List<CallableNodeInfo> includeFileNodes = new ArrayList<>();
                            includeFileNodes.add(currentNode);
                            includeElements.put(includeFile, includeFileNodes);
                        }
                    }
                    selectedNodesIterator.remove();
                }
                
            }
        }
        
        return includeElements;
    }
    
    /**
     * Write annotation into the file/include file
     */
    private Map<String,TextEdit> writeAnnotation(IFile iFile, List<IASTNode> nodeList, String mainText,
        String detailText,IProgressMonitor monitor) throws AnnotationException
    {
        // A .w extension, in any letter case, sets the flag passed to every changes.write call.
        boolean isWFile=isGUIFIle(iFile);
        
        // Builds, but does not apply, the edits for one file: each edit goes under the
        // CURRENT_FILE key as a child of one MultiTextEdit. An empty immutable map comes back when
        // the file cannot be parsed or its buffer cannot be obtained.
        Map<String,TextEdit> changeMap = new HashMap<>();
        
        ICompilationUnit compilationUnit = AnnotationUtil.getCompilationUnit(iFile,monitor);
        if(compilationUnit==null){
            return Collections.emptyMap();
        }
        
        IPath fullPath = iFile.getFullPath();
        ITextFileBuffer textFileBuffer = null;
        try
        {
            textFileBuffer = AnnotationUtil.getFileBuffer(fullPath);
        }
        catch (CoreException ex)
        {
            OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text"); //$NON-NLS-1$
        }
        
        // From here on, the parsed unit is disposed on every exit, including the rethrow of an
        // AnnotationException.
        if(textFileBuffer==null){
            compilationUnit.dispose();
            return Collections.emptyMap();
        }
        
        try {
        IDocument document = textFileBuffer.getDocument();
        // Inserted text ends with the document's own line delimiter, so new lines match the file's
        // existing line endings.
        String lineDelemeter = TextUtilities.getDefaultLineDelimiter(document);
                        
        // Adding main annotation
        // mainText has <main_annotation>
        String convertedText = mainText;
        if(mainText!=null){
            // Multi-line main text is handled one line at a time: each line either replaces a
            // matching annotation already on the unit or is written as a new line.
            String[] mainAnnotations=convertedText.split("\n"); //$NON-NLS-1$
            for(int i=0; i<mainAnnotations.length;i++){
                // convertedText -> Either main annotation / detail annotation
                convertedText=mainAnnotations[i];
                Annotation mainAnnotation = getServiceAnnotation(mainAnnotations[i], compilationUnit);
                if(mainAnnotation != null && mainAnnotation.getIncludeToken() != null)
                {   
                    // Do not replace annotation with the selected tokens included via
                    // include file.
                    mainAnnotation = null;
                }
                if(mainAnnotation!=null){
                    addTextEdit(CURRENT_FILE, changes.replace(mainAnnotation, convertedText),changeMap);
                }
                else{
                    // A missing main annotation is written only into files the user selected on
                    // the first page; include files merged in by filterContent never get one
                    // added.
                    if(serviceInterfacePage.getSelectedResourcesMap().keySet().contains(iFile)){
	                    convertedText+=lineDelemeter;
	                    addTextEdit(CURRENT_FILE, changes.write(document, compilationUnit, convertedText,isWFile,true),changeMap);
                    }
                }
            }
        }
        Map<String,List<String>> tempTableAnnoMap=null;
        if(fieldAnnotationModel!=null){
            // Field annotations are looked up by the file's OS location, the same key
            // getTempTableNodes uses.
            tempTableAnnoMap = fieldAnnotationModel.get(iFile.getLocation().toOSString());
        }
        
        Iterator<IASTNode> iter=nodeList.iterator();
        while (iter.hasNext()) {
            IASTNode element = iter.next();
            
            // A temp-table listed in the field map gets each of its annotation lines written at
            // the node, and one not listed gets nothing. When the file has no field map at all,
            // every node, temp-tables included, goes to the detail branch.
            if(element instanceof TemptableDeclaration && tempTableAnnoMap!=null){
                if(tempTableAnnoMap.containsKey(element.getName())){
                    List<String> annoList = tempTableAnnoMap.get(element.getName());
                    for (String annoText : annoList) {
                         annoText+=lineDelemeter;
                         addTextEdit(CURRENT_FILE, changes.write(document, element, annoText, isWFile,false),changeMap);
                    }
                }
            }else{
                // DetailText contians <detail_annotation>
                if(DefinitionMode.DataObject == serviceInterfacePage.getDefinitionMode()){
                    String mobileDetailText = null;
                    // Compare the node with the detail annotation names, then add the text to the matching node.
                    for( int i=0; i<mobileDetailAnnotationList.size(); i++){
                        ServiceMobileDetailAnnotationInfo detailAnnotationInfo = mobileDetailAnnotationList.get(i);
                        if((detailAnnotationInfo.getName().equals(element.getName()) || detailAnnotationInfo.getName().equals(element.toString())) && !("".equals(detailAnnotationInfo.getOperation()))){
                            mobileDetailText = detailAnnotationInfo.getText();
                            break;
                        }
                    }
                    if(mobileDetailText == null){
                        continue;
                    }
                    // Braces are prefixed with a tilde, e.g. "{a}" becomes "~{a~}"; replaceAll
                    // takes a regex, so the braces are escaped in the pattern.
                    mobileDetailText = mobileDetailText.replaceAll("\\{", "~{").replaceAll("\\}", "~}");
                    // detailText is overwritten, so in Data Object mode each node uses only its
                    // own matched text.
                    detailText = mobileDetailText;
                }
                convertedText=detailText;
                String[] detailAnnotations=convertedText.split("\n"); //$NON-NLS-1$
                for(int i=0; i<detailAnnotations.length;i++){
                    // convertedText -> Either main annotation / detail annotation
                    convertedText=detailAnnotations[i];
                    // A matching annotation already on the node is replaced in place; otherwise
                    // the line is written at the node through changes.write.
                    Annotation detailAnnotation = getServiceAnnotation(detailAnnotations[i], element);
                    if(detailAnnotation!=null){
                        addTextEdit(CURRENT_FILE,changes.replace(detailAnnotation, convertedText),changeMap);
                    }
                    else{
                        convertedText+=lineDelemeter;
                        addTextEdit(CURRENT_FILE,changes.write(document, element, convertedText,isWFile,false),changeMap);
                    }
                }                            
            }     
        }
             
        } catch (AnnotationException e) {
            // The buffer and the unit are released before rethrowing, so the caller gets the
            // exception without either being left open.
            disconnect(iFile);
            compilationUnit.dispose();
            throw e;
        }
        disconnect(iFile);
        compilationUnit.dispose();
        return changeMap;
    }
    
    private boolean isGUIFIle(IFile iFile)
    {
        boolean isWFile=false;
        if("w".equalsIgnoreCase(iFile.getFileExtension())){
            isWFile=true;
        }
        return isWFile;
    }
    
    private void disconnect(IFile iFile){
        IPath fullPath = iFile.getFullPath();
        AnnotationUtil.disconnect(fullPath);
    }
    
    /**
     * Finds an existing annotation on element that matches the given text and carries a type
     * attribute for the current mode, so writeAnnotation can replace it rather than add a
     * duplicate. Data Object mode looks for type REST; the other modes use the enum name, e.g.
     * REST.
     */
    private Annotation getServiceAnnotation(String detailText,IASTNode element) throws AnnotationException
    {
        // Data Object annotations are matched against existing REST annotations.
        Map<String,String> keyValues = new HashMap<>();
        if(DefinitionMode.DataObject == serviceInterfacePage.getDefinitionMode()){
            keyValues.put("type", "REST"); //$NON-NLS-1$ //$NON-NLS-2$
        }else{
            keyValues.put("type", serviceInterfacePage.getDefinitionMode().name()); //$NON-NLS-1$
        }
        return AnnotationUtil.getFirstAnnotationByNameAndAttributes(element, detailText, keyValues);
    }
    
    
    /**
     * Adds textEdit under filePath, creating the MultiTextEdit on first use; a null key or edit is
     * ignored. Every value in the map is a MultiTextEdit, which the casts in updateFileContent
     * rely on. MultiTextEdit.addChild throws MalformedTreeException when the new edit overlaps an
     * existing child.
     */
    private static void addTextEdit(String filePath, TextEdit textEdit,Map<String, TextEdit> changeMap){
        if(filePath==null || textEdit==null){
            return;
        }
        
        if(changeMap.containsKey(filePath)){
            MultiTextEdit mEdit = (MultiTextEdit)changeMap.get(filePath);
            mEdit.addChild(textEdit);
        }else{
            MultiTextEdit multiTextEdit = new MultiTextEdit();
            multiTextEdit.addChild(textEdit);
            changeMap.put(filePath, multiTextEdit);
        }
    }
    
    /**
     * Applies each entry of the map, backing the target up first when canBackUp allows. The
     * CURRENT_FILE key means iFile; any other key is read as a file system path, resolved to a
     * workspace file when possible and otherwise written by path, with its backup under
     * NotInWorkSpace.
     */
    private void updateFileContent(IFile iFile, Map<String,TextEdit> changeMap, IProgressMonitor monitor) throws CoreException{
        if(changeMap==null){
            return;
        }
        Set<String> keySet = changeMap.keySet();
        if(keySet==null || keySet.isEmpty()){
            return;
        }
        
        Iterator<String> iterator=keySet.iterator();
        while (iterator.hasNext()) {
            String filePath = iterator.next();
            if(CURRENT_FILE.equals(filePath)){
                // canBackUp is asked before each backup, because a "No to All" answer during one
                // backup clears isRequiredBackUp for all later ones.
                if(canBackUp()){
                    createBackup(iFile);
                }
                updateFileContent(iFile, (MultiTextEdit)changeMap.get(filePath), monitor);
            }else{
                Path path = new Path(filePath);
                IFile includefile = OEProjectUtil.findFileForLocation(null, path);
                if(includefile!=null){
                    if(canBackUp()){
                        createBackup(includefile);
                    }
                    updateFileContent(includefile, (MultiTextEdit)changeMap.get(filePath), monitor);
                }else{
                    if(canBackUp()){
                        createBackup(new File(filePath), null);
                    }
                    updateFileContent(path, (MultiTextEdit)changeMap.get(filePath), OEProjectUtil.isOpenInEditor(path),monitor);
                }
            }
        }
    }
    
    /**
     * Applies the edits to the file's text buffer, inside a sequential rewrite session when the
     * document supports one. The buffer is committed to disk only when the file is not open in an
     * editor; an open editor's buffer keeps the change without a save.
     */
    private void updateFileContent(IPath filePath, MultiTextEdit multiTextEdit,boolean isOpeninEditor, IProgressMonitor monitor) throws CoreException{
        ITextFileBuffer textFileBuffer = AnnotationUtil.getFileBuffer(filePath);
        DocumentRewriteSession session = null;
        IDocument document = null;
        if (textFileBuffer != null) {        
            document = textFileBuffer.getDocument();
        }
        if (document instanceof IDocumentExtension4) {
            IDocumentExtension4 extension4 = (IDocumentExtension4) document;
            session= extension4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
        }
        try {
            multiTextEdit.apply(document);
            if(!isOpeninEditor){
                // The true flag lets commit overwrite the file even if it is out of sync with the
                // file system.
                textFileBuffer.commit(monitor, true);
            }
            CorePdtUtil.console(new StringBuilder("Added annotation to ").append(filePath.lastSegment()).toString()); //$NON-NLS-1$
        } catch (MalformedTreeException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
        } catch (BadLocationException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
        }
        finally{
            // The session is ended and the buffer released in finally, whether apply succeeded or
            // threw.
            if(session!=null){
                IDocumentExtension4 extension41 = (IDocumentExtension4)document;
                extension41.stopRewriteSession(session);
            }
            AnnotationUtil.disconnect(filePath);
        }
        
    }
    
    /**
     * Creatre backup only when serviceInterfacePage.canBackup & isRequiredBackUp is set true.
     * @return true, if backup option is enabled and the user has not chosen "No to All" on the file replace confirmation.
     */
    private boolean canBackUp(){
        // Both must hold: the page's backup option is on and no earlier "No to All" was chosen.
        if(serviceInterfacePage.canBackup() && isRequiredBackUp){
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     *Update file content
     */
    public void updateFileContent(IFile file, MultiTextEdit multiTextEdit, IProgressMonitor monitor) throws CoreException
    {
        // Whether the file is open in an editor decides, in the path overload, whether the buffer
        // is committed.
        boolean fileOpendInEditor = OEProjectUtil.isOpenInEditor(file.getLocation());
        updateFileContent(file.getFullPath(), multiTextEdit, fileOpendInEditor, monitor);        
    }
    
    /**
     * Create backup for Annotated file
     */       
    private void createBackup(IFile ifile){
        // Mirrors the file's place in the workspace under the backup location: backup/P/src/a.p
        // for src/a.p in project P, or backup/P/a.p for a file at the project root, where the
        // project folder is created first. A null file is ignored.
        if(ifile == null){
            return;
        }
        File inputFile = ifile.getLocation().toFile();
        String backupLocation = serviceInterfacePage.getBackupLocation();
        String backupath = backupLocation + File.separator + ifile.getProject().getName();
        // A name equal to the project-relative path means the file sits at the project root.
        if(!ifile.getName().equalsIgnoreCase(ifile.getProjectRelativePath().toOSString())){
            backupath = backupath + File.separator + ifile.getProjectRelativePath();
        }
        else{
            new File(backupath).mkdirs();
            backupath = backupath + File.separator + ifile.getName();
        }
        createBackup(inputFile, backupath);
    }
    
    /**
     * Create backup of the annotated fie.
     * @param inputFile
     * @param backupPath
     */
    private void createBackup(File inputFile, String backupPath){
        // Copies inputFile to backupPath or, when backupPath is null, into a folder under
        // backup/NotInWorkSpace built from the file's absolute parent path. An existing input file
        // with an empty backup location is not copied, and an existing backup triggers a replace
        // prompt unless "Yes to All" was chosen earlier.
        String backupLocation = serviceInterfacePage.getBackupLocation();
        if(inputFile.exists()){
            if("".equals(backupLocation)){ //$NON-NLS-1$
                return;
            }
            File destDir = new File(backupLocation);
            if (!destDir.exists())
            {
                destDir.mkdirs();
            }
        }
        
        if(backupPath==null){
            backupPath=backupLocation+File.separator+NOT_IN_WORK_SPACE+File.separator;
            String path = inputFile.getAbsolutePath();
            // makeUNC(true) gives the parent path a UNC form before it is appended, so the file's
            // folder path is reproduced beneath NotInWorkSpace.
            backupPath+=new Path(path).makeUNC(true).removeLastSegments(1).toOSString();
            File destDir = new File(backupPath);
            if (!destDir.exists())
            {
                destDir.mkdirs();
            }
            backupPath+=File.separator+inputFile.getName();
        }
        
        File backupFile = new File(backupPath);
        if(backupFile.exists() && !overWriteFlag){
            // Buttons are indexed 0 to 3 and "No" is the default. Yes copies this file; Yes to All
            // also sets overWriteFlag; No skips this file; No to All skips it and turns off all
            // later backups.
            MessageDialog dialog = new MessageDialog(getShell(), "Confirm File Replace", null, //$NON-NLS-1$
                    backupPath.replaceAll("\\\\", "/") + "  already exists. " + "Would you like to replace the existing file?", MessageDialog.QUESTION, //$NON-NLS-1$ //$NON-NLS-2$ 
                    new String[]{"Yes", "Yes to All", "No", "No to All"}, 2); //$NON-NLS-1$
            int code = dialog.open();
            if(code==1){
                overWriteFlag=true;
            }
            if(code==2){
                return;
            }
            if(code==3){
                isRequiredBackUp=false;
                return;
            }
        }
        else{
            // For a new backup, the folder is taken from the text before the last '/', which a
            // project-relative path appended in createBackup(IFile) contains.
            if(backupPath.lastIndexOf('/')!=-1){
                new File(backupPath.substring(0, backupPath.lastIndexOf('/'))).mkdirs();
            }            
            try
            {
                backupFile.createNewFile();
            }
            catch (IOException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
            }
        }
        
        // FileOutputStream truncates an existing backup, so a "Yes" answer replaces its content;
        // both streams are closed on leaving the block.
        try(FileInputStream inFile = new FileInputStream(inputFile);
                FileOutputStream outFile = new FileOutputStream(backupFile);)
        {
            FileChannel inChannel = inFile.getChannel();
            FileChannel outChannel = outFile.getChannel();
            long size = inChannel.size();
            long bytesWritten = 0;
            // transferTo may copy fewer bytes than requested, so repeat until done.
            while (bytesWritten < size)
            {
                bytesWritten += inChannel.transferTo(bytesWritten, size - bytesWritten, outChannel);
            }
        }
        catch(IOException e){
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
        }
    }
       
    
    /**
     * Displays an error dialog listing the files that could not be annotated.
     * @param buffer
     */
    private void displayMessage(StringBuffer buffer) {
        // Each read-only path was appended with a leading newline, so the description prepended
        // here is followed by one path per line.
        if (buffer.length() > 0) {
            buffer.insert(0,com.daltelin.pdt.text.wizards.Messages.AnnotationWizard_ErrorDialog_Description);
            OEMessageDialog.openError(getContainer().getShell(),
                    com.daltelin.pdt.text.wizards.Messages.AnnotationWizard_ErrorDialog_Title,buffer.toString());
        }
    }
    
    /**
     * The page getters return null until addPages has run.
     */
    public ServiceEditAnnotationsWizardPage getEditAnnotationPage()
    {
        return this.editAnnotationPage;
    }
    public DefineServiceInterfaceWizardPage getServiceInterfacePage()
    {
        return this.serviceInterfacePage;
    }
    
    public ServiceMobileEditAnnotationsWizardPage getMobileEditAnnotationsWizardPage()
    {
        return this.mobileEditAnnotationPage;
    }
     
}
