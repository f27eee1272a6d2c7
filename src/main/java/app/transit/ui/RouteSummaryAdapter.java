/*
 * Feeds an expandable list where each group row is one route and each child row is one segment of
 * that route. A group row is a strip of walk and transit segment chips, plus the start time, the
 * end time and the duration followed by the cost. A child row shows the segment's stops, times and
 * instructions, and the first child of a group also carries share and preview buttons. Every
 * getter reads the shared routes field by position, so setRoutes swaps that field and asks the
 * list to redraw. Segment modes are matched by the exact strings WALKING and TRANSIT; a segment
 * with any other mode adds no chip to a strip.
 */
package app.transit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.drarenor.transitworld.israel.R;
import com.drarenor.transitworld.widgets.DividerView;

import java.util.List;

import transit.loader.CatalogLoader;

public class RouteSummaryAdapter extends BaseExpandableListAdapter
{
    /**
     * Serves as the Context for inflating views, loading images and reading resources, and as the
     * parent of the preview dialog.
     */
    private Activity context;
    /**
     * Holds one RouteResult per group, and each route's segment list gives that group's children
     * in order. The adapter keeps the reference it was given and only ever replaces it as a whole.
     */
    private List<RouteResult> routes;

    public RouteSummaryAdapter(Activity context, List<RouteResult> routes)
    {
        this.context = context;
        this.routes = routes;
    }
    
    
    /**
     * Builds the same segment strip as getGroupView, but into a freshly inflated map dialog
     * layout. It then shows that layout as an untitled full-screen Dialog and attaches a MapView.
     * Its only caller wraps the call in a catch, so an exception thrown anywhere in here ends as a
     * toast.
     */
    private void showPreviewDialog(Activity parent, final RouteResult result)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.mapdialog, null);

        final LinearLayout innerLayout = view.findViewById(R.id.transitRouteSegments);
        final TextView startTimeTV = view.findViewById(R.id.startTime);
        final TextView endTimeTV = view.findViewById(R.id.endTime);
        final TextView timeAndCostInfoTV = view.findViewById(R.id.timeAndCostInfo);

        // Clears the strip container before the segments are appended, so it holds only the chips
        // generated below.
        innerLayout.removeAllViews();

        final int segmentCount = result.getSegments().size();

        for (int i=0; i<segmentCount; i++)
        {
            RouteSegment segment = result.getSegments().get(i);

            // Gives every chip the same weight of 1 divided by the segment count, so the chips
            // share the strip equally. For example, four segments give each chip a weight of 0.25.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f / result.getSegments().size());

            if (segment.getMode().equals("WALKING"))
            {
                LinearLayout segmentLayout = (LinearLayout) View.inflate(context, R.layout.transit_route_summary_walk_segment, null);
                segmentLayout.setLayoutParams(params);
                TextView walkSummaryTV = segmentLayout.findViewById(R.id.walkSummarySegment);

                // Shows the walk label only when the route has at most five segments. With six or
                // more segments the label view is set to GONE and only the rest of the chip layout
                // remains.
                if (segmentCount<=5)
                {
                    walkSummaryTV.setText(segment.getSummaryText());
                }
                else
                {
                    walkSummaryTV.setVisibility(View.GONE);
                }

                innerLayout.addView(segmentLayout);
            }
            else if (segment.getMode().equals("TRANSIT"))
            {
                LinearLayout segmentLayout = (LinearLayout) View.inflate(context, R.layout.transit_route_summary_transit_segment, null);
                segmentLayout.setLayoutParams(params);
                ImageView transitIcon = segmentLayout.findViewById(R.id.transitIcon);
                TextView transitSummarySegmentTV = segmentLayout.findViewById(R.id.transitSummarySegment);

                TransitDetails details = segment.getTransitDetails();

                // Loads the icon only when the URL is non-null and non-empty, completing the
                // stored value by putting the http: scheme in front of it. Without an icon, the
                // text chip takes the line's own text and background colors.
                if (details.getIconUrl()!=null && !details.getIconUrl().isEmpty())
                {
                    transitIcon.setVisibility(View.VISIBLE);
                    Picasso.with(context).load("http:" + details.getIconUrl()).into(transitIcon);
                }
                else
                {
                    transitIcon.setVisibility(View.GONE);
                    transitSummarySegmentTV.setTextColor(details.getTextColor());
                    transitSummarySegmentTV.setBackgroundColor(details.getBackgroundColor());
                }

                // Sets the line name in both branches, so a chip that shows an icon also shows the
                // name, in the layout's default colors.
                transitSummarySegmentTV.setText(segment.getTransitDetails().getLineName());

                innerLayout.addView(segmentLayout);
            }
        }

        startTimeTV.setText(result.getStartTime());
        timeAndCostInfoTV.setText(result.getDuration() + result.getCost());
        endTimeTV.setText(result.getEndTime());

        final Dialog dialog = new Dialog(parent);
        // Calls requestWindowFeature before setContentView, because Android rejects a window
        // feature request once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Stretches the dialog window to fill the screen in both directions after the content is
        // set.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        final MapView mMapView = dialog.findViewById(R.id.mapView);
        // Initializes the Maps library before the map is used, so that factories such as
        // CameraUpdateFactory work inside the ready callback.
        MapsInitializer.initialize(parent);
        // The dialog's saved state stands in for the MapView's own bundle. The map is paused and
        // destroyed when the dialog is dismissed.
        mMapView.onCreate(dialog.onSaveInstanceState());
        // Resumes the MapView straight after creating it, because a MapView draws only while its
        // host forwards lifecycle calls and nothing else forwards them here.
        mMapView.onResume();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                mMapView.onPause();
                mMapView.onDestroy();
            }
        });

        // Receives the map asynchronously once it is ready; everything drawn on it comes from the
        // captured result.
        mMapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap gMap)
            {
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                gMap.getUiSettings().setMapToolbarEnabled(false);
                gMap.getUiSettings().setZoomControlsEnabled(true);

                // Turns on the my-location layer only when fine or coarse location permission is
                // already granted, since setMyLocationEnabled throws a SecurityException without
                // one. No permission is requested here.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || 
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    gMap.setMyLocationEnabled(true);
                }

                // Fits the camera to the route's bounds, leaving 200 pixels of padding between the
                // bounds and the map edges.
                gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(result.getBounds(), 200));

                // Adds the route's polylines first, in list order, and then its markers.
                for (PolylineOptions option : result.getPolylines())
                {
                    gMap.addPolyline(option);
                }

                // Builds the markers from the route with the activity each time the preview opens.
                for (MarkerOptions option : result.getMarkers(context))
                {
                    gMap.addMarker(option);
                }
            }
        });
    }

    /**
     * Stores the caller's list itself, then notifies the list so that group and child views are
     * rebuilt from it. Edits made to the list in place show up only after a notify call.
     */
    public void setRoutes(List<RouteResult> routes)
    {
        this.routes = routes;

        notifyDataSetChanged();
    }

    /**
     * Groups and children have no item objects because the views read routes directly by position.
     * For the same reason these methods return null, and the id methods return 0.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    /**
     * Inflates a new view for every child rather than reusing convertView. Row 0 uses the layout
     * with share and preview buttons, and every other row uses the plain layout.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Reads the segment at the child's position, which lies between 0 and size minus 1 because
        // getChildrenCount reports the segment count.
        RouteSegment segment = routes.get(groupPosition).getSegments().get(childPosition);

        View child;

        if (childPosition==0)
        {
            child = LayoutInflater.from(parent.getContext()).inflate(R.layout.transit_route_segment_list_item_with_options, parent, false);

            ImageView shareButton = child.findViewById(R.id.shareButton);
            shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Looks up the route by the captured groupPosition when the button is pressed,
                    // not when the row is drawn.
                    CatalogLoader.shareText(context, routes.get(groupPosition).getShareText(context));
                }
            });

            ImageView previewButton = child.findViewById(R.id.previewButton);
            previewButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Catches a preview failure of any kind and reports it with a short toast
                    // instead of letting it escape the click handler.
                    try
                    {
                        showPreviewDialog(context, routes.get(groupPosition));
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(context, "Unable to generate preview.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else
        {
            child = LayoutInflater.from(parent.getContext()).inflate(R.layout.transit_route_segment_list_item, parent, false);
        }

        // Alternates row backgrounds: even child positions are light blue and odd ones white, so
        // rows 0 and 2 are blue and row 1 is white.
        if (childPosition % 2 == 0) child.setBackgroundColor(context.getResources().getColor(R.color.very_light_blue));
        else child.setBackgroundColor(Color.WHITE);

        TextView startTimeNodeTV = child.findViewById(R.id.startTimeNode);
        ImageView segmentIconIV = child.findViewById(R.id.segmentIcon);
        TextView segmentIconTV = child.findViewById(R.id.segmentIconText);
        View cushionView = child.findViewById(R.id.cushionView);
        TextView endTimeNodeTV = child.findViewById(R.id.endTimeNode);
        TextView nodeAddressTV = child.findViewById(R.id.nodeAddress);
        TextView platformInfoTV = child.findViewById(R.id.platformInfo);
        TextView instructionTV = child.findViewById(R.id.instruction);
        TextView otherDetailsTV = child.findViewById(R.id.otherDetails);
        ImageView viewStopsIV = child.findViewById(R.id.viewStopsButton);
        TextView destinationTV = child.findViewById(R.id.destinationAddress);
        View solidDividerV = child.findViewById(R.id.solidDivider);
        DividerView dashedDividerV = child.findViewById(R.id.dashedDivider);

        // Shows the route's start time and origin address only on the first row and hides them on
        // later rows. A transit segment turns these views back on further down.
        if (childPosition==0)
        {
            startTimeNodeTV.setText(routes.get(groupPosition).getStartTime());
            nodeAddressTV.setText(routes.get(groupPosition).getOriginAddress());

            destinationTV.setVisibility(View.GONE);
            endTimeNodeTV.setVisibility(View.GONE);
        }
        else
        {
            startTimeNodeTV.setVisibility(View.GONE);
            nodeAddressTV.setVisibility(View.GONE);
        }

        // A transit row always shows both nodes and a solid divider, which overrides the hiding
        // done above. Its top node then gets the departure stop and the segment's address. So a
        // transit first row never keeps the route start time and origin set a few lines earlier.
        if (segment.getMode().equals("TRANSIT"))
        {
            final TransitDetails details = segment.getTransitDetails();

            startTimeNodeTV.setVisibility(View.VISIBLE);
            nodeAddressTV.setVisibility(View.VISIBLE);
            destinationTV.setVisibility(View.VISIBLE);
            endTimeNodeTV.setVisibility(View.VISIBLE);
            solidDividerV.setVisibility(View.VISIBLE);
            dashedDividerV.setVisibility(View.GONE);

            startTimeNodeTV.setText(details.getDepartureStopName());

            // Uses the same icon rule as the strip. The cushion view appears together with the
            // colored text badge and is hidden when an image icon is shown.
            if (details.getIconUrl()!=null && !details.getIconUrl().isEmpty())
            {
                segmentIconIV.setVisibility(View.VISIBLE);
                segmentIconTV.setVisibility(View.GONE);
                cushionView.setVisibility(View.GONE);

                Picasso.with(context).load("http:" + details.getIconUrl()).into(segmentIconIV);
            }
            else
            {
                segmentIconIV.setVisibility(View.GONE);
                segmentIconTV.setVisibility(View.VISIBLE);
                cushionView.setVisibility(View.VISIBLE);

                segmentIconTV.setText(details.getLineName());
                segmentIconTV.setTextColor(details.getTextColor());
                segmentIconTV.setBackgroundColor(details.getBackgroundColor());
            }

            endTimeNodeTV.setText(details.getEndTime());
            nodeAddressTV.setText(details.getAddress());

            // Shows the platform line only for a non-null, non-empty platform, formatted through
            // the departures_platform string.
            if (details.getPlatform() != null && !details.getPlatform().isEmpty())
            {
                platformInfoTV.setText(String.format(context.getResources().getString(R.string.departures_platform), details.getPlatform()));
                platformInfoTV.setVisibility(View.VISIBLE);
            }
            else platformInfoTV.setVisibility(View.GONE);

            instructionTV.setText(details.getLineName() + ": " + details.getHeadsign());
            // With a stop count above zero, the text is the stop-count string followed by the
            // summary in parentheses, for example the count text for 3, a space, then the summary.
            // With a count of zero or less, only a leading space and the parenthesized summary
            // remain.
            if (details.getStopCount() > 0) otherDetailsTV.setText(context.getString(R.string.stops_count, details.getStopCount()) + " " + "(" + segment.getSummaryText() + ")");
            else otherDetailsTV.setText(" " + "(" + segment.getSummaryText() + ")");
            destinationTV.setText(details.getDestinationAddress());

            // Makes the whole row tappable only when the segment lists stop names. The tap opens a
            // list of those names, titled with the stop count, whose negative button simply
            // cancels the dialog.
            if (details.getStopNames()!=null && details.getStopNames().size()>0)
            {
                viewStopsIV.setVisibility(View.VISIBLE);

                child.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

                        dialog.setTitle(context.getString(R.string.stops_count, details.getStopCount()));

                        dialog.setItems(details.getStopNames().toArray(new String[0]), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, final int which)
                            {

                            }
                        });

                        dialog.setNegativeButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });

                        dialog.create().show();
                    }
                });
            }
            else viewStopsIV.setVisibility(View.GONE);
        }
        else if (segment.getMode().equals("WALKING"))
        {
            // A walking row uses a dashed divider and hides the end node and the destination; the
            // last-row block below can show them again.
            destinationTV.setVisibility(View.GONE);
            endTimeNodeTV.setVisibility(View.GONE);
            solidDividerV.setVisibility(View.GONE);
            dashedDividerV.setVisibility(View.VISIBLE);

            // Turns a null instruction into empty text. On the last segment the segment's own
            // instruction is replaced by the route's destination address.
            String instruction = segment.getInstruction();

            if (instruction == null) instruction = "";
            if (childPosition == routes.get(groupPosition).getSegments().size()-1)
            {
                if(routes.get(groupPosition).getDestinationStop() == null)
                {
                    instruction = routes.get(groupPosition).getDestinationAddress();
                }
                else
                {
                    instruction = context.getString(R.string.walk_to_direction, routes.get(groupPosition).getDestinationAddress());
                }
            }

            // On the last row, both branches end up showing walk_to_direction applied to the
            // destination address. On earlier rows, the segment's instruction is wrapped in
            // walk_to_direction only when the route has no destination stop, and is shown as is
            // otherwise.
            if(routes.get(groupPosition).getDestinationStop() == null)
            {
                instructionTV.setText(context.getString(R.string.walk_to_direction, instruction));
            }
            else
            {
                instructionTV.setText(instruction);
            }
            otherDetailsTV.setText(segment.getDetails());
        }

        // Makes the last row, whatever its mode, end with the route's destination address and end
        // time. This overwrites the end time and destination that a transit segment set for
        // itself.
        if (childPosition == routes.get(groupPosition).getSegments().size() - 1)
        {
            destinationTV.setVisibility(View.VISIBLE);
            endTimeNodeTV.setVisibility(View.VISIBLE);
            destinationTV.setText(routes.get(groupPosition).getDestinationAddress());
            endTimeNodeTV.setText(routes.get(groupPosition).getEndTime());
        }

        return child;
    }

    /**
     * Gives a group one child per segment, so a route with an empty segment list expands to
     * nothing.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        return routes.get(groupPosition).getSegments().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return null;
    }

    @Override
    public int getGroupCount()
    {
        return routes.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    /**
     * Reuses convertView for group rows, because every group uses the same layout.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        RouteResult result = routes.get(groupPosition);

        View ret;

        if (convertView==null)
            ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.transit_route_summary_list_item, parent, false);
        else
            ret = convertView;

        LinearLayout innerLayout = ret.findViewById(R.id.transitRouteSegments);
        TextView startTimeTV = ret.findViewById(R.id.startTime);
        TextView endTimeTV = ret.findViewById(R.id.endTime);
        TextView timeAndCostInfoTV = ret.findViewById(R.id.timeAndCostInfo);

        // Empties the strip container first, which matters here because a recycled row would
        // otherwise keep the previous route's chips next to the new ones.
        innerLayout.removeAllViews();

        final int segmentCount = result.getSegments().size();

        for (int i=0; i<segmentCount; i++)
        {
            RouteSegment segment = result.getSegments().get(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f / result.getSegments().size());

            if (segment.getMode().equals("WALKING"))
            {
                LinearLayout segmentLayout = (LinearLayout) View.inflate(context, R.layout.transit_route_summary_walk_segment, null);
                segmentLayout.setLayoutParams(params);
                TextView walkSummaryTV = segmentLayout.findViewById(R.id.walkSummarySegment);

                if (segmentCount<=5)
                {
                    walkSummaryTV.setText(segment.getSummaryText());
                }
                else
                {
                    walkSummaryTV.setVisibility(View.GONE);
                }

                innerLayout.addView(segmentLayout);
            }
            else if (segment.getMode().equals("TRANSIT"))
            {
                LinearLayout segmentLayout = (LinearLayout) View.inflate(context, R.layout.transit_route_summary_transit_segment, null);
                segmentLayout.setLayoutParams(params);
                ImageView transitIcon = segmentLayout.findViewById(R.id.transitIcon);
                TextView transitSummarySegmentTV = segmentLayout.findViewById(R.id.transitSummarySegment);

                TransitDetails details = segment.getTransitDetails();

                if (details.getIconUrl()!=null && !details.getIconUrl().isEmpty())
                {
                    transitIcon.setVisibility(View.VISIBLE);
                    Picasso.with(context).load("http:" + details.getIconUrl()).into(transitIcon);
                }
                else
                {
                    transitIcon.setVisibility(View.GONE);
                    transitSummarySegmentTV.setTextColor(details.getTextColor());
                    transitSummarySegmentTV.setBackgroundColor(details.getBackgroundColor());
                }

                transitSummarySegmentTV.setText(segment.getTransitDetails().getLineName());

                innerLayout.addView(segmentLayout);
            }
        }

        startTimeTV.setText(result.getStartTime());
        timeAndCostInfoTV.setText(result.getDuration() + result.getCost());
        endTimeTV.setText(result.getEndTime());

        return ret;
    }

    /**
     * Reports ids as not stable, since every id is 0 and cannot track rows across data changes.
     */
    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * Marks child rows as not selectable. The only tap actions on them are the listeners attached
     * in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return false;
    }

    /**
     * Passes collapse and expand straight to the base adapter; the adapter keeps no per-group
     * state.
     */
    @Override
    public void onGroupCollapsed(int groupPosition)
    {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        super.onGroupExpanded(groupPosition);
    }
}
