/*
 * Builds the source text of an ABL class from the ClassInfo stored in the template arguments under
 * "wizardinfo", writing it into a single StringBuffer from top to bottom. The output is a header
 * comment block, USING statements, an optional error-handling statement and the annotations, then
 * the CLASS line with its INHERITS, IMPLEMENTS and modifier clauses. After that come the members
 * in a fixed order (fields, events, properties, default constructor, constructors, methods,
 * destructor) and finally END CLASS. Each member's text is produced by OETemplateUtil. The only
 * per-instance state is the NL separator, fixed once at construction.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.ClassInfo;
import com.daltelin.core.metadata.Constructor;
import com.daltelin.core.metadata.Destructor;
import com.daltelin.core.metadata.EventInfo;
import com.daltelin.core.metadata.Field;
import com.daltelin.core.metadata.MethodInfo;
import com.daltelin.core.metadata.OOABLProperty;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.template.OETemplateUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClassTemplate implements ITemplateGenerator
{

  protected static String nl;
  /**
   * The separator reaches the constructor through the shared static nl, which the NL initializer
   * reads during construction. The lock keeps a concurrent create call from overwriting nl between
   * the assignment and the construction. Resetting nl to null afterwards means an instance built
   * with plain new falls back to the system line.separator.
   */
  public static synchronized ClassTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    ClassTemplate result = new ClassTemplate();
    nl = null;
    return result;
  } 
  /**
   * Field initializers run in textual order, so NL must stay declared above every TEXT_n constant
   * that concatenates it.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = " " + NL + " /*------------------------------------------------------------------------" + NL + "    File        : ";
  protected final String TEXT_2 = NL + "    Purpose     : ";
  protected final String TEXT_3 = NL + "    Syntax      : " + NL + "    Description : ";
  protected final String TEXT_4 = NL + "    Author(s)   : ";
  protected final String TEXT_5 = NL + "    Created     : ";
  protected final String TEXT_6 = NL + "    Notes       : " + NL + "  ----------------------------------------------------------------------*/" + NL + NL + "USING Progress.Lang.*.";
  protected final String TEXT_7 = NL;
  protected final String TEXT_8 = NL;
  protected final String TEXT_9 = NL;
  protected final String TEXT_10 = NL;
  protected final String TEXT_11 = NL + "CLASS ";
  protected final String TEXT_12 = " IMPLEMENTS ";
  protected final String TEXT_13 = ", ";
  protected final String TEXT_14 = " USE-WIDGET-POOL";
  protected final String TEXT_15 = " FINAL";
  protected final String TEXT_16 = " ABSTRACT";
  protected final String TEXT_17 = " SERIALIZABLE";
  protected final String TEXT_18 = ": " + NL;
  protected final String TEXT_19 = NL + "END CLASS.";

	@Override
	public String generate(ITemplateArgs argument) throws TemplateGenerationException 
	{
			final StringBuffer stringBuffer = new StringBuffer();
			
	    // The argument must hold a ClassInfo under this key; any other type fails the cast, and a
	    // missing object fails at the first getter below.
	    ClassInfo data = (ClassInfo)argument.getObj("wizardinfo");
	    
	    //Events
	    Iterator<EventInfo> eventIterator = null;
	    EventInfo event = null;
	    Set events = data.getEvents();
	    
	    //Methods
	    Iterator<MethodInfo> methodIterator = null;
	    MethodInfo method = null;
	    List methods = data.getMethods();
	    
	    //Properties
	    Iterator<OOABLProperty> propertyIterator = null;
	    OOABLProperty property = null;
	    Set properties = data.getProperties();
	    
	    //Fields
	    Iterator<Field> fieldIterator = null;
	    Field field = null;
	    Set fields = data.getFields();
	    
	    //Constructor
	    Iterator<Constructor> constructorIterator = null;
	    Constructor constructor = null;
	    Set constructors = data.getConstructors();
	    
	    //Destructor     
	    Destructor destructor = data.getDestructor();
	    
	    //Indicates the start of class level or block, method level definitions.
	    boolean ldAtBeginning = true;
	   
	    //Indicates the end of class level or block, method level defintions.
	    boolean ldAtEnd = true;
	    
	   
		   // Author is the JVM user.name property, and the created stamp is the current time in
		   // Date.toString format.
		   stringBuffer.append(TEXT_1);
		   stringBuffer.append(data.getClassName());
		   stringBuffer.append(TEXT_2);
		   stringBuffer.append(data.getPurpose());
		   stringBuffer.append(TEXT_3);
		   stringBuffer.append(data.getDescription());
		   stringBuffer.append(TEXT_4);
		   stringBuffer.append(System.getProperty("user.name"));
		   stringBuffer.append(TEXT_5);
		   stringBuffer.append(new Date(System.currentTimeMillis()));
		   stringBuffer.append(TEXT_6);
		   stringBuffer.append(TEXT_7);
		   // The USING lines are derived from the superclass name and the interface names, and are
		   // generated whether or not the class inherits or implements.
		   stringBuffer.append(OETemplateUtil.genearateUsingStatements(data.isInherited(), data.getSuperClassName(), data.isImplements(), data.getInterfaceNames(), NL));
		   // The routine-level statement takes precedence: if both flags are set, only it is
		   // written, and neither is written unless isErrorHandle is true.
		   if(data.isErrorHandle() && data.isAddRountineLevel()){
			   stringBuffer.append(TEXT_8);
			   stringBuffer.append(OETemplateUtil.generateRoutineLevelThrowStatement());
		   } else if (data.isErrorHandle() && data.isAddBlockLevel()){
		   	   stringBuffer.append(TEXT_9);
			   stringBuffer.append(OETemplateUtil.generateBlockLevelThrowStatement());
		   }
		   stringBuffer.append(TEXT_10);
		   // Add Annotations
		   stringBuffer.append(OETemplateUtil.generateAnnotations(data.getAnnotations(), NL));
		   // Class declaration
		   stringBuffer.append(TEXT_11);
		   stringBuffer.append(data.getQualifiedName());
		   // Only the class name part that getClassName extracts from the superclass name appears
		   // after INHERITS.
		   stringBuffer.append( data.isInherited() ? " INHERITS " + OETemplateUtil.getClassName(data.getSuperClassName()) : "");
		   if(data.isImplements()) {
		     Iterator iter = data.getInterfaceNames().iterator();
		     stringBuffer.append(TEXT_12);
		     // A separator is written only when another interface follows, so names A and B give "
		     // IMPLEMENTS A, B" with no trailing comma.
		     while(iter.hasNext()) {
		     	stringBuffer.append(OETemplateUtil.getClassName(iter.next().toString()));
		     	if(iter.hasNext()) stringBuffer.append(TEXT_13);
		     }
		   }

		   // Modifiers are appended independently in the order USE-WIDGET-POOL, FINAL, ABSTRACT,
		   // SERIALIZABLE, so every flag that is set contributes its keyword.
		   if(data.isUseWidgetPool()) stringBuffer.append(TEXT_14);
		   if(data.isFinal()) 
			   stringBuffer.append(TEXT_15);
		   if(data.isAbstract())
		     stringBuffer.append(TEXT_16);
			   
		   if(data.isSerializable()) stringBuffer.append(TEXT_17);
		   // The colon and newline end the class header; every member below is written inside the
		   // class body.
		   stringBuffer.append(TEXT_18);
		   // Class members
		   // fields
	    fieldIterator = fields.iterator();
	    // Fields are appended as returned by generateField, without the surrounding blank lines
	    // that properties and methods get.
	    while( fieldIterator.hasNext() ) {
	      field = fieldIterator.next();
	     stringBuffer.append( OETemplateUtil.generateField(field, NL));
			ldAtBeginning = false;
			 }
	    // events
	    ldAtBeginning = true;
	    eventIterator = events.iterator();
	    while( eventIterator.hasNext() ) {
	  	  event = eventIterator.next();
	  	  // The first event receives ldAtBeginning true and every later one receives false;
	  	  // ldAtEnd is always passed as true.
	  	  stringBuffer.append(  OETemplateUtil.generateEvent(event, NL, ldAtBeginning, ldAtEnd) );
	  	  ldAtBeginning = false;
	    }
		// properties
	    ldAtBeginning = true;
	    propertyIterator = properties.iterator();
	   
	    while( propertyIterator.hasNext() ) {
	      property = propertyIterator.next();
	      stringBuffer.append(NL);
	      stringBuffer.append( OETemplateUtil.generateProperty(property, NL));
	      stringBuffer.append(NL);
	      ldAtBeginning = false;
	    }

	    // The default constructor is named after the class and placed ahead of any constructors
	    // listed in the ClassInfo.
	    stringBuffer.append( 
	    		data.isGenerateConstructor() ? OETemplateUtil.generateDefaultConstructor(
	    				data.getClassName() , NL) : "" );
	    
	    // constructors
	    ldAtBeginning = true;
	    constructorIterator = constructors.iterator();
	    while( constructorIterator.hasNext() ) {
	      constructor = constructorIterator.next();
	      stringBuffer.append( OETemplateUtil.generateConstructor(constructor, NL));
	      ldAtBeginning = false;
	    }	


	    // methods
	    ldAtBeginning = true;
	    methodIterator = methods.iterator();
	    while( methodIterator.hasNext() ) {
	      method = methodIterator.next();
	      stringBuffer.append(NL);
	      stringBuffer.append( OETemplateUtil.generateMethod(method, NL));
	      stringBuffer.append(NL);
	      ldAtBeginning = false;
	    }
	        
	    // These two appends are mutually exclusive when isGenerateDestructor is set: a supplied
	    // destructor is rendered as given, otherwise a default one is named after the class, so at
	    // most one destructor appears.
	    stringBuffer.append( 
	    		 data.isGenerateDestructor() && destructor != null ? OETemplateUtil.generateDestructor(destructor, NL) : "" );
	 	    
	    stringBuffer.append( 
	    		 data.isGenerateDestructor() && destructor == null?  OETemplateUtil.generateDefaultDestructor(data.getClassName(), NL) : "" );
	    
	    
	    // Closes the class statement opened by TEXT_11.
	    stringBuffer.append(TEXT_19);
	    
		   return stringBuffer.toString();	    
	}


}
