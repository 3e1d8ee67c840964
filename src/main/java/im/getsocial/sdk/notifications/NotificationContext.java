/*
 * Holds one action string, passed to the constructor and written under the key action.
 */
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.json.serializer.Key;

public class NotificationContext {
    @Key("action")
    String action;

    public NotificationContext(String action) {
        this.action = action;
    }
}
