/*
 * Group fields that Getson reads and writes by Key name, with permissions mapping each communities
 * action to a role.
 */
package im.getsocial.sdk.communities;

import im.getsocial.sdk.json.serializer.Key;

import java.util.Map;

public class GroupContent {
    @Key("id")
    String id;
    @Key("title")
    String title;
    @Key("description")
    String description;
    @Key("isPrivate")
    boolean isPrivate;
    @Key("permissions")
    Map<CommunitiesAction, Role> permissions;
}
