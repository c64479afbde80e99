/*
 * Gson model that groups wallet packages by currency, with a display label, a purchase domain and
 * the current balance. equals and hashCode cover all five fields and treat null as equal only to
 * null. The package list is compared element by element, in order.
 */
package com.synelia.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CurrencyGroup {

	@SerializedName("currency")
	String currency;

	@SerializedName("label")
	String label;

	@SerializedName("packages")
	List<WalletPackage> packages;

	@SerializedName("purchase_domain")
	String purchaseDomain;

	@SerializedName("balance")
	double balance;

	public String getCurrency() {
		return currency;
	}

	public String getLabel() {
		return label;
	}

	public List<WalletPackage> getPackages() {
		return packages;
	}

	public String getPurchaseDomain() {
		return purchaseDomain;
	}

	public double getBalance() {
		return balance;
	}

	@Override
	public boolean equals(Object o) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		CurrencyGroup that = ( CurrencyGroup ) o;

		// balance is compared with Double.compare, matching the doubleToLongBits hash so that NaN
		// and signed zero behave consistently.
		if( Double.compare( that.balance, balance ) != 0 ) return false;
		if( currency != null ? !currency.equals( that.currency ) : that.currency != null ) return false;
		if( packages != null ? !packages.equals( that.packages ) : that.packages != null ) return false;
		if( purchaseDomain != null ? !purchaseDomain.equals( that.purchaseDomain ) : that.purchaseDomain != null )
			return false;
		return label != null ? label.equals( that.label ) : that.label == null;

	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		result = currency != null ? currency.hashCode() : 0;
		// For a balance of 0.0 every bit is zero, so this step adds 0 to the hash.
		temp = Double.doubleToLongBits( balance );
		result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
		result = 31 * result + ( packages != null ? packages.hashCode() : 0 );
		result = 31 * result + ( purchaseDomain != null ? purchaseDomain.hashCode() : 0 );
		result = 31 * result + ( label != null ? label.hashCode() : 0 );
		return result;
	}
}
