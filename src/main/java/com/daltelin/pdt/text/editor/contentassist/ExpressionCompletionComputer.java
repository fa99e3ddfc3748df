/*
 * Gathers expression completions into the shared ContentAssistContext in a fixed order. First
 * comes data-aware filtering of the context's data-context stack, then a guessed event-handler
 * member. Next come local and wider symbols, code-container members and parameters, followed by
 * data-word and type category proposals, help keywords and preprocessors. The data-context stack
 * is shared state: computeProposals may strip its type-100 entries, and handleEvents pushes new
 * entries onto it. Queries found on that stack are collected, dropped when a query member of the
 * same name is proposed, and the rest are offered as QUERY proposals. Each hide preference
 * switches off its own step.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.impl.QueryInfo;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.analyze.DataConstraintPair;
import com.daltelin.pdt.core.ast.analyze.DataContext;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * <code>ExpressionCompletionComputer</code> completion computer for variables, members, data words, types and keywords
 */
public class ExpressionCompletionComputer implements IContentAssistComputer {

	/**
	 * Always returns 0; all results go into the context through addProposal. A member proposed by
	 * the handler guess is recorded in addedMembers, so addSymbols does not propose it again.
	 */
	@Override
	public int computeProposals(ContentAssistContext context, ProposalCategory category) {

		List<DataContext> queries = new ArrayList<DataContext>();

		if (!context.getPreferenceFetcher().isHideDataAware()) {

			// look for the main buffer first;
			Set<DataConstraintPair> constraintSet = new HashSet<DataConstraintPair>(category.getConstraints());
			// The constraints were copied into a HashSet, so duplicates are dropped and the visit
			// order is not the list order. The labelled break leaves at the first match, so at
			// most one of these two flags ends up true.
			boolean consumerQuery = false;
			boolean eventList = false;

			// stop at the first consumer that is a buffer (100) or an event (300)
			constraintLoop:
			for (DataConstraintPair dataConstraintPair : constraintSet) {
				DataContext[] consumersArray = dataConstraintPair.consumers;
				// Copying the consumers into a set drops repeated entries; only the first type-100
				// or type-300 entry found matters.
				Set<DataContext> consumers = new HashSet<DataContext>();
				for (DataContext dataContext : consumersArray) {
					consumers.add(dataContext);
				}
				for (DataContext dataContext : consumers) {
					int type = dataContext.getType();
					if (type == 100) {
						consumerQuery = true;
						break constraintLoop;
					} else if (type == 300) {
						eventList = true;
						break constraintLoop;
					}
				}
			}

			if (!consumerQuery) {
				// When no consumer has type 100, entries of that type are removed through the
				// iterator from the stack that getDataContexts returns, so later steps reading
				// that stack no longer see them.
				Iterator<DataContext> iterator = context.getDataContexts().iterator();
				while (iterator.hasNext()) {
					if (iterator.next().getType() == 100) {
						iterator.remove();
					}
				}
			} else {
				// add the possible queries for auto completion
				Stack<DataContext> dataContexts = (Stack<DataContext>) context.getDataContexts().clone();
				while (!dataContexts.isEmpty()) {
					DataContext dataContext = dataContexts.pop();
					if (dataContext.getType() == 100) {
						queries.add(dataContext);
					}
				}
			}

			if (eventList) {
				// Find all event types and suggest as code completion.
				handleEvents(context);
			}
		}// end of hideDataAware support

		List<IMemberInfo> addedMembers = new ArrayList<IMemberInfo>();
		if (!context.getPreferenceFetcher().isHideVar()) {
			// guess which method we might be implementing and give keyword HANDLER
			IMemberInfo eventHandlerMember = guessMemberHandler(context);
			if (eventHandlerMember != null) {
				context.setEventMember(eventHandlerMember); // save for later use
				if (context.validMatch(eventHandlerMember.getName())) {
					CodeProposal handlerProposal = 
							new Member(context.getReplaceStart(), context.getReplaceLength(), eventHandlerMember, true);
					handlerProposal.setEffectivePriority(CompletionProposalComparator.PRIORITY_HIGHLY_RELEVANT);
					context.addProposal(handlerProposal);
					addedMembers.add(eventHandlerMember);
				}
			}
		}

		// add symbols: local vars, global vars, members
		addSymbols(context, queries, addedMembers);

		context.addCategoryProposals(CompletionComputers.CATEGORY_DATA_WORD, category);
		context.addCategoryProposals(CompletionComputers.CATEGORY_TYPE, category);

		// add boolean literals
		addBooleanLiterals(context);

		// add keywords also if we are not mandatory scoping certain elements like variables
		if (context.needsPrefix() && !context.getPreferenceFetcher().isHideKeyword()) {
			context.getPrefix();

			// Keywords come from a help search on the prefix. Only the listed keyword types pass,
			// and a type-4 keyword whose name contains " PREPROCESSOR" is left out.
			HelpManager helpMgr = HelpPlugin.getDefault().getHelpManager();
			Set hits = helpMgr.searchHelp(context.getPrefix(), false);

			for (Object hit : hits) {
				if (hit instanceof LanguageKeyword) {
					LanguageKeyword langKeyword = (LanguageKeyword) hit;
					int keyType = langKeyword.getKeywordType();
					if ((keyType == HelpManager.FUNCTION || keyType == HelpManager.SYSTEMHANDLE || keyType == HelpManager.SYSTEMREFERENCE || keyType == HelpManager.OBJECTHANDLE || keyType == HelpManager.OPERATOR
							|| keyType == HelpManager.WIDGET)
							&& !(keyType == HelpManager.FUNCTION && langKeyword.getName().contains(" PREPROCESSOR")))
						// Remove PREPROCESSOR word
						{
						KeywordCompletionProposal proposal = new KeywordCompletionProposal(
								context.getReplaceStart(), context.getReplaceLength(), langKeyword);
						context.addProposal(proposal);
					}
				}
			}
		} // end of needsPrefix/HideKeyword support

		// Add preprocessors
		context.addPreprocessors();

		return 0;
	}

