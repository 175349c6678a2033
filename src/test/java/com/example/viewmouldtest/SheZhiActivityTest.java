/*
 * Robolectric tests for the settings screen: the project path shown, the night-mode switch and the
 * update check. Before downloading, the update check needs a network and install permission, then
 * compares the saved version. It hands the APK to the installer only when the archive's signatures
 * match the app's. Update tests serve files from a JDK HttpServer on a loopback port, and the stub
 * HttpRequest downloads on a real background thread, so waitFor sleeps and idles the main looper
 * until posted results arrive. Night mode and the server outlive a test, so stop() resets the one
 * and closes the other.
 */
package com.example.viewmouldtest;

import static com.example.viewmouldtest.ListsTest.downloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SheZhiActivityTest {
    /**
     * The screen reads iappfile, so tests write path, isChecked, http and versionName here before
     * creating it.
     */
    final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("iappfile", Context.MODE_PRIVATE);
    /**
     * Set only by offerUpdateFromLocalServer; it stays null in other tests, hence the check in
     * stop.
     */
    HttpServer server;

    @Before
    public void forgetFileProviderRoots() {
        // Same FileProvider cache reset as in ListsTest, needed because the installer intent
        // carries a FileProvider URI.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stop() {
        // The default night mode is static for the whole JVM, so the switch test would otherwise
        // leave later tests in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        if (server != null) {
            // A delay of 0 closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives the background work up to 5 seconds. Every 20 ms it idles the main looper, so
        // progress, success or failure runnables posted from the download thread run and can
        // change the views being checked.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A fresh screen is created on every call, and idling afterwards makes the toast, dialog or
     * started activity from the click visible to the caller.
     */
    SheZhiActivity clickUpdate() {
        SheZhiActivity activity = Robolectric.setupActivity(SheZhiActivity.class);
        activity.findViewById(R.id.constraintLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts a local server with no pages yet, allows installs and points the update check at its
     * /1.apk.
     */
    void offerUpdateFromLocalServer() throws IOException {
        // Port 0 lets the system choose a free port, read back through getAddress; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With no context created yet, the server answers every request with 404, which the stub
        // turns into a failed download.
        server.start();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // versionName 0.9 differs from the 1.0 that noSourceOrSameVersionIsLatest treats as
        // current, so the check goes on to download.
        prefs.edit().putString("http", "http://127.0.0.1:" + server.getAddress().getPort() + "/1.apk")
                .putString("versionName", "0.9").commit();
    }

    @Test
    public void showsThePathAndItsRows() {
        SheZhiActivity activity = Robolectric.setupActivity(SheZhiActivity.class);
        TextView path = activity.findViewById(R.id.textView16);
        // With no saved path the default is shown; a saved path replaces it the next time the
        // screen is created.
        assertEquals("/storage/emulated/0/iApp/ProjectApp", path.getText().toString());
        activity.findViewById(R.id.constraintLayout5).performClick();
        assertEquals("暂时放弃，如有需求可进群反馈", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.imageView10).performClick();
        assertTrue(activity.isFinishing());

        prefs.edit().putString("path", "/sdcard/mine").commit();
        path = Robolectric.setupActivity(SheZhiActivity.class).findViewById(R.id.textView16);
        assertEquals("/sdcard/mine", path.getText().toString());
    }

    @Test
    public void nightModeSwitchSavesShowsDialogAndCloses() throws InterruptedException {
        // Night mode recreates every live activity: forget those that earlier tests left open.
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        SheZhiActivity activity = Robolectric.setupActivity(SheZhiActivity.class);
        activity.findViewById(R.id.switch1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch state is stored under isChecked at once.
        assertTrue(prefs.getBoolean("isChecked", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Turning the switch on changes the default night mode for the whole app.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The screen is still open right after the click and only finishes later.
        assertFalse(activity.isFinishing());
        // The app finishes from its Timer's thread: the main looper is left alone meanwhile.
        long deadline = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing()) {
            assertTrue("still open", System.currentTimeMillis() < deadline);
            // Polls every 50 ms; after 5 seconds the test fails with "still open".
            Thread.sleep(50);
        }
    }

    @Test
    public void savedNightModeIsRestoredQuietly() {
        // A saved true turns the switch on at start, but without the dialog or global mode change
        // a click brings, as the null dialog and unchanged mode show.
        prefs.edit().putBoolean("isChecked", true).commit();
        SheZhiActivity activity = Robolectric.setupActivity(SheZhiActivity.class);
        assertTrue(((Switch) activity.findViewById(R.id.switch1)).isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void updateNeedsANetwork() {
        // With no active network, Main1Activity.isNetworkConnected gives false, so the click ends
        // at the no-network toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickUpdate();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateWithoutInstallPermissionOpensItsSettings() {
        // Without install permission, the click is expected to ask for it through
        // startActivityForResult, opening the unknown-sources page for this package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        Intent intent = shadowOf(clickUpdate()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.getAction());
        assertEquals("package:com.example.viewmouldtest", intent.getDataString());
    }

    @Test
    public void noSourceOrSameVersionIsLatest() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // Case one has a different version but an ftp address; case two has an http address but
        // versionName 1.0. Both are expected to end at the latest-version toast.
        prefs.edit().putString("http", "ftp://example").putString("versionName", "0.9").commit();
        clickUpdate();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // Clears recorded toasts, so the second assertion cannot pass on the first case's toast.
        ShadowToast.reset();
        prefs.edit().putString("http", "http://127.0.0.1:9/1.apk").putString("versionName", "1.0").commit();
        clickUpdate();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedApkGoesToTheInstallerOnlyWhenSignedLikeTheApp() throws Exception {
        offerUpdateFromLocalServer();
        // Serves 100,000 zero bytes with their length, so the stub reports percentages and writes
        // the file, but the file is no APK.
        server.createContext("/1.apk", exchange -> {
            byte[] body = new byte[100_000];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });

        // Not an APK at all: deleted, no installer.
        SheZhiActivity activity = clickUpdate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("APP更新", ((TextView) dialog.findViewById(R.id.textView18)).getText().toString());
        TextView progress = dialog.findViewById(R.id.textView19);
        waitFor(() -> "下载完成".equals(progress.getText().toString()));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        // The non-APK download must be deleted, and nothing must be started.
        assertFalse(downloads("1.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No signed APK is built here: the archive's PackageInfo is handed to Robolectric instead.
        Signature app = new Signature("0a0b0c");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.viewmouldtest";
        archive.signatures = new Signature[]{new Signature("0d0e0f")};
        // Makes getPackageArchiveInfo give this PackageInfo for that path, whatever the file
        // really holds.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(downloads("1.apk").getAbsolutePath(), archive);
        // Gives the installed package's own info, so its signatures can be set to app.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.viewmouldtest").signatures =
                new Signature[]{app};
        activity = clickUpdate();
        // Both must hold: a download that finished and a file that was then removed.
        waitFor(() -> !downloads("1.apk").exists() && "下载完成".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView19)).getText().toString()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The test changes the registered PackageInfo object itself, relying on the shadow to hand
        // back that same object.
        archive.signatures = new Signature[]{app};
        activity = clickUpdate();
        // A final copy for the lambda, since activity is reassigned.
        SheZhiActivity shown = activity;
        // peek leaves the intent queued for the get below.
        waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.example.viewmouldtest.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // This time the file is kept for the installer to read.
        assertTrue(downloads("1.apk").exists());
    }

    @Test
    public void failedDownloadIsShownAndTheDialogCanBeLeft() throws Exception {
        // No /1.apk context is added, so the server answers 404 and the download fails.
        offerUpdateFromLocalServer();
        clickUpdate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView progress = dialog.findViewById(R.id.textView19);
        waitFor(() -> "下载失败".equals(progress.getText().toString()));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // Back must still dismiss the update dialog after a failure.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
