/*
 * Static facade over the community remote calls. Each method names a call Communities.<name> and
 * gives Api.call either the caller's object as the whole body or a body made by Api.body from
 * alternating keys and values. Nothing is checked or stored here. Calls where only completion
 * matters take a CompletionCallback passed through Api.done; the others hand the raw answer to a
 * Callback<Object>. The failure callback goes to Api.call as given.
 */
package im.getsocial.sdk;

import im.getsocial.sdk.common.PagingQuery;
import im.getsocial.sdk.common.SimplePagingQuery;
import im.getsocial.sdk.communities.*;
import im.getsocial.sdk.internal.Api;

public final class Communities {
    /**
     * The whole PagingQuery is the body, so its limit, next cursor and nested ActivitiesQuery
     * travel together.
     */
    public static void getActivities(PagingQuery<ActivitiesQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getActivities", query, success, failure);
    }

    /**
     * Announcements use a PostActivityTarget subclass as the whole body.
     */
    public static void getAnnouncements(AnnouncementsQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getAnnouncements", query, success, failure);
    }

    /**
     * A lone id is wrapped under the id key, as getTopic and getGroup do too.
     */
    public static void getActivity(String id, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getActivity", Api.body("id", id), success, failure);
    }

    /**
     * Content and target go under separate keys of one body.
     */
    public static void postActivity(ActivityContent content, PostActivityTarget target, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.postActivity", Api.body("content", content, "target", target), success, failure);
    }

    /**
     * The id and the new content travel side by side.
     */
    public static void updateActivity(String id, ActivityContent content, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.updateActivity", Api.body("id", id, "content", content), success, failure);
    }

    /**
     * Success carries no value, only completion.
     */
    public static void removeActivities(RemoveActivitiesQuery query, CompletionCallback success, FailureCallback failure) {
        Api.call("Communities.removeActivities", query, Api.done(success), failure);
    }

    public static void getReactions(PagingQuery<ReactionsQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getReactions", query, success, failure);
    }

    /**
     * Adding and removing send the same two keys and differ only in the call name.
     */
    public static void addReaction(String reaction, String activityId, CompletionCallback success, FailureCallback failure) {
        Api.call("Communities.addReaction", Api.body("reaction", reaction, "activityId", activityId), Api.done(success), failure);
    }

    public static void removeReaction(String reaction, String activityId, CompletionCallback success, FailureCallback failure) {
        Api.call("Communities.removeReaction", Api.body("reaction", reaction, "activityId", activityId), Api.done(success), failure);
    }

    public static void getTags(TagsQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getTags", query, success, failure);
    }

    /**
     * explanation is not required here and is sent as given.
     */
    public static void reportActivity(String id, ReportingReason reason, String explanation, CompletionCallback success, FailureCallback failure) {
        Api.call("Communities.reportActivity", Api.body("id", id, "reason", reason, "explanation", explanation), Api.done(success), failure);
    }

    /**
     * addFriends, removeFriends and setFriends all send the UserIdList itself as the body.
     */
    public static void addFriends(UserIdList ids, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.addFriends", ids, success, failure);
    }

    public static void removeFriends(UserIdList ids, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.removeFriends", ids, success, failure);
    }

    public static void setFriends(UserIdList ids, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.setFriends", ids, success, failure);
    }

    /**
     * Friends of the user named in FriendsQuery, paged by the wrapper's limit and cursor.
     */
    public static void getFriends(PagingQuery<FriendsQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getFriends", query, success, failure);
    }

    /**
     * Count calls take the bare filter, not a PagingQuery, so no limit or cursor is sent; the
     * other count methods follow the same shape.
     */
    public static void getFriendsCount(FriendsQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getFriendsCount", query, success, failure);
    }

    /**
     * SimplePagingQuery carries only a limit and cursor, with no filter.
     */
    public static void getSuggestedFriends(SimplePagingQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getSuggestedFriends", query, success, failure);
    }

    /**
     * areFriends takes several ids, while isFriend below takes one UserId.
     */
    public static void areFriends(UserIdList ids, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.areFriends", ids, success, failure);
    }

    /**
     * The UserId itself is the body, without a wrapping key.
     */
    public static void isFriend(UserId id, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.isFriend", id, success, failure);
    }

    /**
     * follow and unfollow send the same FollowQuery body.
     */
    public static void follow(FollowQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.follow", query, success, failure);
    }

