/*
 * Lists the catalog of transit maps and either opens or downloads a map when its row is tapped.
 * The row's visible flag chooses the path: visible maps go straight to TransitMapViewerActivity,
 * others are fetched by download. A download runs on a worker thread and reports back on the UI
 * thread. On success, the UI thread sets the flag and opens the viewer with isFromAssets false.
 * That makes the viewer read the same external files folder the download wrote to.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.main.AnalyticsEvents;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.transit.TransitMapInfo;
import transit.loader.CatalogLoader;

/**
 * The catalog of downloadable transit maps. A map not yet on the device is downloaded from its
 * map_url into the external files folder, then shown in the map viewer.
 */
public class TransitMapCatalogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_list);
        ActionBar actionBar = getSupportActionBar();
        // The screen supplies its own title and back button in the layout.
        if (actionBar != null) actionBar.hide();
        ((TextView) findViewById(R.id.screenTitle)).setText(R.string.view_catalog);
        findViewById(R.id.backButton).setOnClickListener(view -> finish());

        // Final so the adapter and the click listener, which both index it by row position, share
        // this one list.
        final List<TransitMapInfo> plans = CatalogLoader.loadTransitPlans(this);
        ListView listView = findViewById(R.id.mapListView);
        // The resource id is 0 because getView is overridden and inflates the row layout itself.
        listView.setAdapter(new ArrayAdapter<TransitMapInfo>(this, 0, plans) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are; every field is set again below, so no
                // stale text or icon remains.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                        .inflate(R.layout.transit_activity_map_list_item, parent, false);
                TransitMapInfo info = plans.get(position);
                ((ImageView) row.findViewById(R.id.map_thumbnail)).setImageResource(TransitMapInfo.iconForCategory(info.category));
                ((TextView) row.findViewById(R.id.title)).setText(info.displayName);
                ((TextView) row.findViewById(R.id.subTitle)).setText(info.agencyName);
                return row;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            TransitMapInfo info = plans.get(position);
            if (info.visible) openMap(info);
            else download(info);
        });

        AnalyticsEvents.trackCatalogView("TransitMapList");
    }

    /**
     * The viewer reads the fileName extra from getExternalFilesDir(""), the folder download writes
     * to.
     */
    private void openMap(TransitMapInfo info) {
        Intent intent = new Intent(this, TransitMapViewerActivity.class);
        intent.putExtra("displayName", info.displayName);
        intent.putExtra("agencyUrl", info.agencyUrl);
        intent.putExtra("fileName", info.fileName);
        intent.putExtra("isFromAssets", false);
        startActivity(intent);
    }

    /**
     * Downloads on a background thread into a temporary file, renamed to the map's file name only
     * when complete, so a failed download leaves no file that would count as downloaded.
     */
    private void download(final TransitMapInfo info) {
        AnalyticsEvents.trackDownloadStart(info.displayName, info.mapUrl);
        // The network and file work runs off the main thread. Everything that touches the UI or
        // analytics results is posted back below.
        new Thread(() -> {
            File target = new File(getExternalFilesDir(""), info.fileName);
            // Bytes stream into the ".part" sibling first; the real name only appears through the
            // rename.
            File partial = new File(target.getPath() + ".part");
            // Stays null on success; any text here marks the download as failed and is sent as the
            // failure reason.
            String failure = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(info.mapUrl).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    failure = "HTTP " + connection.getResponseCode();
                } else {
                    // Try-with-resources closes both streams before the rename, so the file is
                    // fully flushed when it takes the final name.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
                    }
                    // renameTo reports failure by returning false rather than by throwing.
                    if (!partial.renameTo(target)) failure = "Cannot save " + target;
                }
                connection.disconnect();
            } catch (IOException e) {
                // String.valueOf turns a null exception message into "null", so the reason is
                // never null on this path.
                failure = String.valueOf(e.getMessage());
            }
            // The lambda below needs an effectively final copy, because failure is reassigned
            // above.
            final String reason = failure;
            runOnUiThread(() -> {
                if (reason == null) {
                    AnalyticsEvents.trackDownloadCompleted(info.displayName, info.mapUrl);
                    // The catalog row holds this same object, so later taps open the map instead
                    // of downloading it again.
                    info.visible = true;
                    openMap(info);
                } else {
                    AnalyticsEvents.trackDownloadFailed(info.displayName, info.mapUrl, reason);
                    Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }
}
