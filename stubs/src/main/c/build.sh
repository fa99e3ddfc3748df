#!/bin/sh
# Builds the stand-in installation directory (DLC) of the language runtime: the native
# preprocessor (pp_standin.c compiled once and placed in <dir>/bin under every library name
# PPManager loads) and the runtime executable bin/_progres, a script that starts
# com.daltelin.stubs.avm.AVMStandIn with the given class path (the build's classes and the
# PostgreSQL JDBC driver), copied as the GUI client the code starts by default (bin/prowin.exe,
# prowin32.exe), the install's version file, which names its version, and its conversion map
# convmap.cp, which lists the code-page conversions, case and collation tables (the table of
# contents that com.daltelin.pdt.core.convmap.ConversionMap reads).
# usage: build.sh <dir> <classpath>   (needs gcc and a JDK; JAVA_HOME is found from javac when unset)
set -e
DIR=${1:?usage: build.sh DIR CLASSPATH}
CP=${2:?usage: build.sh DIR CLASSPATH}
HERE=$(cd "$(dirname "$0")" && pwd)
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$DIR/bin/dotnetmsgs"
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$DIR/bin/oealx.dll" "$HERE/pp_standin.c"
for n in Progress.clrbridge dotnetmsgs/Progress.Messages Progress.NetUI promsgs snbdcm category prow32 prow \
	icudata-psc icuuc-psc icui18n-psc proOsLocale enhlog; do
	cp "$DIR/bin/oealx.dll" "$DIR/bin/$n.dll"
done
printf '#!/bin/sh\n# Stand-in runtime executable: see com.daltelin.stubs.avm.AVMStandIn\nexec "%s/bin/java" -cp "%s" com.daltelin.stubs.avm.AVMStandIn "$@"\n' "$JAVA_HOME" "$CP" > "$DIR/bin/_progres"
chmod +x "$DIR/bin/_progres"
for n in prowin prowin32; do cp "$DIR/bin/_progres" "$DIR/bin/$n.exe"; done
printf 'Stand-in runtime 12.8\n' > "$DIR/version"
cat > "$DIR/convmap.cp" <<'EOF'
CODEPAGE-NAME ISO8859-1
CONVMAP
SOURCE ISO8859-1
TARGET UTF-8
ENDCONVMAP
CASE
CASE-NAME BASIC
ENDCASE
COLLATION
COLLATION-NAME BASIC
ENDCOLLATION
ENDCODEPAGE
CODEPAGE-NAME UTF-8
CONVMAP
SOURCE UTF-8
TARGET ISO8859-1
ENDCONVMAP
CASE
CASE-NAME BASIC
ENDCASE
COLLATION
COLLATION-NAME BASIC
ENDCOLLATION
ENDCODEPAGE
EOF
