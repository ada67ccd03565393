package com.valrivel.fjwzydtfw.act;

/**
 * 网页详情：以 WebView 显示 EnumIntentKey.IntentKeyUrl 中的地址，与隐私政策详情页相同
 */
public class WebDetailAct extends PrivacyDetailAct {

}
