#!/bin/sh
# The start: builds the app and its stand-ins, then runs it as a TV would (stubs/host/stubs/host/Start.java).
# Type remote keys on stdin: up down left right ok back, or quit.
set -e
cd "$(dirname "$0")/.."
mvn -q -B initialize >/dev/null
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080 \
  -Dstub.data=stubs/data \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/monitor/classes.jar" \
  org.junit.runner.JUnitCore stubs.host.Start
