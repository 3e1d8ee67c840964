package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the SDK's backend server, which cannot be had here: an in-memory HTTP server on
 * 127.0.0.1. The path is the SDK call's name and the body its JSON; the device's user is the one
 * bound to the X-Device header. It answers from what it was sent and from stubs/dashboard.json.
 */
public class Backend {
    private static final int TOPIC = 0, USER = 2, ACTIVITY = 3;
    private final JSONObject dashboard;
    private final HttpServer server;
    private int lastId;
    private String device;
    private String me;
    private final Map<String, JSONObject> users = new LinkedHashMap<>(), activities = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>(), identities = new HashMap<>(), accessTokens = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>(), follows = new HashMap<>();
    private final Map<String, Map<String, Set<String>>> reactions = new HashMap<>();

    public Backend() throws IOException, JSONException {
        dashboard = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/dashboard.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange http) throws IOException {
        int status = 200;
        Object answer;
        try {
            device = http.getRequestHeaders().getFirst("X-Device");
            me = devices.get(device);
            String call = http.getRequestURI().getPath().substring(1);
            check(me != null || call.startsWith("GetSocial."), 401, "No user on this device");
            answer = answer(call, (JSONObject) new JSONTokener(new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).nextValue());
        } catch (Exception e) {
            status = e instanceof Failure ? ((Failure) e).code : 400;
            answer = o("code", status, "message", e instanceof Failure ? e.getMessage() : "Bad body: " + e);
        }
        byte[] bytes = (answer instanceof String ? JSONObject.quote((String) answer) : String.valueOf(answer)).getBytes(StandardCharsets.UTF_8);
        http.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String call, JSONObject b) throws JSONException {
        switch (call) {
            case "GetSocial.init":
                check(!b.has("appId") || b.getString("appId").equals(dashboard.getString("appId")), 404, "Unknown app " + b.opt("appId"));
                return signIn(b.has("identity") ? identityUser(b.getJSONObject("identity")) : me != null ? me : newUser());
            case "GetSocial.switchUser":
                return signIn(identityUser(b));
            case "GetSocial.resetUser":
                return signIn(newUser());
            case "GetSocial.reset":
                devices.remove(device);
                return null;
            case "CurrentUser.addIdentity":
                String holder = identities.get(identityKey(b));
                if (holder != null && !holder.equals(me)) {
                    return o("conflictUser", pub(holder));
                }
                addIdentity(me, b);
                return users.get(me);
            case "CurrentUser.removeIdentity":
                Object providerUserId = users.get(me).getJSONObject("identities").remove(b.getString("providerId"));
                identities.remove(b.getString("providerId") + ":" + providerUserId);
                return users.get(me);
            case "CurrentUser.updateDetails":
                copy(b, users.get(me), "displayName", "avatarUrl", "publicProperties", "privateProperties");
                if (b.has("avatar")) {
                    users.get(me).put("avatarUrl", "data:image/png;base64," + b.getString("avatar").replace("\n", ""));
                }
                return users.get(me);
            case "CurrentUser.refresh":
                return users.get(me);
            case "Communities.postActivity": {
                JSONObject target = b.getJSONObject("target");
                JSONObject parent = entity(target.getInt("type"), target.getString("id"));
                if (target.getInt("type") == ACTIVITY) {
                    parent.put("commentsCount", parent.getInt("commentsCount") + 1);
                }
                String id = nextId();
                JSONObject content = b.getJSONObject("content");
                activities.put(id, copy(content, o("id", id, "author", pub(me), "target", target, "createdAt", now(), "reactionsCount", 0,
                        "commentsCount", 0, "tags", new JSONArray(tags(content.optString("text")))), "text", "attachments", "properties"));
                return activities.get(id);
            }
            case "Communities.getActivity":
                return entity(ACTIVITY, b.getString("id"));
            case "Communities.updateActivity": {
                JSONObject content = b.getJSONObject("content");
                return copy(content, authored(b.getString("id")), "text", "attachments", "properties")
                        .put("tags", new JSONArray(tags(content.optString("text"))));
            }
            case "Communities.removeActivities":
                strings(b.getJSONArray("ids")).forEach(this::authored);
                activities.keySet().removeAll(strings(b.getJSONArray("ids")));
                return null;
            case "Communities.getAnnouncements":
                return new JSONArray(where(list(dashboard.getJSONArray("announcements")), announcement -> at(announcement.optJSONObject("target"), b)));
            case "Communities.addReaction":
            case "Communities.removeReaction": {
                String activityId = b.getString("activityId");
                Set<String> mine = reactions(activityId).computeIfAbsent(me, k -> new TreeSet<>());
                if (call.equals("Communities.addReaction")) {
                    mine.add(b.getString("reaction"));
                } else {
                    mine.remove(b.getString("reaction"));
                }
                entity(ACTIVITY, activityId).put("reactionsCount", reactions(activityId).values().stream().mapToInt(Set::size).sum());
                return null;
            }
            case "Communities.getTags": {
                Set<String> tags = new TreeSet<>();
                activities.values().forEach(activity -> tags.addAll(tags(activity.optString("text"))));
                tags.removeIf(tag -> !tag.contains(b.optString("name")));
                return new JSONArray(tags);
            }
            case "Communities.reportActivity":
                entity(ACTIVITY, b.getString("id"));
                System.out.println("[backend] report by user " + me + ": " + b);
                return null;
            case "Communities.addFriends":
            case "Communities.removeFriends":
            case "Communities.setFriends":
                if (call.equals("Communities.setFriends")) {
                    new ArrayList<>(friends(me)).forEach(friend -> befriend(friend, false));
                }
                userIds(b).forEach(friend -> befriend(friend, !call.equals("Communities.removeFriends")));
                return friends(me).size();
            case "Communities.areFriends":
                return byId(userIds(b), friends(me)::contains);
            case "Communities.isFriend":
                return friends(me).contains(userId(b));
            case "Communities.follow":
            case "Communities.unfollow": {
                String type = b.getInt("type") + ":";
                for (String id : strings(b.getJSONArray("ids"))) {
                    entity(b.getInt("type"), id);
                    if (call.equals("Communities.follow")) {
                        follows(me).add(type + id);
                    } else {
                        follows(me).remove(type + id);
                    }
                }
                return follows(me).stream().filter(followed -> followed.startsWith(type)).count();
            }
            case "Communities.isFollowing": {
                JSONObject query = b.getJSONObject("query");
                Set<String> followed = follows(userId(b.getJSONObject("userId")));
                return byId(strings(query.getJSONArray("ids")), id -> followed.contains(query.optInt("type") + ":" + id));
            }
            case "Communities.getUser":
                return pub(userId(b));
            case "Communities.getUsersByIds":
                return byId(userIds(b), this::pub);
            case "Communities.getTopic":
                return entity(TOPIC, b.getString("id"));
            default:
                // A list call answers a page of its items, and its Count call how many there are.
                String list = call.replace("Count", "");
                List<JSONObject> items = items(list, b.has("query") ? b.getJSONObject("query") : b);
                return call.equals(list) ? page(items, b) : items.size();
        }
    }

