{def.i}
DISPLAY {&shout}.
