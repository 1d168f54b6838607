// Stand-in for the SlidingMenu library (jfeinstein10): a FrameLayout holding a menu behind the
// content view. Showing the menu makes it visible at the behind width and shifts the content to
// the right by that width; there is no dragging or animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private FrameLayout behind;
    private FrameLayout above;
    private View content;
    private Activity activity;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private boolean menuShowing;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // The menu always sits on the left.
    public void setMode(int mode) {
    }

    // There is no dragging, so where a drag may start changes nothing.
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        ViewGroup.LayoutParams lp = behind.getLayoutParams();
        lp.width = width;
        behind.setLayoutParams(lp);
        if (menuShowing) {
            above.setTranslationX(shift());
        }
    }

    // The menu appears at once, so there is no fade to set.
    public void setFadeDegree(float degree) {
    }

    /**
     * Puts this view into the activity's content frame. Whatever setContentView put there is
     * removed and becomes the content view.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        this.activity = activity;
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View old = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
        contentParent.removeAllViews();
        if (old != null) {
            setContent(old);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // How far the content moves right while the menu shows: the behind width, or the whole
    // width when none was set.
    private int shift() {
        return behindWidth >= 0 ? behindWidth : getWidth();
    }

    private LayoutInflater inflater() {
        return LayoutInflater.from(activity != null ? activity : getContext());
    }

    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        behind.addView(inflater().inflate(layoutRes, behind, false));
    }

    public void setContent(int layoutRes) {
        setContent(inflater().inflate(layoutRes, above, false));
    }

    private void setContent(View v) {
        above.removeAllViews();
        above.addView(v);
        content = v;
    }

    public View getContent() {
        return content;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        if (openListener != null) {
            openListener.onOpen();
        }
        behind.setVisibility(View.VISIBLE);
        above.setTranslationX(shift());
        menuShowing = true;
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        behind.setVisibility(View.GONE);
        above.setTranslationX(0);
        menuShowing = false;
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }
}
