/*
 * Builds an ABL DEFINE PROPERTY statement from the OOABLProperty passed under "propertyinfo", with
 * an optional comment header, annotations and GET/SET accessors. The property must be a
 * DataTypeProperty or a ReferenceProperty, and that subtype decides the AS clause. The shared
 * property fields drive the modifiers, the extent and the accessors. The return type is quoted
 * once and reused in both the AS clause and the setter argument. Accessor bodies depend on the
 * "generatedpropertystyle" preference.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.DataTypeProperty;
import com.daltelin.core.metadata.Mode;
import com.daltelin.core.metadata.OOABLProperty;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.ReferenceProperty;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.template.OETemplateUtil;

public class PropertyTemplate implements ITemplateGenerator{
	protected static String nl;
	public static synchronized PropertyTemplate create(String lineSeparator)
	{
		nl = lineSeparator;
		PropertyTemplate result = new PropertyTemplate();
		nl = null;
		return result;
	}

	public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
	protected final String	TEXT_1 = "" + "\t";
	protected final String	TEXT_2 = "\tDEFINE ";
	protected final String	TEXT_3 = " PROPERTY ";
	protected final String	TEXT_4 = " AS ";
	protected final String	TEXT_5 = " ";
	protected final String	TEXT_6 = " ";
	protected final String	TEXT_7 = " AS ";
	protected final String	TEXT_8 = " ";
	protected final String	TEXT_9 = "" + NL +"\t";
	protected final String	TEXT_10 = "GET(";
	protected final String	TEXT_11 = "):" + NL +"\t\t";
	protected final String	TEXT_12 = "" + NL +"\tEND GET." + NL + "\t";
	protected final String	TEXT_13 = "GET." + NL +"\t";
	protected final String	TEXT_14 = "SET(INPUT arg AS ";
	protected final String	TEXT_15 = "):" + NL +"\t\t";
	protected final String	TEXT_16 = "\t\t" + NL +"\tEND SET." + NL + "\t";
	protected final String	TEXT_17 = "SET.";
	protected final String	TEXT_18 = " " + NL +"\tSET.";
	protected final String	TEXT_19 = " ";

	public String generate(ITemplateArgs argument) throws TemplateGenerationException {
		StringBuffer stringBuffer = new StringBuffer();
		OOABLProperty property = (OOABLProperty)argument.getObj("propertyinfo");
		// The value is unboxed, so "generatecomments" must be stored as a non-null Boolean object.
		boolean generateComments = (Boolean)argument.getObj("generatecomments");
		ReferenceProperty rprop = null;
		DataTypeProperty dprop = null;
		if(property instanceof ReferenceProperty)
			rprop = (ReferenceProperty)property;
		if(property instanceof DataTypeProperty)
			dprop = (DataTypeProperty)property;

		// If the property is neither subtype, rprop is null and this dereference throws.
		String returnType = (dprop!=null)?dprop.getType():rprop.getType();
		if(returnType.contains("[["))
			returnType = OOABLUtil.getDisplayTypeName(returnType);
		StringBuilder returnBuf = new StringBuilder();
		// A type with '[' or '<' past index 0 is quoted; for example List<X> becomes "List<X>" in
		// both the AS clause and the SET argument.
		if(returnType != null && (returnType.indexOf('[') > 0 || returnType.indexOf('<') > 0))
			returnBuf.append("\"");
		returnBuf.append(returnType);
		if(returnType != null && (returnType.indexOf('[') > 0 || returnType.indexOf('<') > 0))
			returnBuf.append("\"");

		if(generateComments) {
			stringBuffer.append(OETemplateUtil.generateComments(generateComments, NL));
			stringBuffer.append(NL);
		}
		// Annotations go on their own tab-indented line. Without annotations, an enabled comment
		// header still gets an extra blank line before the DEFINE.
		if(property.getAnnotations().size()>0) {
			stringBuffer.append(TEXT_1);
			stringBuffer.append(OETemplateUtil.generateAnnotations(property.getAnnotations(),NL));
			stringBuffer.append(NL);
		} else if(generateComments){
			stringBuffer.append(NL);
		}
		stringBuffer.append(TEXT_2);
		stringBuffer.append( property.isOverride()?"OVERRIDE ":"" );
		// getMode() indexes Mode.ACESSORS, so it must lie within that array's range.
		stringBuffer.append(Mode.ACESSORS[property.getMode()]);
		stringBuffer.append( property.isStatic()?" STATIC":"" );
		stringBuffer.append( property.isAbstract()?" ABSTRACT":"" );
		stringBuffer.append( TEXT_3);
		stringBuffer.append( property.getName() ) ;

		if(dprop!=null) {
			stringBuffer.append( TEXT_4 ) ;
			stringBuffer.append(returnBuf.toString());
			stringBuffer.append( property.getExtent()!=0 ? " EXTENT":"");
			stringBuffer.append( property.getExtent() > 0 ? (" "+String.valueOf(property.getExtent())): "");
			stringBuffer.append(TEXT_5);
			// INITIAL carries its own trailing space, so with both options set the text reads
			// "INITIAL v NO-UNDO".
			stringBuffer.append(dprop.isInitial() ? "INITIAL "+dprop.getInitialValue()+" " : "" );
			stringBuffer.append( dprop.isNoUndo() ? "NO-UNDO":"" );
			stringBuffer.append( TEXT_6 ) ;

		} else if(rprop!=null) {
			stringBuffer.append( TEXT_7) ;
			// CLASS is prefixed when OETemplateUtil.isProgressKeyWord accepts the type text, which
			// may already be quoted.
			stringBuffer.append( OETemplateUtil.isProgressKeyWord(returnBuf.toString())?"CLASS ":"");
			stringBuffer.append(returnBuf.toString());
			stringBuffer.append( property.getExtent()!=0 ? " EXTENT":"");
			stringBuffer.append( property.getExtent() > 0 ? (" "+String.valueOf(property.getExtent())):"");
			stringBuffer.append( rprop.isNoUndo() ? " NO-UNDO" : "" );
			stringBuffer.append( TEXT_8 ) ;
		}
		if(property.isGet()) {
			stringBuffer.append(TEXT_9 );
			// An accessor repeats an access keyword only when its mode index is lower than the
			// property's; an equal or higher index writes nothing.
			stringBuffer.append(property.getGetMode() < property.getMode()? Mode.ACESSORS[ property.getGetMode() ] + " " : "");
			if(property.isGetBody()) {
				stringBuffer.append(TEXT_10);
				// An extent property's getter takes an INTEGER idx and, unless the style is
				// pExceptions, returns element idx. With pExceptions the body throws an AppError
				// instead. Otherwise the body stays empty.
				stringBuffer.append(property.getExtent() != 0? "INPUT idx as INTEGER" : "");
				stringBuffer.append(TEXT_11);
				if(property.getExtent() != 0 && !OEPreferences.getPreference("generatedpropertystyle").equals("pExceptions"))
					stringBuffer.append(" RETURN " +property.getName()+ "[idx]" +".");
				else if(OEPreferences.getPreference("generatedpropertystyle").equals("pExceptions")) {
					String errorMsg = "Property getter for "+property.getName()+" has not been implemented";
					stringBuffer.append("UNDO, THROW NEW Progress.Lang.AppError("+"\""+ errorMsg + "\").");
				}
				stringBuffer.append(TEXT_12);
			} else {
				stringBuffer.append(TEXT_13);
			}
		}
		if(property.isSet()) {
			stringBuffer.append( property.getSetMode() < property.getMode() ? Mode.ACESSORS[ property.getSetMode() ] + " " : "" );
			if(property.isSetBody()) {
				stringBuffer.append(TEXT_14);
				stringBuffer.append(returnBuf.toString());
				stringBuffer.append( property.getExtent() != 0 ? ", INPUT idx as INTEGER" : "");
				stringBuffer.append(TEXT_15 );
				if(property.getExtent() != 0 && !OEPreferences.getPreference("generatedpropertystyle").equals("pExceptions"))
					stringBuffer.append(property.getName()+"[idx]"+ " = arg.");
				else if(OEPreferences.getPreference("generatedpropertystyle").equals("pExceptions")) {
					String errorMsg = "Property setter for "+property.getName()+" has not been implemented";
					stringBuffer.append("UNDO, THROW NEW Progress.Lang.AppError("+"\""+ errorMsg + "\").");
				}
				stringBuffer.append(TEXT_16 );
			} else if(property.isGet()) {
				stringBuffer.append(TEXT_17);
			} else {
				stringBuffer.append(TEXT_18);
			}
		}
		// Take an INTEGER DataTypeProperty Count with NO-UNDO, no extent, a getter and a setter
		// without bodies, and no comments or annotations. It yields "\tDEFINE ACESSORS[mode]
		// PROPERTY Count AS INTEGER NO-UNDO ", then NL, "\tGET.", NL and "\tSET. ".
		stringBuffer.append(TEXT_19);
		return stringBuffer.toString();
	}
}
