/*
 * Builds one grid row in code: a square image on the left, then a vertical column with a bold
 * single-line name above a memo of at most two lines. The fields are public so the adapter sets
 * the text and starts image loads directly.
 */
package com.telvovo.pushdialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PushDialogItem extends LinearLayout {
    public ImageView mImageView;
    public TextView mTextView;
    public TextView memo;

    public PushDialogItem(Context context) {
        super(context);
        setPadding(5, 10, 5, 10);
        setGravity(Gravity.LEFT);
        setOrientation(HORIZONTAL);
        mImageView = new ImageView(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mTextView.setSingleLine();
        mTextView.getPaint().setFakeBoldText(true);
        memo = new TextView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        DisplayMetrics dm = new DisplayMetrics();
        // Calc the size by screen:
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        systemService.getDefaultDisplay().getMetrics(dm);
        // The image side is one eighth of the shorter screen side, so it stays the same across
        // rotations; 1080x1920 gives 1080 >> 3 = 135 px.
        int size = Math.min(dm.heightPixels, dm.widthPixels);

        LayoutParams p = new LayoutParams(size >> 3, size >> 3);
        p.rightMargin = 10; // TODO 需要更改，去掉固定的边距
        addView(mImageView, p);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The text column takes the width left over after the image and its 10 px margin.
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(memo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        memo.setMaxLines(2);
    }
}
