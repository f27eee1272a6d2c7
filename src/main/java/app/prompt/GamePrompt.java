/*
 * Builds a dialog that offers either launching another app by package name or opening the
 * departures screen for a station. Confirm dismisses the dialog and starts the app when a launch
 * intent exists; otherwise it falls back to the app's store page. Cancel dismisses the dialog and
 * opens departures for the given station id and name. The dialog is only built here, and the
 * caller has to show it.
 */
package app.prompt;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drarenor.transitworld.israel.R;

import navigation.Navigation;

public class GamePrompt {

    public static SweetAlertDialog createGamePrompt(final Context context,
                                                 final String stationId,
                                                 final String stationName,
                                                 final String packageName) {
        return new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setCustomImage(R.drawable.timepass)
                .setTitleText(context.getString(R.string.game_title))
                .setContentText("While waiting for your departure, play a quick game.")
                .setConfirmText("Open")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        openApp(context, packageName);
                    }
                })
                .setCancelText("Show more")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        showDepartures(context, stationId, stationName);
                    }
                });
    }

    public static void openApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that case goes to the store page instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivityWithLogging(context, launchIntent);
        } else {
            Navigation.openStorePage(context, packageName);
        }
    }

    private static void showDepartures(final Context context, final String stationId, final String stationName) {
        // Only the station id and name are supplied; the last argument is passed as null.
        Navigation.openDepartures(context, stationId, stationName, null);
    }

    public static void startActivityWithLogging(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log line is written before the null check, so a null intent is still logged even
        // though nothing is started.
        if (intent == null) return;
        context.startActivity(intent);
    }
}
