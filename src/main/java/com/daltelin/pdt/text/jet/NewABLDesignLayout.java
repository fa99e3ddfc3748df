/*
 * Builds a small XML layout document: a Canvas root with fixed namespace declarations and a fixed
 * x:Class value, whose psc:inherit attribute receives the superclass name of the ClassInfo passed
 * under "layoutinfo". The create method fixes the line separator that the text fragments embed.
 */
package com.daltelin.pdt.text.jet;

import com.daltelin.core.metadata.ClassInfo;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.TemplateGenerationException;

public class NewABLDesignLayout implements ITemplateGenerator{
	protected static String nl;
	public static synchronized NewABLDesignLayout create(String lineSeparator)
	{
		// The NL initializer reads nl only while the constructor runs, so nl must be set before
		// new and cleared afterwards. The synchronized method keeps concurrent create calls from
		// mixing separators.
		nl = lineSeparator;
		NewABLDesignLayout result = new NewABLDesignLayout();
		nl = null;
		return result;
	}

	protected final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
	protected final String	TEXT_1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL + "<Canvas xmlns=\"http://schemas.microsoft.com/winfx/2006/xaml/presentation\" " + NL + "\txmlns:x=\"http://schemas.microsoft.com/winfx/2006/xaml\" xmlns:psc=\"http://schemas.galletro.com/winui/2006\"" + NL + "\tx:Class=\"rootsource.classname\" " + NL + "\tpsc:inherit = \"";
	protected final String	TEXT_2 = "\">" + NL + "</Canvas>";

	public String generate(ITemplateArgs argument) throws TemplateGenerationException {
		StringBuffer stringBuffer = new StringBuffer();
		ClassInfo info = (ClassInfo)argument.getObj("layoutinfo");
		stringBuffer.append(TEXT_1);
        // With superclass a.b.Form the output ends with psc:inherit = "a.b.Form">, then NL and
        // </Canvas>.
        stringBuffer.append(info.getSuperClassName());
        stringBuffer.append(TEXT_2);
		return stringBuffer.toString();
	}
}
