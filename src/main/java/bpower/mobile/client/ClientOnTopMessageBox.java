/*
 * Title-less activity that shows a title and a message from its intent extras, with one OK button
 * that closes it. The static show method builds that intent, so any caller holding an activity can
 * raise the box.
 */
package bpower.mobile.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import bpower.mobile.android.BPowerBaseActivity;

public class ClientOnTopMessageBox extends BPowerBaseActivity {
    private TextView m_tvTitle;
    private TextView m_tvMessage;
    private Button m_btnOK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because Android requires window features to
        // be requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.client_topmsgbox);

        Intent Intent = getIntent();

        m_tvTitle = (TextView) findViewById(R.id.msgbox_title);
        m_tvTitle.setText(Intent.getStringExtra("Title"));

        m_tvMessage = (TextView) findViewById(R.id.msgbox_msg);
        m_tvMessage.setText(Intent.getStringExtra("Text"));

        m_btnOK = (Button) findViewById(R.id.msgbox_btnok);
        m_btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }


    public static void show(Activity activity, String Title, String msg) {
        Intent i = new Intent(activity, ClientOnTopMessageBox.class);
        // NEW_TASK lets the box start in a task of its own. With SINGLE_TOP, a box already on top
        // is reused instead; since only onCreate reads the extras, it then keeps its earlier text.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("Title", Title);
        i.putExtra("Text", msg);

        activity.startActivity(i);
    }
}
