/*
 * Notification fields read by Key; createdAt is a Date, which Getson's toJson writes as whole
 * seconds.
 */
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.json.serializer.Key;

import java.util.Date;

public class Notification {
    @Key("id")
    String id;
    @Key("title")
    String title;
    @Key("text")
    String text;
    @Key("status")
    String status;
    @Key("createdAt")
    Date createdAt;
    @Key("action")
    Action action;
}
