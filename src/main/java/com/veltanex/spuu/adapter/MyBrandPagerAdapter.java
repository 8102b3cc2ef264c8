/*
 * Supplies ViewPager-style pages, one MyBrandFragment per inner list of brands. Each page is built
 * from its position and the whole list of lists, and a native heap check against
 * SysParameter.mMaxNativeHeap runs before each page is created.
 */
package com.veltanex.spuu.adapter;

import android.os.Debug;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.veltanex.spuu.SysParameter;
import com.veltanex.spuu.activity.brand.MyBrandFragment;
import com.veltanex.spuu.constant.MyConstant;
import com.veltanex.spuu.model.Brand;

import java.util.List;

public class MyBrandPagerAdapter extends FragmentStatePagerAdapter {

	private List<List<Brand>> mBrandListList ;
	public MyBrandPagerAdapter(FragmentManager fm,List<List<Brand>> brandAdList) {
		super(fm);
		this.mBrandListList = brandAdList;
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// If creating the fragment throws, the exception is printed and null is returned for that
		// page.
		Fragment fragment = null;
		try {
			isHeapSizeFull();
			fragment = MyBrandFragment.newInstance(position,
					mBrandListList);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mBrandListList.size();
	}
	
	
	
	/**
	 * Returns true only when the allocated native heap plus 100 KB plus a 3072 KB reserve is still
	 * below SysParameter.mMaxNativeHeap; with 20000 KB allocated, the maximum must exceed 23172.
	 * It returns false on any exception.
	 */
	public boolean isHeapSizeFull() {
        try {
        	// Allocated bytes are divided by 1024 to give KB, the unit compared against
        	// mMaxNativeHeap.
        	long allocNativeHeap = Debug.getNativeHeapAllocatedSize() / 1024;
        	if(MyConstant.DEBUG){
        		Log.d("isHeapSizeFull", "allocNativeHeap="+allocNativeHeap+"mMaxNativeHeap="+SysParameter.mMaxNativeHeap);
        	}
        	//预留出3M的剩余空间
        	if (allocNativeHeap + 100 + 3072L < SysParameter.mMaxNativeHeap) {
        		return true;
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
    }
}
