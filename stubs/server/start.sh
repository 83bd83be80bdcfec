#!/bin/bash
# Starts the stand-in server (server.py: the app's REST server and Google's maps web services)
# in the background and waits until HTTPS 127.0.0.1:4488 and HTTP 127.0.0.1:80 answer.
# Pid file /tmp/lanletia-server.pid, log /tmp/lanletia-server.log. Port 80 needs root.
PID=/tmp/lanletia-server.pid LOG=/tmp/lanletia-server.log
up() { (exec 3<>/dev/tcp/127.0.0.1/4488) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; }
if [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null && up; then
    echo "stand-in server already running (pid $(cat $PID))"; exit 0
fi
python3 -u "$(dirname "$0")/server.py" </dev/null >$LOG 2>&1 &
echo $! >$PID
for i in $(seq 50); do
    up && { echo "stand-in server running (pid $(cat $PID), log $LOG)"; exit 0; }
    kill -0 "$(cat $PID)" 2>/dev/null || break
    sleep 0.2
done
echo "stand-in server did not start:" >&2; tail -n 20 $LOG >&2
kill "$(cat $PID)" 2>/dev/null; rm -f $PID; exit 1
