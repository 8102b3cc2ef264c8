/*
 * Passes user-record calls, including JSON parsing and local storage, to one UserService built
 * from the given Context.
 */
package com.veltanex.spuu.biz;

import android.content.Context;

import com.veltanex.spuu.dao.impl.UserService;
import com.veltanex.spuu.model.SpUser;

//用户 - 接口
public class UserManager {
	UserService dao = null;
	
	public UserManager(Context context) {
		dao = new UserService(context);
	}
	
	public  SpUser getUserFromJson(String strJson) { 
		return dao.getUserFromJson(strJson);
	}
	public  SpUser getUserFromDB() {
		return dao.getUserFromDB();
	}
	
	public  void insertUser(SpUser user) { 
		dao.insertUser(user);
	}
	
	public void updateUser(SpUser user) {
		dao.updateUser(user);
	}
	
	public void deleteUser() {
		dao.deleteUser();
	}
	
	public void dropUser() {
		dao.dropUser();
	}
	/**
	 * Despite its name, this returns a boolean from UserService rather than a user object.
	 */
	public boolean getUserById(int userId) {
		return dao.getUserById(userId);
	}
	

}
