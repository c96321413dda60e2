/*
 * Collects law-search criteria from two spinners and two text fields, turns them into an SQL where
 * clause and opens the result list with it. onCreate fills each spinner from a string array and
 * routes the query button to onClick. onClick calls getSQLWhere, which signals failure by
 * returning an empty string after writing a prompt into the buffer it was given. On success
 * getResultTitle derives the caption, and both go to C003_LawQryShowResultActivity as the sWhere
 * and Title extras.
 */
package bpower.mobile.w006054_lawquery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;

public class C002_LawQryMainActivityOld extends BPowerBaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	private Spinner spFaGuiMingCheng = null;
	private Spinner spWeiFaFenLei = null;
	private EditText edWeiFaNeiRong = null;
	private EditText edFaLiDaiMa = null;
	private Button btnQuery = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.c002_lawqry_main, "法规查询");
		spFaGuiMingCheng = (Spinner)findViewById(R.id.c002_spFaGuiMingCheng);
		spWeiFaFenLei    = (Spinner)findViewById(R.id.c002_spWeiFaFenLei);
		btnQuery         = (Button)findViewById(R.id.c002_btnQuery);
		edWeiFaNeiRong   = (EditText)findViewById(R.id.c002_edWeiFaNeiRong);
		edFaLiDaiMa      = (EditText)findViewById(R.id.c002_edFaLiDaiMa);

		ArrayAdapter<CharSequence> lawNameAdapter = getSpinnerAdapterFromResource( this, R.array.lawqry_list_lawname );
		spFaGuiMingCheng.setAdapter(lawNameAdapter);
		spFaGuiMingCheng.setPrompt(getString(R.string.c004_spinner_fakui_title));
		spFaGuiMingCheng.setOnItemSelectedListener(this);

		ArrayAdapter<CharSequence> lawTypeAdapter = getSpinnerAdapterFromResource( this, R.array.lawqry_list_lawtype );
		spWeiFaFenLei.setAdapter(lawTypeAdapter);
		spWeiFaFenLei.setPrompt(getString(R.string.c004_spinner_fenlei_title));
		spWeiFaFenLei.setOnItemSelectedListener(this);

		btnQuery.setOnClickListener( this );
	}

	/**
	 * Each entry is shown in the platform's single-line spinner item, which is a TextView; that is
	 * why the selected view can later be cast to TextView.
	 */
	private ArrayAdapter<CharSequence> getSpinnerAdapterFromResource(Context context, int textArrayResId )
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( context,
																			  textArrayResId,
																			  android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Nothing happens on selection; the spinners are read only when the query button is pressed.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	private void displayDlg(String message) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.information)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.c002_btnQuery) {
			StringBuffer sErrMsg = new StringBuffer();
			String sWhere = getSQLWhere(sErrMsg);
			// An empty clause means getSQLWhere rejected the input and has already filled sErrMsg.
			if ("".equals(sWhere)) displayDlg(sErrMsg.toString());
			else {
				Intent intent = new Intent();
				intent.setClass(this, C003_LawQryShowResultActivity.class);
				intent.putExtra("sWhere", sWhere);
				intent.putExtra("Title", getResultTitle());
				startActivity(intent);
			}
		}
	}

	/**
	 * Adds conditions in a fixed order: law name, violation type, content, code. It skips 'all'
	 * entries and blank fields, and prefixes every later condition with and. Single quotes are
	 * doubled so they stay inside the SQL literal. Example: name X, type left at all, content abc
	 * and no code give 法规名称='X'and 违法内容 like '%abc%'.
	 */
	private String getSQLWhere(StringBuffer sErrMsg) {
		StringBuffer sWhere = new StringBuffer("");
		String sValue = ((TextView)spFaGuiMingCheng.getSelectedView()).getText().toString().trim();
		if (!getString(R.string.lawqry_lawname_all).equals(sValue)) {
			sValue = sValue.replace("'", "''");
			sWhere.append(String.format("法规名称='%s'", sValue));
		}
		String sType = ((TextView)spWeiFaFenLei.getSelectedView()).getText().toString().trim();
		if (!getString(R.string.lawqry_lawtype_all).equals(sType)) {
			sType = sType.replace("'", "''");
			if ("".equals(sWhere.toString())) sWhere.append(String.format("违规分类='%s'", sType));
			else sWhere.append(String.format("and 违规分类='%s'", sType));
		}
		String sText = edWeiFaNeiRong.getText().toString().trim();
		String sCode = edFaLiDaiMa.getText().toString().trim();

		// Without content text, the input is refused only when neither spinner narrows the search
		// and no code is given. A law name or a type on its own is accepted and browses that whole
		// law or category.
		if ("".equals(sText)) {
			// "".contains(sCode) is true only when sCode is empty.
			if (("".equals(sWhere.toString())) && ("".contains(sCode))) {
				sErrMsg.append("请输入需查询的违法内容（支持模糊查询）或法律代码！\r\n提示:可以只选定一个法规名称或违规分类浏览整部法规或整个分类。");
				return sWhere.toString();
			}
		} else {
			sText = sText.replace("'", "''");
			// Each %% becomes a literal percent sign, so the text matches anywhere in the field.
			if ("".equals(sWhere.toString())) sWhere.append(String.format("违法内容 like '%%%s%%'", sText));
			else sWhere.append(String.format("and 违法内容 like '%%%s%%'", sText));
		}
		if ("".equals(sCode)) {
			if (("".equals(sWhere.toString())) && ("".equals(sText))) {
				sErrMsg.append("请输入需查询的违法内容（支持模糊查询）或法律代码！\r\n提示:可以只选定一个法规名称或违规分类浏览整部法规或整个分类。");
				return sWhere.toString();
			}
		} else {
			sCode = sCode.replace("'", "''");
			// Codes match exactly with =, unlike the fuzzy content match.
			if ("".equals(sWhere.toString())) sWhere.append(String.format("法律代码 ='%s'", sCode));
			else sWhere.append(String.format("and 法律代码 ='%s'", sCode));
		}


		return sWhere.toString();
	}

	/**
	 * Name A with type B gives A(B), and either one alone gives itself. Filled content text
	 * replaces this with a fixed title, and a filled code replaces it again, so the code title
	 * wins when both fields are given.
	 */
	private String getResultTitle() {
		String sTitle = "";
		String sName = ((TextView)spFaGuiMingCheng.getSelectedView()).getText().toString().trim();
		if (!getString(R.string.lawqry_lawname_all).equals(sName)) {
			sTitle = sName;
		}
		String sType = ((TextView)spWeiFaFenLei.getSelectedView()).getText().toString().trim();
		if (!getString(R.string.lawqry_lawtype_all).equals(sType)) {
			if ("".equals(sTitle)) sTitle = sType;
			else sTitle += String.format("(%s)", sType);
		}
		String sText = edWeiFaNeiRong.getText().toString().trim();
		if (!"".equals(sText)) {
			sTitle = "违法内容查询结果";
		}
		String sCode = edFaLiDaiMa.getText().toString().trim();
		if (!"".equals(sCode)) {
			sTitle = "法律代码查询结果";
		}

		return sTitle;
	}
}
