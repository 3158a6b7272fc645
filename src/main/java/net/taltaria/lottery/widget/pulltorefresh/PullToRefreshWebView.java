package net.taltaria.lottery.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import net.taltaria.lottery.widget.LiveWebView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;

/**
 * A LiveWebView with pull-down refresh (pulls from the end only when the mode asks for it).
 */
public class PullToRefreshWebView extends PullToRefreshBase<LiveWebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LiveWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new LiveWebView(context);
    }
}
