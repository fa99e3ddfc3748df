/* A dialog with two buttons and its triggers */
DEFINE BUTTON btnOk LABEL "OK".
DEFINE BUTTON btnCancel LABEL "Cancel".
DEFINE FRAME fMain
    btnOk AT ROW 2 COL 5
    btnCancel AT ROW 2 COL 20
    WITH SIDE-LABELS SIZE 40 BY 5.

ON CHOOSE OF btnOk IN FRAME fMain /* OK */
DO:
    MESSAGE "ok".
END.

ON CHOOSE, LEAVE OF btnCancel DO:
    APPLY "CLOSE" TO THIS-PROCEDURE.
END.

ON F1 ANYWHERE DO:
    MESSAGE "help".
END.

ENABLE btnOk btnCancel WITH FRAME fMain.
