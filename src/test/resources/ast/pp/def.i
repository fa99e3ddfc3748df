&GLOBAL-DEFINE shout "loud"
&SCOPED-DEFINE quiet "soft"
{nested.i}
MESSAGE {&quiet}.
