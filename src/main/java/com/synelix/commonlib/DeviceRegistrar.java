/*
 * Posts the caller's JSON body to the register endpoint and passes the parsed JSON reply to the
 * stored callback once it arrives. registerDevice only queues the request on the shared
 * VolleyManager queue and returns. The callback field is public and is read at reply time, so
 * replacing it before then redirects the result. On a network or parse error only a log line is
 * written and the callback stays silent.
 */
package com.synelix.commonlib;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class DeviceRegistrar {
    public RegisterCallback callback = null;
    public interface RegisterCallback {
        void onResult(JSONObject result);
    }

    public DeviceRegistrar(RegisterCallback cb) {
        callback = cb;
    }

    public void registerDevice(Context context, JSONObject jsonData) {
        String url = "https://api.example/prod/client/register";

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != callback) {
                            callback.onResult(response);
                        } else {
                            Log.e("CommonLib", "Register: null JSON response.");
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
