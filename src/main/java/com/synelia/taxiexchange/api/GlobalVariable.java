package com.synelia.taxiexchange.api;

public final class GlobalVariable {

    /**
     * Mutable process-wide statics: every reader sees the most recent write.
     */
    public static int wheelpayment = 100;
    public static String defaultpayment = "CASH";
    public static String defaultpaymentway = "cash";

    //create the utility class as final so that it can’t be subclassed
    //make the constructor private so that the class can’t be instantiated
    private GlobalVariable() {
    }


}
