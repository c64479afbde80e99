/*
 * Describes one entry in a list of payment choices: a type from the TYPE_ constants, display text,
 * a token and whether the entry is selected. equals and hashCode compare type, text and token but
 * not the selection flag. Toggling selection therefore keeps an entry equal to itself and gives it
 * the same hash.
 */
package com.synelia.entity;

public class PaymentMethod {

	public static final String DEF_PAY_METH_CASH = "cash";
	public static final String DEF_PAY_METH_CARD = "card";

	public static final int TYPE_CASH = 1;
	public static final int TYPE_CARD = 2;
	public static final int TYPE_BUTTON = 3;

	private int type;
	private String text;
	private String token;
	private boolean selected;


	public PaymentMethod(int type, String text, String token, boolean selected) {
		this.type = type;
		this.text = text;
		this.token = token;
		this.selected = selected;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getToken(){
		return token;
	}

	@Override
	public String toString() {
		return "PaymentMethod{" +
				"type=" + type +
				", text='" + text + '\'' +
				", token='" + token + '\'' +
				", selected=" + selected +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PaymentMethod that = (PaymentMethod) o;
		// Calls equals on this object's text and token directly, so a null text or token here
		// throws NullPointerException.
		return type == that.type && text.equals(that.text) && token.equals(that.token);
	}

	@Override
	public int hashCode() {
		int result = type;
		// Consistent with equals: uses the same three fields and throws on a null text or token.
		result = 31 * result + text.hashCode();
		result = 31 * result + token.hashCode();
		return result;
	}
}
