/*------------------------------------------------------------------------
    File        : runtime/_server.p
    Purpose     : Startup program of a runtime that the IDE starts (the
                  scratch pad's "Start New AVM"): connects the session to
                  the IDE's runtime server on this machine, at the port the
                  IDE gives in OEA_PORT, runs the program named by the
                  session's parameter (-param), if any, and closes the
                  connection when that program ends.
    Notes       : While the program runs, the connection is the global
                  shared hIDEServer (unknown when there is none): a line
                  "<id> <text>" written to it goes to the IDE's handler of
                  that id, which answers with one line.
  ----------------------------------------------------------------------*/
DEFINE NEW GLOBAL SHARED VARIABLE hIDEServer AS HANDLE NO-UNDO.

DEFINE VARIABLE cPort AS CHARACTER NO-UNDO.

cPort = OS-GETENV("OEA_PORT").
IF cPort <> ? AND cPort <> "" THEN DO:
    CREATE SOCKET hIDEServer.
    IF NOT hIDEServer:CONNECT("-H localhost -S " + cPort) THEN
        DELETE OBJECT hIDEServer.
END.

IF SESSION:PARAMETER <> "" THEN
    RUN VALUE(SESSION:PARAMETER) NO-ERROR.

IF VALID-HANDLE(hIDEServer) THEN DO:
    hIDEServer:DISCONNECT().
    DELETE OBJECT hIDEServer.
END.
