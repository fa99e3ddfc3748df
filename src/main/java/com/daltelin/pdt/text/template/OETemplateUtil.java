package com.daltelin.pdt.text.template;

import com.daltelin.core.metadata.AnnotationInfo;
import com.daltelin.core.metadata.Constructor;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.Destructor;
import com.daltelin.core.metadata.EventInfo;
import com.daltelin.core.metadata.Field;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.MethodInfo;
import com.daltelin.core.metadata.OOABLProperty;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.project.IOpenEdgeModel;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;

/**
 * Utility class to get OE Eclipse specific template methods. (ex.) Generate Method, and Generate Property etc.
 * 
 */
public class OETemplateUtil
{
    
    private static final String INSERT_TAB                = "\t";
    private final static String PROGRESS_NETUI_ASSEMBLY   = "Progress.NetUI";
    private final static String PROGRESS_TELERIK_ASSEMBLY = "Progress.Telerik";
    private final static String PROGRESS_FORM             = "Progress.Windows.Form";
    private static final String PROGRESS_WINDOWS_PROPERTY = "ComponentsCollection";

    private OETemplateUtil()
    {
        // private constructor for utility class
    }

    /**
     * Returns the string for "Method" templates based on the specification
     * 
     * @param method
     *            MethodInfo
     * @param lineDelimeter
     *            Line delimeter to be used
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateMethod(MethodInfo method, String lineDelimeter)
            throws TemplateGenerationException
    {
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewMethod", lineDelimeter);
        ITemplateArgs args = new TemplateArgsImpl();
        args.set("methodinfo", method);
        args.set("generatecomments", Boolean.FALSE);
        args.set("generatebody", Boolean.TRUE);
        String result = template.generate(args);
        return result;
    }

    /**
     * Returns the string for "Property" templates based on the specification
     * 
     * @param property
     *            OOABLProperty
     * @param lineDelimeter
     *            Line delimeter to be used
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateProperty(OOABLProperty property, String lineDelimeter)
            throws TemplateGenerationException
    {
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewProperty", lineDelimeter);
        ITemplateArgs args = new TemplateArgsImpl();
        args.set("propertyinfo", property);
        args.set("generatecomments", Boolean.FALSE);
        String result = template.generate(args);
        return result;
    }

    /**
     * Returns the string for "Event" templates based on the specification
     * 
     * @param event
     *            EventInfo
     * @param lineDelimeter
     *            Line delimeter to be used
     * @param ldAtBeginning
     *            Line delimeter is to be added at the beginning
     * @param ldAtEnd
     *            Line delimeter is to be added at the end
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateEvent(EventInfo event, String lineDelimeter, boolean ldAtBeginning,
            boolean ldAtEnd) throws TemplateGenerationException
    {
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewEvent", lineDelimeter);
        ITemplateArgs args = new TemplateArgsImpl();
        args.set("eventinfo", event);
        args.set("generatecomments", Boolean.FALSE);
        String result = "";
        // With ldAtEnd two delimiters are appended, leaving a blank line after the event.
        if (ldAtBeginning) result += lineDelimeter;
        result += template.generate(args);
        if (ldAtEnd) result += lineDelimeter + lineDelimeter;
        return result;
    }

    /**
     * Returns the string for "Field" templates based on the specification
     * 
     * @param field
     *            Field
     * @param lineDelimeter
     *            Line delimeter to be used
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateField(Field field, String lineDelimeter)
            throws TemplateGenerationException
    {

        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewField", lineDelimeter);
        ITemplateArgs args = new TemplateArgsImpl();
        args.set("fieldinfo", field);
        args.set("generatecomments", Boolean.FALSE);
        String result = template.generate(args);
        return result;
    }

    /**
     * Returns the string for "Annotations" templates based on the specification
     * 
     * @param annotations
     *            Set of AnnotationInfo objects
     * @param lineDelimeter
     *            Line delimeter to be used
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateAnnotations(Set annotations, String lineDelimeter)
            throws TemplateGenerationException
    {

        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewABLAnnotation", lineDelimeter);
        StringBuffer buf = new StringBuffer();
        Iterator iter = annotations.iterator();
        while (iter.hasNext())
        {
            AnnotationInfo annotation = (AnnotationInfo) iter.next();
            ITemplateArgs args = new TemplateArgsImpl();
            args.set("annotationinfo", annotation);
            buf.append(template.generate(args));
            buf.append(lineDelimeter);
        }
        // Each annotation is followed by the delimiter; trim removes the last one and any
        // surrounding whitespace, and an empty set gives an empty string.
        return buf.toString().trim();
    }

    /**
     * Returns the string for "Default Constructor" template based on the specification
     * 
     * @param className
     *            Name of the class
     * @param lineDelimeter
     *            Line delimeter to be used
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateDefaultConstructor(String className, String lineDelimeter)
            throws TemplateGenerationException
    {
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewConstructor", lineDelimeter);

        ITemplateArgs args = new TemplateArgsImpl();
        // The default constructor has no parameters and always calls the super constructor;
        // comments are turned on here, unlike the method, property, event and field templates.
        Constructor constructor = new Constructor(className, new IParameter[0],
                4);
        constructor.setCallSuper(true);
        args.set("generatecomments", Boolean.TRUE);
        args.set("constructorinfo", constructor);
        String result = template.generate(args);
        return result;
    }

    /**
     * Returns the string for "Constructor" template based on the specification
     * 
     * @param constructor
     *            Constructor
     * @param lineDelimeter
     *            Line delimeter to be used
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateConstructor(Constructor constructor, String lineDelimeter)
            throws TemplateGenerationException
    {
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewConstructor", lineDelimeter);
        ITemplateArgs args = new TemplateArgsImpl();
        args.set("constructorinfo", constructor);
        String result = template.generate(args);
        return result;
    }

    /**
     * Returns the string for "Default Destructor" template based on the specification.
     * 
     * @param className
     *            Name of the class
     * @param lineDelimeter
     *            Line delimeter to be used
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateDefaultDestructor(String className, String lineDelimeter)
            throws TemplateGenerationException
    {

        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewDestructor", lineDelimeter);
        ITemplateArgs args = new TemplateArgsImpl();
        Destructor destructor = new Destructor(className);
        args.set("destructor", destructor);
        // Only the default destructor also passes the class name under "class"; generateDestructor
        // passes the destructor alone.
        args.set("class", className);
        String result = template.generate(args);
        return result;
    }

    /**
     * Returns the string for "Destructor" template based on the specification.
     * 
     * @param destructor
     *            Destructor
     * @param lineDelimeter
     *            Line delimeter to be used
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateDestructor(Destructor destructor, String lineDelimeter)
            throws TemplateGenerationException
    {

        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewDestructor", lineDelimeter);
        ITemplateArgs args = new TemplateArgsImpl();
        args.set("destructor", destructor);
        String result = template.generate(args);
        return result;
    }

    /**
     * Genearate the USING statements for the inherited or interface-extended classes/intrefaces.
     * The sorted, distinct set of USING statements is returned
     * 
     * @param isInherited
     *            Whether class inherited from some other class
     * @param superClassName
     *            The super class name
     * @param isImplements
     *            Whether class implements interface
     * @param interfaceNames
     *            The list of interfaces that the class implements or that the interface extends
     * @param NL
     *            The line delimeter
     * @return The list of USING statements
     */
    public static String genearateUsingStatements(boolean isInherited,
            String superClassName,  boolean isImplements, Set interfaceNames, String NL)
    {
        // A TreeSet keeps the USING lines sorted and drops duplicates, so a superclass that is
        // also listed as an interface gives one line; for "A.B" and "A.B" only one "USING A.B." is
        // written.
        Set packages = new TreeSet();
        StringBuffer buffer = new StringBuffer(""); //$NON-NLS-1$
        
        if (isInherited)
        {
            // A superclass name with no dot adds no USING line; when the class also does not
            // implement, the interface names are used instead, which is the path the
            // three-argument overload takes for an interface extending others.
            if (!"".equals(superClassName) && hasPackage(superClassName)) //$NON-NLS-1$
            {
                packages.add(decorateQualifiedName(superClassName));
            }
            else if (!isImplements)
            {
                if (!interfaceNames.isEmpty())
                {
                    Iterator iterator = interfaceNames.iterator();
                    while (iterator.hasNext())
                    {
                        String strQname = (String) iterator.next();
                        if (hasPackage(strQname))
                        {
                            packages.add(decorateQualifiedName(strQname));
                        }    
                    }    
                }    
            }    
        }    
        
        if(isImplements)
        {
            Iterator iterator = interfaceNames.iterator();
            while (iterator.hasNext())
            {
                String strQname = (String) iterator.next();
                if (hasPackage(strQname))
                {
                    packages.add(decorateQualifiedName(strQname));
                }    
            } 
        }
        
        if (!packages.isEmpty())
        {
            // This sorts a separate array copy and leaves the set untouched; the output order
            // comes from the TreeSet itself.
            Collections.sort(Arrays.asList((String[]) packages
                    .toArray(new String[packages.size()])));
            Iterator iter = packages.iterator();
            while (iter.hasNext())
            {
                // Each line ends with a period after the name, so "Progress.Lang.Object" becomes
                // "USING Progress.Lang.Object." followed by the delimiter.
                buffer.append("USING "+iter.next() +"."+NL); //$NON-NLS-1$ //$NON-NLS-2$
            }    
        }    
        return buffer.toString();
    }
    
