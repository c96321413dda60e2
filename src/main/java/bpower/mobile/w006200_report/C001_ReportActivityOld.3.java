package bpower.mobile.w006200_report;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class C001_ReportActivityOld extends BPowerRPCTabActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener, View.OnTouchListener,
		PullToRefreshListView.OnRefreshListener {
	// 配置文件
	private static final String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
	private INIFile iniFile;

	private String m_syonghuleixing;


	private String callformtype;


	private String[] QueryData;

	private boolean bResponse; // 历史单本次应答
	private boolean b_first;

	/**
	 * 初始化故障途径分类
	 */
	private void iniCombox_Back_Dispatch(String sType) {
		String[] aryyuanyin;
		if (!PublicTools.fileExist(FaultParam))
			return;
		try {
			FileInputStream cFileIn = new FileInputStream(FaultParam);
			// The parameter file is read as GBK, so its section names and values must be saved in
			// that encoding to match the Chinese keys used here.
			iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
			int iCount = iniFile.getIntegerProperty(sType, "Count", 0);
			aryyuanyin = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				// Keys are numbered from 1 but the array starts at 0. For example, Count=3 reads
				// keys "1", "2" and "3" into slots 0 to 2, and a missing key leaves "".
				aryyuanyin[i] = iniFile.getStringProperty(sType, String.valueOf(i + 1), "");
			}
			Spinner spyuanyin = (Spinner) findViewById(R.id.c001_spxuanze);
			ArrayAdapter<String> aaAdapterYuanYin = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					aryyuanyin);
			aaAdapterYuanYin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spyuanyin.setAdapter(aaAdapterYuanYin);
			spyuanyin.setOnItemSelectedListener(this);


			TextView txtxuanze = (TextView) findViewById(R.id.c001_txtxuanze);
			txtxuanze.setText(R.string.c001_xuanzeyuanyin);
			final TextView txtpaidanshuoming = (TextView) findViewById(R.id.c001_txtpaidanshuoming);
			txtpaidanshuoming.setText(R.string.c001_tuihuiyuanyin);

			// The labels set just above are the defaults. They are overridden below only when
			// bResponse is true and the form code matches.
			if (bResponse) {
				if ("w006202".equals(callformtype) || "w006203".equals(callformtype) || "w006212".equals(callformtype)
						|| "w006213".equals(callformtype) || "w006222".equals(callformtype)
						|| "w006223".equals(callformtype)) {
					((TextView) findViewById(R.id.c001_txtsunhuaichengdu)).setVisibility(View.VISIBLE);

					String sitem = "损坏程度";
					// The w00621x forms take their list from a different section than the other
					// two series.
					if ("w006212".equals(callformtype) || "w006213".equals(callformtype)) {
						sitem = "道路损坏类型";
					}
					// When field 24 of the query record is 公交设施, the damage spinner is hidden and
					// a clickable text view replaces it.
					if (!("公交设施".equals(QueryData[24])))// 非公交设施
					{

						iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
						aryyuanyin = new String[iCount];
						for (int i = 0; i < iCount; i++) {							
							aryyuanyin[i] = iniFile.getStringProperty(sitem, String.valueOf(i + 1), "");
						}
						if (aryyuanyin != null) {
							spyuanyin = (Spinner) findViewById(R.id.c001_spsunhuaichengdu2);
							spyuanyin.setVisibility(View.VISIBLE);
							aaAdapterYuanYin = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
									aryyuanyin);
							aaAdapterYuanYin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spyuanyin.setAdapter(aaAdapterYuanYin);
							spyuanyin.setOnItemSelectedListener(this);
							// Field 18 of the query record preselects the damage entry. If it is
							// not in the list, the first entry is used.
							int pos = PublicTools.findArrayString(aryyuanyin, QueryData[18]);
							if (pos < 0)
								pos = 0;
							spyuanyin.setSelection(pos);
						}
						((TextView) findViewById(R.id.c001_txtsunhuaichengdu4)).setVisibility(View.GONE);

					} else {
						((Spinner) findViewById(R.id.c001_spsunhuaichengdu2)).setVisibility(View.GONE);
						((TextView) findViewById(R.id.c001_txtsunhuaichengdu4)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.c001_txtsunhuaichengdu4)).setOnClickListener(this);
					}
				}
				// Forms are grouped by their last digit across the w00620x, w00621x and w00622x
				// series. Digits 2 and 3 also show the road panels and their two buttons.
				if ("w006202".equals(callformtype) || "w006212".equals(callformtype)
						|| "w006222".equals(callformtype))// 修复申请
				{
					txtxuanze.setText(R.string.c001_chulileixing);
					txtpaidanshuoming.setText(R.string.c001_jiezhangchulimiaoshu);

					findViewById(R.id.c001_llshenbaodaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llbiaozhundaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llshezhishenbaodaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llshezhibiaozhundaolu).setVisibility(View.VISIBLE);

					((Button) findViewById(R.id.c001_bshezhishenbaodaolu)).setOnClickListener(this);
					((Button) findViewById(R.id.c001_bshezhibiaozhundaolu)).setOnClickListener(this);

				} else if ("w006203".equals(callformtype) || "w006213".equals(callformtype)
						|| "w006223".equals(callformtype))// 故障应答
				{
					txtxuanze.setText(R.string.c001_xiangyingleixing);
					txtpaidanshuoming.setText(R.string.c001_guzhangxiangyingmiaoshu);

					findViewById(R.id.c001_llshenbaodaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llbiaozhundaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llshezhishenbaodaolu).setVisibility(View.VISIBLE);
					findViewById(R.id.c001_llshezhibiaozhundaolu).setVisibility(View.VISIBLE);

					((Button) findViewById(R.id.c001_bshezhishenbaodaolu)).setOnClickListener(this);
					((Button) findViewById(R.id.c001_bshezhibiaozhundaolu)).setOnClickListener(this);

				} else if ("w006204".equals(callformtype) || "w006214".equals(callformtype)
						|| "w006224".equals(callformtype))// 故障修复
				{
					txtxuanze.setText(R.string.c001_xiufuleixing);
					txtpaidanshuoming.setText(R.string.c001_guzhangxiufumiaoshu);
				} else if ("w006205".equals(callformtype) || "w006215".equals(callformtype)
						|| "w006225".equals(callformtype))// 故障验收
				{
					txtxuanze.setText(R.string.c001_yanshouleixing);
					txtpaidanshuoming.setText(R.string.c001_guzhangyanshoumiaoshu);
				} else if ("w006207".equals(callformtype) || "w006217".equals(callformtype)
						|| "w006227".equals(callformtype) || "w006310".equals(callformtype))
				// 自定义
				{
					txtxuanze.setText(R.string.c001_chuliyijianmoban);
					// Custom templates show the section name that was passed in as the description
					// label.
					txtpaidanshuoming.setText(sType);
				}
			}

		} catch (FileNotFoundException e) {
			// A missing file returns before this point without a message. This toast appears only
			// when the file exists but cannot be opened.
			PublicTools.displayLongToast(String.format("打开文件%s失败", FaultParam));
			return;
		}
	}

	/**
	 * 获得故障地点
	 */
	private void iniAddress(Object obj) {
		if (obj == null)
			return;

		final String sAddr = (String) obj;
		if ("".equals(sAddr))
			return;

		EditText txtdiming = (EditText) findViewById(R.id.c001_etguzhangfashengdi);
		txtdiming.setText(sAddr);
		String strRoad = "";
		// Only the text after the first 在 and before the first 附近 is kept, and backslashes become
		// 、. For example, "在甲路\乙路附近" gives "甲路、乙路".
		if (sAddr.indexOf("在") > -1)
			strRoad = sAddr.substring(sAddr.indexOf("在") + 1); // 获得在后的文字
		else
			strRoad = "";

		if (strRoad != null && strRoad.indexOf("附近") > -1)
			strRoad = strRoad.substring(0, strRoad.indexOf("附近")); // 获得附近前的文字

		if (strRoad != null && strRoad.length() > 0)
			strRoad = strRoad.replace('\\', '、');

		if (strRoad != null && strRoad.length() > 0) {
			int k = strRoad.lastIndexOf("、");
			// Only a single trailing 、 is removed.
			if (k == strRoad.length() - 1)
				strRoad = strRoad.substring(0, k);
			if (strRoad != null) {
				EditText txtluming = (EditText) findViewById(R.id.c001_etguzhangluming);
				txtluming.setText(strRoad); // 故障路名
			}

		}
	}

	/**
	 * 创建界面的combox
	 */
	private void iniCombox() {
		int i, pos, iCount;
		String[] aryyijiquyu, arysheshileibie, arycailiaoleibie, aryguzhangleixing, aryguzhangmiaoshu, arysunhuaichengdu, aryshangbaoleixing;

		if (!PublicTools.fileExist(FaultParam))
			return;
		try {
			FileInputStream cFileIn = new FileInputStream(FaultParam);
			iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
			iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
			aryyijiquyu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryyijiquyu[i] = iniFile.getStringProperty("辖区", String.valueOf(i + 1), "");
			}

			Spinner spyijiquyu = (Spinner) findViewById(R.id.c001_spyijiquyu);
			ArrayAdapter<String> aaAdapterYiJi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					aryyijiquyu);
			aaAdapterYiJi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spyijiquyu.setAdapter(aaAdapterYiJi);
			spyijiquyu.setOnItemSelectedListener(this);

			final SharedPreferences sharedPreferences = getSharedPreferences("qiangxiu", Context.MODE_PRIVATE);
			// With no saved value, the first area is selected. A saved value that no longer
			// appears in the list falls back to position 0.
			String syiji = sharedPreferences.getString(getString(R.string.c001_yijiquyu), aryyijiquyu[0]);

			pos = PublicTools.findArrayString(aryyijiquyu, syiji);
			if (pos < 0)
				pos = 0;
			spyijiquyu.setSelection(pos);

			Spinner sperjiquyu = (Spinner) findViewById(R.id.c001_sperjiquyu);
			sperjiquyu.setOnItemSelectedListener(this);

			iCount = iniFile.getIntegerProperty("设施类别", "Count", 0);
			arysheshileibie = new String[iCount];
			for (i = 0; i < iCount; i++) {
				arysheshileibie[i] = iniFile.getStringProperty("设施类别", String.valueOf(i + 1), "");

			}
			Spinner spsheshileibie = (Spinner) findViewById(R.id.c001_spsheshileibie);
			ArrayAdapter<String> aaAdapterSheShileibie = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arysheshileibie);
			aaAdapterSheShileibie.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spsheshileibie.setAdapter(aaAdapterSheShileibie);
			spsheshileibie.setOnItemSelectedListener(this);
			// This assumes the facility category list has at least two entries.
			if ("道路养护人员".equals(m_syonghuleixing)) // 设施类别有默认值规则
			{
				spsheshileibie.setSelection(1);
			}

			iCount = iniFile.getIntegerProperty("材料类型", "Count", 0);
			arycailiaoleibie = new String[iCount];
			for (i = 0; i < iCount; i++) {
				arycailiaoleibie[i] = iniFile.getStringProperty("材料类型", String.valueOf(i + 1), "");
			}
			Spinner spcailiaoleibie = (Spinner) findViewById(R.id.c001_spcailiaoleixing);
			ArrayAdapter<String> aaAdaptercailiaoleibie = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arycailiaoleibie);
			aaAdaptercailiaoleibie.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spcailiaoleibie.setAdapter(aaAdaptercailiaoleibie);

			iCount = iniFile.getIntegerProperty("故障类型", "Count", 0);
			aryguzhangleixing = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryguzhangleixing[i] = iniFile.getStringProperty("故障类型", String.valueOf(i + 1), "");
			}
			Spinner spguzhangleixing = (Spinner) findViewById(R.id.c001_spguzhangleixing);
			ArrayAdapter<String> aaAdapterGuZhang = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					aryguzhangleixing);
			aaAdapterGuZhang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spguzhangleixing.setAdapter(aaAdapterGuZhang);
			// 损坏 is the preferred default. The first entry is used when it is absent.
			pos = PublicTools.findArrayString(aryguzhangleixing, "损坏");
			if (pos < 0)
				pos = 0;
			spguzhangleixing.setSelection(pos);

			iCount = iniFile.getIntegerProperty("故障描述", "Count", 0);
			aryguzhangmiaoshu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryguzhangmiaoshu[i] = iniFile.getStringProperty("故障描述", String.valueOf(i + 1), "");
			}
			Spinner spguzhangmiaoshu = (Spinner) findViewById(R.id.c001_spguzhangmiaoshuleixing);
			ArrayAdapter<String> aaAdapterGuZhangMiaoShu = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, aryguzhangmiaoshu);
			aaAdapterGuZhangMiaoShu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spguzhangmiaoshu.setAdapter(aaAdapterGuZhangMiaoShu);
			spguzhangmiaoshu.setOnItemSelectedListener(this);
			pos = PublicTools.findArrayString(aryguzhangmiaoshu, "损坏");
			if (pos < 0)
				pos = 0;
			spguzhangmiaoshu.setSelection(pos);

			iCount = iniFile.getIntegerProperty("损坏程度", "Count", 0);
			arysunhuaichengdu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				arysunhuaichengdu[i] = iniFile.getStringProperty("损坏程度", String.valueOf(i + 1), "");
			}

			if (arysunhuaichengdu != null) {
				Spinner spsunhuaichengdu = (Spinner) findViewById(R.id.c001_spsunhuaichengdu);
				ArrayAdapter<String> aaAdaptersunhuaichengdu = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, arysunhuaichengdu);
				aaAdaptersunhuaichengdu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spsunhuaichengdu.setAdapter(aaAdaptersunhuaichengdu);
				spsunhuaichengdu.setVisibility(View.VISIBLE);
			}

			(((TextView) findViewById(R.id.c001_txtsunhuaichengdu3))).setVisibility(View.GONE);

			iCount = iniFile.getIntegerProperty("上报类型", "Count", 0);
			aryshangbaoleixing = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryshangbaoleixing[i] = iniFile.getStringProperty("上报类型", String.valueOf(i + 1), "");
			}

			if (aryshangbaoleixing != null) {
				Spinner spshangbaoleixing = (Spinner) findViewById(R.id.c001_spshangbaoleixing);
				ArrayAdapter<String> aaAdaptershangbaoleixing = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, aryshangbaoleixing);
				aaAdaptershangbaoleixing.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spshangbaoleixing.setAdapter(aaAdaptershangbaoleixing);
				pos = PublicTools.findArrayString(aryshangbaoleixing, "内部");
				if (pos < 0)
					pos = 0;
				spshangbaoleixing.setSelection(pos);
				// The report type is locked to the 内部 entry, or to the first entry if 内部 is
				// absent.
				spshangbaoleixing.setEnabled(false);
			}

		} catch (FileNotFoundException e) {
			PublicTools.displayLongToast(String.format("打开文件%s失败", FaultParam));
		}
	}

	/**
	 * 生成故障描述内容
	 */
	private void genGuZhangMiaoShu() {
		final TextView txtquyu1 = (TextView) ((Spinner) findViewById(R.id.c001_spyijiquyu)).getSelectedView();
		final TextView txtquyu2 = (TextView) ((Spinner) findViewById(R.id.c001_sperjiquyu)).getSelectedView();
		// Nothing is generated until the second-level spinner has a selected view.
		if (txtquyu2 == null)
			return;

		// The saved second-level area is restored only on the first call. After that, b_first
		// stays false and later calls keep whatever the user has selected.
		if (b_first) {
			b_first = false;
			int i, iCount;
			String[] aryyijiquyu, aryerjiquyu;
			iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
			aryyijiquyu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryyijiquyu[i] = iniFile.getStringProperty("辖区", String.valueOf(i + 1), "");
			}
			final SharedPreferences sharedPreferences = getSharedPreferences("qiangxiu", Context.MODE_PRIVATE);
			// Element 0 is the fallback, so the 辖区 section needs a Count of at least 1.
			String syiji = sharedPreferences.getString(getString(R.string.c001_yijiquyu), aryyijiquyu[0]);
			Spinner sperjiquyu = (Spinner) findViewById(R.id.c001_sperjiquyu);
			if (iniFile == null)
				return;
			// The second-level list lives in a section named after the saved first-level area, so
			// that name must match a section header in the file.
			iCount = iniFile.getIntegerProperty(syiji, "Count", 0);
			aryerjiquyu = new String[iCount];
			for (i = 0; i < iCount; i++) {
				aryerjiquyu[i] = iniFile.getStringProperty(syiji, String.valueOf(i + 1), "");
			}
			// The section for the saved first-level area also needs at least one entry, for the
			// same reason.
			String serji = sharedPreferences.getString(getString(R.string.c001_erjiquyu), aryerjiquyu[0]);
			int pos = PublicTools.findArrayString(aryerjiquyu, serji);
			if (pos < 0)
				pos = 0;
			sperjiquyu.setSelection(pos);
		}

		final TextView txtsheshi, txtsunhuai;
		// For bus facilities, the facility and damage text come from text views rather than a
		// spinner. Otherwise there is no damage text.
		if ("公交设施".equals(getSpText(R.id.c001_spsheshileibie))) {
			txtsheshi = (TextView) findViewById(R.id.c001_txtsheshileixing2);
			txtsunhuai = (TextView) findViewById(R.id.c001_txtsunhuaichengdu3);
		} else {
			txtsheshi = (TextView) ((Spinner) findViewById(R.id.c001_spsheshileixing)).getSelectedView();
			txtsunhuai = null;
		}

		final EditText txtluming = (EditText) findViewById(R.id.c001_etguzhangluming);
		final TextView txtleixing = (TextView) ((Spinner) findViewById(R.id.c001_spguzhangmiaoshuleixing))
				.getSelectedView();
		if (iniFile == null) {
			PublicTools.displayToast(this, "服务器没有可用故障描述配置");
			return;
		}
		// If no entry exists, the default is the selected label itself, so the template then
		// reduces to that label text.
		final String sMiaoShu = iniFile.getStringProperty("故障描述", txtleixing.getText().toString(), txtleixing.getText()
				.toString());
		if (sMiaoShu == null) {
			PublicTools.displayToast(this, "服务器没有可用故障描述配置");
			return;
		}
		final EditText txtmiaoshu = (EditText) findViewById(R.id.c001_etguzhangmiaoshu);

		String smiaoshu;
		if (!"公交设施".equals(getSpText(R.id.c001_spsheshileibie))) // 非公交设施
		{
			// replaceAll reads its first argument as a regular expression and its second as a
			// replacement pattern. The "%辖区 " placeholder includes a trailing space, so it does
			// not match the start of "%辖区地点".
			smiaoshu = sMiaoShu.replaceAll("%辖区 ", txtquyu1.getText().toString()).replaceAll("%辖区地点",
					txtquyu2.getText().toString());
			smiaoshu = smiaoshu.replaceAll("%设施类型", ((txtsheshi == null) ? "" : txtsheshi.getText().toString()));
			smiaoshu = smiaoshu.replaceAll("%故障路名", txtluming.getText().toString());
			txtmiaoshu.setText(smiaoshu);
		} else // 公交设施
		{
			String ssheshi = "";
			String[] temp1 = null;
			String[] temp2 = null;

			if (txtsheshi == null) {
				ssheshi = "";
			} else {
				temp1 = txtsheshi.getText().toString().split(";");
				System.out.println("temp1 is " + temp1[0]);
			}
			if (txtsunhuai != null) {
				temp2 = txtsunhuai.getText().toString().split(";");
				System.out.println("temp2 is " + temp2[0]);
			}
			if (temp1 != null) {
				for (int i = 0; i < temp1.length; i++) {
					// Entries are paired by position: facility part i is joined to damage part i,
					// so the damage text must have at least as many ';'-separated parts as the
					// facility text. For example, "A;B" with "X;Y" gives "AXBY" joined as
					// "AX;BY;", ending with a ';'.
					ssheshi = ssheshi + (temp1[i] + temp2[i]) + ";";
					System.out.println("ssheshi is " + ssheshi);
				}
			}

			smiaoshu = sMiaoShu.replaceAll("%辖区 ", txtquyu1.getText().toString()).replaceAll("%辖区地点",
					txtquyu2.getText().toString());
			smiaoshu = smiaoshu.replaceAll("%设施类型", ssheshi);
			// For bus facilities, the literal text 被盗丢失 is removed from the finished description.
			smiaoshu = smiaoshu.replaceAll("被盗丢失", "");

			txtmiaoshu.setText(smiaoshu);
		}

		System.out.println("smiaoshu is " + smiaoshu);
	}

	/**
	 * 生成XML参数字符串
	 */
	private String genParam(String sfield, String svalue) {
		// Both arguments are inserted as-is, so a value containing '<' or '&' changes the XML. For
		// example, ("a", "1") gives "<a>1</a>".
		return String.format("<%1$s>%2$s</%1$s>", sfield, svalue);
	}
}
