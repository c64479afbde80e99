/*
 * Renders a list of Order items as booking rows, caching each row's child views in a holder stored
 * as the view tag so lookups and font setup run only once per inflated view. Each row shows the
 * order id, the pickup date and time taken from a seconds timestamp, the pickup description, and a
 * status badge from setStatus. A section header reading active or previous appears on an order
 * only when the order before it has a status in the other group. The header logic therefore
 * expects the list to be sorted, with active orders together and finished ones together.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.entity.Order;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OrdersAdapter extends ArrayAdapter<Order> {

    /**
     * Both formats use the default locale and are shared by every row; "hh:mm aa" is a 12-hour
     * clock, so 14:05 shows as "02:05 PM".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");
    private SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm aa");

    /**
     * Filled by field injection; getView uses it directly to inflate rows.
     */
    @Inject
    private LayoutInflater layoutInflater;
    private Context context;

    @Inject
    public OrdersAdapter(Context context) {
        // The layout id passed to the base class is not used for display, because getView inflates
        // its own rows.
        super(context, R.layout.item_order_list_latest);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // On first use the row is inflated, its views are looked up and styled, and the holder is
        // kept in the tag. A recycled view just takes the holder back, so fonts are applied once
        // per view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_order_list_latest, null);
            viewHolder = new ViewHolder();
            viewHolder.idTitle = (TextView) convertView.findViewById(R.id.tv_booking_id);
            viewHolder.id = (TextView) convertView.findViewById(R.id.booking_id);
            viewHolder.date = (TextView) convertView.findViewById(R.id.booking_date);
            viewHolder.time = (TextView) convertView.findViewById(R.id.booking_time);
            viewHolder.pickup = (TextView) convertView.findViewById(R.id.pickup_address);
            viewHolder.status = (TextView) convertView.findViewById(R.id.statusText);
            viewHolder.statusBackground = (RelativeLayout) convertView.findViewById(R.id.statusBackground);
            viewHolder.active = (TextView) convertView.findViewById(R.id.tv_order_active);

            SetFont.setNeoSansProMedium(context, viewHolder.active);

            SetFont.setNeoSansProRegular(context, viewHolder.idTitle);
            SetFont.setNeoSansProRegular(context, viewHolder.id);
            SetFont.setNeoSansProRegular(context, viewHolder.date);
            SetFont.setNeoSansProRegular(context, viewHolder.time);
            SetFont.setNeoSansProRegular(context, viewHolder.pickup);
            SetFont.setNeoSansProMedium(context, viewHolder.status);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Order order = getItem(position);
        viewHolder.id.setText(String.valueOf(order.getOrderId()));
        // The pickup time is in seconds; multiplying by 1000L as a long gives milliseconds without
        // int overflow, so 1700000000 becomes 1700000000000. A null time throws on longValue().
        viewHolder.date.setText(simpleDateFormat.format(order.getRequestedPickupTime().longValue() * 1000L));
        viewHolder.time.setText(simpleTimeFormat.format(order.getRequestedPickupTime().longValue() * 1000L));
        viewHolder.pickup.setText(order.getStartLocation().getDescription());

        /**
         * build fare type text for package bookings
         * */
        if (order.getBookingType() != null && !order.getBookingType().equals("p2p")) {
            boolean isFullDay = false;

            String packageType = order.getPackageType();
            // "FULL DAY" matches in any case, while the hour packages below need the exact text.
            if (packageType.equalsIgnoreCase("FULL DAY")) {
                isFullDay = true;
            }
            String packageTypeText = packageType;
            if (isFullDay) {
                // For English, days 1 gives "1 DAY" and days 3 gives "3 DAYS". Any other language
                // uses the localised days string for every count, as in "1 " plus that string.
                int days = order.getDays();
                String dayWord = " DAYS";
                if (days == 1) {
                    dayWord = " DAY";
                }
                if (!Locale.getDefault().getLanguage().equals("en")) {
                    dayWord = " " + context.getString(R.string.days);
                }

                packageTypeText = days + dayWord;
            } else if (packageType.equals("4 HOURS")) {
                packageTypeText = "4 HOURS";
                if (!Locale.getDefault().getLanguage().equals("en")) {
                    // In other languages the localised hours text is used, with a leading space.
                    packageTypeText = " " + context.getString(R.string.hours_4);
                }
            } else if (packageType.equals("8 HOURS")) {
                packageTypeText = "8 HOURS";
                if (!Locale.getDefault().getLanguage().equals("en")) {
                    packageTypeText = " " + context.getString(R.string.hours_8);
                }
            }

            // Composes a distance label only when a distance is known. An hour package of "8
            // HOURS" with 80 km gives "8 HOURS /80 " followed by the km string. A full day gives
            // "2 DAYS @250 " followed by the km string and the per-day string.
            if (order.getDistanceEstimatedKilometers() > 0 && !isFullDay) {
                String kilometer = packageTypeText + " /" + order.getDistanceEstimatedKilometers() + " " + getContext().getString(R.string.km);
            } else if (order.getDistanceEstimatedKilometers() > 0 && isFullDay) {
                String km = packageTypeText + " @" + order.getDistanceEstimatedKilometers()
                        + " " + getContext().getString(R.string.km) + " " + getContext().getString(R.string.per_day);
            }

        }

        // section header: shown only on the first order of the active / previous group
        viewHolder.active.setVisibility(View.VISIBLE);
        // The first row always keeps its header from the line above. A later row hides it when the
        // previous order is in the same group. For statuses pending, started, finished, canceled,
        // headers appear only at positions 0 (active) and 2 (previous).
        if (order.getStatus().equals("accepted") || order.getStatus().equals("pending") || order.getStatus().equals("started")) {

            viewHolder.active.setText(context.getResources().getString(R.string.active_status));
            if (position > 0) {
                Order comparedorder = getItem(position - 1);
                if (comparedorder.getStatus().equals("accepted") || comparedorder.getStatus().equals("pending") || comparedorder.getStatus().equals("started")) {
                    viewHolder.active.setVisibility(View.GONE);
                } else {
                    viewHolder.active.setVisibility(View.VISIBLE);
                }
            }
        } else if (order.getStatus().equals("finished") || order.getStatus().equals("canceled") || order.getStatus().equals("Not Accepted") || order.getStatus().equals("Not Accepted")) {

            viewHolder.active.setText(context.getResources().getString(R.string.previous_status));
            if (position > 0) {
                Order comparedorder = getItem(position - 1);
                if (comparedorder.getStatus().equals("finished") || comparedorder.getStatus().equals("canceled") || comparedorder.getStatus().equals("Not Accepted") || comparedorder.getStatus().equals("Not Accepted")) {
                    viewHolder.active.setVisibility(View.GONE);
                } else {
                    viewHolder.active.setVisibility(View.VISIBLE);
                }
            }
        }

        // The badge is set after the header, so its text, colour and background follow this row's
        // status.
        setStatus(viewHolder, order.getStatus());

        return convertView;
    }

    /**
     * Each listed status sets the badge text, text colour and background drawable together; a
     * status not listed leaves the holder's views as they are.
     */
    private void setStatus(ViewHolder view, String status) {

        if (status.equals("accepted")) {
            view.status.setText(R.string.order_status_accepted);
            view.status.setTextColor(getContext().getResources()
                    .getColor(R.color.history_accept));
            view.statusBackground.setBackgroundResource(R.drawable.history_accepted);
        } else if (status.equals("pending")) {
            view.status.setText(R.string.order_status_pending);
            view.status.setTextColor(getContext().getResources()
                    .getColor(R.color.history_pending));
            view.statusBackground.setBackgroundResource(R.drawable.history_pending);
        } else if (status.equals("started")) {
            view.status.setText(R.string.order_status_started);
            view.status.setTextColor(getContext().getResources()
                    .getColor(R.color.history_started));
            view.statusBackground.setBackgroundResource(R.drawable.history_started);
        } else if (status.equals("finished")) {
            view.status.setText(R.string.order_status_finished);
            view.status.setTextColor(getContext().getResources()
                    .getColor(R.color.history_finished));
            view.statusBackground.setBackgroundResource(R.drawable.history_finished);
        } else if (status.equals("canceled")) {
            view.status.setText(R.string.order_status_canceled);
            view.status.setTextColor(getContext().getResources()
                    .getColor(R.color.history_cancel));
            view.statusBackground.setBackgroundResource(R.drawable.history_cancel);
        } else if (status.equals("Not Accepted")) {
            view.status.setText(R.string.order_status_elapsed);
            view.status.setTextColor(getContext().getResources()
                    .getColor(R.color.history_unfinished));
            view.statusBackground.setBackgroundResource(R.drawable.history_unfinished);
        } else if (status.equals("Not Accepted")) {
            view.status.setText(R.string.order_status_no_service);
            view.status.setTextColor(getContext().getResources()
                    .getColor(R.color.history_unfinished));
            view.statusBackground.setBackgroundResource(R.drawable.history_unfinished);
        }

    }

    /**
     * Cached child views for one row; only the fields looked up in getView are filled.
     */
    private static class ViewHolder {
        public TextView idTitle;
        public TextView id;
        public TextView date;
        public TextView time;
        public TextView pickup;
        public TextView destination;
        public TextView status;
        public TextView fareType;
        public TextView active;
        public RelativeLayout statusBackground;
    }
}
