/*
 * Persists the current user's type, name, numeric id, picture URL and two further string
 * identifiers in the app-private SharedPreferences file "user_file", so they survive restarts.
 * Each getter opens that file and returns the stored value or a fixed default. Each setter writes
 * one key and commits it before returning. All methods are static and share no state beyond that
 * file, so any order of calls works.
 */
package com.app.childspring.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UserDataUtil {

	/**
	 * Three distinct type codes, stored unchanged under "user_type" by saveUseType.
	 */
	public static final int USER_TYPE_PRINCIPAL = 19427;
	public static final int USER_TYPE_TEACHER = 19424;
	public static final int USER_TYPE_STUDENT = 19421;

	public static int getUserType(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		// With nothing saved yet, as on a fresh install, the user reads as USER_TYPE_STUDENT.
		int userType = mySharedPreferences.getInt("user_type",
				USER_TYPE_STUDENT);
		return userType;
	}

	public static void saveUseType(Context context, int aUserType) {

		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("user_type", aUserType);
		// commit() writes to disk synchronously on the calling thread; its success result is
		// ignored here.
		editor.commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		// Returns "" rather than null when no name has been saved.
		String userName = mySharedPreferences.getString("user_name", "");
		return userName;
	}

	public static void saveUseName(Context context, String aUserName) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("user_name", aUserName);
		editor.commit();
	}

	public static int getUserID(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		// Defaults to 0, so a stored id of 0 cannot be told apart from no id at all.
		int userID = mySharedPreferences.getInt("user_id", 0);
		return userID;
	}

	public static void saveUseID(Context context, int aUserID) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("user_id", aUserID);
		editor.commit();
	}

	public static String getUserPicUrl(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		// An unset picture URL comes back as "", which callers need to handle before loading it.
		String userPicUrl = mySharedPreferences.getString("user_pic", "");
		return userPicUrl;
	}

	public static void saveUsePicUrl(Context context, String aPicUrl) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("user_pic", aPicUrl);
		editor.commit();
	}

	public static String getBDUserid(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		// Defaults to "" when the identifier has never been saved.
		String bdUserId = mySharedPreferences.getString("baidu_user_id", "");
		return bdUserId;
	}

	public static void saveBDuserid(Context context, String userid) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("baidu_user_id", userid);
		// Each call replaces any earlier value under this key.
		editor.commit();
	}

	public static String getBDChannelid(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		String bdChannelId = mySharedPreferences.getString("baidu_channel_id",
				"");
		return bdChannelId;
	}

	public static void saveBDChannelid(Context context, String channelid) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"user_file", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Passing null to putString removes the key, so the next getBDChannelid returns "" again.
		editor.putString("baidu_channel_id", channelid);
		editor.commit();
	}

}
