/*
 * Opens the trend chart page of one lottery by rewriting the intent extras that
 * ExternalLinksActivity reads. For "pk10" the url is the base URL plus "zst?lotid=pk10" and the
 * title is "北京PK10走势图"; an unknown id gives "走势图".
 */
package net.taltaria.lottery.modules.zst.activity;

import android.os.Bundle;

import net.taltaria.caihuang.activity.ExternalLinksActivity;
import net.taltaria.lottery.modules.ConstantsURL;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;

/**
 * 走势图：服务器上该彩种的走势图页面，由 ExternalLinksActivity 打开
 */
public class ChartListActivity extends ExternalLinksActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String lotid = getIntent().getStringExtra("lotid");
        getIntent().putExtra("url", ConstantsURL.getHome_Base_Url(this) + "zst?lotid=" + lotid);
        getIntent().putExtra("title", LotteryNumberUtils.getLotnameByLotid(lotid) + "走势图");
        // Must run after the extras are set, since the parent reads them in onCreate.
        super.onCreate(savedInstanceState);
    }
}
