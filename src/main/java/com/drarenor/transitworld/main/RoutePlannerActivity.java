/*
 * Lets the user pick a start and a destination through autocomplete fields, a saved-places list or
 * the places passed in the launch intent, then fetches transit routes for them as JSON through a
 * Volley queue and shows the parsed results in an expandable list. onCreate reads the intent
 * extras into the static start and destination places and wires every view listener. It runs a
 * first search when a destination came in; later searches start from a destination suggestion, a
 * saved route pair or the routes button. Each successful search may add a saved place or pair to
 * the store held in HomeActivity and write it back, and the time picker sets selectedDate and
 * timeMode, which the next search reads. onResume uses a stored billing flag to decide whether to
 * show or hide the banner and interstitial ads, whose callbacks toggle bannerFocusLayout.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.safedk.android.utils.Logger;
import org.json.JSONObject;
import com.drarenor.transitworld.israel.R;

import adevents.AdEventListener;

import callbacks.RouteCallback;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import houseads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import picker.DateTimePickerDialog;

import places.Place;
import places.PlacePair;
import places.PlaceType;
import places.RouteOption;
import places.SavedRoutesAdapter;

import app.transit.ui.LatLngTypeAdapter;
import app.transit.ui.RouteResponse;
import app.transit.ui.RouteResult;
import app.transit.ui.RouteSummaryAdapter;

import places.PlaceSuggestion;

import util.NetworkMapUtils;

/**
 * Screen for planning a transit trip between a start and a destination place, showing saved places
 * and routes, route results and banner ads. Start, destination, the two inputs, the context and
 * the time format are static, so they are shared with static callers such as refreshPlaceText;
 * the inputs and the context are let go when the screen that set them is destroyed.
 */
public class RoutePlannerActivity extends AppCompatActivity  implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdViewEventListener, AppLovinAdClickListener, MaxAdViewAdListener, MaxAdListener {
    /**
     * Set from intent extras, the saved list, autocomplete or a location button, and cleared by
     * the start clear button; static so refreshPlaceText can read it.
     */
    private static Place startPlace;
    /**
     * Parsed from the start extras in onCreate; reset to null whenever the start text changes or
     * there is no start place.
     */
    private LatLng startLatLng;
    private static Place destinationPlace;
    private LatLng destinationLatLng;
    /**
     * Static so refreshPlaceText can reach it; onDestroy nulls both inputs only when the destroyed
     * instance is the one that last set appContext.
     */
    private static AutoCompleteTextView startInput;
    private static AutoCompleteTextView destinationInput;
    private ListView savedObjectList;
    private ExpandableListView routeResultsList;
    private List<RouteResult> routeResults;
    /**
     * Points at the newest instance from onCreate and is read by static callers and by the
     * listeners below.
     */
    private static Context appContext;
    /**
     * Null means leave now; otherwise the chosen leave or arrive time, which findRoutes uses only
     * when it is not in the past.
     */
    private Date selectedDate;
    private SmoothProgressBar progressBar;
    private View progressBarBackground;
    /**
     * 0 for leave at and 1 for arrive by, set by the time picker and passed into the route URL.
     */
    private int timeMode = 0;
    /**
     * Built in onCreate from the device 12/24-hour setting; null until the first onCreate runs.
     */
    private static SimpleDateFormat timeFormat;
    /**
     * True from the moment the picker is displayed until a selection or back press; it blocks a
     * second display and lets back close the picker first.
     */
    private boolean pickerOpen = false;
    /**
     * Built lazily on the first tap of the time setup view and reused after that.
     */
    DateTimePickerDialog.TimePickerBuilder timePicker;
    private RequestQueue mRequestQueue;

    RelativeLayout adContainer;
    LinearLayout bannerFocusLayout;
    private AppLovinAdView appLovinBannerAd;
    /**
     * Replaced by a fresh view each time loadMaxBanner runs; the DTB callbacks load whichever view
     * the field holds when they fire.
     */
    private MaxAdView maxBannerAd;

