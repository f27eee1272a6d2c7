/*
 * Keeps the app's small persistent state in one private SharedPreferences file: flags, counters,
 * timestamps, the messaging token and the saved places list, which is stored as Gson JSON and
 * cleaned of entries without coordinates on each load. Home and work are read by position from the
 * front of that list, and clearing history rebuilds the list from just those two so they stay at
 * the front. The same class builds backend query strings whose key parameter is computed either
 * from coordinates and an ISO time in UTC or from a city id and day of week. It also formats
 * durations and clock patterns, opens the app settings page and shows a feedback dialog and a
 * history cleared notice, and both dialogs need an Activity context.
 */
package com.drarenor.transitworld.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.drarenor.transitworld.israel.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cn.pedant.SweetAlert.SweetAlertDialog;
import places.Place;
import places.PlacePair;
import places.PlaceType;
import places.RouteOption;
import places.SavedObjectList;
import app.util.TransitUtils;

/**
 * Static helpers that keep app state in the private "drarenor" SharedPreferences file and build
 * signed request URLs for the transit backend.
 */
public class AppUtils {

	private static final String PROMOTION_SHOWN = "PROMOTION_SHOWN";
	static final String ONLINE_MODE = "onlineMode";
	
	/**
	 * Preference keys: the saved list key holds a JSON SavedObjectList, and the update time is a
	 * long that reads 0 until it is set.
	 */
	private static final String LAST_DB_UPDATE_TIME = "last_db_update_time";
	private static final String STORED_SAVED_OBJ_DATA = "StoredSavedObjectData";

    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String SESSION_COUNT = "session_count";
    private static final String SHARED_PREF_NAME = "drarenor";

    public static void logEvent(String category, String action) {
    }

	/**
	 * Home is looked up only at index 0 and only for a single place entry (type 0); a null list,
	 * an empty list or any other first entry gives null.
	 */
	static Place getHomePlace(SavedObjectList availableRoutes) {
		if (availableRoutes != null && availableRoutes.size() > 0 && availableRoutes.get(0).getType() == 0
				&& availableRoutes.get(0).getPlace().getType() == PlaceType.HOME)
			return availableRoutes.get(0).getPlace();
		else
			return null;
	}

	/**
	 * A missing key reads as an empty string, for which Gson gives null, so a first run gets a new
	 * empty list; otherwise the list goes through filterValidSaved, which also writes the filtered
	 * result back.
	 */
	static SavedObjectList loadSavedObjects(Context context, Gson gson) {
		SharedPreferences prefs = getPrefs(context);
		String savedJson = prefs.getString(STORED_SAVED_OBJ_DATA, "");
		SavedObjectList savedObjectList = gson.fromJson(savedJson, SavedObjectList.class);
		if (savedObjectList != null) {
			return filterValidSaved(context, savedObjectList);
		} else {
			return new SavedObjectList();
		}
	}

	/**
	 * Work may sit at index 0 when no home is saved, or at index 1 behind home, which matches the
	 * order replaceHomeAndWork writes; entries further down are never checked.
	 */
	static Place getWorkPlace(SavedObjectList availableRoutes) {
		if (availableRoutes != null && availableRoutes.size() > 0 && availableRoutes.get(0).getType() == 0 
				&& availableRoutes.get(0).getPlace().getType() == PlaceType.WORK) {
			return availableRoutes.get(0).getPlace();
		}
		else if (availableRoutes != null && availableRoutes.size() > 1 && availableRoutes.get(1).getType() == 0
				&& availableRoutes.get(1).getPlace().getType() == PlaceType.WORK){
			return availableRoutes.get(1).getPlace();
		}
		else {
			return null;
		}
	}
	
