/*
 * Converts parser declarations for methods, constructors, events, properties and parameters into
 * metadata info objects, and converts method and parameter info back into the Parameter and
 * unqualified MethodInfo/Constructor types used by callers. Types are resolved in a fixed order:
 * built-in DataTypes lookup first, then codeModel.getType in the context of the declaration's
 * compilation unit, then createDataType on the raw name. getMethod and getEvent feed their
 * parameter lists through getParameterInfos, which calls getParameterInfo, which calls getDataType
 * and getParameterMode for each entry. The regex constants back a set of name checks that reject a
 * name when the pattern matches. All members are static and share no mutable state.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.ParameterInfo;
import com.daltelin.core.metadata.impl.PropertyInfo;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IParameter;

import java.util.ArrayList;
import java.util.List;

public class OOABLUtil {

	/**
	 * A name matches, and so is rejected by isValid, when it starts with a digit, comma or hyphen,
	 * or contains any listed character, including whitespace and the period. Because the commas
	 * sit inside the brackets, a comma anywhere in the name also matches.
	 */
	public static final String NAME_MATCH = "[0-9,-]+.*" //$NON-NLS-1$
			+ "|.*[\\\\,:,;,\\$,!,*,&,@,?,#,%,\\^,*,\\[,\\],{,},\\(,\\),<,>,+,=,/,\\,`,., ,\",\\s,~,',|].*"; //$NON-NLS-1$

	/**
	 * Unlike NAME_MATCH, the second bracket set leaves out <, >, +, space and ?, so generic forms
	 * such as "List<T>" get past this pattern and are checked character by character in
	 * isValidClassName; a leading < or > is still rejected.
	 */
	public static final String CLASS_NAME_MATCH = "[0-9,-,<,>]+.*" //$NON-NLS-1$
			+ "|.*[\\\\,:,;,\\$,!,*,&,@,#,%,\\^,*,\\[,\\],{,},\\(,\\),=,/,\\,`,.,\",~,',|].*"; //$NON-NLS-1$

	/**
	 * Only the first character of a segment is tested; the trailing .* accepts anything after it,
	 * and an empty segment never matches.
	 */
	public static final String SEGMENT_NAME_MATCH = "[^\\\\,:,;,\\$,!,*,&,@,#,%,\\^,*,\\[,\\]," + //$NON-NLS-1$
			"{,},\\(,\\),<,>,+,=,/,\\,`,., ,\",\\s,~,'].*"; //$NON-NLS-1$

	/**
	 * The bracket set covers comma, /, ", *, <, >, [, ], {, }, (, ), :, ? and |.
	 */
	public static final String FILE_NAME_MATCH = ".*[\\,/,\",\\*,<,>,\\[,\\],{,},\\(,\\),:,\\?,\\|]+.*";

	public static boolean isValid(String name){
		boolean isValid = false;
		isValid = name != null && !name.matches(NAME_MATCH);
		return isValid;
	}

	/**
	 * Returns true when the name is non-null and contains none of the FILE_NAME_MATCH characters,
	 * so true means the file name is acceptable; null gives false.
	 */
	public static boolean isFileNameMatch(String fileName) {
		boolean isValid = false;
		isValid = fileName != null && !fileName.matches(FILE_NAME_MATCH);
		return isValid;
	}

	/**
	 * After the regex check, the loop keeps a nesting depth for angle brackets and the name is
	 * valid only if every bracket closes. Example: "List< T >" is normalised to "List<T>", '<'
	 * raises depth to 1, '>' lowers it to 0 at the end, so true; "A<B>C" fails because '>' is
	 * followed by 'C'.
	 */
	public static boolean isValidClassName(String name) {
		boolean isValid = (name != null && !name.matches(CLASS_NAME_MATCH));
		if (isValid) {
			// Spaces just inside the brackets are removed first so that the later rule that any
			// space fails does not reject "List< T >".
			name = name.replaceAll("<(\\s)*", "<").replaceAll("(\\s)*>", ">");
			int count = 0;
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				switch (c) {
				case ' ':
					return false;
				case '+':
					// The i == 0 and last-index tests guard the charAt(i - 1) and charAt(i + 1)
					// reads; '+' is allowed only directly after '>', as in "Outer<T>+Inner".
					if (i == 0 || i == name.length() - 1 || name.charAt(i - 1) != '>') {
						return false;
					} else if (name.charAt(i + 1) == '>' || name.charAt(i + 1) == '<') {
						return false;
					}
					break;
				case '<':
					// A '<' at the end or in an empty pair "<>" fails.
					if (i + 1 < name.length() && name.charAt(i + 1) != '>') {
						count ++;
					} else {
						return false;
					}
					break;
				case '>':
					if (count < 1) {
						return false;
					} else {
						count --;
					}
					// After a closing '>' only '+', another '>' or the end of the name may follow.
					if (i + 1 < name.length() && (name.charAt(i + 1) == '+' || name.charAt(i + 1) == '>')) {
					} else if (i + 1 < name.length()) {
						return false;
					}
					break;
				}
			}
			isValid = (count == 0);
		}
		return isValid;
	}
	
	/**
	 * Every segment but the last is a package segment checked by SEGMENT_NAME_MATCH plus a
	 * no-edge-space rule; the last is checked as a class name. Example: "a..b" splits into "a", ""
	 * and "b", and the empty middle segment fails SEGMENT_NAME_MATCH, so false.
	 */
	public static boolean isValidQualifiedName(String qualifiedName){
		boolean isValid = false;
		if (qualifiedName != null){
			// A leading or trailing dot is rejected here because split would silently drop a
			// trailing empty segment.
			if(qualifiedName.startsWith(".") || qualifiedName.endsWith(".")){
				return false;
			}
			String[] segments = qualifiedName.split("[.]");
			if( segments.length > 0){
				if( segments.length > 1 ){
					for( int i=0;i<segments.length-1;i++){
						if(segments[i].matches(SEGMENT_NAME_MATCH)){
							if(segments[i].startsWith(" ") || segments[i].endsWith(" ")) return false;
						}else{
							return false;
						}
					}						
				}
				isValid = isValidClassName(segments[segments.length-1]);
			}
		}
		return isValid;
	}

	/**
	 * Maps an access token to a numeric rank: private 0, protected 1, public and every other token
	 * 2. getProperty treats a rank other than 0 as readable or writable.
	 */
	public static int getAccessModifier(int accessModifier) {
		switch (accessModifier) {
		case ProgressParserTokenTypes.PRIVATE:
			return 0;
		case ProgressParserTokenTypes.PUBLIC:
			return 2;
		case ProgressParserTokenTypes.PROTECTED:
			return 1;
		default:
			return 2;

		}
	}

	/**
	 * Returns null for a null declaration or a non-standard name; otherwise builds a MethodInfo
	 * with no parent, and its parameters use that MethodInfo as their parent.
	 */
	public static IMethodInfo getMethod(CallableDeclaration declaration, ICodeModel codeModel) {
		com.daltelin.core.metadata.impl.MethodInfo methodInfo = null;

		// Declarations the parser could not name are skipped.
		if (declaration != null && !"<Non-standard name>".equals(declaration.getName())) {
			ICompilationUnit cu = declaration.getCompilationUnit();
			methodInfo = new com.daltelin.core.metadata.impl.MethodInfo(null);
			methodInfo.setName(declaration.getName());
			methodInfo.setConstructor(declaration instanceof ConstructorDeclaration);
			methodInfo.setStatic(declaration.isStatic());
			methodInfo.setAccessMode(getAccessMode(declaration.getAccessModifier()));

			String returnType = declaration.getReturnType();

			IDataType dataType = null;

			// Example: a return type "Foo" that is not built in, resolved by the code model to
			// "pkg.Foo", becomes createDataType("pkg.Foo"); without a code model or compilation
			// unit it becomes createDataType("Foo"). A null return type means VOID.
			if (returnType != null) {
				dataType = DataTypes.getDataType(returnType);
				if (dataType == null) {
					if (codeModel != null && cu != null) {
						ITypeInfo typeInfo = codeModel.getType(returnType, cu);
						if (typeInfo != null) {
							returnType = typeInfo.getFullName();
						}
					}
					dataType = DataTypes.createDataType(returnType);
				}
			} else {
				dataType = DataTypes.VOID;
			}

			methodInfo.setReturnType(dataType, declaration.getExtent());
			methodInfo.setFinal(isFinal(declaration));
			methodInfo.setOverride(declaration.isOverride());
			if (declaration instanceof MethodDeclaration) {
				methodInfo.setAbstract(((MethodDeclaration) declaration).isAbstract());
			}

			methodInfo.setParameters(getParameterInfos(declaration.getParameters(), methodInfo, codeModel));

		}
		return methodInfo;

	}

	/**
	 * Builds event info the same way getMethod does for name, access and return type, then marks
	 * the event as either delegate-based or signature-based.
	 */
	public static IEventInfo getEvent(EventDeclaration declaration, ICodeModel codeModel) {
		com.daltelin.core.metadata.impl.EventInfo eventInfo = null;
		if (declaration != null && !"<Non-standard name>".equals(declaration.getName())) {
			ICompilationUnit cu = declaration.getCompilationUnit();
			eventInfo = new com.daltelin.core.metadata.impl.EventInfo(null);
			eventInfo.setName(declaration.getName());
			eventInfo.setStatic(declaration.isStatic());
			eventInfo.setAccessMode(getAccessMode(declaration.getAccessModifier()));

			String returnType = declaration.getReturnType();

			IDataType dataType = null;

			if (returnType != null) {
				dataType = DataTypes.getDataType(returnType);
				if (dataType == null) {
					if (codeModel != null && cu != null) {
						ITypeInfo typeInfo = codeModel.getType(returnType, cu);
						if (typeInfo != null) {
							returnType = typeInfo.getFullName();
						}
					}
					dataType = DataTypes.createDataType(returnType);
				}
			} else {
				dataType = DataTypes.VOID;
			}

			eventInfo.setReturnType(dataType, declaration.getExtent());

			String delegateName = declaration.getDelegateName();
			IDataType delegateDataType = null;
			// A non-empty delegate name makes the event a delegate event, with the delegate type
			// resolved to its full name when the code model finds it and kept as written
			// otherwise; an empty or null name makes it a signature event.
			if (delegateName != null && delegateName.length() != 0) {
				eventInfo.setDelegate(true);
				ITypeInfo delegateType = (codeModel != null && cu != null) ? codeModel.getType(delegateName, cu) : null;
				if (delegateType != null) {
					delegateDataType = DataTypes.createDataType(delegateType.getFullName());
				} else {
					delegateDataType = DataTypes.createDataType(delegateName);
				}
				eventInfo.setDelegateDataType(delegateDataType);
			} else {
				eventInfo.setSignature(true);
			}

			eventInfo.setFinal(isFinal(declaration));
			eventInfo.setOverride(declaration.isOverride());

			if (declaration instanceof EventDeclaration) {
				eventInfo.setAbstract(declaration.isAbstract());
			}
			eventInfo.setParameters(getParameterInfos(declaration.getParameters(), eventInfo, codeModel));
		}

		return eventInfo;
	}

	/**
	 * Returns null for a null declaration or a non-standard name. Static and global come from
	 * first-level child tokens only; data type resolution goes through getDataType, so a missing
	 * type name gives VOID.
	 */
	public static IPropertyInfo getProperty(PropertyDeclaration declaration, ICodeModel codeModel) {
		PropertyInfo propertyInfo = null;
		if (declaration != null  && !"<Non-standard name>".equals(declaration.getName())) {
			propertyInfo = new PropertyInfo(null);
			propertyInfo.setName(declaration.getName());

			TypeName typeName = declaration.getDataType();
			IDataType dataType = getDataType(typeName, codeModel);
			propertyInfo.setDataType(dataType);

			propertyInfo.setStatic(declaration.getChildFirstLevel(ProgressParserTokenTypes.STATIC) != null);
			propertyInfo.setGlobal(declaration.getChildFirstLevel(ProgressParserTokenTypes.GLOBAL) != null);
			propertyInfo.setExtent(declaration.getExtent());
			propertyInfo.setAccessMode(getAccessMode(declaration.getAccessModifier()));
			propertyInfo.setNoUndo(declaration.getChild(ProgressParserTokenTypes.NO__UNDO) != null);
			propertyInfo.setAbstract(declaration.isAbstract());
			propertyInfo.setOverride(declaration.isOverride());

			List<IASTNode> cNodes = new ArrayList<IASTNode>(declaration.getChildren());
			// Each GET or SET accessor child, matched case-insensitively, sets canRead or canWrite
			// to false only when that accessor is private; when no accessor child is present,
			// neither flag is set here.
			for (IASTNode node : cNodes) {
				if (node instanceof PropertyMethod) {
					PropertyMethod method = (PropertyMethod) node;
					if ("get".equalsIgnoreCase(method.getName())) {
						propertyInfo.setCanRead(getAccessModifier(method.getAccessModifier()) != 0);
						propertyInfo.setGetAccessMode(getAccessMode(method.getAccessModifier()));
					} else if ("set".equalsIgnoreCase(method.getName())) {
						propertyInfo.setCanWrite(getAccessModifier(method.getAccessModifier()) != 0);
						propertyInfo.setSetAccessMode(getAccessMode(method.getAccessModifier()));
					}
				}
			}
			return propertyInfo;
		}
		return propertyInfo;
	}

	/**
	 * Only a FINAL token directly under the node counts; a null node is not final.
	 */
	private static boolean isFinal(IASTNode node) {
		if (node == null) {
			return false;
		}
		if (node.getChildFirstLevel(ProgressParserTokenTypes.FINAL) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any token other than PRIVATE or PROTECTED, including unknown values, maps to PUBLIC.
	 */
	private static AccessMode getAccessMode(int accessModifier) {

		switch (accessModifier) {
		case ProgressParserTokenTypes.PRIVATE:
			return AccessMode.PRIVATE;
		case ProgressParserTokenTypes.PROTECTED:
			return AccessMode.PROTECTED;
		default:
			return AccessMode.PUBLIC;
		}
	}

	/**
	 * Parameters are numbered from 0 in list order, and that number drives the default name in
	 * getParameterInfo. A null or empty list gives an empty array, never null; a null entry yields
	 * a null element in the array.
	 */
	public static IParameterInfo[] getParameterInfos(List<? extends IParameter> parameterList, ICodeElementInfo parentCodeElementInfo, ICodeModel codeModel) {

		List<IParameterInfo> parameterInfoList = new ArrayList<IParameterInfo>();
		if (parameterList != null && !parameterList.isEmpty()) {
			int paramNumber = 0;
			for (IParameter parameter : parameterList) {
				parameterInfoList.add(getParameterInfo(parameter, parentCodeElementInfo, paramNumber, codeModel));
				paramNumber++;
			}
		}

		return parameterInfoList.toArray(new IParameterInfo[parameterInfoList.size()]);
	}

	/**
	 * Resolution order: built-in lookup, except for CLASS type kinds, which skip it so a class is
	 * never matched to a built-in type; then the code model's full name; then createDataType on
	 * the qualified name; VOID when every step gives null.
	 */
	private static IDataType getDataType(TypeName typeName, ICodeModel codeModel) {
		IDataType dataType = null;

		if (typeName == null) {
			return DataTypes.VOID;
		}

		String qualifiedTypeName = typeName.getQualifiedName();

		// CLASS is the type kind of a class or interface
		if (typeName.getTypeKind() != ProgressParserTokenTypes.CLASS) {
			dataType = DataTypes.getDataType(qualifiedTypeName);
		}

		if (dataType == null) {
			ICompilationUnit cu = typeName.getCompilationUnit();

			if (codeModel != null && cu != null) {
				ITypeInfo typeInfo = codeModel.getType(qualifiedTypeName, cu);

				if (typeInfo != null) {
					dataType = DataTypes.createDataType(typeInfo.getFullName());
				}
			}
		}

		if (dataType == null) {
			dataType = DataTypes.createDataType(qualifiedTypeName);
		}

		if (dataType == null) {
			dataType = DataTypes.VOID;
		}

		return dataType;
	}

	/**
	 * Returns null for a null parameter. An unnamed or blank-named parameter gets "p" plus its
	 * position, so the third unnamed parameter becomes "p2".
	 */
	public static IParameterInfo getParameterInfo(IParameter parameter, ICodeElementInfo parentCodeElementInfo, int paramNumber, ICodeModel codeModel) {

		ParameterInfo parameterInfo = null;
		if (parameter != null) {
			parameterInfo = new ParameterInfo(parentCodeElementInfo);

			TypeName typeName = parameter.getDataType();
			String typeNameStr = "";
			if (typeName != null) {
				typeNameStr = typeName.getName();
			}
			String paramName = parameter.getName();
			if (paramName == null || "".equals(paramName.trim())) {
				paramName = "p" + paramNumber;
			}

			ParameterMode parameterMode = getParameterMode(parameter.getMode());
			IDataType dataType = getDataType(typeName, codeModel);
			ParameterType parameterType = ParameterType.VARIABLE;
			// Special type names, compared case-insensitively against the unqualified name,
			// override the resolved type: BUFFER forces INVALID and INPUT_OUTPUT mode, the two
			// handle forms use HANDLE, and TABLE or DATASET use INVALID.
			if ("BUFFER".equalsIgnoreCase(typeNameStr)) {
				parameterType = ParameterType.BUFFER;
				dataType = DataTypes.INVALID;
				parameterMode = ParameterMode.INPUT_OUTPUT;
			} else if ("DATASET-HANDLE".equalsIgnoreCase(typeNameStr)) {
				parameterType = ParameterType.DATASET;
				dataType = DataTypes.HANDLE;
			} else if ("TABLE-HANDLE".equalsIgnoreCase(typeNameStr)) {
				parameterType = ParameterType.TABLE;
				dataType = DataTypes.HANDLE;
			} else if ("TABLE".equalsIgnoreCase(typeNameStr)) {
				parameterType = ParameterType.TABLE;
				dataType = DataTypes.INVALID;
			} else if ("DATASET".equalsIgnoreCase(typeNameStr)) {
				parameterType = ParameterType.DATASET;
				dataType = DataTypes.INVALID;
			}
			parameterInfo.setParameterType(parameterType);
			parameterInfo.setDataType(dataType);
			parameterInfo.setName(paramName);
			parameterInfo.setExtent(parameter.getExtent());
			parameterInfo.setParameterMode(parameterMode);
		}
		return parameterInfo;
	}

	/**
	 * The OUTPUT and INPUT__OUTPUT tokens give their modes, matching getMode. Anything else is INPUT.
	 */
	private static ParameterMode getParameterMode(int parameterMode) {
		switch (parameterMode) {
		case ProgressParserTokenTypes.OUTPUT:
			return ParameterMode.OUTPUT;
		case ProgressParserTokenTypes.INPUT__OUTPUT:
			return ParameterMode.INPUT_OUTPUT;
		default:
			return ParameterMode.INPUT;
		}
	}

	/**
	 * Returns the mode as text, testing OUTPUT before INPUT-OUTPUT and defaulting to "INPUT"; a
	 * null argument gives an empty string.
	 */
	public static String getMode(ArgumentDeclaration argument) {
		if (argument != null) {
			if (argument.getChildFirstLevel(ProgressParserTokenTypes.OUTPUT) != null) {
				return "OUTPUT";
			} else if (argument.getChildFirstLevel(ProgressParserTokenTypes.INPUT__OUTPUT) != null) {
				return "INPUT-OUTPUT";
			} else {
				return "INPUT";
			}
		}
		return "";
	}

	/**
	 * Null entries are dropped, so the result can be shorter than the input; a null or empty input
	 * gives an empty array.
	 */
	public static com.daltelin.core.reflect.IParameter[] getParameters(IParameterInfo[] parametersInfos) {
		List<com.daltelin.core.reflect.IParameter> parameters = null;
		if (parametersInfos != null && parametersInfos.length > 0) {
			parameters = new ArrayList<com.daltelin.core.reflect.IParameter>(parametersInfos.length);
			for (IParameterInfo element : parametersInfos) {
				com.daltelin.core.reflect.IParameter parameter = getParameter(element);
				if (parameter != null) {
					parameters.add(parameter);
				}
			}
		}
		return parameters == null ? new com.daltelin.core.reflect.IParameter[0] : parameters.toArray(new com.daltelin.core.reflect.IParameter[parameters.size()]);
	}

	/**
	 * Expects the info to return a non-null data type and mode, as getParameterInfo always sets
	 * both.
	 */
	private static com.daltelin.core.reflect.IParameter getParameter(IParameterInfo parameterInfo) {
		Parameter parameter = null;
		if (parameterInfo != null) {
			String name = parameterInfo.getName();
			String dataType = parameterInfo.getDataType().getDataTypeName();
			String mode = parameterInfo.getMode().getName();
			parameter = new Parameter(name, dataType, mode, parameterInfo.getExtent());
			parameter.setParameterType(parameterInfo.getParameterType());
		}
		return parameter;
	}

	/**
	 * Produces one method per input entry with no filtering; every entry must be non-null, since
	 * getMethod reads it directly.
	 */
	public static MethodInfo[] getMethods(IMethodInfo[] methodInfos) {
		List<MethodInfo> methods = null;
		if (methodInfos != null && methodInfos.length > 0) {
			methods = new ArrayList<MethodInfo>();
			for (IMethodInfo info : methodInfos) {
				methods.add(getMethod(info));
			}
		}
		return methods == null ? new MethodInfo[0] : methods.toArray(new MethodInfo[methods.size()]);
	}

	/**
	 * Return type name and extent both come from the info's return type, and the access mode is
	 * copied as its mode value.
	 */
	private static MethodInfo getMethod(IMethodInfo methodInfo) {
		MethodInfo method = new MethodInfo(methodInfo.getName());
		method.setReturnType(methodInfo.getReturnType().getDataType().getDataTypeName());
		method.setParameters(getParameters(methodInfo.getParameters()));
		method.setExtent(methodInfo.getReturnType().getExtent());
		method.setMode(methodInfo.getAccessMode().getMode());
		method.setFinal(methodInfo.isFinal());
		method.setStatic(methodInfo.isStatic());
		return method;
	}

	/**
	 * Keeps only entries flagged as constructors. Returning a MethodInfo array as Constructor[]
	 * compiles only because MethodInfo is a subtype of Constructor.
	 */
	public static Constructor[] getConstructors(IMethodInfo[] methodInfos) {
		List<MethodInfo> methods = null;
		if (methodInfos != null && methodInfos.length > 0) {
			methods = new ArrayList<MethodInfo>();
			for (IMethodInfo info : methodInfos) {
				if (info.isConstructor()) {
					methods.add(getMethod(info));
				}
			}
		}
		return methods == null ? new MethodInfo[0] : methods.toArray(new Constructor[methods.size()]);
	}

	/**
	 * For a .NET-style name with "[[...]]" generic arguments, the part up to the last "]]" is
	 * parsed and replaced with its ABL name, and any suffix after it is kept. Example: "X[[Y]][]"
	 * parses "X[[Y]]" and appends "[]". Names without "[[" or that fail to parse come back
	 * unchanged; typeName must be non-null.
	 */
	public static String getDisplayTypeName(String typeName) {
		if (typeName.contains("[[")) {
			int endIndex = typeName.lastIndexOf("]]");
			if (endIndex != -1) {
				String dotNetName = typeName;
				if (endIndex + 2 != typeName.length()) {
					dotNetName = typeName.substring(0, endIndex + 2);
				}
				IDataType desc = OTMUtil.parseDotNetTypeName(dotNetName);
				if (desc != null) {
					typeName = desc.getABLName(true) + typeName.substring(endIndex + 2);
				}
			}
		}
		return typeName;
	}
}
