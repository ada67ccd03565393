/*
 * Checks a mobile-based password-recovery step by posting the `code` and `state` form fields to
 * the OAuth `/my/accountValid2` endpoint and reading the JSON reply. `onPreExecute` shows a
 * progress dialog. `doInBackground` then runs `Task.execute` on the worker thread, which calls
 * `send` and then `getMessage`. These fill the shared fields `isError`, `message`, `data` and
 * `stateMsgValid`. `onPostExecute` reads those fields on the main thread and either broadcasts the
 * returned state inside this app or shows `message` as a toast, and in both cases it closes the
 * dialog.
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

/**
 * 【手机找回密码】验证手机
 */
public class AsyncTaskForgetPwdValidByMobile extends AsyncTask<Integer, Integer, String> {
	/**
	 * Created lazily by `popDialog` and kept for reuse, so the later `cancelDialog` closes the
	 * same instance.
	 */
	private Dialog dialog;
	private Context context;
	private String result;
	private String data;
    /**
     * Starts as true, so any path that does not reach the `isUser` "3" branch of `getMessage`
     * leaves the task reporting failure.
     */
    private boolean isError = true;
    private String message = "";
    private String code;
    private String state;
    /**
     * Filled from the reply's `data.state` only on success, and sent as the broadcast extra.
     */
    private String stateMsgValid;

    public AsyncTaskForgetPwdValidByMobile(Context context, String code, String state) {
        this.context = context;
        this.code = code;
        this.state = state;
    }

	@Override
	protected String doInBackground(Integer... params) {
		new Task().execute();
		// Triggers `onProgressUpdate`, which does nothing.
		publishProgress(0);
		return params[0]+"";
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
	
	@Override
	protected void onPreExecute() {
	    popDialog("正在验证..");
	}
	
    @Override
    protected void onPostExecute(String result) {
        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionValidMobileSucceed.name);
            intent.putExtra(EnumIntentKey.IntentKeyState.name, stateMsgValid);
            // Limits delivery to receivers inside this app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else
        {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        // Runs after either branch, so the dialog opened in `onPreExecute` is closed on success
        // and on failure.
        cancelDialog();
    }
    
    /**
     * Tries each URL in the one-element array and stops at the first reply whose text contains
     * "code". Otherwise it returns the last reply.
     */
    private String send(FormBody requestBody, Headers headers) {
        String result = "";
        String[] urlOfV2 = {Constant.OauthUrl + "/my/accountValid2"};

        for (String url : urlOfV2) {
            result = OkHttpUtil.doPost(url, requestBody, headers);

            if (result.contains("code")) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the text to show and sets `isError`. Success requires `code` 0, a non-null `data`
     * object, and `data.isUser` equal to "3". For example,
     * `{"code":0,"msg":"ok","data":{"isUser":"3","state":"s1"}}` gives `isError` false,
     * `msgSucceedDefault` and `stateMsgValid` "s1". An `isUser` of "1" instead gives failure text
     * ending in "[1]".
     */
    private String getMessage(String response, String msgFailedDefault, String msgSucceedDefault) {
        if (response == null || response.trim().equals("")) {
            isError = true;
            return msgFailedDefault;
        } else {
            String msg = msgFailedDefault;
            // Reset before parsing so a value from an earlier path can never pass as success.
            isError = true;

            try {
                JSONObject jsonObjectTop = new JSONObject(response);
                int code = jsonObjectTop.getInt("code");
                // The server's `msg` is taken before `code` is checked, so a non-zero code returns
                // the server's own text. A missing `msg` throws and falls into the catch.
                msg = jsonObjectTop.getString("msg");

                if (code == 0) {
                    if (jsonObjectTop.isNull("data")) {
                        isError = true;
                        msg = "未获取到验证结果!";
                    } else {
                        JSONObject jsonObjectCore = jsonObjectTop.getJSONObject("data");
                        data = jsonObjectCore.toString();

                        if (jsonObjectCore.isNull("isUser")) {
                            isError = true;
                            msg = "未获取到验证结果!";
                        }
                         else {
                             String isUser = jsonObjectCore.getString("isUser");

                             if ("3".equals(isUser)) {
                                 // A missing `state` key throws `JSONException`, which turns the
                                 // reply into a failure.
                                 stateMsgValid = jsonObjectCore.getString("state");
                                 isError = false;
                                 msg = msgSucceedDefault;
                             } else {
                                 isError = true;
                                 msg = "用户不存在![" + isUser + "]";
                             }
                        }
                    }
                } else {
                    isError = true;
                }
            } catch (JSONException e) {
                isError = true;
                // The failure text is the default, then a parse-failure note, then the raw
                // response.
                msg = msgFailedDefault + "\n(失败描述解析异常!)\n" + response;
                e.printStackTrace();
            } catch (Exception e) {
                isError = true;
                msg = msgFailedDefault + "\n(失败描述解析异常!)\n" + response;
                e.printStackTrace();
            }

            return msg;
        }
	}

    /**
     * Builds the dialog once and fills its layout only while it is hidden. A call made while it is
     * visible changes nothing, and the first hint stays.
     */
    private void popDialog(String msg) {
        if (dialog == null) {
            dialog = new Dialog(this.context, R.style.MyDialogStyle);
        } 

        if (!dialog.isShowing()) {
            dialog.setContentView(R.layout.dialog_progress);

            ImageView imageViewProgress = dialog.findViewById(R.id.imageview);
            imageViewProgress.setBackgroundResource(R.drawable.animation_list);

            TextView textViewHint = dialog.findViewById(R.id.tvHint);
            textViewHint.setText(msg);

            // The cast depends on `animation_list` being a frame-animation drawable.
            AnimationDrawable frameAnimation = (AnimationDrawable) imageViewProgress.getBackground();
            frameAnimation.start();

            dialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    private void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
   
	/**
	 * An inner class, so it writes straight into the enclosing task's fields.
	 */
	public class Task {

		public void execute() {
			message = "验证失败!";
            FormBody requestBody = new FormBody.Builder()
                    .add("code", code)
                    .add("state", state)
                    .build();
            // The `Accept-Language` header value comes from `OkHttpUtil.getLanguage`.
            String language = OkHttpUtil.getLanguage();
            Headers headers = new Headers.Builder()
                    .add("Accept-Language", language)
                    .build();
            result = send(requestBody, headers);

            // A null reply is reported as a network problem, and parsing is skipped.
            if (result == null) {
				message = "验证失败!(请检查是否连接网络)";
		        isError = true;
			}else{
			    message = getMessage(result, "验证失败!", "验证成功!");
			}
		}
	}
}
