/*
 * Runs the account-and-password login tab: it inflates the form, passes clicks to
 * LoginUserFragmentListener and asks for a login captcha as soon as the view is built. Results
 * come back as app-internal broadcasts. One receiver is registered in onCreateView and removed in
 * onDestroy, and it redraws the captcha from AnalysisManager, opens WebsiteLoadActivity on login
 * success, refetches the captcha on failure and finishes the forgot-password flow.
 * showDialogVerifyAccount builds that flow's dialog, which has its own receiver that lives only
 * while the dialog is open. The dialog reads its captcha image and state token from JSON held in
 * MyApplication.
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
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetVerificationCode;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskVerifyAccount;
import com.valrivel.fjwzydtfw.entity.VerificationCodeInfoEntity;
import com.valrivel.fjwzydtfw.listener.LoginUserFragmentListener;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;
import com.valrivel.fjwzydtfw.view.CustomDialogVerifyAccount;
import com.valrivel.fjwzydtfw.view.CustomEditTextClear;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserFragment extends Fragment {


    /**
     * Assigned in initComponent, so these stay null until onCreateView has run.
     */
    public CustomEditTextClear edAccount;
    public CustomEditTextClear edPwd;
    public CustomEditTextClear edCode;

    private LoginUserFragmentListener listener;
    private View view;

    private Button btnLogin;
    private ImageView ivCode;

    public ImageView ivPwd;
    public boolean isVisiblePwd;//密码是否可见
    private ImageView ivWechat;
    private TextView tvForgetPwd;

    /**
     * The one receiver for login-tab broadcasts; it is created at most once per fragment instance
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set by showDialogVerifyAccount and read by the receiver's verify-account branches, which
     * dereference it, so those branches need the dialog to have been opened first.
     */
    private CustomDialogVerifyAccount.Builder builder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.act_login_user_fragment, container, false);

        // initComponent must run before initListener, because initListener attaches listeners to
        // the views found here.
        initComponent();
        initListener();

        // The null check keeps a recreated view from registering a second receiver while the first
        // stays registered until onDestroy. The captcha request below comes after registration so
        // that its success broadcast is caught.
        if (broadcastReceiver == null) {
            initReseiver();
        }
        // 获取验证码
        new AsyncTaskGetVerificationCode(getActivity(), VerficationCodeTypeEnum.LoginUser.code).execute(1000);

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity used for registration; the null check covers a
        // fragment destroyed before its view was ever created.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }

        super.onDestroy();
    }

    private void initData() {

    }

    private void initListener() {
        // A single listener handles all five clickable views and is given this fragment so it can
        // call back into it.
        listener = new LoginUserFragmentListener(this);
        btnLogin.setOnClickListener(listener);
        ivCode.setOnClickListener(listener);
        ivWechat.setOnClickListener(listener);
        tvForgetPwd.setOnClickListener(listener);
        ivPwd.setOnClickListener(listener);
    }

    private void initComponent() {
        edAccount = view.findViewById(R.id.ed_login_user_account);
        edPwd = view.findViewById(R.id.ed_login_user_pwd);
        edCode = view.findViewById(R.id.ed_login_user_code);
        btnLogin = view.findViewById(R.id.btn_login_user);
        ivPwd = view.findViewById(R.id.iv_login_user_pwd);
        ivCode = view.findViewById(R.id.iv_login_user_code);
        ivWechat = view.findViewById(R.id.iv_login_user_wechat);
        tvForgetPwd = view.findViewById(R.id.tv_login_user_forget_pwd);
        // Forces masked text input whatever the layout declares.
        edPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private void initReseiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(EnumBroadcast.ActionGetVerificationCodeSucceed.name)) {
                    int verificationCodeType = intent.getIntExtra(EnumIntentKey.IntentKeyVerificationCodeType.name, -1);
                    // Other captcha types, such as the dialog's VerifyAccount code, are ignored
                    // here and handled by the dialog's own receiver.
                    if (verificationCodeType == VerficationCodeTypeEnum.LoginUser.code) {
                        refVerificationCode(VerficationCodeTypeEnum.LoginUser.code);
                    }

                } else if (intent.getAction().equals(EnumBroadcast.ActionLoginUserSucceed.name)) {
                    // 用户登录成功
                    int tabType = intent.getIntExtra(EnumIntentKey.IntentKeyTabType.name, -1);
                    // Only tab type 0 is handled; finish removes the login screen, so Back from
                    // the website page does not return to it.
                    if (tabType == 0) {
                        Intent websiteIntent = new Intent(getActivity(), WebsiteLoadActivity.class);
                        getActivity().startActivity(websiteIntent);
                        getActivity().finish();
                    }

                } else if (intent.getAction().equals(EnumBroadcast.ActionLoginUserFailed.name)) {
                    // 用户登录失败
                    int tabType = intent.getIntExtra(EnumIntentKey.IntentKeyTabType.name, -1);
                    // A failed login on tab 0 invalidates the old captcha, so a fresh one is
                    // requested.
                    if (tabType == 0) {
                        // 重新获取验证码
                        new AsyncTaskGetVerificationCode(getActivity(), VerficationCodeTypeEnum.LoginUser.code).execute(1000);
                    }
                } else if (intent.getAction().equals(EnumBroadcast.ActionVerifyAccountSucceed.name)) {
                    // 获取账号验证成功后，关闭对话框，并跳转到忘记密码页面
                    String userName = builder.getAccountEdit();
                    // The account text is read before dismissing. Dismissing builder.dialog also
                    // runs the dismiss listener set on it in showDialogVerifyAccount, which
                    // unregisters the dialog's receiver.
                    if (builder.dialog.isShowing()) {
                        builder.dialog.dismiss();
                    }
                    Intent forgetPwdIntent = new Intent(getActivity(), ForgetPwdAct.class);
                    forgetPwdIntent.putExtra(EnumIntentKey.IntentKeyUserName.name, userName);
                    getActivity().startActivity(forgetPwdIntent);
                } else if (intent.getAction().equals(EnumBroadcast.ActionVerifyAccountFailed.name)) {
                    // 获取账号验证失败后，重新查询验证码值；
                    builder.getEdCode().setText("");
                    // Clears the typed captcha and fetches a new VerifyAccount one; the dialog's
                    // receiver catches the success broadcast and redraws the image.
                    new AsyncTaskGetVerificationCode(getActivity(), VerficationCodeTypeEnum.VerifyAccount.code).execute(1000);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EnumBroadcast.ActionGetVerificationCodeSucceed.name);
        intentFilter.addAction(EnumBroadcast.ActionLoginUserSucceed.name);
        intentFilter.addAction(EnumBroadcast.ActionLoginUserFailed.name);
        intentFilter.addAction(EnumBroadcast.ActionVerifyAccountSucceed.name);
        intentFilter.addAction(EnumBroadcast.ActionVerifyAccountFailed.name);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shows the base64 captcha that AnalysisManager holds for the given type. A null or empty
     * string keeps the previous image, undecodable bytes make decodeByteArray return null and
     * clear the image, and malformed base64 throws, which is only printed.
     */
    private void refVerificationCode(int verificationCodeType) {
        String base64Code = AnalysisManager.getInstance().getCodeImg(verificationCodeType);
        if (base64Code != null && !"".equals(base64Code)) {
            try {
                byte[] data = Base64.decode(base64Code, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                ivCode.setImageBitmap(bmp);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens the forgot-password dialog, registers a receiver scoped to it, and requests the first
     * VerifyAccount captcha after that receiver is in place.
     */
    public void showDialogVerifyAccount() {
        final int typeVerificationCode = VerficationCodeTypeEnum.VerifyAccount.code;

        // 创建对话框构造器
        builder = new CustomDialogVerifyAccount.Builder(getActivity());
        // 设置对话框标题
        builder.setTitle("忘记密码");
        // 设置确定按钮和点击事件
        builder.setPositiveButton("账号验证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both inputs are trimmed before the checks below, so whitespace-only input counts
                // as empty.
                String accountEditStr = builder.getAccountEdit().trim();
                String codeEditStr = builder.getCodeEdit().trim();
                VerificationCodeInfoEntity codeInfo = getCodeVerifyAccountInfo();
                String state = codeInfo != null ? codeInfo.getState() : null;

                if (accountEditStr == null || "".equals(accountEditStr)) {
                    Toast.makeText(getActivity(), "请输入账号/手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (codeEditStr == null || "".equals(codeEditStr)) {
                    Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // state comes from the last parsed captcha JSON and is missing until a captcha
                // carrying a "state" field has been fetched.
                if (state == null || "".equals(state)) {
                    Toast.makeText(getActivity(), "请先获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The outcome arrives as the ActionVerifyAccountSucceed or
                // ActionVerifyAccountFailed broadcast handled by the fragment's main receiver, and
                // the dialog stays open until then.
                new AsyncTaskVerifyAccount(getActivity(), accountEditStr, codeEditStr, state).execute(1000);
            }
        });
        // 设置取消按钮和点击事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 关闭对话框
                dialog.dismiss();
            }
        });

        // 设置验证码显示，及点击事件
        builder.setCodeImageView(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The image starts as null and is filled later by the receiver below; tapping it
                // asks for a new captcha of the same type.
                new AsyncTaskGetVerificationCode(getActivity(), typeVerificationCode).execute(1000);
            }
        });

        // 创建对话框
        Dialog dialog = builder.create();
        Context context = MyApplication.getInstance().getApplicationContext();
        if (getActivity() == context) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Outside touches do not close the dialog. Closing it through a button dismiss also
        // unregisters the dialog receiver.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // 初始化广播
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Redraws the dialog's captcha only for the VerifyAccount type; each call of this
                // method registers one new receiver like this.
                if (intent.getAction().equals(EnumBroadcast.ActionGetVerificationCodeSucceed.name)) {
                    int verificationCodeType = intent.getIntExtra(EnumIntentKey.IntentKeyVerificationCodeType.name, -1);
                    if (verificationCodeType == typeVerificationCode) {
                        Bitmap bitmap = getCodeVerifyAccountBitmap();
                        builder.setIvCode(bitmap);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EnumBroadcast.ActionGetVerificationCodeSucceed.name);
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // 注册监听，取消广播监听。
        DialogInterface.OnDismissListener ondismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This is the local receiver captured from this method, not the field of the same
                // name, so only the dialog's receiver is removed.
                if (broadcastReceiver != null) {
                    getActivity().unregisterReceiver(broadcastReceiver);
                }
            }
        };
        // Set on builder.dialog, the same field the main receiver dismisses after a successful
        // verification.
        builder.dialog.setOnDismissListener(ondismissListener);

        // 获取验证码
        new AsyncTaskGetVerificationCode(getActivity(), typeVerificationCode).execute(1000);
    }

    /**
     * Decodes the image part of the stored VerifyAccount captcha. It returns null when there is no
     * entity or image, or when decoding fails.
     */
    private Bitmap getCodeVerifyAccountBitmap() {
        Bitmap bitmap = null;
        VerificationCodeInfoEntity entity = getCodeVerifyAccountInfo();
        String imgBase64 = entity != null ? entity.getImgBase64() : null;
        if (imgBase64 != null && !"".equals(imgBase64)) {
            try {
                byte[] bitmapArray = Base64.decode(imgBase64, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    // 获取忘记密码时，账户验证的验证码对象。
    private VerificationCodeInfoEntity getCodeVerifyAccountInfo() {
        // Parses the JSON stored in MyApplication. For example,
        // {"image":"data:image/png;base64,AAA","state":"s1"} gives imgBase64 "AAA" and state "s1".
        // The result is null only when the string is null or empty; otherwise an entity is
        // returned even if parsing stops partway.
        VerificationCodeInfoEntity resultEntity = null;
        String verifyCodeStr = MyApplication.getInstance().getVerificationCodeVerifyAccount();
        if (verifyCodeStr != null && !"".equals(verifyCodeStr)) {
            try {
                resultEntity = new VerificationCodeInfoEntity();
                JSONObject jsonObject = new JSONObject(verifyCodeStr);
                if (!jsonObject.isNull("image")) {
                    // Keeps the text after "base64,"; without that marker index 1 is out of range,
                    // the generic catch handles it, and state is then never read.
                    resultEntity.setImgBase64(jsonObject.getString("image").split("base64,")[1]);
                }
                if (!jsonObject.isNull("state")) {
                    resultEntity.setState(jsonObject.getString("state"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return resultEntity;
    }
}
