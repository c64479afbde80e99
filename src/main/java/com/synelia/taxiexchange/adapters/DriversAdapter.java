/*
 * Lists referred drivers, one row each, showing the referral id, date and time, the driver's name,
 * phone and city, and a status badge. Rows reuse a ViewHolder stored as the view tag, and
 * setStatus maps the status string to a label and a background drawable.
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
import com.synelia.entity.ReferDriver;
import com.synelia.taxiexchange.R;

import java.text.SimpleDateFormat;

public class DriversAdapter extends ArrayAdapter<ReferDriver> {

	@Inject
	private LayoutInflater layoutInflater;

	/**
	 * Both formatters use the device's default locale and time zone; "hh:mm aa" gives 12-hour time
	 * with an AM or PM marker.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy");
	private SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm aa");

	@Inject
	public DriversAdapter(Context context) {
		super(context, R.layout.refer_history_list_item);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.refer_history_list_item,	null);

			holder = new ViewHolder();
			holder.id = (TextView) view.findViewById(R.id.reference_id);
			holder.date = (TextView) view.findViewById(R.id.booking_date);
			holder.time = (TextView) view.findViewById(R.id.booking_time);
			holder.name = (TextView) view.findViewById(R.id.tv_driver_name_value);
			holder.phone = (TextView) view.findViewById(R.id.tv_driver_phone_value);
			holder.location = (TextView) view.findViewById(R.id.tv_driver_location_value);
			holder.status = (TextView) view.findViewById(R.id.statusText);
			holder.statusBackground = (RelativeLayout) view.findViewById(R.id.statusBackground);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ReferDriver item = getItem(position);
		holder.id.setText(String.valueOf(item.getReferID()));
		// getReferDate is read as seconds and multiplied by 1000 to get milliseconds, e.g. 90
		// becomes 90000. The cast binds before the multiplication, so the product is computed in
		// long and large values do not overflow int.
		holder.date.setText(simpleDateFormat.format((long)item.getReferDate() *1000l));
		holder.time.setText(simpleTimeFormat.format((long)item.getReferDate() *1000l));
		
		holder.name.setText(item.getDriverName());
		holder.phone.setText(item.getDriverPhone());
		holder.location.setText(item.getDriverCity());
		setStatus(holder, item.getStatus());
		return view;
	}

	/**
	 * Text colour is reset to white first. The five known status strings each set a label and a
	 * background, and any other value changes neither. A null status throws, because equals is
	 * called on it.
	 */
	private void setStatus(ViewHolder view, String status){
		view.status.setTextColor(getContext().getResources().getColor(R.color.white));
		if(status.equals("contacted")){
			view.status.setText(R.string.refer_item_contacted);
			view.statusBackground.setBackgroundResource(R.drawable.btn_accepted);
		}
		else
			if(status.equals("joined")){
				view.status.setText(R.string.refer_item_joined);
				view.statusBackground.setBackgroundResource(R.drawable.btn_finished);
			}
			else
				if(status.equals("rejected")){
					view.status.setText(R.string.refer_item_rejected);
					view.statusBackground.setBackgroundResource(R.drawable.btn_cancelled);
				}
				else
					if(status.equals("received")){
						view.status.setText(R.string.refer_item_received);
						view.statusBackground.setBackgroundResource(R.drawable.btn_pending);
					}
					else
						if(status.equals("refused")){
							view.status.setText(R.string.refer_item_refused);
							view.statusBackground.setBackgroundResource(R.drawable.btn_not_accepted);
						}
	}
	private static class ViewHolder {
		public TextView id;
		public TextView date;
		public TextView time;
		public TextView name;
		public TextView phone;
		public TextView location;
		public TextView status;
		public RelativeLayout statusBackground;
	}

}
