/*
 * Public-field form of notification content that NotificationContentConverter copies into
 * NotificationContent; it reuses the same Badge type.
 */
package im.getsocial.sdk.notifications.dto.content;

import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.json.serializer.Key;
import im.getsocial.sdk.notifications.NotificationContent;

public class NotificationContentModel {
    @Key("title")
    public String title;
    @Key("text")
    public String text;
    @Key("action")
    public Action action;
    @Key("badge")
    public NotificationContent.Badge badge;
}
