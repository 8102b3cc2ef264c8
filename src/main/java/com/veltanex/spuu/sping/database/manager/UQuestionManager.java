/*
 * Turns questionnaire JSON into UQuestion objects. parseJsonToList gives each question its list of
 * UOption answers. sync reads the summary fields of each question in an array into a new
 * UQuestion.
 */
package com.veltanex.spuu.sping.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.veltanex.spuu.model.UOption;
import com.veltanex.spuu.model.UQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UQuestionManager {
	final String TAG = UQuestionManager.class.getSimpleName();

	//####################################################
	public void sync(JSONArray jsonArray, SQLiteDatabase db)
			throws JSONException {
		// A null array returns at once, and any missing key throws JSONException to the caller.
		if(jsonArray ==null)return;
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			UQuestion entity = new UQuestion();
			entity.setId(jsonObject.getInt("id"));
			entity.setTitle(jsonObject.getString("title"));
			entity.setAnswerTotal(jsonObject.getInt("answerTotal"));
			entity.setIsPublished(jsonObject.getInt("isPublished"));
			entity.setUserName(jsonObject.getString("userName"));
			entity.setCompanyId(jsonObject.getInt("companyId"));
			entity.setCreateTime(jsonObject.getString("createTime"));
			entity.setUpdateTime(jsonObject.getString("updateTime"));

		}
	}

	//####################################################
	public static List<UQuestion> parseJsonToList(String result) throws JSONException {
		List<UQuestion> list = new ArrayList<UQuestion>();

		JSONObject jsonObject = new JSONObject(result);
		// Questions come from questionS. Each question's text is read from its content key, and
		// its options from optionS.
		JSONArray questionArray = jsonObject.getJSONArray("questionS");

		for(int i = 0; i < questionArray.length(); i++) {
			jsonObject = questionArray.getJSONObject(i);
			UQuestion q = new UQuestion();
			q.setId(jsonObject.getInt("id"));
			q.setTitle(jsonObject.getString("content"));

			JSONArray optionArray = jsonObject.getJSONArray("optionS");
			List<UOption> oList = new ArrayList<UOption>();
			for(int j = 0; j < optionArray.length(); j++) {
				// jsonObject is reused for each option, which works because every question field
				// is read before the inner loop overwrites it.
				jsonObject = optionArray.getJSONObject(j);

				UOption o = new UOption();
				o.setId(jsonObject.getInt("id"));
				// Each option records the id of its question, and its seq is filled from the
				// selected key.
				o.setQuestionId(q.getId());
				o.setContent(jsonObject.getString("content"));
				o.setSeq(jsonObject.getInt("selected"));
				oList.add(o);
			}
			q.setOptionList(oList);
			list.add(q);
		}
		return list;
	}
}
