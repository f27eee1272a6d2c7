/*
 * Opens a single map image passed in by intent extras, together with its display name and agency
 * URL. The isFromAssets flag selects the source: the asset of that file name, or the same file
 * name under getExternalFilesDir(""), where the catalog saves downloads.
 */
package com.drarenor.transitworld.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.main.AnalyticsEvents;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one map image with its title and agency: from the app's assets, or from the external files
 * folder where the catalog downloads maps to.
 */
public class TransitMapViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_viewer);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        // Expects the displayName, fileName, agencyUrl and isFromAssets extras.
        Bundle extras = getIntent().getExtras();
        String displayName = extras.getString("displayName");
        String fileName = extras.getString("fileName");
        ((TextView) findViewById(R.id.title)).setText(displayName);
        ((TextView) findViewById(R.id.subTitle)).setText(extras.getString("agencyUrl"));
        ((ImageView) findViewById(R.id.mapImage)).setImageBitmap(extras.getBoolean("isFromAssets")
                ? decodeAsset(fileName)
                : BitmapFactory.decodeFile(new File(getExternalFilesDir(""), fileName).getAbsolutePath()));
        findViewById(R.id.backButton).setOnClickListener(view -> finish());

        AnalyticsEvents.trackViewOfflineMap(displayName);
    }

    /**
     * An asset that cannot be opened gives null instead of an exception, the same result
     * decodeFile gives.
     */
    private Bitmap decodeAsset(String fileName) {
        try (InputStream stream = getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }
}
