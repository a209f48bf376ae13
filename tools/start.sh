#!/usr/bin/env bash
# Starts the stub server of stubs/ on 127.0.0.1 at the given port (8080 by default), then the app
# from its launcher under Robolectric (AppStart), pointed at the stub by tablebeats.server.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8080}
mvn -B -q test-compile
java -cp target/test-classes stubs.StubServer "$port" &
trap 'kill $!' EXIT
mvn -B surefire:test -Dtest=AppStart -Dtablebeats.server="http://127.0.0.1:$port/"
