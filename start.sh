#!/usr/bin/env bash
# Starts the program (the 001_j9 war) on http://127.0.0.1:8080/ with the database and the stand-in
# servers of stubs/ on 127.0.0.1:8090, which setting.info points at. Ctrl-C (or a TERM to this script)
# stops the program and the stand-ins.
set -e
cd "$(dirname "$0")"

# The database (MariaDB on 127.0.0.1:3306, database j9), where it is not running yet.
(echo > /dev/tcp/127.0.0.1/3306) 2>/dev/null || bash db/start.sh

# The program stops first, so its last clock sync still finds the console.
trap 'set +e; for p in $app $stubs; do kill $p 2>/dev/null && wait $p; done' EXIT
trap 'exit 130' INT TERM

# The stand-ins first, so the program's first clock sync finds the console.
mvn -B -q -pl stubs -am compile exec:java &
stubs=$!
until (echo > /dev/tcp/127.0.0.1/8090) 2>/dev/null; do
	kill -0 $stubs 2>/dev/null || exit 1
	sleep 1
done

mvn -B -q -pl 001_j9 -am -DskipTests package jetty:run-war &
app=$!
wait $app
