/*
 * Orders objects by a list of field names. Each field's value is read through
 * ValueStackUtil.valueOf, and fields are compared in order until one differs. Comparable values
 * use compareTo, other values compare by hashCode, and null ranks below non-null. An Order of DESC
 * negates each field result.
 */
package com.veltanex.spuu.util;

import java.util.Comparator;
import java.util.List;

class ComparatorForFiled<T> implements Comparator<T> {

	private List<String> beanFieldNames;
	private boolean descending;
	private Order sort;
	public int compare(T obj1, T obj2) {

		int resultCode = 0;
		int m_resultCode = 0;
		for (int i = 0; i < beanFieldNames.size(); i++) {
			Object one = ValueStackUtil.valueOf(obj1, beanFieldNames.get(i));
			Object two = ValueStackUtil.valueOf(obj2, beanFieldNames.get(i));
			m_resultCode = sort(one, two);
			if (m_resultCode != 0) {
				resultCode = m_resultCode;
				break;
			}
		}
		return resultCode;
	}

	private int sort(Object one, Object two) {
		int code = -1;
		if (one != null && two != null) {
			if (one instanceof Comparable) {
				code = ((Comparable) one).compareTo(two);
			} else {
				// When one's hash is lower, code keeps its initial value of -1.
				if (one.hashCode() > two.hashCode()) {
					code = 1;
				} else if (one.hashCode() == two.hashCode()) {
					code = 0;
				}
			}
		} else {
			if (one == null && two == null) {
				code = 0;
			} else {
				if (one == null && two != null) {// 前者为null，则小于后者
					code = -1;
				} else if (one != null && two == null) {
					code = 1;
				}
			}
		}
		// Negation is applied to every case, so in descending order nulls come after non-null
		// values.
		if (descending) {
			return -code;
		} else {
			return code;
		}
	}

	public ComparatorForFiled(List<String> beanFieldNames ,Order sortBy) {
		// The caller's list is kept by reference, so later changes to it change the sort keys.
		this.beanFieldNames = beanFieldNames;
		this.sort = sortBy;
		if (this.sort == Order.DESC) {
			this.descending = true;
		}
	}
	
	public void clear(){
		if(beanFieldNames!=null){
			// This empties the list the caller passed in; compare must not be called after clear,
			// since the list is then null.
			beanFieldNames.clear();
			beanFieldNames=null;
		}
		sort=null;
	}
}
