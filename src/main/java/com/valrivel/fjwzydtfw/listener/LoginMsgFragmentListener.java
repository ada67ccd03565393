/*
 * Handles clicks on the SMS-login fragment: sending an SMS code, logging in with it, refreshing
 * the captcha image, and starting WeChat authorization through the host LoginAct. The mobile
 * number and captcha are read and trimmed on every click. checkInput gates both network actions,
 * which also need the captcha state kept by the fragment. countDown is static and is also used by
 * ForgetPwdActListener to lock a send button while it counts down.
 */
package com.valrivel.fjwzydtfw.listener;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.act.LoginAct;
import com.valrivel.fjwzydtfw.act.LoginMsgFragment;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetVerificationCode;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskLoginMsg;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskSendMsgCode;

/**
 * Description: 短信登录界面监听事件类
 */
public class LoginMsgFragmentListener implements View.OnClickListener {

    private LoginMsgFragment context;

    public LoginMsgFragmentListener(LoginMsgFragment loginMsgFg) {
        this.context = loginMsgFg;
    }

    @Override
    public void onClick(View v) {
        String mobile = context.edMobile.getText().toString().trim();
        String code = context.edCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login_msg_send_msgcode:
                if (checkInput(mobile, code, null)) {
                    new AsyncTaskSendMsgCode(context.getActivity(), 1, mobile, code, context.getCodeState()).execute(1000);
                    // The countdown starts only after validation has passed, right after the send
                    // task is queued.
                    countDown(context.btnSendMsgCode, context.totalTimeInMillis, context.interval);
                }
                break;
            case R.id.btn_login_msg:
                String msgCode = context.edMsgCode.getText().toString().trim();
                if (checkInput(mobile, code, msgCode)) {
                    new AsyncTaskLoginMsg(context.getActivity(), 1, mobile, msgCode, code, context.getCodeState()).execute(1000);
                }
                break;
            case R.id.iv_login_msg_code:
                new AsyncTaskGetVerificationCode(context.getActivity(), VerficationCodeTypeEnum.LoginMsg.code).execute(1000);
                break;
            case R.id.iv_login_msg_wechat:
                ((LoginAct) context.getActivity()).oauthWechat();
                break;
            default:
                break;
        }
    }

    /**
     * 依次检查手机号、验证码、短信验证码（为 null 时不检查）和验证码的 state，首个缺失项给出提示
     */
    private boolean checkInput(String mobile, String code, String msgCode) {
        String tip = null;
        if (TextUtils.isEmpty(mobile)) {
            tip = "请输入手机号";
        } else if (TextUtils.isEmpty(code)) {
            tip = "请输入验证码";
        } else if (msgCode != null && msgCode.isEmpty()) {
            tip = "请输入短信验证码";
        } else if (TextUtils.isEmpty(context.getCodeState())) {
            tip = "请先获取验证码";
        }
        if (tip != null) {
            Toast.makeText(context.getActivity(), tip, Toast.LENGTH_SHORT).show();
        }
        // True only when every check passed and no toast was shown.
        return tip == null;
    }

    /**
     * 发送按钮倒计时：计时期间不可点击，结束后恢复
     */
    public static void countDown(final Button button, long totalTimeInMillis, long interval) {
        // The original label is saved so onFinish can restore it.
        final CharSequence text = button.getText();
        button.setEnabled(false);
        new CountDownTimer(totalTimeInMillis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the value, so 59999 ms remaining shows 59秒.
                button.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }
}
