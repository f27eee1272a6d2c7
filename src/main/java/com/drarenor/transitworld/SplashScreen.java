/*
 * Decides at launch between requesting location permission, showing onboarding and going straight
 * to Home. onCreate checks the two location permissions. When neither is granted it requests them,
 * sometimes after a rationale dialog, and both the permission callback and the dialog's Close
 * button continue through proceedAfterPermissions. That method first re-extracts the bundled GTFS
 * data when needed, then reads the onboarding flag from shared preferences. Only
 * onOnboardingFinished sets that flag, so the pages show on every launch until onboarding is
 * completed, after which launches open Home directly.
 */
package com.drarenor.transitworld;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;
import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.main.AppUtils;
import com.drarenor.transitworld.main.HomeActivity;

import onboarding.BaseActivity;
import onboarding.OnboardingPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import transit.loader.CatalogLoader;

/**
 * First activity of the app: asks for location permission, prepares the GTFS database,
 * shows the onboarding pages on first run and then opens Home Activity
 * */
public class SplashScreen extends BaseActivity {

    private static String[] allPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Both request paths ask for these with request code 1; granting either one is enough for
     * onCreate to skip the request on later launches.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Writes the same preferences file and key that isOnboardingDone reads; apply saves
     * asynchronously, so the call does not block the UI thread.
     */
    private void setOnboardingDone(final boolean isDone) {
        getSharedPreferences("ON_BOARDING", MODE_PRIVATE)
                .edit()
                .putBoolean("IS_ONBOARDING_DONE", isDone)
                .apply();
    }

    private void showPermissionRationale() {
        // OK retries the request with code 1, which lands in onRequestPermissionsResult, while
        // Close skips the request and continues without permission.
        final Dialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.permission_required))
                .setContentText(getString(R.string.permission_rationale_location))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog alert) {
                        alert.dismissWithAnimation();
                        ActivityCompat.requestPermissions(SplashScreen.this, locationPermissions, 1);
                    }
                })
                .setCancelText(getString(R.string.close))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog alert) {
                        alert.dismissWithAnimation();
                        proceedAfterPermissions();
                    }
                })
                ;
        // Back or an outside tap cannot dismiss the dialog, so the user must pick one of the two
        // buttons; otherwise nothing would continue the launch and it would stall on the splash
        // screen.
        dialog.setCancelable(false);
        // Skipped when the activity is already finishing, since its window may be going away.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void ensureGtfsDatabase() {
        final File databaseFile = new File(getFilesDir(), ".gtfs.db");
        // Re-extracts when the file is missing or its modification time is older than the fixed
        // millisecond cutoff, so an older copy is replaced from the asset.
        if (!databaseFile.exists() || (databaseFile.lastModified() < 1673175036105L)) {
            CatalogLoader.unzipAsset(this, "gtfs.zip");
            // The validator string resource and the extracted file are handed to
            // AppUtils.xorFileHeader only on this extraction path, so this happens once per
            // extraction and not on every launch.
            AppUtils.xorFileHeader(getString(R.string.validator), AppUtils.getFilesDirFile(this, ".gtfs.db"));
        }
    }

    /**
     * Every page shares this styling; text sizes come from dpToPx with this activity as context: 8
     * for the title, 6 for the description.
     */
    private OnboardingPage createOnboardingPage(final String title, final String description, @DrawableRes int imageResId) {
        final OnboardingPage result = new OnboardingPage(title, description, imageResId);
        result.setBackgroundColor(R.color.black_transparent_image);
        result.setTitleColor(R.color.white);
        result.setDescriptionColor(R.color.grey_200);
        result.setTitleSize(dpToPx(8, this));
        result.setDescriptionSize(dpToPx(6, this));
        return result;
    }

    private void showOnboardingPages() {
        final List<OnboardingPage> pages = new ArrayList<OnboardingPage>();
        pages.add(createOnboardingPage("Time table", "Offline and Online in your city and nearby!", R.drawable.ic_schedules));
        pages.add(createOnboardingPage("Routes with fare", "Intermediate stops and local fare (available in limited locations).", R.drawable.ic_route));
        pages.add(createOnboardingPage("Network map", "Pre-downloaded public network maps and fare charts.", R.drawable.ic_map));
        // Sets the button text and the skip option, then calls setupViews, then hands over the
        // three pages in the order they were added.
        setNextButtonText(getString(R.string.go));
        setSkipVisible(true);
        setupViews();
        setPages(pages);
    }

    private boolean isOnboardingDone() {
        // Defaults to false, so a fresh install or cleared app data shows the onboarding pages.
        return getSharedPreferences("ON_BOARDING", MODE_PRIVATE)
                .getBoolean("IS_ONBOARDING_DONE", false);
    }

    private void openHome() {
        // Finishing right after the start removes the splash screen from the back stack, so Back
        // from Home does not return to it.
        startActivitySafely(this, new Intent(this, HomeActivity.class));

        //This will kill Splash Screen Activity
        finish();
    }

    private void proceedAfterPermissions() {
        // Shared continuation for every path out of the permission step; the database check always
        // runs before either destination is chosen.
        ensureGtfsDatabase();

        if (!isOnboardingDone()) {
            showOnboardingPages();
        } else {
            openHome();
        }
    }

    private void requestLocationPermission() {
        // This is true after an earlier denial that did not block further prompts; only fine
        // location is checked, though both permissions are requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showPermissionRationale();
        } else {
            ActivityCompat.requestPermissions(this, locationPermissions, 1);
        }
    }

    @Override
    public void onOnboardingFinished() {
        // Recording completion first means isOnboardingDone returns true on the next launch, so
        // the pages are skipped.
        setOnboardingDone(true);
        openHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, which includes recreation after a configuration change, not only
        // cold starts.
        AppUtils.incrementSessionCount(this);

        /*
         * Ask for location permission if neither location permission is granted,
         * showing a rationale where needed
         * */

        if (!((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
            requestLocationPermission();
        } else {
            //A location permission is granted, so we can proceed
            proceedAfterPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        // Code 1 is the one both request paths use; grantResults is not read, so the app continues
        // the same way whether permission was granted or denied.
        if (requestCode == 1) {
            proceedAfterPermissions();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void startActivitySafely(Context context, Intent intent) {
        // Writes a debug log line, then starts the activity; a null intent is ignored instead of
        // reaching startActivity.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
