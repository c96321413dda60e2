/*
 * Shows a list of ten fixed rows, each a name and a URL string, where tapping a row's URL text
 * opens it with a view intent. onCreate builds the rows as maps keyed Name and URL, and MyAdapter
 * maps those keys to textView1 and textView2 of the basic row layout. MyAdapter lets SimpleAdapter
 * bind each row, then limits the URL to one line and adds the click handler.
 */
package bpower.mobile.w009100_qualityinspect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import bpower.mobile.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewTableActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c030_qualityinspecttable);

		// Each map is one row, and its keys must match the from array passed to the adapter; a
		// missing key makes SimpleAdapter show empty text.
		ArrayList<HashMap<String, String>> dItems = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mItem1 = new HashMap<String, String>();
		mItem1.put("Name", "张三");
		mItem1.put("URL", "/");
		dItems.add(mItem1);

		HashMap<String, String> mItem2 = new HashMap<String, String>();
		mItem2.put("Name", "李四");
		mItem2.put("URL", "//?page_id=111");
		dItems.add(mItem2);

		HashMap<String, String> mItem3 = new HashMap<String, String>();
		mItem3.put("Name", "李四");
		mItem3.put("URL", "/?page_id=111");
		dItems.add(mItem3);

		HashMap<String, String> mItem4 = new HashMap<String, String>();
		mItem4.put("Name", "李四");
		mItem4.put("URL", "/?page_id=111");
		dItems.add(mItem4);

		HashMap<String, String> mItem5 = new HashMap<String, String>();
		mItem5.put("Name", "李四");
		mItem5.put("URL", "/?page_id=111");
		dItems.add(mItem5);

		HashMap<String, String> mItem6 = new HashMap<String, String>();
		mItem6.put("Name", "李四");
		mItem6.put("URL", "/?page_id=111");
		dItems.add(mItem6);

		HashMap<String, String> mItem7 = new HashMap<String, String>();
		mItem7.put("Name", "李四");
		mItem7.put("URL", "/?page_id=111");
		dItems.add(mItem7);

		HashMap<String, String> mItem8 = new HashMap<String, String>();
		mItem8.put("Name", "李四");
		mItem8.put("URL", "/?page_id=111");
		dItems.add(mItem8);

		HashMap<String, String> mItem9 = new HashMap<String, String>();
		mItem9.put("Name", "李四");
		mItem9.put("URL", "/?page_id=111");
		dItems.add(mItem9);

		HashMap<String, String> mItem10 = new HashMap<String, String>();
		mItem10.put("Name", "李四");
		mItem10.put("URL", "/?page_id=111");
		dItems.add(mItem10);

		// from and to pair by position, so Name goes to textView1 and URL to textView2.
		MyAdapter adapter = new MyAdapter(this, dItems,
				R.layout.listview_row_basic, new String[] { "Name", "URL" },
				new int[] { R.id.textView1, R.id.textView2 });

		ListView lv = (ListView) findViewById(R.id.C030_QualityInspectTableLv);
		lv.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// SimpleAdapter inflates or reuses the row and fills both text views before the URL
			// view is adjusted here.
			View curRowView = super.getView(position, convertView, parent);
			final TextView tv = (TextView) curRowView
					.findViewById(R.id.textView2);

			// Long URLs are cut to a single line ending in an ellipsis, so every row keeps one
			// line for the URL.
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setSingleLine(true);
			tv.setMaxLines(1);

			// 添加监听事件，当用户点击时跳到浏览器中
			View.OnClickListener onUrlTxtClick = new View.OnClickListener() {
				// The URL is read from the view when the click happens, so a reused row opens the
				// text it shows now, not the text it showed when the listener was made.
				public void onClick(View v) {
					Uri uri = Uri.parse(tv.getText().toString());
					Intent logintent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(logintent);
				}
			};
			// Setting a listener on each call replaces the one a reused row carried before.
			tv.setOnClickListener(onUrlTxtClick);

			return curRowView;
		}
	}
}
