/*
 * Classifies a reconciler dirty region against the current compilation unit's AST and holds the
 * state used to repair that AST incrementally. AST positions run one ahead of document offsets, so
 * lookups add 1 and conversions back subtract 1. initialize() finds the token or node at the edit
 * and handles edits inside comments or strings by setting DamageSummaryStatus and returning early.
 * Otherwise it records the dirty, start and end statements, logs the offset shift and passes
 * itself to the damage computer. computeOldASTBalance and processEffectiveDamageRegion count block
 * openings and END statements on each side so isRepairBalanced can compare them.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.VisitorGeneric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.DirtyRegion;

public class ABLDirtyRegionContext implements ITypedRegion {
    /**
     * Codes stored in DamageSummaryStatus; within this class only the comment and string codes are
     * assigned, and 0 means unclassified.
     */
    public static final int InsertInStatement = 1;
    public static final int InsertInBlock = 2;
    public static final int InsertWhitespaceInBlock = 3;
    public static final int InsertInString = 4;
    public static final int InsertInComment = 5;
    public static final int InsertInStringBoundary = 6;
    public static final int InsertInCommentBoundary = 7;
    public static final int RemoveWhitespaceInBlock = 10;
    public static final int RemoveCompleteInSingleBlock = 11;
    public static final int RemoveInSingleBlock = 12;
    public static final int RemoveInSingleStatement = 13;
    public static final int RemoveMultipleStatements = 14;
    public static final int RemoveInString = 15;
    public static final int RemoveInComment = 16;
    public static final int RemoveInStringBoundary = 17;
    public static final int RemoveInCommentBoundary = 18;
    public static final int ChangeInBlockBoundary = 19;
    public static final int ChangeInBlock = 20;
    
    /**
     * Receives this context at the end of initialize once the dirty statement and offset
     * adjustment are recorded.
     */
    private IDamageRegionComputer fDamageComputer = new DefaultEffectiveDamage();
    
    protected int DamageSummaryStatus = 0;
    
    private DirtyRegion fDirtyRegion;
    protected ICompilationUnit fCU=null;
    protected IDocument fDocument;
    private IASTContext fContext;
    /**
     * Document region that processEffectiveDamageRegion reads and reparses, so it must be set
     * before that call.
     */
    protected IRegion effectiveDamageRegion = null;
    protected String newText =null;
    protected ICompilationUnit newASTFragment = null;
    /**
     * Block balances use opposite signs: the old walk counts -1 per block and +1 per END, the new
     * fragment +1 per block and -1 per END, so an unchanged structure sums to zero.
     */
    protected int newASTBlockBalance = 0;
    protected int newASTPartitionBalance = 0;
    protected int oldASTBlockBalance = 0;
    /**
     * Filled by computeOldASTBalance in walk order and later detached by releaseOldStatements.
     */
    protected List<IStatement> oldStatements = new ArrayList<IStatement>();
    
    protected IASTNode dirtyNode = null;
    protected IASTToken dirtyToken = null;
    protected IStatement dirtyStatement = null;
    protected IStatement startRemoveStatement=null;
    protected IStatement endRemoveStatement=null;
    
    protected IStatement prevHealthyStatement=null;
    protected IStatement nextHealthyStatement=null;
    
    protected IASTNode defaultSyncNode = null;
    /**
     * Set when the old walk passes a block or a counted END; it makes isRepairBalanced false even
     * if the balances cancel.
     */
    private boolean fBlockBoundary=false;
    
    /**
     * Key is an AST position and value is the shift that applies from that position on;
     * getOffsetAdjustment sums all keys up to a position.
     */
    private SortedMap<Integer,Integer> fOffsetMap = new TreeMap<Integer,Integer>();

    public ABLDirtyRegionContext(DirtyRegion region, IDocument doc, IASTContext astcontext, ICompilationUnit cu) {
        this.fDirtyRegion = region;
        this.fDocument = doc;
        this.fContext = astcontext;
        this.fCU = cu;
    }

    public void initialize() {
        /*
          Determine root removed node
         */
        if(getType()=="__remove") {
            // The whole removed span is looked up, so a removal lying entirely inside one comment
            // or string token is classified without touching statements.
            dirtyToken = fCU.locateToken(getOffset()+1,getLength(), true);
            if(dirtyToken!=null) {
                if(dirtyToken.getType()==ProgressParserTokenTypes.ML__COMMENT 
                   || dirtyToken.getType()==ProgressParserTokenTypes.SL__COMMENT) {
                    DamageSummaryStatus = RemoveInComment;
                    // Removals reaching into the first or last two characters of the comment count
                    // as boundary edits; e.g. token start 11 length 10 and a removal at offset 10
                    // gives 11 < 13, so RemoveInCommentBoundary.
                    if(getOffset()+1<(dirtyToken.getTokenStart()+2) ||
                       getOffset()+getLength()+1>(dirtyToken.getTokenStart()+dirtyToken.getTokenLength()-2))
                        DamageSummaryStatus=RemoveInCommentBoundary;
                    return;
                }
                if(dirtyToken.getType()==ProgressParserTokenTypes.QUOTED__STRING) {
                    DamageSummaryStatus = RemoveInString;
                    // A removal that starts exactly at the string's first position or ends exactly
                    // at its end position touches a quote and is a boundary edit.
                    if(getOffset()+1==(dirtyToken.getTokenStart()) ||
                       getOffset()+getLength()+1==(dirtyToken.getTokenStart()+dirtyToken.getTokenLength()))
                        DamageSummaryStatus=RemoveInStringBoundary;
                    return;
                }
            }

            // dirtyNode covers the whole removed span, while removeStart and removeEnd are
            // zero-length lookups at its two ends.
            dirtyNode = fCU.locateNode(getOffset()+1, getLength());
            IASTNode removeStart = fCU.locateNode(getOffset()+1, 0);
            IASTNode removeEnd = fCU.locateNode(getOffset()+getLength()+1, 0);

            // Each end is mapped to a statement, either the node itself or its containing
            // statement, giving the range computeOldASTBalance walks.
            if(removeEnd!=null) {
                if(removeEnd.isStatement())
                    endRemoveStatement = (IStatement)removeEnd;
                else
                    endRemoveStatement = removeEnd.getContainingStatement();
            }

            if(removeStart!=null) {
                if(removeStart.isStatement())
                    startRemoveStatement = (IStatement)removeStart;
                else
                    startRemoveStatement = removeStart.getContainingStatement();
            }
        } else {
            // Inserts use a zero-length lookup at the insertion point; only multi-line comments
            // are classified here.
            dirtyToken = fCU.locateToken(getOffset()+1,0, true);
            if(dirtyToken!=null) {
                if(dirtyToken.getType()==ProgressParserTokenTypes.ML__COMMENT) {
                    DamageSummaryStatus = InsertInComment;
                    if(getOffset()+1<(dirtyToken.getTokenStart()+2) ||
                       getOffset()+getLength()+1>(dirtyToken.getTokenStart()+dirtyToken.getTokenLength()-2))
                        DamageSummaryStatus=InsertInCommentBoundary;
                    return;
                }
                if(dirtyToken.getType()==ProgressParserTokenTypes.QUOTED__STRING) {
                    DamageSummaryStatus = InsertInString;
                    // Inserting at the string's first position or exactly at its end position
                    // counts as a string boundary edit.
                    if(getOffset()+1==(dirtyToken.getTokenStart()) ||
                       getOffset()+1==(dirtyToken.getTokenStart()+dirtyToken.getTokenLength()))
                        DamageSummaryStatus=InsertInStringBoundary;
                    return;
                }
            }

            dirtyNode = fCU.locateNode(getOffset()+1, 0);
        }
            
        // With no node found there is no dirty statement, no offset adjustment and no damage
        // computation.
        if(dirtyNode==null) return;
        
        if(dirtyNode.isStatement()) {
            dirtyStatement = (IStatement)dirtyNode;
        } else {
            dirtyStatement = dirtyNode.getContainingStatement();
        }
            
        if(DamageSummaryStatus!=RemoveInComment 
            && DamageSummaryStatus!=RemoveInString 
            && DamageSummaryStatus!=InsertInComment 
            && DamageSummaryStatus!=InsertInString) {
            // Inserts shift by +length and removals by -length; e.g. a 3-character removal at
            // offset 9 records -1 at AST positions 10, 11 and 12.
            addOffsetAdjustment(getOffset()+1, getLength() * ((getType()=="__insert")?1:-1));
            fDamageComputer.compute(this);
        }
    }

    /**
     * isRepairBalanced returns true if the oldAST and newAST block balances cancel out
     * and no block boundary was touched
     */
    public boolean isRepairBalanced() {
        if((oldASTBlockBalance+newASTBlockBalance==0) && !fBlockBoundary) 
            return true;
        else
            return false;
    }

    /**
     * Walks from startRemoveStatement in document order until a statement starts past the end of
     * endRemoveStatement. It descends into each block and, after an END, resumes at the statement
     * following the END's parent block. endRemoveStatement must be non-null whenever
     * startRemoveStatement is. Example: removing a whole DO ... END gives -1 then +1, a balance of
     * 0, but fBlockBoundary is set.
     */
    protected void computeOldASTBalance() {
        IStatement oldStatement = startRemoveStatement;
        while(oldStatement!=null &&
            oldStatement.getStartPosition()<=(endRemoveStatement.getStartPosition()+endRemoveStatement.getLength())) {
            oldStatements.add(oldStatement);
            if(oldStatement instanceof IBlockStatement) {
                oldASTBlockBalance--;
                fBlockBoundary = true;
                oldStatement = ((IBlockStatement)oldStatement).getFirstChildStatement();
            }
            else if(oldStatement.getStatementType()==ProgressParserTokenTypes.END__STATEMENT) {
                // END statements at position 0 or below are walked past but not counted.
                if (oldStatement.getStartPosition()>0) {
                    oldASTBlockBalance++;
                    fBlockBoundary = true;
                }
                oldStatement = oldStatement.getParentBlock().getNextStatement();
            } else {
                oldStatement = oldStatement.getNextStatement();
            }
        }
    }
    
    /**
     * Unlinks each collected statement from its parent and siblings; meaningful only after
     * computeOldASTBalance has filled oldStatements.
     */
    protected void releaseOldStatements() {
        for(IStatement oldstmt : oldStatements) {
            ((ASTNode)oldstmt).setParent(null);
            ((ASTNode)oldstmt).setPrevSibling(null);
            ((ASTNode)oldstmt).setNextSibling1(null);
        }
    }

    

    /**
     * Tests a document offset against a statement's span converted from AST positions. For a block
     * with children only the header, from its start up to its first child, counts. Otherwise the
     * span is inclusive of the offset just past the end: start 11 length 5 accepts offsets 10 to
     * 15.
     */
    protected boolean isStatementParticipant(int position, IStatement stmt) {
        if(stmt instanceof IBlockStatement) {
            IStatement first = ((IBlockStatement)stmt).getFirstChildStatement();
            if(first!=null) {
                if(stmt.getStartPosition()-1<=position && position<first.getStartPosition()-1) {
                    return true;
                } else
                    return false;
            }            
        } 
        if(stmt.getStartPosition()-1<=position && position<=(stmt.getStartPosition()+stmt.getLength()-1)) {
            return true;
        }   else
            return false;
    }


    protected void processEffectiveDamageRegion() throws BadLocationException {
        // Throws BadLocationException if the effective region lies outside the document.
        newText = fDocument.get(effectiveDamageRegion.getOffset(),effectiveDamageRegion.getLength());
        newASTFragment = getASTFragment(newText, effectiveDamageRegion.getOffset());
        
        if(newASTFragment!=null && newASTFragment.getFirstChild1()!=null) {
            // Counts +1 per block statement and -1 per type-END__STATEMENT node in the re-parsed fragment,
            // mirroring computeOldASTBalance so the two sums cancel when matched.
            newASTFragment.accept(new VisitorGeneric() {
                public boolean visitNode(ASTNode node) {
                    if(node instanceof ICompilationUnit)
                        return true;
                    
                    if(node instanceof IBlockStatement)
                        newASTBlockBalance++;
                    else if(node.getType()==ProgressParserTokenTypes.END__STATEMENT && node.getStartPosition()>0)
                        newASTBlockBalance--;                    
                    return true;                        
                }
            });
        }
    }
    
    protected ICompilationUnit getASTFragment(String code, int offset) {
        if(code==null)
            return null;
        
        // The parse is wrapped in connect and disconnect on the shared ASTManager for this code
        // string.
        ASTManager.getASTManager().connect(code);
        ICompilationUnit returnCU = ASTManager.getASTManager().createAST(code,fContext,null, 1);
        ASTManager.getASTManager().disconnect(code);        
        return returnCU;
    }
    
    /**
     * Returns the last child starting strictly after... rather, the last child whose AST start is
     * below position, or null for a null block or none. Example: children at 5, 20, 40 and
     * position 25 give the child at 20.
     */
    protected IStatement getPrevStatementAtPosition(IBlockStatement block, int position, boolean skipExp) {
        IStatement returnStmt = null;
        if(block!=null)
        {
            IStatement stmt = block.getFirstChildStatement();
            while(stmt!=null) {
                // With skipExp set, statements of type EXPRESSION__STATEMENT are ignored both as results and as
                // stopping points.
                if(skipExp==false || stmt.getStatementType()!=ProgressParserTokenTypes.EXPRESSION__STATEMENT) {
                    if(position<=stmt.getStartPosition()) {
                        return returnStmt;
                    } 
                    returnStmt = stmt;
                } 
                stmt = stmt.getNextStatement();
            }
            return returnStmt;
        } else
            return returnStmt;
    }

    /**
     * Returns the first child whose document offset (start - 1) exceeds position, or null; block
     * must be non-null. Example: children at 5, 20, 40 and position 19 give the child at 40,
     * position 18 the child at 20.
     */
    protected IStatement getNextStatementAtPosition(IBlockStatement block, int position, boolean skipExp) {
        IStatement returnStmt = null;
        IStatement stmt = block.getFirstChildStatement();
         while(stmt!=null) {
              if(skipExp==false || stmt.getStatementType()!=ProgressParserTokenTypes.EXPRESSION__STATEMENT) {
                  if(position<stmt.getStartPosition()-1) {
                      returnStmt = stmt;
                      break;
                  } 
              }
              stmt = stmt.getNextStatement();
         }
         return returnStmt;
    }

    /**
     * Header spans from the block start to just before its first child, e.g. start 10 and first
     * child at 25 give Region(10, 14); a childless block returns its whole span.
     */
    private IRegion getBlockStatementHeader(IBlockStatement stmt) {
        IStatement first = stmt.getFirstChildStatement();
              if(first!=null) {
                return new Region(stmt.getStartPosition(), first.getStartPosition()-1-stmt.getStartPosition());
            } 
              else
                   return new Region(stmt.getStartPosition(), stmt.getLength());
    }
    
    public String getText() {
        return fDirtyRegion.getText();
    }

    @Override
    public String getType() {
        return fDirtyRegion.getType();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.ITypedRegion#getLength()
     */
    @Override
    public int getLength() {
        return fDirtyRegion.getLength();
    }

    @Override
    public int getOffset() {
        return fDirtyRegion.getOffset();
    }

    public boolean isNewASTEmpty() {
        if(newASTFragment==null || newASTFragment.getFirstChild1()==null) 
            return true;
        return false;
    }    

    /**
     * headMap excludes its key, hence position+1 to include adjustments at position itself.
     * Example: +4 at 10 and -1 at 20 and 21 give 2 for position 21 and 4 for position 15.
     */
    public int getOffsetAdjustment(Integer position) {
        Collection <Integer> adjValues = fOffsetMap.headMap(position+1).values();
        int result=0;
        for(Integer value : adjValues) {
            result+=value;
        }
        return result;
    }

    public int offsetAdjusted(Integer pos) {
        return pos + getOffsetAdjustment(pos);
    }

    public void addOffsetAdjustment(Integer position, Integer adjustment) {
        // Removals spread -1 over each removed position, so a position inside a removed span is
        // shifted only by the characters removed before it.
        if(adjustment==0)
            return;
        
        if(adjustment<0) {
            for(int i=position; i<(position-adjustment); i++) {
                Integer currentAdjustment = fOffsetMap.get(i);
                if(currentAdjustment==null) {
                   fOffsetMap.put(i, -1); 
                } else {
                    fOffsetMap.put(i, currentAdjustment-1);
                }
            }
            return;
        }
        
        // Insertions put the whole length on one key and add to any adjustment already there.
        Integer currentAdjustment = fOffsetMap.get(position);
        if(currentAdjustment==null) {
            fOffsetMap.put(position, adjustment);               
        } else {
            fOffsetMap.put(position, currentAdjustment+adjustment);
        }
    }

    /**
     * Returns true for an empty string; only space, CR, tab and LF count as whitespace.
     */
    public boolean isWhitespace(String input) {
        final char[] text = input.toCharArray();
        for (int i = 0; i < text.length; i++) {
            if (text[i] != ' ' && text[i] != '\r' && text[i] != '\t' && text[i]!= '\n')
                return false;
        }
        return true;        
    }
    
}
