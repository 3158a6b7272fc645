/*
 * Shows a "new version" dialog built from a SoftwareUpdate. Its positive button starts a download
 * on a daemon thread, with progress reported to a horizontal ProgressDialog through a main-looper
 * Handler. When the download finishes, the file is handed to the installer. On failure a toast is
 * shown and, for a forced update, the dialog opens again. checkDownload builds the dialog on the
 * Activity it is passed, while the download, toasts and install use the Activity given to the
 * constructor.
 */
package net.taltaria.lottery.utils.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.taltaria.lottery.modules.SoftwareUpdate;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;

/**
 * The update dialog: 更新 downloads the new version into the app's files directory and hands it to
 * the package installer. A forced update has no skip button and cannot be cancelled.
 */
public class DownloadManager {

    /**
     * The installer intent is typed with this MIME type so the system routes it to the package
     * installer.
     */
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final Activity activity;
    /**
     * When force is set, the dialog cannot be cancelled, has no "later" button, and reopens after
     * every failed download.
     */
    private final boolean force;

    public DownloadManager(Activity activity, boolean force) {
        this.activity = activity;
        this.force = force;
    }

    public void checkDownload(final SoftwareUpdate update, Activity context) {
        // A missing or finishing activity gets no dialog, so nothing is shown on a screen that is
        // going away.
        if (context == null || context.isFinishing()) return;
        // The message is the software name, a blank line, then the description, and either part
        // may be empty. For example, name "v2" with a null description gives "v2\n\n".
        String name = StringUtils.isEmpty(update.getAndroid_softname()) ? "" : update.getAndroid_softname() + "\n\n";
        String description = update.getAndroid_updata_description() == null ? "" : update.getAndroid_updata_description();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(name + description)
                .setCancelable(!force)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(update);
                    }
                });
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    /**
     * An empty URL ends with a toast. Otherwise a non-cancellable dialog tracks the download, and
     * the result is brought back to the main thread before the dialog or toast is touched.
     */
    private void download(final SoftwareUpdate update) {
        final String url = update.getAndroid_download_url();
        if (StringUtils.isEmpty(url)) {
            ToastUtils.toast(activity, "下载地址无效");
            return;
        }
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载新版本...");
        progress.setCancelable(false);
        progress.setMax(100);
        progress.show();

        // The file goes into the app's private files directory, and FileOutputStream overwrites
        // any earlier file of the same name.
        final File file = new File(activity.getFilesDir(), fileName(update, url));
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = fetch(url, file, progress, main);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (ok) {
                            install(file);
                        } else {
                            ToastUtils.toast(activity, "下载失败，请稍后重试");
                            // For a forced update the dialog returns after each failure, so the
                            // only way forward is another attempt.
                            if (force) checkDownload(update, activity);
                        }
                    }
                });
            }
        }, "DownloadManager");
        // As a daemon thread it does not keep the process alive by itself.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The software name is used unless it is blank or contains '/', which would point into a
     * subdirectory. Otherwise the URL's last path segment is used: ".../app-2.apk?x=1" gives
     * "app-2.apk". If that is blank too, the name is "update.apk".
     */
    private static String fileName(SoftwareUpdate update, String url) {
        String name = update.getAndroid_softname();
        if (StringUtils.isBlank(name) || name.contains("/")) {
            String path = Uri.parse(url).getLastPathSegment();
            name = StringUtils.isBlank(path) ? "update.apk" : path;
        }
        return name;
    }

    /** Downloads url into file on this (background) thread; true when complete. */
    private static boolean fetch(String url, File file, final ProgressDialog progress, Handler main) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns false before the output file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            // getContentLength gives -1 when the server sends no length. The download still runs,
            // but the bar stays at 0.
            final int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Multiplying in long avoids int overflow once done passes about 21 MB.
                        // For example, 4,096 of 8,192 bytes gives 50.
                        final int percent = (int) (done * 100L / total);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setProgress(percent);
                            }
                        });
                    }
                }
            } finally {
                // Both streams are closed even when a read or write fails. The exception then
                // reaches the outer catch, which deletes the partial file.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            // Deleting the partial file means a failed download never leaves a truncated package
            // behind to install.
            file.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Hands the file to the package installer. */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start in its own task. A device with no handler for this
        // intent throws, and that case ends in the toast below.
        intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.toast(activity, "无法安装新版本");
        }
    }
}
