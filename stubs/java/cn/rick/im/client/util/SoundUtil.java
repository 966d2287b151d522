// Replacement of the maker's IM client library cn.rick.im.client, written from its callers in this app.
package cn.rick.im.client.util;

import android.media.MediaRecorder;
import android.util.Log;

/** Records a voice message from the microphone into an AMR (narrow band) file. */
public class SoundUtil {
	private MediaRecorder recorder;

	public void start(String path) {
		stop();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.w("SoundUtil", "cannot record: " + e);
			release();
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				// stopped before any sound was taken
			}
			release();
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/** The loudness since the last call, 0 to about 12 (the recorder's 0-32767 over 2700). */
	public double getAmplitude() {
		try {
			return recorder == null ? 0 : recorder.getMaxAmplitude() / 2700.0;
		} catch (Exception e) {
			return 0;
		}
	}
}
