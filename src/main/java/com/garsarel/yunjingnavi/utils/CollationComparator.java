/*
 * Sorts GroupBuilding, Poi or String values in locale-aware text order, comparing building names,
 * rm_name fields or the strings themselves through collation keys.
 */
package com.garsarel.yunjingnavi.utils;

import com.garsarel.yunjingnavi.bean.GroupBuilding;
import com.garsarel.yunjingnavi.bean.Poi;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

/**
 * 对象字段排序工具类
 * 
 */
public class CollationComparator implements Comparator<Object> {

	private Collator collator;

	public CollationComparator() {
		// Collator.getInstance uses the default locale at construction time, so the order follows
		// the device language of that moment.
		collator = Collator.getInstance();
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		int result = 0;
		// The branch is chosen by the type of lhs alone and rhs is cast to the same type, so
		// mixing types in one list throws ClassCastException. Any other type yields 0, which
		// counts as equal.
		if (lhs instanceof GroupBuilding) {
			GroupBuilding groupBuildingLhs = (GroupBuilding) lhs;
			GroupBuilding groupBuildingRhs = (GroupBuilding) rhs;
			CollationKey keyLhs = collator.getCollationKey(groupBuildingLhs.name);
			CollationKey keyRhs = collator.getCollationKey(groupBuildingRhs.name);
			result = keyLhs.compareTo(keyRhs);
		} else if (lhs instanceof Poi) {
			Poi poiLhs = (Poi) lhs;
			Poi poiRhs = (Poi) rhs;
			CollationKey keyLhs = collator.getCollationKey(poiLhs.rm_name);
			CollationKey keyRhs = collator.getCollationKey(poiRhs.rm_name);
			result = keyLhs.compareTo(keyRhs);
		} else if (lhs instanceof String) {
			String strLhs = (String) lhs;
			String strRhs = (String) rhs;
			CollationKey keyLhs = collator.getCollationKey(strLhs);
			CollationKey keyRhs = collator.getCollationKey(strRhs);
			result = keyLhs.compareTo(keyRhs);
		}
		return result;
	}
}
