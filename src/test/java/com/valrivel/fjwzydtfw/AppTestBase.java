package com.valrivel.fjwzydtfw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.valrivel.fjwzydtfw.act.LoginAct;
import com.valrivel.fjwzydtfw.act.WebsiteLoadActivity;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;

import campus.CampusServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Runs the app under Robolectric against the campus back end stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static CampusServer server;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        server = CampusServer.start();
        System.setProperty("campus.gateway", server.url());
    }

    /** Lets the tasks the app started finish inside this test, not in the next one's environment. */
    @After
    public void finishAppTasks() throws Exception {
        for (int round = 0; round < 3; round++) {
            FutureTask<Void> drained = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(drained);
            drained.get(20, TimeUnit.SECONDS);
            idle();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's own background tasks finish until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idle();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the next screen the app starts (the system's permission prompts aside) and returns its intent. */
    protected static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** True when receivers for the action are registered and none of them is exported to other apps. */
    protected static boolean onlyAppReceives(String action) {
        List<ShadowApplication.Wrapper> receivers = shadowOf(app()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(action)).collect(Collectors.toList());
        return !receivers.isEmpty() && receivers.stream().allMatch(w -> (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        T result = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return result;
    }

    /** The answer to the captcha kept for that type, as the user reads it off the image. */
    protected static String captcha(int type) throws InterruptedException {
        waitFor(() -> AnalysisManager.getInstance().getCodeState(type) != null);
        return server.captcha(AnalysisManager.getInstance().getCodeState(type));
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static <T extends Fragment> T page(LoginAct login, int index) {
        @SuppressWarnings("unchecked") T fragment = (T) login.listFragments.get(index);
        return fragment;
    }

    /** Logs in on the account page and returns the intent of the portal it opens. */
    protected static Intent loginAs(String username, String password) throws InterruptedException {
        LoginAct login = launch(LoginAct.class, null);
        View page = page(login, 0).getView();
        type(page, R.id.ed_login_user_account, username);
        type(page, R.id.ed_login_user_pwd, password);
        type(page, R.id.ed_login_user_code, captcha(VerficationCodeTypeEnum.LoginUser.code));
        page.findViewById(R.id.btn_login_user).performClick();
        return nextStarted();
    }

    /** Logs in and opens the portal, as the login screen does. */
    protected static WebsiteLoadActivity portalAs(String username, String password) throws InterruptedException {
        Intent intent = loginAs(username, password);
        assertTrue(intent.getComponent().getClassName().endsWith("WebsiteLoadActivity"));
        assertTrue(!MyApplication.getInstance().getLoginInfo().isEmpty());
        return launch(WebsiteLoadActivity.class, intent);
    }
}
