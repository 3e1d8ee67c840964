/*
 * Purchase details by Key name: product id, price as a double, and currency.
 */
package im.getsocial.sdk.iap;

import im.getsocial.sdk.json.serializer.Key;

public class PurchaseData {
    @Key("productId")
    String productId;
    @Key("price")
    double price;
    @Key("currency")
    String currency;
}
