#!/usr/bin/env bash
# Starts the content server stand-in and runs the app's launcher activity (HomeActivity) in
# Robolectric, the app's host: prints what the Home screen shows and saves target/home.png.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8765}
python3 stubs/server.py --port "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -B -q --no-transfer-progress test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Ddalneno.api_base_url="http://127.0.0.1:$port/api/v1/" -Dsurefire.useFile=false
