/*
 * Looks up the account bound to a WeChat login by posting the given `code`, with the fixed
 * `SocialType` "WECHAT_OPEN_V2", to the OAuth `/social/bindSocial` endpoint. `Task.execute` blanks
 * `MyApplication`'s bind info, sends the request with an `Accept-Language` header, and parses the
 * reply. It stores the `data` object's JSON text only on success. `onPostExecute` then broadcasts
 * success with no extras or shows `message` as a toast. No progress dialog is opened.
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
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询微信号绑定的相关信息
 */
public class AsyncTaskGetWechatBindInfo extends AsyncTask<Integer, Integer, String> {
	private Dialog dialog;
	private Context context;
	private String result;
	private String data;
    /**
     * Starts as true, and only a `code` 0 reply with a non-null `data` object clears it.
     */
    private boolean isError = true;
    private String message = "";
    /**
     * The code that `Task` posts as the `code` form field.
     */
    private String code;
    
    public AsyncTaskGetWechatBindInfo(Context context, String code) {
        this.context = context;
        this.code = code;
    }

	@Override
	protected String doInBackground(Integer... params) {
		// Runs synchronously on the worker thread. Callers must pass at least one `Integer`,
		// because `params[0]` is read.
		new Task().execute();
		publishProgress(0);
		return params[0]+"";
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
	
	@Override
	protected void onPreExecute() {
	}
	
    @Override
    protected void onPostExecute(String result) {
        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionGetWechatBindInfoSucceed.name);
            // The broadcast carries nothing, so receivers read the bind info from `MyApplication`.
            context.sendBroadcast(intent);
        } else
        {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Posts to each URL in the one-element array and stops at the first reply containing "code".
     * Otherwise it returns the last reply.
     */
    private String send(FormBody requestBody, Headers headers) {
        String result = "";
        String[] urlOfV2 = {Constant.OauthUrl + "/social/bindSocial"};

        for (String url : urlOfV2) {
            result = OkHttpUtil.doPost(url, requestBody, headers);

            if (result.contains("code")) {
                break;
            }
        }
        return result;
    }

    /**
     * Success requires `code` 0 and a non-null `data` object. For example,
     * `{"code":0,"msg":"ok","data":{"openid":"x"}}` stores `{"openid":"x"}` in `data` and returns
     * `msgSucceedDefault`. `{"code":1,"msg":"no"}` returns "no" with `isError` still true.
     */
    private String getMessage(String response, String msgFailedDefault, String msgSucceedDefault) {
        if (response == null || response.trim().equals("")) {
            isError = true;
            return msgFailedDefault;
        } else {
            String msg = msgFailedDefault;
            isError = true;

            try {
                JSONObject jsonObjectTop = new JSONObject(response);
                int code = jsonObjectTop.getInt("code");
                // Read before `code` is checked, so a missing `msg` key ends in the catch as a
                // failure.
                msg = jsonObjectTop.getString("msg");

                if (code == 0) {
                    if (jsonObjectTop.isNull("data")) {
                        isError = true;
                        msg = "未获取到微信绑定信息!";
                    } else {
                        JSONObject jsonObjectCore = jsonObjectTop.getJSONObject("data");
                        data = jsonObjectCore.toString();
                        isError = false;
                        msg = msgSucceedDefault;
                    }
                } else {
                    isError = true;
                }
            } catch (JSONException e) {
                isError = true;
                // The catch uses a fixed prefix rather than `msgFailedDefault`, followed by the
                // raw response.
                msg = "获取失败!\n(失败描述解析异常!)\n" + response;
                e.printStackTrace();
            } catch (Exception e) {
                isError = true;
                msg = "获取失败!\n(失败描述解析异常!)\n" + response;
                e.printStackTrace();
            }

            return msg;
        }
	}

    /**
     * Builds the dialog once and sets its layout, animation and hint only while it is hidden, so a
     * repeat call keeps the first hint.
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

            AnimationDrawable frameAnimation = (AnimationDrawable) imageViewProgress.getBackground();
            frameAnimation.start();

            dialog.show();
        }
    }

    /**
     * Safe to call when nothing was shown, since it checks both null and `isShowing`.
     */
    private void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
   
	public class Task {
		public void execute() {
			message = "获取绑定信息失败!";
			// Cleared first, so after a failure the stored bind info is empty rather than left
			// over from an earlier lookup.
			MyApplication.getInstance().setWechatBindInfo("");
            FormBody requestBody = new FormBody.Builder()
                    .add("code", code)
                    .add("SocialType", "WECHAT_OPEN_V2")
                    .build();
            String language = OkHttpUtil.getLanguage();
            Headers headers = new Headers.Builder()
                    .add("Accept-Language", language)
                    .build();
            result = send(requestBody, headers);

            // A null reply is reported as a network failure, and parsing is skipped.
            if (result == null) {
                message = "获取绑定信息失败!(请检查是否连接网络)";
                isError = true;
            }else {
                message = getMessage(result, "获取绑定信息失败!", "获取绑定信息成功!");

                // Only a successful parse writes the new data into `MyApplication`.
                if (!isError) {
                    MyApplication.getInstance().setWechatBindInfo(data);
                }
            }
        }
	}
}
