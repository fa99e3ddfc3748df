/*
 * Computes where new members should be inserted in a class type declaration open in the editor.
 * getDeclarationList dispatches on the insertion type to a handler. The handler collects AST nodes
 * of that member kind from the compilation unit. When there are none, it walks a fixed fallback
 * order of other member kinds, stores a referential offset in the matching inherited offset field,
 * and returns an empty list. getDeclarationList then drops unplaced and foreign nodes and sorts
 * the rest. getAtOffset accepts a raw cursor offset only between members inside the type body, and
 * getEndOfFilePosition gives the position just before the closing statement.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocumentExtension3;

/**
 * This class provide insertion points for a class file. 
 */
public class ClassFileInsertionPointProvider extends AbstractInsertionPointProvider {
	/**
	 * A constructor.
	 * @param type {@link InsertionType}
	 */
	public ClassFileInsertionPointProvider(IOESourceEditorActionsDataProvider textEditor, IInsertionPointProvider.InsertionType type) {
		super(textEditor, type);
	}
	
	/**
	 * A constructor.
	 * @param type {@link InsertionType}
	 */
	public ClassFileInsertionPointProvider(IInsertionPointProvider.InsertionType type) {
		super(type);
	}

	/**
	 * Handles {@link InsertionType#CONSTRUCTOR} type
	 * @return
	 */
	private List<IASTNode> handleConstructorType(){
		// Returns the constructor nodes when there are any. Otherwise it tries properties, events,
		// methods and then the destructor, each added to a still empty list. Properties and events
		// store the last position of the last sorted node in the constructor offset, so a new
		// constructor goes after them. Methods and the destructor store the start of the first
		// sorted node, so it goes before them.
		List<IASTNode> tmp = new ArrayList<IASTNode>();
		
		tmp.addAll(getCompilationUnit().getConstructors());
		removeIncludeAndInvalidNodes(tmp);
		
		if(isEmptyList(tmp)){
			try {
				tmp.addAll(getCompilationUnit().getProperties());
				removeIncludeAndInvalidNodes(tmp);
				
				if(isEmptyList(tmp)){
					tmp.addAll(getCompilationUnit().getEvents());
					removeIncludeAndInvalidNodes(tmp);
					
					if(isEmptyList(tmp)){
						tmp.addAll(getCompilationUnit().getMethods());
						removeIncludeAndInvalidNodes(tmp);
						
						if(isEmptyList(tmp)){
							tmp.addAll(getCompilationUnit().getDestructor());
							removeIncludeAndInvalidNodes(tmp);
							
							if(!isEmptyList(tmp)){
								Collections.sort(tmp, comparator);
								
								constructorReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
							}
						}else{
							Collections.sort(tmp, comparator);
							
							constructorReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
						}
					}else{
						Collections.sort(tmp, comparator);
						
						constructorReferentialStartPositionOffset.setOffset(getNodeLastPosition(tmp.get(tmp.size() - 1)));
					}
				}else{
					Collections.sort(tmp, comparator);
					
					constructorReferentialStartPositionOffset.setOffset(getNodeLastPosition(tmp.get(tmp.size() - 1)));
				}
			} catch (InsertionPositionCalculationException e) {	
				// A failed position calculation stores -1 instead of throwing, so this handler
				// never passes the exception on.
				constructorReferentialStartPositionOffset.setOffset(-1);
			}
		
			// The fallback nodes only served to locate the offset, so they are cleared and are not
			// offered as constructor declarations.
			tmp.clear();
			return tmp;
		}
		
		return tmp;
	}

	
	
	/**
	 * Handles {@link InsertionType#DESTRUCTOR} type
	 * @return
	 */
	private List<IASTNode> handleDestructorType() throws InsertionPositionCalculationException{
		// Collects every member kind except the destructor and stores the last position of the
		// last sorted node in the destructor offset, so a new destructor goes after all other
		// members. The returned list is always empty. Here a failed calculation is not caught and
		// reaches the caller.
		List<IASTNode> tmp = new ArrayList<IASTNode>();
		
		tmp.addAll(getCompilationUnit().getConstructors());
		tmp.addAll(getCompilationUnit().getMethods());
		tmp.addAll(getCompilationUnit().getVariables());
		tmp.addAll(getCompilationUnit().getProperties());
		tmp.addAll(getCompilationUnit().getEvents());
		
		removeIncludeAndInvalidNodes(tmp);
		Collections.sort(tmp, comparator);
		
		// With no members at all, the destructor offset keeps its previous value.
		if(!isEmptyList(tmp)){
			destructorReferentialStartPositionOffset.setOffset(getNodeLastPosition(tmp.get(tmp.size() - 1)));
		}
		
		
		
		tmp.clear();
		return tmp;
	}
	
