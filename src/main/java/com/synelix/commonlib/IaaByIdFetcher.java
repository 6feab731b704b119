/*
 * Fetches one IAA record by numeric id with a GET request and passes the parsed JSON reply to the
 * stored callback, which is read when the reply arrives. The device uuid and the app package name
 * are concatenated into the query string. Errors are only logged, so the callback hears nothing on
 * failure.
 */
package com.synelix.commonlib;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class IaaByIdFetcher {
    public IaaByIdCallback callback = null;
    public interface IaaByIdCallback {
        void onResult(JSONObject result);
    }

    public IaaByIdFetcher(IaaByIdCallback cb) {
        callback = cb;
    }

    public void fetchIaaById(Context context, int messageId) {
        String uuid = CommonUtils.getUuid(context);
        String appId = context.getPackageName();

        String url = "https://api.example/prod/client/getiaa/" + messageId + "?uuid=" + uuid + "&appId=" + appId;

        // With a null body, this Volley constructor issues a GET; a non-null body would turn it
        // into a POST.
        JsonObjectRequest request = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != callback) {
                            callback.onResult(response);
                        } else {
                            Log.e("CommonLib", "GetIAAWithIdTask: null JSON response.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });

        // Add the request to the Volley request queue
        VolleyManager.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }
}
