/*
 * Defines a dialog whose fixed frame layout has a title bar, a message container and a bar with
 * three buttons, all hidden until the caller asks for them. Every setContentView overload puts
 * views into the message container instead of replacing the window content. setTitle and the
 * button setters reveal their parts on demand, and a button given no listener just dismisses the
 * dialog. At construction the neutral and negative buttons and the title colour are styled from
 * the current theme in AppPreferences.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk.view;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ThemedDialog extends Dialog {
	private Context context;
	private TextView titleView;
	private Button positiveButton;
	private Button negativeButton;
	private Button neutralButton;
	private LinearLayout messageContainer;
	private LinearLayout buttonContainer;
	private RelativeLayout rootLayout;

	/**
	 * Shared dismiss action: the fallback for any button set with a null listener, and also handed
	 * out to callers such as the folder picker's close button.
	 */
	View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ThemedDialog.this.dismiss();
		}
	};

	/**
	 * layoutResId is the dialog frame, and it must contain every view id looked up below;
	 * findViewById returns null for a missing id, and the later calls on that view then fail.
	 */
	public ThemedDialog(Context context, int theme, int layoutResId) {
		super(context, theme);
		// Android only accepts window features before content is set, so the frame is set after
		// this call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Calls the superclass because this class's own setContentView overloads add to
		// messageContainer, which does not exist until this frame is inflated.
		super.setContentView(layoutResId);
		this.context = context;
		titleView = (TextView)findViewById(ViewIds.dialog_title);
		positiveButton = (Button)findViewById(ViewIds.dialog_positive);
		neutralButton = (Button)findViewById(ViewIds.dialog_neutral);
		negativeButton = (Button)findViewById(ViewIds.dialog_negative);
		messageContainer = (LinearLayout)findViewById(ViewIds.dialog_messages);
		buttonContainer = (LinearLayout)findViewById(ViewIds.dialog_buttons);
		rootLayout = (RelativeLayout)findViewById(ViewIds.root_layout);
		rootLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, DrawableRes.dialog_background));
		applyButtonTheme();
	}

	private void showPositiveButton(
			String text, View.OnClickListener onClickListener
	) {
		// The dialog_button_bar view is shared by all three buttons and stays visible once any of
		// them is shown.
		findViewById(ViewIds.dialog_button_bar).setVisibility(View.VISIBLE);
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(text);
		// A null listener falls back to dismissListener, so the button still closes the dialog.
		positiveButton.setOnClickListener(onClickListener == null
				? dismissListener : onClickListener);
	}

	private void showNegativeButton(
			String text, View.OnClickListener onClickListener
	) {
		// Same pattern as the positive button: reveal the bar, then the button, with
		// dismissListener as the fallback.
		findViewById(ViewIds.dialog_button_bar).setVisibility(View.VISIBLE);
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(text);
		negativeButton.setOnClickListener(onClickListener == null
				? dismissListener : onClickListener);
	}

	private void showNeutralButton(
			String text, View.OnClickListener onClickListener
	) {
		// Same pattern again, for the neutral slot.
		findViewById(ViewIds.dialog_button_bar).setVisibility(View.VISIBLE);
		neutralButton.setVisibility(View.VISIBLE);
		neutralButton.setText(text);
		neutralButton.setOnClickListener(onClickListener == null
				? dismissListener : onClickListener);
	}

	/**
	 * Aligns the whole message area; addMessage calls it every time with left alignment,
	 * vertically centred.
	 */
	private void setContentGravity(int paramInt) {
		messageContainer.setGravity(paramInt);
	}

	/**
	 * Themes 1 to 10 each select their own button drawable for the neutral and negative buttons,
	 * and any other value is styled like theme 1. The title gets the background colour, except
	 * themes 5 and 10, which use the accent colour. For example, theme 5 gives buttonTheme5 and an
	 * accent-coloured title. The positive button keeps its layout styling.
	 */
	private void applyButtonTheme() {
		int theme = com.jalleria.photo.vault.fotox.pro.photox.AppPreferences.getInstance().getCurrentTheme();
		int backgroundColor = com.jalleria.photo.vault.fotox.pro.photox.AppPreferences.getInstance().getBackgroundColor();
		int accentColor = com.jalleria.photo.vault.fotox.pro.photox.AppPreferences.getInstance().getAccentColor();
		switch(theme) {
			case 1:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme1);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme1);
				titleView.setTextColor(backgroundColor);
				break;
			case 2:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme2);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme2);
				titleView.setTextColor(backgroundColor);
				break;
			case 3:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme3);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme3);
				titleView.setTextColor(backgroundColor);
				break;
			case 4:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme4);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme4);
				titleView.setTextColor(backgroundColor);
				break;
			case 5:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme5);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme5);
				titleView.setTextColor(accentColor);
				break;
			case 6:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme6);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme6);
				titleView.setTextColor(backgroundColor);
				break;
			case 7:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme7);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme7);
				titleView.setTextColor(backgroundColor);
				break;
			case 8:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme8);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme8);
				titleView.setTextColor(backgroundColor);
				break;
			case 9:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme9);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme9);
				titleView.setTextColor(backgroundColor);
				break;
			case 10:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme10);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme10);
				titleView.setTextColor(accentColor);
				break;
			default:
				neutralButton.setBackgroundResource(
						DrawableRes.buttonTheme1);
				negativeButton.setBackgroundResource(
						DrawableRes.buttonTheme1);
				titleView.setTextColor(backgroundColor);
				break;
		}
	}

	/**
	 * Each call appends one more text row to the message area, so calling it twice shows two
	 * messages stacked; center only changes that row's own text alignment.
	 */
	public void addMessage(String message, boolean center) {
		setContentGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(
				DrawableIds.o, messageContainer, false);
		messageContainer.addView(view);
		final TextView textView = view.findViewById(ViewIds.m5);
		textView.setText(message);
		if (center) {
			textView.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Same as addMessage, and then sets the row's text size in scaled pixels, so a value of 14
	 * means 14sp and follows the user's font-size setting.
	 */
	public void addMessageWithSize(String message, boolean center, float textSize) {
		setContentGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(
				DrawableIds.o, messageContainer, false);
		messageContainer.addView(view);
		final TextView textView = view.findViewById(ViewIds.m5);
		textView.setText(message);
		if (center) {
			textView.setGravity(Gravity.CENTER);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	public void setPositiveButton(
			int stringResId, View.OnClickListener clickListener
	) {
		// Resolves the string resource through the dialog's context before showing the button.
		this.showPositiveButton(context.getResources()
				.getString(stringResId), clickListener);
	}

	public void setNegativeButton(
			int stringResId, View.OnClickListener clickListener
	) {
		this.showNegativeButton(context.getResources()
				.getString(stringResId), clickListener);
	}

	public void setNeutralButton(
			int stringResId, View.OnClickListener clickListener
	) {
		this.showNeutralButton(context.getResources()
				.getString(stringResId), clickListener);
	}

	/**
	 * Inflates against messageContainer so the container's layout params apply, then routes the
	 * view through setContentView(View).
	 */
	@Override
	public void setContentView(int layoutResId) {
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Not attached here; setContentView(View) adds it to the container
		final View contentView = inflater
				.inflate(layoutResId, messageContainer, false);
		setContentView(contentView);
	}

	/**
	 * The title bar stays hidden until a title is set, and this also makes it visible.
	 */
	@Override
	public void setTitle(CharSequence title) {
		findViewById(ViewIds.dialog_title_bar).setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	/**
	 * Appends rather than replaces, so each call adds another view under any messages or content
	 * already added.
	 */
	@Override
	public void setContentView(View view) {
		messageContainer.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		messageContainer.addView(view, params);
	}

	public ThemedDialog(Context context, int layoutResId) {
		// Uses ColorIds.ThemedDialogTheme as the default theme.
		this(context, ColorIds.ThemedDialogTheme, layoutResId);
	}
}
