/*
 * Bridges string-named calls with JSON parameters to the GetSocial SDK and turns the SDK's results
 * back into JSON strings. The static block registers custom serializers and deserializers with
 * Getson once, and every parse and toJson call in the class relies on them. callSync dispatches
 * calls that finish at once and returns the JSON text. callAsync dispatches calls that finish
 * later and delivers both results and errors as strings through the two callbacks it is given.
 * registerListener wires SDK listeners to a string callback, and toSortedJson produces JSON text
 * with keys in sorted order.
 */
package im.getsocial.sdk.json;

import android.graphics.Bitmap;
import android.util.Base64;

import im.getsocial.sdk.Analytics;
import im.getsocial.sdk.Callback;
import im.getsocial.sdk.Communities;
import im.getsocial.sdk.FailureCallback;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocialError;
import im.getsocial.sdk.Invites;
import im.getsocial.sdk.Notifications;
import im.getsocial.sdk.PromoCodes;
import im.getsocial.sdk.SdkStarter;
import im.getsocial.sdk.actions.Action;
import im.getsocial.sdk.common.PagingQuery;
import im.getsocial.sdk.common.SimplePagingQuery;
import im.getsocial.sdk.communities.ActivitiesQuery;
import im.getsocial.sdk.communities.ActivityContent;
import im.getsocial.sdk.communities.AddGroupMembersQuery;
import im.getsocial.sdk.communities.AnnouncementsQuery;
import im.getsocial.sdk.communities.ChatId;
import im.getsocial.sdk.communities.ChatMessageContent;
import im.getsocial.sdk.communities.ChatMessagesPagingQuery;
import im.getsocial.sdk.communities.CommunitiesAction;
import im.getsocial.sdk.communities.CommunitiesEntityType;
import im.getsocial.sdk.communities.ConflictUser;
import im.getsocial.sdk.communities.CurrentUser;
import im.getsocial.sdk.communities.FollowQuery;
import im.getsocial.sdk.communities.FollowersQuery;
import im.getsocial.sdk.communities.FriendsQuery;
import im.getsocial.sdk.communities.GroupContent;
import im.getsocial.sdk.communities.GroupsQuery;
import im.getsocial.sdk.communities.Identity;
import im.getsocial.sdk.communities.MemberStatus;
import im.getsocial.sdk.communities.MembersQuery;
import im.getsocial.sdk.communities.PostActivityTarget;
import im.getsocial.sdk.communities.ReactionsQuery;
import im.getsocial.sdk.communities.RemoveActivitiesQuery;
import im.getsocial.sdk.communities.RemoveGroupMembersQuery;
import im.getsocial.sdk.communities.RemoveGroupsQuery;
import im.getsocial.sdk.communities.ReportingReason;
import im.getsocial.sdk.communities.Role;
import im.getsocial.sdk.communities.TagsQuery;
import im.getsocial.sdk.communities.TopicsQuery;
import im.getsocial.sdk.communities.UpdateGroupMembersQuery;
import im.getsocial.sdk.communities.UserId;
import im.getsocial.sdk.communities.UserIdList;
import im.getsocial.sdk.communities.UserUpdate;
import im.getsocial.sdk.communities.UserUpdateConverter;
import im.getsocial.sdk.communities.UsersQuery;
import im.getsocial.sdk.dto.communities.user.UserUpdateModel;
import im.getsocial.sdk.iap.PurchaseData;
import im.getsocial.sdk.internal.common.errors.ErrorMapper;
import im.getsocial.sdk.internal.common.logging.InternalLogger;
import im.getsocial.sdk.internal.common.logging.LoggerFactory;
import im.getsocial.sdk.internal.imaging.BitmapCompressor;
import im.getsocial.sdk.internal.media.model.MediaSource;
import im.getsocial.sdk.internal.media.model.MediaType;
import im.getsocial.sdk.internal.unity.BitmapFactory;
import im.getsocial.sdk.invites.InviteContent;
import im.getsocial.sdk.invites.LocalizableText;
import im.getsocial.sdk.invites.ReferralData;
import im.getsocial.sdk.invites.ReferralUsersQuery;
import im.getsocial.sdk.json.serializer.Getson;
import im.getsocial.sdk.json.serializer.Key;
import im.getsocial.sdk.media.MediaAttachment;
import im.getsocial.sdk.media.MediaConverter;
import im.getsocial.sdk.notifications.Notification;
import im.getsocial.sdk.notifications.NotificationContent;
import im.getsocial.sdk.notifications.NotificationContentConverter;
import im.getsocial.sdk.notifications.NotificationContext;
import im.getsocial.sdk.notifications.NotificationsQuery;
import im.getsocial.sdk.notifications.SendNotificationTarget;
import im.getsocial.sdk.notifications.dto.content.NotificationContentModel;
import im.getsocial.sdk.promocodes.PromoCodeContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; everything is static, and the only shared state is the logger plus the
 * Getson registrations made when the class is first initialized.
 */
public class GetSocialJson {

    /**
     * Logs unknown method names, failed calls and, at debug level, every async response body.
     */
    private static final InternalLogger log = LoggerFactory.create("JSON");

