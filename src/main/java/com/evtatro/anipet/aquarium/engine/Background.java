/*
 * Builds the background as one fixed textured quad, and animate leaves it unchanged.
 */
package com.evtatro.anipet.aquarium.engine;

import android.graphics.Rect;

public class Background extends Sprite {
	
	public void create(float frustumWidth, float frustumHeight,
    		int textureWidth, int textureHeight, float zPos) {
		// With the default 6 by 10 frustum the quad spans x from -6 to 6 and y from -5 to 5, and a
		// landscape 10 by 6 frustum swaps roles to give the same quad.
		float vw = frustumWidth;
		float vh = frustumHeight / 2;
		if (frustumWidth > frustumHeight) {
			vw = frustumHeight;
			vh = frustumWidth / 2;
		}
		float tl = 0.0f;
		float tt = 0.0f;
		float tr = 1.0f;
		float tb = 1.0f;
		
		// Rewinding the buffers lets repeated calls overwrite the corners, which are written
		// top-left, top-right, bottom-left, bottom-right with texture t 0 at the top.
		mVertexBuf.position(0); mTexBuf.position(0);
		mVertexBuf.put(-vw); 
		mVertexBuf.put(vh); 
		mVertexBuf.put(zPos); 
		mTexBuf.put(tl); 
		mTexBuf.put(tt);
		mVertexBuf.put(vw); 
		mVertexBuf.put(vh); 
		mVertexBuf.put(zPos); 
		mTexBuf.put(tr); 
		mTexBuf.put(tt);
		mVertexBuf.put(-vw); 
		mVertexBuf.put(-vh); 
		mVertexBuf.put(zPos); 
		mTexBuf.put(tl); 
		mTexBuf.put(tb);
		mVertexBuf.put(vw); 
		mVertexBuf.put(-vh); 
		mVertexBuf.put(zPos); 
		mTexBuf.put(tr); 
		mTexBuf.put(tb);
	}
	
	public boolean animate(Rect rect) {
		return true; 
	}
}
