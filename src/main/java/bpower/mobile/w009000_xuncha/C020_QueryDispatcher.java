package bpower.mobile.w009000_xuncha;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.PublicTools;

public class C020_QueryDispatcher extends BPowerRPCActivity implements View.OnClickListener{
	private INIFile m_cIniFile = null;
	LinearLayout lyt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.notification,"路政许可查询");
		// The ini file is read as GBK, which lets the Chinese section name and button captions be
		// decoded.
		m_cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");
		String[] aryValues = PublicTools.getValuesFromIni(m_cIniFile, "路政许可");
		
		lyt = (LinearLayout) findViewById(R.id.lyt_notification);
		TextView txtview = (TextView) findViewById(R.id.txt_notification);
		// The notification layout is reused only as a container, so its own text view is hidden
		// and the buttons fill the space.
		txtview.setVisibility(View.GONE);

		for ( int i = 0; i < aryValues.length; i++ )
		{
			Button btn = new Button(this);
			btn.setTextSize(25);
			btn.setText(aryValues[i]);
			btn.setTextColor(0xffffffff);
			btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.client_workitem_lable_bg));
			LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 on every button makes the buttons share the layout's spare height equally.
			btnparam.weight = 1;
			btn.setLayoutParams(btnparam);
			btn.setOnClickListener(this);
			lyt.addView(btn);
		}
	}

	@Override
	public void onClick(View v) {
		// The button's visible text is the only key that links it to a target, so a caption in the
		// ini must match one of the strings below exactly to do anything.
		String hint = ((Button)v).getText().toString();
		if (hint != null && !"".equals(hint))
		{
			Intent intent;
			if ("占用挖掘道路查询".equals(hint))
			{
				intent = new Intent("bpower.mobile.w009000_xuncha.C020_QueryMain",Uri.parse(String.format("calltype://%s", "w009280")));
				Bundle bundle = new Bundle();
				// The bundle is empty, so the calltype in the URI is the only data this intent
				// carries.
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if ("道路标志查询".equals(hint))
			{
				intent = new Intent("bpower.mobile.w009000_xuncha.C020_QueryMain",Uri.parse(String.format("calltype://%s", "w009281")));
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

}
