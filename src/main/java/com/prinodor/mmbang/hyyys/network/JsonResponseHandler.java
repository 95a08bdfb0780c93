/*
 * Turns an HTTP response into a JSONObject for the client's execute method. Status 401 and 801
 * return an empty object without reading the body. Otherwise the body is read as text and parsed
 * as JSON; if that fails, the text is wrapped under the key return_string and parsed again.
 */
package com.prinodor.mmbang.hyyys.network;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据返回处理
 */
public final class JsonResponseHandler implements ResponseHandler {
    @Override
    public final Object handleResponse(HttpResponse response) throws IOException {
        return parseResponse(response);
    }

    private static JSONObject parseResponse(HttpResponse response) throws IOException {
        StatusLine statusLine = response.getStatusLine();
        if (statusLine != null) {
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 401) {
                return new JSONObject();
            }

            if (statusCode == 801) {
                return new JSONObject();
            }
        }

        JSONObject jsonResult = null;

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            // 解析响应数据
            byte[] data = EntityUtils.toByteArray(entity);
            // Decodes the bytes with the platform default charset, not with a charset taken from
            // the response headers.
            String returnMsg = new String(data);
            Log.i("JSONResponseHandler", "response message: " + returnMsg);

            try {
                jsonResult = new JSONObject(returnMsg);
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    // For a body hello this yields {return_string:"hello"}. If this second parse
                    // also fails, jsonResult stays null and null is returned, as it is when the
                    // response has no entity.
                    returnMsg = "{return_string:\"" + returnMsg + "\"}";
                    jsonResult = new JSONObject(returnMsg);
                } catch (JSONException ee) {
                    ee.printStackTrace();
                }
            }
        }

        return jsonResult;
    }
}
