/*
 * Renders a ranked list of free CHArticle entries. Each row shows its 1-based position and a
 * composed text line, and a tap opens either the article or the author's expert page. getView
 * inflates a new row per call. It builds the text from username, an issue or issue range, idname
 * and chengji. It then sets a click listener on the article area that picks the destination from
 * the ids the item carries.
 */
package net.taltaria.caihuang.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.ArticleContentActivity;
import net.taltaria.caihuang.activity.ExpertsActivity;
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.lottery.modules.LCBaseAdapter;

/**
 * 免费榜单列表项适配器
 */
public class FreeAdapter extends LCBaseAdapter<CHArticle> {
    private final static String TAG = "FreeAdapter";
    private final Context context;

    public FreeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final CHArticle rankEntity = getData(i);
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_free_list, viewGroup, false);
        final ViewHolder holder = new ViewHolder(rowView);
        rowView.setTag(holder);

        // Positions are zero-based, so the first row shows "1".
        holder.tv_sort.setText("" + (i + 1));

        // The text starts with the username in 【】 brackets; a null username leaves the brackets
        // empty.
        StringBuffer sb = new StringBuffer();
        sb.append("【");
        sb.append(rankEntity.getUsername() != null ? rankEntity.getUsername() : "");
        sb.append("】");
        
        // The single-issue form is always labelled 免费; the money field is not read here.
        String value = rankEntity.getIssue();
        if (value != null) {
            sb.append("第");
            sb.append(value);
            sb.append("期预测-");
            sb.append("免费");
        } else {
            value = rankEntity.getSissue();
            // Both start and end issues are required. With kpiname "A", cycle "3", sissue "101",
            // eissue "110" and count "7", this gives " A 3期方案", a line break, then "101期至110期
            // 10中7".
            if (value != null) {
                String value2 = rankEntity.getEissue();
                if (value2 != null) {
	                sb.append(" ");
	                sb.append(rankEntity.getKpiname() != null ? rankEntity.getKpiname() : "");
	                sb.append(" ");
	                sb.append(rankEntity.getCycle() != null ? rankEntity.getCycle() : "");
                    sb.append("期方案");
                    sb.append("\n");
	                sb.append(value);
	                sb.append("期至");
	                sb.append(rankEntity.getEissue());
    	            sb.append("期 10中");
	                sb.append(rankEntity.getCount() != null ? rankEntity.getCount() : "");
                }
            }
        }
        
        // idname and chengji are each appended after a " ★ " separator when non-null, whichever
        // issue form was used above.
        value = rankEntity.getIdname();
        if (value != null) {
	        sb.append(" ★ ");
	        sb.append(value);
        }
        
        value = rankEntity.getChengji();
        if (value != null) {
	        sb.append(" ★ ");
	        sb.append(value);
        }
        
        holder.tv_article.setText(sb.toString());

        holder.rl_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty aid opens ArticleContentActivity. Otherwise a non-empty uid opens
                // ExpertsActivity with the "expertId" extra. With neither, the tap does nothing.
                if (rankEntity.getAid() != null && rankEntity.getAid().length() > 0) {
                	Intent intent = new Intent(context, ArticleContentActivity.class);
                    CaihuangType type = new CaihuangType(rankEntity.getLotid(), rankEntity.getLotname(), rankEntity.getAid(), rankEntity.getLottype());
                    type.setUid(rankEntity.getUid());
                    intent.putExtra("CaihuangType", type);
                    context.startActivity(intent);
                } else if (rankEntity.getUid() != null && rankEntity.getUid().length() > 0){
                	Intent intent = new Intent(context, ExpertsActivity.class);
                    intent.putExtra("expertId", rankEntity.getUid());
                    context.startActivity(intent);
                }
            }
        });

        return rowView;
    }

    /**
     * Looks up the row's views once, through findView on the row root.
     */
    class ViewHolder {
        private final View rootView;
        private final TextView tv_sort;
        private final TextView tv_article;
        private final RelativeLayout rl_sort;
        private final RelativeLayout rl_article;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_sort = (TextView)findView(R.id.tv_sort);
            tv_article = (TextView) findView(R.id.tv_article);
            rl_sort = (RelativeLayout)findView(R.id.rl_sort);
            rl_article = (RelativeLayout)findView(R.id.rl_article);
        }

        public View findView(int resId) {
            return rootView.findViewById(resId);
        }
    }

    void log(String value) {
        Log.d(TAG, "" + value);
    }
}
