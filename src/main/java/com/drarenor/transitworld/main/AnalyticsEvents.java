package com.drarenor.transitworld.main;

import android.content.Context;
import android.os.Bundle;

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
            // A parameter error is ignored and the event is still logged with whatever parameters
            // were added.
            params.put("MapDisplayName", title);
            params.put("MapUrl", source);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("DownloadNetworkMapCompleted", params);

        // The bundle is filled but not passed anywhere after this point.
        Bundle bundle = new Bundle();
        bundle.putString("MapDisplayName", title);
        bundle.putString("MapUrl", source);
    }

    public static void trackDownloadFailed(String title, String source, String reason) {
        final JSONObject params = new JSONObject();
        try {
            params.put("MapDisplayName", title);
            params.put("MapUrl", source);
            params.put("ReasonForFailure", reason);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("DownloadNetworkMapFailed", params);

        // The bundle is filled but not passed anywhere after this point.
        Bundle bundle = new Bundle();
        bundle.putString("MapDisplayName", title);
        bundle.putString("MapUrl", source);
        bundle.putString("ReasonForFailure", reason);
    }

    public static void trackDownloadStart(String mapName, String mapUrl) {
        final JSONObject params = new JSONObject();
        try {
            params.put("MapDisplayName", mapName);
            params.put("MapUrl", mapUrl);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("DownloadNetworkMapStart", params);

        // The bundle is filled but not passed anywhere after this point.
        Bundle bundle = new Bundle();
        bundle.putString("MapDisplayName", mapName);
        bundle.putString("MapUrl", mapUrl);

    }

    public static void trackCatalogView(String source) {
        final JSONObject params = new JSONObject();
        try {
            params.put("OpenSource", source);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("OnOfflineMapCatalogView", params);

        // The bundle is filled but not passed anywhere after this point.
        Bundle bundle = new Bundle();
        bundle.putString("OpenSource", source);
    }

    public static void trackSessionStart(String sessionName) {
        final JSONObject params = new JSONObject();
        try {
            params.put("AppName", sessionName);
        } catch (JSONException e) {
        }
        Analytics.getInstance().logEvent("OnStartNewSession", params);

        // The bundle is filled but not passed anywhere after this point.
        Bundle bundle = new Bundle();
        bundle.putString("AppName", sessionName);
    }

    public static void trackViewOfflineMap(String displayName) {
        final JSONObject params = new JSONObject();
        try {
            params.put("MapName", displayName);
        } catch (JSONException e) {
        }

        Analytics.getInstance().logEvent("OnViewOfflineMap", params);

        // The bundle is filled but not passed anywhere after this point.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MapName", displayName);
        }catch (Exception ignored) {}
    }

    public static void trackStationDepartures(int index, String source) {
        final JSONObject params = new JSONObject();
        try {
            // The index is sent as a number here, while the other events send string values.
            params.put("StationPositionIndex", index);
            params.put("Source", source);
        } catch (JSONException e) {
        }

        Analytics.getInstance().logEvent("OnViewStationDepartures", params);

        Bundle bundle = new Bundle();
        bundle.putInt("StationPositionIndex", index);
        bundle.putString("Source", source);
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

        Bundle bundle = new Bundle();
        bundle.putString("PlaceType", placeType.toString());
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

        Bundle bundle = new Bundle();
        bundle.putString("PlaceType", placeType.toString());
    }

    /*Handling event with feedback params*/
    public static void sendFeedback(Context context,String feedbackMessage) {
        // The messaging token is sent with the message so the feedback can be matched to a device.
        String token = AppUtils.getFirebaseToken(context);
        final JSONObject params = new JSONObject();
        try {
            params.put("FeedbackMessage", feedbackMessage);
            params.put("FCM_Token", token);
        } catch (JSONException e) {
        }

        // Logged even if adding either parameter failed.
        Analytics.getInstance().logEvent("UserFeedback", params);

        Bundle bundle = new Bundle();
        bundle.putString("FeedbackMessage", feedbackMessage);
        bundle.putString("FCM_Token", token);
    }

    /**
     * The events from here down carry no parameters.
     */
    public static void trackCalculateRoutes() {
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
