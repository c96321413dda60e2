/*
 * Shows a titled dialog with one text field and two buttons, copying every edit of the field into
 * a StringBuffer that the caller passes in and can read from its own OK and cancel listeners. The
 * caller supplies the title, listeners and buffer in the constructor, and onCreate wires them into
 * the layout when the dialog is first shown.
 */
package bpower.mobile.w009100_qualityinspect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bpower.mobile.client.R;

public class DialogInput extends Dialog implements TextWatcher {
	StringBuffer _sb_input = new StringBuffer();
	String _title;
	View.OnClickListener _ok, _cancle;

	/**
	 * Leaves the title and listeners null and writes edits into the buffer created at field
	 * initialisation.
	 */
	public DialogInput(Context context) {
		super(context);
	}

	public DialogInput(Context context, int theme, String title,
			StringBuffer input, View.OnClickListener ok, View.OnClickListener cancle) {
		super(context, theme);
		_title = title;
		_ok = ok;
		_cancle = cancle;
		_sb_input = input;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
		setContentView(R.layout.dialog_input);

		TextView tv_title = (TextView) findViewById(R.id.dlg_input_title);
		tv_title.setText(_title);

		Button btn_ok = (Button) findViewById(R.id.dlg_input_btn_ok);
		btn_ok.setOnClickListener(_ok);

		Button btn_cancle = (Button) findViewById(R.id.dlg_input_btn_cancle);
		btn_cancle.setOnClickListener(_cancle);

		EditText et = (EditText) findViewById(R.id.dlg_input_et);
		String shint = "如:张三 ,452872198601109000";
		et.setHint(shint);
		et.addTextChangedListener(this);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clears and then refills the shared buffer, so it always holds the field's whole current
		// text rather than an accumulation of edits.
		_sb_input.replace(0, _sb_input.length(), "");
		_sb_input.append(s.toString());
	}

}
