/*
 * Posts one JSON action-log record and forgets it. sendActionLog builds a Volley string request
 * whose body is the given JSON text and hands it to the shared VolleyManager queue, so the call
 * returns before any network work. No result reaches the caller: success is judged only by the
 * reply text, and failures are only logged.
 */
package com.synelix.commonlib;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

public class ActionLogSender {

    public ActionLogSender() {

    }

    public void sendActionLog(Context context, JSONObject jsonData) {
        String url = "https://api.example/prod/iaastatistics/actionlog";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply must be exactly the JSON string literal "send", quotes
                        // included. A bare send without quotes, or any other text, is logged as a
                        // failure.
                        if (response == null || !response.equals("\"send\"")) {
                            Log.e("InternetHelper", "ActionLog fail, response = " + ((response == null) ? "null" : response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                return jsonData.toString().getBytes();
            }
        };

        // Add the request to the Volley request queue
        VolleyManager.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
