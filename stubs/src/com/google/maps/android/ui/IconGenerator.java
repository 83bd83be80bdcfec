// Stand-in for android-maps-utils' IconGenerator: draws its content view (by default a text view)
// into a bitmap for a marker icon; the text goes to the first TextView in the content.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {

	private final FrameLayout container;
	private TextView textView;

	public IconGenerator(Context context) {
		container = new FrameLayout(context);
		setContentView(new TextView(context));
	}

	public void setContentView(View contentView) {
		container.removeAllViews();
		container.addView(contentView);
		// Takes the first TextView found depth first; the library looks only for a TextView with
		// its own id.
		textView = findTextView(contentView);
	}

	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findTextView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Bitmap makeIcon(CharSequence text) {
		if (textView != null) {
			textView.setText(text);
		}
		return makeIcon();
	}

	/**
	 * No bubble background is drawn, unlike the library's default style.
	 */
	public Bitmap makeIcon() {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		container.measure(unspecified, unspecified);
		int width = Math.max(1, container.getMeasuredWidth());
		int height = Math.max(1, container.getMeasuredHeight());
		container.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		container.draw(new Canvas(bitmap));
		return bitmap;
	}
}
