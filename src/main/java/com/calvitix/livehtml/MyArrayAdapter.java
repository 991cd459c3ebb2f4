package com.calvitix.livehtml;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each example's content as a row of the examples list.
 */
public class MyArrayAdapter extends ArrayAdapter<String> {

	public MyArrayAdapter(Context context, ArrayList<String> values) {
		super(context, android.R.layout.simple_list_item_1, values);
	}
}
