package com.valrivel.fjwzydtfw.push;

import org.android.agoo.mezu.MeizuPushReceiver;

/**
 * Description:魅族厂商消息接收器
 */
public class MfrMzMessageReceiver extends MeizuPushReceiver {

}
