/*
 * Handles clicks on the change-password screen: logging out, refreshing the captcha image, and
 * submitting the form. On submit, the fields are checked in a fixed order and the first problem
 * ends the click with a toast. The captcha state stored for the ChangePwd type must also be
 * present before AsyncTaskChangePwd starts with the stored access token.
 */
package com.valrivel.fjwzydtfw.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.act.ChangePwdAct;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskChangePwd;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetVerificationCode;

/**
 * Description: 修改密码界面监听事件类
 */
public class ChangePwdActListener implements View.OnClickListener {

    private ChangePwdAct context;

    public ChangePwdActListener(ChangePwdAct changePwdAct) {
        this.context = changePwdAct;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_pwd_exit:
                context.logout();
                break;
            case R.id.iv_change_pwd_code:
                // Uses the ChangePwd type, the same type the submit branch passes to getCodeState.
                new AsyncTaskGetVerificationCode(context, VerficationCodeTypeEnum.ChangePwd.code).execute(1000);
                break;
            case R.id.btn_change_pwd_ok:
                // All inputs are trimmed, so a value made only of spaces counts as empty and
                // surrounding spaces never reach the server.
                String oldPwd = context.edOldPwd.getText().toString().trim();
                String newPwd = context.edNewPwd.getText().toString().trim();
                String confirmPwd = context.edConfirmPwd.getText().toString().trim();
                String code = context.edCode.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    Toast.makeText(context, "请输入原密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    Toast.makeText(context, "请输入确认密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(context, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                String state = AnalysisManager.getInstance().getCodeState(VerficationCodeTypeEnum.ChangePwd.code);
                // A null or empty state means no ChangePwd captcha record could be parsed, so no
                // request is sent.
                if (TextUtils.isEmpty(state)) {
                    Toast.makeText(context, "请先获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String accessToken = MyApplication.getInstance().getAccessToken();
                new AsyncTaskChangePwd(context, oldPwd, newPwd, confirmPwd, code, state, accessToken).execute(1000);
                break;
            default:
                break;
        }
    }
}
