/*
 * Contract through which a Mosby presenter drives the tracking screen. The presenter pushes order
 * details, status and messages, map markers for the car, the user and the start and end points
 * with or without an ETA, the driver rating, the loading state and the visibility of each action
 * button. It also asks the view to carry out actions it cannot perform itself, such as dialing,
 * sharing the trip, showing cancel reasons, closing the screen or opening emergency contacts.
 */
package com.synelia.taxiexchange.ui.tracking;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.m4b.maps.model.LatLng;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.synelia.entity.Order;
import com.synelia.entity.Reason;

import java.util.List;

public interface TrackingView extends MvpView {

  void showOrderDetails(@NonNull Order order);

  void showMessage(@NonNull String message);

  void showFinishMessage(@NonNull String title, @NonNull String message);

  void showStatus(@NonNull String status);

  void showPendingOrder(@NonNull Order order);

  /**
   * The ...WithoutTime variants take only the point, for showing a location when no time and
   * distance are supplied.
   */
  void showStartLocationEta(@NonNull LatLng startLocation, long etaTime, @NonNull String etaDistance);

  void showEndLocationEta(@NonNull LatLng endLocation, long etaTime, @NonNull String etaDistance);

  void showStartLocationWithoutTime(@NonNull LatLng startLocation);

  void showEndLocationWithoutTime(@NonNull LatLng endLocation);

  void hideStartLocationEta();

  void hideEndLocationEta();

  void showCarLocation(@NonNull LatLng location, float bearing);

  void showUserLocation(@NonNull LatLng location);

  void showDriverRating(float rating);

  void showLoading();

  void hideLoading();

  void cancelButtonVisible(boolean flag);

  void callDriverButtonVisible(boolean flag);

  void callDriverTextButtonVisible(boolean flag);

  void emergencyButtonVisible(boolean flag);

  void shareTripButtonVisible(boolean flag);

  void closeScreen();

  void openDialer(@NonNull String phoneNumber);

  void showCancelReasons(@NonNull List<Reason> reasons);

  void networkError();

  void startShareJourneyIntent(@NonNull String subject, @NonNull String message);

  void showEmergencyAlertPopup(String title,@NonNull String message);

  /**
   * Lets the presenter read the launch arguments through the view interface instead of holding a
   * Fragment reference.
   */
  @NonNull
  Bundle getArguments();

  /**
   * Interface fields are implicitly public static final, so this value is one shared constant for
   * every implementation and caller.
   */
  int REQUEST_EMERGENCY_CONTACTS = 10;

  void openEmergencyContactsActivity();
}
