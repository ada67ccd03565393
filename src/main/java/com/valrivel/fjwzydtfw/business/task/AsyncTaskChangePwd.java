/*
 * Submits a password change to the OAuth service while a progress dialog is shown. onPreExecute
 * opens the dialog on the UI thread, then doInBackground runs the inner Task. Task encrypts the
 * new and confirmation passwords, posts them as a form with the old password, captcha code and
 * state, and parses the reply. getMessage sets the shared isError and message fields.
 * onPostExecute uses those fields to broadcast ActionChangePwdSucceed or ActionChangePwdFailed,
 * toast the message and close the dialog.
 */
package com.valrivel.fjwzydtfw.business.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.utils.AESUtil;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 异步后台任务
 *
 */
public class AsyncTaskChangePwd extends AsyncTask<Integer, Integer, String> {
    private final String TAG = "AsyncTaskChangePwd";
    private Context context;
    /**
     * Defaults to failure; only a reply code of 0 in getMessage clears it, so every early return
     * reports failure.
     */
    private boolean isError = true;
    private String result;
    private String message = "";
    private Dialog dialog;
    /**
     * oldPwd, code and state are posted as given, while newPwd and confirmPwd are encrypted first.
     */
    private String oldPwd, newPwd, confirmPwd, code, state , data;
    private String accessToken;
    public AsyncTaskChangePwd(Context mContext, String oldPassword, String newPassword, String repasswd, String code, String state, String accessToken) {
        this.context = mContext;
        this.oldPwd = oldPassword;
        this.newPwd = newPassword;
        this.confirmPwd = repasswd;
        this.code = code;
        this.state = state;
        this.accessToken = accessToken;

    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is visible while the request
        // is in flight.
        popDialog("正在修改密码..");
    }

    @Override
    protected String doInBackground(Integer... params) {
        Task task = new Task();
        // 提交数据
        task.execute();

        publishProgress(0);
        return "" + params[0];
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String s) {
        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionChangePwdSucceed.name);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(EnumBroadcast.ActionChangePwdFailed.name);
            context.sendBroadcast(intent);
        }
        // The toast shows whatever text Task left in message: success text, server msg, or a
        // network, encryption or parse error. The dialog then closes on either outcome.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        cancelDialog();
    }

    /**
     * 提交数据
     */
    public class Task {

        public void execute() {
            // 提交 修改密码 数据
            message = "修改密码失败!";
            String pwd;
            String confpwd;
            // Both values go through AESUtil.aesEncryptCFB with the same key literal. Any
            // exception ends the task before the network call, with an encryption-error message
            // and isError true.
            try{
                pwd = AESUtil
                        .aesEncryptCFB(newPwd,"PLACEHOLDER_KEY!");
                confpwd = AESUtil
                        .aesEncryptCFB(confirmPwd,"PLACEHOLDER_KEY!");
            } catch (Exception e ){
                e.printStackTrace();
                message = "修改密码失败，加密发生错误";
                isError = true;
                return;
            }
            Log.i(TAG, "++pwd encrypted");

            // The old password goes as given, the new and confirm values encrypted, plus the
            // caller's captcha and state.
            FormBody formbody = new FormBody.Builder()
                    .add("oldPassword", oldPwd)
                    .add("password", pwd)
                    .add("confirmPassword", confpwd)
                    .add("captcha", code)
                    .add("state", state)
                    .build();

            String language = OkHttpUtil.getLanguage();

            // Accept-Language from OkHttpUtil.getLanguage() is sent with the bearer token; unlike
            // the bind tasks, no tenant code is added.
            Headers headers = new Headers.Builder()
                    .add("Accept-Language", language)
                    .add("Authorization", "Bearer " + accessToken)
                    .build();

            result = send( formbody , headers);
            // Null means no usable reply; the network hint is set and parsing is skipped.
            if (result == null) {
                message = "修改密码失败!(请检查是否连接网络)";
                isError = true;
                return;
            }

            message = getMessage(result , "修改密码失败!" , "修改密码成功!");

        }
    }

    /**
     * 修改密码 提交数据
     * @param formbody 含加密密码的body
     *
     * @return 返回的json数据
     */
    private String send(FormBody formbody , Headers headers) {
        String result = "";
        // This posts to the OAuth base URL, not Constant.IPAddress; the single-entry loop returns
        // the first reply containing "code", or the last one tried.
        String[] urls = {Constant.OauthUrl + "/my/changePasswod"};
        for (int i = 0, len = urls.length; i < len; i++) {
            result = OkHttpUtil.doPost(urls[i], formbody , headers);
            if (result.contains("code")) {
                break;
            }
        }
        return result;
    }

    /**
     * 获取返回的message
     *
     * @param result 返回的json字符串
     * @return 错误或者成功信息
     */
    private String getMessage(String result , String eMessage , String sMessage) {
        String message = eMessage;
        if (result != null && !result.trim().equals("")) {
            isError = true;
            try {
                JSONObject map = new JSONObject(result);
                int code = map.getInt("code");
                // On a nonzero code the server's msg is what the toast shows; on code 0 the fixed
                // success text replaces it.
                message = map.getString("msg");
                if (0 == code) {
                    isError = false;
                    message = sMessage ;
                } else {
                    isError = true;
                }
            } catch (JSONException e) {
                isError = true;
                message = eMessage + "\n(失败描述解析异常!)\n" + result;
                e.printStackTrace();
            } catch (Exception e) {
                isError = true;
                message = eMessage + "\n(失败描述解析异常!)\n" + result;
                e.printStackTrace();
            }
        } else {
            isError = true;
        }
        return message;
    }

    /**
     * 弹出加载Dialog
     *
     * @param msg 提示文字
     */
    private void popDialog(String msg) {
        // The dialog is created once with MyDialogStyle and reused on later calls.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.MyDialogStyle);
        }
        // Content is set and the frame animation started only when the dialog is not showing, so a
        // second call while visible keeps the current hint text.
        if (!dialog.isShowing()) {
            dialog.setContentView(R.layout.dialog_progress);
            ImageView img = dialog.findViewById(R.id.imageview);
            img.setBackgroundResource(R.drawable.animation_list);
            TextView tv = dialog.findViewById(R.id.tvHint);
            tv.setText(msg);
            AnimationDrawable animationDrawable = (AnimationDrawable) img.getBackground();
            // 开始动画
            animationDrawable.start();
            // 显示dialog
            dialog.show();
        }
    }

    /**
     * 取消Dialog
     */
    private void cancelDialog() {
        // Does nothing if the dialog was never created or is already closed.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }
}
