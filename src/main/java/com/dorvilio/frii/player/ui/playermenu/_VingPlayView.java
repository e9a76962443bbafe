/*
 * SurfaceView for video. onMeasure records the view's size, and setSize uses it to size and center
 * the surface for a given video size. The flag picks the rule: 0 fits the whole video inside the
 * view, 1 keeps the video's own pixel size, and 2 fills the view and lets the video run past two
 * edges. setSize needs onMeasure to have run first, because until then the view size is 0 by 0.
 */
package com.dorvilio.frii.player.ui.playermenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class _VingPlayView extends SurfaceView{
	private int mHeight;
	private int mWidth;
	public int mVideoWidth;
	public int mVideoHeight;
	private Object get;
	public _VingPlayView(Context context) {
		super(context);
		initsurfaceView();
	}
	public _VingPlayView(Context context, AttributeSet attrs){
		this(context,attrs,0);
		initsurfaceView();
	}
	
	public _VingPlayView(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		initsurfaceView();
	}
	
	public void initsurfaceView(){
		mHeight	= 0;
		mWidth	= 0;
		mVideoWidth	= 0;
		mVideoHeight= 0;
	}
	/**
	 * Example with a 1280x720 view and a 640x480 video: 1280*480 > 720*640, so flag 0 gives w=960,
	 * h=720, x=160, y=0; flag 2 gives w=1280, h=960, x=0, y=-120; flag 1 gives 640x480 at x=320,
	 * y=120. Any other flag leaves all four values at 0.
	 */
	public void setSize(int width,int height,int flag){
		// Zero or negative video sizes return early, which also keeps the divisions below from
		// dividing by zero.
		if(!(width>0 && height>0))
			return;
		int x				=0;
		int y				=0;
		int w				= 0;
		int h				= 0; 
		switch(flag){
		case 0:
			Log.d("VingPlayer", "0");
			w					= 0;
			h					= 0; 
			// Comparing cross products compares aspect ratios in integers: true means the view is
			// wider than the video.
			if(mWidth*height>mHeight*width){
				x					= 0;
				y					= 0;
				h					= mHeight;
				w					= mHeight*width/height;
				x					= (mWidth-w)/2;
			}else{
				x					= 0;
				y					= 0;
				w					= mWidth;
				h					= mWidth*height/width;
				y					= (mHeight-h)/2;
			}
			break;
		case 1:
			Log.d("VingPlayer", "1");
			w					= width;
			h					= height;
			x					= 0;
			y					= 0;
			x					= (mWidth-w)/2;
			y					= (mHeight-h)/2;
			break;
		case 2:
			Log.d("VingPlayer", "2");
			w					= 0;
			h					= 0; 
			if(mWidth*height>mHeight*width){
				x					= 0;
				y					= 0;
				w					= mWidth;
				h					= mWidth*height/width;
				y					= (mHeight-h)/2;
				
			}else{
				x					= 0;
				y					= 0;
				h					= mHeight;
				w					= mHeight*width/height;
				x					= (mWidth-w)/2;
			}
			
			break;	
		}
		// The surface buffer, the measured size and the layout bounds all get w by h, and the
		// layout places the surface at x, y.
		getHolder().setFixedSize(w,h);
		setMeasuredDimension(w, h);
		layout(x, y, x+w, y+h);
		Log.d("VingPlayer","mWidth "+_VingPlayView.this.mWidth+" mHeight " + _VingPlayView.this.mHeight);
		Log.d("VingPlayer","x "+(x)+" y " + y+" w "+w+" h " + h);
		Log.d("VingPlayer", "SetSize()");
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("VingPlayer", "onMeasure");
		// getDefaultSize with 0 takes the size the parent offers, or 0 when the spec is
		// UNSPECIFIED.
		int width=getDefaultSize(0, widthMeasureSpec);
		int height=getDefaultSize(0, heightMeasureSpec);
		mWidth	= width;
		mHeight	= height;
		 setMeasuredDimension(width, height);
	
	}
}
