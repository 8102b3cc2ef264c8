/*
 * Holds one lucky-draw result as the JSON readers fill it: free-draw count, integral, help text, a
 * win flag and the draw's gifts, which are added one at a time through addGift.
 */
package com.veltanex.spuu.model;

import java.util.ArrayList;
import java.util.List;

public class ULuck {
	private Integer freeTimes;
	private Integer integral;
	private String help;
	private List<UGift> giftList = new ArrayList<UGift>();// 奖品项
	private Boolean win;// 是否中奖？1为中奖

	public Boolean isWin() {
		return win;
	}

	/**
	 * Only 1 maps to true and any other number to false; a null argument throws
	 * NullPointerException when unboxed.
	 */
	public void setWin(Integer isWin) {
		if(isWin==1){
			this.win = true;
		}else{
			this.win = false;
		}
	}

	public Integer getFreeTimes() {
		return freeTimes;
	}

	public void setFreeTimes(Integer freeTimes) {
		this.freeTimes = freeTimes;
	}

	public Integer getIntegral() {
		return integral;
	}

	public void setIntegral(Integer integral) {
		this.integral = integral;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * Returns the live list, which starts empty and is never null, so a caller's changes show in
	 * this object.
	 */
	public List<UGift> getGiftList() {
		return giftList;
	}

	public void addGift(UGift gift) {
		this.giftList.add(gift);
	}
}
