/*
 * Wraps Google Play Billing for one-time in-app products: it connects on creation, looks up a
 * product's display price and runs a purchase, reporting back through three optional listeners.
 * The constructor posts the connection start to the main looper, so listeners set on the main
 * thread right after construction are in place before the setup answer arrives. GetProductPrice
 * uses the product details API and OrderProduct the older SKU details API, and each takes only the
 * first item returned. Purchase outcomes come back through purchasesUpdatedListener, which
 * consumes each bought item and tells orderListener.
 */
package pl.brinevel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentManager {

    /**
     * Shared by the price query, the purchase flow and consumption; built once in the constructor.
     */
    private BillingClient billingClient = null;
    /**
     * Kept so OrderProduct can open the purchase screen on it.
     */
    private Activity activity = null;
    private PriceCompleteListener priceListener = null;
    private OrderCompleteListener orderListener = null;
    private SetupCompleteListener setupListener = null;

    /**
     * Gets the store's formatted price, or "?" when the product lookup returns no product.
     */
    public interface PriceCompleteListener {
        public void OnComplete(String Price);
    }

    /**
     * Gets true once for each purchased item, and false when a purchase update carries an error
     * code or no purchase list.
     */
    public interface OrderCompleteListener {
        public void OnComplete(boolean Status);
    }

    public interface SetupCompleteListener {
        public void OnComplete();
    }


    /**
     * purchasesUpdatedListener is a field initializer, so it is already set when the builder reads
     * it here.
     */
    public PaymentManager(Activity activity) {

        this.activity = activity;

        //stworz klienta bilinga
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        //polacz z klientem bilinga
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                // Called whatever the result code is, so OnComplete means setup answered, not that
                // billing is usable.
                if(setupListener != null)
                    setupListener.OnComplete();
            }
        };

        //start after the caller has set its listeners: without Play Store the answer comes at once
        new Handler(Looper.getMainLooper()).post(() -> billingClient.startConnection(billingClientStateListener));
    }

    public void setPriceCompleteListener(PriceCompleteListener listener)
    {
        this.priceListener = listener;
    }

    public void setOrderCompleteListener(OrderCompleteListener listener)
    {
        this.orderListener = listener;
    }

    public void setSetupCompleteListener(SetupCompleteListener listener)
    {
        this.setupListener = listener;
    }

    /**
     * Asks for one INAPP product by id and answers through priceListener; an exception thrown by
     * the query call is only logged, and then no answer follows.
     */
    public void GetProductPrice(String Sku) {

        //list of products
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        //product
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(Sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        //create query params
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        QueryProductDetailsParams params = builder.setProductList(productList).build();

        try
        {
            billingClient.queryProductDetailsAsync(
                    params,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {

                            boolean IsOK = false;
                            // A null or empty list leaves IsOK false, so the listener gets "?".
                            if (productDetailsList != null && productDetailsList.size() > 0) {

                                ProductDetails details = productDetailsList.get(0);

                                if (priceListener != null) {

                                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                                    // A product without a one-time offer still counts as found, so
                                    // in that case the listener gets no call at all.
                                    if (offerDetails != null) {
                                        String sPrice = offerDetails.getFormattedPrice();
                                        priceListener.OnComplete(sPrice);
                                    }
                                }
                                IsOK = true;
                            }

                            if (IsOK == false && priceListener != null)
                                priceListener.OnComplete("?");
                        }
                    });

        }
        catch(Exception ex)
        {
            Log.i("AbakanInfo",ex.toString());
        }
    }

    /**
     * Looks up the product with the SKU API and, if found, opens the purchase screen on the stored
     * activity; the outcome arrives in purchasesUpdatedListener, not here. An empty result ends
     * without any orderListener call.
     */
    public void OrderProduct(String Sku) {

        List<String> skuList = new ArrayList<>();
        skuList.add(Sku);
        SkuDetailsParams.Builder skuParm = SkuDetailsParams.newBuilder();
        skuParm.setSkusList(skuList).setType(BillingClient.ProductType.INAPP);
        billingClient.querySkuDetailsAsync(skuParm.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        if (skuDetailsList != null && skuDetailsList.size() > 0) {

                            SkuDetails skuDetails = skuDetailsList.get(0);

                            BillingFlowParams billingFlowParams = BillingFlowParams
                                    .newBuilder().setSkuDetails(skuDetails)
                                    .build();

                            BillingResult billingResult1 = billingClient
                                    .launchBillingFlow(activity, billingFlowParams);

                            int responseCode = billingResult1.getResponseCode();
                        }
                    }
                });
    }

    /**
     * Consuming by purchase token lets the same product be bought again; it runs asynchronously,
     * after orderListener has already been told of success.
     */
    private void Consume(Purchase purchase) {

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String PurchaseToken) {
                int responseCode = billingResult.getResponseCode();
            }
        };

        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult
                , List<Purchase> purchases) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                // Several purchases give one consume and one OnComplete(true) per purchased item;
                // pending purchases get neither.
                for (Purchase purchase : purchases) {

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        Consume(purchase);

                        if (orderListener != null)
                            orderListener.OnComplete(true);
                    }
                }

            } else {

                // User cancellation and every other non-OK code land here, as does an OK result
                // with a null list.
                if (orderListener != null)
                    orderListener.OnComplete(false);
            }
        }
    };

}
