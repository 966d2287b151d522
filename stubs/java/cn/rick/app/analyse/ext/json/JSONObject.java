// Plain stand-in for the maker's analytics library cn.rick.app.analyse, written from its callers in
// this app: its JSON object is cn.rick.core's.
package cn.rick.app.analyse.ext.json;

import cn.rick.core.json.JSONException;

public class JSONObject extends cn.rick.core.json.JSONObject {

	public JSONObject(String json) throws JSONException {
		super(json);
	}
}
