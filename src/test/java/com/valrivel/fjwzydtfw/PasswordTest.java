/*
 * Exercises the password flows under Robolectric. It covers checking an account before a
 * forgotten-password reset, resetting by ID card or by SMS code in ForgetPwdAct, and changing an
 * initial password in ChangePwdAct after logging in through the portal. The tests use the views
 * and flags the activities expose, click, and wait on toasts, visibility changes or the next
 * started activity while the app's tasks run in the background. signsIn checks each outcome
 * against the server by running the captcha and login tasks directly. A reset is therefore proven
 * by which password the server accepts afterwards.
 */
package com.valrivel.fjwzydtfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrivel.fjwzydtfw.act.ChangePwdAct;
import com.valrivel.fjwzydtfw.act.ForgetPwdAct;
import com.valrivel.fjwzydtfw.act.LoginAct;
import com.valrivel.fjwzydtfw.act.WebsiteLoadActivity;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetVerificationCode;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskLoginUser;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PasswordTest extends AppTestBase {

    /**
     * These are the captcha type codes for the account-check dialog and the change-password
     * screen.
     */
    private static final int VERIFY = VerficationCodeTypeEnum.VerifyAccount.code;
    private static final int CHANGE = VerficationCodeTypeEnum.ChangePwd.code;

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Signs in with the login task and waits for its answer. */
    private static boolean signsIn(String username, String password) throws Exception {
        int user = VerficationCodeTypeEnum.LoginUser.code;
        MyApplication.getInstance().setVerificationCodeUser("");
        // The fetch task is awaited with get(), so a captcha and its state exist before the answer
        // is looked up.
        new AsyncTaskGetVerificationCode(app(), user).execute(1000).get();
        String answer = captcha(user);
        new AsyncTaskLoginUser(app(), 0, username, password, answer, AnalysisManager.getInstance().getCodeState(user)).execute(1000).get();
        // The login task is awaited too, and idle() then lets its result reach the main thread
        // before the login info is checked.
        idle();
        return !MyApplication.getInstance().getLoginInfo().isEmpty();
    }

    @Test
    public void forgotPasswordChecksTheAccountFirst() throws Exception {
        LoginAct login = launch(LoginAct.class, null);
        click(page(login, 0).getView(), R.id.tv_login_user_forget_pwd);
        // The forgot-password link opens the account-check dialog, which loads its own captcha
        // image, as the wait below shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        waitFor(() -> ((ImageView) root.findViewById(R.id.iv_dialog_code)).getDrawable() != null);
        click(root, R.id.btn_dialog_positive);
        assertEquals("请输入账号/手机号", toast());
        type(root, R.id.ed_dialog_account, "nobody");
        type(root, R.id.ed_dialog_code, "1234");
        // With the verify-account captcha cleared, the app refuses the submission locally.
        MyApplication.getInstance().setVerificationCodeVerifyAccount("");
        click(root, R.id.btn_dialog_positive);
        assertEquals("请先获取验证码", toast());

        // Tapping the image fetches a fresh captcha, and its answer is then read from the server
        // by its state.
        click(root, R.id.iv_dialog_code);
        String answer = captcha(VERIFY);
        String firstState = AnalysisManager.getInstance().getCodeState(VERIFY);
        type(root, R.id.ed_dialog_code, answer);
        click(root, R.id.btn_dialog_positive);
        // The server reports that the account does not exist; the app then clears the typed
        // captcha and fetches a new one.
        waitFor(() -> "账号不存在".equals(toast()));
        assertEquals("", ((EditText) root.findViewById(R.id.ed_dialog_code)).getText().toString());
        waitFor(() -> !firstState.equals(AnalysisManager.getInstance().getCodeState(VERIFY)));

        type(root, R.id.ed_dialog_account, "20230002");
        type(root, R.id.ed_dialog_code, captcha(VERIFY));
        click(root, R.id.btn_dialog_positive);
        // A known account closes the dialog and opens ForgetPwdAct with the username as an intent
        // extra.
        Intent forget = nextStarted();
        assertEquals(ForgetPwdAct.class.getName(), forget.getComponent().getClassName());
        assertEquals("20230002", forget.getStringExtra(EnumIntentKey.IntentKeyUserName.name));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resetByIdCardStoresTheNewPassword() throws Exception {
        ForgetPwdAct act = launch(ForgetPwdAct.class, new Intent().putExtra(EnumIntentKey.IntentKeyUserName.name, "20230003"));
        // Choosing ID card mode shows only the ID card authentication form.
        click(act.layMode, R.id.btn_forget_mode_idnum);
        assertEquals(View.VISIBLE, act.layAuthenticationIdnum.getVisibility());
        assertEquals(View.GONE, act.layAuthenticationMobile.getVisibility());
        // An empty name is caught locally before any request is sent.
        click(act.layAuthentication, R.id.btn_forget_authentication_idnum_next_step);
        assertEquals("请输入姓名", toast());
        act.edIdnumName.setText("王五");
        // This ID number does not match the account, so it is rejected and the new-password form
        // stays hidden.
        act.edIdnumId.setText("110101200003030000");
        click(act.layAuthentication, R.id.btn_forget_authentication_idnum_next_step);
        waitFor(() -> "姓名或身份证号不正确".equals(toast()));
        assertEquals(View.GONE, act.layChangePwd.getVisibility());

        // The matching ID number moves the screen to the new-password form and hides the
        // authentication form.
        act.edIdnumId.setText("110101200003033456");
        click(act.layAuthentication, R.id.btn_forget_authentication_idnum_next_step);
        waitFor(() -> act.layChangePwd.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, act.layAuthentication.getVisibility());

        act.edNewPwd.setText("NewPass1");
        // Mismatched new and confirm passwords are refused locally.
        act.edConfirmPwd.setText("NewPass2");
        click(act.layChangePwd, R.id.btn_forget_changepwd_next_step);
        assertEquals("两次输入的密码不一致", toast());
        // The eye icon flips the exposed isVisibleNewPwd flag.
        click(act.layChangePwd, R.id.iv_forget_changepwd_newpwd);
        assertTrue(act.isVisibleNewPwd);
        act.edConfirmPwd.setText("NewPass1");
        click(act.layChangePwd, R.id.btn_forget_changepwd_next_step);
        // A successful reset finishes the screen.
        waitFor(act::isFinishing);

        // The old password is refused and the new one accepted, which shows the server stored the
        // change.
        assertFalse(signsIn("20230003", "Wang2023"));
        assertTrue(signsIn("20230003", "NewPass1"));
    }

    @Test
    public void resetByMobileVerifiesTheSmsCode() throws Exception {
        ForgetPwdAct act = launch(ForgetPwdAct.class, new Intent().putExtra(EnumIntentKey.IntentKeyUserName.name, "20230002"));
        click(act.layMode, R.id.btn_forget_mode_mobile);
        assertEquals(View.VISIBLE, act.layAuthenticationMobile.getVisibility());
        // The last-step button goes back to the mode choice, and the mobile mode is then chosen
        // again.
        click(act.layAuthentication, R.id.btn_forget_authentication_mobile_last_step);
        assertEquals(View.VISIBLE, act.layMode.getVisibility());
        click(act.layMode, R.id.btn_forget_mode_mobile);

        // Sending disables the button, and stateMsgCode is set once the server answers.
        act.btnMobileMsgcode.performClick();
        assertFalse(act.btnMobileMsgcode.isEnabled());
        waitFor(() -> act.stateMsgCode != null);
        String sent = server.sms("13800000002");
        // As in the SMS login test, the other of two fixed codes is typed, so this attempt surely
        // fails.
        act.edMobileMsgcode.setText("000000".equals(sent) ? "111111" : "000000");
        act.btnMobileNextStep.performClick();
        waitFor(() -> "短信验证码不正确".equals(toast()));
        assertEquals(View.GONE, act.layChangePwd.getVisibility());

        // The code that was actually sent passes, so the new-password form appears and
        // stateMsgValid is set.
        act.edMobileMsgcode.setText(sent);
        act.btnMobileNextStep.performClick();
        waitFor(() -> act.layChangePwd.getVisibility() == View.VISIBLE);
        assertTrue(act.stateMsgValid != null);
        // Every broadcast for a validated mobile number must name this app's package, so no other
        // app receives it.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> EnumBroadcast.ActionValidMobileSucceed.name.equals(i.getAction()))
                .allMatch(i -> app().getPackageName().equals(i.getPackage())));
    }

    @Test
    public void initialPasswordMustBeChangedFromThePortal() throws Exception {
        // This account still has its initial password, so after login the portal starts
        // ChangePwdAct, whose intent is returned.
        WebsiteLoadActivity portal = portalAs("20230002", "123456");
        Intent change = nextStarted();
        assertEquals(ChangePwdAct.class.getName(), change.getComponent().getClassName());
        // the campus page hands its access token to the app once loaded
        WebView web = portal.findViewById(R.id.webview_websiteload);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.campus.example/rhmhmobile/sso?code=1");
        String token = new JSONObject(MyApplication.getInstance().getLoginInfo()).getString("token");
        // The script callback is answered with the token already held in the login info, quoted
        // the way a JavaScript string result arrives.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + token + "\"");

        ChangePwdAct act = launch(ChangePwdAct.class, change);
        act.edOldPwd.setText("bad-old");
        act.edNewPwd.setText("Li2024new");
        act.edConfirmPwd.setText("Li2024new");
        act.edCode.setText(captcha(CHANGE));
        String state = AnalysisManager.getInstance().getCodeState(CHANGE);
        // A wrong old password is rejected and the captcha replaced, so the second try reads the
        // answer for the new state.
        click(act.getWindow().getDecorView(), R.id.btn_change_pwd_ok);
        waitFor(() -> "原密码不正确".equals(toast()));
        waitFor(() -> !state.equals(AnalysisManager.getInstance().getCodeState(CHANGE)));

        act.edOldPwd.setText("123456");
        act.edCode.setText(captcha(CHANGE));
        click(act.getWindow().getDecorView(), R.id.btn_change_pwd_ok);
        // A successful change logs out: the login info is cleared and the login screen opens.
        assertEquals(LoginAct.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", MyApplication.getInstance().getLoginInfo());
        assertFalse(signsIn("20230002", "123456"));
        assertTrue(signsIn("20230002", "Li2024new"));
        // Logging in again with the new password reports a password set type of 0.
        assertEquals(0, AnalysisManager.getInstance().getLoginInfo().getPasswordSetType());
    }

    @Test
    public void changeScreenChecksFieldsAndBackOrExitLogsOut() throws Exception {
        // Login info is written directly with passwordSetType 1, so the screen opens without a
        // real login.
        MyApplication.getInstance().setLoginInfo("{\"username\":\"20230002\",\"passwordSetType\":1}");
        ChangePwdAct act = launch(ChangePwdAct.class, null);
        act.edOldPwd.setText("123456");
        act.edNewPwd.setText("a1");
        act.edConfirmPwd.setText("a2");
        act.edCode.setText("1234");
        click(act.getWindow().getDecorView(), R.id.btn_change_pwd_ok);
        // Mismatched new passwords are refused before any request is sent.
        assertEquals("两次输入的新密码不一致", toast());
        // Back on this screen logs out and returns to the login screen instead of only closing.
        act.onBackPressed();
        assertEquals(LoginAct.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", MyApplication.getInstance().getLoginInfo());
        assertTrue(act.isFinishing());

        ChangePwdAct second = launch(ChangePwdAct.class, null);
        // The exit button does the same: it opens the login screen and finishes this one.
        click(second.getWindow().getDecorView(), R.id.btn_change_pwd_exit);
        assertEquals(LoginAct.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
