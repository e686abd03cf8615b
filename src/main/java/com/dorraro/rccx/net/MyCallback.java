package com.dorraro.rccx.net;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.xutils.common.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Same envelope as StringCallback; on code 1 the whole answer is parsed with Gson into T, the type
 * argument of the subclass, else onFail gets the message.
 */
public abstract class MyCallback<T> implements Callback.CommonCallback<String> {

    public abstract void onResponse(T bean);

    public abstract void onFail(String msg);

    @Override
    public void onSuccess(String result) {
        T bean;
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.optInt("code", -1) != 1) {
                onFail(obj.optString("msg"));
                return;
            }
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            bean = new Gson().fromJson(result, type);
        } catch (Exception e) {
            onFail("数据格式错误");
            return;
        }
        onResponse(bean);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        onFail(ex.getMessage() == null ? ex.toString() : ex.getMessage());
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
