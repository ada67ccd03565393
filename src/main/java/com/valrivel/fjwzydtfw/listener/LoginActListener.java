/*
 * Switches between the account and SMS login tabs on LoginAct. Each tab click calls resetImgs and
 * then selectTab with the matching tab; other view ids are ignored.
 */
package com.valrivel.fjwzydtfw.listener;

import android.view.View;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.act.LoginAct;

/**
 * Description: 登录界面监听事件类：切换账号登录、短信登录页签
 */
public class LoginActListener implements View.OnClickListener {

    private LoginAct context;

    public LoginActListener(LoginAct loginAct) {
        this.context = loginAct;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_login_tab_user:
                context.resetImgs();
                context.selectTab(context.TabUser);
                break;
            case R.id.tab_login_tab_msg:
                context.resetImgs();
                context.selectTab(context.TabMsg);
                break;
            default:
                break;
        }
    }
}
