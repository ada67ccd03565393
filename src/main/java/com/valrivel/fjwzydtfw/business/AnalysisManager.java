/*
 * Turns the JSON strings that MyApplication stores into values and entities for the UI and tasks.
 * For captcha lookups, getCodeInfo maps a VerficationCodeTypeEnum code to the matching stored
 * string and parses it. Login info and notification payloads are parsed into LoginInfoEntity and
 * NotificationInfoEntity. Each parsing method returns null instead of throwing when its source is
 * empty or unparsable, so callers must check for null.
 */
package com.valrivel.fjwzydtfw.business;

import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.enums.VerficationCodeTypeEnum;
import com.valrivel.fjwzydtfw.entity.LoginInfoEntity;
import com.valrivel.fjwzydtfw.entity.NotificationInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 解析 MyApplication 中保存的 JSON 数据
 */
public class AnalysisManager {

    private static final AnalysisManager instance = new AnalysisManager();

    public static AnalysisManager getInstance() {
        return instance;
    }

    // 按验证码类型取保存的验证码信息
    private JSONObject getCodeInfo(int type) {
        // An unknown type leaves result empty, which falls through to return null.
        String result = "";
        if (type == VerficationCodeTypeEnum.LoginUser.code) {
            result = MyApplication.getInstance().getVerificationCodeUser();
        } else if (type == VerficationCodeTypeEnum.LoginMsg.code) {
            result = MyApplication.getInstance().getVerificationCodeMsg();
        } else if (type == VerficationCodeTypeEnum.LoginWechatAndBind.code) {
            result = MyApplication.getInstance().getVerificationCodeBind();
        } else if (type == VerficationCodeTypeEnum.VerifyAccount.code) {
            result = MyApplication.getInstance().getVerificationCodeVerifyAccount();
        } else if (type == VerficationCodeTypeEnum.ForgetPwd.code) {
            result = MyApplication.getInstance().getVerificationCodeForgetPwd();
        } else if (type == VerficationCodeTypeEnum.ChangePwd.code) {
            result = MyApplication.getInstance().getVerificationCodeChangePwd();
        }
        if (result == null || "".equals(result)) {
            return null;
        }
        try {
            return new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 验证码图片：取 "base64," 之后的内容
    public String getCodeImg(int type) {
        JSONObject json = getCodeInfo(type);
        if (json == null || json.isNull("image")) {
            return null;
        }
        // Example: "data:image/png;base64,AAAA" splits into two parts and AAAA is returned, while
        // text without the marker gives one part and null. If the marker occurs twice, only the
        // text between the first and second occurrence is returned.
        String[] parts = json.optString("image").split("base64,");
        return parts.length > 1 ? parts[1] : null;
    }

    // 验证码对应的 state
    public String getCodeState(int type) {
        JSONObject json = getCodeInfo(type);
        // isNull is true both for a missing key and for a JSON null, so both cases return null.
        if (json == null || json.isNull("state")) {
            return null;
        }
        return json.optString("state");
    }

    // 登录用户信息；未登录或无法解析时为 null
    public LoginInfoEntity getLoginInfo() {
        String result = MyApplication.getInstance().getLoginInfo();
        if (result == null || "".equals(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            LoginInfoEntity entity = new LoginInfoEntity();
            entity.setUsername(json.optString("username"));
            entity.setDisplayName(json.optString("displayName"));
            // optInt gives 0 when passwordSetType is absent or not convertible, which is distinct
            // from 1, the initial-password marker.
            entity.setPasswordSetType(json.optInt("passwordSetType"));
            return entity;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 推送消息：自定义字段 type、url 在 extra 中
    public NotificationInfoEntity getNotificationInfo(String strResult) {
        if (strResult == null || "".equals(strResult)) {
            return null;
        }
        try {
            // Only the nested extra object is read, and a payload without it returns null. A
            // missing type or url inside extra becomes empty text through optString.
            JSONObject extra = new JSONObject(strResult).optJSONObject("extra");
            if (extra == null) {
                return null;
            }
            NotificationInfoEntity entity = new NotificationInfoEntity();
            entity.setType(extra.optString("type"));
            entity.setUrl(extra.optString("url"));
            return entity;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
