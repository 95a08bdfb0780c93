/*
 * Runs one asynchronous HTTP request at a time for an activity and reports the outcome to a
 * Handler. postRequest or getRequest stores the request fields, cancels any task still marked in
 * progress, and starts a new RequestTask with this object as its ResultListener. onResult can fill
 * the caller's EmptyVo by reflection from the reply's errMsg object, then posts a Message carrying
 * the JSON text, URL and request code.
 */
package com.prinodor.mmbang.hyyys.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.model.EmptyVo;

import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONObject;

public class RequestProxy implements ResultListener{
  
    protected String url;
    protected int requestCode;
    protected Bundle params;
    protected EmptyVo bean;
    protected Handler handler;

    private Context context;
    private boolean requesting;
    private boolean active;
    private RequestTask task;
    private boolean autoInit = true;

    /**
     * The context must be a BaseActivity, or the cast fails; the activity's helper field is
     * pointed at this proxy.
     */
    public RequestProxy(Context context) {
        this.context = context;
        this.active = true;
        ((BaseActivity)context).helper = this;
    }

    /**
     * Copies values from the reply's errMsg object into the fields declared on the bean's runtime
     * class, not inherited ones, matching JSON keys to field names. If errMsg is absent or not an
     * object, the method logs and returns without touching the bean.
     */
    private void initBeans(JSONObject json) {
        JSONObject errMsg = null;
        try {
            errMsg = json.getJSONObject("errMsg");
        } catch (Exception e) {
            Log.e("RequestNetworkProxy.initBeans", e.getMessage());
            return;
        }

        EmptyVo target = bean;
          Class<?> clazz = target.getClass();
          Field[] fields = clazz.getDeclaredFields();

          for (Field field : fields) {
            String name = field.getName();
            Object value = null;
              try {
                // JSONObject.get throws for a missing key, so an absent field lands in the catch
                // below and keeps its current value; one failing field does not stop the others.
                value = errMsg.get(name);
                if(value==null){
                  Log.i("BeanUtil", "initBeans以目标为准初始化对象时" + name + "为null");
                } else {
                  if (value != null) {
                    // String-typed fields receive the value's text, so a JSON number 42 becomes
                    // "42"; other fields get the raw JSON value, and a type mismatch is logged and
                    // skipped.
                    if (String.class.toString().equals(
                        field.getGenericType().toString())) {
                      value = "" + value;
                    }
                  }
                  field.setAccessible(true);
                  field.set(target, value);
                }
              } catch (Exception e) {
                Log.e("BeanUtil", "initBeans以目标为准初始化对象时出错了 ERROR:" + field.getName()
                    + "|" + value + "|" + field.getGenericType().toString());
              }
          }
    }

    /**
     * 取消任务
     */
    private void cancelRequest() {
        // task is cleared in every case, so the next dispatch always creates a fresh RequestTask.
        if (task != null && !task.isCancelled()) {
            Logger.debug("request", "cancelRequest");
            task.cancel(true);
        }
        task = null;
    }

    /**
     * 异步请求开始
     */
    @Override
    public final void onStart() {
        if (active) {
            if (params == null) {
                params = new Bundle();
            }
                task.start();
        }
    }


    @SuppressWarnings("deprecation")
	public final void postRequest(String url,int requestCode, Bundle params,EmptyVo bean, Handler handler) {
        if (url != null) {
        	this.handler = handler; 
        	this.url = url;
            this.bean = bean;
            this.params = params;
            this.requestCode = requestCode;
            // Cancels the earlier task so that only the newest request stays active; the fields
            // above have already been overwritten.
            if (requesting) {
                cancelRequest();
            }
            requesting = true;
        
            Bundle actualParams = params;
        
            // getRequest builds its task the same way but passes 1 instead of 0 as the second
            // argument; that is the only difference between the two entry points.
            this.task = new RequestTask(context,0);
            
            task.setUrl(url);
            task.setListener(this);
            Log.i(RequestProxy.class.getCanonicalName(), "Send Post Data:" + actualParams.toString());
            task.execute(new Bundle[] {
            		actualParams
            });
        }
    }

    /**
     * 返回数据已经处理好，封装数据后发送给handler
     */
    @Override
    public final void onResult(JSONObject json) {
        // Without a handler the result is dropped. A non-null reply becomes message what 0 with a
        // data Bundle; a null reply becomes what 1 with no data.
        if (handler != null) {
            Message m = null;
				if (json != null) {
				    m = handler.obtainMessage(0, null);
				    Bundle data = new Bundle();
				    if (this.bean != null) {
				       initBeans(json);
				        data.putSerializable("vo_value", bean);
				    }
				    // The URL is rebuilt from the current url and params fields, and the request
				    // code is stored under the key requestUrl.
				    data.putString("json_url", getRequestUrl());
				    data.putString("json_result", json.toString());   
				    data.putInt("requestUrl", requestCode);  
				    
				    m.setData(data);
				} else {
				    m = handler.obtainMessage(1, null);
				}
			
			
            handler.sendMessage(m);
        }

        
    }

    /**
     * 反激活
     */
    public final void deactivate() {
        // This only blocks onStart; results still reach the handler through onResult.
        this.active = false;
    }

    public final void getRequest(String url,int requestCode, Bundle params,EmptyVo bean, Handler handler) {
        if (url != null) {
        	this.handler = handler; 
        	this.url = url;
            this.bean = bean;
            this.params = params;
            this.requestCode = requestCode;
            if (requesting) {
                cancelRequest();
            }
            requesting = true;
            this.task = new RequestTask(context,1);
            task.setListener(this);

            Bundle actualParams = params;
            task.setUrl(url);

            Log.i(RequestProxy.class.getCanonicalName(), "Send Get Data:" + actualParams);

            task.execute(new Bundle[] {
            		actualParams
            });
        }
    }
    
    /**
     * 获取当前请求URL
     */
    public final String getRequestUrl() {
		// Builds the query string that sendGet sends, with the values not URL-encoded. For url "a"
		// and params {x=1} the result is "a?x=1"; with empty params it is the url itself.
		StringBuilder urlBuilder = new StringBuilder(url);
		Bundle paramMap = params;
		if (paramMap!=null&&paramMap.size()!=0) {
			if (!url.contains("?")) {
				urlBuilder.append("?");
			} else {
				urlBuilder.append("&");
			}
			Set<String> keys = paramMap.keySet();
			for (String key : keys) {
				urlBuilder.append(key+"="+paramMap.get(key)+"&");
			}
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);//去掉末尾&
		}
		return urlBuilder.toString();
    }

   }
