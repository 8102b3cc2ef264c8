/*
 * Passes each brand call straight to one BrandService created from the given Context, adding no
 * logic of its own.
 */
package com.veltanex.spuu.biz;

import android.content.Context;

import com.veltanex.spuu.dao.impl.BrandService;
import com.veltanex.spuu.model.Brand;

import java.util.List;

//品牌 - 接口
public class BrandManager {
	BrandService dao = null;
	public BrandManager(Context context) {
		dao = new BrandService(context);
	}
	
	public  List<Brand> getBrandFromJson(String strJson) { 
		return dao.getBrandFromJson(strJson);
	}
	public  List<Brand> getBrandFromDB() { 
		return dao.getBrandFromDB();
	}
		
	public  void insertBrand(Brand brand) {  
		dao.insertBrand(brand);
	}
	
	public void updateBrand(Brand brand) {
		dao.updateBrand(brand);
	}
	
	public void deleteBrand() {
		dao.deleteBrand();
	}
	/**
	 * Takes messageCount first and cardId second, the reverse of updateBrandByMessageCount below,
	 * so callers must watch the argument order.
	 */
	public void updateBrandById(int messageCount,int cardId) { 
		dao.updateBrandById(messageCount, cardId);
	}
    public Brand getBrandById(String id) { 
         return dao.getBrandById(id);
    }
    /**
     * Returns a List<String>, the same type that execSQL below accepts.
     */
    public  List<String> getSQLFormBrandList(List<Brand> brandList) {
    	return dao.getSQLFormBrandList(brandList);
    }
    public void execSQL(List<String> sqlList) {
    	dao.execSQL(sqlList);
    }
	
	/**
	 * Argument order here is cardId, then messageCount.
	 */
	public void updateBrandByMessageCount(int cardId,int messageCount) {
		dao.updateBrandByMessageCount(cardId,messageCount);
	}

	public void dropBrand() {
		dao.dropBrand();
	}
}
