/*
 * Draws up to four drawables into a grid worked out from the current bounds on every draw. It
 * lends each drawable a temporary sub-rectangle and then restores that drawable's own bounds.
 * Alpha and colour filter are passed on to every drawable in the list.
 */
package com.lanletia.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four drawables in a grid: one fills the bounds, two take the left and right halves,
 * three or four take the quarters.
 */
public class MultiDrawable extends Drawable {
	
	private List<Drawable> mDrawables;
	
	public MultiDrawable(List<Drawable> drawables){
		mDrawables = drawables;
	}
	
	@Override
	public void draw(Canvas canvas){
		Rect b = getBounds();
		// Drawables beyond the fourth are never drawn.
		int n = Math.min(4, mDrawables.size());
		// Integer halves: a width of 101 gives two 50-pixel columns and leaves the last pixel
		// column empty.
		int halfW = b.width() / 2;
		int halfH = b.height() / 2;
		for (int i = 0; i < n; i++){
			Drawable d = mDrawables.get(i);
			Rect old = d.copyBounds();
			if (n == 1){
				d.setBounds(b);
			}else if (n == 2){
				d.setBounds(b.left + i * halfW, b.top, b.left + (i + 1) * halfW, b.bottom);
			}else{
				// With three drawables the cells are top-left, top-right and bottom-left, and the
				// bottom-right quarter stays empty.
				int col = i % 2;
				int row = i / 2;
				d.setBounds(b.left + col * halfW, b.top + row * halfH, b.left + (col + 1) * halfW, b.top + (row + 1) * halfH);
			}
			d.draw(canvas);
			// The caller's drawables keep their own bounds
			d.setBounds(old);
		}
	}
	
	@Override
	public void setAlpha(int alpha){
		for (Drawable d : mDrawables){
			d.setAlpha(alpha);
		}
	}
	
	@Override
	public void setColorFilter(ColorFilter cf){
		for (Drawable d : mDrawables){
			d.setColorFilter(cf);
		}
	}
	
	@Override
	public int getOpacity(){
		// Reports translucent, since empty cells and the children's own pixels may show through.
		return PixelFormat.TRANSLUCENT;
	}

}
