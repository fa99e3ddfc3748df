/*
 * Computes offsets in the editor's document where new class members can be inserted, based on a
 * fresh AST of that document. getInsertionPoints builds the list of choices. It holds a
 * first-method and a last-method entry, a cursor entry when called on the UI thread and the cursor
 * is at a suitable spot, and one entry after each method. updateInsertionPosition re-resolves an
 * entry chosen earlier against a newly parsed AST after the text has changed, matching first by
 * name and then by offset. A failed line lookup or an unusable class body is reported as an
 * InsertionPositionCalculationException.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.CommentGroup;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.ITextEditor;

public class InsertionPointProvider
{

	/**
	 * These names double as keys: updateInsertionPosition recognises them and recomputes those
	 * positions directly instead of searching.
	 */
	public static final String FIRST_METHOD = "First method";
	public static final String LAST_METHOD = "Last method";
	public static final String CURSOR_POSITION = "Cursor position";
	private final ITextEditor textEditor;

	public InsertionPointProvider(ITextEditor textEditor)
	{
		this.textEditor = textEditor;
	}

	private IDocument getDocument()
	{
		return textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
	}

	public InsertionPosition[] getInsertionPoints() throws InsertionPositionCalculationException
	{
		InsertionPosition firstMethodPosition = null;
		InsertionPosition atCursorPosition = null;
		InsertionPosition lastMethodPosition = null;
		List<InsertionPosition> insertionPoints = new ArrayList<InsertionPosition>();
		// The arguments -1 and 1 are passed unchanged to getAST.
		ICompilationUnit cu = ASTManager.getASTManager().getAST(getDocument(), -1, 1);
		//we need cursor position only if request comes within UI thread. Otherwise it does not make any sense
		if (Display.getCurrent() != null)
		{
			atCursorPosition = getAtCursorPosition(cu);
		}
		List declarationList = getDeclarationList(cu);
		// find the first method declaration in the list
		for (Object object : declarationList)
		{
			if (object instanceof MethodDeclaration)
			{
				// The offset is the start of the line that holds the first method, or the line of
				// its last attached comment.
				firstMethodPosition = new InsertionPosition(FIRST_METHOD,
						getNodeStartPosition(((MethodDeclaration)object)));
				break;
			}
		}

		lastMethodPosition = getLastMethodPosition(cu);
		// When the visitor finds no method but a last position exists, the first entry reuses its
		// offset, so a last entry never appears without a first one.
		if (firstMethodPosition == null && lastMethodPosition != null)
		{
			firstMethodPosition = new InsertionPosition(FIRST_METHOD, lastMethodPosition.getOffset());
		}
		// Resulting order: first, last, cursor, then one entry per method.
		if (firstMethodPosition != null)
		{
			insertionPoints.add(firstMethodPosition);
		}
		if (lastMethodPosition != null)
		{
			insertionPoints.add(lastMethodPosition);
		}
		if (atCursorPosition != null)
		{
			insertionPoints.add(atCursorPosition);
		}

		//Create an insertion position after each method.

		for (Object object : declarationList)
		{
			if (object instanceof MethodDeclaration)
			{
				MethodDeclaration node = (MethodDeclaration)object;
				// Offset of the method's final character, e.g. start 200 and length 50 give 249.
				// The entry's name embeds the signature, which updateInsertionPosition later
				// matches by name.
				int pos = node.getStartPosition() + node.getLength() - 1;
				insertionPoints.add(new InsertionPosition("After '" + node.getSignature() + "'", pos));
			}
		}

		return insertionPoints.toArray(new InsertionPosition[insertionPoints.size()]);
	}

	/**
	 * Sorts all methods, constructors and the destructor with MembersPositionComparator and
	 * returns the end of the one that sorts last. Members the comparator ranks equal collapse into
	 * a single set entry. With no callables, the type's last child must have type code END__STATEMENT, and
	 * the result is the start of that child's line. A type with no children, or with a different
	 * last child, raises the exception.
	 */
	public InsertionPosition getLastMethodPosition(ICompilationUnit cu) throws InsertionPositionCalculationException
	{
		Set<CallableDeclaration> callables = new TreeSet<CallableDeclaration>(new MembersPositionComparator());
		callables.addAll(cu.getMethods());
		callables.addAll(cu.getConstructors());
		callables.addAll(cu.getDestructor());

		InsertionPosition lastPosition = null;
		if (callables.size() == 0)
		{
			TypeDeclaration td = cu.getTypeDeclaration();
			if (td == null)
			{
				throw new InsertionPositionCalculationException("Invalid class structure.");
			}
			List<IASTNode> children = td.getChildren();
			if (children.size() < 1)
			{
				throw new InsertionPositionCalculationException("Invalid class structure.");
			}
			IASTNode astNode = children.get(children.size() - 1);
			if (astNode.getType() != ProgressParserTokenTypes.END__STATEMENT)
			{
				throw new InsertionPositionCalculationException("Invalid class structure.");
			}
			int pos = astNode.getStartPosition();
			// A negative start yields no position here, and the loop below then has no callables
			// to visit, so null is returned.
			if (pos > -1)
			{
				try
				{
					IRegion line = getDocument().getLineInformationOfOffset(pos);
					pos = line.getOffset();
					lastPosition = new InsertionPosition(LAST_METHOD, pos);
				}
				catch (BadLocationException e)
				{
					throw new InsertionPositionCalculationException(e);
				}
			}

		}

		if (lastPosition == null)
		{
			for (CallableDeclaration callable : callables)
			{
				// Overwritten on every pass, so the last callable in comparator order wins; the
				// end is start - 1 + length, e.g. 300 and 40 give 339.
				lastPosition = new InsertionPosition(LAST_METHOD, callable.getStartPosition() - 1 + callable.getLength());
			}
			return lastPosition;
		}
		else
		{
			return lastPosition;
		}
	}

	public InsertionPosition getAtCursorPosition(ICompilationUnit cu) throws InsertionPositionCalculationException
	{
		ITextSelection selection = getTextSelection();
		// With no selection provider, offset 0 is tested instead.
		int pos = selection != null ? selection.getOffset() : 0;
		return getAtOffset(cu, pos);
	}

	/**
	 * Returns a cursor entry at pos only when pos is outside a comment partition, lies inside the
	 * type declaration, and the node there is the type itself or a node of type code EOS__DOT whose
	 * statement allows a member. That statement may be of code END__STATEMENT in a symbol-declaration block
	 * that is not of code GET or SET and, for a property method, has no next sibling. It may be of
	 * code PROPERTY__METHOD and last in its run of PROPERTY__METHOD statements, or a symbol declaration in the unit's own
	 * scope. Every other case gives null.
	 */
	public InsertionPosition getAtOffset(ICompilationUnit cu, int pos) throws InsertionPositionCalculationException
	{
		TypeDeclaration typeDecl = cu.getTypeDeclaration();

		if (typeDecl != null)
		{
			try
			{
				ITypedRegion region = getDocument().getPartition(pos);
				if (region.getType().equals("__progress_comment"))
					return null;
			}
			catch (BadLocationException e)
			{
				throw new InsertionPositionCalculationException(e);
			}

			// Bounds are shifted by one, so a type starting at 10 with length 100 accepts pos 10
			// through 108.
			if (pos > typeDecl.getStartPosition() - 1
					&& pos < typeDecl.getStartPosition() - 1 + typeDecl.getLength())
			{
				IASTNode cnode = cu.locateNode(pos, 0);
				if (cnode instanceof TypeDeclaration)
				{
					return new InsertionPosition(CURSOR_POSITION, pos);
				}
				else if (cnode.getType() == ProgressParserTokenTypes.EOS__DOT)
				// possibly we are at non DEFINE areas. Statement, expression,
				// keywords . We have to use the containing statement to
				// identify actual position
				{
					IStatement stmnt = cnode.getContainingStatement();
					if (stmnt != null)
					{
						if (stmnt.getStatementType() == ProgressParserTokenTypes.END__STATEMENT)
						{
							IBlockStatement block = stmnt.getParentBlock();
							if (block == null || block.getStatementType() == ProgressParserTokenTypes.GET
									|| block.getStatementType() == ProgressParserTokenTypes.SET)
							{
								return null;
							}
							if (block instanceof PropertyMethod)
							{
								PropertyMethod propMethod = (PropertyMethod)block;
								IASTNode sibling = propMethod.getNextSibling1();
								if (sibling != null)
									return null;
							}
							if (block instanceof ISymbolDeclaration)
							{
								return new InsertionPosition(CURSOR_POSITION, pos);
							}

						}
						else if (stmnt.getStatementType() == ProgressParserTokenTypes.PROPERTY__METHOD)
						{
							if (stmnt.getNextStatement() == null
									|| stmnt.getNextStatement().getStatementType() != ProgressParserTokenTypes.PROPERTY__METHOD)
							{
								return new InsertionPosition(CURSOR_POSITION, pos);
							}
						}
						else if ((stmnt instanceof ISymbolDeclaration)
								&& (stmnt.getContainingScope().equals(cu.getScope())))
						{
							return new InsertionPosition(CURSOR_POSITION, pos);
						}
					}
				}

			}
		}
		return null;
	}

	/**
	 * Null when the editor has no selection provider.
	 */
	private ITextSelection getTextSelection()
	{
		ISelectionProvider selectionProvider = textEditor.getSelectionProvider();
		if (selectionProvider != null)
		{
			return (ITextSelection)selectionProvider.getSelection();
		}
		return null;
	}

	/**
	 * Returns the start of the line holding the node, or the line holding its last attached
	 * comment, looked up one character before that start. For example, a comment at 120 on a line
	 * beginning at 112 looks up 119 and returns 112. A null node, or a start of 0, gives -1
	 * without a line lookup.
	 */
	public int getNodeStartPosition(AbstractDeclaration node) throws InsertionPositionCalculationException
	{
		if (node == null)
		{
			return -1;
		}
		int pos = node.getStartPosition() - 1;
		CommentGroup comments = node.getAttachedComments();
		if (comments.getComments().size() > 0)
		{
			pos = comments.getComments().get(comments.getComments().size() - 1).getStartPosition() - 1;
		}
		if (pos > -1)
		{
			try
			{
				IRegion line = getDocument().getLineInformationOfOffset(pos);
				pos = line.getOffset();
			}
			catch (BadLocationException e)
			{
				throw new InsertionPositionCalculationException(e);
			}
		}
		return pos;
	}

	/**
	 * Method declarations collected by a VisitorReference walk over the whole unit. The list is
	 * raw, so callers test each element's type.
	 */
	private List getDeclarationList(ICompilationUnit oeparser)
	{
		VisitorReference visitor = new VisitorReference();
		oeparser.accept(visitor);
		return visitor.getMethodDeclarations();
	}

	/**
	 * Picks the constructor, method or destructor with the smallest start and returns the start of
	 * its line, or its comment's line. A start of 0 is treated as unset, so a later candidate
	 * replaces it. With no callables at all it falls back to the last-method position.
	 */
	public InsertionPosition getFirstInsertionPosition(ICompilationUnit cu)
			throws InsertionPositionCalculationException
	{
		int pos = 0;
		CallableDeclaration declaration = null;
		List<CallableDeclaration> callable = new ArrayList<CallableDeclaration>();
		callable.addAll(cu.getConstructors());
		callable.addAll(cu.getMethods());
		callable.addAll(cu.getDestructor());

		if (callable.size() > 0)
		{
			for (CallableDeclaration candidate : callable)
			{
				if (pos == 0)
				{
					pos = candidate.getStartPosition();
					declaration = candidate;
				}
				if (pos > candidate.getStartPosition())
				{
					pos = candidate.getStartPosition();
					declaration = candidate;
				}
			}
			return new InsertionPosition(FIRST_METHOD, getNodeStartPosition((AbstractDeclaration)declaration));
		}
		return getLastMethodPosition(cu);
	}

	/**
	 * Re-resolves a stored position against a newly parsed document. The three fixed names are
	 * recomputed directly, and a cursor entry falls back to the first-method position when its
	 * offset no longer qualifies. Any other entry is matched by name ignoring case, then by an
	 * entry whose range includes the old offset, then by the nearest entry before it, and finally
	 * by the last-method position.
	 */
	public InsertionPosition updateInsertionPosition(InsertionPosition position)
			throws InsertionPositionCalculationException
	{
		ICompilationUnit cu = ASTManager.getASTManager().getAST(getDocument(), -1, 1);
		if (CURSOR_POSITION.equals(position.getName()))
		{
			InsertionPosition cursorPosition = getAtOffset(cu, position.getOffset());
			if (cursorPosition == null)
			{
				return getFirstInsertionPosition(cu);
			}
			else
			{
				return cursorPosition;
			}
		}
		else if (FIRST_METHOD.equals(position.getName()))
		{
			return getFirstInsertionPosition(cu);
		}
		else if (LAST_METHOD.equals(position.getName()))
		{
			return getLastMethodPosition(cu);
		}
		InsertionPosition[] newPositions = getInsertionPoints();

		for (InsertionPosition newPosition : newPositions)
		{
			if (position.getName().equalsIgnoreCase(newPosition.getName()))
			{
				return newPosition;
			}
		}
		for (InsertionPosition newPosition : newPositions)
		{
			// Position.includes is false for zero length, which every entry built by this class
			// has, so this step rarely matches.
			if (newPosition.includes(position.getOffset()))
			{
				return newPosition;
			}
		}
		// Keeps the largest offset strictly below the old one, e.g. entries at 50, 120 and 300
		// with old offset 200 select 120.
		int i = -1;
		InsertionPosition selectedPosition = null;
		for (InsertionPosition newPosition : newPositions)
		{
			if (newPosition.getOffset() < position.getOffset())
			{
				if (i < newPosition.getOffset())
				{
					i = newPosition.getOffset();
					selectedPosition = newPosition;
				}
			}
		}
		if (selectedPosition != null)
			return selectedPosition;
		return getLastMethodPosition(cu);
	}

}
