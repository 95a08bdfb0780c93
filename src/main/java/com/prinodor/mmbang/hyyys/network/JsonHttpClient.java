/*
 * A SimpleHttpClient whose send methods return parsed JSONObject results through
 * JsonResponseHandler.
 */
package com.prinodor.mmbang.hyyys.network;

/***
 * 返回结果为json
 */
public final class JsonHttpClient extends SimpleHttpClient {
    public JsonHttpClient() {
        responseHandler = new JsonResponseHandler();
        setResponseHandler(responseHandler);
    }
}
