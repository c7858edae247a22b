/*
 * Shows or hides this panel, optionally with an animation, and keeps its open state across
 * instance-state saving. Opening pins the panel to the bottom of a RelativeLayout parent, makes it
 * visible and slides it up into place. Closing slides it down and fades it at once, and an
 * animation listener is attached to that slide. The open flag is written into a SavedState parcel
 * and restored without animation.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout 
{   
    /**
     * Slide length in milliseconds, 300 unless the duration attribute in XML sets another value.
     */
    private int duration=300;
    private boolean isOpen=false;      
    private Animation fadeAnimation=null;
    
    public SlidingPanel(Context context, AttributeSet attrs) 
    { 
        super(context, attrs);            
           
        // The styled attributes must be recycled once read, so the duration is copied out first.
        TypedArray sliderAttrs = context.obtainStyledAttributes(attrs, StyleableAttributes.SlidingPanel, 0, 0);        
        duration  = sliderAttrs.getInt(R.styleable.SlidingPanel_duration, 300); // default Duration 300 ms   
        sliderAttrs.recycle();
        
        // fade animation played together with the hide slide
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    } 
     
    /**
     * Attached only to the hide slide, never to the show slide, and built around this panel.
     */
    Animation.AnimationListener animationListener = new HideAnimationListener(this); 
    
    final public void setOpen(boolean bOpen, boolean bAnimate)
    {        	
    	// A request for the state the panel is already in does nothing, so a repeated call never
    	// restarts a running animation.
    	if( bOpen != isOpen )
    	{	    	 
    		Rect visibleRect = new Rect();
    		// This is false when no part of the panel is on screen, and then closing skips the
    		// animation.
    		boolean bVisible = getLocalVisibleRect(visibleRect);
    		
			Animation slideAnimation = null;
		
			// Animation Set
			AnimationSet animSet = new AnimationSet(true);
			
            // The flag changes before any animation starts, so isOpen reports the target state
            // while the panel is still moving.
            isOpen = bOpen;
            if( isOpen )
            {	
            	// align to the bottom of the parent
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            	this.setLayoutParams(params);
            	
            	// show panel, otherwise the sliding animation is not visible
            	this.setVisibility(View.VISIBLE);
            	
            	if( bAnimate )
            	{
            		// Starts one panel height below the final spot, e.g. a 200 px tall panel
            		// begins 200 px down and rises to 0.
            		slideAnimation = new TranslateAnimation(0,0, this.getHeight(), 0); 
            	}
            }
            else
            { 
            	// The hide slide and fade run only if animation is requested and part of the panel
            	// is visible; otherwise the panel goes GONE at once.
            	if( bAnimate && bVisible )
            	{
            		// hide panel below screen
            		slideAnimation = new TranslateAnimation(0,0,0,this.getHeight());
            		
            		// Animation Listener, will be called if animation finishes
            		slideAnimation.setAnimationListener(animationListener);
            		
		            // Fade out animation
		            animSet.addAnimation(fadeAnimation);               
            		
            	}
            	else
            	{
            		// not visible or animation disabled....no animation!
            		this.setVisibility(View.GONE);
            	}
            }
			               
            // slideAnimation stays null when animation is off or a hidden panel is closed, so no
            // set is started then, even if the fade was added.
            if( bAnimate && slideAnimation != null )
            {        	
	            // Add slide animation
	            animSet.addAnimation(slideAnimation);
	            // set AnimationSet Properties           
	            animSet.setDuration(duration);
	    		// The set's duration and accelerating interpolator apply to both the fade and the
	    		// slide.
	    		animSet.setInterpolator(new AccelerateInterpolator(1.0f));
	    		
	    		this.startAnimation(animSet);	    		
            }
    	}
    } 

    @Override
    protected Parcelable onSaveInstanceState()
    {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Stored as 1 or 0 because SavedState parcels the flag as an int.
        state.isOpen = isOpen ? 1 : 0;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // A saved closed state does nothing if the panel is already closed, since setOpen ignores
        // unchanged states.
        setOpen(savedState.isOpen != 0, false);
    }

    /**
     * The int must be read in the same order it is written, right after the parent state.
     */
    static class SavedState extends View.BaseSavedState
    {
        int isOpen;

        SavedState(Parcel in)
        {
            super(in);
            isOpen  = in.readInt();
        }

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(isOpen);
        }

        /**
         * Lets the framework rebuild SavedState from a Parcel when state is restored.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    }
}
