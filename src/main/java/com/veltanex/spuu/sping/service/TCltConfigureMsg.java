/*
 * Holds client configuration in a single shared instance: an XML version, a flag for whether the
 * registration SMS was sent, and the device IMEI. Serialize writes the whole instance to a fixed
 * absolute file with Java serialization. UnSerialize reads that file back and copies the three
 * fields into the existing instance rather than replacing it, so references already obtained from
 * getInstance stay valid. A missing or unreadable file only logs the exception and leaves the
 * defaults "1", false and "".
 */
package com.veltanex.spuu.sping.service;

import android.util.Log;

import com.veltanex.spuu.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TCltConfigureMsg implements Serializable {
	
	private TCltConfigureMsg(){}
	private static TCltConfigureMsg instance = new TCltConfigureMsg();
	public static TCltConfigureMsg getInstance()
	{
		return instance;
	}
	
	public String getmDevIMEI() {
		return mDevIMEI;
	}
	public void setmDevIMEI(String mDevIMEI) {
		this.mDevIMEI = mDevIMEI;
	}

	
	public boolean ismRegSmsSend() {
		return mRegSmsSend;
	}


	public void setmRegSmsSend(boolean mRegSmsSend) {
		this.mRegSmsSend = mRegSmsSend;
	}

	
	public String getmCurrentXmlVersion() {
		return mCurrentXmlVersion;
	}


	public void setmCurrentXmlVersion(String mCurrentXmlVersion) {
		this.mCurrentXmlVersion = mCurrentXmlVersion;
	}

	/**
	 * Fixed so that files written by an earlier build still deserialize as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1000;
	
	// xml version
	private String mCurrentXmlVersion="1";
	
	//sms
	private boolean mRegSmsSend=false;
	
	private static final String SerialFName="data/data/com.sping.veltanex.android/files/cltmsg.data";
	
	// device imei
	private String mDevIMEI="";
	public void Serialize(){
		
		FileOutputStream os = null;
		try {
	
		// Overwrites any existing file. If the stream constructor or write throws, the finally
		// block still closes the file stream.
		os = new FileOutputStream(SerialFName);
		ObjectOutputStream objOut = new ObjectOutputStream(os);
		objOut.writeObject(this);
		objOut.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(os);
		}
	}

	public void UnSerialize()
	{
		FileInputStream is = null;
		try {
			is = new FileInputStream(SerialFName);
			ObjectInputStream objIn = new ObjectInputStream(is);
			Object ret = objIn.readObject();
			
			// Any other object in the file is ignored, so the current values stay as they are.
			if(ret instanceof TCltConfigureMsg){
				
				TCltConfigureMsg lmsg = (TCltConfigureMsg)ret;
				setmRegSmsSend(lmsg.ismRegSmsSend());
				setmCurrentXmlVersion(lmsg.getmCurrentXmlVersion());
				setmDevIMEI(lmsg.getmDevIMEI());
				Log.e("load",(lmsg.getmCurrentXmlVersion()));
				Log.e("load",(lmsg.getmDevIMEI()));
			} 
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(is);
		}
	}
	
	private void readObject(ObjectInputStream in)
	throws ClassNotFoundException, IOException {	
	in.defaultReadObject();
	}
	
	private void writeObject(ObjectOutputStream out)
	throws IOException {
	out.defaultWriteObject();
	}
}
