/*
 * Flags an assignment statement that is directly followed by another assignment, suggesting the
 * two be merged. A FieldStatement counts as an assignment if isAssignment() is true, if it has no
 * first child, or if that child is an ASSIGN node. The same test is applied to both statements,
 * and the report is placed on the first one.
 */
package eu.dalderix.parser.lint;

import com.daltelin.pdt.core.ast.FieldStatement;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IStatement;

import org.sonar.check.BelongsToProfile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;

@Rule(priority = Priority.MINOR, name = "Group ASSIGN", description = "This lint rule checks that assignments are done in a single ASSIGN statement.")
@BelongsToProfile(title = LintList.SONAR_WAY_PROFILE, priority = Priority.MINOR)
public class GroupAssign extends AbstractLintRule {

  @Override
  public boolean visit(FieldStatement node) {
    assert (node != null);

    // A statement counts as an assignment if flagged so, has no children, or starts with an ASSIGN
    // node.
    if (node.isAssignment() || node.getFirstChild1() == null || node.getFirstChild1().getType() == ProgressParserTokenTypes.ASSIGN) {
      // Statements directly inside CASE__BLOCK or IF__THEN__STATEMENT blocks are never reported.
      if (node.getParentBlock() != null) {
        if (node.getParentBlock().getBlockType() == ProgressParserTokenTypes.CASE__BLOCK)
          return false;
        if (node.getParentBlock().getBlockType() == ProgressParserTokenTypes.IF__THEN__STATEMENT)
          return false;
      }

      // Only the immediately following statement is compared; a non-field statement in between
      // breaks the pair.
      IStatement next = node.getNextStatement();
      if (next == null || !(next instanceof FieldStatement))
        return false;

      FieldStatement stmt = (FieldStatement) next;
      if (stmt.isAssignment() || stmt.getFirstChild1() == null || stmt.getFirstChild1().getType() == ProgressParserTokenTypes.ASSIGN) {
        reportViolation(getFirstLine(node));
      }
    }

    // Returning false keeps the visitor out of the statement's children.
    return false;
  }
}
