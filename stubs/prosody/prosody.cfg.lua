-- Configuration of Debian's prosody as the app's XMPP server, for tests and tries on this machine:
-- the chat server of cn.rick.im.client (c2s port 6222) and the push server of cn.rick.apn.client
-- (c2s port 5222), one instance on loopback only. Started from the project root by start.sh,
-- so the relative paths below are under the project's target/.
--
-- XMPP domains: the clients connect to the host of their setting (selnorio.im.host,
-- selnorio.push.host, e.g. 127.0.0.1) but always use these fixed domains as service name:
--   im.example              chat accounts, <openid>@im.example (IMManager.IM_DOMAIN)
--   conference.im.example   group chats, <groupid>@conference.im.example
--   push.example            push accounts, <device id>@push.example (PullServiceManager.PUSH_DOMAIN)
-- Accounts are created by in-band registration on first login (password "123456" in the app).
-- No TLS: Smack 3.2.1 logs in with SASL PLAIN over the plain connection.

run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 6222, 5222 }

data_path = "target/prosody-data"
pidfile = "../prosody.pid" -- relative to data_path: target/prosody.pid
log = { info = "target/prosody.log" }
certificates = "." -- no certificates: TLS is off

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"register";
	"ping";
	"posix";
}
modules_disabled = { "s2s", "tls" }

allow_registration = true
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "im.example"

VirtualHost "push.example"

Component "conference.im.example" "muc"
	muc_room_locking = false
	muc_room_default_persistent = true
	restrict_room_creation = false