	public static void setPromotionShown(Context context, boolean shown) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PROMOTION_SHOWN, shown);
		editor.apply();
	}
	
	public static boolean isPromotionShown(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(PROMOTION_SHOWN, false);
	}

	public static void setLastDbUpdateTime(Context context, long lastDbUpdateTime) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(LAST_DB_UPDATE_TIME, lastDbUpdateTime);
		editor.apply();		
	}

	public static long getLastDbUpdateTime(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(LAST_DB_UPDATE_TIME, 0);
	}

	/**
	 * Replaces the shared HomeActivity.savedPlacesStore with a list that holds only home and work
	 * and is already written to preferences, then shows a notice; context must be an Activity
	 * because of the cast further down.
	 */
	static void clearHistoryAndNotify(final Context context) {
		// Retain home and work
		SavedObjectList savedObjects = replaceHomeAndWork(context, HomeActivity.savedPlacesStore);
		HomeActivity.savedPlacesStore = savedObjects;
		
		// Show a notification
		SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.clear_history))
				.setContentText(context.getString(R.string.history_cleared))
				.setConfirmText(context.getString(R.string.ok))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog alert) {
						alert.dismissWithAnimation();
					}
				});
		alertDialog.setCanceledOnTouchOutside(true);
		// Skips the notice while the activity is finishing, so no dialog is attached to a window
		// that is going away.
		if (!((Activity)context).isFinishing())
			alertDialog.show();
	}
	
	/**
	 * Overwrites the whole stored list as JSON; apply writes to disk in the background, while
	 * reads from these preferences see the new value at once.
	 */
	public static void saveSavedObjects(Context context, SavedObjectList savedObject) {
		SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

		Gson gson = new Gson();
		editor.putString(STORED_SAVED_OBJ_DATA, gson.toJson(savedObject));
		editor.apply();
	}
	
	/**
	 * -1 means no duration and gives an empty string. Units equal to 0 are left out, so 45 s
	 * becomes 105 after rounding and gives "1 mins", while 20 s gives an empty string; a result
	 * that ends on days or hours keeps a trailing space.
	 */
	public static String formatDuration(int durationInSeconds) {
		int duration = durationInSeconds;
		String durationString = "";
		if (duration == -1)
			return "";
		// The rounding runs before days and hours are taken out, so 3599 s is carried into an hour.
		if (duration%60 > 30)
			duration += 60;
		
		// Example: 90061 s has a 1 s remainder, which does not round, and splits into 1 day, then
		// 1 hr, then 61 s, which is 1 min, giving "1 day 1 hr 1 mins".
		int days    = duration/(3600*24);
		duration	-= (days*3600*24);
		int hours	= duration/3600;
		duration	-= hours*3600;
		int mins	= duration/60;
		if (days > 0)
			durationString += days + " day ";
		if (hours > 0)
			durationString += hours + " hr ";
		if (mins > 0)
			durationString += mins + " mins";

		return durationString;
	}

    /**
     * Starts an asynchronous fetch only when no token is stored yet; the stored value stays empty
     * until the fetch completes, and a failed fetch leaves it empty, so a later call tries again.
     */
    public static void ensureFirebaseToken(Context context) {
        String firebaseToken = AppUtils.getFirebaseToken(context);
        if (firebaseToken.isEmpty()) {
            fetchFirebaseToken(context);
        }
    }
    
    /**
     * Stores the current time in epoch milliseconds; getAdDisplayTime reads it back as 0 when it
     * was never set.
     */
    public static void setAdDisplayTime(Context context) {
    	Date now = new Date();
    	SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("adDisplayTime", now.getTime());
		editor.apply();
    }

    static void setOnlineMode(Context context, boolean onlineMode) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ONLINE_MODE, onlineMode);
        editor.apply();
    }
    
    public static Long getAdDisplayTime(Context context) {
    	SharedPreferences prefs = getPrefs(context);
		return prefs.getLong("adDisplayTime", 0);
    }
    
    
    /**
     * Keeps a single place (type 0) only when it has coordinates, and a start and destination pair
     * (type 1) only when both ends have them; entries of any other type are dropped. The filtered
     * list is saved back, so the dropped entries are removed from storage too.
     */
    private static SavedObjectList filterValidSaved(Context context, SavedObjectList savedObjectList) {
		SavedObjectList filtered = new SavedObjectList();
		for(RouteOption savedOption : savedObjectList) {
			if (savedOption.getType() == 0) {
				if (savedOption.getPlace().getLatLng() != null) {
					filtered.add(savedOption);
				}
			} else if (savedOption.getType() == 1) {
				PlacePair savedPair = savedOption.getPlacePair();
				Place place1 = savedPair.getStart();
				Place place2 = savedPair.getDestination();
				if (place1.getLatLng() != null && place2.getLatLng() != null) {
					filtered.add(savedOption);
				}
			}
		}
		AppUtils.saveSavedObjects(context, filtered);

		return filtered;
	}
	
	/**
	 * Builds a new list with home first and work second, each wrapped again as a single place
	 * entry, and stores it in place of the old list; when neither is present, the stored list
	 * becomes empty.
	 */
	private static SavedObjectList replaceHomeAndWork(Context context, SavedObjectList savedObjects) {
		Place homePlace = getHomePlace(savedObjects);
		Place workPlace = getWorkPlace(savedObjects);
		SavedObjectList replacedObjects = new SavedObjectList();
		if (homePlace != null)
			replacedObjects.add(RouteOption.fromPlace(homePlace));
		if (workPlace != null)
			replacedObjects.add(RouteOption.fromPlace(workPlace));
		
    	Gson gson = new Gson();
		SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(STORED_SAVED_OBJ_DATA, gson.toJson(replacedObjects));
    	editor.apply();
    	return replacedObjects;
	}
	
	/**
	 * XORs the first 100 bytes of the file in place, or the whole file if it is shorter. Because
	 * XOR undoes itself, a second call with the same prefix restores the bytes. Returns true when
	 * the file existed and was rewritten, and false when the file is missing or an exception is
	 * caught.
	 */
	public static boolean xorFileHeader(String keyPrefix, File file) {
		String cityHdr = keyPrefix+"israel";
		try {
			if (file.exists()) {
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				int fileLength = raf.length() < 100 ? (int) raf.length() : 100;
		        FileChannel channel = raf.getChannel();
		        MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, 100);
				
				for (int i=0; i<fileLength; i++) {
					byte bt = buffer.get(i);
					// Byte i is combined with character i of keyPrefix followed by "israel" while
					// i is inside that text, and with i itself after it; with a 2 character
					// prefix, bytes 0 to 7 use the text and byte 8 is XORed with 8.
					if (i > cityHdr.length()-1)
						buffer.put(i, (byte)(bt^i));
					else
						buffer.put(i, (byte)(bt^cityHdr.charAt(i)));
				}
				// force flushes the mapped changes to the file before the channel and the file are
				// closed.
				buffer.force();
				buffer.clear();
				channel.close();
				raf.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Opens the system details page for this package; FLAG_ACTIVITY_NEW_TASK lets the start work
	 * from a context that is not an Activity.
	 */
	static void openAppSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		context.startActivity(intent);
	}
	
    /**
     * Reads the current count, which is 0 when unset, and stores one more, so the first call
     * stores 1.
     */
    public static void incrementSessionCount(Context context) {
    	int sessionCount = AppUtils.getSessionCount(context) + 1;
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SESSION_COUNT, sessionCount);
        editor.apply();
    }
    
    public static int getSessionCount(Context context) {
    	SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(SESSION_COUNT, 0);
    }
    
    public static File getFilesDirFile(Context context, String fileName) {
		File dataDir = context.getFilesDir();
		return new File(dataDir, fileName);
    }
    
    private static SharedPreferences getPrefs(Context context) {
    	return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The listener runs later, after the instance id task finishes; on failure or a null result it
     * only logs, and otherwise it stores the token that getFirebaseToken returns.
     */
    private static void fetchFirebaseToken(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful() || task.getResult() == null) {
                            Log.w("NOTIFICATIONS", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get updated InstanceID token.
                        String token = task.getResult().getToken();
                        SharedPreferences prefs = getPrefs(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(FIREBASE_TOKEN, token);
                        editor.apply();
                    }
                });
    }

    /**
     * Returns an empty string until a token has been fetched and stored.
     */
    static String getFirebaseToken(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(FIREBASE_TOKEN, "");
    }

    /**
     * source must already end where a query parameter can begin, because lat= is appended with no
     * separator. The key is computeRequestKey on the origin coordinates and the formatted time,
     * followed by an underscore and the date in epoch milliseconds; lang is the device language
     * code, and arrival carries routeType unchanged.
     */
    public static String buildRouteUrl(String source, LatLng fromLatLng, LatLng toLatLng, Date date, int routeType) {
        String formattedDate = TransitUtils.formatDate(date);
        StringBuilder urlBuilder = new StringBuilder(source);
        urlBuilder.append("lat=");
        urlBuilder.append(fromLatLng.latitude);
        urlBuilder.append("&lon=");
        urlBuilder.append(fromLatLng.longitude);
        urlBuilder.append("&lat1=");
        urlBuilder.append(toLatLng.latitude);
        urlBuilder.append("&lon1=");
        urlBuilder.append(toLatLng.longitude);
        urlBuilder.append("&time=");
        urlBuilder.append(formattedDate);
        urlBuilder.append("&key=");
        urlBuilder.append(computeRequestKey(fromLatLng.latitude,
                fromLatLng.longitude, formattedDate));
        urlBuilder.append("_");
        urlBuilder.append(date.getTime());
        urlBuilder.append("&city=israel");
        urlBuilder.append("&lang=");
        urlBuilder.append(Locale.getDefault().getLanguage());
        urlBuilder.append("&arrival=");
        urlBuilder.append(routeType);

        return urlBuilder.toString();
    }

    /**
     * Adds each character code of cityId to a starting 1 and multiplies the total by dayOfWeek as
     * a long; for "ab" and day 3 this gives (1 + 97 + 98) * 3 = 588, and an empty id gives
     * dayOfWeek.
     */
    public static long computeChecksum(String cityId, int dayOfWeek) {
        int sum = 1;
        for(char ch : cityId.toCharArray()) {
            sum += ch;
        }
        return (long) dayOfWeek*sum;
    }
    
    /**
     * url must already carry a query, because the first appended parameter starts with &; time is
     * the day of week, and key is computeChecksum of the same city and day.
     */
    public static String buildSignedUrl(String url, String cityId, int dayOfWeek) {
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&time=");
        urlBuilder.append(dayOfWeek);
        urlBuilder.append("&key=");
        urlBuilder.append(computeChecksum(cityId, dayOfWeek));
        urlBuilder.append("&city=");
        urlBuilder.append(cityId);
        return urlBuilder.toString();
    }
    
    /**
     * Chooses a 12-hour pattern when localFormat contains a or p in either case, written "hh:mm a"
     * if localFormat has a space and "hh:mma" if not; otherwise, and for null, it uses "HH:mm".
     * For example, "h:mm a" gives "hh:mm a" and "H:mm" gives "HH:mm".
     */
    public static SimpleDateFormat getTimeFormat(String localFormat) {
		SimpleDateFormat simpleDateFormat;
		if (hasAmPmFormat(localFormat)) {
			if (localFormat.contains(" ")) {
				simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			}
			else {
				simpleDateFormat = new SimpleDateFormat("hh:mma", Locale.getDefault());
			}
		}
		else {
			simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		}
		return simpleDateFormat;
	}
	
	private static boolean hasAmPmFormat(String format) {
		return format != null && (format.toLowerCase().contains("a") || format.toLowerCase().contains("p"));
	}
	
	/**
	 * Parses time with the UTC ISO pattern into epoch milliseconds, scales both coordinates by
	 * 10,000,000 and truncates them to long, then returns time * (1 + sum of the character codes
	 * of "israel") * scaled latitude / scaled longitude. If parsing fails, or the scaled longitude
	 * truncates to 0 so the division throws, the exception is caught and 1 is returned.
	 */
	public static long computeRequestKey(double lat, double lon, String time) {
        long longTime = 0;
        try {
			longTime = getIsoDateFormat().parse(time).getTime();
			lat = lat*10000000;
			lon = lon*10000000;

			int sum = 1;
	        for (char ch : "israel".toCharArray()) {
	            sum += ch;
	        }
	        return (longTime*sum*(long)lat)/(long)lon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

    /**
     * Signs the request with the current time, formatted with the same UTC pattern that
     * computeRequestKey parses, so that parse succeeds; source must end ready for a parameter. The
     * query is URL-encoded as UTF-8, and String.valueOf turns a null query into the text "null".
     */
    public static String buildPlacesUrl(String source, CharSequence query, LatLng location) {
        DateFormat dateFormat = getIsoDateFormat();
        Date now = new Date();
        String formattedDate = dateFormat.format(now);
        StringBuilder urlBuilder = new StringBuilder(source);
        urlBuilder.append("lat=");
        urlBuilder.append(location.latitude);
        urlBuilder.append("&lon=");
        urlBuilder.append(location.longitude);
        urlBuilder.append("&time=");
        urlBuilder.append(formattedDate);
        urlBuilder.append("&key=");
        urlBuilder.append(computeRequestKey(location.latitude, location.longitude, formattedDate));
        urlBuilder.append("&city=israel");
        urlBuilder.append("&query=");
        try {
            urlBuilder.append(URLEncoder.encode(String.valueOf(query), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            urlBuilder.append(query);
        }
        return urlBuilder.toString();
    }

    /**
     * The pattern has no zone, so UTC is set explicitly; a new instance on each call means callers
     * never share a SimpleDateFormat, which is not thread-safe.
     */
    private static DateFormat getIsoDateFormat() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Online mode reads as true until setOnlineMode stores false.
     */
    static boolean isOnlineMode(Context context) {
    	SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(ONLINE_MODE, true);
    }

    /**
     * If the location mode setting cannot be read, the mode stays 0, which equals
     * LOCATION_MODE_OFF, so the result is false.
     */
    static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Builds a dialog with no title from the feedback layout. Send with any text passes the
     * trimmed text to AnalyticsEvents.sendFeedback, closes the dialog and shows a thanks notice,
     * while Send with an empty box only closes it; the close icon cancels the dialog. context must
     * be an Activity because of the isFinishing check at the end.
     */
    static void showFeedbackDialog(final Context context) {
        View contentView = View.inflate(context, R.layout.feedback_dialog, null);
        final EditText feedbackText = contentView.findViewById(R.id.feedbackMessage);
        ImageView closeButton = contentView.findViewById(R.id.closeButton);
        Button sendButton = contentView.findViewById(R.id.sendButton);
        sendButton.setBackgroundResource(R.drawable.blue_button_background);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackText.getText().length() > 0) {
                    AnalyticsEvents.sendFeedback(context, feedbackText.getText().toString().trim());
                    dialog.dismiss();
                    // Show a thanks message
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(context.getString(R.string.thanks))
                            .setConfirmText(context.getString(R.string.close))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog alert) {
                                    alert.dismissWithAnimation();
                                }
                            }).show();
                } else
                    dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        if (!((Activity)context).isFinishing())
            dialog.show();
    }
}
