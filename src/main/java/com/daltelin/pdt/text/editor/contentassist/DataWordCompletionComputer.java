/*
 * Computes content-assist proposals for database tables, fields and indexes, and for buffers and
 * temp-tables. computeProposals walks each constraint's consumer data contexts and dispatches on
 * their type code to the handlers. The handlers query the word store's dataword data and, when it
 * yields nothing, fall back to the buffers and temp-tables of the current code container. They
 * share the context's data-context stack: addToStack pushes every accepted hit, and
 * addDataContextFields and handleBreakByField read it back. Handlers return a proposal count, with
 * -1 meaning nothing found or the search was turned off by a preference.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.analyze.DataConstraintPair;
import com.daltelin.pdt.core.ast.analyze.DataContext;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.text.OEDataword;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.IAVMOwnerProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 
 * Computer to determine proposals for Database fields, buffers, temp-tables and Table indexes.
 *
 */
public class DataWordCompletionComputer implements IContentAssistComputer
{
	
	/**
	 * Returns the number of proposals found, or -1 when the context is not a table name; proposals
	 * are added to the context as a side effect in every case.
	 */
	@Override
	public int computeProposals(ContentAssistContext context, ProposalCategory category) 
	{
		AssistancePreferences fetcher = context.getPreferenceFetcher();
		String contextWord = context.getContextWord();
		IABLContext ablContext = context.getABLContext();
		
		// A sum of handler results, so any -1 a handler returns is added too and the total can
		// drop below zero.
		int count = 0;
		
		// Only the type 11 branch can clear this; when cleared, the word-store search and the
		// buffer fallback below are skipped.
		boolean canProceed = true;

		if (!fetcher.isHideDataAware()){
			
			// Copying into a LinkedHashSet drops duplicate constraints while keeping their order.
			Set<DataConstraintPair> constraints = new LinkedHashSet<DataConstraintPair>(category.getConstraints());
			
			if (constraints.size() >0){
				for (DataConstraintPair dataConstraintPair : constraints) {
					DataContext[] consumersArray = dataConstraintPair.consumers;
					// Duplicate consumers are dropped in the same way, so each distinct context is
					// handled once per constraint.
					Set<DataContext> consumers = new LinkedHashSet<DataContext>();
					for (DataContext dataContext : consumersArray) {
						consumers.add(dataContext);
					}
					for (DataContext dataContext : consumers) {
						if (dataContext.getType() == 10 ){
							count += handleFields(dataConstraintPair, context);
							// A type 10 context that is not statement-scoped also pulls fields for
							// the innermost table found on the data-context stack.
							if (!dataContext.isStatementScope()){
								count += addDataContextFields(context);						
							}
							continue;
						}
						if (dataContext.getType() == 11){
							count += handleFields(dataConstraintPair, context);
							// Reassigned on each type 11 consumer using the running total, so the
							// last one decides: any positive total so far stops the later
							// searches.
							canProceed = (count <= 0);
							continue;
						}					
						if (dataContext.getType() == 50){
							count += handleTable(dataConstraintPair, context);
							continue;
						}				
						if (dataContext.getType() == 170){
							count += handleIndex(dataConstraintPair, context);
							continue;
						}				
						if (dataContext.getType() == 260 ){
							count += handleFields(dataConstraintPair, context, true);
							count += handleSelfField(dataConstraintPair, context);
							continue;
						}
						if (dataContext.getType() == 20 ){
							count += handleBreakByField(dataConstraintPair, context);
							continue;
						}
					}
				}
			}
			// Runs once with a null pair, which only proposes something when a statement-scoped
			// type 20 context sits on the stack; max clamps its -1 to 0.
			count += Math.max(0, handleBreakByField(null, context));
		}

		// Handler proposals already added stay in the context; only the general searches are
		// skipped.
		if (!canProceed){
			return count;
		}
		// add db words
		if (ablContext != null && !fetcher.isHideDb())
		{
			// add words
			java.util.Set hits = ablContext.getWordStore().searchDataWords(contextWord, false);
			// Assignment, not addition: from here the count reflects only these word-store hits,
			// or -1 when there are none, and earlier handler totals are discarded.
			count = addHits(hits, context, false, false);
			context.addPreprocessors();
		}
				
		context.addCategoryProposals(CompletionComputers.CATEGORY_TABLE_STRUCTURE, category);		
		// Returns -1 even though proposals may already have been added above.
		if (!context.isTableName()){
			return -1;
		}
		
		// The buffer and temp-table search is a last resort, run only when nothing counted so far.
		if (count <=0 && !fetcher.isHideDataStructures()){
		    count = searchBuffersAndTempTables(context, context.getTableName(), context.getFieldName(), false); // finally search local buffers and temp-tables
		}		
		return count;
	}

