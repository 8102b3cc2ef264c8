/*
 * Pairs a Bitmap with a key that is either an Integer or a String. Each constructor fills only one
 * of the two keys and leaves the other null, and afterwards only the Integer key and the bitmap
 * can be changed.
 */
package com.veltanex.spuu.model;

import android.graphics.Bitmap;

public class nameAndBitmap {
	private  Integer integer;
	private  String name;
	private  Bitmap bitmap;
	
	public nameAndBitmap(Integer integer,Bitmap bitmap){
		this.integer=integer;
		this.bitmap=bitmap;
	}
	
	public nameAndBitmap(String name,Bitmap bitmap){
		this.name=name;
		this.bitmap=bitmap;
	}

	public Integer getInteger() {
		return integer;
	}

	public String getName() {
		return name;
	}

	public void setInteger(Integer integer) {
		this.integer = integer;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	} 
	
	
}
