/*
 * Tests the location upload task and the floating button service. The location test counts success
 * broadcasts from a registered receiver and checks what the server stored, first with a bad token,
 * then with the real one. The button test checks that a window view is added, that it follows a
 * drag, and that it is removed, both for a directly built service and for one built through
 * Robolectric.
 */
package com.valrivel.fjwzydtfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.task.AsyncTaskSendLocation;
import com.valrivel.fjwzydtfw.service.FloatButtonService;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class PublicClassesTest extends AppTestBase {

    @Test
    public void locationIsStoredForAValidTokenOnly() throws Exception {
        loginAs("20230001", "Abc12345");
        String token = new JSONObject(MyApplication.getInstance().getLoginInfo()).getString("token");
        // An array so the anonymous receiver can increment the count.
        int[] succeeded = {0};
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                succeeded[0]++;
            }
        }, new IntentFilter(EnumBroadcast.ActionSendLocationSucceed.name));

        // get blocks until the background work ends, and idle then delivers any broadcast. An
        // invalid token yields no broadcast and no stored location.
        new AsyncTaskSendLocation(app(), "not-a-token", 1.0, 2.0).execute(1000).get();
        idle();
        assertEquals(0, succeeded[0]);
        assertFalse(server.locations.containsValue("1.0,2.0"));

        // With the login token there is one broadcast, and the server holds the two numbers joined
        // by a comma.
        new AsyncTaskSendLocation(app(), token, 119.3, 26.08).execute(1000).get();
        idle();
        assertEquals(1, succeeded[0]);
        assertTrue(server.locations.containsValue("119.3,26.08"));
    }

    @Test
    public void floatButtonIsAddedFollowsADragAndIsRemoved() {
        // Built with the app context and created by hand, it adds one view whose params start at
        // (0, 100).
        FloatButtonService service = new FloatButtonService(app());
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        service.onCreate();
        List<View> added = windows.getViews();
        assertEquals(1, added.size());
        View button = added.get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(100, params.y);

        long t = SystemClock.uptimeMillis();
        // The pointer moves from (50, 150) to (130, 190), a shift of (80, 40); added to the start
        // (0, 100), that gives (80, 140).
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 190, 0));
        params = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(80, params.x);
        assertEquals(140, params.y);

        service.onDestroy();
        assertTrue(windows.getViews().isEmpty());

        // The same add and remove holds when Robolectric drives create and destroy.
        ServiceController<FloatButtonService> started = Robolectric.buildService(FloatButtonService.class).create();
        assertEquals(1, windows.getViews().size());
        started.destroy();
        assertTrue(windows.getViews().isEmpty());
    }
}
