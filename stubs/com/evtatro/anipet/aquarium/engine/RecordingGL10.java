package com.evtatro.anipet.aquarium.engine;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU: a GL10 that draws nothing and records the texture bound, the place of
 * each glDrawElements (the translation that glLoadIdentity, glPushMatrix, glPopMatrix and
 * glTranslatef build; scaling is not followed) and hands out texture names for glGenTextures.
 */
public class RecordingGL10 implements InvocationHandler {
	public static class Draw {
		public final int mTexture;
		public final float mX;
		public final float mY;

		Draw(int texture, float x, float y) {
			mTexture = texture;
			mX = x;
			mY = y;
		}
	}

	public final GL10 mGL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);
	public final List<Draw> mDraws = new ArrayList<>();
	private final ArrayDeque<float[]> mStack = new ArrayDeque<>();
	private int mTexture = 0;
	private int mNextTexture = 1;
	private float mX = 0;
	private float mY = 0;

	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glLoadIdentity":
			mX = 0;
			mY = 0;
			break;
		case "glPushMatrix":
			mStack.push(new float[] { mX, mY });
			break;
		case "glPopMatrix":
			float[] top = mStack.pop();
			mX = top[0];
			mY = top[1];
			break;
		case "glTranslatef":
			mX += (Float)args[0];
			mY += (Float)args[1];
			break;
		case "glBindTexture":
			mTexture = (Integer)args[1];
			break;
		case "glGenTextures":
			for (int i = 0; i < (Integer)args[0]; i++)
				((int[])args[1])[(Integer)args[2] + i] = mNextTexture++;
			break;
		case "glDrawElements":
			mDraws.add(new Draw(mTexture, mX, mY));
			break;
		}
		// Every call gives null, so a method with an int result, such as glGetError, throws
		// NullPointerException, unlike GL10.
		return null;
	}
}
