/*
 * Logs a user in with username, encrypted password and captcha while binding a WeChat account, as
 * one background job. onPreExecute shows a progress dialog, doInBackground runs the inner Task
 * synchronously on the worker thread, and onPostExecute either broadcasts success or toasts the
 * message, then closes the dialog. Task, send and getMessage share state through the isError,
 * message, result and data fields: getMessage sets isError and data as a side effect, and Task
 * reads them afterwards to decide whether to store the login. The stored login info and date in
 * MyApplication are cleared before the request, so any failure leaves them empty.
 */
package com.valrivel.fjwzydtfw.business.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.entity.WechatBindInfoEntity;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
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

/**
 * 登录并绑定
 */
public class AsyncTaskLoginWechatAndBind extends AsyncTask<Integer, Integer, String> {
    /**
     * Starts true so that any path that returns early or never reaches a successful parse is
     * reported as a failure; only getMessage sets it false, when code is 0 and data is present.
     */
    private boolean isError = true;
    private Context context;
    private String username, password, code, state;
    /**
     * Supplies the uuidOpen and bindWechat form fields sent with the login.
     */
    private WechatBindInfoEntity entityBind;
    private String message = "";
    private String result;//返回JSON字符串
    /**
     * JSON text of the reply's data object, set by getMessage on success and stored as the login
     * info by Task.
     */
    private String data;
    private Dialog dialog;//对话框

