package com.daltelin.pdt.text.annotations.service;

import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.ui.IResourceFilter;
import com.daltelin.pdt.project.util.ProjectPdtUtil;
import com.daltelin.pdt.text.ISchemaValidator;
import com.daltelin.pdt.text.annotations.Annotation;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public class ServiceMobileEditAnnotationsWizardPage extends WizardPage
    implements org.eclipse.swt.widgets.Listener,
    ProceduresAndFuncationsSelectionCompsite.ProcFuncSelectionCallBack {


  private java.util.Vector<IFile> selectedFilesList = new java.util.Vector<>();
  private java.util.Map<IFile, ServiceMobileAnnotationInfo> model =
      new java.util.LinkedHashMap<IFile, ServiceMobileAnnotationInfo>();
  private java.util.Map<IFile, java.util.List<CallableNodeInfo>> map;
  private java.util.ArrayList<ServiceMobileDetailAnnotationInfo> selectedRoutinesInfoList =
      new java.util.ArrayList<>();
  private java.util.LinkedHashMap<IFile, java.util.ArrayList<ServiceMobileDetailAnnotationInfo>> selectedRoutinesInfoMap =
      new java.util.LinkedHashMap<>();
  private java.util.ArrayList<ServiceMobileDetailAnnotationInfo> crudList;
  private java.util.Map<IFile, java.util.ArrayList<ServiceMobileDetailAnnotationInfo>> crudListInfoMap =
      new java.util.LinkedHashMap<>();
  private java.util.List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList;

  private Map<Object, ISchemaValidator.Status> foreignKeySchemaObject =
      new HashMap<>();
  private Combo annotationsCombo;
  private Label path;
  private Combo foreignKeyParentTableCombo;
  private Combo foreignKeyParentFieldCombo;

  @SuppressWarnings("rawtypes")
  private void updateModelToAdd(Map procFuncMap) {
    // Merges the routines chosen in the selection dialog into the model. A file not yet in the
    // model gets a fresh entry listing all its routines. A file already present only gains
    // routines it does not list yet. In both cases the file's main annotation is refreshed
    // afterwards.
    Iterator<java.util.Map.Entry<IFile, List<CallableNodeInfo>>> entries =
        procFuncMap.entrySet().iterator();

    while (entries.hasNext()) {
      java.util.Map.Entry<IFile, List<CallableNodeInfo>> entry = entries.next();
      IFile file = entry.getKey();
      List<CallableNodeInfo> fileCallableNodeInfoList = entry.getValue();

      if (!model.containsKey(file)) {

        ServiceMobileAnnotationInfo mobileAnnotationInfo = new ServiceMobileAnnotationInfo();
        List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList = new ArrayList<>();
        // A file can be removed from the model while still in the selected list, so it is only
        // added when absent. This keeps the list free of duplicates.
        if (!selectedFilesList.contains(file)) {
          selectedFilesList.add(file);
        }
        mobileAnnotationInfo.setFileSelected(true);

        ServiceMobileMainAnnotationInfo mobileMainAnnotationInfo =
            createServiceMobileMainAnnotationInfo(file);
        mobileAnnotationInfo.setMainAnnotationInfo(mobileMainAnnotationInfo);

        for (int i = 0; i < fileCallableNodeInfoList.size(); i++) {
          CallableNodeInfo callableInfo = fileCallableNodeInfoList.get(i);
          ServiceMobileDetailAnnotationInfo detailAnnotationInfo =
              new ServiceMobileDetailAnnotationInfo("", callableInfo.getSignature(),
                  callableInfo.getParameters(), "", "/" + callableInfo.getName(), false, false);
          detailAnnotationInfo.setIncludeFileName(callableInfo.getIncludeFileName());
          detailAnnotationInfo.setNodeType(callableInfo.getNodeType());
          mobileDetailAnnotationInfoList.add(detailAnnotationInfo);
        }

        mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
        model.put(file, mobileAnnotationInfo);
      } else {
        ServiceMobileAnnotationInfo mobileAnnotationInfo = model.get(file);
        List<ServiceMobileDetailAnnotationInfo> mobileDetailAnnotationInfoList =
            mobileAnnotationInfo.getDetailAnnotationInfoList();
        List<ServiceMobileDetailAnnotationInfo> addList = new ArrayList<>();

        // This local shadows the field of the same name. Routines added here are also recorded per
        // file in selectedRoutinesInfoMap, so the later steps see them as newly selected.
        ArrayList<ServiceMobileDetailAnnotationInfo> selectedRoutinesInfoList =
            selectedRoutinesInfoMap.get(file);
        if (selectedRoutinesInfoList == null)
          selectedRoutinesInfoList = new ArrayList<>();

        for (int i = 0; i < fileCallableNodeInfoList.size(); i++) {
          CallableNodeInfo callableNodeInfo = fileCallableNodeInfoList.get(i);
          ServiceMobileDetailAnnotationInfo detailAnnotationInfo = null;
          int flag = 0;
          for (int j = 0; j < mobileDetailAnnotationInfoList.size(); j++) {
            ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo =
                mobileDetailAnnotationInfoList.get(j);
            // A routine counts as already present if its signature or its plain name matches an
            // existing detail entry's name. Either match suppresses the add, so a routine is never
            // listed twice.
            if (callableNodeInfo.getSignature().equals(mobileDetailAnnotationInfo.getName())
                || callableNodeInfo.getName().equals(mobileDetailAnnotationInfo.getName())) {
              flag = 1;
            }
          }

          if (flag == 0) {
            detailAnnotationInfo =
                new ServiceMobileDetailAnnotationInfo("", callableNodeInfo.getSignature(),
                    callableNodeInfo.getParameters(), "", "/" + callableNodeInfo.getName(), false, false);
            detailAnnotationInfo.setIncludeFileName(callableNodeInfo.getIncludeFileName());
            detailAnnotationInfo.setNodeType(callableNodeInfo.getNodeType());
            addList.add(detailAnnotationInfo);
          }
        }

        // The new entries go both into the model's detail list and into the selected-routines
        // list. The map entry is written back so that a file seen for the first time here gets a
        // list.
        mobileDetailAnnotationInfoList.addAll(addList);
        selectedRoutinesInfoList.addAll(addList);
        mobileAnnotationInfo.setDetailAnnotationInfoList(mobileDetailAnnotationInfoList);
        model.put(file, mobileAnnotationInfo);
        selectedRoutinesInfoMap.put(file, selectedRoutinesInfoList);
      }
      updateFileMainAnnotationInfo(file);
    }
  }


  /**
   * For each removed routine that has a CRUD entry with the same name, that entry is replaced in
   * place by a blank entry keeping only its operation. The slot is kept so the positions of the
   * other CRUD entries do not shift. INVOKE routines and entries with an empty name leave the CRUD
   * list untouched. If the file has no CRUD list, nothing happens.
   */
  private void updateCrudList(IFile file,
      ArrayList<ServiceMobileDetailAnnotationInfo> removeList) {
    ArrayList<ServiceMobileDetailAnnotationInfo> crudList = crudListInfoMap.get(file);
    if (crudList == null) {
      return;
    }

    ArrayList<ServiceMobileDetailAnnotationInfo> detailAnnotationInfoList =
        removeList;
    // This is a snapshot of the CRUD list. The inner loop walks the snapshot while crudList is
    // edited, and index j still matches crudList because each remove is paired with an add at j.
    ArrayList<ServiceMobileDetailAnnotationInfo> detailAnnotationInfoList2 =
        new ArrayList<ServiceMobileDetailAnnotationInfo>();
    for (int i = 0; i < crudList.size(); i++) {
      detailAnnotationInfoList2.add(crudList.get(i));
    }
    for (int i = 0; i < detailAnnotationInfoList.size(); i++) {
      ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo =
          (ServiceMobileDetailAnnotationInfo) detailAnnotationInfoList.get(i);
      for (int j = 0; j < detailAnnotationInfoList2.size(); j++) {
        ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo2 =
            (ServiceMobileDetailAnnotationInfo) detailAnnotationInfoList2.get(j);
        if ((mobileDetailAnnotationInfo.getName()
            .equals(mobileDetailAnnotationInfo2.getName()))
            && (!Messages.INVOKE
                .equals(mobileDetailAnnotationInfo.getOperation()))
            && (!"".equals(mobileDetailAnnotationInfo.getName()))) {
          String operation = mobileDetailAnnotationInfo2.getOperation();
          ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo3 =
              new ServiceMobileDetailAnnotationInfo();
          mobileDetailAnnotationInfo3.setOperation(operation);
          // A READ slot keeps a filter URI built from the routine's first parameter. For example,
          // a first parameter "custId" gives "?filter={custId}".
          if (Messages.READ.equals(operation)) {
            String parameterName = getParameter(mobileDetailAnnotationInfo);
            mobileDetailAnnotationInfo3.setUri("?filter={" + parameterName + "}");
          }
          crudList.remove(mobileDetailAnnotationInfo2);
          crudList.add(j, mobileDetailAnnotationInfo3);
        }
      }
    }
    crudListInfoMap.put(file, crudList);
  }

  /**
   * Returns the name of the first parameter. It falls back to "filter" when there are no
   * parameters, or when the name is the "<Non-standard name>" placeholder (compared ignoring
   * case).
   */
  private String getParameter(ServiceMobileDetailAnnotationInfo mobileDetailAnnotationInfo) {
    String parameterName = null;
    if (!mobileDetailAnnotationInfo.getParameters().isEmpty()) {
      parameterName = ((IParameter) mobileDetailAnnotationInfo.getParameters().get(0)).getName();
    }
    if ((parameterName == null)
        || (parameterName.equalsIgnoreCase("<Non-standard name>"))) {
      parameterName = "filter";
    }
    return parameterName;
  }

  /**
   * Same rule as the overload above, but read from a CallableNodeInfo.
   */
  private String getParameter(CallableNodeInfo info) {
    String parameterName = null;
    if (!info.getParameters().isEmpty()) {
      parameterName = ((IParameter) info.getParameters().get(0)).getName();
    }
    if ((parameterName == null)
        || (parameterName.equalsIgnoreCase("<Non-standard name>"))) {
      parameterName = "filter";
    }
    return parameterName;
  }

  @Override
  public void checkPageComplete() {}

  /**
   * Groups annotations by key. Unit-level annotations use their own name as the key. Annotations
   * on procedures and functions use "routineName#__#annotationName", for example
   * "getCust#__#progress.service.resourceMapping". A null unit yields an empty map.
   */
  public java.util.Map<String, java.util.List<com.daltelin.pdt.core.ast.Annotation>> getAllAnnotation(
      ICompilationUnit cu) {
    Map<String, List<com.daltelin.pdt.core.ast.Annotation>> map =
        new HashMap<String, List<com.daltelin.pdt.core.ast.Annotation>>();
    if (cu != null) {
      for (com.daltelin.pdt.core.ast.Annotation ann : cu.getAnnotations()) {
        if (map.get(ann.getName()) == null) {
          map.put(ann.getName(), new ArrayList<com.daltelin.pdt.core.ast.Annotation>());
        }
        map.get(ann.getName()).add(ann);

      }
      java.util.List<IASTNode> nodes = new java.util.ArrayList<IASTNode>();
      nodes.addAll(cu.getProcedures());
      nodes.addAll(cu.getFunctions());
      for (IASTNode iastNode : nodes) {
        for (com.daltelin.pdt.core.ast.Annotation ann : AnnotationUtil.getAnnotations(iastNode)) {
          // Several annotations with the same name on one routine share one key, so each key holds
          // a list.
          if (map.get(iastNode.getName() + "#__#" + ann.getName()) == null) {
            map.put(iastNode.getName() + "#__#" + ann.getName(),
                new ArrayList<com.daltelin.pdt.core.ast.Annotation>());
          }
          map.get(iastNode.getName() + "#__#" + ann.getName()).add(ann);

        }

      }

      return map;
    } else {
      return map;
    }
  }

  public com.daltelin.pdt.core.ast.Annotation getMobileDetailAnnotation(
      java.util.Map<String, java.util.List<com.daltelin.pdt.core.ast.Annotation>> annMap, ICompilationUnit cu,
      String routineName) {
    // The result is keyed by routine name, so routineName must match the part before "#__#".
    Map<String, com.daltelin.pdt.core.ast.Annotation> operationAnnMap = getResourceMappingAnnotations(annMap);
    com.daltelin.pdt.core.ast.Annotation ann = operationAnnMap.get(routineName);
    return ann;
  }

  public com.daltelin.pdt.core.ast.Annotation getRestDetailAnnotation(
      java.util.Map<String, java.util.List<com.daltelin.pdt.core.ast.Annotation>> annMap, ICompilationUnit cu,
      String routineName) {
    Map<String, com.daltelin.pdt.core.ast.Annotation> operationAnnMap = getRestDetailAnnotation(annMap);
    com.daltelin.pdt.core.ast.Annotation ann = operationAnnMap.get(routineName);
    return ann;
  }

  /**
   * Builds routine name to annotation for keys containing "openapi.openedge.export". Only the
   * first annotation under each key is kept. A unit-level key contains no separator, so it maps
   * under the whole annotation name.
   */
  private Map<String, com.daltelin.pdt.core.ast.Annotation> getRestDetailAnnotation(
      Map<String, List<com.daltelin.pdt.core.ast.Annotation>> annMap) {
    Map<String, com.daltelin.pdt.core.ast.Annotation> operationAnnMap =
        new HashMap<String, com.daltelin.pdt.core.ast.Annotation>();
    Set<String> keys = annMap.keySet();
    for (String key : keys) {
      if (key.contains("openapi.openedge.export")) {
        String[] parts = key.split("#__#");
        String operationName = null;
        // split always returns at least one element, so parts[0] is the text before the first
        // "#__#", or the whole key if there is none.
        if (parts != null && parts.length > 0)
          operationName = parts[0];
        if (operationName != null) {
          List<com.daltelin.pdt.core.ast.Annotation> ann = annMap.get(key);
          if (ann != null && ann.size() > 0)
          operationAnnMap.put(operationName, ann.get(0));
        }
      }
    }
    return operationAnnMap;
  }

  /**
   * Same extraction as getRestDetailAnnotation, but for "progress.service.resourceMapping" keys.
   */
  private Map<String, com.daltelin.pdt.core.ast.Annotation> getResourceMappingAnnotations(
      Map<String, List<com.daltelin.pdt.core.ast.Annotation>> annMap) {
    Map<String, com.daltelin.pdt.core.ast.Annotation> operationAnnMap =
        new HashMap<String, com.daltelin.pdt.core.ast.Annotation>();
    Set<String> keys = annMap.keySet();
    for (String key : keys) {
      if (key.contains("progress.service.resourceMapping")) {
        String[] parts = key.split("#__#");
        String operationName = null;
        if (parts != null && parts.length > 0)
          operationName = parts[0];
        if (operationName != null) {
          List<com.daltelin.pdt.core.ast.Annotation> ann = annMap.get(key);
          if (ann != null && ann.size() > 0)
          operationAnnMap.put(operationName, ann.get(0));
        }
      }
    }
    return operationAnnMap;
  }

  @Override
  public IRunnableContext getRunnableContext() {
    return null;
  }

  @Override
  public List<CallableNodeInfo> getOperations(IFile file, IProgressMonitor monitor) {
    return null;
  }

  @Override
  public void updatePersistentAttribute() {

  }

  @Override
  public void updateExecutionMode() {

  }

  @Override
  public ISelection getSelection() {
    return null;
  }


  @Override
  public void setExecutionMode(DefineServiceInterfaceWizardPage.DefinitionMode newDefinitionMode) {

  }


  @Override
  public DefineServiceInterfaceWizardPage.DefinitionMode getExecutionMode() {
    return null;
  }


  /**
   * Fills the parent-field combo with the selected parent table's column names, sorted, and
   * selects the first one. A table with no columns leaves the field combo's previous items
   * unchanged. Only ITempTableInfo keys of the schema map are considered.
   */
  private void handleParentTableSelection() {
    // An index of -1 means no table is selected, and nothing is changed.
    int x = foreignKeyParentTableCombo.getSelectionIndex();
    if (x != -1) {
      String parentTableName = foreignKeyParentTableCombo.getItem(x);
      for (Object obj : foreignKeySchemaObject.keySet()) {
        if (obj instanceof ITempTableInfo) {
          if (((ITempTableInfo) obj).getName().equals(parentTableName)) {
            ITempTableInfo parentTable = (ITempTableInfo) obj;
            IColumnInfo[] columnList = parentTable.getColumns();
            ArrayList<String> parentFieldList = new ArrayList<>();
            for (IColumnInfo col : columnList) {
              parentFieldList.add(col.getName());
            }
            if (!parentFieldList.isEmpty()) {
              Collections.sort(parentFieldList);
              foreignKeyParentFieldCombo.setItems(parentFieldList.toArray(new String[parentFieldList.size()]));
              foreignKeyParentFieldCombo.select(0);
            }
          }
        }
      }
    }
  }


  private boolean isForeignKeyType(String annotation) {
    // Comparison is exact and case-sensitive, so the combo item text must be exactly "Foreign
    // Key".
    return "Foreign Key".equals(annotation);
  }

  /**
   * An index of -1 (nothing selected in the combo) is ignored. The foreign-key annotation gets its
   * own text builder.
   */
  private void createAnnotationText(int x) {
    if (x != -1) {
      String annotation = annotationsCombo.getItem(x);
      if (isForeignKeyType(annotation)) {
        createForeignKeyAnnotationText();
      } else {
        createAnnotationText();
      }
    }
  }

  private void createAnnotationLayout(int x) {
    if (x == -1) {
      return;
    }
    String annotation = annotationsCombo.getItem(x);
    if (!isForeignKeyType(annotation)) {
      createAnnotationLayout(annotation);
    } else {
      createForeignKeyComposite();
    }
  }

  /**
   * Returns "" when the dialog is cancelled. Otherwise it returns the raw chosen path, and the
   * text field shows a shorter form.
   */
  private String browseSchemaFile(Text schemaFileText) {
    String currSchemaFile = schemaFileText.getText();
    String selectedSchemaFile = ProjectPdtUtil.openFileDialog(getShell(),
        currSchemaFile,
        new String[] { "*.cls; *.p; *.i; *.w", "*.*" }, //$NON-NLS-1$ //$NON-NLS-2$
        new String[] { "OpenEdge Files (*.p, *.cls, *.i, *.w)", "All files (*.*)" }, //$NON-NLS-1$ //$NON-NLS-2$
        ResourcesPlugin.getWorkspace().getRoot()
            .getLocation().toOSString());
    if (selectedSchemaFile == null) {
      return ""; //$NON-NLS-1$
    }
    org.eclipse.core.runtime.IPath absolutePath = new org.eclipse.core.runtime.Path(selectedSchemaFile);
    IResource resource =
        ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(absolutePath);
    // The file lies outside the workspace. Without a ":" the path is not treated as having a drive
    // letter, and its first character is dropped, e.g. "/home/x/a.p" becomes "home/x/a.p".
    if (resource == null) {
      if (!selectedSchemaFile.contains(":")) //$NON-NLS-1$
      {
        selectedSchemaFile = selectedSchemaFile.substring(1);
      }
      schemaFileText.setText(selectedSchemaFile);
    } else {
      // Inside the workspace, the field shows the workspace-relative path without the leading "/",
      // e.g. "/Proj/src/a.p" becomes "Proj/src/a.p".
      String path = resource.getFullPath().toString();
      path = path.substring(1);
      schemaFileText.setText(path);
    }
    return selectedSchemaFile;
  }

  /**
   * The dialog lists only .p and .cls files of the current OpenEdge project. It returns "" on
   * cancel. The field shows the OS-style path with its first character removed.
   */
  private String browseParentSchemaFile(Text schemaFileText) {
    String selectedSchemaFile = ProjectPdtUtil.openResourceDialog(getShell(), Messages.PARENT_SCHEMA_FILE_SELECTION,
        Messages.SELECT_SCHEMA_FILE, 0, getResourceFilter(new String[] { "p", "cls" }, getOpenEdgeProject()));
    if (selectedSchemaFile == null) {
      return "";
    }

    org.eclipse.core.runtime.IPath path = new org.eclipse.core.runtime.Path(
        selectedSchemaFile);
    IResource resource =
        ResourcesPlugin.getWorkspace().getRoot().getFile(path);

    if (resource != null) {
      schemaFileText.setText(path.toOSString().substring(1));
    }
    return selectedSchemaFile;
  }

  /**
   * A file passes if its extension matches one of the given ones, ignoring case. A project passes
   * only if its name equals the given project's name. A folder passes unless its name starts with
   * ".". Everything else is rejected. A file without an extension never matches.
   */
  private IResourceFilter getResourceFilter(final String[] extensions, final IOpenEdgeProject project) {
    return new com.daltelin.pdt.project.ui.IResourceFilter() {

      @Override
      public boolean include(IResource resource) {
        if (resource instanceof IFile) {
          IFile file = (IFile) resource;
          String fileExt = file.getFileExtension();
          for (final String ext : extensions) {
            if (ext.equalsIgnoreCase(fileExt)) {
              return true;
            }
          }
        } else if (resource instanceof IProject) {
          IProject proj = (IProject) resource;
          if (project.getName().equals(proj.getName()))
            return true;
        } else if (resource instanceof IFolder) {
          IFolder folder = (IFolder) resource;
          // hidden folders are skipped
          if (!folder.getName().startsWith(".")) //$NON-NLS-1$
            return true;
        }
        return false;
      }
    };
  }
}
