/*
 * Turns a JSON array of consumption-log objects into ConsumLogBean instances, one per element and
 * in array order.
 */
package com.veltanex.spuu.model;

import com.veltanex.spuu.activity.brandcard.ConsumLogBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumLogManager {

    /**
     * 解析消费记录列表
     * 
     * @return 消费记录列表，jsonArray为null时返回null
     */
    public List<ConsumLogBean> sync(JSONArray jsonArray) throws JSONException {
        List<ConsumLogBean> allConsumLog = new ArrayList<ConsumLogBean>();
        if (jsonArray == null) {
            return null;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // This read sits outside the inner try, so an element that is not a JSON object throws
            // JSONException out of sync, and the list built so far is dropped.
            JSONObject json = jsonArray.getJSONObject(i);
            ConsumLogBean consumLog = new ConsumLogBean();
            // A missing or mistyped key stops filling this entry at that key, and the exception is
            // only printed. The partly filled bean is still added, so the result keeps one bean
            // per element.
            try {
                consumLog.setId(json.getInt("id"));
                consumLog.setTime(json.getString("time"));
                consumLog.setNum(json.getString("num"));
                consumLog.setType(json.getString("type"));

                consumLog.setSign(json.getInt("sign"));
                consumLog.setFeedback(json.getInt("feedback"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            allConsumLog.add(consumLog);
        }
        return allConsumLog;
    }
}
