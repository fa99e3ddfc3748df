/*
 * Models a dataset declaration node and reads its parts from the direct children of the node.
 * getTables and getBufferNames both scan the first child of type 233 for its type-184 table-name
 * children. getTables resolves each name through the compilation unit's symbol table to a
 * declaration node. createRelations builds a Relation from each type-553 child, using the same
 * table lookup and a column list assembled from tokens. Relations are built on the first
 * getRelations call and then reused, and the serialize name is cached once a lookup finds one.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatasetDeclaration extends AbstractDeclarationStatement
{
	/**
	 * Built by getRelations only while null, so the tree is parsed into relations once and later
	 * calls return the same list.
	 */
	private volatile List<Relation> relations = null;

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null while no serialize name is found, so each getSerializeName call repeats the child
	 * lookup until one is.
	 */
	private String serializeName = null;

	/**
	 * One relation between exactly two temp-table declarations. createRelations assigns table1,
	 * table2 and relColumnList directly after construction, so a no-arg instance keeps null tables
	 * and an empty column list.
	 */
	public class Relation {
    private String name = "";
    
    private TemptableDeclaration table1;
    
    private TemptableDeclaration table2;
    
    private List relColumnList = new ArrayList();

    private IASTNode relationNode;

    /**
     * Stays true for the no-arg constructor; the two-argument constructor overwrites it.
     */
    private boolean hasUserProvidedName = true;

		public Relation()
    {
    }
		
    /**
     * The name is read from the identifier child when the node carries one with a first child;
     * otherwise it stays empty.
     */
    public Relation(IASTNode relationNode, boolean hasUserProvidedName) {
      this.relationNode = relationNode;
      if (relationNode.getChildFirstLevel(144) != null && relationNode.getChildFirstLevel(144).getFirstChild1() != null)
        name = relationNode.getChildFirstLevel(144).getFirstChild1().getText();
      this.hasUserProvidedName = hasUserProvidedName;
    }

    /**
     * @return true if user provided a name in the dataset's data-relation definition
     */
    public boolean hasUserProvidedName() {
      return hasUserProvidedName;
    }
    
    public IASTNode getRelationNode() {
      return relationNode;
    }
    
    public String getName() {
      return name;
    }
    
    public TemptableDeclaration getTable1() {
      return table1;
    }
    
    public TemptableDeclaration getTable2() {
      return table2;
    }
    
    public List getRelationColumnList() {
      return relColumnList;
    }
    
    /**
     * @return true if this relation is recursive
     */
    public boolean isRecursive() {

    	// True exactly when the relation node has a direct child of type 886.
    	IASTNode recursive = relationNode.getChildFirstLevel(886);
      if(recursive != null){
      	return true;
      }
      return false;
    }
    
    public boolean isNested() {
    	
    	// True exactly when the relation node has a direct child of type 884.
    	IASTNode recursive = relationNode.getChildFirstLevel(884);
      if(recursive != null){
       	return true;
      }
      return false; 
    }

    public boolean isNotActive() {
    	
    	// True exactly when the relation node has a direct child of type 885.
    	IASTNode active = relationNode.getChildFirstLevel(885);
      if(active != null){
       	return true;
      }
      return false;
    }

  }
	
	public void accept(ASTVisitor visitor)
	{
		// When visit returns false, or the visitor sets done during visit, the children are
		// skipped, but postVisit still runs whenever preVisit accepted the node.
		if (!visitor.done) {
			if (visitor.preVisit(this)) {
				boolean visitChildren = visitor.visit(this);
				if (!visitor.done && visitChildren) {
					acceptChildren(visitor, this);
				}
				visitor.postVisit(this);
			}
		}
	}


	/**
	 * Get the temptable declarations for this dataset
	 * 
	 * @return List of temptable declarations for dataset defined via for name_list
	 */
	@SuppressWarnings("unchecked")
	public List getTables()
	{
		List tables = new ArrayList();
		
		// find the FOR child
		IASTNode child = getFirstChild1();
		// Only the first type-233 child is used; without one the result is an empty list.
		while (child != null) {
			if (child.getType() == 233) {
				tables = getForTables(child);
				break;
			}			
			child = child.getNextSibling1();
		}
		
		return tables;
	}
	
  private List getForTables(IASTNode fNode) {
		List tables = new ArrayList();
		
		// collect the table names among the children
		IASTNode child = fNode.getFirstChild1();
		while (child != null) {
			if (child.getType() == 184) {
				IASTNode table = child;
				// Every type-184 child is cast to TableName, so this code relies on nodes of that
				// type being TableName instances.
				String fname = ((TableName)table).getName();
				
				// When the symbol or either parent is missing, the TableName node itself is added.
				// The list can therefore mix declarations and name nodes, which is why
				// createRelations checks instanceof.
				Symbol sym = getCompilationUnit().getSymbolTable().findSymbol(fname);
				if (sym != null) {
					// the declaration is the grandparent of the symbol's containing node
					IASTNode node = sym.getContainingNode();
					if (node != null) {
						node = node.getParent();
						if (node != null) {
							table = node.getParent();
						}
					}
				}
				tables.add(table);				
			} 
			child = child.getNextSibling1();
		}
		return tables;
	}
  
  public boolean isReferenceOnly() {
    // Only the presence of a child of type 552 decides the result.
    IASTNode child = this.getChild(552);
    if(child != null) {
      return true;
    }
    return false;
  }

	public List<Relation> getRelations() {
	  if(relations == null) {
	    relations = createRelations();
	  }
		return relations;
	}
	
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		
		sb.append(" FOR ");
		List tables = getTables();
		// Each entry is followed by a space and the trailing one is trimmed, so dataset "ds" with
		// tables tt1 and tt2 gives "ds FOR tt1 tt2".
		Iterator iter = tables.iterator();
		while (iter.hasNext()) {
			IASTNode element = (IASTNode) iter.next();
			sb.append(element.getName());
			sb.append(" ");
		}
		return sb.toString().trim();
	}


	@Override
	public int getDeclarationType()
	{
		return 520;
	}

	/**
	 * Walks the same children as getTables but returns the raw names without a symbol lookup, so
	 * names that cannot be resolved still appear.
	 */
	public String[] getBufferNames() {
		List<String> buffers = new ArrayList<String>();
		
		// find the FOR child
		IASTNode forNode = null;
		IASTNode child = getFirstChild1();
		while (child != null) {
			if (child.getType() == 233) {
				forNode = child;
				break;
			}			
			child = child.getNextSibling1();
		}
		if (forNode != null) {
			child = forNode.getFirstChild1();
			while(child != null) {
				if(child.getType() == 184) {
					IASTNode buffer = child;
					buffers.add(buffer.getName());
				}
				child = child.getNextSibling1();
			}
		}
		return buffers.toArray(new String[0]);
	}
	
	private List<Relation> createRelations()
	{
		List<Relation> newRelations = new ArrayList<Relation>();
		IASTNode child = getFirstChild1();
		IASTNode child2;
		IASTNode child3;
		while (child != null) {			
			if (child.getType() == 553) {
			    child2 = child.getFirstChild1();
			    String relationName = null;
			    Object[] tables = null;
			    List fieldList = new ArrayList();
			    while (child2 != null) {
				if (child2.getType() == 233) {
				    tables = getForTables(child2).toArray();
				} else if (child2.getType() == 875) {
				    // The buffer collects one column name from the tokens. A type-144 part appends
				    // its name, a type-57 token appends ".", and a type-55 or type-52 token stores
				    // the name and clears the buffer. For example, a, 57, b, 55 stores "a.b".
				    // Parts after the last such token are never stored.
				    StringBuilder fieldNameBuf = new StringBuilder();
				    child3 = child2.getFirstChild1();
				    while (child3 != null) {
					if (child3.getType() == 144) {
					    if (child3.getName() != null)
						fieldNameBuf.append(child3.getName());
					} else if (child3.getType() == 57){
					    fieldNameBuf.append(".");
					} else if (child3.getType() == 55 || child3.getType() == 52) {
					    fieldList.add(fieldNameBuf.toString());
					    fieldNameBuf.setLength(0);
					}
					child3 = child3.getNextSibling1();
				    }
				} else if (child2.getType() == 144 && child2.getFirstChild1() != null){ 
				    // This name only decides the hasUserProvidedName flag; the Relation
				    // constructor reads its own name from the same child type.
				    relationName = child2.getFirstChild1().getText();
				}
				child2 = child2.getNextSibling1();
			    }			
			    // A relation child is dropped unless its table list resolved to exactly two
			    // TemptableDeclaration instances.
			    if(tables != null && tables.length ==2 && tables[0] instanceof TemptableDeclaration && tables[1] instanceof TemptableDeclaration) {
					Relation rel = new Relation(child, relationName != null);
			        newRelations.add(rel);			
			        rel.table1 = (TemptableDeclaration)tables[0];
			        rel.table2 = (TemptableDeclaration)tables[1];
			        rel.relColumnList = fieldList;	
			        
				}
			}
			child = child.getNextSibling1();
		}
		return newRelations;    
	}
	
	public String getSerializeName() {
		if (serializeName == null) {
			serializeName = retrieveSerializeName();
			if (serializeName != null) {
				return serializeName;
			}
		}
		
		return serializeName;
	}

	private String retrieveSerializeName() {
		IASTNode child = getChild(343);
		if (child != null) {
			IASTNode nextSibling1 = child.getNextSibling1();
			// Takes the quoted-string sibling after the type-343 child and removes its first and
			// last characters, so the text "orders" in quotes becomes orders.
			if (nextSibling1 != null && nextSibling1.getType() == 50) {
				String value = nextSibling1.getText();
				if (value != null && value.trim().length() > 0) {
					value = value.substring(1, value.length() - 1); //remove quotes
					
					return value;
				}
			} 
		}
		
		return null;
	}
}
