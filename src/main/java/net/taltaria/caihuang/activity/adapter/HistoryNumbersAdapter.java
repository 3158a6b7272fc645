/*
 * Renders past draw results as rows with alternating shading, showing the issue, open time and up
 * to ten drawn numbers. getView splits the space-separated winnum across the number cells and
 * shows a second row of five only for the lotid pk10. Holders whose item has a positive etime are
 * kept in a position-keyed SparseArray. mRefreshTimeRunnable walks that array under the same lock
 * getView uses. Holders past their end time are dropped, their etime is zeroed and the list is
 * redrawn; the rest are asked to refresh.
 */
package net.taltaria.caihuang.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.model.CaihuangEntity;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.widget.countdownview.CountdownView;

public class HistoryNumbersAdapter extends LCBaseAdapter<CaihuangEntity> {
    private final static String TAG = "HistoryNumbersAdapter";
    private final Context context;
    private final Handler mHandler = new Handler();
    /**
     * Keyed by list position, so a later put for the same position replaces the earlier holder.
     * Every write and the runnable's walk lock on this array itself.
     */
    private final SparseArray<ViewHolder> mCountdownVHList;
    private Timer mTimer;
    private final boolean isCancel = true;

    public HistoryNumbersAdapter(Context context) {
        this.context = context;
        mCountdownVHList = new SparseArray<>();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CaihuangEntity caihuangEntity = getData(i);
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_historynumbers_list, viewGroup, false);

        // Even positions are light grey and odd ones white, so position 0 is grey and position 1
        // is white.
        if (i % 2 == 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.light3grey));
        } else {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The holder keeps the entity, and the runnable reads its end time from it later.
        ViewHolder holder = new ViewHolder(rowView, caihuangEntity);
        rowView.setTag(holder);

        holder.tv_term_no.setText(caihuangEntity.getIssue() != null ? caihuangEntity.getIssue() : "");
        holder.tv_date.setText(caihuangEntity.getOpentime());

        if (caihuangEntity.getWinnum() != null) {
            // The text is split on single spaces, so "01 05 07" fills cells 1 to 3 only. Cells not
            // reached keep their layout text, and parts beyond the available cells are ignored.
            String[] winnum = caihuangEntity.getWinnum().split(" ");
            if (winnum.length > 0)
                holder.tv_number1.setText(winnum[0]);

            if (winnum.length > 1)
                holder.tv_number2.setText(winnum[1]);

            if (winnum.length > 2)
                holder.tv_number3.setText(winnum[2]);

            if (winnum.length > 3)
                holder.tv_number4.setText(winnum[3]);

            if (winnum.length > 4)
                holder.tv_number5.setText(winnum[4]);

            // lotid must be non-null whenever winnum is set, since equals is called on it.
            if (caihuangEntity.getLotid().equals("pk10")) {
                holder.ll_numbers_row2.setVisibility(View.VISIBLE);

                if (winnum.length > 5)
                    holder.tv_number6.setText(winnum[5]);

                if (winnum.length > 6)
                    holder.tv_number7.setText(winnum[6]);

                if (winnum.length > 7)
                    holder.tv_number8.setText(winnum[7]);

                if (winnum.length > 8)
                    holder.tv_number9.setText(winnum[8]);

                if (winnum.length > 9)
                    holder.tv_number10.setText(winnum[9]);
            } else {
                // Any lotid other than pk10 hides the second row, leaving five visible cells.
                holder.ll_numbers_row2.setVisibility(View.GONE);
            }
        }

        holder.bindData(caihuangEntity);

        // Only items with a positive etime enter the countdown tracking.
        if (caihuangEntity.getEtime() > 0) {
            synchronized (mCountdownVHList) {
                mCountdownVHList.put(i, holder);
            }
        }

        return rowView;
    }

    private final Runnable mRefreshTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty array returns before taking the lock.
            if (mCountdownVHList.size() == 0) {
                return;
            }
            synchronized (mCountdownVHList) {
                long timeNow = System.currentTimeMillis();
                for (int i = 0; i < mCountdownVHList.size(); i++) {
                    int key = mCountdownVHList.keyAt(i);
                    ViewHolder mHolder = mCountdownVHList.get(key);
                    // The current wall-clock millis are compared with the bean's end time. An
                    // expired bean gets etime 0, so getView will not track it again, and
                    // notifyDataSetChanged redraws the list.
                    if (timeNow >= mHolder.getBean().getEndTime()) {
                        mHolder.getBean().setEtime(0);
                        mCountdownVHList.remove(key);
                        notifyDataSetChanged();
                    } else {
                        mHolder.refreshTime(timeNow);
                    }
                }
            }
        }
    };

    class ViewHolder {
        private final View rootView;
        private final CaihuangEntity item;
        private final TextView tv_term_no;
        private final TextView tv_number1;
        private final TextView tv_number2;
        private final TextView tv_number3;
        private final TextView tv_number4;
        private final TextView tv_number5;
        private final TextView tv_number6;
        private final TextView tv_number7;
        private final TextView tv_number8;
        private final TextView tv_number9;
        private final TextView tv_number10;
        private final LinearLayout ll_numbers_row2;
        private final TextView tv_date;
        private final CountdownView mCvCountdownView;

        /**
         * Keeps the entity, looks up every view of the row, then calls the adapter's
         * startRefreshTime.
         */
        public ViewHolder(View rootView, CaihuangEntity caihuangEntity) {
            this.rootView = rootView;
            this.item = caihuangEntity;
            tv_term_no = (TextView) findView(R.id.tv_term_no);

            tv_number1 = (TextView) findView(R.id.tv_number1);
            tv_number2 = (TextView) findView(R.id.tv_number2);
            tv_number3 = (TextView) findView(R.id.tv_number3);
            tv_number4 = (TextView) findView(R.id.tv_number4);
            tv_number5 = (TextView) findView(R.id.tv_number5);

            tv_number6 = (TextView) findView(R.id.tv_number6);
            tv_number7 = (TextView) findView(R.id.tv_number7);
            tv_number8 = (TextView) findView(R.id.tv_number8);
            tv_number9 = (TextView) findView(R.id.tv_number9);
            tv_number10 = (TextView) findView(R.id.tv_number10);

            ll_numbers_row2 = (LinearLayout) findView(R.id.ll_numbers_row2);

            tv_date = (TextView) findView(R.id.tv_date);
            mCvCountdownView = (CountdownView) findView(R.id.cv_countdownView);

            startRefreshTime();
        }

        public View findView(int resId) {
            return rootView.findViewById(resId);
        }

        /**
         * The etime check uses the passed bean, while refreshTime works from the held item.
         */
        public void bindData(CaihuangEntity bean) {
            if (bean.getEtime() > 0) {
                refreshTime(System.currentTimeMillis());
            }
        }

        public void refreshTime(long timeNow) {
            // A holder without an item has nothing to count down, so it returns early.
            if (item == null) {
                return;
            }

            long timeCompleteMillis = item.getEtime();
        }


        public CaihuangEntity getBean() {
            return item;
        }
    }

    /**
     * Concatenating with "" turns a null value into the text "null" before logging.
     */
    void log(String value) {
        Log.d(TAG, "" + value);
    }
    
    public void cancelRefreshTime() {

    }

    public void startRefreshTime() {

    }
}
