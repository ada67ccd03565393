/*
 * Removes the device binding for the signed-in user at the message center. doInBackground runs the
 * inner Task. Task posts the user name, manufacturer code and push SDK device token as JSON to the
 * delEntity endpoint, using the access token held by the application object. getMessage parses the
 * reply and sets the shared isError flag. onPostExecute reads that flag on the UI thread and
 * broadcasts ActionBindDeviceRemoveSucceed or ActionBindDeviceRemoveFailed.
 */
package com.valrivel.fjwzydtfw.business.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.business.AnalysisManager;
import com.valrivel.fjwzydtfw.business.enums.ManufacturerTypeEnum;
import com.valrivel.fjwzydtfw.entity.LoginInfoEntity;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskBindDeviceRemove extends AsyncTask<Integer, Integer, String> {
    private String TAG = "AsyncTaskBindDeviceRemove";
    private Context context;
    /**
     * Starts true, so early exits such as a null response end in the failure broadcast.
     */
    private boolean isError = true;
    private String result;
    private String message = "";


    public AsyncTaskBindDeviceRemove(Context mContext) {
        this.context = mContext;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Integer... params) {
        Task task = new Task();
        // 提交数据
        task.execute();
        publishProgress(0);
        return "" + params[0];
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String s) {
        // Both outcomes are broadcast, so listeners can react to a failed removal too.
        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionBindDeviceRemoveSucceed.name);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(EnumBroadcast.ActionBindDeviceRemoveFailed.name);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 提交数据
     */
    public class Task {

        public void execute() {
            // 提交 移除设备绑定 数据
            message = "提交移除设备绑定失败!";
            LoginInfoEntity loginInfoEntity = AnalysisManager.getInstance().getLoginInfo();
            String xgh = loginInfoEntity == null ? "" : loginInfoEntity.getUsername();
            // The token is read from the application object when the task runs, not passed in; the
            // log below records only whether it is non-null.
            String accessToken = MyApplication.getInstance().getAccessToken();
            String sbcs = getManufacturerType();
            String sbid = PushAgent.getInstance(context).getDeviceToken();

            RequestBody body = null;
            JSONObject requestInfo = new JSONObject();
            try {
                // Only xgh, sbcs and sbid are sent; there is no display name and no fixed platform
                // or device type as in binding.
                requestInfo.put("xgh",xgh);
                requestInfo.put("sbcs",sbcs);
                requestInfo.put("sbid",sbid);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestInfo.toString());
            Log.d(TAG,"++++accessToken present："+(accessToken != null));
            Headers headers = new Headers.Builder()
                    .add("Authorization", "Bearer " + accessToken)
                    .add("Tenant-Code", "vcom_xxzx")
                    .build();

            result = send( body,headers);
            // A null reply skips parsing and reports the network hint.
            if (result == null) {
                message = "提交移除设备绑定失败!(请检查是否连接网络)";
                isError = true;
                return;
            }

            message = getMessage(result,"提交移除设备绑定失败!","提交移除设备绑定成功!");
        }
    }



    /**
     *  提交 移除绑定信息
     */
    private String send(RequestBody body,Headers headers) {
        String result = "";
        String[] urls = {Constant.IPAddress + "/msgCenter/api/xxzxJcxxYhydsbbdxx/delEntity"};
        for (int i = 0, len = urls.length; i < len; i++) {
            result = OkHttpUtil.doPost(urls[i], body,headers);
            // Stops at the first reply whose text contains "code"; with one URL it returns that
            // reply.
            if (result.contains("code")) {
                break;
            }
        }
        return result;
    }

    /**
     * 获取返回的message
     *
     * @param result 返回的json字符串
     * @return 错误或者成功信息
     */
    private String getMessage(String result,String eMessage,String sMessage) {
        String message = eMessage;
        // Null or blank replies are not parsed; the result is eMessage with isError true.
        if (result != null && !result.trim().equals("")) {
            isError = true;
            try {
                JSONObject map = new JSONObject(result);
                int code = map.getInt("code");
                // msg must be present even on success. Example: {"code":0,"msg":"ok"} yields
                // sMessage and isError false, while {"code":500,"msg":"not found"} yields "not
                // found" and isError true.
                message = map.getString("msg");
                if (0 == code) {
                    isError = false;
                    message = sMessage;
                } else {
                    isError = true;
                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing code or msg, yields eMessage, a parse-error note
                // and the raw reply on separate lines.
                isError = true;
                message = eMessage + "\n(失败描述解析异常!)\n" + result;
                e.printStackTrace();
            } catch (Exception e) {
                isError = true;
                message = eMessage + "\n(失败描述解析异常!)\n" + result;
                e.printStackTrace();
            }
        } else {
            isError = true;
        }
        return message;
    }

    /**
     * 获取设备的 厂商
     */
    private String getManufacturerType(){
        String value ;
        String manufacturer = Build.MANUFACTURER;
        Log.d(TAG, "厂商：" + manufacturer);
        // Upper-casing makes the match case-insensitive: "Xiaomi" becomes "XIAOMI" and maps to
        // "2", and "honor" maps to "5".
        switch (manufacturer.toUpperCase()) {
            case "HUAWEI":
                value = ManufacturerTypeEnum.HUAWEI.code;
                break;
            case "XIAOMI":
                value = ManufacturerTypeEnum.XIAOMI.code;
                break;
            case "VIVO":
                value = ManufacturerTypeEnum.VIVO.code;
                break;
            case "OPPO":
                value = ManufacturerTypeEnum.OPPO.code;
                break;
            case "HONOR":
                value = ManufacturerTypeEnum.HONOR.code;
                break;
            case "MEIZU":
                value = ManufacturerTypeEnum.MEIZU.code;
                break;
            // Any other maker, for example "samsung", is sent as "-1".
            default:
                value = "-1";
        }

        return value;
    }


}
