// Replacement of the maker's up/download library cn.rick.updown, written from its callers in this app.
package cn.rick.updown.download;

/** The download of one remote file into a local one. type: 2 running, 3 done, 4 failed. */
public class DFile {
	public static final int TYPE_RUNNING = 2;
	public static final int TYPE_DONE = 3;
	public static final int TYPE_FAILED = 4;

	private String url;
	private String localFileUri;
	private int type;

	public DFile(String url, String localFileUri, int type) {
		this.url = url;
		this.localFileUri = localFileUri;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public String getLocalFileUri() {
		return localFileUri;
	}

	public int getType() {
		return type;
	}
}
