#!/usr/bin/env bash
# Makes a self-signed certificate for the stub server's host names (stubs/hosts) and a trust
# store that holds it; the tests and the start command trust it through javax.net.ssl.trustStore.
set -euo pipefail
OUT=${1:?target dir}/stub-certs
[ -f "$OUT/truststore.jks" ] && exit 0
mkdir -p "$OUT"
SAN=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$(dirname "$0")/../stubs/hosts")
keytool -genkeypair -keystore "$OUT/keystore.jks" -storepass changeit -keypass changeit -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=snapfilter.example -ext "san=$SAN" -noprompt
keytool -exportcert -keystore "$OUT/keystore.jks" -storepass changeit -alias stub -file "$OUT/stub.cer"
keytool -importcert -keystore "$OUT/truststore.jks" -storepass changeit -alias stub -file "$OUT/stub.cer" -noprompt
