/* Sample source for the lint example in the README: each line breaks one rule. */
USING Shop.Model.*.
DEFINE VARIABLE cName AS CHARACTER.
DEFINE VARIABLE i AS INTEGER NO-UNDO.
DEFINE TEMP-TABLE ttItem NO-UNDO FIELD num AS INTEGER.
FIND FIRST customer USE-INDEX custnum.
cName = "Customer " + customer.name + " of " + STRING(i) + ".".
i = 2.
FOR EACH ttItem:
  DELETE ttItem.
END.
