/*
 * Draws rising bubbles from one shared quad, using a pool of Bubble objects that are reused after
 * they float off the top. A frame counter, advanced once per draw, emits bubbles for 400 frames,
 * rests for 150, then moves the emitter to a new random spot. A touch spawns a bubble at the
 * finger and pauses the emitter until stopTouchBubbles.
 */
package com.evtatro.anipet.aquarium.engine;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Bubbles extends Sprite {
	
	private final static int MAX_BUBBLE = 30;
	private final static int BUBBLE_POP_FRAME = 400;
	private final static int BUBBLE_REST_FRAME = 150;
	
	private Bubble[] mBubbles = null;
	private boolean mbTouchBubbles = false;
	private float mPosX = 0;
	private float mPosY = 0;
	private float mVelocityX = 0.03f;
	private float mVelocityY = 0.06f;
	
	// Logic
	private Random mRandom = null;
	
	public Bubbles(Random random) {
		int x = 108;
		int y = 108;
		int width = 20;
		int height = 20;
		int textureWidth = 128;
		int textureHeight = 128;
		float spriteScale = 1;
		float z = 0;
		createPolygon(x, y, width, height, 
				width / 2, height / 2, textureWidth, textureHeight, spriteScale, z);
		
		mRandom = random;
		mBubbles = null;
		mFrame = 0;
		
		setPosition(0);
		setNewBubble(mPosX, mPosY);
	}
	
	public void setPosition(float screenOffset) {
		// x falls within half a frustum width of screenOffset, and y lies between a quarter and a
		// half of the height below centre, giving (-5, -2.5] for a height of 10.
		mPosX = Aquarium.mFrustumWidth * (0.5f - mRandom.nextFloat()) + screenOffset;
		mPosY = -Aquarium.mFrustumHeight / 4 * (1 + mRandom.nextFloat());
	}
	
	public void setNewBubble(float posX, float posY) {
		if (mBubbles == null) {
			mBubbles = new Bubble[MAX_BUBBLE];
			if (mBubbles == null)
				return;
		}
		Bubble bubble = null;
		// Reuses the first hidden slot and creates slots lazily, so when all 30 bubbles are
		// visible the request is dropped.
		for (int i = 0; i < MAX_BUBBLE; ++i) {
			bubble = mBubbles[i];
			if (bubble == null) {
				mBubbles[i] = new Bubble();
				bubble = mBubbles[i];
			}
			if (!bubble.mbVisible) {
				bubble.setPosition(posX, posY);
				break;
			}
		}
	}

	public void startTouchBubbles(float touchX, float touchY) {
		mbTouchBubbles = true;
		
		setNewBubble(touchX, touchY);
	}

	public void stopTouchBubbles() {
		mbTouchBubbles = false;
	}
	
	public void draw(GL10 gl, float screenOffset) {
		if (mBubbles == null)
        	return;
        
        mFrame += 1;
        if (mFrame >= BUBBLE_POP_FRAME) {
        	// The negative value gives 150 rest frames before the counter reaches 0 and emission
        	// resumes at the new spot.
        	mFrame = -BUBBLE_REST_FRAME;// 休息的帧数
        	setPosition(screenOffset);
        }
        if (!mbTouchBubbles && mFrame >= 0) {
        	// The divisor is picked as 5 or 6 on each frame, so a bubble appears roughly every
        	// five or six frames.
        	if ((mFrame % (5 + mRandom.nextInt(2))) == 0) {
        		setNewBubble(mPosX, mPosY);
        	}
        }
        
        mVertexBuf.position(0);
        mTexBuf.position(0);
        mIndexBuf.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuf);// Location of the sprites points
		gl.glTexCoordPointer(2,GL10.GL_FLOAT, 0, mTexBuf);
		
		Bubble bubble = null;
		for (int i = 0; i < MAX_BUBBLE; ++i) {
			bubble = mBubbles[i];
			if (bubble != null && bubble.mbVisible) {
				bubble.animate();
				gl.glPushMatrix();
				gl.glTranslatef(bubble.x, bubble.y, 0);
				gl.glScalef(bubble.sx, bubble.sy, 1.0f);//  Draw the vertices as triangles
				gl.glDrawElements(GL10.GL_TRIANGLES, mnIndex, GL10.GL_UNSIGNED_SHORT, mIndexBuf);
				gl.glPopMatrix();
			}			
		}
	}
	
	public class Bubble {
		public float x = 0;
		public float y = 0;
		/**
		 * sx lies in [0.5, 1.5) and sy lies between half of sx and sx, so bubbles are slightly
		 * squashed.
		 */
		public float sx = mRandom.nextFloat() - 0.5f + 1;
		public float sy = sx * (1.0f - mRandom.nextFloat() * 0.5f);
		public boolean mbVisible = false;
		
		public void setPosition(float posX, float posY) {
			x = posX;
			y = posY;
			sx = mRandom.nextFloat() - 0.5f + 1;
			sy = sx * (1.0f - mRandom.nextFloat() * 0.5f);
			mbVisible = true;
		}
		
		public void animate() {
			if (mbVisible) {
				// Each frame a bubble drifts sideways by at most 0.015 and rises 0.06, so crossing
				// a frustum 10 high takes about 167 frames.
				x += (mRandom.nextFloat() - 0.5f) * mVelocityX;
				y += mVelocityY;
				float tall = (Aquarium.mFrustumHeight / 2);
				if (y > tall) {
					mbVisible = false;
				}
			}
		}
	}

}
