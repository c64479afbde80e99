/*
 * Shows a customer's payment methods as list rows, one row per item. An item whose last four
 * digits are empty is the "add" row: it shows the add icon and the brand text only, and a click on
 * it goes to the listener set by setOnButtonClickListener. Every other item is a card row: it
 * shows a brand icon, a checkmark when its position equals the value given to checkedSetting, and
 * a click on it sends an empty message whose what field is the position to the save handler. Each
 * row's views are found once and cached in a ViewHolder stored as the row's tag.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.models.CustomerPaymentMethod;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

public class PaymentMethodAdapter extends ArrayAdapter<CustomerPaymentMethod> {

    private static final String TAG = PaymentMethodAdapter.class.getSimpleName();

    private LayoutInflater layoutInflater;

    private AdapterView.OnItemClickListener buttonClickListener;

    private Handler onSaveClickedHandler;
    private Handler onDeleteClickedHandler;
    /**
     * Position of the checked card row; -1 matches no position, because positions start at 0, so
     * no checkmark shows until checkedSetting is called.
     */
    private int checkedNum = -1;

    private Context context;

    @Inject
    public PaymentMethodAdapter(Context context) {
        super(context, R.layout.item_payment_method);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_payment_method, null);

            holder = new ViewHolder();
            holder.itemView = (View) convertView.findViewById(R.id.clickable_container);
            holder.text = (TextView) convertView.findViewById(R.id.textView11);
            holder.radio = (ImageView) convertView.findViewById(R.id.radioButton);
            holder.del = (ImageView) convertView.findViewById(R.id.img_del);
            // The delete icon is hidden when a row is created and no later step in getView shows
            // it again.
            holder.del.setVisibility(View.GONE);


            holder.checked = (ImageView) convertView.findViewById(R.id.img_selected);
            // Hidden on creation; for card rows each bind then shows or hides it from checkedNum.
            holder.checked.setVisibility(View.GONE);

            SetFont.setNeoSansCyrRegular(context, holder.text);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CustomerPaymentMethod method = getItem(position);

        // An empty last-four string marks the add row, and the same test picks the click action
        // and the row text below.
        if (!method.getLast4().equals("")) {
            holder.radio.setVisibility(View.VISIBLE);

            if (checkedNum == position) {
                holder.checked.setVisibility(View.VISIBLE);
            } else {
                holder.checked.setVisibility(View.GONE);
            }


            // The brand check ignores case, so "VISA" and "Visa" both match; any other brand gets
            // the second card icon.
            if (method.getBrand().equalsIgnoreCase("visa")) {
                holder.radio.setImageResource(R.drawable.payment_visa_icon);
            } else {
                holder.radio.setImageResource(R.drawable.payment_maser_icon);
            }

        } else {
            holder.radio.setImageResource(R.drawable.payment_add_icon);
        }

        // The listener is set again on every bind, so a recycled row acts on its current item and
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (method.getLast4().equals("")) {
                    if (buttonClickListener != null) {
                        // The parent and view arguments are null, so the listener can rely only on
                        // the position and the id, which ArrayAdapter makes equal to the position.
                        buttonClickListener.onItemClick(null, null, position, getItemId(position));
                    }
                } else {
                    // The save handler must be set before a card row is clicked.
                    onSaveClickedHandler.sendEmptyMessage(position);
                }
            }
        });

        if (method.getLast4().equals("")) {
            holder.text.setText(method.getBrand().toUpperCase());
        } else {
            // For example, brand "visa" with last four "4242" shows "VISA - 4242".
            holder.text.setText(method.getBrand().toUpperCase() + " - " + method.getLast4());
        }

        return convertView;
    }

    private static class ViewHolder {
        View itemView;
        TextView text;
        ImageView del;
        ImageView radio;
        ImageView checked;
    }

    public void setOnSaveClickedHandler(Handler onSaveClickedHandler1) {
        onSaveClickedHandler = onSaveClickedHandler1;

    }

    public void setOnButtonClickListener(@NonNull final AdapterView.OnItemClickListener listener1) {
        buttonClickListener = listener1;
    }

    /**
     * Changes only the field, so visible rows update the next time they are bound, such as after
     * notifyDataSetChanged.
     */
    public void checkedSetting(int check) {
        checkedNum = check;
    }

}
