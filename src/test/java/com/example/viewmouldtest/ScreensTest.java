/*
 * Robolectric tests for the remaining screens: the searchable list of icon names, the code section
 * a name opens, the API text, the bundled colour page and the list of iApp project folders. They
 * reuse ListsTest's static helpers to seed preferences, build paths under Downloads and the public
 * iApp folder, and lay out rows. Any file a screen reads is written before the activity is
 * created, because each test checks what shows on first display.
 */
package com.example.viewmouldtest;

import static com.example.viewmouldtest.ListsTest.downloads;
import static com.example.viewmouldtest.ListsTest.open;
import static com.example.viewmouldtest.ListsTest.project;
import static com.example.viewmouldtest.ListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import km.lmy.searchview.SearchView;

/**
 * The icon names, a code section, the API text, the colour page and the iApp projects.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Creates missing parent folders and writes the text as UTF-8, replacing any file already at
     * that path.
     */
    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void iconNamesFilterAsTypedAndOpenTheirSection() {
        // Icon names come from key iappsl in iappfile.
        iconActivity activity = open(iconActivity.class, "iappfile", "iappsl", "alpha+beta+gamma");
        ImageView image = row(activity, R.id.liebiao1, 0).findViewById(R.id.imageView16);
        assertEquals(R.drawable.iapp, shadowOf(image.getDrawable()).getCreatedFromResId());
        SearchView searchView = activity.findViewById(R.id.searchView1);
        activity.findViewById(R.id.floatingActionButton).performClick();
        assertEquals(View.VISIBLE, searchView.getVisibility());

        ((EditText) searchView.getChildAt(1)).setText("gam");
        // Only the text is set, with no search action, so this screen is expected to filter while
        // typing.
        assertEquals(Arrays.asList("gamma"), activity.adapter.getData());
        row(activity, R.id.liebiao1, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GaoliangActivity.class.getName(), intent.getComponent().getClassName());
        // Row 0 after filtering is gamma, so the extras carry its saved index 2 and its name, not
        // position 0.
        assertEquals(2, intent.getIntExtra("index", -1));
        assertEquals("gamma", intent.getStringExtra("name"));

        searchView.getChildAt(0).performClick();
        assertEquals(View.GONE, searchView.getVisibility());
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), activity.adapter.getData());
    }

    @Test
    public void iconListWithoutNamesShowsTheEmptyView() {
        assertTrue(Robolectric.setupActivity(iconActivity.class).adapter.hasEmptyView());
    }

    @Test
    public void codeSectionIsTheIndexedPartBetweenHashes() throws IOException {
        // With index 1, the expected text is the part between the first and second '#', plus a
        // newline after each line read: "one\n".
        write(downloads("iappSl/1.txt"), "zero\n#one\n#two");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaoliangActivity.class)
                .putExtra("index", 1).putExtra("name", "beta");
        GaoliangActivity activity = Robolectric.buildActivity(GaoliangActivity.class, intent).setup().get();
        assertEquals("one\n", ((EditText) activity.findViewById(R.id.highigeditor)).getText().toString());
        assertEquals("beta", ((TextView) activity.findViewById(R.id.textView25)).getText().toString());
        activity.findViewById(R.id.imageButton3).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apiTextShowsTheFileOrNothing() throws IOException {
        EditText editor = Robolectric.setupActivity(ApiActivity.class).findViewById(R.id.apitext);
        assertEquals("", editor.getText().toString());
        write(downloads("iappSl/2.txt"), "a\nb");
        editor = Robolectric.setupActivity(ApiActivity.class).findViewById(R.id.apitext);
        // Without iappSl/2.txt the editor stays empty; with it, every line comes back followed by
        // a newline, so a\nb becomes a\nb\n.
        assertEquals("a\nb\n", editor.getText().toString());
    }

    @Test
    public void colourPageLoadsTheBundledPage() throws IOException {
        WebView web = Robolectric.setupActivity(ColorActivity.class).findViewById(R.id.web);
        // Robolectric's WebView records only the last URL requested and renders nothing.
        assertEquals("file:///android_asset/web/1.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getBuiltInZoomControls());
        // open throws if web/1.html is not bundled, so this line proves the loaded URL points at a
        // real asset.
        RuntimeEnvironment.getApplication().getAssets().open("web/1.html").close();
        assertEquals("看不清可以缩放查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iappProjectsListEachFolderWithItsTitle() throws IOException {
        // Three folders cover the cases: a manifest with a title, a manifest without one, and no
        // manifest. Each gives an entry "<folder>/icon.png|<name>", ending in |<title> only when a
        // title is found.
        write(project("demo/AndroidManifest.xml"), "<app><title>Demo</title></app>");
        write(project("untitled/AndroidManifest.xml"), "<app/>");
        project("bare").mkdirs();
        IappdemoActivity activity = Robolectric.setupActivity(IappdemoActivity.class);
        RecyclerView recycler = activity.findViewById(R.id.recyclerview1);
        // Compared as sets, because the order in which folders are listed is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(
                        project("demo").getAbsolutePath() + "/icon.png|demo|Demo",
                        project("untitled").getAbsolutePath() + "/icon.png|untitled",
                        project("bare").getAbsolutePath() + "/icon.png|bare")),
                new HashSet<>(((iAppAdapter) recycler.getAdapter()).getData()));
    }

    @Test
    public void iappProjectsListNothingWithoutTheFolder() {
        // With no ProjectApp folder, the list is expected to be empty rather than crash.
        RecyclerView recycler = Robolectric.setupActivity(IappdemoActivity.class).findViewById(R.id.recyclerview1);
        assertTrue(((iAppAdapter) recycler.getAdapter()).getData().isEmpty());
    }
}
