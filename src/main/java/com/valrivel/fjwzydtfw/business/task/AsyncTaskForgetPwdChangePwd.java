/*
 * Runs a forgotten-password change as an AsyncTask. onPreExecute shows an animated progress
 * dialog, and doInBackground runs the inner Task synchronously on the worker thread. Task encrypts
 * both password fields, posts them with username and state as a form, then parses the JSON reply.
 * Task and getMessage write the shared fields message and isError. onPostExecute reads them
 * afterwards on the UI thread: it broadcasts a success action when isError is false, shows message
 * as a toast either way, and closes the dialog.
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
import com.valrivel.fjwzydtfw.utils.AESUtil;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskForgetPwdChangePwd extends AsyncTask<Integer, Integer, String> {
	private Context context;
	private String username;
	private String password;
	private String confirmPwd;
	/**
	 * Posted as the form field "state"; a null value is sent as an empty string.
	 */
	private String state;
	private Dialog dialog;
	
	private String result;
	private String data;
	/**
	 * Starts true, so any path that never reaches a code 0 reply leaves onPostExecute reporting
	 * failure.
	 */
	private boolean isError = true;
	private String message = "";
	
	public AsyncTaskForgetPwdChangePwd(Context context, final String username, final String password, final String confirmPwd, final String strState){
		this.context  = context;
		this.username = username;
		this.password = password;
		this.confirmPwd  = confirmPwd;
		this.state = strState;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		Task task = new Task();
		task.execute();
		this.publishProgress(0);
		// Callers must pass at least one Integer, because params[0] is read. The
		// returned string is not used by onPostExecute.
		return params[0] + "";
	}

	@Override
	protected void onPostExecute(String result) {
		// The broadcast carries no extras, so receivers only learn that the change succeeded.
		if (!isError){
			final Intent intent = new Intent(EnumBroadcast.ActionForgetPwdChangePwdSucceed.name);
			context.sendBroadcast(intent);
		}
		
		// The toast is shown on both outcomes: the success text for code 0, or else the server msg
		// or a local failure text.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		cancelDialog();
	}

	@Override
	protected void onPreExecute() {
		popDialog("正在修改密码..");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	public class Task {
		public void execute() {
			// Initial failure text; each return path below replaces it.
			message = "修改密码失败!";
			
			String pwd;
			String rePwd;
			try {
				// Both fields are encrypted with the same key, so the form carries ciphertext for
				// password and confirmPassword.
				pwd    = AESUtil.aesEncryptCFB(password, "YOUR_AES_KEY_16B");
				rePwd  = AESUtil.aesEncryptCFB(confirmPwd, "YOUR_AES_KEY_16B");
			} catch (Exception e) {
				e.printStackTrace();
				message = "修改密码失败，加密发生错误";
				isError = true;
				return;
			}
			
			FormBody formBody = new FormBody.Builder().add("username", username)
					.add("password", pwd)
					.add("confirmPassword", rePwd)
					.add("state", state == null ? "" : state)
					.build();
			
			String language = OkHttpUtil.getLanguage();
			
			final Headers headers = new Headers.Builder().add("Accept-Language", language).build();
			
			result = send(formBody, headers);
			
			if (result == null) { // 连接异常失败
				message = "修改密码失败!(请检查是否连接网络)";
				isError = true;
				return;
			}

			// getMessage also sets isError, so this call decides which outcome onPostExecute
			// reports.
			message = getMessage(result, "修改密码失败!", "修改密码成功!");
		}
	}

	/**
	 * Posts to each URL in order and stops at the first body containing "code". With a single URL
	 * the loop runs once and returns that reply, whatever it holds.
	 */
	private String send(final FormBody formBody, final Headers headers) {
		String[] URLs = new String[] { Constant.OauthUrl + "/my/forgotPassword" };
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
	 * Returns the text to show and sets isError. For example, {"code":0,"msg":"ok"} gives
	 * successMessage with isError false, and {"code":1,"msg":"bad"} gives "bad" with isError true.
	 * A non-JSON body such as "<html>" gives failedMessage, a parse-failure note and the raw body.
	 * A null or blank result gives failedMessage alone.
	 */
	private String getMessage(String result, String failedMessage, String successMessage) {
		String tip;
		if (result != null && !result.trim().equals("")) {
			isError = true;
			int code;
			try {
				JSONObject json = new JSONObject(result);
				code = json.getInt("code");
				// msg is read before code is checked, so a code 0 reply without msg throws and is
				// reported as a parse failure.
				tip = json.getString("msg");
				if (code == 0) { // 成功
					isError = false;
					tip = successMessage;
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
	 * Keeps one Dialog per task and rebuilds its content only while it is hidden, so a repeat call
	 * while visible does nothing.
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
				
			// The cast depends on animation_list being an animation-list drawable set as the
			// background just above.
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
