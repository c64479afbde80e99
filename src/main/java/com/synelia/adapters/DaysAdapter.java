package com.synelia.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synelia.R;

import java.util.Arrays;
import java.util.List;

/**
 * Text rows in the font of the given asset path. The public constructor fills the
 * tv_item_selection1 text of the row layout; subclasses may name another text view.
 */
public class DaysAdapter extends ArrayAdapter<String> {

    private final int textViewId;
    private final Typeface typeface;

    public DaysAdapter(Context context, int rowLayout, String[] items, String fontAssetPath) {
        this(context, rowLayout, R.id.tv_item_selection1, Arrays.asList(items), fontAssetPath);
    }

    protected DaysAdapter(Context context, int rowLayout, int textViewId, List<String> items, String fontAssetPath) {
        super(context, rowLayout, textViewId, items);
        this.textViewId = textViewId;
        typeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(textViewId)).setTypeface(typeface);
        return row;
    }
}
