/*
 * Factories for a 400 ms fade-out and 1000 ms horizontal slide-in and slide-out animations on
 * LinearLayout panels. Each animation's listener sets the panel's visibility so that it stays
 * hidden or shown once the motion ends. m_bEndFlag is a static flag shared by every panel: the
 * fade-out and slide-out set it false while they run and true when they end, and the slide-in
 * leaves it alone.
 */
package com.dorvilio.frii.player.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class _VingAnimation {
	/**
	 * True when no fade-out or slide-out is running; with several panels animating, the last start
	 * or end wins.
	 */
	public static boolean m_bEndFlag = true;
	
	//fade out animation 효과를 만드는 method
	public static AlphaAnimation _VingFadeoutAnimation(final LinearLayout lineout){
		AlphaAnimation fadeOutAni	= new AlphaAnimation(1,(float) 0.0);
		fadeOutAni.setDuration(400);
		fadeOutAni.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				m_bEndFlag	= false;

			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				// Hiding at the end stops the faded panel from snapping back to full opacity,
				// because the animation does not keep its final state.
				if(lineout.getVisibility()==View.VISIBLE)
					lineout.setVisibility(View.INVISIBLE);
				m_bEndFlag	= true;
			}
		});
		return fadeOutAni;
	}
	
	public static TranslateAnimation _VingTransInAnimation(final LinearLayout lineout){
		// Offsets are fractions of the parent width: 1.0 to 0.0 moves the panel from one parent
		// width to the right into place, e.g. from 720 px to 0 in a 720 px wide parent.
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		trans.setDuration(1000);
		trans.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				// Making the panel visible at the start lets the slide be seen.
				if(lineout.getVisibility()!=View.VISIBLE)
					lineout.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {}

		});

		return trans;		
	}
	
	public static TranslateAnimation _VingTransOutAnimation(final LinearLayout lineout){
		// Moves the panel from its place to one parent width left; onAnimationEnd then hides it.
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		trans.setDuration(1000);
		trans.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				m_bEndFlag	= false;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if(lineout.getVisibility()==View.VISIBLE)
					lineout.setVisibility(View.INVISIBLE);
				m_bEndFlag	= true;
			}
		});

		return trans;
	}
	

}
