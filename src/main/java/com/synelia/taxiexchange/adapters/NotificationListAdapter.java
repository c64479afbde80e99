/*
 * Shows stored notifications as list rows, reading each row's columns from the cursor and filling
 * an item_notification_list view. The row's type and action columns decide which single action
 * button is shown and where a tap goes: the tracking screen for a booking, or a web view loaded
 * with the row's url. For booking rows, the status rows stored for that message id decide whether
 * the view button appears. One database connector is shared by binding and by the
 * delete-and-reload tasks. Each of these opens the connector before it queries, and closes it at
 * set points.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.api.UtilDate;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.Intents;
import com.synelia.taxiexchange.activities.WebViewActivity;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.database.NotificationDatabaseConnector;
import com.synelia.taxiexchange.utils.SetFont;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * CursorAdapter needs the cursor to expose an "_id" column, which bindView also reads by name.
 */
public class NotificationListAdapter extends CursorAdapter {

    /**
     * Used for the per-row status lookup in bindView and by the background delete and reload
     * tasks, so its open or closed state changes from several places.
     */
    private NotificationDatabaseConnector notificationDBConnector;
    private LayoutInflater inflater;
    private int orange_color;
    /**
     * The four type values and three action values are matched with equals against cursor text, so
     * the match is exact and case-sensitive.
     */
    public static final String TRANSACTIONAL = "TRANSACTIONAL";
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String MARKETING = "MARKETING";
    public static final String GENERIC = "GENERIC";
    public static final String ACTION_NEW = "new_order";
    public static final String ACTION_VIEW = "view_booking";
    public static final String ACTION_DOWNLOAD = "download";
    /**
     * Filled by field injection; the constructor does not set it.
     */
    @Inject
    private OrderManager orderManager;

    public NotificationListAdapter(final Context context, Cursor c) {
        super(context, c);
        inflater = LayoutInflater.from(context);
        // Each adapter creates its own connector; it is not opened here, but just before each
        // query.
        notificationDBConnector = new NotificationDatabaseConnector(context);

        orange_color = context.getResources().getColor(R.color.mess_title_orange);
    }

    /**
     * Called for every row as it scrolls into view, with the cursor already positioned on that
     * row; the view may be recycled from another row, so every visibility below is set again each
     * time.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final Context cont = context;
        // "_id" is the key for the status lookup, while the separate "id" column holds the order
        // id passed to the tracking screen.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String mess = cursor.getString(cursor.getColumnIndex("message"));
        String action = cursor.getString(cursor.getColumnIndex("action"));

        // The row's own status is read but not used; button visibility comes from the status rows
        // fetched further down.
        cursor.getString(cursor.getColumnIndex("status"));
        final String order_id = cursor.getString(cursor.getColumnIndex("id"));
        final String url = cursor.getString(cursor.getColumnIndex("url"));
        // The timestamp is stored as text; Long.parseLong below throws NumberFormatException if it
        // is null or not a decimal number.
        String mill = cursor.getString(cursor.getColumnIndex("millisec"));

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.mainContentLayout);

         /* for title */
        TextView tv_title = (TextView) view.findViewById(R.id.tv_mess_title);
        tv_title.setText(title);
        SetFont.setNeoSansProMedium(context, tv_title);

        /* for message */
        TextView tv_mess = (TextView) view.findViewById(R.id.tv_mess_message);
        tv_mess.setText(mess);
        SetFont.setNeoSansProRegular(context, tv_mess);

        /* for bottom action */
        TextView tv_action_new = (TextView) view.findViewById(R.id.tv_action_new);
        TextView tv_action_view = (TextView) view.findViewById(R.id.tv_action_view);
        TextView tv_action = (TextView) view.findViewById(R.id.tv_action);
        TextView tv_action_show = (TextView) view.findViewById(R.id.tv_action_show);
        SetFont.setNeoSansMedium(context, tv_action_new);
        SetFont.setNeoSansMedium(context, tv_action_view);
        SetFont.setNeoSansMedium(context, tv_action);
        SetFont.setNeoSansMedium(context, tv_action_show);

