/*
 * Funnels in-app billing through one BillingProcessor and forwards its callbacks to a single
 * listener. setActivity must run first: it records the activity that launches purchase flows and
 * creates the processor once, only if the billing service is available. Query methods check
 * isInitialized and fall back to null, false or an empty list, while purchase, subscribe, the
 * support checks and transaction lookups use the processor directly. currentProductId remembers
 * the last product started so billing errors can name it.
 */
package com.zenvalin.magazine.managers;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zenvalin.magazine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the store's BillingProcessor, made only when billing is there; else nothing is owned.
 */
public class InAppManager implements BillingProcessor.IBillingHandler {

    /**
     * Callbacks the app receives; unlike the library's, onBillingError also carries the product
     * id.
     */
    public interface InAppPurchaseListener {
        void onProductPurchased(String productID, TransactionDetails transactionDetails);
        void onBillingError(String productID, int errorCode, Throwable error);
        void onPurchaseHistoryRestored();
    }

    private static InAppManager instance;

    /**
     * Hosts the purchase and subscribe flows, and is replaced on every setActivity call.
     */
    private Activity activity;
    private BillingProcessor billingProcessor;
    private InAppPurchaseListener listener;
    /**
     * Last id passed to purchase or subscribe, reported with the next billing error; null until
     * then.
     */
    private String currentProductId;

    public static synchronized InAppManager getInstance() {
        if (instance == null) {
            instance = new InAppManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // The processor is made only once, with the first activity seen and the billing_key
        // string; later calls only change the activity that launches flows.
        if (billingProcessor == null && isAvailable()) {
            billingProcessor = new BillingProcessor(activity, activity.getString(R.string.billing_key), this);
        }
    }

    public void setInAppPurchaseListener(InAppPurchaseListener listener) {
        this.listener = listener;
    }

    public boolean isAvailable() {
        // Checks through ApplicationManager's Context, so setContext must have run.
        return BillingProcessor.isIabServiceAvailable(ApplicationManager.getInstance().getContext());
    }

    public boolean isInitialized() {
        return billingProcessor != null && billingProcessor.isInitialized();
    }

    public boolean isOneTimePurchaseSupported() {
        return billingProcessor.isOneTimePurchaseSupported();
    }

    public boolean isSubscriptionUpdateSupported() {
        return billingProcessor.isSubscriptionUpdateSupported();
    }

    public void purchase(String productId) {
        currentProductId = productId;
        billingProcessor.purchase(activity, productId);
    }

    public void subscribe(String productId) {
        currentProductId = productId;
        billingProcessor.subscribe(activity, productId);
    }

    public SkuDetails getPurchaseSkuDetails(String productId) {
        return isInitialized() ? billingProcessor.getPurchaseListingDetails(productId) : null;
    }

    public SkuDetails getSubscriptionSkuDetails(String productId) {
        return isInitialized() ? billingProcessor.getSubscriptionListingDetails(productId) : null;
    }

    /**
     * True for either a one-time purchase or an active subscription of the id; false whenever
     * billing is not initialized.
     */
    public boolean isPurchased(String productId) {
        return isInitialized() && (billingProcessor.isPurchased(productId) || billingProcessor.isSubscribed(productId));
    }

    public boolean restorePurchases() {
        // Returns false without asking the store when billing is not ready.
        return isInitialized() && billingProcessor.loadOwnedPurchasesFromGoogle();
    }

    public List<String> getListOwnedProducts() {
        return isInitialized() ? billingProcessor.listOwnedProducts() : new ArrayList<String>();
    }

    public List<String> getListOwnedSubscriptions() {
        return isInitialized() ? billingProcessor.listOwnedSubscriptions() : new ArrayList<String>();
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return billingProcessor.getPurchaseTransactionDetails(productId);
    }

    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return billingProcessor.getSubscriptionTransactionDetails(productId);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the processor consume a purchase-flow result; false means it was not a billing
        // result or there is no processor, so the caller should handle it.
        return billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (listener != null) {
            listener.onProductPurchased(productId, details);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        if (listener != null) {
            listener.onPurchaseHistoryRestored();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The library gives only the code and error, so the product is taken from
        // currentProductId.
        if (listener != null) {
            listener.onBillingError(currentProductId, errorCode, error);
        }
    }

    @Override
    public void onBillingInitialized() {
    }
}
