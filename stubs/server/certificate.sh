#!/usr/bin/env bash
# Part of the patrol server stand-in: makes its self-signed certificate for the four host names
# that the app calls, and a trust store that holds it. Usage: certificate.sh KEYSTORE TRUSTSTORE
# Both are PKCS12 with the password "qronda". Nothing is done when both exist.
set -e
keystore=$1
truststore=$2
[ -f "$keystore" ] && [ -f "$truststore" ] && exit 0
mkdir -p "$(dirname "$keystore")" "$(dirname "$truststore")"
rm -f "$keystore" "$truststore"
keytool -genkeypair -alias patrol -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
    -ext SAN=dns:server.example,dns:service.example,dns:app-server.example,dns:sample-host.example \
    -keystore "$keystore" -storetype PKCS12 -storepass qronda -keypass qronda
keytool -exportcert -rfc -alias patrol -keystore "$keystore" -storepass qronda -file "$keystore.pem"
keytool -importcert -noprompt -alias patrol -file "$keystore.pem" -keystore "$truststore" \
    -storetype PKCS12 -storepass qronda
