/*
 * Array adapter whose rows, when they are TextViews, take their font size from
 * Constant.getFontSize each time a row view is built or reused.
 */
package bpower.mobile.w009103_security;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bpower.mobile.w009100_qualityinspect.Constant;

/**
 * Menu rows of DialogPopupMenu, in the font size chosen in the settings (Constant.getFontSize).
 */
public class C023_ArrayAdapter extends ArrayAdapter<String> {
	private Activity _activity;

	public C023_ArrayAdapter(Activity activity, int resource, String[] objects) {
		super(activity, resource, objects);
		_activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Rows whose view is not a TextView keep their layout's text size.
		if (view instanceof TextView)
			((TextView) view).setTextSize(Constant.getFontSize(_activity));
		return view;
	}
}