	/**
	 * With a pair, always proposes; with null, proposes only when a statement-scoped type 20
	 * context exists. Returns -1 when not proposing, otherwise the number of proposals.
	 */
	private int handleBreakByField(DataConstraintPair dataConstraintPair, ContentAssistContext context){
		boolean breakBy = dataConstraintPair == null ? false : true;
		
		List<DataContext> sources = new ArrayList<DataContext>();
		// The stack is cloned so that popping every entry leaves the context's stack intact.
		@SuppressWarnings("unchecked")
		Stack<DataContext> dataContexts = (Stack<DataContext>)context.getDataContexts().clone();
		while (!dataContexts.isEmpty()){
			DataContext dataContext = dataContexts.pop();
			// Type 20 is the code this method pushes below for BREAKBY_FIELD proposals.
			if (!breakBy && (dataContext.getType() == 20) && (dataContext.isStatementScope())){
				breakBy = true;
			}
			// Non-statement-scoped type 20 contexts become sources, collected from the top of the
			// stack downward.
			if (dataContext.getType() == 20 && !dataContext.isStatementScope() ){
				sources.add(dataContext);
			}

		}
		// Returns before anything is read from the document or added.
		if (!breakBy){
			return -1;
		}
		int count = 0;
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		int length = context.getContextWordLength();
		int replaceStart = context.getContextWordStart();		
		for (DataContext dataContext : sources) {
			if (dataContext.getType() == 20)
			{
				String data = null;
				int startOffset = dataContext.getStartOffset();
				int len = dataContext.getOffsetLength();
				try {
					// Reads the context's text starting one character before its start offset; if
					// that range is outside the document, data stays null and the context is
					// skipped.
					data = context.getDocument().get(startOffset - 1,len);
				} catch (BadLocationException e) {
					
				}
				if (data != null){
					ICompletionProposal proposal = new DataContextCompletionProposal(
					replaceStart, length, data, "BREAKBY_FIELD");
					// Pushed on the real stack, not the clone, so later lookups see the proposed
					// text as a type 20 context.
					context.getDataContexts().push(new DataContext(20, 
							0, data));
					proposals.add(proposal);
					count ++;
				}
			}				
		}
		for (ICompletionProposal completionProposal : proposals) {
			context.addProposal(completionProposal);
		}
		return count;
	}
	
	/**
	 * Removes duplicate contexts while keeping their first-seen order.
	 */
	private Set<DataContext> getSourceContexts(DataContext[] dataContexts){
		Set<DataContext> sources = new LinkedHashSet<DataContext>();
		for (DataContext dataContext : dataContexts) {
			sources.add(dataContext);
		}		
		return sources;
	}
	
