package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.ClassInfo;
import com.daltelin.core.metadata.Constructor;
import com.daltelin.core.metadata.DataTypeProperty;
import com.daltelin.core.metadata.EventInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.MethodInfo;
import com.daltelin.core.metadata.OOABLProperty;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.ReferenceProperty;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class NewClassWizard extends WizardContainer {

    private ClassWizardPage page;
    /**
     * Built through the overridable factory during field initialisation, so an override of
     * createWizardInfo runs before any subclass constructor body and must not rely on subclass
     * fields.
     */
    private ClassInfo wizardInfo = createWizardInfo();
    private FileContainerData containerData = new FileContainerData();
    
    /**
     * Super class names the new class may not extend; checkRestrictedClasses matches them
     * case-insensitively and fails the wizard before any code is generated.
     */
    protected static final String[] VORBOTTEN_SUPER_CLASSES =  {"System.Enum", "System.Delegate", "System.ValueType"};
    
    @Override
    public FileContainerData getContainerData() {
        return containerData;
    }
    
    @Override
    protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        doFinish(monitor, page.getMethodGenerationStyle());
    }

    protected void doFinish(IProgressMonitor monitor, String methodGenerationStyle) throws InvocationTargetException, InterruptedException {
        
        // Remembers the method style and the error-handling choices as preferences before
        // generation, so they are kept even when generation later fails.
        OEPreferences.setPreference("generatedmethodstyle", methodGenerationStyle);
        OEPreferences.setValue("addErrorhandling", wizardInfo.isErrorHandle());
        OEPreferences.setValue("addRoutineLevelStmt", wizardInfo.isAddRountineLevel());
        OEPreferences.setValue("addBlockLevelStmt", wizardInfo.isAddBlockLevel());
        // Runs before any required members are added, so a rejected super class leaves the model
        // untouched.
        checkRestrictedClasses();
        
        // adds the required members and removes them again on failure
        safeDoFinish(monitor);
    }

    /**
     * Safe call specific to this wizard, since it has side effects that should be cleaned on errors
     */
    private void safeDoFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        
        // Kept null until each list is built, so the catch block removes only the members that
        // were actually added before the failure.
        List<MethodInfo> requiredMethods = null; 
        List<EventInfo> requiredEvents = null;
        List<OOABLProperty> requiredProperties = null;
        List<Constructor> newConstructors = null;

        try {
            
            // create required methods from the super classes and specified interfaces
            requiredMethods = createRequiredMethods();
            for(MethodInfo method : requiredMethods) {
                wizardInfo.addMethod(method);
            }
            
            // create required events from the super classes and specified interfaces
            requiredEvents = createRequiredEvents();
            for(EventInfo event : requiredEvents) {
                wizardInfo.addEvent(event);
            }

            // create required properties from the super class and specified interfaces
            requiredProperties = createRequiredProperties();
            for(OOABLProperty property : requiredProperties) {
                wizardInfo.addProperty(property);
            }
            
            // create constructors inherited from the super class
            if(wizardInfo.isGenerateInheritedConstructors()) {
                newConstructors = createRequiredConstructors();
                for(Constructor constructor : newConstructors) {
                    wizardInfo.addConstructor(constructor);
                }
            }
            
            // generate the class code
            super.doFinish(monitor);
            
            // Cancellation seen after generation is turned into an InterruptedException so the
            // catch block rolls back the added members as on any other failure.
            if(monitor.isCanceled()) {
                throw new InterruptedException();
            }
            
        } catch(Exception e) {
            
            // clear required methods from model if necessary
            if(wizardInfo != null) {
                // Removal relies on the same instances that were added; a member equal to one
                // already in the model could also match here.
                if(requiredMethods != null) {
                    for(MethodInfo method : requiredMethods) {
                        wizardInfo.getMethods().remove(method);
                    }
                }
                if(requiredEvents != null) {
                    for(EventInfo event : requiredEvents) {
                        wizardInfo.getEvents().remove(event);
                    }
                }
                if(requiredProperties != null) {
                    for(OOABLProperty property : requiredProperties) {
                        wizardInfo.getProperties().remove(property);
                    }
                }
                if(newConstructors != null) {
                    for(Constructor constructor : newConstructors) {
                        wizardInfo.getConstructors().remove(constructor);
                    }
                }
            }
            
            // rethrow the context specific error
            if(e instanceof InvocationTargetException) {
                // InvocationTargetException and InterruptedException pass through unchanged;
                // anything else is wrapped so callers only see the two declared types.
                throw (InvocationTargetException)e;
            } else if(e instanceof InterruptedException) {
                throw (InterruptedException)e;
            } else {
                throw new InvocationTargetException(e);
            }
        } 
    }

    /**
     * Create the wizard Info
     */
    protected ClassInfo createWizardInfo() {
        return new ClassInfo();
    }
    
    /**
     * Get the wizard info for this wizard
     */
    protected ClassInfo getWizardInfo() {
        return wizardInfo;
    }
    
    /**
     * Add all the pages required for this wizard
     */
    @Override
    public void addPages() {
        // The page is kept because doFinish reads the method generation style from it; doFinish
        // before addPages would hit a null page.
        page = createMainPage();
        addPage(page);
    }
    
    protected ClassWizardPage createMainPage() {
        return new ClassWizardPage(this, selection, wizardInfo, getContainerData());
    }
    
    @Override
    protected String generateCode(IProgressMonitor monitor) throws TemplateGenerationException {
        ITemplateGenerator template = getTemplate();
        return template.generate(getTemplateArgs());
    }
    
    /**
     * create parameterised constructors from parent class.
     */
    protected List<Constructor> createRequiredConstructors() {
        
        List<Constructor> newConstructors = new ArrayList<Constructor>();
        String superClassName = wizardInfo.getSuperClassName();
        
        if(CorePdtUtil.isNotEmptyOrNull(superClassName)) {
            
            IContainer container = getContainerHandle(getContainerData().getContainerName());
            if(container != null) {
              
                IProject project = container.getProject();
                
                IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
                if (oeproject != null) {
                    ICodeModel codeModel = oeproject.getCodeModel();
                    ITypeInfo superType = codeModel.getType(superClassName);
                    if(superType != null) {
                        Constructor[] classConstructors = OOABLUtil.getConstructors(superType.getConstructors());
                        for (Constructor constructor : classConstructors) {
                            // Static constructors and those whose mode is 0 are never copied.
                            if(constructor.isStatic() || constructor.getMode() == 0) {
                                continue;
                            }
                            constructor.setCallSuper(true);
                            // A parameterless copy is added only when the template does not
                            // already write a default constructor, so the class never gets two.
                            if(constructor.getParameters().length == 0) {
                                // only add the parameter-less constructor 
                                // if the template doesn't already add one
                                if(!templateGeneratesConstructor()) {
                                    newConstructors.add(constructor);
                                }
                            } else {
                                newConstructors.add(constructor);
                            }
                        }
                    }
                }
            }
        }

        return newConstructors;
    }

    /**
     * Returns whether the template will generate a constructor.
     * 
     * @return <code>true</code> if the constructor is generated by the template
     *         <code>false</code> otherwise
     */
    protected boolean templateGeneratesConstructor() {
        return wizardInfo.isGenerateConstructor();
    }

    /**
     * create required properties
     */
    protected List<OOABLProperty> createRequiredProperties() {
        
        Set<ITypeInfo> interfaces = wizardInfo.getAllInterfacesInHierarchy();
        
        IContainer container = getContainerHandle(getContainerData().getContainerName());
        IProject project = container.getProject();
        
        OEProject oeproject = (OEProject) OEProjectPlugin.getDefault().getProjectManager().getOpenEdgeModel().getOpenEdgeProject(project);         
        
        List<OOABLProperty> properties = new ArrayList<OOABLProperty>();
        
        if(oeproject != null) {
            ICodeModel codeModel = oeproject.getCodeModel();
            
            // Create list of property names that are already defined on the super
            Set<String> superClassProperties = new HashSet<String>();
            List<IPropertyInfo> knownProperties = new ArrayList<IPropertyInfo>();
        
            // add the abstract properties from the super class
            String superClassName = wizardInfo.getSuperClassName();
            if(superClassName != null && !superClassName.trim().equals("")) {
                ITypeInfo superClass = codeModel.getType(superClassName);
                if(superClass != null){
                    for (IPropertyInfo propertyInfo : superClass.getProperties(true)) {
                        // Every super class property name is recorded, abstract or not, so an
                        // interface property with that name is never generated again.
                        superClassProperties.add(propertyInfo.getName());
                        boolean foundMatch = false;
                        for(IPropertyInfo knownPropertyInfo : knownProperties) {
                            if(knownPropertyInfo.equals(propertyInfo)) {
                                foundMatch = true;
                                break;
                            }
                        }
                        if(!foundMatch) {
                            // only create abstract properties for non abstract classes
                            if(propertyInfo.isAbstract() && !wizardInfo.isAbstract()) {
                                
                                // Create model wrapper for missing abstract property
                                ReferenceProperty wouldBeProperty = getOOABLPropertyFromIPropertyInfo(propertyInfo);
                                
                                //flip the abstract and override flags since we are creating a concrete version of the property
                                boolean isPropertyAbstract = wouldBeProperty.isAbstract();
                                boolean isPropertyOverride = wouldBeProperty.isOverride();
                                // Swaps the two flags: an abstract, non-override property becomes
                                // an override that is no longer abstract.
                                wouldBeProperty.setAbstract(isPropertyOverride);
                                wouldBeProperty.setOverride(isPropertyAbstract);
                                
                                properties.add(wouldBeProperty); 
                            }
                            knownProperties.add(propertyInfo);
                        }
                    }
                }
            }

            for(ITypeInfo iface : interfaces) {
                if(iface != null) {
                    // foreach property defined on the interface add a new property
                    // to the list of properties to create.
                    for(IPropertyInfo info : iface.getProperties(true)) {
                    
                        // creates a required property from the specified property info
                        // if one not already exists by the same name.
                        if(!superClassProperties.contains(info.getName())) { 
                            
                            // Create model wrapper for missing interface property
                            ReferenceProperty wouldBeProperty = getOOABLPropertyFromIPropertyInfo(info);
                            
                            // Clear the abstract and override flags since we are creating a concrete
                            // implementation of the interface property
                            wouldBeProperty.setAbstract(false);
                            wouldBeProperty.setOverride(false);
                            
                            // Equality of ReferenceProperty decides whether two interfaces
                            // declaring the same property yield one copy.
                            if(!properties.contains(wouldBeProperty))
                                properties.add(wouldBeProperty);
                        }
                    }
                }
            }
        }

        return properties;
    }

    private ReferenceProperty getOOABLPropertyFromIPropertyInfo(IPropertyInfo info) {
        
        ReferenceProperty property = new ReferenceProperty();
            // Scalar data types get a DataTypeProperty, anything else stays a ReferenceProperty;
            // the type name is only set when a data type is reported.
            if (info.getDataType() != null && info.getDataType().isScalar())
                property = new DataTypeProperty(); 
        
        property.setName(info.getName());
        if (info.getDataType() != null)
            property.setType(info.getDataType().getDataTypeName());
        property.setMode(info.getAccessMode().getMode());
        property.setSet(info.canWrite());
        property.setGet(info.canRead());
        property.setExtent(info.getExtent());
        property.setNoUndo(info.isNoUndo());
        property.setAbstract(info.isAbstract());
        property.setOverride(info.isOverride());
        
        return property;
    }
    
    /**
     * Compute list of required events from super classes and interfaces specified in the wizard
     */
    protected List<EventInfo> createRequiredEvents() {
        
        Set<ITypeInfo> interfaces = wizardInfo.getAllInterfacesInHierarchy();
        
        // if none of this class defines any parent classes or interfaces 
        // then we know there is no way for this class to define any inherited
        // events
        if(interfaces.isEmpty() && wizardInfo.getSuperClassName().trim().length() == 0) {
            return Collections.emptyList();
        }
            
        IContainer container = getContainerHandle(getContainerData().getContainerName());
        IProject project = container.getProject();
        
        IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project); 
        
        List<EventInfo> unimplementedEvents = new ArrayList<EventInfo>();
        
        if(oeproject != null) {
            ICodeModel codeModel = oeproject.getCodeModel();
            
            List<IEventInfo> knownEvents = new ArrayList<IEventInfo>();
            
            // add the abstract events from the specified super class and its parents
            String superClassName = wizardInfo.getSuperClassName();
            if(superClassName.trim().length() == 0) {
                // With no super class the walk starts at Progress.Lang.Object, the implicit root,
                // so its events are still considered.
                superClassName = "Progress.Lang.Object";
            }
            
            // Walks from the named super class up through each parent; the nearest declaration of
            // an event is seen first and hides the same event further up.
            for(ITypeInfo parentType = codeModel.getType(superClassName); parentType != null; parentType = parentType.getSuperClass()) {
                for(IEventInfo event : parentType.getEvents()) {
                    
                    boolean foundMatch = false;
                    for(IEventInfo knownEvent : knownEvents) {
                        // A match needs both equality and the same access mode, so the same event
                        // with a different mode higher up is still processed.
                        if(knownEvent.equals(event) && 
                           (knownEvent.getAccessMode() == event.getAccessMode())) {
                            foundMatch = true;
                            break;
                        }
                    }
                    
                    // the event isn't known, so add it to required list
                    if(!foundMatch) {
                        
                        // only create abstract event stubs for non abstract classes
                        if(event.isAbstract() && !wizardInfo.isAbstract()) { 

                            // create builder of desired event
                            EventInfo e = new EventInfo(event.getName());

                            e.setMode(event.getAccessMode().getMode());
                            if (event.isSignature())
                                e.setParameters(OOABLUtil.getParameters(event.getParameters()));
                            else
                                e.setParameters(new IParameter[0]);
                            // Set because the stub replaces an inherited abstract event; interface
                            // stubs below use false.
                            e.setOverride(true);

                            e.setSignature(event.isSignature());
                            e.setDelegate(event.isDelegate());
                            if (event.isDelegate())
                                e.setDelegateName(event.getDelegateDataType().getABLName(true));
                            
                            if(!unimplementedEvents.contains(e)) {
                                unimplementedEvents.add(e);
                            }
                        }                            
                        
                        // this class should no longer need to consider this event
                        knownEvents.add(event);
                    }
                }
            }
            
            // for every declared event foreach required interface
            for(ITypeInfo iface : interfaces) {
                // Each interface event counts as implemented only when the super class chain
                // already declares it public.
                IEventInfo[] requiredEvents = iface.getEvents(true);
                for(IEventInfo requiredEvent: requiredEvents) {
                    
                    // a required event only counts as implemented if a public one is known
                    boolean foundMatch = false;
                    for(IEventInfo knownEvent: knownEvents) {
                        if(knownEvent.equals(requiredEvent) && 
                           (knownEvent.getAccessMode() == AccessMode.PUBLIC)) {
                            foundMatch = true;
                            break;
                        }
                    }

                    if(!foundMatch) {
                        // create builder of desired event
                        EventInfo e = new EventInfo(requiredEvent.getName());
                        
                        e.setMode(requiredEvent.getAccessMode().getMode());
                        if (requiredEvent.isSignature())
                            e.setParameters(OOABLUtil.getParameters(requiredEvent.getParameters()));
                        else
                            e.setParameters(new IParameter[0]);
                        e.setOverride(false);
                        
                        e.setSignature(requiredEvent.isSignature());
                        e.setDelegate(requiredEvent.isDelegate());
                        if (requiredEvent.isDelegate())
                            e.setDelegateName(requiredEvent.getDelegateDataType().getABLName(true));
                        
                        if(!unimplementedEvents.contains(e)) {
                            unimplementedEvents.add(e);
                        }
                    }
                }
            }
        }
        
        return unimplementedEvents;        
    }
    
    /**
     * Compute the list of abstract methods from extended classes and interfaces included.
     * @return a list of methods that must be implemented by this class
     */
    protected List<MethodInfo> createRequiredMethods() {

        Set<ITypeInfo> interfaces = wizardInfo.getAllInterfacesInHierarchy();
            
        // if none of this class defines any parent classes or interfaces 
        // then we know there is no way for this class to define any inherited
        // methods
        if(interfaces.isEmpty() && wizardInfo.getSuperClassName().isBlank()) {
            return Collections.emptyList();
        }
            
        IContainer container = getContainerHandle(getContainerData().getContainerName());
        IProject project = container.getProject();
        
        IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project); 
        
        List<MethodInfo> unimplementedMethods = new ArrayList<MethodInfo>();
        
        if(oeproject != null) {
            ICodeModel codeModel = oeproject.getCodeModel();
            
            List<IMethodInfo> knownMethods = new ArrayList<IMethodInfo>();
            
            // add the abstract methods from the specified super class and its parents
            String superClassName = wizardInfo.getSuperClassName();
            if(superClassName.isBlank()) {
                superClassName = "Progress.Lang.Object";
            }
            
            // The nearest declaration of a method is seen first and keeps the same method from
            // higher classes from being stubbed again.
            for(ITypeInfo parentType = codeModel.getType(superClassName); parentType != null; parentType = parentType.getSuperClass()) {
                for(IMethodInfo method : parentType.getMethods()) {
                    
                    boolean foundMatch = false;
                    for(IMethodInfo knownMethod : knownMethods) {
                        if(knownMethod.equals(method) && 
                           (knownMethod.getAccessMode() == method.getAccessMode())) {
                            foundMatch = true;
                            break;
                        }
                    }
                    
                    // the method isn't known, so add it to required list
                    if(!foundMatch) {
                        
                        // only create abstract method stubs for non abstract classes
                        if(method.isAbstract() && !wizardInfo.isAbstract()) { 

                            // create builder of desired method
                            MethodInfo m = new MethodInfo(method.getName());
                            
                            m.setReturnType(method.getReturnType().getDataType().getDataTypeName());
                            m.setParameters(OOABLUtil.getParameters(method.getParameters()));
                            m.setGenerateImplementation(true);
                            m.setOverride(true);
                            // Stubs for abstract methods must not call super, because there is no
                            // implementation above them.
                            m.setCallSuper(false);
                            m.setExtent(method.getReturnType().getExtent());
                            m.setMode(method.getAccessMode().getMode());
                            
                            if(!unimplementedMethods.contains(m)) {
                                unimplementedMethods.add(m);
                            }
                        }                            
                        
                        // this class should no longer need to consider this method
                        knownMethods.add(method);
                    }
                }
            }
            
            // for every declared method foreach required interface
            for(ITypeInfo iface : interfaces) {
                IMethodInfo[] requiredMethods = iface.getMethods(true);
                for(IMethodInfo requiredMethod: requiredMethods) {
                    
                    // a required method only counts as implemented if a public one is known;
                    // a known protected one has to be overridden as public
                    boolean foundMatch = false;
                    boolean useOverrideProtected = false;
                    for(IMethodInfo knownMethod: knownMethods) {
                        if(knownMethod.equals(requiredMethod)) {
                            // Records the access of each equal known method; the value of the last
                            // one checked wins if several match without one being public.
                            useOverrideProtected = (knownMethod.getAccessMode() == AccessMode.PROTECTED ||
                                                    knownMethod.getAccessMode() == AccessMode.PACKAGE_PROTECTED); 
                            if(knownMethod.getAccessMode() == AccessMode.PUBLIC) {
                            	foundMatch = true;
                            	break;
                            }
                        }
                    }

                    if(!foundMatch) {
                        // create builder of desired method
                        MethodInfo m = new MethodInfo(requiredMethod.getName());
                        
                        m.setReturnType(requiredMethod.getReturnType().getDataType().getDataTypeName());
                        m.setParameters(OOABLUtil.getParameters(requiredMethod.getParameters()));
                        m.setGenerateImplementation(true);
                        m.setOverride(false);
                        m.setCallSuper(false);
                        m.setExtent(requiredMethod.getReturnType().getExtent());
                        // Interface methods are always stubbed as public, whatever access the
                        // interface model reports.
                        m.setMode(AccessMode.PUBLIC.getMode());
                        
                        // A protected or package-protected inherited method is overridden as
                        // public and calls super, so the existing body is kept.
                        if(useOverrideProtected) {
                            m.setOverride(true);
                            m.setCallSuper(true);
                            m.setGenerateImplementation(true);                            
                        }
                        
                        // Keeps one stub when several interfaces require the same method.
                        if(!unimplementedMethods.contains(m)) {
                            unimplementedMethods.add(m);
                        }
                    }
                }
            }
        }
        
        return unimplementedMethods;
    }
    
    /**
     * Throws with no wrapped cause, only a message, for a super class named in
     * VORBOTTEN_SUPER_CLASSES.
     */
    protected void checkRestrictedClasses() throws InvocationTargetException {
        String superClassName = wizardInfo.getSuperClassName();
        for (String vorbottenClass : VORBOTTEN_SUPER_CLASSES) {
            if (vorbottenClass.equalsIgnoreCase(superClassName)) {
                throw new InvocationTargetException(null, MessageFormat.format("Super class {0} cannot be extended because it is final.", vorbottenClass));
            }
        }
    }
        
    protected ITemplateGenerator getTemplate() throws TemplateGenerationException {
        OETemplateFactory factory = OETemplateFactory.getInstance();
        // The container is needed for the project's line delimiter; a null container would throw
        // here.
        IContainer container = getContainerHandle(getContainerData().getContainerName());
        IProject project = container.getProject();
        return factory.getTemplate(getWizardTemplateId(), CorePdtUtil.getLineDelimeter(project));
    }

    protected ITemplateArgs getTemplateArgs() {
        ITemplateArgs args = new TemplateArgsImpl();
        // Only the model is passed; the template reads all choices from it under the key
        // wizardinfo.
        args.set("wizardinfo", getWizardInfo());
        return args;
    }

    protected String getWizardTemplateId() {
        return "com.daltelin.pdt.text.NewClass";
    }
    
    @Override
    protected String getTargetEditorId() {
        return "com.daltelin.pdt.text.editor.OEEditor.cls";
    }
}
