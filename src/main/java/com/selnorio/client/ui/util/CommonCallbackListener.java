/*
 * Callback through which a finished task hands its CommonResultInfo back to the caller.
 */
package com.selnorio.client.ui.util;

import cn.rick.core.bean.common.CommonResultInfo;

/**
 * Told the outcome of a task; result 1 is success.
 */
public interface CommonCallbackListener {

	void callback(CommonResultInfo result);

}
