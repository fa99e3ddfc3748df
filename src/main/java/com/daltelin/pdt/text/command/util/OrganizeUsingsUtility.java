package com.daltelin.pdt.text.command.util;

import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.internal.ICompilationUnitExt;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.preferences.OEPreferences;

/**
 * This is a Utility class used to get and set Using statements
 * 
 */

public final class OrganizeUsingsUtility
{
	private final static String	LOWER					= "lower"; //$NON-NLS-1$
	private final static String	UPPER					= "upper"; //$NON-NLS-1$

	private final static String	FROM_PROPATH			= " FROM PROPATH"; //$NON-NLS-1$
	private final static String	FROM_ASSEMBLY			= " FROM ASSEMBLY"; //$NON-NLS-1$
	public static final String	ANALYZE_DECLARATION_HEADER	= "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _DECLARATIONS Procedure"; //$NON-NLS-1$
	public static final String ANALYZE_VERSION_HEADER = "&ANALYZE-SUSPEND _VERSION-NUMBER"; //$NON-NLS-1$
	public static final String	ANALYZE_FOOTER			= "&ANALYZE-RESUME"; //$NON-NLS-1$
	/**
	 * Empty private constructor to prevent instantiation of this type
	 */
	private OrganizeUsingsUtility()
	{

	}

	/**
	 * Gets the analyze declaration block for the specified compilation unit
	 * 
	 * @param cu - The compilation unit
	 * @return The declaration block if found, <code>null</code> otherwise
	 */
	public static AnalyzeBlock getAnalyzeDeclarationsBlock(ICompilationUnit cu)
	{
		// Only the extended compilation unit exposes analyze blocks, so any other implementation
		// yields null, the same as a missing block.
		if (cu != null && cu instanceof ICompilationUnitExt)
		{
			ICompilationUnitExt cuExt = (ICompilationUnitExt)cu;
			
			// get all analyze blocks
			AnalyzeBlock[] analyzeBlocks = cuExt.getAllAnalyzeBlock();
			
			for (AnalyzeBlock block : analyzeBlocks)
			{
				String headerText = block.getHeaderText();
				// Prefix match, so a header carrying extra text after the declaration marker still
				// counts; the first matching block wins.
				if (headerText.startsWith(ANALYZE_DECLARATION_HEADER))
				{
					return block;
				}
			}
		}

		return null;
	}

	/**
	 * Gets and returns the actual string to use depending on the <b>Using style</b>
	 * preference, adding the FROM ASSEMBLY or FROM PROPATH option if requested.
	 * 
	 * @param typeInfo
	 * @return
	 */
	public static String getFullName(ITypeInfo typeInfo, boolean isFromAssemblyOrPROPATH)
	{
		String fullName = null;
		
		// The preference is read on every call, so a change to the Using style takes effect
		// without a restart.
		String usingStyle = OEPreferences.getPreference("using.style");
	
		boolean useQualifiedType = true;

		String packageName = typeInfo.getPackageName();
		if (usingStyle.equals("using.wildcard") && packageName != null && packageName.length() > 0) {
			useQualifiedType = false;
		}
		

		if (useQualifiedType) {
			// Generic type names are quoted, so a name containing angle brackets stays one token
			// in the emitted statement.
			fullName = typeInfo.isGeneric() ? "\""+typeInfo.getFullName() + "\"" : typeInfo.getFullName();
		} else
			fullName = typeInfo.getPackageName() + ".*";
		
		// A name without a dot has no package, so it is returned without any FROM option even when
		// one was requested.
		if (!fullName.contains("."))
			return fullName;
		
		ILibraryInfo iLibraryInfo = null;
		
		//this is important that if the two is not verified then java gives NullPointerException
		if(typeInfo.getParent() != null)
			iLibraryInfo = (ILibraryInfo)typeInfo.getParent().getParent();
		
		// The parent's parent is taken as the library; assembly libraries get FROM ASSEMBLY, any
		// other library gets FROM PROPATH, and a type with no parent gets neither.
		if(isFromAssemblyOrPROPATH && iLibraryInfo != null && iLibraryInfo.getLibraryType() == ILibraryInfo.LibraryType.Assembly)
			fullName += getFromAssemblyString();
		else if(isFromAssemblyOrPROPATH && iLibraryInfo != null)
			fullName += getFromOptionString();
		
		return fullName;
	
	}

	private static String getFromAssemblyString()
	{
		String KEYWORD_CASING_PREF = OEPreferences.getPreference("keywordCasing"); //$NON-NLS-1$

		// The constants are stored upper case, so only "lower" changes them; any other or unknown
		// casing value keeps upper case.
		if (KEYWORD_CASING_PREF.equalsIgnoreCase(OrganizeUsingsUtility.UPPER)) { return FROM_ASSEMBLY; }
		if (KEYWORD_CASING_PREF.equalsIgnoreCase(OrganizeUsingsUtility.LOWER)) { return FROM_ASSEMBLY.toLowerCase(); }
		return FROM_ASSEMBLY;
	}
	
	private static String getFromOptionString()
	{
		String KEYWORD_CASING_PREF = OEPreferences.getPreference("keywordCasing"); //$NON-NLS-1$

		if (KEYWORD_CASING_PREF.equalsIgnoreCase(OrganizeUsingsUtility.UPPER)) { return FROM_PROPATH; }
		if (KEYWORD_CASING_PREF.equalsIgnoreCase(OrganizeUsingsUtility.LOWER)) { return FROM_PROPATH.toLowerCase(); }
		return FROM_PROPATH;
	}
	
	/**
	 * Whether generated using statements are grouped, read from the "using.group" preference on
	 * each call.
	 */
	public static boolean isGroupUsings()
	{
		return OEPreferences.getBoolean("using.group"); //$NON-NLS-1$
	}

}
