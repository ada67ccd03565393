/*
 * Robolectric tests for the portal web activity: its WebView client and JavaScript bridge, the
 * draggable home button, the permission and upgrade dialogs, clicks on push notifications, and
 * keyboard hiding on the login screen. A custom WebView shadow records every evaluated script
 * together with its callback. pageFinished uses that record to play the page's two storage replies
 * in order, right after onPageFinished. Tests share the application singleton's login info, access
 * token, bind flag and notification info, and a server object whose devices and version they read
 * or set. The upgrade test restores the version in finally so later tests see no upgrade.
 */
package com.valrivel.fjwzydtfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClick;
import com.valrivel.fjwzydtfw.act.AppStartAct;
import com.valrivel.fjwzydtfw.act.LoginAct;
import com.valrivel.fjwzydtfw.act.WebDetailAct;
import com.valrivel.fjwzydtfw.act.WebsiteLoadActivity;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.push.MfrMzMessageReceiver;
import com.valrivel.fjwzydtfw.push.PushHelper;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers the recording shadow, so every WebView built in these tests keeps its scripts and
 * callbacks.
 */
@Config(shadows = PortalTest.ShadowPageWebView.class)
public class PortalTest extends AppTestBase {

    /**
     * Passed as the finished page's url; a stored notification is acted on only after this url
     * finishes, while a different url leaves it stored (see the last notification test).
     */
    private static final String HOME = "https://portal.campus.example/rhmhmobile/sso?code=abc";

