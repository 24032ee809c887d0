package com.torsatix.utility;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatix.lbapp.R;

/**
 * A class that creates a Popup tutorial with an arrow pointing to view
 */
public class TutorialView implements TutorialLayout.KeyEventListener {

    private Activity mContext;
    private WindowManager mWindowManager;
    private TutorialLayout mView;

    private ImageView mArrowUp;
    private ImageView mArrowDown;

    private TextView mText;

    private static TutorialView mInstance;
    private ValueAnimator bounceAnimator;

    private boolean isAnimationOn = true;

    /**
     * The popup layout's root must be a TutorialLayout, or the cast below throws. The view is
     * inflated without a parent, and addView attaches it as its own window.
     */
    public TutorialView(Activity context){

        mContext      = context;
        mWindowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mView         = (TutorialLayout) View.inflate(context, R.layout.popup, null);
        mView.setKeyEventListener(this);
        mArrowUp      = (ImageView) mView.findViewById(R.id.arrow_up);
        mArrowDown    = (ImageView) mView.findViewById(R.id.arrow_down);
        mText         = (TextView) mView.findViewById(R.id.text);

        // Lets the text scroll once show() caps its height with setMaxHeight.
        mText.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    /**
     * Shared instance: a call with a different Activity replaces it with one bound to that
     * Activity's window manager and key forwarding. Arrow params and padding set by one show call
     * also carry over to the next.
     */
    public static TutorialView getInstance(Activity context){
        if(mInstance == null || mInstance.mContext != context)
        {
            mInstance = new TutorialView(context);
        }
        return mInstance;
    }

    /**
     * @param text The text to the toast.
     */
    public void setText(String text) {
        mText.setText(text);
    }

    /**
     * @param anchor       The view that the toast should be placed near.
     * @param isFocusable  Allow the view to take key focus.
     */
    public void show(View anchor, boolean isFocusable) {

        final Rect anchorRect = new Rect();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Left, Top
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        // Right, Bottom
        anchorRect.right = location[0] + anchor.getWidth();
        anchorRect.bottom = location[1] + anchor.getHeight();

        // Prepare the view so we can know how big it is
        mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = mView.getMeasuredHeight();
        int width = mView.getMeasuredWidth();
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

        // Determine where the arrow and popup should be; default is above the anchor
        int xPos;
        // Example: an anchor spanning x 400..500 gives requestedX 450. A 300 px wide popup gives
        // 400 - 150 = 250 >= 0, so it centres: xPos = 450 - 150 + 20 = 320.
        int requestedX = anchorRect.centerX();
        int yPos = anchorRect.top - height;

        int arrowId = R.id.arrow_down;

        // Anchor in the upper half of the screen: place the popup below it
        if(anchorRect.top < (screenHeight/2)) {
            yPos = anchorRect.bottom;
            arrowId = R.id.arrow_up;
        }

        // If the popup would overflow the right edge starting at the anchor's left, it is pinned
        // flush with the screen's right edge.
        if(anchorRect.left + width > screenWidth){
            xPos = screenWidth - width;
        }else{
            // If centring would push the popup past the left edge, it aligns with the anchor's
            // left instead.
            if(anchorRect.left - (width/2) < 0){
                xPos = anchorRect.left;
            }else{
               xPos = anchorRect.centerX() - (width/2) ;
               xPos = xPos + 20;
            }
        }

        // Runs before addView, because the margin is written into the arrow's existing params
        // without a layout request and takes effect when the window lays the view out.
        this.showArrow(arrowId, requestedX, xPos);

        // Above the anchor, text height is capped at the anchor's top minus the anchor's own
        // height. Below it, the cap is the space from yPos to the screen bottom.
        if(arrowId == R.id.arrow_down ) {
            mText.setMaxHeight(anchorRect.top - anchorRect.height());
            mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            yPos = anchorRect.top - mView.getMeasuredHeight();
        } else {
            mText.setMaxHeight(screenHeight - yPos);
        }

        this.addView(xPos, yPos, isFocusable);
    }

    /**
     * The caller supplies the window position. The down arrow is shown, aligned left.
     */
    public void showByPositionWithLeftDown(View anchor, int xPos, int yPos, boolean isFocusable) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Prepare the view so we can know how big it is
        mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.addView(xPos, yPos, isFocusable);

        LinearLayout.LayoutParams arrowDownParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowDownParams.weight = 1;
        arrowDownParams.gravity = Gravity.LEFT;

        mArrowDown.setLayoutParams(arrowDownParams);
        mArrowDown.setVisibility(View.VISIBLE);
        mArrowUp.setVisibility(View.INVISIBLE);
    }

    /**
     * The caller supplies the window position. Only the up arrow is shown.
     */
    public void showByPositionWithLeftUp(View anchor, int xPos, int yPos, boolean isFocusable) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Prepare the view so we can know how big it is
        mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.addView(xPos, yPos, isFocusable);

        LinearLayout.LayoutParams arrowUpParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowUpParams.weight = 1;
        arrowUpParams.gravity = Gravity.LEFT;

