/*
 * Static helpers for the annotation support: they parse annotation source text into Annotation
 * nodes, find annotations on declarations by name, scope and attributes, and write annotation text
 * back out from a name and an attribute map. They also get a compilation unit for a workspace
 * file, either from an open editor or by parsing the file's text buffer. Function, procedure and
 * method declarations are turned into CallableNodeInfo records, and getASTNodes maps a list of
 * those records back to the declarations by start position and name. The class holds no state; the
 * only ordering rule is that a file buffer connected through getFileBuffer must later be released
 * with disconnect on the same path.
 */
package com.daltelin.pdt.text.annotations;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IFileEditorInput;

/**
 * Annotation Utility class
 */
public class AnnotationUtil {
	/**
	 * Name of the export annotation. isRestAnnotation and isMobileAnnotation compare it ignoring
	 * case, while getRestAnnotationMethods and getAnnotationByMode need an exact match.
	 */
	public static final String ANNOTATION_NAME = "openapi.openedge.export";
	public static final String TYPE_ATTRIBUTE = "type";
	public static final String REST_TYPE = "REST";
	/**
	 * Name of the resource annotation. isMobileAnnotation needs it together with a REST export
	 * annotation.
	 */
	public static final String RESOURCE_ANNOTATION_NAME = "progress.service.resource";

	/**
	 * Rejects null, empty and whitespace-only text, so "  " fails just like "".
	 */
	private static void validate(String strText) throws AnnotationException {
		if (strText == null || "".equals(strText.trim())) {
			throw new AnnotationException("Annotation cannot be empty or null.");
		}
	}

	/**
	 * Both arguments are checked before the info object is built, so an AnnotationException leaves
	 * nothing half-made.
	 */
	public static AnnotationInfo createAnnotationInfo(String annotationName, String annotationText)
			throws AnnotationException {
		validate(annotationName);
		validate(annotationText);
		AnnotationInfo info = new AnnotationInfo();
		info.setName(annotationName);
		info.setText(annotationText);
		return info;
	}

