/*
 * Reports each statement that has a FIND child at its first level and a USE__INDEX node anywhere
 * beneath it, except folding blocks, at the statement's first line.
 */
package eu.dalderix.parser.lint;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.Statement;
import com.daltelin.pdt.core.ast.model.IStatement;

import org.sonar.check.BelongsToProfile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;

@Rule(priority = Priority.MAJOR, name = "Don't use USE-INDEX", description = "This lint rule checks that NO-INDEX is not used except in DEFINE TEMP-TABLE statements.")
@BelongsToProfile(title = LintList.SONAR_WAY_PROFILE, priority = Priority.MAJOR)
public class UseIndex extends AbstractLintRule {

  @Override
  public boolean visit(IStatement node) {
    assert (node != null);

    // Statements that are not Statement instances are never reported, though the visit still
    // continues past them.
    if (node instanceof Statement) {
      Statement stmt = (Statement) node;
      // Only statements with a direct FIND child are checked, excluding folding blocks; any USE__INDEX
      // node anywhere below triggers the report.
      if (stmt.getChildFirstLevel(ProgressParserTokenTypes.FIND) != null) {
        if (!stmt.isFoldingBlock()) {
          if (stmt.getChild(ProgressParserTokenTypes.USE__INDEX) != null) {
            reportViolation(getFirstLine(stmt));
          }
        }
      }
    }

    // Returning true keeps visiting nested statements, so FIND statements inside blocks are still
    // checked.
    return true;
  }
}
