/*
 * Binds a row layout that may hold more target views than there are data columns. The constructor
 * splits the to array into bound ids and spare ids, the binder shows Bitmap values in ImageViews,
 * and getView hides the spare views after the base class has bound each row.
 */
package bpower.mobile.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter的扩展：
 * 1. from与to可以不等长：只绑定前min(from.length, to.length)对，to中多出的控件隐藏（行布局可预留多于列数的控件）；
 * 2. 值为Bitmap时显示在ImageView上。
 */
public class SimpleAdapterEx extends SimpleAdapter {
	private int[] m_nHideIds;	// 没有对应列的控件

	public SimpleAdapterEx(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		// Only the first min(from.length, to.length) ids are passed, so SimpleAdapter sees arrays
		// of equal length. With 2 columns and 4 ids, the first two ids are bound and the last two
		// go to m_nHideIds.
		super(context, data, resource, from, Arrays.copyOf(to, Math.min(from.length, to.length)));
		m_nHideIds = to.length > from.length ? Arrays.copyOfRange(to, from.length, to.length) : new int[0];
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view instanceof ImageView && data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				// Returning false hands every value other than a Bitmap for an ImageView to
				// SimpleAdapter's default binding.
				return false;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		for (int id : m_nHideIds) {
			View v = view.findViewById(id);
			// Rows that lack one of the spare ids are skipped rather than failing.
			if (v != null)
				v.setVisibility(View.GONE);
		}
		return view;
	}
}
