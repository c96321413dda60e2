/*
 * A dialog that lists string menu items, reports the index of the tapped item to a
 * PopupMenuListener and then closes itself. The menu entries come in through the constructor as an
 * array or a list, and the list view is filled in onCreate.
 */
package bpower.mobile.lib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bpower.mobile.client.R;

import java.util.ArrayList;

public class DialogPopupMenu extends Dialog implements AdapterView.OnItemClickListener {
	String _title;
	String[] _menus;
	Activity _activity;
	
	PopupMenuListener _popupmenu;

	/**
	 * Can be set at any time before a tap; without a listener, a tap only dismisses the dialog.
	 */
	public void setPopupMenuListener(final PopupMenuListener popupmenu){
		_popupmenu=popupmenu;
	}

	public DialogPopupMenu(Activity activity, String[] menus,String title) {
		super(activity);
		_activity = activity;
		// Keeps the caller's array itself, not a copy.
		_menus = menus;
		_title = title;
	}
	public DialogPopupMenu(Activity activity, ArrayList<String> menus,String title) {
		super(activity);
		
		_activity = activity;
		// A null or empty list leaves _menus null, so the dialog shows its layout with no items.
		if (menus != null) {
			if (menus.size() > 0) {
				_menus = new String[menus.size()];
				for (int i = 0; i < menus.size(); i++) {
					_menus[i] = menus.get(i);
				}
			}
		}
		_title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null title removes the title bar; requestWindowFeature has to run before
		// setContentView.
		if(_title==null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}else{
			setTitle(_title);	
		}
		
		setContentView(R.layout.dialog_longclick);

		if (_menus==null || _menus.length<1){
			return;
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(_activity,
				android.R.layout.simple_list_item_1, _menus);

		ListView lv = (ListView) findViewById(R.id.dialog_longclick_listview);
		lv.setAdapter(aa);
		lv.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is the index into _menus.
		if(_popupmenu!=null) _popupmenu.onPopupMenuClick(position);
		dismiss();
	}
}
