/*
 * Declares storage, lookup, JSON parsing and removal operations for SpUser records, with lookup
 * keyed by an int card id.
 */
package com.veltanex.spuu.dao;

import com.veltanex.spuu.model.SpUser;

public interface IUser {
	
	public void insertUser(SpUser spu);
	
	public void updateUser(SpUser spu);

	public boolean getUserById(int cardId);
	
	public SpUser getUserFromJson(String json);
	
	public SpUser getUserFromDB();
	
	public void deleteUser();
	
	public void dropUser();
}
