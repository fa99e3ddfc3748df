package eu.dalderix.parser;

import com.daltelin.pdt.core.ast.model.IASTNode;

/**
 * Helper methods on the nodes of a parsed ABL source.
 *
 */
public final class ParserUtils {

  private ParserUtils() {
    // Class should not be instantiated.
  }

  /**
   * Return the source line where a node begins: the line of the first node of its subtree that
   * was read from a lexer token.
   *
   * @param node
   *          A node of the syntax tree.
   * @return The line number, as the lexer counts it.
   */
  public static int getFirstLine(IASTNode node) {
    IASTNode first = node.getFirstChildRealToken();
    return first == null ? node.getLine() : first.getLine();
  }
}
