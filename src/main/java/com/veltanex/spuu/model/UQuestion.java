/*
 * Holds one survey question shown after a scan, with its options and metadata. It also holds the
 * progress bar and text view of the row that shows the question, so that code submitting an answer
 * can update that row directly from the question object. Those two references point to live views
 * rather than copies.
 */
package com.veltanex.spuu.model;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * 扫码后的调查问题及其选项。progressBar/txtShow 是提交答案时该问题所在行的控件。
 */
public class UQuestion {
	private int id;
	private String title;
	/**
	 * Total number of answers as set by the caller; this class never increments it.
	 */
	private int answerTotal;
	private int isPublished;
	private String userName;
	private int companyId;
	private String createTime;
	private String updateTime;
	/**
	 * Options for this question, stored as the given list reference; null until setOptionList is
	 * called.
	 */
	private List<UOption> optionList;
	/**
	 * Live Android views; changes made through them must run on the UI thread, as Android requires
	 * for view updates.
	 */
	private ProgressBar progressBar;
	private TextView txtShow;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAnswerTotal(int answerTotal) {
		this.answerTotal = answerTotal;
	}

	public void setIsPublished(int isPublished) {
		this.isPublished = isPublished;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<UOption> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<UOption> optionList) {
		this.optionList = optionList;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public TextView getTxtShow() {
		return txtShow;
	}

	public void setTxtShow(TextView txtShow) {
		this.txtShow = txtShow;
	}
}
