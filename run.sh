#!/usr/bin/env bash
# The start. ./run.sh TRIAL-CODE starts the two stand-in servers and runs the app under Robolectric
# as a phone runs it, from the launcher with that trial code to the video room; it prints each
# screen and saves the last one to target/phone-screen.png.
# ./run.sh --servers starts only the stand-in servers (court back end on 127.0.0.1:7001, gateway on
# 127.0.0.1:8188), e.g. for a second participant; ./run.sh --external TRIAL-CODE then runs the app
# against servers already running (-Dcourt.host, default http://127.0.0.1:7001).
set -euo pipefail
cd "$(dirname "$0")"
case "${1:-}" in
    --servers)
        exec mvn -q -B test-compile exec:java -Dexec.mainClass=standin.StandIns -Dexec.classpathScope=test ;;
    --external)
        exec mvn -q -B test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false -Dstandins=external -Dtrial.code="${2:-TC-1001}" ;;
    *)
        exec mvn -q -B test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false -Dtrial.code="${1:-TC-1001}" ;;
esac
