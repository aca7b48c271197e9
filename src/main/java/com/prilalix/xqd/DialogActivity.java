/*
 * Shows the title-less prompt launched after a headset plug. The checkbox stores the "autostart"
 * preference, confirm opens MainActivity, and cancel closes the prompt.
 */
package com.prilalix.xqd;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

public class DialogActivity extends Activity {
    /**
     * @see Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity);
        Button confirm = (Button) findViewById(R.id.btn_confirm);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        CheckBox checkBox_msg = (CheckBox) findViewById(R.id.checkBox_msg);
        checkBox_msg
                .setOnCheckedChangeListener(new AutoStartCheckListener(this));
        confirm.setOnClickListener(new ConfirmClickListener(this));
        cancel.setOnClickListener(new CancelClickListener(this));
    }
}
