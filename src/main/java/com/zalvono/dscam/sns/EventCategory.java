/*
 * Maps event category names used in SNS requests to enum values. Which surveillance category is
 * sent depends on whether the installed package supports personal notifications.
 */
package com.zalvono.dscam.sns;

import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

public enum EventCategory
{
	NOT_DEFINED("not_defined"),
	SYSTEM("system"),
	SURVEILLANCE("surveillance"),
	PERSONAL_SURVEILLANCE("SurveillanceStation");

	private final String categoryName;

	EventCategory(String name) {
		this.categoryName = name;
	}

	public String getName() {
		return this.categoryName;
	}

	/**
	 * Unknown or null names fall back to NOT_DEFINED.
	 */
	public static EventCategory get(final String name) {
		for (EventCategory v : values()) {
			if (v.getName().equals(name))
				return v;
		}

		return NOT_DEFINED;
	}

	public static EventCategory getSurvCategory() {
		if (SVSPkgVersionUtils.INSTANCE.isSupportPersonalNotification()) {
			return PERSONAL_SURVEILLANCE;
		} else {
			return SURVEILLANCE;
		}
	}
}
