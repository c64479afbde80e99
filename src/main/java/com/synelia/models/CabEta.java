/*
 * Gson model that pairs a cab, an order and an optional ETA, each decoded from the JSON key named
 * in its annotation. Each nested class exposes read-only getters and value-based equals and
 * hashCode, so two decodings of the same payload compare equal and work as set or map keys.
 * Coordinates are kept as raw doubles and wrapped in a new LatLng on each getLocation call.
 */
package com.synelia.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class CabEta {
	@SerializedName("cab")
	private Cab cab;

	@SerializedName("order")
	private Order order;

	/**
	 * Null when the payload has no "eta"; equals and hashCode handle that case, while cab and
	 * order are dereferenced directly and must be present.
	 */
	@SerializedName("eta")
	@Nullable
	private Eta eta;

	@NonNull
	public Cab getCab() {
		return cab;
	}

	@NonNull
	public Order getOrder() {
		return order;
	}

	@Nullable
	public Eta getEta() {
		return eta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CabEta cabEta = (CabEta) o;

		return cab.equals(cabEta.cab) && order.equals(cabEta.order) && (eta != null ? eta.equals(cabEta.eta) : cabEta.eta == null);
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier chain, and a missing eta contributes 0. For example, with a
		// cab hash of 1, an order hash of 2 and no eta, the result is (31*1+2)*31+0 = 1023.
		int result = cab.hashCode();
		result = 31 * result + order.hashCode();
		result = 31 * result + (eta != null ? eta.hashCode() : 0);
		return result;
	}

	public static class Eta {
		@SerializedName("duration_text")
		private String durationText;

		@SerializedName("distance_text")
		private String distanceText;

		@SerializedName("duration")
		private double duration;

		@SerializedName("distance")
		private double distance;

		public double getDistance() {
			return distance;
		}

		public double getDuration() {
			return duration;
		}

		@NonNull
		public String getDistanceText() {
			return distanceText;
		}

		@NonNull
		public String getDurationText() {
			return durationText;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Eta eta = (Eta) o;

			// Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from
			// -0.0. This matches the bit-based hashing below and keeps equals and hashCode
			// consistent.
			if (Double.compare(eta.distance, distance) != 0) return false;
			if (Double.compare(eta.duration, duration) != 0) return false;
			// The text fields are dereferenced without null checks, so both must be present in the
			// payload.
			if (!distanceText.equals(eta.distanceText)) return false;
			return durationText.equals(eta.durationText);

		}

		@Override
		public int hashCode() {
			int result;
			long temp;
			// Folds the 64 bits of each double into an int by XOR of the high and low halves. For
			// 1.0 the bits are 0x3FF0000000000000, and the fold gives 0x3FF00000.
			temp = Double.doubleToLongBits(distance);
			result = (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(duration);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			result = 31 * result + distanceText.hashCode();
			result = 31 * result + durationText.hashCode();
			return result;
		}
	}

	public static class Order {
		@SerializedName("id")
		private int			id;

		@SerializedName("status")
		private String		status;

		@SerializedName("latitude")
		private double		latitude;

		@SerializedName("longitude")
		private double		longitude;

		public int getId() {
			return id;
		}

		@NonNull
		public String getStatus() {
			return status;
		}

		@NonNull
		public LatLng getLocation() {
			// Builds a new LatLng from the stored latitude and longitude on every call; nothing is
			// cached.
			return new LatLng(latitude, longitude);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Order order = (Order) o;

			if (id != order.id) return false;
			if (Double.compare(order.latitude, latitude) != 0) return false;
			if (Double.compare(order.longitude, longitude) != 0) return false;
			// status must be non-null, or equals throws.
			return status.equals(order.status);

		}

		@Override
		public int hashCode() {
			int result;
			long temp;
			result = id;
			result = 31 * result + status.hashCode();
			temp = Double.doubleToLongBits(latitude);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(longitude);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			return result;
		}
	}

	public static class Cab {
		@SerializedName("id")
		private int		id;

		@SerializedName("latitude")
		private double	latitude;

		@SerializedName("longitude")
		private double	longitude;
		@SerializedName("vector1")
		private double	vector1;
		@SerializedName("vector2")
		private double	vector2;
		@SerializedName("vector3")
		private double	vector3;
		@SerializedName("bearing")
		private double	bearing;

		@SerializedName("last_update_location")
		private String	lastUpdateLocation;

		public int getId() {
			return id;
		}

		public double getVector1() {
			return vector1;
		}

		public double getVector2() {
			return vector2;
		}

		public double getVector3() {
			return vector3;
		}

		public double getBearing() {
			return bearing;
		}

		@NonNull
		public String getLastUpdateLocation() {
			return lastUpdateLocation;
		}

		@NonNull
		public LatLng getLocation() {
			return new LatLng(latitude, longitude);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Cab cab = (Cab) o;

			if (id != cab.id) return false;
			if (Double.compare(cab.latitude, latitude) != 0) return false;
			if (Double.compare(cab.longitude, longitude) != 0) return false;
			if (Double.compare(cab.vector1, vector1) != 0) return false;
			if (Double.compare(cab.vector2, vector2) != 0) return false;
			if (Double.compare(cab.vector3, vector3) != 0) return false;
			if (Double.compare(cab.bearing, bearing) != 0) return false;
			// lastUpdateLocation must be non-null for equals and hashCode. Every numeric field,
			// including the three vectors and the bearing, takes part in the comparison.
			return lastUpdateLocation.equals(cab.lastUpdateLocation);

		}

		@Override
		public int hashCode() {
			int result;
			long temp;
			result = id;
			temp = Double.doubleToLongBits(latitude);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(longitude);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(vector1);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(vector2);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(vector3);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(bearing);
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			result = 31 * result + lastUpdateLocation.hashCode();
			return result;
		}
	}
}
