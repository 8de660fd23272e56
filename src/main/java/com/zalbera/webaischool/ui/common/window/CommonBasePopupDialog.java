/*
 * Popup with an arrow that points at an anchor view, opening below the anchor when there is room
 * and above it otherwise. Although it extends PopupWindow, it is shown through an inner
 * PopupWindow built on the same inflated root. show and showSelfEvaluatePopuoWindow call the
 * subclass's loadContentView on the tracks container and apply the window settings. They then work
 * out placement from the anchor's screen rectangle, pick and position an arrow, and open the inner
 * window. showWidth, showHeight and showArrowsWidth start at 0 and must be set before showing,
 * since they size the window and drive every placement formula. isShow is set on show and cleared
 * on any dismissal.
 */
package com.zalbera.webaischool.ui.common.window;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.listener.OnPopWindowClosed;

/**
 * Custom popup dialog. <BR>
 * 自定义弹出框
 * 
 */
public abstract class CommonBasePopupDialog extends PopupWindow {

    private static final String TAG = "CommonPopupDialog";

    protected View anchor;
    /**
     * The window actually shown; this object's own PopupWindow state is only dismissed alongside
     * it.
     */
    protected final PopupWindow window;
    protected final WindowManager windowManager;
    protected final Context context;
    private final LayoutInflater inflater;
    protected final RelativeLayout root;
    protected final View bgView;
    protected int showWidth; // 弹出框宽度
    protected int showHeight; // 弹出框高度
    protected int showArrowsWidth; // 箭头的宽度
    /**
     * Spacing in unscaled units, converted through UIUtils.getHeight before use as a vertical
     * offset.
     */
    protected int intervalHeight;
    // 弹出框与anchor之间的间距

    public static final int LAYOUT_DEFAULT_BLUE = R.layout.common_blue_popup_dialog; // 蓝色背景
    public static final int LAYOUT_DEFAULT_TRANSPARENT = R.layout.common_transparent_popup_dialog; // 透明背景

    protected final ImageView mArrowUp;
    protected final ImageView mArrowDown;
    
    private Drawable background = null;
    
    protected boolean isShow = false;
    
    /**
     * Notified on an outside touch and on every call to dismiss.
     */
    public OnPopWindowClosed onPopWindowListener;
    
