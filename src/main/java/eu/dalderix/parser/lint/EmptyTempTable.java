/*
 * Flags a FOR EACH loop over a declared temp-table whose body is only a DELETE of that same table.
 * Declarations add their names to ttNames, so a loop is matched only if its temp-table declaration
 * was visited first. The statement visitor checks a fixed node shape: FOR, then EACH holding a
 * bare TableName, then a DELETE statement followed by an END__STATEMENT.
 */
package eu.dalderix.parser.lint;

import com.daltelin.pdt.core.ast.BlockStatement;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IStatement;

import java.util.ArrayList;
import java.util.List;

import org.sonar.check.BelongsToProfile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;

@Rule(priority = Priority.MAJOR, name = "EMPTY TEMP-TABLE", description = "This lint rules verifies that EMPTY TEMP-TABLE is being used.")
@BelongsToProfile(title = LintList.SONAR_WAY_PROFILE, priority = Priority.MAJOR)
public class EmptyTempTable extends AbstractLintRule {
  /**
   * Names from every visited temp-table declaration. They are compared with loop table names by
   * case-sensitive String equality.
   */
  private List<String> ttNames = new ArrayList<>();

  @Override
  public boolean visit(TemptableDeclaration node) {
    ttNames.add(node.getName());
    // Returning false skips the declaration's children, since only its name is needed.
    return false;
  }

  @Override
  public boolean visit(IStatement node) {
    assert (node != null);

    if (node instanceof BlockStatement) {
      IASTNode firstChild = ((BlockStatement) node).getFirstChild1();
      if (firstChild != null && firstChild.getType() == ProgressParserTokenTypes.FOR) {
        IASTNode secondChild = firstChild.getNextSibling1();
        if (secondChild != null && secondChild.getType() == ProgressParserTokenTypes.EACH) {
          IASTNode tableNode = secondChild.getFirstChild1();
          if (tableNode != null && tableNode instanceof TableName) {
            String ttName = ((TableName) tableNode).getName();
            if (ttNames.contains(ttName)) {
              IASTNode extraNode = tableNode.getNextSibling1();
              // Only a bare FOR EACH over the table matches; any node after the table name rules
              // the block out.
              if (extraNode == null) {
                BlockStatement block = (BlockStatement) node;
                IStatement firstStmt = block.getFirstChildStatement();
                if (firstStmt != null) {
                  IStatement secondStmt = firstStmt.getNextStatement();
                  // The block must hold at least two statements, and the second must be of type
                  // END__STATEMENT; a one-statement block is never reported.
                  if (secondStmt != null && secondStmt.getStatementType() == ProgressParserTokenTypes.END__STATEMENT) {
                    // The DELETE's table is read from the first child of its first child, and it
                    // must equal the loop's own table name.
                    if (firstStmt.getStatementType() == ProgressParserTokenTypes.DELETE) {
                      IASTNode delStatement = (IASTNode) firstStmt;
                      IASTNode delChild = delStatement.getFirstChild1();
                      IASTNode delTableNode = delChild.getFirstChild1();
                      if (delTableNode != null && delTableNode instanceof TableName) {
                        String delTableName = ((TableName) delTableNode).getName();
                        if (ttName.equals(delTableName)) {
                          reportViolation(getFirstLine((BlockStatement) node));
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Returning true lets the traversal continue into nested statements, so loops inside other
    // blocks are checked too.
    return true;
  }
}
