/*
 * Shows a frame-by-frame loading animation. init inflates the progress_bar layout into this view,
 * hides its image and applies a default size of 30. show makes the image visible and starts the
 * AnimationDrawable from its background, and dismiss hides it and stops that animation. The
 * drawable is cached in a field that show and dismiss share, and these methods return this so
 * calls can be chained.
 */
package com.zalbera.webaischool.ui.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.R;

/**
 * 旋转的圆背景控件
 * 
 */
public class CircleProgressBar extends FrameLayout{
    ImageView imageView;
    View view;
    AnimationDrawable animationDrawable;
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CircleProgressBar(Context context) {
        super(context);
        init(context);
    }
    
    public CircleProgressBar show() {
        if (animationDrawable == null) {
            // Fetched on the first show only, so the image's background must already be an
            // AnimationDrawable or this cast throws.
            animationDrawable = (AnimationDrawable) imageView.getBackground();
        }
        // Stopping a running animation first makes the next start play it again from its
        // beginning.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        imageView.setVisibility(VISIBLE);
        animationDrawable.start();
        return this;
    }

    public CircleProgressBar setSize(int size) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // With no params yet, the raw size is used as a size*9 by size box; for example, 30 gives
        // 270 by 30. Otherwise both sides are scaled through UIUtils.
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(size * 9, size);
        } else {
            layoutParams.height = UIUtils.getInstance(getContext()).getHeight(size);
            layoutParams.width = UIUtils.getInstance(getContext()).getHeight(size * 9);
        }
        view.setLayoutParams(layoutParams);
        return this;
    }

    public CircleProgressBar dismiss() {
        
        imageView.setVisibility(GONE);
        // Null until show has run, so a dismiss before any show only hides the image.
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
        return this;
    }

    private void init(Context context) {
        view = inflate(context, R.layout.progress_bar, this);
        imageView = (ImageView) findViewById(R.id.progressBar);
        imageView.setVisibility(GONE);
        setSize(30);
    }
}
