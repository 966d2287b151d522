#!/bin/bash
# Starts Debian's prosody in the background with stubs/prosody/prosody.cfg.lua (the XMPP server of
# the chat and push libraries: 127.0.0.1:6222 and 127.0.0.1:5222), unless something already listens
# on 6222, then waits until both ports answer. Run from anywhere; paths are taken from the project root.
cd "$(dirname "$0")/../.."
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
# (again) even when running: a clean build may have removed it under a running prosody
mkdir -p target/prosody-data
if ! port_open 6222; then
	nohup prosody -D --config "$PWD/stubs/prosody/prosody.cfg.lua" >target/prosody.out 2>&1 </dev/null &
fi
for i in $(seq 1 100); do
	if port_open 6222 && port_open 5222; then
		exit 0
	fi
	sleep 0.1
done
echo "prosody did not start; see target/prosody.out and target/prosody.log" >&2
exit 1
