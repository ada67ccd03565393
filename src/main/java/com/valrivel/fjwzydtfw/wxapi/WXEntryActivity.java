/*
 * Receives WeChat SDK callbacks: each incoming intent is handed to the SDK, which calls onReq or
 * onResp on this activity. A successful SendAuth response starts a background task with the
 * returned code. Each callback then finishes the activity.
 */
package com.valrivel.fjwzydtfw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetWechatBindInfo;

/**
 * 微信回调页面：授权登录成功后，用返回的 code 获取微信绑定信息
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, false);
        // When the SDK does not handle the intent, there is nothing to do and the activity closes
        // at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that later getIntent calls return the newest callback rather
        // than the one that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The application context is passed because this activity finishes on the next line
            // while the task is still running.
            new AsyncTaskGetWechatBindInfo(getApplicationContext(), ((SendAuth.Resp) resp).code).execute(1000);
        }
        finish();
    }
}
