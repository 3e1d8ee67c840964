/*
 * Static promo code calls: create sends the content object as the whole body, while get and claim
 * wrap the code under a code key; GetSocial.handle reuses claim for claim_promo_code actions.
 */
package im.getsocial.sdk;

import im.getsocial.sdk.internal.Api;
import im.getsocial.sdk.promocodes.PromoCodeContent;

public final class PromoCodes {
    public static void create(PromoCodeContent content, Callback<Object> success, FailureCallback failure) {
        Api.call("PromoCodes.create", content, success, failure);
    }

    public static void get(String code, Callback<Object> success, FailureCallback failure) {
        Api.call("PromoCodes.get", Api.body("code", code), success, failure);
    }

    public static void claim(String code, Callback<Object> success, FailureCallback failure) {
        Api.call("PromoCodes.claim", Api.body("code", code), success, failure);
    }
}
