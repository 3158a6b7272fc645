/*
 * Renders each SetPrices option as a tile that shows its name above a red price in 彩币, with a
 * different background for the selected option. Each getView inflates a new tile, so the
 * background is always set from the item's selected flag.
 */
package net.taltaria.caihuang.activity.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.model.SetPrices;
import net.taltaria.lottery.modules.LCBaseAdapter;

public class PriceAdapter extends LCBaseAdapter<SetPrices> {
    private static final String TAG = "PriceAdapter";
    private final Context context;
    private final int index;
    private boolean zb;
    private String lotid;

    /**
     * zb is left at its default of false with this constructor.
     */
    public PriceAdapter(Context context, int index, String lotid) {
        this.context = context;
        this.index = index;
        this.lotid = lotid;
    }

    /**
     * lotid stays null with this constructor until setLotid is called.
     */
    public PriceAdapter(Context context, int index, boolean zb) {
        this.context = context;
        this.index = index;
        this.zb = zb;
    }

    public PriceAdapter(Context context, int index, boolean zb, String lotid) {
        this.context = context;
        this.index = index;
        this.zb = zb;
        this.lotid = lotid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SetPrices caihuangType = getData(position);

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suoshui_number, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);

        // Name and price are put into the HTML as they are. For example, name "A" with price 5
        // renders "A", a line break, then a red "5" followed by 彩币.
        holder.titleTextView.setText(Html.fromHtml(caihuangType.getName() + "<br>" + "<font color=\"#cd0000\">" + caihuangType.getPrice()+"</font>" + "彩币"));

        // The highlight follows the SetPrices item's own flag, so changing the data and redrawing
        // moves it.
        if (caihuangType.isSelected()) {
            itemView.setBackgroundResource(R.drawable.bt_lottype_selected);
        } else {
            itemView.setBackgroundResource(R.drawable.bt_lottype_normal);
        }

        return itemView;
    }

    class ViewHolder {
        View rootView;
        TextView titleTextView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            titleTextView = (TextView) findView(R.id.tv_title);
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

    public void setLotid(String lotid) {
        this.lotid = lotid;
    }
}
