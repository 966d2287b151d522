/*
 * Abstract base that requires subclasses to expose a long dateline, both readable and writable,
 * and nothing else.
 */
package com.selnorio.client.ui.im.model;

import cn.rick.core.bean.BaseBean;

/**
 * One change of the IM sync feed; changes are applied in dateline order.
 */
public abstract class BaseSyncBean extends BaseBean {

	public abstract long getDateline();

	public abstract void setDateline(long dateline);

}
