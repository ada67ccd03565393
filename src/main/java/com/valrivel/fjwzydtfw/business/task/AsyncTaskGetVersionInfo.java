/*
 * Queries the service's version information with a GET that carries `Constant.REQUESTER` and
 * `Constant.CLIENT_TYPE` as the `yydm` and `khdlx` query values. `Task.execute` blanks
 * `MyApplication`'s version info, fetches and parses the reply, and stores the `data` object's
 * JSON text only when parsing succeeds. `onPostExecute` then sends a success broadcast with no
 * extras. Failure is silent, and no dialog is shown.
 */
package com.valrivel.fjwzydtfw.business.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valrivel.fjwzydtfw.application.Constant;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.ui.enums.EnumBroadcast;
import com.valrivel.fjwzydtfw.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询：查询业务受理点版本信息
 */
public class AsyncTaskGetVersionInfo extends AsyncTask<Integer, Integer, String> {
	private Dialog dialog;
	private Context context;
	private String result;
	private String data;
    /**
     * Starts as true, and only the success branch of `getMessage` clears it.
     */
    private boolean isError = true;
    private String message = "";
    
    public AsyncTaskGetVersionInfo(Context context) {
        this.context = context;
    }

	@Override
	protected String doInBackground(Integer... params) {
		// Runs the whole request synchronously on the worker thread. `params[0]` must exist,
		// because it forms the return value.
		new Task().execute();
		publishProgress(0);
		return params[0]+"";
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
	
	@Override
	protected void onPreExecute() {

	}
	
    @Override
    protected void onPostExecute(String result) {
        // Receivers are expected to read the stored version info from `MyApplication` themselves,
        // since the intent carries no data.
        if (!isError) {
            Intent intent = new Intent(EnumBroadcast.ActionGetVersionInfoSucceed.name);
            context.sendBroadcast(intent);
        }
    }
    
    private String send() {
        String result = "";
        // The query values are joined straight into the URL, not encoded.
        String[] urlOfV2 = {Constant.IPAddress + "/vcomWzyDtfw/api/dtfwYydAppBbxx/getInfo" + "?yydm=" + Constant.REQUESTER + "&khdlx=" + Constant.CLIENT_TYPE};

        for (String url : urlOfV2) {
            result = OkHttpUtil.doGet(url);

            // The loop stops at the first reply containing "code". With one URL, it simply returns
            // that reply.
            if (result.contains("code")) {
                break;
            }
        }

        return result;
	}

    /**
     * Success requires `code` 0 and a non-null `data` object. For example,
     * `{"code":0,"msg":"ok","data":{"v":"2"}}` sets `data` to `{"v":"2"}` and returns
     * `msgSucceedDefault`. A non-zero code returns the server's `msg` with `isError` still true.
     */
    private String getMessage(String response, String msgFailedDefault, String msgSucceedDefault) {
        if (response == null || response.trim().equals("")) {
            isError = true;
            return msgFailedDefault;
        } else {
            String msg = msgFailedDefault;
            isError = true;

            try {
                JSONObject jsonObjectTop = new JSONObject(response);
                int code = jsonObjectTop.getInt("code");
                // A missing `msg` key throws, and the catch replaces the text with the default
                // plus the raw response.
                msg = jsonObjectTop.getString("msg");

                if (code == 0) {
                    if (jsonObjectTop.isNull("data")) {
                        isError = true;
                        msg = "未获取到版本信息!";
                    } else {
                        JSONObject jsonObjectCore = jsonObjectTop.getJSONObject("data");
                        data = jsonObjectCore.toString();
                        isError = false;
                        msg = msgSucceedDefault;
                    }
                } else {
                    isError = true;
                }
            } catch (JSONException e) {
                isError = true;
                msg = msgFailedDefault + "\n(失败描述解析异常!)\n" + response;
                e.printStackTrace();
            } catch (Exception e) {
                isError = true;
                msg = msgFailedDefault + "\n(失败描述解析异常!)\n" + response;
                e.printStackTrace();
            }

            return msg;
        }
	}
   
	public class Task {
		public void execute() {
			message = "获取失败!";
			// Cleared before the request, so a failure leaves the stored info empty instead of
			// stale.
			MyApplication.getInstance().setVersionInfo("");
			result = send();

			// A null reply is reported as a network problem, and `getMessage` is not called.
			if (result == null) {
				message = "获取失败!(请检查是否连接网络)";
		        isError = true;
			} else {
			    message = getMessage(result, "获取失败!", "获取成功!");

                if (!isError) {
                    MyApplication.getInstance().setVersionInfo(data);
                }
			}
		}
	}
}
