/*
 * Each constructor fixes the entry's type, and isSame compares two entries by the one field that
 * matters for that type.
 */
package com.selnorio.client.model;

import cn.rick.core.util.store.SharedPreferencesDTO;

/**
 * One search history entry: a typed keyword (type 1), or a project picked from the suggestions
 * (type 2), which opens that project by id.
 */
public class SearchHistory extends SharedPreferencesDTO<SearchHistory> {

	public static final int TYPE_KEYWORD = 1;
	public static final int TYPE_HOUSE = 2;

	private String keyword;
	private String id;
	private int type;

	/**
	 * Leaves type at 0, which matches neither constant, so isSame compares such entries by keyword
	 * with other type-0 entries only.
	 */
	public SearchHistory() {
	}

	public SearchHistory(String keyword) {
		this.keyword = keyword;
		this.type = TYPE_KEYWORD;
	}

	public SearchHistory(String name, String pid) {
		this.keyword = name;
		this.id = pid;
		this.type = TYPE_HOUSE;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	/**
	 * Project entries are the same when their ids match, keyword entries when their keywords do.
	 */
	@Override
	public boolean isSame(SearchHistory o) {
		// A keyword entry and a project entry never match, even when they carry the same name.
		if (o == null || o.type != type) {
			return false;
		}
		String a = type == TYPE_HOUSE ? id : keyword;
		String b = type == TYPE_HOUSE ? o.id : o.keyword;
		// Two entries that both have null in the compared field count as the same.
		return a == null ? b == null : a.equals(b);
	}

}
