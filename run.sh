#!/usr/bin/env bash
# Starts the app: MainActivity under Robolectric (the Android host here), with the stand-ins of
# stubs/ running, and prints what is on screen at start and after each step.
# usage: ./run.sh [--fresh] [step ...]
#   steps: click=TEXT  type=FIELD=TEXT  wait=TEXT  sleep=MS  back
#   The app's data is kept in target/app-data between runs, so the next run is a restart;
#   --fresh starts as a new user. STUB_KEYS="groq=... openrouter=..." sets the accepted keys.
set -euo pipefail
cd "$(dirname "$0")"
[ "${1:-}" = --fresh ] && { rm -rf target/app-data; shift; }
mkdir -p target/app-data
bash stubs/start.sh ${STUB_KEYS:-} >&2
trap 'kill $(cat target/stubs/pids) 2>/dev/null || true' EXIT
printf '%s\n' "$@" > target/app-steps.txt
mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.args="$(cat target/stubs/java.args) -Dapp.steps=$PWD/target/app-steps.txt -Dapp.data=$PWD/target/app-data -Dapp.out=$PWD/target/app-screen.txt" >&2
cat target/app-screen.txt
