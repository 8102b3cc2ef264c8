/*
 * Stores app settings in one private SharedPreferences file, keyed by the name of a SettingsField
 * constant. Each typed getter opens the file and reads one key; each setter opens it and commits
 * one change synchronously. A null context falls back to the application context in every method.
 * Lists are stored as a single comma-joined string and split back on read, so a key written by the
 * array setters also reads through getSettingString. clearAll wipes the file but rewrites the
 * agreement flag, while clearAllData leaves the file empty.
 */
package com.veltanex.spuu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltanex.spuu.SpuuApplication;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceSetting
{
	/**
	 * Each constant's name() is the storage key, so renaming a constant loses the value saved
	 * under the old name.
	 */
	public static enum SettingsField
	{
		AGREEMENT_AGGRED;
	}

	private static final String PREFERENCE_NAME = "preference.xml";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app or apps sharing its user ID.
	 */
	private static final int FILE_MODE = Context.MODE_PRIVATE;

	/**
	 * Returns the int stored under the field's name, or defaultValeu when the key is absent;
	 * SharedPreferences throws ClassCastException if the key holds another type.
	 */
	public static int getSettingInt( Context context, SettingsField field, int defaultValeu )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);

		return sharedPreferences.getInt(field.name(), defaultValeu);
	}

	public static void setSettingInt( Context context, SettingsField field, int value )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(field.name(), value);
		// commit() writes to disk on the calling thread before returning; its success flag is
		// ignored.
		editor.commit();
	}

	/**
	 * A key written by setArrayInt or setArrayString also reads back here as its raw comma-joined
	 * text, for example "3,7,".
	 */
	public static String getSettingString( Context context, SettingsField field, String defaultValeu )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);

		return sharedPreferences.getString(field.name(), defaultValeu);
	}

	public static void setSettingString( Context context, SettingsField field, String value )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(field.name(), value);
		editor.commit();
	}
	public static long getSettingLong( Context context, SettingsField field, long defaultValeu )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);

		return sharedPreferences.getLong(field.name(), defaultValeu);
	}

	public static void setSettingLong( Context context, SettingsField field, long value )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(field.name(), value);
		editor.commit();
	}

	public static boolean getSettingBoolean( Context context, SettingsField field, boolean defaultValeu )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);

		return sharedPreferences.getBoolean(field.name(), defaultValeu);
	}

	public static void setSettingBoolean( Context context, SettingsField field, boolean value )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(field.name(), value);
		editor.commit();
	}

	/**
	 * Appends a comma after every item, so [3, 7] is stored as "3,7,".
	 */
	public static void setArrayInt( Context context, SettingsField field, List<Integer> values )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		// A null or empty list writes nothing, leaving any previous value under the key in place.
		if (values == null || values.size() == 0)
		return;
		StringBuilder sBuilder = new StringBuilder();
		for (Integer item : values)
		{
			sBuilder.append(item);
			sBuilder.append(",");// 以逗号作为分隔
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(field.name(), sBuilder.toString());
		editor.commit();
	}

	/**
	 * defaultValue is raw comma-joined text, used when the key is absent; a null default with no
	 * stored value yields an empty list.
	 */
	public static List<Integer> getArrayInt( Context context, SettingsField field, String defaultValue )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		List<Integer> values = new ArrayList<Integer>();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);

		String content = sharedPreferences.getString(field.name(), defaultValue);
		if (content != null)
		{
			// split drops trailing empty strings, so "3,7," becomes ["3","7"] and parses to [3,
			// 7].
			String[] contents = content.split(",");
			for (int i = 0; i < contents.length; i++)
			{
				values.add(Integer.parseInt(contents[i]));
			}
		}
		return values;
	}

	/**
	 * Same format as setArrayInt: ["a","b"] becomes "a,b,", and a null or empty list writes
	 * nothing.
	 */
	public static void setArrayString( Context context, SettingsField field, List<String> values )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		if (values == null || values.size() == 0)
		return;
		StringBuilder sBuilder = new StringBuilder();
		for (String item : values)
		{
			sBuilder.append(item);
			sBuilder.append(",");// 以逗号作为分隔
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(field.name(), sBuilder.toString());
		editor.commit();
	}

	public static List<String> getArrayString( Context context, SettingsField field, String defaultValue )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		List<String> values = new ArrayList<String>();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);

		String content = sharedPreferences.getString(field.name(), defaultValue);
		if (content != null)
		{
			// Trailing empty pieces are dropped, so "a,b," reads back as ["a","b"].
			String[] contents = content.split(",");
			for (int i = 0; i < contents.length; i++)
			{
				values.add(contents[i]);
			}
		}
		return values;
	}

	/**
	 * Deletes only this one key; later reads return the caller's default.
	 */
	public static void remove( Context context, SettingsField field )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(field.name());
		editor.commit();
	}

	/**
	 * Wipes every key, then writes AGREEMENT_AGGRED as true so the agreement stays accepted after
	 * a reset; the two commits are separate, so the flag is briefly absent in between.
	 */
	public static void clearAll( Context context )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		setSettingBoolean(context, SettingsField.AGREEMENT_AGGRED, true);
	}

	/**
	 * Wipes every key including the agreement flag, which then reads back as the caller's default.
	 */
	public static void clearAllData( Context context )
	{
		if (context == null)
		context = SpuuApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, FILE_MODE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
}