	/**
	 * Handles {@link InsertionType#METHOD} type
	 * @return
	 */
	private List<IASTNode> handleMethodType() throws InsertionPositionCalculationException{
		// Returns the method nodes when there are any. Otherwise constructors, properties and
		// events each give the last position of their last sorted node, and the destructor gives
		// the start of its first node. Only the destructor fallback turns a failed calculation
		// into -1; a failure in the other fallbacks reaches the caller.
		List<IASTNode> tmp = new ArrayList<IASTNode>();
		
		tmp.addAll(getCompilationUnit().getMethods());
		removeIncludeAndInvalidNodes(tmp);
		
		if(isEmptyList(tmp)){
			tmp.addAll(getCompilationUnit().getConstructors());
			removeIncludeAndInvalidNodes(tmp);
			
			if(isEmptyList(tmp)){
				tmp.addAll(getCompilationUnit().getProperties());
				removeIncludeAndInvalidNodes(tmp);
				
				if(isEmptyList(tmp)){
					tmp.addAll(getCompilationUnit().getEvents());
					removeIncludeAndInvalidNodes(tmp);
					
					if(isEmptyList(tmp)){
						tmp.addAll(getCompilationUnit().getDestructor());
						removeIncludeAndInvalidNodes(tmp);
						
						if(!isEmptyList(tmp)){
							try{
								Collections.sort(tmp, comparator);
								methodReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
							}catch(InsertionPositionCalculationException e){
								methodReferentialStartPositionOffset.setOffset(-1);
							}
						}
					}else{
						Collections.sort(tmp, comparator);
						methodReferentialStartPositionOffset.setOffset(getNodeLastPosition(tmp.get(tmp.size() - 1)));
					}
				}else{
					Collections.sort(tmp, comparator);
					methodReferentialStartPositionOffset.setOffset(getNodeLastPosition(tmp.get(tmp.size() - 1)));
				}
			}else{
				Collections.sort(tmp, comparator);
				methodReferentialStartPositionOffset.setOffset(getNodeLastPosition(tmp.get(tmp.size() - 1)));
			}
		
			tmp.clear();
			return tmp;
		}
		
		return tmp;
	}
	
	/**
	 * Handles {@link InsertionType#EVENT} type
	 * @return
	 */
	private List<IASTNode> handleEventType() throws InsertionPositionCalculationException{
		// Returns the event nodes sorted when there are any. Otherwise it tries properties,
		// constructors, methods and the destructor in that order, and each stores the start of its
		// first sorted node, so a new event goes before them. A failure becomes -1 only from the
		// constructor fallback on; a failure in the property fallback reaches the caller.
		List<IASTNode> tmp = new ArrayList<IASTNode>();
		
		tmp.addAll(getCompilationUnit().getEvents());
		removeIncludeAndInvalidNodes(tmp);
		
		if(isEmptyList(tmp)){
			tmp.addAll(getCompilationUnit().getProperties());
			removeIncludeAndInvalidNodes(tmp);
			
			if(isEmptyList(tmp)){
				tmp.addAll(getCompilationUnit().getConstructors());
				removeIncludeAndInvalidNodes(tmp);
				
				try{
					if(isEmptyList(tmp)){
						tmp.addAll(getCompilationUnit().getMethods());
						removeIncludeAndInvalidNodes(tmp);
						
						if(isEmptyList(tmp)){
							tmp.addAll(getCompilationUnit().getDestructor());
							removeIncludeAndInvalidNodes(tmp);
							
							if(!isEmptyList(tmp)){
								Collections.sort(tmp, comparator);
								eventReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
							}
						}else{
							Collections.sort(tmp, comparator);
							eventReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
						}
					}else{
						Collections.sort(tmp, comparator);
						eventReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
					}
				}catch(InsertionPositionCalculationException e){
					eventReferentialStartPositionOffset.setOffset(-1);
				}
			}else{
				Collections.sort(tmp, comparator);
				eventReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
			}
			
			tmp.clear();
			return tmp;
		}else{
			Collections.sort(tmp, comparator);
		}
					
		return tmp;
	}
	
