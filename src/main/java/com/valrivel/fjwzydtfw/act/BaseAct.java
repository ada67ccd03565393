/*
 * Base screen for the app's activities. It hides the soft keyboard when a touch lands outside the
 * focused text field. It offers a logout that clears stored credentials, finishes every app task
 * and opens login. It also reads the app's version name.
 */
package com.valrivel.fjwzydtfw.act;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.valrivel.fjwzydtfw.application.MyApplication;

import java.util.List;

public class BaseAct extends FragmentActivity {

    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Checking only ACTION_DOWN hides the keyboard once per gesture, and the event is always
        // passed on to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v,ev)) {
                hideIinputMethod(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hideIinputMethod(View view) {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch point lies outside its
     * window bounds. The comparisons are strict, so a touch exactly on an edge also counts as
     * outside.
     */
    private boolean isShouldHideInput(View view, MotionEvent ev) {
        if (view != null && (view instanceof EditText)) {
            int[] point = {0,0};
            view.getLocationInWindow(point);
            int top = point[1];
            int bottom = top + view.getHeight();
            int left = point[0];
            int right = left + view.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing the login info and date to empty strings is what makes AppStartAct route to login
     * on the next launch.
     */
    public void logout(){
        MyApplication.getInstance().setLoginInfo("");
        MyApplication.getInstance().setLoginDate("");
        MyApplication.getInstance().setWechatBindInfo("");
        MyApplication.getInstance().setIsBind(false);
        MyApplication.getInstance().setAccessToken("");

        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> list = am.getAppTasks();
        // Each app task is finished and removed before the login screen is started.
        for (ActivityManager.AppTask appTask : list)
            appTask.finishAndRemoveTask();
        Intent intent = new Intent(BaseAct.this, LoginAct.class);
        startActivity(intent);
        BaseAct.this.finish();
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public String getVersionName() {
        String versionName = "";
        PackageManager pm = this.getPackageManager();
        try {
            versionName = pm.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return versionName;
    }
}
