/*
 * Feeds the work menu with one row per authorised work item from the kernel's auth list, followed
 * by three fixed rows: auto update, about and exit. Both constructors build the same contents
 * list. The owner passed in supplies drawable IDs for the item icons, plus the context for
 * inflating rows and for choosing between list and grid layout. getView reuses rows through a
 * ViewHolder stored as the view's tag.
 */
package bpower.mobile.client;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bpower.mobile.kernel.BPowerAuthItem;
import bpower.mobile.kernel.BPowerAuthList;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.w006000_paraset.C014_Para;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	List<Map<String, Object>> contents;
	ViewHolder holder = null;
	ClientMainActivity clientMainActivity;
	private BPowerAuthList m_WorkList;
	FragmentMain MainHomeActivity;

	 public ClientAdapter(ClientMainActivity clientMainActivity)
	 {
	 this.clientMainActivity = clientMainActivity;
	 m_WorkList = ClientKernel.getKernel().getAuthList();
	mInflater = LayoutInflater.from(clientMainActivity);
	 // Rows are fixed at construction. With n auth items the fixed rows sit at positions n, n+1
	 // and n+2; for example, n=4 gives 4, 5 and 6. Later changes to the auth list are not picked
	 // up.
	 this.contents = new ArrayList<Map<String, Object>>();
	 for (int i = 0; i < m_WorkList.size(); i++) {
	 BPowerAuthItem item = m_WorkList.get(i);
	 Map<String, Object> map = new HashMap<String, Object>();
	 map.put("PIC", clientMainActivity.findDrawableResID(item
	 .getIcon()));
	 map.put("TITLE", item.getItemName());
	 contents.add(map);
	 }
	 Map<String, Object> map = new HashMap<String, Object>();
	 map.put("PIC", R.drawable.autoupd);
	 map.put("TITLE", "自动更新");
	 contents.add(map);
	 Map<String, Object> map1 = new HashMap<String, Object>();
	 map1.put("PIC", R.drawable.question);
	 map1.put("TITLE", "关于");
	 contents.add(map1);
	 // 添加退出系统
	 Map<String, Object> map2 = new HashMap<String, Object>();
	 map2.put("PIC", R.drawable.exit);
	 map2.put("TITLE", "退出系统");
	 contents.add(map2);
	 }

	 /**
	  * Builds the same contents as the other constructor; only the context source differs. getView
	  * checks MainHomeActivity first and falls back to clientMainActivity.
	  */
	 public ClientAdapter(FragmentMain MainHomeActivity) {
        	this.MainHomeActivity = MainHomeActivity;
        m_WorkList = ClientKernel.getKernel().getAuthList();
        mInflater = LayoutInflater.from(MainHomeActivity.getActivity());
        this.contents = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < m_WorkList.size(); i++) {
            BPowerAuthItem item = m_WorkList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("PIC", MainHomeActivity.findDrawableResID(item
                    .getIcon()));
            map.put("TITLE", item.getItemName());
            contents.add(map);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("PIC", R.drawable.autoupd);
        map.put("TITLE", "自动更新");
        contents.add(map);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("PIC", R.drawable.question);
        map1.put("TITLE", "关于");
        contents.add(map1);
        // 添加退出系统
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("PIC", R.drawable.exit);
        map2.put("TITLE", "退出系统");
        contents.add(map2);
    }

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
		// 按参数选择列表或网格布局
		if (C014_Para.geInstance().isListDisplay(MainHomeActivity != null ? MainHomeActivity.getActivity() : clientMainActivity)) {
        convertView = mInflater.inflate(R.layout.client_workitem, null);
    } else {
        convertView = mInflater.inflate(R.layout.client_workitem_gridview, null);
    }
		holder.icon = (ImageView) convertView.findViewById(R.id.client_workitem_pic);

		holder.title = (TextView) convertView.findViewById(R.id.client_workitem_title);
		convertView.setTag(holder);
	} else {
		holder = (ViewHolder) convertView.getTag();
	}
	Map<String, Object> map = contents.get(position);
	// The "PIC" entry must hold an Integer drawable ID, because it is cast before use.
	holder.icon.setImageResource((Integer) map.get("PIC"));
	holder.title.setText((String) map.get("TITLE"));

			return convertView;
	}

	public final class ViewHolder {
		public ImageView icon;

		public TextView title;
	}
}
