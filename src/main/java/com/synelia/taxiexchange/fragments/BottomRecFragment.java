/*
 * Shows a bottom bar of cab types, each with an arrival estimate and a starting price, and passes
 * the rider's choices on. newInstance stores the selection listener, an ETA snapshot and the speed
 * factor in static fields, and registers the new fragment for ETA updates before any view exists.
 * onCreateView then builds one wheel slice per type from the serialized fare info and draws the
 * ETAs known so far. Later ETA pushes, slice taps and the ride-now button all read the same types
 * list, whose order matches the slice indexes. The static fields are shared by every instance and
 * outlive it.
 */
package com.synelia.taxiexchange.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.synelia.cabs.CabSelectionListener;
import com.synelia.cabs.CarIconsForTypeProvider;
import com.synelia.cabs.ETAListener;
import com.synelia.fare.ApproximatedFareForType;
import com.synelia.fare.ApproximatedFareInfo;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.BookingCabDetailsActivity;
import com.synelia.taxiexchange.cabs.CabOverlaysProvider;
import com.synelia.taxiexchange.utils.TypefaceMap;
import com.synelia.taxiexchange.widgets.DestinationBottomWidget;
import com.synelia.taxiexchange.widgets.wheel.WheelSlice;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import roboguice.fragment.RoboFragment;

public class BottomRecFragment extends RoboFragment implements DestinationBottomWidget.Listener, ETAListener {

	/**
	 * Callbacks for the host; within this class only onRideNowClicked is called, from the ride-now
	 * button.
	 */
	public interface OnFragmentButtonsClicked {
		public void onConfirmClicked();
		public void onCancelClicked();
		public void onEstimateFareClicked();
		public void onRideNowClicked(ApproximatedFareForType cabDetails);
		public void onRideLaterClicked(ApproximatedFareForType cabDetails);
	}
	
	public static final String BOTTOM_BAR_DATA = "data";
	public static final String TAG = BottomRecFragment.class.getSimpleName();
	
	@Inject CarIconsForTypeProvider carIconsForTypeProvider;
		
	/**
	 * Static, so it is shared by all instances; newInstance and setCabSelectionListener both
	 * overwrite it.
	 */
	private static CabSelectionListener cabSelectionListener;
	private DestinationBottomWidget cabstypes;
	private List<ApproximatedFareForType> types;
	private ApproximatedFareForType selected;
	private Context context;
	private boolean isAboutToPause=false;
	private static final DecimalFormat FORMATTER = new DecimalFormat("#,###");

	private boolean onewayBooking=true;
	private OnFragmentButtonsClicked listener;
	private LinearLayout bottomBarContainer;
	
	
	/**
	 * Seconds needed per 100 distance units, as used by calculateTime; 30 until newInstance
	 * replaces it.
	 */
	static int per_100m_speed=30;
	
	/**
	 * Category-to-distance map whose values calculateTime turns into minutes; null means no
	 * estimates, and each type then shows "-".
	 */
	static HashMap<String ,Float> etaMap=null;
	
	/**
	 * Static, so the last tapped slice is selected again when the bar is rebuilt; -1 means nothing
	 * has been tapped.
	 */
	private static int selectedIndex=-1;
	
	/**
	 * selectionListener must also be a CabOverlaysProvider, or the casts throw ClassCastException;
	 * the speed factor and ETA snapshot are set here, before the view is built.
	 */
	public static BottomRecFragment newInstance(ApproximatedFareInfo data, CabSelectionListener selectionListener, int per_100m_speedInput) {
		BottomRecFragment bottomBarFragment = new BottomRecFragment();
		cabSelectionListener = (CabSelectionListener) selectionListener;
		
		((CabOverlaysProvider) cabSelectionListener).setEtaListener(bottomBarFragment);
		CabOverlaysProvider cabsOverlaysProvider = (CabOverlaysProvider) cabSelectionListener;
		etaMap=cabsOverlaysProvider.getETAs();
		
		Log.d("ETA Display", "Initializing ETA");
		per_100m_speed = per_100m_speedInput;
		Bundle bundle = new Bundle();
		// The fare info travels in the arguments bundle, so it is available again if the system
		// recreates the fragment.
		bundle.putSerializable(BOTTOM_BAR_DATA, data);
		bottomBarFragment.setArguments(bundle);
		
		return bottomBarFragment;
	}
	
