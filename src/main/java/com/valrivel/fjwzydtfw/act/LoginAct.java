/*
 * Hosts the login screen, which pages between LoginUserFragment and LoginMsgFragment in a
 * ViewPager with two restyled tab headers, and runs WeChat login. onCreate builds the pages, views
 * and tab listener, registers the app with the WeChat SDK, then registers the broadcast receiver,
 * and starts the push SDK only once the user's consent flag is set. oauthWechat sends the
 * authorization request; when a broadcast reports that bind info was fetched, getBindInfo parses
 * the JSON kept in MyApplication. A bound account logs in directly; otherwise showDialog collects
 * account, password and captcha to bind. Either success broadcast opens WebsiteLoadActivity and
 * closes this screen.
 */
package com.valrivel.fjwzydtfw.act;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetVerificationCode;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskLoginWechat;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskLoginWechatAndBind;
import com.valrivel.fjwzydtfw.entity.VerificationCodeInfoEntity;
import com.valrivel.fjwzydtfw.entity.WechatBindInfoEntity;
import com.valrivel.fjwzydtfw.listener.LoginActListener;
import com.valrivel.fjwzydtfw.push.PushHelper;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;
import com.valrivel.fjwzydtfw.view.CustomDialogBind;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginAct extends BaseAct {
	private final String TAG = LoginAct.class.getSimpleName();
	private ViewPager viewPager; // ViewPager控件
	private FragmentPagerAdapter adapter;
	/**
	 * Page order sets the positions: index 0 is LoginUserFragment and index 1 is LoginMsgFragment,
	 * matching TabUser and TabMsg, so a page position can be passed straight to selectTab.
	 */
	public List<Fragment> listFragments = new ArrayList<>();
	private LoginUserFragment loginUserFragment;
	private LoginMsgFragment loginMsgFragment;
	private RelativeLayout layTabUser;
	private RelativeLayout layTabMsg;
	private TextView tvTabUser;
	private TextView tvTabMsg;
	private TextView tvVersion;
	private ImageView ivTabUser;
	private ImageView ivTabMsg;
	public int TabUser = 0;
	public int TabMsg = 1;

	private LoginActListener listener;

	// 广播接收者
	private BroadcastReceiver broadcastReceiver;
	private Dialog bindDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);

		// Order matters: the adapter built in initComponent reads listFragments, and initListener
		// attaches to views that initComponent looks up.
		initData();
		initComponent();
		initListener();

		// The api field is set here, before initReseiver registers the receiver whose refresh
		// branch calls api.registerApp, so that branch never sees a null api.
		regToWechat(); // 向微信注册应用

		initReseiver();


		if (MyApplication.getInstance().getAgreeStatus()) {
			PushHelper.initUmengSDK(LoginAct.this);
		}

	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		// Dismissing a bind dialog that is still showing runs its dismiss listener, which
		// unregisters the dialog's captcha receiver.
		if (bindDialog != null && bindDialog.isShowing()) {
			bindDialog.dismiss();
		}
		// 解除广播
		if (broadcastReceiver != null) {
			// One call is enough: unregistering a receiver removes every filter it was registered
			// with, and initReseiver registers this object twice.
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	// 初始化数据
	private void initData() {
		// Emptying the list first keeps a repeated call from adding the pages twice, and existing
		// fragment instances are reused instead of rebuilt.
		listFragments.removeAll(listFragments);
		if (loginUserFragment == null) {
			loginUserFragment = new LoginUserFragment();
		}
		if (loginMsgFragment == null) {
			loginMsgFragment = new LoginMsgFragment();
		}
		listFragments.add(loginUserFragment);
		listFragments.add(loginMsgFragment);
	}

	// 初始化控件
	private void initComponent() {
		viewPager = findViewById(R.id.vp_login);
		layTabUser = findViewById(R.id.tab_login_tab_user);
		layTabMsg = findViewById(R.id.tab_login_tab_msg);
		tvTabUser = findViewById(R.id.tv_login_tab_user);
		tvTabMsg = findViewById(R.id.tv_login_tab_msg);
		tvVersion = findViewById(R.id.tv_login_version);
		ivTabUser = findViewById(R.id.iv_login_tab_user);
		ivTabMsg = findViewById(R.id.iv_login_tab_msg);

		// Highlights the user tab to match page 0, which the pager shows first.
		selectTab(TabUser);		    //默认选中第一个

		// 获取版本名称
		String versionName = getVersionName();
		tvVersion.setText(versionName);

		if (adapter == null) {
			// getItem hands back the prebuilt instances, so the pager always shows exactly the two
			// fragments in listFragments.
			adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return listFragments.get(position);
				}

				@Override
				public int getCount() {
					return listFragments.size();
				}
			};
		}
		viewPager.setAdapter(adapter);

		// selectTab only adds a highlight, so resetImgs must clear both tabs first or the previous
		// tab would stay highlighted as well.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				resetImgs();
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 初始化监听事件
	private void initListener() {
		listener = new LoginActListener(this);
		layTabUser.setOnClickListener(listener);
		layTabMsg.setOnClickListener(listener);
	}

	// 初始化广播
	private void initReseiver() {
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// This action comes from outside the app, which is why it has its own exported
				// registration below; on receipt the app id is registered again.
				if (intent.getAction().equals(ConstantsAPI.ACTION_REFRESH_WXAPP)) {
					// 刷新应用的状态
					api.registerApp(Constant.APP_ID);
				}
				else if (intent.getAction().equals(EnumBroadcast.ActionGetWechatBindInfoSucceed.name)) {	//获取微信绑定信息成功
					WechatBindInfoEntity entity = getBindInfo();
					// Only a bindWechat value of "1" logs in with the stored bind info; any other
					// value, a missing field or no stored info opens the bind dialog.
					if (entity != null && "1".equals(entity.getBindWechat())) {
						WechatBindInfoEntity bindInfo = getBindInfo();
						AsyncTaskLoginWechat task = new AsyncTaskLoginWechat(LoginAct.this, bindInfo);
						task.execute(1000);
					}
					else {
						showDialog();
					}
				}
				else if (intent.getAction().equals(EnumBroadcast.ActionLoginWechatAndBindSucceed.name) ||
						intent.getAction().equals(EnumBroadcast.ActionLoginWechatSucceed.name)) {
					// 跳转到首页
					Intent _intent = new Intent(LoginAct.this, WebsiteLoadActivity.class);
					startActivity(_intent);
					// Finishing after the start removes the login screen from the back stack, so
					// Back does not return to it.
					finish();
				}
			}
		};
		// 注册广播 刷新微信sdk
		IntentFilter wechatFilter = new IntentFilter();
		wechatFilter.addAction(ConstantsAPI.ACTION_REFRESH_WXAPP);
		// Exported only for the outside refresh action; the app's own login actions are registered
		// separately as not exported, so only broadcasts from this app reach them.
		ContextCompat.registerReceiver(LoginAct.this, broadcastReceiver, wechatFilter, ContextCompat.RECEIVER_EXPORTED);

		IntentFilter filter = new IntentFilter();
		// 注册广播 获取微信绑定信息成功
		filter.addAction(EnumBroadcast.ActionGetWechatBindInfoSucceed.name);
		// 注册广播 账号绑定微信登录成功
		filter.addAction(EnumBroadcast.ActionLoginWechatAndBindSucceed.name);
		// 注册广播 使用微信登录成功
		filter.addAction(EnumBroadcast.ActionLoginWechatSucceed.name);
		ContextCompat.registerReceiver(LoginAct.this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Styles the chosen tab at 23sp, bold and blue with its indicator shown, then jumps to that
	 * page without animation. Example: selectTab(1) highlights the message tab and shows page 1. A
	 * value other than 0 or 1 skips the styling but is still passed to setCurrentItem.
	 */
	public void selectTab(int tab) {
		if (tab == TabUser) {
			tvTabUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
			tvTabUser.setTextColor(ContextCompat.getColor(LoginAct.this, R.color.blue_2765BF));
			tvTabUser.setTypeface(null, Typeface.BOLD);
			ivTabUser.setVisibility(View.VISIBLE);
		} else if (tab == TabMsg) {
			tvTabMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
			tvTabMsg.setTextColor(ContextCompat.getColor(LoginAct.this, R.color.blue_2765BF));
			tvTabMsg.setTypeface(null, Typeface.BOLD);
			ivTabMsg.setVisibility(View.VISIBLE);
		}
		viewPager.setCurrentItem(tab, false);
	}

	/**
	 * Sets both tabs back to 17sp, normal weight and gray, and hides both indicators.
	 */
	public void resetImgs() {
		tvTabUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tvTabUser.setTextColor(ContextCompat.getColor(LoginAct.this, R.color.gray_6C6C6C));
		tvTabUser.setTypeface(null, Typeface.NORMAL);
		ivTabUser.setVisibility(View.GONE);

		tvTabMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tvTabMsg.setTextColor(ContextCompat.getColor(LoginAct.this, R.color.gray_6C6C6C));
		tvTabMsg.setTypeface(null, Typeface.NORMAL);
		ivTabMsg.setVisibility(View.GONE);

	}

	// 定义微信sdk的api
	private IWXAPI api;
	private final int MY_PERMISSIONS_REQUEST_CODE = 1;

	/**
	 * 向微信注册应用
	 */
	private void regToWechat() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(LoginAct.this, Constant.APP_ID, true);
		// 将应用的appId注册到微信
		api.registerApp(Constant.APP_ID);
	}

	/**
	 * 进行微信授权登录
	 */
	public void oauthWechat() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "WECHAT_OPEN";

		// sendReq returns false when the request could not be handed to WeChat; only that case is
		// reported here, and the outcome of the authorization reaches this screen through the
		// broadcasts handled in initReseiver.
		boolean res = api.sendReq(req);
		if (!res) {
			Toast.makeText(LoginAct.this, "微信授权登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null when nothing is stored. The JSON is parsed before the entity is created, so
	 * malformed text also yields null. Each field is copied only when present and not JSON null:
	 * {"bindWechat":"1","token":"t"} gives bindWechat "1" and token "t", leaving uuidOpen and
	 * ticket unset.
	 */
	private WechatBindInfoEntity getBindInfo() {
		WechatBindInfoEntity entity = null;
		String result = MyApplication.getInstance().getWechatBindInfo();
		JSONObject json = null;
		if (result == null || "".equals(result)) {
			return null;
		} else {
			try {
				json = new JSONObject(result);
				entity = new WechatBindInfoEntity();
				if (!json.isNull("uuidOpen")) {
					entity.setUuidOpen(json.getString("uuidOpen"));
				}
				if (!json.isNull("bindWechat")) {
					entity.setBindWechat(json.getString("bindWechat"));
				}
				if (!json.isNull("ticket")) {
					entity.setTicket(json.getString("ticket"));
				}
				if (!json.isNull("token")) {
					entity.setToken(json.getString("token"));
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	private void showDialog() {
		// This type code tags captcha requests so that the receiver below reacts only to captchas
		// fetched for this dialog and not to the ones fetched for the SMS page.
		final int typeVerificationCode = VerficationCodeTypeEnum.LoginWechatAndBind.code;
		final CustomDialogBind.Builder builder = new CustomDialogBind.Builder(LoginAct.this);
		builder.setTitle("账号绑定");
		builder.setPositiveButton("确认绑定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Inputs are trimmed, so whitespace-only entries count as empty. The state from
				// the most recently stored captcha response is sent together with the typed code.
				String account = builder.getAccountEdit().trim();
				String pwd = builder.getPwdEdit().trim();
				String code = builder.getCodeEdit().trim();
				VerificationCodeInfoEntity codeInfo = getCodeBindInfo();
				String state = codeInfo != null ? codeInfo.getState() : null;
				WechatBindInfoEntity entity = getBindInfo();

				// Checks run in the order account, password, code, captcha state; the first missing
				// one shows a toast and returns, leaving the dialog open for correction.
				if (account == null || "".equals(account)) {
					Toast.makeText(LoginAct.this, "请输入账号", Toast.LENGTH_SHORT).show();
					return;
				}

				if (pwd == null || "".equals(pwd)) {
					Toast.makeText(LoginAct.this, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}

				if (code == null || "".equals(code)) {
					Toast.makeText(LoginAct.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}

				if (state == null || "".equals(state)) {
					Toast.makeText(LoginAct.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
					return;
				}

				new AsyncTaskLoginWechatAndBind(LoginAct.this, account, pwd, code, state, entity).execute(1000);
				// Dismissing also fires the dismiss listener set below, which unregisters this
				// dialog's captcha receiver.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Tapping the captcha image requests a new one; the picture is swapped in when the success
		// broadcast arrives.
		builder.setCodeImageView(null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AsyncTaskGetVerificationCode(LoginAct.this, typeVerificationCode).execute(1000);
			}
		});
		Dialog dialog = builder.create();
		bindDialog = dialog;
		if (LoginAct.this == MyApplication.getInstance().getApplicationContext()) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		// Blocks closing by an outside tap, so the dialog closes only through its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		//添加广播监听获取验证码成功
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(EnumBroadcast.ActionGetVerificationCodeSucceed.name)) {
					int codeType = intent.getIntExtra(EnumIntentKey.IntentKeyVerificationCodeType.name, -1);
					// A missing extra reads as -1, which never equals the type code, so such
					// broadcasts are ignored.
					if (codeType == typeVerificationCode) {
						Bitmap bitmap = getCodeBindBitmap();
						builder.setIvCode(bitmap);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		// 注册广播 获取验证码成功
		filter.addAction(EnumBroadcast.ActionGetVerificationCodeSucceed.name);
		ContextCompat.registerReceiver(LoginAct.this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		//监听dialog消失
		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(broadcastReceiver!=null) {
					unregisterReceiver(broadcastReceiver);
				}
			}
		};
		builder.dialog.setOnDismissListener(dismissListener);

		// The first captcha request is sent only after the receiver is registered, so its success
		// broadcast cannot be missed.
		new AsyncTaskGetVerificationCode(LoginAct.this, typeVerificationCode).execute(1000);
	}

	/**
	 * Unlike getBindInfo, the entity is created before parsing, so malformed JSON returns an empty
	 * entity rather than null. The image keeps only the text after "base64,":
	 * "data:image/png;base64,AAA" gives "AAA". If that marker is missing, indexing [1] throws, the
	 * catch absorbs it, and state is never read.
	 */
	private VerificationCodeInfoEntity getCodeBindInfo() {
		VerificationCodeInfoEntity entity = null;
		String result = MyApplication.getInstance().getVerificationCodeBind();
		JSONObject json = null;
		if (result == null || "".equals(result)) {
			return null;
		} else {
			try {
				entity = new VerificationCodeInfoEntity();
				json = new JSONObject(result);
				if (!json.isNull("image")) {
					String img = json.getString("image");
					img = img.split("base64,")[1];
					entity.setImgBase64(img);
				}
				if (!json.isNull("state")) {
					entity.setState(json.getString("state"));
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	/**
	 * Returns null when no entity is stored, when the image text is null or empty, or when
	 * decoding throws; BitmapFactory also returns null for bytes it cannot decode.
	 */
	private Bitmap getCodeBindBitmap() {
		Bitmap bitmap = null;
		String base64 = null;
		VerificationCodeInfoEntity entity = getCodeBindInfo();
		if (entity != null) {
			base64 = entity.getImgBase64();
		}

		if (base64 != null && !"".equals(base64)) {
			try {
				byte[] decode = Base64.decode(base64, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

}
