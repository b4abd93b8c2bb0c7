/*
 * Tests LoadingActivity's loadTask, which runs on a real background thread. The await helper polls
 * until the task reaches FINISHED while running the main looper. One test checks that the bar
 * fills and WelcomeActivity opens; the other checks that Back cancels the task and opens nothing.
 */
package com.belbera.photo.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/** Waits for the task's background part, running the main looper as it posts. */
	static void await(AsyncTask<?, ?, ?> task) throws InterruptedException {
		// It gives up after 1000 polls of 10 ms, about 10 s, and the asserts then report the
		// failure.
		for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			// Progress updates and the task's final callbacks are posted to the main looper, so
			// they run only when it idles.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void barFillsThenWelcomeOpens() throws Exception {
		final LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		await(activity.loadTask);

		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.testSummaryProgressBar)).getProgress());
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backCancelsLoading() throws Exception {
		final LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		activity.onBackPressed();
		// A cancelled task still reaches FINISHED once its cancel callback has run on the main
		// looper, so this wait ends.
		await(activity.loadTask);

		assertTrue(activity.loadTask.isCancelled());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
