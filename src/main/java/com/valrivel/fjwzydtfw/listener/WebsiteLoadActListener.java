/*
 * Lets a view on the web page screen be dragged like a floating button, and snaps it to the left
 * or right screen edge when released; a click on it reloads the page. onTouch saves the offset
 * between the finger and the view on ACTION_DOWN and moves the view on ACTION_MOVE. On ACTION_UP
 * it clamps the view vertically. The return value decides whether the touch also reaches the
 * view's own click handling.
 */
package com.valrivel.fjwzydtfw.listener;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.act.WebsiteLoadActivity;

public class WebsiteLoadActListener implements View.OnClickListener, View.OnTouchListener{

    private WebsiteLoadActivity context;
    /**
     * Offset from the finger's raw position to the view's position at press time; adding it to
     * later raw coordinates keeps the grabbed point under the finger.
     */
    private float dX;
    private float dY;
    private int mScrollLeft;
    private int mScrollRight;
    private int mScrollBottom;
    private int mScrollTop;
    /**
     * Press position (old) and current position (new), compared to tell a tap from a drag.
     */
    private float rawXOld,rawYOld,rawXNew,rawYNew;

    public WebsiteLoadActListener(WebsiteLoadActivity websiteLoadAct) {
        this.context = websiteLoadAct;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_webview_load_home:
                context.reLoad();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // For example, a view at x=500 pressed at raw x=520 gives dX=-20, so moving the
                // finger to 600 puts the view at 580.
                dX = v.getX() - event.getRawX();
                dY = v.getY() - event.getRawY();
                rawXOld = event.getRawX();
                rawYOld = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                v.animate().x(event.getRawX() + dX).y(event.getRawY() + dY).setDuration(0).start();
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                int screenWidth = 0;
                int screenHeight = 0;
                WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                screenWidth = outMetrics.widthPixels;
                screenHeight = outMetrics.heightPixels;
                Rect outRect = new Rect();
                context.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

                // Takes away the height above the visible window frame, so the lower limit matches
                // the area the view can use.
                screenHeight = screenHeight - outRect.top;

                // 松手后贴靠到屏幕左侧或右侧
                if(v.getX()+v.getWidth()/2 > screenWidth/2){
                    mScrollLeft = screenWidth - v.getWidth();
                }else{
                    mScrollLeft = 0;
                }

                // The vertical position follows the finger, then is clamped when the view sits at
                // or above the top or at or below the usable bottom.
                mScrollTop = (int) (event.getRawY() + dY);
                if(v.getY()<=0){
                    mScrollTop = 0;
                }
                if(v.getY()>=screenHeight-v.getHeight()){
                    mScrollTop = screenHeight-v.getHeight();
                }

                v.animate().x(mScrollLeft).y(mScrollTop).setDuration(0).start();
                break;
            default:
                break;
        }
        rawXNew = event.getRawX();
        rawYNew = event.getRawY();
        // 位置未变化时按点击处理
        if(rawXNew == rawXOld && rawYNew == rawYOld){
            v.setPressed(true);
            return false;
        }
        return true;
    }

}
