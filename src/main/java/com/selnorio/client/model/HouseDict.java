/*
 * Read-only holder of one key, one label and a list of second-level choices. conds is null when
 * never assigned, and checked stays false because no setter exists here.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

/**
 * One condition group of the search dictionary (region, price, type, order...): dkey is the
 * request key, dvalue its label and conds its choices. checked is local state of the metro list.
 */
public class HouseDict extends BaseBean {

	private String dkey;
	private String dvalue;
	private List<HouseSecondConditionDict> conds;
	private boolean checked;

	public String getDkey() {
		return dkey;
	}

	public String getDvalue() {
		return dvalue;
	}

	public List<HouseSecondConditionDict> getConds() {
		return conds;
	}

	public boolean isChecked() {
		return checked;
	}

}