        mArrowUp.setLayoutParams(arrowUpParams);
        mArrowDown.setVisibility(View.INVISIBLE);
        mArrowUp.setVisibility(View.VISIBLE);
    }

    public void showByPositionWithRightUp(View anchor, int xPos, int yPos, boolean isFocusable) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Prepare the view so we can know how big it is
        mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.addView(xPos, yPos, isFocusable);

        // Near the left edge (x < 100), the down arrow is centred. Otherwise the up arrow is
        // right-aligned, with 15 px of right padding that stays on the shared view afterwards.
        if(xPos < 100) {
            LinearLayout.LayoutParams arrowDownParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            arrowDownParams.weight = 1;
            arrowDownParams.gravity = Gravity.CENTER;

            mArrowDown.setLayoutParams(arrowDownParams);
            mArrowDown.setVisibility(View.VISIBLE);
            mArrowUp.setVisibility(View.INVISIBLE);

        } else {
            LinearLayout.LayoutParams arrowUpParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            arrowUpParams.weight = 1;
            arrowUpParams.gravity = Gravity.RIGHT;

            mArrowUp.setLayoutParams(arrowUpParams);
            mArrowDown.setVisibility(View.INVISIBLE);
            mArrowUp.setVisibility(View.VISIBLE);
            mView.setPadding(0,0,15,0);
        }
    }

    /**
     * Shows the specified arrow, hides the other, and adjusts the margin to
     * account for where the popup is relative to the anchor
     * @param arrowId The arrow view to show
     * @param requestedX The x that was initially requested for the popup
     * @param xPos The x the popup is placed at
     */
    private void showArrow(int arrowId, int requestedX, int xPos) {
        final View showArrow = (arrowId == R.id.arrow_up) ? mArrowUp : mArrowDown;
        final View hideArrow = (arrowId == R.id.arrow_up) ? mArrowDown : mArrowUp;

        final int arrowWidth = showArrow.getMeasuredWidth();
        showArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

        hideArrow.setVisibility(View.INVISIBLE);
        // Centres the arrow on requestedX. In the example above, with a 40 px arrow: 450 - 320 -
        // 20 = 110.
        param.leftMargin = requestedX - xPos - arrowWidth / 2;
    }

    /**
     * Adding a view that is already attached throws, so dismiss() must run before the next show
     * call.
     */
    private void addView(int xPos, int yPos, boolean isFocusable) {
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // With TOP|START gravity, x and y are offsets from the top-left corner.
        // FLAG_LAYOUT_IN_SCREEN keeps them in full-screen coordinates, matching
        // getLocationOnScreen.
        wmlp.gravity = Gravity.TOP | Gravity.START;
        wmlp.width   = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height  = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.x       = xPos;
        wmlp.y       = yPos;
        // FLAG_NOT_TOUCHABLE lets touches pass through to the window underneath.
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE             |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (!isFocusable)
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmlp.flags   = flags;
        wmlp.format  = PixelFormat.TRANSPARENT;
        mWindowManager.addView(mView, wmlp);
        mView.setFocusable(false);
        mView.invalidate();

        this.animate(yPos);
    }

    @SuppressLint("NewApi")
    private void animate(int yPos) {
        // Only bounce when system animations are enabled
        try {
            // ANIMATOR_DURATION_SCALE moved to Settings.Global in API 17. A scale of 0 means the
            // user disabled animations.
            if(Build.VERSION.SDK_INT < 17) {
                isAnimationOn = (Settings.System.getFloat(mContext.getContentResolver(),
                        Settings.System.ANIMATOR_DURATION_SCALE)
                        != 0);
            } else {
                isAnimationOn = (Settings.Global.getFloat(mContext.getContentResolver(),
                        Settings.Global.ANIMATOR_DURATION_SCALE)
                        != 0);
            }
        } catch (Settings.SettingNotFoundException e) {
            // If the setting is missing, there is no bounce. dismiss() relies on this flag to know
            // whether bounceAnimator exists.
            isAnimationOn = false;
        }


        if(isAnimationOn) {
            // Moves the window between yPos - 10 and yPos + 10, reversing every second, until
            // dismiss() ends it.
            bounceAnimator = ValueAnimator.ofInt(yPos - 10, yPos, yPos + 10);
            bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    updateViewLayout(null, val, null, null);
                }
            });
            bounceAnimator.setDuration(1000);
            bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
            bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bounceAnimator.start();
        }
    }

    /**
     * A null argument leaves that field unchanged. Non-positive sizes are ignored, so WRAP_CONTENT
     * cannot be set through this method. Nothing happens unless the view is attached.
     */
    public void updateViewLayout(Integer x, Integer y, Integer w, Integer h) {
        if (mView != null && mView.getParent() != null)
        {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams)mView.getLayoutParams();
            if(x != null)
                lp.x = x;
            if(y != null)
                lp.y = y;
            if(w != null && w > 0)
                lp.width = w;
            if(h != null && h > 0)
                lp.height = h;
            mWindowManager.updateViewLayout(mView, lp);
        }
    }

    @Override
    public void onKeyEvent(KeyEvent keyEvent) {
        // Key events received by the popup window are forwarded to the Activity so it still gets
        // them when the popup is focusable.
        mContext.dispatchKeyEvent(keyEvent);
    }

    /**Remove the system view and stop the bounce animation**/
    public void dismiss() {

        // getParent() is non-null only after addView ran, which also ran animate(). So when
        // isAnimationOn is true, bounceAnimator has been created.
        if (mWindowManager != null && mView != null && mView.getParent() != null) {

            if(isAnimationOn) {
                // The animator is ended before removal so no further frames update the window.
                bounceAnimator.end();
            }
            mWindowManager.removeView(mView);
        }
    }


}
