package com.vellefen.sinaweibo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.theme.Theme;

/**
 * A Toast drawn in the current skin: the text view of R.layout.vellefen_toast on the skin's notice
 * background, in the skin's notice colour.
 */
public class VellefenToast {

	public static Toast makeText(Context context, CharSequence text, int duration, Theme theme) {
		TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.vellefen_toast, null);
		view.setText(text);
		view.setTextColor(theme.getColorFromIdentifier(R.color.Timeline_Notice_color));
		view.setShadowLayer(1, 0, 1, theme.getColorFromIdentifier(R.color.Timeline_Notice_emboss));
		view.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_notify));
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}