	public static String getAnnotationText(IDocument document, Annotation annotation) {
		try {
			// The document offset is taken one before the annotation's start position, with the
			// annotation's length. A range the document can't serve gives "" rather than an
			// exception.
			return document.get(annotation.getStartPosition() - 1, annotation.getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	public static Annotation createAnnotation(String annotationText) throws AnnotationException {
		// Parses the text alone with no propath (PropathASTContext built from null), so only the
		// annotation syntax in the string itself counts.
		ICompilationUnit compilationUnit = ASTManager.getASTManager().createAST(new StringReader(annotationText),
				new PropathASTContext(null), new NullProgressMonitor(), 0, 1);
		List<Annotation> annotations = compilationUnit.getAnnotations();
		// The parser's annotation list is used first, and the first entry wins when the text holds
		// several annotations.
		if (annotations != null && annotations.size() > 0) {
			return annotations.get(0);
		} else {
			// fall back to the first annotation node among the unit's children
			List nodes = compilationUnit.getChildren();
			Iterator iter = nodes.iterator();
			while (iter.hasNext()) {
				IASTNode element = (IASTNode) iter.next();
				if (element instanceof Annotation) {
					return (Annotation) element;
				}
			}
		}
		// Reached when neither the annotation list nor the top-level children yield an Annotation,
		// for example with plain code or unparsable text.
		throw new AnnotationException("Invalid Annotation content");
	}

	/**
	 * Keeps the node's annotations whose name equals nameSpace ignoring case and whose attributes
	 * agree with the given map. A node with no annotations returns the unfiltered list unchanged,
	 * which may be the shared immutable empty list.
	 */
	public static List<Annotation> getAnnotations(IASTNode node, String nameSpace, Map<String, String> attributes) {
		List<Annotation> annotations = getAnnotations(node);
		if (!annotations.isEmpty()) {
			List<Annotation> newList = new ArrayList<Annotation>();
			for (Annotation annotation : annotations) {
				if (isEqual(annotation, nameSpace, attributes)) {
					newList.add(annotation);
				}
			}
			return newList;
		} else {
			return annotations;
		}
	}

	/**
	 * Filters only by name, ignoring case and attributes. As above, an empty source list is
	 * returned as is, not copied.
	 */
	public static List<Annotation> getAnnotations(IASTNode node, String nameSpace) {
		List<Annotation> annotations = getAnnotations(node);
		if (!annotations.isEmpty()) {
			List<Annotation> newList = new ArrayList<Annotation>();
			for (Annotation annotation : annotations) {
				if (annotation.getName().equalsIgnoreCase(nameSpace)) {
					newList.add(annotation);
				}
			}
			return newList;
		} else {
			return annotations;
		}
	}

	/**
	 * Only callables, compilation units, temp-tables and datasets carry annotations here. Any
	 * other node type, and null, gives Collections.EMPTY_LIST, which callers must not modify.
	 */
	public static List<Annotation> getAnnotations(IASTNode node) {
		if (node instanceof CallableDeclaration) {
			return ((CallableDeclaration) node).getAnnotations();
		} else if (node instanceof ICompilationUnit) {
			return ((ICompilationUnit) node).getAnnotations();
		} else if (node instanceof TemptableDeclaration) {
			return ((TemptableDeclaration) node).getAnnotations();
		} else if (node instanceof DatasetDeclaration) {
			return ((DatasetDeclaration) node).getAnnotations();
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Two annotations are equal when their scope types are the same, their attribute maps are the
	 * same size, and the first passes the name and attribute check against the second's name and
	 * attributes.
	 */
	public static boolean isEqual(Annotation annotation1, Annotation annotation2) {
		if (annotation1.getScopeType() == annotation2.getScopeType()
				&& annotation1.getAttributes().size() == annotation2.getAttributes().size()
				&& isEqual(annotation1, annotation2.getName(), annotation2.getAttributes())) {
			return true;
		}
		return false;
	}

	/**
	 * Each given attribute is compared only if the annotation has that key, and values must match
	 * exactly. Keys missing from the annotation are skipped. So {type=REST} checked against
	 * {verb=GET} passes, and with equal map sizes isEqual(Annotation, Annotation) then returns
	 * true.
	 */
	private static boolean isEqual(Annotation annotation, String nameSpace, Map<String, String> attributes) {
		boolean flag = false;
		if (isEqual(annotation, nameSpace)) {
			Map<String, String> properties = annotation.getAttributes();
			flag = true;
			// An empty attributes map leaves flag true, so the check reduces to the name alone.
			for (Iterator iter = attributes.keySet().iterator(); iter.hasNext();) {
				String element = (String) iter.next();
				String value = attributes.get(element);
				if (properties.containsKey(element)) {
					if (!value.equals(properties.get(element))) {
						flag = false;
						break;
					}
				}
			}
			return flag;
		}
		return false;
	}

	/**
	 * Names match ignoring case, so "OpenAPI.OpenEdge.Export" matches ANNOTATION_NAME.
	 */
	private static boolean isEqual(Annotation annotation, String nameSpace) {
		return annotation.getName().equalsIgnoreCase(nameSpace);
	}

	/**
	 * The text is parsed first, so text the parser can't read throws an AnnotationException before
	 * the node is searched. The match uses the full equality: scope, attribute count, name and
	 * attribute values.
	 */
	public static Annotation getFirstAnnotation(IASTNode node, String annotationText) throws AnnotationException {
		Annotation annotation1 = createAnnotation(annotationText);
		List<Annotation> annotations = getAnnotations(node);
		for (Iterator iterator = annotations.iterator(); iterator.hasNext();) {
			Annotation annotation = (Annotation) iterator.next();
			if (isEqual(annotation, annotation1)) {
				return annotation;
			}
		}
		return null;
	}

	public static Annotation getFirstAnnotationByName(IASTNode node, String annotationText) throws AnnotationException {
		Annotation annotation1 = createAnnotation(annotationText);
		return getFirstAnnotationByName(node, annotation1);
	}

	/**
	 * Matches on scope type, attribute count and name ignoring case; attribute values are never
	 * compared. The first match in the node's list order is returned, or null.
	 */
	public static Annotation getFirstAnnotationByName(IASTNode node, Annotation givenAnnotation) {
		List<Annotation> annotations = getAnnotations(node);
		for (Iterator iterator = annotations.iterator(); iterator.hasNext();) {
			Annotation annotation = (Annotation) iterator.next();
			if ((annotation.getScopeType() == givenAnnotation.getScopeType())
					&& (annotation.getAttributes().size() == givenAnnotation.getAttributes().size())
					&& (isEqual(annotation, givenAnnotation.getName()))) {
				return annotation;
			}
		}
		return null;
	}

	/**
	 * Unlike the name-only lookup, attribute counts are not compared. Only the pairs in keyValues
	 * are checked, and only for keys the candidate has.
	 */
	public static Annotation getFirstAnnotationByNameAndAttributes(IASTNode node, Annotation givenAnnotation,
			Map<String, String> keyValues) {
		List<Annotation> annotations = getAnnotations(node);
		for (Iterator iterator = annotations.iterator(); iterator.hasNext();) {
			Annotation annotation = (Annotation) iterator.next();
			if ((annotation.getScopeType() == givenAnnotation.getScopeType())
					&& (isEqual(annotation, givenAnnotation.getName(), keyValues))) {
				return annotation;
			}
		}
		return null;
	}

	public static Annotation getFirstAnnotationByNameAndAttributes(IASTNode node, String annotationText,
			Map<String, String> keyValues) throws AnnotationException {
		Annotation annotation1 = createAnnotation(annotationText);
		return getFirstAnnotationByNameAndAttributes(node, annotation1, keyValues);
	}

	public static String generate(String name, boolean isMain, Map<String, String> properties) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("@" + name);
		if (isMain) {
			buffer.append(" FILE");
		}
		buffer.append("(");
		boolean isCommaNeeded = false;
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
			String element = (String) iter.next();
			String value = properties.get(element);
			if (value != null) {
				if (!"".equalsIgnoreCase(value.trim())) {
					if (isCommaNeeded) {
						buffer.append(", ");
					}
					// Values are wrapped in double quotes as they are, so a value holding a double
					// quote produces text that validateAnnotationText rejects.
					buffer.append(element + "=" + "\"" + value + "\"");
					isCommaNeeded = true;
				}
			}
		}
		buffer.append(").");
		return buffer.toString();
	}

	/**
	 * Rebuilds text from the parsed name, scope and attributes, so the original spacing and quote
	 * style are not kept.
	 */
	public static String generateText(Annotation annotation) {
		if (annotation == null) {
			return "";
		}
		// scope type FILE marks a FILE-scoped annotation
		return generate(annotation.getName(), (annotation.getScopeType() == ProgressParserTokenTypes.FILE), annotation.getAttributes());
	}

	/**
	 * Connects the buffer before fetching it, which is why every successful call needs a matching
	 * disconnect on the same path. Gives null if no buffer manager is available.
	 */
	public static ITextFileBuffer getFileBuffer(IPath filePath) throws CoreException {
		ITextFileBufferManager textFileBufferManager = FileBuffers.getTextFileBufferManager();
		if (textFileBufferManager != null) {
			textFileBufferManager.connect(filePath, new NullProgressMonitor());
			return textFileBufferManager.getTextFileBuffer(filePath);
		} else {
			return null;
		}
	}

	/**
	 * A failed disconnect is only logged, so callers can use it in cleanup code without handling
	 * errors.
	 */
	public static void disconnect(IPath path) {
		try {
			ITextFileBufferManager textFileBufferManager = FileBuffers.getTextFileBufferManager();
			textFileBufferManager.disconnect(path, new NullProgressMonitor());
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
	}

	/**
	 * Tries an open editor on the same file first and reuses that editor's cached AST. If that
	 * AST's includes are not expanded, it is dropped and the file is parsed again.
	 */
	public static ICompilationUnit getCompilationUnit(IFile iFile, int detailLevel, IProgressMonitor monitor) {
		ICompilationUnit compilationUnit = null;

		OETextEditor[] editors = OEutil.getOpenOETextEditors();
		for (OETextEditor editor : editors) {
			if (editor.getEditorInput() instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
				if (file.equals(iFile)) {
					// Only the first matching editor is used, because of the break below.
					compilationUnit = ASTManager.getASTManager().getAST(editor.getDocument(), -1L);
					if (compilationUnit instanceof CompilationUnit) {
						if (!((CompilationUnit) compilationUnit).includesExpanded()) {
							compilationUnit = null;
						}
					}
					break;
				}
			}
		}

		if (compilationUnit == null) {
			try {

				// A file outside an OpenEdge project is still parsed, just with a null propath.
				IOpenEdgeProject project = OEProjectPlugin.getDefault().getOpenEdgeModel()
						.getOpenEdgeProject(iFile);
				IDocument document;
				IPropath propath = null;

				if (project != null) {
					propath = project.getPropath();
				}

				// Parses the file's buffered contents rather than reading from disk, so unsaved
				// changes held in the buffer are used.
				document = getFileBuffer(iFile.getFullPath()).getDocument();

				compilationUnit = ASTManager.getASTManager().createAST(document,
						new PropathASTContext(propath), monitor, 1, detailLevel);

			} catch (CoreException e) {
				// A CoreException is logged and the method returns null, so callers must handle a
				// null unit.
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			} finally {
				// The buffer is disconnected with the full workspace path it was connected with.
				// The finally block runs even when parsing fails.
				disconnect(iFile.getFullPath());
			}
		}

		return compilationUnit;
	}

	public static ICompilationUnit getCompilationUnit(IFile iFile, IProgressMonitor monitor) {
		// Uses detail level 1 by default.
		return getCompilationUnit(iFile, 1, monitor);
	}

	/**
	 * Collects non-prototype, non-private functions in the unit's order. A null function list
	 * gives an empty result.
	 */
	public static List<CallableNodeInfo> getFunctionNodes(ICompilationUnit unit) {
		List<CallableNodeInfo> nodeList = new ArrayList<CallableNodeInfo>();
		List<FunctionDeclaration> functionNodes = unit.getFunctions();
		int flags = 0;
		if (functionNodes == null) {
			return nodeList;
		}
		for (FunctionDeclaration node : functionNodes) {

			if (!node.isPrototype() && ProgressParserTokenTypes.PRIVATE != node.getAccessModifier()) {

				flags = AnnotationUtil.getFlags(node);

				String nameString = AnnotationUtil.getText(node);

				// The length is the span between end and start offsets; a function from offset 100
				// to 160 gets length 60. The start position is passed separately and is what
				// getASTNodes matches on.
				int len = node.getEndOffset() - node.getStartOffset();
				CallableDeclaration cd = (CallableDeclaration) node;
				CallableNodeInfo infoNode = new CallableNodeInfo(CallableNodeInfo.NodeType.FUNC, node.getName(),
						len, node.getStartPosition(), flags, nameString, node.getParameters(), cd.isPrototype());

				// The include file name is set only for declarations that came from an include;
				// isPartOfInclude relies on it staying null otherwise.
				infoNode.setAnnotations(node.getAnnotations());
				IASTToken includeToken = node.getIncludeToken();
				if (includeToken != null) {
					infoNode.setIncludeFileName(includeToken.getFileName());
				}
				nodeList.add(infoNode);
			}
		}
		return nodeList;
	}

	/**
	 * Unlike functions, procedures are filtered only by access: private ones are skipped and
	 * prototypes are kept.
	 */
	public static List<CallableNodeInfo> getProcedureNodes(ICompilationUnit unit) {
		List<CallableNodeInfo> nodeList = new ArrayList<CallableNodeInfo>();
		List<ProcedureDeclaration> procedureNodes = unit.getProcedures();
		int flags = 0;
		if (procedureNodes == null) {
			return nodeList;
		}
		for (ProcedureDeclaration node : procedureNodes) {

			if (node.getAccessModifier() == ProgressParserTokenTypes.PRIVATE) {
				continue;
			}

			flags = AnnotationUtil.getFlags(node);

			String nameString = AnnotationUtil.getText(node);

			int len = node.getEndOffset() - node.getStartOffset();
			CallableDeclaration cd = (CallableDeclaration) node;
			CallableNodeInfo infoNode = new CallableNodeInfo(CallableNodeInfo.NodeType.PROC, node.getName(),
					len, node.getStartPosition(), flags, nameString, node.getParameters(), cd.isPrototype());
			infoNode.setAnnotations(node.getAnnotations());
			IASTToken includeToken = node.getIncludeToken();
			if (includeToken != null) {
				infoNode.setIncludeFileName(includeToken.getFileName());
			}
			nodeList.add(infoNode);
		}
		return nodeList;
	}

	/**
	 * Null gives an empty string rather than "null".
	 */
	public static String getText(Object element) {
		return element == null ? "" : element.toString();
	}

	/**
	 * Combines bits with OR: one for an include token, at most one for forward, super or handle
	 * (in that order of precedence), and one per recognised modifier. Example: a forward-declared
	 * callable from an include gets 0x2000 | 0x20000 = 0x22000. Modifiers not listed add nothing,
	 * and a non-node gives 0.
	 */
	public static int getFlags(Object element) {
		int flags = 0;

		if (element instanceof IASTNode) {
			IASTNode node = (IASTNode) element;

			if (node.getIncludeToken() != null) {
				flags |= 0x2000;
			}

			if (node instanceof CallableDeclaration) {
				CallableDeclaration callable = (CallableDeclaration) node;
				if (callable.isForwardDeclaration()) {
					flags |= 0x20000;
				} else if (callable.isSuperDeclaration()) {
					flags |= 0x40000;
				} else if (callable.isHandleDeclaration()) {
					flags |= 0x80000;
				}
			}

			if (node instanceof AbstractDeclaration) {
				int[] mods = ((AbstractDeclaration) node).getAllModifiers();
				// map AST modifier tokens to label flags
				for (int i = 0; i < mods.length; i++) {
					switch (mods[i]) {
					case ProgressParserTokenTypes.NEW:
						flags |= 0x200;
						break;
					case ProgressParserTokenTypes.SHARED:
						flags |= 0x400;
						break;
					case ProgressParserTokenTypes.PRIVATE:
						flags |= 1;
						break;
					case ProgressParserTokenTypes.PUBLIC:
						flags |= 2;
						break;
					case ProgressParserTokenTypes.PROTECTED:
						flags |= 4;
						break;
					case ProgressParserTokenTypes.STATIC:
						flags |= 0x100;
						break;
					case ProgressParserTokenTypes.FINAL:
						flags |= 8;
						break;
					case ProgressParserTokenTypes.CONSTRUCTOR:
						flags |= 0x20;
						break;
					case ProgressParserTokenTypes.PACKAGE__PROTECTED:
						flags |= 0x20000000;
						break;
					case ProgressParserTokenTypes.PACKAGE__PRIVATE:
						flags |= 0x10000000;
						break;
					case ProgressParserTokenTypes.GLOBAL:
						flags |= 0x80;
						break;
					case ProgressParserTokenTypes.DESTRUCTOR:
						flags |= 0x40;
						break;
					}
				}
			}
		}

		return flags;
	}

	/**
	 * Only methods whose access modifier is PUBLIC are kept. Unlike functions and procedures,
	 * their abstract flag and access modifier are also recorded.
	 */
	public static List<CallableNodeInfo> getMethodNodes(ICompilationUnit unit) {
		List<CallableNodeInfo> nodeList = new ArrayList<CallableNodeInfo>();
		List<MethodDeclaration> methodNodes = unit.getMethods();
		int flags = 0;
		if (methodNodes == null) {
			return nodeList;
		}
		for (MethodDeclaration node : methodNodes) {

			if (node.getAccessModifier() != ProgressParserTokenTypes.PUBLIC) {
				continue;
			}

			flags = AnnotationUtil.getFlags(node);

			int len = node.getEndOffset() - node.getStartOffset();

			String nameString = AnnotationUtil.getText(node);

			CallableDeclaration cd = (CallableDeclaration) node;
			CallableNodeInfo infoNode = new CallableNodeInfo(CallableNodeInfo.NodeType.METHOD, node.getName(),
					len, node.getStartPosition(), flags, nameString, node.getParameters(), cd.isPrototype());
			infoNode.setAnnotations(node.getAnnotations());
			infoNode.setAbstract(node.isAbstract());
			infoNode.setAccessModifier(node.getAccessModifier());
			IASTToken includeToken = node.getIncludeToken();
			if (includeToken != null) {
				infoNode.setIncludeFileName(includeToken.getFileName());
			}
			nodeList.add(infoNode);
		}
		return nodeList;
	}

	/**
	 * Maps the records back to declarations of the same kind by equal start position and exact,
	 * case-sensitive name. Results follow the order of selNodes, and a record that matches several
	 * declarations adds each of them.
	 */
	public static List<IASTNode> getASTNodes(ICompilationUnit unit, List<CallableNodeInfo> selNodes) {
		List<FunctionDeclaration> functionNodes = unit.getFunctions();
		List<ProcedureDeclaration> procedureNodes = unit.getProcedures();
		List<MethodDeclaration> methodNodes = unit.getMethods();

		List<IASTNode> astNodes = new ArrayList<IASTNode>();

		// search procedures, functions and methods
		for (CallableNodeInfo node : selNodes) {
			switch (node.getNodeType()) {
			case PROC:
				if (procedureNodes != null) {
					for (ProcedureDeclaration procedureDeclaration : procedureNodes) {
						if (procedureDeclaration.getStartPosition() == node.getStartPosition()
								&& procedureDeclaration.getName().equals(node.getName())) {
							astNodes.add(procedureDeclaration);
						}
					}
				}
				break;
			case FUNC:
				if (functionNodes != null) {
					for (FunctionDeclaration functionDeclaration : functionNodes) {
						if (functionDeclaration.getStartPosition() == node.getStartPosition()
								&& functionDeclaration.getName().equals(node.getName())) {
							astNodes.add(functionDeclaration);
						}
					}
				}
				break;
			case METHOD:
				if (methodNodes != null) {
					for (MethodDeclaration methodDeclaration : methodNodes) {
						if (methodDeclaration.getStartPosition() == node.getStartPosition()
								&& methodDeclaration.getName().equals(node.getName())) {
							astNodes.add(methodDeclaration);
						}
					}
				}
				break;
			}
		}
		return astNodes;
	}

	/**
	 * True exactly when an include file name was recorded for the node.
	 */
	public static boolean isPartOfInclude(CallableNodeInfo node) {
		if ((node.getIncludeFileName() != null)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getIncludeFileName(CallableNodeInfo node) {
		if (isPartOfInclude(node)) {
			return (node).getIncludeFileName();
		} else {
			return "";
		}
	}

	/**
	 * The whole text must be one annotation: @, a name of at least two characters whose first is
	 * not a digit, comma or space, optional scope words, a parenthesised body and a closing dot.
	 */
	public static boolean validateAnnotationText(String annotationText) {
		// Scope keywords may repeat or be absent, are case-sensitive, and RUN or COMPILE may
		// follow a scope with or without spaces.
		String permut = "(FILE|UNIT|STATEMENT|FILE\\s*RUN|FILE\\s*COMPILE|UNIT\\s*RUN|UNIT\\s*COMPILE|STATEMENT\\s*RUN|STATEMENT\\s*COMPILE)*";
		String regex = "\\s*@[^,\\s0-9][^,\\s]+\\s*"
				+ permut
				+ "\\s*\\((.*)\\)\\s*\\.\\s*";
		// One key=value pair. The key has no commas, parentheses or whitespace, and the value is a
		// non-empty single- or double-quoted string, so a="" or a bare value fails.
		String regex2 = "\\s*[^,\\s\\(\\)]+\\s*=\\s*(\"[^\"]+\"|'[^']+')\\s*";
		// One or more comma-separated pairs, so an empty body such as @ab(). is rejected.
		String regex3 = regex2 + "(," + regex2 + ")*";
		String insideText = "";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(annotationText);
		if (m.matches()) {
			// Group 2 is the parenthesised body, because group 1 is the repeated scope group.
			// Example: @ab FILE(type="REST"). gives body type="REST", which matches regex3.
			insideText = m.group(2);
			Pattern p1 = Pattern.compile(regex3);
			Matcher m1 = p1.matcher(insideText);
			if (m1.matches()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * The name is matched ignoring case, but the "type" key and the REST value must match exactly,
	 * so type="rest" returns false.
	 */
	public static boolean isRestAnnotation(Annotation annotation) {
		if (annotation != null && annotation.getName().equalsIgnoreCase(AnnotationUtil.ANNOTATION_NAME)) {
			Map<String, String> attributes = annotation.getAttributes();
			if (attributes != null) {
				String value = attributes.get(TYPE_ATTRIBUTE);
				if (value != null && value.equals(REST_TYPE)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Needs a resource annotation and a REST export annotation in the same list. The export flag
	 * is overwritten by each export annotation that has attributes, so the last one decides:
	 * [export REST, export SOAP, resource] gives false.
	 */
	public static boolean isMobileAnnotation(List<Annotation> annotations) {
		boolean hasExportAnnotation = false;
		boolean hasResourceAnnotatino = false;
		for (Annotation ann : annotations) {
			if (ann != null && ann.getName().equalsIgnoreCase(AnnotationUtil.ANNOTATION_NAME)) {
				Map<String, String> attributes = ann.getAttributes();
				if (attributes != null) {
					String value = attributes.get(TYPE_ATTRIBUTE);
					if (value != null && value.equals(REST_TYPE)) {
						hasExportAnnotation = true;
					} else {
						hasExportAnnotation = false;
					}
				}
			} else if (ann != null && ann.getName().equalsIgnoreCase(AnnotationUtil.RESOURCE_ANNOTATION_NAME)) {
				hasResourceAnnotatino = true;
			}
		}
		if (hasExportAnnotation && hasResourceAnnotatino) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps records with at least one export annotation, matched by exact name, whose type is
	 * exactly REST. The contains check adds each record once even if it carries several such
	 * annotations, and the input order is kept.
	 */
	public static List<CallableNodeInfo> getRestAnnotationMethods(List<CallableNodeInfo> functionNodes) {
		List<CallableNodeInfo> callableNodeInfos = new ArrayList<CallableNodeInfo>();
		if (functionNodes == null || functionNodes.size() <= 0) {
			return callableNodeInfos;
		}
		for (CallableNodeInfo callableNodeInfo : functionNodes) {
			List<Annotation> annotations = callableNodeInfo.getAnnotations();
			if (annotations != null && annotations.size() > 0) {
				for (Annotation annotation : annotations) {
					String name = annotation.getName();
					if (name != null && AnnotationUtil.ANNOTATION_NAME.equals(name)) {
						Map<String, String> attributes = annotation.getAttributes();
						String value = attributes.get(TYPE_ATTRIBUTE);
						if (value != null && REST_TYPE.equals(value)) {
							if (!callableNodeInfos.contains(callableNodeInfo)) {
								callableNodeInfos.add(callableNodeInfo);
							}
						}
					}
				}
			}
		}
		return callableNodeInfos;
	}

	/**
	 * Looks up a stored template by a key built from the mode's name(). A mode named M gives "M
	 * Annotation - Main" when main is true and "M Annotation - Detail" otherwise.
	 */
	public static String getAnnotationText(boolean main, DefineServiceInterfaceWizardPage.DefinitionMode mode) {
		AnnotationManager annotationManager = OEPlugin.getDefault().getAnnotationManager();
		String annonationName = mode.name() + (main ? " Annotation - Main" : " Annotation - Detail");
		return annotationManager.getAnnotationText(annonationName);
	}

	/**
	 * Returns the first export annotation, matched by exact name, whose type attribute equals the
	 * mode's name() exactly. A null list or no match gives null.
	 */
	public static Annotation getAnnotationByMode(List<Annotation> annotations,
			DefineServiceInterfaceWizardPage.DefinitionMode mode) {
		if (annotations != null) {
			for (Annotation annotation : annotations) {
				String name = annotation.getName();
				if (name != null && AnnotationUtil.ANNOTATION_NAME.equals(name)) {
					String attribute = annotation.getAttribute("type");
					if (attribute != null && attribute.equals(mode.name())) {
						return annotation;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Results are grouped by the name set's iteration order, and names match exactly and
	 * case-sensitively. A null unit gives an empty list.
	 */
	public static List<IASTNode> getTempTableNode(ICompilationUnit unit, Set<String> tempTableNames) {
		List<IASTNode> astNodes = new ArrayList<IASTNode>();
		if (unit != null) {
			List<TemptableDeclaration> tempTableNodes = unit.getTempTables();
			for (String tempTableName : tempTableNames) {
				for (TemptableDeclaration temptable : tempTableNodes) {
					if (temptable.getName().equals(tempTableName)) {
						astNodes.add(temptable);
					}
				}
			}
		}
		return astNodes;
	}
}
