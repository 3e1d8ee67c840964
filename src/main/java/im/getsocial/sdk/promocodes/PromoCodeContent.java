/*
 * Promo code fields: code, maxClaimCount as an int that stays 0 when absent, and string data.
 */
package im.getsocial.sdk.promocodes;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class PromoCodeContent {
    @Key("code")
    String code;
    @Key("maxClaimCount")
    int maxClaimCount;
    @Key("data")
    Map<String, String> data;
}
