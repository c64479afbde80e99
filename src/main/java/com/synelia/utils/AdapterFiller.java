/*
 * Replaces an ArrayAdapter's contents with a list's items in list order. If either argument is
 * null the call does nothing and the adapter keeps its old contents.
 */
package com.synelia.utils;

import android.util.Log;
import android.widget.ArrayAdapter;

import com.synelia.entity.Order;

import java.util.List;

public class AdapterFiller <T> {
    public void fill(ArrayAdapter<T> adp, List<T> list){
        if (list == null || adp == null) {
            return;
        }

        adp.clear();
        for (T item : list){
            adp.add(item);
        }
    }

    /**
     * Also stamps each order's english flag as 1 or 0 before adding it, so the Order objects
     * themselves change. The flag is logged for each item.
     */
    public void fillOrderAdapter(ArrayAdapter<Order> adp, List<Order> list, boolean isEnglish){
        if (list == null || adp == null) {
            return;
        }

        adp.clear();
        for (Order item : list){
            if(isEnglish) {
                item.setEnglish(1);
            } else {
                item.setEnglish(0);
            }
            adp.add(item);
            Log.i("Pending Orders: AdapterFiller: isEnglish: ", item.getEnglish()+"");
        }
    }
}
