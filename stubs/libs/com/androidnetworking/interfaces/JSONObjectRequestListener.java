/* Stand-in (see com.androidnetworking.AndroidNetworking): receives a request's JSON reply or error. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
