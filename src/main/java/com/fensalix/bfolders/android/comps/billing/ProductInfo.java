/*
 * Plain data holder for a product's store details and ownership flag.
 */
package com.fensalix.bfolders.android.comps.billing;

public class ProductInfo {
    public String sku;
    public String title;
    public String price;
    public String description;
    public boolean purchased;
}
