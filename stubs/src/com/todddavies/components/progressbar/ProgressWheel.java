// Stand-in for Todd Davies' ProgressWheel view: keeps whether it spins, draws nothing.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

	private boolean spinning = false;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void spin() {
		spinning = true;
	}

	public void stopSpinning() {
		spinning = false;
	}

	public boolean isSpinning() {
		return spinning;
	}
}
