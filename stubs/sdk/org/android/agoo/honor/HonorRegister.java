package org.android.agoo.honor;

import android.content.Context;

import com.umeng.message.PushAgent;

/**
 * Stand-in for Umeng's HONOR push channel (not served): registers the channel on HONOR devices.
 */
public class HonorRegister {

    public static void register(Context context) {
        PushAgent.getInstance(context).registerVendorChannel("HONOR");
    }
}
