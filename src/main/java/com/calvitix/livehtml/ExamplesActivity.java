package com.calvitix.livehtml;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists the HTML examples under assets/htmlExamples and returns the chosen file's content as the
 * "result" extra.
 */
public class ExamplesActivity extends Activity {
	ArrayList<String> examples=new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.examples);
		SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

       listAssetFiles();

        MyArrayAdapter adapter = new MyArrayAdapter(this, examples);
		// Set The Adapter
		ListView lv = (ListView)findViewById(R.id.listview);
		lv.setItemsCanFocus(false);
        	lv.setAdapter(adapter);
			// register onClickListener to handle click events on each item
			
			lv.setOnItemClickListener(new ItemClickListener());	
		}

		/**
		 * Each asset is read with one read() sized by available(). Entries keep list order, so a
		 * position in examples matches the row. An IOException stops loading and keeps the earlier
		 * entries.
		 */
		private void listAssetFiles() {
			InputStream is;
			byte[] buffer;
			Toast.makeText(getApplicationContext(), "test", Toast.LENGTH_LONG);
			try {
			    String[] files = getAssets().list("htmlExamples");
			    for(int i=0;i<files.length;i++){
			    	String name=files[i];
			    	is=getAssets().open("htmlExamples/"+name);
			    	buffer= new byte[is.available()];
			    	is.read(buffer);
			       is.close();
			    	examples.add(new String(buffer));
			    }
			} catch (IOException e) {

			}
		}

		
		public void abort(View v){
			Intent data = new Intent();
			// The intent has no "result" extra.
			setResult(RESULT_CANCELED, data);
			finish();
		}

		class ItemClickListener implements AdapterView.OnItemClickListener {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(getApplicationContext(), "Click ListItem Number " + position, Toast.LENGTH_LONG).show();
				Intent data = new Intent();
				data.putExtra("result", examples.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		}

		
	}
