#!/usr/bin/env bash
# Runs an example (a main class in a module's test sources) against the stand-ins: builds what is
# missing, copies stubs/sample to a scratch data folder (ENM_DATA), puts ecmd on PATH, starts the
# EnTier service stand-in and stops it when the example exits.
# Usage: stubs/run-example.sh <main-class> [module, default 002_com] [arguments...]
# Extra java flags go in JAVA_FLAGS, e.g. JAVA_FLAGS="-Dswing.bufferPerWindow=false".
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
main=$1 module=${2:-002_com}
shift $(($# < 2 ? $# : 2))

if [ ! -d "$module/target/test-classes" ] || [ ! -f "$module/target/classpath" ] || [ ! -f 002_com/target/classes/belbeto64.so ]; then
  mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath -pl "$module" -am
fi

export ENM_DATA=$(mktemp -d)/
cp stubs/sample/* "$ENM_DATA"
export PATH="$root/stubs/bin:$PATH"
python3 stubs/entier_service.py 002_com/target/classes/belbeto64.so >/dev/null &
service=$!
trap 'kill $service 2>/dev/null; rm -rf "$ENM_DATA"' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/4005) 2>/dev/null && break
  sleep 0.1
done

java ${JAVA_FLAGS:-} -cp "$module/target/classes:$module/target/test-classes:$(cat "$module/target/classpath")" "$main" "$@"
