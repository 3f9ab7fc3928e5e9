/*
 * Builds the aquarium scene and routes drawing, touches and preference changes to its parts. The
 * constructor prepares the database and seeds one Random from the clock, which the fish, food,
 * bubbles and lights all share. Each draw method is a separate null-guarded pass that the renderer
 * calls in its own order. Frustum size and the fish are static, so Bubbles reads the current size
 * directly and updateFromDatabase can reach the fish without an instance.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Aquarium {
	
	// Preferences
	public static final int MAX_TRIAL = 20;
	private static String TAG = "Aquarium";
 
	// Frustum size
	public static float mFrustumWidth = 6f; 
	/**
	 * Static, so setFrustumSize changes the size that Bubbles uses for its spawn and pop limits.
	 */
	public static float mFrustumHeight = 10f;
	
	/**
	 * Static, so constructing a second Aquarium replaces the fish that every static caller sees.
	 */
	public static aniPetFish mFish = null;  

	// Options
	public boolean mbBackgroundMovable = true;	
	public boolean mbTokenHide = false;
	
	// Texture size
	private int mBackgroundTexWidth = 1024;
	private int mBackgroundTexHeight = 512;
	private float mBackgroundZPos = 0;
	
	public Background mBackground = null;
	public Food mFood = null;
	public Bubbles mBubbles = null;
	public Lights mLights = null;
	public Home mHome = null;
	
	// Logic
	private Random mRandom = null;
	
	public Aquarium(Context context) {
		// DatabaseHelper
		FishKeeping.initializeDatabase(context);

        // Create Random
		mRandom = new Random();
		mRandom.setSeed(System.currentTimeMillis());
		
		mBackground = new Background();
		mBackground.create(mFrustumWidth, mFrustumHeight, 
	        		mBackgroundTexWidth, mBackgroundTexHeight, mBackgroundZPos);
		mFish = new aniPetFish(context, mRandom);
		mFood = new Food(mRandom);
		mBubbles = new Bubbles(mRandom);
		mLights = new Lights(mRandom);
		mHome = new Home(context);
	}
	
	public void draw(GL10 gl) {
		if (mBackground != null)
			mBackground.draw(gl);//画背景
		if (mBubbles != null)
			mBubbles.draw(gl);// 画泡泡
	}
	
	public void drawBackground(GL10 gl) {
		if (mBackground != null)
			mBackground.draw(gl);
	}
	
	public void drawFish(GL10 gl, float screenOffset) {
		if (mFish != null)
			mFish.draw(gl, screenOffset);//画鱼
	}
	
	public void drawFood(GL10 gl, boolean bNormalFood) {
		if (mFood.hasFood()) {
			mFood.animate(bNormalFood);//画食物
			mFood.draw(gl);
		}
	}
	
	public void drawBubbles(GL10 gl, float screenOffset) {
		if (mBubbles != null)
			mBubbles.draw(gl, screenOffset);
	}
	
	public void drawLights(GL10 gl, float screenOffset) {
		if (mLights != null)
			mLights.draw(gl, screenOffset);
	}
	
	public void drawHome(GL10 gl, float screenOffset) {
		if (mHome != null) {
			// The home is drawn unless hiding is on, and it still shows while the fish needs
			// feeding.
			if (!mbTokenHide || (mFish != null && mFish.mbNeedFeeding))
				mHome.draw(gl, screenOffset);//画Home
		}
	}
	
	public void noticePreviewState(boolean bPreview) {

	}	

	public void updatePreference(Context context) {
		if (mFish != null)
			mFish.updatePreference(context);
		mbTokenHide = WallpaperSettings.getTokenHide(context);		
		mbBackgroundMovable = WallpaperSettings.getBackgroundMovable(context);
		Wallpaper.mbBatterySaveMode = WallpaperSettings.getBatterySaveMode(context);
		if (mLights != null)
			mLights.setAnimationSpeed(WallpaperSettings.getLightAnimationSpeed(context));
	}

	public void setFrustumSize(float width, float height) {
		mFrustumWidth = width;
		mFrustumHeight = height;
		if (mBackground != null) {
			mBackground.create(mFrustumWidth, mFrustumHeight, 
	        		mBackgroundTexWidth, mBackgroundTexHeight, mBackgroundZPos);
		}
		if (mHome != null) {
			mHome.setFrustumSize(mFrustumWidth, mFrustumHeight);
		}
	}

	/**
	 * Returns 0 when nothing happened, 1 when settings were opened, 2 when the fish was touched,
	 * and 3 when food was dropped.
	 */
	public int touch(Context context, float touchX, float touchY, float offsetX) {
		int ret = 0;
		
		if (mFish == null || mFood == null)
			return ret;
		
		if (WallpaperSettings.getLaunchSettings(context)&& mHome != null && 
				mHome.contains(touchX, touchY)) {// 点击Home进setting
			Intent i = new Intent(context, WallpaperSettings.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			ret = 1;
		} else {
			// The home test uses raw touch coordinates, but the fish and food use scrolled ones:
			// touchX 1.0 with offsetX 2.5 gives x 3.5.
			float x = touchX + offsetX;
			float y = touchY;
			if (mFish.touchFish(x, y)) {// 点击鱼
				if (WallpaperSettings.getFishTouchVibration(context)) {
					Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
					if (vib != null)
						vib.vibrate(100);
				}
				ret = 2;
			} else {
				// Food is placed only if none is out or the fish is not already chasing some, so
				// otherwise the tap returns 0.
				if (!mFood.hasFood() || mFish.mFood == null) {// 吃食物
					mFood.setPosition(x, y);
					mFish.setSeekingFood(mFood);
					ret = 3;
				}
			}
		}
		
		return ret;
	}
	
	public void startTouchBubbles(float touchX, float touchY) {
		if (mBubbles != null)
			mBubbles.startTouchBubbles(touchX, touchY);
	}
	
	public void stopTouchBubbles() {
		if (mBubbles != null)
			mBubbles.stopTouchBubbles();
	}
	
	public boolean hasFood() {
		return (mFood == null) ? false : mFood.hasFood();
	}
	
	public boolean needDefaultFood() {
		// Five of the ten values 0 to 9 are below 5, so this is true about half the time.
		return mRandom.nextInt(10) < 5;
	}
	
	public void updateFishGrowth() {
		if (mFish != null)
			mFish.updateFishGrowth();
	}	
	
	public static void updateFromDatabase() {
		if (mFish != null)
			mFish.updateFromDatabase();
	}	
}
