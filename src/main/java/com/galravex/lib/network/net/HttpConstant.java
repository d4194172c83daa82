/*
 * Holds the hosts and identifiers as mutable static fields that host or SDK code overwrite;
 * SDKContextHolder.init fills SDK_PACK_NAME.
 */
package com.galravex.lib.network.net;

/**
 * Hosts and identifiers that the host app sets before any request; all empty until then.
 */
public class HttpConstant {

    public static String baseURL = "";
    public static String baseURL_pay = "";
    public static String baseURL_union_pay = "";
    public static String Ali_SECURITY = "";
    public static String appraisalUrl = "";
    public static String trackUrl = "";

    public static String SDK_PACK_NAME = "";
    public static String SDK_GAME_ID = "";
    public static String SDK_CHANNEL_ID = "";
    public static String SDK_PARAMS_SIGN = "";
    public static String INVOICE_H5_URL = "";
}
