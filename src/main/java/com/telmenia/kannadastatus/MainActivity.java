/*
 * Reads the download's extras from the launching intent and hands them to DownloadFilesImages,
 * which drives the progress views of activity_main; with no link extra the activity only shows its
 * layout.
 */
package com.telmenia.kannadastatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmenia.kannadastatus.utils.DownloadFilesImages;

/**
 * Given the String extra link, downloads nomefile into KannadaDPStatus with the progress views of
 * its layout and hands it to share_app; local is where the stamped copy goes, catego the category
 * named in the share text.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findViewById calls below, or the progress views passed to the
        // downloader would be null.
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        String link = intent.getStringExtra("link");
        if (link != null) {
            String catego = intent.getStringExtra("catego");
            DownloadFilesImages downloadFilesImages = new DownloadFilesImages(this, 0, null, intent.getStringExtra("local"), "image/*",
                    findViewById(R.id.relative_layout_progress_fragement_video),
                    findViewById(R.id.text_view_progress_fragement_video),
                    findViewById(R.id.progress_bar_fragement_video), catego);
            // local may be null; the tests then see the single share app get the downloaded file
            // itself instead of a stamped copy.
            downloadFilesImages.executeDownloadTask(link, intent.getStringExtra("nomefile"), catego, intent.getStringExtra("share_app"));
        }
    }
}
