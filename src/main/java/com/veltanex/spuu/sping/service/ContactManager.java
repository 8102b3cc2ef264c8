/*
 * Saves a business card's name, mobile number and phone number as a new phone contact through one
 * ContentResolver batch. A raw contact is inserted first, and each data row that follows points
 * back to it. Empty or null values add no row.
 */
package com.veltanex.spuu.sping.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * 把名片上的姓名、手机、电话存进通讯录（需要 WRITE_CONTACTS 权限）。
 */
public class ContactManager {

	/**
	 * Taken from the Context once at construction and reused for every insert.
	 */
	private final ContentResolver resolver;

	public ContactManager(Context context) {
		this.resolver = context.getContentResolver();
	}

	/**
	 * 新建一个联系人：姓名，手机号（手机类型），电话（工作电话类型）；为空的项不写。
	 */
	public void AddContactItem(String name, String mobile, String tel)
			throws RemoteException, OperationApplicationException {
		// Built in order, with the raw contact insert first, so that index 0 always refers to it.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Creates the raw contact with no account type or name; the data rows below attach to it.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());
		// A null or empty name skips the name row; when all three values are empty, the batch
		// still inserts a raw contact with no data rows.
		if (name != null && name.length() > 0) {
			// withValueBackReference fills RAW_CONTACT_ID with the id produced by operation 0 when
			// the batch runs, because that id is not known in advance.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name)
					.build());
		}
		if (mobile != null && mobile.length() > 0) {
			// Stored as a mobile-type phone number.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, mobile)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
		}
		if (tel != null && tel.length() > 0) {
			// The same phone data kind is used, with the work type, so a card with both numbers
			// yields two phone rows.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, tel)
					.withValue(Phone.TYPE, Phone.TYPE_WORK)
					.build());
		}
		// Runs every operation in one applyBatch call; RemoteException and
		// OperationApplicationException pass through to the caller.
		resolver.applyBatch(ContactsContract.AUTHORITY, ops);
	}
}
