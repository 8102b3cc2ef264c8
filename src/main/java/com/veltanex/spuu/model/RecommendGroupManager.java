/*
 * Builds recommendation groups from a JSON array; each group holds an id, a title and a list of
 * items, each with an id, thumbnail and title. Errors are absorbed at two levels so partial data
 * survives. A bad item is skipped, and a bad group is still added with whatever fields were set
 * before the failure.
 */
package com.veltanex.spuu.model;

import com.veltanex.spuu.activity.brandcard.RecommendGroupResponseBean;
import com.veltanex.spuu.activity.brandcard.RecommendResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGroupManager {

    /**
     * An instance method, so callers need an object; null input returns null.
     */
    public List<RecommendGroupResponseBean> sync(JSONArray jsonArray) throws JSONException {
        List<RecommendGroupResponseBean> listRecommendGroup = new ArrayList<RecommendGroupResponseBean>();
        if (jsonArray == null) {
            return null;
        }

        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject dataJson = jsonArray.getJSONObject(i);
            RecommendGroupResponseBean recommendGroup = new RecommendGroupResponseBean();
            try {
                List<RecommendResponseBean> listRecommend = new ArrayList<RecommendResponseBean>();
                
                // Ids arrive as strings and go through Integer.parseInt, so an id such as "12a"
                // throws NumberFormatException, which the surrounding catch absorbs.
                recommendGroup.setId(Integer.parseInt(dataJson.getString("id")));

                JSONArray recommendSArray = dataJson.getJSONArray("recommendS");
                for (int j = 0; j < recommendSArray.length(); j++) {
                    JSONObject recommendSJson = recommendSArray.getJSONObject(j);
                    RecommendResponseBean recommendS = new RecommendResponseBean();
                    try {
                        recommendS.setId(Integer.parseInt(recommendSJson.getString("id")));
                        recommendS.setThumbnail(recommendSJson.getString("thumbnail"));
                        recommendS.setTitle(recommendSJson.getString("title"));
                        // Added only after all three fields are read, so a failing item is left
                        // out rather than half filled.
                        listRecommend.add(recommendS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                recommendGroup.setListRecommendS(listRecommend);
                // Read after the items, so a group whose "recommendS" is missing keeps no item
                // list and no title but is still added below.
                recommendGroup.setTitle(dataJson.getString("title"));
            }catch (Exception e) {
            	e.printStackTrace();
            }

            listRecommendGroup.add(recommendGroup);

        }
        return listRecommendGroup;

    }
}
