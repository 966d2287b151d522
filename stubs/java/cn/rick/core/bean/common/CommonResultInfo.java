// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.bean.common;

import cn.rick.core.bean.BaseBean;

/**
 * The server's reply envelope {"result":1|0,"msg":"...","data":...}; data is kept as JSON text
 * for the caller to parse.
 */
public class CommonResultInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int result;
	private String msg;
	private String data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
