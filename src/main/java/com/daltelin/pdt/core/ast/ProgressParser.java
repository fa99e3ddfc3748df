/*
 * STAND-IN for the generated ABL parser of the product (its full grammar is not part of this
 * tree). A hand-written parser on ANTLR 2's LLkParser that builds the statement and block trees
 * the readers of the tree use (the data-context walker, the symbol and binding visitors, the
 * outline, content assist), with the node types of ProgressParserTokenTypes and the node classes
 * of getTokenTypeToASTClassMap(). It knows the declarations (USING, CLASS/INTERFACE, DEFINE
 * VARIABLE/PARAMETER/PROPERTY/TEMP-TABLE/BUFFER/EVENT/QUERY/STREAM/DATASET/BUTTON/FRAME, VAR, METHOD,
 * CONSTRUCTOR, DESTRUCTOR, PROCEDURE, FUNCTION; of a DATASET, its buffers and relations), the
 * blocks (DO, FOR, REPEAT, CASE, CATCH, FINALLY, ON ... and any statement ending in a colon, up to its END; of an ON, its events and
 * widgets), IF ... THEN ... ELSE, FIND, CREATE, DELETE, RUN, assignments and annotations; every
 * other statement is kept as an ABL__STATEMENT whose first child is its keyword with the rest of
 * the statement below it. Expressions are kept as flat token lists, except NEW class(...), a
 * NEW__INSTANCE with the class's TYPE__NAME, and the value of an assignment: an EXPRESSION
 * whose operands joined by + make a tree. The root and the declarations are made from
 * their first token, so the comments before them are their hidden tokens. Syntax errors (a
 * block without END, an unbalanced parenthesis, a missing period at the end) are collected in the
 * compilation unit's error list.
 */
package com.daltelin.pdt.core.ast;

import antlr.LLkParser;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;

import com.daltelin.pdt.core.ast.internal.CompilationUnit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Parser of ABL sources (stand-in).
 */
public class ProgressParser extends LLkParser
{
	// token types (ProgressParserTokenTypes)
	static final int EOF = 1, EOS_COLON = 39, DIGITS = 47, NUMBER_LITERAL = 160, EOS_DOT = 40, ATNAME = 43, IDENT = 45, QUOTED = 49, LPAREN = 50,
			RPAREN = 51, PLUS = 53, COMMA = 54, DOT = 56, EQUAL = 62, LBRACK = 71, RBRACK = 72;

	// node types
	static final int ABL_STATEMENT = 87, ANNOTATION = 92, ARGUMENT = 98, ARGUMENT_LIST = 99, BLOCK_LABEL = 104,
			BUFFER_DECLARATION = 105, BUFFER_PARAMETER_DECLARATION = 106, CASE_BLOCK = 107, CATCH_BLOCK = 108,
			COMPILATION_UNIT = 111, CONSTRUCTOR_DECLARATION = 112, DATASET_DECLARATION = 114,
			DATASOURCE_DECLARATION = 115, DESTRUCTOR_DECLARATION = 121, DO_BLOCK = 124, END_STATEMENT = 126, EXPRESSION = 130,
			EVENT_DECLARATION = 132, EVENT_LIST = 134, EVENT_SIGNATURE = 135, EVENT_WIDGET = 136, FIELD_DECLARATION = 137, FIELD_OPTIONS = 138,
			FIELD_STATEMENT = 139, FINALLY_BLOCK = 141, FOR_BLOCK = 143, FRAME_FIELD = 144, FUNCTION_DECLARATION = 148, IDENTIFIER = 149,
			IF_THEN_STATEMENT = 151, IMPORT_PACKAGE = 152, INDEX_DECLARATION = 153, INDEX_FIELD = 154,
			INLINE_VARIABLE = 155, METHOD_DECLARATION = 157, NEW_INSTANCE = 159, PARAMETER_DECLARATION = 161, PROCEDURE_DECLARATION = 167,
			PROCEDURE_NAME = 168, PROGRAM_RUN_NAME = 169, PROPERTY_DECLARATION = 170, PROPERTY_METHOD = 171,
			QUERY_DECLARATION = 176, REPEAT_BLOCK = 179, RUN_STATEMENT = 180, SCHEMA_REFERENCE = 181,
			STREAM_DECLARATION = 184, TABLE_NAME = 190, TRIGGER_BLOCK = 191, TEMP_TABLE_DECLARATION = 195,
			TYPE_DECLARATION = 198, TYPE_NAME = 199, UI_DECLARATION = 202, UI_WIDGET = 203, USING_DECLARATION = 205, VARIABLE_DECLARATION = 206, VIEW_OPTIONS = 207,
			WIDGET_LIST = 208, WORK_TABLE_DECLARATION = 209;

	// keywords
	static final int TABLE = 227, OUTPUT = 248, INPUT = 260, ON = 274, LIKE = 288, SHARED = 309, PRIVATE = 310,
			PUBLIC = 311, PROTECTED = 312, QUERY = 313, USING = 333, THEN = 340, END = 341, STATIC = 346, BUFFER = 347,
			TEMP_TABLE = 348, PARAMETER = 354, CASE = 363, CATCH = 364, FINALLY = 365, FIELD = 367, CLASS = 374,
			INHERITS = 870, IMPLEMENTS = 877, RETURN = 476, DESTRUCTOR = 549, CONSTRUCTOR = 471, PROCEDURE = 488,
			FIND = 501, EVENT = 524, SIGNATURE = 525, VOID = 526, PROPERTY = 529, DEFINE = 531, GLOBAL = 532,
			VARIABLE = 533, VAR = 534, STREAM = 535, DATA_SOURCE = 536, DATASET = 537, WORK_TABLE = 541, DATA_RELATION = 570,
			RELATION_FIELDS = 892, INPUT_OUTPUT = 542, DO = 565, FUNCTION = 597, METHOD = 598, INTERFACE = 599, SET = 600, GET = 513,
			IF = 605, ELSE = 871, REPEAT = 1008, FOR = 243, NEW = 228, RUN = 254, INDEX = 698, AS = 385,
			RETURNS = 839, EXTENT = 840, FORWARD = 837, IS = 963, WHEN = 339, OTHERWISE = 362, TRIGGER = 1026,
			FIRST = 683, LAST = 684, BUTTON = 233, FRAME = 261, WITH = 281, CREATE = 241, DELETE = 487, NEXT = 474, PREV = 682, CURRENT = 500, EACH = 938, ENUM = 372,
			LOG = 705, LOGICAL = 792, OF = 226, IN = 344, BROWSE = 262, MENU = 538;

