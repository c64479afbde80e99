/*
 * Lists the titles of the static TrackingPresenter.reasons and returns the chosen one's index as
 * the activity result code. For a reason marked commentable, the list is swapped for a comment
 * field, and submitting returns the index with a "comment" extra. Closing or pressing back returns
 * -1.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synelia.entity.Reason;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.ui.tracking.TrackingPresenter;
import com.synelia.taxiexchange.utils.SetFont;

import java.util.ArrayList;
import java.util.List;

public class ReasonsListPopup extends Activity {

    /**
     * Built in the same order as TrackingPresenter.reasons, so a list position is also an index
     * into that static list.
     */
    private List<String> list;
    /**
     * Holds the tapped position between the item click and a later comment submit.
     */
    private int itemSelected;
    private ListView listView;
    private EditText comment;
    private View commentArea;
    private View submit;
    private ImageView reasonClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so closing without a choice reports -1.
        setResult(-1);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_reasons);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);

        TextView header = (TextView) findViewById(R.id.tv_header);
        TextView header1 = (TextView) findViewById(R.id.tv_header1);
        TextView tv_submit = (TextView) findViewById(R.id.tv_submit_comment);
        reasonClose = (ImageView) findViewById(R.id.reason_close);
        reasonClose.setOnClickListener(onClosePopup);

        SetFont.setNeoSansProRegular(this, header);
        SetFont.setNeoSansProRegular(this, header1);
        SetFont.setNeoSansProRegular(this, tv_submit);

        commentArea = findViewById(R.id.comment_area);
        comment = (EditText) findViewById(R.id.et_comment);
        submit = findViewById(R.id.bt_submit_comment);

        list = new ArrayList<>();
        // A null static list leaves the popup with no rows.
        if (TrackingPresenter.reasons != null) {
            for (Reason r : TrackingPresenter.reasons) {
                list.add(r.getTitle());
            }
        }

        listView = (ListView) findViewById(R.id.listView2);
        listView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.item_reason, R.id.txt_reason, list) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are inflated here only when no recycled view exists, so the font is applied
                // once per row. super.getView then fills txt_reason on that view.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_reason, parent, false);

                    TextView titleText = (TextView) convertView.findViewById(R.id.txt_reason);

                    SetFont.setNeoSansProRegular(getContext(), titleText);
                }
                return super.getView(position, convertView, parent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("reali", "clicked " + position + " - " + list.get(position));
                itemSelected = position;
                // Indexes the static list directly, which relies on it being unchanged since the
                // titles were copied.
                if (TrackingPresenter.reasons.get(position).isCommentable()) {
                    // The submit listener is attached only once a commentable reason is picked.
                    listView.setVisibility(View.GONE);
                    commentArea.setVisibility(View.VISIBLE);
                    submit.setOnClickListener(submit_clicked);
                } else {
                    // The result code is the reason's index, so the first reason returns 0.
                    setResult(position);
                    finish();
                    // Called after finish so the closing animation replaces the default one.
                    overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                }
            }
        });
    }

    View.OnClickListener submit_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.putExtra("comment", comment.getText().toString());
            // The comment may be an empty string if nothing was typed.
            setResult(itemSelected, i);
            finish();
            overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
        }
    };

    View.OnClickListener onClosePopup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves the -1 result set in onCreate and uses the default exit animation.
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Back always returns -1, even while the comment area is showing for a chosen reason.
        setResult(-1);
        finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }
}
