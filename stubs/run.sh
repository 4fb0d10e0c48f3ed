#!/usr/bin/env bash
# Runs the app here: builds it, starts the society's server stand-in on port 8443 (the app's
# default AppURL), opens the launcher activity under Robolectric, prints its screen and stops the
# server.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
java -cp "$cp" society.SocietyServer &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8443) 2>/dev/null; do sleep 0.2; done
java -Djavax.net.ssl.trustStore=stubs/server/localhost.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -Drobolectric.usePreinstrumentedJars=false -cp "$cp" com.galsanor.ourapartment.Launcher