	/**
	 * Proposes each value of a type 260 source that the context accepts as a match, pushing each
	 * one as a type 260 context.
	 */
	private int handleSelfField(DataConstraintPair dataConstraintPair, ContentAssistContext context)
	{
		Set<DataContext> sources = getSourceContexts(dataConstraintPair.sources);
		
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		int count = 0;
		for (DataContext dataContext : sources) {
			if (dataContext.getType() == 260)
			{
				String[] values = dataContext.getValues();
				if (values != null)
				{
					int length = context.getContextWordLength();
					int replaceStart = context.getContextWordStart();
					for (String value : values) {
						
						// The replace range is the current context word, so accepting a proposal
						// overwrites what has been typed.
						if (context.validMatch(value))
						{

							ICompletionProposal proposal = new DataContextCompletionProposal(
									replaceStart, length, value, "SELF_FIELD");
							// The pushed context carries the value with a start offset of 0.
							context.getDataContexts().push(new DataContext(260, 
									0, value));
							proposals.add(proposal);
							count ++;
						}
					}
				}
			}				
		}
		for (ICompletionProposal completionProposal : proposals) {
			context.addProposal(completionProposal);
		}
		return count;
	}
	/**
	 * Same as the three-argument form, with table formatting left on.
	 */
	private int handleFields(DataConstraintPair dataConstraintPair, ContentAssistContext context){
		return handleFields(dataConstraintPair, context, false);	
	}
	/**
	 * Proposes fields of each table named by a type 50 source. skipTable turns off dataword
	 * formatting on the resulting proposals.
	 */
	private int handleFields(DataConstraintPair dataConstraintPair, ContentAssistContext context,
			boolean skipTable)
	{
		int count = 0;
		String contextWord = context.getContextWord();
		IABLContext ablContext = context.getABLContext();
		
		String tableName = context.getTableName();
		
		Set<DataContext> sources = getSourceContexts(dataConstraintPair.sources);
		// Records raw table values already handled, so a table named by several sources is
		// searched once.
		List<String>  valueList = new ArrayList<String>();
		
		for (DataContext sourceContext : sources) {
			
			String[] values = sourceContext.getValues();
			if (values != null)
			{
				for (String value : values)
				{					
					if (sourceContext.getType() == 50  && !valueList.contains(value))
					{
						valueList.add(value);
						// Later matching uses the completed name, so a typed table name must match
						// that form, not the raw value.
						value = getCompleteTableName(value, context);
						// With nothing typed, or no table qualifier, the search is the qualified
						// key: table T and word "na" search "T.na".
						if ("".equals(contextWord) || tableName == null || "".equals(tableName))
						{
							int localCount = 0;
							if (!context.getPreferenceFetcher().isHideDb()){
								Set hits = ablContext.getWordStore().searchDataWords(value + "." + contextWord);
								localCount += addHits(hits, context, true, skipTable);
							}
							// addHits returns -1 on no hits, so the buffer and temp-table lookup
							// runs only when the database gave nothing.
							if (localCount <= 0){
								count += searchBuffersAndTempTables(context, value, contextWord, true); // next search for matching buffer in the current scope
							}else{
								count += localCount;
							}
							
							
						}
						// When the typed qualifier names this table, the word alone is searched;
						// both branches run when the word is empty and the names match.
						if (tableName != null && !"".equals(tableName) && tableName.equalsIgnoreCase(value))
						{
							int localCount = 0;
							if (!context.getPreferenceFetcher().isHideDb()){
								Set hits = ablContext.getWordStore().searchDataWords(contextWord);
								localCount += addHits(hits, context, true, skipTable);
							}
							if (localCount <= 0){
								count += searchBuffersAndTempTables(context, context.getTableName(), context.getFieldName(), true); // next search for matching buffer in the current scope
							}else{
								count += localCount;
							}							
						}
					}
				}
			}
		}
		return count;
	}
	
