/*
 * Password-change screen. On creation it requests a verification-code image for the
 * change-password type. A private receiver then reacts to broadcasts: it redraws the image when a
 * code of this type arrives, logs out when the change succeeds, and requests a fresh code when the
 * change fails. ChangePwdActListener handles clicks on exit, OK and the code image, and it reads
 * the public edit fields.
 */
package com.valrivel.fjwzydtfw.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetVerificationCode;
import com.valrivel.fjwzydtfw.listener.ChangePwdActListener;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;
import com.valrivel.fjwzydtfw.view.CustomEditTextClear;

public class ChangePwdAct extends BaseAct {
    private Button btnExit;
    private Button btnOk;
    public CustomEditTextClear edOldPwd;
    public CustomEditTextClear edNewPwd;
    public CustomEditTextClear edConfirmPwd;
    public CustomEditTextClear edCode;
    private ImageView ivCode;

    private ChangePwdActListener listener;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_pwd);

        // Views must be found before listeners are attached to them. The receiver is registered
        // before the code task starts, so the task's success broadcast has a receiver waiting.
        initData();
        initComponent();
        initListener();
        initReseiver();

        // The code is fetched asynchronously; its image arrives through the
        // ActionGetVerificationCodeSucceed broadcast, not as a return value.
        AsyncTaskGetVerificationCode _task =new AsyncTaskGetVerificationCode(this, VerficationCodeTypeEnum.ChangePwd.code);
        _task.execute(1000);
    }

    @Override
    public void onDestroy(){
        // Checked against null because the receiver is only set once initReseiver has run.
        if(broadcastReceiver!=null)
            unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    //改写物理按键
    @Override
    public void onBackPressed(){
        // Back does not go to the previous screen; it runs logout, which clears credentials and
        // tasks and opens login.
        logout();
    }

    private void initData(){

    }

    private void initComponent(){
        btnExit =findViewById(R.id.btn_change_pwd_exit);
        btnOk =findViewById(R.id.btn_change_pwd_ok);
        edOldPwd =findViewById(R.id.ed_change_pwd_oldpwd);
        edNewPwd =findViewById(R.id.ed_change_pwd_newpwd);
        edConfirmPwd =findViewById(R.id.ed_change_pwd_confirmpwd);
        edCode =findViewById(R.id.ed_change_pwd_code);
        ivCode =findViewById(R.id.iv_change_pwd_code);
    }

    private void initListener(){
        listener = new ChangePwdActListener(this);

        btnExit.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
        ivCode.setOnClickListener(listener);
    }

    private void initReseiver(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //验证码获取成功
                if(intent.getAction().equals(EnumBroadcast.ActionGetVerificationCodeSucceed.name)){
                    // A missing extra reads as -1.
                    int _type = intent.getIntExtra(EnumIntentKey.IntentKeyVerificationCodeType.name,-1);

                    // Codes of other types may be broadcast to the same action, so only the
                    // change-password type redraws this image.
                    if(_type==VerficationCodeTypeEnum.ChangePwd.code){
                        refVerificationCode();
                    }
                }
                //修改密码成功
                else if(intent.getAction().equals(EnumBroadcast.ActionChangePwdSucceed.name)){
                    logout();
                }
                //修改密码失败
                else if(intent.getAction().equals(EnumBroadcast.ActionChangePwdFailed.name)){
                    // After a failed change, a new code image is requested so the user retries
                    // with a new code.
                    AsyncTaskGetVerificationCode _task =new AsyncTaskGetVerificationCode(ChangePwdAct.this, VerficationCodeTypeEnum.ChangePwd.code);
                    _task.execute(1000);
                }
            }
        };

        IntentFilter _filter = new IntentFilter();
        _filter.addAction(EnumBroadcast.ActionGetVerificationCodeSucceed.name);
        _filter.addAction(EnumBroadcast.ActionChangePwdSucceed.name);
        _filter.addAction(EnumBroadcast.ActionChangePwdFailed.name);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        ContextCompat.registerReceiver(this, broadcastReceiver, _filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void refVerificationCode(){
        // The image is Base64 text held by AnalysisManager under the change-password type; null or
        // empty text leaves the current image as it is.
        String _photo = AnalysisManager.getInstance().getCodeImg(VerficationCodeTypeEnum.ChangePwd.code);

        if(_photo!=null && !"".equals(_photo)){
            try {
                byte[] _decode= Base64.decode(_photo, Base64.DEFAULT);

                // If the decoded bytes are not a valid image, decodeByteArray returns null, and
                // setting null clears the image view. An invalid Base64 string throws instead and
                // is caught below.
                Bitmap _bitmap = BitmapFactory.decodeByteArray(_decode,0,_decode.length);
                ivCode.setImageBitmap(_bitmap);
            } catch (Exception _e) {
                _e.printStackTrace();
            }
        }
    }
}
