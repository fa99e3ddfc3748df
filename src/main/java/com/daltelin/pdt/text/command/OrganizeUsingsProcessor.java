/*
 * Computes the USING statement edits for one compilation unit. It walks the unit's AST to gather
 * referenced type names and existing USING declarations, looks the names up as project and
 * built-in types, and turns each reference into create, retain or delete entries held as
 * UsingStatement objects. Existing declarations are tracked in a map keyed by full name and
 * offset. Every path that keeps or replaces a declaration removes it from that map, and whatever
 * is left at the end is marked for deletion. The usingsToAdd list is shared by all matching
 * methods so that a USING already scheduled is not scheduled again. Names with several candidate
 * types are collected and, if enabled, offered in a selection dialog; the list is then ordered by
 * the grouping and sorting preferences and exposed through getResult.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.visitor.UsingReferenceVisitor;
import com.daltelin.pdt.project.codeinfo.TypeInfoOTMWrapper;
import com.daltelin.pdt.text.command.util.OrganizeUsingsUtility;
import com.daltelin.pdt.text.command.util.TypeSearchUtil;
import com.daltelin.pdt.text.dialogs.MultiElementListSelectionDialog;
import com.daltelin.pdt.text.dialogs.UsingTypeMatchLabelProvider;
import com.daltelin.pdt.text.editor.EditorUtility;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Each instance carries state from one process run: existingUsings, usingsToAdd and conflictData
 * are never cleared, so a new processor is needed for each run.
 */
public final class OrganizeUsingsProcessor implements IOrganizeUsingsProcessor {

	/**
	 * Lowercased names from getLowerCasedNames, so lookups and comparisons below treat reference
	 * names without regard to case.
	 */
	private Set<String> referenceTypeNames;

	/**
	 * Result list: replaced wholesale in process and applySort, extended by the dialog callback,
	 * and copied out by getResult.
	 */
	private List<UsingStatement> finalUsings = new ArrayList<UsingStatement>();

	private UsingReferenceVisitor usingVisitor = new UsingReferenceVisitor();

	/**
	 * Reference names whose candidates no USING could settle, in processing order; this order
	 * fixes the row order of the conflict dialog.
	 */
	private Map<String, List<ITypeInfo>> conflictData = new LinkedHashMap<String, List<ITypeInfo>>();

	/**
	 * Candidate types per lowercased reference name, as returned by TypeSearchUtil.findTypes;
	 * process reads an entry for every name it asked about.
	 */
	private Map<String, List<ITypeInfo>> typeInfoData;

	private IOrganizeUsingsContext usingContext;

	/**
	 * When false, conflicts are only recorded and reported by hasConflicts, and no dialog is
	 * shown.
	 */
	private boolean resolveConflicts = true;

	/**
	 * Starts true and becomes false only when the conflict dialog is cancelled, which makes
	 * process return 8 without ordering the result.
	 */
	private boolean resolvedConflicts = true;

	/**
	 * Used only to get the dialog's shell, so it may be null when no conflicts occur or
	 * resolveConflicts is false.
	 */
	private IWorkbenchSite site;

	/**
	 * Key is the full name, a dash and the start offset, e.g. "Pkg.Logger-120", so identical
	 * USINGs at different offsets stay separate entries.
	 */
	private Map<String, UsingDeclaration> existingUsings = new LinkedHashMap<String, UsingDeclaration>();

	/**
	 * Offset found by InsertionPointFinder; it stays -1 until process runs, and isUsingAtPlace
	 * compares declaration offsets with it.
	 */
	private int insPosition = -1;

	/**
	 * Names already scheduled as created or kept. Entries come in different spellings (declaration
	 * full names, lowercased forms, names built by OrganizeUsingsUtility); List.contains checks on
	 * it are case-sensitive, while usingExists compares ignoring case.
	 */
	private List<String> usingsToAdd = new ArrayList<String>();

	/**
	 * Cleared once any matched USING lies outside its preferred area and never set back; applySort
	 * then rewrites even when the names are unchanged.
	 */
	private boolean isAllAtPlace = true;

	/**
	 * Built-in type names; preserveMatchedBuiltinUsing looks up lowercased USING names in it.
	 */
	private List<String> builtinTypes;

	/**
	 * FROM clause text appended to candidate USING forms by getPossibleUsingNames.
	 */
	private static final String FROM_PROPATH = "FROM PROPATH";

	private static final String FROM_ASSEMBLY = "FROM ASSEMBLY";

	/**
	 * Conflict dialog is enabled by default.
	 */
	public OrganizeUsingsProcessor(IOrganizeUsingsContext usingContext, IWorkbenchSite site) {
		this(usingContext, site, true);
	}

	public OrganizeUsingsProcessor(IOrganizeUsingsContext usingContext, IWorkbenchSite site,
			boolean resolveConflicts) {
		// The context is dereferenced throughout process, so null is rejected here; site is not
		// checked.
		Assert.isNotNull(usingContext, "Using Context cannot be null");
		this.usingContext = usingContext;
		this.site = site;
		this.resolveConflicts = resolveConflicts;
	}

	public IOrganizeUsingsContext getOrganizeUsingsContext() {
		return usingContext;
	}

