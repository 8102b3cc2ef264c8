package com.veltanex.spuu.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtils {

	/** 倒序 */
	public static final Order DESC = Order.DESC;
	/** 正序 */
	public static final Order ASC = Order.ASC;


	/**
	 * 直接通过对象的类对象实现自然排序,适用于集合对象单纯字段排序的功能，没有特殊需求可使用此方法 {@link Collections#sort(List)}
	 * @param list
	 */
	public static <T extends Comparable<? super T>> void sort(List<T> list) {
		// Collections.sort is stable and needs a modifiable list. Null elements throw under
		// natural ordering.
		Collections.sort(list);
	}
	
	/**
	 *	通过指定实现类实现自定义排序,适用于集合对象固有字段排序的功能，没有特殊需求可使用此方法 {@link Collections#sort(List, Comparator)}
	 * @param list 排序集合
	 * @param c 排序实现类
	 */
	public static <T> void sort(List<T> list, Comparator<? super T> c) {
		Collections.sort(list, c);
	}
	
	/**
	 * 通过对象的object字段实现的规则性排序
	 * @param list 需要排序的集合
	 * @param o 排序顺序
	 */
	public static <T> void sort(List<T> list, List<String> field , Order o){
		// A fresh comparator is built for each call and cleared once sorting finishes; it is never
		// reused.
		ComparatorForFiled<T> comparison = new ComparatorForFiled<T>(field, o);
		Collections.sort(list, comparison);
		comparison.clear();
	}
	
	/**
	 * 默认升序：通过对象的object字段实现的规则性排序
	 * @param list 需要排序的集合
	 */
	public static <T> void sort(List<T> list, List<String> field){
		// Same as the three-argument form with ascending order.
		sort(list, field, SortUtils.ASC);
	}

	
	/**
	 * 通过对象的Field字段实现的规则性排序
	 * @param list 需要排序的集合
	 * @param o 排序顺序
	 */
	public static <T> void sort(List<T> list, String field, Order o){
		// The single field is wrapped in a one-element list so the list-based sort does the work.
		List<String> fields = new ArrayList<String>(3);
		fields.add(field);
		sort(list, fields, o);
		fields.clear();
	}
	
	/**
	 * 默认升序：通过对象的Field字段实现的规则性排序
	 * @param list 需要排序的集合
	 */
	public static <T> void sort(List<T> list, String field){
		sort(list, field , SortUtils.ASC);
	}

}
