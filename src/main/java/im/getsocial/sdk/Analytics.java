/*
 * Sends analytics events to the backend, but only once the SDK is initialized. The boolean result
 * says whether the event was handed to Api.call, not whether the backend accepted it, because the
 * outcome is only logged.
 */
package im.getsocial.sdk;

import im.getsocial.sdk.iap.PurchaseData;
import im.getsocial.sdk.internal.Api;
import im.getsocial.sdk.internal.common.logging.InternalLogger;
import im.getsocial.sdk.internal.common.logging.LoggerFactory;
import im.getsocial.sdk.json.serializer.Getson;

import java.util.Map;

public final class Analytics {
    private static final InternalLogger log = LoggerFactory.create("Analytics");

    public static boolean trackPurchaseEvent(PurchaseData data) {
        return data != null && track("Analytics.trackPurchaseEvent", data);
    }

    public static boolean trackCustomEvent(String name, Map<String, String> data) {
        // A null or empty name returns false before any call; the data map is not checked and goes
        // into the body as given.
        return name != null && !name.isEmpty() && track("Analytics.trackCustomEvent", Api.body("name", name, "data", data));
    }

    private static boolean track(String call, Object event) {
        if (!GetSocial.isInitialized()) {
            return false;
        }
        Api.call(call, event, answer -> log.debug("Tracked: " + call), error -> log.warn(call + " failed: " + Getson.toJson(error)));
        return true;
    }
}
