package eu.dalderix.parser.lint;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.Statement;
import com.daltelin.pdt.core.ast.model.IStatement;

import org.sonar.check.BelongsToProfile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;

@Rule(priority = Priority.INFO, name = "Find without NO-ERROR", description = "This lint rules verifies that FIND statements always use NO-ERROR.")
@BelongsToProfile(title = LintList.SONAR_WAY_PROFILE, priority = Priority.MAJOR)
public class FindNoError extends AbstractLintRule {

  @Override
  public boolean visit(IStatement node) {
    assert (node != null);

    if (node instanceof Statement) {
      Statement stmt = (Statement) node;
      // Only statements with a direct FIND child are checked; folding blocks are skipped so
      // a block header is not reported in place of its inner statement.
      if (stmt.getChildFirstLevel(ProgressParserTokenTypes.FIND) != null) {
        if (!stmt.isFoldingBlock()) {
          // getChild searches below the first level, so a NO__ERROR node anywhere under the statement
          // suppresses the report.
          if (stmt.getChild(ProgressParserTokenTypes.NO__ERROR) == null) {
            reportViolation(getFirstLine(stmt));
          }
        }
      }
    }

    return true;
  }
}
