/*
 * Reads the app's bundled CSV catalogs of transit plans, network maps and tariffs into lists of
 * info objects, and offers helpers for sharing text, starting activities and extracting ZIP
 * archives into internal storage. Each CSV loader opens a semicolon-separated asset, reads the
 * header row so columns can be fetched by name, and builds one object per record. Failures inside
 * a loader or unzip method are printed and swallowed, so callers get a partial list or a false
 * result rather than an exception.
 */
package transit.loader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.drarenor.transitworld.main.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.csvreader.CsvReader;
import app.transit.CountryMapInfo;
import app.transit.TariffInfo;
import app.transit.TransitMapInfo;

public class CatalogLoader {

    /**
     * Only rows whose map_url is a valid http or https address are kept; the downloaded flag is
     * true when a file named by file_name already exists directly under the app's external files
     * directory.
     */
    public static ArrayList<TransitMapInfo> loadTransitPlans(Context context) {
        ArrayList<TransitMapInfo> list = new ArrayList<>();
        CsvReader fileReader = null;
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open("transit_plans.csv");
            fileReader = new CsvReader(new InputStreamReader(inputStream), ';');
            fileReader.readHeaders(); // read the header first
            // Each record is appended before the next one is read, so an IOException part way
            // through returns the rows collected so far.
            while (fileReader.readRecord()) {
                if (!fileReader.get("map_url").isEmpty() && URLUtil.isValidUrl(fileReader.get("map_url")) && (URLUtil.isHttpUrl(fileReader.get("map_url")) || URLUtil.isHttpsUrl(fileReader.get("map_url")))) {

                    File dwnPath = new File(context.getExternalFilesDir(""), fileReader.get("file_name"));
                    AppUtils.logEvent("File Status", fileReader.get("file_name") + " : " + dwnPath.isFile());
                    TransitMapInfo tmInfo = TransitMapInfo.create(fileReader.get("category"), fileReader.get("file_name"), fileReader.get("file_source"), fileReader.get("file_type"), fileReader.get("display_name"), fileReader.get("route_info"), fileReader.get("agency"), fileReader.get("map_url"), fileReader.get("agency_url"), dwnPath.isFile());
                    list.add(tmInfo);
                }
            }
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Every row is kept without filtering, and each entry is marked available by the final true
     * argument.
     */
    public static ArrayList<CountryMapInfo> loadNetworkMaps(Context context) {
        ArrayList<CountryMapInfo> list = new ArrayList<>();
        CsvReader fileReader = null;
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open("transit_network_maps.csv");
            fileReader = new CsvReader(new InputStreamReader(inputStream), ';');
            fileReader.readHeaders(); // read the header first
            while (fileReader.readRecord()) {
                // The country column is read as a region code and turned into a name in the
                // default locale; for example "DE" becomes "Germany" under an English locale.
                Locale loc = new Locale("", fileReader.get("country"));
                CountryMapInfo tmInfo = CountryMapInfo.create(loc.getDisplayCountry(), fileReader.get("file_name"), fileReader.get("file_source"), fileReader.get("file_type"), fileReader.get("display_name"), fileReader.get("agency"), fileReader.get("map_url"), fileReader.get("agency_url"), true);

                AppUtils.logEvent("TransitNetworkMap", tmInfo.toString());
                list.add(tmInfo);
            }
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds one TariffInfo per row, passing valid_from and valid_until on as the raw strings from
     * the file, with the country converted to a display name as in loadNetworkMaps.
     */
    public static ArrayList<TariffInfo> loadTariffData(Context context) {
        ArrayList<TariffInfo> list = new ArrayList<>();
        CsvReader fileReader = null;
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open("tariff_data.csv");
            fileReader = new CsvReader(new InputStreamReader(inputStream), ';');
            fileReader.readHeaders(); // read the header first
            while (fileReader.readRecord()) {
                Locale loc = new Locale("", fileReader.get("country"));
                TariffInfo tmInfo = TariffInfo.create(loc.getDisplayCountry(), fileReader.get("file_name"), fileReader.get("file_source"), fileReader.get("file_type"), fileReader.get("display_name"), fileReader.get("agency"), fileReader.get("valid_from"), fileReader.get("valid_until"), fileReader.get("agency_url"), true);

                AppUtils.logEvent("TransitTariffData", tmInfo.toString());
                list.add(tmInfo);
            }
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the parsed value, or Color.GRAY, the packed ARGB int for gray, when the text is not
     * a decimal int; null, empty text or an out-of-range value such as "3000000000" also fall
     * back, because NumberFormatException is an IllegalArgumentException.
     */
    public static int parseIntOrDefault(String intString) {
        try {
            return Integer.parseInt(intString);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }

    public static void shareText(Context context, String textToShare) {
        // The toast is shown before the chooser is built, so it appears even when sharing then
        // fails.
        Toast.makeText(context, "Please wait...", Toast.LENGTH_SHORT).show();
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
            Intent systemChooser = Intent.createChooser(shareIntent, null);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
            // starting an activity from another context without it throws.
            systemChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithLog(context, systemChooser);
        } catch (Exception ex) {
            // sharing failures are ignored
        }
    }

    /**
     * Extracts every entry of the ZIP file into the app's internal files directory, overwriting
     * files of the same name. Parent folders must come as directory entries before the files
     * inside them, otherwise opening the output stream fails and the method returns false; entries
     * written before a failure stay on disk.
     */
    public static boolean unzipFile(Context context, File zipFile) {
        String _targetLocation = context.getFilesDir().toString();
        AppUtils.logEvent("Unzip:", "Started");
        final int _bufferSize = 1024;
        try (FileInputStream fin = new FileInputStream(zipFile);
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
                    fin))) {
            String _targetCanonical = new File(_targetLocation).getCanonicalPath();
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                String _dirStructureWithName = ze.getName();
                // Canonical paths resolve ".." and links, and the check below adds the separator
                // to the prefix: with target "/x/files", the path "/x/files2/a" would pass a plain
                // prefix test but fails this one. An entry naming the target itself, such as "./",
                // also fails and aborts the whole extraction.
                String _targetDir = _targetLocation + "/" + _dirStructureWithName;
                // reject entries that would be written outside the target directory
                if (!new File(_targetDir).getCanonicalPath().startsWith(_targetCanonical + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + _dirStructureWithName);
                }

                if (ze.isDirectory())
                    new File(_targetDir).mkdirs();
                else {
                    // Bytes are copied in 1024-byte chunks until read returns -1, which marks the
                    // end of the current entry rather than of the whole archive.
                    try (FileOutputStream out = new FileOutputStream(_targetDir)) {
                        byte[] buffer = new byte[_bufferSize];
                        int len = 0;
                        while ((len = zin.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    zin.closeEntry();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        AppUtils.logEvent("Unzip:", "Finished");
        return true;
    }

    /**
     * Same extraction as unzipFile, but the archive is read by name from the packaged assets
     * instead of from a file.
     */
    public static boolean unzipAsset(Context context, String zipFileName) {
        String _targetLocation = context.getFilesDir().toString();
        AppUtils.logEvent("Unzip:", "Started");
        final int _bufferSize = 1024;
        try (InputStream fin = context.getAssets().open(zipFileName);
             ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
                    fin))) {
            String _targetCanonical = new File(_targetLocation).getCanonicalPath();
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                String _dirStructureWithName = ze.getName();
                String _targetDir = _targetLocation + "/" + _dirStructureWithName;
                // reject entries that would be written outside the target directory
                if (!new File(_targetDir).getCanonicalPath().startsWith(_targetCanonical + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + _dirStructureWithName);
                }

                if (ze.isDirectory())
                    new File(_targetDir).mkdirs();
                else {
                    try (FileOutputStream out = new FileOutputStream(_targetDir)) {
                        byte[] buffer = new byte[_bufferSize];
                        int len;
                        while ((len = zin.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    zin.closeEntry();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        AppUtils.logEvent("Unzip:", "Finished");
        return true;
    }

    /**
     * Writes a debug log line first, then returns quietly for a null intent; otherwise the start
     * goes straight to the context, so any exception it throws reaches the caller.
     */
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