	/*
	 * This method is used in instances where the scope of the DataContext is more than
	 * a particular statement (such as nested block or a for each)
	 */
	private int addDataContextFields(ContentAssistContext context)
	{
		// Same two-branch search as handleFields, but the table is the innermost one on the stack,
		// not one from constraint sources.
		int count = 0;
		String tableName = context.getTableName();
		String contextWord = context.getContextWord();
		
		IABLContext ablContext = context.getABLContext();
		
		String topTableName = null;
		DataContext dc;
		// Scans from the top of the stack, so the most recently pushed type 50 context with
		// non-null data wins.
		for (int i=context.getDataContexts().size()-1; i>=0; i--){
			dc = context.getDataContexts().get(i);
			if (dc.getType() == 50)
			{
				topTableName = dc.getData();
				if (topTableName != null){
					break;
				}	
			}
		}
		// Returns 0 when the stack holds no named table.
		if (topTableName == null)
		{			
			return count;
		}		
		topTableName = getCompleteTableName(topTableName, context);
		
		// The same "table.word" search and fallback as in handleFields.
		if ("".equals(contextWord) || tableName == null || "".equals(tableName))
		{
			int localCount = 0;
			if (!context.getPreferenceFetcher().isHideDb()){
				Set hits = ablContext.getWordStore().searchDataWords(topTableName + "." + contextWord);
				localCount += addHits(hits, context, true, false);
			}
			if (localCount <= 0){
				count += searchBuffersAndTempTables(context, topTableName, contextWord, true); // next search for matching buffer in the current scope
			}else{
				count += localCount;
			}
			
			
		}
		// Formatting is always turned off here, since the table is already typed.
		if (tableName != null && !"".equals(tableName) && tableName.equalsIgnoreCase(topTableName))
		{
			int localCount = 0;
			if (!context.getPreferenceFetcher().isHideDb()){
				Set hits = ablContext.getWordStore().searchDataWords(contextWord);
				localCount += addHits(hits, context, true, true);
			}
			if (localCount <= 0){
				count += searchBuffersAndTempTables(context, context.getTableName(), context.getFieldName(), true); // next search for matching buffer in the current scope
			}else{
				count += localCount;
			}							
		}		
		return count;
	}
	
	/**
	 * Returns the word store's string form of the first table whose name matches
	 * case-insensitively; otherwise, or for null, the input is returned unchanged.
	 */
	private String getCompleteTableName(String tableName, ContentAssistContext context){
		if (tableName != null)
		{
			IABLContext ablContext = context.getABLContext();
			OEDataword dw = ablContext.getWordStore().getDataWord();
			if (dw != null){
				// When several tables match, the set's iteration order decides which one is used.
				Set<IDatabaseTable> tables = dw.searchDatawordTables("",  tableName);
				for (IDatabaseTable databaseTable : tables) {
					if (tableName.equalsIgnoreCase(databaseTable.getTable()))
					{
						return databaseTable.toString();
					}
				}
			}
		}	
		return tableName;
	}
	
	/**
	 * Counts database hits for each table named by a type 50 source and pushes each onto the
	 * stack; it adds no proposals itself.
	 */
	private int handleTable(DataConstraintPair dataConstraintPair,
			ContentAssistContext context) 
	{		
		// -1 when database words are hidden; an empty search otherwise adds 0 rather than -1.
		if (context.getPreferenceFetcher().isHideDb())
		{
			return -1;
		}		
		int count = 0;
		IABLContext ablContext = context.getABLContext();
		
		Set<DataContext> sources = getSourceContexts(dataConstraintPair.sources);
		for (DataContext sourceContext : sources) {
			
			String[] values = sourceContext.getValues();
			if (values != null)
			{
				for (String value : values)
				{					
					if (sourceContext.getType() == 50)
					{
						value = getCompleteTableName(value, context);
						Set hits = ablContext.getWordStore().searchDataWords(value);
						count += hits.size();
						for (Object object : hits) {
							addToStack(context, object);
						}
					}
				}
			}
		}	
		
		return count;
	}
	
