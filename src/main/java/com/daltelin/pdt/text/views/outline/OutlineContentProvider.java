/*
 * Builds the tree model for the editor's outline view from a parsed compilation unit. inputChanged
 * rebuilds the map fSection, which links each section label to a list of AST nodes. The JFace tree
 * then calls getElements for the top-level labels, getChildren for a label's nodes or a node's
 * members, hasChildren to decide which rows get expanders, and getParent to walk back up.
 * getParent works out each node's label again from its token type, parentTreeNodesMap and the
 * split-outline flag, so it must agree with the labels inputChanged used when filing the node. The
 * optional editor turns on the AppBuilder-only sections.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.ArgumentList;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FreeformQueryBlock;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.internal.ICompilationUnitExt;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.AppbuilderSectionEditorSupport;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Outline Content provider for PSDT editor.
 *
 */
public class OutlineContentProvider implements ITreeContentProvider
{
    /**
     * Copied from Stats.PERF when the class loads; when true, inputChanged times the model rebuild
     * and logs it.
     */
    private static final boolean PERF = Stats.PERF;
    /**
     * Maps each section label to its nodes. Only labels with at least one node are stored, apart
     * from the empty "Main Block" and "Definitions" markers. reset replaces the whole map, so a
     * new input never keeps old sections.
     */
    private Map<String, List<IASTNode>> fSection = new HashMap<String, List<IASTNode>>();
    /**
     * The current input, set by inputChanged; volatile, so a read from another thread sees the
     * latest value written.
     */
    private volatile ICompilationUnit fCU = null;
    /**
     * When true, function prototypes, function implementations and procedures get their own
     * sections; when false, procedures and functions share "Code Sections".
     */
    private boolean fSplitOutline;
    /**
     * When true, each section list is sorted by name again after every merge in addNodes.
     */
    private boolean sortElements = false;

    /**
     * Editor whose AppBuilder state and document decide whether freeform queries and queries are
     * shown. It is set only by the editor constructor; while it is null, those parts are skipped.
     */
    private OETextEditor fEditor = null;

    /**
     * Mapping from tree node type to tree node's parent string
     */
    private static Map<Integer, String> parentTreeNodesMap = new HashMap<Integer, String>();
    /**
     * These labels must match the strings inputChanged files nodes under, because getParent falls
     * back to this map to find a node's section. The constructor, destructor and method types all
     * share "Methods".
     */
    static
    {
        parentTreeNodesMap.put(ProgressParserTokenTypes.FILE__REF, "Includes"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.USING__DECLARATION, "USING Declarations"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.PARAMETER__DECLARATION, "Parameters"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.VARIABLE__DECLARATION, "Variables"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.BUFFER__DECLARATION, "Buffers"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.PROPERTY__DECLARATION, "Properties"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.TEMP__TABLE__DECLARATION, "TempTables"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.DATASET__DECLARATION, "ProDataSets"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.METHOD__DECLARATION, "Methods"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION, "Methods"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.DESTRUCTOR__DECLARATION, "Methods"); //$NON-NLS-1$
        // Set "Function Prototypes" here so that it works for both prototypes and
        // actual
        // definitions
        parentTreeNodesMap.put(ProgressParserTokenTypes.FUNCTION__DECLARATION,
                 "Function Prototypes"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.PROCEDURE__DECLARATION,
                 "Procedures"); //$NON-NLS-1$

        parentTreeNodesMap.put(ProgressParserTokenTypes.EVENT__WIDGET, "Triggers"); //$NON-NLS-1$

        parentTreeNodesMap.put(ProgressParserTokenTypes.EVENT__DECLARATION, "Events"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.UI__DECLARATION, "Widgets"); //$NON-NLS-1$
        parentTreeNodesMap.put(ProgressParserTokenTypes.ENUMERATOR__ITEM, "Enum Members"); //$NON-NLS-1$
    }

    public OutlineContentProvider()
    {
        // Sorting is on by default.
        this(true);
    }

