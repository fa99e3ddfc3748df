package com.daltelin.pdt.project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

import com.daltelin.pdt.core.preference.CorePreferences;

/**
 * Configuration variables in paths: "@{NAME}" stands for the location of variable NAME. The
 * project's variables (property pvm_config_path_variables; APP and DB in bld_customapppath and
 * bld_customdbpath) come before the workspace's (preference configPathVariables), and @{ROOT} is
 * the project location.
 */
public class ConfigurationVariablesUtil
{
	private static final Pattern VARIABLE = Pattern.compile("@\\{([^}]+)\\}"); //$NON-NLS-1$

	private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^}:]+)[^}]*\\}"); //$NON-NLS-1$

	/**
	 * Name to location of every variable the store sees, project variables first.
	 */
	private static Map<String, String> getVariables(OEPropertyStore store)
	{
		Map<String, String> variables = new LinkedHashMap<String, String>();
		if (store != null)
		{
			for (String name : store.getProperty("pvm_config_path_variables").split(",")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				if (name.length() == 0) continue;
				String value;
				if (name.equals(Messages.getString("APP"))) value = store.getProperty("bld_customapppath"); //$NON-NLS-1$ //$NON-NLS-2$
				else if (name.equals(Messages.getString("DB"))) value = store.getProperty("bld_customdbpath"); //$NON-NLS-1$ //$NON-NLS-2$
				else value = store.getProperty("pvm_config_path_variables_" + name); //$NON-NLS-1$
				variables.put(name, value);
			}
			if (store.getProject() != null && store.getProject().getLocation() != null)
				variables.put("ROOT", store.getProject().getLocation().toOSString()); //$NON-NLS-1$
		}
		String names = CorePreferences.getPreference("configPathVariables"); //$NON-NLS-1$
		if (names != null)
		{
			for (String name : names.split(",")) //$NON-NLS-1$
			{
				String value = CorePreferences.getPreference("configPathVariables_" + name); //$NON-NLS-1$
				if (name.length() > 0 && value != null && !value.equals("!configPathVariables_" + name + "!")) //$NON-NLS-1$ //$NON-NLS-2$
					variables.putIfAbsent(name, value);
			}
		}
		return variables;
	}

	/**
	 * The variables as string variables for a variable selection dialog.
	 */
	public static Object[] getElements(OEPropertyStore store)
	{
		List<Object> elements = new ArrayList<Object>();
		if (!Platform.isRunning()) return elements.toArray();
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		for (Map.Entry<String, String> variable : getVariables(store).entrySet())
		{
			elements.add(manager.newValueVariable(variable.getKey(), variable.getValue(), true, variable.getValue()));
		}
		return elements.toArray();
	}

	/**
	 * Turns a dialog's "${NAME}" expression into the "@{NAME}" form that paths use.
	 */
	public static String getModifiedVariableExpression(String expression, OEPropertyStore store)
	{
		if (expression == null) return null;
		Matcher m = EXPRESSION.matcher(expression);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			m.appendReplacement(sb, Matcher.quoteReplacement("@{" + m.group(1) + "}")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Replaces each @{NAME} of a path by the variable's location; unknown variables stay as they
	 * are.
	 */
	public static String getResolvedPath(OEPropertyStore store, String path)
	{
		if (path == null || path.indexOf("@{") < 0) return path; //$NON-NLS-1$
		Map<String, String> variables = getVariables(store);
		Matcher m = VARIABLE.matcher(path);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String value = variables.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
