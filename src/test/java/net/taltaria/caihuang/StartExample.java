/*
 * Runs the app's first start end to end with Robolectric native graphics on a fixed phone-sized
 * screen. It accepts the consent dialog, waits for the home list to fill, prints one line per draw
 * row and saves a PNG of the whole window. The printed countdown comes from each row's end time
 * measured against the wall clock.
 */
package net.taltaria.caihuang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import net.taltaria.caihuang.activity.MainActivity;
import net.taltaria.caihuang.model.CaihuangEntity;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

/**
 * The start: what the host does for the app. The API replacement runs (see AppTest), MainActivity is
 * launched as a first start, the consent is given, the home list loads and is printed, and the
 * screen is saved to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartExample extends AppTest {

    private static android.widget.ListAdapter rows(MainActivity activity) {
        android.widget.ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(R.id.lv_results)).getRefreshableView().getAdapter();
        // Before the list has an adapter an empty placeholder is returned, so the wait below can
        // read getCount without a null check.
        return adapter != null ? adapter : new android.widget.ArrayAdapter<String>(activity, 0);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The consent dialog is the latest dialog shown at launch; accepting it lets the home list
        // load.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> activity.findViewById(R.id.lv_results) != null && rows(activity).getCount() > 0);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_results)).getRefreshableView();

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only CaihuangEntity rows are printed, and any other adapter items are skipped.
            if (item instanceof CaihuangEntity) {
                CaihuangEntity row = (CaihuangEntity) item;
                // Whole seconds left, clamped at zero for draws already past, e.g. 3,725,000 ms
                // left gives 3725 s, printed as 01:02:05.
                long seconds = Math.max(0, (row.getEndTime() - System.currentTimeMillis()) / 1000);
                System.out.printf("%s  第%s期  %s  下期开奖还有 %02d:%02d:%02d%n", row.getLotname(), row.getIssue(),
                        row.getWinnum(), seconds / 3600, seconds / 60 % 60, seconds % 60);
            }
        }

        // The progress overlays leave after a short delay: let the paused clock run past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        // The whole decor view is drawn into a bitmap of its laid-out size; native graphics mode
        // makes the pixels real rather than blank.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new java.io.File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // mkdirs creates the target directory if it is missing, and compress returns false on
            // failure, so the assertion catches an image that was not written.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
