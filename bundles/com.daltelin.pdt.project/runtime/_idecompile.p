/*------------------------------------------------------------------------
    File        : runtime/_idecompile.p
    Purpose     : Compiles a file for the IDE (the scratch pad's syntax
                  check) and answers the compiler's messages.
    Parameters  : pcOptions - NAME CHR(4) value pairs separated by CHR(3):
                              FILE (the file compiled), SAVE (true to keep
                              its r-code), SAVEINTO (where it goes),
                              CHECKSYNTAX and TEMPFILE
                  pcResult  - the status flags (1 warning, 2 error), the
                              file and the number of messages, then one
                              field a message: file CHR(4) row CHR(4)
                              column CHR(4) text CHR(4) number CHR(4) type
                              (1 error, 2 warning); fields separated by
                              CHR(3)
  ----------------------------------------------------------------------*/
DEFINE INPUT  PARAMETER pcOptions AS CHARACTER NO-UNDO.
DEFINE OUTPUT PARAMETER pcResult  AS LONGCHAR  NO-UNDO.

DEFINE VARIABLE cFile     AS CHARACTER NO-UNDO.
DEFINE VARIABLE lSave     AS LOGICAL   NO-UNDO.
DEFINE VARIABLE cSaveInto AS CHARACTER NO-UNDO.
DEFINE VARIABLE cOption   AS CHARACTER NO-UNDO.
DEFINE VARIABLE iFlags    AS INTEGER   NO-UNDO.
DEFINE VARIABLE iEntry    AS INTEGER   NO-UNDO.

DO iEntry = 1 TO NUM-ENTRIES(pcOptions, CHR(3)):
    cOption = ENTRY(iEntry, pcOptions, CHR(3)).
    CASE ENTRY(1, cOption, CHR(4)):
        WHEN "FILE"     THEN cFile     = ENTRY(2, cOption, CHR(4)).
        WHEN "SAVE"     THEN lSave     = ENTRY(2, cOption, CHR(4)) = "true".
        WHEN "SAVEINTO" THEN cSaveInto = ENTRY(2, cOption, CHR(4)).
    END CASE.
END.

IF lSave THEN
    COMPILE VALUE(cFile) SAVE INTO VALUE(cSaveInto) NO-ERROR.
ELSE
    COMPILE VALUE(cFile) NO-ERROR.

IF COMPILER:WARNING THEN iFlags = 1.
IF COMPILER:ERROR THEN iFlags = iFlags + 2.
pcResult = STRING(iFlags) + CHR(3) + cFile + CHR(3) + STRING(COMPILER:NUM-MESSAGES).
DO iEntry = 1 TO COMPILER:NUM-MESSAGES:
    pcResult = pcResult + CHR(3) + COMPILER:GET-FILE-NAME(iEntry)
             + CHR(4) + STRING(COMPILER:GET-ROW(iEntry))
             + CHR(4) + STRING(COMPILER:GET-COLUMN(iEntry))
             + CHR(4) + COMPILER:GET-MESSAGE(iEntry)
             + CHR(4) + STRING(COMPILER:GET-NUMBER(iEntry))
             + CHR(4) + STRING(COMPILER:GET-MESSAGE-TYPE(iEntry)).
END.
