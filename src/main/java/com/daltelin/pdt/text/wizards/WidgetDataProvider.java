/*
 * Collects the widgets declared in an ABL compilation unit into a map keyed by each widget's
 * toString(), each entry carrying a type and a label. getWidgets first builds a lookup of
 * definitions by name from selected UI declarations and from non-handle variables. It keeps handle
 * variables only when a CREATE visitor reports them as WINDOW or CONTROL-FRAME. It then walks
 * frames and browses, letting frame fields borrow a missing type or label from those definitions.
 * The handle-to-type map is built from the first compilation unit an instance is given and is kept
 * for every later call.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.ast.FrameField;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.SchemaReference;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.ViewOptions;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.editor.CreateWidgetStatementVisitor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetDataProvider {

    private static final String WINDOW = "WINDOW";

    /**
     * Filled lazily by getWidgetHandleType; null means it has not been computed yet.
     */
    private Map<String, String> widgetHandleToTypeMap = null;

    // AST node types of widgets taken into account
    private static final List<Integer> AB_WIDGETS = Arrays.asList(
            Integer.valueOf(233),
            Integer.valueOf(261),
            Integer.valueOf(289),
            Integer.valueOf(545),
            Integer.valueOf(262),
            Integer.valueOf(538),
            Integer.valueOf(607),
            Integer.valueOf(539));

    /**
     * defwidgets is a lookup keyed by plain name, used only to fill gaps in frame fields; widgets
     * is the result, keyed by toString().
     */
    public Map<String, ABLWidget> getWidgets(ICompilationUnit cu) {
        if(cu == null) {
            throw new IllegalArgumentException("CompilationUnit cannot be null");
        }
        Map<String, ABLWidget> defwidgets = new HashMap<String, ABLWidget>();
        Map<String, ABLWidget> widgets = new HashMap<String, ABLWidget>();
        ABLWidget widget;

        for (UIDeclaration node : cu.getWidgets()) {
            // Declarations whose widget type is not in AB_WIDGETS get no definition in this pass.
            if (AB_WIDGETS.contains(Integer.valueOf(node.getWidgetType()))) {
                String widgetType = "";
                IASTNode fieldOptions = node.getChild(ProgressParserTokenTypes.FRAME__PHRASE);
                if (fieldOptions != null) {
                    // A VIEW-AS type in the frame phrase takes precedence; only when it yields ""
                    // is the type derived from the declaration's text.
                    widgetType = getViewAsType(fieldOptions);
                }
                if (widgetType.length() == 0) {
                    widgetType = getWidgetTypeText(node);
                }
                widget = new ABLWidget(node.getName(), widgetType, null);
                updateLabelOptions(widget, node);
                // A later declaration or non-handle variable with the same name replaces this
                // entry, because both loops put by name.
                defwidgets.put(node.getName(), widget);
            }
        }
        for (VariableDeclarationStatement var : cu.getVariables()) {
            widget = null;
            // Handle variables never become definitions; the continue skips that path whether or
            // not they are added to the result. Variables without a data type take the definition
            // path.
            if (var.getDataType() != null
                    && (var.getDataType().getTypeKind() == ProgressParserTokenTypes.WIDGET__HANDLE || var.getDataType()
                            .getTypeKind() == ProgressParserTokenTypes.HANDLE)) {
                final String widgetType = getWidgetHandleType(var.getName(), cu);
                if (WINDOW.equals(widgetType)
                        || "CONTROL-FRAME".equals(widgetType)) {
                    widget = new ABLWidget(var.getName(), widgetType);
                    widgets.put(widget.toString(), widget);
                }
                continue;
            }
            // Starts with an empty type and a null label, so VIEW-AS and LABEL options can fill
            // them and a frame field can still inherit a label that stays null.
            widget = new ABLWidget(var.getName(), "", null);
            defwidgets.put(widget.getName(), widget);
            IASTNode viewOptions = var.getChild(ProgressParserTokenTypes.FIELD__OPTIONS);
            if (viewOptions != null) {
                updateViewOptions(widget, viewOptions);
            }
        }
        // Runs as a separate pass so that defwidgets is complete before any frame field looks up a
        // definition.
        for (UIDeclaration uiDclr : cu.getWidgets()) {
            if (uiDclr.getWidgetType() == ProgressParserTokenTypes.FRAME) {
                addFrameWidgets(widgets, defwidgets, uiDclr);
                // The frame's own entry is taken from the definitions built above and added to the
                // result after its fields.
                ABLWidget framewidg = defwidgets.get(uiDclr.getName());
                widgets.put(framewidg.toString(), framewidg);
                continue;
            }
            if (uiDclr.getWidgetType() == ProgressParserTokenTypes.BROWSE) {
                addBrowseColumnWidgets(widgets, uiDclr);
            }
        }
        return widgets;
    }

    /**
     * Returns the text of the VIEW-AS node's first child, so a phrase whose first child reads
     * "EDITOR" gives "EDITOR"; any missing piece gives "", which the caller treats as not found.
     */
    private String getViewAsType(IASTNode astNode) {
        if (astNode != null && astNode.getChildren() != null) {
            IASTNode viewAsNode = astNode.getChild(ProgressParserTokenTypes.VIEW__AS);
            if (viewAsNode != null && viewAsNode.getFirstChild1() != null) {
                IASTNode widgetType = viewAsNode.getFirstChild1();
                return (widgetType != null && widgetType.getText() != null) ? widgetType.getText()
                        : "";
            }
        }
        return "";
    }

    /**
     * Only FRAME-FIELD children that carry a ViewOptions node are added, each tied to the frame by
     * passing the frame name as the fourth constructor argument.
     */
    private void addFrameWidgets(Map<String, ABLWidget> widgets, Map<String, ABLWidget> defwidgets,
            UIDeclaration uiDclr) {
        ABLWidget widget;
        for (IASTNode node : uiDclr.getChildren()) {
            if (node.getType() == ProgressParserTokenTypes.FRAME__FIELD) {
                String widgetName = ((FrameField) node).getName();
                // Quoted field names are unquoted so that they match definition names, e.g.
                // "\"Btn\"" becomes Btn.
                widgetName = this.trimDoubleQuotes(widgetName);
                ViewOptions viewOptionsNode = null;
                boolean dbfield = false;
                if (node.getChildren() != null) {
                    for (IASTNode option : node.getChildren()) {
                        // A schema reference replaces the name with the database field name and
                        // marks the field, so no variable definition is consulted for it later.
                        if (option instanceof SchemaReference) {
                            SchemaReference schemaRef = (SchemaReference) option;
                            widgetName = schemaRef.getName();
                            dbfield = true;
                            continue;
                        }
                        // When a field has several ViewOptions children, the last one is used.
                        if (option instanceof ViewOptions)
                            viewOptionsNode = (ViewOptions) option;
                    }
                }
                if (viewOptionsNode != null) {
                    widget = new ABLWidget(widgetName, "", null,
                            uiDclr.getName());
                    updateViewOptions(widget, viewOptionsNode);
                    // The fallback applies only to non-database fields that lack a type or label.
                    // With no definition, a field typed TEXT (in any case) is labelled with its
                    // own name; otherwise the definition fills only the missing parts and keeps
                    // what the frame's own options set.
                    if (!dbfield
                            && (widget.getType() == null || widget.getType().isEmpty() || widget
                                    .getLabel() == null)) {
                        final ABLWidget defWidget = defwidgets.get(widget.getName());
                        if (defWidget == null) {
                            if (widget.getType() != null
                                    && !widget.getType().isEmpty()
                                    && ("TEXT").toLowerCase().equals(
                                            widget.getType().toLowerCase())) {
                                widget.setLabel(widget.getName());
                            }
                        }
                        else {
                            if (widget.getType() == null || widget.getType().isEmpty()) {
                                widget.setType(defWidget.getType());
                            }
                            if (widget.getLabel() == null) {
                                widget.setLabel(defWidget.getLabel());
                            }
                        }
                    }
                    widgets.put(widget.toString(), widget);
                }
            }
        }
    }

    /**
     * Strips exactly one enclosing pair: "\"a\"" gives a, while "\"" (length 1) and "a\"" are
     * returned unchanged.
     */
    private String trimDoubleQuotes(String text) {
        int textLength = text.length();
        if (textLength >= 2 && text.charAt(0) == '"' && text.charAt(textLength - 1) == '"')
            return text.substring(1, textLength - 1);
        return text;
    }

    /**
     * Walks the DISPLAY children in order: each node whose text is "Expression" starts a new
     * BROWSE-COLUMN widget, and a following COLUMN-LABEL sets that column's label. A label before
     * any expression is ignored because widget is still null, and a later label for the same
     * column overrides an earlier one.
     */
    private void addBrowseColumnWidgets(Map<String, ABLWidget> widgets, UIDeclaration browseWidget) {
        if (browseWidget != null) {
            IASTNode displayNode = browseWidget.getChild(ProgressParserTokenTypes.DISPLAY);
            ABLWidget widget = null;
            for (IASTNode browseOption : displayNode.getChildren()) {
                if ("Expression".equals(browseOption.getText())) {
                    String widgetName = getBrowseColumnName(browseWidget, browseOption);
                    widget = new ABLWidget(widgetName, "BROWSE-COLUMN", null,
                            browseWidget.getName());
                    widgets.put(widget.toString(), widget);
                    continue;
                }
                if (browseOption.getType() == ProgressParserTokenTypes.COLUMN__LABEL && widget != null) {
                    widget.setLabel(getLabelText(browseOption));
                }
            }
        }
    }

    private void updateViewOptions(ABLWidget widget, IASTNode viewOptionsNode) {
        List<IASTNode> options = viewOptionsNode.getChildren();
        for (IASTNode optionNode : options) {
            updateViewOption(widget, optionNode);
        }
    }

    /**
     * VIEW-AS sets the type only when none is known yet, so an earlier type wins; every other
     * option goes to label handling.
     */
    private void updateViewOption(ABLWidget widget, IASTNode optionNode) {
        if (optionNode.getType() == ProgressParserTokenTypes.VIEW__AS) {
            if (widget.getType() == null || widget.getType().isEmpty())
                widget.setType(optionNode.getFirstChild1().getText());
        }
        else {
            updateLabelOption(widget, optionNode);
        }
    }

    private void updateLabelOptions(ABLWidget widget, IASTNode node) {
        List<IASTNode> options = node.getChildren();
        for (IASTNode optionNode : options) {
            updateLabelOption(widget, optionNode);
        }
    }

    /**
     * Only the first LABEL or NO-LABELS option takes effect, since later ones see a non-null
     * label. NO-LABELS stores "", which marks "explicitly no label" apart from null, which frame
     * fields may still fill from a definition.
     */
    private void updateLabelOption(ABLWidget widget, IASTNode optionNode) {
        if (optionNode.getType() == ProgressParserTokenTypes.LABEL) {
            if (widget.getLabel() == null)
                widget.setLabel(getLabelText(optionNode));
        }
        else if (optionNode.getType() == ProgressParserTokenTypes.NO__LABELS) {
            if (widget.getLabel() == null)
                widget.setLabel("");
        }
    }

    /**
     * Looks for the column name under TYPE-NAME, then IDENTIFIER, then IDENT, and returns "" when
     * none is found or the found node has no name.
     */
    private String getBrowseColumnName(UIDeclaration browseWidget, IASTNode browseColumn) {
        IASTNode childnode = browseColumn.getChild(ProgressParserTokenTypes.TYPE__NAME);
        if (childnode == null) {
            childnode = browseColumn.getChild(ProgressParserTokenTypes.IDENTIFIER);
            if (childnode == null)
                childnode = browseColumn.getChild(ProgressParserTokenTypes.IDENT);
        }
        if (childnode != null) {
            String bcolumnName = childnode.getName();
            if (bcolumnName != null)
                return bcolumnName;
        }
        return "";
    }

    /**
     * The visitor walks the whole unit only when the cache is empty. A name it did not record
     * returns null, which the caller's equals checks treat as neither WINDOW nor CONTROL-FRAME.
     */
    private String getWidgetHandleType(String widgetName, ICompilationUnit cu) {
        if (widgetHandleToTypeMap == null) {
            CreateWidgetStatementVisitor visitor = new CreateWidgetStatementVisitor();
            cu.accept(visitor);
            widgetHandleToTypeMap = visitor.getWidgetHandleToTypeMap();
        }
        String widgetType = null;
        if (widgetHandleToTypeMap != null) {
            widgetType = widgetHandleToTypeMap.get(widgetName);
        }
        return widgetType;
    }

    /**
     * Get Label from Label node.
     * 
     * @param labelNode
     *            Label node.
     */
    private String getLabelText(IASTNode labelNode) {
        String label = null;
        if (labelNode != null) {

            // Every double quote and every ampersand is removed, not just the outer ones: a quoted
            // string "&File" gives File, and A&&B gives AB. A null labelNode returns null.
            IASTNode stringNode = labelNode.getChild(ProgressParserTokenTypes.QUOTED__STRING);
            label = stringNode.getText();
            // Remove quotes from the label
            label = label.replace("\"", "");
            // Remove the ampersands from the label
            label = label.replace("&", "");
        }
        return label;
    }

    /**
     * The type is everything after the first colon of the declaration's toString(); for
     * "Ok:BUTTON" the result is "BUTTON", and text without a colon gives "".
     */
    private String getWidgetTypeText(UIDeclaration ui) {
        String str = ui.toString();
        if (str != null && str.indexOf(':') != -1) {
            return str.substring(str.indexOf(':') + 1);
        }
        return "";
    }
}
