/*
 * Renders each CHArticle as a list row showing a publish date and a one-line summary, and opens
 * ArticleContentActivity for that article when the time area or the article area is tapped.
 * getView inflates a fresh row, builds its ViewHolder, fills the text from the item and wires both
 * click areas to openArticle. openArticle packs the item's ids into a CaihuangType extra and
 * starts the activity with the Context given to the constructor.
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
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.TimeUtils;

public class ExpertAdapter extends LCBaseAdapter<CHArticle> {
    private final static String TAG = "ExpertAdapter";
    private final Context context;

    public ExpertAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final CHArticle rankEntity = getData(i);
        // A new row is inflated on every call; the recycled view argument is not read.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_expert_list, viewGroup, false);
        final ViewHolder holder = new ViewHolder(rowView);
        rowView.setTag(holder);

        try {
            // pubtime holds seconds as a string and is scaled to milliseconds for TimeUtils;
            // "1500000000" becomes 1500000000000. A null pubtime skips this step. A non-numeric
            // pubtime throws NumberFormatException, which is caught below. In both cases tv_time
            // keeps its layout text.
            if (rankEntity.getPubtime() != null) {
                holder.tv_time.setText(TimeUtils.getTime(Long.parseLong(rankEntity.getPubtime()) * 1000, TimeUtils.DATE_FORMAT_DATE));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // When an issue is present the summary takes the single-issue form. Otherwise it takes a
        // range form built from sissue and eissue. If neither applies, the text stays empty.
        StringBuffer sb = new StringBuffer();
        String value = rankEntity.getIssue();
        if (value != null) {
            sb.append("第");
            sb.append(value);
            sb.append("期预测-");
            // An empty or "0" money value shows 免费; any other value is followed by 彩币, so "5"
            // gives "5彩币".
            if (StringUtils.isEmpty(rankEntity.getMoney()) || "0".equals(rankEntity.getMoney())) {
                sb.append("免费");
            } else {
                sb.append(rankEntity.getMoney());
                sb.append("彩币");
            }

        } else {
            value = rankEntity.getSissue();
            // The range form needs both a start and an end issue. With kpiname "X", sissue "101"
            // and eissue "110" it gives " X - 101期至110期 方案计划 - " followed by the price. A null
            // kpiname becomes an empty string.
            if (value != null) {
                String value2 = rankEntity.getEissue();
                if (value2 != null) {
                    sb.append(" ");
                    sb.append(rankEntity.getKpiname() != null ? rankEntity.getKpiname() : "");
                    sb.append(" - ");
                    sb.append(value);
                    sb.append("期至");
                    sb.append(rankEntity.getEissue());
                    sb.append("期 方案计划 - ");
                    if (StringUtils.isEmpty(rankEntity.getMoney()) || "0".equals(rankEntity.getMoney())) {
                        sb.append("免费");
                    } else {
                        sb.append(rankEntity.getMoney());
                        sb.append("彩币");
                    }
                }
            }
        }

        holder.tv_article.setText(sb.toString());

        // Both clickable areas open the same article, so the whole row acts as one target.
        holder.rl_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArticle(rankEntity);
            }
        });

        holder.rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArticle(rankEntity);
            }
        });

        return rowView;
    }

    /**
     * Builds the CaihuangType from lotid, lotname, aid and lottype plus uid. The uid is also sent
     * separately under the "eid" extra.
     */
    private void openArticle(CHArticle rankEntity) {
        Intent intent = new Intent(context, ArticleContentActivity.class);
        CaihuangType type = new CaihuangType(rankEntity.getLotid(), rankEntity.getLotname(), rankEntity.getAid(), rankEntity.getLottype());
        type.setUid(rankEntity.getUid());
        intent.putExtra("CaihuangType", type);
        intent.putExtra("eid", rankEntity.getUid());
        context.startActivity(intent);
    }

    /**
     * Looks up the row's four views once, through findView on the row root.
     */
    class ViewHolder {
        private final View rootView;
        private final TextView tv_time;
        private final TextView tv_article;
        private final RelativeLayout rl_time;
        private final RelativeLayout rl_article;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            tv_time = (TextView) findView(R.id.tv_time);
            tv_article = (TextView) findView(R.id.tv_article);
            rl_time = (RelativeLayout)findView(R.id.rl_time);
            rl_article = (RelativeLayout)findView(R.id.rl_article);
        }

        public View findView(int resId) {
            return rootView.findViewById(resId);
        }
    }

    /**
     * Concatenating with "" turns a null value into the text "null" before logging.
     */
    void log(String value) {
        Log.d(TAG, "" + value);
    }
}
