// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.dto;

/** One conversation of the account: the user or group, its latest message and unread count. */
public class IMContactHistoryModel {
	private boolean isGroup;
	private UserDto userDto;
	private GroupinfoDto groupInfo;
	private int unreadcount;
	private MessageDto lastMessage;

	public IMContactHistoryModel(boolean isGroup, UserDto userDto, GroupinfoDto groupInfo,
			int unreadcount, MessageDto lastMessage) {
		this.isGroup = isGroup;
		this.userDto = userDto;
		this.groupInfo = groupInfo;
		this.unreadcount = unreadcount;
		this.lastMessage = lastMessage;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public UserDto getUserDto() {
		return userDto;
	}

	public GroupinfoDto getGroupInfo() {
		return groupInfo;
	}

	public int getUnreadcount() {
		return unreadcount;
	}

	public MessageDto getLastMessage() {
		return lastMessage;
	}
}