    /** Keeps every script the app evaluates, so a run can answer for the campus page. */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        /**
         * Both lists grow together, so index i of each belongs to the same call; a caller can note
         * the size before an action to find the callbacks that action registered.
         */
        final List<String> scripts = new ArrayList<>();
        final List<ValueCallback<String>> callbacks = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Calling super first keeps the base shadow's own bookkeeping for the call.
            super.evaluateJavascript(script, callback);
            scripts.add(script);
            callbacks.add(callback);
        }
    }

    private static WebView web(WebsiteLoadActivity portal) {
        return portal.findViewById(R.id.webview_websiteload);
    }

    /** The campus page finishes loading and answers the app's two storage reads. */
    private static ShadowPageWebView pageFinished(WebsiteLoadActivity portal, String url, String rememberMe, String accessToken) {
        WebView web = web(portal);
        ShadowPageWebView page = Shadow.extract(web);
        // The two callbacks registered after this index are taken as the remember-me read and then
        // the token read, in that order; if the handler evaluates fewer than two scripts, get
        // throws IndexOutOfBoundsException.
        int first = page.callbacks.size();
        page.getWebViewClient().onPageFinished(web, url);
        // Replies use the encoding evaluateJavascript delivers: the text null for a missing item,
        // otherwise a quoted JSON string.
        page.callbacks.get(first).onReceiveValue(rememberMe);
        page.callbacks.get(first + 1).onReceiveValue(accessToken);
        return page;
    }

    private static String loginToken() throws Exception {
        // Reads the token field from the stored login JSON; getString throws JSONException if the
        // field is absent.
        return new JSONObject(MyApplication.getInstance().getLoginInfo()).getString("token");
    }

    private static String dialogTitle() {
        // Yields null when there is no dialog, when it lacks the title view, or when it is no
        // longer showing, so a test can assert that nothing is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.tv_dialog_title);
        return title == null || !dialog.isShowing() ? null : title.getText().toString();
    }

    @Test
    public void portalLoadsWithCookiesStoresTheTokenAndBindsTheDevice() throws Exception {
        WebsiteLoadActivity portal = portalAs("20230001", "Abc12345");
        // The first load goes to the authorize path, and the cookie checks look up that same url.
        String sso = shadowOf(web(portal)).getLastLoadedUrl();
        assertTrue(sso.contains("/ssox/authz/oauth/authorize"));
        assertTrue(CookieManager.getInstance().getCookie(sso).contains("congress=" + loginToken()));
        assertTrue(CookieManager.getInstance().getCookie(sso).contains("online_ticket="));
        assertTrue(onlyAppReceives(EnumBroadcast.ActionBindDeviceRemoveSucceed.name));

        // Answering remember_me with null makes the activity write the value from login info,
        // which the script check below confirms; the quoted token becomes the access token.
        ShadowPageWebView page = pageFinished(portal, HOME, "null", "\"" + loginToken() + "\"");
        assertEquals(View.VISIBLE, portal.findViewById(R.id.lay_webview_load_web).getVisibility());
        String remember = new JSONObject(MyApplication.getInstance().getLoginInfo()).getString("remeberMe");
        assertTrue(page.scripts.contains("localStorage.setItem('remember_me', '" + remember + "')"));
        assertEquals(loginToken(), MyApplication.getInstance().getAccessToken());
        waitFor(() -> MyApplication.getInstance().getIsBind());
        assertTrue(server.devices.keySet().stream().anyMatch(k -> k.startsWith("20230001|")));

        WebView web = web(portal);
        // Once a load error is reported, the next onPageFinished shows the error layout and hides
        // the web layout.
        page.getWebViewClient().onReceivedError(web, -2, "offline", HOME);
        page.getWebViewClient().onPageFinished(web, HOME);
        assertEquals(View.VISIBLE, portal.findViewById(R.id.lay_webview_load_error).getVisibility());
        assertEquals(View.GONE, portal.findViewById(R.id.lay_webview_load_web).getVisibility());
    }

    @Test
    public void homeButtonReloadsAndSnapsToTheNearerEdge() throws Exception {
        WebsiteLoadActivity portal = portalAs("20230001", "Abc12345");
        WebView web = web(portal);
        String sso = shadowOf(web).getLastLoadedUrl();
        // An in-site link loads in place; the home button then reloads the first, sign-on url
        // rather than the last page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.campus.example/news");
        assertEquals("https://portal.campus.example/news", shadowOf(web).getLastLoadedUrl());
        View home = portal.findViewById(R.id.btn_webview_load_home);
        home.performClick();
        assertEquals(sso, shadowOf(web).getLastLoadedUrl());

        int width = portal.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        // The button is released at x 60, in the left half, so it snaps to x 0. A second drag ends
        // at width minus 80, in the right half, so it snaps to width minus its own width. idle
        // runs the posted main-thread work before getX is read.
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 50, 300, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 400, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 400, 0));
        idle();
        assertEquals(0f, home.getX(), 0.01);
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 60, 400, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, width - 80, 400, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, width - 80, 400, 0));
        idle();
        assertEquals(width - home.getWidth(), home.getX(), 0.01);
    }

    /** The page's link to the url, followed in the main frame. */
    private static WebResourceRequest link(String url) {
        // Reports a main-frame GET with a user gesture and no headers, to reach the request-based
        // overload of shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void telLinksDialOtherSitesOpenOutsideAndBackWalksTheHistory() throws Exception {
        WebsiteLoadActivity portal = portalAs("20230001", "Abc12345");
        WebView web = web(portal);
        // A return of true means the activity took the link itself; for tel: it starts a dial
        // intent carrying the same number.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("tel:059112345678")));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:059112345678", dial.getDataString());

        // A campus subdomain stays in the WebView and returns false, while a foreign host is
        // handed to WebDetailAct with the url as an extra.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://news.campus.example/2")));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://other.example/page")));
        Intent detail = nextStarted();
        assertEquals(WebDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://other.example/page", detail.getStringExtra(EnumIntentKey.IntentKeyUrl.name));

        // Back steps through the WebView history while it can go back; with no history, the
        // activity finishes.
        shadowOf(web).setCanGoBack(true);
        portal.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        portal.onBackPressed();
        assertTrue(portal.isFinishing());
    }

    @Test
    public void pageBridgeOpensDetailsAndLogsOut() throws Exception {
        WebsiteLoadActivity portal = portalAs("20230001", "Abc12345");
        pageFinished(portal, HOME, "\"kept\"", "\"" + loginToken() + "\"");
        waitFor(() -> MyApplication.getInstance().getIsBind());
        // The object registered under the name Android; the tests call its methods directly, as
        // page script would.
        WebsiteLoadActivity.WebAppInterface bridge =
                (WebsiteLoadActivity.WebAppInterface) shadowOf(web(portal)).getJavascriptInterface("Android");

        bridge.sendMessage("{\"url\":\"https://news.campus.example/1\"}");
        Intent detail = nextStarted();
        assertEquals(WebDetailAct.class.getName(), detail.getComponent().getClassName());
        WebDetailAct page = launch(WebDetailAct.class, detail);
        assertEquals("https://news.campus.example/1",
                shadowOf((WebView) page.findViewById(R.id.wv_privacy_detail)).getLastLoadedUrl());

        // Logging out from the page opens LoginAct, removes this account's device entry on the
        // server, empties the login info, clears the bind flag and finishes the portal.
        bridge.loginMessage("{\"isLogin\":true}");
        assertEquals(LoginAct.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(server.devices.keySet().stream().noneMatch(k -> k.startsWith("20230001|")));
        assertEquals("", MyApplication.getInstance().getLoginInfo());
        assertFalse(MyApplication.getInstance().getIsBind());
        assertTrue(portal.isFinishing());

        WebsiteLoadActivity other = portalAs("20230001", "Abc12345");
        ((WebsiteLoadActivity.WebAppInterface) shadowOf(web(other)).getJavascriptInterface("Android")).loginMessage("bye");
        assertEquals(LoginAct.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", MyApplication.getInstance().getAccessToken());
    }

    @Test
    public void permissionsAreAskedDirectlyOrExplainedOnceOnHuawei() throws Exception {
        WebsiteLoadActivity portal = portalAs("20230001", "Abc12345");
        // Request code 1 is the same code passed to onRequestPermissionsResult below.
        assertEquals(1, shadowOf(portal).getLastRequestedPermission().requestCode);
        // The wait lets any version dialog appear first; a null title then shows that the default
        // manufacturer gets no dialog.
        waitFor(() -> !MyApplication.getInstance().getVersionInfo().isEmpty());
        assertNull(dialogTitle());

        // On HUAWEI an explanation dialog appears before any request. Confirming it asks for
        // permissions, and the result callback dismisses the dialog.
        ShadowBuild.setManufacturer("HUAWEI");
        WebsiteLoadActivity huawei = launch(WebsiteLoadActivity.class, null);
        assertEquals("权限授权提示", dialogTitle());
        assertNull(shadowOf(huawei).getLastRequestedPermission());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idle();
        assertTrue(shadowOf(huawei).getLastRequestedPermission().requestedPermissions.length > 0);
        assertEquals("权限授权提示", dialogTitle());
        huawei.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(dialogTitle());

        // Resetting the dialog tracking makes dialogTitle see only the next launch; the third
        // launch shows no dialog and requests nothing, so the explanation appears just once.
        ShadowDialog.reset();
        WebsiteLoadActivity again = launch(WebsiteLoadActivity.class, null);
        assertNull(dialogTitle());
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void newerVersionOffersTheDownloadAndOpensTheInstaller() throws Exception {
        try {
            // A server version above the app's makes the upgrade dialog appear.
            server.appVersion = "1.1";
            portalAs("20230001", "Abc12345");
            waitFor(() -> "升级提示".equals(dialogTitle()));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
            DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
            waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
            // The single queued download is read through a query to get its id, which then fetches
            // the shadow request whose url is checked.
            Cursor queued = downloads.query(new DownloadManager.Query());
            queued.moveToFirst();
            DownloadManager.Request request = shadowOf(downloads).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
            assertEquals(server.url() + "/download/fjwzydtfw.apk", shadowOf(request).getUri().toString());

            // Marking the request successful and broadcasting completion makes the app start a
            // VIEW intent with the APK MIME type.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Intent install = nextStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.appVersion = "1.0";
        }
    }

    /** The user taps a to-do notification that opens the app. */
    private static void clickNotification(String extra) throws InterruptedException {
        // extra is spliced into the JSON as is, so callers pass an object literal.
        String payload = "{\"display_type\":\"notification\",\"body\":{\"title\":\"待办\",\"text\":\"请审批\","
                + "\"after_open\":\"go_activity\",\"activity\":\"com.valrivel.fjwzydtfw.act.AppStartAct\"},\"extra\":" + extra + "}";
        // The payload's activity field names AppStartAct, which the receiver is expected to start.
        new MfrMzMessageReceiver().onReceive(app(), new Intent()
                .putExtra(UmengNotifyClick.EXTRA_MESSAGE, payload).putExtra("clicked", true));
        assertEquals(AppStartAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pushRegistersAndAClickedToDoOpensInThePortal() throws Exception {
        // With Meizu as manufacturer, the helper logs a line starting with push type:meizu token:
        // once a device token exists.
        ShadowBuild.setManufacturer("Meizu");
        MyApplication.getInstance().setAgreeStatus(true);
        launch(LoginAct.class, null);
        waitFor(() -> !PushAgent.getInstance(app()).getDeviceToken().isEmpty());
        waitFor(() -> ShadowLog.getLogsForTag("PushHelper").stream().anyMatch(l -> l.msg.startsWith("push type:meizu token:")));

        clickNotification("{\"type\":\"1\",\"url\":\"https://todo.campus.example/task/9\"}");
        // The click stores the whole payload as notification info.
        assertTrue(MyApplication.getInstance().getNotificationInfo().contains("\"body\""));

        WebsiteLoadActivity portal = portalAs("20230001", "Abc12345");
        // After HOME finishes, a stored type 1 notification loads Constant.OauthUrlNotification
        // with a state parameter, and the notification info is cleared.
        pageFinished(portal, HOME, "\"kept\"", "null");
        String url = shadowOf(web(portal)).getLastLoadedUrl();
        assertTrue(url.startsWith(Constant.OauthUrlNotification + "&state="));
        // State is the notification extra as Base64-encoded JSON; 7 is the length of &state=.
        JSONObject state = new JSONObject(new String(Base64.decode(url.substring(url.indexOf("&state=") + 7), Base64.DEFAULT)));
        assertEquals("1", state.getString("type"));
        assertEquals("https://todo.campus.example/task/9", state.getString("url"));
        assertEquals("", MyApplication.getInstance().getNotificationInfo());
    }

    @Test
    public void thirdPartyToDoOpensInDetailAndOthersByTheirUrl() throws Exception {
        WebsiteLoadActivity portal = portalAs("20230001", "Abc12345");
        PushHelper.init(app());
        // A type 2 notification opens in WebDetailAct, using the same oauth url with a state
        // parameter.
        clickNotification("{\"type\":\"2\",\"url\":\"https://oa.example/item/3\"}");
        pageFinished(portal, HOME, "\"kept\"", "null");
        Intent detail = nextStarted();
        assertEquals(WebDetailAct.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra(EnumIntentKey.IntentKeyUrl.name).startsWith(Constant.OauthUrlNotification + "&state="));

        // A type 9 notification carries its own url. It stays stored while another page finishes,
        // and is loaded straight into the WebView once HOME finishes.
        clickNotification("{\"type\":\"9\",\"url\":\"https://portal.campus.example/notice/5\"}");
        pageFinished(portal, "https://portal.campus.example/other", "\"kept\"", "null");
        assertTrue(MyApplication.getInstance().getNotificationInfo().contains("notice"));
        pageFinished(portal, HOME, "\"kept\"", "null");
        assertEquals("https://portal.campus.example/notice/5", shadowOf(web(portal)).getLastLoadedUrl());
    }

    @Test
    public void touchOutsideTheFocusedInputHidesTheKeyboard() {
        LoginAct login = launch(LoginAct.class, null);
        // The account field from the login screen's first page.
        EditText account = page(login, 0).getView().findViewById(R.id.ed_login_user_account);
        account.requestFocus();
        shadowOf(login).setCurrentFocus(account);
        InputMethodManager imm = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(account, 0);
        int[] at = new int[2];
        account.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // A touch inside the focused field keeps the keyboard open; a touch 200 px below the field
        // hides it.
        login.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        login.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + account.getHeight() + 200, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
