/*
 * Holds the settings of a shake-for-prizes screen: the free shake count, the integral per shake as
 * text, the help text and the list of draw entries. ShackManager fills it from JSON. It can be
 * filled through setters after the empty constructor, or all at once through the four-argument
 * constructor.
 */
package com.veltanex.spuu.model;

import java.util.List;

public class Shack {

	//免费摇的次数
	private int freeTimes;
	//每次摇的积分数
	private String integral;
	//帮助信息
	private String help;
	//抽奖列表
	private List<LuckDraw> luckDrawList;
	
	public int getFreeTimes() {
		return freeTimes;
	}
	public void setFreeTimes(int freeTimes) {
		this.freeTimes = freeTimes;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getHelp() {
		return help;
	}
	public void setHelp(String help) {
		this.help = help;
	}
	public Shack(){
		
	}
	public List<LuckDraw> getLuckDrawList() {
		return luckDrawList;
	}
	public void setLuckDrawList(List<LuckDraw> luckDrawList) {
		this.luckDrawList = luckDrawList;
	}
	/**
	 * Stores the given list reference directly, so the caller and this object share one list.
	 */
	public Shack(int freeTimes, String integral, String help,
			List<LuckDraw> luckDrawList) {
		super();
		this.freeTimes = freeTimes;
		this.integral = integral;
		this.help = help;
		this.luckDrawList = luckDrawList;
	}
	@Override
	public String toString() {
		return "Shack [freeTimes=" + freeTimes + ", integral=" + integral
				+ ", help=" + help + ", luckDrawList=" + luckDrawList + "]";
	}
	
	
}
