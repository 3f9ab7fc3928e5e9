package com.evtatro.anipet.aquarium.engine;

import android.content.Context;

import com.evtatro.anipet.aquarium.engine.DatabaseHelper.FishRecord;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The pet fish: swims between random targets on screen, chases and eats food, and keeps its
 * energy, size and counts in its database row.
 */
public class aniPetFish extends Sprite {
	/**
	 * Speeds are world units a frame.
	 */
	private static final float SWIM_SPEED = 0.05f;
	private static final float DART_SPEED = 0.2f;
	private static final float MARGIN = 0.5f;
	// The quad is 128 x 64 pixels at scale 2.0: 1 by 0.5 units at size 1.
	private static final float HALF_WIDTH = 0.5f;
	private static final float HALF_HEIGHT = 0.25f;
	private static final float DAY_MILLIS = 24 * 60 * 60 * 1000f;
	private static final float FEEDING_LINE = 0.5f;
	private static final float FOOD_ENERGY = 0.25f;
	private static final float GROWTH_PER_DAY = 0.1f;
	private static final float MAX_SIZE = 2.0f;

	public boolean mbNeedFeeding = false;
	public Food mFood = null;
	float mPositionX = 0;
	float mPositionY = 0;
	private float mTargetX = 0;
	private float mTargetY = 0;
	private float mSpeed = SWIM_SPEED;
	private float mScreenOffset = 0;
	private boolean mbFacingLeft = false;
	private FishRecord mRecord = new FishRecord();
	private Context mContext = null;
	private Random mRandom = null;

	public aniPetFish(Context context, Random random) {
		mContext = context;
		mRandom = random;
		updateFromDatabase();
		createPolygon(0, 0, 128, 64, 64, 32, 128, 64, 2.0f, 0.0f);
		// The first target becomes the starting place and the second the first place to swim to,
		// both within the frustum as it is at construction.
		setNewTarget(getLeft(), getRight());
		mPositionX = mTargetX;
		mPositionY = mTargetY;
		setNewTarget(getLeft(), getRight());
	}

	private float getLeft() {
		return mScreenOffset - Aquarium.mFrustumWidth / 2 + MARGIN;
	}

	private float getRight() {
		return mScreenOffset + Aquarium.mFrustumWidth / 2 - MARGIN;
	}

	// y lies between the pellets' bottom stop line and the top less the margin.
	private void setNewTarget(float left, float right) {
		// With a frustum height of 10 the bottom is -3.875 and the top 4.5.
		float bottom = -Aquarium.mFrustumHeight * 31 / 80;
		float top = Aquarium.mFrustumHeight / 2 - MARGIN;
		mTargetX = left + (right - left) * mRandom.nextFloat();
		mTargetY = bottom + (top - bottom) * mRandom.nextFloat();
	}

	public void setSeekingFood(Food food) {
		mFood = food;
	}

	public void draw(GL10 gl, float screenOffset) {
		mScreenOffset = screenOffset;
		swim();

		gl.glPushMatrix();
		gl.glTranslatef(mPositionX, mPositionY, 0.0f);
		gl.glScalef(mbFacingLeft ? -mRecord.size : mRecord.size, mRecord.size, 1.0f);
		drawDirect(gl);
		gl.glPopMatrix();
	}

	/**
	 * One step toward the target; while there is food the target is where the pellet will be when
	 * the fish gets there, and a step that would pass the target ends on it.
	 */
	private void swim() {
		if (mFood != null && !mFood.hasFood())
			mFood = null;
		if (mFood != null) {
			float dx = mFood.getPositionX() - mPositionX;
			float dy = mFood.getPositionY() - mPositionY;
			mTargetX = mFood.getPositionX();
			// The pellet's future y is taken after distance / speed frames, the time the fish
			// needs to get there.
			mTargetY = mFood.getFuturePositionY((float)Math.sqrt(dx * dx + dy * dy) / mSpeed);
		}

		float dx = mTargetX - mPositionX;
		float dy = mTargetY - mPositionY;
		float distance = (float)Math.sqrt(dx * dx + dy * dy);
		// A purely vertical step keeps the fish facing the way it was.
		if (dx != 0)
			mbFacingLeft = dx < 0;
		if (distance <= mSpeed) {
			mPositionX = mTargetX;
			mPositionY = mTargetY;
			// While chasing food the fish waits on the target, and its speed is not reset.
			if (mFood == null) {
				mSpeed = SWIM_SPEED;
				setNewTarget(getLeft(), getRight());
			}
		} else {
			mPositionX += dx / distance * mSpeed;
			mPositionY += dy / distance * mSpeed;
		}

		if (mFood != null && mFood.checkEaten(mPositionX, mPositionY, false)) {
			mRecord.food += 1;
			// Energy is capped at 1.0; 0.3 goes to 0.55.
			mRecord.energy = Math.min(1.0f, mRecord.energy + FOOD_ENERGY);
			mbNeedFeeding = mRecord.energy < FEEDING_LINE;
			mRecord.updateTime = System.currentTimeMillis();
			DatabaseHelper.setRecord(mContext, mRecord);
			mFood = null;
		}
	}

	/**
	 * True when the point lies on the fish as drawn; the fish then darts to a target on the far
	 * side from the touch.
	 */
	public boolean touchFish(float x, float y) {
		// The hit box scales with size: at size 1 it is 1 by 0.5 units around the centre.
		if (Math.abs(x - mPositionX) > HALF_WIDTH * mRecord.size
				|| Math.abs(y - mPositionY) > HALF_HEIGHT * mRecord.size)
			return false;
		mRecord.touchCount += 1;
		DatabaseHelper.setRecord(mContext, mRecord);
		mSpeed = DART_SPEED;
		// A touch at or left of the centre sends the fish between its centre and the right edge.
		if (x <= mPositionX)
			setNewTarget(mPositionX, getRight());
		else
			setNewTarget(getLeft(), mPositionX);
		return true;
	}

	public void updatePreference(Context context) {

	}

	/**
	 * Energy drains from full to empty in a day; the fish grows for the part of that time its
	 * energy stays above the feeding line.
	 */
	public void updateFishGrowth() {
		long now = System.currentTimeMillis();
		// A stored time in the future counts as no time passed.
		float days = Math.max(0, now - mRecord.updateTime) / DAY_MILLIS;
		// Full energy after 6 hours (0.25 day) gives 0.25 fed days, +0.025 size and 0.75 energy;
		// after 30 hours, 0.5 fed days, +0.05 size and 0 energy.
		float fedDays = Math.min(days, Math.max(0, mRecord.energy - FEEDING_LINE));
		mRecord.energy = Math.max(0, mRecord.energy - days);
		// A size at or over MAX_SIZE is left as it is.
		if (mRecord.size < MAX_SIZE)
			mRecord.size = Math.min(MAX_SIZE, mRecord.size + fedDays * GROWTH_PER_DAY);
		mbNeedFeeding = mRecord.energy < FEEDING_LINE;
		// The clock moves on even when nothing changed, so the same time is never counted twice.
		mRecord.updateTime = now;
		DatabaseHelper.setRecord(mContext, mRecord);
	}

	public void updateFromDatabase() {
		// The result is ignored: a missing row leaves the cleared record.
		DatabaseHelper.getRecord(mContext, mRecord, FishKeeping.FISH_ID);
		mbNeedFeeding = mRecord.energy < FEEDING_LINE;
	}
}
