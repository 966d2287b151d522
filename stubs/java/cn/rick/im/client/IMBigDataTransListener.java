// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client;

/** Told the outcome of a send: IMManager.RESULT_SUCCESS (31) or RESULT_FAIL (32). Any thread. */
public interface IMBigDataTransListener {
	void onResult(int result);
}
