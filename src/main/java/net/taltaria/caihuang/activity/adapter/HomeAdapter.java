/*
 * Shows each lottery entry as a list row with its issue number, logo, drawn numbers, a foldable
 * tool bar and a live countdown, and sends the row's button taps to the owning HomeFragment or to
 * other screens. getView fills a fresh row and registers each row whose etime is positive in
 * mCountdownVHList, keyed by position. A Timer, started by the first ViewHolder built while none
 * is running, posts mRefreshTimeRunnable to mHandler once a second. That runnable redraws every
 * registered countdown, and when one passes its end time it zeroes the entry's etime, drops the
 * row and calls the fragment's refeshList. cancelRefreshTime stops the ticks, and the next
 * ViewHolder built starts them again.
 */
package net.taltaria.caihuang.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.fragment.HomeFragment;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.model.CaihuangEntity;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.suoshui.activity.SuoshuiActivity;
import net.taltaria.lottery.modules.zst.activity.ChartListActivity;
import net.taltaria.lottery.widget.countdownview.CountdownView;

public class HomeAdapter extends LCBaseAdapter<CaihuangEntity> {
    private static final String TAG = "HomeAdapter";
    private final Context context;
    private final HomeFragment homeFragment;
    /**
     * Rows with a running countdown, keyed by list position. getView writes it and the tick
     * runnable reads and removes from it, so both touch it only while holding its monitor.
     */
    private final SparseArray<ViewHolder> mCountdownVHList;
    /**
     * Bound to the thread that builds the adapter; the timer posts through it so row views are
     * changed on that thread and not on the Timer's own thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * True while no timer is running. It starts true so the first startRefreshTime call goes
     * ahead, and cancelRefreshTime sets it back.
     */
    private boolean isCancel = true; // 是否关闭
    private Timer mTimer;  // 用计时器刷新时间
    // 实时刷新数据
    private final Runnable mRefreshTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Cheap early exit before taking the lock when nothing is counting down.
            if (mCountdownVHList.size() == 0) {
                return;
            }

