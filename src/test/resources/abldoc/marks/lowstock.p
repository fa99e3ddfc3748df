/** Lists orders where qty < 10 & price > 5. **/
DEFINE INPUT PARAMETER piLimit AS INTEGER NO-UNDO.

/** Writes the café's order note. **/
PROCEDURE writeNote:
    DEFINE INPUT PARAMETER pcNote AS CHARACTER NO-UNDO.
END PROCEDURE.