	public void setCabSelectionListener(CabSelectionListener cabSelectionListener) {
		BottomRecFragment.cabSelectionListener = cabSelectionListener;
	}
	
	public void setListener(OnFragmentButtonsClicked listener) {
		this.listener = listener;
	}
	
	public boolean isOnewayBooking() {
		return onewayBooking;
	}
	
	public void setOnewayBooking(boolean onewayBooking) {
		this.onewayBooking = onewayBooking;
	}
		
	@Override
	public void onPause() {
		super.onPause();
		
		isAboutToPause=true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();

		View view = inflater.inflate(R.layout.bottom_bar_destination, container, false);
		bottomBarContainer=(LinearLayout) view.findViewById(R.id.bottomBarContainer);
		// Without fare data no slices are built and types stays null, so onETAAvailable returns
		// early.
		if (getArguments() != null && getArguments().getSerializable(BOTTOM_BAR_DATA) != null) {
			ApproximatedFareInfo data = (ApproximatedFareInfo) getArguments().getSerializable(BOTTOM_BAR_DATA);
			showBottomView(data, view);
		}
		
		Button rideNow = (Button)view.findViewById(R.id.buttonRideNow);
		TypefaceMap.getInstance().setTypefaceToButton(rideNow,getActivity().getApplicationContext(), TypefaceMap.Font.NeoSansProBold);
		rideNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					// With no slice tapped yet, the first type is booked, so types must not be
					// empty here.
					if(selected == null)
					{
						selected=types.get(0);
					}
					listener.onRideNowClicked(selected);
					
				}
				
			}
		});
		
		return view;
	}

	private void showBottomView(ApproximatedFareInfo data, View view) {
		Log.d("ETA Display", "ShowBottomView");
		cabstypes = (DestinationBottomWidget) view.findViewById(R.id.cabstypes);
		types = data.getTypes();
		// Each slice gets two icons, fetched with false and true; slices follow list order, so a
		// slice index is also an index into types.
		for (ApproximatedFareForType info : types) {
			cabstypes.addMenuEntry(new WheelSlice(info.getCabModel(), info.getDisplayCategoryName(), 
					getResources().getDrawable(carIconsForTypeProvider.getWheelIconDrawableResId(info.getType(), false)),
					getResources().getDrawable(carIconsForTypeProvider.getWheelIconDrawableResId(info.getType(), true))));
			Log.e("car_info",info.getCategory()+"_"+info.getCabModel() +"_"+ info.getDisplayCategoryName() +"/"+ types.size());
		}
		// Draws the ETAs received before the widget existed, through the same path as live
		// updates.
		onETAAvailable(etaMap);
	
		// Restores the static selection from an earlier instance before the listener is attached.
		if(selectedIndex!=-1)
			cabstypes.setSelectedCabs(selectedIndex, false);
		
		cabstypes.setSliceSelectedListener(this);
		cabstypes.done();
		
	}
	@Override
	public void onSliceSelectedListener(int index, boolean previousSelect) {
		selectedIndex=index;
		if(!previousSelect)
		{
		selected = types.get(index);
		
		if (cabSelectionListener != null) {
			cabSelectionListener.onCabSelected(selected.getCategory());
		}
		}else if((previousSelect))
		{
			// a second tap on the already selected slice opens its details
			if(selected != null)
			showDetails(selected);
		}
	}
	
	public void showDetails(ApproximatedFareForType item){
	
		Intent intent=new Intent(getActivity(),BookingCabDetailsActivity.class);
		intent.putExtra("cab_details", item);
		getActivity().startActivity(intent);
		
		
	}
	
	@Override
	public void onETAAvailable(HashMap<String, Float> map) {
		
		etaMap=map;
		if (types == null) {
			return; // the view is not built yet; showBottomView shows etaMap then
		}
		String[] etaList = new String[types.size()];
		String[] prices=new String[types.size()];
		
		boolean isOneWay=isOnewayBooking();
		for (int i = 0; i < types.size(); i++) {
			if (map == null) {
				etaList[i] = "-";
			} else {
				if (map.get(types.get(i).getCategory()) != null) {
					etaList[i] = calculateTime(types.get(i).getCategory(), map, map.get(types.get(i).getCategory()));
				} else {
					// A missing category gets Long.MAX_VALUE, but calculateTime(String, ...) looks
					// the category up again and returns the no-cabs text.
					etaList[i] = calculateTime(types.get(i).getCategory(), map, Long.MAX_VALUE);
				}
			}
			
			// "#,###" drops the fraction and groups thousands, so a fee of 12500.6 shows as 12,501
			// in an English locale.
			prices[i] = types.get(i).getCurrency()+" "+FORMATTER.format(types.get(i).getInitialFeeDay());
		}	
		
		setETA(etaList, prices, isOneWay);	
	}
	
	public void setETA(String[] list,String [] prices, boolean onewayBooking)
	{
		
		
			cabstypes.setEta(list,prices, onewayBooking);
	}
	
	/**
	 * The distance argument is not read; the value comes from the map entry for type, and a
	 * missing entry gives the no-cabs text.
	 */
	private String calculateTime(String type, HashMap<String, Float> map, double distance) {
		if (map.get(type) != null) {
			return calculateTime(map.get(type));
		} else {
			// getString needs the fragment attached to an activity, so a detached fragment falls
			// back to a plain dash.
			if (isAdded() == true) {
				return getString(R.string.no_cabs);
			} else {
				return "-";
			}
		}
	}

	private String calculateTime(double distance) {
		// Example: distance 1500 at 30 per 100 gives 450 seconds, 450 / 60 is 7 whole minutes, and
		// adding 2 gives 9; anything above 60 minutes reads as no cabs.
		double time_in_seconds = distance / 100.0 * per_100m_speed;
		long time_in_mins = ((long) time_in_seconds / 60 + 2);

		if (time_in_mins > 60) {
			if (isAdded() == true) {
				return getString(R.string.no_cabs);
			} else {
				return "-";
			}
		} else {
			if (isAdded() == true) {
				return time_in_mins + " " + getString(R.string.minutes);
			} else {
				return time_in_mins + " MIN.";
			}
		}

	}

	/**
	 * Same formula as calculateTime(double), but it returns the number so that the 60-minute
	 * cutoff can be tested.
	 */
	private long calculateTimeLong(double distance) {
		double time_in_seconds = distance / 100.0 * per_100m_speed;
		long time_in_mins = ((long) time_in_seconds / 60 + 2);
		return time_in_mins;
	}
	/**
	 * Returns -1 when there is no ETA map or the category is null, 1 when the category's estimate
	 * is 60 minutes or less, and 0 otherwise, including a category missing from the map.
	 */
	public int isCabAvailableForNow(ApproximatedFareForType type) {
		
		int value=-1;
		
		if(etaMap!=null && type.getCategory()!=null)
		{
		
			if(etaMap.get(type.getCategory())!=null && calculateTimeLong(etaMap.get(type.getCategory()))<=60)
			{
				value=1;
			}else
			{
				value=0;
			}
		
		}
		
		return value;
		
	}

/**
 * Maps each category to the next tier up, e.g. economy to economy_plus; premium and unknown
 * categories give an empty string, and a null type throws NullPointerException.
 */
public String getHigherCabCategory(String type)	
{
	String higherCategory = "";

	if (type.equals("economy")) {
		higherCategory = "economy_plus";
	} else if (type.equals("economy_plus")) {
		higherCategory = "regular";
	} else if (type.equals("regular")) {
		higherCategory = "regular_plus";
	} else if (type.equals("regular_plus")) {
		higherCategory = "premium";
	}
	
	return higherCategory;
	
}
   
	@Override
	public void onDetach() {
		super.onDetach();
		
		// reset the support library's child fragment manager so a re-attached fragment does not reuse a stale one
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this,null);

		} catch (NoSuchFieldException e) {
			// Reflection failures become unchecked exceptions, so detaching fails loudly if the
			// support library in use lacks the field.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
