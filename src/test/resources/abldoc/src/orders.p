/** Lists the orders of a customer. **/
DEFINE INPUT PARAMETER piCustNum AS INTEGER NO-UNDO.
DEFINE INPUT-OUTPUT PARAMETER piCount AS INTEGER NO-UNDO.

/** Counts one more order. **/
PROCEDURE countOrder:
    DEFINE OUTPUT PARAMETER plDone AS LOGICAL NO-UNDO.
    piCount = piCount + 1.
    plDone = TRUE.
END PROCEDURE.