    private List<JSONObject> items(String call, JSONObject q) throws JSONException {
        switch (call) {
            case "Communities.getActivities":
                String author = q.has("author") ? userId(q.getJSONObject("author")) : null;
                return where(newest(activities.values()), activity -> (!q.has("type") || at(activity.optJSONObject("target"), q))
                        && (author == null || author.equals(activity.optJSONObject("author").optString("id")))
                        && (!q.has("tag") || tags(activity.optString("text")).contains(q.optString("tag"))));
            case "Communities.getReactions":
                List<JSONObject> reactionsOf = new ArrayList<>();
                reactions(q.getString("activityId")).forEach((user, userReactions) -> reactionsOf.add(o("user", pub(user), "reactions", new JSONArray(userReactions))));
                return reactionsOf;
            case "Communities.getFriends":
                return pubs(friends(userId(q.getJSONObject("user"))));
            case "Communities.getSuggestedFriends":
                Map<String, Integer> mutual = new LinkedHashMap<>();
                friends(me).forEach(friend -> friends(friend).stream().filter(other -> !other.equals(me) && !friends(me).contains(other))
                        .forEach(other -> mutual.merge(other, 1, Integer::sum)));
                return mutual.keySet().stream().map(other -> put(pub(other), "mutualFriendsCount", mutual.get(other))).collect(Collectors.toList());
            case "Communities.getFollowers":
                return followers(q.optInt("type") + ":" + q.optString("id"));
            case "Communities.getUsers":
                return named(pubs(users.keySet()), "displayName", q);
            case "Communities.getTopics":
                return named(topics(), "title", q);
            default:
                throw new Failure(404, "Unknown call " + call);
        }
    }

    private JSONObject signIn(String userId) {
        devices.put(device, userId);
        return o("user", users.get(userId), "testDevice", strings(dashboard.optJSONArray("testDevices")).contains(device));
    }

    /** The user of that identity, made if new; a known identity needs the same access token. */
    private String identityUser(JSONObject identity) throws JSONException {
        String userId = identities.get(identityKey(identity));
        if (userId == null) {
            userId = newUser();
            addIdentity(userId, identity);
        }
        check(accessTokens.get(identityKey(identity)).equals(identity.optString("accessToken")), 403, "Wrong access token");
        return userId;
    }

    private void addIdentity(String userId, JSONObject identity) throws JSONException {
        identities.put(identityKey(identity), userId);
        accessTokens.put(identityKey(identity), identity.optString("accessToken"));
        users.get(userId).getJSONObject("identities").put(identity.getString("providerId"), identity.getString("providerUserId"));
    }

