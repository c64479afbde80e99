/*
 * Shows one row per priced cab type, with its name, model, image, availability meter and either a
 * single total fare or a breakdown by distance. Day or night prices are chosen from the adapter's
 * current date. The adapter keeps one set of selected type names shared by all rows. A row is
 * drawn as selected if its holder, that set or the item's default flag says so, and the two select
 * buttons toggle membership through setSelected and setUnSelected and then call
 * notifyDataSetChanged. Callers read the set back with getSelectedCabTypes, while setCurrentDate
 * and setSelectedTypes redraw every row.
 */
package com.synelia.taxiexchange.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.cabs.CarIconsForTypeProvider;
import com.synelia.fare.ApproximatedFareForType;
import com.synelia.fare.IsItDayOrNight;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.BookingCabDetailsActivity;
import com.synelia.taxiexchange.api.FileManager;
import com.synelia.utils.DecimalFormating;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CabTypesAdapter extends ArrayAdapter<ApproximatedFareForType> {
	private static final String[] DEFAULT_TYPES = { "economy", "economy_plus", "regular" };

	@Inject
	private LayoutInflater layoutInflater;
	@Inject
	private IsItDayOrNight isItDayOrNight;
	@Inject
	private CarIconsForTypeProvider carIconsForTypeProvider;

	/**
	 * Holds type names as returned by getType; each row's selected look is derived from membership
	 * here, so adding or removing a name and then redrawing is how selection changes on screen.
	 */
	private Set<String> selectedTypes;
	/**
	 * Time used to pick day or night prices; it starts as the construction moment and stays there
	 * until a setCurrentDate overload replaces it.
	 */
	private Date currentDate = new Date(System.currentTimeMillis());

	private Context context;

	@Inject
	public CabTypesAdapter(Context context) {
		// getView inflates its own layout, so the resource id passed here is not used to build
		// rows.
		super(context, R.id.name);
		this.context = context;
		selectedTypes = new HashSet<String>();
	}

	/**
	 * Returns the shared static array itself, so writing into the result changes it for every
	 * instance.
	 */
	private String[] getDefaultCabTypes() {
		return DEFAULT_TYPES;
	}

	/**
	 * Always true, so setSelected only ever adds to the set and its clear-then-add branch is not
	 * reached.
	 */
	private boolean areMultipleCabsAllowed() {
		return true;
	}

	/**
	 * Both overloads redraw so visible rows switch between day and night prices at once.
	 */
	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
		notifyDataSetChanged();
	}

	public void setCurrentDate(long currentDate) {
		this.currentDate = new Date(currentDate);
		notifyDataSetChanged();
	}

	/**
	 * Passes currentDate and the item's own night and day start hours to isItDay; a true result
	 * returns the day per-km rate, otherwise the night rate.
	 */
	public BigDecimal getPerKMCost(int itemPosition) {
		ApproximatedFareForType type = (ApproximatedFareForType) getItem(itemPosition);
		if (isItDayOrNight.isItDay(currentDate, type.getNightStartHr(), type.getDayStartHr())) {
			return type.getPerKmCostDay();
		}

		return type.getPerKmCostNight();
	}

	/**
	 * Same day or night choice as getPerKmCost, applied to the approximate total cost.
	 */
	public BigDecimal getApproxCost(int itemPosition) {
		ApproximatedFareForType type = (ApproximatedFareForType) getItem(itemPosition);
		if (isItDayOrNight.isItDay(currentDate, type.getNightStartHr(), type.getDayStartHr())) {
			return type.getApproxCostDay();
		}

		return type.getApproxCostNight();
	}

	public String getCurrency(int itemPosition) {
		ApproximatedFareForType type = (ApproximatedFareForType) getItem(itemPosition);
		return type.getCurrency();
	}

	/**
	 * The fee does not depend on the time of day, unlike the two cost getters above.
	 */
	public BigDecimal getFee(int itemPosition) {
		ApproximatedFareForType type = (ApproximatedFareForType) getItem(itemPosition);
		return type.getFee();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// A null parent means the root's own layout parameters from the XML are not applied
			// against the list.
			view = layoutInflater.inflate(R.layout.widget_cab_type2, null);

			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.cabModel = (TextView) view.findViewById(R.id.tv_cab_type_value);
			holder.perKm = (TextView) view.findViewById(R.id.tv_cab_fare_per_km);
			
			holder.tv_cab_fare_unit = (TextView) view.findViewById(R.id.tv_cab_fare_unit);
			
			holder.tv_cab_fare_first_3km = (TextView) view.findViewById(R.id.tv_cab_fare_first_3km);
			holder.tv_cab_first_3km = (TextView) view.findViewById(R.id.tv_cab_first_3km);
			holder.cab_fare_first_3km = (RelativeLayout) view.findViewById(R.id.cab_fare_first_3km);
			holder.cab_fare_first_3km_pipe = (RelativeLayout) view.findViewById(R.id.cab_fare_first_3km_pipe);
			
			holder.tv_cab_fare_min = (TextView) view.findViewById(R.id.tv_cab_fare_min);
			holder.tv_cab_fare_min_description = (TextView) view.findViewById(R.id.tv_cab_fare_min_description);
			holder.cab_fare_min = (RelativeLayout) view.findViewById(R.id.cab_fare_min);
			holder.cab_fare_per_km_pipe = (RelativeLayout) view.findViewById(R.id.cab_fare_per_km_pipe);
			holder.cab_fare_per_km_layout = (RelativeLayout) view.findViewById(R.id.cab_fare_per_km_layout);
			
			holder.cabImage = (ImageView) view.findViewById(R.id.car_image);

			holder.availabilityMeter = (ImageView) view.findViewById(R.id.availabilityMeter);

			holder.btnLeftSelected = (Button) view.findViewById(R.id.btnSelectCab2);
			holder.btnRightSelected = (Button) view.findViewById(R.id.btnSelectCab);
			holder.btnImageSelected = (ImageView) view.findViewById(R.id.btnSelectCabSelected);
			holder.btnBackgroundLayout = (LinearLayout) view.findViewById(R.id.backgroundLayout);
			
			holder.moreDetails = (RelativeLayout) view.findViewById(R.id.car_more_layout);
			
			holder.progress = (ProgressBar) view.findViewById(R.id.progressBar);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ApproximatedFareForType item = (ApproximatedFareForType) getItem(position);
		String typeName = item.getType();

		// Cleared first so a recycled row does not keep the previous type's picture until
		// FileManager.setImage sets the new one.
		holder.cabImage.setImageResource(android.R.color.transparent);
		FileManager.setImage(item.getImageID()+"", context, holder.cabImage, holder.progress);
		holder.name.setText(item.getDisplayCategoryName());
		holder.cabModel.setText(item.getCabModel()); 
		holder.availabilityMeter.setImageResource(getAvailabilityDrawable(item.getAvailability()));

		// Selected if the holder says so, the type is in selectedTypes, or the item's default flag
		// is 1; setSelected adds the type to the set, and the flag is then reset to 0 so the
		// default acts only on the first render and cannot undo a later deselection.
		if (holder.isSelected || selectedTypes.contains(typeName) || item.getDefaultSelected() == 1) {
			setSelected(holder, typeName);
			item.setDefaultSelected(0);
		} else {
			holder.btnImageSelected.setVisibility(View.INVISIBLE);
		}
		
		// Fresh listeners bind this holder and type name each time, replacing those left from the
		// row's previous use.
		holder.btnLeftSelected.setOnClickListener(new SelectCabClickListener(holder, typeName));
		holder.btnRightSelected.setOnClickListener(new SelectCabClickListener(holder, typeName));
		holder.moreDetails.setOnClickListener(new MoreClickListener(item));

		setCostFields(holder, item);

		
		Log.d("CabsTypeAdapter: getView", typeName + " :Availability, " + item.getAvailability());
		return view;
	}

	/**
	 * Maps availability levels 1 to 6 to meter drawables; any other value, such as 0 or 7, falls
	 * back to the level-1 picture.
	 */
	private int getAvailabilityDrawable(int availability) {
		switch (availability) {
		case 1:
			return R.drawable.car_avail_1;
		case 2:
			return R.drawable.car_avail_2;
		case 3:
			return R.drawable.car_avail_3;
		case 4:
			return R.drawable.car_avail_4;
		case 5:
			return R.drawable.car_avail_5;
		case 6:
			return R.drawable.car_avail_6;
		default:
			return R.drawable.car_avail_1;
		}
	}

	/**
	 * When showTotalFare is 1, the flag-down and minimum blocks are hidden and the per-km block is
	 * stretched to show one approximate total; otherwise the per-km rate, a per-minute or minimum
	 * fare, and an initial fee are shown for the current day or night period.
	 */
	private void setCostFields(ViewHolder holder, ApproximatedFareForType item) {
		LinearLayout.LayoutParams params ;
		if (item.getShowTotalFare() == 1) {
    		holder.cab_fare_first_3km.setVisibility(View.GONE);
    		holder.cab_fare_first_3km_pipe.setVisibility(View.GONE);
    		
    		holder.cab_fare_min.setVisibility(View.GONE);
    		holder.cab_fare_per_km_pipe.setVisibility(View.GONE);
    		
    		// MATCH_PARENT in both directions lets the remaining per-km block fill the space freed
    		// by the hidden blocks.
    		params = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				LinearLayout.LayoutParams.MATCH_PARENT
    		);
    		holder.cab_fare_per_km_layout.setLayoutParams(params); 
    		
    		if(item.getShowDistance() == 0)
    			holder.tv_cab_fare_unit.setText(R.string.approx_fare);
    		else{
    			// The estimate is divided by 1000 before formatting, e.g. 4500 becomes 4.5, and is
    			// shown after the distance title with the item's distance unit.
    			double estimated_distance = item.getEstimatedDistance() / 1000.0f;
    			String strDistance = DecimalFormating.getStringFormatted(estimated_distance);
    			holder.tv_cab_fare_unit.setText(getContext().getString(R.string.distance_title) + " "+ strDistance + " " + item.getDistanceUnit());
    		}
    		// setTextSize(float) takes scaled pixels, so this size follows the user's font scale.
    		holder.perKm.setTextSize(14);
    		if (isItDayOrNight.isItDay(currentDate, item.getNightStartHr(), item.getDayStartHr())) 
    			holder.perKm.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getApproxCostDay()));
    		else
    			holder.perKm.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getApproxCostNight()));
		}
		else{
			Log.d("CabTypesAdaper: ", currentDate+" "+item.getNightStartHr()+" "+item.getDayStartHr());
			if (isItDayOrNight.isItDay(currentDate, item.getNightStartHr(), item.getDayStartHr())) {
				Log.d("CabTypesAdaper: ", "It is day");
	    		holder.perKm.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getPerKmCostDay()));
	    		// The minimum block is hidden only when both the minimum fare and the hire-time
	    		// fare are null or zero. A non-zero hire-time fare takes priority and is labelled
	    		// per minute; otherwise the minimum fare is shown. intValue() truncates, so a
	    		// minimum fare of 0.5 counts as zero here.
	    		if((item.getMinFareDay() == null || item.getMinFareDay().intValue() == 0)&&(item.getHireTimeFareDay() == null || item.getHireTimeFareDay().doubleValue() == 0.0)){
		    		holder.cab_fare_per_km_pipe.setVisibility(View.INVISIBLE);
		    		holder.cab_fare_min.setVisibility(View.INVISIBLE);
	    		}else
	    			if(item.getHireTimeFareDay()!= null && item.getHireTimeFareDay().doubleValue() != 0.0){
		    			holder.tv_cab_fare_min.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getHireTimeFareDay()));
		    			holder.tv_cab_fare_min_description.setText(R.string.per_min);
		    		}else{
				    	holder.tv_cab_fare_min.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getMinFareDay()));
				    	holder.tv_cab_fare_min_description.setText(R.string.min_fare);
	    			}
	    		// Same truncation: an initial day fee of 0.8 gives intValue() 0, which hides the
	    		// flag-down block and its divider.
	    		if(item.getInitialFeeDay()== null || item.getInitialFeeDay().intValue() == 0){
		    		holder.cab_fare_first_3km.setVisibility(View.INVISIBLE);
		    		holder.cab_fare_first_3km_pipe.setVisibility(View.INVISIBLE);
		    	}else{
		    		holder.tv_cab_fare_first_3km.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getInitialFeeDay()));
		    	}
	    	}else{
				Log.d("CabTypesAdaper: ", "It is night");
	    		holder.perKm.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getPerKmCostNight()));
	    		// Mirrors the day branch using the night minimum, hire-time and initial-fee
	    		// values.
	    		if((item.getMinFareNight()== null || item.getMinFareNight().intValue() == 0)&&(item.getHireTimeFareNight() == null || item.getHireTimeFareNight().doubleValue() == 0.0)){
		    		holder.cab_fare_per_km_pipe.setVisibility(View.INVISIBLE);
		    		holder.cab_fare_min.setVisibility(View.INVISIBLE);	    			
	    		}else
	    			if(item.getHireTimeFareNight() != null && item.getHireTimeFareNight().doubleValue() != 0.0){
		    			holder.tv_cab_fare_min.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getHireTimeFareNight()));
		    			holder.tv_cab_fare_min_description.setText(R.string.per_min);
		    		}else{
				    	holder.tv_cab_fare_min.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getMinFareNight()));
				    	holder.tv_cab_fare_min_description.setText(R.string.min_fare);
	    			}
	    		if(item.getInitialFeeNight()== null || item.getInitialFeeNight().intValue() == 0){
		    		holder.cab_fare_first_3km.setVisibility(View.INVISIBLE);
		    		holder.cab_fare_first_3km_pipe.setVisibility(View.INVISIBLE);
		    	}else{
		    		holder.tv_cab_fare_first_3km.setText(item.getCurrency() + " " + DecimalFormating.getStringFormatted(item.getInitialFeeNight()));
		    	}
	    	}
	    	// For an Arabic locale with a KM unit, a dedicated translated per-km string replaces
	    	// the word "per" followed by the raw unit text.
	    	if(Locale.getDefault().getLanguage().equals("ar") && item.getSubsequentDistUnit().equalsIgnoreCase("KM"))
	    		holder.tv_cab_fare_unit.setText(getContext().getResources().getString(R.string.per_km));	    		
	    	else
	    		holder.tv_cab_fare_unit.setText(getContext().getResources().getString(R.string.per) + " " + item.getSubsequentDistUnit());
	
	    	// A minimum distance of 0 labels the initial fee as flag-down; otherwise the label
	    	// reads first, the minimum, then the unit, e.g. 3 with km gives "first 3 km", using
	    	// the translated km string under an Arabic locale.
	    	if(item.getMinimum() == 0)
	    		holder.tv_cab_first_3km.setText(R.string.flag_down);
	    	else
		    	if(Locale.getDefault().getLanguage().equals("ar") && item.getDistanceUnit().equalsIgnoreCase("KM"))
		    		holder.tv_cab_first_3km.setText(getContext().getResources().getString(R.string.first) + " " + item.getMinimum()+ " " + getContext().getResources().getString(R.string.km));	    		
		    	else
		    		holder.tv_cab_first_3km.setText(getContext().getResources().getString(R.string.first) + " " + item.getMinimum()+ " " + item.getDistanceUnit());
    	}
	}

	/**
	 * Returns the live set rather than a copy, so changes made by the caller alter which rows
	 * render as selected.
	 */
	public Collection<String> getSelectedCabTypes() {
		return selectedTypes;
	}

	public void setSelectedTypes(Collection<String> typesCollection) {
		// Copied into a new HashSet, so later changes to the caller's collection do not reach it
		// and duplicate names collapse into one.
		selectedTypes = new HashSet<String>(typesCollection);
		notifyDataSetChanged();
	}

	public boolean isAnyTypeOfTaxiSelected() {
		return !(selectedTypes.size() == 0);
	}

	/**
	 * True only when exactly one type is selected and the item at position 0 has availability 4 or
	 * lower; with no items, getItem(0) would throw.
	 */
	public boolean askUsertoSelectMoreCabs() {
		if (selectedTypes.size() == 1) {
			ApproximatedFareForType fare = getItem(0);
			if (fare.getAvailability() <= 4)
				return true;
		}
		return false;
	}

	/**
	 * Toggles one row. Selecting goes through setSelected, which also records the type.
	 * Deselecting restyles the holder, removes the type and clears the holder flag. The redraw
	 * afterwards rebinds every visible row from the updated set.
	 */
	private class SelectCabClickListener implements View.OnClickListener {

		private ViewHolder item;

		private String typeName;

		public SelectCabClickListener(ViewHolder item, String typeName) {
			super();
			this.item = item;
			this.typeName = typeName;
		}

		public void onClick(View v) {
			if (!item.isSelected) {
				setSelected(item, typeName);
			} else {
				setUnSelected(item);
				selectedTypes.remove(typeName);
				item.isSelected = false;
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Cached child views of one row plus isSelected, which belongs to the recycled view rather
	 * than to a data item.
	 */
	static class ViewHolder {
		public TextView name;
		public TextView cabModel;
		public TextView perKm;
		public TextView tv_cab_fare_unit;
		public RelativeLayout cab_fare_first_3km;
		public RelativeLayout cab_fare_first_3km_pipe;
		public TextView tv_cab_fare_first_3km;
		public TextView tv_cab_first_3km;
		public TextView tv_cab_fare_min;
		public TextView tv_cab_fare_min_description;
		public RelativeLayout cab_fare_min;
		public RelativeLayout cab_fare_per_km_pipe;
		public RelativeLayout cab_fare_per_km_layout;
		public ImageView cabImage;
		public ImageView availabilityMeter;
		public Button btnLeftSelected;
		public Button btnRightSelected;
		public RelativeLayout moreDetails;
		public LinearLayout btnBackgroundLayout;

		public ImageView btnImageSelected;

		public boolean isSelected;
		public ProgressBar progress;
	}

	/**
	 * Applies the selected styling and sets the holder flag. With multiple selection the type is
	 * added if absent; without it the set would be cleared first so only this type remains.
	 */
	public void setSelected(ViewHolder item, String typeName) {
		item.btnLeftSelected.setBackgroundResource(R.drawable.select_cab_left_en);
		item.btnLeftSelected.setText(R.string.selected_cab);
		item.btnLeftSelected.setTextColor(context.getResources().getColor(R.color.fare_menu_brown));
		item.btnImageSelected.setImageResource(R.drawable.btn_detail_check);
		item.btnRightSelected.setBackgroundResource(R.drawable.select_cab_right_empty);
		item.btnBackgroundLayout.setBackgroundResource(R.drawable.car_bg_selected);
		item.btnImageSelected.setVisibility(View.VISIBLE);

		boolean multipleCabSelectionAllowed = areMultipleCabsAllowed();
		item.isSelected = true;
		if (multipleCabSelectionAllowed && !selectedTypes.contains(typeName)) {
			selectedTypes.add(typeName);
		} else if (!multipleCabSelectionAllowed) {
			selectedTypes.clear();
			selectedTypes.add(typeName);
		}		
	}

	/**
	 * Restores only the unselected styling; the caller must also remove the type from
	 * selectedTypes and clear isSelected, as the click listener does.
	 */
	public void setUnSelected(ViewHolder item) {
		item.btnLeftSelected.setBackgroundResource(R.drawable.select_cab_left_dis);
		item.btnLeftSelected.setText(R.string.select_cab);
		item.btnLeftSelected.setTextColor(Color.WHITE);
		item.btnImageSelected.setImageResource(R.drawable.cab_selected);
		item.btnRightSelected.setBackgroundResource(R.drawable.select_cab_right_dis);
		item.btnBackgroundLayout.setBackgroundResource(R.drawable.car_bg_not_selected);
		item.btnImageSelected.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Opens the details screen for the item captured at bind time; putExtra only accepts it
	 * because ApproximatedFareForType is Serializable or Parcelable.
	 */
	private class MoreClickListener implements android.view.View.OnClickListener {

		private ApproximatedFareForType item;

		public MoreClickListener(ApproximatedFareForType items) {
			this.item = items;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, BookingCabDetailsActivity.class);
			intent.putExtra("cab_details", item);
			context.startActivity(intent);
		}

	}
}
