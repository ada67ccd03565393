/*
 * Drives the forgot-password screen from click events: choosing identity-card or mobile
 * verification, going back to the mode choice, sending and checking the SMS code, and submitting
 * the new password. Each step trims its input and shows a toast for the first problem. Otherwise
 * it starts an AsyncTask using values held on ForgetPwdAct, such as userName, stateMsgCode and
 * stateMsgValid. Panel visibility and the show-password flags also live on the activity, so this
 * listener keeps no state of its own.
 */
package com.valrivel.fjwzydtfw.listener;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.act.ForgetPwdAct;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskForgetPwdChangePwd;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskForgetPwdSendMsgCode;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskForgetPwdValidByIdCardNo;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskForgetPwdValidByMobile;

/**
 * Description: 忘记密码界面监听事件类
 */
public class ForgetPwdActListener implements View.OnClickListener {

    private ForgetPwdAct context;

    public ForgetPwdActListener(ForgetPwdAct forgetPwdAct) {
        this.context = forgetPwdAct;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget_mode_idnum:
                // Both mode buttons share showAuthentication, and the flag decides which sub-panel
                // is shown.
                showAuthentication(true);
                break;
            case R.id.btn_forget_mode_mobile:
                showAuthentication(false);
                break;
            case R.id.btn_forget_authentication_idnum_last_step:
            case R.id.btn_forget_authentication_mobile_last_step:
                // Both back buttons return to the mode choice. Only visibility changes, so text
                // typed in the hidden panel is kept.
                context.layAuthentication.setVisibility(View.GONE);
                context.layMode.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_forget_authentication_idnum_next_step:
                String name = context.edIdnumName.getText().toString().trim();
                String idCardNo = context.edIdnumId.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(idCardNo)) {
                    Toast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AsyncTaskForgetPwdValidByIdCardNo(context, context.userName, name, idCardNo).execute(1000);
                break;
            case R.id.btn_forget_authentication_mobile_send_msgcode:
                new AsyncTaskForgetPwdSendMsgCode(context, context.userName).execute(1000);
                // The countdown starts right after the send task is queued, whatever its outcome,
                // and disables the button for totalTimeInMillis.
                LoginMsgFragmentListener.countDown(context.btnMobileMsgcode, context.totalTimeInMillis, context.interval);
                break;
            case R.id.btn_forget_authentication_mobile_next_step:
                String msgCode = context.edMobileMsgcode.getText().toString().trim();
                if (TextUtils.isEmpty(msgCode)) {
                    Toast.makeText(context, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(context.stateMsgCode)) {
                    Toast.makeText(context, "请先获取短信验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AsyncTaskForgetPwdValidByMobile(context, msgCode, context.stateMsgCode).execute(1000);
                break;
            case R.id.btn_forget_changepwd_next_step:
                String newPwd = context.edNewPwd.getText().toString().trim();
                String confirmPwd = context.edConfirmPwd.getText().toString().trim();
                // Either field being empty gives the same prompt. The mismatch check runs only
                // when both are filled.
                if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                    Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // userName and stateMsgValid are taken from the activity as they are; only the two
                // password fields are validated here.
                new AsyncTaskForgetPwdChangePwd(context, context.userName, newPwd, confirmPwd, context.stateMsgValid).execute(1000);
                break;
            case R.id.iv_forget_changepwd_newpwd:
                // The flag is flipped first, and showPwd then applies the new value.
                context.isVisibleNewPwd = !context.isVisibleNewPwd;
                showPwd(context.edNewPwd, context.ivNewPwd, context.isVisibleNewPwd);
                break;
            case R.id.iv_forget_changepwd_confirmpwd:
                context.isVisibleConfirmPwd = !context.isVisibleConfirmPwd;
                showPwd(context.edConfirmPwd, context.ivConfirmPwd, context.isVisibleConfirmPwd);
                break;
            default:
                break;
        }
    }

    // 显示身份证或手机号验证面板
    private void showAuthentication(boolean isIdnum) {
        // Hides the mode chooser and shows exactly one of the two verification sub-panels.
        context.layMode.setVisibility(View.GONE);
        context.layAuthentication.setVisibility(View.VISIBLE);
        context.layAuthenticationIdnum.setVisibility(isIdnum ? View.VISIBLE : View.GONE);
        context.layAuthenticationMobile.setVisibility(isIdnum ? View.GONE : View.VISIBLE);
    }

    // 显示或隐藏密码
    private void showPwd(EditText editText, ImageView imageView, boolean isVisible) {
        if (isVisible) {
            // The password variation is combined with the text class flag, because a variation
            // only takes effect together with its class.
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            imageView.setImageResource(R.mipmap.btn_eye_visible);
        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            imageView.setImageResource(R.mipmap.btn_eye);
        }
        // Puts the cursor after the last character once the input type has changed.
        editText.setSelection(editText.getText().length());
    }
}
