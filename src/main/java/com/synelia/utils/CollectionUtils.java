/*
 * Static list helpers: two ways to cut a list into consecutive sublists, and a map that applies a
 * function to each element in order.
 */
package com.synelia.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public final class CollectionUtils {

    private CollectionUtils() {
        //Hide public constructor for utility class
    }

    /**
     * Sublists are subList views of the original, not copies. With size 10 and numberOfLists 3,
     * step is 10/3 = 3, giving four lists of sizes 3, 3, 3 and 1. A numberOfLists of zero throws
     * ArithmeticException, and an empty original gives an empty result.
     */
    public static <T> List<List<T>> split(List<T> original, int numberOfLists) {
        List<List<T>> list = new ArrayList<List<T>>();

        int size = original.size();

        // At least one element per sublist, otherwise the loop never advances
        int step = Math.max(1, size / numberOfLists);


        for (int i = 0; i < size; i = i + step) {
            list.add(original.subList(i, Math.min(size, i + step)));
        }

        return list;
    }

    /**
     * sizeBucket must be positive, because with zero i never advances. Size 7 with bucket 3 gives
     * sublists of sizes 3, 3 and 1.
     */
    public static <T> List<List<T>> splitBucket(List<T> original, int sizeBucket) {
        List<List<T>> list = new ArrayList<List<T>>();

        int size = original.size();

        for (int i = 0; i < size; i = i + sizeBucket) {
            list.add(original.subList(i, Math.min(size, i + sizeBucket)));
        }

        return list;
    }

    @NonNull
    public static <A, B> List<B> map(@NonNull List<A> list, @NonNull Func1<A, B> func1) {
        List<B> ret = new ArrayList<>(list.size());
        for (A a : list) {
            ret.add(func1.call(a));
        }
        return ret;
    }
}
