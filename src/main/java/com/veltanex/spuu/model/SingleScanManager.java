/*
 * Reads a scan result's ownership flag, customer id, title and code from the "value" object of a
 * JSON response.
 */
package com.veltanex.spuu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleScanManager {

    /**
     * Never returns null: on a JSONException the partly filled SingleScan comes back, keeping the
     * fields set before the failure.
     */
    public static SingleScan parseScan(String json){
        SingleScan singleScan = new SingleScan();
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final JSONObject jsonValue = jsonObject.getJSONObject("value");
            singleScan.setIsOwner(jsonValue.getInt("isOwner"));
            // A cid equal to the text "null" is stored as an empty string instead.
            if(jsonValue.getString("cid").equals("null")){
                singleScan.setCustomerId("");
            }else{
                singleScan.setCustomerId(jsonValue.getString("cid"));
            }
            singleScan.setTitle(jsonValue.getString("title"));
            singleScan.setCode(jsonValue.getString("code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return singleScan;
    }
}
