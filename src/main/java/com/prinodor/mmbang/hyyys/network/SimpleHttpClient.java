/*
 * Wraps one Apache DefaultHttpClient, configured in the constructor, and sends GET, form POST and
 * multipart upload requests through it. Each send method builds an HttpUriRequest and passes it to
 * execute. execute returns whatever the installed ResponseHandler produces, or the raw
 * HttpResponse when no handler is set. A process-wide instance can be stored and read through the
 * static setInstance and getInstance pair.
 */
package com.prinodor.mmbang.hyyys.network;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import com.prinodor.mmbang.hyyys.base.FileConstants;

public class SimpleHttpClient {
	protected HttpClient client;
	/**
	 * Null until setInstance is called; getInstance does not create one.
	 */
	private static SimpleHttpClient instance = null;
	
    /**
     * Shared by all send methods; subclasses such as JsonHttpClient assign it in their
     * constructor.
     */
    protected ResponseHandler responseHandler = null;

    public static SimpleHttpClient getInstance() {
        return instance;
    }

	public static void setInstance(SimpleHttpClient client) {
		instance = client;
	}

    public SimpleHttpClient() {
    	Log.i("SimpleHttpClient","Init HttpClient...");
        HttpParams httpParams = null;
        try {
            httpParams = new BasicHttpParams();

            // Setting to check newly created connection is stale.
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);

            // Set connect timeout, 180 seconds.
            int timeout = 30 * 60 * 100;
            // The value is in milliseconds: 30 * 60 * 100 = 180000. The same limit applies to
            // connecting and to waiting on reads.
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);

            // Set socket timeout, 180 seconds.
            HttpConnectionParams.setSoTimeout(httpParams, timeout);

            HttpConnectionParams.setSocketBufferSize(httpParams, 16384);

            // Disable allow redirecting
            HttpClientParams.setRedirecting(httpParams, false);

            // Disable authentication.
            HttpClientParams.setAuthenticating(httpParams, false);

            // Create scheme registry for http and https
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            PlainSocketFactory plainSocketFactory = org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory();
            // Plain http uses port 80, and https (below) uses port 443, when a URL gives none.
            schemeRegistry.register(new Scheme("http", plainSocketFactory, 80));
            // An empty keystore satisfies the parent SSLSocketFactory constructor; trust decisions
            // come from the platform trust manager inside TlsSocketFactory.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            SSLSocketFactory sslSocketFactory = new TlsSocketFactory(keyStore);
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            sslSocketFactory.setHostnameVerifier(hostnameVerifier);
            // This also changes the default verifier for every HttpsURLConnection in the process,
            // not just for this client.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            // A thread-safe connection manager lets the single client serve requests from several
            // threads at once.
            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

            client = new DefaultHttpClient(connectionManager, httpParams);
        } catch (Exception e) {
        	// On any setup exception the failure is only logged and client stays null.
        	Log.i("SimpleHttpClient","Init HttpClient...");
        }

    }

    /**
     * 分发请求
     */
    private Object execute(HttpUriRequest request, ResponseHandler responseHandler) throws IOException {
        Object response = null;
        Log.i("SimpleHttpClient","HttpClient execute request...");
        // With a handler, HttpClient consumes the entity and returns the handler's object. Without
        // one, the caller gets the HttpResponse and must consume it.
        if (responseHandler == null) {
            response =  client.execute(request);
        } else {
            response =  client.execute(request, responseHandler);
        }
        return response;
    }

    /**
     * Convert Bundle to BasicNameValuePair for request.
     */
    @SuppressWarnings("rawtypes")
	private static List toNameValuePairs(Bundle paramMap) {
        // Returns null, not an empty list, when the Bundle is null or empty. Values are read with
        // getString, so a non-String value becomes a pair with a null value.
        List nvps = null;
        if (paramMap!=null&&paramMap.size()!=0) {
            nvps = new ArrayList();
            Set<String>keys = paramMap.keySet();
            for (String key : keys) {
                nvps.add(new BasicNameValuePair(key, paramMap.getString(key)));
            }
        }
        return nvps;
    }

    /**
     * Set handler when process response from server.
     */
    public final void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Send get message.
     */
    public final Object sendGet(String url, Bundle paramMap) throws IOException {
    	
    	Log.i("SimpleHttpClient","sendGetMessage, uri: " + url + " paramsMap: " + paramMap);
		StringBuilder urlBuilder = new StringBuilder(url);
		if (paramMap!=null&&paramMap.size()!=0) {
			if (!url.contains("?")) {
				urlBuilder.append("?");
			} else {
				urlBuilder.append("&");
			}
			Set<String> keys = paramMap.keySet();
			for (String key : keys) {
				urlBuilder.append(key+"="+URLEncoder.encode(String.valueOf(paramMap.get(key)), "utf-8")+"&");
			}
			
			
			
			// Drops the trailing separator: for "u" and {a=1} this gives "u?a=1". Values are
			// URL-encoded as UTF-8; keys are sent as they are.
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);//去掉末尾&
		}
		url = urlBuilder.toString();
		HttpGet request = new HttpGet(url);
		HttpParams params = new BasicHttpParams();
        request.setParams(params);
		
        return execute(request, responseHandler);
    }

    /**
     * Send post message via url and parameter.
     */
    @SuppressWarnings({
        "deprecation", "unchecked", "rawtypes"
    })
    public final Object sendPost(String url, Bundle paramMap) throws IOException {

    	Log.i("SimpleHttpClient","sendPostMessage, uri: " + url + " params: " + paramMap);
    	
		HttpPost request = new HttpPost(url);
		// With no parameters the POST is sent with no body. Otherwise the pairs are sent
		// form-encoded as UTF-8, so {a=1} gives the body a=1.
		if (paramMap!=null&&!paramMap.isEmpty()) {
			HttpEntity entity = new UrlEncodedFormEntity(toNameValuePairs(paramMap), "utf-8");
			request.setEntity(entity);
		}
		return execute(request, responseHandler);
    }

	/**
	 * Sends a multipart POST and returns the handler's result. When the Bundle is null or empty
	 * nothing is sent and null is returned.
	 */
	public final Object uploadFile(String url, Bundle paramMap) throws IOException {
		Log.i("SimpleHttpClient","uploadFile, uri: " + url + " params: " + paramMap);
		
		HttpPost request = new HttpPost(url);
		
		request.addHeader("Charset", HTTP.UTF_8);
		Object response = null;
		if (paramMap!=null&&!paramMap.isEmpty()) {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			Set<String> keys = paramMap.keySet();
			for (String key : keys) {
				// Keys starting with FileConstants.filePrefix become file parts named after the
				// rest of the key, so filePrefix + "photo" yields a part named photo.
				if (key.startsWith(FileConstants.filePrefix)) {
					String trueKey = key.substring(FileConstants.filePrefix.length());
					Object value = paramMap.get(key);
					// A String value is taken as a path and streamed from that file. Any other
					// value must be a byte array, which is sent with the stripped key as its file
					// name.
					if(value instanceof String){
						entity.addPart(trueKey, new FileBody(new File(paramMap.getString(key))));	
					} else {
						InputStream in = new ByteArrayInputStream((byte[])value);						
						entity.addPart(trueKey, new InputStreamBody(in, trueKey));
					}
				} else {
					// All other keys become UTF-8 text parts, read with getString.
					entity.addPart(key, new StringBody(paramMap.getString(key), Charset.forName("UTF-8")));
				}
			}
			
			request.setEntity(entity);
	        response = execute(request, responseHandler);
		}
		return response;
	}
}
