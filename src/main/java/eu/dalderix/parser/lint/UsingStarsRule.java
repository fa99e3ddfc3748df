/*
 * Reports each USING declaration whose name ends in an asterisk, with the name as the message
 * argument.
 */
package eu.dalderix.parser.lint;

import com.daltelin.pdt.core.ast.UsingDeclaration;

import org.sonar.check.BelongsToProfile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;

@Rule(priority = Priority.INFO, name = "Star imports", description = "This lint rules verifies that * imports are not used. ")
@BelongsToProfile(title = LintList.SONAR_WAY_PROFILE, priority = Priority.MINOR)
public class UsingStarsRule extends AbstractLintRule {

  @Override
  public boolean visit(UsingDeclaration decl) {
    if (decl.getName().endsWith("*")) {
      reportViolation(getFirstLine(decl), decl.getName());
    }

    // Returning true keeps the traversal going after the check.
    return true;
  }
}
