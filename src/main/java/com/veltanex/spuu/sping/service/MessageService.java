/*
 * Turns a server reply into a MessageModel with its success code and message text, and returns a
 * model even when parsing fails.
 */
package com.veltanex.spuu.sping.service;

import android.util.Log;

import com.veltanex.spuu.model.MessageModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {

	public static MessageModel parseJsonToMessage(String json){
		MessageModel message = new MessageModel();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			Log.i("json:",jsonObject.toString());
			// If "success" is missing, the exception skips the message field as well, and the
			// model keeps whatever defaults MessageModel has.
			int success = jsonObject.getInt("success");
			message.setSuccess(success);
			String msg = jsonObject.getString("message");
			message.setMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	/**
	 * Identical except that the text comes from "mobileMessage" instead of "message".
	 */
	public static MessageModel parseJsonToMobileMessage(String json){
		MessageModel message = new MessageModel();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			int success = jsonObject.getInt("success");
			message.setSuccess(success);
			String msg = jsonObject.getString("mobileMessage");
			message.setMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
}
