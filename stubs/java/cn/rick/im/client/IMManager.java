// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.MessageData;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.util.XmppUtil;
import cn.rick.updown.HttpFile;
import cn.rick.updown.download.DFile;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The chat client on Smack 3.2.1. The account's openid is the XMPP user openid@IM_DOMAIN (the
 * domain is fixed whatever host the configuration names); a group is the chat room
 * groupid@GROUP_DOMAIN, where the user's nickname is the openid. A message carries the app's
 * message type in the Smack property "type"; an image or voice message carries the URL its file
 * was uploaded to. A message with the property "syst" is the server's notice that the account's
 * friends changed: it is sent on as getCallbackSystAction(). Every blocking method must run off
 * the main thread.
 */
public class IMManager {
	public static final String IM_DOMAIN = "im.example";
	public static final String GROUP_DOMAIN = "conference." + IM_DOMAIN;
	public static final int LOGIN_SUCCESS = 21, LOGIN_NO_ACCOUNT = 22, LOGIN_FAIL = 23;
	public static final int RESULT_SUCCESS = 31, RESULT_FAIL = 32;
	public static final String NAMESPACE_CHAT = "rick:message:chat";
	public static final String NAMESPACE_HISTORY = "rick:message:history";
	public static final String NAMESPACE_DOWNLOADED = "rick:message:downloaded";
	private static final long TIMEOUT = 10000;
	private static final int NOTIFY_ID = 0x1e3;

	private static IMManager instance;

