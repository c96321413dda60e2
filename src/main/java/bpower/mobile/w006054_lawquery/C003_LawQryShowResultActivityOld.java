/*
 * Lists law query results in a ListView. onCreate reads the where clause and title extras, wires
 * the back and menu images, and queries C002_LawDBUtil with the fields from c004_list_flds,
 * ordered by 处罚条例电脑编号. Rows are bound through a SimpleAdapter, and tapping one opens
 * C004_LawQueryDetailActivity with the same where clause and the tapped position.
 */
package bpower.mobile.w006054_lawquery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;

import java.util.HashMap;
import java.util.List;

public class C003_LawQryShowResultActivityOld extends BPowerBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

	private ImageView btnBack = null;
	private ImageView btnMenu = null;
	private TextView txtTitle = null;
	private ListView lsLaw = null;
	private TextView txtStatus = null;

	private String m_sWhere;
	private String m_sTitle;

	private List<HashMap<String, String>> m_lstData = null;
 	String[] m_lstListFlds = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		m_sWhere = intent.getExtras().getString("sWhere");
		m_sTitle = intent.getExtras().getString("Title");
		PublicTools.setActivityLayout(this, R.layout.c003_lawqry_showlist, m_sTitle);
		btnBack = (ImageView)findViewById(R.id.c003_btnBack);
		btnBack.setOnClickListener(this);
		btnMenu = (ImageView)findViewById(R.id.c003_btnMenu);
		btnMenu.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.c003_tvTitle);
		txtTitle.setText(m_sTitle);
		txtStatus = (TextView)findViewById(R.id.c003_tvStatus);

		m_lstListFlds   =  getResources().getStringArray(R.array.c004_list_flds);

		C002_LawDBUtil dbHelper = new C002_LawDBUtil(this);
		// If the database is missing, the screen closes before any query runs.
		if (!dbHelper.isDBCreated()) {
			finish();
		}else {

		m_lstData = dbHelper.queryLawData(getString(R.string.lawqry_law_table), m_lstListFlds, m_sWhere, "处罚条例电脑编号");
		// A null result means no matches: a toast is shown and the screen closes.
		if (m_lstData==null) {
			displayToast("没有找到符合条件的法规!");
			finish();
		} else {
			dbHelper.closeDb();

			// Keys and view ids pair by position: 法律代码 goes to c003_FaLiDaMa, 违反条款 to
			// c003_WeiFaTiaoKuan and 违法内容 to c003_WeiFaNeiRong. Each HashMap row must use these
			// keys for its text to show.
			String[] sListFlds = {"法律代码","违反条款","违法内容"};

			ListAdapter contentAdapter  = new SimpleAdapter( this,
					m_lstData,
					R.layout.c003_lawqry_lawlist,
					sListFlds,
					new int[] { R.id.c003_FaLiDaMa,R.id.c003_WeiFaTiaoKuan,R.id.c003_WeiFaNeiRong}
			);

			lsLaw = (ListView)findViewById(R.id.c003_lvLawList);
			lsLaw.setAdapter(contentAdapter);
			lsLaw.setOnItemClickListener(this);
			lsLaw.setFocusable(true);
			lsLaw.setItemsCanFocus(true);
			lsLaw.setFocusableInTouchMode(true);
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		
		// Only clicks from the result list open details. The position is the row index in
		// m_lstData order, which the detail screen receives instead of the row itself.
		if (parent.getId() == R.id.c003_lvLawList) {
			Intent intent = new Intent();
			intent.setClass(this, C004_LawQueryDetailActivity.class);
			intent.putExtra("sWhere", m_sWhere);
			intent.putExtra("Title", "");
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		final int  nID = v.getId();

		switch (nID) {
		case R.id.c003_btnBack : {
			finish();
		} break;



		}
	}

	public  void UpdViews()
	{
	}

	/**
	 * Shows the status line with the given text and then calls UpdViews, which is empty here.
	 */
	public void setStatus(String sText)
	{
		txtStatus.setVisibility(View.VISIBLE);
		txtStatus.setText(sText);
		UpdViews();
	}

	private void displayToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}



}
