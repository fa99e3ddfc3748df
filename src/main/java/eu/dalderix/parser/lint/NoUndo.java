package eu.dalderix.parser.lint;

import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;

import org.sonar.check.BelongsToProfile;
import org.sonar.check.Priority;
import org.sonar.check.Rule;

@Rule(priority = Priority.INFO, name = "NO-UNDO for variables, parameters and temp-tables", description = "This lint rule checks that variables, temp-tables and parameters are defined with NO-UNDO.")
@BelongsToProfile(title = LintList.SONAR_WAY_PROFILE, priority = Priority.CRITICAL)
public class NoUndo extends AbstractLintRule {

  @Override
  public boolean visit(VariableDeclarationStatement node) {
    // A declaration with no NO__UNDO node anywhere below it is reported with the variable name as
    // message argument.
    if (node.getChild(ProgressParserTokenTypes.NO__UNDO) == null) {
      reportViolation(getFirstLine(node), node.getName());
    }

    return true;
  }

  @Override
  public boolean visit(ParameterDeclaration node) {
    // Parameters of a procedure that has an EXTERNAL child at its first level are skipped entirely.
    if (node.getParent() instanceof ProcedureDeclaration) {
      ProcedureDeclaration procNode = (ProcedureDeclaration) node.getParent();
      if (procNode.getChildFirstLevel(ProgressParserTokenTypes.EXTERNAL) != null)
        return true;
    }

    // Parameters of these data type kinds are not reported
    if (node.getDataType() != null) {
      // A null data type falls through to the NO__UNDO check rather than being skipped.
      int typeKind = node.getDataType().getTypeKind();
      if (typeKind == ProgressParserTokenTypes.TABLE)
        return true;
      if (typeKind == ProgressParserTokenTypes.BUFFER)
        return true;
      if (typeKind == ProgressParserTokenTypes.TABLE__HANDLE)
        return true;
      if (typeKind == ProgressParserTokenTypes.DATASET)
        return true;
      if (typeKind == ProgressParserTokenTypes.DATASET__HANDLE)
        return true;
    }

    if (node.getChild(ProgressParserTokenTypes.NO__UNDO) == null) {
      reportViolation(getFirstLine(node), node.getName());
    }

    return true;
  }

  @Override
  public boolean visit(TemptableDeclaration node) {
    // Temp-tables with an UNDO child are never reported, whether or not NO__UNDO is present.
    if (node.getChild(ProgressParserTokenTypes.UNDO) != null)
      return true;

    if (node.getChild(ProgressParserTokenTypes.NO__UNDO) == null) {
      reportViolation(getFirstLine(node), node.getName());
    }

    return true;
  }
}
