/*
 * Shows a dialog for picking entries from a candidate list, putting them in order, and writing
 * them into a caller's TextView. Typing in the input calls afterTextChanged, then updataCurSelect
 * and getCurSelect. These refilter the candidates by display text or by the pinyin spellings in
 * pinyinList. Tapping a candidate runs add, and tapping a selected row opens a popup that calls
 * up, down or del. Each of these edits _selected and redraws through updataSelected. The confirm
 * button runs ok, which joins _selected with commas into the TextView, sets the optional spinner
 * and closes the dialog.
 */
package bpower.mobile.w009103_security;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.client.R;
import bpower.mobile.lib.PopupMenuListener;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w009100_qualityinspect.Constant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 可拖拽排序的 自动匹配列表
 * 
 */
public class DialogAutoComDragList extends Dialog implements View.OnClickListener, TextWatcher {
	public static String TAG = "DialogAutoComDragList";
	List<String> list;
	/**
	 * One spelling set per entry of _alcontent, in the same order. It is built once in the
	 * constructor and is not rebuilt if the list later changes.
	 */
	private List<Set<String>> pinyinList;

	Activity _activity;
	/**
	 * The caller's list object is kept and edited in place, so every add, move and delete stays
	 * visible to the caller even after cancel.
	 */
	ArrayList<String> _selected;
	ArrayList<String> _alcontent;
	DragListView dragview;
	EditText et_input;
	TextView _backvalue;
	ListView listview_content;
	ArrayList<String> _curselect;
	TextView txt_select;
	/**
	 * Number parts of added entries, appended in step with _selected by add; together with
	 * _selected it drives the duplicate check.
	 */
	ArrayList<String> _numed;
	ArrayList<String> _num;
	/**
	 * Candidate display strings of the form content-number. Only the third constructor fills it,
	 * so with the other two the candidate list starts empty.
	 */
	ArrayList<String> _name = new ArrayList<String>();

	String selectstr;

	Spinner _sp;

	 String[] headpinyin;
	 String[] pinyin;
	 
	 ArrayList<String> alheadpinyin;
	
	private int maxMatch = 10;
	public DialogAutoComDragList(Activity activity, int style, ArrayList<String> selected, ArrayList<String> alcontent,
			TextView backvalue) {
		super(activity, style);
		this._activity = activity;
		this._selected = selected;
		this._alcontent = alcontent;
		_curselect = new ArrayList<String>(alcontent);
		this._backvalue = backvalue;

		pinyinList = getHanziSpellList(_alcontent);
	}

	public DialogAutoComDragList(Activity activity, int style, ArrayList<String> selected, ArrayList<String> alcontent,
			TextView backvalue, Spinner sp) {
		super(activity, style);
		this._activity = activity;
		this._selected = selected;
		this._alcontent = alcontent;
		_curselect = new ArrayList<String>(alcontent);
		this._backvalue = backvalue;
		this._sp = sp;

		pinyinList = getHanziSpellList(_alcontent);
	}

	public DialogAutoComDragList(Activity activity, int style, ArrayList<String> selected, ArrayList<String> alcontent,
			TextView backvalue, ArrayList<String> numed, ArrayList<String> num) {
		super(activity, style);
		this._activity = activity;
		this._selected = selected;
		this._alcontent = alcontent;
		_curselect = new ArrayList<String>(alcontent);
		this._backvalue = backvalue;
		this._numed = numed;
		this._num = num;
		// Pairs content and number by index, so num needs at least as many entries as alcontent;
		// content A with number 07 becomes A-07.
		for (int i = 0; i < _alcontent.size(); i++) {
			_name.add(_alcontent.get(i) + "-" + _num.get(i));
		}

		pinyinList = getHanziSpellList(_alcontent);

	}
	
	private List<Set<String>> getHanziSpellList(List<String> hanzi) {
		List<Set<String>> listSet = new ArrayList<Set<String>>();
		PinYin4j pinyin = new PinYin4j();
		for (int i = 0; i < hanzi.size(); i++) {
			listSet.add(pinyin.getPinyin(hanzi.get(i).toString()));
		}
		return listSet;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autocomdraglist);
		System.out.println("进入 对话框");
		// Empty lists take the place of null ones so the size and adapter calls below always have
		// a list to work on.
		if (_alcontent == null) {
			_alcontent = new ArrayList<String>();
		}

		if (_selected == null) {
			_selected = new ArrayList<String>();
		}

		// ***************************已选择
		txt_select = (TextView) findViewById(R.id.acdl_txt_selecte);
		int font_size = Constant.getFontSize(_activity);
		txt_select.setTextSize(font_size);
		txt_select.setTextColor(Color.BLACK);
		int num = _selected.size();
		txt_select.setText("已选择" + num + "个人员");

