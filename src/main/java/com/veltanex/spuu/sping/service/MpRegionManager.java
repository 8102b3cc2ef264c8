/*
 * Parses a region response into an MpRegion whose customer id range and batch counts are all kept
 * as strings.
 */
package com.veltanex.spuu.sping.service;

import com.veltanex.spuu.model.MpRegion;

import org.json.JSONException;
import org.json.JSONObject;

public class MpRegionManager {
	public static MpRegion parseRegion(String json){
		MpRegion mpRegion = new MpRegion();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			// Fields are set in order, so a missing key leaves the ones before it filled and the
			// rest unset, and the partial model is still returned.
			mpRegion.setStartCustomerId(jsonObject.getString("startCustomerId"));
			mpRegion.setEndCustomerId(jsonObject.getString("endCustomerId"));
			mpRegion.setBatchTotal(jsonObject.getString("batchTotal"));
			mpRegion.setBatchValid(jsonObject.getString("batchValid"));
			mpRegion.setBatchInValid(jsonObject.getString("batchInValid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mpRegion;
	}
}
