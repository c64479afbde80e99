/*
 * A tap-to-open list selector. Tapping the button toggles the list panel open or closed. Tapping a
 * row highlights it, copies its text into the centre label, closes the panel and reports the text
 * to the OnUIChangedListener. The open flag and the current index are the shared state: open flips
 * on each button tap and on each row pick, and current remembers the highlighted row so the next
 * pick can reset its colour. setListItems must be called before rows can be picked, because it
 * attaches the row click handler and fills the items it indexes into.
 */
package com.synelia.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelia.R;
import com.synelia.adapters.DaysAdapter;

public class WidgetListBox extends RelativeLayout {


	private LinearLayout btn_listbox;
    private TextView tv_listbox_center;
	private RelativeLayout layout_listbox;
	private RelativeLayout down_arrow;
	private ImageView down_arrow_img;
	private ListView list;
	private Context ctx;
	private View view_listbox;
	/**
	 * Flipped by both the button and a row pick; a pick arrives while the panel is open and open
	 * is true, so flipping leaves it false to match the closed panel.
	 */
	private Boolean open = false;
	private TextView tv_listbox_top;
    private ImageView selectDurationTimerIc;
	/**
	 * -1 means no row has been highlighted yet.
	 */
	private int current = -1;
    private OnUIChangedListener onUIChangedListener;

	public interface OnUIChangedListener{
        void onUIChanged();
        void onTextSelected(String selectedText);
    }
	
	
	private String[] items = new String[0];

	public WidgetListBox(Context context, AttributeSet attrs) {
		super(context, attrs);


		this.ctx = context;

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View vi = layoutInflater.inflate(R.layout.widget_listbox, this);

		String fontPath = "fonts/NeoSans.otf";
		Typeface type = Typeface.createFromAsset(context.getAssets(),fontPath);

		tv_listbox_center = (TextView) vi.findViewById(R.id.tv_listbox_center);
		selectDurationTimerIc = (ImageView) vi.findViewById(R.id.select_duration_timer_ic);
		tv_listbox_center.setTypeface(type);

		btn_listbox = (LinearLayout) vi.findViewById(R.id.btn_listbox);
		layout_listbox = (RelativeLayout) vi.findViewById(R.id.listLayout);
		list = (ListView) vi.findViewById(R.id.listView);
		down_arrow = (RelativeLayout) vi.findViewById(R.id.down_arrow);
		down_arrow_img = (ImageView) vi.findViewById(R.id.down_arrow_img);
		btn_listbox.setOnClickListener(selectClick);






	}

	public void setTextView(String textcenter, String texttop,
			int resourceidleft) {
			tv_listbox_center.setText(textcenter);

	}

    public void setListenerToUIChanges(final OnUIChangedListener onUIChangedListener){
        this.onUIChangedListener = onUIChangedListener;
    }

	public void setListItems(String[] itemsStringArray) {
		items = itemsStringArray;

		String fontPath = "fonts/NeoSans.otf";
		DaysAdapter adapter = new DaysAdapter(ctx, R.layout.list_item, items, fontPath);


		list.setAdapter(adapter);
		list.setOnItemClickListener(listListener);
	}

	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position,
								long id) {

			// Rows are recycled, so the previous row is found by its offset from the first visible
			// position: current 5 with first visible 3 gives child 2. getChildAt returns null for
			// an out-of-range index, so a row scrolled off screen, or current -1, is simply not
			// reset.
			View cur=(View)list.getChildAt(current - list.getFirstVisiblePosition());
			if (current != -1 && cur != null) {
				TextView tv_selection_name = (TextView)cur.findViewById(R.id.tv_item_selection1);
				tv_selection_name.setTextColor(cur.getContext().getResources().getColor(R.color.color_tv_not_selected));


			}

			TextView tv_selection_name = (TextView)v.findViewById(R.id.tv_item_selection1);
			tv_selection_name.setTextColor(v.getContext().getResources().getColor(R.color.color_tv_selected));
			current = position;
			tv_listbox_center.setText(items[position]);
            selectDurationTimerIc.setVisibility(VISIBLE);
			open = !open;
            if(onUIChangedListener != null){
                onUIChangedListener.onTextSelected(items[position]);
            }
			closeListBox();
			down_arrow_img.setImageResource(R.drawable.package_dropdown_ic);
		}
	};

    private OnClickListener selectClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
            // setActiveState runs before the toggle, so even a closing tap first swaps the
            // placeholder prompt and turns the arrow up; the else branch then resets the label to
            // the prompt and turns the arrow back down.
            setActiveState(true);
            open = !open;
			if (open) {
				Log.d("DestinationActivity1:", "Item Selected");

				layout_listbox.setVisibility(View.VISIBLE);
                if(onUIChangedListener != null){
                    onUIChangedListener.onUIChanged();
                }
			} else {
				Log.d("DestinationActivity1:", "Unselected");
                tv_listbox_center.setText(getResources().getString(R.string.select_days_in_packages));
				closeListBox();
				down_arrow_img.setImageResource(R.drawable.package_dropdown_ic);

			}
		}
	};

	public int getItemPosition() {
		return current;
	}

	/**
	 * Only records the index; no row colour changes until the next pick uses it to reset the old
	 * row.
	 */
	public void setItemPosition(int position) {
		current = position;

	}
	public String getTextCenter() {
		return tv_listbox_center.getText().toString();

	}
	public void setActiveState(boolean flag){
        if(flag){

            selectDurationTimerIc.setVisibility(VISIBLE);
            Log.d("selected_days",getResources().getString(R.string.select_days_in_packages));
            // When the label still shows the select-days prompt, it is replaced with the
            // full-package text and the timer icon is hidden again; any other label keeps the icon
            // visible.
            if(tv_listbox_center.getText().toString().equals(getResources().getString(R.string.select_days_in_packages))){
                tv_listbox_center.setText(getResources().getString(R.string.full_package_days_in_package_select));
                selectDurationTimerIc.setVisibility(GONE);
            }

            down_arrow_img.setImageResource(R.drawable.package_dropup_ic);
		}
		else{
            down_arrow_img.setImageResource(R.drawable.package_dropdown_ic);
            closeListBox();
        }
	}
	public void closeListBox() {
		layout_listbox.setVisibility(View.GONE);
	}


}
