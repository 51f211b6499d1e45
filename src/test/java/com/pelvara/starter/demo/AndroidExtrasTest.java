/*
 * Tests AndroidExtras under Robolectric. Each test starts the launcher activity through
 * StartApp.launch, calls AndroidExtras's static methods, and answers the activities they start
 * with receiveResult. It then checks the file written, the intent started or the dialog shown.
 * MediaStoreDouble is registered as the media store, so scanned files and capture output URIs
 * resolve back to file paths. capture() keeps the last capture intent in lastAsked so that a later
 * receiveResult can answer it.
 */
package com.pelvara.starter.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * One test a job, through AndroidExtras as the app joins it: the activity started from the manifest,
 * then its static methods called as the C++ side calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidExtrasTest
{
    /**
     * A fresh folder for each test, so path.txt starts empty in every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    /**
     * The file whose path goes to openCamera and openGallery, and into which the chosen picture's
     * path is written as one line.
     */
    private File txt;
    private MediaStoreDouble mediaStore;

    @Before
    public void start() throws Exception
    {
        // Intents started by the static AndroidExtras calls show up on shadowOf(activity), so the
        // activity has to be running before any of them.
        activity = StartApp.launch();
        txt = folder.newFile("path.txt");
        // Registered under MediaStore.AUTHORITY so that media store calls on the content resolver
        // reach the double; a new instance each test starts with an empty path list.
        mediaStore = Robolectric.setupContentProvider(MediaStoreDouble.class, MediaStore.AUTHORITY);
    }

    @Test
    public void startsFromTheManifestsLauncherIntent()
    {
        assertTrue(activity instanceof AndroidExtras);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void deviceIdIsAndroidId()
    {
        // getDeviceUId reads ANDROID_ID from the settings, so the value put here is the one it
        // must return.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9c1f3e5a7b2d4068");
        assertEquals("9c1f3e5a7b2d4068", AndroidExtras.getDeviceUId());
    }

    @Test
    public void cameraCaptureIsReencodedAndItsPathWritten() throws Exception
    {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String first = capture();
        // Each openCamera call names a file under the public Pictures folder; the names asserted
        // are the ones produced in this order of calls.
        assertEquals(new File(pictures, "5f2xk8ze4z.jpg").getPath(), first);
        // Plays the camera by writing a PNG to the requested file.
        writePng(first);
        // No data intent is needed on success, because the camera writes to the EXTRA_OUTPUT file
        // rather than returning the picture.
        shadowOf(activity).receiveResult(lastAsked, Activity.RESULT_OK, null);
        assertEquals(List.of(first), Files.readAllLines(txt.toPath()));
        byte[] photo = Files.readAllBytes(new File(first).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG was rewritten as JPEG in place.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);

        assertEquals(new File(pictures, "4f3yn9ya1z.jpg").getPath(), capture());
        // A cancelled capture writes nothing, so txt still holds only the first path.
        shadowOf(activity).receiveResult(lastAsked, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(first), Files.readAllLines(txt.toPath()));
        // The capture after a cancel asks again for the first file name.
        assertEquals(first, capture());
        // With invalid data refused, decoding the three bytes below fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.write(new File(first).toPath(), new byte[] {1, 2, 3});
        shadowOf(activity).receiveResult(lastAsked, Activity.RESULT_OK, null);
        // The undecodable capture is left as written: still 3 bytes long, not re-encoded.
        assertEquals(3, new File(first).length());
    }

    @Test
    public void galleryPickWritesTheMediaStoresFilePath() throws Exception
    {
        // scanFile reaches MediaStoreDouble.call, which records the path and returns a URI ending
        // in its index, here 0.
        Uri picked = MediaStore.scanFile(activity.getContentResolver(), new File("/sdcard/DCIM/cat.jpg"));
        AndroidExtras.openGallery(txt.getPath());
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked.getData());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(0, txt.length());
        // The picked URI is resolved to a path through the double's query, and that path is
        // written to txt.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(List.of("/sdcard/DCIM/cat.jpg"), Files.readAllLines(txt.toPath()));
    }

    @Test
    public void fullVersionOpensTheStoreOrElseTheWebPage()
    {
        // By default Robolectric lets every started intent succeed, so the market URI is started.
        AndroidExtras.seeFullVersionOnGooglePlay();
        assertEquals(Uri.parse("market://details?id=com.pelvara.starter"),
                shadowOf(activity).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.pelvara.starter"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // From now on, starting an intent that no activity resolves throws; only the web intent
        // has a resolver, so the market start fails and the web page is opened.
        shadowOf(activity.getApplication()).checkActivities(true);
        AndroidExtras.seeFullVersionOnGooglePlay();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void refusedLicenceShowsAFixedDialogWhoseButtonChecksAgain()
    {
        AndroidExtras.initializeLicenseChecker();
        // The licence checker here always refuses, so doCheck shows the refusal dialog in the
        // language given.
        AndroidExtras.doCheck("hu");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so the dialog can be left only through its button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("A licensz ellenörzése nem sikerült. Kérjük, csatlakozzon az internethez és próbálja újra.",
                shadowOf(dialog).getMessage().toString());
        assertEquals("Újra", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry runs through the main looper, so it must be idled before a new dialog appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A language other than hu, here de, gets the English text.
        AndroidExtras.doCheck("de");
        assertEquals("License verification was not successful. Please check your internet connection, and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * receiveResult must be given the intent the activity started, so capture keeps it here for
     * the test to answer.
     */
    private Intent lastAsked;

    /** Calls openCamera and returns the file that the capture intent asks to be written. */
    private String capture()
    {
        AndroidExtras.openCamera(txt.getPath());
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        lastAsked = asked.intent;
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI came from MediaStoreDouble.call, so its last segment indexes the path
        // recorded there.
        return mediaStore.path(output);
    }

    private static void writePng(String path) throws Exception
    {
        // An 8×8 bitmap is enough to give a valid PNG for the re-encode to decode.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The device's media store: scanned files get content URIs that resolve back to their paths. */
    public static class MediaStoreDouble extends ContentProvider
    {
        /**
         * A path's index in this list is its id in the URI; nothing is removed, so ids stay valid
         * for the provider's life.
         */
        private final List<String> paths = new ArrayList<>();

        String path(Uri uri)
        {
            // A non-numeric last segment throws NumberFormatException, and an unknown index throws
            // IndexOutOfBoundsException.
            return paths.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public Bundle call(String method, String path, Bundle extras)
        {
            paths.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(paths.size() - 1)).build());
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // Expects a one-column projection, since addRow throws when the row length differs
            // from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path(uri)});
            return cursor;
        }

        /**
         * Returning true lets the provider be used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