	/**
	 * Find all event types that matches contextWord and add corresponding proposals
	 */
	private void handleEvents(ContentAssistContext context) {
		HelpManager helpMgr = HelpPlugin.getDefault().getHelpManager();
		// Searches EVENT keywords for the context word. The results are walked from the last array slot to
		// the first, and for each one a type-240 data context named after the keyword is pushed
		// onto the shared stack alongside its proposal.
		Set<LanguageKeyword> searchHelp = helpMgr.searchHelp(context.getContextWord(), HelpManager.EVENT);
		if (searchHelp != null && searchHelp.size() > 0) {
			LanguageKeyword[] events = new LanguageKeyword[searchHelp.size()];
			events = searchHelp.toArray(events);
			for (int i = (events.length - 1); i >= 0; i--) {
				LanguageKeyword languageKeyword = events[i];
				KeywordCompletionProposal proposal = new KeywordCompletionProposal(
						context.getReplaceStart(), context.getReplaceLength(), languageKeyword);

				DataContext dc = new DataContext(240, 0, languageKeyword.toString());
				context.getDataContexts().push(dc);
				context.addProposal(proposal);
			}
		}
	}

	private void addBooleanLiterals(ContentAssistContext context) {
		if (context.getPreferenceFetcher().isHideKeyword()) {
			return;
		}
	}

