// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.rick.im.client.IMAccount;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMContactHistoryModel;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.dto.UserDto;
import cn.rick.updown.download.DFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The IM client's SQLite store. Every row belongs to an owner, the openid of the account it was
 * stored for. A one-to-one message keeps its peer (the other openid); a group message its groupid.
 * Lists of messages are oldest first.
 */
public class IMDBService extends SQLiteOpenHelper {
	private static final String MSG_COLUMNS = "id,starttime,fromuser,touser,subject,message,status,type,groupid";
	private static final String ONE_TO_ONE = "owner=? AND groupid IS NULL AND peer=?";

	private static IMDBService instance;
	private final Context context;

	private IMDBService(Context context) {
		super(context, "rick_im.db", null, 1);
		this.context = context;
	}

	public static synchronized IMDBService getDBService(Context ctx) {
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (instance == null || instance.context != app) {
			instance = new IMDBService(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, peer TEXT,"
				+ " groupid TEXT, starttime INTEGER, fromuser TEXT, touser TEXT, subject TEXT,"
				+ " message TEXT, status INTEGER, type INTEGER, isread INTEGER)");
		db.execSQL("CREATE INDEX message_chat ON message (owner, peer, starttime)");
		db.execSQL("CREATE INDEX message_group ON message (groupid, starttime)");
		db.execSQL("CREATE TABLE user (openid INTEGER, owner INTEGER, type INTEGER, nickname TEXT,"
				+ " remarkname TEXT, face TEXT, PRIMARY KEY (openid, owner))");
		db.execSQL("CREATE TABLE groupinfo (groupid INTEGER, owner INTEGER, groupname TEXT, face TEXT,"
				+ " PRIMARY KEY (groupid, owner))");
		db.execSQL("CREATE TABLE synctime (owner INTEGER PRIMARY KEY, synctime INTEGER)");
		db.execSQL("CREATE TABLE download (url TEXT PRIMARY KEY, path TEXT, type INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ---- messages

	/**
	 * Stores a message for the current IM account (for its sender when no account is set): a
	 * message from the owner is read, one from anybody else unread. Returns the new row id.
	 */
	public int saveMessageDtoWithId(MessageDto dto) {
		IMManager manager = IMManager.getIMManager();
		IMAccount account = manager == null ? null : manager.getPullAccount();
		String owner = account != null ? account.getUsername() : dto.getFromuser();
		boolean fromMe = owner.equals(dto.getFromuser());
		ContentValues v = new ContentValues();
		v.put("owner", owner);
		v.put("peer", dto.getGroupid() != null ? null : fromMe ? dto.getTouser() : dto.getFromuser());
		v.put("groupid", dto.getGroupid());
		v.put("starttime", dto.getStarttime());
		v.put("fromuser", dto.getFromuser());
		v.put("touser", dto.getTouser());
		v.put("subject", dto.getSubject());
		v.put("message", dto.getMessage());
		v.put("status", dto.getStatus());
		v.put("type", dto.getType());
		v.put("isread", fromMe ? 1 : 0);
		int id = (int) getWritableDatabase().insert("message", null, v);
		dto.setId(id);
		return id;
	}

	public void updateSendMessageStatus(MessageDto dto, int status) {
		dto.setStatus(status);
		ContentValues v = new ContentValues();
		v.put("status", status);
		getWritableDatabase().update("message", v, "id=?", new String[] { dto.getId() + "" });
	}

	/** The newest limit messages with peer (sent before the given time if it is not 0, skipping offset), oldest first. */
	public LinkedList<MessageDto> getMessageDtos(String peer, String me, long before, int offset, int limit) {
		return newest(ONE_TO_ONE, new String[] { me, peer }, before, offset, limit);
	}

	public LinkedList<MessageDto> getMessageDtos(String groupid, long before, int offset, int limit) {
		return newest("groupid=?", new String[] { groupid }, before, offset, limit);
	}

	private LinkedList<MessageDto> newest(String where, String[] args, long before, int offset, int limit) {
		if (before > 0) {
			where += " AND starttime<" + before;
		}
		LinkedList<MessageDto> list = new LinkedList<MessageDto>();
		Cursor c = getReadableDatabase().query("message", MSG_COLUMNS.split(","), where, args,
				null, null, "starttime DESC, id DESC", offset + "," + limit);
		while (c.moveToNext()) {
			list.addFirst(toMessage(c));
		}
		c.close();
		return list;
	}

	/** Messages with peer newer than starttime, oldest first. */
	public List<MessageDto> getMessageDtosAdds(String peer, String me, long starttime) {
		return messages(ONE_TO_ONE + " AND starttime>?", new String[] { me, peer, starttime + "" });
	}

	public List<MessageDto> getMessageDtosAdds(String groupid, long starttime) {
		return messages("groupid=? AND starttime>?", new String[] { groupid, starttime + "" });
	}

	private List<MessageDto> messages(String where, String[] args) {
		List<MessageDto> list = new ArrayList<MessageDto>();
		Cursor c = getReadableDatabase().query("message", MSG_COLUMNS.split(","), where, args,
				null, null, "starttime, id");
		while (c.moveToNext()) {
			list.add(toMessage(c));
		}
		c.close();
		return list;
	}

	private static MessageDto toMessage(Cursor c) {
		MessageDto dto = new MessageDto(c.getLong(1), c.getString(2), c.getString(3), c.getString(4),
				c.getString(5), c.getInt(6), c.getInt(7), c.getString(8));
		dto.setId(c.getInt(0));
		return dto;
	}

	public void setMessageReaded(String peer, String me) {
		markRead(ONE_TO_ONE, new String[] { me, peer });
	}

	public void setMessageReaded(String groupid) {
		markRead("groupid=?", new String[] { groupid });
	}

	private void markRead(String where, String[] args) {
		ContentValues v = new ContentValues();
		v.put("isread", 1);
		getWritableDatabase().update("message", v, where + " AND isread=0", args);
	}

	public int getMessageCountByFromUser(String peer, String me) {
		return count(ONE_TO_ONE + " AND fromuser=peer", new String[] { me, peer });
	}

	public int getUnreadMessageCountByFromUser(String peer, String me) {
		return count(ONE_TO_ONE + " AND fromuser=peer AND isread=0", new String[] { me, peer });
	}

	public int getUnreadMessageCount(String me) {
		return count("owner=? AND isread=0", new String[] { me });
	}

	private int count(String where, String[] args) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE " + where, args);
		int n = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return n;
	}

	public void removeMessageOfUser(String peer, String me) {
		getWritableDatabase().delete("message", ONE_TO_ONE, new String[] { me, peer });
	}

	public void removeMessageOfGroup(String groupid) {
		getWritableDatabase().delete("message", "groupid=?", new String[] { groupid });
	}

	// ---- conversations

	/** One row per user (system accounts left out) or group that me has messages with. */
	public List<IMContactHistoryModel> getContactHistory(String me) {
		Map<String, MessageDto> last = new LinkedHashMap<String, MessageDto>();
		Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
		Cursor c = getReadableDatabase().query("message", (MSG_COLUMNS + ",peer,isread").split(","),
				"owner=?", new String[] { me }, null, null, "starttime, id");
		while (c.moveToNext()) {
			String key = c.isNull(8) ? "u" + c.getString(9) : "g" + c.getString(8);
			last.put(key, toMessage(c));
			Integer n = unread.get(key);
			unread.put(key, (n == null ? 0 : n) + (c.getInt(10) == 0 ? 1 : 0));
		}
		c.close();
		List<IMContactHistoryModel> list = new ArrayList<IMContactHistoryModel>();
		long owner = Long.parseLong(me);
		for (Map.Entry<String, MessageDto> e : last.entrySet()) {
			try {
				long id = Long.parseLong(e.getKey().substring(1));
				if (e.getKey().startsWith("g")) {
					GroupinfoDto group = getGroupinfoDtoById(id, owner);
					list.add(new IMContactHistoryModel(true, null, group != null ? group
							: new GroupinfoDto(id, id + "", null), unread.get(e.getKey()), e.getValue()));
				} else {
					UserDto user = getUserByOpenid(id, owner);
					if (user == null || (user.getType() != 1 && user.getType() != 2)) {
						list.add(new IMContactHistoryModel(false, user != null ? user
								: new UserDto(id, 0, null, null, null), null, unread.get(e.getKey()),
								e.getValue()));
					}
				}
			} catch (NumberFormatException ex) {
				// not an openid or group id of this app
			}
		}
		return list;
	}

	/** The system accounts (types 1 and 2) of me; type 1 only once it has a message. */
	public List<IMContactHistoryModel> getContatHistorySys(String me) {
		List<IMContactHistoryModel> list = new ArrayList<IMContactHistoryModel>();
		for (UserDto user : users("owner=? AND type IN (1,2)", new String[] { me })) {
			LinkedList<MessageDto> last = getMessageDtos(user.getOpenid() + "", me, 0, 0, 1);
			if (!last.isEmpty() || user.getType() == 2) {
				list.add(new IMContactHistoryModel(false, user, null,
						getUnreadMessageCountByFromUser(user.getOpenid() + "", me),
						last.isEmpty() ? null : last.getFirst()));
			}
		}
		return list;
	}

	// ---- users and groups of an owner

	/** The system accounts every user has: 1 system messages, 2 customer service. */
	public void initSysUsers(long owner) {
		insert("user", userValues(new UserDto(1, 1, "系统消息", null, null), owner), SQLiteDatabase.CONFLICT_IGNORE);
		insert("user", userValues(new UserDto(2, 2, "在线客服", "在线客服", null), owner), SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** The owner's contact with this openid, or null. */
	public UserDto getUserByOpenid(long openid, long owner) {
		List<UserDto> users = users("openid=? AND owner=?", new String[] { openid + "", owner + "" });
		return users.isEmpty() ? null : users.get(0);
	}

	private List<UserDto> users(String where, String[] args) {
		List<UserDto> list = new ArrayList<UserDto>();
		Cursor c = getReadableDatabase().query("user", new String[] { "openid", "type", "nickname",
				"remarkname", "face" }, where, args, null, null, "type, openid");
		while (c.moveToNext()) {
			list.add(new UserDto(c.getLong(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		return list;
	}

	public void saveUser(UserDto user, long owner) {
		insert("user", userValues(user, owner), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateUser(UserDto user, long owner) {
		saveUser(user, owner);
	}

	public void deleteUser(UserDto user, long owner) {
		getWritableDatabase().delete("user", "openid=? AND owner=?",
				new String[] { user.getOpenid() + "", owner + "" });
	}

	private static ContentValues userValues(UserDto user, long owner) {
		ContentValues v = new ContentValues();
		v.put("openid", user.getOpenid());
		v.put("owner", owner);
		v.put("type", user.getType());
		v.put("nickname", user.getNickname());
		v.put("remarkname", user.getRemarkname());
		v.put("face", user.getFace());
		return v;
	}

	public GroupinfoDto getGroupinfoDtoById(long groupid, long owner) {
		List<GroupinfoDto> groups = getGroups("groupid=? AND owner=?", new String[] { groupid + "", owner + "" });
		return groups.isEmpty() ? null : groups.get(0);
	}

	/** The groups of an owner. */
	public List<GroupinfoDto> getGroups(long owner) {
		return getGroups("owner=?", new String[] { owner + "" });
	}

	private List<GroupinfoDto> getGroups(String where, String[] args) {
		List<GroupinfoDto> list = new ArrayList<GroupinfoDto>();
		Cursor c = getReadableDatabase().query("groupinfo", new String[] { "groupid", "groupname", "face" },
				where, args, null, null, "groupid");
		while (c.moveToNext()) {
			list.add(new GroupinfoDto(c.getLong(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}

	public void saveGroup(GroupinfoDto group, long owner) {
		ContentValues v = new ContentValues();
		v.put("groupid", group.getGroupid());
		v.put("owner", owner);
		v.put("groupname", group.getGroupname());
		v.put("face", group.getFace());
		insert("groupinfo", v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateGroup(GroupinfoDto group, long owner) {
		saveGroup(group, owner);
	}

	public void deleteGroup(GroupinfoDto group, long owner) {
		getWritableDatabase().delete("groupinfo", "groupid=? AND owner=?",
				new String[] { group.getGroupid() + "", owner + "" });
	}

	// ---- sync time and downloads

	/** The dateline of the last applied sync entry of the owner, 0 if none. */
	public long getLastSynctime(long owner) {
		Cursor c = getReadableDatabase().query("synctime", new String[] { "synctime" }, "owner=?",
				new String[] { owner + "" }, null, null, null);
		long t = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return t;
	}

	/** Stores the time (the row is written whether or not isUpdate says one exists). */
	public void updateLastSynctime(long dateline, boolean isUpdate, long owner) {
		ContentValues v = new ContentValues();
		v.put("owner", owner);
		v.put("synctime", dateline);
		insert("synctime", v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public DFile getDFile(String url) {
		Cursor c = getReadableDatabase().query("download", new String[] { "path", "type" }, "url=?",
				new String[] { url }, null, null, null);
		DFile f = c.moveToFirst() ? new DFile(url, c.getString(0), c.getInt(1)) : null;
		c.close();
		return f;
	}

	public void saveDFile(DFile f) {
		ContentValues v = new ContentValues();
		v.put("url", f.getUrl());
		v.put("path", f.getLocalFileUri());
		v.put("type", f.getType());
		insert("download", v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private void insert(String table, ContentValues v, int conflict) {
		getWritableDatabase().insertWithOnConflict(table, null, v, conflict);
	}
}
