/*
 * The engine creates the Aquarium, listens for setting changes, and drives a GLSurfaceView in
 * render-when-dirty mode that draws on the wallpaper's own surface. The wallpaper's surface
 * callbacks are forwarded to that view. While the wallpaper is visible, a Handler runnable asks
 * for a frame about every 33 ms (66 ms in battery-save mode) and posts itself again. Hiding the
 * wallpaper removes the runnable and pauses the view. Touches are mapped from pixels to world
 * units using the renderer's size and the Aquarium's frustum, and the launcher's scroll offset
 * becomes a world offset used for drawing and touching.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: its engine owns the Aquarium and a GLSurfaceView on the wallpaper's
 * surface that the AquariumRenderer draws.
 */
public class Wallpaper extends WallpaperService {
	// Written by Aquarium.updatePreference.
	public static boolean mbBatterySaveMode = false;

	@Override
	public Engine onCreateEngine() {
		return new AquariumEngine();
	}

	public class AquariumEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Integer division gives 33 ms, about 30 frames a second.
		 */
		private static final long FRAME_DELAY = 1000 / 30;

		public Aquarium mAquarium = null;
		public AquariumRenderer mRenderer = null;
		/**
		 * Set when a tap returns a food drop; the renderer passes it to drawFood.
		 */
		public boolean mbNormalFood = true;
		/**
		 * The launcher's x offset, where 0.5 is the middle page and gives a world offset of 0.
		 */
		private float mXOffset = 0.5f;
		private boolean mbVisible = false;
		private WallpaperSurfaceView mSurfaceView = null;
		private SharedPreferences mPreferences = null;
		private final Handler mHandler = new Handler();
		private final Runnable mDrawRunnable = new Runnable() {
			public void run() {
				mSurfaceView.requestRender();
				// Any queued copy is removed before posting again, so the chain never doubles, for
				// example when onVisibilityChanged posts while a frame is still pending.
				mHandler.removeCallbacks(this);
				// The chain ends by itself once the engine is hidden or destroyed.
				if (mbVisible)
					mHandler.postDelayed(this, mbBatterySaveMode ? FRAME_DELAY * 2 : FRAME_DELAY);
			}
		};

		/**
		 * A GLSurfaceView that draws on the wallpaper's surface instead of its own window.
		 */
		class WallpaperSurfaceView extends GLSurfaceView {
			WallpaperSurfaceView() {
				super(Wallpaper.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView takes its EGL surface from getHolder, so returning the engine's
				// holder makes it draw on the wallpaper.
				return getSurfaceHolder();
			}

			void onDestroy() {
				// Calls the view's detach step directly so its render thread shuts down with the
				// engine.
				super.onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this, onTouchEvent is never called.
			setTouchEventsEnabled(true);
			mAquarium = new Aquarium(Wallpaper.this);
			mPreferences = PreferenceManager.getDefaultSharedPreferences(Wallpaper.this);
			mPreferences.registerOnSharedPreferenceChangeListener(this);
			// Reads the settings once now; the listener registered above repeats this on every
			// later change.
			mAquarium.updatePreference(Wallpaper.this);
			mRenderer = new AquariumRenderer(Wallpaper.this, this);
			mSurfaceView = new WallpaperSurfaceView();
			mSurfaceView.setRenderer(mRenderer);
			// Frames are drawn only when mDrawRunnable calls requestRender.
			mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}

		@Override
		public void onDestroy() {
			mbVisible = false;
			// The draw loop is stopped before the view is torn down, so no queued frame request
			// reaches a destroyed view.
			mHandler.removeCallbacks(mDrawRunnable);
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			mSurfaceView.onDestroy();
			super.onDestroy();
		}

		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			mAquarium.updatePreference(Wallpaper.this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mbVisible = visible;
			if (visible) {
				// The rows may have changed while the wallpaper was hidden.
				Aquarium.updateFromDatabase();
				Home.setNeedUpdateToken(true);
				// Reloads the rows, refreshes the token and applies elapsed growth before drawing
				// resumes, so the first frame shows current state.
				mAquarium.updateFishGrowth();
				mSurfaceView.onResume();
				// Posted with no delay, so the first frame is requested at once.
				mHandler.post(mDrawRunnable);
			} else {
				mHandler.removeCallbacks(mDrawRunnable);
				mSurfaceView.onPause();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mSurfaceView.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mSurfaceView.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The view stops using the surface before the base class lets it go.
			mSurfaceView.surfaceDestroyed(holder);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Only the x offset is used: 0 is the leftmost page and 1 the rightmost.
			mXOffset = xOffset;
		}

		/**
		 * The scene's horizontal offset in world units; the background spans the middle plus and
		 * minus the frustum's short side (Background.create), so its edge never shows.
		 */
		public float getOffset() {
			if (!mAquarium.mbBackgroundMovable)
				return 0;
			float halfBackground = Math.min(Aquarium.mFrustumWidth, Aquarium.mFrustumHeight);
			// In portrait 6 by 10, halfBackground is 6 and half the width is 3, so xOffset 1 gives
			// (2 - 1) * (6 - 3) = 3. In landscape 10 by 6 it gives 6 - 5 = 1. An xOffset of 0.5
			// always gives 0.
			return (mXOffset * 2 - 1) * (halfBackground - Aquarium.mFrustumWidth / 2);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			float offset = getOffset();
			// On a 480 by 800 surface with a 6 by 10 frustum, a tap at (240, 300) maps to x = 0
			// and y = (0.5 - 0.375) * 10 = 1.25. Both values are relative to the screen centre,
			// not the world.
			float x = (event.getX() / mRenderer.mWidth - 0.5f) * Aquarium.mFrustumWidth;
			float y = (0.5f - event.getY() / mRenderer.mHeight) * Aquarium.mFrustumHeight;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mAquarium.touch(Wallpaper.this, x, y, offset) == 3)
					mbNormalFood = !mAquarium.needDefaultFood();
				break;
			case MotionEvent.ACTION_MOVE:
				// The offset is added to put the bubbles in world coordinates under the finger,
				// matching the renderer's translate.
				mAquarium.startTouchBubbles(x + offset, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture stops the bubbles just like a lifted finger.
				mAquarium.stopTouchBubbles();
				break;
			}
		}
	}
}