    public static String genearateUsingStatements(boolean isInherited, Set interfaceNames, String NL)
    {
        // With isImplements false and an empty superclass name, the interface names are used only
        // when isInherited is true; with isInherited false the result is always empty.
        return genearateUsingStatements(isInherited, "", false, interfaceNames, NL);
    }

    /**
     * A name counts as qualified only when it holds at least one dot; null and names without a dot
     * give false.
     */
    private static boolean hasPackage(String qualifiedName)
    {
        int lastIndex;
        if (qualifiedName != null)
        {
            lastIndex = qualifiedName.lastIndexOf('.');
            if (lastIndex > -1)
            {
                return true;
            }    
            return false;
        }    
        return false;
    }    

    /**
     * Names holding a space are wrapped in double quotes, so "My Pkg.Foo" becomes "\"My
     * Pkg.Foo\""; other names pass through as they are.
     */
    private static String decorateQualifiedName(String qualifiedName)
    {
        return qualifiedName.indexOf(' ') > -1 ? "\""+qualifiedName+"\"" : qualifiedName ;
    }

    /**
     * Returns the package part of a qualified name, keeping the quotes of a quoted name.
     * 
     * @param qualifiedName
     *            qualified type name
     * @return the package, or an empty string if there is none
     */
    public static String getPackage(String qualifiedName)
    {
        if (qualifiedName != null)
        {
            int lastIndex = qualifiedName.lastIndexOf('.');
            if (lastIndex > -1)
            {
                // For a quoted name the part before the last dot is kept and a closing
                // quote added back, so "\"a b.C\"" yields "\"a b\"".
                return qualifiedName.startsWith("\"")
                        ? qualifiedName.substring(0, lastIndex) + "\""
                        : qualifiedName.substring(0, lastIndex);
            }
        }
        return "";
    }

