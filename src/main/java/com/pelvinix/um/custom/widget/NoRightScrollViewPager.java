/*
 * ViewPager that refuses drags in one direction on chosen pages. On page noRightScroll a drag to
 * the left (x decreasing) is refused, and on page noLeftScroll a drag to the right is refused.
 * Both default to -1, which matches no page. onInterceptTouchEvent claims a refused move so
 * children never see it, and onTouchEvent then returns false for it so the pager does not scroll.
 */
package com.pelvinix.um.custom.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class NoRightScrollViewPager extends ViewPager {
    private int noRightScroll = -1, noLeftScroll = -1;

    public NoRightScrollViewPager(Context context) {
        super(context);
    }

    public NoRightScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * X of the last ACTION_DOWN, set by both handlers; direction is measured from the touch start,
     * not from the previous move.
     */
    private float xLast;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.e("NoRightScrollViewPager--onTouchEvent", "" + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xLast = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                // Example: down at x = 300 and move to x = 250 gives 50 > 0; on page noRightScroll
                // this returns false, so the pager ignores the move.
                if ((xLast - curX > 0 && (getCurrentItem() == noRightScroll)) || (xLast - curX < 0 && (getCurrentItem() == noLeftScroll))) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return super.onTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e("NoRightScrollViewPager--onInterceptTouchEvent", "" + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xLast = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                // Returning true takes the gesture from the children, and onTouchEvent then
                // applies the same test and refuses it.
                if ((xLast - curX < 0 && (getCurrentItem() == noLeftScroll)) || (xLast - curX > 0 && (getCurrentItem() == noRightScroll))) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * Takes page indices; passing -1 for either one leaves that direction unblocked.
     */
    public void setNoScroll(int noRightScroll, int noLeftScroll) {
        this.noRightScroll = noRightScroll;
        this.noLeftScroll = noLeftScroll;
    }

}
