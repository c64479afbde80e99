/*
 * Wraps the injected SharedPreferences with a typed getter and a typed setter for each profile,
 * card and travel setting, and each setter commits at once. Missing string keys read as "",
 * missing ints as 0 and the card/cash flag as false, except for three keys with their own
 * defaults: "PERSONAL", "CASH" and the string "false". Saved cards are kept as one string under
 * "listCard", with each id followed by ":--:". For each id there is also an id+"_name" key for its
 * display name and an id+"_s" boolean that marks the selected card. getCardList parses that
 * string, and the card methods read or rewrite it through that parser.
 */
package com.synelia.taxiexchange.activities;

import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.synelia.entity.PaymentMethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreferencesStorage {
    /**
     * Key names under which each value is stored; changing one makes values saved under the old
     * name unreachable.
     */
    public static final String PREF_COUNTRY = "country";
    public static final String PREF_PHONE = "phone";
    public static final String PREF_EMAIL = "email";
    public static final String PREF_COUNTRYCODE = "country_code";
    public static final String PREF_NAME = "name";
    public static final String PREF_HOME = "home_address";
    public static final String PREF_WORK = "work_address";
    public static final String PREF_ORDERS = "total_orders";
    public static final String PREF_RIDES = "total_rides";
    public static final String PREF_INVITEE = "total_invitee";
    public static final String PREF_CARD_OWNER_NAME= "card_owner_name";
    public static final String PREF_CARD_MM = "card_mm";
    public static final String PREF_CARD_YY = "card_yy";
    public static final String PREF_CARD_CVV = "card_cvv";
    public static final String PREF_CARD_ZIP = "card_zip";
    public static final String PREF_CARD_NUMB = "card_numb";
    public static final String PREF_PHOTO = "photo_url";
    public static final String PREF_ISCARD = "card_or_cash";
    public static final String PREF_CANCELSTATUS = "cancel_status";
    public static final String PREF_INVITECODE = "code_invitee";
    public static final String PREF_PERSONAL = "travel_personal";
    public static final String PREF_BUSINESS = "travel_business";
    public static final String PREF_CARDTOKEN = "travel_cardtoken";
    public static final String PREF_CARDNAME = "travel_cardname";
    public static final String PREF_TRAVELEMAIL = "travel_email";
    public static final String PREF_TRAVEL = "travel_profile";

    @Inject
    private SharedPreferences sharedPreferences;

    public void storePhoneNumber(String phoneNumber){
        // commit() writes synchronously and returns whether it succeeded; every setter in this
        // class ignores that result.
        sharedPreferences.edit().putString(PREF_PHONE, phoneNumber).commit();
    }

    public String getPhoneNumber(){
        return sharedPreferences.getString(PREF_PHONE, "");
    }

    public void storeCountryCode(String countryCode) {
        sharedPreferences.edit().putString(PREF_COUNTRYCODE, countryCode).commit();
    }

    public String getCountry() {
        return sharedPreferences.getString(PREF_COUNTRY, "");
    }

    public void storeCountry(String country) {
        sharedPreferences.edit().putString(PREF_COUNTRY, country).commit();
    }

    public String getCountryCode() {
        return sharedPreferences.getString(PREF_COUNTRYCODE, "");
    }

    public void storeEmailID(String email) {
        sharedPreferences.edit().putString(PREF_EMAIL, email).commit();
    }

    public String getEmailID() {
        return sharedPreferences.getString(PREF_EMAIL, "");
    }

    public String getName(){
        return sharedPreferences.getString(PREF_NAME,"");
    }

    public void storeName(String name){
        sharedPreferences.edit().putString(PREF_NAME,name).commit();
    }

    public void storeHomeAddress(String homeAddress){
        sharedPreferences.edit().putString(PREF_HOME,homeAddress).commit();
    }

    public String getHomeAddress(){
        return sharedPreferences.getString(PREF_HOME,"");
    }

    public void storeWorkAddress(String workAddress) {
        sharedPreferences.edit().putString(PREF_WORK,workAddress).commit();
    }

    public String getWorkAddress(){
        return sharedPreferences.getString(PREF_WORK,"");
    }

    public void storeTotalOrders(int orderNum){
        sharedPreferences.edit().putInt(PREF_ORDERS,orderNum).commit();
    }
    public int getTotalOrders(){
        return sharedPreferences.getInt(PREF_ORDERS,0);
    }

    public void storeTotalRides(int orderNum){
        sharedPreferences.edit().putInt(PREF_RIDES,orderNum).commit();
    }

    public int getTotalRides(){
        return sharedPreferences.getInt(PREF_RIDES,0);
    }

    public void storeTotalInvitee(int inviteNum){
        sharedPreferences.edit().putInt(PREF_INVITEE, inviteNum).commit();
    }

    public void storeInviteCode(String inviteCode){
        sharedPreferences.edit().putString(PREF_INVITECODE,inviteCode).commit();
    }

    public String getInviteCode(){
        return sharedPreferences.getString(PREF_INVITECODE,"");
    }

    public int getTotalInvitee(){
        return sharedPreferences.getInt(PREF_INVITEE, 0);
    }

    public String getCardOwnerName(){
        return sharedPreferences.getString(PREF_CARD_OWNER_NAME,"");
    }

    public void storePhotoUrl(String photoUrl){
        sharedPreferences.edit().putString(PREF_PHOTO,photoUrl).commit();
    }

    public String getPhotoUrl(){
        return sharedPreferences.getString(PREF_PHOTO,"");
    }

    public void clearData(){
        // Clears every key in these preferences, including the card list and the per-card name and
        // selection keys.
        sharedPreferences.edit().clear().commit();
    }

    //CARD method

    public String getCardNum(){
        return sharedPreferences.getString(PREF_CARD_NUMB,"");
    }

    public String getCardMM(){
        return sharedPreferences.getString(PREF_CARD_MM,"");
    }

    public String getCardYY(){
        return sharedPreferences.getString(PREF_CARD_YY,"");
    }

    public String getCardCvv(){
        return sharedPreferences.getString(PREF_CARD_CVV,"");
    }

    public String getCardZip(){
        return sharedPreferences.getString(PREF_CARD_ZIP,"");
    }

    public void storeCardOwnerName(String ow_name){
        sharedPreferences.edit().putString(PREF_CARD_OWNER_NAME,ow_name).commit();
    }

    public void storeCardCvv(String cvv){
        sharedPreferences.edit().putString(PREF_CARD_CVV,cvv).commit();
    }

    public void storeCardMM(String mm){
        sharedPreferences.edit().putString(PREF_CARD_MM,mm).commit();
    }

    public void storeCardYY(String yy){
        sharedPreferences.edit().putString(PREF_CARD_YY,yy).commit();
    }

    public void storeCardNum(String num){
        sharedPreferences.edit().putString(PREF_CARD_NUMB,num).commit();
    }

    public void storeCardZip(String zip){
        sharedPreferences.edit().putString(PREF_CARD_ZIP,zip).commit();
    }

    public Boolean isCard(){
        return sharedPreferences.getBoolean(PREF_ISCARD, false);
    }

    public void storeIsCard(boolean isCard){
        sharedPreferences.edit().putBoolean(PREF_ISCARD,isCard).commit();
    }


    public void storeTravelProfile(String travelprofile){
        sharedPreferences.edit().putString(PREF_TRAVEL,travelprofile).commit();
    }

    public String getTravelProfile(){
        // A profile that was never stored reads as "PERSONAL".
        return sharedPreferences.getString(PREF_TRAVEL,"PERSONAL");
    }

    public void storeTravelEmail(String travelEmail){
        sharedPreferences.edit().putString(PREF_TRAVELEMAIL,travelEmail).commit();
    }

    public String getTravelEmail(){
        return sharedPreferences.getString(PREF_TRAVELEMAIL,"");
    }

    public void storeTravelCardName(String travelCardName){
        sharedPreferences.edit().putString(PREF_CARDNAME,travelCardName).commit();
    }

    public String getTravelCardName(){
        // A card name that was never stored reads as "CASH".
        return sharedPreferences.getString(PREF_CARDNAME,"CASH");
    }

    public void storeTravelCardToken(String travelCardToken){
        sharedPreferences.edit().putString(PREF_CARDTOKEN,travelCardToken).commit();
    }

    public String getTravelCardToken(){
        return sharedPreferences.getString(PREF_CARDTOKEN,"");
    }

    public void storeTravelBusiness(String travelBusiness){
        sharedPreferences.edit().putString(PREF_BUSINESS,travelBusiness).commit();
    }

    public String getTravelBusiness(){
        return sharedPreferences.getString(PREF_BUSINESS,"");
    }

    public void storeTravelPersonal(String travelPersonal){
        sharedPreferences.edit().putString(PREF_PERSONAL,travelPersonal).commit();
    }

    public String getBookingCancel(){
        // The cancel status is a string, so callers compare it with "true" or "false" and not as a
        // boolean.
        return sharedPreferences.getString(PREF_CANCELSTATUS,"false");
    }

    public void storeBookingCancel(String cancelStatus){
        sharedPreferences.edit().putString(PREF_CANCELSTATUS,cancelStatus).commit();
    }

    public String getTravelPersonal(){
        return sharedPreferences.getString(PREF_PERSONAL,"");
    }

    public void deleteAllCards() {
        // Only the list string is removed; the per-card "_name" and "_s" keys stay stored.
        sharedPreferences.edit().remove("listCard").commit();
    }

    private List<String> getCardList() {
        // Example: "a:--:b:--:" splits into ["a", "b"]; an absent key gives "", which splits into
        // [""], and the filter below drops that entry, so the list is empty.
        String[] sa = sharedPreferences.getString("listCard", "").split(":--:");
        List<String> listAl = new ArrayList<String>();
        for (int i = 0; i < sa.length; i++) {
            if (!sa[i].equals(""))
                listAl.add(sa[i]);
        }
        return listAl;
    }

    /**
     * Builds one PaymentMethod per stored id in list order, using its stored name and its
     * selection flag.
     */
    public List<PaymentMethod> getCardList2() {
        List<PaymentMethod> methods = new ArrayList<PaymentMethod>();

        List<String> listAl = getCardList();
        Iterator<String> it = listAl.iterator();
        while(it.hasNext()){
            String cc = it.next();
            methods.add(new PaymentMethod(2, sharedPreferences.getString(cc+"_name", ""), cc, sharedPreferences.getBoolean(cc+"_s", false)));
        }
        return methods;
    }

    /**
     * The list is not checked for duplicates, so adding an id already present lists it twice.
     * Example: "a:--:" plus "b" is rewritten as "a:--:b:--:".
     */
    public void addCard(String card, String name) {
        List<String> listAl = getCardList();
        listAl.add(card);
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = listAl.iterator();
        while(it.hasNext()){
            sb.append(it.next()+":--:");
        }
        sharedPreferences.edit().putString("listCard", sb.toString()).commit();  
       // The name is written in a second, separate commit after the list.
       sharedPreferences.edit().putString(card+"_name", name).commit();
    }

    public void deleteCard(String card) {
        List<String> listAl = getCardList();
        // List.remove(Object) drops only the first matching entry, so a duplicated id stays listed
        // once.
        listAl.remove(card);
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = listAl.iterator();
        while (it.hasNext()) {
            sb.append(it.next() + ":--:");
        }
        sharedPreferences.edit().putString("listCard", sb.toString()).commit();
        // The id's "_s" selection flag is not removed here.
        sharedPreferences.edit().remove(card + "_name").commit();
    }

    /**
     * Sets the flag to true for the matching id and to false for every other listed id, one commit
     * each; if the id is not in the list, every card ends up unselected.
     */
    public void setSelectedCard(String card){
        Iterator<String> it = getCardList().iterator();
        while (it.hasNext()){
            String val = it.next();
            if (val.equals(card)){
                sharedPreferences.edit().putBoolean(card+"_s", true).commit();
                continue;
            }
            sharedPreferences.edit().putBoolean(val+"_s", false).commit();
        }
    }

    /**
     * Returns the first listed card whose flag is true, or null when none is. The returned
     * object's own selected argument is false even though the card is the selected one.
     */
    public PaymentMethod getSelectedCard() {
        PaymentMethod method = null;

        Iterator<String> it = getCardList().iterator();
        while(it.hasNext()){
            String cc = it.next();
            if (sharedPreferences.getBoolean(cc+"_s", false)){
                method = new PaymentMethod(2, sharedPreferences.getString(cc+"_name", ""), cc, false);
                break;
            }
        }
        return method;
   }

    public void removeNameEmail() {
        // The null check covers calls made before injection has set the preferences.
        if (sharedPreferences != null) {
            sharedPreferences.edit().remove(PREF_NAME).commit();
            sharedPreferences.edit().remove(PREF_EMAIL).commit();
        }
    }
}