    static {
        // These registrations run once, on class initialization, before any static method here can
        // run, so every parse and toJson call below already uses them. A Bitmap is written as a
        // Base64 string of its compressed bytes.
        Getson.registerCustomSerializer(Bitmap.class, GetSocialJson::serializeBitmap);

        Getson.registerCustomSerializer(MediaAttachment.class, GetSocialJson::serializeMediaAttachment);

        // Enum-like types are read from their numeric value; only CommunitiesAction also accepts
        // its name as a string.
        Getson.registerCustomDeserializer(CommunitiesAction.class, GetSocialJson::parseCommunitiesAction);
        Getson.registerCustomDeserializer(MemberStatus.class, GetSocialJson::parseMemberStatus);
        Getson.registerCustomDeserializer(Role.class, GetSocialJson::parseRole);
        Getson.registerCustomDeserializer(CommunitiesEntityType.class, GetSocialJson::parseEntityType);

        // Role and entity type are written with getValue, the same numbers the parsers above read
        // back, so they survive a round trip.
        Getson.registerCustomSerializer(Role.class, Role::getValue);
        Getson.registerCustomSerializer(CommunitiesEntityType.class, CommunitiesEntityType::getValue);

        // These deserializers call Getson.fromJson again on an internal model class and then
        // convert the model, so parsing nests through Getson.
        Getson.registerCustomDeserializer(UserUpdate.class, GetSocialJson::parseUserUpdate);
        Getson.registerCustomDeserializer(MediaSource.class, GetSocialJson::parseMediaSource);
        Getson.registerCustomDeserializer(MediaAttachment.class, GetSocialJson::parseMediaAttachment);
        Getson.registerCustomDeserializer(NotificationContent.class, GetSocialJson::parseNotificationContent);

        Getson.registerCustomSerializer(LocalizableText.class, GetSocialJson::serializeLocalizableText);

        // Dates arrive as Unix seconds, and badges as a small object that chooses between
        // increasing and setting the count.
        Getson.registerCustomDeserializer(Date.class, GetSocialJson::parseDate);
        Getson.registerCustomDeserializer(NotificationContent.Badge.class, GetSocialJson::parseBadge);
    }

    /**
     * A null bitmap stays null. Base64.DEFAULT wraps long output with line breaks, so the string
     * may contain newlines.
     */
    private static Object serializeBitmap(Bitmap bitmap) {
        return bitmap == null ? null : Base64.encodeToString(BitmapCompressor.compress(bitmap), Base64.DEFAULT);
    }

    /**
     * Returns a JSONObject with up to four keys. In org.json, putting a null value removes the
     * key, so absent URLs or content are simply left out.
     */
    private static Object serializeMediaAttachment(MediaAttachment mediaAttachment) {
        if(mediaAttachment == null) {
            return null;
        }
        JSONObject result = new JSONObject();

        try {
            result.put("imageUrl", mediaAttachment.getImageUrl());
            result.put("videoUrl", mediaAttachment.getVideoUrl());
            result.put("video", MediaConverter.getContent(mediaAttachment, MediaType.VIDEO));
            result.put("image", MediaConverter.getContent(mediaAttachment, MediaType.IMAGE));
        } catch (JSONException e) {
            log.logException(e);
        }
        return result;
    }


    /**
     * A number selects by value and a string selects by name; any other input, including null or
     * an object, yields null.
     */
    private static CommunitiesAction parseCommunitiesAction(Object obj) {
        if (obj instanceof Number) {
            return CommunitiesAction.findByValue(((Number) obj).intValue());
        } else if(obj instanceof String) {
            return CommunitiesAction.findByName((String)obj);
        }
        return null;
    }

    /**
     * Only numeric input is understood; a name string gives null, unlike parseCommunitiesAction.
     */
    private static MemberStatus parseMemberStatus(Object obj) {
        if(obj instanceof Number) {
            return MemberStatus.findByValue(((Number)obj).intValue());
        }
        return null;
    }

    private static Role parseRole(Object obj) {
        if(obj instanceof Number) {
            return Role.findByValue(((Number)obj).intValue());
        }
        return null;
    }

    private static CommunitiesEntityType parseEntityType(Object obj) {
        if(obj instanceof Number) {
            return CommunitiesEntityType.findByValue(((Number)obj).intValue());
        }
        return null;
    }

    /**
     * The value must be a JSON object, because the cast fails on anything else. It is read as
     * UserUpdateModel and then converted.
     */
    private static UserUpdate parseUserUpdate(Object obj) {
        return UserUpdateConverter.toUserUpdate(Getson.fromJson((JSONObject) obj, UserUpdateModel.class));
    }

    /**
     * Checks the keys in a fixed order: image bytes, video bytes, image URL, then video URL, and
     * the first non-null key wins. For example, {"imageUrl":"u","video":"QUJD"} yields a video
     * built from bytes, because "video" is checked before "imageUrl". isNull is true for both a
     * missing key and a JSON null, and if none of the keys are set the result is null.
     */
    private static MediaSource parseMediaSource(final Object obj) {
        if (obj == null) {
            return null;
        }
        JSONObject jsonObj = (JSONObject) obj;
        try {
            if (!jsonObj.isNull("image")) {
                return MediaSource.imageFromBytes(Base64.decode(jsonObj.getString("image"), Base64.DEFAULT));
            } else if (!jsonObj.isNull("video")) {
                return MediaSource.videoFromBytes(Base64.decode(jsonObj.getString("video"), Base64.DEFAULT));
            } else if (!jsonObj.isNull("imageUrl")) {
                return MediaSource.imageFromUrl(jsonObj.getString("imageUrl"));
            } else if (!jsonObj.isNull("videoUrl")) {
                return MediaSource.videoFromUrl(jsonObj.getString("videoUrl"));
            }
        } catch (JSONException e) {
            // Rethrows the checked JSONException unchanged and unwrapped, so callers see the
            // original exception type.
            throw sneakyThrow(e);
        }
        return null;
    }

