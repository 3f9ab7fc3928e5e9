package com.evtatro.anipet.aquarium.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Stand-in for Android's wallpaper host, run through Robolectric: it starts the Wallpaper
 * service, its engine and the engine's renderer as Android does, on a 480 x 800 surface, and
 * drives them with the recording GL10 in place of the GPU. Its test plays the events file named
 * by -Devents (stubs/events.txt by default) and prints what the last frame of each "frames" line
 * drew, each activity started and each vibration.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	public Wallpaper.AquariumEngine mEngine = null;
	public final RecordingGL10 mRecorder = new RecordingGL10();

	public WallpaperHost start() {
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		mEngine = (Wallpaper.AquariumEngine)service.onCreateEngine();
		mEngine.onCreate(mEngine.getSurfaceHolder());
		mEngine.mRenderer.onSurfaceCreated(mRecorder.mGL, null);
		size(480, 800);
		mEngine.onVisibilityChanged(true);
		return this;
	}

	public void size(int width, int height) {
		mEngine.mRenderer.onSurfaceChanged(mRecorder.mGL, width, height);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			mRecorder.mDraws.clear();
			mEngine.mRenderer.onDrawFrame(mRecorder.mGL);
		}
	}

	private void touch(int action, float x, float y) {
		// Down and event times are always 0 here, while Android stamps each touch with its real
		// time, so no time passes within a gesture.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		mEngine.onTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	public void offset(float xOffset) {
		// The step is fixed at 0.25 and the pixel offsets at 0, where Android passes the
		// launcher's step and the pixel shift.
		mEngine.onOffsetsChanged(xOffset, 0, 0.25f, 0, 0, 0);
	}

	/** Stores a setting as the settings screen does: check boxes as booleans, the list as text. */
	public void set(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication()).edit();
		if (value.equals("true") || value.equals("false"))
			editor.putBoolean(key, Boolean.parseBoolean(value));
		else
			editor.putString(key, value);
		editor.commit();
	}

	/** The texture's resource name of a draw, for a reader. */
	public String textureName(RecordingGL10.Draw draw) {
		for (int i = 0; i < AquariumRenderer.TEXTURES.length; i++) {
			if (mEngine.mRenderer.mTextures[i] == draw.mTexture)
				return RuntimeEnvironment.getApplication().getResources()
						.getResourceEntryName(AquariumRenderer.TEXTURES[i]);
		}
		return "texture " + draw.mTexture;
	}

	@Test
	public void play() throws Exception {
		start();
		Vibrator vibrator = (Vibrator)RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("events", "stubs/events.txt")))) {
			String[] word = line.trim().split("\\s+");
			if (word[0].isEmpty() || word[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			switch (word[0]) {
			case "size": size(Integer.parseInt(word[1]), Integer.parseInt(word[2])); break;
			case "frames": frames(Integer.parseInt(word[1])); break;
			case "tap": tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
			case "drag": drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]),
					Float.parseFloat(word[3]), Float.parseFloat(word[4])); break;
			case "offset": offset(Float.parseFloat(word[1])); break;
			case "set": set(word[1], word[2]); break;
			default: throw new IllegalArgumentException("unknown event: " + line);
			}
			if (word[0].equals("frames")) {
				for (RecordingGL10.Draw draw : mRecorder.mDraws)
					System.out.printf("  draw %s at %.2f %.2f%n", textureName(draw), draw.mX, draw.mY);
			}
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				System.out.println("  activity started: " + started.getComponent().getClassName());
			if (shadowOf(vibrator).isVibrating()) {
				System.out.println("  vibrate " + shadowOf(vibrator).getMilliseconds() + " ms");
				ShadowVibrator.reset();
			}
		}
	}
}
