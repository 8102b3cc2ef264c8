/*
 * Parses the server's scan replies, each of the form {"data":[...]}. Single-code replies use only
 * the first element through parseFirst, and batch replies use all elements through parseScan.
 * parsScan then merges a batch reply into the app's own scan list. Every element goes through
 * parseItem, which copies only the keys that are present.
 */
package com.veltanex.spuu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析藏品扫码的返回。每项的字段与 MpRegionItemManager 相同：name 为标题，barcode 为码，cid 为藏品编号
 * （正常项），text 为错误说明（有问题的项），另有 brandId 和 status（0 为正常）。单个码的返回取 data 的第一项。
 */
public class CollectionScanManager {

	/**
	 * 解析 data 中的一项。没有的字段保持默认值（字符串为null，brandId 为 -1，status 为 0）。
	 */
	private static CollectionScan parseItem(JSONObject jsonObject) throws JSONException {
		CollectionScan model = new CollectionScan();
		// Keys are optional, but a present key of the wrong type, such as a non-numeric status,
		// makes getInt throw and fails the whole parse.
		if (jsonObject.has("barcode")) {
			model.setCode(jsonObject.getString("barcode"));
		}
		if (jsonObject.has("name")) {
			model.setTitle(jsonObject.getString("name"));
		}
		if (jsonObject.has("brandId")) {
			model.setBrandId(jsonObject.getInt("brandId"));
		}
		if (jsonObject.has("status")) {
			model.setStatus(jsonObject.getInt("status"));
		}
		if (jsonObject.has("cid")) {
			model.setCustemerId(jsonObject.getString("cid"));
		}
		if (jsonObject.has("text")) {
			model.setErrorInfo(jsonObject.getString("text"));
		}
		return model;
	}

	/**
	 * 单个码的返回：data 的第一项，没有时返回null。
	 */
	private static CollectionScan parseFirst(String json) throws JSONException {
		// A reply that is not JSON or has no "data" array throws here; the public callers turn
		// that into -1 or null.
		JSONArray jaData = new JSONObject(json).getJSONArray("data");
		if (jaData.length() == 0) {
			return null;
		}
		return parseItem(jaData.getJSONObject(0));
	}

	/**
	 * 单个码的状态，0 为正常。无法解析时返回 -1。
	 */
	public static int parseStatus(String json) {
		try {
			CollectionScan model = parseFirst(json);
			if (model != null) {
				return model.getStatus();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both a parse error and an empty data array end here.
		return -1;
	}

	/**
	 * 有问题的码：code、title、brandId、errorInfo、status。无法解析时返回null。
	 */
	public static CollectionScan parseErrorScan(String json) {
		try {
			CollectionScan model = parseFirst(json);
			if (model != null) {
				// The same parsed item serves both cases; only the field that does not apply is
				// cleared.
				model.setCustemerId(null);
			}
			return model;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 正常的码：code、title、brandId、custemerId、status。无法解析时返回null。
	 */
	public static CollectionScan parseCorrectScan(String json) {
		try {
			CollectionScan model = parseFirst(json);
			if (model != null) {
				model.setErrorInfo(null);
			}
			return model;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 一批码的返回，结果的 list 中每项对应 data 的一项。不会返回null，list 也不为null；出错时 list
	 * 只含出错前已解析的项。
	 */
	public static CollectionScan parseScan(String json) {
		CollectionScan scan = new CollectionScan();
		List<CollectionScan> list = new ArrayList<CollectionScan>();
		scan.setList(list);
		try {
			JSONArray jaData = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < jaData.length(); i++) {
				list.add(parseItem(jaData.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return scan;
	}

	/**
	 * 把一批码的返回合并到扫码列表中：按码（或原始码）找到列表中的项，更新其标题、品牌、状态，
	 * 有问题的项更新错误说明，正常的项更新藏品编号。列表中没有的码忽略。
	 */
	public static void parsScan(String json, List<CollectionScan> list) {
		List<CollectionScan> datalist = parseScan(json).getList();
		for (int i = 0; i < datalist.size(); i++) {
			CollectionScan scan = datalist.get(i);
			// Returned items without a barcode cannot be matched, so they are skipped.
			if (scan.getCode() == null) {
				continue;
			}
			for (int j = 0; j < list.size(); j++) {
				CollectionScan s = list.get(j);
				// Only the first matching entry is updated, because of the break. For example, an
				// entry with originalCode "A" and no code matches barcode "A" and gets code "A".
				if (scan.getCode().equals(s.getCode()) || scan.getCode().equals(s.getOriginalCode())) {
					s.setCode(scan.getCode());
					if (scan.getTitle() != null) {
						s.setTitle(scan.getTitle());
					}
					if (scan.getBrandId() != -1) {
						s.setBrandId(scan.getBrandId());
					}
					// The status decides which field is copied, and the copy happens even when the
					// value is null, clearing an earlier one.
					if (scan.getStatus() != 0) {
						s.setErrorInfo(scan.getErrorInfo());
					} else {
						s.setCustemerId(scan.getCustemerId());
					}
					// The status is always copied, so a reply item without a status resets the
					// entry to 0.
					s.setStatus(scan.getStatus());
					break;
				}
			}
		}
	}
}
