/*
 * Notification content fields for Getson, with a nested Badge.
 */
package im.getsocial.sdk.notifications;

import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.json.serializer.Key;

public class NotificationContent {
    @Key("title")
    String title;
    @Key("text")
    String text;
    @Key("action")
    Action action;
    @Key("badge")
    Badge badge;

    public static class Badge {
        @Key("increase")
        int increase;
        @Key("value")
        int value;

        /**
         * Each factory fills one field and leaves the other at 0, and Getson writes both, so
         * setTo(5) gives increase 0 and value 5.
         */
        public static Badge increaseBy(int increase) {
            Badge badge = new Badge();
            badge.increase = increase;
            return badge;
        }

        public static Badge setTo(int value) {
            Badge badge = new Badge();
            badge.value = value;
            return badge;
        }
    }
}
