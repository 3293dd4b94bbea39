package com.pocketguideapp.sdk.purchase;

import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.controller.Action;

/**
 * Buys a bundle; the action runs after a successful purchase, the failed action after a failed one.
 */
public interface PurchaseController {

    void purchase(Bundle2 bundle, Action successAction);

    void purchase(Bundle2 bundle, Action successAction, Action failedAction);
}
