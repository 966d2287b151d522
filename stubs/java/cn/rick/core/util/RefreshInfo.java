// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import cn.rick.core.constant.CorePreferences;

/**
 * Paging state of a list screen: refresh = reload from the first page (true) or load the next
 * one (false); page = the page the next request asks for, from 1; avgpage = rows per page.
 */
public class RefreshInfo {

	public boolean refresh = true;
	public int page = 1;
	private int avgpage = CorePreferences.avgpage;

	public int getAvgpage() {
		return avgpage;
	}

	public void setAvgpage(int avgpage) {
		this.avgpage = avgpage;
	}
}