	/**
	 * Runs the whole pass and returns a status: 4 when the compilation unit is not available, 8
	 * when the conflict dialog is cancelled, 0 otherwise. Results are read afterwards with
	 * getResult.
	 */
	@Override
	public int process(IProgressMonitor monitor) {
		// A null monitor is replaced so that worked and done can be called without checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			// The insertion offset is computed first because isUsingAtPlace reads it during
			// matching; the result of EditorUtility.isAppbuilderFile is passed on to the finder.
			InsertionPointFinder insFinder = new InsertionPointFinder(
					getOrganizeUsingsContext(),
					EditorUtility.isAppbuilderFile(getOrganizeUsingsContext().getDocument()),
					InsertionPointFinder.FindFor.ORGANIZE_USING);
			insPosition = insFinder.find();
			// Without a compilation unit there is nothing to visit; the method logs and returns 4,
			// and the finally block still calls done on the monitor.
			if (getOrganizeUsingsContext().getCompilationUnit() == null) {
				OECommonServicesPlugin
						.log("com.daltelin.pdt.text",
								"Problem in getting compilation unit. The compilation unit is not yet ready.",
								20040);
				return 4;
			}
			// Ten work units: four are reported after collecting declarations and four after
			// matching.
			monitor.beginTask(
					("Processing organize USING statements for compilation unit: " + getOrganizeUsingsContext()
							.getCompilationUnit().getName()), 10);

			// One visit collects both the referenced type names and the USING declarations used
			// below.
			getOrganizeUsingsContext().getCompilationUnit().accept(usingVisitor);
			referenceTypeNames = getLowerCasedNames(usingVisitor.getReferenceTypeNames());

			OECommonServicesPlugin.log("com.daltelin.pdt.text", "All References : " + referenceTypeNames,
					20040);

			// Qualified and wildcard declarations are kept apart because they are matched
			// differently; existingQualifiedUsings holds the plain names for the keyword filter.
			Set<UsingDeclaration> qualifiedUsings = new LinkedHashSet<UsingDeclaration>();
			Set<UsingDeclaration> wildcardUsings = new LinkedHashSet<UsingDeclaration>();
			Set<String> existingQualifiedUsings = new LinkedHashSet<String>();
			List<UsingStatement> resultUsings = new ArrayList<UsingStatement>();
			/*
			 * Get all qualified and wildcard usings
			 */

			for (UsingDeclaration usingDeclaration : usingVisitor.getUsingDeclarations()) {
				// Every declaration is recorded, including those in the default package. Names
				// without a dot are not classified, so nothing matches them and they reach the
				// deletion pass unless they are keywords or guarded by a preprocessor branch.
				existingUsings.put(usingDeclaration.getFullName() + '-'
						+ usingDeclaration.getStartOffset(), usingDeclaration);
				if (!isInDefaultPackage(usingDeclaration.getName())) {
					// A name ending in ".*" is a wildcard, e.g. "Pkg.Util.*"; any other name with
					// a dot is qualified.
					if (isWildcardUsing(usingDeclaration.getName())) {
						wildcardUsings.add(usingDeclaration);
					} else {
						qualifiedUsings.add(usingDeclaration);
						existingQualifiedUsings.add(usingDeclaration.getName());
					}
				}
			}
			monitor.worked(4);
			/*
			 * Get Type Data for reference types
			 */
			typeInfoData = TypeSearchUtil.findTypes(referenceTypeNames, getOrganizeUsingsContext().getFile()
					.getProject());
			// Type lookup covers every referenced name at once against the file's project;
			// built-in names are used only for names with no project match.
			builtinTypes = TypeSearchUtil.getBuiltinTypes();

			OECommonServicesPlugin.log("com.daltelin.pdt.text", "Qualified References : " + typeInfoData,
					20040);

			// Each referenced name is handled once, in first-seen order: names with candidate
			// types go through computeMatchedUsing, and names with none may still keep a USING
			// that names a built-in type.
			for (String typeName : referenceTypeNames) {
				List<ITypeInfo> typeData = typeInfoData.get(typeName);
				if (typeData.size() > 0) {
					// Only keyword names are filtered. The list is edited in place through the
					// iterator, so the same list inside typeInfoData shrinks too.
					if (Keywords.isKeyword(typeName)) {
						// Filter out typeinfo's of TypeInfoOTMWrapper
						// unless an existing qualified USING names them
						Iterator<ITypeInfo> itr = typeData.iterator();
						while (itr.hasNext()) {
							ITypeInfo typInfo = itr.next();
							if ((typInfo instanceof TypeInfoOTMWrapper)
									&& !existingQualifiedUsings.contains(typInfo.getFullName())) {
								itr.remove();
							}
						}
					}

					// computeMatchedUsing adds its entries to resultUsings and removes consumed
					// declarations from existingUsings; false means several candidates remain and
					// no USING chose among them.
					boolean hasMatchedUsing = computeMatchedUsing(
							typeName,
							typeData,
							qualifiedUsings,
							wildcardUsings,
							resultUsings);
					if (!hasMatchedUsing) {
						// Filtering can leave no candidates; such a name is neither matched nor
						// treated as a conflict.
						if (!typeData.isEmpty()) {
							conflictData.put(typeName, typeData);
						}
					}
				} else {
					// No project type was found, so the only thing left to do is keep a USING that
					// names a built-in type with this simple name.
					preserveMatchedBuiltinUsing(
							typeName,
							qualifiedUsings,
							wildcardUsings,
							resultUsings);
				}
			}
			/*
			 * Process remaining USING statements
			 */
			for (UsingDeclaration using : existingUsings.values()) {
				// Whatever is still in existingUsings matched no reference or duplicated one
				// already scheduled, so it becomes a DELETE with no type or reference name.
				IASTNode typeName = using.getChild(ProgressParserTokenTypes.TYPE__NAME);
				if (Keywords.isKeyword(typeName.getName())) {
					// Do not delete USING statements with keywords.
					continue;
				}
				// A declaration right after a preprocessor IF, ELSE or ELSEIF token belongs to one
				// conditional branch and is never deleted.
				if (isInsidePreprocessor(using)) {
					continue;
				}
				resultUsings.add(new UsingStatement(using, null, null, UsingStatement.State.DELETE));
			}

			OECommonServicesPlugin.log("com.daltelin.pdt.text",
					"After removing duplicate & expanding wildcard : " + resultUsings,
					20040);
			monitor.worked(4);
			// The matched list becomes the result before the dialog runs, because the dialog
			// callback appends its CREATE entries to finalUsings.
			finalUsings = resultUsings;
			/*
			 * If conflict found, display dialog
			 */
			if (resolveConflicts) {
				// Blocks until the dialog closes because it runs through syncExec; a cancel sets
				// resolvedConflicts to false.
				resolveAmbiguousTypes();
			}

			// A cancelled dialog skips ordering and returns 8, leaving finalUsings as matched so
			// far.
			if (resolvedConflicts) {
				applySort();
			} else {
				return 8;
			}

		} finally {
			monitor.done();
		}

