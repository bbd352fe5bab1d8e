#!/usr/bin/env bash
# Builds the project, then starts the stand-in web server and the example (the host's part), with
# the proxy settings that route the plug-in's server addresses to the stand-in on this machine.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-18080}
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp stubs/target/classes standin.web.StandInWebServer "$PORT" stubs/data &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" \
  -Djavax.net.ssl.trustStore=stubs/src/main/resources/standin.p12 -Djavax.net.ssl.trustStorePassword=standin \
  -cp "example/target/classes:$(cat example/target/classpath.txt)" kr.lanvalia.emateon.example.HostExample
