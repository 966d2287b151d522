/*
 * CountDownTimer bound to one Button: start is inherited, onTick disables the button on every
 * tick, and onFinish re-enables it.
 */
package com.selnorio.client.tools;

import android.os.CountDownTimer;
import android.widget.Button;

import com.selnorio.client.R;

/**
 * Countdown shown on the "get verification code" button: while it runs the button is disabled and
 * shows the seconds left; at the end, or when onFinish is called directly after a failed request,
 * the button is enabled again.
 */
public class VerifyCodeCount extends CountDownTimer {

	private Button button;

	public VerifyCodeCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Rounds up so the label never shows 0 while time remains: 59001 ms gives 60, and 58999
		// gives 59.
		button.setText((millisUntilFinished + 999) / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		// Stops the timer when onFinish is called by hand mid-count; after a natural finish it has
		// no effect.
		cancel();
		button.setEnabled(true);
		button.setText(R.string.text_reset_verifycode);
	}

}