    public AsyncTaskLoginWechatAndBind(Context context, String username, String password, String code, String state, WechatBindInfoEntity entityBind) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.code = code;
        this.state = state;
        this.entityBind = entityBind;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Task.execute is a plain method, not another AsyncTask, so the whole request finishes on
        // this worker thread before this returns and onPostExecute sees its results.
        new Task().execute();
        publishProgress(0);
        // execute must be called with at least one Integer; the returned string reaches
        // onPostExecute but is not read there.
        return "" + params[0];
    }

    @Override
    protected void onPreExecute() {
        popDialog("正在登录..");
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
    }

    @Override
    protected void onPostExecute(String results) {

        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionLoginWechatAndBindSucceed.name);
            context.sendBroadcast(intent);
        } else {
            // message holds the server's msg, a network, parse or encryption failure text, all set
            // during Task.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        // Runs after either branch, so the dialog closes on success and failure alike.
        cancelDialog();
    }

    public class Task {
        public void execute() {
            message = "登录失败!";

            // Clearing first means a failed attempt leaves no earlier login in place.
            MyApplication.getInstance().setLoginInfo("");
            MyApplication.getInstance().setLoginDate("");

            String encryptPassword;
            try {
                // If encryption throws, the task stops here with isError still true and nothing is
                // sent.
                encryptPassword = AESUtil.aesEncryptCFB(password, "AES_KEY_16_BYTES");
            } catch (Exception exception) {
                exception.printStackTrace();
                message = "登录失败，加密发生错误";
                isError = true;
                return;
            }

            //构建数据
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("authType", "normal")
                    .add("state", state)
                    .add("username", username)
                    .add("password", encryptPassword)
                    .add("captcha", code)
                    .add("mobile", "")
                    .add("otpCaptcha", "")
                    .add("uuidOpen", entityBind.getUuidOpen())
                    .add("bindWechat", entityBind.getBindWechat())
                    .add("userType", "")
                    .add("socialType", "WECHAT_OPEN_V2")
                    .add("remeberMe", Constant.RememberMe);

            FormBody formBody = formBuilder.build();

            //如果不设置，默认为中文
            String language = OkHttpUtil.getLanguage();//这里Language的获取，APP获取手机默认语言设置里的语言
            // The device language is sent so the server can localise msg, which getMessage may
            // show verbatim.
            Headers headers = new Headers.Builder().add("Accept-Language", language).build();

            //发送请求，获取服务器数据
            result = send(formBody, headers);
            // A null reply is treated as no network, so the user sees a connection hint instead of
            // a parse error.
            if (result == null) {
                message = "登录失败!(请检查是否连接网络)";
                isError = true;
                return;
            }

            //获取返回描述信息
            message = getMessage(result, "登录失败!", "登录成功!");

            //若成功，本地保存登录对象
            if (!isError) {
                //获取登录日期
                String loginDate;
                // java.time exists only from API 26; older devices use SimpleDateFormat with the
                // same yyyy-MM-dd pattern, so both branches give the same text in the default time
                // zone.
                if (Build.VERSION.SDK_INT >= 26) {
                    LocalDate date = LocalDate.now();
                    DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                    loginDate = date.format(format);
                } else {
                    Date date = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    loginDate = format.format(date);
                }

                //保存登录对象
                MyApplication.getInstance().setLoginInfo(data);
                // Reached only after getMessage cleared isError, which it does only after
                // assigning data, so data is non-null here.
                MyApplication.getInstance().setLoginDate(loginDate);
            }
        }
    }

    /**
     * 通过OkHttp的post方式发送数据到服务器
     */
    private String send(FormBody formBody, Headers headers) {
        String url = "";
        // One endpoint only, so the loop runs once; it stops at the first reply containing the
        // text code and otherwise returns the last reply.
        String[] urls = {Constant.OauthUrl + "/social/qrcodeAuth"};

        for (int i = 0; i < urls.length; i++) {
            url = urls[i];
            // Writes the shared result field as well as returning it.
            result = OkHttpUtil.doPost(url, formBody, headers);
            if (result.contains("code")) {
                break;
            }
        }
        return result;
    }

    /**
     * 获取服务器数据返回描述信息并解析
     */
    private String getMessage(String result, String errorMessage, String successMessage) {
        String message = errorMessage;
        // A null or blank reply skips parsing and returns errorMessage with isError true.
        if (result != null && !result.trim().equals("")) {
            isError = true;
            try {
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("code");
                String resultMessage = jsonObject.getString("msg");

                // For {"code":0,"msg":"ok","data":{"id":1}} this yields successMessage, isError
                // false and data {"id":1}; code 0 with data null or absent still counts as
                // failure.
                if (resultCode == 0) {
                    if (!jsonObject.isNull("data")) {
                        data = jsonObject.getJSONObject("data").toString();
                        isError = false;
                        message = successMessage;
                    } else {
                        message = "未获取到登录用户信息!";
                        isError = true;
                    }
                } else {
                    // Any non-zero code shows the server's msg, e.g. {"code":1,"msg":"bad
                    // captcha"} returns bad captcha.
                    message = resultMessage;
                    isError = true;
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or lacks an int code or a msg string, lands here and
                // the raw reply is appended to the text shown to the user.
                message = "获取失败!\n(失败描述解析异常!)\n" + result;
                isError = true;
                e.printStackTrace();
            } catch (Exception e) {
                message = "获取失败!\n(失败描述解析异常!)\n" + result;
                isError = true;
                e.printStackTrace();
            }
        } else {
            isError = true;
        }
        return message;
    }

    /**
     * 弹出对话框
     */
    private void popDialog(String hint) {
        // Created once and reused by later calls on this task.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.MyDialogStyle);
        }

        // Skipping while shown avoids resetting the layout and restarting the animation.
        if (!dialog.isShowing()) {
            dialog.setContentView(R.layout.dialog_progress);
            ImageView imageView = dialog.findViewById(R.id.imageview);
            imageView.setBackgroundResource(R.drawable.animation_list);
            TextView textView = dialog.findViewById(R.id.tvHint);
            textView.setText(hint);
            // The cast holds only if animation_list is an animation-list drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
            animationDrawable.start();
            dialog.show();
        }
    }

    /**
     * 取消对话框
     */
    private void cancelDialog() {
        // The guard lets this run safely when the dialog was never created or was already closed.
        if (this.dialog != null && this.dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
