package com.daltelin.pdt.core.ast.internal;

import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.AppbuilderFileEditingRules;
import com.daltelin.pdt.core.ast.BlockStatement;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EnumDeclaration;
import com.daltelin.pdt.core.ast.EnumeratorItem;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.InputSource;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterComparator;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.Scope;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TriggerPhrase;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.core.ast.visitor.BlockCollector;
import com.daltelin.pdt.core.ast.visitor.MemberCollector;
import com.daltelin.pdt.core.ast.visitor.VisitorCreateBindings;
import com.daltelin.pdt.core.ast.visitor.VisitorNodeFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * This class implements the CompilationUnit node type. A compilation unit is the
 * root node of the AST of a parsed OpenEdge source file.
 */
public class CompilationUnit extends ASTNode implements ICompilationUnit,
		ICompilationUnitExt
{
	
    private static boolean perf = OECommonLogPref.LOG_PREF;

	/** Default serial version UID */
	private static final long serialVersionUID = 1L;

    /** Compilation unit's modification time */
    long modificationStamp = -1;
	
	
	/** Buffers */
    private List fBuffers = null;

	/** Variables 
	 */
	private List fVariables = null;

	/** Functions 
	 */
	private List fFunctions = null;

	/** Procedures */
	private List fProcedures = null;

	/** Properties 
	 */
	private List fProperties = null;

	/**
	 * Temp-tables
	 */
	private List fTables = null;

	/** Methods 
	 */
	private List fMethods = null;

	/** Constructors */
	private List fConstructors = null;

	/** Destructor  */
	private List fDestructor = null;

	/** Datasets */
	private List fDatasets = null;

	/** Widgets */
	private List fWidgets = null;

	/**
	 * Parameters, sorted with a ParameterComparator
	 */
	private List fParameters = null;

	/** Datasources  */
	private List fDatasources = null;

	/** Queries */
	private List fQueries = null;

	/** Streams */
	private List fStreams = null;

	/** All the errors and warnings 
	 */
	private List fAllErrors = new ArrayList();

	/**
     * Symbol table for all scopes 
     */
    private SymbolTable fSymbols = null;
	
	/** Membercollector for this compilation unit 
	 */
	private MemberCollector fMCollector = null;

	/** BlockCollector for this compilation unit 
	 */
	private BlockCollector fBCollector = null;

	/** if bindings are already computed 
	 */
	private boolean fBindingsExist = false;

	/** Top Level scope */
	private IScope fTopLevelScope = null;

	/** A block enclosing the compilation unit 
	 */
	private BlockStatement thisBlock = new BlockStatement();

	/** The AST context enclosed with this compilation unit 
	 */
	private IASTContext fASTContext = null;

	/** The adjustment map of offsets 
	 */
	private final SortedMap<Integer, Integer> fOffsetMap = new TreeMap<Integer, Integer>();

	private int dlevel;

	private InputSource input;

	private boolean includesExpanded;

	private PreprocessorBlock ppBlock;
	
	private AnalyzeBlock[] analyzeBlocks = null;

	private List<Position> editablePositions = new ArrayList<Position>();

	
	
	/**
	 * Stops as soon as the visitor is done, and also skips the children when preVisit or visit
	 * returns false. postVisit runs only when preVisit allowed the visit.
	 */
	public void accept(ASTVisitor visitor) {
		
		if (visitor.done)
			return;
		
		boolean visitChildren = visitor.preVisit(this);
		if (!visitChildren)
			return;
		
		visitChildren = visitor.visit(this);
		
		if (!visitor.done && visitChildren) acceptChildren(visitor, this);
		
		visitor.postVisit(this);
		
	}

	
	/**
	 * Creates a new CompilationUnit ASTNode instance.
	 */
	public CompilationUnit()
	{
       // The enclosing block statement hands scopes, annotations and child statements back to this
       // node.
       thisBlock.setNode(this);
	}

	/**
	 * @see ICompilationUnit#getContainingScope(int)
	 */
	public IScope getContainingScope(int scopeType)
	{
		return getScope(scopeType);
	}

	@Override
	public IASTToken locateToken(int offset, int length, boolean searchHidden)
	{
		return locateToken(offset, length, searchHidden, true);
	}
	
	@Override
	public IASTToken locateToken(int offset, int length, boolean searchHidden, boolean searchSubNodes)
	{
		VisitorNodeFinder finder = new VisitorNodeFinder(offset, length, searchHidden, searchSubNodes);
		accept(finder);
		IASTToken coveringNode = finder.getCoveringNode();

		// a top-level include reference covering the range takes precedence
		List<IncludeReference> includes = getIncludes();
		for (IncludeReference includeReference : includes) {
			if(!includeReference.getParent().equals(this)) {
				continue;
			}
			int nodeStart = includeReference.getStartPosition();
			int nodeEnd = nodeStart + includeReference.getLength();
			if(nodeStart <= offset && offset + length <= nodeEnd) {
				coveringNode = includeReference;
				break;
			}
		}

		return coveringNode;
	}
	
    @Override
    public IASTNode locateToken(int offset, int length)
    {
        IASTToken node = locateToken(offset, length, false);
        if (node != null)
            return (IASTNode) node;
        else
            return null;
    }
    
    /**
     * Locates the node that covers the offset, length. Returns null if none covers it. 
     */
    @Override
    public IASTNode locateNode(int offset, int length) {
    	return locateNode(offset, length, true);
    }
    
    @Override
    public IASTNode locateNode(int offset, int length, boolean searchSubNodes) {
        IASTToken node = locateToken(offset, length, false, searchSubNodes);
        if (node == null)
        {
            return null;
        }
        IASTNode coveringNode = (IASTNode) node;
        // A node of type CHR__DOT under a parent of type SCHEMA__REFERENCE is returned as is, even if that parent
        // would otherwise be chosen.
        if (coveringNode.getParent() != null && coveringNode.getParent().getType() == ProgressParserTokenTypes.SCHEMA__REFERENCE && coveringNode.getType() == ProgressParserTokenTypes.CHR__DOT) {
        	// special case: the node itself is returned, not its parent
        	return coveringNode;
        }
        // A token inside an Identifier resolves to the Identifier node.
        if(coveringNode.getParent() instanceof Identifier) {
        	return coveringNode.getParent();
        }
        return coveringNode;
    }

    /**
	 * @see ICompilationUnit#getAllErrors()
	 */
	public List getAllErrors()
	{
		// Read-only view; callers cannot change the stored list. A list passed to setAllErrors is
		// stored as is.
		return Collections.unmodifiableList(fAllErrors);
	}

	/**
	 *  Sets all errors
	 */
	public void setAllErrors(List allErrors)
	{
		fAllErrors = allErrors;
	}

	/**
	 * @see ICompilationUnit#getSymbolTable()
	 */
	public SymbolTable getSymbolTable()
	{
        if (fSymbols == null)
        {
            fSymbols = new SymbolTable(this);
        }
		return fSymbols;
	}

	/**
	 * @see ICompilationUnit#getScopeAtOffset(int)
	 */
	public IScope getScopeAtOffset(int offset)
	{
		computeBindings();
		IASTNode node = locateNode(offset, 1);
		if(node == null)
            return null;
		if (node instanceof IScope)
			return (IScope) node;
		return node.getContainingScope();
	}

    /**
     * @see ICompilationUnit#getTypeName()
     */
    public TypeName getTypeName()
    {
        TypeDeclaration tDecl = getTypeDeclaration();
        if (tDecl != null)
        {
            return (TypeName) tDecl.getChild(ProgressParserTokenTypes.TYPE__NAME);
        }

        return null;
    }
    public TypeName getEnumName()
    {
        EnumDeclaration tDecl = getEnumDeclaration();
        if (tDecl != null)
        {
            return (TypeName) tDecl.getChild(ProgressParserTokenTypes.TYPE__NAME);
        }

        return null;
    }
    
	/**
	 * @see ICompilationUnit#dispose()
	 */
	public void dispose()
	{
		if (fSymbols != null)
			fSymbols.dispose();
        fSymbols = null;
		fAllErrors = null;
		fMCollector = null;
		fBCollector = null;
	}

	/**
	 * @see ICompilationUnit#getIncludes()
	 */
	public List<IncludeReference> getIncludes()
	{
		collectMembers();
		return Collections.unmodifiableList(fMCollector.getIncludes());
	}

	/**
	 * @see ICompilationUnit#getFoldingBlocks()
	 */
	public synchronized List getFoldingBlocks()
	{
		collectBlocks();
		return Collections.unmodifiableList(fBCollector.getBlockNodes());
	}

    /**
     * @see ICompilationUnit#getConstructors()
     */
    public List<ConstructorDeclaration> getConstructors()
    {
        if (fConstructors == null)
        {
            computeBindings();
            fConstructors = Arrays.asList(fTopLevelScope
                    .getScopedElements(new int[] { ProgressParserTokenTypes.CONSTRUCTOR,
                            ProgressParserTokenTypes.STATIC__CONSTRUCTOR }));
        }
        return Collections.unmodifiableList(fConstructors);
    }

	/**
	 * @see ICompilationUnit#getDatasets()
	 */
	public List<DatasetDeclaration> getDatasets()
	{
		if (fDatasets == null)
		{
			computeBindings();
			fDatasets = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.DATASET }));
		}
		return Collections.unmodifiableList(fDatasets);
	}

    /**
     * @see ICompilationUnit#getDatasources()
     */
    public List<DatasourceDeclaration> getDatasources()
    {
        if (fDatasources == null)
        {
            computeBindings();
            fDatasources = Arrays.asList(fTopLevelScope
                    .getScopedElements(new int[] { ProgressParserTokenTypes.DATA__SOURCE }));
        }
        return Collections.unmodifiableList(fDatasources);
    }

    /**
     * @see ICompilationUnit#getQueries()
     */
    public List<QueryDeclaration> getQueries()
    {
        if (fQueries == null)
        {
            computeBindings();
            fQueries = Arrays.asList(fTopLevelScope
                    .getScopedElements(new int[] { ProgressParserTokenTypes.QUERY }));
        }
        return Collections.unmodifiableList(fQueries);
    }

	/**
	 * @see ICompilationUnit#getDestructor()
	 */
	public List<DestructorDeclaration> getDestructor()
	{
		if (fDestructor == null)
		{
			computeBindings();
			fDestructor = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.DESTRUCTOR }));
		}
		return Collections.unmodifiableList(fDestructor);
	}

	/**
	 * @see ICompilationUnit#getFunctions()
	 */
	public List<FunctionDeclaration> getFunctions()
	{
		if (fFunctions == null)
		{
			computeBindings();
			fFunctions = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.FUNCTION }));
		}

		return Collections.unmodifiableList(fFunctions);
	}
	public List<FunctionDeclaration> getFunctionPrototypes()
	{
	    List<FunctionDeclaration> functions = getFunctions();
	    List<FunctionDeclaration> prototypes = new ArrayList<FunctionDeclaration>();
	    for (FunctionDeclaration decl : functions) {
            if(decl.isPrototype()) {
                prototypes.add(decl);
            }
        }
		return Collections.unmodifiableList(prototypes);
	}
	public List<FunctionDeclaration> getFunctionImpls()
	{
        List<FunctionDeclaration> functions = getFunctions();
        List<FunctionDeclaration> implementations = new ArrayList<FunctionDeclaration>();
        for (FunctionDeclaration decl : functions) {
            if(!decl.isPrototype()) {
                implementations.add(decl);
            }
        }
        return Collections.unmodifiableList(implementations);
	}

	/**
	 * @see ICompilationUnit#getMethods()
	 */
	public List<MethodDeclaration> getMethods()
	{
		if (fMethods == null)
		{
			computeBindings();
			fMethods = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.METHOD }));
		}

		return Collections.unmodifiableList(fMethods);
	}

	/**
	 * @see ICompilationUnit#getProcedures()
	 */
	public List<ProcedureDeclaration> getProcedures()
	{

		if (fProcedures == null)
		{
			computeBindings();
			fProcedures = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.PROCEDURE }));
		}

		return Collections.unmodifiableList(fProcedures);
	}

	/**
	 * @see ICompilationUnit#getParameters()
	 */
	public List<ParameterDeclaration> getParameters()
	{
		if (fParameters == null)
		{
			computeBindings();
			fParameters = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.PARAMETER }));
			// Parameters are kept in ParameterComparator order, not the order the scope returns
			// them in.
			Collections.sort(fParameters, new ParameterComparator());
		}

		return Collections.unmodifiableList(fParameters);
	}

	/**
	 * @see ICompilationUnit#getTempTables()
	 */
	public List<TemptableDeclaration> getTempTables()
	{
		if (fTables == null)
		{
			computeBindings();
			fTables = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.TEMP__TABLE }));
		}

		return Collections.unmodifiableList(fTables);
	}

	/**
	 * @see ICompilationUnit#getTypeDeclaration()
	 */
	public TypeDeclaration getTypeDeclaration()
	{
		return (TypeDeclaration) getChildFirstLevel(ProgressParserTokenTypes.TYPE__DECLARATION);
	}
    public EnumDeclaration getEnumDeclaration()
    {
        return (EnumDeclaration) getChildFirstLevel(ProgressParserTokenTypes.ENUM__DECLARATION);
    }
	/**
	 * @see ICompilationUnit#getVariables()
	 */
	public List<VariableDeclarationStatement> getVariables()
	{
		if (fVariables == null)
		{
			computeBindings();
			fVariables = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.VARIABLE }));
		}

		return Collections.unmodifiableList(fVariables);
	}

	/**
	 * @see ICompilationUnit#getProperties()
	 */
	public List<PropertyDeclaration> getProperties()
	{
		if (fProperties == null)
		{
			computeBindings();
			fProperties = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.PROPERTY }));
		}

		return Collections.unmodifiableList(fProperties);
	}

	/**
	 * @see ICompilationUnit#getBuffers()
	 */
	public List<BufferDeclaration> getBuffers()
	{
        if (fBuffers == null)
        {
            computeBindings();
            fBuffers = Arrays.asList(fTopLevelScope
                    .getScopedElements(new int[] { ProgressParserTokenTypes.BUFFER }));
        }

        return Collections.unmodifiableList(fBuffers);
	}
    /**
     * @see ICompilationUnit#getTriggers()
     */
    public List<TriggerBlock> getTriggers()
    {
        collectMembers();
        return Collections.unmodifiableList(fMCollector.getTriggers());
    }

    /**
     * @see ICompilationUnit#getTriggerPhrases()
     */
    public List<TriggerPhrase> getTriggerPhrases()
    {
        collectMembers();
        return Collections.unmodifiableList(fMCollector.getTriggerPhrases());
    }
	/**
	 * @see ICompilationUnit#getUsingDeclarations()
	 */
	public List<UsingDeclaration> getUsingDeclarations()
	{
		collectMembers();
		return Collections.unmodifiableList(fMCollector.getPackages());
	}

	/**
	 * @see ICompilationUnit#getEvents()
	 */
	public List<EventDeclaration> getEvents()
	{
		collectMembers();
		return Collections.unmodifiableList(fMCollector.getEvents());
	}
    /**
     * @see ICompilationUnit#getEnumItems()
     */
    public List<EnumeratorItem> getEnumItems()
    {
        collectMembers();
        return Collections.unmodifiableList(fMCollector.getEnumMembers());
    }
	/**
	 * @see ICompilationUnit#getWidgets()
	 */
	public List<UIDeclaration> getWidgets()
	{
		if (fWidgets == null)
		{
			computeBindings();
			fWidgets = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.FRAME,
							ProgressParserTokenTypes.BUTTON, ProgressParserTokenTypes.IMAGE,
							ProgressParserTokenTypes.RECTANGLE,
							ProgressParserTokenTypes.MENU,
							ProgressParserTokenTypes.MENU__ITEM,
							ProgressParserTokenTypes.SUB__MENU,
							ProgressParserTokenTypes.BROWSE }));

		}

		return Collections.unmodifiableList(fWidgets);
	}
	/**
	 * @see ICompilationUnit#getStreams()
	 */
	public List<StreamDeclaration> getStreams()
	{
		if (fStreams == null)
		{
			computeBindings();
			fStreams = Arrays.asList(fTopLevelScope
					.getScopedElements(new int[] { ProgressParserTokenTypes.STREAM }));

		}

		return Collections.unmodifiableList(fStreams);
	}

	private Object fMCollectorLock  = new Object();
		
	/**
	 * Collects the member declarations with a member collector
	 */
	private void collectMembers()
	{
	    // The member collector is built at most once; the lock stops concurrent callers from
	    // running two collectors over the tree.
	    synchronized (fMCollectorLock)
	    {
            if (fMCollector == null)
            {
                fMCollector = new MemberCollector();
                this.accept(fMCollector);
            }
	    }
	}

	/**
	 * Collects the blocks of the compilation unit with a block collector.
	 */
	private void collectBlocks()
	{
		if (fBCollector == null)
		{
			fBCollector = new BlockCollector();
			this.accept(fBCollector);
		}
	}

	/**
	 * Create bindings for the compilation unit rooted at this node.
	 */
	public synchronized void computeBindings()
	{
	    long t= 0;
        if(perf) {
            t= System.nanoTime();
        }
		// Check if the currently existing bindings are ok (not modified)
        if (fBindingsExist)
            return;
        fBindingsExist = true;
		// Create top level scope
		fTopLevelScope = new Scope(this, IScope.VARIABLE_SCOPE, null);
		addScope(fTopLevelScope);
		// This creates all the bindings in the document
		VisitorCreateBindings vbind = new VisitorCreateBindings(fTopLevelScope);
		((Scope) fTopLevelScope).enableCache();
		this.accept(vbind);
		((Scope) fTopLevelScope).clearCache();
		// Timing is logged only when the log preference was set at class load.
		if(perf) {
		    long ts= System.nanoTime();
		    Stats.log(Stats.Activity.COMPUT_BIND, ts-t, ts);
		}
	}

	/**
	 * Clear bindings for the compilation unit rooted at this node.
	 */
	public void clearBindings()
	{
		// Clear cache collections that serve the read-only public interface
        fBuffers = null;
        fVariables = null;
		fFunctions = null;
		fProcedures = null;
		fProperties = null;
		fTables = null;
		fMethods = null;
		fConstructors = null;
		fDestructor = null;
		fDatasets = null;
		fWidgets = null;
		fParameters = null;
		fDatasources = null;
		fQueries = null;
		fStreams = null;

		thisBlock.clearBindings();
		fBindingsExist = false;
		fSymbols = null;
		// Scan for procs, methods and functions to clear their bindings
		// as well
		this.accept(new ASTVisitor() {
			public boolean visit(TypeDeclaration node)
			{
				node.clearBindings();
				return true;
			}

			public boolean visit(ProcedureDeclaration node)
			{
				node.clearBindings();
				return false;
			}

            public boolean visit(ConstructorDeclaration node)
            {
                node.clearBindings();
                return false;
            }

			public boolean visit(DestructorDeclaration node)
			{
				node.clearBindings();
				return false;
			}

			public boolean visit(MethodDeclaration node)
			{
				node.clearBindings();
				return false;
			}

            public boolean visit(PropertyMethod node)
            {
                node.clearBindings();
                return false;
            }
			public boolean visit(FunctionDeclaration node)
			{
				node.clearBindings();
				return false;
			}

		});

	}

	/**
	 * Computes a complete signature string with return type, name, and
	 * parameter list.
	 * 
	 * @param name
	 *            longhand name of the target to be found.
	 * @param returnType
	 *            longhand prefix name of the return type such as "CHARACTER".
	 * @param argumentList
	 *            ordered longhand type names of parameter list such as
	 *            "CHARACTER,INTEGER,LOGICAL".
	 * @return Complete signature string
	 */
	private String getTargetSignature(String name, String returnType, String argumentList)
	{
		StringBuffer targetBuf = new StringBuffer(name);
		targetBuf.append('(');
		targetBuf.append(argumentList);
		targetBuf.append(")");
		targetBuf.append(returnType);
		return targetBuf.toString();
	}

	/**
	 * Find the requested callable declaration, or null, in a list of callable declarations.
	 * 
	 * @param callables
	 *            a list of callable declarations, each containing a signature
	 * @param signature
	 *            a complete callable signature to find
	 * @return the matching callable declaration, or null
	 */
	private CallableDeclaration getCallable(List callables, String signature)
	{
		for (Iterator iter = callables.iterator(); iter.hasNext();) {
			CallableDeclaration element = (CallableDeclaration) iter.next();
			if (element.getSignature().compareToIgnoreCase(signature) == 0)
				return element;
		}
		return null;
	}

	/**
	 * Finds the visible declarations in the compilation unit for a given name and a given
	 * declaration type. Null is returned if the declaration cannot be found.
	 */
	public ISymbolDeclaration findDeclaration(int declarationType, String name)
	{
		// Looks only in the unit's variable scope and returns the first match if several are
		// found.
		Object[] result = getScope(IScope.VARIABLE_SCOPE.intValue()).getMatchingElements(name,
				new int[] { declarationType });
		return (result.length > 0) ? (ISymbolDeclaration)result[0] : null;
	}

	/**
	 * Finds the visible declarations in the compilation unit for a callable
     * declaration with given parameters. Null is returned if the declaration
     * cannot be found.
     * 
     * @param declarationType
     *            The declaration type of the callable
     * @param name
     *            The name of the callable
     * @param returnType
     *            Signature of the return type
     * @param argumentList
     *            comma separated list of strongly typed parameters
     * 
     * @return The matching callable declaration or null
     */
	public CallableDeclaration findCallableDeclaration(int declarationType, String name, String returnType, String argumentList)
	{
		// Types METHOD, CONSTRUCTOR and DESTRUCTOR are all looked up in the method list; any type not listed
		// searches an empty list and so yields null.
		List nodeList = Collections.EMPTY_LIST;
		switch (declarationType) {
		case ProgressParserTokenTypes.METHOD:
		case ProgressParserTokenTypes.CONSTRUCTOR:
		case ProgressParserTokenTypes.DESTRUCTOR:
			nodeList = getMethods();
			break;
		case ProgressParserTokenTypes.FUNCTION:
			nodeList = getFunctions();
			break;
		case ProgressParserTokenTypes.PROCEDURE:
			nodeList = getProcedures();
			break;
		default:
			break;
		}
		return getCallable(nodeList, getTargetSignature(name, returnType, argumentList));
	}

	/**
	 * This method cannot be used for OO callable.
	 * 
	 * @param name
	 *            the name of the procedure
	 * @param returnType
	 *            the string corresponding to the return type.
	 * @param argumentList
	 *            comma separated list of parameter types.
	 * @return the matching procedure declaration or null.
	 */
	public ProcedureDeclaration findProcedureBySignature(String name, String returnType, String argumentList)
	{
		return (ProcedureDeclaration) getCallable(getProcedures(), getTargetSignature(name,
				returnType, argumentList));
	}

	public IStatement getNextStatement()
	{
		return null;
	}

	public IBlockStatement getParentBlock()
	{
		return null;
	}

	public IStatement getPreviousStatement()
	{
		return null;
	}

	public int getStatementType()
	{
		// The unit reports the same value, COMPILATION__UNIT, as both its statement type and its block type.
		return ProgressParserTokenTypes.COMPILATION__UNIT;
	}

	public IStatement getFirstChildStatement()
	{
		return thisBlock.getFirstChildStatement();
	}

	public IStatement getLastChildStatement()
	{
		return thisBlock.getLastChildStatement();
	}

	public int getNestingLevel()
	{
		return 0;
	}

	public int getBlockType()
	{
		return ProgressParserTokenTypes.COMPILATION__UNIT;
	}

	public void addAnnotation(Annotation ann)
	{
		thisBlock.addAnnotation(ann);
	}

	public List<Annotation> getAnnotations()
	{
		return thisBlock.getAnnotations();
	}

	public void addScope(IScope scope)
	{
		thisBlock.addScope(scope);
	}

	public IScope getScope()
	{
		return thisBlock.getScope();
	}

	public IScope getScope(int scopeType)
	{
		return thisBlock.getScope(scopeType);
	}

	public IASTContext getASTContext()
	{
		return fASTContext;
	}

	public void setASTContext(IASTContext context)
	{
		fASTContext = context;
	}

	public String getLabel()
	{
		return null;
	}

	/**
	 * The key is the position the adjustment was recorded at.
	 */
	public void removeOffsetAdjustment(Integer key)
	{
		this.fOffsetMap.remove(key);
	}

	public void clearOffsetAdjustments()
	{
		this.fOffsetMap.clear();
	}

	/**
	 * Drops adjustments with keys from "from" inclusive up to "to" exclusive, or every key from
	 * "from" on when "to" is null. Clearing the key-set view removes the entries from the backing
	 * map itself.
	 */
	public void removeOffsetAdjustmentRange(Integer from, Integer to)
	{
		Set<Integer> keyvalues = null;
		if(to == null) {
		    keyvalues = fOffsetMap.tailMap(from).keySet();
		}else {
            keyvalues = fOffsetMap.subMap(from, to).keySet();
		}
		if(keyvalues != null) {
		    keyvalues.clear();
		}
	}

	/**
	 * Sums every adjustment whose key is at or before the position; headMap is exclusive, hence
	 * the +1. With entries {10:-1, 11:-1, 20:+5}, position 11 gives -2 and position 25 gives 3.
	 */
	public int getOffsetAdjustment(Integer position)
	{
		Collection<Integer> adjValues= this.fOffsetMap.headMap(position.intValue() + 1).values();
		int result = 0;
		for (Integer value : adjValues)
		{
			result+= value.intValue();
		}
		return result;
	}

	/**
	 * Records an edit in the offset map; a zero adjustment is ignored. A deletion of n characters
	 * at p stores -1 at each of p..p+n-1, so deleting 3 at 10 puts -1 at 10, 11 and 12. An
	 * insertion stores its full amount at one key. An existing entry at a key is never
	 * overwritten, so a position already covered by an earlier edit keeps that earlier value.
	 */
	public void addOffsetAdjustment(Integer position, Integer adjustment)
	{
		// nothing to do
		if (adjustment.intValue() == 0)
		{
			return;
		}

		// deletion
		if (adjustment.intValue() < 0)
		{
			// we want to make sure none of the deleted section is already
			// deleted
			for (int i = position; i < position.intValue() - adjustment.intValue(); i++)
			{
				Integer currentAdjustment = fOffsetMap.get(i);
				if(currentAdjustment == null) {
				    fOffsetMap.put(i, -1);
				}
			}
		}
		else
		{
		    Integer currentAdjustment = fOffsetMap.get(position);
		    if(currentAdjustment == null) {
		        fOffsetMap.put(position, adjustment);
		    }
		}
	
	}

	public int getDLevel()
	{
		return dlevel;
	}

	public void setDLevel(int level)
	{
		dlevel = level;
	}

	public long getModificationStamp()
	{
		return modificationStamp;
	}

	public void setModificationStamp(long stamp)
	{
		this.modificationStamp = stamp;
	}

	public void setInputSource(InputSource source)
	{
		input = source;
	}

	/**
	 * Refreshes the input's stamp before comparing, so the answer reflects the source's current
	 * state. Without an input source the unit is never reported as synchronized.
	 */
	public boolean isSynchronized()
	{
		if (input != null)
		{
			input.updateModificationStamp();
			if (input.getModificationStamp() == modificationStamp)
			{ // the document is synchronized with the compilation unit
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public boolean includesExpanded()
	{
		return includesExpanded;
	}

	public void setIncludesExpanded(boolean val)
	{
		includesExpanded = val;
	}

    /**
     * Gets the preprocessor block
     *  
     * @return The preprocessor block, or null if none was set
     */
    public PreprocessorBlock getPPBlock()
    {
        return ppBlock;
    }

	public void setPPBlock(PreprocessorBlock val)
	{
		ppBlock = val;
	}

	@Override
	public void setAnalyzeBlocks(AnalyzeBlock[] analyzeBlocks, IDocument doc)
	{
		this.analyzeBlocks = analyzeBlocks;
		// Replaces the editable positions with ones derived from the new analyze blocks and the
		// document, so the two stay consistent.
		this.editablePositions = AppbuilderFileEditingRules.getEditablePositions(analyzeBlocks, doc); 
	}


	/**
	 * Fails if setAnalyzeBlocks was never called, since analyzeBlocks starts as null.
	 */
	public Position[] getAnalyzeBlocksPositions() 
	{
		List<Position> positions = new ArrayList<Position>();
		for (AnalyzeBlock block : analyzeBlocks) 
		{
			positions.add(new Position(block.getOffset(), block.getLength()));
		}
		return positions.toArray(new Position[positions.size()]);
	}

	@Override
	public boolean isInsideABEditableBlock(int editOffset) 
	{
		// A negative offset is never inside an editable block.
		if(editOffset >= 0) 
		{
			// Binary search over editablePositions, so the list must be sorted by offset and its
			// ranges must not overlap. The comparator returns 0 when the probed offset lies within
			// a position's range, and an ordering value otherwise.
			int index = Collections.binarySearch(editablePositions,  new Position(editOffset, 1), (o1, o2) -> {
					if(o1.offset < o2.offset && o1.offset + o1.length < o2.offset)
						return ((o1.offset + o1.length) - o2.offset);
					else if(o1.offset <= o2.offset && (o1.offset + o1.length > o2.offset))
						return 0;
					else 
						return o1.offset - o2.offset;
					} 
					);
			if(index >= 0) {
				return true;
			}		
		}
		return false;
	}

	@Override
	public List<Position> getAppbuilderEditablePositions() 
	{
		return editablePositions;
	}

	@Override
	public AnalyzeBlock[] getAllAnalyzeBlock() 
	{
		return analyzeBlocks;
	}
	
 }
