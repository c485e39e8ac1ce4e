/*
 * Base for classes that animate views. Each protected helper loads one animation resource through
 * AnimationUtils with the given context and sets it on the given view, doing nothing when the view
 * is null. Subclasses supply the context and pick which helper matches the transition.
 */
package com.zennonia.wheel.activity;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zennonia.R;

public abstract class AnimBackView {

    /**
     * Attaches the push_in animation; a null view is skipped instead of throwing.
     */
    protected void addInAnim(Context mContext, View animView) {
        // 动画
        if (animView != null) {
            // Animation
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.push_in);
            // setAnimation only attaches and does not call start, and it replaces whatever
            // animation the view held before.
            animView.setAnimation(animation);
        }
    }

    protected void addOutAnim(Context mContext, View animView) {
        // 动画
        if (animView != null) {
            // Animation
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.slide_out);
            animView.setAnimation(animation);
        }
    }

    protected void addDownAnim(Context mContext, View animView) {
        // 动画
        if (animView != null) {
            // Animation
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.push_down);
            animView.setAnimation(animation);
        }
    }

    protected void addUpAnim(Context mContext, View animView) {
        // 动画
        if (animView != null) {
            // Animation
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.push_up);
            animView.setAnimation(animation);
        }
    }

    /**
     * Pairs with rightOutAnim, which loads push_left_out_new even though its name says right.
     */
    protected void rightInAnim(Context mContext, View animView) {
        // 动画
        if (animView != null) {
            // Animation
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.push_right_in_new);
            animView.setAnimation(animation);
        }
    }

    protected void rightOutAnim(Context mContext, View animView) {
        // 动画
        if (animView != null) {
            // Animation
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.push_left_out_new);
            animView.setAnimation(animation);
        }
    }
}
