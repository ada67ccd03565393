package org.android.agoo.mezu;

import android.content.Context;

import com.umeng.message.PushAgent;

/**
 * Stand-in for Umeng's MEIZU push channel (not served): registers the channel on MEIZU devices.
 */
public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
        PushAgent.getInstance(context).registerVendorChannel("MEIZU");
    }
}
