package eu.dalderix.parser.lint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Factory class containing a list of all available lint rules. All rules
 * extending {@link AbstractLintRule} should be added to the list returned by
 * {@link #getChecks()}.
 *
 */
public class LintList {
  /**
   * Shared profile title used by every rule's BelongsToProfile annotation.
   */
  public final static String SONAR_WAY_PROFILE = "Sonar way";

  private LintList() {
    // Class should not be instantiated outside this class.
  }

  /**
   * Return a list of all available lint rules.
   *
   * @return An List with classes to all lint rules.
   */
  public static List<Class<? extends AbstractLintRule>> getChecks() {
    List<Class<? extends AbstractLintRule>> list = new ArrayList<>();

    list.add(FindNoError.class);
    list.add(ShortVarNamesRule.class);
    list.add(UsingStarsRule.class);
    list.add(NoUndo.class);
    list.add(Substitute.class);
    list.add(UseIndex.class);
    list.add(GroupAssign.class);
    list.add(EmptyTempTable.class);

    // The returned list is unmodifiable; adding to it throws UnsupportedOperationException.
    return Collections.unmodifiableList(list);
  }
}
