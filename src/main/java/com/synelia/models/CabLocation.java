/*
 * Gson model for a cab's position and classification. The "current_location" value is decoded into
 * parsedLocation, and getLocation converts it to degrees lazily and caches the result in location.
 * equals and hashCode compare through getLocation, so they trigger and then reuse that conversion.
 * All string fields and the parsed location must be present, since they are dereferenced without
 * null checks.
 */
package com.synelia.models;

import android.support.annotation.NonNull;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class CabLocation {

	@SerializedName("current_location")
	private LatLng	parsedLocation;

	@SerializedName( "display_category_name" )
	private String	categoryName;

	@SerializedName("id")
	private int		id;

	@SerializedName("classification")
	private String	classification;

	@SerializedName("cab_type")
	private String	cabType;

	@SerializedName("current_status")
	private String	currentStatus;

	@SerializedName("vector1")
	private double	vector1;

	@SerializedName("vector2")
	private double	vector2;

	@SerializedName("vector3")
	private double	vector3;

	@SerializedName("bearing")
	private float	bearing;

	@SerializedName("classification_assignment")
	private boolean isClassificationAssignment;

	/**
	 * Cache filled on the first getLocation call; it stays null until then.
	 */
	private LatLng	location;

	public int getId() {

		return id;
	}

	@NonNull
	public String getClassification() {

		return classification;
	}

	@NonNull
	public String getCabType() {

		return cabType;
	}

	@NonNull
	public LatLng getLocation() {

		// the server sends coordinates as microdegrees
		if( location == null ) {
			// For example, a parsed latitude of 25204849 becomes 25.204849. The division runs
			// once, and later calls return the cached object even if parsedLocation changes.
			location = new LatLng( parsedLocation.latitude / 1e6, parsedLocation.longitude / 1e6 );
		}
		return location;
	}

	@NonNull
	public String getCurrentStatus() {

		return currentStatus;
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

	public float getBearing() {

		return bearing;
	}

	public boolean isClassificationAssignment() {

		return isClassificationAssignment;
	}

	@NonNull
	public String getCategoryName() {

		return categoryName;
	}

	@Override
	public boolean equals( final Object o ) {

		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		final CabLocation that = ( CabLocation ) o;

		if( id != that.id ) return false;
		if( Double.compare( that.vector1, vector1 ) != 0 ) return false;
		if( Double.compare( that.vector2, vector2 ) != 0 ) return false;
		if( Double.compare( that.vector3, vector3 ) != 0 ) return false;
		// bearing is a float widened to double for both the comparison and the hash, so equality
		// matches the exact float value.
		if( Double.compare( that.bearing, bearing ) != 0 ) return false;
		if( isClassificationAssignment != that.isClassificationAssignment ) return false;
		if( !classification.equals( that.classification ) ) return false;
		if( !cabType.equals( that.cabType ) ) return false;
		// Calls getLocation on both objects, which fills their caches and throws if either
		// parsedLocation is null.
		if( !getLocation().equals( that.getLocation() ) ) return false;
		if( !currentStatus.equals( that.currentStatus ) ) return false;
		return categoryName.equals( that.categoryName );

	}

	@Override
	public int hashCode() {

		int result;
		long temp;
		result = id;
		result = 31 * result + classification.hashCode();
		result = 31 * result + cabType.hashCode();
		result = 31 * result + getLocation().hashCode();
		result = 31 * result + currentStatus.hashCode();
		temp = Double.doubleToLongBits( vector1 );
		result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( vector2 );
		result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( vector3 );
		result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
		temp = Double.doubleToLongBits( bearing );
		result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
		// The boolean contributes 1 or 0 to the chain.
		result = 31 * result + ( isClassificationAssignment ? 1 : 0 );
		result = 31 * result + categoryName.hashCode();
		return result;
	}

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder( "CabLocation{" );
		sb.append( "id=" ).append( id );
		sb.append( ", cabType='" ).append( cabType ).append( '\'' );
		sb.append( ", categoryName='" ).append( categoryName ).append( '\'' );
		// Prints the cached location field, which reads null until getLocation has been called at
		// least once.
		sb.append( ", location=" ).append( location );
		sb.append( '}' );
		return sb.toString();
	}
}
