/*
 * Native-view form of the record detail screen: it loads the same rows, prints the record at the
 * starting index into a TextView, and uses Previous/Next buttons to move and a font button to
 * resize. m_iPosition is the one index shared by onCreate, onClick and getContent, and every move
 * re-renders the whole text from m_lstData.
 */
package bpower.mobile.w006054_lawquery;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;

import java.util.HashMap;
import java.util.List;

public class C004_LawQueryDetailActivityOld extends BPowerBaseActivity implements View.OnClickListener{
	private Button btnPre, btnNext,btnSetFont;
	private TextView tvTitle, tvContent;
	private List<HashMap<String, String>> m_lstData = null;
	private String m_sWhere;
	private int m_iPosition;
	private String[] m_lstDetailFlds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, which otherwise return null.
		PublicTools.setActivityLayout(this,R.layout.c004_lawqry_detail,"法规详细内容");
		Intent intent = getIntent();
		// getExtras() must be non-null, so the starting Intent has to carry "sWhere" and
		// "position".
		m_sWhere = intent.getExtras().getString("sWhere");
		m_iPosition = intent.getExtras().getInt("position");
		
		btnPre = (Button) findViewById(R.id.c004_btnPre);
		btnPre.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.c004_btnNext);
		btnNext.setOnClickListener(this);
		btnSetFont = (Button) findViewById(R.id.c004_btnFont);
		btnSetFont.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.c004_tvTitle);
		tvTitle.setText(R.string.c004_detail_title);
		tvContent = (TextView) findViewById(R.id.c004_tvContent);
		
		m_lstDetailFlds = getResources().getStringArray(R.array.c004_detail_flds);
		C002_LawDBUtil dbHelper = new C002_LawDBUtil(this);
		m_lstData = dbHelper.queryLawData(getString(R.string.lawqry_law_table), m_lstDetailFlds, m_sWhere, "处罚条例电脑编号");
		dbHelper.closeDb();
		
		// The "position" extra must be a valid index into m_lstData; an empty result throws here.
		tvContent.setText(getContent(m_lstData, m_iPosition));
		// m_text now holds each field name followed by ";".
		System.out.println("text is "+m_text );
	}
	
	
	@Override
	public void onClick(View v) {
		int nId = v.getId();
		
		switch(nId)
		{
		case R.id.c004_btnPre: // 前一条
			// Index never goes below 0; reaching 0 disables Previous, and moving back always
			// re-enables Next.
			if(m_iPosition>0)
				m_iPosition--;
			if(m_iPosition==0)
				btnPre.setEnabled(false);
			btnNext.setEnabled(true);
			tvContent.setText(getContent(m_lstData, m_iPosition));
			break;
		case R.id.c004_btnNext: //下一条
			// Upper clamp at size-1; reaching the last row disables Next, and moving forward
			// always re-enables Previous.
			if(m_iPosition<m_lstData.size()-1)
				m_iPosition++;
			if(m_iPosition==m_lstData.size()-1)
				btnNext.setEnabled(false);
			btnPre.setEnabled(true);
			tvContent.setText(getContent(m_lstData, m_iPosition));
			break;
		case R.id.c004_btnFont:
			float fSize = tvContent.getTextSize();
			// Pixel sizes cycle 24 → 29 → 34 → 24; a size of 30 would fall to 24 since only
			// exactly 29 goes up to 34.
			if(fSize<=24)
				fSize = 29;
			else if(fSize==29)
				fSize = 34;
			else
				fSize = 24;
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Renders one "【field】value\n\r" line per entry of m_lstDetailFlds in array order; a field
	 * missing from the map prints "null". Every call also appends the field names to m_text.
	 */
	private String getContent(List<HashMap<String, String>> lstData, int position)
	{
		HashMap<String, String> map = lstData.get(position);
		StringBuilder result = new StringBuilder();

		for(int i=0; i<m_lstDetailFlds.length; i++)
		{
			m_text +=  m_lstDetailFlds[i] +";";
			result.append(String.format("【%s】%s\n\r", m_lstDetailFlds[i], map.get(m_lstDetailFlds[i])));
		}
		return result.toString();
	}
	
	String m_text ="";

	
}
