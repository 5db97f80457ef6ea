/*
 * Checks what DownloadFilesImages does after MainActivity starts it: the intent each share_app
 * value starts, with its URI and text, and the toasts for a missing app or a failed download. It
 * also checks that the fetch is skipped when the file exists, and the stamp's layout and text
 * sizing. Every test but the last goes through launch, which waits for the progress frame to hide.
 */
package com.telmenia.kannadastatus;

import static com.telmenia.kannadastatus.MainActivityTest.downloaded;
import static com.telmenia.kannadastatus.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.telmenia.kannadastatus.utils.DownloadFilesImages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The shares, the failed download, the file already downloaded and the stamp, each through
 * MainActivity and a download from MainActivityTest's server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFilesImagesTest {

    @Rule
    public final MainActivityTest.Server server = new MainActivityTest.Server();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Where the stamped copy goes, on external storage, which FileProvider serves. */
    private static File local() {
        // It sits next to the download in KannadaDPStatus, so its URI has the same FileProvider
        // form as the download's.
        return new File(downloaded().getParentFile(), "shared.jpg");
    }

    private static Uri uriOf(File file) {
        // The expected FileProvider URI is the app's authority, the external path name, the
        // folder, then the file name.
        return Uri.parse("content://com.telmenia.kannadastatus/external/KannadaDPStatus/" + file.getName());
    }

    @Test
    public void shareThroughChooserSendsStampedCopyWithStoredText() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sharestring", "Best status").commit();
        // With com.android.all and a local path, the stamped copy is shared through a chooser.
        launch(server.link("status.jpg"), "com.android.all", local().getPath());

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(uriOf(local()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text is two newlines, the stored sharestring, " :- " and then the catego
        // extra.
        assertEquals("\n\nBest status :- Love", send.getStringExtra(Intent.EXTRA_TEXT));
        // A red channel above 100 fails on the served rgb(20,40,120) image, so this passes only
        // where the badge was drawn onto the shared copy.
        assertTrue(Color.red(BitmapFactory.decodeFile(local().getPath()).getPixel(372, 276)) > 100);
    }

    @Test
    public void whatsappSharesOnlyWhenInstalled() throws Exception {
        launch(server.link("status.jpg"), "com.whatsapp", local().getPath());
        // Without the package installed, a toast replaces the share and no activity starts.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        launch(server.link("status.jpg"), "com.whatsapp", local().getPath());
        // Once the package is installed, the share still goes through a chooser, whose inner
        // intent targets the package.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(uriOf(local()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Nothing is stored in this test, so the prefix falls back to the kanmani string.
        assertEquals("\n\nKanmani :- Love", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void oneAppGetsTheDownloadedFileOrItsNotInstalledMessage() throws Exception {
        // A null local sends the downloaded file itself, straight to the package and without a
        // chooser.
        launch(server.link("status.jpg"), "com.twitter.android", null);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("image/*", send.getType());
        assertEquals(uriOf(downloaded()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // From here startActivity throws when no installed activity resolves the intent, so the
        // second launch finds no Twitter activity and must show the not-installed toast.
        shadowOf(app).checkActivities(true);
        launch(server.link("status.jpg"), "com.twitter.android", null);
        assertEquals("Twitter is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadShowsDownloadFailedAndLeavesNoFile() throws Exception {
        // The server answers missing.jpg with a 404.
        launch(server.link("missing.jpg"), "com.android.download", null);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());

        // A dropped connection leaves no partial file to pass for a download, and the missing
        // local copy is not decoded.
        ShadowToast.reset();
        launch(server.link("broken.jpg"), "com.android.download", local().getPath());
        // The rule emptied the folder before the test, so a file here could only be a partial body
        // the download kept.
        assertFalse(downloaded().exists());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileAlreadyDownloadedIsSharedWithoutFetching() throws Exception {
        downloaded().getParentFile().mkdirs();
        Files.write(downloaded().toPath(), server.image);
        launch(server.link("status.jpg"), "com.android.all", local().getPath());
        // No request reached the server, so a file already at KannadaDPStatus/nomefile is reused
        // as it is.
        assertEquals(0, server.requests.get());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void stampPutsIconAndBadgeInTheBottomCornersAndTextFitsTheIcon() {
        // Built with no views and no local path, only to call the stamp helpers directly.
        DownloadFilesImages images = new DownloadFilesImages(app, 0, null, null, "image/*", null, null, null, "");
        Bitmap base = Bitmap.createBitmap(1000, 1500, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.BLACK);
        Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher_white);
        Bitmap stamped = images.overlayBitmapToBottom(base, icon, app, Bitmap.Config.ARGB_8888, "Kanmani");

        assertEquals(1000, stamped.getWidth());
        assertEquals(1500, stamped.getHeight());
        assertEquals(Color.BLACK, stamped.getPixel(10, 10));
        // The input stays black, so the stamp draws on a copy and leaves base untouched.
        assertEquals(Color.BLACK, base.getPixel(70, 1420));
        // The icon lands in the bottom-left corner.
        assertNotEquals(Color.BLACK, stamped.getPixel(70, 1420));
        assertNotEquals(Color.BLACK, stamped.getPixel(930, 1468));
        // The badge reaches y 1468 on the right but not 1420, where the icon on the left still
        // shows, so the badge sits lower than the icon.
        assertEquals(Color.BLACK, stamped.getPixel(930, 1420));

        float size = images.setTextSizeForWidth(96, "Kanmani");
        Paint paint = new Paint();
        paint.setTextSize(size);
        Rect bounds = new Rect();
        paint.getTextBounds("Kanmani", 0, 7, bounds);
        // setTextSizeForWidth picks a size at which Kanmani measures 96 px wide, within 3 px.
        assertEquals(96, bounds.width(), 3);
    }
}
