/*
 * Draws an image through a Matrix, fits and centres it on every measure, and reports whether it
 * can still scroll horizontally. A TouchListener and a TouchScaleListener are built around this
 * view and handle touches and pinch gestures. The image size comes from the bitmap setters, so a
 * bitmap must be set before measuring for the fit scale to be finite. canScrollHorizontally reads
 * the matrix translation together with the zoom and content width worked out in onMeasure.
 */
package com.mivorio.dev86290.app246546;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView
{
	Matrix m_matrix = new Matrix();

	/**
	 * Holds a TouchListener mode constant, starting at NONE.
	 */
	int m_mode = TouchListener.NONE;
	
	float m_minZoom = 1.0f;
	float m_maxZoom = 3.0f;	
	float m_offsetY;
	float m_offsetX;
	float m_imageWidth, m_imageHeight;
	float m_contentWidth, m_contentHeight;
	float m_minTranslateX, m_minTranslateY;
	float m_viewWidth, m_viewHeight;

	Context m_context;

	PointF m_last = new PointF();
	PointF m_start = new PointF();
	float m_currentZoom =  1.0f;
	
	ScaleGestureDetector m_scaleDetector;
	/**
	 * Reused buffer for the nine matrix values, filled on each scroll check.
	 */
	float[] m_matrixValues;
	
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	    super.setClickable(true);
	    
	    m_context = context;
	    m_scaleDetector = new ScaleGestureDetector(context, new TouchScaleListener(this));
	    
		// This translation lasts only until onMeasure replaces the matrix with a fit scale.
		m_matrix.setTranslate(1f, 1f);
		m_matrixValues = new float[9];
		setImageMatrix(m_matrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new TouchListener(this));  
	}
	
	@Override
	public boolean canScrollHorizontally(int direction)
	{
		boolean bCanScroll = false;
				
		m_matrix.getValues(m_matrixValues);
				
		float matrixTranslateX = Math.abs(m_matrixValues[Matrix.MTRANS_X]);		
		// Scaled content width, e.g. 400 px of content at zoom 2 gives 800.
		float contentWidth = Math.round(m_contentWidth * m_currentZoom);
		// content narrower than the view cannot scroll
		bCanScroll = !(contentWidth < m_viewWidth); 
		
		// no scrolling past the left or right border
		bCanScroll = bCanScroll && !(matrixTranslateX - direction <= 0f); 
		// With view 500, content 800, translate 100 and direction 1: 99 > 0 and 599 < 800, so
		// scrolling is allowed.
		bCanScroll = bCanScroll && !(matrixTranslateX + m_viewWidth - direction >= contentWidth);
		
		return bCanScroll;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        m_viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        m_viewHeight = MeasureSpec.getSize(heightMeasureSpec);
      
        // Set the startscale
        float scaleX =  m_viewWidth / m_imageWidth;
        float scaleY =  m_viewHeight / m_imageHeight;
        // The smaller ratio fits the whole image, e.g. a 1000x500 image in a 500x500 view gives
        // 0.5 and 1.0, so 0.5.
        float scale = Math.min(scaleX, scaleY);
        
        m_matrix.setScale(scale, scale);
		setImageMatrix(m_matrix);
		// Each measure resets the zoom to 1, undoing any earlier zoom.
		m_currentZoom = 1;

        // Center the image    	
		m_offsetY = m_viewHeight - (m_imageHeight*scale);
		// Free space split in half centres the image; in the example, Y gives (500 - 250) / 2 =
		// 125 and X gives 0.
		m_offsetX = m_viewWidth - (m_imageWidth*scale);
		m_offsetY /= 2;
		m_offsetX /= 2;  
        
		// Update m_matrix with offsets for correct scroll-size
		m_matrix.postTranslate(m_offsetX, m_offsetY);
		
		// Equals the scaled image size, 500 by 250 in the example.
		m_contentWidth = m_viewWidth - (2 * m_offsetX);
		m_contentHeight = m_viewHeight - (2 * m_offsetY);
		
		// Set the right and bottom borders
		m_minTranslateX = m_viewWidth * m_currentZoom - m_viewWidth - (2 * m_offsetX) * m_currentZoom;
		// At zoom 1 this is minus twice the offset, e.g. -250 for Y and 0 for X.
		m_minTranslateY = m_viewHeight * m_currentZoom - m_viewHeight - (2 * m_offsetY) * m_currentZoom;

        // Apply the scaled and centered matrix
        setImageMatrix(m_matrix);
		
    }

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
        // A null bitmap keeps the previous image size.
        if(bm != null)
        {
        	m_imageWidth = bm.getWidth();
        	m_imageHeight = bm.getHeight();
        }
	}
	
	@Override
	public void setImageDrawable(Drawable d)
	{
		super.setImageDrawable(d);
		// Only a BitmapDrawable updates the stored size; other drawables keep the old values.
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bmd = (BitmapDrawable)d;
	        if(bmd.getBitmap() != null)
	        {
	        	m_imageWidth = bmd.getBitmap().getWidth();
	        	m_imageHeight = bmd.getBitmap().getHeight();
	        }
		}
	}
	
	@Override
	public void setImageResource(int resId)
	{		
		setMaxZoom(0.1f);
		super.setImageResource(resId);
		// Passes the loaded drawable back through setImageDrawable so a bitmap's size is recorded
		// for the next measure.
		setImageDrawable(getDrawable());
	}
	
   public void setMaxZoom(float maxZoom) {
        m_maxZoom = maxZoom;
    }
   
	
}