    public OutlineContentProvider(boolean sortElements)
    {
        // The split setting is read from preferences only here; after construction it changes only
        // through setSplitOutline.
        IPreferenceStore store = OEPlugin.getDefault().getPreferenceStore();
        fSplitOutline = store.getBoolean("splitOutline"); //$NON-NLS-1$
        this.sortElements = sortElements;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer
     * , java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {

        // Measured only when PERF is on; otherwise the start time stays zero and is not used.
        long startTime = 0L;
        if (PERF)
        {
            startTime = System.nanoTime();
        }

        // Clearing first means a null input leaves an empty outline instead of the previous unit's
        // sections.
        reset();
        fCU = (ICompilationUnit) newInput;
        if (fCU == null)
            return;
        // Each getter's result is put into a new ArrayList typed as IASTNode so it can be passed
        // to addNodes.
        addNodes("Includes", new ArrayList<IASTNode>(fCU.getIncludes())); //$NON-NLS-1$
        addNodes("USING Declarations", new ArrayList<IASTNode>(fCU.getUsingDeclarations())); //$NON-NLS-1$
        addNodes("Parameters", new ArrayList<IASTNode>(fCU.getParameters())); //$NON-NLS-1$

        addNodes("Variables", new ArrayList<IASTNode>(fCU.getVariables())); //$NON-NLS-1$
        addNodes("Buffers", new ArrayList<IASTNode>(fCU.getBuffers())); //$NON-NLS-1$
        addNodes("Properties", new ArrayList<IASTNode>(fCU.getProperties())); //$NON-NLS-1$
        addNodes("TempTables", new ArrayList<IASTNode>(fCU.getTempTables())); //$NON-NLS-1$
        addNodes("ProDataSets", new ArrayList<IASTNode>(fCU.getDatasets())); //$NON-NLS-1$
        // Constructors, the destructor and methods go into one "Methods" list. With sorting on,
        // that list is sorted again after each call, so all three end up mixed together by name.
        addNodes("Methods", new ArrayList<IASTNode>(fCU.getConstructors())); //$NON-NLS-1$
        addNodes("Methods", new ArrayList<IASTNode>(fCU.getDestructor())); //$NON-NLS-1$
        addNodes("Methods", new ArrayList<IASTNode>(fCU.getMethods())); //$NON-NLS-1$

        addNodes("Enum Members", new ArrayList<IASTNode>(fCU.getEnumItems())); //$NON-NLS-1$

        // add "Function Prototypes" right here if splitOutline is checked
        if (fSplitOutline)
        {
            // Prototypes and implementations get separate sections, which matches the isPrototype
            // test in getParent.
            addNodes("Function Prototypes", new ArrayList<IASTNode>(fCU.getFunctionPrototypes())); //$NON-NLS-1$
            addNodes("Function Implementation", new ArrayList<IASTNode>(fCU.getFunctionImpls())); //$NON-NLS-1$
            addNodes("Procedures", new ArrayList<IASTNode>(fCU.getProcedures())); //$NON-NLS-1$
        }
        else
        {
            // When not split, procedures and functions are merged under one label. getParent
            // mirrors this by mapping types PROCEDURE__DECLARATION and FUNCTION__DECLARATION to "Code Sections".
            addNodes("Code Sections", new ArrayList<IASTNode>(fCU.getProcedures())); //$NON-NLS-1$
            addNodes("Code Sections", new ArrayList<IASTNode>(fCU.getFunctions())); //$NON-NLS-1$
        }

        // "Triggers" collects the event-widget pairs of each trigger block, then the trigger
        // phrases, then, for AppBuilder files, the freeform query blocks, all in one section.
        List<IASTNode> tNodes = new ArrayList<IASTNode>();
        List<TriggerBlock> tBlocks = new ArrayList<TriggerBlock>(fCU.getTriggers());
        for (TriggerBlock triggerBlock : tBlocks)
        {
            tNodes.addAll(triggerBlock.getEventWidgetPairs());
        }

        tNodes.addAll(fCU.getTriggerPhrases());

		// Add the freeform queries of AppBuilder files to the triggers node
		if (fEditor != null && fEditor.isAppbuilderFile())
		{
			List freeFormBlocks = new ArrayList<FreeformQueryBlock>();
			if (fCU != null && fCU instanceof ICompilationUnitExt)
			{
				AnalyzeBlock[] analyzeBlocks = ((ICompilationUnitExt)fCU).getAllAnalyzeBlock();
				for (AnalyzeBlock block : analyzeBlocks)
				{
					// Only query blocks are candidates; isFreeformQuery then checks each one
					// against the editor's document.
					if (block.getHeaderText().startsWith("&ANALYZE-SUSPEND _QUERY-BLOCK")) //$NON-NLS-1$
					{
						IDocument doc = fEditor.getDocument();
						if (AppbuilderSectionEditorSupport.isFreeformQuery(block, doc))
						{
							// Each match is wrapped so that getParent can place it under
							// "Triggers" by its class.
							freeFormBlocks.add(new FreeformQueryBlock(block));
						}
					}
				}
			}
			tNodes.addAll(freeFormBlocks);

		}
		
        addNodes("Triggers", tNodes); //$NON-NLS-1$
        addNodes("Events", new ArrayList<IASTNode>(fCU.getEvents())); //$NON-NLS-1$

        // "Widgets" holds the UI declarations, plus the unit's queries when the editor is an
        // AppBuilder file; getParent maps every QUERY__DECLARATION to "Widgets".
        List<IASTNode> wNodes = new ArrayList<IASTNode>();
        List<UIDeclaration> widgets = fCU.getWidgets();
        wNodes.addAll(widgets);
        if (fEditor != null && fEditor.isAppbuilderFile())
        {
            // Queries of AppBuilder files are listed with the widgets
            List<QueryDeclaration> queryNodes = fCU.getQueries();
            wNodes.addAll(queryNodes);
        }
        addNodes("Widgets", new ArrayList<IASTNode>(wNodes)); //$NON-NLS-1$

        // Add if Main Block is defined
        if (getAbBlockPosition("&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _MAIN-BLOCK") != null) //$NON-NLS-1$
        {
            // The empty list marks the label as present, so getElements shows it while hasChildren
            // reports no children for it.
            fSection.put("Main Block", new ArrayList<IASTNode>()); //$NON-NLS-1$
        }
        // Add if Definitions is defined
        if (getAbBlockPosition("&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _DEFINITIONS") != null) //$NON-NLS-1$
        {
            fSection.put("Definitions", new ArrayList<IASTNode>()); //$NON-NLS-1$
        }

        if (PERF)
        {
            long endTime = System.nanoTime();
            IPath loc = null;
            // The source location is logged only when the unit's AST context is an IABLContext;
            // otherwise null is logged as the location.
            if (fCU instanceof CompilationUnit)
            {
                IASTContext ctx = ((CompilationUnit) fCU).getASTContext();
                if (ctx != null && ctx instanceof IABLContext)
                    loc = ((IABLContext) ctx).getLocation();
            }
            Stats.log(Stats.Activity.OL_MODEL, endTime - startTime, endTime, loc);
        }
    }

    /**
     * Clears all sections.
     */
    public void reset()
    {
        // A new map is assigned instead of clearing the old one.
        fSection = new HashMap<String, List<IASTNode>>();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose()
    {
        // Drops both references; a later inputChanged builds a new section map through reset.
        fSection = null;
        fCU = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
     */
    @Override
    public Object[] getElements(Object inputElement)
    {
        // For the unit itself, returns the labels from IOutlineCodeSections.DISPLAY_SEQUENCE that
        // have an entry, in that order, so a filled label missing from that sequence is not shown
        // at the top level. For example, with only variables and procedures present, the result is
        // those two labels in sequence order.
        if (inputElement instanceof ICompilationUnit)
        {
            List<Object> sections = new ArrayList<Object>();
            for (int i = 0; i < IOutlineCodeSections.DISPLAY_SEQUENCE.length; i++)
            {
                if (fSection.get(IOutlineCodeSections.DISPLAY_SEQUENCE[i]) != null)
                    sections.add(IOutlineCodeSections.DISPLAY_SEQUENCE[i]);
            }
            return sections.toArray();
        }

        // Any other input is treated as a tree element.
        return getChildren(inputElement);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    @Override
    public boolean hasChildren(Object element)
    {
        // Temp tables and include references expand only when their AST node has at least one
        // child.
        if (element instanceof TemptableDeclaration || element instanceof IncludeReference)
        {
            if (((IASTNode) element).getNumberOfChildren() > 0)
                return true;
            else
                return false;
        }
        else if (element instanceof ProcedureDeclaration || element instanceof FunctionDeclaration
                || element instanceof MethodDeclaration || element instanceof ConstructorDeclaration
                || element instanceof EventDeclaration)
        {
            // Callables expand only when they declare at least one parameter, matching the
            // parameter list that getChildren returns for them.
            if (((CallableDeclaration) element).getParameters().size() > 0)
                return true;
            else
                return false;
        }
        else if (element instanceof String)
        {
            // Every string expands except the two marker labels, which are stored with empty
            // lists.
            if ("Definitions".equals(element.toString())) //$NON-NLS-1$
            {
                return false;
            }
            else if ("Main Block".equals(element.toString())) //$NON-NLS-1$
            {
                return false;
            }
            else
            {
                return true;
            }
        }

        // All other elements are treated as leaves.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    @Override
    public Object getParent(Object element)
    {
        // Members and include references use their AST parent. Callables and queries use a section
        // label chosen from the type and the split flag. Parameters inside an argument list use
        // their callable. Any element still unresolved takes its label from parentTreeNodesMap.
        Object parent = null;
        if (element instanceof IASTNode)
        {
            IASTNode node = (IASTNode) element;
            int type = node.getType();

            // Fields and indexes use their AST parent, as do include references, which mirrors the
            // child walk in getChildren.
            if (type == ProgressParserTokenTypes.FIELD__DECLARATION
                    || type == ProgressParserTokenTypes.FILE__REF
                    || type == ProgressParserTokenTypes.INDEX__DECLARATION)
            {
                parent = node.getParent();
            }
            else if (!fSplitOutline && (type == ProgressParserTokenTypes.PROCEDURE__DECLARATION || type == ProgressParserTokenTypes.FUNCTION__DECLARATION))
            {
                parent = "Code Sections"; //$NON-NLS-1$
            }
            else if (type == ProgressParserTokenTypes.FUNCTION__DECLARATION)
            {
                // Example with split on: a FunctionDeclaration whose isPrototype is false returns
                // "Function Implementation", while a prototype falls back to the map's "Function
                // Prototypes".
                if (node instanceof FunctionDeclaration && !((FunctionDeclaration) node).isPrototype())
                {
                    parent = "Function Implementation"; //$NON-NLS-1$
                }
                else
                {
                    // function prototype
                    parent = parentTreeNodesMap.get(type);
                }
            }
            else if (type == ProgressParserTokenTypes.QUERY__DECLARATION)
            {
                parent = "Widgets"; //$NON-NLS-1$
            }
            else if (type == ProgressParserTokenTypes.PARAMETER__DECLARATION || type == ProgressParserTokenTypes.ARGUMENT
                    || type == ProgressParserTokenTypes.BUFFER__PARAMETER__DECLARATION)
            {
                // A parameter, or a node of types ARGUMENT or BUFFER__PARAMETER__DECLARATION, declared at unit level falls through
                // to its section label. One inside an argument list climbs to the callable, and an
                // "Event Signature" token is skipped to reach the event.
                parent = node.getParent();
                // A unit-level declaration gets null here, so the map lookup below supplies its
                // section label; for PARAMETER__DECLARATION that is "Parameters".
                if (parent instanceof CompilationUnit)
                {
                    parent = null;
                }
                else if (parent instanceof ArgumentList)
                {
                    parent = ((ArgumentList) parent).getParent();
                    if (parent instanceof SimpleToken && ((SimpleToken) parent).getText().equals("Event Signature")) //$NON-NLS-1$
                    {
                        parent = ((SimpleToken) parent).getParent();
                    }
                }
            }
            // Fallback for every node not resolved above; a type with no entry in the map returns
            // null.
            if (parent == null)
            {
                parent = parentTreeNodesMap.get(type);
            }
        }
        else if (element instanceof FreeformQueryBlock)
        {
        	// Freeform query blocks that are not AST nodes are placed under "Triggers", where
        	// inputChanged filed them.
        	parent = "Triggers"; //$NON-NLS-1$
        }
        return parent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    @Override
    public Object[] getChildren(Object parentElement)
    {
        // Check if parent is Section(String only)
        if (parentElement instanceof String && fSection.get(parentElement) != null)
            return fSection.get((String) parentElement).toArray();

        // Elements matching none of the cases below, such as strings that are not section labels,
        // get an empty array.
        List<Object> children = new ArrayList<Object>();
        if (parentElement instanceof TemptableDeclaration)
        {
            TemptableDeclaration ttable = (TemptableDeclaration) parentElement;

            // Columns come before indexes, each in the order the temp table returns them.
            children.addAll(ttable.getResolvedColumns());
            children.addAll(ttable.getResolvedIndexes());
        }
        else if (parentElement instanceof ProcedureDeclaration || parentElement instanceof FunctionDeclaration
                || parentElement instanceof MethodDeclaration || parentElement instanceof ConstructorDeclaration
                || parentElement instanceof EventDeclaration)
        {
            // A callable's children are its parameters.
            CallableDeclaration callableDecl = (CallableDeclaration) parentElement;
            List<IParameter> listParams = callableDecl.getParameters();
            children.addAll(listParams);
        }
        else if (parentElement instanceof IASTNode)
        {
            // Only child nodes of types FIELD__DECLARATION, FILE__REF and INDEX__DECLARATION are listed, which matches the types
            // getParent resolves through node.getParent().
            IASTNode child = ((IASTNode) parentElement).getFirstChild1();
            // Walks the sibling chain from the first child, keeping only the three member types.
            while (child != null)
            {
                if (child.getType() == ProgressParserTokenTypes.FIELD__DECLARATION
                        || child.getType() == ProgressParserTokenTypes.FILE__REF
                        || child.getType() == ProgressParserTokenTypes.INDEX__DECLARATION)
                    children.add(child);
                child = child.getNextSibling1();
            }
        }
        return children.toArray();

    }

    /**
     * Appends the nodes to the list already stored under the label, or to a new one, so repeated
     * calls with the same label merge; three calls for "Methods" give one list. An empty result is
     * not stored, which keeps the label out of getElements.
     */
    private void addNodes(String type, List<IASTNode> nodes)
    {
        List<IASTNode> sum = fSection.get(type);
        if (sum == null)
        {
            sum = new ArrayList<IASTNode>();
        }
        sum.addAll(nodes);
        // sort
        if (this.sortElements)
        {
            // The sort runs on every call, so a merged label is fully sorted after its last
            // addition.
            Collections.sort(sum, new OutlineNodesComparator());
        }
        // An existing list is already in the map and grows in place; only a new, non-empty list
        // needs to be put.
        if (sum.size() > 0)
        {
            fSection.put(type, sum);
        }
    }

    /**
     * Returns the stored list itself, or null for a label with no stored nodes.
     */
    public List getSectionContents(String section)
    {
        return fSection.get(section);
    }

    public boolean getSplitOutline()
    {
        return fSplitOutline;
    }

    /**
     * Changes only how getParent maps procedures and functions; the sections keep their old layout
     * until inputChanged runs again.
     */
    public void setSplitOutline(boolean splitOutline)
    {
        this.fSplitOutline = splitOutline;
    }

    /**
     * Chains to the default constructor, so sorting is on and the split preference is read before
     * the editor is stored.
     */
    public OutlineContentProvider(OETextEditor fEditor)
	{
    	this();
		this.fEditor = fEditor;		
	}
    
    /**
     * Returns the <code>Position</code> of the AB Block text for the given <code>headerString</code>.
     * 
     * @param headerString the header string to identify the AB block.
     * @return the <code>Position</code> of the AB Block.
     */
    private Position getAbBlockPosition(String headerString)
    {
        // Returns the content position of the first analyze block whose header starts with the
        // given text. A unit that is not an ICompilationUnitExt, or one with no matching block,
        // gives null.
        if (fCU != null && fCU instanceof ICompilationUnitExt)
        {
            AnalyzeBlock[] analyzeBlocks = ((ICompilationUnitExt) fCU).getAllAnalyzeBlock();
            for (AnalyzeBlock block : analyzeBlocks)
            {
                if (block.getHeaderText().startsWith(headerString))
                {
                    try
                    {
                        // If computing the position fails, the error is logged and null is
                        // returned, so inputChanged leaves that marker section out.
                        return AppbuilderSectionEditorSupport.getAnalyzeBlockContentPosition(block);
                    }
                    catch(Exception e)
                    {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", e.getMessage(), 20040);//$NON-NLS-1$
                        return null;
                    }
                }
            }
        }
        return null;
    }

    
    /**
     * Comparator Class for Outline Nodes
     */
    class OutlineNodesComparator implements Comparator<Object>
    {
        /**
         * Names are compared ignoring case, for example "beta" sorts before "Gamma". A null name
         * sorts first, and two null names compare as equal.
         */
        @Override
		public int compare(Object o1, Object o2)
        {
            String str1 = null;
            String str2 = null;
            // Names come from getName for AST nodes and from toString for anything else, such as
            // section labels.
            if (o1 instanceof IASTNode)
            {
                IASTNode node = (IASTNode) o1;
                if (node != null)
                {
                    str1 = node.getName();
                }
            }
            else
            {
                str1 = o1.toString();
            }

            if (o2 instanceof IASTNode)
            {
                IASTNode node = (IASTNode) o2;
                if (node != null)
                {
                    str2 = node.getName();
                }
            }
            else
            {
                str2 = o2.toString();
            }
            if (null == str1)
            {
                return (null == str2) ? 0 : -1;
            }
            if (null == str2)
            {
                return 1;
            }
            // Equal names compare as 0, so Collections.sort, which is stable, keeps such nodes in
            // the order they were added.
            return str1.toLowerCase().compareTo(str2.toLowerCase());
        }
    }

}