        /* for date & time */
        RelativeLayout messLayout = (RelativeLayout) view.findViewById(R.id.messLayout);
        messLayout.setVisibility(View.VISIBLE);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_mess_date);
        SetFont.setNeoSansProRegular(context, tv_date);

        String date = UtilDate.getDateFromMillisec(mill);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_mess_time);
        String time = UtilDate.getTimeFromMillisec(mill);
        // Formats with the default locale, so 5 March shows as "05 Mar" in English.
        SimpleDateFormat converted = new SimpleDateFormat("dd MMM");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(mill));
        // For Arabic the two fields swap: the date view gets the time text and the time view gets
        // the UtilDate date; other languages show "dd MMM" then the time.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            tv_date.setText(time);
            tv_time.setText(date);
        } else {
            tv_date.setText(converted.format(calendar.getTime()));
            tv_time.setText(time);
        }

        /* for bottom action */
        RelativeLayout actionLayout = (RelativeLayout) view.findViewById(R.id.actionLayout);
        // Shown again here because a generic or marketing row bound to this recycled view earlier
        // may have hidden it.
        actionLayout.setVisibility(View.VISIBLE);

        // All action buttons start hidden, and each branch below turns on only its own; without
        // this reset a recycled view would keep the previous row's button.
        RelativeLayout btn_action_new = (RelativeLayout) view.findViewById(R.id.btn_action_new_order);
        btn_action_new.setVisibility(View.GONE);
        RelativeLayout btn_action_view = (RelativeLayout) view.findViewById(R.id.btn_action_view_book);
        btn_action_view.setVisibility(View.GONE);
        RelativeLayout btn_action = (RelativeLayout) view.findViewById(R.id.btn_action_download);
        btn_action.setVisibility(View.GONE);
        RelativeLayout btn_show = (RelativeLayout) view.findViewById(R.id.btn_action_view_url);
        btn_show.setVisibility(View.GONE);
        Button btn_sponsored = (Button) view.findViewById(R.id.iv_mess_sponsored);
        btn_sponsored.setVisibility(View.GONE);

        // Opened on every bind; the loop below closes it only when it meets a finished status.
        notificationDBConnector.open();
        Cursor statusCursor = notificationDBConnector.getStatusMess(id);

        Log.d("statusCursor", statusCursor.getCount() + "/");

        // A null type or action column throws NullPointerException here, since equals is called on
        // the cursor value.
        if (type.equals(TRANSACTIONAL)) {

            if (action.equals(ACTION_NEW)) {


                // An empty message hides the whole messLayout block, which holds the date and
                // time.
                if (mess.equals("")) {
                    messLayout.setVisibility(View.GONE);
                }
            } else if (action.equals(ACTION_VIEW)) {

                if (mess.equals("")) {
                    messLayout.setVisibility(View.GONE);
                }

                try {
                    // Each non-final status row shows the button, and the first one containing
                    // "finished", "canceled" or "Not Accepted" hides it and stops. For rows
                    // "pending" then "finished" it ends hidden. With no rows it stays hidden from
                    // the reset above. Matching is by substring.
                    while (statusCursor.moveToNext()) {
                        String statusActive = statusCursor.getString(cursor.getColumnIndex("status"));

                        if (statusActive.contains("finished") || statusActive.contains("canceled") || statusActive.contains("Not Accepted")) {
                            btn_action_view.setVisibility(View.GONE);
                            notificationDBConnector.close();
                            break;
                        } else {
                            btn_action_view.setVisibility(View.VISIBLE);
                        }
                    }
                } finally {
                    // The finally closes the status cursor even when reading a row throws.
                    statusCursor.close();
                }


                // The listener is attached even when the button ends hidden. The order id is
                // parsed only on tap, so a non-numeric id throws at that point, not while binding.
                btn_action_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long orderId = Long.parseLong(order_id);
                        Intents.openTrackingActivity(cont, orderId);
                    }
                });
            }

        } else if (type.equals(DOWNLOAD)) {

            // Download rows show only the download button, which opens WebViewActivity with the
            // row's url as the "url" extra.
            btn_action.setVisibility(View.VISIBLE);
            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(cont, WebViewActivity.class);
                    i.putExtra("url", url);
                    cont.startActivity(i);
                }
            });

        } else if (type.equals(MARKETING)) {
            // Marketing rows hide the whole action bar and show the sponsored button instead, with
            // the same web view target.
            actionLayout.setVisibility(View.GONE);
            btn_sponsored.setVisibility(View.VISIBLE);
            btn_sponsored.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent i = new Intent(cont, WebViewActivity.class);
                    i.putExtra("url", url);
                    cont.startActivity(i);
                }
            });
        } else {
            // GENERIC and any unrecognised type get no actions at all.
            actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes one message off the UI thread; only after the delete finishes does onPostExecute
     * start GetTask, so the reload already sees the row gone.
     */
    private void deleteOneMessage(long id) {

        AsyncTask<Long, Object, Object> deleteTask =
                new AsyncTask<Long, Object, Object>() {
                    @Override
                    protected Object doInBackground(Long... params) {

                        notificationDBConnector.deleteMess(params[0]);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Passing a null array makes doInBackground get null params, which GetTask
                        // ignores.
                        new GetTask().execute((Object[]) null);
                    }
                };

        deleteTask.execute(new Long[]{id});
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent supplies layout parameters, but attachToRoot is false because the list adds
        // the row itself.
        View v = inflater.inflate(R.layout.item_notification_list, parent, false);
        return v;
    }

    /* This private inner class is to update the Cursor after deleting 1 message. */
    private class GetTask extends AsyncTask<Object, Object, Cursor> {

        @Override
        protected void onPostExecute(Cursor result) {

            // changeCursor also closes the previous cursor, so the old result set is released
            // here.
            changeCursor(result);
            // The connector is closed only after the new cursor has been handed to the adapter.
            notificationDBConnector.close();
            notifyDataSetChanged();
        }

        @Override
        protected Cursor doInBackground(Object... params) {

            notificationDBConnector.open();
            return notificationDBConnector.getAllMess();
        }
    }
}
