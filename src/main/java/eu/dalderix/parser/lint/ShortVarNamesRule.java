package eu.dalderix.parser.lint;

import com.daltelin.pdt.core.ast.VariableDeclarationStatement;

import org.sonar.check.BelongsToProfile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;
import org.sonar.check.RuleProperty;

@Rule(priority = Priority.INFO, name = "Short variable names", description = "This lint rules verifies that variable names are at least X characters.")
@BelongsToProfile(title = LintList.SONAR_WAY_PROFILE, priority = Priority.MINOR)
public class ShortVarNamesRule extends AbstractLintRule {
  private final static int    DEFAULT_MINIMUM_LENGTH = 2;
  /**
   * The annotation default must match DEFAULT_MINIMUM_LENGTH to keep configured and unconfigured
   * behaviour the same.
   */
  @RuleProperty(key = "minimumLength", defaultValue = "2")
  public int                  minimumLength = DEFAULT_MINIMUM_LENGTH;

  @Override
  public boolean visit(VariableDeclarationStatement decl) {
    // The test is strictly less-than, so with the default of 2 a name of exactly two characters
    // passes; only shorter names are reported.
    if (decl.getName().length() < minimumLength) {
      reportViolation(getFirstLine(decl), decl.getName());
    }

    return true;
  }
}
