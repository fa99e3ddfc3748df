/*
 * Counts quoted string literals in an expression and reports the expression when the count reaches
 * minimumExprNum. Counting starts at each direct child. At each node, quoted real-token children
 * are counted, and the method recurses further only when the node is a CHR__PLUS.
 */
package eu.dalderix.parser.lint;

import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;

import org.sonar.check.BelongsToProfile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;
import org.sonar.check.RuleProperty;

@Rule(priority = Priority.INFO, name = "Use SUBSTITUTE", description = "This lint rule checks that SUBSTITUTE is used instead of string concatenations.")
@BelongsToProfile(title = LintList.SONAR_WAY_PROFILE, priority = Priority.MINOR)
public class Substitute extends AbstractLintRule {
  private final static int    DEFAULT_MIN_EXPR = 3;
  /**
   * With the default of 3, an expression holding three quoted literals is reported and one holding
   * two is not.
   */
  @RuleProperty(key = "minimumExprNum", defaultValue = "3")
  public int                  minimumExprNum = DEFAULT_MIN_EXPR;

  @Override
  public boolean visit(Expression node) {
    int count = getQuotedString(node);
    if (count >= minimumExprNum) {
      reportViolation(getFirstLine(node));
    }

    // Returning false keeps the visitor out of sub-expressions, so a concatenation is counted once
    // as a whole.
    return false;
  }

  private static int getQuotedString(Expression expr) {
    int count = 0;

    IASTNode child = expr.getFirstChild1();
    while (child != null) {
      count += getQuotedString(child);
      child = child.getNextSibling1();
    }

    return count;
  }

  private static int getQuotedString(IASTNode node) {
    int count = 0;

    IASTNode child = node.getFirstChildRealToken();
    while (child != null) {
      String text = child.getText();
      // A literal must start and end with the same quote kind, either double or single.
      if ((text.startsWith("\"") && text.endsWith("\"")) || (text.startsWith("'") && text.endsWith("'"))) {
        count++;
      }
      child = child.getNextSibling1();
    }

    // Only CHR__PLUS nodes are descended into; literals deeper under other node types are not
    // counted.
    if (node.getType() == ProgressParserTokenTypes.CHR__PLUS) {
      child = node.getFirstChild1();
      while (child != null) {
        count += getQuotedString(child);
        child = child.getNextSibling1();
      }
    }

    return count;
  }
}
