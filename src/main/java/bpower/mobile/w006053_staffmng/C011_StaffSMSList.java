/*
 * Lists the SMS template strings passed in as the "SMSList" array extra and hands the tapped one
 * back to the caller. onCreate wraps each string in a map under key "SMS", which the SimpleAdapter
 * binds to the item's text view. A tap stores the chosen text as "sms" in the launching Intent,
 * returns it as the result, and closes the screen.
 */
package bpower.mobile.w006053_staffmng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class C011_StaffSMSList extends Activity {
	
	private SimpleAdapter	m_cAdapter;
	private String[]		m_ySMSList;
	private ListView		m_ListView;
	private Intent			m_Intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.c011_staff_sms, R.string.c009_app_name);

		m_Intent = getIntent();
		// The caller must supply SMSList, because the loop below reads the array.
		m_ySMSList = m_Intent.getStringArrayExtra("SMSList");
		
    	List<Map<String, Object>> cContents = new ArrayList<Map<String, Object>>();
 	
		// SimpleAdapter keeps a reference to cContents, so the rows added afterwards still appear.
		m_cAdapter = new SimpleAdapter( this, cContents,R.layout.c011_sms_item,
	    			   new String[] {"SMS"},
	    			   new int[] {R.id.c011_sms_sample });
    	
		for (String sSMS : m_ySMSList) {
	        Map<String, Object> cData = new HashMap<String, Object>();
	        cData.put("SMS", sSMS);	       
	        cContents.add(cData);    		
		}
        m_ListView = (ListView) findViewById( R.id.c011_sms_list ) ;
        m_ListView.setAdapter(m_cAdapter);
        m_ListView.setOnItemClickListener(onSMSItemClick);
	}
	
    private AdapterView.OnItemClickListener onSMSItemClick = new AdapterView.OnItemClickListener()
	{
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	    {
	    	// Rows are built in array order, so the position indexes the template array directly.
	    	String sSMS = m_ySMSList[position];
	    	m_Intent.putExtra("sms", sSMS);
	    	// The received Intent is reused as the result and the row position is the result code;
	    	// the caller reads only the "sms" extra.
	    	setResult(position, m_Intent);
	    	
	    	finish();
	    }
	};

}
