/*
 * Shows a SavedObjectList in its stored order, one row per entry. A trip row shows "start →
 * destination". A place row shows the place's label and its description.
 */
package places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarenor.transitworld.israel.R;

/**
 * Lists the saved places and trips in stored order, so a row's position is its index in the list.
 */
public class SavedRoutesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Shared with the caller, who changes it in place and then calls refresh.
     */
    private final SavedObjectList items;

    public SavedRoutesAdapter(Context context, SavedObjectList items) {
        this.context = context;
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the autocomplete row layout: its two text views serve as title and subtitle.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.custom_autocomplete_item, parent, false);
        TextView title = view.findViewById(R.id.autoCompleteItem);
        TextView subtitle = view.findViewById(R.id.autoCompleteAddress);
        RouteOption option = items.get(position);
        // Type 1 entries hold only a pair, and other types only a place, so the matching getter is
        // the one that is non-null.
        if (option.getType() == 1) {
            title.setText(option.getPlacePair().getStart().getLabel(context) + " \u2192 "
                    + option.getPlacePair().getDestination().getLabel(context));
            // Cleared explicitly so a recycled row does not keep the previous place's address.
            subtitle.setText("");
        } else {
            title.setText(option.getPlace().getLabel(context));
            subtitle.setText(option.getPlace().getDescription(context));
        }
        return view;
    }
}
