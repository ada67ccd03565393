/*
 * Handles taps on the login fragment. The login button checks the account, password and
 * verification code, then starts a background login task. Other taps request a new code, show or
 * hide the password, start WeChat sign-in through the host activity, or open the
 * account-verification dialog. Every view and flag is read from and written to the fragment passed
 * to the constructor, so that fragment's fields must be set up before the first click arrives.
 */
package com.valrivel.fjwzydtfw.listener;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.act.LoginAct;
import com.valrivel.fjwzydtfw.act.LoginUserFragment;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetVerificationCode;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskLoginUser;

/**
 * Description: 登录用户注册界面监听事件类
 */
public class LoginUserFragmentListener implements View.OnClickListener{

    /**
     * Owning fragment; onClick reads and changes its public fields directly.
     */
    private LoginUserFragment context;

    public LoginUserFragmentListener(LoginUserFragment loginUserFg) {
        this.context = loginUserFg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_user:
                // The code-request button below uses the same LoginUser type, so a code stored by
                // that request is the one looked up here.
                int codeType = VerficationCodeTypeEnum.LoginUser.code;

                String phone = context.edAccount.getText().toString().trim();
                String pwd = context.edPwd.getText().toString().trim();
                String code = context.edCode.getText().toString().trim();
                // Empty means no code of this type has been fetched yet, and the last check turns
                // the login down in that case.
                String codeState = AnalysisManager.getInstance().getCodeState(codeType);
                // The checks stop at the first empty value, so only one toast is shown; with both
                // account and password empty, only the account prompt appears. Values are trimmed
                // first, so input made only of spaces counts as empty.
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(context.getActivity(), "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }else if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(context.getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }else if(TextUtils.isEmpty(code)){
                    Toast.makeText(context.getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }else if (TextUtils.isEmpty(codeState)) {
                    Toast.makeText(context.getActivity(), "请先获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                //执行登录注册操作
                new AsyncTaskLoginUser(context.getActivity(), 0, phone,pwd,code, codeState).execute(1000);
                break;
            case R.id.iv_login_user_code:
                // The account field is not checked here; the task gets only the activity and the
                // code type.
                new AsyncTaskGetVerificationCode(context.getActivity(), VerficationCodeTypeEnum.LoginUser.code).execute(1000);
                break;
            case R.id.iv_login_user_pwd:
                // The flag is flipped first, so the branch below applies the new state.
                context.isVisiblePwd = !context.isVisiblePwd;
                if (context.isVisiblePwd) {
                    context.edPwd.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT );
                    context.ivPwd.setImageResource(R.mipmap.btn_eye_visible);
                    // Puts the cursor back at the end of the text after the input type changes.
                    context.edPwd.setSelection(context.edPwd.getText().length());
                }else {
                    // The class bit is OR-ed in in both branches because a password variation is
                    // only honoured together with TYPE_CLASS_TEXT.
                    context.edPwd.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
                    context.ivPwd.setImageResource(R.mipmap.btn_eye);
                    context.edPwd.setSelection(context.edPwd.getText().length());
                }
                break;
            case R.id.iv_login_user_wechat:
                ((LoginAct) context.getActivity()).oauthWechat();
                break;
            case R.id.tv_login_user_forget_pwd:
                context.showDialogVerifyAccount();
                break;
            default:
                break;
        }
    }

}
