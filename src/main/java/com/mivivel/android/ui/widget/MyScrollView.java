/*
 * A ScrollView that records on every scroll change whether its content is at the top or the bottom
 * edge. While dragging is enabled, it turns a drag past either edge into padding on a supplied
 * LinearLayout, so the content appears to stretch. onScrollChanged updates isTop, isBottom and the
 * last scroll position, and onTouchEvent reads these to decide whether a move pads the layout and
 * whether a release fires onTop or onBottomDrag. setLinearLayout must be called before any touch
 * reaches this view with dragging on, because every ACTION_UP resets that layout's padding.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mivivel.android.util.Utils;

/**
 * 类描述：   自定义ScrollView的滑动监听
 */
public class MyScrollView extends ScrollView {
    private LinearLayout linearLayout;
    private boolean isTop = true;
    private boolean isBottom;
    private OnTopScrollListener toplistener;//滑动到最上边的监听
    private OnBottomScrollListener bottomlistener;//滑动到最下边的监听
    private OnScrollListener onScrollListener;
    private int current_x;
    private int current_y;
    /**
     * Starts as 100 and is converted from dip to pixels in init, so the drag distance a release
     * needs to fire a callback scales with screen density.
     */
    private int mTouchSlop = 100;//移动多少像素后处理
    private float down_y;
    /**
     * Used only when a top listener is set: the first event after each release reseeds down_y, so
     * a gesture whose ACTION_DOWN never arrived here still measures from its first seen point.
     */
    private boolean isFirst = true;
    private boolean isDrag = true;
    /**
     * Signed distance in pixels of the last move from down_y: negative when the finger went up,
     * positive when it went down. Each ACTION_DOWN resets it to 0.
     */
    private int move;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyScrollView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context c) {
        mTouchSlop = Utils.dipToPixels(c, mTouchSlop);
    }

    /**
    * 方法描述：  滑动到最上边的监听
     */
    public void setToplistener(OnTopScrollListener toplistener) {
        this.toplistener = toplistener;
    }

    /**
    * 方法描述：滑动到最下边的监听
     */
    public void setBottomListener(OnBottomScrollListener bottomlistener) {
        this.bottomlistener = bottomlistener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public void setDrag(boolean isDrag) {
        this.isDrag = isDrag;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        current_x = x;
        current_y = y;
        //判断是否滑动到最下方
        if (getHeight() + y >= computeVerticalScrollRange()) {
            isBottom = true;
            isTop = false;
            if (bottomlistener != null) {
                bottomlistener.onBottom();
            }
        } else {
            if (y == 0) {
                isTop = true;
            } else {
                isTop = false;
            }
            isBottom = false;
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDrag) {
            if (isFirst&&toplistener!=null) {
                isFirst = false;
                down_y = ev.getY();
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    down_y = ev.getY();
                    move = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    // Each release drops the stretch padding from either edge before any callback
                    // runs.
                    linearLayout.setPadding(0, 0, 0, 0);
                    if (toplistener != null) {
                        isFirst = true;
                    }
                    // The bottom check runs first. At the bottom, onBottomDrag needs a move whose
                    // size exceeds the slop in either direction. Otherwise, at the top, onTop
                    // needs a downward move above the slop; e.g. with a slop of 300px, move -350
                    // at the bottom fires onBottomDrag.
                    if (bottomlistener != null && isBottom && Math.abs(move) > mTouchSlop) {
                        bottomlistener.onBottomDrag();
                    } else if (toplistener != null) {
                        if (isTop) {
                            if (move > mTouchSlop) {
                                toplistener.onTop();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The finger moved up, which pulls the content past its bottom edge.
                    if ((ev.getY() - down_y) < 0) {
                        move = (int) (ev.getY() - down_y);
                        if (bottomlistener != null) {
                            if (isBottom) {
                                // The upward distance becomes bottom padding, and the view scrolls
                                // by the same amount from the offset last seen in onScrollChanged,
                                // so the added space comes into view.
                                int padding = (int) (down_y - ev.getY());
                                linearLayout.setPadding(0, 0, 0, padding);
                                scrollTo(current_x, current_y + padding);

                            }
                        }

                    } else if ((ev.getY() - down_y) > 0) {
                        move = (int) (ev.getY() - down_y);
                        if (toplistener != null) {
                            if (isTop) {
                                // The downward distance becomes top padding while the scroll stays
                                // pinned at 0.
                                int topPadding = (int) (ev.getY() - down_y);
                                linearLayout.setPadding(0, topPadding, 0, 0);
                                scrollTo(current_x, 0);
                            }

                        }

                    }
                    break;
                default:
                    break;
            }
        }
        // Every event still reaches ScrollView, so normal scrolling and flinging keep working
        // alongside the padding.
        return super.onTouchEvent(ev);
    }

    /**
     * 类描述：   ScrollView滑动到最上方的监听
     */
    public interface OnTopScrollListener {
        void onTop();
    }

    /**
     * 类描述：    ScrollView滑动到最下方的监听
     */
    public interface OnBottomScrollListener {
        void onBottom();

        void onBottomDrag();
    }

    /**
     * 类描述：      ScrollView滑动监听
     */
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

}
