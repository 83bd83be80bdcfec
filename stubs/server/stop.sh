#!/bin/bash
# Stops the stand-in server that start.sh started (its pid is in /tmp/lanletia-server.pid).
PID=/tmp/lanletia-server.pid
[ -f $PID ] || exit 0
P=$(cat $PID)
kill $P 2>/dev/null && while kill -0 $P 2>/dev/null; do sleep 0.1; done
rm -f $PID
