/*
 * Logs a user in with a username and password on a worker thread and announces the outcome by
 * broadcast. The password is encrypted before the form is built, and the form goes to the token
 * endpoint with authType normal. doInBackground runs the inner Task synchronously, and Task leaves
 * isError, message and data in fields that getMessage fills. onPostExecute turns these into a
 * success or failure broadcast, adds a toast on failure, and closes the dialog opened in
 * onPreExecute. On success the reply's data object and the current day are stored in
 * MyApplication.
 */
package com.valrivel.fjwzydtfw.business.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;
import com.valrivel.fjwzydtfw.utils.AESUtil;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

// 用户名登录
public class AsyncTaskLoginUser extends AsyncTask<Integer, Integer, String> {

    private final String TAG = "AsyncTaskLoginUser";

    private String username;

    private String password;

    private String code;

    private String state;
    private Dialog dialog;
    private int tabIndex;
    private boolean isError = true;

    private String message = "";

    private String result;

    /**
     * The reply's data object serialized back to a JSON string; it is set only when the reply has
     * code 0 and non-null data.
     */
    private String data;

    private Context context;

    /**
     * tabIndex is sent under the IntentKeyTabType extra in both broadcasts; code and state go into
     * the captcha and state form fields.
     */
    public AsyncTaskLoginUser(Context context, int tabIndex, String username, String password, String code, String state) {
        this.context = context;
        this.tabIndex = tabIndex;
        this.username = username;
        this.password = password;
        this.code = code;
        this.state = state;
    }

    /**
     * Task runs here on the worker thread; execute must be given at least one Integer because
     * params[0] is read.
     */
    protected String doInBackground(Integer... params) {
        Task task = new Task();
        task.execute();
        publishProgress(0);
        return "" + params[0];
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    /**
     * Runs on the UI thread; the result string is not consulted, only isError and message.
     */
    protected void onPostExecute(String result) {
        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionLoginUserSucceed.name);
            intent.putExtra(EnumIntentKey.IntentKeyTabType.name, tabIndex);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(EnumBroadcast.ActionLoginUserFailed.name);
            intent.putExtra(EnumIntentKey.IntentKeyTabType.name, tabIndex);
            context.sendBroadcast(intent);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        cancelDialog();
    }

    protected void onPreExecute() {
        popDialog("正在登录..");
    }

    public class Task {
        public void execute() {
            message = "登录失败!";
            // Clearing comes before encryption and the request, so an early return or a failed
            // reply leaves no stored login.
            MyApplication.getInstance().setLoginInfo("");
            MyApplication.getInstance().setLoginDate("");
            String pwd = "";
            // If encryption throws, Task returns at once with isError true and the encryption
            // message, so no request is sent and onPostExecute shows that message.
            try {
                pwd = AESUtil.aesEncryptCFB(password, "AES_KEY_16_BYTES");
            } catch (Exception e) {
                e.printStackTrace();
                message = "登录失败，加密发生错误";
                isError = true;
                return;
            }
            Log.i(TAG, "++pwd");
            // For password login, mobile and otpCaptcha are sent empty, and the encrypted pwd
            // replaces the plain password.
            FormBody form = new FormBody.Builder()
                    .add("authType", "normal")
                    .add("state", state)
                    .add("username", username)
                    .add("password", pwd)
                    .add("captcha", code)
                    .add("mobile", "")
                    .add("otpCaptcha", "")
                    .add("remeberMe", Constant.RememberMe)
                    .build();

            //设置Accept-Language，多语言国际化
            String language = OkHttpUtil.getLanguage();
            Headers headers = new Headers.Builder()
                    .add("Accept-Language", language)
                    .build();

            result = send(form, headers);
            // A null reply skips parsing and is reported as a network problem.
            if (result == null) {
                message = "登录失败!(请检查是否连接网络)";
                isError = true;
            } else {
                message = getMessage(result, "登录失败!", "登录成功!");
                if (!isError) {
                    String date = "";
                    // The stored date is the day only, in year-month-day form; devices below API
                    // 26 use SimpleDateFormat with the default time zone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    } else {
                        Date now = new Date(); //创建一个时间对象，获取到当前的时间
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // 设置时间显示格式
                        date = sdf.format(now);
                    }
                    MyApplication.getInstance().setLoginInfo(data);
                    MyApplication.getInstance().setLoginDate(date);
                }
            }
        }
    }

    // 发送请求
    private String send(FormBody form, Headers headers) {
        // retValue starts empty and is replaced by each reply; the loop ends at the first reply
        // whose text contains "code".
        String retValue = "";
        String[] urls = new String[]{
                Constant.OauthUrl + "/auth/token",
        };
        for (int i = 0; i < urls.length; i++) {
            retValue = OkHttpUtil.doPost(urls[i], form, headers);
            if (retValue.contains("code")) break;
        }
        return retValue;
    }

    // 获取提示或失败
    private String getMessage(String result, String fail, String succeed) {
        // isError is set true on entry, so every path except code 0 with non-null data is a
        // failure. A blank reply returns fail unchanged, and code 3 with msg "wrong password"
        // returns that msg. A body that is not JSON, or that lacks code or msg, returns fail, the
        // parse-error note and the raw body.
        String message = fail;
        if (result == null || result.trim().equals("")) {
            isError = true;
        } else {
            isError = true;
            try {
                JSONObject jObj = new JSONObject(result);
                int rtnCode = jObj.getInt("code");
                String rtnMsg = jObj.getString("msg");

                if (rtnCode == 0) {
                    if (jObj.isNull("data")) {
                        message = "未获取到登录用户信息!";
                        isError = true;
                    } else {
                        data = jObj.getJSONObject("data").toString();
                        message = succeed;
                        isError = false;
                    }
                } else {
                    message = rtnMsg;
                    isError = true;
                }
            } catch (JSONException e) {
                isError = true;
                message = fail + "\n(失败描述解析异常!)\n" + result;
                e.printStackTrace();
            } catch (Exception e) {
                isError = true;
                message = fail + "\n(失败描述解析异常!)\n" + result;
                e.printStackTrace();
            }
        }
        return message;
    }

    // 显示Dialog
    private void popDialog(String message) {
        // The same Dialog instance is reused; its content, hint and frame animation are set up
        // only while it is hidden.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.MyDialogStyle);
        }
        if (!dialog.isShowing()) {
            dialog.setContentView(R.layout.dialog_progress);
            ImageView imageview = dialog.findViewById(R.id.imageview);
            imageview.setBackgroundResource(R.drawable.animation_list);
            TextView tvHint = dialog.findViewById(R.id.tvHint);
            tvHint.setText(message);
            AnimationDrawable drawable = (AnimationDrawable) imageview.getBackground();
            drawable.start();
            dialog.show();
        }
    }

    // 关闭Dialog
    private void cancelDialog() {
        if (dialog != null && dialog.isShowing()) dialog.cancel();
    }
}
