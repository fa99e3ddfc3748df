package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;

/**
 * Finds non-include prototypes whose signature differs from a matching function body and emits
 * document edits that rewrite the prototype to match the body.
 */
public class FixFunctionPrototyeChangeGatherer implements ICodeChangeGatherer
{
    /**
     * Collects every function declaration reached; returning false stops descent, so nested
     * declarations are never visited.
     */
    private class FunctionVisitor extends ASTVisitor {
        List<FunctionDeclaration> functions = new ArrayList<FunctionDeclaration>();

        public boolean visit(FunctionDeclaration node) {
            functions.add(node);
            return false;
        }
    }

    private class FunctionPair {
        FunctionDeclaration function;
        FunctionDeclaration prototype;
    }

    // line delimiter of the document being processed
    private String NL = null;

    @Override
    public DocTextChange[] getFormatChanges(IASTNode node, IRegion textSelection, IDocument doc)
    {
        List<DocTextChange> changes = new ArrayList<DocTextChange>();

        if (node != null)
        {
            // Read once per call so inserted parameter lists use the document's own line breaks.
            NL = TextUtilities.getDefaultLineDelimiter(doc);
            List<FunctionPair> matches = this.getFunctionPairs(node);

            Iterator<FunctionPair> iter = matches.iterator();
            while (iter.hasNext())
            {
                FunctionPair fp = iter.next();
                // Only pairs whose signature already differs get edits; matching pairs produce no
                // change.
                if (!this.compareSignature(fp))
                {
                    changes.addAll(this.getSignatureChanges(doc, fp));
                }
            }
        }

        return changes.toArray(new DocTextChange[changes.size()]);
    }

    /**
     * Builds edits for one pair; every edit targets the prototype's text, and the function is only
     * read.
     */
    private List<DocTextChange> getSignatureChanges(IDocument doc, FunctionPair fp) {

        List<DocTextChange> changes = new ArrayList<DocTextChange>();
        
        // Name comparison is case-sensitive here while pairing is case-insensitive, so this branch
        // only fires on casing differences.
        if (!fp.function.getName().equals(fp.prototype.getName()))
        {
            // bad casing on prototype name (PROCEDURE__NAME: function name node)
            IASTNode node = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.PROCEDURE__NAME);
            // Node start positions are one-based relative to document offsets, hence the minus one
            // used throughout.
            Position p = new Position(node.getStartPosition() - 1, node.getLength());
            DocTextChange change = new DocTextChange(p, fp.function.getName());
            changes.add(change);
        }
        
