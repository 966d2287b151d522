// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.dto;

import java.io.Serializable;

/** Who a chat screen talks to: a user, or a group. */
public class IMInfoDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean isGroup;
	private UserDto userDto;
	private GroupinfoDto groupinfoDto;

	public IMInfoDto(boolean isGroup, UserDto userDto, GroupinfoDto groupinfoDto) {
		this.isGroup = isGroup;
		this.userDto = userDto;
		this.groupinfoDto = groupinfoDto;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public UserDto getUserDto() {
		return userDto;
	}

	public GroupinfoDto getGroupinoDto() {
		return groupinfoDto;
	}
}
