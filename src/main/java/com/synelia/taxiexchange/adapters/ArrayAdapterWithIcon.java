/*
 * Builds each row from the platform select_dialog_item layout and adds a left drawable to its
 * text1 view, for both the closed view and the drop-down.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Text rows with an icon on their left (country names with their flags). Labels past the end of
 * the icons get none.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

    private final Integer[] icons;

    public ArrayAdapterWithIcon(Context context, String[] labels, Integer[] icons) {
        // This layout's text view has the id android.R.id.text1, which withIcon looks up.
        super(context, android.R.layout.select_dialog_item, labels);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withIcon(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withIcon(position, super.getDropDownView(position, convertView, parent));
    }

    private View withIcon(int position, View row) {
        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        // A resource id of 0 means no drawable; for example, with 5 labels and 3 icons, rows 3 and
        // 4 get 0, as does a null entry.
        int icon = position < icons.length && icons[position] != null ? icons[position] : 0;
        // Setting the left drawable on every row also clears an icon left on a recycled row.
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        // 12 dp in pixels; at density 2.0 that is 24 px.
        textView.setCompoundDrawablePadding((int) (12 * getContext().getResources().getDisplayMetrics().density));
        return row;
    }
}
