/*
 * Shows a splash screen whose progress bar is filled by a background task over about four seconds,
 * then opens WelcomeActivity and closes itself; Back cancels the task.
 */
package com.belbera.photo.blender;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.belbera.photo.blender.utils.ActivityHelper;

public class LoadingActivity extends Activity {
	ProgressTask loadTask;
	private ActivityHelper helper;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);
		
		helper = new ActivityHelper(this);
		progressBar = findViewById(R.id.testSummaryProgressBar);

		loadTask = new ProgressTask();
		loadTask.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// cancel(true) interrupts the sleeping task, which ends the wait early; a cancelled
		// AsyncTask skips onPostExecute, so WelcomeActivity is not opened.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	// Task to show progress for a short delay, then open the next activity
	public final class ProgressTask extends AsyncTask<Void, Integer, Void> {
		int progress = 0;

		public ProgressTask() {
		}

		@Override
		protected final Void doInBackground(Void... arg0) {
			return simulateProgress();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(values[0]);
		}

		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);

			Intent mainMenuIntent = new Intent(LoadingActivity.this,
					WelcomeActivity.class);
			startActivity(mainMenuIntent);
			helper.release();
			finish();
		}

		private Void simulateProgress() {
			try {
				// wait needs the task's own monitor, so the loop holds it; without it, wait throws
				// IllegalMonitorStateException.
				synchronized (this) {
					// There are five passes of 850 ms each, about 4.25 seconds, publishing 25, 50,
					// 75, 100 and 125.
					for (int i = 0; i <= 4; i++) {
						wait(850);
						publishProgress((i + 1) * 25);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
