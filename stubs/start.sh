#!/usr/bin/env bash
# Starts the stand-ins of stubs/ in the background, on loopback only, and writes into $STUBS
# (default target/stubs):
#   hosts, trust.p12  the provider API and web app host names mapped to the stand-ins, and a trust
#                     store holding their certificate
#   java.args         the JVM settings that point the app at them (no URL in the code changes)
#   desktop.txt       the desktop stand-in's connection info (host list and SHA-256 fingerprint)
#   pids              the stand-ins' process ids (stop: kill $(cat target/stubs/pids))
# usage: stubs/start.sh [provider=key ...]     keys the provider stand-in accepts
#        (default groq=gsk_test_groq openrouter=sk-or-test; a key ending in "-fail" is accepted
#        by the key checks but its chat completions fail, see ProviderApi.java)
# env:   ACCOUNT_USERS (default user@example.com:password), DESKTOP_TASKS (see DesktopStandIn.java)
set -euo pipefail
cd "$(dirname "$0")/.."
S=${STUBS:-target/stubs} pw=changeit
mkdir -p "$S"
[ -f "$S/pids" ] && { kill $(cat "$S/pids") 2>/dev/null || true; sleep 0.5; }
rm -f "$S/pids"
hosts=(generativelanguage.googleapis.com api.groq.com api.mistral.ai router.huggingface.co huggingface.co
       integrate.api.nvidia.com openrouter.ai)
san=$(printf 'dns:%s,' "${hosts[@]}" www.chat-app.example); san=${san%,}
kt() { keytool -storetype PKCS12 -storepass $pw "$@" >/dev/null 2>&1; }
# certificates are kept across starts, so the desktop's fingerprint stays the one paired with
if [ ! -f "$S/trust.p12" ]; then
  rm -f "$S/cloud.p12"
  kt -genkeypair -alias cloud -keyalg RSA -keysize 2048 -validity 30 -dname CN=stand-in -ext "SAN=$san" -keystore "$S/cloud.p12"
  kt -exportcert -alias cloud -rfc -file "$S/cloud.pem" -keystore "$S/cloud.p12"
  kt -importcert -noprompt -alias cloud -file "$S/cloud.pem" -keystore "$S/trust.p12"
fi
[ -f "$S/desktop.p12" ] || kt -genkeypair -alias desktop -keyalg RSA -keysize 2048 -validity 30 -dname CN=desktop -ext SAN=ip:127.0.0.1 -keystore "$S/desktop.p12"
{ echo "127.0.0.1 localhost"; printf '127.0.0.1 %s\n' "${hosts[@]}"; echo "127.0.0.2 www.chat-app.example"; } > "$S/hosts"
echo "-Djdk.net.hosts.file=$PWD/$S/hosts -Djavax.net.ssl.trustStore=$PWD/$S/trust.p12 -Djavax.net.ssl.trustStorePassword=$pw -Djavax.net.ssl.trustStoreType=PKCS12" > "$S/java.args"

[ $# -gt 0 ] || set -- groq=gsk_test_groq openrouter=sk-or-test
java stubs/ProviderApi.java 127.0.0.1 443 "$S/cloud.p12" $pw "$@" > "$S/provider.log" 2>&1 & echo $! >> "$S/pids"
java stubs/AccountServer.java 127.0.0.2 443 "$S/cloud.p12" $pw ${ACCOUNT_USERS:-user@example.com:password} > "$S/account.log" 2>&1 & echo $! >> "$S/pids"
java stubs/DesktopStandIn.java 127.0.0.1 47821 "$S/desktop.p12" $pw ${DESKTOP_TASKS:-planner:done:Plan_the_release coder:running:Build_the_login_screen coder:failed:Fix_login_crash:NullPointerException_at_Login.kt:42 tester:blocked:Run_UI_tests:waiting_for_a_device} > "$S/desktop.log" 2>&1 & echo $! >> "$S/pids"
for i in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/443 && exec 3<>/dev/tcp/127.0.0.2/443 && exec 3<>/dev/tcp/127.0.0.1/47821) 2>/dev/null \
    && grep -q '^fingerprint ' "$S/desktop.log" && break
  sleep 0.3
done
fp=$(sed -n 's/^fingerprint //p' "$S/desktop.log" | head -1)
echo "hosts=127.0.0.1:47821 fingerprint=$fp" > "$S/desktop.txt"
echo "stand-ins up (logs in $S): provider API 127.0.0.1:443, account 127.0.0.2:443, desktop $(cat "$S/desktop.txt")"
