package com.synelia.taxiexchange.adapters;

import android.content.Context;

import com.synelia.adapters.DaysAdapter;
import com.synelia.taxiexchange.R;

import java.util.ArrayList;

/**
 * Package (duration) rows: the tv_name_selection text of the row layout, in the given font.
 */
public class PackageListAdapter extends DaysAdapter {

    public PackageListAdapter(Context context, int rowLayout, ArrayList<String> items, String fontAssetPath) {
        super(context, rowLayout, R.id.tv_name_selection, items, fontAssetPath);
    }
}
