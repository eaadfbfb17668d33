/*
 * Holds the full URL of every server call, each built as BASE_URL followed by the endpoint name,
 * used by the screens as the target of their Volley POSTs.
 */
package com.evlator.Extra;

/**
 * The shop server's endpoints. BASE_URL is the one setting: it points at the stand-in shop server
 * (stubs/server) on this machine.
 */
public class WSConstant {
    /**
     * Changing it moves every endpoint; it must end with a slash, since the names are appended
     * with no separator.
     */
    public static final String BASE_URL = "http://localhost:18089/ws/";

    /**
     * These are constant expressions, so Java copies them into each caller at compile time, and a
     * change here needs those classes rebuilt too.
     */
    public static final String Login = BASE_URL + "Login";
    public static final String Register = BASE_URL + "Register";
    public static final String ForgetPassword = BASE_URL + "ForgetPassword";
    public static final String GetCategory = BASE_URL + "GetCategory";
    public static final String GetProducts = BASE_URL + "GetProducts";
    public static final String GetSearchProduct = BASE_URL + "GetSearchProduct";
    public static final String AddToCartProduct = BASE_URL + "AddToCartProduct";
    public static final String GetCartProduct = BASE_URL + "GetCartProduct";
    public static final String RemoveCartProduct = BASE_URL + "RemoveCartProduct";
    public static final String GetUserData = BASE_URL + "GetUserData";
    public static final String UpdateProfile = BASE_URL + "UpdateProfile";
    public static final String GetUserAddress = BASE_URL + "GetUserAddress";
    public static final String AddNewAddress = BASE_URL + "AddNewAddress";
    public static final String CreateOrder = BASE_URL + "CreateOrder";
    public static final String RemoveOrder = BASE_URL + "RemoveOrder";
    public static final String GetOrder = BASE_URL + "GetOrder";
    public static final String CancelOrder = BASE_URL + "CancelOrder";
}
