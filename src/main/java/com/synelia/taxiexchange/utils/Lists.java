/*
 * Builds a new list by applying mapper to each element of the input list, keeping the input order.
 */
package com.synelia.taxiexchange.utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.functions.Func1;

public class Lists {

    @NotNull
    public static  <A, B> List<B> map(@NotNull List<A> list, @NotNull Func1<A, B> mapper) {
        // The new list is sized to the input up front. An empty input gives an empty list and
        // never calls mapper.
        List<B> ret = new ArrayList<B>(list.size());
        for (A item: list) {
            ret.add(mapper.call(item));
        }
        return ret;
    }

}
