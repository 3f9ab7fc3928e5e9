/*
 * Draws a home icon near the top-left corner with the account token count printed beside it, and
 * hit-tests that area. The token count lives in static fields shared by every instance:
 * setNeedUpdateToken marks it stale and the next draw reloads it from FishKeeping before printing.
 * Digits come from a single digit sprite whose texture coordinates are rewritten for each digit.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class Home extends Sprite {
    private Context mContext = null;
    private Sprite mNumber = null;
    /**
     * Pixel rectangle of digit 0 in the texture; the other digits follow in a grid five wide, see
     * drawNumber.
     */
    private int mNumberU0 = 384;
    private int mNumberV0 = 228;
    private int mNumberWidth = 20;
    private int mNumberHeight = 28;
    private int mNumberTextureWidth = 512;
    private int mNumberTextureHeight = 256;
    private float mPositionX = 0;
    private float mPositionY = 0;
    /**
     * Half the hit box height in world units.
     */
    private float mHalfSize = 0.5f;
    
    private static final float OFFSET_SCALE = 2.5f;
    
    /**
     * Static, so one setNeedUpdateToken call reaches every instance; starting true makes the first
     * draw load the value.
     */
    private static boolean mbNeedUpdateToken = true;
    public static int mTokenValue = 0;

    public Home(Context context) {
        mContext = context;
        createPolygon(384, 164, 44, 36, 22, 18, 512, 256, 4.0f, 0.0f);
        mPositionX = -Aquarium.mFrustumWidth / 2.0f * 0.8f;
        mPositionY = Aquarium.mFrustumHeight / 2.0f * 0.8f;
        mNumber = new Sprite();
        mNumber.createPolygon(mNumberU0, mNumberV0, mNumberWidth, mNumberHeight, mNumberWidth/2, mNumberHeight/2, mNumberTextureWidth, mNumberTextureHeight, 4.0f, 0.0f);
    }
    
    public static void setNeedUpdateToken(boolean bNeedUpdateToken) {
        mbNeedUpdateToken = bNeedUpdateToken;
    }
    
    /**
     * Keeps the icon 80 percent of the way to the left edge; in landscape it sits 60 percent of
     * the way up instead of 80.
     */
    public void setFrustumSize(float frustumWidth, float frustumHeight) {
        mPositionX = -frustumWidth / 2.0f * 0.8f;
        
        if (frustumWidth > frustumHeight) {
            mPositionY = frustumHeight / 2.0f * 0.6f;
        } else {
            mPositionY = frustumHeight / 2.0f * 0.8f;
        }
    }
    
    public void setPosition(float x, float y) {
        mPositionX = x;
        mPositionY = y;
    }
    
    public float getPositionX() {
        return mPositionX;
    }
    
    public float getPositionY() {
        return mPositionY;
    }
    
    public boolean contains(float x, float y) {
        // The box reaches three half-sizes right of the icon centre but one to the left, so taps
        // on the printed digits also count.
        return (x >= (mPositionX - mHalfSize)) && (x <= (mPositionX + 3 *mHalfSize)) && (y >= (mPositionY - mHalfSize)) && (y <= (mPositionY + mHalfSize));
    }

    public void draw(GL10 gl, float offset) {
        mVertexBuf.position(0);
        mTexBuf.position(0);
        mIndexBuf.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuf);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuf);

        gl.glPushMatrix();
        // offset shifts only x; this pushed matrix stays in effect for the digits and is popped
        // after the last one.
        gl.glTranslatef(mPositionX + offset, mPositionY, 0.0f);
        gl.glDrawElements(GL10.GL_TRIANGLES, mnIndex, GL10.GL_UNSIGNED_SHORT, mIndexBuf);
        
        // Draw Number
        if (mbNeedUpdateToken) {
            mbNeedUpdateToken = false;
            mTokenValue = FishKeeping.getAccountToken(mContext);
        }

        // Moves from the icon to the first digit position.
        gl.glTranslatef(0.55f, 0.0f, 0.0f);
        
        // Step between digits: 20 / 4 / 16 = 0.3125 units.
        float startX = (mNumberWidth / 4.0f) / 16.0f;
        // Once any digit is drawn every lower place is drawn too, so leading zeros are skipped but
        // inner zeros kept: 307 draws 3, 0, 7.
        boolean bDrawSecondDigit = false;
        
        int tokenValue = mTokenValue;
        int number = 0;
        
        number = tokenValue / 10000;
        tokenValue = tokenValue - (number * 10000);
        if (number > 0) {
            drawNumber(gl, number);
            gl.glTranslatef(startX, 0.0f, 0.0f);
            bDrawSecondDigit = true;
        }

        number = tokenValue / 1000;
        tokenValue = tokenValue - (number * 1000);
        if (number > 0 || bDrawSecondDigit) {
            drawNumber(gl, number);
            gl.glTranslatef(startX, 0.0f, 0.0f);
            bDrawSecondDigit = true;
        }

        number = tokenValue / 100;
        tokenValue = tokenValue - (number * 100);
        if (number > 0 || bDrawSecondDigit) {
            drawNumber(gl, number);
            gl.glTranslatef(startX, 0.0f, 0.0f);
            bDrawSecondDigit = true;
        }

        number = tokenValue / 10;
        tokenValue = tokenValue - (number * 10);
        if (number > 0 || bDrawSecondDigit) {
            drawNumber(gl, number);
            gl.glTranslatef(startX, 0.0f, 0.0f);
        }

        // The ones digit is always drawn, so a value of 0 prints a single 0.
        number = tokenValue;
        drawNumber(gl, number);
        
        gl.glPopMatrix();
    }
    
    private void drawNumber(GL10 gl, int number) {
        // Digit 7 gives column 2, row 1, so its rectangle starts at u0 = 384 + 40 = 424 and v0 =
        // 228 - 28 = 200.
        int x = number % 5;
        int y = number / 5;
        int u0 = mNumberU0 + x * mNumberWidth;
        int v0 = mNumberV0 - y * mNumberHeight;

        float iTextureWidth = 1.0f / mNumberTextureWidth;
        float iTextureHeight = 1.0f / mNumberTextureHeight;
        float u = u0 * iTextureWidth;
        float u1 = u + (mNumberWidth * iTextureWidth);
        float v = v0 * iTextureHeight;
        float v1 = v + (mNumberHeight * iTextureHeight);
        // Corners are written in createPolygon's order: top left, bottom left, top right, bottom
        // right.
        mNumber.mTexBuf.position(0);
        mNumber.mTexBuf.put(u);
        mNumber.mTexBuf.put(v);
        mNumber.mTexBuf.put(u);
        mNumber.mTexBuf.put(v1);
        mNumber.mTexBuf.put(u1);
        mNumber.mTexBuf.put(v);
        mNumber.mTexBuf.put(u1);
        mNumber.mTexBuf.put(v1);
        // drawDirect uses the current matrix, so each digit lands where the last translation left
        // it.
        mNumber.drawDirect(gl);
    }
}
