#!/usr/bin/env bash
# Makes the TLS key of the ad stand-in (stubs/adserver) for its hosts, and the trust store that
# the runs and tests use so that the library's HTTPS request reaches the stand-in.
# Usage: ad-keys.sh DIR
set -euo pipefail
dir=$1
mkdir -p "$dir"
[ -f "$dir/trust.p12" ] && exit 0
keytool -genkeypair -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -alias ads \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=popup.example \
  -ext SAN=dns:popup.example,dns:ad-server.example
keytool -exportcert -keystore "$dir/server.p12" -storepass changeit -alias ads -file "$dir/ads.cer"
keytool -importcert -noprompt -keystore "$dir/trust.p12" -storetype PKCS12 -storepass changeit \
  -alias ads -file "$dir/ads.cer"
