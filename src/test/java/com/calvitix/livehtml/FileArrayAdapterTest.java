/*
 * Checks how FileArrayAdapter draws Option rows. Name and data fill the two text views. The icon
 * follows the row: a folder gets folder, ".." gets back32, a name ending in .PDF gets pdf, and an
 * unknown extension gets whitepage32. Only page.HTML, of the names asserted, gets view type 1.
 */
package com.calvitix.livehtml;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileArrayAdapterTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final FileArrayAdapter adapter = new FileArrayAdapter(context, R.layout.file_view, Arrays.asList(
			new Option("src", context.getString(R.string.folder), "/sd/src", true),
			new Option("..", context.getString(R.string.parentDirectory), "/", true),
			new Option("REPORT.PDF", "12 bytes", "/sd/REPORT.PDF", false),
			new Option("notes.xyz", "3 bytes", "/sd/notes.xyz", false),
			new Option("page.HTML", "7 bytes", "/sd/page.HTML", false)));

	private int iconOf(int position) {
		View row = adapter.getView(position, null, null);
		// getCreatedFromResId names the drawable resource the icon was loaded from, so icons are
		// compared by resource id.
		return shadowOf(((ImageView)row.findViewById(R.id.img1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowShowsNameDataAndIconByRule() {
		View row = adapter.getView(2, null, null);
		assertEquals("REPORT.PDF", ((TextView)row.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("12 bytes", ((TextView)row.findViewById(R.id.TextView02)).getText().toString());

		assertEquals(R.drawable.folder, iconOf(0));
		assertEquals(R.drawable.back32, iconOf(1));
		// The uppercase REPORT.PDF still gets the pdf icon, so the extension match ignores case.
		assertEquals(R.drawable.pdf, iconOf(2));
		assertEquals(R.drawable.whitepage32, iconOf(3));
	}

	@Test
	public void onlyHtmlNamesHaveViewType1() {
		assertEquals(0, adapter.getItemViewType(0));
		assertEquals(0, adapter.getItemViewType(2));
		// The uppercase page.HTML gets type 1, while the folder at 0 and the PDF at 2 get 0.
		assertEquals(1, adapter.getItemViewType(4));
	}
}
