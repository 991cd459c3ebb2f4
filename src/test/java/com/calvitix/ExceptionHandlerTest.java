/*
 * Checks ExceptionHandler under Robolectric. An uncaught exception is appended to crashlog.txt in
 * the app's cache folder, with a versionCode line and the stack trace, and is then passed on to
 * the default handler that was in place when the handler was built. A second test checks that the
 * storage-permission check tracks the grant.
 */
package com.calvitix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void reportIsAppendedThenHandedToThePreviousHandler() throws Exception {
		// The real default handler is restored in finally so that the fake one cannot leak into
		// other tests.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] forwarded = new Throwable[1];
		// The fake handler is set before the ExceptionHandler is built, because the test expects
		// it to forward to whichever default was installed at that time.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded[0] = e);
		try {
			ExceptionHandler handler = new ExceptionHandler(app, "/sdcard");
			RuntimeException boom = new RuntimeException("boom");
			handler.uncaughtException(Thread.currentThread(), boom);
			// Reporting twice makes the log hold "boom" at two positions, which the lastIndexOf
			// check below uses to prove the file is appended to rather than overwritten.
			handler.uncaughtException(Thread.currentThread(), boom);

			String log = new String(Files.readAllBytes(new File(app.getCacheDir(), "crashlog.txt").toPath()));
			assertTrue(log.contains("versionCode: "));
			assertTrue(log.contains("java.lang.RuntimeException: boom"));
			assertTrue(log.indexOf("boom") != log.lastIndexOf("boom"));
			assertSame(boom, forwarded[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void storagePermissionFollowsTheGrant() {
		ExceptionHandler handler = new ExceptionHandler(app, "/sdcard");
		// Robolectric starts with no permissions granted, so the check must be false until the
		// grant.
		assertFalse(handler.isStoragePermissionGranted());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(handler.isStoragePermissionGranted());
	}
}
