/*
 * Query holding one status string, written under the key status.
 */
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.json.serializer.Key;

public class NotificationsQuery {
    @Key("status")
    String status;
}
