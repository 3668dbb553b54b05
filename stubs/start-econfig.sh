#!/usr/bin/env bash
# Starts eConfig (garrevik.Econfig) against the stand-ins in stubs/: builds what is missing,
# prepares the data folder (ENM_DATA; a copy of stubs/sample unless it already holds ecmd.cfg),
# starts the EnTier service stand-in, puts ecmd on PATH, and stops the service when eConfig exits.
# Arguments go to Econfig, e.g. the launcher form: l4j <vendor> <product> [word]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"

if [ ! -f 002_com/target/belbeto.jar ] || [ ! -f 002_com/target/belbeto64.so ] || [ ! -f 003_garrevik/target/classpath ]; then
  mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath -pl 003_garrevik -am
fi

export ENM_DATA=${ENM_DATA:-${TMPDIR:-/tmp}/econfig-data}
mkdir -p "$ENM_DATA"
[ -f "$ENM_DATA/ecmd.cfg" ] || cp stubs/sample/* "$ENM_DATA/"
export PATH="$root/stubs/bin:$PATH"
# a create or transform takes this long, time enough to Cancel it on its progress monitor
export ENM_CREATE_SECONDS=${ENM_CREATE_SECONDS:-20}

python3 stubs/entier_service.py 002_com/target/belbeto64.so &
service=$!
trap 'kill $service 2>/dev/null' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/4005) 2>/dev/null && break
  sleep 0.1
done

# belbeto.jar comes first: com.quadano.SmartLoader loads belbeto64.so from beside it
java -cp "002_com/target/belbeto.jar:003_garrevik/target/classes:$(cat 003_garrevik/target/classpath)" garrevik.Econfig "$@"
