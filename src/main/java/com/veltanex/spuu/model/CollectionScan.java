/*
 * Serializable record for one scanned collection item: scan order, codes, title, item number,
 * error text, status, brand, time and receiver details. A batch result reuses the same type and
 * carries its items in list.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;
import java.util.List;

/**
 * 扫到的一件藏品。作为 Intent 的 "scan" 传递时，用 list 携带整批藏品。
 */
public class CollectionScan implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 扫码序号，从1开始
	 */
	private int index;
	/**
	 * Code as returned by the server; CollectionScanManager.parsScan matches returned barcodes
	 * against this field or against originalCode.
	 */
	private String code;
	/**
	 * 扫到的原始码（二维码）
	 */
	private String originalCode;
	private String title;
	/**
	 * 藏品编号
	 */
	private String custemerId;
	private String errorInfo;
	/**
	 * 0 为正常，其它为有问题
	 */
	private int status;
	/**
	 * 品牌id，-1 表示未知
	 */
	private int brandId = -1;
	private String time;
	/**
	 * 接收时间、接收人、电话、留言
	 */
	private String uTime;
	private String uName;
	private String uTel;
	private String uWord;
	/**
	 * Only set on batch results, where parseScan always supplies a non-null list.
	 */
	private List<CollectionScan> list;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOriginalCode() {
		return originalCode;
	}

	public void setOriginalCode(String originalCode) {
		this.originalCode = originalCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCustemerId() {
		return custemerId;
	}

	public void setCustemerId(String custemerId) {
		this.custemerId = custemerId;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	/**
	 * 0 is also the default, so an item without a status reads as normal.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns -1 when no brand was given; parsScan relies on this to keep an earlier brand.
	 */
	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getuTime() {
		return uTime;
	}

	public String getuName() {
		return uName;
	}

	public String getuTel() {
		return uTel;
	}

	public String getuWord() {
		return uWord;
	}

	public List<CollectionScan> getList() {
		return list;
	}

	public void setList(List<CollectionScan> list) {
		this.list = list;
	}
}
