/*
 * Lets the user pick between two payment routes. The positive button maps to payViaCheckout, the
 * negative button to payViaPaypal, and cancelling to cancelPayment, all on the injected controller
 * named REAL_PURCHASE.
 */
package hu.belmevo.fragment.dialogs;

import android.content.DialogInterface;

import com.pocketguideapp.sdk.purchase.PurchaseController;
import com.pocketguideapp.sdk.fragment.dialogs.ConfirmationDialogFragment;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.purchase.webshop.WebshopPurchaseController;

import javax.inject.Inject;
import javax.inject.Named;

public class PaymentMethodSelectionDialog extends ConfirmationDialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    @Inject
    @Named("REAL_PURCHASE")
    PurchaseController controller;

    public PaymentMethodSelectionDialog() {
        setTitle(R.string.choose_payment_method);
        setMessage(R.string.paypal_or_google);
        setPositiveButton(R.string.pay_via_checkout);
        setNegativeButton(R.string.pay_via_paypal);
    }

    @Override
    protected void onPositiveButton() {
        // Each handler acts only when the injected controller is a WebshopPurchaseController. With
        // any other PurchaseController, pressing a button or cancelling does nothing here.
        if (controller instanceof WebshopPurchaseController) {
            ((WebshopPurchaseController)controller).payViaCheckout();
        }
    }

    @Override
    protected void onNegativeButton() {
        if (controller instanceof WebshopPurchaseController) {
            ((WebshopPurchaseController)controller).payViaPaypal();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, such as by a back press or an outside touch, is reported through
        // cancelPayment, separately from the two button choices.
        if (controller instanceof WebshopPurchaseController) {
            ((WebshopPurchaseController)controller).cancelPayment();
        }
    }
}
