// Stand-in for the maker's billing library, a billing service. It answers unpaid: nothing is
// owned, every asked product is missing, and purchase buys nothing.
package com.telberix.billing;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SimpleBilling {

    public static class OwnedProduct {
        public String productId;
        public String orderId;
    }

    public static class BuyableProduct {
        public String productId;
        public String price;

        BuyableProduct(String productId) {
            this.productId = productId;
        }
    }

    public interface OwnedProductsListener {
        void onOwnedProducts(List<OwnedProduct> owned, List<String> ownedIds, List<BuyableProduct> missing);
    }

    public SimpleBilling(Activity activity, String licenseKey) {
    }

    public void loadOwnedPurchases(Activity activity, List<String> productIds, OwnedProductsListener listener) {
        List<BuyableProduct> missing = new ArrayList<>();
        for (String productId : productIds) {
            missing.add(new BuyableProduct(productId));
        }
        listener.onOwnedProducts(new ArrayList<>(), new ArrayList<>(), missing);
    }

    public void purchase(Activity activity, String productId) {
        Log.i("SimpleBilling", "no store here: " + productId + " is not bought");
    }
}
