// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.bean;

/**
 * The newest published version, as the server's "common.update" gives it in data:
 * {"version":"1.2","url":"http://.../app.apk","desc":"what is new"}.
 */
public class VersionInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String version;
	private String url;
	private String desc;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
