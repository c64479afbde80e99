/*
 * Builds a horizontal row of cab-type items from WheelSlice entries that are queued with
 * addMenuEntry and then turned into views by done(), so every addMenuEntry call must come before
 * done. Each item's text comes from the eta array in one-way mode and from the prices array
 * otherwise. setEta can run before or after done; once done has run it rewrites the existing text
 * views in place. Taps and restored selections go through setSelectedCabs, which moves the
 * highlight, swaps icons and notifies the Listener.
 */
package com.synelia.taxiexchange.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.TypefaceMap;
import com.synelia.taxiexchange.widgets.wheel.WheelSlice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Horizontal row of selectable cab types, each showing its icon, label and ETA or price.
 */
@SuppressWarnings("ResourceType")
public class DestinationBottomWidget extends LinearLayout {
    private static final String TAG = DestinationBottomWidget.class.getSimpleName();

    /**
     * Both arrays are read by entry position, so when non-null each needs at least as many
     * elements as menuEntries; an empty string marks an entry with no value.
     */
    private String[] eta;
    private String[] prices;
    private Listener listener;

    private List<WheelSlice> menuEntries = new ArrayList<WheelSlice>();
    private List<CabTypeItem> cabTypeItems;

    private boolean onewayBooking = true;
    /**
     * Index of the highlighted item, or -1 before any selection; done reuses it to restore an
     * earlier selection.
     */
    private int lastSelectedIndex = -1;

    /**
     * setEta only updates views once this is true, because cabTypeItems stays null until done
     * builds it.
     */
    private boolean done = false;

    public DestinationBottomWidget(Context context) {
        super(context);

        init();
    }

