#!/usr/bin/env bash
# Starts the app on this machine: the datiba stub server (stubs/server) on loopback, then the app
# under Robolectric pointed at it. It prints the screen's texts and writes target/app-start.png.
# With --no-server the app starts with no server to answer it. With --walk it then goes through two
# surveys: the one with begin words and the network-test questions (run against the CTP and
# geocoder stand-ins, in-process), and one answered with bad and then good input.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${DATIBA_PORT:-18080}"
mvn -q test-compile
if [ "${1:-}" != "--no-server" ]; then
  java -cp "target/test-classes:$(cat target/classpath.txt)" stub.datiba.DatibaServer "$PORT" stubs/server/datiba-data.json &
  SERVER_PID=$!
  trap 'kill $SERVER_PID' EXIT
  for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.2; done
fi
mvn -q surefire:test -Dtest=AppStart -Ddatiba.server.url="http://127.0.0.1:$PORT/datiba/" \
  -Dstart.walk="$([ "${1:-}" = "--walk" ] && echo true || echo false)"
