/*
 * Runs the SMS login page: creating its view looks up the inputs, registers a receiver and
 * requests a captcha tagged with the LoginMsg type. Captcha responses are kept as JSON in
 * MyApplication and announced by broadcast; the receiver then rereads that JSON and decodes its
 * base64 image into ivCode. The other broadcasts are acted on only when they carry tab 1, the same
 * value as LoginAct.TabMsg: a sent SMS code clears the captcha field and fetches a new captcha, a
 * successful login opens WebsiteLoadActivity and closes the host activity, and a failed login
 * fetches a new captcha. getCodeState exposes the stored captcha state to code outside this class.
 */
package com.valrivel.fjwzydtfw.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetVerificationCode;
import com.valrivel.fjwzydtfw.listener.LoginMsgFragmentListener;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;
import com.valrivel.fjwzydtfw.view.CustomEditTextClear;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信登录Fragment
 */
public class LoginMsgFragment extends Fragment {
	private View view;
	/**
	 * 60 * 1000 = 60000 ms in total; at the 1000 ms interval below, that is 60 steps.
	 */
	public long totalTimeInMillis = 60 * 1000;   //倒计时时间=60秒
	public long interval = 1000;
	private LoginMsgFragmentListener listener;
	// 广播接收者
	private BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.act_login_msg_fragment, container, false);

		initComponent();
		initListener();
		// onCreateView can run again for the same fragment instance, so the guard keeps a second
		// receiver from being registered; the one receiver lives until onDestroy.
		if (broadcastReceiver == null) {
			initReseiver();
		}

		// 加载时获取验证码
		new AsyncTaskGetVerificationCode(getActivity(), VerficationCodeTypeEnum.LoginMsg.code).execute(1000);

		return view;
	}

	@Override
	public void onDestroy() {
		// 解除广播
		if (broadcastReceiver != null) {
			// Unregisters through the activity, the same context that registerReceiver used.
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	public CustomEditTextClear edMobile;
	public CustomEditTextClear edCode;
	public CustomEditTextClear edMsgCode;
	public Button btnLogin;
	public Button btnSendMsgCode;
	private ImageView ivCode;
	private ImageView ivWechat;

	private void initData() {

	}

	// 初始化控件
	private void initComponent() {
		edMobile = view.findViewById(R.id.ed_login_msg_mobile);
		edCode = view.findViewById(R.id.ed_login_msg_code);
		edMsgCode = view.findViewById(R.id.ed_login_msg_msgcode);
		btnLogin = view.findViewById(R.id.btn_login_msg);
		btnSendMsgCode = view.findViewById(R.id.btn_login_msg_send_msgcode);
		ivCode = view.findViewById(R.id.iv_login_msg_code);
		ivWechat = view.findViewById(R.id.iv_login_msg_wechat);
	}

	// 初始化监听事件
	private void initListener() {
		listener = new LoginMsgFragmentListener(LoginMsgFragment.this);
		btnLogin.setOnClickListener(listener);
		ivCode.setOnClickListener(listener);
		btnSendMsgCode.setOnClickListener(listener);
		ivWechat.setOnClickListener(listener);
	}

	// 初始化广播
	private void initReseiver() {
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(EnumBroadcast.ActionGetVerificationCodeSucceed.name)) {
					int codeType = intent.getIntExtra(EnumIntentKey.IntentKeyVerificationCodeType.name, -1);
					// The same action also fires for the bind dialog in LoginAct with a different
					// type code; the check ignores those, and a missing extra reads as -1.
					if (codeType == VerficationCodeTypeEnum.LoginMsg.code) {
						refVerificationCode();
					}
				}
				else if (intent.getAction().equals(EnumBroadcast.ActionSendMsgCodeSucceed.name)) {		//发送短信验证码
					int tab = intent.getIntExtra(EnumIntentKey.IntentKeyTabType.name, -1);
					// Only tab 1 is handled here; other values, including -1 when the extra is
					// missing, fall through.
					if (tab == 1) {		//短信登录
						edCode.setText("");
						new AsyncTaskGetVerificationCode(getActivity(), VerficationCodeTypeEnum.LoginMsg.code).execute(1000);
					}
				}
				else if (intent.getAction().equals(EnumBroadcast.ActionLoginMsgSucceed.name)) {		//短信登录成功
					int tab = intent.getIntExtra(EnumIntentKey.IntentKeyTabType.name, -1);
					if (tab == 1) {		//短信登录
						// 跳转到首页
						Intent _intent = new Intent(getActivity(), WebsiteLoadActivity.class);
						getActivity().startActivity(_intent);
						getActivity().finish();
					}
				}
				else if (intent.getAction().equals(EnumBroadcast.ActionLoginMsgFailed.name)) {		//短信登录失败

					int tab = intent.getIntExtra(EnumIntentKey.IntentKeyTabType.name, -1);
					if (tab == 1) {		//短信登录
						//刷新验证码
						new AsyncTaskGetVerificationCode(getActivity(), VerficationCodeTypeEnum.LoginMsg.code).execute(1000);
					}

				}
			}
		};
		IntentFilter filter = new IntentFilter();
		// 注册广播 获取验证码成功
		filter.addAction(EnumBroadcast.ActionGetVerificationCodeSucceed.name);
		// 注册广播 发送短信验证码
		filter.addAction(EnumBroadcast.ActionSendMsgCodeSucceed.name);
		// 注册广播 短信登录成功
		filter.addAction(EnumBroadcast.ActionLoginMsgSucceed.name);
		// 注册广播 短信登录失败
		filter.addAction(EnumBroadcast.ActionLoginMsgFailed.name);
		// Not exported, so only broadcasts from this app reach this receiver.
		ContextCompat.registerReceiver(getActivity(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	// 刷新验证码
	private void refVerificationCode() {
		//获取验证码
		String base64 = getCodeImg();

		// A null or empty result leaves the current image unchanged, as does a decode failure,
		// which is caught here.
		if (base64 != null && !"".equals(base64)) {
			try {
				byte[] decode = Base64.decode(base64, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
				ivCode.setImageBitmap(bitmap);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//获取验证码图片
	private String getCodeImg() {
		String codeImage = null;
		String result = MyApplication.getInstance().getVerificationCodeMsg();
		JSONObject json = null;
		if (result == null || "".equals(result)) {
			return null;
		} else {
			try {
				json = new JSONObject(result);
				if (!json.isNull("image")) {
					String img = json.getString("image");
					img = img.split("base64,")[1];
					codeImage = img;
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return codeImage;
	}

	//获取验证码状态
	public String getCodeState() {
		String codeState = null;
		String result = MyApplication.getInstance().getVerificationCodeMsg();
		JSONObject json = null;
		if (result == null || "".equals(result)) {
			return null;
		} else {
			try {
				json = new JSONObject(result);
				if (!json.isNull("state")) {
					codeState = json.getString("state");
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return codeState;
	}
}
