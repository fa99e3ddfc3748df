/*
 * Turns the IParameter passed under "parameter" into one ABL parameter clause, with no line
 * breaks. The data type and the name are normalised first. ParameterType then picks the BUFFER
 * form, the TABLE or DATASET form, or an ordinary typed parameter with an optional extent.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.OEutil;

public class ParameterTemplate implements ITemplateGenerator{
	protected static String nl;
	public static synchronized ParameterTemplate create(String lineSeparator)
	{
		nl = lineSeparator;
		ParameterTemplate result = new ParameterTemplate();
		nl = null;
		return result;
	}

	public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;

	public String generate(ITemplateArgs argument) throws TemplateGenerationException {
		StringBuffer stringBuffer = new StringBuffer();
		IParameter info = (IParameter)argument.getObj("parameter");
		StringBuilder buf = new StringBuilder();
		String dataType = info.getDataType();
		if(dataType.contains("[["))
			dataType = OOABLUtil.getDisplayTypeName(dataType);
		String parameterName = info.getName();
		// Any name that isReservedKeyword accepts gets a trailing 0, so a reserved name abc is
		// emitted as abc0.
		if(OEutil.isReservedKeyword(parameterName))
			parameterName = parameterName + "0";
		ParameterType parameterType = info.getParameterType();
		// BUFFER always yields "BUFFER name FOR table_name", with table_name left as literal text;
		// the mode and the data type are ignored.
		if(ParameterType.BUFFER == parameterType) {
			buf.append("BUFFER "+parameterName+" FOR ");
			buf.append("table_name");
		} else if(ParameterType.TABLE == parameterType || ParameterType.DATASET == parameterType){
			buf.append(info.getMode());
			buf.append(" ");
			// Only the HANDLE and VOID data types add a clause here; any other type leaves just
			// the mode and a space.
			if("HANDLE".equalsIgnoreCase(dataType)) {
				buf.append(parameterType.getName()+"-HANDLE");
				buf.append(" ");
				buf.append(parameterName);
			} else if("VOID".equalsIgnoreCase(dataType)) {
				buf.append(parameterType.getName());
				buf.append(" FOR ");
				buf.append(parameterName);
			}
		} else {
			buf.append(info.getMode());
			buf.append(" ");
			buf.append(parameterName);
			buf.append(" AS ");
			// The type is wrapped in double quotes when '[' or '<' appears after its first
			// character; a bracket at index 0 is not quoted.
			if(dataType.indexOf('[') > 0	|| dataType.indexOf('<') > 0) {
				buf.append("\""+dataType+"\"");
			} else {
				buf.append(dataType);
			}
			// Any nonzero extent adds EXTENT, but only a positive one adds the size: 3 gives "
			// EXTENT 3", while -1 gives " EXTENT".
			if(info.getExtent()!=0)
				buf.append(" EXTENT");
			if(info.getExtent()>0) {
				buf.append(" ");
				buf.append(info.getExtent());
			}
		}
		stringBuffer.append(buf.toString());
		return stringBuffer.toString();
	}
}
