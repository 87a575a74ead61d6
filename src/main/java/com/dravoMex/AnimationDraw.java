/*
 * Plays an array of bitmaps at a position that can change, moving to the next frame when more than
 * duration milliseconds pass between nextFrame calls. Callers draw each returned bitmap at getX
 * and getY, and a null return means a non-repeating animation has finished.
 */
package com.dravoMex;

import android.graphics.Bitmap;

import java.util.Date;

public class AnimationDraw {

	protected float x;
	protected float y;
	protected Bitmap[] bitmaps;
	protected long duration;
	protected boolean repeat;
	/**
	 * Stays null until the first nextFrame call and again after each repeat wraps around;
	 * otherwise it holds the millisecond time of the last frame change.
	 */
	protected Long lastBitmapTime;
	protected int step;
	protected int type;
	
	public AnimationDraw(float x, float y, Bitmap[] bitmaps, long duration, boolean repeat, int type)
	{
		this.x=x;
		this.y=y;
		this.bitmaps=bitmaps;
		this.duration=duration;
		this.repeat=repeat;
		this.type = type;
		lastBitmapTime=null;
		step=0;
	}
	/**
	 * Wraps one bitmap and always repeats, so nextFrame never returns null here.
	 */
	public AnimationDraw(float x, float y, Bitmap bitmap, long duration, int type) {
		
		Bitmap[] bitmaps = new Bitmap[1];
		bitmaps[0] = bitmap;
		this.x=x;
		this.y=y;
		this.bitmaps=bitmaps;
		this.duration=duration;
		this.repeat=true;
		this.type = type;
		lastBitmapTime=null;
		step=0;
	}
	
	public Bitmap nextFrame()
	{
		Bitmap result;
		if(step>=bitmaps.length){
			if(repeat==false)						//If we get past first cycle and we don't need to repeat again
				return null;
			else
				lastBitmapTime=null;
		}
		if(lastBitmapTime==null)					//Initialize if first iteration
		{	
			lastBitmapTime=(new Date()).getTime();
			step=0;
			result=bitmaps[step];
		}
		else
		{
			long nowTime = System.currentTimeMillis();
			if((nowTime-lastBitmapTime)>duration)	//Update animation frame
			{
				// Types 6-9 move the effect 4 pixels up, down, left or right per frame
				if(type == 6){
					this.y = this.y - 4;
				}else if(type == 7){
					this.y = this.y + 4;
				}else if(type == 8){
					this.x = this.x - 4;
				}else if(type == 9){
					this.x = this.x + 4;
				}
				lastBitmapTime=nowTime;
				// Returns the frame at step and then advances it. With 3 bitmaps, step reaches 3
				// after three advances, so the next call ends or restarts the animation.
				result=bitmaps[step++];
			}
			else{
				result=bitmaps[step];				//No need to update frame just redraw
				
			}
		}
			
		return result;
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}	
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setX(float x){
		this.x = x;
	}
	
	public void setY(float y){
		this.y = y;
	}
}
