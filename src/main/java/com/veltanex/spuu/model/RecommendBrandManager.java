/*
 * Maps each element of a JSON array to a RecommendBrand by reading id, title and imgLogo from the
 * element's nested "card" object.
 */
package com.veltanex.spuu.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBrandManager {
    
    final String TAG = RecommendBrandManager.class.getSimpleName();

    /**
     * Null input gives null and empty input an empty list; a missing "card" object or key throws
     * JSONException out of the method, with no partial result.
     */
    public static ArrayList<RecommendBrand> sync(JSONArray cardArray) throws JSONException {
    	
        ArrayList<RecommendBrand> listBrand = new ArrayList<RecommendBrand>();
        if (cardArray == null) {
            return null;
        }

        final int length = cardArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject dataJson = cardArray.getJSONObject(i);
            RecommendBrand brand = new RecommendBrand();
            brand.setBrandId(dataJson.getJSONObject("card").getInt("id"));
            brand.setBrandName(dataJson.getJSONObject("card").getString("title"));
            brand.setPic(dataJson.getJSONObject("card").getString("imgLogo"));
            listBrand.add(brand);
        }

        return listBrand;
    }
}