	/** Kinds of widget that can come before a widget's name: OF FRAME f, IN BROWSE b */
	private static final int[] WIDGET_KINDS = { FRAME, BROWSE, MENU };

	/** Modifiers that can come between DEFINE and the kind of definition */
	private static final int[] DEFINE_MODIFIERS = { NEW, GLOBAL, SHARED, PRIVATE, PUBLIC, PROTECTED, STATIC, ProgressParserTokenTypes.ABSTRACT, ProgressParserTokenTypes.NON__SERIALIZABLE,
			ProgressParserTokenTypes.OVERRIDE, ProgressParserTokenTypes.SERIALIZABLE, ProgressParserTokenTypes.FINAL, ProgressParserTokenTypes.PACKAGE__PROTECTED, ProgressParserTokenTypes.PACKAGE__PRIVATE, INPUT, OUTPUT, INPUT_OUTPUT, RETURN, ProgressParserTokenTypes.REFERENCE__ONLY, ProgressParserTokenTypes.SUPER };

	/** Keywords of a CLASS statement after its name: INHERITS, IMPLEMENTS, FINAL, ABSTRACT, SERIALIZABLE */
	private static final int[] CLASS_OPTIONS = { INHERITS, IMPLEMENTS, ProgressParserTokenTypes.FINAL, ProgressParserTokenTypes.ABSTRACT, ProgressParserTokenTypes.SERIALIZABLE };

	/** Field options that take a value */
	private static final int[] VALUE_OPTIONS = { ProgressParserTokenTypes.INITIAL, ProgressParserTokenTypes.INIT, ProgressParserTokenTypes.FORMAT, ProgressParserTokenTypes.LABEL, ProgressParserTokenTypes.COLUMN__LABEL, ProgressParserTokenTypes.HELP, ProgressParserTokenTypes.DECIMALS, ProgressParserTokenTypes.SERIALIZE__NAME, ProgressParserTokenTypes.XML__NODE__NAME, ProgressParserTokenTypes.VIEW__AS, EXTENT };

	/** Types of the nodes whose class is not the default one */
	private static final Object[][] NODE_CLASSES = { { COMPILATION_UNIT, CompilationUnit.class },
			{ TYPE_DECLARATION, "TypeDeclaration" }, { USING_DECLARATION, "UsingDeclaration" },
			{ VARIABLE_DECLARATION, "VariableDeclarationStatement" },
			{ INLINE_VARIABLE, "VariableDeclarationStatement" }, { PARAMETER_DECLARATION, "ParameterDeclaration" },
			{ BUFFER_PARAMETER_DECLARATION, "BufferParameterDeclaration" },
			{ PROPERTY_DECLARATION, "PropertyDeclaration" }, { PROPERTY_METHOD, "PropertyMethod" },
			{ TEMP_TABLE_DECLARATION, "TemptableDeclaration" }, { WORK_TABLE_DECLARATION, "TemptableDeclaration" },
			{ FIELD_DECLARATION, "FieldDeclaration" }, { INDEX_DECLARATION, "IndexDeclaration" },
			{ BUFFER_DECLARATION, "BufferDeclaration" }, { EVENT_DECLARATION, "EventDeclaration" },
			{ METHOD_DECLARATION, "MethodDeclaration" }, { CONSTRUCTOR_DECLARATION, "ConstructorDeclaration" },
			{ DESTRUCTOR_DECLARATION, "DestructorDeclaration" }, { PROCEDURE_DECLARATION, "ProcedureDeclaration" },
			{ FUNCTION_DECLARATION, "FunctionDeclaration" }, { ARGUMENT, "ArgumentDeclaration" },
			{ ARGUMENT_LIST, "ArgumentList" }, { EXPRESSION, "Expression" }, { QUERY_DECLARATION, "QueryDeclaration" },
			{ STREAM_DECLARATION, "StreamDeclaration" }, { DATASET_DECLARATION, "DatasetDeclaration" },
			{ DATASOURCE_DECLARATION, "DatasourceDeclaration" }, { ABL_STATEMENT, "Statement" },
			{ END_STATEMENT, "Statement" }, { FIELD_STATEMENT, "FieldStatement" }, { RUN_STATEMENT, "RunStatement" },
			{ DO_BLOCK, "BlockStatement" }, { FOR_BLOCK, "BlockStatement" }, { REPEAT_BLOCK, "BlockStatement" },
			{ CASE_BLOCK, "BlockStatement" }, { CATCH_BLOCK, "BlockStatement" }, { FINALLY_BLOCK, "BlockStatement" },
			{ IF_THEN_STATEMENT, "Statement" }, { TRIGGER_BLOCK, "TriggerBlock" }, { ANNOTATION, "Annotation" },
			{ IDENTIFIER, "Identifier" }, { NUMBER_LITERAL, "Number" }, { TYPE_NAME, "TypeName" },
			{ TABLE_NAME, "TableName" }, { SCHEMA_REFERENCE, "SchemaReference" }, { PROCEDURE_NAME, "ProcedureName" },
			{ PROGRAM_RUN_NAME, "ProgramName" }, { UI_DECLARATION, "UIDeclaration" }, { FRAME_FIELD, "FrameField" },
			{ VIEW_OPTIONS, "ViewOptions" }, { BLOCK_LABEL, "BlockLabel" }, { ProgressParserTokenTypes.FILE__REF, "IncludeReference" },
			{ NEW_INSTANCE, "NewInstance" }, { EVENT_WIDGET, "EventWidgetPair" }, { EVENT_LIST, "EventList" },
			{ WIDGET_LIST, "WidgetList" }, { UI_WIDGET, "Widget" } };

	private IProgressMonitor monitor;

	private final List<RecognitionException> errors = new ArrayList<RecognitionException>();

	/** Names met as identifiers so far: a keyword with such a name is taken as an identifier */
	private final Set<String> names = new HashSet<String>();

	/** Whether statements are parsed in full (identifiers, assignments) or only their skeleton */
	protected boolean full = true;

