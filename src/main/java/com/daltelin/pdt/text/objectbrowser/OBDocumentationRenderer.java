/*
 * Builds the HTML shown for an object-browser element: a library, project, package, property,
 * variable, event, method, other member, or type. getHTMLDescription picks a layout by the
 * element's runtime class and fetches documentation through getDocumentationInfo, which points the
 * shared DocumentationManager at the element's library. It wraps the body between getHTMLStart and
 * getHTMLEnd, which pick a help-styled page or a plain monospaced page. Summary text passes
 * through getSummary, which swaps backtick-digit type tokens for display names. Type pages add ABL
 * usage snippets chosen from constructor and static-member checks.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.IMethodInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.otm.BufferInfo;
import com.daltelin.core.otm.EventInfo;
import com.daltelin.core.otm.MemberInfo;
import com.daltelin.core.otm.MethodInfo;
import com.daltelin.core.otm.OBLibraryInfo;
import com.daltelin.core.otm.OBProjectInfo;
import com.daltelin.core.otm.OBTypeInfo;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.core.otm.PropertyInfo;
import com.daltelin.core.otm.VariableInfo;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.project.objectbrowser.ObjectBrowserManager;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The renderer keeps per-instance state: the CSS read at construction and the keyword-casing flag,
 * which only event rendering refreshes.
 */
public class OBDocumentationRenderer {

