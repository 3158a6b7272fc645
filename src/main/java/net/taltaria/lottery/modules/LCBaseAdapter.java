package net.taltaria.lottery.modules;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of T. setData copies the list, so callers may keep changing their own
 * list without confusing the ListView before the next setData.
 */
public abstract class LCBaseAdapter<T> extends BaseAdapter {

    private final List<T> mData = new ArrayList<>();

    public void setData(List<T> data, boolean notify) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public T getData(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
