/*
 * Callback pair through which a request task reports its start and its result.
 */
package com.prinodor.mmbang.hyyys.network;

import org.json.JSONObject;

/**
 * 请求开始与结果回调
 */
public interface ResultListener {
    public void onStart();

    public void onResult(JSONObject json);
}
