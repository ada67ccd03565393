package org.android.agoo.huawei;

import android.content.Context;

import com.umeng.message.PushAgent;

/**
 * Stand-in for Umeng's HUAWEI push channel (not served): registers the channel on HUAWEI devices.
 */
public class HuaWeiRegister {

    public static void register(Context context) {
        PushAgent.getInstance(context).registerVendorChannel("HUAWEI");
    }
}
