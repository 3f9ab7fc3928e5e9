/*
 * Sets up GL state and loads six drawable textures when the surface is created. On each size
 * change it builds an orthographic projection whose short side is 6 units and passes that frustum
 * size to the engine's Aquarium. Each frame is then drawn as six layers in a fixed order, with the
 * matching texture bound before each draw call. The engine supplies the Aquarium, the horizontal
 * offset and the food kind. Textures are found by their position in TEXTURES, so that array's
 * order and the bind order in onDrawFrame must agree.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.evtatro.anipet.aquarium.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the engine's Aquarium, one texture a layer, in an orthographic projection of the frustum.
 */
public class AquariumRenderer implements GLSurfaceView.Renderer {
	// The frustum's short side; the long side follows the surface's aspect.
	private static final float FRUSTUM_SHORT_SIDE = 6f;
	/**
	 * Milliseconds, so 60000: one minute.
	 */
	private static final long GROWTH_INTERVAL = 60 * 1000;
	/**
	 * The order is back to front and matches the bind order in onDrawFrame; the GL name for entry
	 * i is kept at mTextures[i].
	 */
	static final int[] TEXTURES = { R.drawable.background, R.drawable.lights, R.drawable.bubbles,
			R.drawable.food, R.drawable.fish, R.drawable.home };

	/**
	 * Starts at 1 so a touch mapped before the first onSurfaceChanged divides by 1, not zero.
	 */
	public int mWidth = 1;
	public int mHeight = 1;
	int[] mTextures = new int[TEXTURES.length];
	private long mGrowthTime = System.currentTimeMillis();
	private Context mContext = null;
	private Wallpaper.AquariumEngine mEngine = null;

	public AquariumRenderer(Context context, Wallpaper.AquariumEngine engine) {
		mContext = context;
		mEngine = engine;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Source-alpha blending lets transparent texels of an upper layer show the layers beneath.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// This runs on each surface creation, so the textures are loaded again into each new GL
		// context.
		gl.glGenTextures(TEXTURES.length, mTextures, 0);
		for (int i = 0; i < TEXTURES.length; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), TEXTURES[i]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// texImage2D has already uploaded the pixels, so the decoded bitmap's memory can be
			// freed at once.
			bitmap.recycle();
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		float frustumWidth = FRUSTUM_SHORT_SIDE;
		float frustumHeight = FRUSTUM_SHORT_SIDE;
		// For 480 by 800 the width is less than the height, so height = 6 * 800 / 480 = 10 and
		// width stays 6; for 800 by 480 the width becomes 10 and the height 6.
		if (width < height)
			frustumHeight = FRUSTUM_SHORT_SIDE * height / width;
		else
			frustumWidth = FRUSTUM_SHORT_SIDE * width / height;

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The volume is centred on the origin, so in portrait, world x runs from -3 to 3 and y
		// from -5 to 5.
		gl.glOrthof(-frustumWidth / 2, frustumWidth / 2, -frustumHeight / 2, frustumHeight / 2, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// The Aquarium keeps this size for layout and for the engine's touch mapping.
		mEngine.mAquarium.setFrustumSize(frustumWidth, frustumHeight);
	}

	public void onDrawFrame(GL10 gl) {
		Aquarium aquarium = mEngine.mAquarium;
		float offset = mEngine.getOffset();
		// The fish's time passes about once a minute while the wallpaper is drawn.
		long now = System.currentTimeMillis();
		// The timer only advances when a frame is drawn, so hidden time is not counted here; the
		// engine applies it when the wallpaper is shown again.
		if (now - mGrowthTime >= GROWTH_INTERVAL) {
			mGrowthTime = now;
			aquarium.updateFishGrowth();
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Every layer below is moved left by the offset, so an offset of 3 in portrait shows world
		// x from 0 to 6.
		gl.glTranslatef(-offset, 0, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		aquarium.drawBackground(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[1]);
		aquarium.drawLights(gl, offset);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[2]);
		aquarium.drawBubbles(gl, offset);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[3]);
		// The food kind is the engine's flag, which is set when a tap drops food.
		aquarium.drawFood(gl, mEngine.mbNormalFood);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[4]);
		aquarium.drawFish(gl, offset);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[5]);
		aquarium.drawHome(gl, offset);
	}
}
