/*
 * Turns JSON arrays into Java lists, either through a JsonParser for object elements or as plain
 * strings. An element that fails with JSONException is logged and dropped. The result can
 * therefore be shorter than the array, and its positions need not match the array's indices.
 */
package com.synelia.entity.json;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayParser<T> {

    public List<T> getParsedArray(JSONArray array, JsonParser<T> parser) throws JSONException {
        List<T> items = new ArrayList<T>();
        // A null array yields an empty list rather than an exception.
        if (array != null){
            int size = array.length();
            for (int i = 0; i < size; i++) {
                try {
                    items.add(parser.parse(array.getJSONObject(i)));
                }catch(JSONException e){
                    Log.e("Exception in parsing JSON: ",e.getMessage());
                }
            }
        }
        return items;
    }

    /**
     * Unlike the overload above, this one does not check for null, so a null array fails at
     * length().
     */
    public ArrayList<String> getParsedArray(JSONArray array) throws JSONException {
        ArrayList<String> items = new ArrayList<String>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            try {
                items.add(array.getString(i));
            }catch(JSONException e){
                Log.e("Exception in parsing JSON: ",e.getMessage());
            }
        }
        return items;
    }
}
