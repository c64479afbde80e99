/*
 * Shows a popup list of city names from the CITIES extra and returns the tapped one under CITY. It
 * works like the generic chooser, but the array is injected by RoboGuice and the result code is
 * RESULT_FIRST_USER instead of RESULT_OK, so callers must check for that code. The close layout
 * finishes without a result, leaving the default RESULT_CANCELED.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synelia.taxiexchange.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;

public class PopupChooseCity extends RoboActivity{

	public final static String CITIES = "cities";
	public final static String CITY = "city";

	/**
	 * Filled by RoboGuice from the intent extra during super.onCreate, before the adapter below
	 * reads it.
	 */
	@InjectExtra(CITIES)
	private String[] cities;

	private ListView cityListView;
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove action bar from dialog

		setContentView(R.layout.popup_choose_city);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cityListView = (ListView) findViewById(R.id.fareCityList);

		ArrayAdapter<String> adapterCity = new ArrayAdapter<>(this, R.layout.city_list_item, R.id.tv_city_name_selection, cities);

		cityListView.setAdapter(adapterCity);
		cityListView.setOnItemClickListener(cityListListener);
	}

	private OnItemClickListener cityListListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			// unselect prev item
			View last = cityListView.getChildAt(current - cityListView.getFirstVisiblePosition());
			// Clears the previous highlight only when one exists and its row is still on screen;
			// the visible index is current minus the first visible position.
			if (current != -1 && last != null) {
				last.findViewById(R.id.layout_city_selected).setVisibility(View.GONE);
				((TextView) last.findViewById(R.id.tv_city_name_selection)).setTextColor(last.getContext().getResources().getColor(R.color.color_tv_city_not_selected));
			}// end if

			// select new
			v.findViewById(R.id.layout_city_selected).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.tv_city_name_selection)).setTextColor(v.getContext().getResources().getColor(R.color.color_tv_city_selected));
			current = position;

			Intent city = new Intent();
			city.putExtra(CITY, cities[position]);
			// RESULT_FIRST_USER, not RESULT_OK, marks a chosen city.
			setResult(RESULT_FIRST_USER, city);
			finish();
		}
	};

}
