/*
 * Saves a MatchGroup as JSON under a key built from mission id, version and user id, and reads it
 * back, using ConfigUtil for storage.
 */
package com.jalsarel.treasurear.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.webserverar.matchgroup.MatchGroup;

/**
 * 分组信息管理类
 */
public class GroupManager {

	public static void saveMatchGroup(String missionId, int version, String uId, MatchGroup group) {
		// Writing and reading use the same date pattern so Date fields round-trip.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.create();
		String mGroupValue = gson.toJson(group);
		ConfigUtil.setValue(getKey(missionId, version, uId), mGroupValue);
	}

	public static MatchGroup getMatchGroup(String missionId, int version, String uId) {
		String result = ConfigUtil.getValue(getKey(missionId, version, uId));
		MatchGroup group;

		// ConfigUtil returns an empty string for an unknown key, which becomes a null group here.
		if (result != null && !"".equals(result)) {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
					.create();
			group = gson.fromJson(result, MatchGroup.class);
		} else {
			group = null;
		}

		return group;
	}

	public static String getKey(String missionId, int version, String uId) {
		// For mission "m1", version 3 and user "u7" the key is "m1-3-u7".
		return missionId + "-" + version + "-" + uId;
	}

}
