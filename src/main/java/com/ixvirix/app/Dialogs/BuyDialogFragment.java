/*
 * Shows a card for one premium product. It first uses the locally stored premium flag to choose
 * which of the owned badge, buy image, teaser and price button are visible. It then asks
 * MainActivity's billing helper for owned purchases. When that answers, setProductCard updates the
 * card for the "premuim_settings" entry in the missing-products list. Tapping the price button
 * starts that purchase and closes the dialog.
 */
package com.ixvirix.app.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvirix.app.MainActivity;
import com.ixvirix.app.R;
import com.ixvirix.app.Settings;
import com.ixvirix.app.SettingsBilling;
import com.telberix.billing.SimpleBilling;

import java.util.List;

public class BuyDialogFragment extends DialogFragment {

    public BuyDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        View dialog = activity.getLayoutInflater().inflate(R.layout.dialog_buy, null, false);

        final View imagePremiumMulti = dialog.findViewById(R.id.image_premium_multi);
        boolean hasPurchasedMulti = Settings.isPremium(getContext());
        imagePremiumMulti.setVisibility(hasPurchasedMulti ? View.VISIBLE : View.GONE);
        // The done marker follows the premium image, so the two are shown or hidden together.
        dialog.findViewById(R.id.done_multi).setVisibility(imagePremiumMulti.getVisibility());

        final View imageBuyMulti = dialog.findViewById(R.id.image_buy_multi);
        // The buy image is the inverse of the premium image.
        imageBuyMulti.setVisibility(imagePremiumMulti.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

        final TextView teaserMulti = dialog.findViewById(R.id.teaser_multi);
        teaserMulti.setText(Settings.getCurrentTeaserText(getContext()));
        teaserMulti.setVisibility(imagePremiumMulti.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

        final Button priceMulti = dialog.findViewById(R.id.price_multi);
        // The price button follows the buy image, so it appears only when the stored flag says the
        // user is not premium.
        priceMulti.setVisibility(imageBuyMulti.getVisibility());
        priceMulti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).getBilling().purchase(getActivity(), "premuim_settings");
                dismiss();
            }
        });

        ((MainActivity)getActivity()).getBilling().loadOwnedPurchases(getActivity(), SettingsBilling.getAllProductIds(),
                new SimpleBilling.OwnedProductsListener() {
                    @Override
                    public void onOwnedProducts(List<SimpleBilling.OwnedProduct> allOwnedProducts,
                                                List<String> allOwnedProductsIds,
                                                List<SimpleBilling.BuyableProduct> missingProducts) {
                        // With a null list the card keeps the state set above.
                        if (missingProducts == null)
                            return;

                        for (SimpleBilling.BuyableProduct product : missingProducts) {
                            switch (product.productId) {
                                case "premuim_settings": {
                                    // hasPurchasedMulti is the value read from Settings earlier,
                                    // not one taken from the billing result.
                                    setProductCard(allOwnedProducts, allOwnedProductsIds,
                                            product, teaserMulti, priceMulti, hasPurchasedMulti);
                                    break;
                                }
                            }
                        }
                    }
                });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.setView(dialog)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                }).create();
    }

    /**
     * Cases are checked in order. If the product id is among the owned ids, a pending notice
     * replaces the price. If the user is not premium, the price label gets the product's price. If
     * the user is premium but no order id is found, the teaser is hidden. Otherwise the order id
     * is shown. The result is true only when the teaser ends up showing a pending notice or an
     * order id.
     */
    boolean setProductCard(List<SimpleBilling.OwnedProduct> allOwnedProducts,
                                  List<String> allOwnedProductsIds,
                                  SimpleBilling.BuyableProduct product,
                                  TextView teaser, Button price,
                                  boolean hasPurchased)
    {
        if (allOwnedProductsIds.contains(product.productId)) {
            teaser.setVisibility(View.VISIBLE);
            teaser.setText(getString(R.string.pending_teaser));
            price.setVisibility(View.GONE);
            return true;
        }

        if (!hasPurchased) {
            price.setText(product.price);
            return false;
        }

        String order = getOrderId(allOwnedProducts, product.productId);
        // A null or empty order id hides the teaser.
        if (order == null || order.isEmpty()) {
            teaser.setVisibility(View.GONE);
            return false;
        }

        teaser.setVisibility(View.VISIBLE);
        teaser.setTextColor(getContext().getColor(R.color.textSubtitle));
        teaser.setText(order);
        // Lets the user select the order id text on screen.
        teaser.setTextIsSelectable(true);
        return true;
    }

    /**
     * Scans linearly and returns the order id of the first owned product with a matching id, or
     * null when none matches.
     */
    String getOrderId(List<SimpleBilling.OwnedProduct> allOwnedProducts, String productId) {
        for (SimpleBilling.OwnedProduct ownedProduct : allOwnedProducts) {
            if (ownedProduct.productId.equals(productId))
                return ownedProduct.orderId;
        }
        return null;
    }
}
