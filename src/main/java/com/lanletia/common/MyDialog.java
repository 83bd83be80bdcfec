/*
 * Makes an AlertDialog builder whose body is the dialog_confirm layout, with the title and message
 * already filled in.
 */
package com.lanletia.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanletia.mobile.R;

/**
 * Builds the app's confirmation dialogs on the dialog_confirm layout; callers add the buttons.
 */
public class MyDialog {
	
	public static AlertDialog.Builder create(Context context, LayoutInflater inflater, String title, String message){
		// A null parent means no parent layout parameters; the dialog supplies its own frame.
		View view = inflater.inflate(R.layout.dialog_confirm, null);
		((TextView) view.findViewById(R.id.textViewTitleDialog)).setText(title);
		((TextView) view.findViewById(R.id.textViewContentDialog)).setText(message);
		// The builder is returned unshown, so callers can add buttons before calling show().
		return new AlertDialog.Builder(context).setView(view);
	}

}