    /**
     * Returns the class part of a qualified name without a trailing quote.
     * 
     * @param qualifiedName
     *            qualified type name
     * @return the class name, or an empty string for null
     */
    public static String getClassName(String qualifiedName)
    {
        if (qualifiedName != null)
        {
            int lastIndex = qualifiedName.lastIndexOf('.');
            if (lastIndex > -1)
            {
                // A trailing quote is removed from the class part, so "\"a b.C\"" yields "C"; a
                // name without a dot is returned whole.
                return qualifiedName.endsWith("\"")
                        ? qualifiedName.substring(lastIndex + 1, qualifiedName.length() - 1)
                        : qualifiedName.substring(lastIndex + 1);
            }
            return qualifiedName;
        }
        return "";
    }

    /**
     * Checks whether the given string is a Progress keyword.
     * 
     * @param hint
     *            String hint to be looked up
     * @return boolean
     */
    public static boolean isProgressKeyWord(String hint)
    {
        // A word counts as a keyword when the help manager returns any entry for it.
        if (HelpPlugin.getDefault().getHelpManager().getKeyword(hint) != null) return true;
        return false;
    }   
    
    /**
     * Generates catch block.
     */
    public static String generateCatchBlock(String NL)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(NL);
        buffer.append(INSERT_TAB+INSERT_TAB+"CATCH e AS Progress.Lang.Error:"); //$NON-NLS-1$
        buffer.append(NL);
        