    public DestinationBottomWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Delegates to the two-argument constructor, so init runs twice with the same outcome.
     */
    public DestinationBottomWidget(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);
    }

    /**
     * selectedarray is shared by every item's click listener and records whether each item has
     * already been tapped since it became selected.
     */
    public void done() {
        done = true;

        final Boolean[] selectedarray = new Boolean[menuEntries.size()];
        Arrays.fill(selectedarray, Boolean.FALSE);

        cabTypeItems = new ArrayList<CabTypeItem>();

        for (int i = 0; i < menuEntries.size(); i++) {

            final WheelSlice wheelSlice = menuEntries.get(i);
            final int index = i;
            // attachToRoot is false so the inflated layout keeps its own params; the view is
            // attached later by addView.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_cab_types, DestinationBottomWidget.this, false);
            TextView eta = (TextView) item.findViewById(R.id.eta);
            ImageView cabIcon = (ImageView) item.findViewById(R.id.cab_icon);
            TextView cabType = (TextView) item.findViewById(R.id.cab_type);


            // Example in one-way mode: eta = {"3 min", ""} shows "3 min" on item 0 and the no_cabs
            // string on item 1; without eta every item shows no_cabs.
            if (onewayBooking) {
                if (this.eta != null) {
                    if (!this.eta[i].equals("")) {
                        eta.setText(this.eta[i]);
                    } else {
                        eta.setText(R.string.no_cabs);
                    }
                } else {
                    eta.setText(R.string.no_cabs);
                }

            } else {
                if (prices != null) {
                    if (!prices[i].equals("")) {
                        eta.setText(prices[i]);
                    } else {
                        eta.setText("-");
                    }
                } else {
                    eta.setText("-");
                }
            }

            cabIcon.setImageDrawable(wheelSlice.getIcon());
            cabType.setText(wheelSlice.getLabel());

            TypefaceMap.getInstance().setTypefaceToTextView(eta, getContext().getApplicationContext(), TypefaceMap.Font.NeoSansProRegular);
            TypefaceMap.getInstance().setTypefaceToTextView(cabType, getContext().getApplicationContext(), TypefaceMap.Font.NeoSansProRegular);


            // A first tap selects the cab; tapping the already selected cab reports a repeated selection
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Selected a cab: " + wheelSlice);

                    // The tapped item reports previousSelect false on its first tap and true on
                    // later taps, while every other flag is cleared so those items count as a
                    // first tap again.
                    for (int j = 0; j < menuEntries.size(); j++) {
                        if (j == index) {
                            if (!selectedarray[index]) {
                                setSelectedCabs(index, false);
                                selectedarray[index] = true;
                            } else {
                                setSelectedCabs(index, true);
                            }
                        } else {
                            selectedarray[j] = false;
                        }
                    }

                }
            });

            cabTypeItems.add(new CabTypeItem(item, eta, cabIcon, cabType));

            addView(item);

        }

        // Restores lastSelectedIndex when it is still in range, otherwise selects item 0; either
        // way the listener is notified with previousSelect false. With no entries nothing is
        // selected.
        if (menuEntries.size() > 0)
            if (lastSelectedIndex != -1 && lastSelectedIndex < cabTypeItems.size()) {
                setSelectedCabs(lastSelectedIndex, false);
                selectedarray[lastSelectedIndex] = true;
            } else {
                setSelectedCabs(0, false);
                selectedarray[0] = true;
            }
    }


    public boolean addMenuEntry(WheelSlice entry) {
        menuEntries.add(entry);
        return true;
    }

    /**
     * The arrays are stored even before done, so done uses them when it first fills the items.
     */
    public void setEta(String[] eta, String[] prices, boolean onewayBooking) {
        this.eta = eta;
        this.prices = prices;
        this.onewayBooking = onewayBooking;

        if (done) {
            for (int i = 0; i < menuEntries.size(); i++) {
                // Assumes no entries were added after done, so cabTypeItems and menuEntries have
                // the same size.
                CabTypeItem cabTypeItem = cabTypeItems.get(i);
                if (onewayBooking) {
                    if (eta != null && !eta[i].equals(""))
                        cabTypeItem.eta.setText(eta[i]);
                    else
                        cabTypeItem.eta.setText(R.string.no_cabs);
                } else {
                    if (prices != null && !prices[i].equals(""))
                        cabTypeItem.eta.setText(prices[i]);
                    else
                        cabTypeItem.eta.setText("-");
                }

            }
        }
    }


    /**
     * Keeps the views of one inflated item so later text and icon updates need no view lookups.
     */
    private static class CabTypeItem {

        View view;
        TextView eta;
        ImageView cabIcon;
        TextView cabType;


        public CabTypeItem(@NonNull View view, @NonNull TextView eta, @NonNull ImageView cabIcon, @NonNull TextView cabType) {
            this.view = view;
            this.eta = eta;
            this.cabIcon = cabIcon;
            this.cabType = cabType;
        }
    }

    public void setSliceSelectedListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A -1 index does nothing. The previous item is cleared before the new one is set, so
     * reselecting the same index still ends selected; previousSelect is passed to the listener
     * unchanged.
     */
    public void setSelectedCabs(int selectedIndex, boolean previousSelect) {
        if (selectedIndex != -1) {
            if (lastSelectedIndex != -1) {
                setCabTypeItemSelected(lastSelectedIndex, false);
            }
            setCabTypeItemSelected(selectedIndex, true);
            lastSelectedIndex = selectedIndex;
            if (listener != null)
                listener.onSliceSelectedListener(selectedIndex, previousSelect);
        }
    }

    /**
     * Ignored when items are not built yet or the index is past the last item; otherwise toggles
     * the view's selected state and swaps between the slice's normal and selected icons.
     */
    private void setCabTypeItemSelected(int index, boolean isSelected) {
        if (cabTypeItems != null && index < cabTypeItems.size()) {
            CabTypeItem cabTypeItem = cabTypeItems.get(index);
            cabTypeItem.view.setSelected(isSelected);
            if (isSelected) {
                cabTypeItem.cabIcon.setImageDrawable(menuEntries.get(index).getIconSelected());
            } else
                cabTypeItem.cabIcon.setImageDrawable(menuEntries.get(index).getIcon());
        }
    }

    /**
     * previousSelect is true when the user tapped an item that was already selected.
     */
    public interface Listener {
        void onSliceSelectedListener(int selectedIndex, boolean previousSelect);
    }
}