	/**
	 * Turns word-store hits into dataword proposals and returns their number, or -1 when there are
	 * none.
	 */
	private int addHits(java.util.Set hits, ContentAssistContext context, boolean addToStack,boolean skipTable)
	{
		// No hits gives -1, the value callers test with <= 0 to trigger their fallbacks.
		int count = hits.size() == 0 ? -1 : hits.size();
		
		String contextWord = context.getContextWord();
		IABLContext ablContext = context.getABLContext();
		
		// A single hit is suppressed when the word ends in a dot and already starts with that
		// hit's formatted text: word "X." with hit formatted as "X" gives -1 and no proposal.
		if (hits.size() == 1 && contextWord.endsWith(".") && (ablContext.getWordStore() != null) && (ablContext.getWordStore().getDataWord() != null)) //$NON-NLS-1$
		{  // edge case, user hits a dot but this is already the only hit
			Object dword = hits.toArray()[0]; 
			OEDataword dw = ablContext.getWordStore().getDataWord();
			String fdw = dw.formatDataword(dword, contextWord, true);
			if (contextWord.toUpperCase().startsWith(fdw.toUpperCase()))
				count = -1;
		}
		
		if (count > 0)
		{
			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			for (Object nextHit : hits)
			{
				if (addToStack){
					addToStack(context, nextHit);
				}
				
				IAVMOwner avmOwner = null;
				// Proposals prefer the context's own AVM owner and fall back to its project.
				if (ablContext instanceof IAVMOwnerProvider) {
					avmOwner = ((IAVMOwnerProvider) ablContext).getAVMOwner();
				} else {
					avmOwner = ablContext.getOEProject();
				}

				DatawordCompletionProposal datawordCompletionProposal = new DatawordCompletionProposal(
						context.getContextWordStart(), context.getContextWordLength(), nextHit, avmOwner);
				
				// Index hits, and callers asking to skip the table, get proposals with dataword
				// formatting off.
				if ((nextHit instanceof IDatabaseIndex) || skipTable) {
					datawordCompletionProposal.setFormatDataWord(false);
				}
								
				proposals.add(datawordCompletionProposal);
			}
			for (ICompletionProposal completionProposal : proposals) {
				context.addProposal(completionProposal);
			}
			return count;
		}	
		
		return count;
	}	

