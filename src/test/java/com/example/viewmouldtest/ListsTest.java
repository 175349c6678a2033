/*
 * Robolectric tests for the two saved-list screens. Each test seeds a SharedPreferences string of
 * names joined by '+', starts the activity, lays out its RecyclerView and clicks search, back and
 * row icons. Files that rows share or import sit under the app's external Downloads folder by
 * saved index, such as iyu/2.iApp. Several tests filter first, to check that row actions use the
 * saved index and not the adapter position. The static helpers here (open, downloads, row,
 * project) are imported by ScreensTest and SheZhiActivityTest too.
 */
package com.example.viewmouldtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import km.lmy.searchview.SearchView;

/**
 * The iyu list (LiebiaoActivity) and the iapp list (Liebiao1Activity).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** FileProvider caches its roots per authority, and each test has its own external folder. */
    @Before
    public void forgetFileProviderRoots() {
        // sCache is a private static map inside androidx FileProvider, reached by name through
        // reflection. If that field is ever renamed, getStaticField throws and every test in the
        // class fails here.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * commit writes synchronously, so the value is stored before setupActivity creates, starts and
     * resumes the screen. For example, iyufile, iyu and alpha+beta+gamma give a three-row iyu
     * list.
     */
    static <T extends Activity> T open(Class<T> screen, String file, String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
        return Robolectric.setupActivity(screen);
    }

    /**
     * path may be nested, as in iyu/1.iApp; parent folders are not created here.
     */
    static File downloads(String path) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), path);
    }

    /** Lays the list out and returns the row at position. */
    static View row(Activity activity, int recyclerId, int position) {
        // Idles first so adapter updates posted by an earlier search or click reach the
        // RecyclerView before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(recyclerId);
        // Robolectric does no layout pass of its own, so the list is measured and laid out at a
        // fixed 480x1600 to create view holders. A position past the data, or one that does not
        // fit, gives a null holder, and the .itemView read then throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static void search(Activity activity, int searchViewId, String query) {
        // Child 1 of the library SearchView is taken as its text field, and tests click child 0 as
        // its back icon, so these helpers depend on that child order.
        EditText input = (EditText) ((SearchView) activity.findViewById(searchViewId)).getChildAt(1);
        input.setText(query);
        // Sending IME_ACTION_SEARCH stands in for the keyboard's search key, so screens that
        // filter only on submit see the query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static Intent sharedIntent(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next one. If nothing was started it gives null, and the getAction call fails.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent travels inside the chooser under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void writeZip(File file) throws IOException {
        // A one-entry zip holding AndroidManifest.xml is enough for the import tests to check that
        // the entry is extracted into a project folder.
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<title>demo</title>".getBytes());
        }
    }

    /** Clicks import on SDK 29 and returns the result dialog's message. */
    static String importOnSdk29(View row) {
        // The real SDK_INT is saved and restored in finally, so the forced 29 applies only during
        // the click and later code sees the original value even if the click throws.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            row.findViewById(R.id.imageView13).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Runs anything the click posted to the main looper before the newest dialog is read;
        // without a dialog, getLatestDialog gives null and the lookup throws.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of an AlertDialog's standard layout, where the
        // import screens put their result text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static File project(String name) {
        // The public iApp/ProjectApp folder is where the import tests expect projects to be
        // extracted.
        return new File(Environment.getExternalStoragePublicDirectory("iApp"), "ProjectApp/" + name);
    }

    @Test
    public void iyuListShowsSavedEntriesAndBackCloses() {
        LiebiaoActivity activity = open(LiebiaoActivity.class, "iyufile", "iyu", "alpha+beta+gamma");
        // The saved string split on '+' keeps its order, so three names give positions 0, 1 and 2.
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), activity.adapter.getData());
        View row = row(activity, R.id.recyclerview1, 1);
        assertEquals("beta", ((TextView) row.findViewById(R.id.textView17)).getText().toString());
        ImageView image = row.findViewById(R.id.imageView11);
        // Robolectric records which resource a drawable came from, which lets the test tell this
        // screen's q1 icon from the iapp screen's q2.
        assertEquals(R.drawable.q1, shadowOf(image.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.imageButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyPrefsShowTheEmptyView() {
        // No preference is written, so the adapter is expected to show its empty view instead of
        // rows.
        LiebiaoActivity activity = Robolectric.setupActivity(LiebiaoActivity.class);
        assertTrue(activity.adapter.hasEmptyView());
    }

    @Test
    public void iyuSearchFiltersAndBackIconRestores() {
        LiebiaoActivity activity = open(LiebiaoActivity.class, "iyufile", "iyu", "alpha+beta+gamma");
        SearchView searchView = activity.findViewById(R.id.searchView1);
        // imageButton2 reveals the search view, which starts hidden.
        activity.findViewById(R.id.imageButton2).performClick();
        assertEquals(View.VISIBLE, searchView.getVisibility());
        // Expecting all three rows means the spaces are not matched literally: trimmed to a, the
        // query hits alpha, beta and gamma alike.
        search(activity, R.id.searchView1, " a ");
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), activity.adapter.getData());
        search(activity, R.id.searchView1, "be");
        assertEquals(Arrays.asList("beta"), activity.adapter.getData());
        // The back icon must both restore the full list and hide the search view.
        searchView.getChildAt(0).performClick();
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), activity.adapter.getData());
        assertEquals(View.GONE, searchView.getVisibility());
    }

    @Test
    public void iyuPreviewButtonsCloseTheDialog() {
        LiebiaoActivity activity = open(LiebiaoActivity.class, "iyufile", "iyu", "alpha");
        // Each pass lays the row out again and reopens the preview, so both tc1 and qr1 are
        // checked to dismiss it.
        for (int button : new int[]{R.id.tc1, R.id.qr1}) {
            row(activity, R.id.recyclerview1, 0).findViewById(R.id.imageView9).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void iyuShareOfAFilteredRowUsesTheSavedIndex() {
        LiebiaoActivity activity = open(LiebiaoActivity.class, "iyufile", "iyu", "alpha+beta+gamma");
        // After filtering to gam, gamma is adapter position 0 but keeps saved index 2, so the
        // shared file must be iyu/2.iApp, not 0.iApp.
        search(activity, R.id.searchView1, "gam");
        row(activity, R.id.recyclerview1, 0).findViewById(R.id.imageView12).performClick();
        Intent share = sharedIntent(activity);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.viewmouldtest.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/iyu/2.iApp"));
        // Without the read grant, the receiving app could not open the FileProvider URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void iyuImportUnzipsOnSdk29AndSharesAbove() throws IOException {
        LiebiaoActivity activity = open(LiebiaoActivity.class, "iyufile", "iyu", "alpha+beta");
        // Row 1 of alpha+beta maps to saved index 1, so the archive the import reads is
        // iyu/1.iApp.
        writeZip(downloads("iyu/1.iApp"));
        assertEquals("导入成功", importOnSdk29(row(activity, R.id.recyclerview1, 1)));
        assertTrue(new File(project("com.GN.daory1"), "AndroidManifest.xml").isFile());
        // Importing extracts a copy; the downloaded archive stays in place.
        assertTrue(downloads("iyu/1.iApp").isFile());

        // At the test's own SDK level, above 29, the same button shares the file through a chooser
        // whose title asks for iApp to be picked.
        row(activity, R.id.recyclerview1, 1).findViewById(R.id.imageView13).performClick();
        assertEquals("分享方式选择iApp打开即可", sharedIntent(activity).getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void importOfAFileThatIsNoZipFails() throws IOException {
        LiebiaoActivity activity = open(LiebiaoActivity.class, "iyufile", "iyu", "alpha");
        downloads("iyu").mkdirs();
        // The .iApp file exists but is plain text, so unzipping it is expected to yield the
        // failure message, not an exception.
        Files.write(downloads("iyu/0.iApp").toPath(), "not a zip".getBytes());
        assertEquals("导入失败", importOnSdk29(row(activity, R.id.recyclerview1, 0)));
    }

    @Test
    public void iappListSearchesAndShowsItsDrawable() {
        // This screen reads key iapp from iappfile and uses its own view ids, but search, back and
        // the row icons behave like the iyu screen's.
        Liebiao1Activity activity = open(Liebiao1Activity.class, "iappfile", "iapp", "alpha+beta+gamma");
        ImageView image = row(activity, R.id.recyclerviewiapp1, 0).findViewById(R.id.imageView11);
        assertEquals(R.drawable.q2, shadowOf(image.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.imageButtoniapp2).performClick();
        search(activity, R.id.searchViewiapp1, "be");
        assertEquals(Arrays.asList("beta"), activity.adapter.getData());
        ((SearchView) activity.findViewById(R.id.searchViewiapp1)).getChildAt(0).performClick();
        // Back from search restores all three names.
        assertEquals(3, activity.adapter.getData().size());
        activity.findViewById(R.id.imageButtoniapp).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iappRowButtonsUseTheSavedIndex() throws IOException {
        Liebiao1Activity activity = open(Liebiao1Activity.class, "iappfile", "iapp", "alpha+beta+gamma");
        // The preview image iappPic/2.jpg and archive iapp/2.iApp match saved index 2, which gamma
        // keeps after the search below.
        downloads("iappPic").mkdirs();
        try (FileOutputStream out = new FileOutputStream(downloads("iappPic/2.jpg"))) {
            // The bitmap is 7x5, so a preview width of 7 shows the dialog decoded this very file.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        writeZip(downloads("iapp/2.iApp"));
        search(activity, R.id.searchViewiapp1, "gam");

        row(activity, R.id.recyclerviewiapp1, 0).findViewById(R.id.imageView9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView preview = dialog.findViewById(R.id.imageView19);
        assertNotNull(preview.getDrawable());
        assertEquals(7, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        dialog.findViewById(R.id.qr1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Sharing the filtered row also uses index 2.
        row(activity, R.id.recyclerviewiapp1, 0).findViewById(R.id.imageView12).performClick();
        Uri uri = sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath(), uri.getPath().endsWith("/iapp/2.iApp"));

        // The iapp import extracts into com.UI.daory2, a different project from the iyu screen's
        // com.GN.daory1.
        assertEquals("导入成功", importOnSdk29(row(activity, R.id.recyclerviewiapp1, 0)));
        assertTrue(new File(project("com.UI.daory2"), "AndroidManifest.xml").isFile());
    }
}