	/**
	 * 
	 * @param context the completion context
	 * @param queries list of possible queries for auto completion
	 * @param addedMembers members already proposed
	 */
	@SuppressWarnings("unchecked")
	private void addSymbols(ContentAssistContext context, List<DataContext> queries, List<IMemberInfo> addedMembers) {
		// determine current definition name
		String currentVarDef = context.getCurrentDefinition();
		// A null current definition is replaced so the equalsIgnoreCase checks below can run; they
		// keep the name being defined out of its own proposals.
		currentVarDef = (currentVarDef == null ? "" : currentVarDef);

		// get variable list
		Set<String> varNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		if (!context.getPreferenceFetcher().isHideVar()) {
			Collection<Symbol> localSymbols = context.getLocalSymbols();
			for (Iterator iterator = localSymbols.iterator(); iterator.hasNext();) {
				Symbol localSymbol = (Symbol) iterator.next();

				String name = localSymbol.getName();
				// filter undefined names
				if (context.validMatch(name) && !context.isTableStructure(localSymbol)
						&& !currentVarDef.equalsIgnoreCase(name)) {
					CodeCompletionProposal proposal = new CodeCompletionProposal(context.getReplaceStart(),
							context.getReplaceLength(), localSymbol, false);
					proposal.setEffectivePriority(CompletionProposalComparator.PRIORITY_LOCAL_VARIABLE);
					context.addProposal(proposal);
					varNames.add(name);
				}
			}

			// Show content assist suggestions that were NOT in the local scope.
			Collection<Symbol> allSymbols = context.getAllSymbols();
			for (Iterator iterator = allSymbols.iterator(); iterator.hasNext();) {
				Symbol localSymbol = (Symbol) iterator.next();

				// A symbol from the local pass is skipped here whether or not it passed the
				// filters there, so nothing is proposed twice.
				if (localSymbols.contains(localSymbol)) {
					// Skip this local symbol because it was already added.
					continue;
				}

				if (localSymbol.getKind() != 9) {
					// We are not interested in symbols that are NOT variables
					continue;
				}
				String name = localSymbol.getName();
				// filter undefined names
				if (context.validMatch(name) && !context.isTableStructure(localSymbol)
						&& !currentVarDef.equalsIgnoreCase(name)) {
					CodeCompletionProposal proposal = new CodeCompletionProposal(context.getReplaceStart(),
							context.getReplaceLength(), localSymbol, false);
					proposal.setEffectivePriority(500);
					context.addProposal(proposal);
					varNames.add(name);
				}
			}
		}

		// MEMBERS - always add methods and classes
		ICodeContainerInfo codeContainer = context.getCodeContainer();
		if (codeContainer != null) {
			IMemberInfo[] apiMembers = null;
			IParameterInfo[] apiParms = null;
			// Classes take getAllMembers(true) from the type; other containers use getAllMembers,
			// and only procedure containers also supply parameters.
			boolean isClass = context.isClassFile();
			if (isClass) {
				ITypeInfo type = (ITypeInfo) codeContainer;
				apiMembers = type.getAllMembers(true);
			} else {
				apiMembers = codeContainer.getAllMembers();
				if (codeContainer instanceof IProcedureInfo) {
					apiParms = ((IProcedureInfo) codeContainer).getParameters();
				}
			}
			for (IMemberInfo member : apiMembers) {
				// only proposals that aren't already added, should use
				// MemberInfo.equals
				if (addedMembers.contains(member) || context.isTableStructure(member)) {
					continue;
				}

				// A member passes when it matches the prefix and is either declared in this same
				// container (names compared as ABL identifiers) or not private. For example, a
				// private member declared in another container is left out.
				if (context.validMatch(member.getName())
						&& (CorePdtUtil.equivalentABLIdentifier(member.getCodeContainer().getFullName(),
								codeContainer.getFullName()) || member.getAccessMode() != AccessMode.PRIVATE)) {
					if (context.checkFilterPreference(member)) {
						// Once a query member passes the filters, every collected query data
						// context with the same name (ignoring case) is removed, so the later
						// QUERY proposals cover only the remaining queries.
						if (member instanceof QueryInfo && queries.size() > 0) {
							QueryInfo queryInfo = (QueryInfo) member;
							String queryName = queryInfo.getName();
							for (Iterator<DataContext> iterator = queries.iterator(); iterator.hasNext();) {
								DataContext query = iterator.next();
								String data = query.getData();
								if (data != null && data.equalsIgnoreCase(queryName)) {
									iterator.remove();
								}
							}
						}

						String name = member.getName();
						if (!currentVarDef.equalsIgnoreCase(name)) {
							context.addProposal(new Member(context.getReplaceStart(), context.getReplaceLength(),
									member, true));
						}
					}
				}

			}

			// add parameter as var
			if (apiParms != null) {
				for (IParameterInfo parameterInfo : apiParms) {
					String name = parameterInfo.getName();
					// A parameter is skipped when hide-variables is set or a variable of the same
					// name (ignoring case) was already proposed.
					if (context.validMatch(name) && !context.getPreferenceFetcher().isHideVar()
							&& !varNames.contains(name)) {
						if (!currentVarDef.equalsIgnoreCase(name)) {
							context.addProposal(new CodeProposal.Parameter(context
									.getReplaceStart(), context.getReplaceLength(), parameterInfo));
						}
					}
				}
			}

			// add eligible queries
			if (!context.getPreferenceFetcher().isHideDataStructures()) {
				// Query proposals replace the context-word span rather than the replace start and
				// length used by the other proposals.
				int len = context.getContextWordLength();
				int start = context.getContextWordStart();
				for (DataContext query : queries) {
					ICompletionProposal proposal = new DataContextCompletionProposal(start, len,
							query.getData(), "QUERY");
					context.addProposal(proposal);
				}
			}
		}
	}

