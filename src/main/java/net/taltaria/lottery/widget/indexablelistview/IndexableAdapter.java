package net.taltaria.lottery.widget.indexablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Creates the rows of IndexableStickyListView: a title row per index letter and a content row
 * per entity.
 */
public abstract class IndexableAdapter<T extends IndexEntity> {

    /** The TextView that shows an index letter (it may sit inside a larger inflated row). */
    protected abstract TextView onCreateTitleViewHolder(ViewGroup parent);

    protected abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(ViewHolder holder, T entity);

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
