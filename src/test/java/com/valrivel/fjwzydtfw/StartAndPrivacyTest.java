/*
 * Tests the splash routing, the privacy guide dialog and the privacy detail page. routeFromSplash
 * runs the splash, advances the main looper past its delay and names the next started activity, so
 * each test can check the route for a given state. The route depends on the stored agreement flag
 * and on login info with its date. A notification payload in the launch intent is stored only when
 * it carries a body and extra. Guide links open the privacy detail page, where back steps through
 * the WebView history.
 */
package com.valrivel.fjwzydtfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.message.UmengNotifyClick;
import com.valrivel.fjwzydtfw.act.AppStartAct;
import com.valrivel.fjwzydtfw.act.PrivacyDetailAct;
import com.valrivel.fjwzydtfw.act.PrivacyGuideAct;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

public class StartAndPrivacyTest extends AppTestBase {

    /**
     * Advancing the main looper 3.1 s lets the splash route; if nothing has started by then,
     * getComponent throws NullPointerException.
     */
    private static String routeFromSplash(Intent launch) {
        Robolectric.buildActivity(AppStartAct.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        return shadowOf(app()).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void firstStartShowsPrivacyGuideAndAgreeOpensLogin() throws Exception {
        // Without agreement, the splash routes to the guide. Agreeing sets the flag and opens
        // LoginAct, and the next splash then goes to LoginAct.
        assertEquals(".act.PrivacyGuideAct", routeFromSplash(null));
        launch(PrivacyGuideAct.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(MyApplication.getInstance().getAgreeStatus());
        assertEquals(".act.LoginAct", nextStarted().getComponent().getShortClassName());
        assertEquals(".act.LoginAct", routeFromSplash(null));
    }

    @Test
    public void refuseClosesTheGuide() {
        PrivacyGuideAct guide = launch(PrivacyGuideAct.class, null);
        // Refusing finishes the guide and leaves the agreement flag false.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(MyApplication.getInstance().getAgreeStatus());
    }

    @Test
    public void storedLoginRoutesByItsAge() {
        MyApplication.getInstance().setAgreeStatus(true);
        // A login dated today routes to the portal; one dated 29 days ago, or a date that cannot
        // be parsed, routes to LoginAct.
        MyApplication.getInstance().setLoginInfo("{\"username\":\"20230001\"}");
        MyApplication.getInstance().setLoginDate(LocalDate.now().toString());
        assertEquals(".act.WebsiteLoadActivity", routeFromSplash(null));
        MyApplication.getInstance().setLoginDate(LocalDate.now().minusDays(29).toString());
        assertEquals(".act.LoginAct", routeFromSplash(null));
        MyApplication.getInstance().setLoginDate("not a date");
        assertEquals(".act.LoginAct", routeFromSplash(null));
    }

    @Test
    public void notificationPayloadInTheLaunchIntentIsStored() {
        // A payload with only display_type stores nothing; one with body and extra is stored, and
        // AnalysisManager reads its url back.
        Intent launch = new Intent().putExtra(UmengNotifyClick.EXTRA_MESSAGE, "{\"display_type\":\"notification\"}");
        routeFromSplash(launch);
        assertEquals("", MyApplication.getInstance().getNotificationInfo());
        String payload = "{\"body\":{\"title\":\"待办\"},\"extra\":{\"type\":\"2\",\"url\":\"https://todo.example/1\"}}";
        routeFromSplash(new Intent().putExtra(UmengNotifyClick.EXTRA_MESSAGE, payload));
        assertEquals("https://todo.example/1", AnalysisManager.getInstance()
                .getNotificationInfo(MyApplication.getInstance().getNotificationInfo()).getUrl());
    }

    @Test
    public void linkInTheGuideOpensItsPageInPrivacyDetail() {
        launch(PrivacyGuideAct.class, null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg_span);
        Spanned text = (Spanned) message.getText();
        // The message holds two clickable spans, and the second opens a page whose url ends in a
        // percent-encoded file name.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(message);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        String url = intent.getStringExtra(EnumIntentKey.IntentKeyUrl.name);
        assertTrue(url.endsWith("%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE.html"));

        PrivacyDetailAct detail = launch(PrivacyDetailAct.class, intent);
        WebView webView = detail.findViewById(R.id.wv_privacy_detail);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // With history present, back goes back in the WebView and the activity does not finish.
        shadowOf(webView).setCanGoBack(true);
        detail.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(detail.isFinishing());
    }
}
