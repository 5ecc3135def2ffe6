#!/usr/bin/env bash
# Starts GreenMail (IMAP and SMTP on loopback, with the demo user) and then IronMailer under Jetty.
set -e
cd "$(dirname "$0")"
IMAP_PORT=3143
mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target/greenmail
java -cp target/greenmail/greenmail-standalone-1.6.15.jar DemoMailServer.java > target/greenmail.log 2>&1 &
GREENMAIL=$!
trap 'kill $GREENMAIL' EXIT
# the users exist only some time after the ports open: wait for a real login
for i in $(seq 60); do
  if { exec 3<>/dev/tcp/127.0.0.1/$IMAP_PORT; } 2>/dev/null; then
    printf 'a LOGIN demo demo\r\nb LOGOUT\r\n' >&3
    if timeout 5 cat <&3 | grep -q '^a OK'; then exec 3<&-; break; fi
    exec 3<&-
  fi
  sleep 1
done
mvn -B jetty:run
