/*
 * Checks on a background thread whether an account exists by posting username, captcha and state
 * as a form to the OAuth accountExist endpoint. The outcome is reported on the UI thread as a
 * broadcast. doInBackground runs the inner Task synchronously, and Task fills the shared fields
 * result, message and isError, which onPostExecute reads afterwards. On failure, a toast also
 * shows the server's msg or a default text.
 */
package com.valrivel.fjwzydtfw.business.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【忘记密码】验证账号（用户名或手机号）是否存在
 */
public class AsyncTaskVerifyAccount extends AsyncTask<Integer, Integer, String> {
    private Context context;
    private String result;
    /**
     * Starts as true, so anything short of a parsed code of 0 counts as failure.
     */
    private boolean isError = true;
    private String message = "";
    private String account;
    private String code;
    private String state;

    public AsyncTaskVerifyAccount(Context context, String account, String code, String state) {
        this.context = context;
        this.account = account;
        this.code = code;
        this.state = state;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Task runs synchronously here, on the background thread, so the network call and the
        // field updates finish before onPostExecute.
        new Task().execute();
        publishProgress(0);
        return params[0] + "";
    }

    @Override
    protected void onPostExecute(String result) {
        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionVerifyAccountSucceed.name);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(EnumBroadcast.ActionVerifyAccountFailed.name);
            context.sendBroadcast(intent);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private String send(FormBody requestBody, Headers headers) {
        String result = "";
        String[] urlOfV2 = {Constant.OauthUrl + "/my/accountExist"};

        for (String url : urlOfV2) {
            result = OkHttpUtil.doPost(url, requestBody, headers);

            // Stops at the first response whose body contains "code". With a single URL, the loop
            // makes exactly one request.
            if (result.contains("code")) {
                break;
            }
        }
        return result;
    }

    private String getMessage(String response, String msgFailedDefault, String msgSucceedDefault) {
        // OkHttpUtil returns empty text when a request fails, so this branch covers network
        // errors.
        if (response == null || response.trim().equals("")) {
            isError = true;
            return msgFailedDefault;
        }
        String msg;
        try {
            // Example: {"code":0,"msg":"ok"} gives isError false and the success text.
            // {"code":1,"msg":"no such user"} keeps the server's msg. A body lacking code or msg
            // throws and ends in the catch branch.
            JSONObject jsonObjectTop = new JSONObject(response);
            int code = jsonObjectTop.getInt("code");
            msg = jsonObjectTop.getString("msg");
            isError = code != 0;
            if (!isError) {
                msg = msgSucceedDefault;
            }
        } catch (JSONException e) {
            isError = true;
            // Appends the raw response to the default text so the unparsable reply is visible in
            // the toast.
            msg = msgFailedDefault + "\n(失败描述解析异常!)\n" + response;
            e.printStackTrace();
        }
        return msg;
    }

    public class Task {
        public void execute() {
            // Preset so a failure text is in place even before the response is parsed.
            message = "账号验证失败!";
            FormBody requestBody = new FormBody.Builder()
                    .add("username", account)
                    .add("captcha", code)
                    .add("state", state == null ? "" : state)
                    .build();
            Headers headers = new Headers.Builder()
                    .add("Accept-Language", OkHttpUtil.getLanguage())
                    .build();
            result = send(requestBody, headers);
            message = getMessage(result, "账号验证失败!", "账号验证成功!");
        }
    }
}