	public ProgressParser(TokenStream lexer)
	{
		super(lexer, 2);
		tokenTypeToASTClassMap = new Hashtable();
		for (Object[] entry : NODE_CLASSES)
		{
			try
			{
				Class<?> cls = entry[1] instanceof Class ? (Class<?>)entry[1]
						: Class.forName(getClass().getPackage().getName() + "." + entry[1]);
				tokenTypeToASTClassMap.put(entry[0], cls);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	public void setProgressMonitor(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	@Override
	public void reportError(RecognitionException ex)
	{
		errors.add(ex);
	}

	private void error(String message, Token at)
	{
		errors.add(new RecognitionException(message, getFilename(), at.getLine(), at.getColumn()));
	}

	/**
	 * Start rule: parses the whole source into a compilation unit, available from getAST().
	 */
	public void openedge__unit() throws RecognitionException, TokenStreamException
	{
		CompilationUnit root = (CompilationUnit)node(COMPILATION_UNIT, "COMPILATION_UNIT");
		ASTNode stmt;
		while ((stmt = statement()) != null)
		{
			if (monitor != null && monitor.isCanceled())
			{
				break;
			}
			if (stmt.getType() == END_STATEMENT)
			{
				error("END without a block", ((ASTNode)stmt.getFirstChild()).getToken());
			}
			root.addChild(stmt);
		}
		root.setAllErrors(errors);
		returnAST = root;
	}

	// ---- helpers --------------------------------------------------------------------------

	/**
	 * @return a new node; the root and a declaration are made from their first token,
	 *         so the comments before them are their hidden tokens
	 */
	private ASTNode node(int type, String text) throws TokenStreamException
	{
		ASTNode n = (ASTNode)astFactory.create(type, text);
		if ((n instanceof AbstractDeclaration || type == COMPILATION_UNIT) && !atEnd())
		{
			n.initialize(LT(1));
			n.initialize(type, text);
		}
		return n;
	}

	/** @return a node for the current token, which is consumed */
	private ASTNode token() throws TokenStreamException
	{
		ASTNode n = (ASTNode)astFactory.create(LT(1));
		consume();
		return n;
	}

	/** @return #(IDENTIFIER IDENT) for the current token, which is consumed as a name */
	private ASTNode identifier() throws TokenStreamException
	{
		ASTNode id = node(IDENTIFIER, "IDENTIFIER");
		names.add(LT(1).getText().toLowerCase());
		ASTNode name = token();
		name.setType(IDENT);
		id.addChild(name);
		return id;
	}

	/** @return #(type tok) for the current token; the node's text is the token's */
	private ASTNode wrap(int type, String text) throws TokenStreamException
	{
		ASTNode n = node(type, LT(1).getText());
		n.addChild(token());
		return n;
	}

	/** @return a node for the current token; a number becomes #(NUMBER__LITERAL digits) */
	private ASTNode value() throws TokenStreamException
	{
		return LA(1) == DIGITS ? wrap(NUMBER_LITERAL, "NUMBER_LITERAL") : token();
	}

	private static boolean isEOS(int t)
	{
		return t == EOS_DOT || t == EOS_COLON;
	}

	private boolean atEnd() throws TokenStreamException
	{
		return LA(1) == EOF;
	}

	private static boolean in(int t, int[] set)
	{
		for (int s : set)
		{
			if (s == t)
			{
				return true;
			}
		}
		return false;
	}

	/** A name token: an identifier or a keyword used as a name */
	private static boolean isWord(int t)
	{
		return t == IDENT || (t >= 4 && t <= 14) || t >= 210;
	}

	private boolean isBraceRef() throws TokenStreamException
	{
		String text = LT(1).getText();
		return LA(1) == IDENT && text != null && text.startsWith("{");
	}

	private boolean isIncludeRef() throws TokenStreamException
	{
		String text = LT(1).getText();
		return LA(1) == IDENT && text != null && text.startsWith("{") && !text.startsWith("{&");
	}

	/**
	 * Adds the tokens up to the end of the statement (not included) to the node; IDENT tokens
	 * become IDENTIFIER subtrees in a full parse. Stops before any of the stop types at paren depth 0.
	 */
	private void rest(ASTNode parent, int... stop) throws TokenStreamException
	{
		int depth = 0;
		while (!atEnd())
		{
			int t = LA(1);
			if (depth == 0 && (isEOS(t) || in(t, stop)))
			{
				return;
			}
			if (t == NEW && isWord(LA(2)) && LA(3) == LPAREN)
			{
				parent.addChild(newInstance());
				continue;
			}
			if (t == LPAREN || t == LBRACK)
			{
				depth++;
			}
			else if ((t == RPAREN || t == RBRACK) && depth > 0)
			{
				depth--;
			}
			if (full && ((t == IDENT && !isIncludeRef()) || (t != IDENT && isWord(t) && names.contains(LT(1).getText().toLowerCase()))))
			{
				parent.addChild(identifier());
			}
			else
			{
				parent.addChild(value());
			}
		}
	}

	/** Adds the statement end to the node, or records that it is missing */
	private void eos(ASTNode parent) throws TokenStreamException
	{
		if (isEOS(LA(1)))
		{
			parent.addChild(token());
		}
		else
		{
			error("'.' expected", LT(1));
		}
	}

	/** Parses the statements of a block up to and including its END statement */
	private void body(ASTNode block, Token start) throws RecognitionException, TokenStreamException
	{
		ASTNode stmt;
		while ((stmt = statement()) != null)
		{
			block.addChild(stmt);
			if (stmt.getType() == END_STATEMENT)
			{
				return;
			}
		}
		error("END expected for the block started at line " + start.getLine(), LT(1));
	}

	/** Ends a header: if it ends with a colon the block body follows */
	private ASTNode headerEnd(ASTNode block, Token start) throws RecognitionException, TokenStreamException
	{
		boolean colon = LA(1) == EOS_COLON;
		eos(block);
		if (colon)
		{
			body(block, start);
		}
		return block;
	}

	// ---- statements -----------------------------------------------------------------------

	/** @return the next statement, or null at the end of the input */
	protected ASTNode statement() throws RecognitionException, TokenStreamException
	{
		// include references and preprocessor references standing alone are left out
		while (isBraceRef() || LA(1) == EOS_DOT)
		{
			consume();
		}
		if (atEnd())
		{
			return null;
		}
		Token start = LT(1);
		int t = LA(1);
		if (t == ATNAME)
		{
			return simple(ANNOTATION, "ANNOTATION");
		}
		if (isWord(t) && t != DO && t != FOR && t != REPEAT && LA(2) == EOS_COLON && (LA(3) == DO || LA(3) == FOR || LA(3) == REPEAT))
		{
			ASTNode label = wrap(BLOCK_LABEL, "BLOCK_LABEL");
			consume();
			ASTNode block = statement();
			ASTNode first = block.getFirstChild1() != null ? (ASTNode)block.getFirstChild() : null;
			label.setNextSibling(first);
			block.setFirstChild(label);
			return block;
		}
		switch (t)
		{
			case USING:
				return using();
			case CLASS:
			case INTERFACE:
				return typeDeclaration(start);
			case DEFINE:
				return define(start);
			case VAR:
				return var();
			case METHOD:
				return callable(METHOD_DECLARATION, "METHOD_DECLARATION", start);
			case CONSTRUCTOR:
				return callable(CONSTRUCTOR_DECLARATION, "CONSTRUCTOR_DECLARATION", start);
			case DESTRUCTOR:
				return callable(DESTRUCTOR_DECLARATION, "DESTRUCTOR_DECLARATION", start);
			case PROCEDURE:
				return procedure(start);
			case FUNCTION:
				return function(start);
			case DO:
				return block(DO_BLOCK, "DO_BLOCK", start);
			case FOR:
				return block(FOR_BLOCK, "FOR_BLOCK", start);
			case REPEAT:
				return block(REPEAT_BLOCK, "REPEAT_BLOCK", start);
			case CASE:
				return block(CASE_BLOCK, "CASE_BLOCK", start);
			case CATCH:
				return block(CATCH_BLOCK, "CATCH_BLOCK", start);
			case FINALLY:
				return block(FINALLY_BLOCK, "FINALLY_BLOCK", start);
			case IF:
				return ifStatement();
			case WHEN:
			case OTHERWISE:
				return when();
			case END:
				return simple(END_STATEMENT, "END_STATEMENT");
			case RUN:
				return run(start);
			case FIND:
				return find();
			default:
				if (full && isWord(t) && (LA(2) == EQUAL || (LA(2) >= ProgressParserTokenTypes.CHR__PLUS__EQUAL && LA(2) <= ProgressParserTokenTypes.CHR__DIVIDE__EQUAL)))
				{
					return assignment();
				}
				return ablStatement(start);
		}
	}

	/** #(type tokens EOS) */
	private ASTNode simple(int type, String text) throws TokenStreamException
	{
		ASTNode stmt = node(type, text);
		stmt.addChild(token());
		rest(stmt);
		eos(stmt);
		return stmt;
	}

	/** #(FIELD__STATEMENT #(= #(IDENTIFIER target) value...) EOS), also for +=, -=, *=, /= */
	private ASTNode assignment() throws TokenStreamException
	{
		ASTNode stmt = node(FIELD_STATEMENT, "FIELD_STATEMENT");
		ASTNode target = identifier();
		ASTNode operator = token();
		operator.addChild(target);
		operator.addChild(expression());
		stmt.addChild(operator);
		eos(stmt);
		return stmt;
	}

	/**
	 * #(EXPRESSION tree) up to the end of the statement: the operands joined by + at paren depth 0
	 * make a left-deep tree of #(+ left right) nodes, each operand an #(EXPRESSION tokens...).
	 */
	private ASTNode expression() throws TokenStreamException
	{
		ASTNode tree = node(EXPRESSION, "EXPRESSION");
		rest(tree, PLUS);
		while (LA(1) == PLUS)
		{
			ASTNode plus = token();
			plus.addChild(tree);
			tree = node(EXPRESSION, "EXPRESSION");
			rest(tree, PLUS);
			plus.addChild(tree);
			tree = plus;
		}
		ASTNode expr = node(EXPRESSION, "EXPRESSION");
		expr.addChild(tree);
		return expr;
	}

	/** #(ABL__STATEMENT #(KEYWORD rest...) EOS), with a body when it ends with a colon */
	private ASTNode ablStatement(Token start) throws RecognitionException, TokenStreamException
	{
		ASTNode stmt = node(ABL_STATEMENT, "ABL_STATEMENT");
		if (full && LA(1) == IDENT && LA(2) == LPAREN)
		{
			// a method or function called as a statement: its name is an IDENTIFIER
			stmt.addChild(identifier());
			rest(stmt);
			eos(stmt);
			return stmt;
		}
		ASTNode keyword = token();
		stmt.addChild(keyword);
		if ((keyword.getType() == CREATE || keyword.getType() == DELETE) && LA(1) == IDENT)
		{
			// CREATE or DELETE record; of a widget or object it is followed by a keyword
			keyword.addChild(wrap(TABLE_NAME, "TABLE_NAME"));
		}
		if (keyword.getType() == ON)
		{
			keyword.addChild(eventWidget());
		}
		rest(keyword);
		if (LA(1) == EOS_COLON)
		{
			ASTNode block = node(keyword.getType() == ON ? TRIGGER_BLOCK : DO_BLOCK, "BLOCK");
			block.addChild(keyword);
			if (keyword.getType() == ON)
			{
				// in a trigger block the header's parts follow ON: #(TRIGGER__BLOCK ON #(EVENT__WIDGET ...) ... DO EOS ...)
				AST header = keyword.getFirstChild();
				keyword.setFirstChild(null);
				block.addChild(header);
			}
			return headerEnd(block, start);
		}
		eos(stmt);
		return stmt;
	}

	/**
	 * The events and widgets of an ON statement, after ON: #(EVENT__WIDGET #(EVENT__LIST events...) OF
	 * #(WIDGET__LIST #(UI__WIDGET [kind] #(IDENTIFIER name) [IN #(UI__WIDGET FRAME #(IDENTIFIER f))]) , ...)),
	 * whose text is "ON events OF widgets"; null when the statement has no OF (ON key ANYWHERE ...).
	 */
	private ASTNode eventWidget() throws TokenStreamException
	{
		int i = 1;
		while (LA(i) != OF && LA(i) != EOF && !isEOS(LA(i)))
		{
			i++;
		}
		if (LA(i) != OF || i == 1)
		{
			return null;
		}
		ASTNode pair = node(EVENT_WIDGET, "EVENT_WIDGET");
		ASTNode events = node(EVENT_LIST, "EVENT_LIST");
		StringBuilder header = new StringBuilder("ON");
		while (LA(1) != OF)
		{
			header.append(LA(1) == COMMA ? "" : " ").append(LT(1).getText());
			events.addChild(token());
		}
		pair.addChild(events);
		header.append(" OF");
		pair.addChild(token());
		ASTNode widgets = node(WIDGET_LIST, "WIDGET_LIST");
		pair.addChild(widgets);
		while (isWord(LA(1)))
		{
			ASTNode widget = node(UI_WIDGET, "UI_WIDGET");
			if (in(LA(1), WIDGET_KINDS) && isWord(LA(2)))
			{
				header.append(' ').append(LT(1).getText());
				widget.addChild(token());
			}
			header.append(' ').append(LT(1).getText());
			widget.addChild(identifier());
			if (LA(1) == IN && in(LA(2), WIDGET_KINDS))
			{
				widget.addChild(token());
				ASTNode parent = node(UI_WIDGET, "UI_WIDGET");
				parent.addChild(token());
				if (isWord(LA(1)))
				{
					parent.addChild(identifier());
				}
				widget.addChild(parent);
			}
			widgets.addChild(widget);
			if (LA(1) != COMMA || !isWord(LA(2)))
			{
				break;
			}
			header.append(LT(1).getText());
			widgets.addChild(token());
		}
		pair.setText(header.toString());
		return pair;
	}

	/** #(NEW__INSTANCE NEW #(TYPE__NAME class) ( arguments... )) */
	private ASTNode newInstance() throws TokenStreamException
	{
		ASTNode instance = node(NEW_INSTANCE, "NEW_INSTANCE");
		instance.addChild(token());
		instance.addChild(typeName());
		instance.addChild(token());
		rest(instance, RPAREN);
		if (LA(1) == RPAREN)
		{
			instance.addChild(token());
		}
		else
		{
			error("')' expected", LT(1));
		}
		return instance;
	}

	/** #(block KEYWORD header... EOS statements... END__STATEMENT) */
	private ASTNode block(int type, String text, Token start) throws RecognitionException, TokenStreamException
	{
		ASTNode block = node(type, text);
		block.addChild(token());
		if (type == FOR_BLOCK)
		{
			recordPhrases(block);
		}
		rest(block);
		return headerEnd(block, start);
	}

	/** #(EACH|FIRST|LAST #(TABLE__NAME name) options...), separated by commas */
	private void recordPhrases(ASTNode block) throws TokenStreamException
	{
		while (LA(1) == EACH || LA(1) == FIRST || LA(1) == LAST)
		{
			ASTNode phrase = token();
			block.addChild(phrase);
			if (isWord(LA(1)))
			{
				phrase.addChild(wrap(TABLE_NAME, "TABLE_NAME"));
			}
			rest(phrase, COMMA);
			if (LA(1) == COMMA)
			{
				block.addChild(token());
			}
		}
	}

	/** #(IF__THEN__STATEMENT IF condition THEN statement [ELSE statement]) */
	private ASTNode ifStatement() throws RecognitionException, TokenStreamException
	{
		ASTNode stmt = node(IF_THEN_STATEMENT, "IF_THEN_STATEMENT");
		Token start = LT(1);
		stmt.addChild(token());
		rest(stmt, THEN);
		if (LA(1) != THEN)
		{
			error("THEN expected", LT(1));
			eos(stmt);
			return stmt;
		}
		stmt.addChild(token());
		ASTNode then = statement();
		if (then == null)
		{
			error("statement expected after THEN at line " + start.getLine(), LT(1));
			return stmt;
		}
		stmt.addChild(then);
		if (LA(1) == ELSE)
		{
			stmt.addChild(token());
			ASTNode otherwise = statement();
			if (otherwise != null)
			{
				stmt.addChild(otherwise);
			}
		}
		return stmt;
	}

	/** #(ABL__STATEMENT #(WHEN values THEN statement)) or OTHERWISE statement */
	private ASTNode when() throws RecognitionException, TokenStreamException
	{
		ASTNode stmt = node(ABL_STATEMENT, "ABL_STATEMENT");
		ASTNode keyword = token();
		stmt.addChild(keyword);
		if (keyword.getType() == WHEN)
		{
			rest(keyword, THEN);
			if (LA(1) == THEN)
			{
				keyword.addChild(token());
			}
		}
		ASTNode inner = statement();
		if (inner != null)
		{
			keyword.addChild(inner);
		}
		return stmt;
	}

	/** #(USING__DECLARATION USING #(IMPORT__PACKAGE #(TYPE__NAME name)) [FROM ...] EOS) */
	private ASTNode using() throws TokenStreamException
	{
		ASTNode stmt = node(USING_DECLARATION, "USING_DECLARATION");
		stmt.addChild(token());
		ASTNode pkg = node(IMPORT_PACKAGE, "IMPORT_PACKAGE");
		ASTNode type = node(TYPE_NAME, "TYPE_NAME");
		pkg.addChild(type);
		while (!atEnd() && !isEOS(LA(1)) && (isWord(LA(1)) || LA(1) == ProgressParserTokenTypes.CHR__MULTIPLY || LA(1) == DOT) && LA(1) != ProgressParserTokenTypes.FROM)
		{
			ASTNode part = token();
			if (part.getType() != ProgressParserTokenTypes.CHR__MULTIPLY && part.getType() != DOT)
			{
				part.setType(IDENT);
			}
			type.addChild(part);
		}
		stmt.addChild(pkg);
		rest(stmt);
		eos(stmt);
		return stmt;
	}

	/**
	 * #(TYPE__DECLARATION #(CLASS #(TYPE__NAME name) #(INHERITS #(TYPE__NAME super))
	 * #(IMPLEMENTS #(TYPE__NAME i) ...) modifiers) EOS members... END__STATEMENT)
	 */
	private ASTNode typeDeclaration(Token start) throws RecognitionException, TokenStreamException
	{
		ASTNode decl = node(TYPE_DECLARATION, "TYPE_DECLARATION");
		ASTNode header = token();
		decl.addChild(header);
		header.addChild(typeName());
		while (!atEnd() && !isEOS(LA(1)))
		{
			if (LA(1) == INHERITS || LA(1) == IMPLEMENTS)
			{
				ASTNode clause = token();
				header.addChild(clause);
				while (LA(1) == COMMA || (isWord(LA(1)) && !in(LA(1), CLASS_OPTIONS)))
				{
					clause.addChild(LA(1) == COMMA ? token() : typeName());
				}
			}
			else
			{
				header.addChild(token());
			}
		}
		return headerEnd(decl, start);
	}

	/** #(TYPE__NAME name) for the current token */
	private ASTNode typeName() throws TokenStreamException
	{
		ASTNode type = node(TYPE_NAME, "TYPE_NAME");
		ASTNode name = token();
		if (name.getType() == LOG)
		{
			// as a data type LOG is LOGICAL abbreviated, not the LOG function
			name.setType(LOGICAL);
		}
		type.addChild(name);
		return type;
	}

	/** DEFINE [modifiers] kind name ... */
	private ASTNode define(Token start) throws RecognitionException, TokenStreamException
	{
		int i = 2;
		while (in(LA(i), DEFINE_MODIFIERS))
		{
			i++;
		}
		int kind = LA(i);
		int type;
		switch (kind)
		{
			case VARIABLE:
			case VAR:
				type = VARIABLE_DECLARATION;
				break;
			case PARAMETER:
				type = LA(i + 1) == BUFFER ? BUFFER_PARAMETER_DECLARATION : PARAMETER_DECLARATION;
				break;
			case PROPERTY:
				type = PROPERTY_DECLARATION;
				break;
			case TEMP_TABLE:
				type = TEMP_TABLE_DECLARATION;
				break;
			case WORK_TABLE:
				type = WORK_TABLE_DECLARATION;
				break;
			case BUFFER:
				type = BUFFER_DECLARATION;
				break;
			case EVENT:
				type = EVENT_DECLARATION;
				break;
			case QUERY:
				type = QUERY_DECLARATION;
				break;
			case STREAM:
				type = STREAM_DECLARATION;
				break;
			case DATASET:
				type = DATASET_DECLARATION;
				break;
			case DATA_SOURCE:
				type = DATASOURCE_DECLARATION;
				break;
			case BUTTON:
			case FRAME:
				type = UI_DECLARATION;
				break;
			default:
				return ablStatement(start);
		}
		ASTNode decl = node(type, "DEFINE");
		while (LA(1) != kind)
		{
			decl.addChild(token());
		}
		decl.addChild(token());
		if (type == BUFFER_PARAMETER_DECLARATION)
		{
			decl.addChild(token());
		}
		else if (type == PARAMETER_DECLARATION && (LA(1) == TABLE || LA(1) == DATASET || LA(1) == ProgressParserTokenTypes.TABLE__HANDLE || LA(1) == ProgressParserTokenTypes.DATASET__HANDLE))
		{
			decl.addChild(typeName());
			if (LA(1) == FOR)
			{
				decl.addChild(token());
			}
		}
		if (isWord(LA(1)))
		{
			decl.addChild(identifier());
		}
		if (type == TEMP_TABLE_DECLARATION || type == WORK_TABLE_DECLARATION)
		{
			tableBody(decl);
		}
		else if (type == BUFFER_DECLARATION || type == BUFFER_PARAMETER_DECLARATION)
		{
			while (!atEnd() && !isEOS(LA(1)))
			{
				boolean table = LA(1) == FOR || LA(1) == TEMP_TABLE;
				decl.addChild(token());
				if (table && LA(1) != TEMP_TABLE && isWord(LA(1)))
				{
					decl.addChild(wrap(TABLE_NAME, "TABLE_NAME"));
				}
			}
		}
		else if (type == EVENT_DECLARATION)
		{
			ASTNode signature = decl;
			while (!atEnd() && !isEOS(LA(1)))
			{
				if (LA(1) == SIGNATURE)
				{
					signature = node(EVENT_SIGNATURE, "EVENT_SIGNATURE");
					decl.addChild(signature);
				}
				if (LA(1) == LPAREN)
				{
					parameters(signature);
				}
				else
				{
					signature.addChild(token());
				}
			}
		}
		else if (type == VARIABLE_DECLARATION || type == PARAMETER_DECLARATION || type == PROPERTY_DECLARATION)
		{
			fieldBody(decl, FIELD_OPTIONS);
		}
		else if (type == UI_DECLARATION)
		{
			widgetBody(decl, kind);
		}
		else if (type == DATASET_DECLARATION)
		{
			datasetBody(decl);
		}
		else
		{
			rest(decl);
		}
		if (type == PROPERTY_DECLARATION)
		{
			if (isEOS(LA(1)))
			{
				decl.addChild(token());
			}
			accessors(decl);
		}
		else
		{
			eos(decl);
		}
		return decl;
	}

	/**
	 * The rest of a DEFINE DATASET: #(FOR #(TABLE__NAME buffer) , ...) and, for each relation,
	 * #(DATA-RELATION [#(IDENTIFIER name)] #(FOR #(TABLE__NAME parent) , #(TABLE__NAME child))
	 * #(RELATION-FIELDS ( #(IDENTIFIER field) , ... )) options...); other options stay tokens.
	 */
	private void datasetBody(ASTNode decl) throws TokenStreamException
	{
		ASTNode parent = decl;
		while (!atEnd() && !isEOS(LA(1)))
		{
			if (LA(1) == DATA_RELATION)
			{
				parent = token();
				decl.addChild(parent);
				if (isWord(LA(1)) && LA(1) != FOR)
				{
					parent.addChild(identifier());
				}
			}
			else if (LA(1) == FOR && isWord(LA(2)))
			{
				ASTNode tables = token();
				parent.addChild(tables);
				tables.addChild(wrap(TABLE_NAME, "TABLE_NAME"));
				while (LA(1) == COMMA && isWord(LA(2)))
				{
					tables.addChild(token());
					tables.addChild(wrap(TABLE_NAME, "TABLE_NAME"));
				}
			}
			else if (LA(1) == RELATION_FIELDS && LA(2) == LPAREN)
			{
				ASTNode fields = token();
				parent.addChild(fields);
				while (!atEnd() && !isEOS(LA(1)) && LA(1) != RPAREN)
				{
					fields.addChild(isWord(LA(1)) ? identifier() : token());
				}
				if (LA(1) == RPAREN)
				{
					fields.addChild(token());
				}
			}
			else
			{
				parent.addChild(token());
			}
		}
	}

	/**
	 * The rest of a field definition: AS #(TYPE__NAME type) and #(FIELD__OPTIONS #(option
	 * value)...), up to the end of the statement or the next FIELD or INDEX.
	 */
	private void fieldBody(ASTNode decl, int optionsType) throws TokenStreamException
	{
		ASTNode options = null;
		while (!atEnd() && !isEOS(LA(1)) && LA(1) != FIELD && LA(1) != INDEX && !(LA(1) == GET || LA(1) == SET))
		{
			int t = LA(1);
			if (t == AS)
			{
				decl.addChild(token());
				if (LA(1) == CLASS)
				{
					decl.addChild(token());
				}
				decl.addChild(typeName());
				continue;
			}
			if (options == null)
			{
				options = node(optionsType, "FIELD_OPTIONS");
				decl.addChild(options);
			}
			ASTNode option = token();
			options.addChild(option);
			if (t == LIKE && isWord(LA(1)))
			{
				ASTNode ref = node(SCHEMA_REFERENCE, "SCHEMA_REFERENCE");
				ref.addChild(identifier());
				option.addChild(ref);
			}
			else if (in(t, VALUE_OPTIONS))
			{
				if (t == EXTENT && LA(1) != DIGITS)
				{
					continue;
				}
				if (LA(1) == LBRACK)
				{
					option.addChild(token());
					rest(option, RBRACK);
					if (LA(1) == RBRACK)
					{
						option.addChild(token());
					}
				}
				else if (!isEOS(LA(1)))
				{
					option.addChild(value());
				}
			}
		}
	}

	/**
	 * The options of a widget definition, each with its value below it; of a frame, its fields
	 * first, each #(FRAME__FIELD #(IDENTIFIER name) #(VIEW__OPTIONS options...)), up to WITH.
	 */
	private void widgetBody(ASTNode decl, int kind) throws TokenStreamException
	{
		ASTNode field = null;
		ASTNode options = decl;
		while (!atEnd() && !isEOS(LA(1)) && LA(1) != WITH)
		{
			if (kind == FRAME && LA(1) == IDENT)
			{
				field = node(FRAME_FIELD, LT(1).getText());
				field.addChild(identifier());
				decl.addChild(field);
				options = null;
				continue;
			}
			if (options == null)
			{
				options = node(VIEW_OPTIONS, "VIEW_OPTIONS");
				field.addChild(options);
			}
			boolean valued = in(LA(1), VALUE_OPTIONS);
			ASTNode option = token();
			options.addChild(option);
			if (valued && !isEOS(LA(1)))
			{
				option.addChild(value());
			}
		}
		rest(decl);
	}

	/** Fields and indexes of a temp-table definition */
	private void tableBody(ASTNode decl) throws TokenStreamException
	{
		while (!atEnd() && !isEOS(LA(1)))
		{
			if (LA(1) == FIELD)
			{
				ASTNode field = node(FIELD_DECLARATION, "FIELD_DECLARATION");
				field.addChild(token());
				if (isWord(LA(1)))
				{
					field.addChild(identifier());
				}
				fieldBody(field, FIELD_OPTIONS);
				decl.addChild(field);
			}
			else if (LA(1) == INDEX)
			{
				ASTNode index = node(INDEX_DECLARATION, "INDEX_DECLARATION");
				index.addChild(token());
				if (isWord(LA(1)))
				{
					index.addChild(identifier());
				}
				while (!atEnd() && !isEOS(LA(1)) && LA(1) != FIELD && LA(1) != INDEX)
				{
					if (LA(1) == IDENT || (isWord(LA(1)) && !in(LA(1), new int[] { IS, ProgressParserTokenTypes.PRIMARY, ProgressParserTokenTypes.UNIQUE, ProgressParserTokenTypes.WORD__INDEX, ProgressParserTokenTypes.DESCENDING, ProgressParserTokenTypes.ASCENDING })))
					{
						ASTNode indexField = node(INDEX_FIELD, "INDEX_FIELD");
						indexField.addChild(identifier());
						if (LA(1) == ProgressParserTokenTypes.DESCENDING || LA(1) == ProgressParserTokenTypes.ASCENDING)
						{
							indexField.addChild(token());
						}
						index.addChild(indexField);
					}
					else
					{
						index.addChild(token());
					}
				}
				decl.addChild(index);
			}
			else if (LA(1) == LIKE)
			{
				decl.addChild(token());
				if (isWord(LA(1)))
				{
					decl.addChild(wrap(TABLE_NAME, "TABLE_NAME"));
				}
			}
			else
			{
				decl.addChild(token());
			}
		}
	}

	/**
	 * GET/SET accessors of a property: #(PROPERTY__METHOD [access] #(IDENTIFIER GET) [( args )]
	 * EOS [statements... END__STATEMENT]).
	 */
	private void accessors(ASTNode property) throws RecognitionException, TokenStreamException
	{
		while (LA(1) == GET || LA(1) == SET || ((LA(1) == PUBLIC || LA(1) == PROTECTED || LA(1) == PRIVATE) && (LA(2) == GET || LA(2) == SET)))
		{
			Token start = LT(1);
			ASTNode accessor = node(PROPERTY_METHOD, "PROPERTY_METHOD");
			if (LA(1) != GET && LA(1) != SET)
			{
				accessor.addChild(token());
			}
			// the accessor is named by its keyword
			ASTNode name = node(IDENTIFIER, "IDENTIFIER");
			name.addChild(token());
			accessor.addChild(name);
			while (!atEnd() && !isEOS(LA(1)))
			{
				if (LA(1) == LPAREN)
				{
					parameters(accessor);
				}
				else
				{
					accessor.addChild(token());
				}
			}
			property.addChild(headerEnd(accessor, start));
		}
	}

	/** #(VARIABLE__DECLARATION VAR #(TYPE__NAME type) #(IDENTIFIER name) [= value] ... EOS) */
	private ASTNode var() throws TokenStreamException
	{
		ASTNode decl = node(VARIABLE_DECLARATION, "VAR");
		decl.addChild(token());
		while (in(LA(1), DEFINE_MODIFIERS))
		{
			decl.addChild(token());
		}
		if (isWord(LA(1)))
		{
			decl.addChild(typeName());
		}
		if (LA(1) == LBRACK)
		{
			ASTNode options = node(FIELD_OPTIONS, "FIELD_OPTIONS");
			ASTNode extent = node(EXTENT, "EXTENT");
			options.addChild(extent);
			extent.addChild(token());
			rest(extent, RBRACK);
			if (LA(1) == RBRACK)
			{
				extent.addChild(token());
			}
			decl.addChild(options);
		}
		if (isWord(LA(1)))
		{
			decl.addChild(identifier());
		}
		rest(decl);
		eos(decl);
		return decl;
	}

	/**
	 * Adds ( #(ARGUMENT__LIST #(ARGUMENT [mode] #(INLINE__VARIABLE #(IDENTIFIER name) AS
	 * #(TYPE__NAME type) ...)) , ...) ) to the parent; the list is left out when it is empty.
	 */
	private void parameters(ASTNode parent) throws TokenStreamException
	{
		parent.addChild(token());
		ASTNode list = node(ARGUMENT_LIST, "ARGUMENT_LIST");
		while (!atEnd() && LA(1) != RPAREN && !isEOS(LA(1)))
		{
			if (LA(1) == COMMA)
			{
				list.addChild(token());
				continue;
			}
			ASTNode arg = node(ARGUMENT, "ARGUMENT");
			if (LA(1) == INPUT || LA(1) == OUTPUT || LA(1) == INPUT_OUTPUT)
			{
				arg.addChild(token());
			}
			if (LA(1) == TABLE || LA(1) == DATASET || LA(1) == BUFFER || LA(1) == ProgressParserTokenTypes.TABLE__HANDLE || LA(1) == ProgressParserTokenTypes.DATASET__HANDLE)
			{
				arg.addChild(token());
				rest(arg, COMMA, RPAREN);
			}
			else
			{
				ASTNode field = node(INLINE_VARIABLE, "INLINE_VARIABLE");
				if (isWord(LA(1)))
				{
					field.addChild(identifier());
				}
				fieldBodyUntil(field);
				arg.addChild(field);
			}
			list.addChild(arg);
		}
		if (list.getFirstChild() != null)
		{
			parent.addChild(list);
		}
		if (LA(1) == RPAREN)
		{
			parent.addChild(token());
		}
		else
		{
			error("')' expected", LT(1));
		}
	}

	/** AS #(TYPE__NAME type) and options of a parameter, up to a comma or the closing paren */
	private void fieldBodyUntil(ASTNode field) throws TokenStreamException
	{
		ASTNode options = null;
		while (!atEnd() && LA(1) != COMMA && LA(1) != RPAREN && !isEOS(LA(1)))
		{
			if (LA(1) == AS)
			{
				field.addChild(token());
				if (LA(1) == CLASS)
				{
					field.addChild(token());
				}
				field.addChild(typeName());
				continue;
			}
			if (options == null)
			{
				options = node(FIELD_OPTIONS, "FIELD_OPTIONS");
				field.addChild(options);
			}
			ASTNode option = token();
			options.addChild(option);
			if (option.getType() == EXTENT && LA(1) == DIGITS)
			{
				option.addChild(value());
			}
		}
	}

	/**
	 * #(METHOD__DECLARATION METHOD modifiers [VOID | #(TYPE__NAME type)] #(IDENTIFIER name)
	 * #(ARGUMENT__LIST ...) ... EOS statements... END__STATEMENT), the same for constructors and
	 * destructors, whose name is a #(TYPE__NAME class).
	 */
	private ASTNode callable(int type, String text, Token start) throws RecognitionException, TokenStreamException
	{
		ASTNode decl = node(type, text);
		decl.addChild(token());
		while (in(LA(1), DEFINE_MODIFIERS))
		{
			decl.addChild(token());
		}
		if (type == METHOD_DECLARATION)
		{
			if (LA(1) == VOID)
			{
				decl.addChild(token());
			}
			else if (isWord(LA(1)) && LA(2) != LPAREN)
			{
				if (LA(1) == CLASS)
				{
					decl.addChild(token());
				}
				decl.addChild(typeName());
			}
		}
		if (isWord(LA(1)))
		{
			// a constructor or destructor is named by its class
			decl.addChild(type == METHOD_DECLARATION ? identifier() : typeName());
		}
		while (!atEnd() && !isEOS(LA(1)))
		{
			if (LA(1) == LPAREN)
			{
				parameters(decl);
			}
			else
			{
				decl.addChild(token());
			}
		}
		return headerEnd(decl, start);
	}

	/** #(PROCEDURE__DECLARATION PROCEDURE #(PROCEDURE__NAME name) ... EOS statements... END) */
	private ASTNode procedure(Token start) throws RecognitionException, TokenStreamException
	{
		ASTNode decl = node(PROCEDURE_DECLARATION, "PROCEDURE_DECLARATION");
		decl.addChild(token());
		if (!isEOS(LA(1)))
		{
			decl.addChild(wrap(PROCEDURE_NAME, "PROCEDURE_NAME"));
		}
		rest(decl);
		return headerEnd(decl, start);
	}

	/**
	 * #(FUNCTION__DECLARATION FUNCTION #(PROCEDURE__NAME name) [RETURNS] #(TYPE__NAME type)
	 * [#(ARGUMENT__LIST ...)] [FORWARD | IN handle] EOS [statements... END])
	 */
	private ASTNode function(Token start) throws RecognitionException, TokenStreamException
	{
		ASTNode decl = node(FUNCTION_DECLARATION, "FUNCTION_DECLARATION");
		decl.addChild(token());
		if (!isEOS(LA(1)))
		{
			decl.addChild(wrap(PROCEDURE_NAME, "PROCEDURE_NAME"));
		}
		if (LA(1) == RETURNS)
		{
			decl.addChild(token());
		}
		if (LA(1) == CLASS)
		{
			decl.addChild(token());
		}
		if (isWord(LA(1)) && LA(1) != FORWARD && LA(1) != IN)
		{
			decl.addChild(typeName());
		}
		while (!atEnd() && !isEOS(LA(1)))
		{
			if (LA(1) == LPAREN)
			{
				parameters(decl);
			}
			else
			{
				decl.addChild(token());
			}
		}
		return headerEnd(decl, start);
	}

	/** #(RUN__STATEMENT RUN #(PROGRAM__RUN__NAME name) ... EOS) */
	private ASTNode run(Token start) throws TokenStreamException
	{
		ASTNode stmt = node(RUN_STATEMENT, "RUN_STATEMENT");
		stmt.addChild(token());
		if (!isEOS(LA(1)))
		{
			stmt.addChild(wrap(PROGRAM_RUN_NAME, "PROGRAM_RUN_NAME"));
		}
		rest(stmt);
		eos(stmt);
		return stmt;
	}

	/** #(ABL__STATEMENT #(FIND [#(FIRST|LAST|NEXT|PREV|CURRENT] #(TABLE__NAME t) ...)...) EOS) */
	private ASTNode find() throws TokenStreamException
	{
		ASTNode stmt = node(ABL_STATEMENT, "ABL_STATEMENT");
		ASTNode find = token();
		stmt.addChild(find);
		ASTNode target = find;
		if (LA(1) == FIRST || LA(1) == LAST || LA(1) == NEXT || LA(1) == PREV || LA(1) == CURRENT)
		{
			target = token();
			find.addChild(target);
		}
		if (isWord(LA(1)))
		{
			target.addChild(wrap(TABLE_NAME, "TABLE_NAME"));
		}
		rest(target);
		eos(stmt);
		return stmt;
	}
}