	/**
	 * Walks up from the node at the cursor to the nearest enclosing method, stopping at a type or
	 * procedure declaration. The method name is then cut back at each underscore from the right,
	 * and each stem is looked up as a member. Example: btnOk_Choose_Handler tries btnOk_Choose,
	 * then btnOk. The result is null outside a method, for a name without an underscore, or when
	 * no stem matches.
	 */
	private IMemberInfo guessMemberHandler(ContentAssistContext context) {
		String methodname = null;
		ICompilationUnit cu = context.getCompilationUnit();
		if (cu != null) {
			// we need to find out if we are at method or procedure level
			IASTNode astNode = cu.locateNode(context.getDocumentOffset(), 1);
			IASTNode parent = astNode;
			MethodDeclaration methodDecl = null;
			while (parent != null) {
				if (parent instanceof MethodDeclaration) {
					methodDecl = (MethodDeclaration) parent;
					break;
				} else if (parent instanceof TypeDeclaration || parent instanceof ProcedureDeclaration) {
					break;
				}
				parent = parent.getParent();
			}
			if (methodDecl != null) {
				// extract method name
				methodname = methodDecl.getName();
			} else {
				methodname = null;
			}
		}

		// did we find one
		IMemberInfo member = null;
		if (methodname != null) {
			// extract object name and type from found method
			if (methodname != null) { 
				// parse method name to try and guess the widget name
				int index = methodname.lastIndexOf("_");
				while (index > -1) {
					methodname = methodname.substring(0, index);
					// get the widget as member
					member = getMember(methodname, context);
					if (member != null) {
						System.out.println("Guessing :" + methodname);
						break;
					}
					index = methodname.lastIndexOf("_");
				}
			}
		}
		return member;
	}

	/**
	 * Returns the first member whose name equals the given one, ignoring case, only if it passes
	 * the filter preference. If that first match is filtered out, the result is null without
	 * checking later members of the same name.
	 */
	private IMemberInfo getMember(String name, ContentAssistContext context) {
		ICodeContainerInfo codeContainer = context.getCodeContainer();
		if (codeContainer == null)
			return null;

		IMemberInfo[] infos = null;
		if (codeContainer instanceof ITypeInfo) {
			infos = ((ITypeInfo) codeContainer).getAllMembers(true);
		} else {
			infos = codeContainer.getAllMembers();
		}

		for (IMemberInfo member : infos) {
			if (name.equalsIgnoreCase(member.getName())) {
				if (context.checkFilterPreference(member))
					return member;
				return null;
			}
		}
		return null;
	}

}
