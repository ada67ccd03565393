/*
 * Requests an SMS verification code for a mobile number, posting the mobile, state and captcha as
 * a form in the background. onPreExecute shows a progress dialog, doInBackground runs the inner
 * Task synchronously, and Task posts through send and lets getMessage set isError and message.
 * onPostExecute always toasts the message, broadcasts a success action carrying tabType only when
 * the server returned code 0, and then closes the dialog.
 */
package com.valrivel.fjwzydtfw.business.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

//发送短信验证码
public class AsyncTaskSendMsgCode extends AsyncTask<Integer, Integer, String> {
    private boolean isError = true;
    private Context context;
    /**
     * Not sent to the server; it is only echoed back in the success broadcast.
     */
    private int tabType;
    private String mobile;
    private String code;
    private String state;
    private String message = "";
    private String result;//返回JSON字符串
    private String data;
    private Dialog dialog;//对话框

    public AsyncTaskSendMsgCode(Context context, int tabType, String mobile, String code, String state) {
        this.context = context;
        this.tabType = tabType;
        this.mobile = mobile;
        this.code = code;
        this.state = state;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Task.execute is a plain method, so the request completes on this worker thread before
        // onPostExecute runs.
        new Task().execute();
        publishProgress(0);
        // execute must be called with at least one Integer; the returned string is not read by
        // onPostExecute.
        return "" + params[0];
    }

    @Override
    protected void onPreExecute() {
        popDialog("正在发送短信验证码..");
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
    }

    @Override
    protected void onPostExecute(String results) {

        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionSendMsgCodeSucceed.name);
            // The tabType extra lets a receiver tell which tab's request succeeded.
            intent.putExtra(EnumIntentKey.IntentKeyTabType.name, tabType);
            context.sendBroadcast(intent);
        }

        // Shown on success and failure alike: the fixed success text, the server's msg, or a
        // failure text.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        cancelDialog();
    }

    public class Task {
        public void execute() {
            // Default text kept if Task returns before getMessage runs.
            message = "发送短信验证码失败!";

            //构建数据
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("mobile", mobile)
                    .add("state", state)
                    .add("captcha", code);

            FormBody formBody = formBuilder.build();

            //如果不设置，默认为中文
            String language = OkHttpUtil.getLanguage();//这里Language的获取，APP获取手机默认语言设置里的语言
            // The device language lets the server localise msg, which may be toasted verbatim.
            Headers headers = new Headers.Builder().add("Accept-Language", language).build();

            //发送请求，获取服务器数据
            result = send(formBody, headers);
            if (result == null) {
                message = "发送短信验证码失败!(请检查是否连接网络)";
                isError = true;
                return;
            }

            //获取返回描述信息
            message = getMessage(result, "发送短信验证码失败!", "发送短信验证码成功!");
        }
    }

    /**
     * 通过OkHttp的post方式发送数据到服务器
     */
    private String send(FormBody formBody, Headers headers) {
        String url = "";
        // One endpoint only, so the loop runs once and returns that reply.
        String[] urls = {Constant.OauthUrl + "/auth/sendOtpMobile"};

        for (int i = 0; i < urls.length; i++) {
            url = urls[i];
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

                // Code 0 alone means success; any data in the reply is not read.
                if (resultCode == 0) {
                    //成功
                    isError = false;
                    message = successMessage;
                } else {
                    // Any non-zero code toasts the server's msg as given.
                    message = resultMessage;
                    isError = true;
                }
            } catch (JSONException e) {
                // Non-JSON replies, or replies without an int code or a msg string, end here with
                // the raw reply appended.
                message = "发送短信验证码失败!\n(失败描述解析异常!)\n" + result;
                isError = true;
                e.printStackTrace();
            } catch (Exception e) {
                message = "发送短信验证码失败!\n(失败描述解析异常!)\n" + result;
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
        // The guard lets this run when the dialog was never created or is already closed.
        if (this.dialog != null && this.dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
