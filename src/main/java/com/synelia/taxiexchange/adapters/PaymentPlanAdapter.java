/*
 * Binds wallet packages to plan rows: each row shows the price, rounded and prefixed with the
 * currency, the plan name, the credit percent rounded and followed by "%", and a logo that Glide
 * loads from the package's medium photo. Views are cached in a ViewHolder set as the row tag, so a
 * recycled row is only filled with new values. The "more" text view gets its font here but no
 * text.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.inject.Inject;
import com.synelia.models.WalletPackage;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

/**
 * Payment Plan adapter
 */
public class PaymentPlanAdapter extends ArrayAdapter<WalletPackage> {
    private static final String TAG = PaymentPlanAdapter.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private Context context;

    @Inject
    public PaymentPlanAdapter(Context context) {
        // The layout id is passed to the superclass, but getView inflates the same layout itself
        // and never uses the default binding.
        super(context, R.layout.item_payment_plan);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_payment_plan, null);
            holder = new ViewHolder();

            holder.currencyValue = (TextView) convertView.findViewById(R.id.plan_currency_value);
            holder.planName = (TextView) convertView.findViewById(R.id.plan_name);
            holder.creditPercent = (TextView) convertView.findViewById(R.id.payment_plan_percent);
            holder.paymentPlanMore = (TextView) convertView.findViewById(R.id.payment_plan_more);
            holder.planLogo = (ImageView) convertView.findViewById(R.id.plan_icons);

            SetFont.setNeoSansProRegular(context, holder.currencyValue);
            SetFont.setNeoSansProBold(context, holder.planName);
            SetFont.setNeoSansProBold(context, holder.creditPercent);
            SetFont.setNeoSansProRegular(context, holder.paymentPlanMore);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WalletPackage method = getItem(position);

        // Math.round rounds half up, so currency "USD" with price 49.5 shows "USD 50".
        holder.currencyValue.setText(method.getCurrency() + " " + String.valueOf(Math.round(method.getPrice())));

        holder.planName.setText(String.valueOf(method.getName()));

        // For example, a credit percent of 12.4 shows "12%" and 12.5 shows "13%".
        holder.creditPercent.setText(String.valueOf(Math.round(method.getCreditPercent())) + "%");

        // Glide starts a new load into the same ImageView on each bind, so a recycled row does not
        // keep showing an earlier plan's logo.
        Glide.with(context).load(method.getPhotos().getMedium())
                .centerCrop()
                .crossFade()
                .into(holder.planLogo);

        return convertView;
    }

    private static class ViewHolder {
        TextView currencyValue;
        TextView planName;
        TextView creditPercent;
        TextView paymentPlanMore;
        ImageView planLogo;
    }
}
