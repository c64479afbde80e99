/*
 * Lists trusted contacts with their name and phone number, each row having a delete icon. The
 * adapter reads the list object the caller passes in, so count and items follow that list's
 * current contents whenever rows are rebuilt. A tap on a row's delete icon sends an empty message
 * whose what field is the row position to the handler set by setOnDeleteClickedHandler; the
 * contact is not removed here. Row views are cached in a ViewHolder kept as each row's tag.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.models.TrustedContact;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

import java.util.List;

public class TrustedContactsAdapter extends BaseAdapter {

    /**
     * Static, so every instance shares this inflater, and each constructor replaces it with one
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    Context context;
    private List<TrustedContact> trustedContactsList;
    @Inject
    private LayoutInflater layoutInflater;
    private Handler onDeleteClickedHandler;

    public TrustedContactsAdapter(@NonNull Context context, @NonNull List<TrustedContact> trustedContactList) {
        this.context = context;
        this.trustedContactsList = trustedContactList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return trustedContactsList.size();
    }

    @Override
    public TrustedContact getItem(int i) {
        // An index outside the list makes List.get throw IndexOutOfBoundsException.
        return trustedContactsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final TrustedContactsAdapter.ViewHolder holder;
        if (view == null) {

            // Passing the parent with false applies the row's layout parameters from that parent
            // without attaching the row to it; the list view adds it.
            view = inflater.inflate(R.layout.emergency_list_layout, viewGroup, false);

            TextView name = (TextView) view.findViewById(R.id.contact_name);
            TextView number = (TextView) view.findViewById(R.id.contact_number);
            ImageView contactsDelete = (ImageView) view.findViewById(R.id.contacts_delete);

            holder = new TrustedContactsAdapter.ViewHolder();
            holder.name = name;
            holder.number = number;
            SetFont.setNeoSansRegular(context, holder.name);
            SetFont.setNeoSansRegular(context, holder.number);

            holder.contactsDelete = contactsDelete;
            view.setTag(holder);

        } else {
            holder = (TrustedContactsAdapter.ViewHolder) view.getTag();
        }
        final TrustedContact trustedContact = getItem(position);
        holder.name.setText(trustedContact.getName());
        holder.number.setText(trustedContact.getPhone());

        // The listener is replaced on each bind so a recycled row reports its current position
        // rather than the one it was created for.
        holder.contactsDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("contactsid", trustedContact.getId());
                // The delete handler must be set before any delete icon is tapped; the receiver
                // gets only the position and must look up the contact itself.
                onDeleteClickedHandler.sendEmptyMessage(position);
            }
        });


        return view;
    }

    public void setOnDeleteClickedHandler(Handler onDeleteClickedHandler1) {
        onDeleteClickedHandler = onDeleteClickedHandler1;

    }

    private static class ViewHolder {
        TextView name;
        TextView number;
        ImageView contactsDelete;
    }

}
