/*
 * Shows pairs of currency name and amount as list rows, taking the element at the same index from
 * each of two lists. The row count comes from the name list, so the amount list must hold at least
 * as many elements. Both lists and the inflater are static fields, so creating another instance
 * replaces them for every existing instance too.
 */
package com.synelia.taxiexchange.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

import java.util.ArrayList;

public class WidgetsAdapter extends BaseAdapter {

    private static ArrayList currencyName;
    private static ArrayList currentAmount;
    private static LayoutInflater inflater = null;
    private Activity activity;

    private Context context;

    public WidgetsAdapter(Context context, ArrayList currency, ArrayList amount) {

        this.context = context;
        this.currencyName = currency;
        this.currentAmount = amount;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return currencyName.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not an element of either list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            // Rows carry no holder, so each bind looks up both text views and sets their fonts
            // again.
            vi = inflater.inflate(R.layout.widget_payment_list, null);
        }

        TextView paymentCurrency = (TextView) vi.findViewById(R.id.payment_currency);
        // Each element is shown through toString, so the lists may hold any objects, such as
        // strings or numbers.
        paymentCurrency.setText(currencyName.get(position).toString());
        SetFont.setNeoSansCyrRegular(context, paymentCurrency);

        TextView paymentAmount = (TextView) vi.findViewById(R.id.payment_amount);
        paymentAmount.setText(currentAmount.get(position).toString());
        SetFont.setNeoSansProMedium(context, paymentAmount);

        return vi;
    }

}
