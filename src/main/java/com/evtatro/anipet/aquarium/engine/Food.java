/*
 * Models one food pellet that falls from the top edge toward a floor height and shrinks as it
 * falls. setPosition spawns it, animate moves it one step per call, checkEaten tests a fish
 * position against it, and draw renders it with the position and scale that animate last set. In
 * demo mode an eaten pellet rises instead of vanishing, and hasFood turns false when it reaches
 * the top edge.
 */
package com.evtatro.anipet.aquarium.engine;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Food extends Sprite {
    /**
     * Units per animate call; a positive value moves the pellet down because animate subtracts
     * velocity from y.
     */
    private static final float FOOD_DROP_SPEED = 0.075f;
    /**
     * Compared with the squared distance, so a fish within 0.1 units eats the pellet.
     */
    private static final float FOOD_EATEN_THRESHOLD = 0.01f;
    private static final float FOOD_NORMAL_START_SCALE = 0.75f;
    private static final float FOOD_START_SCALE = 1.0f;
    private static final float FOOD_END_SCALE = 0.5f;
    
    private float mPositionX = 0;
    private float mPositionY = 0;
    private float mVelocityX = 0;
    private float mVelocityY = FOOD_DROP_SPEED;
    private float mScale = FOOD_START_SCALE;
    public boolean mbFoodExist = false;
    private Random mRandom = null;
    
    public Food(Random random) {
        mRandom = random;
        createPolygon(0, 0, 64, 64, 32, 32, 64, 64, 1.0f, 0.0f);
        mFrame = 0;
    }
    
    /**
     * The y argument is not used: the pellet restarts at the top edge with full start scale and
     * falling speed.
     */
    public void setPosition(float x, float y) {        
        mPositionX = x;
        mPositionY = Aquarium.mFrustumHeight / 2.0f;
        mScale = FOOD_START_SCALE;
        mFrame = 0;
        mVelocityY = FOOD_DROP_SPEED;
        mbFoodExist = true;
    }
    
    public float getPositionX() {
        return mPositionX;
    }
    
    public float getPositionY() {
        return mPositionY;
    }

    /**
     * Predicts the height after time animate steps; if that passes the stop height for the current
     * direction, the current height is returned instead.
     */
    public float getFuturePositionY(float time) {
        float y = mPositionY - (mVelocityY * time);
        
        if (mVelocityY > 0) {
            float foodStopY = - Aquarium.mFrustumHeight * 31 / 80;
            if (y < foodStopY) {
                y = mPositionY;
            } 
        } else {
            float foodStopY = Aquarium.mFrustumHeight / 2.0f;
            if (y > foodStopY) {
                y = mPositionY;
            } 
        }
        
        return y;
    }
    
    public boolean checkEaten(float fishX, float fishY, boolean bDemoMode) {
        boolean bEaten = ((fishX - mPositionX)*(fishX - mPositionX) + ((fishY - mPositionY)*(fishY - mPositionY))) <= FOOD_EATEN_THRESHOLD;
        if (bEaten) {
            if (bDemoMode) {
                // Demo mode keeps the pellet and sends it back up at 1.5 times the drop speed.
                mVelocityY = -FOOD_DROP_SPEED * 1.5f;
            } else {
                mbFoodExist = false;
            }
        }
        return bEaten;
    }
    
    public boolean hasFood() {
        return mbFoodExist;
    }
    
    /**
     * A falling pellet stops at 31/80 of the frustum height below centre and stays there; a rising
     * one moves until the top edge, where it is removed. Always returns true.
     */
    public boolean animate(boolean bNormalFood) {
        if (mVelocityY > 0) {
            float foodStopY = - Aquarium.mFrustumHeight * 31 / 80;
            if (mPositionY > foodStopY) {
                mPositionY -= mVelocityY;
                mScale = getScale(bNormalFood);
            }
        } else {
            float foodStopY = Aquarium.mFrustumHeight / 2.0f;
            if (mPositionY < foodStopY) {
                mPositionY -= mVelocityY;
                mScale = getScale(bNormalFood);
            } else {
                mbFoodExist = false;
            }
        }
        return true;
    }
    
    public float getScale(boolean bNormalFood) {
        float startScale = FOOD_START_SCALE;
        
        if (bNormalFood) {
            startScale = FOOD_NORMAL_START_SCALE;
        }
        
        // Linear in y: the start scale at the top edge, FOOD_END_SCALE at the bottom edge. Normal
        // food at y = 0 gives 0.25 * -0.5 + 0.75 = 0.625.
        return ((startScale - FOOD_END_SCALE)/(Aquarium.mFrustumHeight) * (mPositionY - (Aquarium.mFrustumHeight/2.0f))) + (startScale);
    }
    
    @Override
    public void draw(GL10 gl) {
        // GL reads from each buffer's current position, so all three are rewound first.
        mVertexBuf.position(0);
        mTexBuf.position(0);
        mIndexBuf.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuf);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuf);

        gl.glPushMatrix();
        gl.glTranslatef(mPositionX, mPositionY, 0.0f);
        gl.glScalef(mScale, mScale, 1.0f);
        gl.glDrawElements(GL10.GL_TRIANGLES, mnIndex, GL10.GL_UNSIGNED_SHORT, mIndexBuf);
        gl.glPopMatrix();
    }
    
}
