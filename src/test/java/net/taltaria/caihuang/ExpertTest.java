/*
 * Robolectric tests for three expert screens: an expert's page, the searchable expert index, and
 * an expert's history pages. Each test builds its activity from the intent another screen would
 * send. It waits for the server data to reach the views, then checks the views and the intents
 * started next. The follow test needs a set order: click while logged out, log in, hand the login
 * result back, then toggle twice. The helpers read a view's text, read the resource id of a left
 * drawable, and pick expert entries out of an adapter that may hold other items.
 */
package net.taltaria.caihuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.taltaria.caihuang.activity.ArticleContentActivity;
import net.taltaria.caihuang.activity.ExpertListActivity;
import net.taltaria.caihuang.activity.ExpertsActivity;
import net.taltaria.caihuang.activity.HistorysActivity;
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.caihuang.model.ExpertIndexEntity;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.indexablelistview.IndexableStickyListView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

/** J13 expert page, J14 expert list, J15 expert history. */
public class ExpertTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable. Its shadow gives the resource id it
     * was inflated from, so the follow state can be compared with R.mipmap ids.
     */
    private static int leftIcon(TextView v) {
        return shadowOf(v.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void j13_expertPageFollowUnfollow() {
        // A rank row opens the expert with only its uid (RankAdapter).
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ExpertsActivity.class).putExtra("expertId", "1002");
        ExpertsActivity a = Robolectric.buildActivity(ExpertsActivity.class, start).setup().get();
        TextView follow = a.findViewById(R.id.tv_follow);
        // The expert's details arrive asynchronously, so nothing can be asserted until the name
        // view has been filled.
        waitFor(() -> text(a, R.id.tv_user_name).length() > 0);
        assertEquals("彩神小李", text(a, R.id.tv_user_name));
        assertEquals("共86人关注", text(a, R.id.tv_follow_count));
        assertEquals(R.mipmap.icon_follow_white, leftIcon(follow));

        // Logged out: 关注 asks for login first and changes nothing.
        follow.performClick();
        // The click starts the login screen instead of changing the follow state.
        Intent loginIntent = nextStarted(a);
        assertEquals(CHLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        login("test", "123456");
        // The user is stored before the result is handed back. The unchanged count shows that a
        // successful login alone does not follow the expert.
        shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, new Intent());
        assertEquals("共86人关注", text(a, R.id.tv_follow_count));

        follow.performClick();
        // Each click toggles the follow state: 86 goes to 87 on the first click and back to 86 on
        // the second, with the icon matching each step.
        waitFor(() -> text(a, R.id.tv_follow_count).equals("共87人关注"));
        assertEquals(R.mipmap.icon_followed_white, leftIcon(follow));
        follow.performClick();
        waitFor(() -> text(a, R.id.tv_follow_count).equals("共86人关注"));
        assertEquals(R.mipmap.icon_follow_white, leftIcon(follow));

        // The first lottery's page lists the expert's articles there (5002, free).
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(CHConstant.ALLLOTNAMES.length, pager.getAdapter().getCount());
        // "android:switcher:<pagerId>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments, so this finds the page at position 0 and its list.
        ListView list = ((PullToRefreshListView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView()
                .findViewById(R.id.lv_results)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5002", ((CHArticle) list.getAdapter().getItem(0)).getAid());

        a.findViewById(R.id.tv_history).performClick();
        Intent history = nextStarted(a);
        assertEquals(HistorysActivity.class.getName(), history.getComponent().getClassName());
        // The history screen is given the same expert id this page was opened with.
        assertEquals("1002", history.getStringExtra("expertId"));
        a.findViewById(R.id.bt_search).performClick();
        assertEquals(ExpertListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    private static List<ExpertIndexEntity> rows(ListView list) {
        List<ExpertIndexEntity> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items of any other type are skipped, so only expert rows are counted.
            if (adapter.getItem(i) instanceof ExpertIndexEntity) {
                rows.add((ExpertIndexEntity) adapter.getItem(i));
            }
        }
        return rows;
    }

    @Test
    public void j14_expertListSearchAndOpen() {
        // ExpertsActivity's search button starts it without extras.
        ExpertListActivity a = Robolectric.buildActivity(ExpertListActivity.class).setup().get();
        ListView list = ((IndexableStickyListView) a.findViewById(R.id.indexListView)).getListView();
        // The index is complete once it holds four expert rows.
        waitFor(() -> rows(list).size() == 4);

        ((SearchView) a.findViewById(R.id.searchview)).setQuery("老王", false);
        List<ExpertIndexEntity> found = rows(list);
        assertEquals(1, found.size());
        assertEquals("金牌老王", found.get(0).getName());
        int position = 0;
        while (list.getAdapter().getItem(position) != found.get(0)) position++;
        TextView other = list.getAdapter().getView(position, null, list).findViewById(R.id.tv_other);
        assertEquals("关注数：129", other.getText().toString()); // 128 + the account test

        // Clicking the row should start the expert page with that expert's id.
        list.performItemClick(null, position, position);
        Intent expert = nextStarted(a);
        assertEquals(ExpertsActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("1001", expert.getStringExtra("expertId"));
    }

    @Test
    public void j15_historyPagesAndArticleLinks() {
        // As the article's 历史战绩 button opens it: expert, lottery and type.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HistorysActivity.class)
                .putExtra("expertId", "1001").putExtra("lotid", "jx115").putExtra("lottype", "schs");
        HistorysActivity a = Robolectric.buildActivity(HistorysActivity.class, start).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(CHConstant.ALLLOTNAMES.length, pager.getAdapter().getCount());
        // The lotid extra selects the pager page. jx115 is lottery index 1, so page 1 is current.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("schs", PreferencesUtils.getString(a, "PREFERENCE_HISTORY_LOTTYPE"));

        WebView page = pager.getChildAt(0).findViewById(R.id.wv_expert_history);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "lc://arcs?aid=5005"));
        CaihuangType article = (CaihuangType) nextStarted(a).getSerializableExtra("CaihuangType");
        assertEquals("5005", article.getAid());
        assertEquals("arcs", article.getLottype());
        assertTrue(client.shouldOverrideUrlLoading(page, "lc://schs?id=6003"));
        Intent scheme = nextStarted(a);
        assertEquals(ArticleContentActivity.class.getName(), scheme.getComponent().getClassName());
        article = (CaihuangType) scheme.getSerializableExtra("CaihuangType");
        assertEquals("6003", article.getAid());
        assertEquals("schs", article.getLottype());
    }
}
