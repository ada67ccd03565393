package org.android.agoo.oppo;

import android.content.Context;

import com.umeng.message.PushAgent;

/**
 * Stand-in for Umeng's OPPO push channel (not served): registers the channel on OPPO devices.
 */
public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
        PushAgent.getInstance(context).registerVendorChannel("OPPO");
    }
}
