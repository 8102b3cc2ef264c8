/*
 * Lets the user type a phone number and a message and sends it as an SMS through the default
 * SmsManager. The send button checks that both fields are filled, then calls sendSMS, which picks
 * a single or multipart send depending on length. The sendMessage receiver is registered in
 * initControl and unregistered in onDestroy, and it turns the "sent" broadcast into a success or
 * failure toast. The back button and the hardware back key both close the screen with the same
 * slide-out animation.
 */
package com.veltanex.spuu.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.spuu.R;

import java.util.ArrayList;
import java.util.List;

public class SendMsgActivity extends Activity {
    private EditText editPhone;
    private EditText editContent; 
    private Button btnSend;
    private TextView btnBack;
    /**
     * Intent actions for the sent and delivered callbacks; the activity only registers a receiver
     * for SENT_SMS_ACTION.
     */
    String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    /**
     * getResultCode() carries the outcome the SMS service reports for the sent PendingIntent:
     * RESULT_OK shows the success toast, and any other code shows the failure toast.
     */
    private BroadcastReceiver sendMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getResultCode() == RESULT_OK) {
                Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(SendMsgActivity.this, "发送失败", Toast.LENGTH_LONG).show();
            }
        }
    };
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SendMsgActivity.this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }; 
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String phone = editPhone.getText().toString();
            String content = editContent.getText().toString();
            // Both fields must be non-empty; an empty phone number or empty content only shows a
            // toast and sends nothing.
            if(null == phone || "".equals(phone)||null == content || "".equals(content)){
                Toast.makeText(SendMsgActivity.this, "电话号码内容不能为空", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(SendMsgActivity.this, "短信发送中...", Toast.LENGTH_LONG).show();
                sendSMS(phone,content);           
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_msg);
        initControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initControl, which onCreate always runs, so the
        // receiver is registered by the time this runs.
        unregisterReceiver(sendMessage);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling back here lets it play the same animation as backClick; returning true consumes
        // the key so the default back handling does not also run.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            SendMsgActivity.this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void initControl(){
        editPhone = (EditText) this.findViewById(R.id.edit_phone);
        editContent = (EditText) this.findViewById(R.id.edit_content);
        btnSend = (Button) this.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(click);
        btnBack = (TextView) this.findViewById(R.id.btn_left);
        btnBack.setOnClickListener(backClick);
        registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
    }
    private void sendSMS(final String destinationAddress, final String text) {
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(SENT_SMS_ACTION), 0);
        PendingIntent deliverIntent = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED_SMS_ACTION), 0);
        // Texts of 71 characters or more go through divideMessage; texts of up to 70 use a single
        // sendTextMessage.
        if (text.length() > 70) {
            ArrayList<String> messages = smsManager.divideMessage(text);
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> deliverIntents = new ArrayList<PendingIntent>();
            for (int i = 0; i < messages.size(); i++) {
                // Only the last part gets the sent and delivered intents; for example, 3 parts
                // give [null, null, sentIntent], so one toast appears per message rather than one
                // per part.
                boolean last = i == messages.size() - 1;
                sentIntents.add(last ? sentIntent : null);
                deliverIntents.add(last ? deliverIntent : null);
            }
            smsManager.sendMultipartTextMessage(destinationAddress, null, messages, sentIntents, deliverIntents);
        } else {
            smsManager.sendTextMessage(destinationAddress, null,text, sentIntent, deliverIntent);
        }
    }
}
