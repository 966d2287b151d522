package com.selnorio.client.ui.house.location;

/**
 * 地图标记状态类
 */
public enum MarkerState {
	/** 默认状态 */
	NORMAL,
	/** 浏览状态 */
	READ,
	/** 选中状态 */
	PRESSED;
}
