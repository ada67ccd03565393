/*
 * Checks an account by posting username, display name and ID card number. Task runs synchronously
 * inside doInBackground, and getMessage parses the JSON reply into message, isError and
 * stateMsgValid. Success needs code 0, a data object, and data.isUser equal to "3"; data.state is
 * then kept and broadcast within this app's package. On success onPostExecute broadcasts without a
 * toast, and on failure it shows message without broadcasting. The dialog is closed in both cases.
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

public class AsyncTaskForgetPwdValidByIdCardNo extends AsyncTask<Integer, Integer, String> {
	private Context context;
	private String  username;
	private String  displayName;
	private String  idCardNo;
	private Dialog dialog;
	/**
	 * Holds data.state from a successful reply and becomes the IntentKeyState extra in the success
	 * broadcast.
	 */
	private String stateMsgValid;
	
	private String result;
	private String data;
	private boolean isError = true;
	private String message = "";
	
	/**
	 * userName is posted under the field name "userName", with a capital N.
	 */
	public AsyncTaskForgetPwdValidByIdCardNo(Context context, final String userName, final String displayName, final String idCardNo){
		this.context = context;
		this.username = userName;
		this.displayName = displayName;
		this.idCardNo = idCardNo;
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
		// Only one of broadcast or toast happens, so the success text from getMessage is never
		// displayed.
		if (!isError){
			Intent intent = new Intent(EnumBroadcast.ActionValidIdCardNoSucceed.name);
			intent.putExtra(EnumIntentKey.IntentKeyState.name, stateMsgValid);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}else{
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		
		cancelDialog();
	}

	@Override
	protected void onPreExecute() {
		popDialog("正在验证..");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	public class Task {
		public void execute() {
			// Initial failure text; every return path of this method replaces it.
			message = "验证失败!";
			
			FormBody formBody = new FormBody.Builder().add("userName", username)
					.add("displayName", displayName)
					.add("idCardNo", idCardNo)
					.build();
			
			String language = OkHttpUtil.getLanguage();
			
			final Headers headers = new Headers.Builder().add("Accept-Language", language).build();
			
			result = send(formBody, headers);
			
			if (result == null) { // 连接异常失败
				message = "验证失败!(请检查是否连接网络)";
				isError = true;
				return;
			}

			message = getMessage(result, "验证失败!", "验证成功!");
		}
	}

	/**
	 * Returns the first reply containing "code"; with one URL the loop runs once.
	 */
	private String send(final FormBody formBody, final Headers headers) {
		String[] URLs = new String[] { Constant.OauthUrl + "/my/accountValid" };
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
	 * Traced: {"code":0,"msg":"ok","data":{"isUser":"3","state":"s1"}} sets stateMsgValid to "s1"
	 * and clears isError. isUser "1" gives the user-not-found text ending in "[1]" with isError
	 * true. A nonzero code returns the server msg.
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
					// isNull treats a missing key and a JSON null alike, so both return the
					// no-result text early.
					if (json.isNull("data")) {
						tip = "未获取到验证结果!";
						isError = true;
						return tip;
					}
					
					JSONObject jsonData = json.getJSONObject("data");
					data = jsonData.toString();
					if (jsonData.isNull("isUser")) {
						tip = "未获取到验证结果!";
						isError = true;
					}else{
						// getString turns a numeric isUser into text, so both 3 and "3" pass the
						// check below.
						String isUser = jsonData.getString("isUser");
						if ("3".equals(isUser)){
							// Read with getString, so an isUser "3" reply without state throws
							// JSONException and is shown as a parse failure.
							stateMsgValid = jsonData.getString("state");
							isError = false;
							tip = successMessage;
						}else{
							// The received isUser value is put in brackets so the user sees which
							// status came back.
							tip = "用户不存在![" + isUser + "]";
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
	 * Creates the Dialog once and only rebuilds content and restarts the animation while it is not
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
	 * Does nothing if the dialog is null or already hidden.
	 */
	private void cancelDialog() {
		if (null != this.dialog && this.dialog.isShowing()) {
			this.dialog.cancel();
		}
	}
}
