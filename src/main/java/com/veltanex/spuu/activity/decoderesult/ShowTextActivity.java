/*
 * Shows the decoded text passed in the code extra in a text view, with a back button that closes
 * the screen.
 */
package com.veltanex.spuu.activity.decoderesult;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;

public class ShowTextActivity extends BaseActivity {

    private TextView btnLeft;

    private TextView editShow;

    private String info;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The extra has to be read before initControl, which puts it into the view.
        info = getIntent().getStringExtra("code");

        initControl();
    }

    private void initControl() {
        setContentView(R.layout.show_info);

        editShow = (TextView) findViewById(R.id.edit_show);
        editShow.setText(info);

        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(leftClick);

    }

    /**
     * This field is set when the activity is constructed, so the listener exists before onCreate
     * calls initControl to attach it.
     */
    View.OnClickListener leftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
