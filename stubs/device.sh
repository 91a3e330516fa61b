#!/usr/bin/env bash
# Starts the device stand-in (stubs/device/java/stubs/Device.java): the app under Robolectric
# against the stamp server stand-in on this machine; commands are read from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" stubs.Device
