/*
 * Builds PromoCodes from a promo-code response in which every key is optional. Each field is set
 * only when its key is present, so missing ones keep whatever PromoCodes starts with. Discounts
 * are read as doubles and narrowed to float, and an optional category object supplies cab display
 * names and category codes.
 */
package com.synelia.entity.json;

import com.synelia.entity.PromoCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeJsonParser implements JsonParser<PromoCodes> {

    @Override
    public PromoCodes parse(JSONObject json) throws JSONException {
        PromoCodes promoCodes = new PromoCodes();
        if (json.has("discount_fix")) {
            promoCodes.setFixedDiscount((float) json.getDouble("discount_fix"));
        }
        if (json.has("discount_fee")) {
            promoCodes.setFeeDiscount((float) json.getDouble("discount_fee"));
        }
        if (json.has("discount_percent")) {
            promoCodes.setPercentDiscount((float) json.getDouble("discount_percent"));
        }
        if (json.has("error")) {
            promoCodes.setErrors(json.getString("error"));
        }
        if (json.has("title")) {
            promoCodes.setTitle(json.getString("title"));
        }
        if (json.has("category")) {
            JSONObject jsonObject = json.getJSONObject("category");
            if (jsonObject.has("cab_category_types")) {
                JSONArray jsonArray = jsonObject.getJSONArray("cab_category_types");
                // The lengths serve only as initial capacity. Each list gains an entry only when
                // that element has its key, so the two lists can differ in length and need not
                // line up by index.
                ArrayList<String> cab_types = new ArrayList<String>(jsonArray.length());
                ArrayList<String> categories = new ArrayList<String>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // The cast expects every array element to be an object; any other element
                    // throws ClassCastException rather than JSONException.
                    JSONObject categoryObj = (JSONObject) jsonArray.get(i);
                    if (categoryObj.has("display_category_name")) {
                        cab_types.add(categoryObj.getString("display_category_name"));
                    }
                    if (categoryObj.has("category")) {
                        categories.add(categoryObj.getString("category"));
                    }
                }
                promoCodes.setCab_types_desc(cab_types);
                promoCodes.setCab_categories(categories);
            }
        }
        return promoCodes;
    }
}