    public CommonBasePopupDialog(View anchor, int layoutResId) {
        super(anchor);

        intervalHeight = 0;
        this.anchor = anchor;

        this.window = new PopupWindow(anchor.getContext());

        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // Consuming the outside touch closes the popup itself, so taps outside do not
                // reach the views underneath. Other events return false and are handled normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (onPopWindowListener != null) {
                        onPopWindowListener.popWindowClose();
                    }
                    window.dismiss();
                    return true;
                }
                return false;
            }
        });
        // However the inner window closes (outside touch, back key or dismiss), it is no longer shown.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
            }
        });
        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        /**
         * get context
         */
        context = anchor.getContext();
        /**
         * get LayoutInflater
         */
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // -1 selects the blue default layout. Any layout given must have a RelativeLayout root
        // with bg_view, arrow_down, arrow_up and tracks children.
        if (layoutResId == -1) {
            root = (RelativeLayout) inflater.inflate(LAYOUT_DEFAULT_BLUE, null);
        } else {
            root = (RelativeLayout) inflater.inflate(layoutResId, null);
        }

        bgView = root.findViewById(R.id.bg_view);
        mArrowDown = (ImageView) root.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) root.findViewById(R.id.arrow_up);

        setContentView(root);
        // Set last because it depends on root; loadContentView fills this container on each show.
        mTrack = (LinearLayout) root.findViewById(R.id.tracks);
    }

    public void setOnPopWindowListener(OnPopWindowClosed onPopWindowListener) {
        this.onPopWindowListener = onPopWindowListener;
    }
    
    public void show() {
        if (root == null) {
            Logger.w(TAG, "root is null");
            return;
        }
        // Runs on every show, so subclasses rebuild or refresh the track content each time the
        // popup opens.
        loadContentView(mTrack);
        preShow();

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        // 打印anchor控件在屏幕中的坐标
        int left = location[0];
        int top = location[1];
        int right = (left + anchor.getWidth());
        int bottom = (top + anchor.getHeight());
        Logger.i(TAG, "show() left is " + left, false);
        Logger.i(TAG, "show() top is " + top, false);
        Logger.i(TAG, "show() right is " + right, false);
        Logger.i(TAG, "show() bottom is " + bottom, false);

        Rect anchorRect = new Rect(left, top, right, bottom);

        // showAsDropDown offsets are relative to the anchor's bottom-left corner, so this centres
        // the popup on the anchor. For example, a 200-wide anchor and a 400-wide popup give xPos
        // -100.
        int xPos = anchor.getWidth() / 2 - showWidth / 2;

        int yPos = 0;
        Logger.i(TAG, "show() xPos is " + xPos, false);
        Logger.i(TAG, "show() yPos is " + yPos, false);


        boolean onTop = true;
        // Opens below only if the anchor's bottom, plus the popup height, plus a scaled margin of
        // 48 still fits within the display height. For example, with the anchor bottom at 1100, a
        // popup height of 300 and a 48 margin, 1448 is not below a 1280 display, so the popup
        // opens above.
        if (anchorRect.bottom + showHeight + UIUtils.getInstance(anchor.getContext()).getWidth(48)
                < windowManager.getDefaultDisplay().getHeight()) { 
            onTop = false; 
            yPos = UIUtils.getInstance(anchor.getContext()).getHeight(intervalHeight); 
          } else { 
            onTop = true; 
            // Measured from the anchor's bottom, so subtracting the anchor height and the popup
            // height puts the popup's bottom at the anchor's top, minus the gap.
            yPos = -showHeight - anchor.getHeight() - UIUtils.getInstance(anchor.getContext()).getHeight(intervalHeight);
        }

        // A popup above the anchor shows its down arrow, and one below shows its up arrow.
        showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX(), showWidth);

        setAnimationStyle(showWidth, anchorRect.centerX(), onTop);

        window.showAsDropDown(anchor, xPos, yPos);
        isShow = true;
    }

    protected void preShow() {
        
        if (background == null) {
            window.setBackgroundDrawable(new BitmapDrawable());
        } else {
            window.setBackgroundDrawable(background);
        }
        window.setWidth(showWidth);
        window.setHeight(showHeight);
        window.setTouchable(true);
        // Focusable lets the window take key events such as back.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(root);
    }

    private void preShowSetting() {
        
        if (background == null) {
            window.setBackgroundDrawable(new BitmapDrawable());
        } else {
            window.setBackgroundDrawable(background);
        }
        window.setWidth(showWidth);
        window.setHeight(showHeight);
        window.setTouchable(true);
        // Same settings as preShow except that the window is not focusable, so key input stays
        // with the window underneath.
        window.setFocusable(false);
        window.setOutsideTouchable(true);
        window.setContentView(root);
    }
    
    
    protected static final int ANIM_GROW_FROM_LEFT = 1;
    protected static final int ANIM_GROW_FROM_RIGHT = 2;
    protected static final int ANIM_GROW_FROM_CENTER = 3;
    protected static final int ANIM_AUTO = 4;

    /**
     * Set animation style
     * 
     * @param screenWidth
     *            screen width
     * @param requestedX
     *            distance from left edge
     * @param onTop
     *            flag to indicate where the popup should be displayed. Set TRUE
     *            if displayed on top of anchor view and vice versa
     */
    protected void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // Every argument is ignored here; subclasses can override this to pick an animation from
        // the position.
        window.setAnimationStyle(android.R.style.Animation_Activity);
    }

    /**
     * Show arrow
     * 
     * @param whichArrow
     *            arrow type resource id
     * @param requestedX
     *            distance from left screen
     */
    protected void showArrow(int whichArrow, int requestedX, int showWidth) {
        final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

        showArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // requestedX is the anchor's centre on screen. When the popup, centred there, would run
        // past the right screen edge, the arrow is moved right to stay under the anchor. For
        // example, with screen 720, popup 400, arrow 20 and centre 600: 200+600 > 720, so the
        // margin is 400-120-10 = 270.
        if(requestedX > showWidth / 2) {
            if((showWidth / 2 + requestedX) > screenWidth) {
                param.leftMargin = showWidth - (screenWidth - requestedX) - showArrowsWidth / 2;
            } else {
                param.leftMargin = showWidth / 2 - showArrowsWidth / 2;
            }
            
        } else {
            // If the anchor's centre is left of half the popup width, the margin is the centre
            // itself minus half the arrow.
            param.leftMargin = requestedX - showArrowsWidth / 2;                
        }
        Logger.i(TAG, "show() screenWidth is " + screenWidth + ", param.leftMargin is : " + param.leftMargin + " , requestedX is : " + requestedX + ", arrowWidth is" + showArrowsWidth, false);
        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * 关闭试图
     */
    @Override
    public void dismiss() {
        // Failures from either dismiss are logged, not thrown; isShow is cleared afterwards even
        // then.
        try {
            window.dismiss();
            if (onPopWindowListener != null) {
                onPopWindowListener.popWindowClose();
            }
            super.dismiss();
        } catch (Exception e) {
            Logger.w(TAG, e.getLocalizedMessage(),e);
        }
        isShow = false;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }

    public int getShowHeight() {
        return showHeight;
    }

    public void setShowHeight(int showHeight) {
        this.showHeight = showHeight;
    }

    public int getShowArrowsWidth() {
        return showArrowsWidth;
    }

    public void setShowArrowsWidth(int showArrowsWidth) {
        this.showArrowsWidth = showArrowsWidth;
    }

    public int getIntervalHeight() {
        return intervalHeight;
    }

    public void setIntervalHeight(int intervalHeight) {
        this.intervalHeight = intervalHeight;
    }
    
    public boolean isShow() {
        return isShow;
    }

    protected LinearLayout mTrack;

    public abstract void loadContentView(LinearLayout track);
    
    /**
     * Works like show, but the window is not focusable and is opened at the caller's own x and y
     * offsets from the anchor. The above-or-below test still decides which arrow appears.
     */
    public void showSelfEvaluatePopuoWindow(int x, int y) {
        if (root == null) {
            Logger.w(TAG, "root is null");
            return;
        }
        loadContentView(mTrack);
        preShowSetting();

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        // 打印anchor控件在屏幕中的坐标
        int left = location[0];
        int top = location[1];
        int right = (left + anchor.getWidth());
        int bottom = (top + anchor.getHeight());
        Logger.i(TAG, "show() left is " + left + ", top is : " + top + ", right is : " + right + ", bottom is : " + bottom, false);

        Rect anchorRect = new Rect(left, top, right, bottom);

        int xPos = anchor.getWidth() / 2 - showWidth / 2;

        int yPos = 0;
        Logger.i(TAG, "show() xPos is " + xPos + ", yPos is : " + yPos, false);

        boolean onTop = true;
        if (anchorRect.bottom + showHeight + UIUtils.getInstance(anchor.getContext()).getWidth(48)
                < windowManager.getDefaultDisplay().getHeight()) { 
            onTop = false; 
            yPos = UIUtils.getInstance(anchor.getContext()).getHeight(intervalHeight); 
          } else { 
            onTop = true; 
            yPos = -showHeight - anchor.getHeight() - UIUtils.getInstance(anchor.getContext()).getHeight(intervalHeight);
        }

        showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX(), showWidth);

        setAnimationStyle(showWidth, anchorRect.centerX(), onTop);
        window.showAsDropDown(anchor, x, y);
        isShow = true;
    }

}
