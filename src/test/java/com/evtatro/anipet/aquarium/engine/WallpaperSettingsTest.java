/*
 * Checks that the wallpaper service's metadata names WallpaperSettings as its settings activity
 * and that the screen holds all six keys. The getters return their defaults, then follow values
 * changed through the screen.
 */
package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	@Test
	public void screenShowsAndStoresTheSixSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Takes the first wallpaper service in the manifest along with its metadata.
		ResolveInfo service = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		assertEquals(WallpaperSettings.class.getName(),
				new WallpaperInfo(context, service).getSettingsActivity());

		// setupActivity runs onCreate, which loads the XML settings.
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		for (String key : new String[] { "token_hide", "background_movable", "battery_save_mode",
				"light_animation_speed", "launch_settings", "fish_touch_vibration" })
			assertNotNull(key, settings.findPreference(key));
		assertTrue(WallpaperSettings.getBackgroundMovable(context));
		assertEquals(5, WallpaperSettings.getLightAnimationSpeed(context));

		((CheckBoxPreference)settings.findPreference("background_movable")).performClick(settings.getPreferenceScreen());
		((ListPreference)settings.findPreference("light_animation_speed")).setValue("8");
		assertFalse(WallpaperSettings.getBackgroundMovable(context));
		// The click turned the checkbox from its default of true to false, and "8" was stored as
		// text and parsed by the getter.
		assertEquals(8, WallpaperSettings.getLightAnimationSpeed(context));
	}
}