            // 使用同步锁锁住
            synchronized (mCountdownVHList) {
                // One timestamp per tick, so every row in the pass is measured against the same
                // instant.
                long currTime = System.currentTimeMillis();
                for (int i = 0; i < mCountdownVHList.size(); i++) {
                    int key = mCountdownVHList.keyAt(i);
                    ViewHolder itemView = mCountdownVHList.get(key);
                    // getEndTime is compared with System.currentTimeMillis, so it is read as an
                    // epoch time in milliseconds; at or past it the countdown is over.
                    if (currTime >= itemView.getBean().getEndTime()) {
                        // With etime at zero, the next getView does not register the entry again
                        // and bindData shows all zeros for it.
                        itemView.getBean().setEtime(0);
                        mCountdownVHList.remove(key);
                        // Redraws the list and calls back into the fragment's refeshList for the
                        // expired row.
                        notifyDataSetChanged();
                        homeFragment.refeshList();

                    }else {
                        // Still running, so show the milliseconds left until the end time.
                        itemView.refreshTime(currTime);
                    }
                }
            }

        }
    };

    /**
     * The host activity is read once here and later used to start screens from row buttons; if the
     * fragment is not attached yet, getActivity returns null.
     */
    public HomeAdapter(HomeFragment homeFragment) {
        context = homeFragment.getActivity();
        this.homeFragment = homeFragment;
        mCountdownVHList = new SparseArray<>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CaihuangEntity caihuangEntity = getData(position);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_list, parent, false);
        final ViewHolder holder = new ViewHolder(itemView, caihuangEntity);
        itemView.setTag(holder);
        // An issue of "045" shows as "045期"; a null issue leaves the label blank.
        holder.tv_term_no.setText(caihuangEntity.getIssue() != null ? caihuangEntity.getIssue() + "期" : "");
        holder.iv_logo.setImageResource(CHCommonUtil.getLogoByLotid(caihuangEntity.getLotid()));

        // The draw result is a space-separated string and each part goes to its own number view in
        // order. Views with no matching part keep their inflated text, so "3 7 1" fills only the
        // first three.
        if (caihuangEntity.getWinnum() != null) {
            String winnum[] = caihuangEntity.getWinnum().split(" ");
            if (winnum.length > 0) {
                holder.tv_number1.setText(winnum[0]);
            }
            if (winnum.length > 1) {
                holder.tv_number2.setText(winnum[1]);
            }
            if (winnum.length > 2) {
                holder.tv_number3.setText(winnum[2]);
            }
            if (winnum.length > 3) {
                holder.tv_number4.setText(winnum[3]);
            }
            if (winnum.length > 4) {
                holder.tv_number5.setText(winnum[4]);
            }

            // pk10 results use a second row for numbers six to ten; every other lottery hides that
            // row.
            if (caihuangEntity.getLotid().equals("pk10")) {
                holder.ll_numbers_row2.setVisibility(View.VISIBLE);
                if (winnum.length > 5) {
                    holder.tv_number6.setText(winnum[5]);
                }
                if (winnum.length > 6) {
                    holder.tv_number7.setText(winnum[6]);
                }
                if (winnum.length > 7) {
                    holder.tv_number8.setText(winnum[7]);
                }
                if (winnum.length > 8) {
                    holder.tv_number9.setText(winnum[8]);
                }
                if (winnum.length > 9) {
                    holder.tv_number10.setText(winnum[9]);
                }

            } else {
                holder.ll_numbers_row2.setVisibility(View.GONE);
            }
        }

        // The expanded state lives on the entity, not on the view, so a freshly inflated row comes
        // back the way the user left it.
        if (caihuangEntity.isExpand()) {
            holder.iv_expand.setImageResource(R.mipmap.icon_show);
            holder.ll_tools.setVisibility(View.VISIBLE);
        } else {
            holder.iv_expand.setImageResource(R.mipmap.icon_hidden);
            holder.ll_tools.setVisibility(View.GONE);
        }

        holder.iv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are switched from the current state first and the flag is flipped
                // after, so view and flag stay in step on every click.
                if (caihuangEntity.isExpand()) {
                    holder.iv_expand.setImageResource(R.mipmap.icon_hidden);
                    holder.ll_tools.setVisibility(View.GONE);
                } else {
                    holder.iv_expand.setImageResource(R.mipmap.icon_show);
                    holder.ll_tools.setVisibility(View.VISIBLE);
                }

                caihuangEntity.setExpand(!caihuangEntity.isExpand());
            }
        });

        // The suoshui button is made visible only for lottery ids containing "ssc"; other rows
        // keep the visibility from the layout.
        if (caihuangEntity.getLotid().contains("ssc")) {
            holder.bt_suoshui.setVisibility(View.VISIBLE);
        }
        holder.bt_suoshui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lotid = caihuangEntity.getLotid();
                Intent intent = new Intent(context, SuoshuiActivity.class);
                intent.putExtra("lotid", lotid);

                context.startActivity(intent);

            }
        });

        holder.bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.onClickRank(caihuangEntity);
            }
        });

        holder.bt_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.onClickFree(caihuangEntity);
            }
        });

        // INVISIBLE rather than GONE keeps the chart button's space, so the other buttons do not
        // shift.
        if (caihuangEntity.getLotid().equals("pk10")) {
            holder.bt_zst.setVisibility(View.INVISIBLE);
        }
        holder.bt_chengji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.onClickChengji(caihuangEntity);
            }
        });
        holder.bt_zst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChartListActivity.class);
                intent.putExtra("lotid", caihuangEntity.getLotid());

                context.startActivity(intent);

            }
        });
        // Draws the countdown once right away, so the row does not wait up to a second for the
        // first tick.
        holder.bindData(caihuangEntity);

        // 计时器刷新
        if (caihuangEntity.getEtime() > 0) {
            // A later getView for the same position replaces the earlier holder, so only the
            // newest row for that position keeps ticking.
            synchronized (mCountdownVHList) {
                mCountdownVHList.put(position, holder);
            }
        }

        // The CountdownView's own end signal also calls refeshList, alongside the expiry check in
        // the tick runnable.
        holder.mCvCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                homeFragment.refeshList();
            }
        });

        return itemView;
    }

    /**
     * Holds one row's views and the entity the row was built for. The tick runnable reads the end
     * time from that entity and zeroes its etime on expiry.
     */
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
        private final Button bt_suoshui;
        private final Button bt_zst;
        private final Button bt_pay;
        private final Button bt_free;
        private final Button bt_chengji;
        private final TextView tv_date;
        private final ImageView iv_logo;
        private final ImageButton iv_expand;
        private final LinearLayout ll_tools;
        private final CountdownView mCvCountdownView;

        public ViewHolder(View rootView, CaihuangEntity item) {
            this.rootView = rootView;
            // refreshTime reads this captured entity, not the one passed to bindData, so getView
            // passes the same object to both.
            this.item = item;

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
            bt_suoshui = (Button) findView(R.id.bt_suoshui);
            bt_zst = (Button) findView(R.id.bt_zst);
            bt_pay = (Button) findView(R.id.bt_pay);
            bt_free = (Button) findView(R.id.bt_free);
            bt_chengji = (Button) findView(R.id.bt_chengji);
            tv_date = (TextView) findView(R.id.tv_date);
            iv_logo = (ImageView) findView(R.id.iv_logo);
            iv_expand = (ImageButton) findView(R.id.iv_expand);
            ll_tools = (LinearLayout) findView(R.id.ll_tools);

            mCvCountdownView = (CountdownView) findView(R.id.cv_countdownView);
            // Every holder makes this call, but it only starts a timer when none is running; later
            // calls return at once.
            startRefreshTime();
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        public void bindData(CaihuangEntity item) {
           // If etime is zero or below, all digits show zero instead of a remaining time.
           if (item.getEtime()>0) {
               // 刷新一次倒计时
               refreshTime(System.currentTimeMillis());
           } else {
               mCvCountdownView.allShowZero();
           }
        }

        public void refreshTime(long currTime) {
            if (item != null) {
                // 刷新剩余时间
                if (item.getEtime() > 0) {
                    // Remaining time is the end time minus the given now. For example, an end time
                    // of 1 000 090 000 against 1 000 000 000 shows 90 000 ms, a minute and a half.
                    mCvCountdownView.updateShow(item.getEndTime() - currTime);
                }
            }
        }

        public CaihuangEntity getBean() {
            return item;
        }
    }

    /**
     * Returns early while a timer is already running, so repeated calls never stack timers.
     */
    public void startRefreshTime() {
        if (!isCancel) {
            return;
        }

        // Cancels any leftover timer before a new one replaces it.
        if (mTimer != null) {
            mTimer.cancel();
        }
        isCancel = false;

        // 无线循环,取出到界面上显示
        mTimer = new Timer();
        // The first tick runs at once, then one every 1000 ms. The TimerTask only posts the
        // runnable, so the view changes happen on the handler's thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mRefreshTimeRunnable);        // 把执行的内容扔到runnable.run方法中并开始执行
            }
        }, 0, 1000);
    }

    /**
     * Also removes ticks that are already posted but not yet run, so no queued tick redraws a
     * countdown later.
     */
    public void cancelRefreshTime() {
        isCancel = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeCallbacks(mRefreshTimeRunnable);
    }

    /**
     * Debug log helper; the string concatenation turns a null message into "null" instead of
     * failing.
     */
    void log(String msg) {
        Log.d(TAG, "" + msg);
    }

}
