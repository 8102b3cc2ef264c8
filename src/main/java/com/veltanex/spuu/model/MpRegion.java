/*
 * Mutable holder for a range of customer ids and three batch counts, all kept as Strings with no
 * parsing or validation, so any numeric comparison is left to callers.
 */
package com.veltanex.spuu.model;

/**
 * Unlike the other models in this package, it does not implement Serializable.
 */
public class MpRegion {
	private String startCustomerId;
	private String endCustomerId;
	private String batchTotal;
	private String batchValid;
	private String batchInValid; 
	/**
	 * Leaves all five fields null.
	 */
	public MpRegion() {
		super();
	}
	public String getStartCustomerId() {
		return startCustomerId;
	}
	public void setStartCustomerId(String startCustomerId) {
		this.startCustomerId = startCustomerId;
	}
	public String getEndCustomerId() {
		return endCustomerId;
	}
	public void setEndCustomerId(String endCustomerId) {
		this.endCustomerId = endCustomerId;
	}
	public String getBatchTotal() {
		return batchTotal;
	}
	public void setBatchTotal(String batchTotal) {
		this.batchTotal = batchTotal;
	}
	public String getBatchValid() {
		return batchValid;
	}
	public void setBatchValid(String batchValid) {
		this.batchValid = batchValid;
	}
	public String getBatchInValid() {
		return batchInValid;
	}
	public void setBatchInValid(String batchInValid) {
		this.batchInValid = batchInValid;
	} 
	
}
