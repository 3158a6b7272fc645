package net.taltaria.lottery.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * A scrolling row of the given titles bound to a ViewPager; a tap on a title selects its page and
 * tells the OnTabSelectListener (onTabReselect for the page already shown).
 */
public class LCTabLayout extends PagerSlidingTab {

    private OnTabSelectListener onTabSelectListener;

    public LCTabLayout(Context context) {
        super(context);
    }

    public LCTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager, String[] titles) {
        if (titles == null || titles.length == 0) {
            throw new IllegalStateException("Titles can not be empty");
        }
        bind(pager, titles.clone());
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }

    @Override
    protected void onTabClick(int position) {
        if (pager != null && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
            if (onTabSelectListener != null) {
                onTabSelectListener.onTabSelect(position);
            }
        } else if (onTabSelectListener != null) {
            onTabSelectListener.onTabReselect(position);
        }
    }
}
