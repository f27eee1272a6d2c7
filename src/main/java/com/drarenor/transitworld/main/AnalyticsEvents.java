/*
 * Turns app actions into named analytics events sent through the Analytics singleton. Events with
 * details build a fresh JSONObject under fixed parameter keys and pass it to logEvent, while
 * name-only events go through logSimpleEvent. Each parameter block catches and discards
 * JSONException, so a failed put still sends the event, just without that parameter and any after
 * it.
 */
package com.drarenor.transitworld.main;

import android.content.Context;

import analytics.Analytics;
import org.json.JSONException;
import org.json.JSONObject;

import places.PlaceType;

/**
 * Class for sending events to analytics
 * */
public class AnalyticsEvents {

    public static void trackDownloadCompleted(String title, String source) {
        final JSONObject params = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so a null title or
            // source sends the event without that parameter.
            params.put("MapDisplayName", title);
            params.put("MapUrl", source);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("DownloadNetworkMapCompleted", params);
    }

    public static void trackDownloadFailed(String title, String source, String reason) {
        final JSONObject params = new JSONObject();
        // Uses the same two keys as the completed and start events, plus the failure reason, so
        // the three download events of one map share MapDisplayName and MapUrl.
        try {
            params.put("MapDisplayName", title);
            params.put("MapUrl", source);
            params.put("ReasonForFailure", reason);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("DownloadNetworkMapFailed", params);
    }

    public static void trackDownloadStart(String mapName, String mapUrl) {
        final JSONObject params = new JSONObject();
        try {
            params.put("MapDisplayName", mapName);
            params.put("MapUrl", mapUrl);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("DownloadNetworkMapStart", params);
    }

    public static void trackCatalogView(String source) {
        final JSONObject params = new JSONObject();
        try {
            // The source is sent unchanged under OpenSource.
            params.put("OpenSource", source);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("OnOfflineMapCatalogView", params);
    }

    public static void trackSessionStart(String sessionName) {
        final JSONObject params = new JSONObject();
        try {
            // The session name is stored under the AppName key.
            params.put("AppName", sessionName);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("OnStartNewSession", params);
    }

    public static void trackViewOfflineMap(String displayName) {
        final JSONObject params = new JSONObject();
        try {
            // This event uses MapName as its key, not the MapDisplayName used by the download
            // events.
            params.put("MapName", displayName);
        } catch (JSONException e) {
        }

        Analytics.getInstance().logEvent("OnViewOfflineMap", params);
    }

    public static void trackStationDepartures(int index, String source) {
        final JSONObject params = new JSONObject();
        try {
            // put(String, int) stores the index as a JSON number, not as text.
            params.put("StationPositionIndex", index);
            params.put("Source", source);
        } catch (JSONException e) {
        }

        Analytics.getInstance().logEvent("OnViewStationDepartures", params);
    }

    public static void trackSetHomeCompleted(PlaceType placeType) {
        final JSONObject params = new JSONObject();
        try {
            // A null place type throws a NullPointerException here, which the JSONException
            // catch does not handle.
            params.put("PlaceType", placeType.toString());
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("OnSetHomeCompleted", params);
    }

    public static void trackSetHomeStarted(PlaceType placeType) {
        final JSONObject params = new JSONObject();
        try {
            // A null place type throws a NullPointerException here, which the JSONException
            // catch does not handle.
            params.put("PlaceType", placeType.toString());
        } catch (JSONException e) {
        }

        Analytics.getInstance().logEvent("OnSetHomeStarted", params);
    }

    /*Handling event with feedback params*/
    public static void sendFeedback(Context context,String feedbackMessage) {
        // The token is read before the parameters are built and is sent with the message; a null
        // token leaves FCM_Token out of the event.
        String token = AppUtils.getFirebaseToken(context);
        final JSONObject params = new JSONObject();
        try {
            params.put("FeedbackMessage", feedbackMessage);
            params.put("FCM_Token", token);
        } catch (JSONException e) {
        }

        Analytics.getInstance().logEvent("UserFeedback", params);
    }

    public static void trackCalculateRoutes() {
        // Name-only events: no parameter object is built.
        Analytics.getInstance().logSimpleEvent("OnCalculateRoutes");
    }
    public static void trackEditPlaceNameCompleted() {
        Analytics.getInstance().logSimpleEvent("OnEditPlaceNameCompleted");
    }
    public static void trackEditRouteNameCompleted() {
        Analytics.getInstance().logSimpleEvent("OnEditRouteNameCompleted");
    }
    public static void trackOpenTariffInfo() {
        Analytics.getInstance().logSimpleEvent("OnOpenTariffInfo");
    }
    public static void trackSearchButton() {
        Analytics.getInstance().logSimpleEvent("OnSearchButton");
    }
    public static void trackStartRoutePlanner() {
        Analytics.getInstance().logSimpleEvent("OnStartRoutePlanner");
    }
}
