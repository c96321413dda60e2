/*
 * Supplies ListView rows for the checklist, each showing one MultiListItemInfor as a main checkbox
 * plus up to ten sub checkboxes. getView inflates a new row on every call, fills the checkboxes
 * from the item and attaches click listeners that write each change straight back into that item.
 * Callers such as MultiListView therefore read the current checks through getItem. Rows alternate
 * between two background colours.
 */
package bpower.mobile.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import bpower.mobile.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义列表适配器
 */
public class MultiListViewAdapter extends BaseAdapter {
	/**
	 * linearLayout and aItem are reassigned on every getView call and only refer to the most
	 * recently built row.
	 */
	LinearLayout linearLayout;
	// 列表数据队列
	private List<MultiListItemInfor> multiList = new ArrayList<MultiListItemInfor>();// 用来填充数据
	private Context context;// 上下文

	// 注册在多选框子项中的控件ID
	private int[] itemsid = { R.id.c001_cbk1, R.id.c001_cbk2, R.id.c001_cbk3,
			R.id.c001_cbk4, R.id.c001_cbk5, R.id.c001_cbk6, R.id.c001_cbk7,
			R.id.c001_cbk8, R.id.c001_cbk9, R.id.c001_cbk10 };// 列表的控件id

	// 子项控件背景色
	private int[] colors = new int[] { 0x30FF0000, // 颜色一
			0x300000FF// 颜色二
	};// 颜色
	MultiListItemInfor aItem;

	/**
	 * read is stored in m_dalei; when true every row's main checkbox is disabled, while sub
	 * checkboxes stay clickable.
	 */
	public MultiListViewAdapter(Context context, boolean read) {
		// 上下文
		this.context = context;
		m_dalei = read;
	}

	private boolean m_dalei = false;

	/**
	 * convertView is ignored and a fresh row is inflated each time, so the listeners capture this
	 * row's own index rather than a recycled row's.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		// 渲染子项内容ListView项，调用R.layout.c001_multilistview_item
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater vi = (LayoutInflater) context.getSystemService(inflater);
		linearLayout = (LinearLayout) vi.inflate(
				R.layout.c001_multilistview_item, null);
		aItem = multiList.get(position);
		final CheckBox cbk0 = (CheckBox) linearLayout
				.findViewById(R.id.c001_cbk0);
		cbk0.setText(aItem.getMainItem());// 设置子项对应的checkbox的内容
		cbk0.setChecked(aItem.isMainCheck());// 设置子项对应的checkbox的选中状态
		if (m_dalei) {
			// 设置为不可点
			cbk0.setEnabled(false);
		} else {
			cbk0.setEnabled(true);
		}
		int datacount = aItem.getSubListItem().length;// 获取子项多选框个数
		final int rescount = itemsid.length;// 获取能够装载的多选框个数
		// The row layout has ten sub checkboxes; items with more sub entries show only the first
		// ten, and unused boxes are hidden with GONE.
		for (int i = 0; i < rescount; i++) {// 循环
			final CheckBox cbk = (CheckBox) linearLayout
					.findViewById(itemsid[i]);
			// Same as i < datacount; with no sub items every sub checkbox is hidden.
			if (i <= datacount - 1) {// 有对应子项时显示多选框
				cbk.setVisibility(View.VISIBLE);
				cbk.setText(aItem.getSubListItem()[i]);
				// 从列表中获取子项选中的状态，并将当前获取的状态设置到checkboxitem中
				cbk.setChecked(getItem(index).getSubCheckListItem()[i]);
				// 注册事件监听器，当多选框子项状态改变时，修改子项多选框状态数组的对应状态
				cbk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checkbox i was bound to itemsid[i], so its position in itemsid equals
						// the sub item index whose state is saved.
						int subindex = PublicTools.findArrayInteger(itemsid,
								v.getId());// 获取子项多选框的序号
						if (subindex > -1) {
							// 保存子项多选框的选中状态
							MultiListItemInfor aitem = getItem(index);
							aitem.setetSubCheckListItem(subindex,
									cbk.isChecked());
						}
					}
				});
			} else {
				cbk.setVisibility(View.GONE);
			}
		}
		// 注册多选框的监听器
		cbk0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiListItemInfor aitem = getItem(index);
				aitem.setMainCheck(cbk0.isChecked());
			}
		});
		//设置多选框背景颜色
		int colorPos = position % colors.length;// 设置颜色数组 
		linearLayout.setBackgroundColor(colors[colorPos]);// 相邻两行颜色不同
		return linearLayout;
	}

	public long getItemId(int position) {// 获取项id
		return position;
	}

	public int getCount() {// 获取项大小
		return multiList.size();
	}

	/**
	 * Returns the stored object itself, so changes made through it are changes to the adapter's
	 * data.
	 */
	public MultiListItemInfor getItem(int position) {// 获取项值
		return multiList.get(position);
	}

	public void addListItem(MultiListItemInfor aitem)// 添加项内容
	{
		multiList.add(aitem);
		notifyDataSetChanged();
	}

	/**
	 * Hands out the internal list rather than a copy; edits through it do not call
	 * notifyDataSetChanged.
	 */
	public List<MultiListItemInfor> getList() {
		return multiList;
	}

	/**
	 * Negative indexes are ignored; an index at or past the size throws from ArrayList.
	 */
	public void remove(int index) {// 删除项内容
		if (index >= 0) {
			multiList.remove(index);
			notifyDataSetChanged();
		}
	}

	public void removeAll() {// 删除所有内容
		multiList.clear();
		notifyDataSetChanged();
	}
}