        if (!fp.function.getReturnType().equals(fp.prototype.getReturnType()))
        {
            // TYPE__NAME: return type node
            IASTNode node = (TypeName)fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME); 
            Position p = new Position(node.getStartPosition() - 1, node.getLength());
            DocTextChange change = new DocTextChange(p, fp.function.getReturnType());
            changes.add(change);
        }
        
        if (fp.function.getExtent() != fp.prototype.getExtent())
        {
        	// collect array extent nodes (EXTENT) from function & prototype
        	IASTNode fExtNode = fp.function.getChild(ProgressParserTokenTypes.EXTENT);
        	IASTNode pExtNode = fp.prototype.getChild(ProgressParserTokenTypes.EXTENT);

        	// check if prototype has an array extent the function lacks
        	if (fExtNode == null && pExtNode != null)
        	{
        		// remove array extent
        		int start = pExtNode.getStartPosition() - 1; // extent start
                int length = pExtNode.getLength(); // extent length

                // check for integer (NUMBER__LITERAL) in the extent
                IASTNode number = pExtNode.getChild(ProgressParserTokenTypes.NUMBER__LITERAL);
                if (number != null)
                {
                	// Extends the deletion to the end of the integer, e.g. extent at offset 40 and
                	// integer starting at offset 47 with length 2 gives length 47 + 2 - 40 = 9.
                	length = number.getStartPosition() - 1 + number.getLength() - start;
                }
                
                // create position and change
                Position p = new Position(start, length);
                DocTextChange change = new DocTextChange(p, "");
                changes.add(change);
        	}

        	// check if prototype is missing array extent
        	if (fExtNode != null && pExtNode == null)
        	{
        		// get return type node
                IASTNode node = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME); 

                // build the extent text
                String extent = " " + fExtNode.getText();

                // see if there is an integer
                IASTNode number = fExtNode.getChild(ProgressParserTokenTypes.NUMBER__LITERAL);
                if (number != null)
                {
                	extent += (" " + number.getText());
                }
                
                // create position and change
                Position p = new Position(node.getStartPosition() - 1 + node.getLength(), 0);
                DocTextChange change = new DocTextChange(p, extent);
                changes.add(change);
        	}
        	
        	// check if array extents both exist but incorrect
        	if (fExtNode != null && pExtNode != null)
        	{
        		// get integer values
        		IASTNode fNumber = fExtNode.getChild(ProgressParserTokenTypes.NUMBER__LITERAL);
        		IASTNode pNumber = pExtNode.getChild(ProgressParserTokenTypes.NUMBER__LITERAL);
        		
        		// prototype doesn't have integer
        		if (fNumber != null && pNumber == null)
        		{
                    Position p = new Position(pExtNode.getStartPosition() - 1 + pExtNode.getLength(), 0);
                    String text = " " + fNumber.getText();
                    DocTextChange change = new DocTextChange(p, text);
                    changes.add(change);        			
        		}
        		
        		// prototype has extra integer
        		if (fNumber == null && pNumber != null)
        		{
                    Position p = new Position(pNumber.getStartPosition() - 1, pNumber.getLength());
                    DocTextChange change = new DocTextChange(p, "");
                    changes.add(change);        			
        		}
        		
        		// incorrect integer value
        		if (fNumber != null && pNumber != null)
        		{
                    Position p = new Position(pNumber.getStartPosition() - 1, pNumber.getLength());
                    String text = fNumber.getText();
                    DocTextChange change = new DocTextChange(p, text);
                    changes.add(change);        			
        		}
        	}
        }
        
       // Access modifiers are compared by identity, so a differing value with both nodes present
       // or both absent yields no edit.
       if (fp.function.getAccessModifier() != fp.prototype.getAccessModifier())
       {
    	   // PRIVATE: access modifier node
    	   IASTNode pnode = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.PRIVATE);
    	   IASTNode fnode = fp.function.getChildFirstLevel(ProgressParserTokenTypes.PRIVATE);
    	   if (pnode == null && fnode != null)
    	   {
            IASTNode node = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME); 
            String access = " " + fnode.getText();
            Position p = new Position(node.getStartPosition() - 1 + node.getLength(), 0);
            DocTextChange change = new DocTextChange(p, access);
            changes.add(change);    		   
    	   }
    	   else if (pnode != null && fnode == null)
    	   {
               Position p = new Position(pnode.getStartPosition() - 1, pnode.getLength());
               DocTextChange change = new DocTextChange(p, "");
               changes.add(change);    		   
    	   }
       }
        
        // collect parameters
        ArgumentDeclaration[] funcArgs = fp.function.getParameters().toArray(new ArgumentDeclaration[fp.function.getParameters().size()]);
        ArgumentDeclaration[] protoArgs = fp.prototype.getParameters().toArray(new ArgumentDeclaration[fp.prototype.getParameters().size()]);
        
        // function has no parameters but prototype does
        if (funcArgs.length == 0 && protoArgs.length > 0)
        {
        	// need to delete prototype args (CHR__LPAREN/CHR__RPAREN: opening/closing parenthesis)
        	IASTNode protoArgStart = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.CHR__LPAREN);
        	IASTNode protoArgEnd = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.CHR__RPAREN);
            // Replaces only the text strictly between the parentheses, so the parentheses
            // themselves survive.
            Position p = new Position(protoArgStart.getStartPosition(), protoArgEnd.getStartPosition() - protoArgStart.getStartPosition() - 1);
            DocTextChange change = new DocTextChange(p, "");
            changes.add(change);
        }

        // prototype has no parameters but function does
        if (protoArgs.length == 0 && funcArgs.length > 0)
        {
        	// get prototype paren start/end locs
        	IASTNode protoArgStart = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.CHR__LPAREN);
        	IASTNode protoArgEnd = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.CHR__RPAREN);        	
        	StringBuffer buf = new StringBuffer();

        	// get the line indent (tabs or spaces)
        	String indent = DocumentUtilities.getLineIndentationOfOffset(doc, protoArgStart.getStartPosition() - 1);

        	// run through function arguments
            for (int i = 0; i < funcArgs.length; i++)
        	{
	            // The separator goes before every argument but the first, so no trailing comma is
	            // produced.
	            if (buf.length() > 0)
	            {
	            	// add extra whitespace/indents to make it look cleaner
            		buf.append(",");
            		buf.append(NL);
            		buf.append(indent);
            		buf.append(" ");
	            }
        		
        		String argText = null;
        		try {
        			// Argument text is copied verbatim from the function, keeping its spacing and
        			// casing; an unreadable range becomes an empty string.
        			argText = doc.get(funcArgs[i].getStartPosition() - 1, funcArgs[i].getLength());
        		} catch (BadLocationException e) {
        			argText = "";
				}
        		buf.append(argText);
        	}
            
            Position p = new Position(protoArgStart.getStartPosition(), protoArgEnd.getStartPosition() - protoArgStart.getStartPosition() - 1);
            DocTextChange change = new DocTextChange(p, buf.toString());
            changes.add(change);
        	
        }
        
        // see if parameters match the prototype
        if (protoArgs.length > 0 && funcArgs.length > 0 && protoArgs.length == funcArgs.length)
        {
        	// run through arguments and add changes
        	for (int i = 0; i < funcArgs.length; i++)
        	{
        		String argText = null;
        		try {
        			argText = doc.get(funcArgs[i].getStartPosition() - 1, funcArgs[i].getLength());
        		} catch (BadLocationException e) {
        			argText = "";
				}
        		
        		Position p = new Position(protoArgs[i].getStartPosition() - 1, protoArgs[i].getLength());
        		DocTextChange change = new DocTextChange(p, argText);
        		changes.add(change);
        	}
        }
        
        // see if need to add parameters
        if (funcArgs.length > protoArgs.length && funcArgs.length > 0 && protoArgs.length > 0)
        {
        	// re-use same code -- but last arg may need a comma added
        	int i = 0;
        	for (i = 0; i < protoArgs.length; i++)
        	{
        		String argText = null;
        		try {
        			argText = doc.get(funcArgs[i].getStartPosition() - 1, funcArgs[i].getLength());
        			// check if last arg
        			if (i == protoArgs.length - 1)
        			{
        				// The comma is appended to the last overwritten argument, so the later
        				// loop skips it for the first added argument.
        				argText += ",";
        			}
        		} catch (BadLocationException e) {
        			argText = "";
				}
        		
        		Position p = new Position(protoArgs[i].getStartPosition() - 1, protoArgs[i].getLength());
        		DocTextChange change = new DocTextChange(p, argText);
        		changes.add(change);
        	}
        	
        	// also add missing arg information to end of last prototype parameter
        	IASTNode protoArgStart = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.CHR__LPAREN);
        	IASTNode protoArgEnd = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.CHR__RPAREN);
        	
        	// get the line indent (tabs or spaces)
        	String indent = DocumentUtilities.getLineIndentationOfOffset(doc, protoArgStart.getStartPosition() - 1);
        	
        	// run through the remaining arguments and create change
        	StringBuffer buf = new StringBuffer();
        	
        	for (; i < funcArgs.length; i++)
        	{
        		// check if comma needed
        		if (i != protoArgs.length)
        		{
        			buf.append(",");
        		}

        		// add whitespace/linebreaks
        		buf.append(NL);
        		buf.append(indent);
        		buf.append(" ");

        		// get the argument code
        		String argText = null;
        		try {
        			argText = doc.get(funcArgs[i].getStartPosition() - 1, funcArgs[i].getLength());
        		} catch (BadLocationException e) {
        			argText = "";
				}
        		buf.append(argText);
        	}
        	
        	// add position
        	Position p = new Position(protoArgEnd.getStartPosition() - 1);
        	DocTextChange change = new DocTextChange(p, buf.toString());
        	changes.add(change);
        }
        
        // see if extra parameters in prototype
        if (funcArgs.length < protoArgs.length && funcArgs.length > 0 && protoArgs.length > 0)
        {
        	int i = 0;
        	// run through arguments and add changes
        	for (i = 0; i < funcArgs.length; i++)
        	{
        		String argText = null;
        		try {
        			argText = doc.get(funcArgs[i].getStartPosition() - 1, funcArgs[i].getLength());
        		} catch (BadLocationException e) {
        			argText = "";
				}
        		
        		Position p = new Position(protoArgs[i].getStartPosition() - 1, protoArgs[i].getLength());
        		DocTextChange change = new DocTextChange(p, argText);
        		changes.add(change);
        	}
        
        	// Delete the remaining parameters 
        	IASTNode lastArg = protoArgs[i] ;
        	
        	// Find the comma (CHR__COMMA) before the first extra argument and delete up to the closing parenthesis
    		IASTNode comma = lastArg.getPrevSibling();
            // Without a comma directly before the first surplus argument, the surplus is left
            // untouched.
            if ( comma != null && comma.getType() == ProgressParserTokenTypes.CHR__COMMA )
            {
                IASTNode protoArgEnd = fp.prototype.getChildFirstLevel(ProgressParserTokenTypes.CHR__RPAREN);
                
                Position p = new Position(comma.getStartPosition() - 1, protoArgEnd.getStartPosition() - comma.getStartPosition());
                
        		DocTextChange change = new DocTextChange(p, "");
        		changes.add(change);
            }
        }
         
        
        
        return changes;
    }
    
    /**
     * Returns true only when name casing, modifier, counts, return type, extent and every
     * argument's name, type name, extent and mode match; a missing data type always counts as a
     * mismatch.
     */
    private boolean compareSignature(FunctionPair fp)
    {
        // check function name casing
        if (!fp.function.getName().equals(fp.prototype.getName()))
        {
            return false;
        }
        
        // check access modifier
        if (fp.function.getAccessModifier() != fp.prototype.getAccessModifier())
        {
            return false;
        }
        
        // check parameter counts
        if (fp.function.getParameters().size() != fp.prototype.getParameters().size())
        {
            return false;
        }
        
        // check return type
        if (!fp.function.getReturnType().equals(fp.prototype.getReturnType()))
        {
            return false;
        }
        
        // check array extent
        if (fp.function.getExtent() != fp.prototype.getExtent())
        {
        	return false;
        }
        
        
        // check argument one by one to make sure params work
        ArgumentDeclaration[] funcArgs = fp.function.getParameters().toArray(new ArgumentDeclaration[fp.function.getParameters().size()]);
        ArgumentDeclaration[] protoArgs = fp.prototype.getParameters().toArray(new ArgumentDeclaration[fp.prototype.getParameters().size()]);

        // get args array and compare
        if (funcArgs.length != protoArgs.length)
        {
        	return false;
        }
        
        // compare one by one
        for (int i = 0; i < funcArgs.length; i++)
        {
        	// check argument names for match
        	if (!funcArgs[i].getName().equals(protoArgs[i].getName()))
        	{
        		return false;
        	}
        	
        	// check datatype for match
        	if (funcArgs[i].getDataType() == null ||
        		protoArgs[i].getDataType() == null ||
        		(!funcArgs[i].getDataType().getName().equals(protoArgs[i].getDataType().getName())))
        	{
        		return false;
        	}
        	
        	// check datatype extents
        	if (funcArgs[i].getExtent() != protoArgs[i].getExtent())
        	{
        		return false;
        	}
        	
        	// check parameter mode
        	if (funcArgs[i].getMode() != protoArgs[i].getMode())
        	{
        		return false;
        	}
        }

        return true;
    }

    private List<FunctionPair> getFunctionPairs(IASTNode cu)
    {
        List<FunctionDeclaration> functions = this.getAllFunctions(cu);
        List<FunctionDeclaration> prototypes = new ArrayList<FunctionDeclaration>();
        List<FunctionPair> matches = new ArrayList<FunctionPair>();

        // load all prototypes into list
        Iterator<FunctionDeclaration> iter = functions.iterator();
        while (iter.hasNext())
        {
            FunctionDeclaration fd = iter.next();
            // Prototypes that carry an include token are skipped, so only prototypes written in
            // this source are edited.
            if (fd.isPrototype() && fd.getIncludeToken() == null)
            {
                prototypes.add(fd);
            }
        }

        // match prototypes to functions
        Iterator<FunctionDeclaration> prototypeIter = prototypes.iterator();
        while (prototypeIter.hasNext())
        {
            FunctionDeclaration prototype = prototypeIter.next();
            Iterator<FunctionDeclaration> iterator = functions.iterator();
            while (iterator.hasNext())
            {
                FunctionDeclaration fd = iterator.next();
                // A prototype matching several bodies produces one pair per body, and each pair
                // adds its own edits to the same prototype.
                if (!fd.isPrototype() && fd.getName().equalsIgnoreCase(prototype.getName()))
                {
                    FunctionPair fp = new FunctionPair();
                    fp.prototype = prototype;
                    fp.function = fd;
                    matches.add(fp);
                }
            }
        }

        return matches;
    }

    private List<FunctionDeclaration> getAllFunctions(IASTNode cu)
    {
        FunctionVisitor visitor = new FunctionVisitor();
        cu.accept(visitor);
        return visitor.functions;
    }
}
