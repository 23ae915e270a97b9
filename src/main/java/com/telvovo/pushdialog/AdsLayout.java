/*
 * A centered LinearLayout that animates itself in and out, using a show/disappear animation pair
 * chosen from the orientation passed at construction. show and disappear only start an animation;
 * the visibility changes when that animation ends, through this class's own listener callbacks,
 * and touches reach children only while the layout is VISIBLE.
 */
package com.telvovo.pushdialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class AdsLayout extends LinearLayout implements Animation.AnimationListener {
    private Animation mAnimationShow, mAnimationDisappear;

    public AdsLayout(Context context, GradientDrawable.Orientation orientationShow) {
        super(context);
        int idShow = 0, idDisappear = 0;
        // Each supported orientation selects a matched pair of animation resources; any other
        // value throws.
        switch (orientationShow) {
            case LEFT_RIGHT:
            case RIGHT_LEFT:
                break;// TODO 没有实现左右的评论
            case TOP_BOTTOM:
                idShow = R.anim.anim_top_bottom_in;
                idDisappear = R.anim.anim_bottom_top_out;
                break;
            case BOTTOM_TOP:
                idShow = R.anim.anim_bottom_top_in;
                idDisappear = R.anim.anim_top_bottom_out;
                break;
            default:
                throw new IllegalArgumentException("Not supported orientationShow :" + orientationShow.toString());
        }
        setGravity(Gravity.CENTER);
        mAnimationShow = AnimationUtils.loadAnimation(context, idShow);
        mAnimationDisappear = AnimationUtils.loadAnimation(context, idDisappear);
        mAnimationShow.setAnimationListener(this);
        mAnimationDisappear.setAnimationListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so a layout that is not VISIBLE passes no
        // touches to its children.
        if (getVisibility() != VISIBLE)
            return false;
        else
            return super.dispatchTouchEvent(ev);
    }

    public void show(boolean force) {
        // Visibility changes only when an animation ends, so calling show again while the show
        // animation runs restarts it; force replays it even when the layout is already visible.
        if (getVisibility() != VISIBLE || force) {
            startAnimation(mAnimationShow);
        }
    }

    public void disappear(boolean force) {
        if (getVisibility() != INVISIBLE || force) {
            startAnimation(mAnimationDisappear);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Any animation other than the show one ends in INVISIBLE, which keeps the layout's space,
        // unlike GONE.
        if (animation == mAnimationShow)
            setVisibility(VISIBLE);
        else
            setVisibility(INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
