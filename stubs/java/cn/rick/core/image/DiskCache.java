// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.image;

import cn.rick.core.http.MD5Util;
import cn.rick.core.util.FileUtil;

import java.io.File;

/**
 * Files kept in one folder under the MD5 of their key (the image loader keys them by URL).
 */
public class DiskCache {

	private final File dir;

	public DiskCache(File dir) {
		this.dir = dir;
	}

	/** Where the entry for key is (or would be) kept; the folder is created if missing. */
	public File getFile(String key) {
		dir.mkdirs();
		return new File(dir, MD5Util.GetMD5Code(key));
	}

	/** Deletes every entry. */
	public void clear() {
		FileUtil.deleteContents(dir);
	}
}
