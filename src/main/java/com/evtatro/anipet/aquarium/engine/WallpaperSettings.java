/*
 * Shows the settings defined in an XML resource. The static getters read the default shared
 * preferences, so engine code can read a setting without this activity. A getter's default applies
 * until the user first stores a value.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.evtatro.anipet.aquarium.R;

/**
 * The settings screen; its static getters read each setting with the default the screen shows.
 */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A PreferenceActivity stores these keys in the default shared preferences, which is where
		// the getters read them.
		addPreferencesFromResource(R.xml.settings);
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getTokenHide(Context context) {
		return getPreferences(context).getBoolean("token_hide", false);
	}

	public static boolean getBackgroundMovable(Context context) {
		return getPreferences(context).getBoolean("background_movable", true);
	}

	public static boolean getBatterySaveMode(Context context) {
		return getPreferences(context).getBoolean("battery_save_mode", false);
	}

	// The list stores its values as text.
	public static int getLightAnimationSpeed(Context context) {
		// A stored text that is not a number makes parseInt throw NumberFormatException.
		return Integer.parseInt(getPreferences(context).getString("light_animation_speed", "5"));
	}

	public static boolean getLaunchSettings(Context context) {
		return getPreferences(context).getBoolean("launch_settings", true);
	}

	public static boolean getFishTouchVibration(Context context) {
		return getPreferences(context).getBoolean("fish_touch_vibration", true);
	}
}
