/*
 * List adapter for an autocomplete field that offers place suggestions. Its Filter does the lookup
 * in performFiltering, off the UI thread. With empty input it builds up to five suggestions from
 * the start locations of cached past orders, each carrying its coordinates and marked as needing
 * geocoding. With text it calls Places.autocomplete with the current location and marks those
 * results as not needing geocoding. publishResults then swaps in the new list on the UI thread and
 * notifies the list, and getView renders each suggestion as a single title row through a cached
 * ViewHolder.
 */
package com.synelia.taxiexchange.ui.tracking.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.synelia.entity.Order;
import com.synelia.models.Suggestion;
import com.synelia.places.Places;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends BaseAdapter implements Filterable {

  /**
   * Every field here is set by member injection; the adapter has no constructor that fills them,
   * so it has to be injected before use.
   */
  @Inject private Context context;
  @Inject private Places places;
  @Inject private CachingOrderManager cachedOrderManager;
  @Inject private LoginPreferences loginPreferences;
  @Inject private LayoutInflater layoutInflater;

  /**
   * Null until the first filter result is published; getCount reports zero rows while it is null.
   */
  private List<Suggestion> suggestions;
  /**
   * Stays null until setLocation is called; it is read only by text queries.
   */
  private LatLng location;

  @Override public int getCount() {
    return suggestions != null ? suggestions.size() : 0;
  }

  /**
   * Expects suggestions to be non-null; the list only asks for positions below getCount, which is
   * zero while it is null.
   */
  @Override public Suggestion getItem(int position) {
    return suggestions.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    // if there's no view to reuse, inflate brand new view
    if (convertView == null) {
      // inflate brand new and cache references in the tag for later
      convertView = layoutInflater.inflate(R.layout.item_places_autocomplete, parent, false);
      TextView title = (TextView) convertView.findViewById(R.id.title);
      viewHolder = new ViewHolder();
      viewHolder.title = title;
      convertView.setTag(viewHolder);
    }
    else {
      // view can be reused, retrieve the view holder and rebind the view
      viewHolder = (ViewHolder) convertView.getTag();
    }
    Suggestion suggestion = getItem(position);
    viewHolder.title.setText(suggestion.getDescription());

    return convertView;
  }

  @Override public Filter getFilter() {
    return new Filter() {
      @Override protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        List<Suggestion> filterList = new ArrayList<>();

        if (TextUtils.isEmpty(constraint)) {
          // no input: offer up to five start locations from the order history
          final List<Order> orders = cachedOrderManager.getOrders().toBlocking().first();
          // With no cached orders nothing is set, so execution falls through and returns empty
          // results (values null, count 0).
          if (!(orders == null || orders.size() == 0)) {

            for (int i = 0; i < orders.size(); i++) {
              final Order order = orders.get(i);
              filterList.add(new Suggestion(order.getStartLocation().getDescription(),String.valueOf(order.getStartLocation().getId())));
              // Checked after each add, so the loop stops at five: with 8 orders, i runs from 0 to
              // 4 and the size reaches 5 before the break.
              if (filterList.size() > 4) break;
            }

            // Index i of filterList matches index i of orders, because one suggestion was added
            // per order in the same order.
            for (int i = 0; i < filterList.size(); i++) {
              filterList.get(i).setIsNeedGeocoding(true);
              filterList.get(i).setLocation(orders.get(i).getStartLocation().getLatLng());
            }

            if (filterList != null) {
              results.values = filterList;
              results.count = filterList.size();
            }

            return results;
          }
        } else {
          // Blocks for the first emission of the autocomplete call, again on the worker thread;
          // typed input always replaces order history as the source.
          final List<Suggestion> places = PlacesAdapter.this.places.autocomplete("", "",
            constraint.toString(), location).toBlocking().first();
          // A null list leaves results empty, the same as the no-history case.
          if (places != null) {
            for (Suggestion suggestion : places) {
              suggestion.setIsNeedGeocoding(false);
            }
            results.values = places;
            results.count = places.size();
          }
        }

        return results;
      }

      @SuppressWarnings("unchecked")
      @Override protected void publishResults(CharSequence constraint, FilterResults results) {
        // The list is swapped here, on the UI thread that reads it.
        if (results != null && results.values != null) {
          // When values is null the previous suggestions are kept, so the old rows remain while
          // the list is invalidated below.
          suggestions = (List<Suggestion>) results.values;
        }
        // An empty but non-null list still replaces suggestions, and because its count is 0 it
        // takes the invalidate branch.
        if (results != null && results.count > 0) {
          notifyDataSetChanged();
        } else {
          notifyDataSetInvalidated();
        }
      }
    };
  }

  @Nullable
  public LatLng getLocation() {
    return location;
  }

  /**
   * Takes effect on the next text query; suggestions built from order history do not use it.
   */
  public void setLocation(@Nullable LatLng location) {
    this.location = location;
  }

  /**
   * Keeps the row's title view so that rebinding a recycled row skips findViewById.
   */
  private static class ViewHolder {
    TextView title;
  }
}
