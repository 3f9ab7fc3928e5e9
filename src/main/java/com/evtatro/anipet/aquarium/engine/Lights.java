/*
 * Draws ten light shafts hanging from the top edge and sways each one sideways. setNewLight spaces
 * the lights evenly across the width with heights that rise toward the middle; each Light keeps
 * its own frame counter and period, and draw advances every light one frame before drawing it.
 * setAnimationSpeed reassigns periods, so a higher speed gives a faster sway.
 */
package com.evtatro.anipet.aquarium.engine;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Lights extends Sprite {
    private static final int MAX_LIGHT = 10;
    private static final int PERIOD_FRAME = 10;
    
    public class Light {
        public float x = 0;
        public float y = 0;
        public float px = 0;
        public float py = 0;
        public float sx = 10;
        public float sy = 10;
        /**
         * Gives 10 to 19 frames; setNewLight replaces it through setPeriod right after
         * construction.
         */
        private int mPeriod1 = (int)((mRandom.nextFloat() + 1f) * PERIOD_FRAME);
        private int mPeriod3 = mPeriod1 * 3;
        private int mPeriod = mPeriod1 * 4;
        private int mFrame = 0;
        
        public Light() {
        }
        
        public void setPosition(float posX, float posY, float scaleX, float scaleY) {
            px = posX;
            py = posY;
            sx = scaleX;
            sy = scaleY;
            x = px;
            y = py;
        }
        
        public void setPeriod(int period) {
            mPeriod1 = period;
            mPeriod3 = mPeriod1 * 3;
            mPeriod = mPeriod1 * 4;            
            // A random start frame keeps the lights from swaying in step; x is reset so the sway
            // starts from the home position.
            mFrame = mRandom.nextInt(mPeriod);
            x = px;
        }
        
        public void animate() {
            mFrame++;
            // mPeriod1 is a quarter of the cycle: x moves right in the first and last quarter and
            // left in the middle half, ending where it began. With period 10 it moves right on
            // frames 0-9 and 30-39 and left on 10-29.
            int frame = mFrame % mPeriod;
            if (frame < mPeriod1 || frame >= mPeriod3) {
                x += mLightMoveStep;
            } else {
                x -= mLightMoveStep;
            }
        }
    }
    
    private Light[] mLights = null;
    private float mLightMoveStep = 0;
    /**
     * Static, so the last speed set is shared by every instance.
     */
    public static int mAnimationSpeed = 5;
    private Random mRandom = null;

    public Lights(Random random) {
        // The pivot is the top centre of a 64 by 128 pixel region, so each shaft hangs down from
        // its position before its own scale stretches it.
        createPolygon(0, 0, 64, 128, 32, 0, 128, 128, 2.0f, 0.0f);
        mRandom = random;
        mLights = null;
        mFrame = 0;
        setNewLight();
        // Set after setNewLight; only Light.animate reads it, and draw calls that later.
        mLightMoveStep = (Aquarium.mFrustumWidth / (MAX_LIGHT+1)) / PERIOD_FRAME;
    }
    
    private void setNewLight() {
        if (mLights == null) {
            mLights = new Light[MAX_LIGHT];
            if (mLights == null) {
                return;
            }
        }
        
        // Ten lights at w/11 spacing leave one gap at each edge.
        float dx = Aquarium.mFrustumWidth / (MAX_LIGHT + 1);
        float x = -Aquarium.mFrustumWidth / 2 + dx;
        float y = Aquarium.mFrustumHeight / 2.0f;
        float dsy = 1f;
        float sx = 2f;
        float sy = 4f;
        int period = PERIOD_FRAME;
        
        Light light = null;
        for (int i = 0; i < MAX_LIGHT; i++) {
            light = mLights[i];
            if (light == null) {
                mLights[i] = new Light();
                light = mLights[i];
            }
            // Periods alternate between two values one frame apart, so neighbouring lights drift
            // out of phase.
            light.setPeriod(period + (i % 2));
            light.setPosition(x, y, sx, sy);
            x += dx;
            sx = 2f + mRandom.nextFloat() * 0.5f;
            // Heights across the ten lights come out as 4, 5, 6, 7, 8, 9, 8, 7, 6, 5, since dsy
            // flips sign after the fifth light.
            sy += dsy;
            if (i == (MAX_LIGHT / 2 - 1)) {
                dsy = -dsy;
            }
        }
    }
    
    public void setAnimationSpeed(int speed) {
        mAnimationSpeed = speed;
        
        // Speed 5 gives a quarter-period of 20, so lights alternate 20 and 21 frames.
        int period = (15 - mAnimationSpeed) * 2;
        Light light = null;
        for (int i = 0; i < MAX_LIGHT; i++) {
            light = mLights[i];
            if (light != null) {
                light.setPeriod(period + (i % 2));
            }
        }
    }
    
    public void draw(GL10 gl, float offset) {
        if (mLights == null) {
            return;
        }
        
        mVertexBuf.position(0);
        mTexBuf.position(0);
        mIndexBuf.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuf);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuf);
        
        Light light = null;
        for (int i = 0; i < MAX_LIGHT; i++)
        {
            light = mLights[i];
            if (light != null) {
                // Animation advances once per draw call, so sway speed follows the frame rate.
                light.animate();
                gl.glPushMatrix();
                gl.glTranslatef(light.x + offset, light.y, 0.0f);
                gl.glScalef(light.sx, light.sy, 1.0f);
                gl.glDrawElements(GL10.GL_TRIANGLES, mnIndex, GL10.GL_UNSIGNED_SHORT, mIndexBuf);
                gl.glPopMatrix();
            }
        }        
    }
}
