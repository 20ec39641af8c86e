/*
 * Package names used for install checks; vendingPackage is visible only inside this package.
 */
package com.miderel.fakegpslite.util;

public class PackageNames {
    static String vendingPackage = "com.android.vending";
    public static String gmsPackage = "com.google.android.gms";
}
