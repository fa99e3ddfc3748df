/*
 * Looks up object-oriented type metadata for a workspace project through its code model, and keeps
 * a lowercase list of built-in type names. Single names go straight to the code model. A batch
 * lookup sends names containing angle brackets through GenericType, which rewrites them into a
 * backtick-and-count search form that is matched against the OTM-supplied type list.
 */
package com.daltelin.pdt.text.command.util;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.otm.OTM;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public final class TypeSearchUtil {

	/**
	 * Filled on the first getBuiltinTypes call, and the same list is then returned on every later
	 * call.
	 */
	private static List<String> builtinTypes = null;

	private TypeSearchUtil() {

	}

	public static List<ITypeInfo> findTypes(String typeName, IProject project) {

		IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
		ICodeModel codeModel = oeProject.getCodeModel();

		return codeModel.findOOTypes(typeName);
	}

	/**
	 * Every input name becomes a key in the returned map, and a generic name maps to a list
	 * holding at most one match; a name given twice keeps a single entry.
	 */
	public static Map<String, List<ITypeInfo>> findTypes(Collection<String> typeNames, IProject project) {

		IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
		ICodeModel codeModel = oeProject.getCodeModel();

		Map<String, List<ITypeInfo>> typeIndoData = new HashMap<String, List<ITypeInfo>>();

		for (String typeName : typeNames) {
			// Generic usages such as "List<String>" are not passed to findOOTypes directly.
			if (typeName.contains("<")) //$NON-NLS-1$
			{
				GenericType tmpTypeName = new GenericType(typeName);

				ITypeInfo type = getGenericType(codeModel, tmpTypeName);

				// A miss still stores an empty list, so callers find every requested name as a
				// key.
				if (type != null) {
					List<ITypeInfo> types = new ArrayList<ITypeInfo>();
					types.add(type);
					typeIndoData.put(typeName, types);
				} else
					typeIndoData.put(typeName, new ArrayList<ITypeInfo>());
			} else
				typeIndoData.put(typeName, codeModel.findOOTypes(typeName));
		}

		return typeIndoData;
	}
	
	public static List<String> getBuiltinTypes() {
		// The list is cached even when OTM is unavailable and nothing loads, so an empty result is
		// not retried later.
		if (builtinTypes == null) {
			builtinTypes = new ArrayList<String>();
			OTMManager otm = OTMManager.getInstance();
			List<String> classes = new ArrayList<String>();
			List<String> interfaces = new ArrayList<String>();

			// the type library is native and only loads where the runtime has it
			if (OTM.isAvailable())
				otm.loadBuiltinTypes(classes, interfaces);

			// Classes are added before interfaces, each lowercased for case-insensitive lookups.
			for (String klass : classes) {
				builtinTypes.add(klass.toLowerCase());
			}

			for (String interfce : interfaces) {
				builtinTypes.add(interfce.toLowerCase());
			}
		}
		return builtinTypes;
	}

	/**
	 * This class represent a generic type name read from metadata ast.
	 * GenericType("List<String>") results in
	 * toString() - "List<String>"
	 * toGenericString() - "List`1"
	 * 
	 * GenericType("List<String,Integer>") results in
	 * toString() - "List<String,Integer>"
	 * toGenericString() - "List`2"
	 */
	private static class GenericType {

		private String typeName;
		private String[] paramTypes;
		private String exposes;
		private String searchType;
		private String displayType;

		/**
		 * Trace "Map<String,List<Int>>+Entry": typeName becomes "Map", and the rest,
		 * "String,List<Int>>+Entry", closes at the second '>'. The parameters split into "String"
		 * and "List<Int>", and "+Entry" then gives searchType "Map`2+Entry".
		 */
		public GenericType(String typeName) {
			this.displayType = typeName;

			String name = typeName;

			if (name.contains("<")) {
				this.typeName = name.substring(0, name.indexOf("<")); //$NON-NLS-1$ //$NON-NLS-2$
				name = name.substring(name.indexOf("<") + 1); //$NON-NLS-1$
			}

			// With no matching '>', paramTypes stays null and the count becomes 0, so
			// "List<String" searches as "List`0".
			int close = closingIndex(name);
			if (close >= 0) {
				String params = name.substring(0, close);
				// An empty parameter list still yields one empty part, so "List<>" searches as
				// "List`1".
				this.paramTypes = splitTopLevel(params);
				name = name.substring(close + 1);
			}

			if (name.startsWith("+")) { //$NON-NLS-1$
				this.exposes = name.substring(1);
			}

			// now construct the generic type name that we use for
			// search
			this.searchType = this.typeName + "`" + (paramTypes == null ? 0 : paramTypes.length); //$NON-NLS-1$

			if (this.exposes != null)
				this.searchType += "+" + this.exposes; //$NON-NLS-1$
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {

			return this.displayType;
		}

		/**
		 * Returns the generic search type like List`2
		 * 
		 * @return
		 */
		public String toGenericString() {
			return this.searchType;
		}

		/**
		 * Returns the index of the '>' that closes the bracket already opened, skipping nested
		 * pairs, or -1 if none closes it.
		 */
		private static int closingIndex(String s) {
			int depth = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '<')
					depth++;
				else if (c == '>') {
					if (depth == 0)
						return i;
					depth--;
				}
			}
			return -1;
		}

		/**
		 * Splits only on commas outside nested brackets, so "List<A,B>" stays one parameter.
		 */
		private static String[] splitTopLevel(String s) {
			List<String> parts = new ArrayList<String>();
			int depth = 0;
			int start = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '<')
					depth++;
				else if (c == '>')
					depth--;
				else if (c == ',' && depth == 0) {
					parts.add(s.substring(start, i));
					start = i + 1;
				}
			}
			parts.add(s.substring(start));
			return parts.toArray(new String[parts.size()]);
		}
	}

	/**
	 * Returns the generic type from code model if found otherwise returns
	 * null
	 * 
	 * @param codeModel
	 * @param type
	 * @return
	 */
	private static ITypeInfo getGenericType(ICodeModel codeModel, GenericType type) {
		// generic types are only available from metadata resolver
		List<ITypeInfo> genTypes = codeModel.getTypesFromOTM();

		// The first type whose name equals the search form, ignoring case, is returned.
		for (ITypeInfo typeInfo : genTypes) {
			if (typeInfo.getName().equalsIgnoreCase(type.toGenericString()))
				return typeInfo;
		}
		return null;
	}
}
