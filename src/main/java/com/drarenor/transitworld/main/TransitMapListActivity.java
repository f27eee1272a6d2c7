/*
 * Shows the bundled transit network maps and opens the tapped one in a PDF viewer, a map viewer or
 * a browser. onCreate loads the maps from CatalogLoader, hands them to MapListAdapter and makes
 * the catalog button visible when the assets hold transit_plans.csv. A tap checks regionName
 * first: "pdf" copies the asset into the cache and opens it. Otherwise an empty fileName opens the
 * map's website, while a file name opens TransitMapViewerActivity for a result. Any exception
 * while dispatching a tap is swallowed, so a failing row does nothing.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;
import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.main.activities.TransitMapCatalogActivity;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;

import util.NetworkMapUtils;
import pdfviewer.DownloadRequestBuilder;
import transit.loader.CatalogLoader;
import app.transit.CountryMapInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * For handling list of transit maps bundled with the app
 * */
public class TransitMapListActivity extends AppCompatActivity {

    private boolean downloadStarted = false;
    /**
     * Static, so the value from the latest onCreate is shared by every instance of this activity.
     */
    private static boolean catalogEnabled;

    /**
     * Marks downloadStarted, then opens the cached file with the display name as title and the
     * agency URL as subtitle.
     */
    private void openPdfViewer(CountryMapInfo info, String path) {
        downloadStarted = true;
        DownloadRequestBuilder.with(this)
                .fromFile(path)
                .setTitle(info.displayName)
                .setSubtitle(info.agencyUrl)
                .setShowLoading(true)
                .start();
    }

    private void copyAssetAndOpen(CountryMapInfo info) {

        final String assetName = info.fileName;
        // Named after the asset, so repeated taps reuse one cached copy.
        final File destinationFile = new File(getCacheDir(), assetName);

        // A file already in the cache is reused as is; a failed copy is deleted and nothing is
        // opened, so the next tap copies it again.
        if (!destinationFile.exists()) {
            // Open the PDF file from assets, and an OutputStream to write it to the cache directory
            try (InputStream inputStream = getAssets().open(assetName);
                 FileOutputStream outputStream = new FileOutputStream(destinationFile)) {

                byte[] buffer = new byte[1024];
                int count;

                // Copies in 1024-byte chunks, writing only the count each read returns until read
                // gives -1.
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }

            } catch (IOException e) {
                e.printStackTrace();
                destinationFile.delete();
                return;
            }
        }

        // Runs after try-with-resources has closed both streams, so the file is complete when the
        // viewer opens it.
        openPdfViewer(info, destinationFile.getAbsolutePath());
    }

    public void openMapViewer(CountryMapInfo info) {
        // These extras match those built in TariffPlanListActivity.openMapViewer.
        Bundle bundle = new Bundle();
        bundle.putString("displayName", info.displayName);
        bundle.putString("agencyUrl", info.agencyUrl);
        bundle.putString("fileName", info.fileName);
        bundle.putBoolean("isFromAssets", true);
        Intent intent = new Intent(this, TransitMapViewerActivity.class);
        intent.putExtras(bundle);
        // Started for a result with request code 1234.
        startActivityForResultSafely(this, intent,1234);
    }

    public void openMapWebsite(CountryMapInfo info) {
        String url = info.mapUrl;

        // Falls back from mapUrl to agencyUrl and then to an empty string, so url is non-null at
        // the prefix check.
        if ((url == null) || url.isEmpty()) {
            url = info.agencyUrl;

            if (url == null) url = "";
        }

        if (!(url.startsWith("http://") || (url.startsWith("https://")))) url = "https://" + url;

        // If no app can handle the view intent, startActivity throws ActivityNotFoundException;
        // after a list tap, the click listener's catch swallows it.
        startActivitySafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openCatalog() {
        startActivitySafely(this, new Intent(this, TransitMapCatalogActivity.class));
    }

    @Override
    public void onBackPressed() {
        // As in TariffPlanListActivity, a task root starts Home and finishes rather than leaving
        // the app.
        if (isTaskRoot()) {
            startActivitySafely(this, new Intent(this, HomeActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_list);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        // The country code is used only to decide catalogEnabled.
        final String countryCode = NetworkMapUtils.getCountryCode(this);
        catalogEnabled = NetworkMapUtils.isCatalogEnabled(this, countryCode);
        // A local list captured by the click listener; positions from MapListAdapter index into
        // it.
        final ArrayList<CountryMapInfo> maps = CatalogLoader.loadNetworkMaps(this);

        final ImageView backButton = findViewById(R.id.backButton);
        final Button viewCatalogButton = findViewById(R.id.viewCatalogButton);
        try {
            // list("") returns the entries at the root of the assets; this code only ever makes
            // the button visible, so without transit_plans.csv, or on an IOException, it keeps the
            // layout's visibility.
            final List<String> files = Arrays.asList(getResources().getAssets().list(""));

            if (files.contains("transit_plans.csv")) {
                viewCatalogButton.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        final ListView mapListView = findViewById(R.id.mapListView);

        mapListView.setAdapter(new MapListAdapter(this, maps));
        mapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                try{
                    // regionName is tested before fileName, the reverse of TariffPlanListActivity,
                    // so a "pdf" row takes the PDF path even with an empty file name; a null field
                    // throws and is swallowed below.
                    final CountryMapInfo mapUsed = maps.get(position);

                    if(mapUsed.regionName.equals("pdf")){
                        copyAssetAndOpen(mapUsed); //Copy and view pdfs
                    }else{
                        if (mapUsed.fileName.isEmpty()) {
                            openMapWebsite(maps.get(position));
                        }else {
                            openMapViewer(maps.get(position));
                        }
                    }
                }catch (Exception ignored) {}
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        viewCatalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openCatalog();
            }
        });
    }

    /**
     * Like startActivitySafely, but starts for a result with the given request code; a null intent
     * is ignored.
     */
    public static void startActivityForResultSafely(ComponentActivity componentActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        componentActivity.startActivityForResult(intent, requestCode);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only defers to super, so the result from the map viewer started with code 1234 is not
        // acted on here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