	/**
	 * Handles {@link InsertionType#PROPERTY} type
	 * @return
	 */
	private List<IASTNode> handlePropertyType(){
		// The fallback order is events, constructors, methods, destructor. Events use the end of
		// the last sorted node and the rest use the first start. A -1 offset marks a failed
		// calculation.
		List<IASTNode> tmp = new ArrayList<IASTNode>();
		
		tmp.addAll(getCompilationUnit().getProperties());
		removeIncludeAndInvalidNodes(tmp);
		
		if(isEmptyList(tmp)){
			tmp.addAll(getCompilationUnit().getEvents());
			removeIncludeAndInvalidNodes(tmp);
			
			try{
				if(isEmptyList(tmp)){
					tmp.addAll(getCompilationUnit().getConstructors());
					removeIncludeAndInvalidNodes(tmp);
					
					if(isEmptyList(tmp)){
						tmp.addAll(getCompilationUnit().getMethods());
						removeIncludeAndInvalidNodes(tmp);
						
						if(isEmptyList(tmp)){
							tmp.addAll(getCompilationUnit().getDestructor());
							removeIncludeAndInvalidNodes(tmp);
							
							if(!isEmptyList(tmp)){
								Collections.sort(tmp, comparator);
								propertyReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
							}
						}else{
							Collections.sort(tmp, comparator);
							propertyReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
						}
					}else{
						Collections.sort(tmp, comparator);
						propertyReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
					}
				}else{
					Collections.sort(tmp, comparator);
					propertyReferentialStartPositionOffset.setOffset(getNodeLastPosition(tmp.get(tmp.size() - 1)));
				}
			}catch(InsertionPositionCalculationException e){
				propertyReferentialStartPositionOffset.setOffset(-1);
			}
			
			tmp.clear();
			return tmp;
		}else{
			// When properties exist they are returned sorted and no offset is set.
			Collections.sort(tmp, comparator);
		}
			
		return tmp;
	}
	
	/**
	 * Handles {@link InsertionType#FIELD} type
	 * @return
	 */
	private List<IASTNode> handleFieldType(){
		// Works like the property handler but starts from variables. Events give the last position
		// of their last sorted node, while constructors, methods and the destructor give the start
		// of their first. Results go into the field offset, with -1 on a failed calculation, and
		// the list is emptied once a fallback is used.
		List<IASTNode> tmp = new ArrayList<IASTNode>();
		
		tmp.addAll(getCompilationUnit().getVariables());
		removeIncludeAndInvalidNodes(tmp);
		
		if(isEmptyList(tmp)){
			tmp.addAll(getCompilationUnit().getEvents());
			removeIncludeAndInvalidNodes(tmp);
			
			try{
				if(isEmptyList(tmp)){
					tmp.addAll(getCompilationUnit().getConstructors());
					removeIncludeAndInvalidNodes(tmp);
					
					if(isEmptyList(tmp)){
						tmp.addAll(getCompilationUnit().getMethods());
						removeIncludeAndInvalidNodes(tmp);
						
						if(isEmptyList(tmp)){
							tmp.addAll(getCompilationUnit().getDestructor());
							removeIncludeAndInvalidNodes(tmp);
							
							if(!isEmptyList(tmp)){
								Collections.sort(tmp, comparator);
								fieldReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
							}
						}else{
							Collections.sort(tmp, comparator);
							fieldReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
						}
					}else{
						Collections.sort(tmp, comparator);
						fieldReferentialStartPositionOffset.setOffset(getNodeStartPosition(tmp.get(0)));
					}
				}else{
					Collections.sort(tmp, comparator);
					fieldReferentialStartPositionOffset.setOffset(getNodeLastPosition(tmp.get(tmp.size() - 1)));
				}
			}catch(InsertionPositionCalculationException e){
				fieldReferentialStartPositionOffset.setOffset(-1);
			}
			
			tmp.clear();
			return tmp;
		}else{
			Collections.sort(tmp, comparator);
		}
		
		return tmp;
	}
	
