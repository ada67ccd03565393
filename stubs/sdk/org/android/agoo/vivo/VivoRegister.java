package org.android.agoo.vivo;

import android.content.Context;

import com.umeng.message.PushAgent;

/**
 * Stand-in for Umeng's VIVO push channel (not served): registers the channel on VIVO devices.
 */
public class VivoRegister {

    public static void register(Context context) {
        PushAgent.getInstance(context).registerVendorChannel("VIVO");
    }
}
