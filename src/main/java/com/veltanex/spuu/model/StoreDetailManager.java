/*
 * Reads store details out of a JSON array: address, logo, name, phone, summary and a list of photo
 * strings. Only the last element's values are returned.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailManager implements Serializable{

    private static final long serialVersionUID = 889437311337639693L;

    /**
     * Each element overwrites the previous result, so the StoreDetail returned is the one built
     * from the last element; an empty array returns null.
     */
    public StoreDetail sync(JSONArray jsonArray) throws JSONException {
        StoreDetail storeDetail = null;

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            try {
                // Created before its fields are read, so a failure midway leaves a partly filled
                // object, which is returned when it is the last element.
                storeDetail = new StoreDetail();
                storeDetail.setAddress(jsonObject.getString("address"));
                storeDetail.setLogo(jsonObject.getString("logo"));
                storeDetail.setName(jsonObject.getString("name"));
                storeDetail.setTel(jsonObject.getString("tel"));
                storeDetail.setSummary(jsonObject.getString("summary"));
                JSONArray jsonArrayPhotos = jsonObject.getJSONArray("photos");
                List<String> listPhotos = new ArrayList<String>();
                for (int j = 0; j < jsonArrayPhotos.length(); j++) {
                    // The cast requires each photo to be a JSON string; a number or object throws
                    // ClassCastException, caught below, and photos is then never set.
                    listPhotos.add((String) jsonArrayPhotos.get(j));
                }
                storeDetail.setPhotos(listPhotos);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return storeDetail;
    }

}
