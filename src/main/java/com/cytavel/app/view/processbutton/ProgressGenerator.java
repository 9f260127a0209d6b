/*
 * Moves a ProcessButton's progress up by 10 after each random delay of 0 to 2999 ms, on the looper
 * of the thread that called start, and calls the listener once it reaches 100.
 */
package com.cytavel.app.view.processbutton;

import android.os.Handler;

import java.util.Random;

public class ProgressGenerator {

	private OnCompleteListener mListener;
	private int mProgress;
	private Random random = new Random();

	public interface OnCompleteListener {
		public void onComplete();
	}

	public ProgressGenerator(OnCompleteListener listener) {
		mListener = listener;
	}

	public void start(final ProcessButton button) {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgress += 10;
				button.setProgress(mProgress);
				// Progress is never reset, so a second start continues from the last value.
				if(mProgress < 100) {
					handler.postDelayed(this, generateDelay());
				} else {
					mListener.onComplete();
				}
			}
		}, generateDelay());
	}

	private int generateDelay() {
		return random.nextInt(3000);
	}
}
