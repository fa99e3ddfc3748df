&GLOBAL-DEFINE greeting "hello"
{inc.i &who="world"}
MESSAGE {&greeting}.
