/*
 * Turns a JSON array of answer sheets into Answer objects by walking three nested arrays: the
 * entries, each entry's "questionS" and each question's "optionS". Each Answer holds its questions
 * and each question holds its options. Integer flags become booleans along the way. A missing key
 * or wrong type inside an entry aborts the whole parse and returns null, so callers get either
 * every entry or nothing.
 */
package com.veltanex.spuu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionManager {
	/**
	 * Returns null for a null array and an empty list for an empty one; a JSONException from
	 * reading an element of the outer array itself is thrown, not caught.
	 */
	public static List<Answer> sync(JSONArray jsonArray) throws JSONException {

		List<Answer> listAnswer = new ArrayList<Answer>();
		if (jsonArray == null) {
			return null;
		}

		final int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject dataJson = jsonArray.getJSONObject(i);
			Answer answer = new Answer();
			try {
				answer.setId(dataJson.getInt("id"));
				answer.setIntegral(dataJson.getInt("integral"));
				// Any nonzero isAnswered value, not only 1, counts as answered.
				if (dataJson.getInt("isAnswered") == 0) {
					answer.setIsAnswered(false);
				} else {
					answer.setIsAnswered(true);
				}

				// 问题列表
				JSONArray questionSArray = dataJson.getJSONArray("questionS");
				List<Question> questionList = new ArrayList<Question>();
				for (int j = 0; j < questionSArray.length(); j++) {
					JSONObject questionSJson = questionSArray.getJSONObject(j);
					Question question = new Question();
					question.setId(questionSJson.getInt("id"));
					question.setContent(questionSJson.getString("content"));
					// 每个问题的答案列表
					JSONArray optionSArray = questionSJson
							.getJSONArray("optionS");
					List<Option> optionList = new ArrayList<Option>();
					for (int k = 0; k < optionSArray.length(); k++) {
						JSONObject optionSJson = optionSArray.getJSONObject(k);
						Option option = new Option();
						option.setContent(optionSJson.getString("content"));
						option.setId(optionSJson.getInt("id"));
						// Only 1 and 0 are mapped; any other selected value leaves setSelected
						// uncalled, and the same holds for questions below.
						if (optionSJson.getInt("selected") == 1) {
							option.setSelected(true);
						} else if (optionSJson.getInt("selected") == 0) {
							option.setSelected(false);
						}

						optionList.add(option);
					}
					question.setOptionList(optionList);
					if (questionSJson.getInt("selected") == 1) {
						question.setSelected(true);
					} else if (questionSJson.getInt("selected") == 0) {
						question.setSelected(false);
					}

					questionList.add(question);
				}
				answer.setQuestionList(questionList);

				listAnswer.add(answer);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return listAnswer;
	}
}
