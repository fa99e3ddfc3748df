/*
 * Builds on PlatformSupport with shared process launching, environment lookup and version lookup,
 * leaving the platform id, the installed version list and the base environment to subclasses. Both
 * execute overloads funnel into exec, which merges caller variables over getEnvironment(), splits
 * the parameter string into arguments and starts the process. getOSEnv caches the environment on
 * first use, and getProversion chooses which version list to search by whether the name carries a
 * parenthesised suffix.
 */
package com.daltelin.pdt.platform;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

public abstract class AbstractPlatformSupport implements PlatformSupport
{
	/**
	 * Word size read from a version name's parenthesised suffix by getBit.
	 */
	enum Bit
	{
		UNKNOWN, BIT32, BIT64;
	}

	/**
	 * Lazily filled by getOSEnv from the first getEnvironment() call and never refreshed
	 * afterwards.
	 */
	private Properties envVars = null;

	public abstract int getPlatform();

	public abstract Proversion[] getProversions();

	public abstract Properties getEnvironment();

	public Process execute(String command, String parameters, Properties properties)
	{
		return exec(command, parameters, null, properties);
	}

	public Process execute(String command, String parameters, IPath executionDirectory, Properties properties)
	{
		// Unlike the two-argument overload, a missing or nonexistent directory yields null and no
		// process is started.
		if (executionDirectory == null) return null;

		if (!executionDirectory.toFile().exists()) return null;

		return exec(command, parameters, executionDirectory, properties);
	}

	private Process exec(String command, String parameters, IPath executionDirectory, Properties properties)
	{
		Process p = null;

		if (command == null || "".equals(command)) return null;

		// Caller properties are written into this environment with setProperty, so a caller value
		// replaces a base variable of the same name.
		Properties props = getEnvironment();

		if (properties != null)
		{
			Enumeration propNames = properties.propertyNames();
			while (propNames.hasMoreElements())
			{
				String name = (String) propNames.nextElement();
				props.setProperty(name, properties.getProperty(name));
			}
		}

		try
		{
			File dir = (executionDirectory != null) ? executionDirectory.toFile() : null;
			// Holds just the command when there are no parameters; otherwise it is resized to one
			// slot per token plus slot 0 for the command.
			String[] commandArray = new String[1];

			if (parameters != null && parameters.length() > 0)
			{
				// Splits on whitespace only, with no quote handling, so "-p start.p -b" becomes
				// the arguments "-p", "start.p" and "-b".
				StringTokenizer tokenizer = new StringTokenizer(parameters);
				commandArray = new String[tokenizer.countTokens() + 1];
				int i = 1;
				while (tokenizer.hasMoreTokens())
				{
					commandArray[i] = tokenizer.nextToken();
					i++;
				}
			}
			commandArray[0] = command;
			// Any exception is printed and swallowed, so a failed launch returns null like an
			// empty command does.
			p = Runtime.getRuntime().exec(commandArray, propertiesToString(props), dir);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return p;
	}

	/**
	 * Turns each property into a "name=value" entry, the form Runtime.exec expects for the child
	 * environment.
	 */
	private String[] propertiesToString(Properties env)
	{
		String[] props = new String[env.size()];
		int i = 0;
		for (Enumeration names = env.propertyNames(); names.hasMoreElements();)
		{
			String name = (String) names.nextElement();
			props[i++] = name + "=" + env.getProperty(name);
		}
		return props;
	}

	public String getOSEnv(String env)
	{
		// Later changes to the environment are not seen once this cache is filled.
		if (envVars == null) envVars = getEnvironment();

		return envVars.getProperty(env);
	}

	public Proversion getProversion(String version)
	{
		// Needs a non-null version, since getBit calls endsWith on it.
		getBit(version);

		// A name such as "11.7 (64)" is matched against getVersionWithBit over all word sizes; a
		// plain name is matched against getVersion over getProversions, case-insensitively in both
		// cases.
		if (version.indexOf('(') != -1)
		{
			Proversion[] allBitProversions = getAllBitProversions();
			for (Proversion proversion : allBitProversions)
			{
				if (proversion.getVersionWithBit().equalsIgnoreCase(version)) return proversion;
			}

			return null;
		}
		else
		{
			Proversion[] proversions = getProversions();
			for (int i = 0; i < proversions.length; i++)
			{
				if (proversions[i].getVersion().equalsIgnoreCase(version)) return proversions[i];
			}
		}

		return null;
	}

    /**
     * Only digits between the brackets count: "11.4 (64)" gives BIT64, while "11.4 (32-bit)" fails
     * parseInt and gives UNKNOWN, as does a name with no closing bracket.
     */
    private static Bit getBit(String version)
    {
        Bit bit;
        if (version.endsWith(")") && version.indexOf("(") != -1)
        {
            version = version.substring(version.indexOf("(") + 1, version.length() - 1);
            try
            {
                int parseInt = Integer.parseInt(version);
                if (parseInt == 32)
                {
                    bit = Bit.BIT32;
                }
                else if (parseInt == 64)
                {
                    bit = Bit.BIT64;
                }
                else
                {
                    bit = Bit.UNKNOWN;
                }
            }
            catch (NumberFormatException e)
            {
                bit = Bit.UNKNOWN;
            }
        }
        else
        {
            bit = Bit.UNKNOWN;
        }
        return bit;
    }

    /**
     * Prints each shortest bracketed group found in a sample name, here "(32-bit)".
     */
    public static void main(String[] args)
    {
        Pattern p = Pattern.compile("\\(.*?\\)",Pattern.DOTALL); // the pattern to search for
        // now create a new matcher for the pattern
        Matcher m = p.matcher("11.4 (32-bit)");

        // if we find a match, get the group
        while (m.find())
        {
                // we're only looking for one group, so get it
                System.out.println(m.group());
        }
        
    }

	protected boolean isRDLEnvironment()
	{
		Properties environment = getEnvironment();
		// Only the presence of the RDL key matters; its value is ignored.
		return environment.containsKey("RDL");
	}

	public String[] getShellProgram(String title)
	{
		return getShellProgram(title, false);
	}
}
