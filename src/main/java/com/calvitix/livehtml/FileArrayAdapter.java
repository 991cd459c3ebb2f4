/*
 * Shows a list of Option entries as rows with an icon and two text lines. getView reuses a
 * recycled row or inflates the given layout, then chooses an icon. It first compares the entry's
 * data with the folder and parent-directory strings, then checks the name's file extension. The
 * adapter keeps its own reference to the list, and getItem and getView read entries from it.
 */
package com.calvitix.livehtml;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option> {

	private Context c;
	private int id;
	private List<Option> items;

	public FileArrayAdapter(Context context, int textViewResourceId,
							List<Option> objects) {
		super(context, textViewResourceId, objects);
		c = context;
		id = textViewResourceId;
		items = objects;
	}

	public Option getItem(int i) {
		return items.get(i);
	}

	public int getItemViewType(int position)
	{
		Option o = items.get(position);
		// Folders are checked first, so a folder named "x.html" is type 0; "Index.HTML" is type 1,
		// and every other file is 0.
		if (o.isFolder()) {
			return 0;
		} else if (o.getName().toLowerCase().endsWith(".html")) {
			return 1;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(id, null);
		}

		final Option o = items.get(position);
		if (o != null) {
			ImageView iv =  (ImageView) v.findViewById(R.id.img1);
			TextView t1 =  (TextView) v.findViewById(R.id.TextView01);
			TextView t2 =  (TextView) v.findViewById(R.id.TextView02);
			// The folder and parent icons come from the data text, compared case-insensitively
			// with string resources, not from isFolder.
			if(o.getData().equalsIgnoreCase(c.getString(R.string.folder))){
                   iv.setImageResource(R.drawable.folder);
			}
			else if(o.getData().equalsIgnoreCase(c.getString(R.string.parentDirectory))){
                iv.setImageResource(R.drawable.back32);
			}
			else
			{
				// Lower-cased, so ".PDF" matches too; the first matching extension wins, and a
				// name with no listed extension falls through to the blank page.
				String name=o.getName().toLowerCase();
				if(name.endsWith(".xls")||name.endsWith(".xlsx")){
					iv.setImageResource(R.drawable.xls);
				}
				else if(name.endsWith(".doc")||name.endsWith(".docx")){
					iv.setImageResource(R.drawable.doc);
				}

				else if(name.endsWith(".ppt")||name.endsWith(".pptx")){
					iv.setImageResource(R.drawable.ppt);
				}

				else if(name.endsWith(".pdf")){
					iv.setImageResource(R.drawable.pdf);
				}
				else if(name.endsWith(".apk")){
					iv.setImageResource(R.drawable.android32);
				}
				else if(name.endsWith(".txt")){
					iv.setImageResource(R.drawable.txt32);
				}
				else if(name.endsWith(".jpg")||name.endsWith(".jpeg")){
					iv.setImageResource(R.drawable.jpg32);
				}
				else if(name.endsWith(".png")){
					iv.setImageResource(R.drawable.png32);
				}
				else if(name.endsWith(".zip")){
					iv.setImageResource(R.drawable.zip32);
				}
				else if(name.endsWith(".rtf")){
					iv.setImageResource(R.drawable.rtf32);
				}
				else if(name.endsWith(".gif")){
					iv.setImageResource(R.drawable.gif32);
				}
				else{
					iv.setImageResource(R.drawable.whitepage32);
				}
			}
			// A layout without these text views still gets its icon.
			if (t1 != null)
				t1.setText(o.getName());
			if (t2 != null)
				t2.setText(o.getData());
		}
		return v;
	}

}
