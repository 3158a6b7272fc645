/*
 * Renders one row of a user-center list whose kind is fixed by the constructor's index: 0 shows
 * amount, balance and pay name; 1 shows an HTML summary of a purchased article; 2 shows a named
 * set with price and validity range; 3 shows an expert name with a count. getView picks the row
 * layout, binds it through ViewHolder, and attaches a click listener that opens ExpertsActivity or
 * ArticleContentActivity for kinds 1 to 3. Kind 0 rows do nothing when clicked. Rows come from
 * getData, which LCBaseAdapter supplies.
 */
package net.taltaria.caihuang.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.ArticleContentActivity;
import net.taltaria.caihuang.activity.ExpertsActivity;
import net.taltaria.caihuang.activity.fragment.UserCenterFragment;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.caihuang.model.UserCenterItem;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.TimeUtils;

public class UserCenterListAdapter extends LCBaseAdapter<UserCenterItem> {

    /**
     * Used as the launch context for every activity opened from a row click.
     */
    private final Context context;
    /**
     * Row kind, 0 to 3, chosen once per adapter; any other value falls back to the kind 0 layout
     * and binds nothing.
     */
    private final int index;
    private final UserCenterFragment fragment;
    private static final String TAG = UserCenterListAdapter.class.getSimpleName();