	private static final String TYPE_INFORMATION_NOT_AVAILABLE = "Type information could not be loaded."; //$NON-NLS-1$
	/**
	 * Created once, when the class is initialized, from the default display, and shared by every
	 * instance for the wait cursor shown during documentation lookups.
	 */
	private static Cursor _busyCursor = new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);
	private DocumentationManager docmgr;
	/**
	 * Written only in the event branch of getHTMLDescription and read only by applyKeywordCasing,
	 * which is called only from that same branch.
	 */
	private boolean useLowerCase = false;
	/**
	 * Holds the text of the stylesheet entry from the help zip, or an empty string when the entry
	 * is absent or nothing could be read.
	 */
	private String builtinCSS;
	private HelpManager helpManager;

	public OBDocumentationRenderer() {
		this.docmgr = DocumentationManager.getInstance();
		// The css for the popup control is extracted from the help zip
		this.helpManager = HelpPlugin.getDefault().getHelpManager();
		// Must run after helpManager is assigned, because getBuiltInCSS reads the help file
		// through it.
		this.builtinCSS = getBuiltInCSS();	
	}
    
	/**
	 * Reads the stylesheet line by line and ends every line with "\n", so original line endings
	 * are normalized. A failed read keeps whatever text was read before the failure.
	 */
	private String getBuiltInCSS(){
		ZipFile docZip = null;
		BufferedReader br = null;
		
        final StringBuilder sb = new StringBuilder();
        try {
        	docZip = helpManager.getHelpFile();
        	// The entry is looked up by name at the zip root; when it is missing, the loop is
        	// skipped and the result is empty.
        	ZipEntry entry = docZip.getEntry("progress.css"); //$NON-NLS-1$
    		if (entry != null) {
    			
    			InputStream inputStream = docZip.getInputStream(entry);
    			br = new BufferedReader(new InputStreamReader(inputStream));
    			String line=null;
    			while ((line = br.readLine()) != null) {
    				sb.append(line + "\n"); //$NON-NLS-1$
    			}
    		}
        } catch (IOException event) {
               
        } finally {
            // Only the reader opened here is closed; errors while closing are ignored.
            if (null != br){try {
            	br.close();
            } catch (IOException ee){}}
        }
        
		return sb.toString();
	}
	
	/**
	 * Chooses the documentation source before the lookup. CLR API libraries are treated as
	 * built-in with no path; every other library supplies its own type and full path name.
	 * setElement must come before getDocumentationInfo, because the manager is a shared instance
	 * and the lookup uses whatever source was set last.
	 */
	private IDocumentationInfo getDocumentationInfo(IElementInfo element) {
		// Assumes an active workbench window exists, since its shell carries the busy cursor.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ILibraryInfo.Type libraryType;
		String libraryPathName;
		ILibraryInfo libraryInfo = element.getLibraryInfo();
		if( OEProjectUtil.isProgressClrApi(libraryInfo) ) {
			libraryType = ILibraryInfo.Type.BUILTIN;
			libraryPathName = null;
		}
		else {
			libraryType = element.getLibraryInfo().getLibraryType();
			libraryPathName = element.getLibraryInfo().getFullPathName();
		}
		docmgr.setElement(libraryType, libraryPathName, "*"); //$NON-NLS-1$
		// The wait cursor covers only the lookup; setting null afterwards restores the shell's
		// default cursor.
		shell.setCursor(_busyCursor);
		IDocumentationInfo info = docmgr.getDocumentationInfo(element.getElementType(), element.getDocumentationId());
		shell.setCursor(null);
		return info;
	}

	/**
	 * Returns the HTML for one element, or an empty string only when the type branch's switch does
	 * not set a result. The specific member classes are tested before MemberInfo, so an element
	 * that matches an earlier branch never reaches the generic member layout. Anything that
	 * matches no earlier branch is cast to ITypeInfo.
	 */
	public String getHTMLDescription(Object element) {
		String result = ""; //$NON-NLS-1$
		StringBuffer buffer = new StringBuffer();
		
		if (element instanceof ILibraryInfo) {
			ILibraryInfo libraryInfo = (ILibraryInfo)element;
			IDocumentationInfo info = getDocumentationInfo((IElementInfo)element);

			// The header follows the documentation info, but this branch closes with
			// getHTMLEnd(null), which always writes the plain closing tags.
			buffer.append(getHTMLStart(info));
			// At most one kind label is written, in this priority order. A library that is none of
			// the three kinds gets no label.
			if (libraryInfo.isAssembly()) {
				buffer.append("<b>Assembly</b> "); //$NON-NLS-1$
			}
			else if ( libraryInfo.isProcedureLibrary() ) {
				buffer.append("<b>Procedure Library</b> "); //$NON-NLS-1$
			}
			else if ( libraryInfo.isPath() ) {
				buffer.append("<b>Path</b> "); //$NON-NLS-1$
			}
			// Built-in libraries show the DLC location from the object browser manager instead of
			// their own path.
			if ( libraryInfo.isBuiltIn() ) {
				buffer.append("<b>Progress Built-in Types</b>"); //$NON-NLS-1$
				buffer.append("<br><br>"); //$NON-NLS-1$
				buffer.append("<b>Location:</b> "); //$NON-NLS-1$
				buffer.append(ObjectBrowserManager.getInstance().getDLC().toOSString());		
			}
			else {
				buffer.append(libraryInfo.getName());
				buffer.append("<br><br>"); //$NON-NLS-1$
				buffer.append("<b>Location:</b> "); //$NON-NLS-1$
				buffer.append(libraryInfo.getFullPathName());
			}
			// A summary is shown only for libraries that are not assemblies. An assembly gets a
			// note only when it is unavailable, and otherwise gets nothing after its location.
			if (!libraryInfo.isAssembly()) {
				buffer.append("<br><br><b>Summary:</b><br>"); //$NON-NLS-1$
				buffer.append(getSummary(info.getSummaryText()));
			}
			else if(!libraryInfo.isAvailable()){
				buffer.append("<br><br><b>Note:</b><br>"); //$NON-NLS-1$
				buffer.append("This assembly is not available to the Class Browser.<br>"); //$NON-NLS-1$
				String fullPathName = libraryInfo.getFullPathName();
				
				// Chooses among the three explanations. An internal resource wins over an absolute
				// path, and the global-cache-only message is the fallback. For example, a plain
				// ILibraryInfo with path "/opt/lib/x.dll" gets the "specified path" message.
				boolean isAbsolutePath = false;
				boolean isInternalResource = false;
				
				if(libraryInfo instanceof OBLibraryInfo){
					OBLibraryInfo obLibraryInfo = (OBLibraryInfo)libraryInfo;
					isInternalResource = obLibraryInfo.isInternalResource();
				}
				
				if (fullPathName != null) {					
					IPath path = new Path(fullPathName);
					isAbsolutePath = path.isAbsolute();
				}
							
				if (isInternalResource) {
					buffer.append("The assembly could not be loaded from the global assembly cache or from the assembly directory of the project.<br>"); //$NON-NLS-1$
				}
				else if(isAbsolutePath){					
					buffer.append("The assembly could not be loaded from the global assembly cache or from the specified path.<br>"); //$NON-NLS-1$
				}
				else {
					buffer.append("The assembly could not be loaded from the global assembly cache.<br>"); //$NON-NLS-1$
				}
			}
			
			buffer.append(getHTMLEnd(null));			
			
			result = buffer.toString();
			
		}
		else if (element instanceof OBProjectInfo) {
			
			// Projects get no documentation lookup, so both the header and the footer use the
			// plain style.
			OBProjectInfo projectInfo = (OBProjectInfo)element;
			buffer.append(getHTMLStart(null));
			buffer.append("<b>Project</b> "); //$NON-NLS-1$
			buffer.append(projectInfo.getName());
			buffer.append("<br><br>\n"); //$NON-NLS-1$
			buffer.append("<b>Location:</b> "); //$NON-NLS-1$
			buffer.append(projectInfo.getLocation());

			buffer.append(getHTMLEnd(null));
			
			result = buffer.toString();
					
		}
		else if (element instanceof IPackageInfo) {
			
			IPackageInfo packageInfo = (IPackageInfo)element;
			IDocumentationInfo info = getDocumentationInfo((IElementInfo)element);

			buffer.append(getHTMLStart(info));
			// The label follows the owning library: "Namespace" when it is an assembly, "Package"
			// otherwise.
			if (packageInfo.getLibraryInfo().isAssembly()) {
				buffer.append("<b>Namespace</b> "); //$NON-NLS-1$
			}
			else {
				buffer.append("<b>Package</b> "); //$NON-NLS-1$
			}
			buffer.append(packageInfo.getName());
			buffer.append("<br><br><b>Member of</b> "); //$NON-NLS-1$
			
			ILibraryInfo progressBuiltIn = OTMManager.getInstance().getProgressBuiltIn();
			ILibraryInfo	pkgLibrary = packageInfo.getLibraryInfo();
			// When the package's library is the CLR API and a built-in library is known, the link
			// is built against the built-in library as well.
			if ( progressBuiltIn!=null && OEProjectUtil.isProgressClrApi(pkgLibrary) ) {
				buffer.append(OTMUtil.getLink(pkgLibrary, progressBuiltIn));
			}
			else {
				buffer.append(OTMUtil.getLink(pkgLibrary));
			}
			
			buffer.append("<br><br><b>Summary:</b><br>"); //$NON-NLS-1$
			buffer.append(getSummary(info.getSummaryText()));

			buffer.append(getHTMLEnd(info));
			
			result = buffer.toString();
					
		}
		else if (element instanceof PropertyInfo) {
			PropertyInfo property = (PropertyInfo) element;
			IDocumentationInfo info = getDocumentationInfo((IElementInfo)element);
			
			buffer.append(getHTMLStart(info));
			// The property's own access mode is written first; getter and setter lines repeat a
			// mode only when it differs.
			addAccessMode(buffer, property);
			if (property.isStatic()) {
				buffer.append("STATIC\n"); //$NON-NLS-1$
			}
			buffer.append("PROPERTY\n"); //$NON-NLS-1$
			buffer.append(property.getShortName());
			buffer.append(" AS "); //$NON-NLS-1$
			// The data type is rendered as a link that includes the extent.
			buffer.append(OTMUtil.getLink(property.getDataType(), property.getExtent(), true));
			// Indexed properties append their signature after the type.
			if (property.isIndexed()) {
				buffer.append(property.getPropertySignature(true, true, true));
			}
			if (property.hasGetter()) {
				buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;"); //$NON-NLS-1$
				// Uses the overload that writes a keyword only when the getter's mode differs from
				// the property's.
				addAccessMode(buffer, property, property.getGetterAccessMode());
				buffer.append("GET."); //$NON-NLS-1$
			}
			if (property.hasSetter()) {
				buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;"); //$NON-NLS-1$
				addAccessMode(buffer, property, property.getSetterAccessMode());
				buffer.append("SET."); //$NON-NLS-1$
			}
			buffer.append("<br><br><b>Member of</b> "); //$NON-NLS-1$
			buffer.append(OTMUtil.getLink(property.getTypeInfo()));
			buffer.append("<br><br><b>Summary:</b><br>\n"); //$NON-NLS-1$
			buffer.append(getSummary(info.getSummaryText()));
			if (property.isIndexed()) {
				buffer.append("<br><br><b>Note:</b><br>\n");
				buffer.append("This is an indexed property.");
			}
			
			// get parameters and return value information
			String[] parameterNames = info.getParameterNames();
			// Lists each documented parameter. When there are fewer summaries than names, the
			// extra names appear without text; for example, three names and two summaries leave
			// the third parameter bare.
			if (parameterNames != null && parameterNames.length > 0) {
				String[] parameterSummaryText = info.getParameterSummaryText();
				buffer.append("<br><br><b>Parameters:</b><br>\n"); //$NON-NLS-1$
				for (int ix = 0; ix < parameterNames.length; ix++) {
					buffer.append("<li>"); //$NON-NLS-1$
					buffer.append("<b>" + parameterNames[ix] + ": </b>"); //$NON-NLS-1$ //$NON-NLS-2$
					if (ix < parameterSummaryText.length) {
						buffer.append(getSummary(parameterSummaryText[ix]));	
					}
				}
			}
			// The return-value section is added only for non-empty text.
			String retVal = info.getReturnValueText();
			if (retVal != null && retVal.length() > 0) {
				buffer.append("<br><br><b>Return Values:</b><br>\n"); //$NON-NLS-1$
				buffer.append(getSummary(retVal));
			}
			
			buffer.append(getHTMLEnd(info));				
			result = buffer.toString();
					
		}
		else if (element instanceof VariableInfo) {
			VariableInfo variable = (VariableInfo) element;
			IDocumentationInfo info = getDocumentationInfo((IElementInfo)element);
			
			buffer.append(getHTMLStart(info));
			// Variables show their access mode, the VARIABLE keyword, and the typed name, with no
			// getter or setter lines.
			addAccessMode(buffer, variable);
			buffer.append("VARIABLE\n"); //$NON-NLS-1$
			buffer.append(variable.getShortName());
			buffer.append(" AS "); //$NON-NLS-1$
			buffer.append(OTMUtil.getLink(variable.getDataType(), variable.getExtent(), true));
			buffer.append("<br><br><b>Member of</b> "); //$NON-NLS-1$
			buffer.append(OTMUtil.getLink(variable.getTypeInfo()));
			buffer.append("<br><br><b>Summary:</b><br>\n"); //$NON-NLS-1$
			buffer.append(getSummary(info.getSummaryText()));
			
			buffer.append(getHTMLEnd(info));				
			result = buffer.toString();
					
		}
		else if (element instanceof EventInfo) {
			EventInfo eventInfo = (EventInfo) element;
			IDocumentationInfo info = getDocumentationInfo((IElementInfo)element);
			
			buffer.append(getHTMLStart(info));
			addAccessMode(buffer, eventInfo);
			buffer.append("EVENT "); //$NON-NLS-1$
			buffer.append(eventInfo.getShortName());
			buffer.append(" "); //$NON-NLS-1$
			String delegateName = null;
			// Only non-assembly libraries get the SIGNATURE or DELEGATE keyword. For assemblies,
			// delegateName stays null, so the data-type link and the signature are always written.
			if ( !eventInfo.getLibraryInfo().isAssembly() ) {
				delegateName = eventInfo.getDelegateName();
				if (delegateName == null) {
					buffer.append(" SIGNATURE "); //$NON-NLS-1$
				}
				else {
					buffer.append(" DELEGATE "); //$NON-NLS-1$
				}
			}
			// Without a delegate name, the event is described by its data type and signature. With
			// one, only a link to the delegate is written.
			if (delegateName == null) {
				buffer.append(OTMUtil.getLink(eventInfo.getDataType(), true));
				buffer.append(" "); //$NON-NLS-1$
				buffer.append(eventInfo.getSignature(true, true, true, false));
			}
			else {
				buffer.append(OTMUtil.getLink(delegateName, true));
			}
			buffer.append("<br><br><b>Member of</b> "); //$NON-NLS-1$
			buffer.append(OTMUtil.getLink(eventInfo.getTypeInfo()));
			buffer.append("<br><br><b>Summary:</b><br>\n"); //$NON-NLS-1$
			buffer.append(getSummary(info.getSummaryText()));
			
			// get parameters and return value information
			String[] parameterNames = info.getParameterNames();
			if (parameterNames != null && parameterNames.length > 0) {
				String[] parameterSummaryText = info.getParameterSummaryText();
				buffer.append("<br><br><b>Parameters:</b><br>\n"); //$NON-NLS-1$
				for (int ix = 0; ix < parameterNames.length; ix++) {
					buffer.append("<li>"); //$NON-NLS-1$
					buffer.append("<b>" + parameterNames[ix] + ": </b>"); //$NON-NLS-1$ //$NON-NLS-2$
					if (ix < parameterSummaryText.length) {
						buffer.append(getSummary(parameterSummaryText[ix]));
					}
				}
			}
			String retVal = info.getReturnValueText();
			if (retVal != null && retVal.length() > 0) {
				buffer.append("<br><br><b>Return Values:</b><br>\n"); //$NON-NLS-1$
				buffer.append(getSummary(retVal));
			}
			
			// The casing preference is re-read on every event render and stored in the field that
			// applyKeywordCasing consults.
			useLowerCase = ("lower".equals(OEPreferences.getPreference("keywordCasing"))); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Emits a handler skeleton of the form METHOD PRIVATE <type> handler_<name>
			// <signature>: ... END METHOD.
			buffer.append("<br><br><b>ABL Syntax:</b><br>\n"); //$NON-NLS-1$
			buffer.append("<br>\n"); //$NON-NLS-1$
			buffer.append(applyKeywordCasing("METHOD PRIVATE ")); //$NON-NLS-1$
			
			// data type 0 is VOID
			if (eventInfo.getABLDataType().getDType() == 0){
				buffer.append(applyKeywordCasing("VOID")); //$NON-NLS-1$
			}
			else if (useLowerCase || eventInfo.getABLDataType().isClass()){
				buffer.append(eventInfo.getDataType());
			}
			else{
				buffer.append(eventInfo.getDataType().toUpperCase());
			}
			
			
			buffer.append(" handler_"); //$NON-NLS-1$
			buffer.append(eventInfo.getShortName());
			buffer.append(" "); //$NON-NLS-1$
			// The final argument is 2 in lowercase mode and 1 otherwise, matching the casing used
			// in the rest of the skeleton.
			buffer.append(eventInfo.getSignature(true, true, false, false, (useLowerCase ? 2 : 1))); 
			buffer.append(":<br>\n"); //$NON-NLS-1$
			buffer.append("<br>\n"); //$NON-NLS-1$
			buffer.append(applyKeywordCasing("END METHOD.\n")); //$NON-NLS-1$
			
			buffer.append(getHTMLEnd(info));
			
			result = buffer.toString();
					
		}
		else if (element instanceof MethodInfo) {
			MethodInfo methodInfo = (MethodInfo) element;
			IDocumentationInfo info = getDocumentationInfo((IElementInfo)element);
			
			buffer.append(getHTMLStart(info));
			// The keyword comes before the access mode for methods, unlike the property and
			// variable layouts.
			if (methodInfo.isConstructor()) {
				buffer.append("CONSTRUCTOR "); //$NON-NLS-1$
			}
			else {
				buffer.append("METHOD "); //$NON-NLS-1$
			}
			addAccessMode(buffer, methodInfo);
			if (methodInfo.isOverride()) {
				buffer.append("OVERRIDE "); //$NON-NLS-1$
			}
			if (methodInfo.isStatic()) {
				buffer.append("STATIC "); //$NON-NLS-1$
			}
			if (methodInfo.isFinal()) {
				buffer.append("FINAL "); //$NON-NLS-1$
			}
			// Constructors have no return type, so the type link is left out and only the space
			// and signature follow.
			if (!methodInfo.isConstructor()) {
				buffer.append(OTMUtil.getLink(methodInfo.getDataType(), methodInfo.getExtent(), true));
			}
			buffer.append(" "); //$NON-NLS-1$
			buffer.append(methodInfo.getSignature(true, true, true));
			buffer.append("<br><br><b>Member of</b> "); //$NON-NLS-1$
			buffer.append(OTMUtil.getLink(methodInfo.getTypeInfo()));
			buffer.append("<br><br><b>Summary:</b><br>\n"); //$NON-NLS-1$
			buffer.append(getSummary(info.getSummaryText()));
			
			// get parameters and return value information
			String[] parameterNames = info.getParameterNames();
			if (parameterNames != null && parameterNames.length > 0) {
				String[] parameterSummaryText = info.getParameterSummaryText();
				buffer.append("<br><br><b>Parameters:</b><br>\n"); //$NON-NLS-1$
				for (int ix = 0; ix < parameterNames.length; ix++) {
					buffer.append("<li>"); //$NON-NLS-1$
					buffer.append("<b>" + parameterNames[ix] + ": </b>"); //$NON-NLS-1$ //$NON-NLS-2$
					if (ix < parameterSummaryText.length) {
						buffer.append(getSummary(parameterSummaryText[ix]));
					}
				}
			}
			// The return-value text is fetched twice: once for the check and once for output.
			if (info.getReturnValueText() != null &&
					info.getReturnValueText().length() > 0) {
				buffer.append("<br><br><b>Return Values:</b><br>\n"); //$NON-NLS-1$
				buffer.append(getSummary(info.getReturnValueText()));
			}
	
			buffer.append(getHTMLEnd(info));				
			result = buffer.toString();
					
		}
		else if (element instanceof MemberInfo) {
			IMemberInfo memberInfo = (IMemberInfo) element;
			IDocumentationInfo info = getDocumentationInfo((IElementInfo)element);
			
			buffer.append(getHTMLStart(info));
			addAccessMode(buffer, memberInfo);
			// The member type string is uppercased to read as a keyword.
			buffer.append(memberInfo.getMemberType().toUpperCase());
			buffer.append(" "); //$NON-NLS-1$
			buffer.append(memberInfo.getShortName());
			// Buffers add a FOR clause. A database name of "sports" with table "Customer" gives
			// "FOR sports.Customer"; a null database name gives "FOR Customer".
			if (element instanceof BufferInfo) {
				BufferInfo bufferInfo = (BufferInfo) element;
				buffer.append(" FOR "); //$NON-NLS-1$
				if (bufferInfo.getDatabaseName() != null) {
					buffer.append(bufferInfo.getDatabaseName());
					buffer.append("."); //$NON-NLS-1$
				}
				if (bufferInfo.getTableName() != null) {
					buffer.append(bufferInfo.getTableName());
				}
			}
			buffer.append("<br><br><b>Member of</b> "); //$NON-NLS-1$
			buffer.append(OTMUtil.getLink(memberInfo.getTypeInfo()));
			buffer.append("<br><br><b>Summary:</b><br>\n"); //$NON-NLS-1$
			buffer.append(getSummary(info.getSummaryText()));
			
			buffer.append(getHTMLEnd(info));
			result = buffer.toString();
					
		}
		else {
			// The final branch treats the element as a type.
			ITypeInfo typeInfo = (ITypeInfo)element;
			// Because elementType is set to 6 just before the switch, the case 6 body runs.
			int elementType = 6;
			IDocumentationInfo info = getDocumentationInfo((IElementInfo)element);
			
			buffer.append(getHTMLStart(info));
			switch (elementType) {
			case 6:
				boolean showNewStatementSyntax;
				boolean showInheritanceSyntax;
				boolean showStaticReferenceSyntax;
				boolean showUsingSyntax;
				
				// The class and interface checks are independent, so each true flag adds its
				// keyword.
				if (typeInfo.isClass()) {
					buffer.append("CLASS "); //$NON-NLS-1$
				}
				if (typeInfo.isInterface()) {
					buffer.append("INTERFACE "); //$NON-NLS-1$
				}
				// The display name is HTML-encoded so characters such as '<' in generic names
				// render as text.
				buffer.append(OTMUtil.htmlEncode(typeInfo.getShortDisplayName()));
				if (typeInfo.isFinal()) {
					buffer.append(" FINAL"); //$NON-NLS-1$
				}
				if (typeInfo.isStatic()) {
					buffer.append(" STATIC"); //$NON-NLS-1$
				}
				if (typeInfo.isAbstract()) {
					buffer.append(" ABSTRACT"); //$NON-NLS-1$
				}
				buffer.append(" :\n"); //$NON-NLS-1$
				buffer.append("<br><br><b>Member of</b> "); //$NON-NLS-1$
				// A package link is written only when the type's OBLibraryInfo can find the
				// package. Otherwise the bare package name is written.
				if (typeInfo.getLibraryInfo() instanceof OBLibraryInfo) {
					IPackageInfo pkgInfo = null;
					OBLibraryInfo obLibraryInfo = (OBLibraryInfo) typeInfo.getLibraryInfo();
					pkgInfo = obLibraryInfo.findPackageInfo(typeInfo.getPackageName());
					if (pkgInfo != null) {
						buffer.append(OTMUtil.getLink(pkgInfo));
					} else {
						buffer.append(typeInfo.getPackageName());
					}
				}
				else {
					buffer.append(typeInfo.getPackageName());
				}
				// A resolved base type becomes a link. An unresolved name is linked only when it
				// contains "[[", and is otherwise written as plain text.
				ITypeInfo baseClass = typeInfo.getBaseType();
				if (baseClass != null) {
					buffer.append("<br><br><b>Inherits</b> "); //$NON-NLS-1$
					buffer.append(OTMUtil.getLink(typeInfo.getBaseType()));
				}
				else {
					String baseTypeName = typeInfo.getBaseTypeName();
					if (baseTypeName != null) {
						buffer.append("<br><br><b>Inherits</b> "); //$NON-NLS-1$
						if (baseTypeName.indexOf("[[") != -1) { //$NON-NLS-1$
							buffer.append(OTMUtil.getLink(baseTypeName, true));
						} else {
							buffer.append(baseTypeName);
						}
					}
				}
				// Interfaces that extend other interfaces list them under "Inherits"; classes list
				// theirs under "Implements".
				String[] interfaces = typeInfo.getInterfaceNames();
				if (interfaces.length > 0) {
					// handle Interfaces
					if (typeInfo.isInterface()) {
						buffer.append("<br><br><b>Inherits</b> "); //$NON-NLS-1$
					}
					else {					
						buffer.append("<br><br><b>Implements</b> "); //$NON-NLS-1$
					}
					
					buffer.append(OTMUtil.getLink(interfaces[0], true));					
					for (int i=1; i < interfaces.length; i++) {
						buffer.append(", "); //$NON-NLS-1$
						// Null entries after the first are not linked; a console message is
						// printed instead.
						if (interfaces[i] == null) {
							System.out.println("Interface is null\n"); //$NON-NLS-1$
						}
						else {
							buffer.append(OTMUtil.getLink(interfaces[i], true));
						}
					}
				}
				buffer.append("<br><br><b>Summary:</b><br>"); //$NON-NLS-1$
				// The constructor check feeds both the note written here and the syntax choice
				// made below.
				boolean isInstantiateable = hasPublicConstructors(typeInfo);
				if (!isInstantiateable) {
					showNonInstantiateableMsg(buffer, typeInfo);
				}
				buffer.append(getSummary(info.getSummaryText()));
				if (typeInfo instanceof OBTypeInfo) {
					// Error code 1 has its own message. Every other non-zero code gets the generic
					// message, and zero adds no note.
					int errCode = ((OBTypeInfo)typeInfo).getErrorCode();
					if (errCode != 0) {
						buffer.append("<br><br><b>Note:</b><br>\n");
						switch (errCode) {
						case 1:
							buffer.append("Type information could not be loaded: r-code file was not found.");
							break;
							
						case 2:
							buffer.append(TYPE_INFORMATION_NOT_AVAILABLE);
							break;
							
						default:
							buffer.append(TYPE_INFORMATION_NOT_AVAILABLE);
							break;
							
						}
					}
				}
				
				// Starts by offering NEW syntax, then adjusts for non-interfaces. For example, an
				// abstract, non-final class with a public constructor ends with inheritance only.
				// A non-abstract class with no public constructor and no public static members, in
				// package "a.b", falls through to the USING fallback.
				showNewStatementSyntax = true;
				showInheritanceSyntax = false;
				showStaticReferenceSyntax = false;
				showUsingSyntax = false;
				
				if (!typeInfo.isInterface()) {
					if (typeInfo.isAbstract()) {
						showNewStatementSyntax = false;
						showInheritanceSyntax = true;
					}

					// A final type never gets inheritance syntax, even when it is abstract.
					if (typeInfo.isFinal()) {
						showInheritanceSyntax = false;
					}
					if ( !isInstantiateable ) {
						showNewStatementSyntax = false;
					}

					// The empty branch means the fallbacks are considered only when neither NEW
					// nor inheritance syntax was chosen.
					if ( showNewStatementSyntax || showInheritanceSyntax ) {
					}
					else {
						if (hasStaticMembers(typeInfo)) {
							showStaticReferenceSyntax = true;
						}
						else if (!typeInfo.getPackageName().equals("")) { //$NON-NLS-1$
							showUsingSyntax = true;
						}
					}				
				}
				
				// The syntax section is emitted for a type with at least one public constructor,
				// for an interface, and for a type that gets the static-reference or USING
				// fallback chosen by the flags set above.
				if ( isInstantiateable || typeInfo.isInterface() ||
					 showStaticReferenceSyntax || showUsingSyntax ) {
					// The "ABL Syntax" heading is left out only when the USING fallback is the
					// sole content; that case gets just the spacing.
					if ( showNewStatementSyntax || showInheritanceSyntax ||
						 showStaticReferenceSyntax || typeInfo.isInterface() ) {
						buffer.append("<br><br><b>ABL Syntax:</b><br>"); //$NON-NLS-1$
					}
					else {
						buffer.append("<br><br>"); //$NON-NLS-1$
					}
					// Interfaces always get the IMPLEMENTS example, whatever the flags say.
					if (typeInfo.isInterface()) {
						showImplementsSyntax(buffer, typeInfo);
					}
					else {
						if ( showNewStatementSyntax ) {
							showNewStatementSyntax(buffer, typeInfo);
						}
						if ( showInheritanceSyntax ) {
							showInheritanceSyntax(buffer, typeInfo);
						}
						if ( showStaticReferenceSyntax ) {
							showStaticReferenceSyntax(buffer, typeInfo);
						}
						if ( showUsingSyntax ) {
							showUsingSyntax(buffer, typeInfo);
						}
					}
					
				}

				String[] exampleTitles = info.getExampleTitles(); 
				// Each example title is paired with the location at the same index.
				if (exampleTitles.length > 0) {
					String[] exampleLocations = info.getExampleLocations();
					buffer.append("<br><br><b>Examples:</b>"); //$NON-NLS-1$
					for (int i=0; i < exampleTitles.length; i++) {
						buffer.append("<li>" + exampleTitles[i] + " - " + exampleLocations[i]); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}	
				
				buffer.append(getHTMLEnd(info));
				result = buffer.toString();
	
				break;

			default:
				break;
			}
		}
		
		return result;

	}

	private String getHTMLEnd(IDocumentationInfo info) {

		StringBuilder buffer = new StringBuilder();

		if (info != null && info.getName().contains("com.daltelin.pdt.langref.help")) {			
			buffer.append("<a href=\"helpview://" + info.getName() + "\">Show in Help view</a>");
		} else {					
			buffer.append("</font></body></html>");
		}
		
		return buffer.toString();
	}

	/**
	 * Returns a String typed as Object, which the callers append directly. The help style is
	 * chosen when the documentation name contains the help plugin identifier, and it embeds the
	 * stylesheet read at construction. Otherwise the page uses a plain header with undecorated
	 * links and Courier New at size 2.
	 */
	private Object getHTMLStart(IDocumentationInfo info) {
		
		StringBuilder buffer = new StringBuilder();

		if (info != null && info.getName().contains("com.daltelin.pdt.langref.help")) {

			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");		
			buffer.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
			buffer.append("<html><head>\n");
			buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
			buffer.append("<style>" + builtinCSS + " </style></head>");
			buffer.append("<body>\n");
		}
		else {
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			buffer.append("<html>\n"); //$NON-NLS-1$
			buffer.append("<style type=\"text/css\">a { text-decoration:none }</style>"); //$NON-NLS-1$
			buffer.append("<body>\n"); //$NON-NLS-1$
			buffer.append("<font face=\"Courier New\" size=\"2\">\n"); //$NON-NLS-1$
		}
		
		return buffer.toString();
	}
	
	/**
	 * Matches a run of non-whitespace characters that ends in a backtick and one or more digits.
	 * In "Returns a List`1 of items", the token "List`1" is matched.
	 */
	static Pattern pattern = Pattern.compile("(\\S*`\\d+)"); //$NON-NLS-1$

	/**
	 * Gets the clean description summary text.
	 * @param text the summary text
	 * @return the clean summary text
	 */
	public String getSummary(String text) {
		// Null or blank text is returned unchanged, so a null summary stays null.
		if (text == null || text.trim().length() <= 0) {
			return text;
		}

		Matcher m = pattern.matcher(text);
		// Collecting the matches into a set means each distinct token is looked up only once,
		// however often it appears.
		Set<String> types = new HashSet<String>();
		while (m.find()) {
			types.add(m.group());
		}
		
		for (Iterator<String> iterator = types.iterator(); iterator.hasNext();) {
			String type = iterator.next();
			OTMManager otmMgr =  OTMManager.getInstance();		
			// Tokens with no known type are left as they are in the text.
			ITypeInfo info = otmMgr.findType(type);
			if(info != null) {
				String displayName = OTMUtil.htmlEncode(info.getDisplayName());
				// Every occurrence of the token is replaced with the type's HTML-encoded display
				// name.
				text = text.replaceAll(type, displayName);
			}
		}
		return text;
	}
	
	/**
	 * Lowercases the whole keyword string only when the event branch has set lowercase mode;
	 * otherwise it returns the string unchanged.
	 */
	private String applyKeywordCasing(String str) {
		if (useLowerCase) {
			return str.toLowerCase();
		}
		return str;
	}
	
	/**
	 * True only for a public constructor that takes no parameters; this decides whether the NEW
	 * example shows a parameter placeholder.
	 */
	private boolean hasDefaultConstructor(ITypeInfo typeInfo) {
		for (IMethodInfo constructor : typeInfo.getConstructors()) {
			if (constructor.isPublic() && constructor.getParameters().length == 0){
				return true;
			}
		}
		return false;		
	}

	/**
	 * A type with no constructors at all counts as having no public constructors, so it is treated
	 * as not instantiable.
	 */
	private boolean hasPublicConstructors(ITypeInfo typeInfo) {
		for (IMethodInfo constructor : typeInfo.getConstructors()) {
			if (constructor.isPublic()) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * Counts only members that are public, static, and methods.
	 */
	private boolean hasStaticMethods(ITypeInfo typeInfo) {
		for (IMemberInfo member : typeInfo.getMembers()) {
			if (member.isPublic() && member.isStatic() && (member instanceof IMethodInfo)) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * Any public static member qualifies, method or not.
	 */
	private boolean hasStaticMembers(ITypeInfo typeInfo) {
		for (IMemberInfo member : typeInfo.getMembers()) {
			if (member.isPublic() && member.isStatic()) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * Counts public static members that are not methods, such as properties or variables.
	 */
	private boolean hasStaticDataMembers(ITypeInfo typeInfo) {
		for (IMemberInfo member : typeInfo.getMembers()) {
			if (!(member instanceof IMethodInfo) 
					&& member.isPublic() && member.isStatic()) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * Returns null for every element.
	 */
	public String getXMLURL(OBTypeInfo element) {
		return null;
	}

	/**
	 * Writes the first access keyword that applies, in the order shown, and nothing when none
	 * applies. ABSTRACT is appended independently.
	 */
	private void addAccessMode(StringBuffer buffer, IMemberInfo member) {
		if (member.isPublic()) {
			buffer.append("PUBLIC ");
		} else if (member.isProtected()) {
			buffer.append("PROTECTED ");
		} else if (member.isPrivate()) {
			buffer.append("PRIVATE ");
		} else if (member.isPackageProtected()) {
			buffer.append("PACKAGE-PROTECTED ");
		} else if (member.isPackagePrivate()) {
			buffer.append("PACKAGE-PRIVATE ");
		}
		if (member.isAbstract()) {
			buffer.append("ABSTRACT ");
		}
	}
	
	/**
	 * Writes a keyword only when the accessor's mode differs from the property's own. Codes 0 to 4
	 * map to the keywords below, and any other code writes nothing. For example, with property
	 * mode 0 and setter mode 2, "PRIVATE " is written before SET.
	 */
	private void addAccessMode(StringBuffer buffer, PropertyInfo property, int accessMode) {
		if (property.getAccessMode() != accessMode) {
			if (accessMode == 0) {
				buffer.append("PUBLIC ");
			} else if (accessMode == 1) {
				buffer.append("PROTECTED ");
			} else if (accessMode == 2) {
				buffer.append("PRIVATE ");
			} else if (accessMode == 3) {
				buffer.append("PACKAGE-PROTECTED ");
			} else if (accessMode == 4) {
				buffer.append("PACKAGE-PRIVATE ");
			}
		}
	}
	

	/**
	 * Types with an empty package name get no message at all.
	 */
	private void showNonInstantiateableMsg(StringBuffer buffer, ITypeInfo typeInfo) {
		String shortName = typeInfo.getShortDisplayName();
		// Names containing '<', such as generic types, are wrapped in double quotes in the example
		// code. The check runs before HTML encoding turns '<' into "&lt;".
		String quote = (shortName.indexOf('<') != -1) ? "\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		shortName = OTMUtil.htmlEncode(shortName);
		
		// The message text names the type by its package and short name.
		if (!typeInfo.getPackageName().equals("")) { //$NON-NLS-1$
			String prefix = typeInfo.getPackageName() + "."; //$NON-NLS-1$

			buffer.append(quote + prefix + shortName + quote);
			buffer.append(" cannot be instantiated as it has private constructors.");
			buffer.append("<br><br>"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Packaged types get a USING-based example followed by a fully qualified DEFINE example;
	 * unpackaged types get only the DEFINE example. For package "a.b", type "Foo" and no public
	 * parameterless constructor, the output includes "USING a.b.Foo." and "class1 = NEW Foo(
	 * &lt;parameters&gt; )."
	 */
	private void showNewStatementSyntax(StringBuffer buffer, ITypeInfo typeInfo) {
		String defaultCtor = hasDefaultConstructor(typeInfo) ? "" : " &lt;parameters&gt; "; //$NON-NLS-1$ //$NON-NLS-2$
		String shortName = typeInfo.getShortDisplayName();
		// The quote wraps the whole qualified name, giving "a.b.Foo<T>" inside quotes for a
		// generic type.
		String quote = (shortName.indexOf('<') != -1) ? "\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		shortName = OTMUtil.htmlEncode(shortName);
		
		String prefix;
		if (typeInfo.getPackageName().equals("")) { //$NON-NLS-1$
			prefix = ""; //$NON-NLS-1$
		}
		else {
			prefix = typeInfo.getPackageName() + "."; //$NON-NLS-1$
			buffer.append("<li>");
			buffer.append("<b>USING</b>");
			buffer.append("<br>USING " + quote + prefix + shortName + quote + "."); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<br>DEFINE VARIABLE class1 AS CLASS " + quote + shortName + quote + "."); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<br>class1 = NEW " + quote + shortName + quote + "(" + defaultCtor + ").");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			buffer.append("</li>");
			buffer.append("<br><br>"); //$NON-NLS-1$
		}
		buffer.append("<li>");
		buffer.append("<b>DEFINE</b>");
		buffer.append("<br>DEFINE VARIABLE class1 AS CLASS " + quote + prefix + shortName + quote + "."); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("<br>class1 = NEW " + quote + prefix + shortName + quote + "(" + defaultCtor + ")."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		buffer.append("</li><br><br>"); //$NON-NLS-1$
	}
	
	/**
	 * Follows the same USING-then-qualified pattern as the NEW example, using a CLASS ... INHERITS
	 * skeleton.
	 */
	private void showInheritanceSyntax(StringBuffer buffer, ITypeInfo typeInfo) {
		String shortName = typeInfo.getShortDisplayName();
		String quote = (shortName.indexOf('<') != -1) ? "\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		shortName = OTMUtil.htmlEncode(shortName);
		
		String prefix;
		if (typeInfo.getPackageName().equals("")) { //$NON-NLS-1$
			prefix = ""; //$NON-NLS-1$
		}
		else {
			prefix = typeInfo.getPackageName() + "."; //$NON-NLS-1$
			buffer.append("<li>");
			buffer.append("<b>USING</b>");
			buffer.append("<br>USING " + quote + prefix + shortName + quote + "."); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<br><br>CLASS Class1 INHERITS " + quote + shortName + quote + "&nbsp;&nbsp;&nbsp;:"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;/* Implementation */"); //$NON-NLS-1$
			buffer.append("<br>END CLASS."); //$NON-NLS-1$
			buffer.append("</li>");
			buffer.append("<br><br>"); //$NON-NLS-1$
		}
		buffer.append("<li>");
		buffer.append("<b>CLASS</b>");
		buffer.append("<br>CLASS Class1 INHERITS " + quote + prefix + shortName + quote + "&nbsp;&nbsp;&nbsp;:"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;/* Implementation */"); //$NON-NLS-1$
		buffer.append("<br>END CLASS."); //$NON-NLS-1$
		buffer.append("</li>");
	}
	
	/**
	 * Only the kinds of static members the type has are shown: method calls, data references, or
	 * both. When it has neither, only the headings are written.
	 */
	private void showStaticReferenceSyntax(StringBuffer buffer, ITypeInfo typeInfo) {
		String methodCall = null;
		String memberReference = null;
		if (hasStaticMethods(typeInfo)) {
			methodCall = ":&lt;static_method&gt;( &lt;parameters&gt; )."; //$NON-NLS-1$
		}
		if (hasStaticDataMembers(typeInfo)) {
			memberReference = ":&lt;static_member&gt;"; //$NON-NLS-1$
		}
		
		String shortName = typeInfo.getShortDisplayName();
		String quote = (shortName.indexOf('<') != -1) ? "\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		shortName = OTMUtil.htmlEncode(shortName);
		
		String prefix;
		if (typeInfo.getPackageName().equals("")) { //$NON-NLS-1$
			prefix = ""; //$NON-NLS-1$
		}
		else {
			prefix = typeInfo.getPackageName() + "."; //$NON-NLS-1$
			buffer.append("<li>");
			buffer.append("<b>USING</b>");
			buffer.append("<br>USING " + quote + prefix + shortName + quote + "."); //$NON-NLS-1$ //$NON-NLS-2$
			if (methodCall != null) {
				buffer.append("<br>" + quote + shortName + quote + methodCall); //$NON-NLS-1$
			}
			if (memberReference != null) {
				buffer.append("<br>MESSAGE " + quote + shortName + quote + memberReference + "<br>&nbsp;&nbsp;&nbsp;&nbsp;VIEW-AS ALERT-BOX."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			buffer.append("</li>");
			buffer.append("<br><br>"); //$NON-NLS-1$
		}
		buffer.append("<li>");
		buffer.append("<b>Static member</b>");
		if (methodCall != null) {
			buffer.append("<br>" + quote + prefix + shortName + quote + methodCall); //$NON-NLS-1$
		}
		if (memberReference != null) {
			buffer.append("<br>MESSAGE " + quote + prefix + shortName + quote + memberReference + "<br>&nbsp;&nbsp;&nbsp;&nbsp;VIEW-AS ALERT-BOX."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buffer.append("</li>");
	}
	
	/**
	 * Writes nothing when the type has no package, because there is no qualified name to import.
	 */
	private void showUsingSyntax(StringBuffer buffer, ITypeInfo typeInfo) {
		String shortName = typeInfo.getShortDisplayName();
		String quote = (shortName.indexOf('<') != -1) ? "\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		shortName = OTMUtil.htmlEncode(shortName);
		
		if (!typeInfo.getPackageName().equals("")) { //$NON-NLS-1$
			String prefix = typeInfo.getPackageName() + "."; //$NON-NLS-1$

			buffer.append("<li>");
			buffer.append("<b>USING</b>");
			buffer.append("<br>USING " + quote + prefix + shortName + quote + "."); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("</li>");
			buffer.append("<br><br>"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Same layout as the inheritance example, but with IMPLEMENTS, for interface types.
	 */
	private void showImplementsSyntax(StringBuffer buffer, ITypeInfo typeInfo) {
		String shortName = typeInfo.getShortDisplayName();
		String quote = (shortName.indexOf('<') != -1) ? "\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		shortName = OTMUtil.htmlEncode(shortName);
		
		String prefix;
		if (typeInfo.getPackageName().equals("")) { //$NON-NLS-1$
			prefix = ""; //$NON-NLS-1$
		}
		else {
			prefix = typeInfo.getPackageName() + "."; //$NON-NLS-1$
			buffer.append("<li>");
			buffer.append("<b>USING</b>");
			buffer.append("<br>USING " + quote + prefix + shortName + quote + "."); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<br><br>CLASS Class1 IMPLEMENTS " + quote + shortName + quote + "&nbsp;&nbsp;&nbsp;:"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;/* Implementation */"); //$NON-NLS-1$
			buffer.append("<br>END CLASS."); //$NON-NLS-1$
			buffer.append("</li>");
			buffer.append("<br><br>"); //$NON-NLS-1$
		}
		buffer.append("<li>");
		buffer.append("<b>CLASS</b>");
		buffer.append("<br>CLASS Class1 IMPLEMENTS " + quote + prefix + shortName + quote + "&nbsp;&nbsp;&nbsp;:"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;/* Implementation */"); //$NON-NLS-1$
		buffer.append("<br>END CLASS."); //$NON-NLS-1$
		buffer.append("</li>");
	}
	
}
