/*
 * Drives the login screen end to end under Robolectric against the local campus server. It covers
 * tab switching, account login with a captcha, the password eye and clear icons, SMS login with
 * its countdown, and WeChat authorisation with account binding. Each test launches LoginAct, types
 * into the views of the fragment pages and clicks. It then waits on toasts, on the captcha states
 * kept by AnalysisManager or on the next started activity, because the app's requests run as
 * background tasks. Captcha answers are fetched from the server by the state the app keeps for
 * each captcha type. So whenever the app refreshes a captcha, a test must wait for the new state
 * before reading the answer.
 */
package com.valrivel.fjwzydtfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrivel.fjwzydtfw.act.LoginAct;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

public class LoginTest extends AppTestBase {

    /**
     * These are the captcha type codes for the account page and the SMS page; captcha() and
     * newState() use them to look up the current state.
     */
    private static final int USER = VerficationCodeTypeEnum.LoginUser.code;
    private static final int MSG = VerficationCodeTypeEnum.LoginMsg.code;

    @Test
    public void tabsSwitchPagesAndRestyle() {
        LoginAct login = launch(LoginAct.class, null);
        ViewPager pager = login.findViewById(R.id.vp_login);
        TextView tabUser = login.findViewById(R.id.tv_login_tab_user);
        TextView tabMsg = login.findViewById(R.id.tv_login_tab_msg);
        // The version label must show the app's version name, which is 1.0 in this build.
        assertEquals("1.0", ((TextView) login.findViewById(R.id.tv_login_version)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_login_tab_user).getVisibility());

        // Clicking the SMS tab moves the pager to page 1 and swaps the underline and the larger
        // text size between the two tabs.
        login.findViewById(R.id.tab_login_tab_msg).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_login_tab_msg).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_login_tab_user).getVisibility());
        assertTrue(tabMsg.getTextSize() > tabUser.getTextSize());

        // Here the page is changed through the pager rather than the tab, so the tab styling must
        // follow page changes and not only tab clicks.
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_login_tab_user).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_login_tab_msg).getVisibility());
        // The selected tab's size is 23sp, converted to pixels with the test display's metrics;
        // the 0.01 tolerance absorbs float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 23, login.getResources().getDisplayMetrics()),
                tabUser.getTextSize(), 0.01);
    }

    @Test
    public void accountLoginStoresTheLoginAndOpensThePortal() throws Exception {
        Intent portal = loginAs("20230001", "Abc12345");
        assertEquals(".act.WebsiteLoadActivity", portal.getComponent().getShortClassName());
        assertEquals("张三", AnalysisManager.getInstance().getLoginInfo().getDisplayName());
        // The login date is stored as the ISO text that LocalDate.toString gives for today.
        assertEquals(LocalDate.now().toString(), MyApplication.getInstance().getLoginDate());
    }

    /** Waits for the captcha that replaces the one with the given state. */
    private static String newState(int type, String old) throws InterruptedException {
        String[] state = new String[1];
        // The one-element array lets the lambda hand back the state it read. Requiring it to
        // differ from old ensures that the captcha was actually replaced and is not merely still
        // present.
        waitFor(() -> (state[0] = AnalysisManager.getInstance().getCodeState(type)) != null && !state[0].equals(old));
        return state[0];
    }

    @Test
    public void accountLoginChecksFieldsAndRefreshesCaptchaOnFailure() throws Exception {
        LoginAct login = launch(LoginAct.class, null);
        View page = page(login, 0).getView();
        String answer = captcha(USER);
        // This first state is kept so later steps can wait for the app to fetch a replacement
        // captcha.
        String firstState = AnalysisManager.getInstance().getCodeState(USER);
        // The receiver for the login-success broadcast must be registered as not exported, so that
        // only this app can deliver it.
        assertTrue(onlyAppReceives(EnumBroadcast.ActionLoginUserSucceed.name));
        // With every field empty, the account check runs first and fails before any request is
        // sent.
        page.findViewById(R.id.btn_login_user).performClick();
        assertEquals("请输入账号", toast());

        type(page, R.id.ed_login_user_account, "20230001");
        type(page, R.id.ed_login_user_pwd, "wrong-password");
        type(page, R.id.ed_login_user_code, answer);
        // Clearing the stored captcha makes the app behave as if none had been fetched, so the
        // click is refused locally even though a correct answer is typed.
        MyApplication.getInstance().setVerificationCodeUser("");
        page.findViewById(R.id.btn_login_user).performClick();
        assertEquals("请先获取验证码", toast());

        // Tapping the image fetches a new captcha; newState waits until its state differs from the
        // first one.
        page.findViewById(R.id.iv_login_user_code).performClick();
        String refreshed = newState(USER, firstState);
        type(page, R.id.ed_login_user_pwd, "Abc12345");
        // A wrong answer goes to the server and is rejected, and the app then loads another
        // captcha, which is awaited below.
        type(page, R.id.ed_login_user_code, "abcd");
        page.findViewById(R.id.btn_login_user).performClick();
        waitFor(() -> "验证码错误".equals(toast()));

        String third = newState(USER, refreshed);
        type(page, R.id.ed_login_user_pwd, "wrong-password");
        // The right captcha with a wrong password gives the credential error. The captcha is then
        // replaced again and the test waits until the new image is drawn.
        type(page, R.id.ed_login_user_code, server.captcha(third));
        page.findViewById(R.id.btn_login_user).performClick();
        waitFor(() -> "用户名或密码错误".equals(toast()));
        newState(USER, third);
        waitFor(() -> ((ImageView) page.findViewById(R.id.iv_login_user_code)).getDrawable() != null);
        // A failed login leaves the stored login info empty and starts no screen.
        assertEquals("", MyApplication.getInstance().getLoginInfo());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void eyeIconShowsAndHidesThePasswordAndTheClearIconEmptiesIt() {
        LoginAct login = launch(LoginAct.class, null);
        View page = page(login, 0).getView();
        EditText pwd = page.findViewById(R.id.ed_login_user_pwd);
        page.findViewById(R.id.iv_login_user_pwd).performClick();
        // Each click on the eye icon toggles the field between the visible-password and the
        // password input types.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        page.findViewById(R.id.iv_login_user_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

        assertNull(pwd.getCompoundDrawables()[2]);
        pwd.setText("secret");
        assertTrue(pwd.getCompoundDrawables()[2] != null);
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP two pixels inside the right edge falls in the clear icon's hit area, so the
        // text is emptied and the icon disappears.
        pwd.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pwd.getWidth() - 2, 5, 0));
        assertEquals("", pwd.getText().toString());
        assertNull(pwd.getCompoundDrawables()[2]);
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsIn() throws Exception {
        LoginAct login = launch(LoginAct.class, null);
        View page = page(login, 1).getView();
        Button send = page.findViewById(R.id.btn_login_msg_send_msgcode);
        type(page, R.id.ed_login_msg_mobile, "13800000003");
        type(page, R.id.ed_login_msg_code, captcha(MSG));
        String firstState = AnalysisManager.getInstance().getCodeState(MSG);
        send.performClick();
        // The send button is disabled as soon as it is clicked, before the server answers.
        assertFalse(send.isEnabled());
        // The server records the code sent to each number, so waiting for that record confirms the
        // request went out.
        waitFor(() -> server.sms("13800000003") != null);
        // After a send, the app fetches a new captcha and clears the captcha field, so the old
        // answer cannot be used again.
        newState(MSG, firstState);
        assertEquals("", ((EditText) page.findViewById(R.id.ed_login_msg_code)).getText().toString());
        // Missing fields are reported one at a time: first the image captcha, then the SMS code.
        page.findViewById(R.id.btn_login_msg).performClick();
        assertEquals("请输入验证码", toast());
        type(page, R.id.ed_login_msg_code, "1234");
        page.findViewById(R.id.btn_login_msg).performClick();
        assertEquals("请输入短信验证码", toast());

        // The test types whichever of two fixed codes differs from the one that was sent, so the
        // code is surely wrong; for example, a sent 000000 gets 111111.
        type(page, R.id.ed_login_msg_msgcode, "000000".equals(server.sms("13800000003")) ? "111111" : "000000");
        type(page, R.id.ed_login_msg_code, captcha(MSG));
        String secondState = AnalysisManager.getInstance().getCodeState(MSG);
        page.findViewById(R.id.btn_login_msg).performClick();
        waitFor(() -> "短信验证码不正确".equals(toast()));
        // The rejected attempt replaces the captcha once more, so the next answer is read for the
        // new state.
        newState(MSG, secondState);

        type(page, R.id.ed_login_msg_msgcode, server.sms("13800000003"));
        type(page, R.id.ed_login_msg_code, captcha(MSG));
        page.findViewById(R.id.btn_login_msg).performClick();
        assertEquals(".act.WebsiteLoadActivity", nextStarted().getComponent().getShortClassName());
        assertEquals("王五", AnalysisManager.getInstance().getLoginInfo().getDisplayName());

        // The countdown started by the send click is still running after login, and the button
        // label shows the seconds left.
        assertTrue(send.getText().toString().endsWith("秒"));
        // Advancing the main looper by 61 seconds runs the countdown past its end, which
        // re-enables the button and restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
    }

    /** What WeChat sends back to the app after the user authorises it. */
    private static void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        // MMessageActV2.send only records the start intent under Robolectric, so the test launches
        // WXEntryActivity with that intent itself. Because the activity finishes on every
        // response, it must already be finishing after creation.
        WXEntryActivity entry = launch(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatLoginBindsAnUnboundUserThenLogsInDirectly() throws Exception {
        ActivityController<LoginAct> controller = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = controller.get();
        // Starting authorisation directly shows the failure toast here, so the test then answers
        // on WeChat's behalf.
        login.oauthWechat();
        assertEquals("微信授权登录失败", toast());

        // For this code the bind-info task returns a user with no linked account, so the test
        // waits until the bind dialog is showing.
        wechatAnswers("wx-user-7.first");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog bind = ShadowDialog.getLatestDialog();
        // The dialog's positive button checks its fields in the same order as the account page
        // does.
        bind.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("请输入账号", toast());
        type(bind.getWindow().getDecorView(), R.id.ed_dialog_account, "20230001");
        type(bind.getWindow().getDecorView(), R.id.ed_dialog_pwd, "Abc12345");
        type(bind.getWindow().getDecorView(), R.id.ed_dialog_code, captcha(VerficationCodeTypeEnum.LoginWechatAndBind.code));
        // As on the account page, clearing the stored bind captcha makes the app refuse the
        // submission until the image is tapped and a new captcha is fetched.
        MyApplication.getInstance().setVerificationCodeBind("");
        bind.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("请先获取验证码", toast());
        bind.findViewById(R.id.iv_dialog_code).performClick();
        type(bind.getWindow().getDecorView(), R.id.ed_dialog_code, captcha(VerficationCodeTypeEnum.LoginWechatAndBind.code));
        bind.findViewById(R.id.btn_dialog_positive).performClick();
        // A successful bind logs in, opens the portal and finishes the login screen.
        assertEquals(".act.WebsiteLoadActivity", nextStarted().getComponent().getShortClassName());
        assertTrue(login.isFinishing());
        // The first login screen is destroyed before a second one is launched for the next WeChat
        // answer.
        controller.pause().stop().destroy();
        LoginAct again = launch(LoginAct.class, null);
        // The second answer now logs in without the dialog, and the login belongs to the account
        // that was bound before.
        wechatAnswers("wx-user-7.second");
        assertEquals(".act.WebsiteLoadActivity", nextStarted().getComponent().getShortClassName());
        assertTrue(again.isFinishing());
        assertEquals("20230001", AnalysisManager.getInstance().getLoginInfo().getUsername());
    }
}
