/*
 * Robolectric tests of the SDK's jobs. Before each test, EngineStandIn.start gives a new activity,
 * backend process and empty heard list, and then the user is reset. Script tests run a calls file
 * through play and check what the listeners put in heard; the other tests call GetSocialJson
 * directly to check key sorting, parsing and the Getson rules by round trip.
 */
package com.unity3d.player;

import static com.unity3d.player.EngineStandIn.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import im.getsocial.sdk.communities.ActivityContent;
import im.getsocial.sdk.communities.GroupContent;
import im.getsocial.sdk.communities.PostActivityTarget;
import im.getsocial.sdk.json.GetSocialJson;
import im.getsocial.sdk.notifications.Notification;
import im.getsocial.sdk.notifications.NotificationContent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job, through the engine stand-in or straight through GetSocialJson. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Before
    public void start() throws Exception {
        EngineStandIn.start();
        // run waits for the async reply, so the reset finishes before each test body starts.
        EngineStandIn.run("async GetSocial.resetUserWithoutInit");
    }

    /** Runs each line of the calls file; "LINE => A && B" checks that the answer to LINE has A and B. */
    private static void play(String file) throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/calls", file))) {
            String[] expected = line.split(" => ");
            // String.valueOf turns a null answer into "null", so the contains checks still run.
            String answer = String.valueOf(EngineStandIn.run(expected[0]));
            for (int i = 1; i < expected.length; i++) {
                for (String part : expected[i].split(" && ")) {
                    assertTrue(line + " answered " + answer, answer.contains(part));
                }
            }
        }
    }

    @Test
    public void init() throws Exception {
        play("init.calls");
        assertEquals("[GetSocial.addOnInitializedListener ]", heard.toString());
    }

    @Test
    public void userChangedListener() throws Exception {
        play("userChangedListener.calls");
        // start clears heard, so these counts cover this test only.
        assertEquals(3, heard.size());
        assertTrue(heard.get(1).contains("{\"m\":\"a\"}"));
    }

    @Test
    public void currentUser() throws Exception {
        play("currentUser.calls");
    }

    @Test
    public void activities() throws Exception {
        play("activities.calls");
    }

    @Test
    public void friendsFollowsUsersAndTopics() throws Exception {
        play("social.calls");
    }

    @Test
    public void groupsMembersAndChats() throws Exception {
        play("groups.calls");
    }

    @Test
    public void invitesReferralsPromoCodesAndActions() throws Exception {
        play("invites.calls");
        assertTrue(heard.get(0).contains("\"referrerChannelId\":\"sms\",\"linkParams\":{\"k\":\"v\"}"));
        // Each getNextStartedActivity call removes the intent it returns, so the first assert sees
        // the opened link and the second sees the share chooser.
        assertEquals("https://x.io", shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().getDataString());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationsPushAndAnalytics() throws Exception {
        play("notifications.calls");
        assertEquals(3, heard.size());
        assertTrue(heard.get(2).endsWith("\"url\":\"x\"}}},\"context\":{\"action\":\"default\"}}"));
    }

    /** Checks what the JSON, parsed into the type, serializes to: the JSON itself unless another is expected. */
    private static void assertRoundTrip(Class<?> type, String json, String... expected) {
        // When no expected string is given, the input itself must already be in sorted key order.
        assertEquals(expected.length > 0 ? expected[0] : json, GetSocialJson.toSortedJson(GetSocialJson.parse(json, type)));
    }

    @Test
    public void jsonUtilities() throws Exception {
        JSONObject nested = new JSONObject("{\"b\":[{\"y\":1,\"x\":\"\\\"\"},[],{},\"\\n\"],\"a\":{},\"Z\\\"\":null,\"c\":true}");
        // Keys sort by plain string order, so "Z\"" comes before "a"; nested objects are sorted
        // too, while array order is kept.
        assertEquals("{\"Z\\\"\":null,\"a\":{},\"b\":[{\"x\":\"\\\"\",\"y\":1},[],{},\"\\n\"],\"c\":true}", GetSocialJson.toSortedJson(nested));
        // Unsorted toJson is expected to match org.json's own output for a JSONObject.
        assertEquals(nested.toString(), GetSocialJson.toJson(nested));
        assertNull(GetSocialJson.parse("null", PostActivityTarget.class));
    }

    @Test
    public void errorsAnswerTheFailureCallback() throws Exception {
        assertNull(GetSocialJson.callSync("Nope.nothing", "{}"));
        assertTrue(EngineStandIn.run("async Nope.nothing {}").contains("Unsupported method: Nope.nothing"));
        // With the property cleared, Api.base is null, and the expected code -1 is the one
        // ErrorMapper gives to errors that did not come from the backend.
        System.clearProperty("im.getsocial.sdk.api");
        assertTrue(EngineStandIn.run("async Communities.getTopic cats").startsWith("error {\"code\":-1"));
    }

    @Test
    public void getsonRules() {
        // isPrivate was absent yet comes back false, because primitive fields are always written.
        assertRoundTrip(GroupContent.class, "{\"permissions\":{\"COMMENT\":1,\"POST\":0}}", "{\"isPrivate\":false,\"permissions\":{\"COMMENT\":1,\"POST\":0}}");
        assertRoundTrip(PostActivityTarget.class, "{\"id\":\"7\",\"type\":3}");
        // 1500 goes in and must come out as 1500, so Date parsing has to undo toJson's division by
        // 1000.
        assertRoundTrip(Notification.class, "{\"createdAt\":1500}");
        assertRoundTrip(ActivityContent.class, "{\"attachments\":[{\"image\":\"AQID\"}]}", "{\"attachments\":[{\"image\":\"AQID\\n\"}]}");
        // With increase non-zero, value is expected back as 0; the next line shows that value is
        // kept when increase is 0.
        assertRoundTrip(NotificationContent.class, "{\"badge\":{\"increase\":2,\"value\":5}}", "{\"badge\":{\"increase\":2,\"value\":0}}");
        assertRoundTrip(NotificationContent.class, "{\"badge\":{\"increase\":0,\"value\":5}}");
    }
}
