// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.util;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Smack 3.2.1 calls shared by the IM and push clients. Blocking: call off the main thread. */
public class XmppUtil {

	/**
	 * Connects to host:port as user@domain without TLS, registers the account in band if it is
	 * new, hands every incoming message to listener (added before login, so the messages the
	 * server kept while offline are caught too) and logs in.
	 */
	public static XMPPConnection login(String host, int port, String domain, String user,
			String password, String resource, PacketListener listener) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setCompressionEnabled(false);
		config.setRosterLoadedAtLogin(false);
		config.setReconnectionAllowed(false); // the callers log in again themselves
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		try {
			try {
				conn.getAccountManager().createAccount(user, password);
			} catch (XMPPException e) {
				// the account exists already (conflict): log in with it
			}
			conn.addPacketListener(listener, new PacketTypeFilter(Message.class));
			conn.login(user, password, resource);
			return conn;
		} catch (XMPPException e) {
			conn.disconnect();
			throw e;
		}
	}

	/**
	 * Sends an XMPP ping to the server and waits for its answer. Since packet listeners run one
	 * after another, every message that arrived before the answer has been handled on return.
	 */
	public static boolean ping(XMPPConnection conn, long timeoutMs) {
		if (conn == null || !conn.isAuthenticated()) {
			return false;
		}
		IQ ping = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<ping xmlns='urn:xmpp:ping'/>";
			}
		};
		ping.setTo(conn.getServiceName());
		final CountDownLatch answered = new CountDownLatch(1);
		PacketListener listener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				answered.countDown();
			}
		};
		conn.addPacketListener(listener, new PacketIDFilter(ping.getPacketID()));
		try {
			conn.sendPacket(ping);
			return answered.await(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return false;
		} finally {
			conn.removePacketListener(listener);
		}
	}

	/** Closes the connection on a worker thread (disconnecting writes to the socket). */
	public static void close(final XMPPConnection conn) {
		if (conn != null) {
			new Thread("xmpp-close") {
				@Override
				public void run() {
					try {
						conn.disconnect();
					} catch (Exception e) {
						// already closed
					}
				}
			}.start();
		}
	}
}
