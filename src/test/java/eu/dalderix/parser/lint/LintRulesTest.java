/*
 * Runs each lint rule as a visitor over a fully parsed source and checks the violations it
 * collects. A failing source must give exactly one violation (NoUndo gives three), at the expected
 * line and under the rule class's canonical name, and a passing source must give none. Each lint
 * call gets a new rule instance, so violations never pile up across calls.
 */
package eu.dalderix.parser.lint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.AstTestSources;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each lint rule reports its violation on a source that breaks it, and nothing on one that
 * doesn't. The sources get the full parse (level 8).
 */
class LintRulesTest {

  private List<LintViolation> lint(AbstractLintRule rule, String... lines) throws Exception {
    ICompilationUnit cu = AstTestSources.parse(String.join("\n", lines) + "\n", 8);
    cu.accept(rule);
    return rule.getViolations();
  }

  private static void assertViolationAt(int line, List<LintViolation> violations, Class<?> rule) {
    // The message lists the violations, so a failure shows what was reported.
    assertEquals(1, violations.size(), violations.toString());
    assertEquals(line, violations.get(0).getLine());
    assertEquals(rule.getCanonicalName(), violations.get(0).getRuleKey());
  }

  @Test
  void findNoError() throws Exception {
    assertViolationAt(2, lint(new FindNoError(), "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.",
        "FIND FIRST customer WHERE customer.name = cName."), FindNoError.class);
    assertTrue(lint(new FindNoError(), "FIND FIRST customer NO-ERROR.").isEmpty());
  }

  @Test
  void useIndex() throws Exception {
    assertViolationAt(1, lint(new UseIndex(), "FIND FIRST customer USE-INDEX custnum NO-ERROR."), UseIndex.class);
    assertTrue(lint(new UseIndex(), "FIND FIRST customer NO-ERROR.").isEmpty());
  }

  @Test
  void noUndo() throws Exception {
    List<LintViolation> violations = lint(new NoUndo(), "DEFINE VARIABLE cName AS CHARACTER.",
        "DEFINE INPUT PARAMETER piNum AS INTEGER.", "DEFINE TEMP-TABLE ttItem FIELD num AS INTEGER.");
    // One violation each for the variable, the input parameter and the temp-table, in source
    // order. The variable's first argument is its name.
    assertEquals(3, violations.size(), violations.toString());
    assertEquals("cName", violations.get(0).getArguments()[0]);
    assertEquals(2, violations.get(1).getLine());
    assertEquals(3, violations.get(2).getLine());
    // A TABLE FOR parameter has no NO-UNDO here and is still not reported.
    assertTrue(lint(new NoUndo(), "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.",
        "DEFINE INPUT PARAMETER piNum AS INTEGER NO-UNDO.",
        "DEFINE TEMP-TABLE ttItem NO-UNDO FIELD num AS INTEGER.",
        "DEFINE INPUT PARAMETER TABLE FOR ttItem.").isEmpty());
  }

  @Test
  void shortVarNames() throws Exception {
    // A one-letter name is flagged; a two-letter name passes.
    assertViolationAt(1, lint(new ShortVarNamesRule(), "DEFINE VARIABLE a AS INTEGER NO-UNDO."), ShortVarNamesRule.class);
    assertTrue(lint(new ShortVarNamesRule(), "DEFINE VARIABLE ab AS INTEGER NO-UNDO.").isEmpty());
  }

  @Test
  void usingStars() throws Exception {
    // Only the wildcard USING is reported, not the one that names a class.
    assertViolationAt(1, lint(new UsingStarsRule(), "USING Shop.Model.*.", "MESSAGE 1."), UsingStarsRule.class);
    assertTrue(lint(new UsingStarsRule(), "USING Shop.Model.Customer.", "MESSAGE 1.").isEmpty());
  }

  @Test
  void substitute() throws Exception {
    // The five-part concatenation is flagged, while the three-part one and the SUBSTITUTE call
    // below pass.
    assertViolationAt(2, lint(new Substitute(), "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.",
        "cName = \"Customer \" + cName + \" of \" + STRING(1) + \".\"."), Substitute.class);
    assertTrue(lint(new Substitute(), "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.",
        "cName = \"Customer \" + cName + \".\".",
        "cName = SUBSTITUTE(\"Customer &1 of &2.\", cName, STRING(1)).").isEmpty());
  }

  @Test
  void emptyTempTable() throws Exception {
    // A FOR EACH with no WHERE that deletes every record is reported at the FOR EACH line. The
    // same loop with a WHERE passes, as does EMPTY TEMP-TABLE.
    assertViolationAt(2, lint(new EmptyTempTable(), "DEFINE TEMP-TABLE ttItem NO-UNDO FIELD num AS INTEGER.",
        "FOR EACH ttItem:", "  DELETE ttItem.", "END."), EmptyTempTable.class);
    assertTrue(lint(new EmptyTempTable(), "DEFINE TEMP-TABLE ttItem NO-UNDO FIELD num AS INTEGER.",
        "FOR EACH ttItem WHERE ttItem.num > 1:", "  DELETE ttItem.", "END.",
        "EMPTY TEMP-TABLE ttItem.").isEmpty());
  }

  @Test
  void groupAssign() throws Exception {
    // Two separate assignments to the same variable are reported once, at the first of them. A
    // single ASSIGN statement passes.
    assertViolationAt(2, lint(new GroupAssign(), "DEFINE VARIABLE a AS INTEGER NO-UNDO.",
        "a = 1.", "a = 2."), GroupAssign.class);
    assertTrue(lint(new GroupAssign(), "DEFINE VARIABLE a AS INTEGER NO-UNDO.",
        "ASSIGN a = 1 a = 2.", "MESSAGE a.").isEmpty());
  }
}
