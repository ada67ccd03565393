/*
 * Shows a splash screen with an animated GIF under a three-second fade-in, then picks the next
 * screen when the fade ends: the privacy guide if consent is not recorded, the web screen if
 * stored login info is non-empty and its date is under 29 days old, and the login screen
 * otherwise. A notification-click handler is fed from both onCreate and onNewIntent, and it stores
 * a pushed message's raw text in the application when that text contains "body".
 */
package com.valrivel.fjwzydtfw.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;
import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppStartAct extends Activity {
    private static final String TAG = "AppStartAct" ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.act_appstart, null);
        setContentView(view);
        // The next screen is chosen in this animation's end listener, so navigation waits the full
        // 3000 ms fade.
        alpha(view, "数据加载成功");

        ImageView imageView = findViewById(R.id.iv_appstart_gif);
        Glide.with(this).asGif().load(R.mipmap.appstart).into(imageView);

        mNotificationClick.onCreate(this,getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mNotificationClick.onNewIntent(intent);
    }

    public void alpha(View view, String content) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);// 创建一个动画，从半透明到不透明
        alphaAnimation.setDuration(3000);// 动画播放时间
        view.startAnimation(alphaAnimation);// 对指定的View执行动画
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (MyApplication.getInstance().getAgreeStatus()) {
                    String loginInfo = MyApplication.getInstance().getLoginInfo();
                    String loginDate = MyApplication.getInstance().getLoginDate();
                    // A date that cannot be parsed, such as the empty string stored by logout,
                    // yields 30 days; that fails the check below and sends the user to login.
                    long difference = getDateDifference(loginDate);
                    //用户信息非空 - 且 -登录不满29天
                    if (loginInfo != null && !"".equals(loginInfo) && difference < 29) {
                        Intent _intent = new Intent(AppStartAct.this, WebsiteLoadActivity.class);
                        startActivity(_intent);
                    }else {
                        Intent _intent = new Intent(AppStartAct.this, LoginAct.class);
                        startActivity(_intent);
                    }
                } else {
                    Intent _intent = new Intent(AppStartAct.this, PrivacyGuideAct.class);
                    startActivity(_intent);
                }
                // The splash finishes whichever branch ran, so Back from the next screen does not
                // return here.
                AppStartAct.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The parsed date falls at local midnight and the division truncates to whole days. For
     * example, a login dated 28 days ago checked at 10:00 gives 28 days 10 hours, which becomes 28
     * and passes the < 29 check; one more day gives 29 and fails. A future date gives a negative
     * value, which also passes.
     */
    private long getDateDifference(String firstDateStr) {
        long lastDay = 0;
        Date lastDate;
        Date nowDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            lastDate = sdf.parse(firstDateStr);

            Calendar calendar = Calendar.getInstance();
            nowDate = calendar.getTime();
            lastDay = (nowDate.getTime() - lastDate.getTime()) / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
            return 30;
        }
        return lastDay;
    }

    /**
     * Feeding this handler from both onCreate and onNewIntent lets it see a click whether it
     * starts a new instance or reaches an existing one.
     */
    private final UmengNotifyClick mNotificationClick = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage message) {
            String body = message.getRaw().toString();
            Log.d(TAG, "body: " + body);
            // Only payloads whose text contains the substring "body" are kept; any other message
            // is logged and dropped.
            if (!TextUtils.isEmpty(body) && body.contains("body")) {
                MyApplication.getInstance().setNotificationInfo(body);
            }
        }

    };
}
