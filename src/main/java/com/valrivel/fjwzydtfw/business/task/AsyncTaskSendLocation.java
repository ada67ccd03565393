/*
 * Sends the device's longitude, latitude, a maker code and the push device token to the server in
 * the background, authorised by a bearer access token. doInBackground runs the inner Task
 * synchronously on the worker thread; Task builds a JSON body, posts it through send, and lets
 * getMessage set isError and message. On success Task marks the app as bound in MyApplication and
 * onPostExecute broadcasts a success action; on failure no dialog, toast or broadcast appears.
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
import com.valrivel.fjwzydtfw.business.enums.ManufacturerTypeEnum;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskSendLocation extends AsyncTask<Integer, Integer, String> {
    private final String TAG = "AsyncTaskSendLocation";

    /**
     * Starts true so a missing reply or failed parse counts as failure; only a code of 0 in
     * getMessage clears it.
     */
    private boolean isError = true;
    private Context context;
    private String accessToken;
    private double longitude;//经度
    private double latitude;//纬度

    private String message = "";
    private String result;//返回JSON字符串

    public AsyncTaskSendLocation(Context context, String accessToken, double longitude, double latitude) {
        this.context = context;
        this.accessToken = accessToken;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Task.execute is a plain method, so the upload completes on this worker thread before
        // onPostExecute runs.
        new Task().execute();
        publishProgress(0);
        // execute must be called with at least one Integer; the returned string is not read by
        // onPostExecute.
        return "" + params[0];
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
    }

    @Override
    protected void onPostExecute(String results) {
        // Only the presence or absence of this broadcast tells receivers whether the upload
        // succeeded.
        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionSendLocationSucceed.name);
            context.sendBroadcast(intent);
        }
    }

    public class Task {
        public void execute() {
            message = "提交失败!";

            //厂商类型
            String sbcs = getManufacturerType();
            //设备ID（令牌）
            String sbid = PushAgent.getInstance(context).getDeviceToken();

            //构建数据
            JSONObject jsonObject = new JSONObject();
            try {
                // A NaN or infinite coordinate makes put throw JSONException, which the catch
                // below rethrows as an unchecked exception.
                jsonObject.put("jd",longitude);
                jsonObject.put("wd",latitude);
                jsonObject.put("sbcs",sbcs);
                jsonObject.put("sbid",sbid);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Sent as a JSON body rather than a form, e.g.
            // {"jd":118.3,"wd":26.1,"sbcs":"-1","sbid":token} for a device whose maker is not
            // listed.
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString());

            // The access token authorises the call; the tenant header is a fixed value sent with
            // every upload.
            Headers headers = new Headers.Builder()
                    .add("Authorization","Bearer "+accessToken)
                    .add("Tenant-Code","vcom_fjwzy_dtfw_xt")
                    .build();

            //发送请求，获取服务器数据
            result = send(formBody, headers);
            if (result == null) {
                message = "提交失败!(请检查是否连接网络)";
                isError = true;
                return;
            }

            //获取返回描述信息
            message = getMessage(result, "提交失败!", "提交成功!");

            //若成功，已绑定
            if (!isError) {
                // Recorded only after the server returned code 0.
                MyApplication.getInstance().setIsBind(true);
            }
        }
    }

    /**
     * 通过OkHttp的post方式发送数据到服务器
     */
    private String send(RequestBody requestBody, Headers headers) {
        String url = "";
        // One endpoint only, so the loop runs once and returns that reply.
        String[] urls = {Constant.IPAddress + "/vcomWzyDtfw/api/dtfwYddYhwzxx/addOrUpdate"};

        for (int i = 0; i < urls.length; i++) {
            url = urls[i];
            // Writes the shared result field as well as returning it.
            result = OkHttpUtil.doPost(url, requestBody, headers);
            if (result.contains("code")) {
                break;
            }
        }
        return result;
    }

    /**
     * 获取服务器数据返回描述信息并解析
     */
    private String getMessage(String result, String errorMessage, String successMessage) {
        String message = errorMessage;
        // A null or blank reply skips parsing and leaves isError true with errorMessage returned.
        if (result != null && !result.trim().equals("")) {
            isError = true;
            try {
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("code");
                String resultMessage = jsonObject.getString("msg");

                // Success depends only on code 0; any data in the reply is not read, unlike the
                // login task.
                if (resultCode == 0) {
                    //成功
                    isError = false;
                    message = successMessage;
                } else {
                    message = resultMessage;
                    isError = true;
                }
            } catch (JSONException e) {
                // Non-JSON replies, or replies without an int code or a msg string, end here with
                // the raw reply appended.
                message = "提交失败!\n(失败描述解析异常!)\n" + result;
                isError = true;
                e.printStackTrace();
            } catch (Exception e) {
                message = "提交失败!\n(失败描述解析异常!)\n" + result;
                isError = true;
                e.printStackTrace();
            }
        } else {
            isError = true;
        }
        return message;
    }

    /**
     * 获取厂商类型编码
     */
    private String getManufacturerType() {
        // 获取厂商编码
        String manufacturer = Build.MANUFACTURER;
        Log.d(TAG, "厂商：" + manufacturer);
        String sbcs = "";
        // Matching ignores case, e.g. a maker reported as Xiaomi becomes XIAOMI and maps to
        // ManufacturerTypeEnum.XIAOMI.code.
        switch (manufacturer.toUpperCase()) {
            case "HUAWEI":
                sbcs = ManufacturerTypeEnum.HUAWEI.code;
                break;
            case "XIAOMI":
                sbcs = ManufacturerTypeEnum.XIAOMI.code;
                break;
            case "VIVO":
                sbcs = ManufacturerTypeEnum.VIVO.code;
                break;
            case "OPPO":
                sbcs = ManufacturerTypeEnum.OPPO.code;
                break;
            case "HONOR":
                sbcs = ManufacturerTypeEnum.HONOR.code;
                break;
            case "MEIZU":
                sbcs = ManufacturerTypeEnum.MEIZU.code;
                break;
            // Any maker not listed above is sent as -1.
            default:
                sbcs = "-1";
                break;
        }

        return sbcs;
    }
}