    public static void unfollow(FollowQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.unfollow", query, success, failure);
    }

    /**
     * Unlike follow, the user and the FollowQuery travel under the userId and query keys.
     */
    public static void isFollowing(UserId userId, FollowQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.isFollowing", Api.body("userId", userId, "query", query), success, failure);
    }

    public static void getFollowers(PagingQuery<FollowersQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getFollowers", query, success, failure);
    }

    public static void getFollowersCount(FollowersQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getFollowersCount", query, success, failure);
    }

    /**
     * Filters with UsersQuery inside a PagingQuery; the overload below takes explicit ids instead.
     */
    public static void getUsers(PagingQuery<UsersQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getUsers", query, success, failure);
    }

    /**
     * This overload calls Communities.getUsersByIds, not getUsers; a bare null first argument
     * won't compile, since both overloads accept it.
     */
    public static void getUsers(UserIdList ids, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getUsersByIds", ids, success, failure);
    }

    public static void getUser(UserId id, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getUser", id, success, failure);
    }

    public static void getUsersCount(UsersQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getUsersCount", query, success, failure);
    }

    /**
     * Topics are paged the same way, with a TopicsQuery filter.
     */
    public static void getTopics(PagingQuery<TopicsQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getTopics", query, success, failure);
    }

    public static void getTopicsCount(TopicsQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getTopicsCount", query, success, failure);
    }

    public static void getTopic(String id, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getTopic", Api.body("id", id), success, failure);
    }

    /**
     * The GroupContent is the whole body here, while updateGroup nests it under content beside the
     * id.
     */
    public static void createGroup(GroupContent content, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.createGroup", content, success, failure);
    }

    public static void updateGroup(String id, GroupContent content, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.updateGroup", Api.body("id", id, "content", content), success, failure);
    }

    /**
     * Group removal reports only completion.
     */
    public static void removeGroups(RemoveGroupsQuery query, CompletionCallback success, FailureCallback failure) {
        Api.call("Communities.removeGroups", query, Api.done(success), failure);
    }

    /**
     * Groups page through a GroupsQuery filter in the same wrapper.
     */
    public static void getGroups(PagingQuery<GroupsQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getGroups", query, success, failure);
    }

    public static void getGroupsCount(GroupsQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getGroupsCount", query, success, failure);
    }

    public static void getGroup(String id, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getGroup", Api.body("id", id), success, failure);
    }

    /**
     * Members are paged with a MembersQuery filter inside the PagingQuery.
     */
    public static void getGroupMembers(PagingQuery<MembersQuery> query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getGroupMembers", query, success, failure);
    }

    /**
     * AddGroupMembersQuery carries the group id, user list, role and member status in one body.
     */
    public static void addGroupMembers(AddGroupMembersQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.addGroupMembers", query, success, failure);
    }

    public static void updateGroupMembers(UpdateGroupMembersQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.updateGroupMembers", query, success, failure);
    }

    /**
     * Member removal reports only completion through Api.done.
     */
    public static void removeGroupMembers(RemoveGroupMembersQuery query, CompletionCallback success, FailureCallback failure) {
        Api.call("Communities.removeGroupMembers", query, Api.done(success), failure);
    }

    /**
     * groupId and userIdList are sent as two keys of one body.
     */
    public static void areGroupMembers(String groupId, UserIdList userIdList, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.areGroupMembers", Api.body("groupId", groupId, "userIdList", userIdList), success, failure);
    }

    /**
     * ChatId holds an id and a userId; it goes under target beside the content.
     */
    public static void sendChatMessage(ChatMessageContent content, ChatId target, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.sendChatMessage", Api.body("content", content, "target", target), success, failure);
    }

    /**
     * ChatMessagesPagingQuery adds the chat to the limit and cursor.
     */
    public static void getChatMessages(ChatMessagesPagingQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getChatMessages", query, success, failure);
    }

    /**
     * Chats are paged by limit and cursor alone, with no filter.
     */
    public static void getChats(SimplePagingQuery query, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getChats", query, success, failure);
    }

    /**
     * The ChatId itself is the body.
     */
    public static void getChat(ChatId id, Callback<Object> success, FailureCallback failure) {
        Api.call("Communities.getChat", id, success, failure);
    }
}
