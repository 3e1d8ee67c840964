/*
 * Copies every field of a NotificationContentModel into a new NotificationContent; the action and
 * badge objects are shared, not copied.
 */
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.notifications.dto.content.NotificationContentModel;

public final class NotificationContentConverter {
    public static NotificationContent toNotificationContent(NotificationContentModel model) {
        NotificationContent content = new NotificationContent();
        content.title = model.title;
        content.text = model.text;
        content.action = model.action;
        content.badge = model.badge;
        return content;
    }
}
