/*
 * Helpers of the object type model for type names. ABL names a generic type with angle brackets
 * and an inner type with '+' ("System.Collections.Generic.List<CHARACTER>", "Outer+Inner"); .NET
 * names it with the arity and assembly-qualified arguments in double brackets
 * ("System.Collections.Generic.List`1[[System.String, mscorlib]]"). These helpers parse both
 * forms into data types, build display and XML documentation names, and encode text for the
 * object browser's HTML pages and build and parse the links of those pages.
 */
package com.daltelin.core.otm;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.impl.DataType;
import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for type names.
 */
public final class OTMUtil
{
	/**
	 * The scheme of the object browser's links to model elements.
	 */
	private static final String LINK_SCHEME = "model://";

	/**
	 * The element type of a type, as OTMManager.findElement takes it.
	 */
	private static final int TYPE_ELEMENT = 6;

	/**
	 * The target of an object browser link: the element type (0 library, 4 package, 6 type), the
	 * name and the identity hash of the element (0 for any element of the name).
	 */
	public static final class LinkData
	{
		public final int elementType;

		public final String name;

		public final int id;

		LinkData(int elementType, String name, int id)
		{
			this.elementType = elementType;
			this.name = name;
			this.id = id;
		}
	}

	private OTMUtil()
	{
	}

	/**
	 * Parses an ABL type name such as "A.B<CHARACTER,C.D>" or "Outer+Inner".
	 *
	 * @return the data type, or <code>null</code> when the brackets don't match.
	 */
	public static IDataType parseABLTypeName(String typeName)
	{
		if (typeName == null)
		{
			return null;
		}
		typeName = typeName.trim();
		int plus = topLevelIndexOf(typeName, '+', '<', '>');
		if (plus > 0)
		{
			IDataType outer = parseABLTypeName(typeName.substring(0, plus));
			IDataType inner = parseABLTypeName(typeName.substring(plus + 1));
			if (outer == null || inner == null)
			{
				return null;
			}
			return new DataType(outer, inner.getABLName(false));
		}
		int open = typeName.indexOf('<');
		if (open < 0)
		{
			if (typeName.indexOf('>') >= 0 || typeName.length() == 0)
			{
				return null;
			}
			IDataType scalar = DataTypes.getDataType(typeName);
			return scalar != null ? scalar : new DataType(typeName);
		}
		if (!typeName.endsWith(">") || open == 0)
		{
			return null;
		}
		List<IDataType> arguments = new ArrayList<IDataType>();
		for (String argument : splitTopLevel(typeName.substring(open + 1, typeName.length() - 1), '<', '>'))
		{
			IDataType type = parseABLTypeName(argument);
			if (type == null)
			{
				return null;
			}
			arguments.add(type);
		}
		return new DataType(typeName.substring(0, open).trim(), arguments);
	}

	/**
	 * Parses a .NET type name such as "N.List`1[[System.String, mscorlib, Version=4.0.0.0]]".
	 * The assembly part of each argument is dropped.
	 *
	 * @return the data type, or <code>null</code> when the brackets don't match.
	 */
	public static IDataType parseDotNetTypeName(String typeName)
	{
		if (typeName == null)
		{
			return null;
		}
		typeName = typeName.trim();
		int open = typeName.indexOf("[[");
		if (open < 0)
		{
			return typeName.length() == 0 || typeName.indexOf(']') >= 0 ? null : new DataType(stripArity(typeName));
		}
		if (!typeName.endsWith("]]"))
		{
			return null;
		}
		List<IDataType> arguments = new ArrayList<IDataType>();
		for (String argument : splitTopLevel(typeName.substring(open + 1, typeName.length() - 1), '[', ']'))
		{
			argument = argument.trim();
			if (!argument.startsWith("[") || !argument.endsWith("]"))
			{
				return null;
			}
			argument = argument.substring(1, argument.length() - 1);
			int comma = topLevelIndexOf(argument, ',', '[', ']');
			IDataType type = parseDotNetTypeName(comma < 0 ? argument : argument.substring(0, comma));
			if (type == null)
			{
				return null;
			}
			arguments.add(type);
		}
		return new DataType(stripArity(typeName.substring(0, open)), arguments);
	}

	/**
	 * Builds the display name of a generic type or constructor: "List`1" with arguments {"T"}
	 * gives "List<T>".
	 */
	public static String calculateDisplayName(String name, String[] genericArguments)
	{
		StringBuilder builder = new StringBuilder(stripArity(name));
		if (genericArguments != null && genericArguments.length > 0)
		{
			builder.append('<');
			for (int i = 0; i < genericArguments.length; i++)
			{
				builder.append(i > 0 ? "," : "").append(genericArguments[i].trim());
			}
			builder.append('>');
		}
		return builder.toString();
	}

