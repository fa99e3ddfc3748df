/*
 * Computes content-assist proposals for the member position after a colon. computeProposals tries
 * its cases in a fixed order: string attributes, THIS-OBJECT, SUPER, chained member expressions,
 * array subscripts, members of the code container, symbols, then complete type names. The first
 * case that matches sets the count. Most cases end in populateClassMembers, which filters a type's
 * members by static-ness, access mode and a case-insensitive prefix, and adds Member proposals to
 * the shared ContentAssistContext. A count of -1 means no case claimed the position, and
 * computeProposals then falls back to category proposals and then to help keywords. A count of 0
 * means the position was recognised but nothing fits.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;

import java.util.Set;
import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class MemberComputer implements IContentAssistComputer
{
	// string attributes offered after a quoted string followed by a colon
	private final String[] STRING_ATTRIBUTES = new String[] { "R", "L", "C", "T", "U" };
	
    /**
     * Returns the number of proposals added, 0 when the position was recognised but nothing
     * matches, or -1 when no case applied. The proposals themselves are stored in the context, not
     * returned.
     */
    public int computeProposals(ContentAssistContext context, ProposalCategory category)
    {
        // -1 is the 'not handled' sentinel. Branches that recognise the reference set 0 first, so
        // the keyword fallbacks below are skipped even when no members turn up.
        int count = -1;
        ITypeInfo refTypeInfo = null;
        IMemberInfo memberInfo = null;
        String word = context.getContextWord();
        String referenceName = context.getReferenceName();
        String memberName = context.getMemberName();
        Token[] tokens = context.getTokens();
        AssistancePreferences fetcher = context.getPreferenceFetcher();

        // string attributes are a special case.
        // although the invocation pattern looks like member attributes, they are actually keywords
        if (isStringAttribute(tokens) && !fetcher.isHideKeyword())
        {
            // handleStringAttributes always returns -1, so after the attribute proposals are added
            // the category and keyword fallbacks below still run.
            count = handleStringAttributes(context);
        }
        // if the reference is 'THIS-OBJECT', then add the classfileObjects and its superclasses' members
        else if ("THIS-OBJECT".equalsIgnoreCase(referenceName))
        {
            // Outside a class file, or without type info, THIS-OBJECT yields 0, which also
            // suppresses the fallbacks.
            count = 0;
            if (context.isClassFile())
            {
                ITypeInfo typeInfo = context.getTypeInfo();
                if (typeInfo != null)
                {
                    // Passing isReference false lets populateClassMembers compare the type with
                    // the enclosing type, so the class's own private members pass the access
                    // filter.
                    count = populateClassMembers(context, typeInfo, memberName, false, false);
                }
            }
        }
        // if the reference is 'SUPER', then add the classfileObject's superclass members
        else if ("SUPER".equalsIgnoreCase(referenceName))
        {
            count = 0;
            if (context.isClassFile())
            {
                ITypeInfo typeInfo = context.getTypeInfo();
                if (typeInfo != null && typeInfo.getSuperClass() != null)
                {
                    // isReference false makes the superclass count as part of the enclosing type's
                    // hierarchy, so its protected members pass while private ones are hidden.
                    count = populateClassMembers(context, typeInfo.getSuperClass(), memberName, false, false);
                }
            }
        }
        else if (isComplexMember(tokens))
        {
            // Checked before the array-subscript case: a:b[1]: is a chained member, while a plain
            // b[1]: fails isComplexMember and reaches the next branch.
            count = computeComplexMember(context);
        }
        // If the word contains an array sub-script operator
        else if (word.indexOf("]:") != -1)
        {
            count = handleArraySubscripts(context);
        }
        // if it's a member, then compute the proposals for its details
        else if ((memberInfo = isMember(referenceName, context)) != null)
        {   
            // The reference name, not the member name, is looked up among the container's members;
            // memberName only serves as the prefix for the proposals.
            count = computeMemberDetails(context, memberName, referenceName, memberInfo);
        }
        // if the referenceName exists as a symbol, then add the suggestions
        else if (context.isSymbolName(referenceName))
        {
            count = populateSymbolMembers(context, referenceName, context.getSymbol(referenceName), memberName);
        }
        // if the referenceName is a complete typename, then add the static members of the classfileObject
        // (e.g. Progress.Lang.Error)
        else if ((refTypeInfo = context.findTypeInfo(referenceName)) != null)
        {
            // Both flags are true, so only static members are offered and the access checks treat
            // the position as outside the type.
            count = populateClassMembers(context, refTypeInfo, memberName, true, true);
        }
        // Category proposals are tried only when no branch claimed the position; their count,
        // unless -1, becomes the result.
        if(count == -1 ) {
        	count = context.addCategoryProposals( CompletionComputers.CATEGORY_LANG_KEY_MEMBER,category );
        }
        // Help keywords are the last resort and are suppressed by the hide-keyword preference, in
        // which case -1 is returned.
        if (count == -1 && !fetcher.isHideKeyword()){
                count = addDefaultAttributesAndMembers(context, memberName);
        }
        return count;
    }
    
    /**
     * Compares names exactly and case-sensitively against the current code container's members,
     * using getAllMembers(true) for type containers. Returns null when there is no container or no
     * match.
     */
    private IMemberInfo isMember(String memberName, ContentAssistContext context){
        ICodeContainerInfo container = context.getCodeContainer();
        if (container != null)
        {
            IMemberInfo[] members = null;
            if (container instanceof ITypeInfo)
            {
                members = ((ITypeInfo) container).getAllMembers(true);
            }
            else
            {
                members = container.getAllMembers();
            }
            for (IMemberInfo memberInfo : members)
            {
                if(memberInfo.getName().equals(memberName)){
                    return memberInfo;
                }           
            }
            return null;
           }
        return null;
    }
    
    /**
     * Events get the built-in Publish/Subscribe/Unsubscribe proposals, and the count becomes the
     * total number of proposals now in the context. Other members are resolved to a class type
     * through the symbol of the same name. A non-scalar variable or parameter whose type cannot be
     * resolved returns 0, so no keyword fallback appears; anything else returns -1.
     */
    private int computeMemberDetails(ContentAssistContext context, String memberName, String referenceName, IMemberInfo memberInfo){
        int count = -1;
        if(memberInfo instanceof IEventInfo){
            handleEvents(context, memberName);
            count = context.getProposals().length;
        }else{
            ITypeInfo type = context.getTypeOfSymbol(memberInfo.getName());
            if (type != null)
            {
                count = populateClassMembers(context, type, memberName, false, false);
            }
            else if (isTypeVariable(memberInfo))
            {
                count = 0;
            }
        }
        return count;
    }
    
    /**
     * Checks whether the member is a variable or parameter with a non-scalar data type.
     */
    private boolean isTypeVariable(IMemberInfo memberInfo)
    {
        IDataType datatype  =null;
        if(memberInfo instanceof IVariableInfo){
            datatype = ((IVariableInfo)memberInfo).getDataType();
        }else if(memberInfo instanceof IParameterInfo){
            datatype = ((IParameterInfo)memberInfo).getDataType();
        }
        // A member that is neither a variable nor a parameter keeps datatype null and is never
        // treated as a type variable.
        if(datatype != null && !datatype.isScalar()){
            return true;
        }
        return false;
    }

    /**
	 * Checks whether the input symbol is declared with a type that is not a built-in data type.
	 * @param symbol an input symbol
	 * @return <code>true</code> if the symbol's type is not a known data type
	 */
	private boolean isTypeVariable(Symbol symbol)
	{
	    if (symbol != null)
	    {
	        String type = symbol.getType();
	        int kind = symbol.getKind();
	        
	        // Only symbols of kind 1 that carry a type, or of kind 73 or 50, are checked; a type
	        // name that DataTypes does not know counts as a non-built-in type.
	        if ((type != null && kind == 1)|| kind == 73 || kind == 50)
	        {
	        	IDataType dataType = DataTypes.getDataType(type);
	            if(dataType == null)
	                return true;
	        }
	    }
	    return false;
	}    

    /**
     * With an empty member name all three event methods are offered. Otherwise only the first name
     * that starts with the upper-cased prefix is added, tested in the order Publish, Subscribe,
     * Unsubscribe, so "su" yields Subscribe and "u" yields Unsubscribe. Nothing is added when no
     * name matches.
     */
    private void handleEvents(ContentAssistContext context, String memberName) {

		BuiltinMethodProposal publishProposal = new BuiltinMethodProposal(context.getReplaceStart(), context.getReplaceLength(), "Publish()");
		BuiltinMethodProposal subscribeProposal = new BuiltinMethodProposal(context.getReplaceStart(), context.getReplaceLength(), "Subscribe()");
		BuiltinMethodProposal unsubscribeProposal = new BuiltinMethodProposal(context.getReplaceStart(), context.getReplaceLength(), "Unsubscribe()");

		if (memberName.length() == 0) {
			context.addProposal(publishProposal);
			context.addProposal(subscribeProposal);
			context.addProposal(unsubscribeProposal);
		} else if ("PUBLISH".startsWith(memberName.toUpperCase())) {
			context.addProposal(publishProposal);
		} else if ("SUBSCRIBE".startsWith(memberName.toUpperCase())) {
			context.addProposal(subscribeProposal);
		} else if ("UNSUBSCRIBE".startsWith(memberName.toUpperCase())) {
			context.addProposal(unsubscribeProposal);
		}
	}

	/**
	 * Returns the number of help keywords turned into proposals, 0 when neither search finds any,
	 * so computeProposals then reports the position as handled.
	 */
	private int addDefaultAttributesAndMembers(ContentAssistContext context, String memberName) {
        int count = 0;

        HelpManager helpMgr = HelpPlugin.getDefault().getHelpManager();
        // Matches from help categories ATTRIBUTE and METHOD are merged into one set. Adding the second result
        // to the first mutates the set returned by the first search.
        Set<LanguageKeyword> hits = helpMgr.searchHelp(memberName, HelpManager.ATTRIBUTE);
        hits.addAll(helpMgr.searchHelp(memberName, HelpManager.METHOD));


        for (LanguageKeyword hit : hits) {
            context.addProposal(new KeywordCompletionProposal(context.getReplaceStart(), context.getReplaceLength(), hit));
            count++;
        }

        return count;
    }
    
    /**
     * @param context The content assist context
     * @return always -1
     */
    private int handleStringAttributes(ContentAssistContext context)
    {
        // Without a colon-separated tail the prefix stays empty, and every attribute is offered.
        String prefix = "";
        // String.split drops trailing empty strings, so a word ending in a colon gives one element
        // and an empty prefix. A word ending in ':l' gives the tail "l", upper-cased to "L", which
        // matches only the attribute L.
        String[] split = context.getContextWord().split(":");
        if (split.length > 1)
        {
            prefix = split[split.length - 1]; // after the last colon
            prefix = prefix.toUpperCase();
        }        
        
        // the string attributes are constructed manually
        for (String attr : STRING_ATTRIBUTES)
        {
            if (attr.startsWith(prefix))
            {
            	KeywordCompletionProposal keywordCompletionProposal = new KeywordCompletionProposal(context.getReplaceStart(), context.getReplaceLength(), attr);
            	// Raises the priority the proposal comparator sees, so these attributes rank as
            	// highly relevant.
            	keywordCompletionProposal.setEffectivePriority(CompletionProposalComparator.PRIORITY_HIGHLY_RELEVANT);
            	context.addProposal(keywordCompletionProposal);
            }
        }
        
        // Returning -1 keeps computeProposals from treating the position as handled.
        return -1;
    }
    
    // a string followed directly by a colon, either as one token or as two adjacent tokens
    private boolean isStringAttribute(Token[] tokens)
    {        
        // An empty token array is never a string attribute.
        if (tokens.length > 0)
        {
            Token lastToken = tokens[tokens.length - 1];

            // A QUOTED__STRING token is a quoted string. Its text must end with a colon and one further
            // character, the closing quote, so for "abc:" the second-to-last character is ':'.
            if (lastToken.getType() == ProgressParserTokenTypes.QUOTED__STRING)
            {
                String quotedStr = lastToken.getText();
                if (quotedStr.length() > 2 && quotedStr.charAt(quotedStr.length() - 2) == ':')
                {
                    return true;
                }
            }
            else if (lastToken.getType() == ProgressParserTokenTypes.CHR__COLON && tokens.length > 1)
            {
                Token prevToken = tokens[tokens.length - 2];
                // The offsets must touch: with whitespace between the string and the colon, the
                // pattern is not a string attribute.
                if (prevToken.getType() == ProgressParserTokenTypes.QUOTED__STRING && prevToken.getEndOffset() == lastToken.getOffset())
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Handles a word such as arr[2]:pre by scanning the document backwards from the start of the
     * prefix to recover the name before the subscript. That name is resolved first among the
     * container's variables and then among the symbols. Returns 1 once members of a resolved type
     * or symbol have been added, whatever their number, and -1 when the text does not fit or
     * nothing resolves.
     */
    private int handleArraySubscripts(ContentAssistContext context)
    {    	
        // start is the offset where the typed prefix begins, right after the colon.
        int start = context.getDocumentOffset() - context.getMemberName().length();
        int offset = start;
        IDocument doc = context.getDocument();
        
        try
        {
            int subEnd = -1;
            int subStart = -1;
            
            // skip the colon
            offset--;
            // skip until the ']'
            while (--offset >= 0)
            {
                // Only whitespace may stand between the colon and ']'. Any other character sets
                // offset to -1, which ends this loop and, after the later decrements, leaves
                // subStart negative so the guard below returns -1.
                char c = doc.getChar(offset);
                if (Character.isWhitespace(c))
                    continue;
                if (c == ']')
                    break;
                offset = -1;
            }
            
            // skip until the '['
            while (--offset >= 0)
            {
                // Everything back to the nearest '[' is the subscript and is skipped; without a
                // '[' the offset runs below zero.
                char c = doc.getChar(offset);
                if (Character.isWhitespace(c))
                    continue;
                if (c == '[')
                    break;
            }
            // now, offset is pointing to the first '['
            subEnd = offset;
            
            // Walks back over the name to the preceding whitespace, then steps forward one so
            // subStart points at the name's first character. With no whitespace before it,
            // subStart ends at -1.
            while (--offset >= 0)
            {
                char c = doc.getChar(offset);
                if (Character.isWhitespace(c))
                { 
                    offset++;
                    break;
                }            	
            }
            // now, offset is pointing to the whitespace or token before the array subscript
            subStart = offset;
            
            // Example: for the text ' arr[2]:' with an empty prefix and the cursor at 8, the scans
            // stop at ']' (6) and '[' (4). subEnd is 4, the whitespace at 0 gives subStart 1, and
            // refName is 'arr'.
            if (subStart > 0 && subEnd > 0 && subEnd > subStart)
            {
                String refName = doc.get(subStart, subEnd - subStart);                    

                // find an instance of the referenceName from the codecontainer's members
                ICodeContainerInfo container = context.getCodeContainer();               
                if (container != null)
                {   
                    IMemberInfo[] members = null; 
                    
                    if (context.isClassFile())
                        members = ((ITypeInfo) container).getAllMembers(true);
                    else
                        members = container.getAllMembers();

                    for (IMemberInfo member : members)
                    {
                        // A variable qualifies when its name matches ignoring case and it is
                        // either declared in this same container or not private.
                        if (member instanceof IVariableInfo 
                        		&& refName.equalsIgnoreCase(member.getName()) 
                        		&& (CorePdtUtil.equivalentABLIdentifier(member.getCodeContainer().getFullName(), container.getFullName()) 
                        		|| member.getAccessMode() != AccessMode.PRIVATE))
                        {
                            IVariableInfo variable = (IVariableInfo)member;
                            
                            IDataType varType = variable.getDataType();
                            // Only non-scalar variables with a type name are resolved through the
                            // project's code model; other variables fall through to the symbol
                            // lookup below.
                            if (varType != null && !varType.isScalar() 
                                                && CorePdtUtil.isNotEmptyOrNull(varType.getDataTypeName()))
                            {
                                if (context.getProject() != null)
                                {
                                    ITypeInfo varObjType = context.getProject().getCodeModel().getType(varType.getDataTypeName());
                                    if (varObjType != null)
                                    {
                                        // isReference true makes the access checks treat the
                                        // position as outside the variable's type.
                                        populateClassMembers(context, varObjType, context.getMemberName(), false, true);
                                        return 1;
                                    }
                                }                        
                            }
                        }
                    }
                }
                
                // look up in the local symbols
                Symbol symbol = context.getSymbol(refName);
                // The symbol found by name is tried before the local symbols, which are matched
                // ignoring case. In both cases the result of populateSymbolMembers is not used,
                // and 1 is returned.
                if (symbol != null)
                {
                    populateSymbolMembers(context, refName, symbol, context.getMemberName());
                    return 1;
                }
                for (Object localObj : context.getLocalSymbols()){
                    Symbol localSym = (Symbol) localObj;
                    if (refName.equalsIgnoreCase(localSym.getName())){
                        populateSymbolMembers(context, refName, localSym, context.getMemberName());
                        return 1;
                    }
                }
            }

            return -1;
        }
        catch (BadLocationException e)
        {
            // A scan offset outside the document ends the lookup as unhandled.
            return -1;
        }
    }

    /**
     * Adds a Member proposal for each member of typeInfo whose name starts with memberName,
     * ignoring case, and returns how many were added; a null type gives -1. isStatic selects
     * static or instance members exclusively. isReference true skips the within-class and
     * within-hierarchy checks, so the access filter treats the position as outside the type.
     */
    private int populateClassMembers(ContentAssistContext context, ITypeInfo typeInfo, String memberName, boolean isStatic, boolean isReference)
    {
        int count = 0;
        
        
        if (typeInfo == null)
        	return -1;
        
        boolean withinClass = false;
        boolean withinHierarchy = false;
        ITypeInfo enclosingType  = context.getTypeInfo(); 
        
        // withinClass means the type is the enclosing type itself; withinHierarchy means the
        // enclosing type inherits from it. Both stay false without an enclosing type.
        if (enclosingType != null && !isReference)
        {
            withinClass = CorePdtUtil.equivalentABLIdentifier(typeInfo.getFullName(), enclosingType.getFullName());
            withinHierarchy = enclosingType != null && enclosingType.isInheritedFrom(typeInfo.getFullName());
        }


        // The prefix must fit before the cursor; a negative replacement offset returns 0 with no
        // proposals.
        int replacementLen = memberName.length();
        int replacementOffset = context.getDocumentOffset() - replacementLen;
        if (replacementOffset < 0)
            return 0;
        
        if (typeInfo.isInterface())
        {
            // interface members are collected separately, including those of the extended interfaces
            count = populateInterfaceProposals(context, typeInfo, memberName, count);
            return count;
        }            
        
        
        IMemberInfo[] allMembers = typeInfo.getAllMembers(true);        
        for (IMemberInfo member : allMembers)
        {
            // Static members are skipped for instance access and instance members for static
            // access, so a type name such as Progress.Lang.Error offers only statics.
            if (isStatic != member.isStatic())
                continue;

            // Members excluded by the filter preferences are dropped before any access check.
            if (!context.checkFilterPreference(member))
            	continue;

            // filter out based on access mode if the type is not the enclosing type
            // - if the enclosing type inherits from the type, give it PROTECTED access
            // - if the type is a superclass of the enclosing type, give it PROTECTED access
            // - otherwise, give it PUBLIC access
            if (!withinClass)
            {
            	// Within the hierarchy, private members are always hidden, and package-private
            	// members of type codes 8, 9, 10 or 29 are hidden only when the packages differ.
            	// Outside both the hierarchy and the superclass chain, protected and private
            	// members are always hidden. Package-private or package-protected members are
            	// hidden there without an enclosing type, or for those type codes when the
            	// packages differ.
            	if (withinHierarchy) 
            	{
            		// we give package private access only if the member kind allows it
            		// and it resides in the same package as the enclosingType
            		if (member.getAccessMode() == AccessMode.PRIVATE
 							|| (member.getAccessMode() == AccessMode.PACKAGE_PRIVATE 
 									&& (member.getType() == 8 
 											|| member.getType() == 9 
 											|| member.getType() == 10
 											|| member.getType() == 29)
										      && !CorePdtUtil.equivalentABLIdentifier(typeInfo.getPackageName(),enclosingType.getPackageName())))
 								continue;
            	}
            	else if( isSuperClass( typeInfo, enclosingType ) )
            	{        
            		// The same rule as the hierarchy case, applied when typeInfo appears in the
            		// enclosing type's superclass chain.
            		if(member.getAccessMode() == AccessMode.PRIVATE
									|| (member.getAccessMode() == AccessMode.PACKAGE_PRIVATE 
											&& (member.getType() == 8 
													|| member.getType() == 9 
													|| member.getType() == 10
													|| member.getType() == 29 )
		    									   && !CorePdtUtil.equivalentABLIdentifier(typeInfo.getPackageName(),enclosingType.getPackageName())))
									continue;
            	}
            	else if( member.getAccessMode() == AccessMode.PROTECTED 
            			|| member.getAccessMode() == AccessMode.PRIVATE 
            			|| (member.getAccessMode() == AccessMode.PACKAGE_PRIVATE 
            					|| member.getAccessMode() == AccessMode.PACKAGE_PROTECTED)
            						&& (enclosingType == null 
            							|| ((member.getType() == 8 
            							|| member.getType() == 9 
            							|| member.getType() == 10
            							|| member.getType() == 29)
            							   && !CorePdtUtil.equivalentABLIdentifier(typeInfo.getPackageName(),enclosingType.getPackageName()))))
            		continue;
            }
            
            String memName = member.getName().toUpperCase();
            // The prefix test ignores case, so an empty memberName accepts every member left after
            // filtering.
            if (memName != null && memName.startsWith(memberName.toUpperCase()))
            {
                // Members with type code 19 are cast to IBufferInfo; one whose name equals its
                // table name is not proposed.
                if(member.getType() == 19){
                    IBufferInfo buffer = (IBufferInfo)member;
                    if(CorePdtUtil.safeEquals(buffer.getName(), buffer.getTableName()))
                        continue;
                }
                count++;
                Member proposal = new Member(context.getReplaceStart(), context.getReplaceLength(), member, false);
                context.addProposal(proposal);
            }
        }
        return count;            
    }
    
    /**
     * Adds proposals for an interface's members, skipping filtered members, buffers named like
     * their table, and constructors. It then recurses into each interface from getInterfaces, so
     * their members are added to the context too. The returned value counts only the proposals
     * added at this level, on top of the count passed in.
     */
    private int populateInterfaceProposals(ContentAssistContext context, ITypeInfo typeInfo, String memberName, int count) {
        IMemberInfo[] allMembers = typeInfo.getAllMembers();

        for (IMemberInfo member : allMembers) {

        	if (!context.checkFilterPreference(member))
            	continue;
        	        	
            String memName = member.getName().toUpperCase();
            if (memName != null && memName.startsWith(memberName.toUpperCase())) {
                if(member.getType() == 19){
                    IBufferInfo buffer = (IBufferInfo)member;
                    if(CorePdtUtil.safeEquals(buffer.getName(), buffer.getTableName())) {
                        continue;
                    }
                }

                IMemberInfo info = member;
                if (info instanceof IMethodInfo) {
                    IMethodInfo methMember = (IMethodInfo) info;
                    if (methMember instanceof IMethodInfo && methMember.isConstructor()) {
                        continue;
                    }
                }
                count++;

                Member proposal = new Member(context.getReplaceStart(), context.getReplaceLength(), member, false);
                context.addProposal(proposal);
            }
        }
        ITypeInfo[] interfaces = typeInfo.getInterfaces();
        for (ITypeInfo interaceType : interfaces) {
            populateInterfaceProposals(context, interaceType, memberName, count);
        }
        return count;
    }

    /**
     * Walks the enclosing type's superclass chain upward, comparing with equals until the chain
     * ends; returns false without an enclosing type.
     */
    private boolean isSuperClass(ITypeInfo typeInfo, ITypeInfo enclosingType)
    {
        if (enclosingType != null)
        {
            ITypeInfo superClassTypeInfo = enclosingType.getSuperClass();
            while (superClassTypeInfo != null)
            {
                if (superClassTypeInfo.equals(typeInfo))
                    return true;
                superClassTypeInfo = superClassTypeInfo.getSuperClass();
            }
            return false;
        }
        return false;
    }    
    
    /**
     * Resolves the symbol to a class type and lists its instance members as a reference, using
     * context.getMemberName() as the prefix. A symbol with a non-built-in type that cannot be
     * resolved returns 0, so no fallback keywords appear; otherwise the result is -1.
     */
    private int populateSymbolMembers(ContentAssistContext context, String symbolName, Symbol symbol, String memberName)
    {
        ITypeInfo childType = context.getTypeOfSymbol(symbol);
        if (childType != null)
        {
            return populateClassMembers(context, childType, context.getMemberName(), false, true);
        }
        else if (isTypeVariable(symbol))
        {        
            return 0;
        }
        else
            return -1;        
    }
    
    /**
     * Splits the tokens into the expression before the last colon and the typed prefix after it,
     * then asks PartialExpEvaluator for the expression's type. A class type lists its members, an
     * event gets the event methods, and a data type without a class returns 0. Anything unresolved
     * returns -1.
     */
    private int computeComplexMember(ContentAssistContext context)
    {
        Token[] tokens = context.getTokens();
        
        // invert the stack, helps popping the proceeding tokens
        Stack<Token> statement = new Stack<Token>(); 
        for (Token tok : tokens)
            statement.push(tok);
        
        String prefix = null;
        Token lastTok = null;
        // For the tokens a : b : pre, pre is popped as the prefix and the colon after b is
        // discarded, leaving a : b for the evaluator.
        lastTok = statement.pop();
        if (lastTok.getType() != ProgressParserTokenTypes.CHR__COLON)
        {
            prefix = lastTok.getText();
            statement.pop(); // drop the colon before the prefix
        }
        
        // An expression ending in a colon has no prefix; it becomes the empty string, so every
        // member matches.
        prefix = (prefix == null) ? "" : prefix.toUpperCase();
        
        PartialExpEvaluator eval = new PartialExpEvaluator(context, statement);
        ITypeInfo expressionType = eval.getExpressionType();
        if (expressionType != null)
            return populateClassMembers(context, expressionType, prefix, false, eval.isReference());
        else if (eval.isEvent)
        {
            handleEvents(context, prefix);
            return 0;
        }
        else if (eval.getExpressionDataType() != null)
        {
            return 0;
        }
        else
            return -1;
    }        
    
    /**
     * True for a member access whose reference is itself a member access or a call, such as
     * a:b:pre, a:b[1]: or m():. At least four tokens are needed.
     */
    private boolean isComplexMember(Token[] tokens)
    {
        if (tokens.length < 4) 
            return false;
        
        Stack<Token> statement = new Stack<Token>(); 
        for (Token tok : tokens)
            statement.push(tok);
        
        // A COLON token is an indicator of a member invocation; the last token is either the colon or the prefix after it.
        Token lastTok = statement.pop();
        if (lastTok.getType() != ProgressParserTokenTypes.CHR__COLON)
            lastTok = statement.pop();
        if (lastTok.getType() != ProgressParserTokenTypes.CHR__COLON)
            return false;
        
        // This token ends the reference that stands before the colon.
        lastTok = statement.pop();  
        // CHR__RBRACK closes an array subscript. Tokens are popped back to the opening
        // CHR__LBRACK so the check continues before the subscript.
        if (lastTok.getType() == ProgressParserTokenTypes.CHR__RBRACK)
        {
            // skip back over the array subscript
            while (statement.size() > 1 && (lastTok = statement.pop()).getType() != ProgressParserTokenTypes.CHR__LBRACK) ;
            if ((statement.size() > 1))
                statement.pop();
        }
        else if (lastTok.getType() == ProgressParserTokenTypes.CHR__RPAREN)
        {
            // A CHR__RPAREN before the colon counts as a complex member without needing a
            // preceding colon.
            return true;
        }
        
        // For b[1]: the subscript is skipped and only b remains, which is popped here. Since b is
        // not a colon the result is false, and computeProposals reaches the array-subscript branch
        // instead.
        lastTok = statement.pop();
        if (lastTok.getType() != ProgressParserTokenTypes.CHR__COLON)
            return false;
        
        return true;
    }        
}
