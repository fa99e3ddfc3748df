/*
 * Turns a JSON description of a new ABL source file into a run of one of three file wizards, with
 * no user interface involved. createFile parses the JSON and dispatches on its "fileType" field to
 * the procedure, include or class path. Each path first fills the wizard's container data
 * (container, package, file name) and then its type-specific options, falling back to
 * OEPreferences or the JVM user name where a key is absent, before calling the wizard's doFinish
 * with a NullProgressMonitor. Failures come back as false: I/O, naming and wizard exceptions are
 * logged under the "com.daltelin.pdt.text" id rather than thrown.
 */
package com.daltelin.pdt.text.wizards;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.daltelin.core.metadata.ClassInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.InterfaceInfo;
import com.daltelin.core.metadata.InvalidNameException;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

public class Util {

    /**
     * Creates ABL source file from passed json
     * 
     * @param jsonFile
     *            json file
     * @return true if the file was created
     */
    public static boolean createFile(File jsonFile) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The file is read into a generic tree instead of a fixed class, so each creator can
            // probe optional keys with has() and apply defaults of its own.
            JsonNode json = mapper.readValue(jsonFile, JsonNode.class);
            boolean canCreateFile = false;
            // A fileType that matches no case leaves canCreateFile false, so a value such as
            // "interface" returns false and creates nothing.
            switch (json.get("fileType").asText()) {
                case "procedure":
                    canCreateFile = createProcedureFile(json);
                    break;
                case "include":
                    canCreateFile = createIncludeFile(json);
                    break;
                case "class":
                    canCreateFile = createClassFile(json);
                    break;
            }
            return canCreateFile;
        } catch (IOException e) {
            // Jackson's parse errors are IOExceptions, so malformed JSON ends here as well as an
            // unreadable file.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            return false;
        }
    }

    /**
     * The include path applies only container data and the common header data (description,
     * purpose, author) before finishing.
     */
    private static boolean createIncludeFile(JsonNode json) {
        OENewCustomIncludeWizard wiz = new OENewCustomIncludeWizard();
        
        FileContainerData cntrData = wiz.getContainerData();
        // A JSON without containerName or fileName stops here with false, before the wizard is
        // ever finished.
        boolean wasContainerDataSet = setContainerData(json, cntrData);
        if(!wasContainerDataSet) {
            return false;
        }
        
        FileWizardData wizData = wiz.getWizardData();
        boolean wasWizardDataSet = setFileWizardData(json, wizData);
        if(!wasWizardDataSet) {
            return false;
        }
        
        try {
            wiz.doFinish(new NullProgressMonitor());
            return true;
        } catch (InvocationTargetException | InterruptedException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            return false;
        }
    }

    /**
     * Uses the same container and header steps as the include path, then adds three
     * statement-generation flags.
     */
    private static boolean createProcedureFile(JsonNode json) {
        OENewCustomProcedureWizard wiz = new OENewCustomProcedureWizard();

        FileContainerData cntrData = wiz.getContainerData();
        boolean wasContainerDataSet = setContainerData(json, cntrData);
        if(!wasContainerDataSet) {
            return false;
        }
        
        FileWizardData wizData = wiz.getWizardData();
        boolean wasWizardDataSet = setFileWizardData(json, wizData);
        if(!wasWizardDataSet) {
            return false;
        }
        
        // Each flag takes the JSON value when the key exists and the workspace preference
        // otherwise, so an explicit false in the JSON overrides a preference of true.
        if (json.has("isErrorHandle")) {
            wizData.setErrorHandle(json.get("isErrorHandle").asBoolean());
        }
        else {
            wizData.setErrorHandle(OEPreferences.getBoolean("addErrorhandling"));
        }
        
        
        if (json.has("routineLevel")) {
            wizData.setRoutineLevel(json.get("routineLevel").asBoolean());
        }
        else {
            wizData.setRoutineLevel(OEPreferences.getBoolean("addRoutineLevelStmt"));
        }
        
        if (json.has("blockLevel")) {
            wizData.setBlockLevel(json.get("blockLevel").asBoolean());
        }
        else {
            wizData.setBlockLevel(OEPreferences.getBoolean("addBlockLevelStmt"));
        }
        
        try {
            wiz.doFinish(new NullProgressMonitor());
            return true;
        } catch (InvocationTargetException | InterruptedException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            return false;
        }
    }

    /**
     * Works on the wizard's ClassInfo rather than FileWizardData, so no author is set on this
     * path; description and purpose come from setInterfaceInfo instead.
     */
    private static boolean createClassFile(JsonNode json) {
        NewClassWizard clsWiz = new NewClassWizard();
        
        FileContainerData cntrData = clsWiz.getContainerData();
        boolean wasContainerDataSet = setContainerData(json, cntrData);
        if(!wasContainerDataSet) {
            return false;
        }

        ClassInfo clsInfo = clsWiz.getWizardInfo();
        // The modifier flags are set only when present; an absent key leaves whatever value the
        // wizard's ClassInfo already holds.
        if (json.has("isFinal")) {
            clsInfo.setFinal(json.get("isFinal").asBoolean());
       }
       if (json.has("isAbstract")) {
           clsInfo.setAbstract(json.get("isAbstract").asBoolean());
       }
       if (json.has("isUseWidgetPool")) {
           clsInfo.setUseWidgetPool(json.get("isUseWidgetPool").asBoolean());
       }
       if (json.has("isSerializable")) {
           clsInfo.setSerializable(json.get("isSerializable").asBoolean());
       }
       try {
           // A superclass name that ClassInfo rejects is logged and aborts creation with false.
           if (json.has("SuperClassName")) {
               clsInfo.setSuperClassName(json.get("SuperClassName").asText());
           }
      
       } catch (InvalidNameException e) {
           OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
           return false;
       }
       
       // The container is looked up from the name that setContainerData stored, so that step must
       // run first; it supplies the project used to resolve interface names.
       IContainer container = clsWiz.getContainerHandle(cntrData.getContainerName());
       boolean wasInterfaceInfoSet = setInterfaceInfo(json, clsInfo, container);
       if(!wasInterfaceInfoSet) {
           return false;
       }
       
       if (json.has("generateConstructor")) {
           clsInfo.setGenerateConstructor(json.get("generateConstructor").asBoolean());
      }
      if (json.has("generateDestructor")) {
          clsInfo.setGenerateDestructor(json.get("generateDestructor").asBoolean());
      }
      if (json.has("generateInheritedConstructors")) {
          clsInfo.setGenerateInheritedConstructors(json.get("generateInheritedConstructors").asBoolean());
      }
      if (json.has("isErrorHandle")) {
          clsInfo.setErrorHandle(json.get("isErrorHandle").asBoolean());
      }
      else {
          clsInfo.setErrorHandle(OEPreferences.getBoolean("addErrorhandling"));
      }
      
      if (json.has("routineLevel")) {
          clsInfo.setAddRountineLevel(json.get("routineLevel").asBoolean());
      }
      else {
          clsInfo.setAddRountineLevel(OEPreferences.getBoolean("addRoutineLevelStmt"));
      }
      
      if (json.has("blockLevel")) {
          clsInfo.setAddBlockLevel(json.get("blockLevel").asBoolean());
      }
      else {
          clsInfo.setAddBlockLevel(OEPreferences.getBoolean("addBlockLevelStmt"));
      }
            
      // The JSON value wins; otherwise the "generatedmethodstyle" preference is used, and the
      // chosen string is handed straight to doFinish.
      String methodGenerationStyle;
      if (json.has("methodGenerationStyle")) {
          methodGenerationStyle = json.get("methodGenerationStyle").asText();
      }
      else {
          methodGenerationStyle = OEPreferences.getPreference("generatedmethodstyle");
      }
      try {
          clsWiz.doFinish(new NullProgressMonitor(), methodGenerationStyle);
          return true;
      } catch (InvocationTargetException | InterruptedException e) {
          OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
          return false;
      }
    }

    /**
     * containerName and fileName are required and packageName defaults to an empty string; when
     * fileName is missing, containerName has already been written before false is returned.
     */
    private static boolean setContainerData(JsonNode json, FileContainerData cntrData) {
        if (json.has("containerName")) {
            cntrData.setContainerName(json.get("containerName").asText());
        }
        else {
            return false;
        }
        
        if(json.has("packageName")) {
            cntrData.setPackageName(json.get("packageName").asText()); 
        }
        else {
            cntrData.setPackageName("");
        }
        
        if( json.has("fileName")) {
            cntrData.setFileName(json.get("fileName").asText());
        }
        else {
            return false;
        }
        
        return true;
    }

    /**
     * Description and purpose are copied only when present, and author falls back to the JVM's
     * user.name property; every path returns true.
     */
    private static boolean setFileWizardData(JsonNode json, FileWizardData wizData) {
        if (json.has("description")) {
            wizData.setDescription(json.get("description").asText());
        }
           
        if (json.has("purpose")) {
            wizData.setPurpose(json.get("purpose").asText());
        }
        if (json.has("author")) {
            wizData.setAuthor(json.get("author").asText());
        }
        else {
            wizData.setAuthor(System.getProperty("user.name"));
        }
        
        return true;
    }
    
    /**
     * Fills the naming and interface data of the class info, taking the class name from fileName,
     * which setContainerData has already required.
     */
    private static boolean setInterfaceInfo(JsonNode json, InterfaceInfo interfaceInfo, IContainer container) {
        
        if(json.has("packageName")) {
            interfaceInfo.setPackageName(json.get("packageName").asText());
        }
        
        try {
            interfaceInfo.setClassName(json.get("fileName").asText());
        } catch (InvalidNameException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            return false;
        }
        
        // Names are resolved through the project's code model and unknown names are skipped; for
        // example, ["IFoo","IMissing"] with only IFoo known stores a set of one. If the
        // container's project has no OpenEdge project, an empty set is stored and creation
        // continues.
        if (json.has("interfaceNames")) {
            IProject project = container.getProject();
            IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
            Set<ITypeInfo> interfaces = new HashSet<ITypeInfo>();
            if (oeproject != null) {
                ICodeModel codeModel = oeproject.getCodeModel();
                JsonNode interfaceNames = json.get("interfaceNames");
                for (JsonNode item: interfaceNames) {
                    ITypeInfo typeInfo = codeModel.getType(item.asText());
                    if (typeInfo != null)
                        interfaces.add(typeInfo);
                }
            }
            interfaceInfo.setInterfaceNames(interfaces);
        }
        if (json.has("description")) {
            interfaceInfo.setDescription(json.get("description").asText());
        }
        if (json.has("purpose")) {
            interfaceInfo.setPurpose(json.get("purpose").asText());
        }
        
        return true;
    }
}
