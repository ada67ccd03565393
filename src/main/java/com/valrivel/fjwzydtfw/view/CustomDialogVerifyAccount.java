/*
 * Reuses the bind dialog builder's field and captcha methods with an account-verification layout
 * that holds the same view ids.
 */
package com.valrivel.fjwzydtfw.view;

import android.content.Context;

import com.valrivel.fjwzydtfw.R;

/**
 * Description: 忘记密码账号验证对话框：账号/手机号、验证码
 */
public class CustomDialogVerifyAccount {

    public static class Builder extends CustomDialogBind.Builder {

        public Builder(Context context) {
            super(context, R.layout.dialog_verify_account);
        }
    }
}
