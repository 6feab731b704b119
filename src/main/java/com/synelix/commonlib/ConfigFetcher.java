/*
 * Posts a JSON body to the config endpoint and hands the parsed JSON reply to a caller-supplied
 * callback. fetchConfig only queues the request on the shared VolleyManager queue, so the result
 * arrives later through the listener. The callback field is read when the reply arrives, not when
 * the request is made. A network or parse error is logged and never reaches the callback.
 */
package com.synelix.commonlib;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class ConfigFetcher {
    public ConfigCallback callback = null;
    public interface ConfigCallback {
        void onResult(JSONObject result);
    }

    public ConfigFetcher(ConfigCallback cb) {
        callback = cb;
    }

    public void fetchConfig(Context context, JSONObject jsonData) {
        String url = "https://api.example/prod/client/getconfig";

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != callback) {
                            callback.onResult(response);
                        } else {
                            Log.e("CommonLib", "GetConfig: null JSON response.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });

        // Add the request to the Volley request queue
        VolleyManager.getInstance(context.getApplicationContext()).addToRequestQueue(postRequest);
    }
}
