/*
 * Wraps a PopupWindow that holds a GridView of title strings and drops it under the anchor view.
 * The grid's click handler and show both move the selected index and redraw through MenuAdapter,
 * which colours the entry at that index. A click also reports type, index and title to the
 * listener. Every dismissal, whether through dismiss() or a touch outside, reaches the dismiss
 * listener and reports closeMenu(type).
 */
package net.taltaria.lottery.widget.popmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup grid of titles shown under an anchor view. A tap reports (type, index, title) to the
 * PopupmenuClickListener; closing the popup reports closeMenu(type).
 */
public class PopmenuView {

    public interface PopupmenuClickListener {
        void onClickMenuItem(int type, int index, String title);

        void closeMenu(int type);
    }

    private static final int SELECTED_COLOR = 0xFFE53935;
    private static final int NORMAL_COLOR = 0xFF333333;

    private final View anchor;
    private final List<String> titles;
    private final PopupmenuClickListener listener;
    private final int type;
    private final PopupWindow popupWindow;
    private final MenuAdapter adapter = new MenuAdapter();
    /**
     * Index drawn in SELECTED_COLOR; a value outside the range of titles marks no entry.
     */
    private int selected;

    /**
     * @param selected   the index shown as chosen
     * @param type       handed back to the listener, telling menus apart
     * @param numColumns how many titles per row
     */
    public PopmenuView(Context context, View anchor, List<String> titles, PopupmenuClickListener listener,
                       int selected, int type, int numColumns) {
        this.anchor = anchor;
        // Copied, so later changes to the caller's list never reach the menu; null gives an empty
        // grid.
        this.titles = titles == null ? new ArrayList<String>() : new ArrayList<>(titles);
        this.listener = listener;
        this.selected = selected;
        this.type = type;

        GridView grid = new GridView(context);
        // Column counts below one are raised to one.
        grid.setNumColumns(Math.max(1, numColumns));
        grid.setBackgroundColor(0xFFFFFFFF);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click marks the item but leaves the popup open; closing it is left to the
                // listener or the user.
                PopmenuView.this.selected = position;
                adapter.notifyDataSetChanged();
                if (PopmenuView.this.listener != null) {
                    PopmenuView.this.listener.onClickMenuItem(PopmenuView.this.type, position,
                            PopmenuView.this.titles.get(position));
                }
            }
        });

        // Created focusable and given a background drawable, so a touch outside closes it and runs
        // the dismiss listener.
        popupWindow = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (PopmenuView.this.listener != null) {
                    PopmenuView.this.listener.closeMenu(PopmenuView.this.type);
                }
            }
        });
    }

    /** Shows the menu under the anchor with the given index marked as chosen. */
    public void show(int selected) {
        this.selected = selected;
        adapter.notifyDataSetChanged();
        // Calling show while the popup is open only updates the marked item; the popup is not
        // reopened or moved.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public String getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only TextViews are reused. Every property is set again each time, because a recycled
            // cell may have been the selected one.
            TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            // 12dp of padding; at density 3.0 this is 36px.
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            item.setPadding(pad, pad, pad, pad);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setText(titles.get(position));
            item.setTextColor(position == selected ? SELECTED_COLOR : NORMAL_COLOR);
            item.setSelected(position == selected);
            return item;
        }
    }
}
