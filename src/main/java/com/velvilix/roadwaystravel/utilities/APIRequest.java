package com.velvilix.roadwaystravel.utilities;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A JSON request to the backend: a JSON body, when one is given, and a JSON answer.
 */
public class APIRequest extends JsonObjectRequest
{
    public APIRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public APIRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        this(method, url, null, listener, errorListener);
    }
}
