package com.sf.flat.da.callback;

import org.json.JSONObject;

/**
 * What an ad tells its caller, from load to close.
 */
public interface IDaCallback {
    void onLoadSuccess(JSONObject obj);

    /**
     * Receives the page callback name as a String, unlike the JSON object that onLoadSuccess gets.
     */
    void onLoadNativeBaDataSuccess(String callback);

    void onLoadFail(String msg);

    void onStartPlay();

    void onClose(int reason, String errorMsg, JSONObject obj);

    void onClick();
}
