/*
 * Shows payment methods as rows and turns taps into callbacks that carry the row position. Types 1
 * and 2 are cash and card, and type 3 is an add-card entry; a card's icon is picked from the text
 * before " - ". Tapping a cash or card row either posts the position straight to the save handler
 * or opens a popup menu whose two items post it to the save or delete handler. The settingmethod
 * flag picks which of these happens. Tapping the type-3 row goes to the item click listener
 * instead. The handlers and listener are supplied through setters and should be set before the
 * list can be tapped.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.entity.PaymentMethod;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

public class PaymentAdapter extends ArrayAdapter<PaymentMethod> {

    private static final String TAG = PaymentAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    /**
     * Both handlers receive the tapped position as the Message what value via sendEmptyMessage.
     */
    private Handler onDeleteClickedHandler;
    private Handler onSaveClickedHandler;
    private Context context;
    /**
     * Called only for the type-3 row; a null value makes that tap do nothing.
     */
    private AdapterView.OnItemClickListener buttonClickListener;
    /**
     * When true, tapping a cash or card row sends its position straight to the save handler with
     * no menu; fixed at construction.
     */
    private boolean settingmethod;

    @Inject
    public PaymentAdapter(Context context, boolean settingmethod) {
        super(context, R.layout.item_payment_method);
        this.context = context;
        this.settingmethod = settingmethod;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
                if (convertView == null) {
                    // The inflater is fetched from the system service when a row is first
                    // inflated; recycled views reuse the holder in their tag.
                    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.item_payment_method, null);
                    viewHolder = new ViewHolder();
                    viewHolder.itemView = convertView.findViewById(R.id.clickable_container);
                    viewHolder.text = (TextView) convertView.findViewById(R.id.textView11);
                    viewHolder.radio = (ImageView) convertView.findViewById(R.id.radioButton);
                    viewHolder.del = (ImageView) convertView.findViewById(R.id.img_del);
                    viewHolder.checked = (ImageView) convertView.findViewById(R.id.img_selected);
                    SetFont.setNeoSansCyrRegular(context, viewHolder.text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                final PaymentMethod method = getItem(position);

                // Takes the text before the first " - ", so "VISA - 1234" gives "VISA"; text
                // without the separator is used whole, and null text throws.
                String credittype = method.getText().split(" - ")[0];

                // type 1: cash
                if (method.getType() == 1) {
                    viewHolder.radio.setVisibility(View.VISIBLE);
                    viewHolder.del.setVisibility(View.VISIBLE);

                    viewHolder.radio.setImageResource(R.drawable.payment_cash_icon);

                    // Both branches set the checkmark, because a recycled view may still show the
                    // previous row's state.
                    if (method.isSelected()) {
                        viewHolder.checked.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.checked.setVisibility(View.GONE);
                    }

                // type 2: credit card
                } else if (method.getType() == 2) {
                    viewHolder.radio.setVisibility(View.VISIBLE);
                    viewHolder.del.setVisibility(View.VISIBLE);

                    // Any card whose prefix is not exactly "VISA" gets the other card icon.
                    if (credittype.equals("VISA")) {
                        viewHolder.radio.setImageResource(R.drawable.payment_visa_icon);
                    } else {
                        viewHolder.radio.setImageResource(R.drawable.payment_maser_icon);
                    }

                    if (method.isSelected()) {
                        viewHolder.checked.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.checked.setVisibility(View.GONE);
                    }

                }
                // type 3: "add card" entry
                else if (method.getType() == 3) {
                    // The add entry never shows delete or checkmark and only swaps in the add
                    // icon.
                    viewHolder.del.setVisibility(View.GONE);
                    viewHolder.checked.setVisibility(View.GONE);
                    viewHolder.radio.setImageResource(R.drawable.payment_add_icon);
                } else {
                    Log.d(TAG, "this shouldn't happen");
                    Log.d(TAG, "get payment method: " + method);

                    viewHolder.del.setVisibility(View.VISIBLE);
                    viewHolder.checked.setVisibility(View.GONE);
                }

                // Copied to a final local so the anonymous listener can anchor the popup to this
                // row's delete icon.
                final ImageView del = viewHolder.del;
                // A new listener is built on every bind, so a recycled view always reports its
                // current position, not an old one.
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!settingmethod) {
                            PopupMenu popup = new PopupMenu(getContext(), del);
                            // Inflating the PopupMenu from XML resource
                            if (position == 0) {
                                // The first row is taken to be the cash entry and gets its own
                                // menu resource; every other row gets payment_popup.
                                popup.getMenuInflater().inflate(R.menu.payment_popup_cash_item, popup.getMenu());
                            } else {
                                popup.getMenuInflater().inflate(R.menu.payment_popup, popup.getMenu());
                            }

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {

                                    switch (item.getItemId()) {
                                        // action1 sends to the save handler and action2 to the
                                        // delete handler; any other menu item is not consumed.
                                        case R.id.action1:
                                            onSaveClickedHandler.sendEmptyMessage(position);
                                            return true;
                                        case R.id.action2:
                                            onDeleteClickedHandler.sendEmptyMessage(position);
                                            return true;
                                        default:
                                            return false;
                                    }
                                }
                            });
                            popup.show(); //showing popup menu

                        } else {
                            onSaveClickedHandler.sendEmptyMessage(position);
                        }
                    }
                };

                if (method.getType() == 3) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (buttonClickListener != null) {
                                // The parent and view arguments are passed as null, so the
                                // listener can rely only on the position and id.
                                buttonClickListener.onItemClick(null, null, position, getItemId(position));
                            }
                        }
                    });
                } else {
                    viewHolder.itemView.setOnClickListener(listener);
                }

                viewHolder.text.setText(method.getText());

        return convertView;
    }

    public void setOnDeleteClickedHandler(Handler onDeleteClickedHandler) {
        this.onDeleteClickedHandler = onDeleteClickedHandler;
    }

    public void setOnSaveClickedHandler(Handler onSaveClickedHandler) {
        this.onSaveClickedHandler = onSaveClickedHandler;
    }

    /**
     * The NonNull annotation does not block null at runtime, which is why getView still checks the
     * listener before calling it.
     */
    public void setOnButtonClickListener(@NonNull AdapterView.OnItemClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * Per-row view cache kept in the tag; plus is never looked up in getView.
     */
    private static class ViewHolder {
        View itemView;
        ImageView radio;
        TextView text;
        ImageView del;
        ImageView checked;
        ImageView plus;
    }
}