		return 0;
	}

	/**
	 * Preserves the built-in matched type USING statement.
	 * 
	 * @param typeName
	 *            type name
	 * @param qualifiedUsings
	 *            list of qualified USING statement(s)
	 * @param wildcardUsings
	 *            list of wildcard USING statement(s)
	 * @param resultUsings
	 *            list of using statements to be either discarded or preserved
	 */
	private void preserveMatchedBuiltinUsing(String typeName,
			Set<UsingDeclaration> qualifiedUsings,
			Set<UsingDeclaration> wildcardUsings,
			List<UsingStatement> resultUsings) {
		// With grouping on, a DELETE for the same declaration is added next to its RETAIN; with
		// grouping off, only the RETAIN is added.
		boolean isGroup = OEPreferences.getBoolean("using.group");
		String usingName = null;
		// Spellings of an already scheduled USING that would make the current declaration
		// redundant.
		List<String> usingForms = new ArrayList<String>();
		/*
		 * Process qualified using statement
		 */
		for (UsingDeclaration using : qualifiedUsings) {
			// For "Pkg.Sub.Thing" this gives "pkg.sub.thing" and usingType "thing", which must
			// equal the reference name. The forms are then that name, "pkg.sub.*", and each of
			// these with " from propath" or " from assembly".
			usingName = using.getName().toLowerCase();
			String usingType = usingName.substring(usingName.lastIndexOf(".") + 1);
			// Matches only when builtinTypes holds the lowercased full name.
			if (builtinTypes.contains(usingName) && typeName.equalsIgnoreCase(usingType)) {
				usingForms.clear();
				usingForms.add(usingName);
				usingForms.add(usingName.substring(0, usingName.lastIndexOf(".")) + ".*");
				usingForms.add(usingName + " from propath");
				usingForms.add(usingName + " from assembly");
				usingForms.add(usingName.substring(0, usingName.lastIndexOf(".")) + ".*" + " from propath");
				usingForms.add(usingName.substring(0, usingName.lastIndexOf(".")) + ".*" + " from assembly");
				if (usingName.endsWith(typeName)) {
					// Another USING already covers the type, so this declaration is taken out of
					// existingUsings and, having no entry of its own, is neither kept nor deleted;
					// the loop moves to the next declaration.
					if (usingExists(usingForms, usingsToAdd)) {
						existingUsings.remove(using.getFullName() + '-' + using.getStartOffset());
						continue;
					}

					// The first uncovered match wins: it is scheduled, kept, and removed from
					// existingUsings so the deletion pass skips it, and the method returns.
					usingsToAdd.add(using.getFullName());
					resultUsings.add(new UsingStatement(using, null, typeName, UsingStatement.State.RETAIN));

					UsingStatement deleteUsing = new UsingStatement(using, null, typeName,
							UsingStatement.State.DELETE);
					// contains relies on UsingStatement.equals to spot an equal DELETE added
					// earlier.
					if (!resultUsings.contains(deleteUsing)) {
						if (isGroup) {
							resultUsings.add(deleteUsing);
						}
					}

					existingUsings.remove(using.getFullName() + '-' + using.getStartOffset());
					return;
				}
			}
		}
		/*
		 * Process wild card using statement
		 */
		for (UsingDeclaration using : wildcardUsings) {
			usingName = using.getName().toLowerCase();
			// For "Pkg.Sub.*" and reference "thing", the prefix before the asterisk plus the name
			// gives "pkg.sub.thing", which is looked up in builtinTypes.
			String qualifiedUsingName = usingName.substring(0, usingName.lastIndexOf("*"))
					+ typeName.toLowerCase();
			if (builtinTypes.contains(qualifiedUsingName)) {
				usingForms.clear();
				usingForms.add(usingName);
				usingForms.add(usingName + " from propath");
				usingForms.add(usingName + " from assembly");
				usingForms.add(qualifiedUsingName);
				usingForms.add(qualifiedUsingName + " from propath");
				usingForms.add(qualifiedUsingName + " from assembly");
				// The wildcard forms include the qualified name, so an earlier qualified USING for
				// the same type makes this wildcard redundant.
				if (usingExists(usingForms, usingsToAdd)) {
					existingUsings.remove(using.getFullName() + '-' + using.getStartOffset());
					continue;
				}

				usingsToAdd.add(using.getFullName());
				resultUsings.add(new UsingStatement(using, null, typeName, UsingStatement.State.RETAIN));

				UsingStatement deleteUsing = new UsingStatement(using, null, typeName, UsingStatement.State.DELETE);
				if (!resultUsings.contains(deleteUsing)) {
					if (isGroup) {
						resultUsings.add(deleteUsing);
					}
				}

				existingUsings.remove(using.getFullName() + '-' + using.getStartOffset());
				return;
			}
		}
	}

	/**
	 * To check whether USING statement is already added. If yes, then don't create new USING statement.
	 * 
	 * @param usingForms
	 *            list of possible forms of USING statement
	 * @param usingsToAdd
	 *            using statements to be added
	 * @return boolean
	 */
	private boolean usingExists(List<String> usingForms, List<String> usingsToAdd) {
		// Compares every form with every scheduled name, ignoring case; an empty usingsToAdd gives
		// false.
		for (String usingForm : usingForms) {
			for (String usingToAdd : usingsToAdd) {
				if (usingForm.equalsIgnoreCase(usingToAdd)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A LinkedHashSet keeps first-seen order and merges names that differ only in case, e.g.
	 * "Logger" and "LOGGER" become one "logger".
	 */
	private Set<String> getLowerCasedNames(Set<String> referenceTypeNames) {
		Set<String> lowerCasedNames = new LinkedHashSet<String>();
		for (String name : referenceTypeNames) {
			lowerCasedNames.add(name.toLowerCase());
		}

		return lowerCasedNames;
	}

	/**
	 * 
	 * @param typeName
	 * @param typeData
	 * @param qualifiedUsings
	 * @param wildcardUsings
	 * @param resultUsings
	 *            list of resulting USING statements
	 * @return <code>true</code> if a USING is matched against a type, <code>false</code> if conflict resolution is
	 *         required with a pop-up dialog
	 */
	private boolean computeMatchedUsing(String typeName, List<ITypeInfo> typeData,
			Set<UsingDeclaration> qualifiedUsings,
			Set<UsingDeclaration> wildcardUsings,
			List<UsingStatement> resultUsings) {
		// Preferences are read on each call: the FROM option shapes names built by
		// OrganizeUsingsUtility, and preserve keeps a declaration's own spelling when it matches
		// one of the accepted forms.
		boolean isFromEnabled = OEPreferences.getBoolean("using.fromOption");
		boolean isPreserve = OEPreferences.getBoolean("using.preserveExisting");
		// A single candidate whose full name equals the reference means the code already names the
		// type fully, e.g. reference "pkg.sub.thing" to type Pkg.Sub.Thing, so no USING is needed.
		if (typeData.size() == 1) {
			ITypeInfo typeInfo = typeData.get(0);
			if (typeInfo.getFullName().equalsIgnoreCase(typeName)) {
				return true;
			}
		}

		/*
		 * Process Qualified USING statement
		 */
		for (UsingDeclaration qualifiedUsing : qualifiedUsings) {
			for (ITypeInfo typeInfo : typeData)
			{
				String usingType = typeInfo.getFullName();
				// A qualified USING matches when its name equals a candidate's full name, ignoring
				// case; the first matching pair is handled and the method returns true.
				if (qualifiedUsing.getName().equalsIgnoreCase(usingType)) {
					/* Skip using creation if inside preprocessor #IF statement */
					if (isInsidePreprocessor(qualifiedUsing)) {
						// A guarded declaration stays in existingUsings; the deletion pass skips
						// it, so it stays as written.
						return true;
					}
					// isRelocate is the grouping preference: when it is on, the original is always
					// deleted and its replacement is created or kept at the group position.
					boolean isRelocate = isRelocateUsing();
					// isAllAtPlace only goes from true to false, so one misplaced match is enough
					// to force rewriting in applySort.
					if (isAllAtPlace) {
						isAllAtPlace = isUsingAtPlace(qualifiedUsing);
					}
					if (isRelocate) {
						// Preserve with grouping: a declaration already in an accepted form is
						// kept as RETAIN, otherwise its own full name is scheduled as CREATE; in
						// both cases the original also gets a DELETE.
						if (isPreserve) {
							String[] usingNames = getPossibleUsingNames(qualifiedUsing, typeInfo, isPreserve);
							if (isOneOfUsingAdded(qualifiedUsing, usingNames)) {
								resultUsings.add(new UsingStatement(qualifiedUsing, typeInfo, typeName,
										UsingStatement.State.RETAIN));
								existingUsings.remove(qualifiedUsing.getFullName() + '-'
										+ qualifiedUsing.getStartOffset());
							} else {
								usingsToAdd.add(qualifiedUsing.getFullName());
								resultUsings.add(new UsingStatement(qualifiedUsing, typeInfo, typeName,
										UsingStatement.State.CREATE));
							}

							UsingStatement deleteUsing = new UsingStatement(qualifiedUsing, typeInfo, typeName,
									UsingStatement.State.DELETE);
							if (!resultUsings.contains(deleteUsing)) {
								resultUsings.add(deleteUsing);
							}
							existingUsings.remove(qualifiedUsing.getFullName() + '-'
									+ qualifiedUsing.getStartOffset());
						} else {
							// Without preserve, the name is rebuilt from the type, with or without
							// a FROM clause, and created only once; a second declaration for the
							// same type then only gets its DELETE.
							String usingName = OrganizeUsingsUtility.getFullName(typeInfo, isFromEnabled);
							if (!usingsToAdd.contains(usingName)) {
								usingsToAdd.add(usingName);
								resultUsings.add(new UsingStatement(qualifiedUsing, typeInfo, typeName,
										UsingStatement.State.CREATE));
							}
							UsingStatement deleteUsing = new UsingStatement(qualifiedUsing, typeInfo, typeName,
									UsingStatement.State.DELETE);
							if (!resultUsings.contains(deleteUsing)) {
								resultUsings.add(deleteUsing);
							}
							existingUsings.remove(qualifiedUsing.getFullName() + '-'
									+ qualifiedUsing.getStartOffset());
						}
					} else {
						// Without grouping, a declaration in an accepted form stays where it is
						// with no DELETE; otherwise it is replaced by a CREATE of its own full
						// name plus a DELETE.
						if (isPreserve) {
							String[] usingNames = getPossibleUsingNames(qualifiedUsing, typeInfo, isPreserve);
							if (isOneOfUsingAdded(qualifiedUsing, usingNames)) {
								resultUsings.add(new UsingStatement(qualifiedUsing, typeInfo, typeName,
										UsingStatement.State.RETAIN));
								existingUsings.remove(qualifiedUsing.getFullName() + '-'
										+ qualifiedUsing.getStartOffset());
							} else {
								usingsToAdd.add(qualifiedUsing.getFullName());
								resultUsings.add(new UsingStatement(qualifiedUsing, typeInfo, typeName,
										UsingStatement.State.CREATE));
								UsingStatement deleteUsing = new UsingStatement(qualifiedUsing, typeInfo,
										typeName, UsingStatement.State.DELETE);
								if (!resultUsings.contains(deleteUsing)) {
									resultUsings.add(deleteUsing);
								}
								existingUsings.remove(qualifiedUsing.getFullName() + '-'
										+ qualifiedUsing.getStartOffset());
							}
						} else {
							String usingName = OrganizeUsingsUtility.getFullName(typeInfo, isFromEnabled);
							// Exact, case-sensitive equality keeps a declaration that already
							// reads as OrganizeUsingsUtility would write it; any other spelling is
							// replaced.
							if (usingName.equals(qualifiedUsing.getFullName())) {
								usingsToAdd.add(usingName);
								resultUsings.add(new UsingStatement(qualifiedUsing, typeInfo, typeName,
										UsingStatement.State.RETAIN));
								existingUsings.remove(qualifiedUsing.getFullName() + '-'
										+ qualifiedUsing.getStartOffset());
							} else {
								// If the rebuilt name was already scheduled, nothing is added and
								// the declaration stays in existingUsings, so the deletion pass
								// removes it as a duplicate.
								if (!usingsToAdd.contains(usingName)) {
									usingsToAdd.add(usingName);
									resultUsings.add(new UsingStatement(qualifiedUsing, typeInfo, typeName,
											UsingStatement.State.CREATE));
									UsingStatement deleteUsing = new UsingStatement(qualifiedUsing, typeInfo,
											typeName, UsingStatement.State.DELETE);
									if (!resultUsings.contains(deleteUsing)) {
										resultUsings.add(deleteUsing);
									}
									existingUsings.remove(qualifiedUsing.getFullName() + '-'
											+ qualifiedUsing.getStartOffset());
								}
							}
						}
					}
					return true;

				}
			}
		}
		/*
		 * Process Wild card USING statement
		 */
		for (UsingDeclaration wildcardUsing : wildcardUsings) {
			// The wildcard prefix plus the reference name forms the candidate qualified name, e.g.
			// "Pkg.Sub.*" and "thing" give "Pkg.Sub.thing", compared ignoring case with each
			// candidate.
			String qualifiedUsing = wildcardUsing.getName().substring(0,
					wildcardUsing.getName().lastIndexOf("*"))
					+ typeName;
			// Append generic data if provided
			String genType = null;
			// For a generic reference, the text from the first "<" on is kept, e.g. "<character>"
			// from "pkg.sub.list<character>".
			if (qualifiedUsing.contains("<") && qualifiedUsing.contains("<")) {
				genType = qualifiedUsing.substring(qualifiedUsing.indexOf("<"));
			}

			for (ITypeInfo typeInfo : typeData) {
				String usingType = typeInfo.getFullName();
				// A generic candidate's full name is cut at its backtick and given the reference's
				// type arguments, e.g. "Pkg.Sub.List`1" becomes "Pkg.Sub.List<character>", so it
				// can equal the qualified name above.
				if (typeInfo.isGeneric() && (genType != null)) {
					usingType = usingType.substring(0, usingType.indexOf("`")) + genType;
				}
				if (qualifiedUsing.equalsIgnoreCase(usingType)) {
					/* Skip using creation if inside preprocessor #IF statement */
					if (isInsidePreprocessor(wildcardUsing)) {
						// As in the qualified case, the guarded wildcard is left untouched.
						return true;
					}

					String usingName;
					boolean isRelocate = isRelocateUsing();
					if (isAllAtPlace) {
						isAllAtPlace = isUsingAtPlace(wildcardUsing);
					}
					if (isRelocate) {
						// With grouping and preserve, the wildcard is kept or re-created under its
						// own full name, and the original always gets a DELETE.
						if (isPreserve) {
							String[] usingNames = getPossibleUsingNames(wildcardUsing, typeInfo,
									isPreserve);
							if (isOneOfUsingAdded(wildcardUsing, usingNames)) {

								resultUsings.add(new UsingStatement(wildcardUsing, typeInfo, typeName,
										UsingStatement.State.RETAIN));
								existingUsings.remove(wildcardUsing.getFullName() + '-'
										+ wildcardUsing.getStartOffset());

								UsingStatement deleteUsing = new UsingStatement(wildcardUsing, typeInfo,
										typeName, UsingStatement.State.DELETE);
								if (!resultUsings.contains(deleteUsing)) {
									resultUsings.add(deleteUsing);
								}

								existingUsings.remove(wildcardUsing.getFullName() + '-'
										+ wildcardUsing.getStartOffset());
							} else {
								usingsToAdd.add(wildcardUsing.getFullName());
								resultUsings.add(new UsingStatement(wildcardUsing, typeInfo, typeName,
										UsingStatement.State.CREATE));
								UsingStatement deleteUsing = new UsingStatement(wildcardUsing, typeInfo,
										typeName, UsingStatement.State.DELETE);
								if (!resultUsings.contains(deleteUsing)) {
									resultUsings.add(deleteUsing);
								}
								existingUsings.remove(wildcardUsing.getFullName() + '-'
										+ wildcardUsing.getStartOffset());
							}
						} else {
							// Without preserve, the type's own rebuilt name replaces the wildcard,
							// so a wildcard turns into a qualified USING for the referenced type.
							usingName = OrganizeUsingsUtility.getFullName(typeInfo, isFromEnabled);
							if (!usingsToAdd.contains(usingName)) {
								usingsToAdd.add(usingName);
								resultUsings.add(new UsingStatement(wildcardUsing, typeInfo, typeName,
										UsingStatement.State.CREATE));
							}

							UsingStatement deleteUsing = new UsingStatement(wildcardUsing, typeInfo, typeName,
									UsingStatement.State.DELETE);
							if (!resultUsings.contains(deleteUsing)) {
								resultUsings.add(deleteUsing);
							}
							existingUsings.remove(wildcardUsing.getFullName() + '-'
									+ wildcardUsing.getStartOffset());
						}
					} else {
						if (isPreserve) {
							String[] usingNames = getPossibleUsingNames(wildcardUsing, typeInfo,
									isPreserve);
							if (isOneOfUsingAdded(wildcardUsing, usingNames)) {
								resultUsings.add(new UsingStatement(wildcardUsing, typeInfo, typeName,
										UsingStatement.State.RETAIN));
								existingUsings.remove(wildcardUsing.getFullName() + '-'
										+ wildcardUsing.getStartOffset());
							} else {
								usingsToAdd.add(wildcardUsing.getFullName());
								resultUsings.add(new UsingStatement(wildcardUsing, typeInfo, typeName,
										UsingStatement.State.CREATE));
								UsingStatement deleteUsing = new UsingStatement(wildcardUsing, typeInfo,
										typeName, UsingStatement.State.DELETE);
								if (!resultUsings.contains(deleteUsing)) {
									resultUsings.add(deleteUsing);
								}
								existingUsings.remove(wildcardUsing.getFullName() + '-'
										+ wildcardUsing.getStartOffset());
							}
						} else {
							usingName = OrganizeUsingsUtility.getFullName(typeInfo, isFromEnabled);
							// Only a declaration whose full name already equals the rebuilt
							// qualified name is kept; a wildcard never reads that way, so it is
							// replaced or, if the name was scheduled earlier, left for the
							// deletion pass.
							if (usingName.equals(wildcardUsing.getFullName())) {
								usingsToAdd.add(usingName);
								resultUsings.add(new UsingStatement(wildcardUsing, typeInfo, typeName,
										UsingStatement.State.RETAIN));
								existingUsings.remove(wildcardUsing.getFullName() + '-'
										+ wildcardUsing.getStartOffset());
							} else {
								if (!usingsToAdd.contains(usingName)) {
									usingsToAdd.add(usingName);
									resultUsings.add(new UsingStatement(wildcardUsing, typeInfo, typeName,
											UsingStatement.State.CREATE));
									UsingStatement deleteUsing = new UsingStatement(wildcardUsing, typeInfo,
											typeName, UsingStatement.State.DELETE);
									if (!resultUsings.contains(deleteUsing)) {
										resultUsings.add(deleteUsing);
									}
									existingUsings.remove(wildcardUsing.getFullName() + '-'
											+ wildcardUsing.getStartOffset());
								}
							}
						}
					}
					return true;
				}
			}
		}
		/*
		 * No matching USING: a single candidate type gets a new USING statement
		 */
		if (typeData.size() == 1) {
			String usingName = OrganizeUsingsUtility.getFullName(typeData.get(0), isFromEnabled);
			if (!usingsToAdd.contains(usingName)) {
				usingsToAdd.add(usingName);
				resultUsings.add(new UsingStatement(null, typeData.get(0), typeName,
						UsingStatement.State.CREATE));
			}
			return true;
		}
		// Several candidates and none named by a USING: if the reference equals one of their full
		// names it is already fully named; otherwise false marks a conflict.
		for (ITypeInfo typeInfo : typeData) {
			if (typeInfo.getFullName().equalsIgnoreCase(typeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if USING is inside preprocessor statement.
	 * 
	 * @param using
	 *            using declaration
	 * @return boolean
	 */
	private boolean isInsidePreprocessor(UsingDeclaration using) {
		// Only the hidden token just before the declaration's first child is checked, so a
		// declaration counts as guarded only when it directly follows an IF, ELSE or ELSEIF
		// preprocessor token.
		IASTToken prevToken = using.getChildren().get(0).getHiddenPrevious();
		if ((prevToken != null)
				&& ((prevToken.getType() == ProgressParserTokenTypes.PP__IF)
						|| (prevToken.getType() == ProgressParserTokenTypes.PP__ELSE)
						|| (prevToken.getType() == ProgressParserTokenTypes.PP__ELSEIF))) {
			return true;
		}
		return false;
	}

	/**
	 * To check whether USING statement is already added. If yes, then don't create new USING statement and replace
	 * existing one.
	 * 
	 * @param using
	 *            using declaration
	 * @param usingNames
	 *            using names to be added
	 * @return boolean
	 */
	private boolean isOneOfUsingAdded(UsingDeclaration using, String[] usingNames) {
		// The declaration's lowercased full name is looked up first among scheduled names, then
		// among the candidate forms; a form match is scheduled so later declarations of the same
		// type see it. Both lookups are case-sensitive, which works against the lowercased forms
		// from getPossibleUsingNames.
		List<String> usingsList = Arrays.asList(usingNames);
		String usingToVerify = using.getFullName().toLowerCase();
		if (usingsToAdd.contains(usingToVerify)) {
			return true;
		}

		if (usingsList.contains(usingToVerify)) {
			usingsToAdd.add(usingToVerify);
			return true;
		}
		return false;
	}

	/**
	 * With preserve, four lowercased forms are listed, e.g. for Pkg.Sub.Thing from the propath:
	 * "pkg.sub.thing", "pkg.sub.*", "pkg.sub.thing from propath" and "pkg.sub.* from propath".
	 * Without preserve, the single name comes from OrganizeUsingsUtility.
	 */
	private String[] getPossibleUsingNames(UsingDeclaration using, ITypeInfo typeInfo, boolean isPreserve) {
		List<String> usingNames = new ArrayList<String>();
		if (!isPreserve) {
			boolean isFromEnabled = OEPreferences.getBoolean("using.fromOption");
			usingNames.add(OrganizeUsingsUtility.getFullName(typeInfo, isFromEnabled));
		} else {

			usingNames.add(typeInfo.getFullName().toLowerCase());
			usingNames.add((typeInfo.getPackageName() + ".*").toLowerCase());

			// The library is taken as the parent of the type's parent; a type with no parent gets
			// the FROM PROPATH forms.
			ILibraryInfo iLibraryInfo = typeInfo.getParent() != null ? (ILibraryInfo) typeInfo.getParent().getParent()
					: null;

			String KEYWORD_CASING_PREF = OEPreferences
					.getPreference("keywordCasing");
			// An assembly library gives FROM ASSEMBLY forms; any other library, or none, gives
			// FROM PROPATH.
			if (iLibraryInfo != null && iLibraryInfo.getLibraryType() == ILibraryInfo.LibraryType.Assembly) {
				usingNames.add((typeInfo.getFullName()
						+ " "
						+ (KEYWORD_CASING_PREF.equals("lower") ? FROM_ASSEMBLY
								.toLowerCase()
								: FROM_ASSEMBLY)).toLowerCase());
				usingNames.add((typeInfo.getPackageName()
						+ ".* "
						+ (KEYWORD_CASING_PREF.equals("lower") ? FROM_ASSEMBLY
								.toLowerCase()
								: FROM_ASSEMBLY)).toLowerCase());
			} else {
				usingNames.add((typeInfo.getFullName()
						+ " "
						+ (KEYWORD_CASING_PREF.equals("lower") ? FROM_PROPATH
								.toLowerCase()
								: FROM_PROPATH)).toLowerCase());
				usingNames.add((typeInfo.getPackageName()
						+ ".* "
						+ (KEYWORD_CASING_PREF.equals("lower") ? FROM_PROPATH
								.toLowerCase()
								: FROM_PROPATH)).toLowerCase());
			}
		}
		return usingNames.toArray(new String[] {});
	}

	/**
	 * Checks whether new USING statement should be relocated or not.
	 * 
	 * @return <code>true</code> if using are to be placed at a dedicated place
	 */
	private boolean isRelocateUsing() {
		return OEPreferences.getBoolean("using.group");
	}

	/**
	 * Checks whether using are placed at valid place or not.
	 * 
	 * @return boolean
	 */
	private boolean isUsingAtPlace(UsingDeclaration using) {
		// Without grouping, or when the unit has no routine- or block-level error statement, every
		// position is valid. Otherwise the order preference decides: before-error needs the
		// declaration to start ahead of insPosition, after-error needs it at or past insPosition,
		// and any other value gives false.
		boolean isGroup = OEPreferences.getBoolean("using.group");
		if (!isGroup) {
			return true;
		}

		if (!hasErrorHandlingStatement()) {
			return true;
		}

		String order = OEPreferences
				.getPreference("using.order");
		if (order.equals("using.beforeError")) {
			if (using.getStartOffset() < insPosition) {
				return true;
			}
		}
		if (order.equals("using.afterError")) {
			if (using.getStartOffset() >= insPosition) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether the source has an error handling statement.
	 * 
	 * @return boolean
	 */
	private boolean hasErrorHandlingStatement() {
		// Looks only at direct children of the compilation unit, first for ROUTINE__LEVEL and then
		// for BLOCK__LEVEL.
		IASTNode errorNode = getOrganizeUsingsContext().getCompilationUnit().getChild(
				ProgressParserTokenTypes.ROUTINE__LEVEL);
		if (errorNode == null) {
			errorNode = getOrganizeUsingsContext().getCompilationUnit().getChild(
					ProgressParserTokenTypes.BLOCK__LEVEL);
		}

		if (errorNode != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows one selection list per conflicting name. For each list the first selected type becomes
	 * a CREATE with no declaration and no type name, unless a USING with the same rebuilt name is
	 * already scheduled.
	 */
	private void resolveAmbiguousTypes() {
		if (conflictData.size() > 0) {
			// site must be non-null here, since the shell is read before syncExec.
			final Shell shell = site.getShell();
			final MultiElementListSelectionDialog dialog = new MultiElementListSelectionDialog(
					shell,
					new UsingTypeMatchLabelProvider());
			dialog.setTitle(Messages.ORGANIZE_USING_DLG_TITLE);
			dialog.setMessage(Messages.SELECT_CORRECT_TYPE_DESC);
			dialog.setElements(getConflictingData());

			// syncExec runs the dialog on the display thread and waits, so resolvedConflicts is
			// set before process checks it.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (dialog.open() == Window.OK) {
						Object[] result = dialog.getResult();
						ITypeInfo typeInfo = null;
						for (int i = 0; i < result.length; i++) {
							Object[] array = (Object[]) result[i];
							// An empty row means nothing was chosen for that name, so that name
							// gets no USING.
							if (array.length > 0) {
								typeInfo = (ITypeInfo) array[0];
								boolean isFromEnabled = OEPreferences.getBoolean("using.fromOption");
								String usingName = OrganizeUsingsUtility.getFullName(typeInfo, isFromEnabled);
								if (!usingsToAdd.contains(usingName)) {
									usingsToAdd.add(usingName);
									finalUsings.add(new UsingStatement(null, typeInfo, null,
											UsingStatement.State.CREATE));
								}
							}
						}
						resolvedConflicts = true;
					} else {
						resolvedConflicts = false;
					}
				}
			});
		}
	}

	/**
	 * Rows follow conflictData's insertion order, which is the order the names were met in
	 * process; each row holds that name's remaining candidates.
	 */
	private ITypeInfo[][] getConflictingData() {
		ITypeInfo[][] ConflictTypeData = new ITypeInfo[conflictData.size()][];
		int i = 0;
		for (Map.Entry<String, List<ITypeInfo>> typeData : conflictData.entrySet()) {
			ConflictTypeData[i++] = typeData.getValue().toArray(new ITypeInfo[] {});
		}
		return ConflictTypeData;
	}

	/**
	 * Puts finalUsings into edit order, or clears it when the USINGs already match what would be
	 * written, so an empty result means no change.
	 */
	private void applySort() {
		boolean isGroup = OEPreferences.getBoolean("using.group");
		boolean isSort = OEPreferences.getBoolean("using.sort");

		// Grouped and sorted: the existing names stay in document order while the new names come
		// sorted, so an out-of-order block counts as different and is rewritten.
		if (isGroup && isSort) {
			// This local list shadows the field and reads the declarations straight from the
			// compilation unit; getUsingNames drops guarded ones.
			List<UsingDeclaration> existingUsings = getOrganizeUsingsContext().getCompilationUnit()
					.getUsingDeclarations();
			List<String> existingUsingNames = getUsingNames(existingUsings);
			List<String> newUsingNames = getNewUsingNames(finalUsings);
			if (isDifferent(existingUsingNames, newUsingNames) || !isAllAtPlace) {
				// Usings differ or are misplaced; reorder below.
			} else {
				if (isAllAtPlace) {
					finalUsings.clear(); // No changes are needed.
				}
				return;
			}

			// Deletions go first, then CREATE and RETAIN entries sorted by UsingComparator, so
			// removals come before the rewritten block.
			List<UsingStatement> resultUsings = new ArrayList<UsingStatement>();
			List<UsingStatement> createUsings = new ArrayList<UsingStatement>();
			for (UsingStatement usingStatement : finalUsings) {
				if (usingStatement.getState().equals(UsingStatement.State.CREATE)
						|| usingStatement.getState().equals(UsingStatement.State.RETAIN)) {
					createUsings.add(usingStatement);
				} else {
					resultUsings.add(usingStatement);
				}
			}
			Collections.sort(createUsings, new UsingComparator());
			resultUsings.addAll(createUsings);
			finalUsings = resultUsings;

		} else {
			// Not both grouped and sorted: both name lists are sorted, so only which USINGs exist
			// matters, not their order.
			List<UsingDeclaration> existingUsings = getOrganizeUsingsContext().getCompilationUnit()
					.getUsingDeclarations();
			List<String> existingUsingNames = getUsingNames(existingUsings);
			Collections.sort(existingUsingNames);

			List<String> newUsingNames = getNewUsingNames(finalUsings);
			Collections.sort(newUsingNames);

			if (isDifferent(existingUsingNames, newUsingNames) || !isAllAtPlace) {
				// Usings differ or are misplaced; reorder below.
			} else {
				finalUsings.clear(); // No changes are needed.
				return;
			}

			// RETAIN and DELETE entries keep their order at the front, CREATEs tied to a
			// declaration follow ordered by UsingPositionComparator, and CREATEs with no
			// declaration come last in the order they were added.
			List<UsingStatement> resultUsings = new ArrayList<UsingStatement>();
			List<UsingStatement> createUsings = new ArrayList<UsingStatement>();
			List<UsingStatement> usingsToSort = new ArrayList<UsingStatement>();
			for (UsingStatement usingStatement : finalUsings) {
				if (usingStatement.getState().equals(UsingStatement.State.CREATE)) {
					if (usingStatement.getUsingDeclaration() == null) {
						createUsings.add(usingStatement);
					} else {
						usingsToSort.add(usingStatement);
					}
				} else {
					resultUsings.add(usingStatement);
				}
			}
			Collections.sort(usingsToSort, new UsingPositionComparator());
			resultUsings.addAll(usingsToSort);
			resultUsings.addAll(createUsings);
			finalUsings = resultUsings;
		}
	}

	/**
	 * Case-sensitive, position by position; a size mismatch counts as different at once.
	 */
	private boolean isDifferent(List<String> existingUsingNames, List<String> newUsingNames) {
		if (existingUsingNames.size() != newUsingNames.size()) {
			return true;
		}
		int i = 0;
		for (String existingUsingName : existingUsingNames) {
			if (!existingUsingName.equals(newUsingNames.get(i++))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only CREATE entries count; the TreeSet drops duplicates and sorts by natural String order,
	 * in which uppercase letters come before lowercase.
	 */
	private List<String> getNewUsingNames(List<UsingStatement> finalUsings) {
		Set<String> exitingUsingsNames = new TreeSet<String>();

		for (UsingStatement using : finalUsings) {
			if (using.getState().equals(UsingStatement.State.CREATE)) {
				exitingUsingsNames.add(using.getUsingString());
			}
		}
		return new ArrayList<String>(exitingUsingsNames);
	}

	/**
	 * Names are taken in document order; guarded declarations are skipped, as in the deletion pass
	 * that never touches them.
	 */
	private List<String> getUsingNames(List<UsingDeclaration> existingUsings) {
		List<String> exitingUsingsNames = new ArrayList<String>();
		for (UsingDeclaration using : existingUsings) {
			if (isInsidePreprocessor(using)) {
				continue;
			}
			exitingUsingsNames.add(getUsingName(using));
		}
		return exitingUsingsNames;
	}

	/**
	 * Forms the text that isDifferent compares with UsingStatement.getUsingString: the first
	 * child's string, a space, then the full name. For a generic name the name part is quoted,
	 * e.g. full name Pkg.Box<T> FROM ASSEMBLY with name Pkg.Box<T> becomes "Pkg.Box<T>" FROM
	 * ASSEMBLY.
	 */
	private String getUsingName(UsingDeclaration using) {
		if (using != null) {
			if (using.getFullName().contains("<")) {
				String usingName = using.getFullName();
				usingName = usingName.replace(using.getName(), "\"" + using.getName() + "\"");
				return using.getChildren().get(0) + " " + usingName;
			} else {
				return using.getChildren().get(0) + " " + using.getFullName();
			}
		}
		return null;
	}

	private boolean isWildcardUsing(String usingName) {
		return usingName.endsWith(".*");
	}

	/**
	 * A name with no dot, e.g. "Logger", counts as the default package and is never matched.
	 */
	private boolean isInDefaultPackage(String usingDeclaration) {
		return !usingDeclaration.contains(".");
	}

	@Override
	public List<UsingStatement> getResult() {
		// Returns a copy, so changes made by the caller do not reach finalUsings.
		return new ArrayList<UsingStatement>(finalUsings);
	}

	@Override
	public boolean hasConflicts() {
		// conflictData is never cleared, so this stays true even after the dialog has resolved the
		// conflicts.
		return !conflictData.isEmpty();
	}

}
