/*
 * Builds a horizontal LinearLayout holding an icon followed by its title, both centred vertically.
 */
package com.dorritro.client.ui.widget.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the icon-and-title block of a title bar.
 */
public class NavigationView {

    /**
     * A textColor of 0 and a null typeface keep the defaults. The whole block takes the click.
     */
    public LinearLayout initView(Context context, int iconId, String title, int textColor,
            Typeface typeface, View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(title);
        // Because 0 selects the default 0xff333333, a fully transparent colour cannot be
        // requested.
        text.setTextColor(textColor != 0 ? textColor : 0xff333333);
        // The value is in scaled pixels, while the 12 padding below is raw pixels.
        text.setTextSize(18);
        text.setPadding(12, 0, 12, 0);
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        layout.addView(text);
        // Set on the layout, so the icon and the title both take the click.
        layout.setOnClickListener(listener);
        return layout;
    }
}
