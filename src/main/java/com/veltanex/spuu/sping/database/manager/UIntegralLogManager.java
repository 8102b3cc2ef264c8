/*
 * Handles the user's points log. It parses server JSON into UIntegralLog objects or into the
 * shared total SysParameter.integralCount. It also queries u_integral_log, joined with u_brand and
 * feas_company, to build display rows either as maps or as UIntegralLog objects. Across the
 * queries, the action codes scan, question and comment are turned into Chinese labels. The brand
 * name falls back from the log's own brand to the company's main brand, and then to N/A.
 */
package com.veltanex.spuu.sping.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.model.UIntegralLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIntegralLogManager {
    final String TAG = UIntegralLogManager.class.getSimpleName();

    /**
     * Reads the id, brand name, integral, action type and create time of each array element into a
     * new UIntegralLog. A null array returns at once, and a missing key throws JSONException to
     * the caller.
     */
    public void sync(JSONArray jsonArray)
            throws JSONException {
        if(jsonArray ==null)return;
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            UIntegralLog entity = new UIntegralLog();
            entity.setId(jsonObject.getInt("id"));
            entity.setBrandName(jsonObject.getJSONObject("brand").getString("brandName"));
            entity.setIntegral(jsonObject.getInt("integral"));
            entity.setActionType(jsonObject.getString("actionType"));
            entity.setCreateTime(jsonObject.getString("createTime"));
        }
    }

    /**
     * The total is stored before the data array is parsed, so a JSONException raised inside sync
     * is printed and swallowed but leaves integralCount already updated.
     */
    public void updateIntegralDB(String result) {
        try {

            JSONObject jsonObj = new JSONObject(result);
            SysParameter.integralCount = jsonObj.getInt("total");
            sync(jsonObj.getJSONArray("data"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the total. A malformed response is printed and leaves integralCount unchanged.
     */
    public void parseTotal(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            SysParameter.integralCount = jsonObj.getInt("total");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回积分列表
     * @param result
     * @param list
     * @throws JSONException
     */
    public static void parseJsonToList(String result,
                                       List<UIntegralLog> list) throws JSONException {

        // Appends one UIntegralLog per data element, in array order. brandName comes from the
        // nested brand object, so an element without it throws and stops the loop, leaving earlier
        // items in the list.
        JSONObject jsonObject = new JSONObject(result);
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            UIntegralLog data = new UIntegralLog();
            data.setId(jsonObject.getInt("id"));
            data.setBrandName(jsonObject.getJSONObject("brand").getString(
                    "brandName"));
            data.setIntegral(jsonObject.getInt("integral"));
            data.setActionType(jsonObject.getString("actionType"));
            data.setCreateTime(jsonObject.getString("createTime"));
            list.add(data);
        }
    }

    /**
     * Every element is inserted at the same index lastSize, so each new item pushes earlier ones
     * right and the block ends up reversed. Elements A, B, C with lastSize 2 occupy positions 2 to
     * 4 as C, B, A. lastSize must lie within 0..list.size(), or add throws
     * IndexOutOfBoundsException.
     */
    public void parseJsonToList(String result, List<UIntegralLog> list,int lastSize)
            throws JSONException {

        JSONObject jsonObject = new JSONObject(result);
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            UIntegralLog data = new UIntegralLog();
            data.setId(jsonObject.getInt("id"));
            data.setBrandName(jsonObject.getJSONObject("brand").getString(
                    "brandName"));
            data.setIntegral(jsonObject.getInt("integral"));
            data.setActionType(jsonObject.getString("actionType"));
            data.setCreateTime(jsonObject.getString("createTime"));
            list.add(lastSize,data);
        }
    }



    public List<HashMap<String, Object>> getListByUserId(Integer userId, SQLiteDatabase db) {
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        // The subquery keeps only the user's two rows with the newest UPDATE_TIME, and only then
        // joins the brand and company names.
        Cursor result = db.rawQuery("select t.*,b.BRAND_NAME,MAIN_BRAND_NAME from (select * from u_integral_log where USER_ID = " + userId + " order by UPDATE_TIME desc limit 0,2 ) t left outer join u_brand b on t.BRAND_ID = b.BRAND_ID  left outer join feas_company f on t.COMPANY_ID = f.COMPANY_ID   ", null);
        while (result.moveToNext()) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            // UPDATE_TIME is parsed as yyyyMMddHHmmss text and reformatted to yyyy-MM-dd, which
            // drops the time of day. On a ParseException the date stays an empty string.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            String date = "";
            try {
                date = s.format(simpleDateFormat.parse(result.getString(result.getColumnIndex("UPDATE_TIME"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            map.put("updateTime", date);
            String type = result.getString(result.getColumnIndex("ACTION_TYPE"));

            // The three known action codes get Chinese labels, and any other value is shown as
            // stored.
            if ("scan".equals(type)) {
                type = "扫码";
            }
            if ("question".equals(type)) {
                type = "问卷";
            }
            if ("comment".equals(type)) {
                type = "评论";
            }

            map.put("actionType", type);
            // The brand name is taken from u_brand when present, else the company's
            // MAIN_BRAND_NAME, else the literal N/A.
            if (result.getString(result.getColumnIndex("BRAND_NAME")) != null) {
                map.put("brandName", result.getString(result.getColumnIndex("BRAND_NAME")));
            } else if (result.getString(result.getColumnIndex("MAIN_BRAND_NAME")) != null) {
                map.put("brandName", result.getString(result.getColumnIndex("MAIN_BRAND_NAME")));
            } else {
                map.put("brandName", "N/A");
            }
            map.put("integral", result.getString(result.getColumnIndex("INTEGRAL")));
            data.add(map);
        }
        result.close();
        return data;
    }
    public List<HashMap<String, Object>> getIntegralListByUserId(Integer userId, SQLiteDatabase db) {

        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        // Sums the integral per COMPANY_ID for the user and attaches the company's main brand
        // name. With no ORDER BY, rows come in whatever order SQLite returns the groups.
        Cursor result = db.rawQuery("select t.*,f.MAIN_BRAND_NAME from (select COMPANY_ID,sum(integral) as TOTAL from u_integral_log where USER_ID="+userId+" group by COMPANY_ID) t left outer join feas_company f on t.COMPANY_ID = f.COMPANY_ID ", null);
        // The first map is a header row of column titles, so the list has at least one entry even
        // when the user has no logs.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("brandName", "品牌名称");
        map.put("integral", "积分总额");
        data.add(map);
        while (result.moveToNext()) {
            map = new HashMap<String, Object>();

            map.put("brandName", result.getString(result.getColumnIndex("MAIN_BRAND_NAME")));
            map.put("integral", result.getString(result.getColumnIndex("TOTAL")));
            map.put("companyId", result.getInt(result.getColumnIndex("COMPANY_ID")));

            data.add(map);
        }
        result.close();
        return data;
    }

    public List<HashMap<String, Object>> getIntegralDetailListByUserId(Integer companyId, Integer userId, SQLiteDatabase db) {

        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        String sql = "select t.*,b.BRAND_NAME ,c.MAIN_BRAND_NAME from    u_integral_log t " +
                "left outer join u_brand b on t.BRAND_ID = b.BRAND_ID " +
                "left outer join feas_company c on t.COMPANY_ID = c.COMPANY_ID  " +
                "where USER_ID=" + userId;

        // A companyId of zero or below skips the company filter and lists all of the user's logs,
        // newest CREATE_TIME first.
        if (companyId > 0) {
            sql += " and  t.COMPANY_ID=" + companyId;
        }
        sql += "  order by CREATE_TIME desc  ";

        Cursor result = db.rawQuery(sql, null);
        // As in the summary list, a header map of column titles, keyed like the data rows, comes
        // first.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("createTime", "时间");
        map.put("brandName", "品牌名称");
        map.put("type", "类别");
        map.put("integral", "积分");
        data.add(map);
        while (result.moveToNext()) {
            map = new HashMap<String, Object>();
            map.put("createTime", result.getString(result.getColumnIndex("CREATE_TIME")));
            if (result.getString(result.getColumnIndex("BRAND_NAME")) != null) {
                map.put("brandName", result.getString(result.getColumnIndex("BRAND_NAME")));
            } else if (result.getString(result.getColumnIndex("MAIN_BRAND_NAME")) != null) {
                map.put("brandName", result.getString(result.getColumnIndex("MAIN_BRAND_NAME")));
            } else {
                map.put("brandName", "N/A");
            }
            map.put("integral", result.getString(result.getColumnIndex("INTEGRAL")));
            String type = result.getString(result.getColumnIndex("ACTION_TYPE"));
            if ("scan".equals(type)) {
                type = "扫码";
            }
            if ("question".equals(type)) {
                type = "问卷";
            }
            if ("comment".equals(type)) {
                type = "评论";
            }
            map.put("type", type);

            data.add(map);
        }
        result.close();
        return data;
    }

    /**
     * Runs the same query as the map-based detail list but returns UIntegralLog objects holding
     * the time, integral and translated action type. The brand name is not set.
     */
    public List<UIntegralLog> getListByUserId(Integer companyId, Integer userId, SQLiteDatabase db) {
        List<UIntegralLog> list = new ArrayList<UIntegralLog>();
        String sql = "select t.*,b.BRAND_NAME ,c.MAIN_BRAND_NAME from    u_integral_log t " +
                "left outer join u_brand b on t.BRAND_ID = b.BRAND_ID " +
                "left outer join feas_company c on t.COMPANY_ID = c.COMPANY_ID  " +
                "where USER_ID=" + userId;

        if (companyId > 0) {
            sql += " and  t.COMPANY_ID=" + companyId;
        }
        sql += "  order by CREATE_TIME desc  ";

        Cursor result = db.rawQuery(sql, null);
        while (result.moveToNext()) {
            UIntegralLog l = new UIntegralLog();
            l.setCreateTime(result.getString(result.getColumnIndex("CREATE_TIME")));
            l.setIntegral(result.getInt(result.getColumnIndex("INTEGRAL")));
            String type = result.getString(result.getColumnIndex("ACTION_TYPE"));
            if ("scan".equals(type)) {
                type = "扫码";
            }
            if ("question".equals(type)) {
                type = "问卷";
            }
            if ("comment".equals(type)) {
                type = "评论";

            }
            l.setActionType(type);
            list.add(l);
        }
        result.close();
        return list;
    }

    /**
     * 获得首页中积分的字符串
     *
     * @param result
     * @return
     */
    public static String getHomePageStr(String result) {
        String str = "";
        UIntegralLog l = new UIntegralLog();
        try {
            JSONObject jsonObj = new JSONObject(result);

            // Only the first data element is used. An empty array or a missing field throws
            // JSONException, which is caught and can leave the log partly filled.
            l.setBrandName(jsonObj.getJSONArray("data").getJSONObject(0)
                    .getJSONObject("brand").getString("brandName"));
            l.setActionType(jsonObj.getJSONArray("data").getJSONObject(0).getString("actionType"));
            l.setIntegral(jsonObj.getJSONArray("data").getJSONObject(0).getInt("integral"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result joins the brand name, the action label and the integral with no separator, so
        // brand X with scan and 5 gives X扫码5. Comment is labelled 访问 here, unknown codes add
        // nothing between the name and the number, and an empty string comes back when no action
        // type was parsed.
        if (l.getActionType() != null) {
            if (l.getActionType().equals("scan")) {
                str = "扫码";
            } else if (l.getActionType().equals("question")) {
                str = "问卷";
            } else if (l.getActionType().equals("comment")) {
                str = "访问";
            }
            str = l.getBrandName() + str + l.getIntegral();
            return str;
        } else {
            return "";
        }
    }


    /**
     * Reads every u_integral_log row, highest ID first, with no user filter and no joins, so
     * BRAND_NAME is read from that table itself.
     */
    public static List<UIntegralLog> getList(SQLiteDatabase db) {
        List<UIntegralLog> list = new ArrayList<UIntegralLog>();
        Cursor result = db.rawQuery(
                "select * from u_integral_log order by ID desc", null);
        while (result.moveToNext()) {
            UIntegralLog l = new UIntegralLog();
            l.setCreateTime(result.getString(result
                    .getColumnIndex("CREATE_TIME")));
            l.setIntegral(result.getInt(result.getColumnIndex("INTEGRAL")));
            l.setBrandName(result.getString(result.getColumnIndex("BRAND_NAME")));
            l.setActionType(result.getString(result.getColumnIndex("ACTION_TYPE")));

            list.add(l);
        }
        result.close();
        return list;
    }

}
