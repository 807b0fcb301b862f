/*
 * Orders AppInfo objects by package name with String.compareTo, so "com.a" sorts before "com.b";
 * compare just delegates to compareByPackageName.
 */
package com.getui.gs.ias.util;

import com.getui.gs.ias.entities.AppInfo;

import java.util.Comparator;

final class AppInfoComparator implements Comparator<AppInfo> {

	AppInfoComparator() {
	}

	public int compareByPackageName(AppInfo appInfo1, AppInfo appInfo2) {

		if (appInfo1.getPackageName() != appInfo2.getPackageName()) {
			return appInfo1.getPackageName().compareTo(appInfo2.getPackageName());
		}

		return 0;
	}

	@Override
	public int compare(AppInfo o1, AppInfo o2) {
		return this.compareByPackageName(o1, o2);

	}
}
