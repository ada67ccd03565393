/*
 * Shows one inflated button in an overlay window from onCreate and removes it in onDestroy.
 * onCreate builds the layout params, attaches a touch listener that rewrites params.x and params.y
 * and reapplies them, then adds the view. The listener and onDestroy both depend on windowManager
 * and floatButton being set by onCreate.
 */
package com.valrivel.fjwzydtfw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrivel.fjwzydtfw.R;

/**
 * Shows a draggable overlay button and moves it with the finger. Window and inflater services come
 * from the context passed to the constructor, or from the service itself when the system creates it.
 */
public class FloatButtonService extends Service {
    private WindowManager windowManager;
    private View floatButton;
    /**
     * Shared with the touch listener, which changes x and y in place and reapplies this same
     * object, so the window's position is held here.
     */
    private WindowManager.LayoutParams params;
    private Context context;

    public FloatButtonService(Context context) {
        this.context = context;
    }

    // 由系统通过 Intent 启动时使用，以服务自身为 Context
    public FloatButtonService() {
        this.context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);

        //悬浮窗类型，Android O 起使用 TYPE_APPLICATION_OVERLAY
        int windowType;
        // TYPE_PHONE is used only below API 26, where TYPE_APPLICATION_OVERLAY is not available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }



        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //浮动窗口按钮
        floatButton = inflater.inflate(R.layout.lay_float_btn, null);

        //设置LayoutParam
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,// 宽度
                WindowManager.LayoutParams.WRAP_CONTENT,// 高度
                windowType,  //type非系统错误窗口
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,    //不获取焦点
                PixelFormat.TRANSLUCENT);//透明模式


        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;  //起始按钮，左上角


        params.x = 0;//按钮的X轴坐标
        params.y = 100;//按钮的Y轴坐标


        floatButton.setOnTouchListener(new View.OnTouchListener() { //悬浮按钮点击移动监听

            // These are captured on ACTION_DOWN, and each move is measured from them rather than
            // from the previous move.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        System.out.println("++++点击");
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates keep the offset steady while the button moves
                        // under the finger. For example, a press with params at (0,100) and the
                        // finger at (50,300), then a move to (80,260), gives params (30,60).
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        windowManager.updateViewLayout(floatButton, params);  // 刷新显示

                        return true;

                }
                return false;
            }
        });



        // run() is called directly, so addView happens at once on the thread running onCreate,
        // after the params and listener are ready.
        new Runnable() {   //添加浮动窗口按钮
            @Override
            public void run() {
                windowManager.addView(floatButton, params);
            }
        }.run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // floatButton is null only if onCreate never reached inflation.
        if (floatButton != null) {
            windowManager.removeView(floatButton);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }
}
