/*
 * A row of TextView tabs inside a horizontal LinearLayout, held in a HorizontalScrollView. bind
 * attaches a ViewPager, and its page listener calls select on swipes. Titles come either from a
 * given array or, after setViewPager(pager), from the adapter. notifyDataSetChanged rebuilds every
 * tab and must run again after the titles or the adapter change. select recolours the tabs,
 * scrolls the chosen one to the centre and triggers onDraw, which draws the underline.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of page titles bound to a ViewPager: a tap selects the page, the selected
 * page's title is highlighted and underlined. setViewPager(pager) takes the titles from the
 * pager's adapter.
 */
public class PagerSlidingTab extends HorizontalScrollView {

    /**
     * The selected colour is also the indicator bar's colour.
     */
    private static final int SELECTED_COLOR = 0xFFE53935;
    private static final int NORMAL_COLOR = 0xFF666666;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    /**
     * This is protected so subclasses overriding onTabClick can read the current page.
     */
    protected ViewPager pager;
    private CharSequence[] titles = new CharSequence[0];
    /**
     * When true, notifyDataSetChanged re-reads titles from the adapter. bind with a non-null array
     * clears it.
     */
    private boolean titlesFromAdapter;
    private boolean shouldExpand;
    /**
     * The tab onDraw underlines. It is set only by select.
     */
    private int currentPosition;

    /**
     * Swipes on the pager reach select through this listener, so the highlight follows more than
     * just taps.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * dp);
        tabPadding = (int) (12 * dp);
        indicatorPaint.setColor(SELECTED_COLOR);
        // fillViewport stretches the container to at least the view's width, so equal-weight tabs
        // can fill it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw unless this flag is cleared, and the indicator is drawn there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** When true the tabs share the whole width equally. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Layout params are fixed when tabs are built, so a change here only shows after a
        // rebuild.
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager pager) {
        // Setting this before bind makes bind's null titles keep adapter mode.
        titlesFromAdapter = true;
        bind(pager, null);
    }

    protected void bind(ViewPager pager, CharSequence[] titles) {
        // The old pager's listener is removed so it stops moving this strip. This also prevents
        // double registration when the same pager is bound twice.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        if (titles != null) {
            this.titles = titles;
            titlesFromAdapter = false;
        }
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the titles and selects the pager's current page. */
    public void notifyDataSetChanged() {
        // Null page titles become "", and a missing pager or adapter gives zero tabs.
        if (titlesFromAdapter) {
            PagerAdapter adapter = pager == null ? null : pager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            titles = new CharSequence[count];
            for (int i = 0; i < count; i++) {
                CharSequence title = adapter.getPageTitle(i);
                titles[i] = title == null ? "" : title;
            }
        }
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // With expand, width 0 and weight 1 split the width equally. Otherwise each tab wraps
            // its text and the row scrolls.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        // After a rebuild the pager's current page is selected again, or 0 without a pager.
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    /**
     * A tap only moves the pager. The page listener then calls select, and without a pager a tap
     * does nothing.
     */
    protected void onTabClick(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        }
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // getChildAt gives null for a position with no tab, for example 0 when there are no
        // titles, and then nothing scrolls.
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Posting lets layout set the tab's left and width first. For example, left 300 and
            // width 100 in a 400-wide strip scrolls to 300 - 150 = 150. Math.max clamps the result
            // at 0.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            // The bar is indicatorHeight (2dp) tall along the bottom edge, spanning the tab in the
            // container's coordinates, which scroll with the canvas.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
