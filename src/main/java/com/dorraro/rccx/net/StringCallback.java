package com.dorraro.rccx.net;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Reads the answer envelope {"code", "msg", "data"}: code 1 calls onResponse with data as an object
 * (null when it is not one); any other code, an unreadable answer or a network error calls onFail
 * (code -1 for the last two).
 */
public abstract class StringCallback implements Callback.CommonCallback<String> {

    public abstract void onResponse(JSONObject json, String msg);

    public abstract void onFail(int code, String msg);

    @Override
    public void onSuccess(String result) {
        JSONObject obj;
        try {
            obj = new JSONObject(result);
        } catch (Exception e) {
            onFail(-1, "数据格式错误");
            return;
        }
        int code = obj.optInt("code", -1);
        if (code == 1) {
            onResponse(obj.optJSONObject("data"), obj.optString("msg"));
        } else {
            onFail(code, obj.optString("msg"));
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        onFail(-1, ex.getMessage() == null ? ex.toString() : ex.getMessage());
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