	private final Context context;
	private final IMConfiguration config;
	private final SharedPreferences prefs;
	private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "im-files");
			t.setDaemon(true);
			return t;
		}
	});
	private final Set<String> downloadsStarted = new HashSet<String>();
	private final Map<String, Chat> chats = new HashMap<String, Chat>();
	private XMPPConnection chatsConnection;
	private volatile IMAccount account;
	private volatile XMPPConnection connection;

	private final PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			try {
				receive((Message) packet);
			} catch (Exception e) {
				Log.e("IMManager", "incoming message", e);
			}
		}
	};

	private static final MessageListener NO_LISTENER = new MessageListener() {
		@Override
		public void processMessage(Chat chat, Message message) {
		}
	};

	private IMManager(Context context, IMConfiguration config) {
		this.context = context;
		this.config = config;
		prefs = context.getSharedPreferences("rick_im", Context.MODE_PRIVATE);
		String user = prefs.getString("username", null);
		if (user != null) {
			account = new IMAccount(user, prefs.getString("password", ""));
		}
	}

	public static void init(Context context, IMConfiguration config) {
		if (instance != null) {
			instance.disconnect();
		}
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		instance = new IMManager(app, config);
	}

	public static IMManager getIMManager() {
		return instance;
	}

	// ---- account and connection

	/** Sets (and keeps across restarts) the account the next login uses. */
	public void setAccount(IMAccount account) {
		this.account = account;
		prefs.edit().putString("username", account.getUsername())
				.putString("password", account.getPassword()).commit();
	}

	public void cleanAccount() {
		account = null;
		prefs.edit().remove("username").remove("password").commit();
	}

	public IMAccount getPullAccount() {
		return account;
	}

	/**
	 * Connects, registers the account if it is new and logs in; with force, a live connection is
	 * replaced. Returns LOGIN_SUCCESS (21), LOGIN_NO_ACCOUNT or LOGIN_FAIL. Blocking.
	 */
	public synchronized int login(boolean force) {
		IMAccount a = account;
		if (a == null) {
			return LOGIN_NO_ACCOUNT;
		}
		XMPPConnection old = connection;
		if (!force && old != null && old.isAuthenticated()) {
			return LOGIN_SUCCESS;
		}
		connection = null;
		XmppUtil.close(old);
		try {
			XMPPConnection conn = XmppUtil.login(config.host, config.port, IM_DOMAIN,
					a.getUsername(), a.getPassword(), "im", messageListener);
			if (a != account) {
				// the account changed or was cleaned while logging in
				XmppUtil.close(conn);
				return LOGIN_FAIL;
			}
			connection = conn;
			joinGroups(conn);
			return LOGIN_SUCCESS;
		} catch (Exception e) {
			Log.w("IMManager", "login failed: " + e);
			return LOGIN_FAIL;
		}
	}

	public void disconnect() {
		XMPPConnection old = connection;
		connection = null;
		XmppUtil.close(old);
	}

	public boolean isConnected() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	/** Whether the server answers a ping now. Blocking. */
	public boolean isConnectedWithCheckPackage() {
		return XmppUtil.ping(connection, TIMEOUT);
	}

	/**
	 * Makes sure every message the server holds for the account (those kept while offline come
	 * right after login) is stored, then broadcasts rick:message:history. Returns 31, or 32 when
	 * not connected. Blocking.
	 */
	public int getAllMessageOfUser() {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			return RESULT_FAIL;
		}
		joinGroups(conn);
		if (!XmppUtil.ping(conn, TIMEOUT)) {
			return RESULT_FAIL;
		}
		broadcast(NAMESPACE_HISTORY, "");
		context.sendBroadcast(new Intent(getCallbackBrocastActionOfMessageChange()));
		return RESULT_SUCCESS;
	}

	// ---- sending

	/** The chat with a user openid or a group id (entering the group's room); null when not logged in. */
	public Chat getChat(String peerOrGroupId) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated() || peerOrGroupId == null) {
			return null;
		}
		synchronized (chats) {
			if (chatsConnection != conn) {
				chats.clear();
				chatsConnection = conn;
			}
			Chat chat = chats.get(peerOrGroupId);
			if (chat == null) {
				String jid = peerOrGroupId + "@" + IM_DOMAIN;
				if (isGroup(peerOrGroupId)) {
					joinGroup(conn, peerOrGroupId);
					jid = peerOrGroupId + "@" + GROUP_DOMAIN;
				}
				chat = conn.getChatManager().createChat(jid, NO_LISTENER);
				chats.put(peerOrGroupId, chat);
			}
			return chat;
		}
	}

	public void sendText(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
		send(chat, dto, dto.getMessage(), listener);
	}

	public void sendImage(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
		sendFile(chat, dto, listener);
	}

	public void sendVoice(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
		sendFile(chat, dto, listener);
	}

	public void sendVcard(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
		send(chat, dto, dto.getMessage(), listener);
	}

	public void sendWap(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
		send(chat, dto, dto.getMessage(), listener);
	}

	/** Uploads the local file named by the message, then sends the URL the server gave it. */
	private void sendFile(Chat chat, MessageDto dto, IMBigDataTransListener listener) {
		String url = chat == null || !isConnected() ? null
				: HttpFile.upload(config.uploadUrl, new File(dto.getMessage()));
		if (url == null) {
			listener.onResult(RESULT_FAIL);
		} else {
			send(chat, dto, url, listener);
		}
	}

	/** Sends the body and reports success once the server has answered a ping sent after it. */
	private void send(Chat chat, MessageDto dto, String body, IMBigDataTransListener listener) {
		XMPPConnection conn = connection;
		boolean sent = false;
		if (chat != null && conn != null && conn.isAuthenticated()) {
			try {
				boolean group = chat.getParticipant().endsWith("@" + GROUP_DOMAIN);
				Message m = new Message(chat.getParticipant(), group ? Message.Type.groupchat
						: Message.Type.chat);
				if (!group) {
					m.setThread(chat.getThreadID());
				}
				m.setBody(body);
				if (dto.getSubject() != null && dto.getSubject().length() > 0) {
					m.setSubject(dto.getSubject());
				}
				m.setProperty("type", dto.getType());
				conn.sendPacket(m);
				sent = XmppUtil.ping(conn, TIMEOUT);
			} catch (Exception e) {
				Log.w("IMManager", "send failed: " + e);
			}
		}
		listener.onResult(sent ? RESULT_SUCCESS : RESULT_FAIL);
	}

	// ---- groups

	private boolean isGroup(String id) {
		IMAccount a = account;
		try {
			return a != null && IMDBService.getDBService(context).getGroupinfoDtoById(
					Long.parseLong(id), Long.parseLong(a.getUsername())) != null;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void joinGroups(XMPPConnection conn) {
		IMAccount a = account;
		try {
			for (GroupinfoDto group : IMDBService.getDBService(context).getGroups(
					Long.parseLong(a.getUsername()))) {
				joinGroup(conn, group.getGroupid() + "");
			}
		} catch (Exception e) {
			Log.w("IMManager", "joining groups: " + e);
		}
	}

	/** Enters the group's room, asking for no old messages (only new ones are stored). */
	private void joinGroup(XMPPConnection conn, String groupid) {
		Presence presence = new Presence(Presence.Type.available);
		presence.setTo(groupid + "@" + GROUP_DOMAIN + "/" + account.getUsername());
		presence.addExtension(new PacketExtension() {
			@Override
			public String getElementName() {
				return "x";
			}

			@Override
			public String getNamespace() {
				return "http://jabber.org/protocol/muc";
			}

			@Override
			public String toXML() {
				return "<x xmlns='http://jabber.org/protocol/muc'><history maxstanzas='0'/></x>";
			}
		});
		conn.sendPacket(presence);
	}

	// ---- receiving

	/** Stores an incoming message, fetches its file, tells the app and shows a notification. */
	private void receive(Message m) {
		IMAccount a = account;
		Object syst = m.getProperty("syst");
		if (a != null && syst != null) {
			// the server's notice that the account's friends changed: the app syncs on this action
			context.sendBroadcast(new Intent(getCallbackSystAction()).putExtra("NOTIFICATION_DATA", syst.toString()));
			return;
		}
		if (a == null || m.getBody() == null || m.getType() == Message.Type.error
				|| m.getFrom() == null) {
			return;
		}
		String fromuser = StringUtils.parseName(m.getFrom());
		String touser = a.getUsername();
		String groupid = null;
		if (m.getType() == Message.Type.groupchat) {
			groupid = fromuser;
			touser = groupid;
			fromuser = StringUtils.parseResource(m.getFrom());
			if (fromuser.length() == 0 || fromuser.equals(a.getUsername())) {
				return; // the room's own notices and the echo of our messages
			}
		}
		Object type = m.getProperty("type");
		MessageDto dto = new MessageDto(System.currentTimeMillis(), fromuser, touser,
				m.getSubject() == null ? "" : m.getSubject(), m.getBody(), 1,
				type instanceof Integer ? (Integer) type : 0, groupid);
		IMDBService.getDBService(context).saveMessageDtoWithId(dto);
		if (dto.getType() == 1 || dto.getType() == 2) {
			download(dto);
		}
		broadcast(NAMESPACE_CHAT, groupid != null ? groupid : fromuser);
		context.sendBroadcast(new Intent(getCallbackBrocastActionOfMessageChange()));
		notifyMessage(dto);
	}

	private void broadcast(String namespace, String chater) {
		context.sendBroadcast(new MessageData(namespace, chater).toIntent(getCallbackBrocastAction()));
	}

	private void notifyMessage(MessageDto dto) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean sound = isNotificationSoundEnabled(), vibrate = isNotificationVibrateEnabled();
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "rick_im_" + (sound ? "s" : "") + (vibrate ? "v" : "");
			NotificationChannel channel = new NotificationChannel(channelId, config.appName,
					NotificationManager.IMPORTANCE_DEFAULT);
			if (!sound) {
				channel.setSound(null, null);
			}
			channel.enableVibration(vibrate);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		String[] previews = { null, "[图片]", "[语音]", "[名片]", "[订阅信息]" };
		builder.setSmallIcon(config.notificationIcon).setContentTitle(config.appName)
				.setContentText(dto.getType() > 0 && dto.getType() < 5 ? previews[dto.getType()]
						: dto.getMessage())
				.setAutoCancel(true)
				.setDefaults((sound ? Notification.DEFAULT_SOUND : 0)
						| (vibrate ? Notification.DEFAULT_VIBRATE : 0));
		if (config.notificationActivity != null) {
			Intent intent = new Intent().setClassName(context, config.notificationActivity)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(NOTIFY_ID, builder.build());
	}

	// ---- files

	private File imDir() {
		File dir = new File(context.getFilesDir(), "im");
		dir.mkdirs();
		return dir;
	}

	/** Copies a picked file into the IM folder; returns the copy's path, or null. */
	public String moveFileToIM(String path) {
		try {
			File dest = new File(imDir(), System.currentTimeMillis() + "_" + new File(path).getName());
			InputStream in = new FileInputStream(path);
			OutputStream out = new FileOutputStream(dest);
			HttpFile.copy(in, out);
			in.close();
			out.close();
			return dest.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The download of an incoming image or voice message (type 3 when its file is there). A
	 * download not yet made, or failed or cut off earlier, starts (once per run) here.
	 */
	public DFile isDownLoaded(MessageDto dto) {
		DFile f = IMDBService.getDBService(context).getDFile(dto.getMessage());
		if (f == null || f.getType() != DFile.TYPE_DONE || !new File(f.getLocalFileUri()).exists()) {
			synchronized (downloadsStarted) {
				if (!downloadsStarted.contains(dto.getMessage())) {
					return download(dto);
				}
			}
		}
		return f;
	}

	private DFile download(final MessageDto dto) {
		final String url = dto.getMessage();
		synchronized (downloadsStarted) {
			downloadsStarted.add(url);
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		final File file = new File(imDir(), "dl_" + Integer.toHexString(url.hashCode())
				+ (dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : ""));
		final IMDBService db = IMDBService.getDBService(context);
		DFile running = new DFile(url, file.getAbsolutePath(), DFile.TYPE_RUNNING);
		db.saveDFile(running);
		fileExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = HttpFile.download(url, file);
				db.saveDFile(new DFile(url, file.getAbsolutePath(), ok ? DFile.TYPE_DONE : DFile.TYPE_FAILED));
				broadcast(NAMESPACE_DOWNLOADED, dto.getGroupid() != null ? dto.getGroupid() : dto.getFromuser());
			}
		});
		return running;
	}

	// ---- settings

	public String getCallbackBrocastAction() {
		return config.callbackBrocastAction;
	}

	public String getCallbackSystAction() {
		return config.callbackSystAction;
	}

	/** Sent when the unread count may have changed. */
	public String getCallbackBrocastActionOfMessageChange() {
		return config.callbackBrocastAction + ".message_change";
	}

	public boolean isNotificationSoundEnabled() {
		return prefs.getBoolean("notify_sound", true);
	}

	public void setNotificationSoundEnable(boolean enable) {
		prefs.edit().putBoolean("notify_sound", enable).commit();
	}

	public boolean isNotificationVibrateEnabled() {
		return prefs.getBoolean("notify_vibrate", true);
	}

	public void setNotificationVibrateEnable(boolean enable) {
		prefs.edit().putBoolean("notify_vibrate", enable).commit();
	}
}