    /**
     * Creates a house interstitial whose listener only toggles bannerFocusLayout: it is shown once
     * the interstitial loads and hidden when loading fails, while the other four events do
     * nothing.
     */
    private void loadInterstitialAd(){
        InterstitialAd interstitialAd = new InterstitialAd(RoutePlannerActivity.this, "NorthwindStudio");
        interstitialAd.setOptions(true, false);

        interstitialAd.setListener(new AdEventListener() {
            @Override
            public void onAdFailed(String adId) {
                bannerFocusLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(String adId) {

            }

            @Override
            public void onAdOpened() {

            }
            @Override
            public void onAdLoaded() {
                bannerFocusLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() { }
            @Override
            public void onAdShown() {

            }
        });
    }

    /**
     * Builds the picker without displaying it; the time setup click handler calls display. The
     * range is one day back to ten days ahead, so with now at 12:00 on day 0 it runs from 12:00 on
     * day -1 to 12:00 on day 10 in 5-minute steps, with leave defaulting to now and arrive to one
     * hour later.
     */
    private void showTimePicker(final TextView timePickerText, final TextView timePickerDate, final View dateTimeSeparator){
        Date now = new Date();
        Calendar maxCal = Calendar.getInstance();
        Calendar minCal = Calendar.getInstance();
        minCal.setTime(new Date(now.getTime() - TimeUnit.DAYS.toMillis(1)));
        maxCal.setTime(new Date(now.getTime() + TimeUnit.DAYS.toMillis(10)));
        Date minDate = minCal.getTime();
        Date maxDate = maxCal.getTime();
        timePicker = new DateTimePickerDialog.TimePickerBuilder(this)
                .mainColor(ContextCompat.getColor(RoutePlannerActivity.this, R.color.time_picker_main_color))
                .minutesStep(5)
                .bottomSheet()
                .minDateRange(minDate)
                .maxDateRange(maxDate)
                .showDays(false)
                .showMinutes(false)
                .okButtonText(getString(R.string.ok))
                .nowButtonText(getString(R.string.leave_now))
                .leaveDate(now)
                .arriveDate(new Date(now.getTime() + TimeUnit.HOURS.toMillis(1)))
                .title(null)
                .leaveTabText(getString(R.string.time_picker_leave))
                .arriveTabText(getString(R.string.time_picker_arrive))
                .listener(new DateTimePickerDialog.TimePickerListener() {
                    @Override
                    public void onDatesSelected(List<Date> dates) {
                        // The picker has closed whatever the result, so the open flag is reset
                        // before the branches.
                        pickerOpen = false;
                        // Index 0 holds a leave time and index 1 an arrive time; the first
                        // non-null one wins, and a non-null list with both entries null changes
                        // nothing but the open flag.
                        if (dates == null){
                            // No date chosen, go to Now
                            timePickerText.setText(R.string.leave_now);
                            timePickerDate.setVisibility(View.GONE);
                            dateTimeSeparator.setVisibility(View.GONE);
                            selectedDate = null;
                            timeMode = 0;
                        } else if (dates.get(0) != null){
                            // Time Mode == LEAVE_AT
                            SimpleDateFormat dateOnly = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                            selectedDate = dates.get(0);
                            // The time uses the shared device format, e.g. 14:05 in 24-hour mode
                            // or 02:05 with the locale's AM/PM marker otherwise, while the date
                            // line always shows day, short month and year.
                            timePickerText.setText(getString(R.string.time_picker_leave) + ": " + getTimeFormat().format(selectedDate));
                            timePickerDate.setVisibility(View.VISIBLE);
                            dateTimeSeparator.setVisibility(View.VISIBLE);
                            timePickerDate.setText(dateOnly.format(selectedDate));
                            timeMode = 0;
                        } else if (dates.get(1) != null){
                            // Time Mode == ARRIVE_BY
                            SimpleDateFormat dateOnly = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                            selectedDate = dates.get(1);
                            timePickerText.setText(getString(R.string.time_picker_arrive) + ": " + getTimeFormat().format(selectedDate));
                            timePickerDate.setVisibility(View.VISIBLE);
                            dateTimeSeparator.setVisibility(View.VISIBLE);
                            timePickerDate.setText(dateOnly.format(selectedDate));
                            timeMode = 1;
                        }
                    }
                });
    }

    /**
     * Makes a 320 by 50 DTB ad request for the slot from resources. On either outcome the response
     * or the error is attached to the MAX banner as a local extra parameter and the banner is
     * loaded, so the banner loads whether or not this request succeeds.
     */
    private void loadAmazonBannerAd(){
        DTBAdRequest loader = new DTBAdRequest();
        DTBAdSize adSize = new DTBAdSize( 320, 50, getString(R.string.amzn_banner_slot_uuid));
        loader.setSizes(adSize);
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.e("AdError","Oops banner ad load has failed: " + adError.getMessage());
                maxBannerAd.setLocalExtraParameter("amazon_ad_error", adError);
                maxBannerAd.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                maxBannerAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                maxBannerAd.loadAd();
            }
        });
    }

    /**
     * The saved list and the route results share one area; callers pass opposite VISIBLE and GONE
     * values to swap them.
     */
    private void setListVisibility(int savedListVisibility, int routeResultsVisibility){
        this.savedObjectList.setVisibility(savedListVisibility);
        this.routeResultsList.setVisibility(routeResultsVisibility);
    }

    /**
     * Does nothing unless both places pass Place.isValid. Otherwise it picks the departure time,
     * decides what to save, shows the progress bar and queues one GET whose response fills the
     * route list; saveId is passed into the saved pair and is a saved pair's id or empty.
     */
    private void findRoutes(RequestQueue mRequestQueue, final Context context, final RouteSummaryAdapter routeSummaryAdapter, final SavedRoutesAdapter savedRoutesAdapter, String saveId){
        // Analytics failures are swallowed so they cannot stop a search.
        try{ AnalyticsEvents.trackCalculateRoutes(); } catch (Exception e){}
        // Requests tagged with this context are cancelled before the new one is queued.
        mRequestQueue.cancelAll(context);
        if (Place.isValid(startPlace) && Place.isValid(destinationPlace)) {
            Date departureDate = new Date();
            // A chosen time already in the past falls back to now: a time picked five minutes ago
            // sends the current time instead.
            if (selectedDate != null && selectedDate.compareTo(new Date()) >= 0) {
                departureDate = selectedDate;
            }
            // With the start named your location and a destination that is neither HOME nor WORK,
            // only the destination is saved; the mirror case saves only the start; when neither
            // side is your location, the pair with saveId is saved. If both are your location, or
            // the single side is HOME or WORK, nothing is saved.
            RouteOption saveRoute = null;
            if (startPlace != null && startPlace.getName().equals(context.getString(R.string.your_location)) && destinationPlace != null && !destinationPlace.getName().equals(context.getString(R.string.your_location))) {
                if (destinationPlace.getType() != PlaceType.HOME && destinationPlace.getType() != PlaceType.WORK) {
                    saveRoute = RouteOption.fromPlace(destinationPlace);
                }
            } else if (destinationPlace != null && destinationPlace.getName().equals(context.getString(R.string.your_location)) && startPlace != null && !startPlace.getName().equals(context.getString(R.string.your_location))) {
                if (startPlace.getType() != PlaceType.HOME && startPlace.getType() != PlaceType.WORK) {
                    saveRoute = RouteOption.fromPlace(startPlace);
                }
            } else if (startPlace == null || !startPlace.getName().equals(context.getString(R.string.your_location))) {
                if (destinationPlace == null || !destinationPlace.getName().equals(context.getString(R.string.your_location))) {
                    saveRoute = RouteOption.fromPlacePair(PlacePair.create(startPlace, destinationPlace, saveId));
                }
            }

            // The bar and its background alternate; the success and error paths both swap them
            // back.
            progressBar.setVisibility(View.VISIBLE);
            progressBarBackground.setVisibility(View.GONE);

            // Copied to a final local so the anonymous callback can read it.
            final RouteOption finalRouteOption = saveRoute;
            RouteCallback getRoutesCallback = new RouteCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Gson gets LatLngTypeAdapter so LatLng values in the response are read
                    // through it.
                    GsonBuilder customGsonBuilder = new GsonBuilder();
                    customGsonBuilder.registerTypeAdapter(LatLng.class, new LatLngTypeAdapter());
                    Gson gson = customGsonBuilder.create();
                    RouteResponse routeResponse = gson.fromJson(response.toString(), RouteResponse.class);
                    List<RouteResult> routeResults = routeResponse.getRoutes();
                    if (routeResults != null && routeResults.size() > 0) {
                        // Names are read when the response arrives, so a place changed while the
                        // request was in flight is the one stamped on each result.
                        for (int index = 0; index< routeResults.size(); index++) {
                            if (Place.isValid(startPlace)) {
                                routeResults.get(index).setStartName(startPlace.getName());
                            }
                            if (Place.isValid(destinationPlace)) {
                                routeResults.get(index).setDestinationName(destinationPlace.getName());
                            }
                        }
                        // The store is loaded first if HomeActivity has not yet done so, then the
                        // option is appended and written back; any failure here is ignored so the
                        // routes still display.
                        if (finalRouteOption != null) {
                            try {
                                if (HomeActivity.savedPlacesStore == null) {
                                    HomeActivity.savedPlacesStore = AppUtils.loadSavedObjects(context, new Gson());
                                }
                                HomeActivity.savedPlacesStore.add(finalRouteOption);
                                AppUtils.saveSavedObjects(context, HomeActivity.savedPlacesStore);
                            } catch (Exception e) { }
                        }
                        // The saved list adapter is refreshed even when nothing was saved, then
                        // the view switches to the results.
                        savedRoutesAdapter.refresh();
                        setListVisibility(View.GONE, View.VISIBLE);
                        routeSummaryAdapter.setRoutes(routeResults);
                    } else {
                        // A missing or empty route list shows a warning dialog and leaves both
                        // lists as they were.
                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(context.getString(R.string.no_transit_routes_found))
                                .setContentText(context.getString(R.string.no_search_results))
                                .setConfirmText(context.getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                    progressBar.setVisibility(View.GONE);
                    progressBarBackground.setVisibility(View.VISIBLE);
                }
                @Override
                public void onError(VolleyError error) {
                    // Only logs and restores the progress views; the toast comes from the Volley
                    // error listener that calls this.
                    AppUtils.logEvent("CalculateRoute", "Volley Error: "+ error);
                    progressBar.setVisibility(View.GONE);
                    progressBarBackground.setVisibility(View.VISIBLE);
                }
            };

            // The URL carries both coordinates, the departure date and timeMode, so the same date
            // stands for a leave or an arrive time depending on the picker tab.
            String url = AppUtils.buildRouteUrl(context.getString(R.string.aws_routes_url), startPlace.getLatLng(), destinationPlace.getLatLng(), departureDate, timeMode);
            AppUtils.logEvent("DirectionUrl: ", url);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // log the raw response
                            AppUtils.logEvent("RouteJson", response.toString());
                            getRoutesCallback.onSuccess(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Restores the progress views through the callback, logs, then shows a
                            // short slow-network toast.
                            getRoutesCallback.onError(error);
                            AppUtils.logEvent("getPTRoutes", "Failed to get result from server: " + error);
                            Toast.makeText(context, context.getString(R.string.slow_or_no_network), Toast.LENGTH_SHORT).show();
                        }
                    });
            // 8000 ms timeout, zero retries and no backoff: the request is tried once and fails
            // after eight seconds without a reply.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 0.0F));
            mRequestQueue.add(jsObjRequest);
        }
    }

    /**
     * Static, so it needs a live instance: appContext and both inputs are set in onCreate and
     * cleared in onDestroy. A place named your location is skipped and its field keeps its text;
     * any other place is shown by its description and the dropdown is closed after setText.
     */
    public static void refreshPlaceText(){
        if (startPlace != null && !startPlace.getName().equals(appContext.getString(R.string.your_location))) {
            startInput.setText(startPlace.getDescription(appContext));
            startInput.dismissDropDown();
        }
        if (destinationPlace != null && !destinationPlace.getName().equals(appContext.getString(R.string.your_location))) {
            destinationInput.setText(destinationPlace.getDescription(appContext));
            destinationInput.dismissDropDown();
        }
    }

    @Override
    public void onBackPressed() {
        // An open picker takes the first back press and closes.
        if (pickerOpen) {
            timePicker.close();
            pickerOpen = false;
        } else {
            // When this is the only screen in the task, back opens HomeActivity instead of leaving
            // the app, then finishes this screen.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, HomeActivity.class);
                RoutePlannerActivity.startActivityFromContext(this, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the static helpers and the adapters built below use this
        // instance.
        appContext = this;
        Bundle b = getIntent().getExtras();

        String startPlaceName = b.getString("startPlaceName");
        String startPlaceAddress = b.getString("startPlaceAddress");
        String startPlaceLat = b.getString("startPlaceLat");
        String startPlaceLng = b.getString("startPlaceLng");
        String startPlaceId = b.getString("startPlaceId");
        String destinationPlaceName = b.getString("destinationPlaceName");
        String destinationAddress = b.getString("destinationAddress");
        String destinationPlaceLat = b.getString("destinationPlaceLat");
        String destinationPlaceLng = b.getString("destinationPlaceLng");
        String destinationPlaceId = b.getString("destinationPlaceId");
        // When false, both location buttons show the map marker icon.
        boolean isMyLocationAvailable = b.getBoolean("isMyLocationAvailable");

        // One queue per screen, shared by the autocomplete adapter and findRoutes, and stopped in
        // onDestroy.
        mRequestQueue = Volley.newRequestQueue(this);

        // For 14:05 the 24-hour pattern gives 14:05 and the 12-hour pattern gives 02:05 with the
        // AM/PM marker.
        if (DateFormat.is24HourFormat(appContext)) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        AppUtils.logEvent("RoutePlanner My Location:", startPlaceLat+", "+startPlaceLng);

        // A named start with both coordinates becomes a place with an empty id; if an id also came
        // in, the place is rebuilt with that id and whatever startLatLng holds, possibly null. A
        // parse failure only nulls startLatLng, and a missing name clears the start.
        if (startPlaceName != null && !startPlaceName.isEmpty()){
            if (!startPlaceLat.isEmpty() && !startPlaceLng.isEmpty()) {
                try {
                    double lat = Double.parseDouble(startPlaceLat);
                    double lng = Double.parseDouble(startPlaceLng);
                    startLatLng = new LatLng(lat, lng);
                    startPlace = Place.create(startPlaceName, startPlaceAddress, "", startLatLng);
                } catch (Exception e) {
                    startLatLng = null;
                }
            }
            if (startPlaceId != null && !startPlaceId.isEmpty()) {
                startPlace = Place.create(startPlaceName, startPlaceAddress, startPlaceId, startLatLng);
            }
        } else {
            startPlace = null;
        }

        // The destination follows the same rules as the start.
        if (destinationPlaceName != null && !destinationPlaceName.isEmpty()){
            if (!destinationPlaceLat.isEmpty() && !destinationPlaceLng.isEmpty()) {
                try {
                    double lat = Double.parseDouble(destinationPlaceLat);
                    double lng = Double.parseDouble(destinationPlaceLng);
                    destinationLatLng = new LatLng(lat, lng);
                    destinationPlace = Place.create(destinationPlaceName, destinationAddress, "", destinationLatLng);
                } catch (Exception e) {
                    destinationLatLng = null;
                }
            }
            if (destinationPlaceId != null && !destinationPlaceId.isEmpty()) {
                destinationPlace = Place.create(destinationPlaceName, destinationAddress, destinationPlaceId, destinationLatLng);
            }
        } else {
            destinationPlace = null;
        }
        // Keeps the start given at launch; both location buttons put this place back into a field.
        Place yourLocation = startPlace;

        setContentView(R.layout.activity_route_planner);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        selectedDate = null;
        routeResults = new ArrayList<>();

        // Center for autocomplete suggestions: the start, else the destination, else the default
        // coordinates from the lat and lng string resources.
        LatLng centerPoint;
        if (startPlace == null) {
            startLatLng = null;
            if (destinationPlace == null) {
                destinationLatLng = null;
                centerPoint = new LatLng(Double.parseDouble(getString(R.string.lat)), Double.parseDouble(getString(R.string.lng)));
            } else {
                centerPoint = destinationPlace.getLatLng();
            }
        } else {
            centerPoint = startPlace.getLatLng();
        }

        ImageView backButton = findViewById(R.id.backButton);
        final ImageView clearButton1 = findViewById(R.id.clearButton1);
        // The start clear button begins visible and the destination one hidden, with both location
        // buttons hidden; the text watchers below then keep each clear and location button pair
        // opposite.
        clearButton1.setVisibility(View.VISIBLE);
        final ImageView clearButton2 = findViewById(R.id.clearButton2);
        clearButton2.setVisibility(View.GONE);
        final ImageView locationPickerButton1 = findViewById(R.id.locationPickerButton1);
        final ImageView locationPickerButton2 = findViewById(R.id.locationPickerButton2);
        if (!isMyLocationAvailable) {
            locationPickerButton1.setImageResource(R.drawable.map_marker);
            locationPickerButton2.setImageResource(R.drawable.map_marker);
        }
        locationPickerButton1.setVisibility(View.GONE);
        locationPickerButton2.setVisibility(View.GONE);

        progressBar = findViewById(R.id.routeProgressBar);
        progressBarBackground = findViewById(R.id.routeProgressBarBackground);

        startInput = findViewById(R.id.startLocation);
        // Suggestions only appear once four characters are typed.
        startInput.setThreshold(4);
        if (startPlace != null) {
            startInput.setText(startPlace.getName());
        }

        destinationInput = findViewById(R.id.destination);
        destinationInput.setThreshold(4);

        LinearLayout getRoutesButton = findViewById(R.id.getRoutesButton);
        LinearLayout timeSetupView = findViewById(R.id.timeSetupView);
        final TextView departureTimeText = findViewById(R.id.departureTimeText);
        final TextView departureDateText = findViewById(R.id.departureDateText);
        final View dateTimeSeparator = findViewById(R.id.dateTimeSeparator);

        // One adapter serves both inputs, so suggestions for either are centered on centerPoint.
        final PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(appContext, R.layout.custom_autocomplete_item, centerPoint, mRequestQueue);

        startInput.setAdapter(adapter);
        destinationInput.setAdapter(adapter);

        savedObjectList = findViewById(R.id.savedObjectItemList);
        // Touching the saved list hides the keyboard for both inputs; returning false lets the
        // list still scroll and take clicks.
        savedObjectList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(startInput.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(destinationInput.getWindowToken(), 0);
                return false;
            }
        });
        // The store is shared through HomeActivity and is loaded from storage here only if it is
        // still null.
        if (HomeActivity.savedPlacesStore == null) {
            HomeActivity.savedPlacesStore = AppUtils.loadSavedObjects(appContext, new Gson());
        }
        final SavedRoutesAdapter savedRoutesAdapter = new SavedRoutesAdapter(appContext, HomeActivity.savedPlacesStore);
        savedObjectList.setAdapter(savedRoutesAdapter);

        routeResultsList = findViewById(R.id.routeResults);
        final RouteSummaryAdapter routeSummaryAdapter = new RouteSummaryAdapter(this, routeResults);
        routeResultsList.setAdapter(routeSummaryAdapter);

        // If a destination was provided, then find routes
        if (destinationPlace != null) {
            destinationInput.setText(destinationPlace.getLabel(appContext));
            clearButton2.setVisibility(View.VISIBLE);
            startInput.dismissDropDown();
            destinationInput.dismissDropDown();
            findRoutes(mRequestQueue, appContext, routeSummaryAdapter, savedRoutesAdapter, "");
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            // Without a destination, focus goes to the destination field and no search runs.
            destinationInput.requestFocus();
        }

        savedObjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int index, long id) {
                // The index maps straight into the store, which is also the saved list adapter's
                // data. Type 0 is a single place that fills whichever input has focus, or neither
                // if none has; type 1 is a pair that fills both and searches at once with the
                // pair's id.
                RouteOption selectedLocation = HomeActivity.savedPlacesStore.get(index);
                if (selectedLocation.getType() == 0) {
                    Place place = selectedLocation.getPlace();
                    String address = place.getDescription(appContext);

                    if (startInput.hasFocus()) {
                        RoutePlannerActivity.startPlace = place;
                        startInput.setText(address);
                        startInput.dismissDropDown();
                    } else if (destinationInput.hasFocus()) {
                        RoutePlannerActivity.destinationPlace = place;
                        destinationInput.setText(address);
                        destinationInput.dismissDropDown();
                    }
                } else if (selectedLocation.getType() == 1) {
                    RoutePlannerActivity.startPlace = selectedLocation.getPlacePair().getStart();
                    startInput.setText(RoutePlannerActivity.startPlace.getName());
                    RoutePlannerActivity.destinationPlace = selectedLocation.getPlacePair().getDestination();
                    destinationInput.setText(RoutePlannerActivity.destinationPlace.getName());
                    startInput.dismissDropDown();
                    destinationInput.dismissDropDown();

                    findRoutes(mRequestQueue, appContext, routeSummaryAdapter, savedRoutesAdapter, selectedLocation.getPlacePair().getId());
                }

                // The keyboard is hidden after any saved-item choice, whatever its type.
                InputMethodManager inputManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

        startInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping either input brings the saved list back over the results.
                setListVisibility(View.VISIBLE, View.GONE);
            }
        });

        destinationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setListVisibility(View.VISIBLE, View.GONE);
            }
        });

        clearButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing a field also clears its place, so findRoutes will not search until a
                // new place is chosen, and swaps the clear button for the location button.
                startInput.setText("");
                startInput.requestFocus();
                startPlace = null;
                clearButton1.setVisibility(View.GONE);
                locationPickerButton1.setVisibility(View.VISIBLE);
                setListVisibility(View.VISIBLE, View.GONE);
            }
        });

        clearButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destinationInput.setText("");
                destinationInput.requestFocus();
                destinationPlace = null;
                clearButton2.setVisibility(View.GONE);
                locationPickerButton2.setVisibility(View.VISIBLE);
                setListVisibility(View.VISIBLE, View.GONE);
            }
        });

        locationPickerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when no start came in at launch; otherwise fills the start with
                // that launch place.
                if (yourLocation != null) {
                    startInput.setText(yourLocation.getName());
                    startInput.clearFocus();
                    startPlace = yourLocation;
                    clearButton1.setVisibility(View.VISIBLE);
                    locationPickerButton1.setVisibility(View.GONE);
                }
            }
        });

        locationPickerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the same launch place into the destination instead.
                if (yourLocation != null) {
                    destinationInput.setText(yourLocation.getName());
                    destinationInput.clearFocus();
                    destinationPlace = yourLocation;
                    clearButton2.setVisibility(View.VISIBLE);
                    locationPickerButton2.setVisibility(View.GONE);
                }
            }
        });

        startInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                InputMethodManager inputManager = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                startInput.setSelection(0);
                // The picked suggestion becomes the start place with a null id; choosing a start
                // never starts a search by itself.
                PlaceSuggestion item = adapter.getItem(position);
                if (item != null) {
                    startPlace = Place.create(item.getName(), item.getAddress(), null, item.getLatLng());
                    AppUtils.logEvent("RoutePlanner","Autocomplete item selected: " + item.getName());
                }
            }
        });

        destinationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                InputMethodManager inputManager = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                destinationInput.setSelection(0);
                PlaceSuggestion item = adapter.getItem(position);
                if (item != null) {
                    destinationPlace = Place.create(item.getName(), item.getAddress(), null, item.getLatLng());
                    AppUtils.logEvent("RoutePlanner","Autocomplete item selected: " + item.getName());
                    // Unlike the start, a picked destination searches at once when the start is
                    // also valid.
                    if (Place.isValid(startPlace) && Place.isValid(destinationPlace)) {
                        findRoutes(mRequestQueue, appContext, routeSummaryAdapter, savedRoutesAdapter, "");
                    }
                }
            }
        });

        startInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the parsed start coordinates.
                if(startLatLng != null) {
                    startLatLng = null;
                }
            }

            public void afterTextChanged(Editable arg0) {
                // An empty field shows the location button instead of the clear button.
                if (startInput.length() == 0) {
                    clearButton1.setVisibility(View.GONE);
                    locationPickerButton1.setVisibility(View.VISIBLE);
                } else {
                    clearButton1.setVisibility(View.VISIBLE);
                    locationPickerButton1.setVisibility(View.GONE);
                }
            }
        });

        destinationInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the parsed destination coordinates.
                if(destinationLatLng != null) {
                    destinationLatLng = null;
                }
            }

            public void afterTextChanged(Editable arg0) {
                if (destinationInput.length() == 0) {
                    clearButton2.setVisibility(View.GONE);
                    locationPickerButton2.setVisibility(View.VISIBLE);
                } else {
                    clearButton2.setVisibility(View.VISIBLE);
                    locationPickerButton2.setVisibility(View.GONE);
                }
            }
        });

        getRoutesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findRoutes(mRequestQueue, appContext, routeSummaryAdapter, savedRoutesAdapter, "");
            }
        });

        timeSetupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is built on the first tap and reused; the open flag stops a second
                // display while it is showing.
                if (timePicker == null) {
                    showTimePicker(departureTimeText, departureDateText, dateTimeSeparator);
                }
                if (!pickerOpen) {
                    pickerOpen = true;
                    timePicker.display();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With results showing, back returns to the saved list; otherwise it runs the same
                // path as the system back.
                if (routeResultsList.getVisibility() == View.VISIBLE) {
                    setListVisibility(View.VISIBLE, View.GONE);
                } else {
                    onBackPressed();
                }
            }
        });

        // Ad views are wired here; loading waits until onResume calls showAds.
        initBannerAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue, so pending requests of this screen are not delivered afterwards.
        mRequestQueue.stop();
        // Only the instance that last set appContext clears the statics, so destroying an older
        // screen after a newer one opened leaves the newer one's inputs in place.
        if (appContext == this) {
            appContext = null;
            startInput = null;
            destinationInput = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Creates a MAX banner with this screen as its listener and wires the four AppLovin view
     * listeners; loadMaxBanner replaces the MAX view before anything is loaded.
     */
    void initBannerAds() {
        adContainer = findViewById(R.id.adViewContainer);
        bannerFocusLayout = findViewById(R.id.anasolute_bannerFocusView);
        // Set up the MAX banner
        maxBannerAd = new MaxAdView(getString(R.string.applovin_banner_adId), this);
        maxBannerAd.setListener(this);

        // Set up the AppLovin banner
        appLovinBannerAd = findViewById(R.id.ad_view);
        appLovinBannerAd.setAdLoadListener(this);
        appLovinBannerAd.setAdDisplayListener(this);
        appLovinBannerAd.setAdViewEventListener(this);
        appLovinBannerAd.setAdClickListener(this);
    }

    protected void logAdEvent() {
        // Element 1 of a fresh stack trace is the caller, so each ad callback logs its own method
        // name, e.g. onAdLoaded.
        String methodName = (new Throwable()).getStackTrace()[1].getMethodName();
        AppUtils.logEvent("APPLOVIN", methodName);
    }

    public void showAds() {
        adContainer.setVisibility(View.VISIBLE);
        loadInterstitialAd();
        // Order matters: loadMaxBanner installs the new MAX view before the DTB request whose
        // callbacks call loadAd on it.
        loadMaxBanner();
        loadAmazonBannerAd();
    }

    public void hideAds() {
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a change to the billing flag takes effect the next time the
        // screen comes back.
        if (isBillingActive()) {
            hideAds();
        } else {
            showAds();
        }
    }

    /**
     * A new MAX banner is created and added to the container on each call, in place of the one an
     * earlier call added, with a fixed height from the banner_height dimension.
     */
    void loadMaxBanner() {
        // Removes the view the field holds before replacing it, so repeated resumes keep at most
        // one MAX banner in the container.
        adContainer.removeView(maxBannerAd);
        maxBannerAd = new MaxAdView(getString(R.string.applovin_banner_adId), this);
        maxBannerAd.setListener(this);

        int adHeightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);

        maxBannerAd.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeightPx));
        maxBannerAd.setBackgroundColor(getResources().getColor(R.color.transparent));
        adContainer.addView(maxBannerAd);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        // A displayed AppLovin ad hides the focus layout; load and display failures show it again.
        bannerFocusLayout.setVisibility(View.GONE);
    }

    public static SimpleDateFormat getTimeFormat(){
        // Null until onCreate has run once.
        return timeFormat;
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) { }
    @Override
    public void adClicked(AppLovinAd appLovinAd) { }
    @Override
    public void adReceived(AppLovinAd appLovinAd) { }
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // A failed MAX display falls back to loading the next ad in the AppLovin view and shows
        // the focus layout.
        appLovinBannerAd.loadNextAd();
        bannerFocusLayout.setVisibility(View.VISIBLE);
        logAdEvent();
    }

    @Override
    public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode adViewDisplayErrorCode) {
        bannerFocusLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        bannerFocusLayout.setVisibility(View.GONE);
        logAdEvent();
    }

    @Override
    public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) { }

    @Override
    public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) { }

    @Override
    public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) { }

    @Override
    public void failedToReceiveAd(int i) {
        bannerFocusLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        // A failed MAX load likewise falls back to the AppLovin view and shows the focus layout.
        appLovinBannerAd.loadNextAd();
        bannerFocusLayout.setVisibility(View.VISIBLE);
        logAdEvent();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        logAdEvent();
    }
    private boolean isBillingActive()
    {
        // The flag is read under the key from NetworkMapUtils.getBillingKey and defaults to false,
        // so a missing entry means ads are shown.
        final String BILLING_SP = "ANASOLUTE_BILLING";
        return getSharedPreferences(BILLING_SP, MODE_PRIVATE).getBoolean(
                NetworkMapUtils.getBillingKey(this), false);
    }
    public static void startActivityFromContext(Context context, Intent intent) {
        // Writes a debug log line, then starts the intent; a null intent returns without starting
        // anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;

        context.startActivity(intent);
    }

}
