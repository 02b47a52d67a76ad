/*
 * Connects billing results to the premium flag in Settings. The product list and the purchase sync
 * both check Settings.isFull, and stored premium state changes only when it is false.
 */
package com.ixvirix.app;

import android.app.Activity;

import com.telberix.billing.SimpleBilling;

import java.util.ArrayList;
import java.util.List;

public class SettingsBilling {
    public static final String PRODUCT_PREMIUM_SETTINGS = "premuim_settings";

    // Public license key of the app from the Google Play Console
    public final static String GOOGLE_BILLING_LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    public static List<String> getAllProductIds() {
        List<String> productIdList = new ArrayList<>();
        // Since isFull returns true, the list comes back empty.
        if (!Settings.isFull()) productIdList.add(PRODUCT_PREMIUM_SETTINGS);
        return productIdList;
    }

    /**
     * Linear scan by exact productId; returns on the first match and gives false for an empty
     * list.
     */
    static boolean hasPurchased(List<SimpleBilling.OwnedProduct> ownedProductList,
                                String productId) {
        for (SimpleBilling.OwnedProduct ownedProduct : ownedProductList) {
            if (!ownedProduct.productId.equals(productId)) {
                continue;
            }
            return true;
        }
        // a product was not found
        return false;
    }

    static void setPurchasesToSettings(Activity context, List<SimpleBilling.OwnedProduct> ownedProductList) {
        if (!Settings.isFull()) {
            boolean purchased = hasPurchased(ownedProductList, PRODUCT_PREMIUM_SETTINGS);
            // A missing product calls setPremium(false), which also clears the premium-only
            // settings.
            Settings.setPremium(context, purchased);
        }
    }


}