    private static String identityKey(JSONObject identity) {
        return identity.optString("providerId") + ":" + identity.optString("providerUserId");
    }

    private String newUser() {
        String id = nextId();
        users.put(id, o("id", id, "displayName", "User " + id, "identities", new JSONObject(), "publicProperties", new JSONObject(), "privateProperties", new JSONObject()));
        return id;
    }

    private JSONObject pub(String userId) {
        return copy(entity(USER, userId), new JSONObject(), "id", "displayName", "avatarUrl", "identities", "publicProperties");
    }

    /** The user of a {"id","providerId"}: without a provider, the id is the user's own. */
    private String userId(JSONObject userId) {
        String user = userId.isNull("providerId") ? userId.optString("id") : identities.get(userId.optString("providerId") + ":" + userId.optString("id"));
        entity(USER, user);
        return user;
    }

    private List<JSONObject> pubs(Collection<String> userIds) {
        return userIds.stream().map(this::pub).collect(Collectors.toList());
    }

    private List<String> userIds(JSONObject userIdList) {
        return strings(userIdList.optJSONArray("ids")).stream().map(id -> userId(o("id", id, "providerId", userIdList.opt("providerId")))).collect(Collectors.toList());
    }

    private static JSONObject byId(List<String> ids, Function<String, Object> value) {
        JSONObject answer = new JSONObject();
        ids.forEach(id -> put(answer, id, value.apply(id)));
        return answer;
    }

    private JSONObject entity(int type, String id) {
        JSONObject entity = type == TOPIC ? topics().stream().filter(topic -> topic.optString("id").equals(id)).findFirst().orElse(null)
                : type == USER ? users.get(id) : type == ACTIVITY ? activities.get(id) : null;
        check(entity != null, 404, "Unknown id " + id);
        return entity;
    }

    private static boolean at(JSONObject target, JSONObject query) {
        return target.optInt("type") == query.optInt("type") && target.optString("id").equals(query.optString("id"));
    }

    private JSONObject authored(String id) {
        JSONObject activity = entity(ACTIVITY, id);
        check(activity.optJSONObject("author").optString("id").equals(me), 403, "Only the author may change activity " + id);
        return activity;
    }

    private Map<String, Set<String>> reactions(String activityId) {
        entity(ACTIVITY, activityId);
        return reactions.computeIfAbsent(activityId, k -> new LinkedHashMap<>());
    }

    private static List<String> tags(String text) {
        List<String> tags = new ArrayList<>();
        for (Matcher tag = Pattern.compile("#(\\w+)").matcher(text); tag.find(); ) {
            tags.add(tag.group(1));
        }
        return tags;
    }

    private Set<String> friends(String userId) {
        return friends.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Makes or ends the friendship of the device's user with that user, both ways. */
    private void befriend(String friend, boolean add) {
        if (!add) {
            friends(me).remove(friend);
            friends(friend).remove(me);
        } else if (!friend.equals(me)) {
            friends(me).add(friend);
            friends(friend).add(me);
        }
    }

    /** What the user follows, each as "type:id". */
    private Set<String> follows(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private List<JSONObject> followers(String followed) {
        return pubs(users.keySet().stream().filter(user -> follows(user).contains(followed)).collect(Collectors.toList()));
    }

    private List<JSONObject> topics() {
        List<JSONObject> topics = list(dashboard.optJSONArray("topics"));
        topics.forEach(topic -> put(topic, "followersCount", followers(TOPIC + ":" + topic.optString("id")).size()));
        return topics;
    }

    /** The items whose text under key contains the query's name; all when it has none. */
    private static List<JSONObject> named(List<JSONObject> items, String key, JSONObject query) {
        return where(items, item -> item.optString(key).toLowerCase().contains(query.optString("name").toLowerCase()));
    }

    /** A page of the items, {"entries","next"}: next is the offset of the next page, "" at the end. */
    private static JSONObject page(List<JSONObject> items, JSONObject paging) {
        int from = paging.optString("next").isEmpty() ? 0 : Integer.parseInt(paging.optString("next"));
        int to = paging.optInt("limit") > 0 ? Math.min(items.size(), from + paging.optInt("limit")) : items.size();
        return o("entries", new JSONArray(items.subList(from, to)), "next", to < items.size() ? String.valueOf(to) : "");
    }

    private static List<JSONObject> where(Collection<JSONObject> items, Predicate<JSONObject> keep) {
        return items.stream().filter(keep).collect(Collectors.toList());
    }

    private static <T> List<T> newest(Collection<T> items) {
        List<T> newest = new ArrayList<>(items);
        Collections.reverse(newest);
        return newest;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void check(boolean ok, int code, String message) {
        if (!ok) {
            throw new Failure(code, message);
        }
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                put(to, key, from.opt(key));
            }
        }
        return to;
    }

    private static JSONObject o(Object... keysAndValues) {
        return put(new JSONObject(), keysAndValues);
    }

    private static JSONObject put(JSONObject object, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
