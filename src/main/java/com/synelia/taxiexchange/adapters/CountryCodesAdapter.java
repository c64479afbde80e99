/*
 * Fills the two text views of the platform simple_list_item_2 layout with a CountryCode's country
 * and code, reusing recycled rows.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synelia.taxiexchange.models.CountryCode;

import java.util.List;

/**
 * Country rows: the country name with its dialling code below it.
 */
public class CountryCodesAdapter extends ArrayAdapter<CountryCode> {

    public CountryCodesAdapter(Context context, List<CountryCode> countryCodes) {
        super(context, android.R.layout.simple_list_item_2, countryCodes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the simple_list_item_2 layout, so only its texts are
        // replaced.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // text1 gets the country and text2 the dialling code.
        CountryCode countryCode = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(countryCode.getCountry());
        ((TextView) row.findViewById(android.R.id.text2)).setText(countryCode.getCode());
        return row;
    }
}
