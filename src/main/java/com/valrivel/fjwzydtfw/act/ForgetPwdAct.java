/*
 * Forgotten-password flow across three panels: choose a mode, authenticate by ID number or by
 * mobile code, then enter a new password. ForgetPwdActListener handles every button and eye-icon
 * click, which is why panels, fields, flags and timing values are public. The receiver stores the
 * state tokens carried by the success broadcasts. A code-send success fills stateMsgCode, ID or
 * mobile validation success fills stateMsgValid and switches to the password panel, and a
 * password-change success closes the screen.
 */
package com.valrivel.fjwzydtfw.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.listener.ForgetPwdActListener;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;
import com.valrivel.fjwzydtfw.view.CustomEditTextClear;

public class ForgetPwdAct extends BaseAct {
    //【广播接收】
    private BroadcastReceiver broadcastReceiver;

    /**
     * Public timing values read outside this class: 60000 ms at a 1000 ms interval gives 60
     * intervals.
     */
    public long totalTimeInMillis = 60000;
    public long interval = 1000;

    /**
     * Taken from the launching intent's user-name extra; null if the caller did not supply it.
     */
    public String userName;
    /**
     * Both state tokens stay null until their success broadcasts arrive, since only the receiver
     * sets them.
     */
    public String stateMsgCode;
    public String stateMsgValid;

    public RelativeLayout layMode;
    public RelativeLayout layAuthentication;
    public LinearLayout layAuthenticationIdnum;
    public LinearLayout layAuthenticationMobile;
    public RelativeLayout layChangePwd;

    private Button btnModeIdnum;
    private Button btnModeMobile;

    public Button btnIdnumLastStep;
    public Button btnIdnumNextStep;
    public Button btnMobileLastStep;
    public Button btnMobileNextStep;
    public Button btnMobileMsgcode;
    public Button btnChangepwdNextStep;

    public CustomEditTextClear edIdnumName;
    public CustomEditTextClear edIdnumId;
    public CustomEditTextClear edMobileMsgcode;
    public CustomEditTextClear edNewPwd;
    public CustomEditTextClear edConfirmPwd;
    public ImageView ivNewPwd;
    public ImageView ivConfirmPwd;

    /**
     * Both flags default to false, which matches the masked input type set on both password fields
     * in initComponent.
     */
    public boolean isVisibleNewPwd;
    public boolean isVisibleConfirmPwd;

    private ForgetPwdActListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forget);

        // Read before the listener is created so the listener can use it from its first click.
        userName =getIntent().getStringExtra(EnumIntentKey.IntentKeyUserName.name);

        initData();
        initComponent();
        initListener();
        initReseiver();
    }

    @Override
    public void onDestroy(){
        // Checked against null because the receiver exists only after initReseiver has run.
        if(broadcastReceiver!=null)
            unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void initData(){

    }

    private void initComponent(){
        layMode =findViewById(R.id.lay_forget_mode);
        layAuthentication =findViewById(R.id.lay_forget_authentication);
        layAuthenticationIdnum =findViewById(R.id.lay_forget_authentication_idnum_content);
        layAuthenticationMobile =findViewById(R.id.lay_forget_authentication_mobile_content);
        layChangePwd =findViewById(R.id.lay_forget_changepwd);

        btnModeIdnum =findViewById(R.id.btn_forget_mode_idnum);
        btnModeMobile =findViewById(R.id.btn_forget_mode_mobile);

        btnIdnumLastStep =findViewById(R.id.btn_forget_authentication_idnum_last_step);
        btnIdnumNextStep =findViewById(R.id.btn_forget_authentication_idnum_next_step);
        btnMobileLastStep =findViewById(R.id.btn_forget_authentication_mobile_last_step);
        btnMobileNextStep =findViewById(R.id.btn_forget_authentication_mobile_next_step);
        btnMobileMsgcode =findViewById(R.id.btn_forget_authentication_mobile_send_msgcode);
        btnChangepwdNextStep =findViewById(R.id.btn_forget_changepwd_next_step);

        edIdnumName =findViewById(R.id.ed_forget_authentication_idnum_name);
        edIdnumId =findViewById(R.id.ed_forget_authentication_idnum_id);
        edMobileMsgcode =findViewById(R.id.ed_forget_authentication_mobile_msgcode);
        edNewPwd =findViewById(R.id.ed_forget_changepwd_newpwd);
        edConfirmPwd =findViewById(R.id.ed_forget_changepwd_confirmpwd);
        ivNewPwd =findViewById(R.id.iv_forget_changepwd_newpwd);
        ivConfirmPwd =findViewById(R.id.iv_forget_changepwd_confirmpwd);

        // Both password fields start masked; ivNewPwd and ivConfirmPwd are wired to the listener
        // alongside the matching visibility flags.
        edNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private void initListener(){
        listener = new ForgetPwdActListener(this);

        btnModeIdnum.setOnClickListener(listener);
        btnModeMobile.setOnClickListener(listener);
        btnIdnumLastStep.setOnClickListener(listener);
        btnIdnumNextStep.setOnClickListener(listener);
        btnMobileLastStep.setOnClickListener(listener);
        btnMobileNextStep.setOnClickListener(listener);
        btnMobileMsgcode.setOnClickListener(listener);
        btnChangepwdNextStep.setOnClickListener(listener);
        ivNewPwd.setOnClickListener(listener);
        ivConfirmPwd.setOnClickListener(listener);
    }

    private void initReseiver(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                //短信验证码发送成功
                if(_intent.getAction().equals(EnumBroadcast.ActionValidMobileSendMsgCodeSucceed.name)){
                    // The new state token replaces any earlier one, and the code field is emptied
                    // so the user types the newly sent code.
                    stateMsgCode = _intent.getStringExtra(EnumIntentKey.IntentKeyState.name);

                    edMobileMsgcode.setText("");
                }else if(_intent.getAction().equals(EnumBroadcast.ActionValidIdCardNoSucceed.name)
                        || _intent.getAction().equals(EnumBroadcast.ActionValidMobileSucceed.name)){
                    stateMsgValid = _intent.getStringExtra(EnumIntentKey.IntentKeyState.name);

                    // Hiding the mode and authentication panels leaves only the new-password panel
                    // visible.
                    layMode.setVisibility(View.GONE);
                    layAuthentication.setVisibility(View.GONE);
                    layChangePwd.setVisibility(View.VISIBLE);
                }else if(_intent.getAction().equals(EnumBroadcast.ActionForgetPwdChangePwdSucceed.name)){
                    // Closing the screen returns to whichever activity launched it.
                    ForgetPwdAct.this.finish();
                }
            }
        };

        IntentFilter _filter = new IntentFilter();
        _filter.addAction(EnumBroadcast.ActionValidMobileSendMsgCodeSucceed.name);
        _filter.addAction(EnumBroadcast.ActionValidIdCardNoSucceed.name);
        _filter.addAction(EnumBroadcast.ActionValidMobileSucceed.name);
        _filter.addAction(EnumBroadcast.ActionForgetPwdChangePwdSucceed.name);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only in-app senders can
        // advance this flow.
        ContextCompat.registerReceiver(this, broadcastReceiver, _filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