	/**
	 * Calculates an {@link InsertionPosition} for a given offset
	 * @param pos the offset
	 * @return an {@link InsertionPosition} or null
	 */
	@Override
	protected InsertionPosition getAtOffset(int pos) throws InsertionPositionCalculationException {
		// The offset qualifies only when there is a type declaration, the offset is not in a
		// comment partition, it lies inside the type body before the closing statement, and it is
		// not within an outline node. Every other case gives null.
		TypeDeclaration typeDecl = getCompilationUnit().getTypeDeclaration(); 
		if (typeDecl!=null) {
			try {
				if (getDocument() instanceof IDocumentExtension3) {
					String type = ((IDocumentExtension3)getDocument())
							.getPartition("__abl_partitioning", pos, false)
							.getType();
					if(type.equals("__progress_comment")) {
						return null;
					}
				}
			} catch (BadLocationException e) {
				// A bad offset or an unknown partitioning yields null rather than an exception.
				return null;
			} catch (BadPartitioningException e) {
				return null;
			}
			
			// find the child node that opens the type body
			int typeBodyStartPosition=-1;
			IASTNode child = typeDecl.getFirstChild1();
			while (child!=null) {
				// Node types EOS__COLON and EOS__DOT are taken as the start of the type body. Without either
				// one, no offset qualifies.
				if (child.getType()==ProgressParserTokenTypes.EOS__COLON || 
				    child.getType()==ProgressParserTokenTypes.EOS__DOT) {
					typeBodyStartPosition = child.getStartPosition();
					break;
				}
				child=child.getNextSibling1();
				
			}
			
			// Offsets up to one character before the body start are accepted. With the body start
			// at 50, offset 49 passes and 48 returns null.
			if(typeBodyStartPosition==-1 || (pos<(typeBodyStartPosition - 1) )){
				return null;
			}
			
			// no insertion after the closing statement of the type
			IStatement ls = typeDecl.getLastChildStatement();
			// Statement type END__STATEMENT is taken as the closing statement. Offsets past one character
			// before it are rejected, and a start of 0 turns this check off.
			if(ls!=null && ls.getStatementType()==ProgressParserTokenTypes.END__STATEMENT && 
			   ls.getStartPosition()>0 && pos>ls.getStartPosition()-1) {
				return null;
			}
			
			// If the node at the offset is the type declaration itself, or has no containing
			// outline node, the cursor lies between members and the raw offset is offered. An
			// offset inside a member falls through to null.
			IASTNode cnode = getCompilationUnit().locateNode(pos,0);
			if (cnode instanceof TypeDeclaration) {
				return new InsertionPosition("Cursor position", pos);
			}
			IASTNode outlineNode = cnode.getContainingOutlineNode();
			if (outlineNode == null) {
				return new InsertionPosition("Cursor position", pos);
			}
		}
		return null;
	}
	
	@Override
	public List<IASTNode> getDeclarationList() throws InsertionPositionCalculationException {
				return getDeclarationList(getType());		
	}

	
	/**
	 * Returns a list of valid nodes for a given {@link InsertionType}.
	 * @param type the insertion type
	 * @return a list of {@link IASTNode}. The list is sorted in ascending order.
	 * @throws InsertionPositionCalculationException if the insertion point cannot be determined
	 */
	@Override
	protected List<IASTNode> getDeclarationList(IInsertionPointProvider.InsertionType type) throws InsertionPositionCalculationException{
		// A null compilation unit or an unhandled type leaves this list empty.
		List<IASTNode> returnedList = new ArrayList<IASTNode>();
		
		if(getCompilationUnit() != null){
			switch(type){
			case PROPERTY:
				returnedList = handlePropertyType();
				break;
			case CONSTRUCTOR:
				returnedList = handleConstructorType();
				break;
			case METHOD:
				returnedList = handleMethodType();
				break;
			case DESTRUCTOR:
				returnedList = handleDestructorType();
				break;
			case EVENT:
				returnedList = handleEventType();
				break;
			case FIELD:
				returnedList = handleFieldType();
				break;
			default:
				break;
			}
		}


		// Nodes outside the main file, or with a start position below 1, are dropped so they are
		// never offered as insertion anchors.
		Iterator<IASTNode> iterator = returnedList.iterator();
		while(iterator.hasNext()){
			IASTNode node = iterator.next();
			if(!node.isTokenInMainFile() || node.getStartPosition() < 1){
				iterator.remove();
			}
		}
		
		//sort returnedList
		Collections.sort(returnedList, comparator);
		
		return returnedList;
	}
	
	
	/**
	 * Calculates the insertion end point.
	 * @return the position before the closing statement of the {@link TypeDeclaration}, or the end of file position of the superclass if there is none.
	 * @throws InsertionPositionCalculationException  if the insertion point cannot be determined
	 */
	@Override
	protected int getEndOfFilePosition() throws InsertionPositionCalculationException{
		
		// Without a compilation unit the superclass position is used.
		if(getCompilationUnit() == null){
			return super.getEndOfFilePosition();
		}
		
		int pos = -1;
		TypeDeclaration td = getCompilationUnit().getTypeDeclaration();
		if (td!=null ) {
			List<IASTNode> children = td.getChildren();
			if(children.size()>=1){
				// Only a last child of type END__STATEMENT gives a position, one before its start. For
				// example, a start of 200 gives 199. A negative result falls back to the
				// superclass.
				IASTNode astNode = children.get(children.size()-1);
				if(astNode.getType()==ProgressParserTokenTypes.END__STATEMENT){
					pos = astNode.getStartPosition();
					pos--;
				}
			} 
		}
	
		return pos < 0 ? super.getEndOfFilePosition() : pos; 
	}
	
	@Override
	protected boolean isAlphabeticalOrderAllowed() {	
		// Only the constructor type disallows alphabetical ordering; every other type allows it.
		switch(getType()){
		case CONSTRUCTOR:
			return false;
		default:
		}
		
		return true;
	}
}
