/*
 * Turns each string of a flat list into one row of a list view, choosing the background, the shown
 * text and its colours from the string's prefix or from markers found inside it. getCount, getItem
 * and getItemId read the list handed to the constructor, so the list stays shared with the caller
 * and changes appear once the adapter is told to refresh. getView strips each row's label by
 * cutting at the first colon or at a fixed offset. For rows it marks as checked, it then recolours
 * the tail that starts at a score or result marker.
 */
package bpower.mobile.w009100_qualityinspect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.client.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor") public class C030_QualityInspectUiAdapter extends BaseAdapter {
	Activity _activity;
	ArrayList<String> _al;	
	LayoutInflater _inflater;
	public String TAG = "C030_QualityInspectUiAdapter";
	String[] selects = { "请选择", "新办企业", "AAA", "AA", "A", "B" };	
	Spinner sp_handetype;
	/**
	 * Keeps the caller's list itself, not a copy, and builds the inflater once from the activity
	 * for every later getView call.
	 */
	public C030_QualityInspectUiAdapter(Activity activity, ArrayList<String> al) {
		_activity = activity;
		_al = al;		
		_inflater = LayoutInflater.from(_activity);
	}

	@Override
	public int getCount() {
		return _al.size();
	}

	@Override
	public Object getItem(int position) {
		return _al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Set only in the final branch, when the text after a result or score marker is not empty;
		// it decides whether the marker's tail is recoloured below.
		boolean ischecked=false;
		// A fresh row is inflated on each call and convertView is not read, so nothing carries
		// over from an earlier row.
		View view = _inflater.inflate(R.layout.listview_item, null);
		LinearLayout lyt = (LinearLayout) view.findViewById(R.id.listview_item_lyt);
		TextView name = (TextView) view.findViewById(R.id.listview_item_txt);
		String txt = "";
		Log.i(TAG, _al.get(position));
		// Rows starting with 组 get a grey background and show only what follows the first colon;
		// with no colon indexOf gives -1, so the cut starts at 0 and the whole string is shown.
		// For example, 组x:Hello shows Hello.
		if (_al.get(position).startsWith("组")) {
			lyt.setBackgroundColor(Color.GRAY);
			lyt.clearFocus();
			String tmp = _al.get(position);
			txt = tmp.substring(tmp.indexOf(":") + 1, tmp.length());
			
		} else if (_al.get(position).startsWith("级")) {
			lyt.setBackgroundColor(R.color.gray_2);
			lyt.clearFocus();
			String tmp = _al.get(position);
			txt = tmp.substring(tmp.indexOf(":") + 1, tmp.length());
			
		} else if (Constant.isGrade(_al.get(position))
				|| _al.get(position).startsWith(Constant.TXT_SIGN)) {
			// Grade and sign rows drop exactly their first three characters rather than cutting at
			// a colon.
			String str = _al.get(position);
			txt = str.substring(3, str.length());
		
		} else if (_al.get(position).startsWith(Constant.TXT_VEHICLEINFO)) {
			String str = _al.get(position);
			// Vehicle info rows drop exactly their first five characters.
			txt = str.substring(5, str.length());

		} else if (Constant.isCase(_al.get(position))) {
			txt = _al.get(position);
			// The text from three characters past where TXT_RESULT starts is taken as the result
			// value; any non-empty value turns the whole row red.
			int index = txt.indexOf(Constant.TXT_RESULT);						
			index += 3;
			String tmp = (String) txt.subSequence(index, txt.length());
			if (!tmp.equalsIgnoreCase("")) {
				name.setTextColor(Color.RED);
			}
					
			txt = txt.substring(txt.indexOf(":") + 1, txt.length());
			
		} else {
			txt = _al.get(position);
			// Other rows look for the result marker first and fall back to the score marker when
			// indexOf gives -1; in either case a non-empty value after the marker marks the row
			// checked.
			int index = txt.indexOf(Constant.TXT_RESULT);
			if(index!=-1){
			
			index += 3;
			String tmp = (String) txt.subSequence(index, txt.length());
			if (!tmp.equalsIgnoreCase("")) {
				ischecked = true;
				// For a checked row, a non-empty value three characters past the evaluation marker
				// makes the row pass R.color.steelblue to setTextColor.
				index = txt.indexOf(Constant.TXT_EVALUATION);
				index += 3;
				String tmp1 = (String) txt.subSequence(index, txt.length());
				if (!tmp1.equalsIgnoreCase("")) {
					name.setTextColor(R.color.steelblue);
				}
			}
			}else{
				
				index = txt.indexOf(Constant.TXT_SCORE);
				index += 3;
				String tmp = (String) txt.subSequence(index, txt.length());

				if (!tmp.equalsIgnoreCase("")) {
					ischecked = true;
					index = txt.indexOf(Constant.TXT_EVALUATION);
					index += 3;
					String tmp1 = (String) txt.subSequence(index, txt.length());
					if (!tmp1.equalsIgnoreCase("")) {
						name.setTextColor(R.color.steelblue);
					}
				}
			}
			
			// The markers are read from the full string first; only then is the text cut to what
			// follows the first colon for display.
			txt = txt.substring(txt.indexOf(":") + 1, txt.length());
			
		}
		name.setText(txt);		
		
		if (ischecked) {
			
			// The tail is coloured only when the marker sits past position 0 of the shown text,
			// and the score marker wins when both are present. The blue span runs from the marker
			// to the end: with the marker at index 4 of a 12-character text, characters 4 to 11
			// turn blue.
			if(name.getText().toString().indexOf(Constant.TXT_SCORE)>0){
				ForegroundColorSpan redSpan;
				ForegroundColorSpan whiteSpan;
				ForegroundColorSpan blueSpan;
				ForegroundColorSpan greenSpan;
				ForegroundColorSpan yellowSpan;
				String str = name.getText().toString();
				SpannableStringBuilder spanText = new SpannableStringBuilder(str);
				redSpan = new ForegroundColorSpan(Color.RED);
				whiteSpan = new ForegroundColorSpan(Color.WHITE);
				blueSpan = new ForegroundColorSpan(Color.BLUE);
				greenSpan = new ForegroundColorSpan(Color.GREEN);
				yellowSpan = new ForegroundColorSpan(Color.YELLOW);
				System.out.println("the name is "+name.getText().toString());
				spanText.setSpan(blueSpan, (name.getText().toString().indexOf(Constant.TXT_SCORE)), name.getText().toString().length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(spanText);
			}
			
			else if(name.getText().toString().indexOf(Constant.TXT_RESULT)>0){
				ForegroundColorSpan redSpan;
				ForegroundColorSpan whiteSpan;
				ForegroundColorSpan blueSpan;
				ForegroundColorSpan greenSpan;
				ForegroundColorSpan yellowSpan;
				String str = name.getText().toString();
				SpannableStringBuilder spanText = new SpannableStringBuilder(str);
				redSpan = new ForegroundColorSpan(Color.RED);
				whiteSpan = new ForegroundColorSpan(Color.WHITE);
				blueSpan = new ForegroundColorSpan(Color.BLUE);
				greenSpan = new ForegroundColorSpan(Color.GREEN);
				yellowSpan = new ForegroundColorSpan(Color.YELLOW);
				System.out.println("the name is "+name.getText().toString());
				spanText.setSpan(blueSpan, (name.getText().toString().indexOf(Constant.TXT_RESULT)), name.getText().toString().length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);						
				name.setText(spanText);
			}
			
			
		}
		return view;
	}
	
	
	public final class ViewHolder {
		public LinearLayout lyt;
		public TextView name;
	}
	
	
}
