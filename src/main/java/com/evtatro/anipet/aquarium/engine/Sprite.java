/*
 * Builds a textured strip of quads in native-order direct buffers for the OpenGL ES 1.x pipeline
 * and draws it. The constructor allocates buffers for nPolygon side-by-side quads and fills the
 * indices; createPolygon must then fill positions and texture coordinates from a pixel rectangle.
 * Subclasses reuse the buffers and either override draw or supply transform, which draw applies
 * inside a pushed matrix.
 */
package com.evtatro.anipet.aquarium.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
    /**
     * Pixels per unit at spriteScale 1; createPolygon divides by it.
     */
    static public final float SPRITE_SIZE_SCALE_BASE = 256.0f;
    
    protected FloatBuffer mVertexBuf = null;
    /**
     * Public so other code can rewrite texture coordinates between draws, as Home does per digit.
     */
    public FloatBuffer mTexBuf = null;
    protected ShortBuffer mIndexBuf = null;
    protected int mnPolygon = 1;
    protected int mnIndex = 6;
    protected int mFrame = 0;
  
    public Sprite(int nPolygon) {
        mnPolygon = nPolygon;
        mnIndex = (mnPolygon) * 6;

        // Quads share edges, so n quads need n + 1 columns of two vertices; one quad needs 4.
        int nVertex = (mnPolygon * 2) + 2; 
        ByteBuffer vbb = ByteBuffer.allocateDirect(nVertex * 3 * 4); // (nVertex * 3(x,y,z) * 4(size of float))
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuf = vbb.asFloatBuffer();

        ByteBuffer tbb = ByteBuffer.allocateDirect(nVertex * 2 * 4);   
        tbb.order(ByteOrder.nativeOrder());
        mTexBuf = tbb.asFloatBuffer();

        ByteBuffer ibb = ByteBuffer.allocateDirect(mnIndex * 1 * 2);
        ibb.order(ByteOrder.nativeOrder());
        mIndexBuf = ibb.asShortBuffer();

        short[] index = new short[6];
        // The first quad uses triangles 0,1,2 and 2,1,3; each later quad adds 2, so the second is
        // 2,3,4 and 4,3,5.
        index[1] = 1; index[2] = 2; index[3] = 2; index[4] = 1; index[5] = 3;

        for (int i = 0; i < mnPolygon; i++)         
        {    
            mIndexBuf.put(index);

            for (short j = 0; j < 6; j++)
            {
                index[j] += 2;
            }
        }        

        mFrame = 0;
    }
    
    public Sprite() {
        this(1);
    }
    
    /**
     * (u0, v0, w, h) is a pixel rectangle in a textureWidth by textureHeight texture, split into
     * mnPolygon equal columns; (cx, cy) is the pixel pivot placed at the origin. Each column
     * stores its top vertex then its bottom one, matching the indices.
     */
    public void createPolygon(int u0, int v0, int w, int h, int cx, int cy, int textureWidth, int textureHeight, float spriteScale, float z)
    {
        float iTextureWidth = 1.0f / textureWidth;
        float iTextureHeight = 1.0f / textureHeight;
        
        float u = u0 * iTextureWidth;
        float v = v0 * iTextureHeight;
        float tw = w * iTextureWidth;
        float th = h * iTextureHeight;
        float twn = tw / mnPolygon;
        
        mTexBuf.position(0);
        for (int i = 0; i <= mnPolygon; i++) {
            mTexBuf.put(u);        mTexBuf.put(v);
            mTexBuf.put(u);        mTexBuf.put(v + th);
            u += twn;
        }    
        
        // With spriteScale 4 one pixel is 4 / 256 = 1/64 unit, so a 44 pixel wide region spans
        // 0.6875 units.
        spriteScale = spriteScale / SPRITE_SIZE_SCALE_BASE;
        float vh = h * spriteScale;
        float vwn = w * spriteScale / mnPolygon;
        float x = -cx * spriteScale;
        // Vertices start cy pixels above the origin and run vh down, so the pivot row sits at y =
        // 0.
        float y = cy * spriteScale;
        
        mVertexBuf.position(0);
        for (int i = 0; i <= mnPolygon; i++) {
            mVertexBuf.put(x);         mVertexBuf.put(y);         mVertexBuf.put(z);   
            mVertexBuf.put(x);         mVertexBuf.put(y - vh);    mVertexBuf.put(z);    
            x += vwn;
        }        
    }

    public boolean animate() {
        return true;
    }

    public void draw(GL10 gl) {
        mVertexBuf.position(0); 
        mTexBuf.position(0); 
        mIndexBuf.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuf);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuf);
        
        gl.glPushMatrix();
        // Empty here; subclasses override it to position the sprite inside the pushed matrix.
        transform();
        gl.glDrawElements(GL10.GL_TRIANGLES, mnIndex, GL10.GL_UNSIGNED_SHORT, mIndexBuf);
        gl.glPopMatrix();
    }
    

    /**
     * Draws with whatever matrix is current, for callers that set their own transform.
     */
    public void drawDirect(GL10 gl)
    {
        mVertexBuf.position(0);
        mTexBuf.position(0);  
        mIndexBuf.position(0);
        
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuf);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuf);
        gl.glDrawElements(GL10.GL_TRIANGLES, mnIndex, GL10.GL_UNSIGNED_SHORT, mIndexBuf);    
    }

    public void transform()
    {
    }
    
    /**
     * Holds a position together with an angle.
     */
    public class fVector {
        float x, y, z;
        float angle;
        
        fVector() {
            this(0.0f, 0.0f, 0.0f, 0.0f);
        }
        
        fVector(float _x, float _y, float _z, float _angle) {
            set(_x, _y, _z, _angle);
        }
        
        public void set(float _x, float _y, float _z, float _angle) {
            x = _x; 
            y = _y; 
            z = _z; 
            angle = _angle;
        }
    }
}
