/*
 * Binds currency groups to rows of the payment plan popup. Each row shows the group's currency in
 * bold and its label in a regular face. The row views are looked up once and cached in a
 * ViewHolder stored as the view tag, so a reused row only gets new text.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.models.CurrencyGroup;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

/**
 * Used in payment plan popup.
 */
public class PlanCurrencyAdapter extends ArrayAdapter<CurrencyGroup> {
    private static final String TAG = PlanCurrencyAdapter.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private Context context;

    @Inject
    public PlanCurrencyAdapter(Context context) {
        // The popup layout id serves as the row layout both here and where getView inflates it.
        super(context, R.layout.payment_plan_popup);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.payment_plan_popup, null);
            holder = new ViewHolder();

            holder.currency = (TextView) convertView.findViewById(R.id.currency);
            holder.country = (TextView) convertView.findViewById(R.id.country);

            SetFont.setNeoSansProBold(context, holder.currency);
            SetFont.setNeoSansCyrRegular(context, holder.country);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CurrencyGroup currency = getItem(position);

        // Text is replaced on every bind, so a recycled row never keeps another group's values.
        holder.currency.setText(currency.getCurrency());
        holder.country.setText(currency.getLabel());

        return convertView;
    }

    private static class ViewHolder {
        TextView currency;
        TextView country;
    }
}
