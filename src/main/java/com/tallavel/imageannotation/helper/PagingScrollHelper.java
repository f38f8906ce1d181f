/*
 * Makes a horizontal RecyclerView move exactly one page at a time. A fling listener consumes every
 * fling and smooth-scrolls to the neighbouring page. A scroll listener snaps any resting offset to
 * the nearest page edge and records the page once the list stops on one. pageIndex is shared by
 * both listeners, scroNum and setPageNum. setIsfinish turns both listeners off. setUpRecycleView
 * must run after the adapter is attached, because it reads the item count at that point.
 */
package com.tallavel.imageannotation.helper;

import android.support.v7.widget.RecyclerView;

/**
 * 让横向的RecyclerView每次滑动整整一页
 */
public class PagingScrollHelper {

    /**
     * Called only after the list comes to rest on a page other than the recorded one. By then
     * getPageIndex already returns the new page.
     */
    public interface scrollDelegate {
        void scrollItem();
    }

    private RecyclerView recyclerView;
    private int pageWidth;
    private int pageIndex;
    /**
     * Upper bound for scroll targets. It is taken from the adapter at setup and must be refreshed
     * through setPageNum when the item count changes.
     */
    private int pageNum;
    private boolean isFinish;
    private scrollDelegate delegate;

    public void setUpRecycleView(RecyclerView recyclerView, int pageWidth, int pageHeight) {
        this.recyclerView = recyclerView;
        this.pageWidth = pageWidth;
        // If no adapter is attached yet, getAdapter() returns null and this call fails.
        pageNum = recyclerView.getAdapter().getItemCount();
        // A fling moves one page from the page shown, whatever its speed.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (!isFinish) {
                    // A positive velocity targets the next page and a negative one the previous
                    // page. A zero velocity re-targets the current page.
                    scrollToPage(pageIndex + Integer.signum(velocityX));
                }
                // Returning true consumes the fling even when finished, so RecyclerView never runs
                // its own free fling.
                return true;
            }
        });
        // Whenever the list stops off a page's edge it settles on the nearest page; once it stops
        // on one, that page is the page shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (isFinish || newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                int offset = recyclerView.computeHorizontalScrollOffset();
                // Example: pageWidth 320 and offset 500 give 1.5625, which rounds to page 2. Since
                // 500 is not 640, the list scrolls 140 further. When that scroll goes idle at 640,
                // the else branch records page 2.
                int page = Math.round((float) offset / pageWidth);
                if (offset != page * pageWidth) {
                    scrollToPage(page);
                } else if (page != pageIndex) {
                    pageIndex = page;
                    if (delegate != null) {
                        delegate.scrollItem();
                    }
                }
            }
        });
    }

    private void scrollToPage(int page) {
        // Clamps the target to 0..pageNum-1. With 3 pages, a target of 3 becomes 2 and -1 becomes
        // 0. With 0 pages, the min gives -1 and the max then gives 0.
        page = Math.max(0, Math.min(page, pageNum - 1));
        int dx = page * pageWidth - recyclerView.computeHorizontalScrollOffset();
        if (dx == 0) {
            // Already aligned, so stopping ends any motion and lets the list settle instead of
            // starting a zero-length scroll.
            recyclerView.stopScroll();
        } else {
            recyclerView.smoothScrollBy(dx, 0);
        }
    }

    /**
     * 显示第n页（从1开始）
     */
    public void scroNum(int n) {
        // The index is set before the jump and the delegate is not called. n is 1-based while
        // pageIndex is 0-based.
        pageIndex = n - 1;
        recyclerView.scrollToPosition(n - 1);
    }

    /**
     * 当前页（从0开始）
     */
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
        // Keeps the recorded page inside the new count. With pageIndex 2, setPageNum(2) moves it
        // to 1, and setPageNum(0) moves it to 0.
        if (pageIndex > pageNum - 1) {
            pageIndex = Math.max(pageNum - 1, 0);
        }
    }

    public void setDelegate(scrollDelegate delegate) {
        this.delegate = delegate;
    }

    public void setIsfinish(boolean isFinish) {
        this.isFinish = isFinish;
        if (isFinish) {
            // Halts a scroll already in progress, so nothing moves once both listeners are
            // switched off.
            recyclerView.stopScroll();
        }
    }
}
