&GLOBAL-DEFINE what "{&who}"
DISPLAY {&greeting}.
