/*
 * Lets the user browse the file system from a starting directory and returns the file that is
 * picked. showDir() sorts one directory's entries and fills m_cFiles and the adapter rows in the
 * same order, so a clicked position picks the matching File. Clicking a directory calls showDir()
 * again in the same activity, and clicking a file finishes with its Uri and path.
 */
package bpower.mobile.lib;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import bpower.mobile.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件选择：Intent的data为起始目录（file://），extra "explorer_title"为标题。
 * 列出目录中的子目录和文件，点目录进入，点".."回上一级；点文件返回RESULT_OK，
 * getData()为所选文件的Uri，extra "path"为其路径。
 */
public class ExDialog extends ListActivity {
	/**
	 * Entries follow the order of the rows on screen, with the parent entry first when there is
	 * one, so a list position indexes this list directly.
	 */
	private List<File> m_cFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sTitle = getIntent().getStringExtra("explorer_title");
		if (sTitle != null)
			setTitle(sTitle);
		Uri uri = getIntent().getData();
		// With no data Uri the listing starts at the file system root.
		showDir(new File(uri != null ? uri.getPath() : "/"));
	}

	// 显示目录内容：先目录后文件，各按名称排序
	private void showDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles() gives null when the directory cannot be read, and an empty array then shows
		// only the ".." row.
		if (files == null)
			files = new File[0];
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				if (f1.isDirectory() != f2.isDirectory())
					return f1.isDirectory() ? -1 : 1;
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		m_cFiles.clear();
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		File parent = dir.getParentFile();
		// The root has no parent, so no ".." row appears there and position 0 is the first entry.
		if (parent != null) {
			m_cFiles.add(parent);
			data.add(newItem(R.drawable.ex_folder, "..", parent.getPath()));
		}
		for (File f : files) {
			m_cFiles.add(f);
			data.add(newItem(f.isDirectory() ? R.drawable.ex_folder : R.drawable.ex_doc, f.getName(),
					f.isDirectory() ? f.getPath() : String.format("%d KB", (f.length() + 1023) / 1024)));
		}
		setListAdapter(new SimpleAdapter(this, data, R.layout.listview,
				new String[] { "img", "title", "info" }, new int[] { R.id.img, R.id.title, R.id.info }));
	}

	private Map<String, Object> newItem(int nIcon, String sTitle, String sInfo) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("img", nIcon);
		item.put("title", sTitle);
		item.put("info", sInfo);
		return item;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The same list is used for directories and files, so ".." is handled as a normal
		// directory click.
		File f = m_cFiles.get(position);
		if (f.isDirectory()) {
			showDir(f);
		} else {
			Intent data = new Intent();
			data.setData(Uri.fromFile(f));
			data.putExtra("path", f.getPath());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
