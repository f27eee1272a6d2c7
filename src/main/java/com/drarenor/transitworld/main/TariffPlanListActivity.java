/*
 * Lists the bundled tariff plans and opens whichever one is tapped. onCreate loads the plans from
 * CatalogLoader into the tariffPlans field and gives that same list to TransitMapsAdapter, so a
 * row position indexes the field directly. A tap opens the agency web page when the plan has no
 * file. When regionName is "pdf" it copies the asset into the cache and opens a PDF viewer, and
 * otherwise it opens TransitMapViewerActivity. Back, from the arrow or the system, returns to Home
 * when this activity is the root of its task.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;
import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.main.activities.GenericWebViewActivity;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;

import pdfviewer.DownloadRequestBuilder;
import transit.loader.CatalogLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.transit.TariffInfo;

/**
 * Handles the List activity for tariff plans
 * */
public class TariffPlanListActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and read by the item click listener, where adapter positions index
     * into it.
     */
    private ArrayList<TariffInfo> tariffPlans;

    private void copyAssetAndOpen(TariffInfo info) {
        final String assetName = info.fileName;
        // The cache file takes the asset's name, so each asset maps to one cached copy.
        final File destinationFile = new File(getCacheDir(), assetName);

        // A file already in the cache is reused as is; a failed copy is deleted and nothing is
        // opened, so the next tap copies it again.
        if (!destinationFile.exists()) {
            try (InputStream inputStream = getAssets().open(assetName);
                 FileOutputStream outputStream = new FileOutputStream(destinationFile)) {

                byte[] buffer = new byte[1024];
                int count;

                // read returns how many bytes it filled, or -1 at the end; writing only count
                // bytes keeps a short final read clean, e.g. a 2500-byte asset is written as 1024,
                // 1024 and 452.
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }

            } catch (IOException e) {
                e.printStackTrace();
                destinationFile.delete();
                return;
            }
        }

        // Reached only after try-with-resources has closed both streams, so the viewer opens a
        // fully written file.
        openPdfViewer(info, destinationFile.getAbsolutePath());
    }

    private void openPdfViewer(TariffInfo info, String path) {
        // The viewer gets the cache path, the display name as title and the agency URL as
        // subtitle, with a loading indicator shown.
        DownloadRequestBuilder.with(this)
                .fromFile(path)
                .setTitle(info.displayName)
                .setSubtitle(info.agencyUrl)
                .setShowLoading(true)
                .start();
    }

    //opens the plan file from the assets in the map viewer
    public void openMapViewer(TariffInfo info) {
        // Builds the same four extras as TransitMapListActivity.openMapViewer, with isFromAssets
        // set to true.
        Bundle bundle = new Bundle();
        bundle.putString("displayName", info.displayName);
        bundle.putString("agencyUrl", info.agencyUrl);
        bundle.putString("fileName", info.fileName);
        bundle.putBoolean("isFromAssets", true);
        Intent intent = new Intent(this, TransitMapViewerActivity.class);
        intent.putExtras(bundle);
        startActivitySafely(this, intent);
    }

    public void openWebPage(String url) {
        Bundle bundle = new Bundle();
        // The URL is passed as given, without the scheme check that
        // TransitMapListActivity.openMapWebsite applies.
        bundle.putString("url", url);
        Intent intent = new Intent(this, GenericWebViewActivity.class);
        intent.putExtras(bundle);
        startActivitySafely(this, intent);
    }

    @Override
    public void onBackPressed() {
        // True when nothing sits below this activity in its task, where Back would leave the app;
        // Home is started instead and this activity finished.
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
        // Loaded before the adapter and click listener below, both of which use this list.
        tariffPlans = CatalogLoader.loadTariffData(this);
        setContentView(R.layout.activity_tariff_plan_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        final ImageView backButton = findViewById(R.id.backButton);
        final ListView listView = findViewById(R.id.planListView);

        listView.setAdapter(new TransitMapsAdapter(this, tariffPlans));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The empty-file check comes first, so a plan with no file opens the web page even
                // when regionName is "pdf"; fileName and regionName must be non-null, as isEmpty
                // and equals are called on them.
                if(tariffPlans.get(position).fileName.isEmpty()) {
                    openWebPage(tariffPlans.get(position).agencyUrl);
                }else{
                    if(tariffPlans.get(position).regionName.equals("pdf")){
                        copyAssetAndOpen(tariffPlans.get(position)); //open pdf tariff plan
                    }else{
                        openMapViewer(tariffPlans.get(position)); //open in the map viewer
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Routes the on-screen arrow through onBackPressed so it follows the same
                // task-root rule.
                onBackPressed();
            }
        });
    }

    public static void startActivitySafely(Context context, Intent intent) {
        // Same helper as in SplashScreen: a debug log line, then startActivity unless the intent
        // is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
