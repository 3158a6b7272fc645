/*
 * Supplies section title views and expert rows for an indexed list of ExpertIndexEntity items
 * built on IndexableAdapter. The base class asks onCreateTitleViewHolder for header TextViews and
 * onCreateViewHolder for row holders. It then calls onBindViewHolder to write each entity's name
 * and follower count into its row.
 */
package net.taltaria.caihuang.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.model.ExpertIndexEntity;
import net.taltaria.lottery.widget.RoundedImageView;
import net.taltaria.lottery.widget.indexablelistview.IndexableAdapter;

/**
 * 专家列表项适配器
 */
public class ExpertListAdapter extends IndexableAdapter<ExpertIndexEntity> {
    private final Context mContext;

    public ExpertListAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected TextView onCreateTitleViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bbs_at_follow_header, parent, false);
        // Only the tv_title TextView of the inflated header layout is returned to the base class.
        return (TextView) view.findViewById(R.id.tv_title);
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_allexpert_list, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holderItem, ExpertIndexEntity entity) {
        // This cast holds because onCreateViewHolder always returns a ContactViewHolder.
        ContactViewHolder holder = (ContactViewHolder) holderItem;
        holder.tvName.setText(entity.getName());
        // A null follower count shows the 关注数： label with nothing after it.
        holder.tvOther.setText("关注数：" + (entity.getOther() != null ? entity.getOther() : ""));
    }

    class ContactViewHolder extends ViewHolder {
        private final View view;
        private final RoundedImageView imgAvatar;
        private final TextView tvName;
        private final TextView tvOther;

        public ContactViewHolder(View view) {
            super(view);
            this.view = view;
            imgAvatar = (RoundedImageView) view.findViewById(R.id.iv_user_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvOther = (TextView) view.findViewById(R.id.tv_other);
        }
    }
}
