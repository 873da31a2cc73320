#!/bin/sh
# Makes the stand-in server's self-signed certificate (server.p12, its key and certificate) and the
# truststore the tests trust it through (truststore.p12, -Djavax.net.ssl.trustStore in pom.xml).
# Run it here after adding a host name to ./hosts; the SAN must list every name in that file.
set -e
cd "$(dirname "$0")"
SAN="ip:127.0.0.1"
for h in $(grep -v '^#' hosts | awk '{for (i = 2; i <= NF; i++) print $i}'); do SAN="$SAN,dns:$h"; done
rm -f server.p12 server.crt truststore.p12
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=stand-in server" \
        -ext "SAN=$SAN" -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore server.p12 -storepass changeit -rfc -file server.crt
keytool -importcert -noprompt -alias standin -file server.crt -keystore truststore.p12 -storetype PKCS12 -storepass changeit
