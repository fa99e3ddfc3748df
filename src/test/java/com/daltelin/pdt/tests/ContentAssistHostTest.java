package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static com.daltelin.pdt.tests.HostWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.core.metadata.impl.TypeInfo;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.contentassist.CodeProposal;
import com.daltelin.pdt.text.editor.contentassist.QuotedCompletionProposal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

/**
 * Content assist in the ABL editor: the content assistant that the editor's configuration makes,
 * with its ABLContentAssistProcessor, asked for proposals at the end of a document of an ABL
 * project, as Ctrl+Space asks it.
 */
class ContentAssistHostTest {

	@Test
	void aVariablePrefixProposesTheVariable() throws Exception {
		List<String> labels = propose("v.p", "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\ncN");
		assertTrue(labels.stream().anyMatch(l -> l.startsWith("cName")), labels.toString());
	}

	@Test
	void aKeywordPrefixProposesKeywords() throws Exception {
		List<String> labels = propose("k.p", "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\nMESS");
		assertTrue(labels.stream().anyMatch(l -> l.toUpperCase().startsWith("MESSAGE")), labels.toString());
	}

	@Test
	void nothingIsProposedInACommentOrAString() throws Exception {
		List<String> comment = propose("c.p", "/* DEF */\n", "DEF");
		assertTrue(comment.isEmpty(), comment.toString());
		List<String> string = propose("s.p", "MESSAGE \"DEF\".\n", "DEF");
		assertTrue(string.isEmpty(), string.toString());
	}

	@Test
	void aVariableOfAClassProposesItsPublicMembersOnly() throws Exception {
		// content assist in the class reads it into the project's code model, as editing it does
		propose("Greeter.cls", "CLASS Greeter:\n"
				+ "  METHOD PUBLIC VOID SayHello ():\n  END METHOD.\n"
				+ "  METHOD PRIVATE VOID Secret ():\n  END METHOD.\n"
				+ "  DEFINE PUBLIC PROPERTY Greeting AS CHARACTER NO-UNDO GET. SET.\n"
				+ "END CLASS.\n", "CLASS ");
		List<String> labels = propose("m.p", "DEFINE VARIABLE oObj AS Greeter NO-UNDO.\noObj:");
		assertTrue(labels.stream().anyMatch(l -> l.startsWith("SayHello")), labels.toString());
		assertTrue(labels.stream().anyMatch(l -> l.startsWith("Greeting")), labels.toString());
		assertFalse(labels.stream().anyMatch(l -> l.startsWith("Secret")), labels.toString());
	}

	@Test
	void newProposesTheClassesOfTheCodeModel() throws Exception {
		propose("Shape.cls", "CLASS Shape:\nEND CLASS.\n", "CLASS ");
		List<String> labels = propose("n.p", "DEFINE VARIABLE o AS Shape NO-UNDO.\no = NEW Sh");
		assertTrue(labels.stream().anyMatch(l -> l.startsWith("Shape")), labels.toString());
	}

	@Test
	void runProposesTheInternalProceduresOfTheFile() throws Exception {
		List<String> labels = propose("r.p", "PROCEDURE doWork:\nEND PROCEDURE.\nRUN ");
		assertTrue(labels.stream().anyMatch(l -> l.startsWith("doWork")), labels.toString());
	}

