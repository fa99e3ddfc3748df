package eu.dalderix.parser.lint;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.VisitorGeneric;

import eu.dalderix.parser.ParserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all lint rules.
 *
 */
public abstract class AbstractLintRule extends VisitorGeneric {
  /**
   * Violations accumulate across visits until clear() is called; getViolations returns this same
   * list, not a copy.
   */
  public List<LintViolation>      violations = new ArrayList<LintViolation>();

  /**
   * Register a new lint violation.
   *
   * @param line
   *          Line where the violation was found.
   * @param args
   *          Optional arguments to make the message more user friendly.
   */
  protected final void reportViolation(int line, Object... args) {
    // The rule's canonical class name is stored as the rule key, so renaming or moving a rule
    // class changes the key its violations are reported under.
    violations.add(new LintViolation(this.getClass().getCanonicalName(), line, args));
  }

  /**
   * Clear all violations found.
   */
  public void clear() {
    violations.clear();
  }

  /**
   * Return all lint violations.
   *
   * @return A list of lint violations.
   */
  public List<LintViolation> getViolations() {
    return violations;
  }

  protected static int getFirstLine(IASTNode node) {
    return ParserUtils.getFirstLine(node);
  }
}
