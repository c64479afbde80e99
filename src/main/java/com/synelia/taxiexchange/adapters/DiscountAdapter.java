/*
 * Renders travel options as rows, each a localized one-way or two-way monthly label followed by a
 * green bracketed discount built from the item string and converted with Html.fromHtml.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

public class DiscountAdapter extends ArrayAdapter<String> {

	@SuppressWarnings("unused")
	private static final String TAG = DiscountAdapter.class.getSimpleName();
	private LayoutInflater layoutInflater;
	private Context context;

	@Inject
	public DiscountAdapter(Context context) {
		super(context, R.layout.travel_way);

		this.context = context;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		String orginalText, twoWaymonth;

		// The inflater is fetched when the first view is created; the font is set only on new
		// views, since recycled views keep it.
		if (view == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.travel_way, null);

			holder = new ViewHolder();
			holder.discountValue = (TextView) view
					.findViewById(R.id.txt_travel_way);
			SetFont.setNeoSansProRegular(context, holder.discountValue);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String discountValue = getItem(position);

		orginalText = context.getResources().getString(R.string.one_way_monthly);
		twoWaymonth = context.getResources().getString(R.string.two_way_monthly);

		// The item string goes into the markup unescaped, e.g. "10%" yields the label then " (10%
		// " plus the discount text and ")" in colour #00a364.
		orginalText += "<font color='#00a364'> (" + discountValue + " "
				+ context.getResources().getString(R.string.discount_monthly)
				+ ")</font>";
		twoWaymonth += "<font color='#00a364'> (" + discountValue + " "
				+ context.getResources().getString(R.string.discount_monthly)
				+ ")</font>";
		// Only positions 0 and 1 receive text; a row at any other position keeps whatever its view
		// last showed.
		if (position == 0) {
			holder.discountValue.setText(Html.fromHtml(orginalText));
		} else if (position == 1) {
			holder.discountValue.setText(Html.fromHtml(twoWaymonth));

		}

		return view;
	}

	private static class ViewHolder {
		TextView discountValue;
	}

}