	@Test
	void aTableOfTheProjectsDatabaseProposesItsFields() throws Exception {
		// the database CI runs, with the table of src/test/resources/core/customer.sql, which
		// SQLClientTest loads before the tests inside Eclipse run (mvn verify)
		// the project's connection profile, as its database connection property page applies it
		IProject project = file("f.p", "").getProject();
		DatabaseConnectionManager connections = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		DatabaseConnectionProfile profile = new DatabaseConnectionProfile("pdttest",
				"-db pdttest -H localhost -S 5432 -U pdt -P pdt");
		List<DatabaseConnectionProfile> all = new ArrayList<>(Arrays.asList(connections.getDatabaseConnectionProfiles()));
		all.add(profile);
		assertTrue(connections.writeDatabaseConnectionFile(all));
		connections.writeDBMappingFile(List.of(profile), project);
		OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project).startDatabases();
		List<String> labels = propose("f.p", "FIND customer.");
		assertTrue(labels.containsAll(List.of("customer.cust_num", "customer.name", "customer.balance", "customer.active")),
				labels.toString());
	}


	static final String ORDERS = "DEFINE TEMP-TABLE ttOrder NO-UNDO\n"
			+ "  FIELD OrderNum AS INTEGER\n"
			+ "  FIELD CustName AS CHARACTER\n"
			+ "  INDEX ixNum IS PRIMARY OrderNum.\n"
			+ "DEFINE BUFFER bOrder FOR ttOrder.\n";

	@Test
	void aTempTableOrItsBufferAndADotProposeTheTempTablesFields() throws Exception {
		List<String> where = propose("tt.p", ORDERS + "FOR EACH ttOrder WHERE ttOrder.");
		assertTrue(where.containsAll(List.of("OrderNum integer", "CustName character")), where.toString());
		List<String> assign = propose("buf.p", ORDERS + "ASSIGN bOrder.Cu");
		assertEquals(List.of("CustName character"), assign);
		// a buffer that is not defined has no fields
		List<String> unknown = propose("none.p", ORDERS + "MESSAGE bNone.");
		assertFalse(unknown.stream().anyMatch(l -> l.startsWith("CustName")), unknown.toString());
	}

	@Test
	void aTableNameProposesTheFilesTempTablesAndBuffers() throws Exception {
		List<String> find = names(propose("tables.p", ORDERS + "FIND FIRST "));
		assertTrue(find.containsAll(List.of("ttOrder", "bOrder")), find.toString());
		List<String> each = names(propose("tables.p", ORDERS + "FOR EACH tt"));
		assertEquals(List.of("ttOrder"), each);
		List<String> none = propose("tables.p", ORDERS + "FOR EACH zz");
		assertTrue(none.isEmpty(), none.toString());
	}

	@Test
	void aTableNameInAClassProposesItsOwnAndItsSuperclassesNonPrivateTables() throws Exception {
		shop();
		file("shop/BaseBook.cls", "CLASS shop.BaseBook:\n"
				+ "  DEFINE PROTECTED TEMP-TABLE ttEntry NO-UNDO\n    FIELD EntryNo AS INTEGER.\n"
				+ "  DEFINE PROTECTED BUFFER bEntry FOR ttEntry.\n"
				+ "  DEFINE PRIVATE TEMP-TABLE ttSecretRow NO-UNDO\n    FIELD RowNo AS INTEGER.\n"
				+ "END CLASS.\n");
		file("shop/Book.cls", "CLASS shop.Book INHERITS shop.BaseBook:\n"
				+ "  DEFINE PRIVATE TEMP-TABLE ttLocal NO-UNDO\n    FIELD LocalNo AS INTEGER.\nEND CLASS.\n");
		List<String> tables = names(propose("shop/BigBook.cls", "CLASS shop.BigBook INHERITS shop.Book:\n"
				+ "  DEFINE TEMP-TABLE ttOwn NO-UNDO\n    FIELD OwnNo AS INTEGER.\n"
				+ "  METHOD PUBLIC VOID Show ():\n    FIND FIRST \n  END METHOD.\nEND CLASS.\n", "FIND FIRST "));
		assertTrue(tables.containsAll(List.of("ttOwn", "ttEntry", "bEntry")), tables.toString());
		assertFalse(tables.contains("ttSecretRow") || tables.contains("ttLocal"), tables.toString());
	}

	@Test
	void aClassesTempTableAndBufferProposeTheirFieldsInAMethod() throws Exception {
		List<String> labels = propose("Orders.cls", "CLASS Orders:\n"
				+ ORDERS.replace("DEFINE ", "DEFINE PRIVATE ")
				+ "  METHOD PUBLIC VOID Show ():\n    DISPLAY bOrder.\n  END METHOD.\nEND CLASS.\n", "bOrder.");
		assertTrue(labels.containsAll(List.of("OrderNum integer", "CustName character")), labels.toString());
	}

	@Test
	void aSuperclassesTempTableAndBufferProposeTheirFieldsInASubclass() throws Exception {
		shop();
		file("shop/BaseCart.cls", "CLASS shop.BaseCart:\n"
				+ "  DEFINE PROTECTED TEMP-TABLE ttBase NO-UNDO\n    FIELD BaseId AS INTEGER\n    FIELD BaseNote AS CHARACTER.\n"
				+ "  DEFINE PROTECTED BUFFER bBase FOR ttBase.\n"
				+ "END CLASS.\n");
		String cart = "CLASS shop.Cart INHERITS shop.BaseCart:\n"
				+ "  DEFINE PROTECTED TEMP-TABLE ttLine NO-UNDO\n    FIELD LineNum AS INTEGER.\n"
				+ "  METHOD PUBLIC VOID Show ():\n    DISPLAY ttBase.\n    DISPLAY ttLine.\n    DISPLAY ttNone.\n  END METHOD.\n"
				+ "END CLASS.\n";
		List<String> base = propose("shop/Cart.cls", cart, "ttBase.");
		assertEquals(List.of("BaseId integer", "BaseNote character"), base);
		List<String> own = propose("shop/Cart.cls", cart, "ttLine.");
		assertEquals(List.of("LineNum integer"), own);
		List<String> unknown = propose("shop/Cart.cls", cart, "ttNone.");
		assertTrue(unknown.isEmpty(), unknown.toString());
		// the buffer, in a subclass two levels down
		List<String> buffer = propose("shop/BigCart.cls", "CLASS shop.BigCart INHERITS shop.Cart:\n"
				+ "  METHOD PUBLIC VOID Show ():\n    DISPLAY bBase.\n  END METHOD.\nEND CLASS.\n", "bBase.");
		assertEquals(List.of("BaseId integer", "BaseNote character"), buffer);
	}

	@Test
	void aSuperclassesPrivateMembersAreNotOfferedInItsSubclasses() throws Exception {
		shop();
		file("shop/BaseCart.cls", "CLASS shop.BaseCart:\n"
				+ "  DEFINE TEMP-TABLE ttSecret NO-UNDO\n    FIELD SecretCode AS CHARACTER.\n"
				+ "  DEFINE PROTECTED PROPERTY BaseNote AS CHARACTER NO-UNDO GET. SET.\n"
				+ "  METHOD PRIVATE VOID HideMe ():\n  END METHOD.\n"
				+ "  METHOD PUBLIC VOID ShowMe ():\n  END METHOD.\n"
				+ "END CLASS.\n");
		String cart = "CLASS shop.Cart INHERITS shop.BaseCart:\n"
				+ "  DEFINE PRIVATE TEMP-TABLE ttTax NO-UNDO\n    FIELD TaxRate AS DECIMAL.\n"
				+ "  DEFINE BUFFER bLine FOR ttTax.\n"
				+ "  METHOD PUBLIC VOID Show ():\n    DISPLAY ttSecret.\n  END METHOD.\n"
				+ "END CLASS.\n";
		List<String> secret = propose("shop/Cart.cls", cart, "ttSecret.");
		assertTrue(secret.isEmpty(), secret.toString());
		String bigCart = "CLASS shop.BigCart INHERITS shop.Cart:\n"
				+ "  METHOD PUBLIC VOID Show ():\n    DISPLAY ttTax.\n    DISPLAY bLine.\n    THIS-OBJECT:\n  END METHOD.\nEND CLASS.\n";
		List<String> tax = propose("shop/BigCart.cls", bigCart, "ttTax.");
		assertTrue(tax.isEmpty(), tax.toString());
		List<String> line = propose("shop/BigCart.cls", bigCart, "bLine.");
		assertTrue(line.isEmpty(), line.toString());
		List<String> members = propose("shop/BigCart.cls", bigCart, "THIS-OBJECT:");
		assertTrue(members.stream().anyMatch(l -> l.startsWith("ShowMe")), members.toString());
		assertTrue(members.stream().anyMatch(l -> l.startsWith("BaseNote")), members.toString());
		assertFalse(members.stream().anyMatch(l -> l.startsWith("HideMe") || l.startsWith("BaseCart") || l.startsWith("Cart")),
				members.toString());
	}

	@Test
	void aClassesVariablesAreItsMembersForColonAndCreate() throws Exception {
		shop();
		file("shop/Helper.cls", "CLASS shop.Helper:\n"
				+ "  DEFINE PUBLIC VARIABLE hPubDoc AS HANDLE NO-UNDO.\n  DEFINE PUBLIC VARIABLE hPubNode AS HANDLE NO-UNDO.\n"
				+ "  DEFINE PUBLIC PROPERTY hPubProp AS HANDLE NO-UNDO GET. SET.\n"
				+ "END CLASS.\n");
		file("shop/BaseDoc.cls", "CLASS shop.BaseDoc:\n"
				+ "  DEFINE PROTECTED VARIABLE hBaseDoc AS HANDLE NO-UNDO.\n"
				+ "  DEFINE PROTECTED PROPERTY hBaseProp AS HANDLE NO-UNDO GET. SET.\n"
				+ "END CLASS.\n");
		String subDoc = "CLASS shop.SubDoc INHERITS shop.BaseDoc:\n"
				+ "  DEFINE PRIVATE VARIABLE hOwnDoc AS HANDLE NO-UNDO.\n  DEFINE PRIVATE VARIABLE oHelper AS shop.Helper NO-UNDO.\n"
				+ "  METHOD PUBLIC VOID Make ():\n    %s\n  END METHOD.\nEND CLASS.\n";
		List<String> members = propose("shop/SubDoc.cls", subDoc.formatted("oHelper:"), "oHelper:");
		assertTrue(names(members).containsAll(List.of("hPubDoc", "hPubNode", "hPubProp")), members.toString());
		List<String> handles = propose("shop/SubDoc.cls", subDoc.formatted("CREATE X-DOCUMENT h"), "X-DOCUMENT h");
		assertTrue(names(handles).containsAll(List.of("hOwnDoc", "hBaseDoc", "hBaseProp")), handles.toString());
		List<String> nodes = propose("shop/SubDoc.cls", subDoc.formatted("CREATE X-NODEREF oHelper:"), "oHelper:");
		assertEquals(List.of("hPubDoc", "hPubNode", "hPubProp"), names(nodes).stream().sorted().toList(), nodes.toString());
		// a name that is no variable of the class
		List<String> none = propose("shop/SubDoc.cls", subDoc.formatted("CREATE X-NODEREF oNone:"), "oNone:");
		assertTrue(none.isEmpty(), none.toString());
	}

	@Test
	void aDirectiveIsProposedAtTheStartOfADocumentBeforeItsAmpersand() throws Exception {
		List<String> labels = propose("pp.p", "&SCOPED-DEFINE cMode new\n", "");
		assertTrue(labels.stream().anyMatch(l -> l.toUpperCase().contains("GLOBAL-DEFINE")), labels.toString());
	}

	@Test
	void aMemberPrefixAfterAnArrayElementProposesTheMatchingMembersOnly() throws Exception {
		List<String> labels = propose("Chain.cls", "CLASS Chain:\n"
				+ "  DEFINE PRIVATE VARIABLE oLinks AS Chain EXTENT 2 NO-UNDO.\n"
				+ "  METHOD PUBLIC VOID Save ():\n  END METHOD.\n"
				+ "  METHOD PUBLIC VOID Show ():\n    oLinks[1]:Sa\n  END METHOD.\nEND CLASS.\n", "oLinks[1]:Sa");
		assertTrue(names(labels).contains("Save"), labels.toString());
		assertFalse(names(labels).contains("Show"), labels.toString());
	}

	@Test
	void aQuotedTypeProposalLeavesTheCaretBeforeItsClosingQuote() throws Exception {
		TypeInfo type = new TypeInfo();
		type.setClassName("acme.Shape");
		String text = "DEFINE VARIABLE o AS acme.Sh";
		IDocument doc = new Document(text);
		QuotedCompletionProposal quoted = new QuotedCompletionProposal(
				new CodeProposal.Type(text.indexOf("acme"), "acme.Sh".length(), type));
		quoted.setInsertOpenQuotes(true);
		quoted.setInsertCloseQuotes(true);
		quoted.apply(doc);
		assertEquals("DEFINE VARIABLE o AS \"acme.Shape\"", doc.get());
		assertEquals(doc.get().lastIndexOf('"'), quoted.getSelection(doc).x);
	}

	/** @return the names the proposals' labels begin with */
	private static List<String> names(List<String> labels) {
		return labels.stream().map(l -> l.split("[^\\w-]")[0]).toList();
	}

	private static void shop() throws Exception {
		IFolder shop = ablProject("assisttest").getFolder("shop");
		if (!shop.exists())
			shop.create(true, true, null);
	}

	private static IFile file(String name, String text) throws Exception {
		return write(ablProject("assisttest"), name, text);
	}

	private static List<String> propose(String name, String text) throws Exception {
		return propose(name, text, null);
	}

	/**
	 * Opens the file in the ABL editor and asks the editor configuration's content assistant for
	 * the proposals at the end of the text, or after the marker if one is given.
	 */
	private static List<String> propose(String name, String text, String marker) throws Exception {
		IFile file = file(name, text);
		OETextEditor editor = (OETextEditor) IDE.openEditor(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		try {
			ISourceViewer viewer = (ISourceViewer) editor.getViewer();
			// let the reconciler make the editor's AST
			long end = System.currentTimeMillis() + 2000;
			while (System.currentTimeMillis() < end) {
				spin();
				Thread.sleep(20);
			}
			int offset = marker == null ? text.length() : text.indexOf(marker) + marker.length();
			viewer.setSelectedRange(offset, 0);
			ContentAssistant assistant = (ContentAssistant) editor.getOEConfiguration().getContentAssistant(viewer);
			IContentAssistProcessor processor = assistant.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
			List<String> labels = new ArrayList<>();
			assistant.setContentAssistProcessor(new Recorder(processor, labels), IDocument.DEFAULT_CONTENT_TYPE);
			assistant.install(viewer);
			assistant.showPossibleCompletions();
			spin();
			assistant.uninstall();
			return labels;
		} finally {
			editor.close(false);
			spin();
		}
	}

	private static void spin() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch())
			;
	}

	/** Hands the assistant's calls to the processor and keeps the labels of its first proposals. */
	private static final class Recorder implements IContentAssistProcessor {
		private final IContentAssistProcessor processor;
		private final List<String> labels;

		Recorder(IContentAssistProcessor processor, List<String> labels) {
			this.processor = processor;
			this.labels = labels;
		}

		@Override
		public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
			ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, offset);
			if (labels.isEmpty()) {
				for (ICompletionProposal proposal : proposals)
					labels.add(proposal.getDisplayString());
			}
			return proposals;
		}

		@Override
		public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
			return processor.computeContextInformation(viewer, offset);
		}

		@Override
		public char[] getCompletionProposalAutoActivationCharacters() {
			return processor.getCompletionProposalAutoActivationCharacters();
		}

		@Override
		public char[] getContextInformationAutoActivationCharacters() {
			return processor.getContextInformationAutoActivationCharacters();
		}

		@Override
		public String getErrorMessage() {
			return processor.getErrorMessage();
		}

		@Override
		public IContextInformationValidator getContextInformationValidator() {
			return processor.getContextInformationValidator();
		}
	}
}
