/*
 * Fetches a verification code with a GET to the OAuth `/code` endpoint and stores the reply's
 * `data` object, as JSON text, in `MyApplication`. The slot it uses is chosen by `type`.
 * `Task.execute` clears that slot first, then requests and parses the reply, and writes the slot
 * only on success. A failed request therefore leaves the slot empty rather than holding an older
 * code. `onPostExecute` sends a broadcast carrying `type` on success. Failure shows no dialog or
 * toast.
 */
package com.valrivel.fjwzydtfw.business.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 */
public class AsyncTaskGetVerificationCode extends AsyncTask<Integer, Integer, String> {
	private Dialog dialog;
	private Context context;
	private String result;
	private String data;
    private boolean isError = true;
    private String message = "";
    /**
     * Compared with the `code` of six `VerficationCodeTypeEnum` entries. If it matches none of
     * them, no slot is cleared or written, but a success broadcast is still sent.
     */
    private int type;
    
    public AsyncTaskGetVerificationCode(Context context, int type) {
        this.context = context;
        this.type = type;
    }

	@Override
	protected String doInBackground(Integer... params) {
		// Callers must pass at least one `Integer`, since `params[0]` is read.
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

	}
	
    @Override
    protected void onPostExecute(String result) {
        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionGetVerificationCodeSucceed.name);
            // The receiver gets back the same `type` it asked for, so it can tell which screen's
            // code arrived.
            intent.putExtra(EnumIntentKey.IntentKeyVerificationCodeType.name, type);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Issues a GET to each URL in the one-element array and stops at the first reply containing
     * "code".
     */
    private String send() {
        String result = "";
        String[] urlOfV2 = {Constant.OauthUrl + "/code"};

        for (String url : urlOfV2) {
            result = OkHttpUtil.doGet(url);

            if (result.contains("code")) {
                break;
            }
        }

        return result;
	}

    /**
     * Success requires `code` 0 and a non-null `data` object, whose JSON text goes into `data`.
     * For example, `{"code":0,"msg":"ok","data":{"img":"x"}}` stores `{"img":"x"}` and returns
     * `msgSucceedDefault`. A non-zero code returns the server's `msg`.
     */
    private String getMessage(String response, String msgFailedDefault, String msgSucceedDefault) {
        if (response == null || response.trim().equals("")) {
            isError = true;
            return msgFailedDefault;
        } else {
            String msg = msgFailedDefault;
            // Reset so that only the success branch below can clear it.
            isError = true;

            try {
                JSONObject jsonObjectTop = new JSONObject(response);
                int code = jsonObjectTop.getInt("code");
                // Read before `code` is tested, so a missing `msg` key throws and ends in the
                // catch with a failure.
                msg = jsonObjectTop.getString("msg");

                if (code == 0) {
                    if (jsonObjectTop.isNull("data")) {
                        isError = true;
                        msg = "未获取到验证码!";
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
                // Unlike the other paths, the catch text starts with a fixed prefix rather than
                // `msgFailedDefault`, followed by the raw response.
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
     * Builds the dialog once and sets its layout, animation and hint only while it is hidden.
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
     * Does nothing when the dialog is null or not showing.
     */
    private void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
   
	public class Task {
		public void execute() {
			message = "获取验证码失败!";

			// Clears the chosen slot before the request, so a stale code cannot survive a failed
			// fetch.
			if (type == VerficationCodeTypeEnum.LoginUser.code) {
				MyApplication.getInstance().setVerificationCodeUser("");
			}else if (type == VerficationCodeTypeEnum.LoginMsg.code) {
				MyApplication.getInstance().setVerificationCodeMsg("");
			}else if (type == VerficationCodeTypeEnum.LoginWechatAndBind.code) {
				MyApplication.getInstance().setVerificationCodeBind("");
			}else if (type == VerficationCodeTypeEnum.VerifyAccount.code) {
				MyApplication.getInstance().setVerificationCodeVerifyAccount("");
			}else if (type == VerficationCodeTypeEnum.ForgetPwd.code) {
				MyApplication.getInstance().setVerificationCodeForgetPwd("");
			}else if (type == VerficationCodeTypeEnum.ChangePwd.code) {
				MyApplication.getInstance().setVerificationCodeChangePwd("");
			}

			result = send();

			// A null reply counts as a network failure, and parsing is skipped.
			if (result == null) {
				message = "获取验证码失败!(请检查是否连接网络)";
		        isError = true;
			}else{
			    message = getMessage(result, "获取验证码失败!", "获取验证码成功!");

			    // Writes the stored `data` into the same slot that was cleared above. For example,
			    // a `ForgetPwd` type goes through `setVerificationCodeForgetPwd`.
			    if (!isError) {
                    if (type == VerficationCodeTypeEnum.LoginUser.code) {
                        MyApplication.getInstance().setVerificationCodeUser(data);
                    }else if (type == VerficationCodeTypeEnum.LoginMsg.code) {
                        MyApplication.getInstance().setVerificationCodeMsg(data);
                    }else if (type == VerficationCodeTypeEnum.LoginWechatAndBind.code) {
                        MyApplication.getInstance().setVerificationCodeBind(data);
                    }else if (type == VerficationCodeTypeEnum.VerifyAccount.code) {
                        MyApplication.getInstance().setVerificationCodeVerifyAccount(data);
                    }else if (type == VerficationCodeTypeEnum.ForgetPwd.code) {
                        MyApplication.getInstance().setVerificationCodeForgetPwd(data);
                    }else if (type == VerficationCodeTypeEnum.ChangePwd.code) {
                        MyApplication.getInstance().setVerificationCodeChangePwd(data);
                    }
                }
			}
		}
	}
}
