/*
 * Provides the HTML editor with a live preview: every text change the editor reports is loaded
 * into the WebView as HTML. Before the layout is set, onCreate installs an ExceptionHandler rooted
 * at the external storage path as the default crash handler. The Examples button starts
 * ExamplesActivity for a result and loads the returned text into the editor. The Open button first
 * asks that handler whether storage permission is granted, then browses the storage root through
 * chained dialogs. Picking a file reads it whole into the editor.
 */
package com.calvitix.livehtml;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.calvitix.ExceptionHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The launcher: the editor above its live preview, with the Examples, Open and Tab buttons.
 */
public class MainActivity extends Activity {
	/**
	 * Tags the ExamplesActivity request so onActivityResult acts only on that reply.
	 */
	private static final int REQUEST_EXAMPLE = 1;
	private Editor editor;
	private WebView preview;
	private String localPath;
	private ExceptionHandler exceptionHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Serves both as the crash handler's storage root and as the folder the Open browser
		// starts in.
		localPath = Environment.getExternalStorageDirectory().getPath();
		exceptionHandler = new ExceptionHandler(this, localPath);
		// Installed before setContentView, so a failure while inflating the layout also reaches
		// the handler.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

		setContentView(R.layout.main);
		editor = (Editor)findViewById(R.id.editor);
		preview = (WebView)findViewById(R.id.preview);
		// Each reported text replaces the whole preview, with null base and history URLs.
		editor.setOnTextChangedListener(new Editor.OnTextChangedListener() {
			public void onTextChanged(String text) {
				preview.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
			}
		});
	}

	public void examples(View v) {
		startActivityForResult(new Intent(this, ExamplesActivity.class), REQUEST_EXAMPLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled reply or an unknown request code leaves the editor's text unchanged.
		if (requestCode == REQUEST_EXAMPLE && resultCode == RESULT_OK) {
			editor.setTextHighlighted(data.getStringExtra("result"));
		}
	}

	public void open(View v) {
		// Without permission the request is only sent and no dialog opens in this call, so the
		// user has to tap Open again to browse.
		if (exceptionHandler.isStoragePermissionGranted()) {
			showFiles(new File(localPath));
		} else {
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}
	}

	public void tab(View v) {
		editor.insertTab();
	}

	/**
	 * Lists the folders of dir, then its parent, then its files. A folder or the parent lists
	 * that folder in turn; a file is loaded into the editor.
	 */
	private void showFiles(File dir) {
		// Folders and files are gathered separately so that folders, then "..", then files come
		// out in that order whatever order listFiles returns; for a root holding sub and page.html
		// the rows read "sub .. page.html".
		ArrayList<Option> options = new ArrayList<Option>();
		ArrayList<Option> files = new ArrayList<Option>();
		File[] entries = dir.listFiles();
		// listFiles gives null for an unreadable path or one that is not a directory; the dialog
		// then shows at most the ".." row.
		if (entries != null) {
			for (File f : entries) {
				if (f.isDirectory()) {
					options.add(new Option(f.getName(), getString(R.string.folder), f.getPath(), true));
				} else {
					files.add(new Option(f.getName(), f.length() + " bytes", f.getPath(), false));
				}
			}
		}
		// A filesystem root has no parent, so it gets no ".." row.
		if (dir.getParent() != null) {
			options.add(new Option("..", getString(R.string.parentDirectory), dir.getParent(), true));
		}
		options.addAll(files);

		// Each pick opens a fresh dialog for the chosen folder, so navigating stacks one dialog
		// per step.
		final FileArrayAdapter adapter = new FileArrayAdapter(this, R.layout.file_view, options);
		new AlertDialog.Builder(this).setTitle(dir.getPath()).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Option o = adapter.getItem(which);
				if (o.isFolder()) {
					showFiles(new File(o.getPath()));
				} else {
					loadFile(new File(o.getPath()));
				}
			}
		}).show();
	}

	private void loadFile(File f) {
		// The buffer is sized from the file length cast to int, and readFully must fill it
		// exactly. The bytes are decoded with the platform's default charset.
		byte[] buffer = new byte[(int)f.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(buffer);
			in.close();
			editor.setTextHighlighted(new String(buffer));
		} catch (IOException e) {
			// On a read error the exception message is shown as a long toast and the editor keeps
			// its text.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
