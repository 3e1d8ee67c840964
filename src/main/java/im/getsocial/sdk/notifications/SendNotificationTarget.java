/*
 * Notification recipients given as a UserIdList under the key userIdList.
 */
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.communities.UserIdList;
import im.getsocial.sdk.json.serializer.Key;

public class SendNotificationTarget {
    @Key("userIdList")
    UserIdList userIdList;
}