	/** Handles table INDEXes */
	private int handleIndex(DataConstraintPair dataConstraintPair, ContentAssistContext context)
	{
		int count = 0;
		String contextWord = context.getContextWord();		
		IABLContext ablContext = context.getABLContext();		
		String tableName = context.getTableName();
		
		Set<DataContext> sources = getSourceContexts(dataConstraintPair.sources);		
		// Case-insensitive set of table names already searched, shared by both branches below.
		// When the word is empty and the typed name equals an unqualified value, the second
		// branch's add fails and it does not run again.
		Set<String>  tables = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		
		for (DataContext sourceContext : sources) {
						
			String[] values = sourceContext.getValues();
			if (values != null)
			{
				for (String value : values)
				{					
					if (sourceContext.getType() == 50)
					{						
						if ("".equals(contextWord) || tableName == null || "".equals(tableName))
						{
							OEDataword dataWord = ablContext.getWordStore().getDataWord();
							// A qualified value "db.tab" gives database "db" and table "tab"; an
							// unqualified one gives an empty database and the value as the table.
							String[] split = value.split("\\."); //$NON-NLS-1$
							String dbName = "";						 //$NON-NLS-1$
							String tabName = value;
							if (split.length > 1)
							{
								dbName = split[0];
								tabName = split[1];
							}
							// Searches only the first time a table name is seen.
							if (tables.add(tabName))
							{
								int localCount = 0;
								if (!context.getPreferenceFetcher().isHideDb()){
									Set<IDatabaseIndex> hits = dataWord.searchDatawordIndexes(dbName, tabName, contextWord);
									localCount += addHits(hits, context, true, false);
								}
								if (localCount <= 0){
									count += searchBuffersAndTempTableIndices(context, value, contextWord, true); // next search for matching buffer in the current scope
								}else{
									count += localCount;
								}																
							}
						}
						if (tableName != null && !"".equals(tableName) && tableName.equalsIgnoreCase(value)) //$NON-NLS-1$
						{							
							// Marks the typed table name as searched.
							if (tables.add(tableName))
							{								
								int localCount = 0;
								OEDataword dataWord = ablContext.getWordStore().getDataWord();
								if (!context.getPreferenceFetcher().isHideDb()){									
									// Searches with an empty database, using the field part of the
									// typed text as the index prefix.
									Set<IDatabaseIndex> hits = dataWord.searchDatawordIndexes("", value, context.getFieldName()); //$NON-NLS-1$
									localCount += addHits(hits, context, true, false);
								}
								if (localCount <= 0){
									count += searchBuffersAndTempTableIndices(context, context.getTableName(), context.getFieldName(), true); // next search for matching buffer in the current scope
								}else{
									count += localCount;
								}								
							}
						}
					}
				}
			}
		}			
		return count;		
	}	
	
	
	/** Handles temp-table INDEXes */
	private int searchBuffersAndTempTableIndices(ContentAssistContext context, String tableName, String indexName, boolean addToStack)
	{
		// Returns -1 when data structures are hidden; otherwise -1 also means no temp-table
		// matched.
		if (context.getPreferenceFetcher().isHideDataStructures())
		{
			return -1;
		}		
		IABLContext ablContext = context.getABLContext();
		
		// Becomes 0 once a temp-table matches, so a matched temp-table with no matching index
		// returns 0 and skips the database fallback.
		int count = -1;
		ICodeContainerInfo codeContainer = context.getCodeContainer();
		if (codeContainer != null)
		{
			String bufTable = null;
			IBufferInfo[] buffers = getBuffers(context);
			// When several buffers share the name, the last one's table is kept.
			for (IBufferInfo bufInfo : buffers)
			{
				if (tableName.equalsIgnoreCase(bufInfo.getName()))
				{
					bufTable = bufInfo.getTableName();
				}
			}
			for (ITempTableInfo tt : getTempTables(context))
			{
				String ttName = tt.getName();
				if (ttName != null)
				{
					// A temp-table matches by its own name or as the table behind the named
					// buffer.
					if (ttName.equalsIgnoreCase(tableName) || ttName.equalsIgnoreCase(bufTable))
					{
						count = 0;
						IIndexInfo[] indexes = tt.getIndexes();
						// Indexes are scanned from last to first, and index names are matched by
						// case-insensitive prefix.
						for (int k = indexes.length - 1; k >= 0; k--)
						{
							IIndexInfo index = indexes[k];							
							if (index.getName() != null && index.getName().toUpperCase().startsWith(indexName.toUpperCase())) {
								++count;
								if (addToStack){
									addToStack(context, index);
								}
								// The proposal uses the context's replace range, unlike the
								// database proposals below.
								CodeProposal codeProposal = new CodeProposal(context.getReplaceStart(), context.getReplaceLength(), index);
								//This is a dataword and should sort above other code proposals of the same name.
								codeProposal.setEffectivePriority(CompletionProposalComparator.getDWPriority());
								context.addProposal(codeProposal);
							}
						}
					}
				}
			}
			// Falls back to database indexes of the buffer's table only when no temp-table
			// matched.
			if (count < 0 && bufTable != null && ablContext != null) {
				OEDataword dataWord = ablContext.getWordStore().getDataWord();
				
				String splitTable = bufTable;
				String splitDb = "";
				
				// Only a two-part name is split; any other form is searched whole with an empty
				// database.
				String[] split = bufTable.split("\\."); 
				if (split.length == 2) {
					splitDb    = split[0];
					splitTable = split[1];
				}
				Set<IDatabaseIndex> hits  = dataWord.searchDatawordIndexes(splitDb, splitTable, indexName);
				
				// The replace range ends at the cursor and covers the typed prefix: offset 120
				// with prefix "cu" gives start 118 and length 2.
				int replaceStart = context.getDocumentOffset() - indexName.length();
				int replaceLen = indexName.length();
				
				count = hits.size();
				for (Object nextHit : hits) {
					DatawordCompletionProposal proposal = new DatawordCompletionProposal(replaceStart,
							replaceLen, nextHit, ablContext.getOEProject());

					proposal.setFormatDataWord(false);

					if (addToStack) {
						addToStack(context, nextHit);
					}

					context.addProposal(proposal);
				}
				
			}
		}
		
		return count;
	}	
	/**
	 * Proposes temp-table columns whose names start with fieldName, after resolving tableName
	 * through buffer symbols; returns -1 when nothing matched or data structures are hidden.
	 */
	private int searchBuffersAndTempTables(ContentAssistContext context, String tableName, String fieldName, boolean addToStack)
	{
		if (context.getPreferenceFetcher().isHideDataStructures())
		{
			return -1;
		}		
		
		// Becomes 0 once a temp-table matches by name, which also blocks the database fallback.
		int count = -1;
		ICodeContainerInfo codeContainer = context.getCodeContainer();
		if (codeContainer != null)
		{
			// The list collects visited names so that buffer chains cannot recurse forever.
			String bufferTableName = getBufferTable(context, tableName, new ArrayList<String>());
			if (bufferTableName != null)
			{
				// The resolved name is looked up once more as a code-container buffer, and that
				// buffer's table replaces it.
				IBufferInfo[] buffers = getBuffers(context);
				for (IBufferInfo bufInfo : buffers)
				{
					if (bufferTableName.equalsIgnoreCase(bufInfo.getName()))
					{
						bufferTableName = bufInfo.getTableName();
					}
				}
			}
			else if (tableName != null)
			{
				// a buffer that is no symbol of the file, as a superclass's, is found by its name
				for (IBufferInfo bufInfo : getBuffers(context))
				{
					if (tableName.equalsIgnoreCase(bufInfo.getName()))
					{
						bufferTableName = bufInfo.getTableName();
					}
				}
			}
			if (bufferTableName != null){
				tableName = bufferTableName;
			}			
			// Column names are matched by case-insensitive prefix, iterating the columns from last
			// to first.
			for (ITempTableInfo tt : getTempTables(context))
			{
				String ttName = tt.getName();
				if (ttName != null && ttName.equalsIgnoreCase(tableName))
				{
					count = 0;
					IColumnInfo[] columns = tt.getColumns();
					for (int k = columns.length - 1; k >= 0; k--)
					{
						IColumnInfo col = columns[k];
						if (col.getName() != null && col.getName().toLowerCase().startsWith(fieldName.toLowerCase())) {
							++count;
							if (addToStack){
								addToStack(context, col);
							}
							context.addProposal(new CodeProposal(context.getReplaceStart(), context.getReplaceLength(), col));							
						}
					}
				}
			}
			// The "table.field" database search runs only when a buffer was resolved and no
			// temp-table matched, with formatting off and the replace range ending at the cursor.
			if (bufferTableName != null)
			{
				IABLContext ablContext = context.getABLContext();
				if (count < 0 && tableName != null && ablContext != null) {
					java.util.Set hits = ablContext.getWordStore().searchDataWords(tableName + "." + fieldName);
					int replaceStart = context.getDocumentOffset() - fieldName.length();
					int replaceLen = fieldName.length();
					count = hits.size();
					for (Object nextHit : hits)
					{
						if (addToStack){
							addToStack(context, nextHit);
						}						
						DatawordCompletionProposal proposal = new DatawordCompletionProposal(replaceStart,
								replaceLen, nextHit, ablContext.getOEProject());
						proposal.setFormatDataWord(false);
						context.addProposal(proposal);
					}
				}
			}
		}
		
		return count;
	}
	

	
	/**
	 * Returns the table behind a buffer symbol, or null when tableName is not one.
	 */
	private String getBufferTable(ContentAssistContext context, String tableName, List<String> tables)
	{
		// Adding before resolving lets the recursion below stop when a chain leads back to a
		// visited name.
		tables.add(tableName);
		String bufferTableName = null;
		Symbol sym = context.getSymbol(tableName);
		// A symbol counts as a buffer when its kind is 6, or kind 73 with type "Buffer".
		boolean buffer = sym != null && (sym.getKind() == 6 || (sym.getKind() == 73 && 
				"Buffer".equalsIgnoreCase(sym.getType())));
		if (buffer && sym.getContainingNode() != null)
		{
			IStatement stat = sym.getContainingNode().getContainingStatement();
			if (stat instanceof BufferDeclaration) 
			{
				BufferDeclaration bufDecl = (BufferDeclaration)stat;
				if (bufDecl.getTableName() != null) {
					bufferTableName = bufDecl.getTableName().getName();
				
					// If the declared table is itself a child symbol not yet visited, resolution
					// follows it: b1 declared on b2, and b2 declared on table T, resolves b1 to T.
					if (!tables.contains(bufferTableName) && context.getChildSymbol(bufferTableName) != null) {
						bufferTableName = getBufferTable(context, bufferTableName, tables);
					}
				}
			} 
			else if (stat instanceof MethodDeclaration)
			{
				// For a buffer inside a method declaration, the table name is read from the
				// TABLE__NAME child of the node two levels above the symbol's node.
				IASTNode parentNode = sym.getContainingNode().getParent();
				if (parentNode != null)
				{
					IASTNode varDecl = parentNode.getParent();
					if (varDecl != null)
					{
						IASTNode tableNameNode = varDecl.getChild(ProgressParserTokenTypes.TABLE__NAME);
						if (tableNameNode != null)
						{
							bufferTableName = tableNameNode.getChild(ProgressParserTokenTypes.IDENTIFIER).getName();
						}
					}
				}
			}
		}
		return bufferTableName;
	}
	/**
	 * Maps a hit to a data context: tables become type 50, fields and columns type 10, database
	 * and temp-table indexes type 170.
	 */
	private void addToStack(ContentAssistContext context, Object nextHit){
		
		int type = 0;
		String value = ""; //$NON-NLS-1$
		
		// Any other hit type is still pushed, as type 0 with an empty value.
		if (nextHit instanceof IDatabaseTable){
			type = 50;
			value = ((IDatabaseTable) nextHit).getTable();
		}else if (nextHit instanceof IDatabaseField){
			type = 10;
			value = ((IDatabaseField) nextHit).toString();
		}else if (nextHit instanceof IColumnInfo){
			type = 10;
			value = ((IColumnInfo) nextHit).getName();
		}
		else if (nextHit instanceof IDatabaseIndex){
			type = 170;
			value = ((IDatabaseIndex) nextHit).toString();
		}else if (nextHit instanceof IIndexInfo){
			type = 170;
			value = ((IIndexInfo) nextHit).toString();
		}
		
		// Every entry pushed here has start offset 0, so it is read by its type and data, not from
		// the document.
		context.getDataContexts().push(new DataContext(type, 
				0,value));
	}
	
	/**
	 * Empty when there is no code container; type containers are asked through the boolean
	 * overload with true.
	 */
	private IBufferInfo[] getBuffers(ContentAssistContext context)
	{
		ICodeContainerInfo codeContainer = context.getCodeContainer();
		if (codeContainer == null) {
			return new IBufferInfo[0];
		}
		if (codeContainer instanceof ITypeInfo) {
			return ((ITypeInfo) codeContainer).getBuffers(true);
		}
		return codeContainer.getBuffers();
	}
	/**
	 * Same lookup as getBuffers, for temp-tables.
	 */
	private ITempTableInfo[] getTempTables(ContentAssistContext context)
	{
		ICodeContainerInfo codeContainer = context.getCodeContainer();
		if (codeContainer == null) {
			return new ITempTableInfo[0];
		}
		if (codeContainer instanceof ITypeInfo) {
			return ((ITypeInfo) codeContainer).getTempTables(true);
		}
		return codeContainer.getTempTables();
	}		
}
