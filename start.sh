#!/bin/sh
# Builds Security, lays out its install folder and starts it.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
INSTALL=/usr/lib/WatchData/BelraVio
mkdir -p "$INSTALL/tools"
sed -n 's:^  <version>\(.*\)</version>:\1:p' pom.xml > "$INSTALL/tools/version"
cp stubs/p11tool "$INSTALL/tools/p11tool"
[ -e "$INSTALL/token.properties" ] || cp stubs/token.properties "$INSTALL/token.properties"
exec java --add-exports java.desktop/sun.font=ALL-UNNAMED -cp target/classes BelraVio.Tool
