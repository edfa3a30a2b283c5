#!/usr/bin/env bash
# Part of the VK stand-in (standin/Vk.java): makes its TLS key for api.vk.com, and a trust store
# holding only that certificate, which the test JVM trusts (pom.xml, surefire's argLine).
set -euo pipefail
dir="$1"
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias vk -keyalg RSA -keysize 2048 -dname CN=api.vk.com -ext SAN=dns:api.vk.com \
    -validity 3650 -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit
keytool -exportcert -alias vk -keystore "$dir/server.p12" -storepass changeit -file "$dir/vk.cer"
keytool -importcert -alias vk -file "$dir/vk.cer" -storetype PKCS12 -keystore "$dir/trust.p12" \
    -storepass changeit -noprompt
