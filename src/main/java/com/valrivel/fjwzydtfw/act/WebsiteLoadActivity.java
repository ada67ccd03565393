/*
 * Hosts the campus portal in a WebView, starting from the SSO authorization page with login
 * cookies attached, and bridges it to native features. onCreate fills the views, loads the page,
 * installs a JavaScript bridge and a WebViewClient, asks for permissions, registers one broadcast
 * receiver and starts a version check. The WebViewClient sends untrusted main-frame pages to
 * WebDetailAct and toggles the web and error layouts after each load. After a good load it copies
 * access_token into the application and binds the device. Broadcasts then drive the upgrade flow
 * (version info, dialog, download, status check), the permission prompt, exit and logout.
 */
package com.valrivel.fjwzydtfw.act;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.business.enums.AddressEnum;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskBindDevice;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskBindDeviceRemove;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskGetVersionInfo;
import com.valrivel.fjwzydtfw.entity.NotificationInfoEntity;
import com.valrivel.fjwzydtfw.listener.WebsiteLoadActListener;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;
import com.valrivel.fjwzydtfw.ui.enums.EnumNotificationType;
import com.valrivel.fjwzydtfw.utils.MyDialog;
import com.valrivel.fjwzydtfw.utils.SetPermissionUtil;
import com.valrivel.fjwzydtfw.utils.UpgradeUtils;
import com.valrivel.fjwzydtfw.view.CustomDialog;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class WebsiteLoadActivity extends BaseAct {

    private final String TAG = "WebsiteLoadActivity";

    /**
     * Request code used by both permission requests in this class; onRequestPermissionsResult
     * matches it before dismissing the guidance dialog.
     */
    private final int MY_PERMISSIONS_REQUEST_CODE = 1;

    private ImageView btnHome;
    private WebView webView;
    private RelativeLayout layWeb;    //网页加载成功进该页面
    private RelativeLayout layError;  //网页加载失败进该页面

    /**
     * Start page, loaded by initData and reLoad; setCookie attaches cookies to this same URL, and
     * onPageFinished recognises the SSO redirect path carrying a code as the portal home page.
     */
    private String loadUrl = "https://sso.campus.example/ssox/authz/oauth/authorize?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=https://portal.campus.example/rhmhmobile/sso&approval_prompt=auto&approval_prompt=auto";

    private BroadcastReceiver broadcastReceiver;

    private UpgradeUtils upgradeUtils;

    private WebsiteLoadActListener listener;

    /**
     * Default name for the downloaded APK, replaced by the "appmc" field when upgrade() parses the
     * version info.
     */
    private String apkName = "数字校园";
    /**
     * Null until upgrade() reads "xzdz"; the ActionUpgrade broadcast comes from the dialog that
     * upgrade() shows, so the URL is set before downloadAPK uses it.
     */
    private String upgradeUrl;

    /**
     * Set only on the HUAWEI first-run path when some permission is missing; kept so the
     * permission result can dismiss it.
     */
    private CustomDialog dialogSetPermission;

    private IWXAPI api;

    /**
     * Built once in newWebViewClient, so its isError flag carries over from onReceivedError to the
     * onPageFinished of the same load.
     */
    private WebViewClient webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.website_load_activity);

        // initView must come first because initData and setListener use the webView field it
        // fills.
        initView();
        initData();
        setListener();

        //检查授权
        setPermission();

        // Created before the receiver is registered, since the ActionUpgrade and download-complete
        // branches call into it.
        upgradeUtils = new UpgradeUtils(this);

        //注册接收广播
        initReseiver();

        //检查更新
        AsyncTaskGetVersionInfo asyncTaskGetVersionInfo = new AsyncTaskGetVersionInfo(this);
        // The result comes back as an ActionGetVersionInfoSucceed broadcast, and the receiver then
        // calls upgrade(). That is why the receiver is registered before the task starts.
        asyncTaskGetVersionInfo.execute(1000);

        //登录用户若仍为初始密码则提示更改密码
        if (AnalysisManager.getInstance().getLoginInfo().getPasswordSetType() == 1) {
            Intent intent = new Intent(this, ChangePwdAct.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first, and only leaves the activity when there is no page
        // left to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Both registrations in initReseiver use this one receiver, so a single unregister removes
        // it from both filters.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //设置用户界面权限回调处理
        if (requestCode == MY_PERMISSIONS_REQUEST_CODE && dialogSetPermission != null) {
            dialogSetPermission.dismiss();
        }
    }

    public void initView() {
        layWeb = findViewById(R.id.lay_webview_load_web);
        layError = findViewById(R.id.lay_webview_load_error);
        btnHome = findViewById(R.id.btn_webview_load_home);

        webView = findViewById(R.id.webview_websiteload);
        // JavaScript is needed for the Android bridge and for evaluateJavascript. DOM storage must
        // be on for the localStorage and sessionStorage reads in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true); //允许使用js
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Local files may be opened, but pages loaded from file URLs cannot read other file or web
        // origins.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
    }

    public void initData() {
        Log.i(TAG, "loadurl=" + loadUrl);
        if (loadUrl != null) {
            // Cookies are written before loadUrl so the first request already carries the token
            // and ticket.
            setCookie();
            webView.loadUrl(loadUrl);
        }
    }

    public void setListener() {
        // One listener object handles both clicks and touches on the home button.
        listener = new WebsiteLoadActListener(this);
        btnHome.setOnClickListener(listener);
        btnHome.setOnTouchListener(listener);

        final WebAppInterface webAppInterface = new WebAppInterface(this);
        //实现js调用java函数
        webView.addJavascriptInterface(webAppInterface, "Android");

        // The Web SQL database and the app cache both live in private app directories.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);

        webView.getSettings().setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCacheDir);

        // Must run before setWebViewClient, which would otherwise install a null client.
        newWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void newWebViewClient() {
        webViewClient = new WebViewClient() {
            // Set by onReceivedError, read and then reset to false at the end of onPageFinished,
            // so each load is judged on its own.
            boolean isError = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    WebsiteLoadActivity.this.startActivity(intent);
                    return true;
                }
                if (url != null && !isTrustedHost(Uri.parse(url))) {
                    openDetail(url);
                } else if (url != null) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                if ("tel".equals(scheme)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(uri);
                    WebsiteLoadActivity.this.startActivity(intent);
                    return true;
                }
                //校外网页不在本页（可调用 Android 接口）打开，改在详情页打开
                if (request.isForMainFrame() && !isTrustedHost(uri)) {
                    openDetail(uri.toString());
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A load that had an error shows layError and hides the WebView. A clean load
                // shows the page and then runs the storage steps below.
                if (isError) {
                    layWeb.setVisibility(View.GONE);
                    layError.setVisibility(View.VISIBLE);
                } else {
                    layWeb.setVisibility(View.VISIBLE);
                    layError.setVisibility(View.GONE);
                    // evaluateJavascript returns the value JSON-encoded, so a missing key arrives
                    // as the text null. In that case remember_me is seeded from login info. If
                    // login info has no remeberMe, the stored text is the word null.
                    webView.evaluateJavascript("localStorage.getItem('remember_me')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            if (TextUtils.isEmpty(result) || "null".equals(result)) {
                                String remeberMe = getRemeberMe();
                                webView.evaluateJavascript("localStorage.setItem('remember_me', '" + remeberMe + "')", null);
                            }
                        }
                    });

                    //在网页加载成功后，保存 access_token
                    webView.evaluateJavascript("sessionStorage.getItem('access_token')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String accessToken) {
                            Log.d(TAG, "+++access_token received");
                            if (!TextUtils.isEmpty(accessToken) && !"null".equals(accessToken)) {
                                accessToken = accessToken.replaceAll("\"", "");
                                MyApplication.getInstance().setAccessToken(accessToken);

                                //尚未绑定时，用 access_token 绑定设备
                                if (!MyApplication.getInstance().getIsBind()) {
                                    AsyncTaskBindDevice task = new AsyncTaskBindDevice(WebsiteLoadActivity.this, accessToken);
                                    task.execute(1000);
                                }
                            }
                        }
                    });

                    // The SSO redirect with a code means the home page has finished. A pending
                    // notification is handled now and then cleared so it fires only once.
                    if (url.contains("rhmhmobile/sso?code")) {
                        String notificationInfo = MyApplication.getInstance().getNotificationInfo();

                        //等到首页加载完成之后，进行推送跳转
                        showNotification(WebsiteLoadActivity.this, notificationInfo);

                        if (!TextUtils.isEmpty(notificationInfo)) {
                            MyApplication.getInstance().setNotificationInfo("");
                        }
                    }
                }
                isError = false;
            }
        };
    }

    private void initReseiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dispatches on the action string; every action here matches one of the filters
                // registered below.
                if (intent.getAction().equals("ActionExit")) {
                    finish();
                } else if (intent.getAction().equals(EnumBroadcast.ActionGetVersionInfoSucceed.name)) {
                    upgrade();
                } else if (intent.getAction().equals(EnumBroadcast.ActionUpgrade.name)) {
                    upgradeUtils.downloadAPK(upgradeUrl, apkName);
                } else if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    // Fires for any finished download on the device; upgradeUtils.checkStatus
                    // decides what to do with it.
                    upgradeUtils.checkStatus();
                } else if (intent.getAction().equals(EnumBroadcast.ActionBindDeviceRemoveSucceed.name) ||
                        intent.getAction().equals(EnumBroadcast.ActionBindDeviceRemoveFailed.name)) {
                    // Logout follows the removal of the device binding whether that removal
                    // succeeded or failed.
                    logout();
                } else if (intent.getAction().equals(EnumBroadcast.ActionSetPermission.name)) {
                    //弹框授权
                    SetPermissionUtil.setPermission(WebsiteLoadActivity.this, permissions, MY_PERMISSIONS_REQUEST_CODE);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("ActionExit");
        filter.addAction(EnumBroadcast.ActionGetVersionInfoSucceed.name);
        filter.addAction(EnumBroadcast.ActionUpgrade.name);
        filter.addAction(EnumBroadcast.ActionBindDeviceRemoveSucceed.name);
        filter.addAction(EnumBroadcast.ActionBindDeviceRemoveFailed.name);
        filter.addAction(EnumBroadcast.ActionSetPermission.name);
        //应用内广播不导出；下载完成广播来自系统下载服务，单独注册
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
    }

    //校园网站（正式域名及其子域名）与当前网关的主机为可信主机
    private boolean isTrustedHost(Uri uri) {
        // Trusts the official host, any subdomain of it, and the gateway host. If the official
        // host is a.b, then x.a.b passes but xa.b fails, because the match needs a leading dot. A
        // URI with no host is never trusted.
        String host = uri.getHost();
        String domain = Uri.parse(AddressEnum.AddressOfficial.name).getHost();
        return host != null && (host.equals(domain) || host.endsWith("." + domain)
                || host.equals(Uri.parse(Constant.IPAddress).getHost()));
    }

    private void openDetail(String url) {
        // WebDetailAct reads the address from the IntentKeyUrl extra.
        Intent intent = new Intent(this, WebDetailAct.class);
        intent.putExtra(EnumIntentKey.IntentKeyUrl.name, url);
        startActivity(intent);
    }

    public void reLoad() {
        // Cookies are rewritten because setCookie clears every cookie first; reLoadSpecify keeps
        // whatever cookies exist.
        Log.i(TAG, "reLoad loadurl=" + this.loadUrl);
        if (loadUrl != null) {
            setCookie();
            webView.loadUrl(loadUrl);
        }
    }

    public void reLoadSpecify(String url) {
        Log.i(TAG, "reLoadSpecify loadurl=" + url);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    //用户界面权限申请
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE
    };

    /**
     * Upper-casing makes the manufacturer match case-insensitive. HUAWEI devices get a one-time
     * explanation dialog whose button triggers the request through a broadcast. All other devices
     * request the missing permissions directly on every launch.
     */
    private void setPermission() {
        //获取厂商
        String manufacturer = Build.MANUFACTURER;
        Log.d(TAG, "厂商：" + manufacturer);
        String m = manufacturer.toUpperCase();
        switch (m) {
            case "HUAWEI":
                //华为用户第一次打开App进行权限引导
                if (MyApplication.getInstance().isFirstSetPermission()) {
                    //判断权限是否已授权
                    if (!SetPermissionUtil.isPassPermission(this, permissions)) {
                        dialogSetPermission = MyDialog.showDialogDoNotDismiss(this, "权限授权提示",
                                "应用需使用存储权限（用于应用必要数据的存储）、相机权限（用于上传照片等功能）、位置权限（用于签到等功能）、电话权限（用于通讯录拨打电话等功能），若拒绝授权将有部分功能无法正常使用，是否确认申请以上权限？",
                                new Intent(EnumBroadcast.ActionSetPermission.name));
                    }
                    // Cleared even when everything is already granted, so the HUAWEI guidance is
                    // never offered again.
                    MyApplication.getInstance().setIsFirstSetPermission(false);
                }
                break;
            default:
                //其它厂商的机型每次打开，都进行权限引导
                SetPermissionUtil.setPermission(this, permissions, MY_PERMISSIONS_REQUEST_CODE);
                break;
        }
    }

    private void upgrade() {
        // Starts from the current version, so if parsing fails the comparison below is equal and
        // no dialog appears.
        String newVersion = Constant.APK_VERSION;
        String strVersion = MyApplication.getInstance().getVersionInfo();
        try {
            JSONObject jsonObject = new JSONObject(strVersion);
            newVersion = jsonObject.getString("bbh");
            upgradeUrl = jsonObject.getString("xzdz");
            apkName = jsonObject.getString("appmc");
        } catch (JSONException e) {
            Log.e(TAG, "版本信息解析异常!");
            e.printStackTrace();
        } catch (Exception ex) {
            Log.e(TAG, "版本信息解析异常!");
            ex.printStackTrace();
        }

        // Versions are compared as decimal numbers. For example, bbh "2.1" against a current "2.0"
        // gives 2.1 > 2.0, and the upgrade dialog is shown.
        if (Double.parseDouble(newVersion) > Double.parseDouble(Constant.APK_VERSION)) {
            MyDialog.showDialog(this, "升级提示", "发现新版本，是否确认下载安装新版本？", new Intent(EnumBroadcast.ActionUpgrade.name));
        }
    }

    private void showNotification(Context context, String strResult) {
        // With no parsed entity or an empty URL there is nothing to open.
        NotificationInfoEntity resultEntity = AnalysisManager.getInstance().getNotificationInfo(strResult);
        if (resultEntity == null || TextUtils.isEmpty(resultEntity.getUrl())) {
            return;
        }
        String url = null;
        // For the three process types, a JSON object {type, url} is Base64-encoded into the OAuth
        // state parameter, so the target passes through login. API 26 and later use
        // java.util.Base64; older devices use commons-codec. Both encode the platform-default
        // bytes.
        if (EnumNotificationType.OwnProcess.code.equals(resultEntity.getType())
                || EnumNotificationType.ThirdPartyProcess.code.equals(resultEntity.getType())
                || EnumNotificationType.AwsProcess.code.equals(resultEntity.getType())) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", resultEntity.getType());
                json.put("url", resultEntity.getUrl());
                String strJson = json.toString();

                String state = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //使用base64编码参数
                    Base64.Encoder encoder = Base64.getEncoder();
                    state = encoder.encodeToString(strJson.getBytes());
                } else {
                    byte[] encodeBase64 = org.apache.commons.codec.binary.Base64.encodeBase64(strJson.getBytes());
                    state = new String(encodeBase64);
                }
                url = Constant.OauthUrlNotification + "&state=" + state;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            url = resultEntity.getUrl();
        }

        // Third-party process URLs open in WebDetailAct; all other types load in this WebView.
        if (url != null && !TextUtils.isEmpty(url)) {
            if (EnumNotificationType.ThirdPartyProcess.code.equals(resultEntity.getType())) {
                Intent intent = new Intent(context, WebDetailAct.class);
                intent.putExtra(EnumIntentKey.IntentKeyUrl.name, url);
                context.startActivity(intent);

            } else {
                reLoadSpecify(url);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setCookie() {
        String token = getToken();
        String ticket = getTicket();

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeSessionCookie();
        cm.removeAllCookie();

        final String cookieToken = "congress" + "=" + token + "; path=/";
        final String cookieTicket = "online_ticket" + "=" + ticket + "; path=/";
        cm.setCookie(loadUrl, cookieToken);
        cm.setCookie(loadUrl, cookieTicket);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cm.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Returns the "ticket" field of the login JSON, or null when login info is empty, invalid or
     * has no ticket. Parse errors are caught here and never reach setCookie.
     */
    private String getTicket() {
        String loginInfo = MyApplication.getInstance().getLoginInfo();
        String ticket = null;
        if (loginInfo != null && !"".equals(loginInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(loginInfo);
                if (!jsonObject.isNull("ticket")) {
                    ticket = jsonObject.getString("ticket");
                    Log.i("+++++ticket=", "<hidden>");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ticket;
    }

    /**
     * Same parsing as getTicket, for the "token" field used in the congress cookie.
     */
    private String getToken() {
        String loginInfo = MyApplication.getInstance().getLoginInfo();
        String token = null;
        if (loginInfo != null && !"".equals(loginInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(loginInfo);
                if (!jsonObject.isNull("token")) {
                    token = jsonObject.getString("token");
                    Log.i("+++++token=", "<hidden>");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return token;
    }

    /**
     * Same parsing, for "remeberMe". Its null result becomes the text null in localStorage.
     */
    private String getRemeberMe() {
        String loginInfo = MyApplication.getInstance().getLoginInfo();
        String remeberMe = null;
        if (loginInfo != null && !"".equals(loginInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(loginInfo);
                if (!jsonObject.isNull("remeberMe")) {
                    remeberMe = jsonObject.getString("remeberMe");
                    Log.i("+++++remeberMe=", "<hidden>");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return remeberMe;
    }

    /**
     * Bridge object exposed to page scripts. The WebView calls these methods on its own background
     * thread, not on the UI thread.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Open the url sent by the web page in a detail page
         */
        @JavascriptInterface
        public void sendMessage(String msg) {
            // The contains check skips messages that cannot hold a url field. A message that is
            // not JSON or has no url field is caught and ignored.
            if (msg != null) {
                if (msg.contains("url")) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String url = jsonObject.getString("url");
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(WebsiteLoadActivity.this, WebDetailAct.class);
                            intent.putExtra(EnumIntentKey.IntentKeyUrl.name, url);
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        @JavascriptInterface
        public void loginMessage(String msg) {
            // When isLogin is true the device binding is removed, and its success or failure
            // broadcast then leads to logout in the receiver. False, a missing field or a null
            // message logs out at once.
            if (msg != null && msg.contains("isLogin")) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    boolean isLogin = jsonObject.getBoolean("isLogin");
                    if (isLogin) {
                        AsyncTaskBindDeviceRemove task = new AsyncTaskBindDeviceRemove(WebsiteLoadActivity.this);
                        task.execute(1000);
                    } else {
                        logout();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                logout();
            }
        }
    }
}
