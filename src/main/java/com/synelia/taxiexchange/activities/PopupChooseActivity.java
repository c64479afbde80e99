/*
 * Shows a popup list of the strings passed in the ITEMS extra and returns the tapped one. Tapping
 * a row highlights it, puts its text under ITEM with RESULT_OK and finishes at once. The close
 * layout finishes without setting a result, so the caller sees the default RESULT_CANCELED.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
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

import java.util.ArrayList;

public class PopupChooseActivity extends Activity{

	public final static String ITEMS = "items";
	public final static String ITEM = "item";

	private ListView itemsListView;
	private String[] itemsAr = {};
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * Position of the highlighted row, -1 until a row has been tapped.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove action bar
		// from dialog
		setContentView(R.layout.popup_choose);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		// Callers must send ITEMS; getStringArrayListExtra returns null without it and the next
		// line would throw.
		items = getIntent().getStringArrayListExtra(ITEMS);
		// copy items into array for the adapter
		itemsAr = items.toArray(new String[items.size()]);

		findViewById(R.id.closeLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		itemsListView = (ListView) findViewById(R.id.itemsList);

		ArrayAdapter<String> adapterCity = new ArrayAdapter<>(this,
				R.layout.list_item_popup_choose, R.id.tv_name_selection,
				itemsAr);

		itemsListView.setAdapter(adapterCity);
		itemsListView.setOnItemClickListener(itemListListener);
	}

	private OnItemClickListener itemListListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			// unselect prev item
			View last = itemsListView.getChildAt(current - itemsListView.getFirstVisiblePosition());
			// getChildAt counts visible rows only, so the first visible position is subtracted:
			// current 12 with row 10 at the top gives child 2; a row scrolled out of view gives
			// null and is skipped.
			if (current != -1 && last != null) {
				last.findViewById(R.id.layout_selected).setVisibility(View.GONE);
				((TextView) last.findViewById(R.id.tv_name_selection)).setTextColor(last.getContext().getResources().getColor(R.color.color_tv_city_not_selected));
			}// end if

			// select new
			v.findViewById(R.id.layout_selected).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.tv_name_selection)).setTextColor(v.getContext().getResources().getColor(R.color.color_tv_city_selected));
			// The highlight barely shows, since the activity finishes a few lines later.
			current = position;

			Intent city = new Intent();
			city.putExtra(ITEM, itemsAr[position]);
			// The returned value is the text at the tapped position, taken from the same array the
			// adapter shows.
			setResult(RESULT_OK, city);
			finish();
		}
	};

}
