/*
 * Describes one movement of collectibles, either a decrease or an increase, with the meaning of
 * type depending on which of the two kinds of record holds it. It implements Serializable so that
 * an instance can be written and read back as a single object. Fields are filled by setters and
 * read back unchanged, and no value is derived from another.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

/**
 * 藏品的赠送/自用记录
 */
public class MpCollectRecord implements Serializable {
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to read
	 * back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String customerId;
	private String id;
	/**
	 * 消减记录中 1 自用、2 赠送；增加记录中 1 系统加入、2 受赠
	 */
	private int type;
	/**
	 * Count is a long here, while MpPresentRecord stores its count as an int, so copying between
	 * them narrows the value.
	 */
	private long count;
	/**
	 * Creation time kept as an unparsed string.
	 */
	private String createTime;
	/**
	 * 是否包含多个品牌的藏品
	 */
	private boolean multiBrand;
	private String text;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isMultiBrand() {
		return multiBrand;
	}

	public void setMultiBrand(boolean multiBrand) {
		this.multiBrand = multiBrand;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