		// ***************************可拖拽列表
		
		dragview = (DragListView) findViewById(R.id.acdl_drag_list);
		
		// The adapter wraps _selected directly; after each change, updataSelected builds a fresh
		// adapter rather than notifying this one.
		DragListAdapter listAdapter = new DragListAdapter(_activity, _selected);
		dragview.setAdapter(listAdapter);
		dragview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				String[] menus = { "上移", "下移", "删除", "返回" };
				final int clickpos = position;
				final DialogPopupMenu menu = new DialogPopupMenu(_activity, menus, null);
				menu.setPopupMenuListener(new PopupMenuListener() {

					@Override
					public void onPopupMenuClick(int menupos) {
						if (menupos == 0) {
							up(clickpos);
						} else if (menupos == 1) {
							down(clickpos);
						} else if (menupos == 2) {
							del(clickpos);
						} else if (menupos == 3) {
							menu.dismiss();
						}
					}
				});
				menu.show();
			}

		});

		// **************************EDITTEXT
		
		et_input = (EditText) findViewById(R.id.acdl_et_input);
		// Every edit refilters the candidate list through afterTextChanged.
		et_input.addTextChangedListener(this);

		// *************************待选
		
		listview_content = (ListView) findViewById(R.id.acdl_listview_content);
		ArrayAdapter<String> arryAdapter = 
				new ArrayAdapter<String>(_activity, 
						android.R.layout.simple_dropdown_item_1line,
						_name);
		listview_content.setAdapter(arryAdapter);
		listview_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 策略为 增加未选项

				addSelected("增加办理单位", view);

				// Clearing the input fires afterTextChanged with an empty string, which lists all
				// of _name again.
				et_input.setText("");

			}
		});
		// ********************************确 认
		
		Button btn = (Button) findViewById(R.id.acdl_ok);
		btn.setOnClickListener(this);

		// ********************************取 消
		
		Button btn1 = (Button) findViewById(R.id.acdl_cancle);
		btn1.setOnClickListener(this);

	}

	/**
	 * Swaps the entry with the one above it, and position 0 or an out-of-range index changes
	 * nothing; for [A, B, C], up(2) gives [A, C, B].
	 */
	public void up(int positon) {
		if (positon >= 0 && positon < _selected.size()) {
			int previous = positon - 1;
			// 获得对应的索引
			if (previous >= 0) {

				String pres = _selected.get(previous);

				String poss = _selected.get(positon);

				// 到第 previous 索引 加入 poss 的值
				_selected.set(previous, poss);
				// 到第 positon 索引 加入 pres 的值
				_selected.set(positon, pres);
				updataSelected();
				Log.i(TAG, _selected.get(positon));
			}
		}

	}

	/**
	 * Swaps the entry with the one below it, and the last position changes nothing; for [A, B, C],
	 * down(0) gives [B, A, C].
	 */
	public void down(int positon) {
		if (positon >= 0 && positon < _selected.size()) {
			int next = positon + 1;

			if (next <= _selected.size() - 1) {

				String nexts = _selected.get(next);

				String poss = _selected.get(positon);
				// 到第 next 索引 加入 poss 的值
				_selected.set(next, poss);
				// 到第 positon 索引 加入 nexts 的值
				_selected.set(positon, nexts);
				updataSelected();
				Log.i(TAG, _selected.get(positon));
			}

		}
	}

	/**
	 * Removes the name at that position and refreshes the count and drag list; an out-of-range
	 * index is ignored.
	 */
	public void del(int positon) {
		if (positon >= 0 && positon < _selected.size()) {
			Log.i(TAG, _selected.get(positon));
			_selected.remove(positon);
			updataSelected();
		}
	}

	/**
	 * l.策略为 增加未选项 2.不可重复 listview 选择了多少 拖拽窗口也跟着变化
	 */
	public void add(View view) {

		TextView tv = (TextView) view;
		String s = tv.getText().toString();
		System.out.println("the s is " + s);
		// Splits at the last dash so a name containing dashes keeps them: A-B-07 gives A-B and 07.
		int dash = s.lastIndexOf("-");
		String[] temp = dash < 0 ? s.split("-") : new String[] { s.substring(0, dash), s.substring(dash + 1) };
		// An entry is refused as a repeat only when its name is already in _selected and its
		// number is already in _numed. Otherwise it must still equal a candidate string exactly
		// before being added.
		if ((_selected.indexOf(temp[0]) == -1) || (_numed.indexOf(temp[1]) == -1)) {
			if (_name.indexOf(s) == -1) {
				PublicTools.displayToast("不是办理单位！");
			} else {
				_selected.add(temp[0]);
				_numed.add(temp[1]);
				updataSelected();
				Log.i(TAG, s);
			}
		} else {
			PublicTools.displayToast("不能重复！");
		}
	}

	/**
	 * 动态 更新 已选择个数
	 */
	public void updataSelected() {
		int num = _selected.size();
		txt_select.setText("已选择" + num + "个人员");

		// Rebinding a new adapter redraws the drag list from the current contents of _selected.
		DragListAdapter listAdapter = new DragListAdapter(_activity, _selected);
		dragview.setAdapter(listAdapter);
	}

	public void addSelected(String submit, View view) {
		add(view);
	}

	public ArrayList<String> getCurSelect(String match) {
		list = new ArrayList<String>();
		ArrayList<String> hanzi = _name;
		int count = hanzi.size();
		System.out.println("hanzi.size() is " + hanzi.size());
		Set<String> newValues = new HashSet<String>(count);

		String prefixString = match.toString().toLowerCase();
		System.out.println("prefixString is " + prefixString);
		// For empty input every value contains the empty string, so all of _name is returned in
		// its original order.
		if (prefixString.equals(null) || prefixString.equals("")) {
			for (int i = 0; i < _name.size(); i++) {
				String value = _name.get(i);
				Log.i(TAG, "macth value:" + value + " macth:" + match + " isMatch:" + value.indexOf(match));
				if (value.indexOf(match) != -1) {
					list.add(value);
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				String value = hanzi.get(i);
				String valueText = value.toString().toLowerCase();
				// Index i of pinyinList lines up with _name here because both are built from
				// _alcontent in the same order.
				Set<String> pinyinSet = pinyinList.get(i);
				Iterator iterator = pinyinSet.iterator();
				while (iterator.hasNext()) {
					String pinyin = iterator.next().toString().toLowerCase();
					System.out.println("pinyin is " + pinyin);
					// The text test sits inside the loop over spellings, so an entry is tested
					// only if it has at least one spelling. A hit on either the lowercased text or
					// any lowercased spelling adds it.
					if (valueText.indexOf(prefixString) != -1) {
						newValues.add(value);
					} else if (pinyin.indexOf(prefixString) != -1) {
						newValues.add(value);
					}
				}

			}
			// Results pass through a HashSet, so the filtered order need not match the candidate
			// order, and identical strings collapse to one.
			list = Set2List(newValues);
		}
		// Both branches leave an ArrayList in list, so the cast holds.
		return (ArrayList<String>) list;
	}

	public <T> Set<T> List2Set(List<T> tList) {
		return new HashSet<T>(tList);
	}

	public <T> List<T> Set2List(Set<T> oSet) {
		return new ArrayList<T>(oSet);
	}

	/**
	 * 过滤数据
	 */
	public void updataCurSelect(String match) {
		System.out.println("updataCurSelect is " + match);
		// The list cleared here is the one the previous adapter shows; a new adapter over the
		// fresh result then replaces it.
		_curselect.clear();
		_curselect = getCurSelect(match);
		System.out.println("ArrayAdapter");
		ArrayAdapter<String> arryAdapter = 
				new ArrayAdapter<String>(_activity, 
						android.R.layout.simple_dropdown_item_1line,
						_curselect);
		System.out.println("ArrayAdapter is ok");
		listview_content.setAdapter(arryAdapter);
	}

	public void ok() {
		System.out.println("-------------- onclick ok is ok");
		if (_backvalue != null) {
			String value = "";
			// One selection sets spinner item 0, several set item 2, and none sets item 0.
			if (_sp != null) {
				if (_selected.size() == 1) {
					_sp.setSelection(0);
				} else if (_selected.size() > 1) {
					_sp.setSelection(2);
				} else {
					_sp.setSelection(0);
				}
			}

			for (int i = 0; i < _selected.size(); i++) {
				value = value + _selected.get(i) + ",";
			}
			// Drops the trailing comma, so [A, B] builds A,B, and becomes A,B; an empty selection
			// leaves an empty string.
			if (value.length() > 1) {
				value = value.substring(0, value.length() - 1);
			}
			System.out.println("the num is " + (_numed == null ? 0 : _numed.size()));
			_backvalue.setText(value);

		}
		// The dialog closes even when no TextView was given.
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.acdl_ok:
			ok();
			break;
		case R.id.acdl_cancle:
			dismiss();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String match = s.toString();
		Log.i(TAG, "afterTextChanged match:" + match);
		updataCurSelect(match);
	}
}
