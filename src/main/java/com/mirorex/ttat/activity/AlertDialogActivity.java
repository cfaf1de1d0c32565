/*
 * Shows one message passed in by the launching intent in a title-less dialog-style screen, and
 * closes when the dismiss text is tapped.
 */
package com.mirorex.ttat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirorex.ttat.R;

public class AlertDialogActivity extends Activity {
    TextView tvDismiss,tvMessage;
    String message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, because
        // features cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);
        init();
        // The launching intent must carry extras. The text is read after init() so that setMsg()
        // has its TextView bound.
        message = getIntent().getExtras().getString("message");
        setMsg();
    }

    private void init() {
        tvMessage = (TextView) findViewById(R.id.tv_msg_title);
        tvDismiss = (TextView) findViewById(R.id.tv_dismiss_msg);
        tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ddddd","ddddddd");
                finish();
            }
        });
    }
    private void setMsg(){
        tvMessage.setText(message);
    }
}