	/**
	 * Builds the name of a generic parameter type as the XML documentation of an assembly writes
	 * it: "N.List`1[[System.String, mscorlib]]" gives "N.List{System.String}".
	 *
	 * @return the name, or <code>null</code> when the type name can't be parsed.
	 */
	public static String calculateCLRXMLName(String dotNetTypeName)
	{
		IDataType type = parseDotNetTypeName(dotNetTypeName);
		return type == null ? null : xmlName(type);
	}

	private static String xmlName(IDataType type)
	{
		StringBuilder builder = new StringBuilder(type.getBaseTypeName().replace('+', '.'));
		List<IDataType> arguments = type.getTypeArguments();
		if (!arguments.isEmpty())
		{
			builder.append('{');
			for (int i = 0; i < arguments.size(); i++)
			{
				builder.append(i > 0 ? "," : "").append(xmlName(arguments.get(i)));
			}
			builder.append('}');
		}
		return builder.toString();
	}

	/**
	 * @return the HTML-encoded type name, as a link to the type when <code>link</code> is set.
	 */
	public static String getLink(String typeName, boolean link)
	{
		if (typeName == null)
		{
			return null;
		}
		String text = htmlEncode(typeName);
		return link ? anchor(TYPE_ELEMENT, typeName, 0, text) : text;
	}

	/**
	 * @return the data type as {@link #getLink(String, boolean)} gives it, followed by
	 *         " EXTENT n", or " EXTENT" for an indeterminate extent (a negative one).
	 */
	public static String getLink(String dataType, int extent, boolean link)
	{
		String text = getLink(dataType, link);
		if (text != null && extent != 0)
		{
			text += extent > 0 ? " EXTENT " + extent : " EXTENT";
		}
		return text;
	}

	/**
	 * @return a link to the library, package or type, showing its (full) name.
	 */
	public static String getLink(IElementInfo element)
	{
		return element == null ? null : getLink(element, element);
	}

	/**
	 * @return a link that shows the name of one element and leads to another, such as a library
	 *         whose types the built-in library holds.
	 */
	public static String getLink(IElementInfo shown, IElementInfo target)
	{
		if (shown == null || target == null)
		{
			return null;
		}
		return anchor(target.getElementType(), linkName(target), System.identityHashCode(target),
				htmlEncode(linkName(shown)));
	}

	/**
	 * Parses a link of {@link #getLink(IElementInfo)}: "model://&lt;element type&gt;/&lt;identity
	 * hash&gt;/&lt;name&gt;", the name URL-encoded; an identity hash of 0 matches any element of
	 * the name.
	 *
	 * @return the link's data, or <code>null</code> when the location is not such a link.
	 */
	public static LinkData parseLinkData(String location)
	{
		if (location == null || !location.startsWith(LINK_SCHEME))
		{
			return null;
		}
		String[] parts = location.substring(LINK_SCHEME.length()).split("/", 3);
		if (parts.length < 3)
		{
			return null;
		}
		try
		{
			return new LinkData(Integer.parseInt(parts[0]), URLDecoder.decode(parts[2], StandardCharsets.UTF_8),
					Integer.parseInt(parts[1]));
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	private static String linkName(IElementInfo element)
	{
		return element instanceof ITypeInfo ? element.getFullName() : element.getName();
	}

	private static String anchor(int elementType, String name, int identityHashCode, String text)
	{
		return "<a href=\"" + LINK_SCHEME + elementType + "/" + identityHashCode + "/"
				+ URLEncoder.encode(name, StandardCharsets.UTF_8) + "\">" + text + "</a>";
	}

	/**
	 * Encodes the characters that HTML gives a meaning: &amp;, &lt;, &gt; and the double quote.
	 */
	public static String htmlEncode(String text)
	{
		if (text == null)
		{
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String stripArity(String name)
	{
		int tick = name.indexOf('`');
		return tick < 0 ? name.trim() : name.substring(0, tick).trim();
	}

	private static int topLevelIndexOf(String text, char c, char open, char close)
	{
		int depth = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (ch == open)
			{
				depth++;
			}
			else if (ch == close)
			{
				depth--;
			}
			else if (ch == c && depth == 0)
			{
				return i;
			}
		}
		return -1;
	}

	private static List<String> splitTopLevel(String text, char open, char close)
	{
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = topLevelIndexOf(text.substring(start), ',', open, close)) >= 0)
		{
			parts.add(text.substring(start, start + index));
			start += index + 1;
		}
		parts.add(text.substring(start));
		return parts;
	}
}
