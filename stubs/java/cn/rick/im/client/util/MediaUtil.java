// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.util;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;

/** Voice message length and playback (one at a time). */
public class MediaUtil {
	private static MediaUtil instance;
	private MediaPlayer player;

	public static synchronized MediaUtil getInstance() {
		if (instance == null) {
			instance = new MediaUtil();
		}
		return instance;
	}

	/** The length of the audio file in milliseconds, 0 if it can't be read. */
	public long getDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? 0 : Long.parseLong(d);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to free
			}
		}
	}

	/** Plays the file, stopping any voice still playing; listener is told when it ends or fails. */
	public synchronized void playVoice(String path, final MediaPlayer.OnCompletionListener listener) {
		stop();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		try {
			mp.setDataSource(path);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer p) {
					release(mp);
					listener.onCompletion(p);
				}
			});
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			Log.w("MediaUtil", "cannot play " + path + ": " + e);
			release(mp);
			listener.onCompletion(mp);
		}
	}

	private synchronized void stop() {
		if (player != null) {
			release(player);
		}
	}

	private synchronized void release(MediaPlayer mp) {
		mp.release();
		if (player == mp) {
			player = null;
		}
	}
}