    /**
     * Getson.fromJson with MediaSource.class goes through parseMediaSource above, so the
     * attachment follows the same key priority, and a null source gives a null attachment.
     */
    private static MediaAttachment parseMediaAttachment(final Object obj) {
        MediaSource mediaSource = Getson.fromJson((JSONObject) obj, MediaSource.class);
        if (mediaSource == null) {
            return null;
        }
        return MediaConverter.toMediaAttachment(mediaSource);
    }

    private static NotificationContent parseNotificationContent(final Object obj) {
        return NotificationContentConverter.toNotificationContent(Getson.fromJson((JSONObject) obj, NotificationContentModel.class));
    }

    /**
     * Serialized as a single string from getLocalisedString rather than as a JSON object.
     */
    private static Object serializeLocalizableText(LocalizableText localizableText) {
        return localizableText.getLocalisedString();
    }

    /**
     * Converts seconds to milliseconds: 1600000000 becomes new Date(1600000000000). A timestamp of
     * 0 and any non-numeric value, including numeric strings, give null.
     */
    private static Date parseDate(final Object obj) {
        if(!(obj instanceof Number)) {
            return null;
        }
        Number timestamp = (Number)obj;
        if(timestamp.longValue() == 0) {
            return null;
        }
        return new Date(timestamp.longValue() * 1000);
    }

