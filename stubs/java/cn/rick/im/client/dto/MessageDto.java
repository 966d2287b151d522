// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.dto;

import java.io.Serializable;

/**
 * One chat message. message holds the text (type 0), the local path of an outgoing image or
 * voice file or the URL of an incoming one (types 1, 2), or the JSON of a card (3) or of link
 * cards (4). status: 1 sent, 11 sending, 12 failed. subject "1" marks a system message.
 * touser is the peer's openid, or the group id in a group chat, where groupid is set too.
 */
public class MessageDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private long starttime;
	private String fromuser;
	private String touser;
	private String subject;
	private String message;
	private int status;
	private int type;
	private String groupid;

	public MessageDto(long starttime, String fromuser, String touser,
			String subject, String message, int status, int type, String groupid) {
		this.starttime = starttime;
		this.fromuser = fromuser;
		this.touser = touser;
		this.subject = subject;
		this.message = message;
		this.status = status;
		this.type = type;
		this.groupid = groupid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getStarttime() {
		return starttime;
	}

	public String getFromuser() {
		return fromuser;
	}

	public String getTouser() {
		return touser;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public String getGroupid() {
		return groupid;
	}
}
