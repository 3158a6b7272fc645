/*
 * Opens the suoshui page of one lottery by rewriting the intent extras that ExternalLinksActivity
 * reads. For "cqssc" the url is the base URL plus "suoshui?lotid=cqssc" and the title is
 * "重庆时时彩缩水"; an unknown id gives the title "缩水".
 */
package net.taltaria.lottery.modules.suoshui.activity;

import android.os.Bundle;

import net.taltaria.caihuang.activity.ExternalLinksActivity;
import net.taltaria.lottery.modules.ConstantsURL;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;

/**
 * 缩水：服务器上该彩种的缩水页面，由 ExternalLinksActivity 打开
 */
public class SuoshuiActivity extends ExternalLinksActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String lotid = getIntent().getStringExtra("lotid");
        getIntent().putExtra("url", ConstantsURL.getHome_Base_Url(this) + "suoshui?lotid=" + lotid);
        getIntent().putExtra("title", LotteryNumberUtils.getLotnameByLotid(lotid) + "缩水");
        // Must run after the extras are set, since the parent reads them in onCreate.
        super.onCreate(savedInstanceState);
    }
}
