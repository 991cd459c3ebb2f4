/*
 * Drives MainActivity under Robolectric. Typed text reaches the WebView after the editor's 100 ms
 * delay. An examples result changes the editor only when it is RESULT_OK. With storage permission
 * granted, Open lists folders, "..", then files, descends into folders and loads a chosen file.
 * Without the permission it only sends the request.
 */
package com.calvitix.livehtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.calvitix.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit builds a new test object per test, so each test starts with a freshly created
	 * activity.
	 */
	private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	private final Editor editor = (Editor)activity.findViewById(R.id.editor);

	/** Clicks the row named name, then returns the list of the newest dialog. */
	private static ListView pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Option)list.getAdapter().getItem(i)).getName().equals(name)) {
				shadowOf(list).performItemClick(i);
				// The main looper is idled so that the dialog opened by the click is shown before
				// the newest dialog is fetched.
				shadowOf(Looper.getMainLooper()).idle();
				return ((AlertDialog)ShadowAlertDialog.getLatestDialog()).getListView();
			}
		}
		// Failing with the missing name makes an absent row easy to spot.
		throw new AssertionError(name + " is not listed");
	}

	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(((Option)list.getAdapter().getItem(i)).getName()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void typedHtmlReachesThePreviewAndExamplesLandInTheEditor() {
		// onCreate has already made the crash handler the default one.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		editor.getText().append("<h1>Hi</h1>");
		// 100 ms matches the editor's notice delay, so the preview has been loaded by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		WebView preview = (WebView)activity.findViewById(R.id.preview);
		assertEquals("<h1>Hi</h1>", shadowOf(preview).getLastLoadDataWithBaseURL().data);

		activity.examples(null);
		ShadowActivity shadow = shadowOf(activity);
		Intent started = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ExamplesActivity.class.getName(), started.getComponent().getClassName());
		// A canceled reply leaves the typed text in place.
		shadow.receiveResult(started, Activity.RESULT_CANCELED, new Intent());
		assertEquals("<h1>Hi</h1>", editor.getText().toString());
		shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", "<b>x</b>"));
		assertEquals("<b>x</b>", editor.getText().toString());
	}

	@Test
	public void openListsFoldersAndLoadsAFile() throws Exception {
		// The permission is granted first; without it open would only request it.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File root = Environment.getExternalStorageDirectory();
		new File(root, "sub/inner").mkdirs();
		FileWriter out = new FileWriter(new File(root, "page.html"));
		out.write("<p>page</p>");
		out.close();

		activity.open(null);
		ListView list = ((AlertDialog)ShadowAlertDialog.getLatestDialog()).getListView();
		// The Robolectric storage root has a parent, so ".." sits between the folder and the file.
		assertEquals("sub .. page.html", names(list));
		assertEquals("inner ..", names(pick(list, "sub")));
		// The root list is clicked again, so the file is loaded from the first dialog, not from
		// the sub listing.
		pick(list, "page.html");
		assertEquals("<p>page</p>", editor.getText().toString());
	}

	@Test
	public void openWithoutPermissionAsksForItAndListsNothing() {
		activity.open(null);
		// No dialog was opened, so the permission request is the only effect.
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}
}
