/*
 * Runs MainActivity against a local HTTP server and checks a full download with
 * com.android.download: the file saved unchanged, the progress text at 100 %, the stamped copy at
 * local, its media scan broadcast and the saved toast. DownloadFilesImagesTest shares Server and
 * launch. launch polls the main looper until the progress frame hides, which marks the end of the
 * task.
 */
package com.telmenia.kannadastatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves a JPEG on 127.0.0.1 and runs MainActivity from the manifest with the extras
 * link, nomefile, catego, share_app and local, as a user's launch would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Serves a JPEG at /status.jpg on 127.0.0.1; /broken.jpg sends half of it and drops the
     * connection; any other path answers 404.
     */
    static class Server extends ExternalResource {
        /**
         * The handler bumps this on the server's own thread, so the test thread reads it through
         * an AtomicInteger.
         */
        final AtomicInteger requests = new AtomicInteger();
        /**
         * The served JPEG bytes, rebuilt in before for each test.
         */
        byte[] image;
        private HttpServer http;

        @Override
        protected void before() throws IOException {
            // FileProvider keeps the storage root it first sees for the whole process, as on a
            // device, so every test shares one storage folder, emptied of downloads first.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "storage").toAbsolutePath());
            // listFiles gives null when the folder does not exist yet, as on the first run.
            File[] downloads = downloaded().getParentFile().listFiles();
            for (File download : downloads == null ? new File[0] : downloads) {
                download.delete();
            }
            // A 400x300 dark blue JPEG at quality 100; its low red channel lets tests spot the
            // orange badge by the red channel alone.
            Bitmap base = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            base.eraseColor(Color.rgb(20, 40, 120));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            base.compress(Bitmap.CompressFormat.JPEG, 100, out);
            image = out.toByteArray();
            // Port 0 lets the system pick a free port; link reads the port actually bound.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", exchange -> {
                requests.incrementAndGet();
                if (exchange.getRequestURI().getPath().equals("/broken.jpg")) {
                    // Length 0 sends a chunked body, so the client can't tell from the headers how
                    // much to expect; throwing after half the bytes ends the exchange without the
                    // final chunk.
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(image, 0, image.length / 2);
                    exchange.getResponseBody().flush();
                    throw new IOException("connection dropped");
                }
                boolean found = exchange.getRequestURI().getPath().equals("/status.jpg");
                // A length of -1 gives the 404 no body; the found image is sent with its exact
                // length.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
                if (found) {
                    exchange.getResponseBody().write(image);
                }
                exchange.close();
            });
            http.start();
        }

        @Override
        protected void after() {
            // Stops at once, without waiting for exchanges in progress.
            http.stop(0);
        }

        String link(String name) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
        }
    }

    @Rule
    public final Server server = new Server();

    /** Launches MainActivity and idles the main looper until the download task has ended. */
    static MainActivity launch(String link, String shareApp, String local) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("link", link).putExtra("nomefile", "status.jpg").putExtra("catego", "Love")
                .putExtra("share_app", shareApp).putExtra("local", local);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View frame = activity.findViewById(R.id.relative_layout_progress_fragement_video);
        // The download gets 20 s; on timeout launch returns anyway and the caller's assertions run
        // on whatever state was reached.
        long end = System.currentTimeMillis() + 20000;
        while (frame.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            // idle runs what is posted to the main looper, so the frame's visibility can change;
            // the sleep spaces out the polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    static File downloaded() {
        // The folder and name the download uses, built from the nomefile extra status.jpg that
        // launch sets.
        return new File(Environment.getExternalStorageDirectory(), "KannadaDPStatus/status.jpg");
    }

    @Test
    public void downloadsWithProgressThenSavesTheStampedImage() throws Exception {
        // Here local is in the cache dir, unlike DownloadFilesImagesTest, which keeps it beside
        // the download.
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        MainActivity activity = launch(server.link("status.jpg"), "com.android.download", local.getPath());

        // The download is stored byte for byte; the stamp goes only to the local copy.
        assertArrayEquals(server.image, Files.readAllBytes(downloaded().toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.relative_layout_progress_fragement_video).getVisibility());
        assertEquals("Downloading 100 %",
                ((TextView) activity.findViewById(R.id.text_view_progress_fragement_video)).getText().toString());
        Bitmap saved = BitmapFactory.decodeFile(local.getPath());
        // The stamped copy keeps the served width.
        assertEquals(400, saved.getWidth());
        // The badge, stamped 12 px from the right and 18 px above the bottom, shows orange.
        assertTrue(Color.red(saved.getPixel(372, 276)) > 100);
        // A scan broadcast for the local file's Uri is expected.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(local).equals(i.getData())));
        // com.android.download ends with the saved toast.
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
    }
}
