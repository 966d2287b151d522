/*
 * Opens Android's share chooser with a text/plain ACTION_SEND intent. shareMessage only binds a
 * click listener that calls shareMessageDirect with the captured arguments. The values are
 * therefore fixed when the listener is set, not when it fires.
 */
package com.selnorio.client.ui.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

/**
 * Sharing through Android's chooser (ACTION_SEND): the title as subject, the text followed by the
 * link as body. The image URL is not sent, since a plain-text share carries no remote image.
 */
public class ShareOperation {

	/**
	 * Makes trigger open the share chooser.
	 */
	public static void shareMessage(final Activity activity, final View root, final String title, final String text,
			final String imageUrl, final String url, View trigger, final Application app,
			final CommonCallbackListener listener) {
		trigger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMessageDirect(activity, root, title, text, imageUrl, url, app, listener);
			}
		});
	}

	/**
	 * Opens the share chooser now. root, imageUrl, app and listener (always null) are not needed by
	 * the chooser.
	 */
	public static void shareMessageDirect(Activity activity, View root, String title, String text, String imageUrl,
			String url, Application app, CommonCallbackListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// A null or empty url leaves the body as the text alone; otherwise one space joins them,
		// e.g. text "Nice flat" and url u give "Nice flat u".
		intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : text + " " + url);
		// The title serves both as the mail-style subject and as the chooser's heading.
		activity.startActivity(Intent.createChooser(intent, title));
	}

}