    /**
     * A non-zero "increase" takes priority. For example, {"increase":2,"value":5} gives
     * increaseBy(2), while {"increase":0,"value":5} falls through to setTo(5). With neither key
     * set the result is null, and a non-numeric value makes getInt throw, which is rethrown.
     */
    private static NotificationContent.Badge parseBadge(final Object obj) {
        if (obj == null) {
            return null;
        }
        JSONObject jsonObj = (JSONObject) obj;
        try {
            if (!jsonObj.isNull("increase") && jsonObj.getInt("increase") != 0) {
                return NotificationContent.Badge.increaseBy(jsonObj.getInt("increase"));
            } else if (!jsonObj.isNull("value")) {
                return NotificationContent.Badge.setTo(jsonObj.getInt("value"));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        return null;
    }

    /**
     * Some methods take jsonParams as a plain string rather than JSON, such as setLanguage, init
     * and removeOnCurrentUserChangedListener. Each result is passed through Getson.toJson, and a
     * null JSON value is returned as a null string, not as "null". JSONExceptions from parsing
     * escape unchecked to the caller.
     */
    public static String callSync(String method, String jsonParams) {
        try {
            Object result;
            switch (method) {
                case "GetSocial.getCurrentUser":
                    result = GetSocial.getCurrentUser();
                    break;
                case "GetSocial.handleAction":
                    // The params must be a JSON object. The literal text "null" makes parse return
                    // null, and that null is passed to handle.
                    GetSocial.handle(parse(jsonParams, Action.class));
                    result = null;
                    break;
                case "GetSocial.getLanguage":
                    result = GetSocial.getLanguage();
                    break;
                case "GetSocial.isInitialized":
                    result = GetSocial.isInitialized();
                    break;
                case "GetSocial.setLanguage":
                    result = GetSocial.setLanguage(jsonParams);
                    break;
                case "GetSocial.handleOnStartUnityEvent":
                    SdkStarter.handleOnStart();
                    result = null;
                    break;
                case "GetSocial.removeOnCurrentUserChangedListener":
                    GetSocial.removeOnUserChangedListener(jsonParams);
                    result = null;
                    break;
                case "GetSocial.init":
                    GetSocial.init(jsonParams);
                    result = null;
                    break;
                case "GetSocial.isTestDevice":
                    result = GetSocial.Device.isTestDevice();
                    break;
                case "GetSocial.getDeviceId":
                    result = GetSocial.Device.getIdentifier();
                    break;
                case "Analytics.trackPurchase":
                    // Malformed params make the JSONObject constructor throw, and the catch below
                    // rethrows that exception unchecked.
                    result = Analytics.trackPurchaseEvent(Getson.fromJson(new JSONObject(jsonParams), PurchaseData.class));
                    break;
                case "Analytics.trackCustomEvent":
                    // Expects {"eventName":"...","eventData":{"k":"v"}}, read into
                    // TrackCustomEventParams.
                    TrackCustomEventParams trackCustomEventParams = Getson.fromJson(new JSONObject(jsonParams), TrackCustomEventParams.class);
                    result = Analytics.trackCustomEvent(trackCustomEventParams.eventName, trackCustomEventParams.eventData);
                    break;
                case "Notifications.registerDevice":
                    Notifications.registerDevice();
                    result = null;
                    break;
                // Answers false without calling the SDK.
                case "Invites.registerPlugin":
                    result = false;
                    break;
                // Unknown methods do not throw; they log a warning and return with a null result.
                default:
                    log.warn("Unknown method " + method + " {" + jsonParams + "}");
                    result = null;

            }
            Object json = Getson.toJson(result);
            return json == null ? null : json.toString();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Both outcomes reach the caller as strings through onSuccess: results through
     * successCallback, and errors as serialized GetSocialError JSON through failureCallback.
     * Exceptions thrown while parsing or dispatching are caught below and sent down the same
     * failure path. Exceptions the SDK raises later inside its own callbacks are not covered by
     * this catch.
     */
    public static void callAsync(final String method, final String jsonParams, Callback<String> successCallback, Callback<String> failureCallback) {
        // Adapts failureCallback to the SDK's FailureCallback type, so every SDK failure goes
        // through respondError.
        FailureCallback callback = error -> respondError(failureCallback, error);

        try {
            // Raw Callback, so any SDK result type can be passed to respond and serialized there.
            // The succeed and respond helpers below also send their markers through this callback,
            // so null, "cancel" and ConflictUser values all get serialized too.
            Callback resultCallback = o -> respond(successCallback, o);

            // Read once before the switch and used only by the CurrentUser cases. When it is null,
            // those cases do nothing, and neither callback is ever called.
            final CurrentUser currentUser = GetSocial.getCurrentUser();
            switch (method) {
                case "GetSocial.initWithIdentity":
                    GetSocial.init(parse(jsonParams, Identity.class), () -> succeedWithNull(resultCallback), callback);
                    break;
                case "CurrentUser.addIdentity":
                    if (currentUser != null) {
                        // Adding an identity can end three ways: success sends a null result, a
                        // conflict sends the ConflictUser (serialized by respond), and an error
                        // goes to the failure callback.
                        currentUser.addIdentity(parse(jsonParams, Identity.class), () -> succeedIdentityAdded(resultCallback),
                                conflictUser -> respondConflict(resultCallback, conflictUser), callback);
                    }
                    break;
                case "CurrentUser.removeIdentity":
                    if (currentUser != null) {
                        // jsonParams is the raw provider id string here, not JSON.
                        currentUser.removeIdentity(jsonParams, () -> succeedWithNull(resultCallback), callback);
                    }
                    break;
                case "CurrentUser.updateDetails":
                    if (currentUser != null) {
                        currentUser.updateDetails(parse(jsonParams, UserUpdate.class), () -> succeedWithNull(resultCallback), callback);
                    }
                    break;
                case "CurrentUser.refresh":
                    if (currentUser != null) {
                        currentUser.refresh(() -> succeedWithNull(resultCallback), callback);
                    }
                    break;
                case "GetSocial.switchUser":
                    GetSocial.switchUser(parse(jsonParams, Identity.class), () -> succeedWithNull(resultCallback), callback);
                    break;
                case "GetSocial.resetUser":
                    GetSocial.resetUser(() -> succeedWithNull(resultCallback), callback);
                    break;
                case "GetSocial.resetUserWithoutInit":
                    GetSocial.reset(() -> succeedWithNull(resultCallback), callback);
                    break;
                case "Communities.getActivities":
                    // Paging calls expect {"query":{...},"limit":n,"next":"..."}; see
                    // parsePagingQuery.
                    Communities.getActivities(parsePagingQuery(jsonParams, ActivitiesQuery.class), resultCallback, callback);
                    break;
                case "Communities.getAnnouncements":
                    Communities.getAnnouncements(parse(jsonParams, AnnouncementsQuery.class), resultCallback, callback);
                    break;
                case "Communities.getActivity":
                    // The activity id is passed as the raw params string.
                    Communities.getActivity(jsonParams, resultCallback, callback);
                    break;
                case "Communities.postActivity":
                    PostActivityParams activityParams = parse(jsonParams, PostActivityParams.class);
                    Communities.postActivity(activityParams.content, activityParams.target, resultCallback, callback);
                    break;
                case "Communities.updateActivity":
                    UpdateActivityParams updateActivityParams = parse(jsonParams, UpdateActivityParams.class);
                    Communities.updateActivity(updateActivityParams.target, updateActivityParams.content, resultCallback, callback);
                    break;
                case "Communities.removeActivities":
                    Communities.removeActivities(parse(jsonParams, RemoveActivitiesQuery.class), () -> succeedWithNull(resultCallback), callback);
                    break;
                case "Communities.getReactions":
                    Communities.getReactions(parsePagingQuery(jsonParams, ReactionsQuery.class), resultCallback, callback);
                    break;
                case "Communities.addReaction":
                    ReactionParams params = parse(jsonParams, ReactionParams.class);
                    // addReaction and removeReaction share ReactionParams, so both expect
                    // {"reaction":"...","activityId":"..."}.
                    Communities.addReaction(params.reaction, params.activityId, () -> succeedWithNull(resultCallback), callback);
                    break;
                case "Communities.removeReaction":
                    params = parse(jsonParams, ReactionParams.class);
                    Communities.removeReaction(params.reaction, params.activityId, () -> succeedWithNull(resultCallback), callback);
                    break;
                case "Communities.getTags":
                    Communities.getTags(parse(jsonParams, TagsQuery.class), resultCallback, callback);
                    break;
                case "Communities.reportActivity":
                    ReportActivityParams reportParams = parse(jsonParams, ReportActivityParams.class);
                    Communities.reportActivity(reportParams.activityId, reportParams.reason, reportParams.explanation, () -> succeedWithNull(resultCallback), callback);
                    break;
                case "Communities.addFriends":
                    Communities.addFriends(parse(jsonParams, UserIdList.class), resultCallback, callback);
                    break;
                case "Communities.removeFriends":
                    Communities.removeFriends(parse(jsonParams, UserIdList.class), resultCallback, callback);
                    break;
                case "Communities.getFriends":
                    Communities.getFriends(parsePagingQuery(jsonParams, FriendsQuery.class), resultCallback, callback);
                    break;
                case "Communities.getFriendsCount":
                    Communities.getFriendsCount(parse(jsonParams, FriendsQuery.class), resultCallback, callback);
                    break;
                case "Communities.getSuggestedFriends":
                    // Suggested friends take no query object, so the paging query is built here
                    // directly. A missing "limit" becomes 0. org.json's optString returns the text
                    // "null" for a JSON null, so a JSON null, a missing key, or the literal "null"
                    // in any letter case all end up as an empty cursor.
                    JSONObject json = new JSONObject(jsonParams);
                    final SimplePagingQuery simpleQuery = SimplePagingQuery.simple(json.optInt("limit"));
                    String next = json.optString("next", "");
                    if ("null".equalsIgnoreCase(next)) {
                        next = "";
                    }
                    simpleQuery.next(next);
                    Communities.getSuggestedFriends(simpleQuery, resultCallback, callback);
                    break;
                case "Communities.areFriends":
                    Communities.areFriends(parse(jsonParams, UserIdList.class), resultCallback, callback);
                    break;
                case "Communities.setFriends":
                    Communities.setFriends(parse(jsonParams, UserIdList.class), resultCallback, callback);
                    break;
                case "Communities.isFriend":
                    Communities.isFriend(parse(jsonParams, UserId.class), resultCallback, callback);
                    break;
                case "Communities.isFollowing":
                    IsFollowingParams isFollowingParams = parse(jsonParams, IsFollowingParams.class);
                    Communities.isFollowing(isFollowingParams.userId, isFollowingParams.query, resultCallback, callback);
                    break;
                case "Communities.getUsers":
                    Communities.getUsers(parsePagingQuery(jsonParams, UsersQuery.class), resultCallback, callback);
                    break;
                case "Communities.getUsersByIds":
                    // This is the getUsers overload that takes an id list rather than a paging
                    // query.
                    Communities.getUsers(parse(jsonParams, UserIdList.class), resultCallback, callback);
                    break;
                case "Communities.getUserById":
                    Communities.getUser(parse(jsonParams, UserId.class), resultCallback, callback);
                    break;
                case "Communities.getUsersCount":
                    Communities.getUsersCount(parse(jsonParams, UsersQuery.class), resultCallback, callback);
                    break;
                case "Communities.getTopics":
                    Communities.getTopics(parsePagingQuery(jsonParams, TopicsQuery.class), resultCallback, callback);
                    break;
                case "Communities.getTopic":
                    Communities.getTopic(jsonParams, resultCallback, callback);
                    break;
                case "Communities.getTopicsCount":
                    Communities.getTopicsCount(parse(jsonParams, TopicsQuery.class), resultCallback, callback);
                    break;
                case "Communities.follow":
                    Communities.follow(parse(jsonParams, FollowQuery.class), resultCallback, callback);
                    break;
                case "Communities.unfollow":
                    Communities.unfollow(parse(jsonParams, FollowQuery.class), resultCallback, callback);
                    break;
                case "Communities.getFollowers":
                    Communities.getFollowers(parsePagingQuery(jsonParams, FollowersQuery.class), resultCallback, callback);
                    break;
                case "Communities.getFollowersCount":
                    Communities.getFollowersCount(parse(jsonParams, FollowersQuery.class), resultCallback, callback);
                    break;
                case "Communities.createGroup":
                    Communities.createGroup(parse(jsonParams, GroupContent.class), resultCallback, callback);
                    break;
                case "Communities.updateGroup":
                    UpdateGroupParams updateGroupParams = parse(jsonParams, UpdateGroupParams.class);
                    Communities.updateGroup(updateGroupParams.groupId, updateGroupParams.content, resultCallback, callback);
                    break;
                case "Communities.removeGroups":
                    // The params are a JSON array of group ids, not an object. Any other shape
                    // throws a JSONException, which is reported through the failure callback.
                    JSONArray array = new JSONArray(jsonParams);
                    List<String> groupIds = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        groupIds.add(array.getString(i));
                    }
                    Communities.removeGroups(RemoveGroupsQuery.groups(groupIds), () -> succeedWithNull(resultCallback), callback);
                    break;
                case "Communities.getGroupMembers":
                    Communities.getGroupMembers(parsePagingQuery(jsonParams, MembersQuery.class), resultCallback, callback);
                    break;
                case "Communities.getGroups":
                    Communities.getGroups(parsePagingQuery(jsonParams, GroupsQuery.class), resultCallback, callback);
                    break;
                case "Communities.getGroupsCount":
                    Communities.getGroupsCount(parse(jsonParams, GroupsQuery.class), resultCallback, callback);
                    break;
                case "Communities.getGroup":
                    Communities.getGroup(jsonParams, resultCallback, callback);
                    break;
                case "Communities.updateGroupMembers":
                    Communities.updateGroupMembers(parse(jsonParams, UpdateGroupMembersQuery.class), resultCallback, callback);
                    break;
                case "Communities.addGroupMembers":
                    Communities.addGroupMembers(parse(jsonParams, AddGroupMembersQuery.class), resultCallback, callback);
                    break;
                case "Communities.removeGroupMembers":
                    Communities.removeGroupMembers(parse(jsonParams, RemoveGroupMembersQuery.class), () -> succeedWithNull(resultCallback), callback);
                    break;
                case "Communities.areGroupMembers":
                    AreGroupMembersParams areGroupMembersParams = parse(jsonParams, AreGroupMembersParams.class);
                    Communities.areGroupMembers(areGroupMembersParams.groupId, areGroupMembersParams.userIdList, resultCallback, callback);
                    break;
                case "Communities.sendChatMessage":
                    final SendChatMessageParams sendMessageParams = parse(jsonParams, SendChatMessageParams.class);
                    Communities.sendChatMessage(sendMessageParams.content, sendMessageParams.target, resultCallback, callback);
                    break;
                case "Communities.getChatMessages":
                    // Chat messages parse straight into ChatMessagesPagingQuery and do not use
                    // parsePagingQuery's query/limit/next layout.
                    Communities.getChatMessages(parse(jsonParams, ChatMessagesPagingQuery.class), resultCallback, callback);
                    break;
                case "Communities.getChats":
                    Communities.getChats(parse(jsonParams, SimplePagingQuery.class), resultCallback, callback);
                    break;
                case "Communities.getChat":
                    Communities.getChat(parse(jsonParams, ChatId.class), resultCallback, callback);
                    break;
                case "Invites.getAvailableChannels":
                    Invites.getAvailableChannels(resultCallback, callback);
                    break;
                case "Invites.send":
                    SendInviteParams sendInviteParams = parse(jsonParams, SendInviteParams.class);
                    // decodeImage mutates the link params in place, turning a Base64 "$image"
                    // string into a Bitmap, so it must run before the content is passed to
                    // Invites.send.
                    decodeImage(sendInviteParams.content.getLinkParams());
                    // Sending delivers a null result, and cancelling delivers the "cancel" marker,
                    // so the caller can tell the two apart.
                    Invites.send(sendInviteParams.content, sendInviteParams.channelId, () -> succeedSent(resultCallback),
                            () -> succeedCancel(resultCallback), callback);
                    break;
                case "Invites.create":
                    InviteContent inviteContent = parse(jsonParams, InviteContent.class);
                    decodeImage(inviteContent.getLinkParams());
                    Invites.create(inviteContent, resultCallback, callback);
                    break;
                case "Invites.createLink":
                    // The link params map goes through parseParams, which also turns "$image64"
                    // into a Bitmap under "$image".
                    Invites.createLink(parseParams(jsonParams), resultCallback, callback);
                    break;
                case "Invites.getReferredUsers":
                    Invites.getReferredUsers(parsePagingQuery(jsonParams, ReferralUsersQuery.class), resultCallback, callback);
                    break;
                case "Invites.getReferrerUsers":
                    Invites.getReferrerUsers(parsePagingQuery(jsonParams, ReferralUsersQuery.class), resultCallback, callback);
                    break;
                case "Invites.setReferrer":
                    SetReferrerParams setReferrerParams = parse(jsonParams, SetReferrerParams.class);
                    Invites.setReferrer(setReferrerParams.userId, setReferrerParams.eventName, setReferrerParams.customData, () -> succeedWithNull(resultCallback), callback);
                    break;
                case "PromoCodes.create":
                    PromoCodes.create(parse(jsonParams, PromoCodeContent.class), resultCallback, callback);
                    break;
                case "PromoCodes.get":
                    PromoCodes.get(jsonParams, resultCallback, callback);
                    break;
                case "PromoCodes.claim":
                    PromoCodes.claim(jsonParams, resultCallback, callback);
                    break;
                case "Notifications.get":
                    Notifications.get(parsePagingQuery(jsonParams, NotificationsQuery.class), resultCallback, callback);
                    break;
                case "Notifications.count":
                    Notifications.getCount(parse(jsonParams, NotificationsQuery.class), resultCallback, callback);
                    break;
                case "Notifications.setStatus":
                    SetNotificationStatusParams setNotificationStatusParams = parse(jsonParams, SetNotificationStatusParams.class);
                    Notifications.setStatus(setNotificationStatusParams.status, setNotificationStatusParams.notificationIds,
                            () -> succeedWithNull(resultCallback), callback);
                    break;
                case "Notifications.setEnabled":
                    // Boolean.parseBoolean is true only for "true" in any letter case; any other
                    // text, including null, disables push.
                    Notifications.setPushNotificationsEnabled(Boolean.parseBoolean(jsonParams), () -> succeedWithNull(resultCallback), callback);
                    break;
                case "Notifications.areEnabled":
                    Notifications.arePushNotificationsEnabled(resultCallback, callback);
                    break;
                case "Notifications.send":
                    SendNotificationParams sendParams = parse(jsonParams, SendNotificationParams.class);
                    Notifications.send(sendParams.content, sendParams.target, () -> succeedWithNull(resultCallback), callback);
                    break;
                default:
                    // Unlike callSync, an unknown method here is reported through the failure
                    // callback by the catch below.
                    throw new RuntimeException("Unsupported method: " + method + ", body: " + jsonParams);
            }
        } catch (Exception e) {
            // The body is left out as it may carry identity access tokens.
            log.warn("Call failed: " + method);
            // ErrorMapper turns the exception into a GetSocialError, which is serialized and sent
            // through failureCallback like an SDK failure.
            log.logException(e);
            callback.onFailure(ErrorMapper.fromException(e));
        }
    }

    /**
     * The error is serialized and sent through the failure callback's onSuccess method. Which of
     * the two callbacks it goes to is what marks the string as an error.
     */
    private static void respondError(Callback callback, GetSocialError error) {
        callback.onSuccess(Getson.toJson(error).toString());
    }

    /**
     * Logs the full response body at debug level. A null JSON value is sent as null, and in the
     * log it appears as an empty string.
     */
    private static void respond(Callback callback, Object result) {
        Object json = Getson.toJson(result);
        log.debug("JSON RESPONSE: " + (json == null ? "" : json.toString()));
        callback.onSuccess(json == null ? null : json.toString());
    }

    /**
     * Sends the same null result as succeedWithNull.
     */
    private static void succeedIdentityAdded(Callback callback) {
        callback.onSuccess(null);
    }

    /**
     * Passes the ConflictUser object itself. Given resultCallback, respond then serializes it to
     * JSON.
     */
    private static void respondConflict(Callback callback, ConflictUser conflictUser) {
        callback.onSuccess(conflictUser);
    }

    /**
     * Sends the fixed string "cancel", which respond serializes, to mark a cancelled invite.
     */
    private static void succeedCancel(Callback callback) {
        callback.onSuccess("cancel");
    }

    private static void succeedSent(Callback callback) {
        callback.onSuccess(null);
    }

    /**
     * Returns null for null or "null" input; otherwise it copies every top-level key. A "$image64"
     * key is kept as it is, and its decoded Bitmap is also added under "$image" when decoding
     * gives a non-null result. For example, {"$image64":"…","a":1} becomes
     * {"$image64":"…","$image":bitmap,"a":1}. If the input also has its own "$image" key,
     * whichever key the iterator visits last wins.
     */
    private static Map<String, Object> parseParams(String jsonParams) {
        if (jsonParams == null || jsonParams.equals("null")) {
            return null;
        }
        try {
            JSONObject extraData = new JSONObject(jsonParams);
            Map<String, Object> params = new HashMap<>();
            Iterator<String> keys = extraData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals("$image64")) {
                    Bitmap value = BitmapFactory.decodeBase64(extraData.getString(key));
                    if (value != null) {
                        params.put("$image", value);
                    }
                }
                params.put(key, extraData.get(key));
            }
            return params;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Only the current-user-changed case returns the SDK's string; every other case, including
     * unknown names, returns null. Listeners set through the Notifications and Invites setters
     * take the place of earlier ones only if the SDK setters do so.
     */
    public static String registerListener(String methodName, Callback<String> callback) {
        switch (methodName) {
            case "GetSocial.addOnInitializedListener":
                // Initialization is signalled with an empty string, not null.
                GetSocial.addOnInitializeListener(() -> succeedEmpty(callback));
                break;
            case "GetSocial.addOnCurrentUserChangedListener":
                return GetSocial.addOnCurrentUserChangedListener(currentUser -> respondCurrentUser(callback, currentUser));
            case "Notifications.setOnNotificationReceivedListener":
                Notifications.setOnNotificationReceivedListener(notification -> respondNotification(callback, notification));
                break;
            case "Notifications.setOnNotificationClickedListener":
                Notifications.setOnNotificationClickedListener((notification, context) -> respondNotificationClicked(callback, notification, context));
                break;
            case "Notifications.setOnTokenReceivedListener":
                // The push token is passed through as the plain string, without JSON encoding.
                Notifications.setOnTokenReceivedListener(callback::onSuccess);
                break;
            case "Invites.setOnReferralDataReceivedListener":
                Invites.setReferralDataListener(referralData -> respondReferralData(callback, referralData));
                break;
            default:
                log.warn("Unknown method " + methodName);
                break;
        }
        return null;
    }

    private static void succeedEmpty(Callback callback) {
        callback.onSuccess("");
    }

    private static void respondCurrentUser(Callback callback, CurrentUser currentUser) {
        callback.onSuccess(Getson.toJson(currentUser).toString());
    }

    private static void respondNotification(Callback callback, Notification notification) {
        callback.onSuccess(Getson.toJson(notification).toString());
    }

    private static void respondNotificationClicked(Callback callback, Notification notification, NotificationContext context) {
        // The notification and its context are wrapped into one object with the keys
        // "notification" and "context".
        callback.onSuccess(GetSocialJson.toJson(new NotificationEventParams(notification, context)));
    }

    private static void respondReferralData(Callback callback, ReferralData referralData) {
        // Missing referral data is sent as null, not as the text "null".
        callback.onSuccess(referralData == null ? null : Getson.toJson(referralData).toString());
    }

    private static void succeedWithNull(Callback callback) {
        callback.onSuccess(null);
    }

    public static String toJson(Object obj) {
        return Getson.toJson(obj).toString();
    }

    /**
     * The same as {@link #toJson(Object)} but with keys sorted
     */
    public static String toSortedJson(Object obj) {
        // The object must serialize to a JSONObject, because the cast throws for arrays and
        // primitives. Keys are then written recursively in sorted order, giving text that is
        // stable regardless of map order.
        JSONObject jsonObject = (JSONObject) Getson.toJson(obj);
        StringBuilder jsonString = new StringBuilder();
        appendObject(jsonObject, jsonString);
        return jsonString.toString();
    }

    /**
     * Each item is followed by a comma, and the trailing comma is removed at the end. Strings are
     * quoted and escaped with JSONObject.quote. Items that are arrays, or JSONObject.NULL, fall to
     * the last branch and are written by their own toString.
     */
    private static void appendArray(JSONArray jsonArray, StringBuilder jsonString) {
        jsonString.append("[");
        for (int i = 0; i < jsonArray.length(); i++) {
            Object item = jsonArray.opt(i);
            if (item == null) {
                jsonString.append("null");
            } else if (item instanceof JSONObject) {
                appendObject((JSONObject) item, jsonString);
            } else if (item instanceof String) {
                jsonString.append(JSONObject.quote((String) item));
            } else {
                jsonString.append(item);
            }
            jsonString.append(",");
        }
        // For an empty array the last character is "[", so nothing is removed and the output is
        // "[]".
        if (jsonString.charAt(jsonString.length() - 1) == ',') {
            jsonString.deleteCharAt(jsonString.length() - 1);
        }
        jsonString.append("]");
    }

    /**
     * Builds the object text by hand, so key order comes from the sort below rather than from the
     * JSONObject.
     */
    private static void appendObject(JSONObject jsonObject, StringBuilder jsonString) {
        jsonString.append("{");

        Iterator<String> keys = jsonObject.keys();
        List<String> sortedKeys = new ArrayList<>();

        while (keys.hasNext()) {
            String key = keys.next();
            sortedKeys.add(key);
        }

        // Natural String order compares char codes, so uppercase sorts before lowercase: "Zeta"
        // comes before "alpha".
        Collections.sort(sortedKeys);

        for (String key : sortedKeys) {
            jsonString.append(JSONObject.quote(key));
            jsonString.append(":");

            Object value = jsonObject.opt(key);
            if (value == null) {
                jsonString.append("null");
            } else if (value instanceof JSONObject) {
                appendObject((JSONObject) value, jsonString);
            } else if (value instanceof JSONArray) {
                appendArray((JSONArray) value, jsonString);
            } else if (value instanceof String) {
                jsonString.append(JSONObject.quote((String) value));
                jsonString.append(":");
            } else {
                jsonString.append(value);
            }
            if (jsonString.charAt(jsonString.length() - 1) == ':') {
                jsonString.deleteCharAt(jsonString.length() - 1);
            }
            jsonString.append(",");
        }
        // For an empty object the last character is "{", so nothing is removed and the output is
        // "{}".
        if (jsonString.charAt(jsonString.length() - 1) == ',') {
            jsonString.deleteCharAt(jsonString.length() - 1);
        }
        jsonString.append("}");
    }

    /**
     * Null or the literal "null" gives null. Any other input must be a JSON object; an array or
     * malformed text throws a JSONException, rethrown unchecked.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        if (json == null || json.equals("null")) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            return Getson.fromJson(jsonObject, clazz);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Expects {"query":{...},"limit":n,"next":c}. A missing or non-object "query" throws. A
     * missing "limit" becomes 0. A missing, JSON-null or "null" cursor becomes "". For example,
     * {"query":{},"limit":20,"next":null} gives limit 20 and next "".
     */
    private static <Q> PagingQuery<Q> parsePagingQuery(String json, Class<Q> itemClass) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Q query = Getson.fromJson(jsonObject.getJSONObject("query"), itemClass);
            PagingQuery<Q> pagingQuery = new PagingQuery<>(query);
            pagingQuery.withLimit(jsonObject.optInt("limit"));
            String next = jsonObject.optString("next", "");
            if ("null".equalsIgnoreCase(next)) {
                next = "";
            }
            pagingQuery.next(next);
            return pagingQuery;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the original throwable is thrown as it is. The
        // method never returns normally; the RuntimeException return type only lets callers write
        // "throw sneakyThrow(e)" so the compiler sees that branch end.
        throw (T) thrown;
    }

    private static class PostActivityParams {
        @Key("content")
        ActivityContent content;
        @Key("target")
        PostActivityTarget target;
    }

    /**
     * Here the target is the activity id as a string, not a PostActivityTarget.
     */
    private static class UpdateActivityParams {
        @Key("content")
        ActivityContent content;
        @Key("target")
        String target;
    }

    private static class ReactionParams {
        @Key("reaction")
        String reaction;
        @Key("activityId")
        String activityId;
    }

    private static class IsFollowingParams {
        @Key("userId")
        public UserId userId;
        @Key("query")
        public FollowQuery query;
    }

    private static class AreGroupMembersParams {
        @Key("groupId")
        String groupId;
        @Key("userIdList")
        UserIdList userIdList;
    }

    private static class UpdateGroupParams {
        @Key("groupId")
        String groupId;
        @Key("content")
        GroupContent content;
    }

    private static class ReportActivityParams {
        @Key("activityId")
        String activityId;
        @Key("reason")
        ReportingReason reason;
        @Key("explanation")
        String explanation;
    }

    private static class SendChatMessageParams {
        @Key("target")
        ChatId target;
        @Key("content")
        ChatMessageContent content;
    }

    private static class SendInviteParams {
        @Key("content")
        InviteContent content;
        @Key("channelId")
        String channelId;
    }

    private static class SendNotificationParams {
        @Key("target")
        SendNotificationTarget target;
        @Key("content")
        NotificationContent content;
    }

    /**
     * The status is passed to Notifications.setStatus as the raw string.
     */
    private static class SetNotificationStatusParams {
        @Key("notificationIds")
        List<String> notificationIds;
        @Key("status")
        String status;
    }

    private static class SetReferrerParams {
        @Key("userId")
        UserId userId;
        @Key("eventName")
        String eventName;
        @Key("customData")
        Map<String, String> customData;
    }

    /**
     * Used only for output, to wrap a clicked notification with its context, which is why it has a
     * constructor.
     */
    private static class NotificationEventParams {
        @Key("notification")
        public Notification notification;
        @Key("context")
        public NotificationContext context;

        NotificationEventParams(Notification notification, NotificationContext context) {
            this.notification = notification;
            this.context = context;
        }
    }

    private static class TrackCustomEventParams {
        @Key("eventName")
        String eventName;
        @Key("eventData")
        Map<String, String> eventData;
    }

    /**
     * Replaces "$image" only when it is a non-empty String that does not start with "http", so URL
     * values pass through unchanged. If decoding returns null, the string is left in place; if
     * decoding throws, the error is logged and the string is also kept.
     */
    private static void decodeImage(Map<String, Object> linkParams) {
        if (linkParams.containsKey("$image")) {
            Object imageObject = linkParams.get("$image");
            if (imageObject instanceof String) {
                String image = (String) imageObject;
                if (!image.startsWith("http") && image.length() > 0) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeBase64(image);
                        if (bitmap != null) {
                            linkParams.put("$image", bitmap);
                        }
                    } catch (Exception e) {
                        log.error("Failed to decode base64 encoded image: " + e.getMessage());
                    }
                }
            }
        }
    }
}
