/*
 * Asks the server to send a verification code to a mobile number. The flow matches the other
 * tasks: progress dialog, synchronous Task on the worker thread, form POST, then JSON parsing in
 * getMessage. Success needs code 0 and a data object with a non-empty state. That state is stored
 * in a field and sent in a broadcast limited to this app's package, under the IntentKeyState
 * extra. A toast with message is shown on both success and failure.
 */
package com.valrivel.fjwzydtfw.business.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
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

public class AsyncTaskForgetPwdSendMsgCode extends AsyncTask<Integer, Integer, String> {
	private Context context;
	private String  username;
	/**
	 * Stays null until getMessage reads data.state from the reply. It is broadcast only when
	 * getMessage has cleared isError.
	 */
	private String  state;
	private Dialog dialog;
	
	private String result;
	private String data;
	private boolean isError = true;
	private String message = "";
	
	/**
	 * The mobile number is stored in username and posted as the form field "mobile".
	 */
	public AsyncTaskForgetPwdSendMsgCode(Context context, final String mobile){
		this.context  = context;
		this.username = mobile;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		Task task = new Task();
		task.execute();
		this.publishProgress(0);
		return params[0] + "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (!isError){
			final Intent intent = new Intent(EnumBroadcast.ActionValidMobileSendMsgCodeSucceed.name);
			intent.putExtra(EnumIntentKey.IntentKeyState.name, state);
			// Limits delivery to receivers inside this application.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		cancelDialog();
	}

	@Override
	protected void onPreExecute() {
		popDialog("正在发送验证码..");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	public class Task {
		public void execute() {
			message = "发送验证码失败!";
			
			// The form carries only the mobile number; the only header is Accept-Language.
			FormBody formBody = new FormBody.Builder().add("mobile", username).build();
			
			String language = OkHttpUtil.getLanguage();
			
			final Headers headers = new Headers.Builder().add("Accept-Language", language).build();
			
			result = send(formBody, headers);
			
			if (result == null) { // 连接异常失败
				message = "发送验证码失败!(请检查是否连接网络)";
				isError = true;
				return;
			}

			message = getMessage(result, "发送验证码失败!", "发送验证码成功!");
		}
	}

	/**
	 * Stops at the first reply containing "code"; with one URL it simply returns that reply.
	 */
	private String send(final FormBody formBody, final Headers headers) {
		String[] URLs = new String[] { Constant.OauthUrl + "/codeMobile" };
		String vstrRtn = "";
		for (String strUrl : URLs) {
			vstrRtn = OkHttpUtil.doPost(strUrl, formBody, headers);
			if (!vstrRtn.contains("code")) { // 若失败或异常，则继续请求对应的服务
				continue;
			}
			break;
		}
		return vstrRtn;
	}

	/**
	 * Traced: {"code":0,"msg":"ok","data":{"state":"abc"}} sets state to "abc", clears isError and
	 * returns successMessage. With data null it returns early with a no-code text. With "state":""
	 * it keeps isError true.
	 */
	private String getMessage(String result, String failedMessage, String successMessage) {
		String tip;
		if (result != null && !result.trim().equals("")) {
			isError = true;
			int code;
			try {
				JSONObject json = new JSONObject(result);
				code = json.getInt("code");
				tip = json.getString("msg");
				if (code == 0) { // 成功
					// isNull is true for both a missing key and a JSON null, so either case ends
					// here.
					if (json.isNull("data")) {
						tip = "未获取到验证码!";
						isError = true;
						return tip;
					}
					
					// Throws if data is not a JSON object, for example a string, and that lands in
					// the parse-failure branch.
					JSONObject jsonData = json.getJSONObject("data");
					data = jsonData.toString();
					if (jsonData.isNull("state")) {
						tip = "未获取到验证码!";
						isError = true;
					}else{
						// Assigned before the emptiness check, so the field can hold "" after a
						// failure, but no broadcast is sent then.
						state = jsonData.getString("state");
						if (!TextUtils.isEmpty(state)){
							isError = false;
							tip = successMessage;
						}else{
							tip = "未获取到验证码";
							isError = true;
						}
					}
				} else { // 失败
					isError = true;
				}
			} catch (JSONException e) {
				isError = true;
				tip = failedMessage + "\n" + "(失败描述解析异常!)" + "\n" + result;
				e.printStackTrace();
			} catch (Exception e) {
				isError = true;
				tip = failedMessage + "\n" + "(失败描述解析异常!)" + "\n" + result;
				e.printStackTrace();
			}
		} else {
			isError = true;
			tip = failedMessage;
		}
		return tip;
	}

	/**
	 * Reuses a single Dialog and sets up content and the frame animation only while it is not
	 * showing.
	 */
	private void popDialog(String hint) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialogStyle);
		}
			
		if (!dialog.isShowing()) { // 未显示
			dialog.setContentView(R.layout.dialog_progress);
			ImageView imageView = dialog.findViewById(R.id.imageview);
			imageView.setBackgroundResource(R.drawable.animation_list);
			
			TextView tvHint = dialog.findViewById(R.id.tvHint);
			tvHint.setText(hint);
				
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start(); // 开始帧动画
			dialog.show(); // 显示Dialog
		}
	}

	/**
	 * Does nothing if the dialog was never created or is already closed.
	 */
	private void cancelDialog() {
		if (null != this.dialog && this.dialog.isShowing()) {
			this.dialog.cancel();
		}
	}
}
