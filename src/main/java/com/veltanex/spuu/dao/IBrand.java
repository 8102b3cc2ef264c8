/*
 * Declares the Brand data operations: insert and update, per-card updates of integral and message
 * count, lookup, parsing Brands from JSON, building and running INSERT statements, and deleting or
 * dropping stored Brands.
 */
package com.veltanex.spuu.dao;

import com.veltanex.spuu.model.Brand;

import java.util.List;

public interface IBrand {
	
	public void insertBrand(Brand brand);
	
	public void updateBrand(Brand brand);
	
	public void updateBrandById(int card_id ,int integral);
	
	public Brand getBrandById(String card_id);
	
	public List<Brand> getBrandFromJson(String json);
	
	public List<Brand> getBrandFromDB();
	
	public List<String> getSQLFormBrandList(List<Brand> brandList);
	
	public void execSQL(List<String> sqlList);

	
	public void updateBrandByMessageCount(int card_id ,int messageCount);
	
	public void deleteBrand();
	
	public void dropBrand();
}
