/*
 * Checks ExamplesActivity under Robolectric. The list has one row per file in the htmlExamples
 * assets. Clicking a row finishes the activity with RESULT_OK and that file's full text in the
 * "result" extra. Abort finishes it with RESULT_CANCELED and no extra.
 */
package com.calvitix.livehtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ExamplesActivityTest {

	@Test
	public void clickOnAnExampleReturnsItsContent() throws Exception {
		ExamplesActivity activity = Robolectric.setupActivity(ExamplesActivity.class);
		String[] files = activity.getAssets().list("htmlExamples");
		ListView lv = (ListView)activity.findViewById(R.id.listview);
		assertEquals(files.length, lv.getAdapter().getCount());

		InputStream in = activity.getAssets().open("htmlExamples/" + files[1]);
		// The "\\A" delimiter makes the whole stream a single token. Using files[1] requires at
		// least two example assets.
		String content = new Scanner(in).useDelimiter("\\A").next();
		shadowOf(lv).performItemClick(1);

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(content, shadow.getResultIntent().getStringExtra("result"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void abortReturnsCanceledWithoutResult() {
		ExamplesActivity activity = Robolectric.setupActivity(ExamplesActivity.class);
		// abort takes a View only to serve as a click handler, so null is accepted.
		activity.abort(null);

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		Intent data = shadow.getResultIntent();
		assertFalse(data.hasExtra("result"));
		assertTrue(activity.isFinishing());
	}
}
