package eu.dalderix.parser.lint;

import java.util.Arrays;

/**
 * A violation of a lint rule found in a source file.
 *
 */
public class LintViolation {
  private final String   ruleKey;
  private final int      line;
  private final Object[] arguments;

  /**
   * @param ruleKey
   *          Key of the rule that was violated (the rule's class name).
   * @param line
   *          Line where the violation was found.
   * @param arguments
   *          Optional arguments to make the message more user friendly.
   */
  public LintViolation(String ruleKey, int line, Object... arguments) {
    this.ruleKey = ruleKey;
    this.line = line;
    this.arguments = arguments;
  }

  public String getRuleKey() {
    return ruleKey;
  }

  public int getLine() {
    return line;
  }

  public Object[] getArguments() {
    return arguments;
  }

  @Override
  public String toString() {
    return ruleKey + " line " + line + (arguments.length == 0 ? "" : " " + Arrays.toString(arguments));
  }
}
