/*
 * Gathers the unqualified type names a compilation unit refers to, together with its USING
 * declarations and the declared type's name and position. visit(TypeName),
 * visit(QualifiedReference) and visit(Parameter) each add candidate names to one ordered set,
 * skipping any name that contains a dot. visit(UsingDeclaration) stores each USING node in order,
 * and visit(TypeDeclaration) notes the type name and an offset just before it.
 * postVisit(TypeDeclaration) then removes the type's own name. The getters are meant to be read
 * after the walk, and getRegion falls back to the type offset when no USING was seen.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.MethodCall;
import com.daltelin.pdt.core.ast.Parameter;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.QualifiedReference;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ISymbol;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UsingReferenceVisitor extends ASTVisitor {
	/**
	 * Insertion order is kept and duplicates collapse, so each name appears once, at the position
	 * of its first reference.
	 */
	private Set<String>				usingReferenceNames	= new LinkedHashSet<String>();

	private List<UsingDeclaration>	usingDeclarations	= new ArrayList<UsingDeclaration>();

	private String					typeName;

	/**
	 * Stays 0, as typeName stays null, until a TypeDeclaration is visited; getRegion uses it when
	 * there are no USING declarations.
	 */
	private int						typeDeclarationOffset;

	@Override
	public boolean visit(TypeName node) {

		ISymbolDeclaration declaration = node.getDeclaration();

		// Type names that resolve to the enclosing class's own declaration under parent type CLASS,
		// or to a constructor or destructor, are skipped.
		if (declaration != null
				&& (declaration instanceof TypeDeclaration && node.getParent().getType() == ProgressParserTokenTypes.CLASS
				|| declaration instanceof ConstructorDeclaration || declaration instanceof DestructorDeclaration)) {
			return true;
		}
		// collect unqualified type names, except under node types IMPORT__PACKAGE and EXPRESSION and table references
		if (node.getParent().getType() != ProgressParserTokenTypes.IMPORT__PACKAGE
				&& node.getParent().getType() != ProgressParserTokenTypes.EXPRESSION && !isPartOfTable(node)) {
			// An ABL primitive name counts only when it directly follows a node of type CLASS. Names
			// containing a dot are already qualified and are never collected.
			if (!DataTypes.isABLPrimitive(node.getName())
					|| (DataTypes.isABLPrimitive(node.getName()) && isTypeName(node))) {
				if (!hasPackage(node.getName())) {
					usingReferenceNames.add(node.getName());
				}
			}
		}

		return true;
	}

	/**
	 * check if the second next sibling of the node is a table reference
	 * 
	 * @param node
	 */
	private boolean isPartOfTable(IASTNode node) {
		IASTNode sibling = node.getNextSibling1();
		if (sibling != null) {
			sibling = sibling.getNextSibling1();
		}

		if (sibling == null) {
			return false;
		} else if (sibling.getType() == ProgressParserTokenTypes.FOR) {
			return true;
		}
		return false;
	}

	@Override
	public boolean visit(QualifiedReference node) {
		List<IASTNode> children = node.getChildren();
		IASTNode firstChild = null;
		int firstChildType = -1;
		if (children != null) {
			if (!children.isEmpty()) {
				firstChild = children.get(0);
				firstChildType = firstChild.getType();
			}
		}

		if (firstChild != null && firstChildType == ProgressParserTokenTypes.IDENTIFIER) {
			if (isChildOfExpression(node)) {
				ISymbolDeclaration declaration = ((Identifier) firstChild).getDeclaration();
				if (declaration == null) {
					if (!hasPackage(node.getName())) {
						usingReferenceNames.add(node.getName());
					}
				}
			}
		}

		return true;
	}

	/**
	 * check if the node is a direct or indirect child of an expression,
	 * without leaving the enclosing declaration
	 * 
	 * @param node
	 */
	private boolean isChildOfExpression(IASTNode node) {
		if (node == null)
			return false;

		while (node.getParent() != null) {
			if (node.getParent() instanceof AbstractDeclaration)
				return false;

			if (node.getParent().getType() == ProgressParserTokenTypes.EXPRESSION) {
				return true;
			}
			node = node.getParent();
		}
		return false;
	}

	@Override
	public boolean visit(Parameter node) {

		IASTNode typeNameChild = node.getChild(ProgressParserTokenTypes.TYPE__NAME);
		if (typeNameChild != null) {
			if (hasPackage(typeNameChild.getName())) {
				return true;
			}
		}

		IASTNode firstChild = node.getFirstChildRealToken();

		if (firstChild == null)
			return false;

		IASTNode parent = firstChild.getParent();
		if (parent instanceof ISymbol) {
			ISymbolDeclaration sd = ((ISymbol) parent).getDeclaration();
			if (sd != null) {
				return true;
			}
			if (parent.getParent() instanceof MethodCall) {
				return true;
			}
		}

		if (firstChild.isTokenInMainFile() && OOABLUtil.isValidClassName(firstChild.getName())) {
			usingReferenceNames.add(firstChild.getName());
		}
		return true;
	}

	@Override
	public boolean visit(UsingDeclaration node) {
		usingDeclarations.add(node);
		return true;
	}

	@Override
	public boolean preVisit(TypeDeclaration node) {
		return super.preVisit(node);
	}

	@Override
	public boolean visit(TypeDeclaration node) {
		// Stores the start position minus one, the same adjustment getRegion applies to the first
		// USING declaration.
		this.typeDeclarationOffset = node.getStartPosition() - 1;
		this.typeName = node.getName();
		return super.visit(node);
	}

	@Override
	public boolean postVisit(TypeDeclaration node) {
		// Remove self-referencing type
		usingReferenceNames.remove(node.getName());
		return super.visit(node);
	}

	public Set<String> getReferenceTypeNames() {
		return usingReferenceNames;
	}

	public List<UsingDeclaration> getUsingDeclarations() {
		return usingDeclarations;
	}

	public String getDeclaredTypeName() {
		return typeName;
	}

	/**
	 * Spans from one before the first recorded USING to the end of the last; with none, both ends
	 * equal the type offset, e.g. a type starting at 40 gives [39, 39].
	 */
	public int[] getRegion() {
		int[] region = new int[2];
		if (usingDeclarations.size() != 0) {
			region[0] = usingDeclarations.get(0).getStartPosition() - 1;
			region[1] = usingDeclarations.get(usingDeclarations.size() - 1).getEndOffset();
		} else {
			region[0] = this.typeDeclarationOffset;
			region[1] = this.typeDeclarationOffset;
		}

		return region;
	}

	/**
	 * Any dot counts, so "pkg.Shape" is treated as qualified and "Shape" is not.
	 */
	private boolean hasPackage(String name) {
		if (name.contains(".")) {
			return true;
		}

		return false;
	}

	/**
	 * Checks only the immediately preceding sibling; a CLASS node further back does not count.
	 */
	private boolean isTypeName(IASTNode node) {
		IASTNode prevNode = node.getPrevSibling();
		if ((prevNode != null) && prevNode.getType() == ProgressParserTokenTypes.CLASS) {
			return true;
		}
		return false;
	}
}
