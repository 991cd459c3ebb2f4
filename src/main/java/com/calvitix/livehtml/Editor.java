/*
 * An EditText that colours HTML source as it is typed and indents new lines. Each edit first
 * passes AutoIndentFilter, which may append indentation to a typed newline. HighlightWatcher then
 * records the changed range, adds tab spans and, while modified is true, marks the text dirty and
 * reschedules UpdateRunnable after updateDelay, so only a pause in typing runs it. UpdateRunnable
 * notifies the listener and re-highlights: all colour spans are cleared, then the error line,
 * numbers, tags with attribute names, hex colours and comments are applied in that order. The code
 * sets modified to false around its own text and span changes, so they are not counted as user
 * edits.
 */
package com.calvitix.livehtml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Editor extends AppCompatEditText {
  /**
   * Each match is one line with its trailing '\n', or a final line that has none.
   */
  private static final Pattern PATTERN_LINE = Pattern.compile(".*\\n|.+");
  /**
   * Matches forms such as "12", ".5" and "3.14"; in "width=100" the "100" matches because '=' to
   * '1' is a word boundary.
   */
  private static final Pattern PATTERN_NUMBERS = Pattern.compile("\\b(\\d*[.]?\\d+)\\b");
  /**
   * A whole tag from '<' to the next '>', which may span lines, e.g. "<a href=x>".
   */
  private static final Pattern PATTERN_KEYWORDS = Pattern.compile("<[^>]*>");
  private static final Pattern PATTERN_BUILTINS = Pattern.compile("\\b(href|style|src|class|id|onclick|ondblclick|onmousedown|onmouseup|onmouseover|onmousemove|onmouseout|onkeypress|onkeydown|onkeyup|width|height|alt|action|type|value|required|onload|name|hidden)\\b", Pattern.CASE_INSENSITIVE);
  /**
   * Lazy, so each comment ends at the first "-->" and two comments are never merged into one
   * match.
   */
  private static final Pattern PATTERN_COMMENTS = Pattern.compile("<!--(?:.|[\\n\\r])*?\\-->");
  private static final Pattern PATTERN_STRING = Pattern.compile("\"(.*)\"");
  /**
   * The trailing \b rejects four-digit runs: "#ffff" fails both the six- and three-digit forms.
   */
  private static final Pattern PATTERN_HEXCOLOR = Pattern.compile("#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})\\b");
  private Handler updateHandler = new Handler();
  private Editor.OnTextChangedListener onTextChangedListener;
  private Runnable updateRunnable = new Editor.UpdateRunnable();
  /**
   * Replaced by 100 in init.
   */
  private int updateDelay = 1000;
  private int colorError;
  /**
   * 1-based line to mark; 0 means no error line.
   */
  private int errorLine = 0;
  private int colorNumber;
  private int colorKeyword;
  private int colorComment;
  private int colorBuiltin;
  /**
   * Set by user edits and reset by setTextHighlighted; isModified reports this, not modified.
   */
  private boolean dirty = false;
  /**
   * False only while the code itself changes the text or spans.
   */
  private boolean modified = true;
  private int tabWidthInCharacters = 0;
  /**
   * Pixel width given to each tab by TabWidthSpan.
   */
  private int tabWidth = 0;

  public Editor(Context context) {
    super(context);
    this.init(context);
  }

  public Editor(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init(context);
  }

  public void setOnTextChangedListener(Editor.OnTextChangedListener listener) {
    this.onTextChangedListener = listener;
  }

  public void setUpdateDelay(int delayMillis) {
    this.updateDelay = delayMillis;
  }

  public void setTabWidth(int characters) {
    if(this.tabWidthInCharacters != characters) {
      this.tabWidthInCharacters = characters;
      float charWidth = this.getPaint().measureText("m");
      // For example, if "m" measures 9.6 px and characters is 10, tabWidth is 96. The width is
      // computed only when the count changes, so it uses the text size in effect at that moment.
      this.tabWidth = Math.round(charWidth * characters);
    }

  }

  public boolean hasErrorLine() {
    return this.errorLine > 0;
  }

  public void setErrorLine(int line) {
    this.errorLine = line;
  }

  public void updateHighlighting() {
    this.highlightWithoutChange(this.getText());
  }

  public boolean isModified() {
    return this.dirty;
  }

  public void setTextHighlighted(CharSequence text) {
    if(text == null) {
      text = "";
    }

    // A pending pass could otherwise run later on the old content.
    this.cancelUpdate();
    this.errorLine = 0;
    this.dirty = false;
    this.modified = false;
    // The copy is highlighted before setText, and modified is false during the call, so the
    // watcher neither marks it dirty nor schedules a pass; the listener is instead notified once,
    // right away.
    this.setText(this.highlight(new SpannableStringBuilder(text)));
    this.modified = true;
    if(this.onTextChangedListener != null) {
      this.onTextChangedListener.onTextChanged(text.toString());
    }
  }

  public void insertTab() {
    // The selection ends may be reversed; min and max order them, and an empty selection simply
    // inserts the tab.
    int start = Math.min(this.getSelectionStart(), this.getSelectionEnd());
    int end = Math.max(this.getSelectionStart(), this.getSelectionEnd());
    this.getText().replace(start, end, "\t", 0, 1);
  }

  /**
   * Empty override: calls to scrollTo on this view do nothing.
   */
  public void scrollTo(int x, int y) {
  }

  private void init(Context context) {
    this.setFilters(new InputFilter[]{new Editor.AutoIndentFilter()});
    this.addTextChangedListener(new Editor.HighlightWatcher());
    this.setSyntaxColors(context);
    this.setUpdateDelay(100);
    this.setTabWidth(10);
  }

  private void setSyntaxColors(Context context) {
    this.colorError = ContextCompat.getColor(context, R.color.syntax_error);
    this.colorNumber = ContextCompat.getColor(context, R.color.syntax_number);
    this.colorKeyword = ContextCompat.getColor(context, R.color.syntax_keyword);
    this.colorBuiltin = ContextCompat.getColor(context, R.color.syntax_builtin);
    this.colorComment = ContextCompat.getColor(context, R.color.syntax_comment);
  }

  private void cancelUpdate() {
    this.updateHandler.removeCallbacks(this.updateRunnable);
  }

  private void highlightWithoutChange(Editable e) {
    this.modified = false;
    this.highlight(e);
    this.modified = true;
  }

  private Editable highlight(Editable e) {
    try {
      // Tab spans are not colour spans and survive this clearing.
      clearSpans(e);
      if(e.length() == 0) {
        return e;
      }

      // If the error line is past the end, the exception comes before any span is set, so the text
      // is left with no colour at all.
      if(this.errorLine > 0) {
        Matcher lineMatcher = PATTERN_LINE.matcher(e);
        int line = this.errorLine;

        // Advances to the errorLine-th line; the last may lack its "\n". With fewer lines, start()
        // throws IllegalStateException, which is caught below and ends this pass.
        while(line-- > 0 && lineMatcher.find()) {
          ;
        }

        // SPAN_EXCLUSIVE_EXCLUSIVE: text typed at either edge does not join the span.
        e.setSpan(new BackgroundColorSpan(this.colorError), lineMatcher.start(), lineMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      Matcher numberMatcher = PATTERN_NUMBERS.matcher(e);

      while(numberMatcher.find()) {
        e.setSpan(new ForegroundColorSpan(this.colorNumber), numberMatcher.start(), numberMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      Matcher m = PATTERN_KEYWORDS.matcher(e);

      while(m.find()) {
        e.setSpan(new ForegroundColorSpan(this.colorKeyword), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Attribute names are matched inside the tag text only, with offsets shifted by the tag
        // start: for a tag at 10, "<a href=x>", "href" at 3 in the substring becomes span 13 to
        // 17.
        Matcher m2 = PATTERN_BUILTINS.matcher(e.toString().substring(m.start(), m.end()));

        while(m2.find()) {
          e.setSpan(new ForegroundColorSpan(this.colorBuiltin), m.start() + m2.start(), m.start() + m2.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }

      Matcher hexMatcher = PATTERN_HEXCOLOR.matcher(e);
      while(hexMatcher.find()) {
        try {
          int color = hex2Rgb(e.toString().substring(hexMatcher.start(), hexMatcher.end()));
          // Only the '#' gets a background of the parsed colour, as a small swatch; a failed parse
          // skips that match.
          e.setSpan(new BackgroundColorSpan(color), hexMatcher.start(), hexMatcher.start() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
        }

      }

      // Comments are coloured after everything else, so theirs is the last colour applied to text
      // inside a comment.
      Matcher commentMatcher = PATTERN_COMMENTS.matcher(e);

      while(commentMatcher.find()) {
        e.setSpan(new ForegroundColorSpan(this.colorComment), commentMatcher.start(), commentMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }


    } catch (IllegalStateException ex) {
      ;
    }

    return e;
  }

  public static int hex2Rgb(String colorStr) {
    // The three-digit form scales each digit by 17, so "#abc" gives rgb(170, 187, 204). The
    // six-digit form reads two digits per channel.
    return (colorStr.length()==4)?
            Color.rgb(Integer.valueOf( colorStr.substring( 1, 2 ), 16 )*17,
                    Integer.valueOf( colorStr.substring( 2, 3), 16) *17,
                    Integer.valueOf( colorStr.substring( 3, 4 ), 16 )*17):
            Color.rgb(Integer.valueOf( colorStr.substring( 1, 3 ), 16 ),
                    Integer.valueOf( colorStr.substring( 3, 5 ), 16 ),
                    Integer.valueOf( colorStr.substring( 5, 7 ), 16 ));
  }

  /**
   * Removes only foreground and background colour spans, walking each array from the end.
   */
  private static void clearSpans(Editable e) {
    int length = e.length();

    Object[] spans;
    spans = e.getSpans(0, length, ForegroundColorSpan.class);

    for(int i = spans.length; i-- > 0; e.removeSpan(spans[i])) {
      ;
    }

    length = e.length();

    spans = e.getSpans(0, length, BackgroundColorSpan.class);

    for(int i = spans.length; i-- > 0; e.removeSpan(spans[i])) {
      ;
    }

  }

  private CharSequence autoIndent(CharSequence source, Spanned dest, int dstart, int dend) {
    String indent = "";
    // Walks back from just before the cursor to the previous '\n'. The last non-blank character,
    // if it is '{' or an operator, counts -1; each '(' counts -1 and each ')' counts +1. A
    // negative balance adds one tab.
    int istart = dstart - 1;
    boolean dataBefore = false;
    int bracketBalance = 0;

    for(; istart > -1; --istart) {
      char c = dest.charAt(istart);
      if(c == '\n') {
        break;
      }

      if(c != ' ' && c != '\t') {
        // the last non-blank character before the cursor may ask for an extra indent
        if(!dataBefore) {
          if(c == '{' || c == '+' || c == '-' || c == '*' || c == '/' || c == '%' || c == '^' || c == '=') {
            --bracketBalance;
          }
          dataBefore = true;
        }

        if(c == '(') {
          --bracketBalance;
        } else if(c == ')') {
          ++bracketBalance;
        }
      }
    }

    // istart is -1 on the first line, where no '\n' was found; there no leading whitespace is
    // copied, only the possible extra tab.
    if(istart > -1) {
      char charAtCursor = dest.charAt(dstart);
      int iend;
      int lineStart = iend = istart + 1;

      for(; iend < dend; ++iend) {
        char c = dest.charAt(iend);
        // When the cursor is not at a line end, a "//" after the leading whitespace is copied too,
        // so the new line continues the comment; e.g. "  // note" split mid-line gives "\n  //".
        if(charAtCursor != '\n' && c == '/' && (iend + 1) < dend && dest.charAt(iend + 1) == c) {
          iend += 2;
          break;
        }

        if(c != ' ' && c != '\t') {
          break;
        }
      }

      // The copy stops at dend, so only whitespace before the cursor is reused.
      indent = indent + dest.subSequence(lineStart, iend);
    }

    if(bracketBalance < 0) {
      indent = indent + "\t";
    }

    // E.g. a line "\tif (x) {" with text after the cursor: '{' counts -1, '(' -1, ')' +1, so the
    // balance is -1 and "\n" becomes "\n\t\t".
    return source + indent;
  }

  private void convertTabs(Editable editable, int start, int count) {
    // With tabWidth below 1 no tab spans are added.
    if(this.tabWidth >= 1) {
      String text = editable.toString();

      int stop;
      int tab;
      // Searches only from start to start + count, the freshly inserted text, adding one span per
      // tab.
      for(stop = start + count; (tab = text.indexOf("\t", start)) > -1 && tab < stop; start = tab + 1) {
        editable.setSpan(new TabWidthSpan(), tab, tab + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

    }
  }

  class HighlightWatcher implements TextWatcher {
    private int start = 0;
    private int count = 0;

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
      this.start = start;
      // count here is the number of new characters, which convertTabs scans once the edit is
      // complete.
      this.count = count;
    }

    public void afterTextChanged(Editable e) {
      // Always cancelled; it is rescheduled only for user edits, so a programmatic change also
      // drops any pending pass.
      Editor.this.cancelUpdate();
      Editor.this.convertTabs(e, this.start, this.count);
      if(Editor.this.modified) {
        Editor.this.dirty = true;
        Editor.this.updateHandler.postDelayed(Editor.this.updateRunnable, Editor.this.updateDelay);
      }

    }
  }

  class AutoIndentFilter implements InputFilter {
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      // Only a single typed '\n' with text after the cursor, while modified is true, is
      // indented. Enter at the very end passes through unchanged.
      return Editor.this.modified && end - start == 1 && start < source.length() && dstart < dest.length() && source.charAt(start) == '\n'?Editor.this.autoIndent(source, dest, dstart, dend):source;
    }
  }

  private class TabWidthSpan extends ReplacementSpan {
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
      // Every tab takes tabWidth pixels, whatever its column, and draw paints nothing, leaving a
      // blank gap.
      return Editor.this.tabWidth;
    }

    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    }
  }

  class UpdateRunnable implements Runnable {
    public void run() {
      Editable content = Editor.this.getText();
      if(Editor.this.onTextChangedListener != null) {
        // The listener gets the full text before highlighting runs.
        Editor.this.onTextChangedListener.onTextChanged(content.toString());
      }

      Editor.this.highlightWithoutChange(content);
    }
  }

  public interface OnTextChangedListener {
    void onTextChanged(String text);
  }
}