    public UserCenterListAdapter(Context context, int index, UserCenterFragment fragment){
        this.context = context;
        this.index = index;
        this.fragment = fragment;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener below can read the same item.
        final UserCenterItem item = getData(position);

        int layout = R.layout.item_usercenter_chargerecord_list;
        if (index == 1) {
            layout = R.layout.item_usercenter_expandrecord_list;
        } else if (index == 2) {
            layout = R.layout.item_usercenter_sets_list;
        } else if (index == 3) {
            layout = R.layout.item_usercenter_collect_list;
        }

        // A new row is inflated on every call instead of reusing convertView, so each row gets a
        // fresh holder.
        convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        // Kinds 0 and 1 share the date view; kind 0 dates by order time and kind 1 by pay time.
        if (index < 2) {
            try {
                // The times are Unix seconds held as strings, so they are scaled to milliseconds,
                // e.g. "1600000000" becomes 1600000000000.
                String date = TimeUtils.getTime(Long.parseLong(index == 0 ? item.getOrdertime() : item.getPaytime()) * 1000, TimeUtils.DEFAULT_DATE_FORMAT);
                holder.tv_date.setText(date);
            } catch (NumberFormatException e) {
                // A null or non-numeric time makes parseLong throw NumberFormatException, which
                // leaves the date blank.
                holder.tv_date.setText("");
            }
        }
        if (index == 3) {
            holder.tv_expert.setText(item.getExpname()!=null ? "【" + item.getExpname() + "】" : "");
            holder.tv_count.setText(item.getCount() != null ? item.getCount() : "");
        } else if (index == 1) {
            item.getIssue();
            // Built as HTML so the price can be drawn in red through Html.fromHtml, e.g. ename
            // "A", lotname "B", issue "123", t "xp", money "5" gives "【A】B - 第123 - 方案 - 5彩币".
            StringBuffer sb = new StringBuffer("<html><body>");
            sb.append("【"+(item.getEname()!=null?item.getEname():"")+"】");
            sb.append(item.getLotname() != null ? item.getLotname() : "");
            sb.append(" - 第");
            // A single issue is shown when present; otherwise the range from start issue to end
            // issue is shown.
            if(item.getIssue() != null && item.getIssue().length() > 0) {
                sb.append(item.getIssue() != null ? item.getIssue() : "");
            } else {
                sb.append(item.getSissue() != null ? item.getSissue() : "");
                sb.append(" 至 ");
                sb.append(item.getEissue() != null ? item.getEissue() : "");
            }
            // Any t ending in "p" is labelled 方案; every other value, including null, is labelled
            // 预测.
            if(item.getT() != null && item.getT().endsWith("p")) { //方案
                sb.append(" - 方案");
            } else {
                sb.append(" - 预测");
            }
            sb.append(" - <font size=14px color='#cd0000'>");
            sb.append(item.getMoney()!=null?item.getMoney():"0");
            sb.append("彩币</font>");
            sb.append("</body></html>");
            holder.tv_other.setText(Html.fromHtml(sb.toString()));
        } else if (index == 0) {  //充值记录
            holder.tv_amount.setText(item.getAmount() + "彩币");
            holder.tv_balance.setText(item.getBalance() + "彩币");
            holder.tv_type.setText(item.getPayname());
        }
        else if(index == 2){
            StringBuffer sb = new StringBuffer();

            // Lines are joined with newlines: set name, then the lottery name when a lotid exists,
            // then the expert name or 全部专家 when none is given.
            sb.append(item.getCname());
            if(!StringUtils.isEmpty(item.getLotid())){
                sb.append("\n");
                sb.append(LotteryNumberUtils.getLotnameByLotid(item.getLotid()));
            }
            if(!StringUtils.isEmpty(item.getEname())) {
                sb.append("\n");
                sb.append(item.getEname());
            }else{
                sb.append("\n全部专家");
            }
            holder.tv_name.setText(sb.toString());
            holder.tv_price.setText(item.getMoney() + "彩币");
            try {
                // Both ends must parse; if either fails the whole range is blanked.
                String starttime = TimeUtils.getTime(Long.parseLong(item.getStime()) * 1000, TimeUtils.DEFAULT_DATE_FORMAT);
                String endTime = TimeUtils.getTime(Long.parseLong(item.getEtime()) * 1000, TimeUtils.DEFAULT_DATE_FORMAT);

                holder.tv_date.setText("  " + starttime + " -\n" + endTime);
            } catch (NumberFormatException e) {
                holder.tv_date.setText("");
            }
        }

        holder.ll_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (index == 0) {
                    return;
                }
                // Kind 2 rows open the expert page only when an expert id exists; without one the
                // click is ignored.
                if (index == 2 && !StringUtils.isEmpty(item.getEid())) {
                    Intent intent = new Intent(context,ExpertsActivity.class);
                    if(item.getCtype()!=null) {
                        // Any ctype containing "bao_all" maps to "schs", anything else to "arcs";
                        // a null ctype sends no ctype extra.
                        intent.putExtra("ctype",item.getCtype().contains("bao_all")?"schs":"arcs");
                    }
                    intent.putExtra("lotid",item.getLotid());
                    intent.putExtra("expertId", item.getEid());
                    context.startActivity(intent);
                }else if(index == 1){
                    Intent intent = new Intent(context,ArticleContentActivity.class);
                    // Here the mapping is the reverse test: only a t of exactly "a" gives "arcs",
                    // everything else gives "schs".
                    CaihuangType type = new CaihuangType(item.getLotid(),"",!"a".equals(item.getT())?"schs":"arcs");
                    type.setAid(item.getAid());
                    intent.putExtra("CaihuangType",type);
                    context.startActivity(intent);
                }else if(index == 3){
                    Intent intent = new Intent(context,ExpertsActivity.class);
                    // Collected rows pass anid, not eid, as the expert id.
                    intent.putExtra("expertId", item.getAnid());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Looks up every known id in whichever layout was inflated; ids absent from that layout leave
     * their field null, and getView reads only the fields its kind's branch needs.
     */
    class ViewHolder {
        View rootView;

        TextView tv_date;

        TextView tv_expert;
        TextView tv_other;

        TextView tv_amount;
        TextView tv_balance;
        TextView tv_type;

        TextView tv_count;

        TextView tv_name;//名称
        TextView tv_price;
        LinearLayout ll_container;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_date = (TextView) findView(R.id.tv_date);
            this.tv_expert = (TextView) findView(R.id.tv_expert);
            this.tv_other = (TextView) findView(R.id.tv_other);

            this.tv_amount = (TextView) findView(R.id.tv_amount);
            this.tv_balance = (TextView) findView(R.id.tv_balance);
            this.tv_type = (TextView) findView(R.id.tv_type);

            this.tv_count = (TextView) findView(R.id.tv_count);

            this.tv_name = (TextView) findView(R.id.tv_name);
            this.tv_price = (TextView) findView(R.id.tv_price);
            this.ll_container = (LinearLayout) findView(R.id.ll_container);
        }


        public View findView(int id) {
            return rootView.findViewById(id);
        }
    }

    void log(String msg){
        // Appending "" turns a null message into the text "null" before logging.
        Log.d(TAG,msg+"");
    }
}
