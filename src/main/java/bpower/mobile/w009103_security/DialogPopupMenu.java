/*
 * Shows a list of menu labels in a dialog, passes the tapped position to an optional
 * PopupMenuListener, then closes itself. The listener must be set before the user taps, since it
 * is read only at tap time.
 */
package bpower.mobile.w009103_security;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import bpower.mobile.client.R;
import bpower.mobile.lib.PopupMenuListener;

import java.util.ArrayList;

public class DialogPopupMenu extends Dialog implements AdapterView.OnItemClickListener {
	PopupMenuListener _popupmenu;
	Activity _activity;
	String[] _menus;
	String _title;

	public void setPopupMenuListener(PopupMenuListener popupmenu) {
		this._popupmenu = popupmenu;
	}

	public DialogPopupMenu(Activity activity, String[] menus, String title) {
		super(activity);
		_activity = activity;
		_menus = menus;
		_title = title;
	}

	public DialogPopupMenu(Activity activity, ArrayList<String> menus, String title) {
		super(activity);
		_activity = activity;
		// A null or empty list leaves _menus null, so onCreate shows the layout without filling
		// the list.
		if (menus != null && menus.size() > 0) {
			_menus = new String[menus.size()];
			for (int i = 0; i < menus.size(); i++) {
				_menus[i] = menus.get(i);
			}
		}
		_title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (_title == null) {
			// Android requires the no-title feature to be requested before setContentView, which
			// is why this step comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle(_title);
		}
		setContentView(R.layout.dialog_longclick);
		if ((_menus == null) || (_menus.length < 1)) {
			return;
		}
		C023_ArrayAdapter aa = new C023_ArrayAdapter(_activity, android.R.layout.simple_list_item_1, _menus);
		ListView lv = (ListView) findViewById(R.id.dialog_longclick_listview);
		lv.setAdapter(aa);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (_popupmenu != null) {
			_popupmenu.onPopupMenuClick(position);
		}
		// Closes after every tap, whether or not a listener is set.
		dismiss();
	}
}
