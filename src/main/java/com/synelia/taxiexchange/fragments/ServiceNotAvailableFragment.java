package com.synelia.taxiexchange.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelia.taxiexchange.R;

/**
 * Bottom bar shown in place of the cab choice when no cab type serves the chosen route.
 */
public class ServiceNotAvailableFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_service_not_available, container, false);
	}
}
