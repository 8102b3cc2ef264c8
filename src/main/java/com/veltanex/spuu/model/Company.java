/*
 * Serializable company type that holds no fields.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;

/**
 * 企业（MyBrand 中的企业项）
 */
public class Company implements Serializable {
	private static final long serialVersionUID = 1L;
}
