/*
 * Checks the editor's behaviour. It colours tags, attributes, numbers and comments, and paints a
 * hex colour's '#' with that colour. It marks an error line with a background. Enter copies the
 * line's indent, and a tab replaces the selection. Listeners are told at once about loads and 100
 * ms after typing.
 */
package com.calvitix.livehtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * The editor is built on the application context alone, with no activity around it.
	 */
	private final Editor editor = new Editor(RuntimeEnvironment.getApplication());

	private int color(int id) {
		return editor.getContext().getColor(id);
	}

	/**
	 * Matches only a span with exactly these bounds and this colour, so a wider or narrower span
	 * does not count.
	 */
	private boolean hasForeground(int start, int end, int color) {
		Editable e = editor.getText();
		for (ForegroundColorSpan s : e.getSpans(start, end, ForegroundColorSpan.class)) {
			if (s.getForegroundColor() == color && e.getSpanStart(s) == start && e.getSpanEnd(s) == end) return true;
		}
		return false;
	}

	/**
	 * Returns 0 when no background span has exactly these bounds.
	 */
	private int background(int start, int end) {
		Editable e = editor.getText();
		for (BackgroundColorSpan s : e.getSpans(start, end, BackgroundColorSpan.class)) {
			if (e.getSpanStart(s) == start && e.getSpanEnd(s) == end) return s.getBackgroundColor();
		}
		return 0;
	}

	/**
	 * Loads text, inserts a newline right after the first occurrence of before, and returns the
	 * edited text. For "x\n  foo bar" with "foo " the newline goes at offset 8, and the editor's
	 * indent turns the result into "x\n  foo \n  bar".
	 */
	private String typeEnter(String text, String before) {
		editor.setTextHighlighted(text);
		int at = text.indexOf(before) + before.length();
		editor.getText().replace(at, at, "\n");
		return editor.getText().toString();
	}

	@Test
	public void highlightsTagsAttributesNumbersCommentsAndHexColors() {
		String html = "<p style=\"color:#ff0000\">12</p><!-- c -->";
		editor.setTextHighlighted(html);
		// The '>' of the opening tag is at index 24, so tagEnd is 25. "style" spans 3..8, and "12"
		// spans 25..27.
		int tagEnd = html.indexOf('>') + 1;
		assertTrue(hasForeground(0, tagEnd, color(R.color.syntax_keyword)));
		assertTrue(hasForeground(3, 8, color(R.color.syntax_builtin)));
		assertTrue(hasForeground(tagEnd, tagEnd + 2, color(R.color.syntax_number)));
		assertTrue(hasForeground(html.indexOf("<!--"), html.length(), color(R.color.syntax_comment)));
		int hash = html.indexOf('#');
		assertEquals(Color.rgb(255, 0, 0), background(hash, hash + 1));

		// A three-digit colour doubles each digit, so a, b and c become aa=170, bb=187 and cc=204.
		assertEquals(Color.rgb(170, 187, 204), Editor.hex2Rgb("#abc"));
		assertEquals(Color.rgb(16, 32, 48), Editor.hex2Rgb("#102030"));
	}

	@Test
	public void errorLineGetsTheErrorBackground() {
		editor.setTextHighlighted("a\nb\nc\n");
		editor.setErrorLine(2);
		editor.updateHighlighting();
		assertEquals(color(R.color.syntax_error), background(2, 4));

		editor.setErrorLine(9);
		editor.updateHighlighting();

		// A last line without a newline ends at the text's end (offsets 2..5), and the keyword
		// colour stays under the error background.
		editor.setTextHighlighted("a\n<p>");
		editor.setErrorLine(2);
		editor.updateHighlighting();
		assertEquals(color(R.color.syntax_error), background(2, 5));
		assertTrue(hasForeground(2, 5, color(R.color.syntax_keyword)));
	}

	@Test
	public void enterCopiesTheLineIndent() {
		assertEquals("x\n  foo \n  bar", typeEnter("x\n  foo bar", "foo "));
		// After an opening brace the new line gets the copied indent plus one tab.
		assertEquals("x\n  f(){\n  \t y", typeEnter("x\n  f(){ y", "{"));
		// After a comma inside an open parenthesis a tab is added even when the line has no
		// indent.
		assertEquals("x\nf(a,\n\t b", typeEnter("x\nf(a, b", "a,"));
		assertEquals("x\n  /ab \n  cd", typeEnter("x\n  /ab cd", "ab "));
		// A line starting with "//" carries the comment marker onto the new line, while the single
		// "/" above does not.
		assertEquals("x\n  // ab \n  //cd", typeEnter("x\n  // ab cd", "ab "));
		assertEquals("x\n  ab\n", typeEnter("x\n  ab", "ab"));
	}

	@Test
	public void insertTabReplacesTheSelectionWithAWideTab() {
		editor.setTextHighlighted("ab");
		editor.setSelection(0, 1);
		editor.insertTab();
		Editable e = editor.getText();
		assertEquals("\tb", e.toString());
		ReplacementSpan[] tabs = e.getSpans(0, 1, ReplacementSpan.class);
		assertEquals(1, tabs.length);
		assertEquals(Math.round(editor.getPaint().measureText("m") * 10),
				tabs[0].getSize(editor.getPaint(), e, 0, 1, null));
	}

	@Test
	public void listenerHearsLoadsAndTypedChangesAfterTheDelay() {
		final List<String> heard = new ArrayList<String>();
		editor.setOnTextChangedListener(new Editor.OnTextChangedListener() {
			public void onTextChanged(String text) {
				heard.add(text);
			}
		});
		editor.setTextHighlighted("<p>");
		assertFalse(editor.isModified());
		assertEquals(1, heard.size());
		assertEquals("<p>", heard.get(0));

		editor.getText().append("x");
		assertTrue(editor.isModified());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
		assertEquals(1, heard.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(2, heard.size());
		assertEquals("<p>x", heard.get(1));
	}
}