        buffer.append(NL);
        buffer.append(INSERT_TAB+INSERT_TAB+"END CATCH."); //$NON-NLS-1$
        buffer.append(NL);
        return buffer.toString();
    }
    
    public static String generateFinallyBlock(String NL)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(NL);
        buffer.append(INSERT_TAB+INSERT_TAB+"FINALLY:"); //$NON-NLS-1$
        buffer.append(NL);
        
        buffer.append(NL);
        buffer.append(INSERT_TAB+INSERT_TAB+"END FINALLY."); //$NON-NLS-1$
        buffer.append(NL);
        return buffer.toString();
    }
    
    /**
     * Returns a fixed ROUTINE-LEVEL error handling statement.
     */
    public static String generateRoutineLevelThrowStatement()
    {
        return "ROUTINE-LEVEL ON ERROR UNDO, THROW."; //$NON-NLS-1$
    }
    
    /**
     * Returns a fixed BLOCK-LEVEL error handling statement.
     */
    public static String generateBlockLevelThrowStatement()
    {
        return "BLOCK-LEVEL ON ERROR UNDO, THROW."; //$NON-NLS-1$
    }    
    /** 
     * Generates contents of methods. The contents depend on the user preferences and the method --
     * specifically, whether it is an override method.
     */    
    public static String generateMethodContents(boolean isGenerateImplementation, MethodInfo method, String NL)
    {
        // Extent 0 means the generated result variable is a scalar.
        return generateMethodContents(isGenerateImplementation, method, NL, 0);
    }
    
    public static String generateMethodContents(boolean isGenerateImplementation, MethodInfo method, String NL, int extent)
    {
        StringBuilder buf = new StringBuilder();
        String returnType = method.getReturnType();
        
        if (isGenerateImplementation)
        {
            
            // An override that calls super delegates to the parent; static methods call through
            // the superclass name and instance methods through SUPER.
            if (method.isOverride() && method.isCallSuper())
            {
                buf.append(NL);
                buf.append(INSERT_TAB+INSERT_TAB);
                IDataType dType=DataTypes.getDataType(returnType);
                // RETURN is left out only for a known VOID return type; an unknown type still gets
                // RETURN.
                if (dType == null || !dType.equals(DataTypes.VOID))
                {
                    buf.append("RETURN "); //$NON-NLS-1$
                }    
                buf.append(method.isStatic() ? method.getSuperClassName().concat(":") : "SUPER:");
                buf.append(method.getName());
                buf.append("(");
                StringBuilder pb = new StringBuilder();
                for (IParameter parameter : method.getParameters())
                {
                    if (pb.length() > 0)
                    {
                        pb.append(", ");
                    }    

                    String dataType = parameter.getDataType();
                    String name= parameter.getName();
                    // Reserved words used as parameter names get a trailing "0", so "input" would
                    // be passed as "input0"; this must match how the parameters were declared.
                    if(OEutil.isReservedKeyword(name))
                    {
                        name=name+"0";
                    }
                    
                    // Buffer parameters are passed by type and name with no mode, table and
                    // dataset parameters by mode, kind and name, and all others by mode and name.
                    if (parameter.getParameterType() == ParameterType.BUFFER)
                    {
                        // Buffer
                        pb.append(dataType + " " + name);
                    }
                    else if (isTableDatasetParameterType(parameter.getParameterType()))
                    {
                        // Table or Dataset parameter
                        if (DataTypes.HANDLE.getABLName(true).equalsIgnoreCase(dataType))
                        {
                            // Handle type parameter
                            pb.append(parameter.getMode() + " " + parameter.getParameterType().getName() + "-HANDLE "
                                    + name);
                        }
                        else
                        {
                            // Not a handle type parameter
                            pb.append(parameter.getMode() + " " + parameter.getParameterType().getName() + " " + name);
                        }
                    }
                    else
                    {
                        pb.append(parameter.getMode() + " " + name);
                    }    

                }
                
                buf.append(pb.toString());
                buf.append(").");
                buf.append(NL);
            }
            else
            {
                // Only the two styles tested here produce a body; any other preference value
                // leaves the method empty.
                String methodStyle = OEPreferences.getPreference("generatedmethodstyle");
                if (methodStyle.equals("mExceptions"))
                {
                    buf.append(NL);
                    buf.append(INSERT_TAB + INSERT_TAB);
                    buf.append("UNDO, THROW NEW Progress.Lang.AppError(\""+"METHOD NOT IMPLEMENTED"+"\").");
                    buf.append(NL);
                }   
                else if (methodStyle.equals("mdefaults")) 
                {
                    buf.append(generateReturnStatement(returnType, NL, extent));
                  
                }    
            }    
        }
        else
        {
            // Code snippet from the template.
            String methodCode = method.getMethodCode();
            // A template snippet wins over the default return; an empty or null snippet falls back
            // to a return statement built from the method's own extent.
            if (methodCode != null && methodCode.length() != 0)
            {
                buf.append(methodCode);
            }    
            else
            {
                buf.append(generateReturnStatement(returnType, NL, method.getExtent()));
            }    
        }    
        return buf.toString();
    }    
 
    /** 
     * Generates contents of properties. The contents depend on whether a getter or a setter is generated.
     */    
    public static String generatePropertiesContents(boolean isGenerateImplementation, OOABLProperty property, String NL, int extent, boolean isGetter)
    {
        StringBuilder buf = new StringBuilder();
        
        buf.append(NL);
        buf.append(INSERT_TAB + INSERT_TAB);
        // Getter and setter bodies always throw, whatever isGenerateImplementation and extent
        // hold.
        if(isGetter)
        {
            String errorMsg = "Property getter for " + property.getName() + " has not been implemented";
            buf.append("THROW NEW Progress.Lang.AppError(\""+errorMsg+"\").");
        }
        else
        {
            String errorMsg = "Property setter for " + property.getName() + " has not been implemented";
            buf.append("THROW NEW Progress.Lang.AppError(\""+errorMsg+"\").");
        }    
        
        buf.append(NL);
        return buf.toString();
    }        

    /**
     * @param flag boolean indicating whether to add the comments
     * @param lineDelemeter String line delimeter to be used
     * @return String
     */
    public static String generateComments(boolean flag, String lineDelemeter)
    {
        return generateComments(flag, lineDelemeter,true);
    }
    
    public static String generateCommentsWithoutTab(boolean flag, String lineDelemeter)
    {
        return generateComments(flag, lineDelemeter,false);
    }  
    
    /**
     * With isTabrqd each of the four comment lines is indented one tab; with flag false an empty
     * string comes back.
     */
    private static String generateComments(boolean flag, String lineDelemeter,boolean isTabrqd)
    {
        StringBuffer buffer = new StringBuffer();
        if (flag)
        {
            buffer.append(isTabrqd?INSERT_TAB:"");
            buffer.append("/*------------------------------------------------------------------------------");
            buffer.append(lineDelemeter);
            buffer.append(isTabrqd?INSERT_TAB:"");
            buffer.append(" Purpose:");
            buffer.append(lineDelemeter);
            buffer.append(isTabrqd?INSERT_TAB:"");
            buffer.append(" Notes:");
            buffer.append(lineDelemeter);
            buffer.append(isTabrqd?INSERT_TAB:"");
            buffer.append("------------------------------------------------------------------------------*/");
        }
        return buffer.toString();
    }   

    /**
     * Returns default value for the datatype
     * @param name data type name
     * @return default value
     */
    public static String getDefaultValue(String name)
    {
        StringBuilder buf=new StringBuilder();
        IDataType dataType=DataTypes.getDataType(name);
        if (dataType!=null)
        {
            Object defaultValue = dataType.getDefaultValue();
            if (defaultValue!=null)
            {
                // String defaults are quoted, so an empty string default becomes "\"\""; other
                // values are appended through their string form.
                if (defaultValue instanceof String) {
                    buf.append("\"");
                }
                buf.append(defaultValue);
                if (defaultValue instanceof String) {
                    buf.append("\"");
                }
            }
            else
            {
                // A type with no default value, or an unknown type, gets the ABL unknown value
                // "?".
                buf.append("?");
            }    
        }
        else
        {

            buf.append("?");
        }    
        return buf.toString();
    }
    
    public static String generateReturnStatement(String returnType, String NL, int extent)
    {
        StringBuilder buf = new StringBuilder();
        buf.append(NL);
        IDataType dType=DataTypes.getDataType(returnType);
        if (dType != null && dType.equals(DataTypes.VOID))
        {
            buf.append(INSERT_TAB + INSERT_TAB +"RETURN.");
        }
        else
        {
            // Generic type names such as "List<Foo>" are quoted so the DEFINE statement accepts
            // them; names already holding a quote are left alone.
            if(returnType.contains("<") && !returnType.contains("\""))
            {
                returnType="\""+returnType+"\"";
            }
            buf.append(INSERT_TAB + INSERT_TAB +"DEFINE VARIABLE result AS " + returnType + " NO-UNDO");
            
            // A negative extent writes a bare EXTENT for an indeterminate array; a positive one
            // writes its size, so 3 gives "EXTENT 3" and 0 gives no EXTENT at all.
            if(extent != 0)
            {
                buf.append(" EXTENT");
            }    
            
            if(extent > 0)
            {
                buf.append(" ");
                buf.append(extent);
            }
            
            buf.append(".");
            buf.append(NL);
            buf.append(NL);
            buf.append(INSERT_TAB + INSERT_TAB +"RETURN result.");
        }    
        buf.append(NL);
        return buf.toString();
    }
    
    public static String generateReturnStatement(String returnType, String NL)
    {
        return generateReturnStatement(returnType,  NL, 0);
    }    
    

    
    /**
     * Returns the string for "Parameter" template based on the specification
     * 
     * @param parameter
     * @param lineDelimeter
     *            Line delimeter to be used
     * @return String
     * @throws com.daltelin.pdt.core.template.TemplateGenerationException
     */
    public static String generateParameter(IParameter parameter, String lineDelimeter)
            throws TemplateGenerationException
    {
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewParameter", lineDelimeter);
        ITemplateArgs args = new TemplateArgsImpl();
        args.set("parameter", parameter);
        String result = template.generate(args);
        return result;
    } 
    

    public static boolean isTableDatasetParameterType(ParameterType paramType)
    {
        if(ParameterType.TABLE==paramType || ParameterType.DATASET==paramType)
        {
            return true;
        }    
        return false;
    }    
    
    public static boolean isInheritingFromProgressForm(String className,IProject project)
    {
        OEProjectPlugin projectPlugin = OEProjectPlugin.getDefault();
        IOpenEdgeModel model = projectPlugin.getOpenEdgeModel();
        // Any missing model, project or code model gives false; an unknown class name reaches the
        // type check as null and also gives false.
        if (model != null)
        {
            IOpenEdgeProject oeProject = model.getOpenEdgeProject(project);
            if (oeProject != null)
            {
                ICodeModel codeModel = oeProject.getCodeModel();
                if (codeModel != null)
                {
                    ITypeInfo type = codeModel.getType(className);
                    return isInheritingProgressForm(type);
                }
            }
        }
        return false;
    }

    private static boolean isInheritingProgressForm(ITypeInfo type)
    {
        if (type != null)
        {
            // Find the parent library info
            ICodeElementInfo codeElement = type.getParent();
            // Element type 2 is the one cast to ILibraryInfo below; the walk climbs parents until
            // it finds it or runs out.
            while (codeElement != null && codeElement.getType() != 2)
            {
                codeElement = codeElement.getParent();
            }
            if (codeElement != null)
            {
                ILibraryInfo libraryInfo = (ILibraryInfo) codeElement;
                if (libraryInfo.getLibraryType().equals(ILibraryInfo.LibraryType.Assembly))
                {
                    // Only types from the two Progress assemblies are checked; a type elsewhere is
                    // never treated as a form, even with a ComponentsCollection property.
                    if (PROGRESS_NETUI_ASSEMBLY.equals(libraryInfo.getName())
                            || PROGRESS_TELERIK_ASSEMBLY.equals(libraryInfo.getName()))
                    {
                        // If the class name is same as Progress.Windows.Form
                        // or if it is inheriting from Progress.Windows.Form
                        // or if the class has a property "ComponentsCollection"
                        String typeName = type.getFullName();
                        if ((PROGRESS_FORM.equals(typeName))
                                || (type.isInheritedFrom(PROGRESS_FORM))
                                || (hasProperty(type,PROGRESS_WINDOWS_PROPERTY)))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Checks whether the property with given name exists in the type
     * 
     * @param type
     *            type whose properties are searched
     * @param propName
     *            name of the property that needs to be verified for the existence
     * @return true, if it exists
     */
    private static boolean hasProperty(ITypeInfo type, String propName)
    {
        IPropertyInfo[] properties = type.getProperties();
        for (IPropertyInfo propInfo : properties)
        {
            if (propName.equals(propInfo.getName()))
                return true;
        }//end of for
        return false;
    }
    
    
    
    /**
     * Replaces the tabs or spaces depending upon the preferences
     * 
     * @param templateString
     *            string on which the tab or spaces need to be replaced
     * @return String after replacing the tabs with spaces or vice versa
     */
    public static String handleSpacesForTabs(String templateString)
    {
        String spaces = getSpaceString();
        if (OEPreferences.isTabReplacedBySpaces())
        {
            // The spaces string is used as a regular expression; with spaces-for-tab set to 4,
            // each tab becomes four spaces, and in the other direction each run of four spaces
            // becomes one tab.
            return templateString.replaceAll("\t", spaces);
        }
        else
        {
            return templateString.replaceAll(spaces, "\t");
        }
    }
    
    /**
     * Returns the string formed by the set number of spaces
     * 
     * @return String contains the set number of spaces
     */
    private static String getSpaceString()
    {
        // The preference gives the width; a width of 0 yields an empty string, and replaceAll with
        // an empty pattern then inserts a tab between every character.
        char[] spaces = new char[OEPreferences.getSpacesForTab()];
        Arrays.fill(spaces, ' ');
        return new String(spaces);
    }

    
}
