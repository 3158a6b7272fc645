/*
 * Lists articles as a ranking. Each row shows a rank taken from list order, the author, a result
 * summary, and an issue label with either a price or a free tag. Three areas of the row open other
 * screens: the expert and result areas pass the author's uid as "expertId", and the article area
 * passes a CaihuangType built from the article. Every getView inflates a new row and holder.
 */
package net.taltaria.caihuang.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.ArticleContentActivity;
import net.taltaria.caihuang.activity.ExpertsActivity;
import net.taltaria.caihuang.activity.HistorysActivity;
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.utils.StringUtils;

public class RankAdapter extends LCBaseAdapter<CHArticle> {
    private static final String TAG = "RankAdapter";
    private final Context context;

    public RankAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CHArticle rankEntity = getData(position);

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);

        // The rank is the list position plus one, so the first row shows "1"; the order of the
        // data decides the ranking.
        holder.tv_sort.setText(position + 1 + "");
        holder.tv_expert.setText(rankEntity.getUsername());

        // If both cycle and count are present the result reads like "10中7"; otherwise the cj text
        // is shown as it is.
        if (!StringUtils.isEmpty(rankEntity.getCycle()) && !StringUtils.isEmpty(rankEntity.getCount())) {
            holder.tv_result.setText(rankEntity.getCycle() + "中" + rankEntity.getCount());
        } else {
            holder.tv_result.setText(rankEntity.getCj());

        }

        // A long issue keeps only its last three characters, so "1234567" gives "567期". An issue
        // of three characters or fewer stays unchanged when no range applies.
        String sArticle = rankEntity.getIssue();
        if (sArticle != null && sArticle.length() > 3) {
            sArticle = sArticle.substring(sArticle.length() - 3) + "期";
        } else if (rankEntity.getSissue() != null && rankEntity.getEissue() != null) {
            // Reached when the issue is null or short and both range ends exist. "1234501" and
            // "1234510" give "501期-510期", and an end of three characters or fewer is left out.
            sArticle = "";
            if (rankEntity.getSissue().length() > 3) {
                sArticle += rankEntity.getSissue().substring(rankEntity.getSissue().length() - 3) + "期-";
            }
            if (rankEntity.getEissue().length() > 3) {
                sArticle += rankEntity.getEissue().substring(rankEntity.getEissue().length() - 3) + "期";
            }
        }

        // A money value of null or "0" counts as free. Otherwise the price is shown in red through
        // HTML, for example "567期 - 20彩币".
        if (rankEntity.getMoney() != null && !rankEntity.getMoney().equals("0")) {
            holder.tv_article.setText(Html.fromHtml((sArticle != null ? sArticle : "") + " - <font color=#cd0000>" + rankEntity.getMoney() + "彩币<font>"));
        } else {
            // A null label becomes an empty string, which leaves just " 免费".
            holder.tv_article.setText((sArticle != null ? sArticle : "") + " 免费");
        }


        // Opens the author's expert page.
        holder.rl_expert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExpertsActivity.class);
                intent.putExtra("expertId", rankEntity.getUid());
                context.startActivity(intent);
            }
        });

        // Opens the author's history, keyed by the same uid extra.
        holder.rl_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HistorysActivity.class);
                intent.putExtra("expertId", rankEntity.getUid());
                context.startActivity(intent);
            }
        });

        holder.rl_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleContentActivity.class);
                // Builds one CaihuangType from the article's lottery id, lottery name, article id
                // and lottery type, then adds the author uid. Because it travels as an Intent
                // extra, it has to be Parcelable or Serializable.
                CaihuangType caihuangType = new CaihuangType(rankEntity.getLotid(), rankEntity.getLotname(),
                        rankEntity.getAid(),
                        rankEntity.getLottype());
                caihuangType.setUid(rankEntity.getUid());
                intent.putExtra("CaihuangType", caihuangType);

                context.startActivity(intent);
            }
        });

        return itemView;
    }


    /**
     * Looks up one ranking row's four areas and four text views each time a row is inflated.
     */
    class ViewHolder {
        private final View rootView;
        private final RelativeLayout rl_sort;
        private final RelativeLayout rl_expert;
        private final RelativeLayout rl_result;
        private final RelativeLayout rl_article;
        private final TextView tv_sort;
        private final TextView tv_expert;
        private final TextView tv_result;
        private final TextView tv_article;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_sort = (TextView) findView(R.id.tv_sort);
            tv_expert = (TextView) findView(R.id.tv_expert);
            tv_result = (TextView) findView(R.id.tv_result);
            tv_article = (TextView) findView(R.id.tv_article);

            rl_sort = (RelativeLayout) findView(R.id.rl_sort);
            rl_expert = (RelativeLayout) findView(R.id.rl_expert);
            rl_result = (RelativeLayout) findView(R.id.rl_result);
            rl_article = (RelativeLayout) findView(R.id.rl_article);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

    }

    /**
     * Debug log helper; the concatenation turns a null message into "null".
     */
    void log(String msg) {
        Log.d(TAG, "" + msg);
    }
}
