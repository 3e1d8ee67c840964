package im.getsocial.sdk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import im.getsocial.sdk.communities.ActivityContent;
import im.getsocial.sdk.communities.GroupContent;
import im.getsocial.sdk.communities.PostActivityTarget;
import im.getsocial.sdk.notifications.Notification;
import im.getsocial.sdk.notifications.NotificationContent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetSocialJsonTest {

    @Test
    public void jsonUtilities() throws Exception {
        JSONObject nested = new JSONObject("{\"b\":[{\"y\":1,\"x\":\"s\"},[],{}],\"a\":{},\"Z\":null,\"c\":true}");
        assertEquals("{\"Z\":null,\"a\":{},\"b\":[{\"x\":\"s\",\"y\":1},[],{}],\"c\":true}", GetSocialJson.toSortedJson(nested));
        assertEquals(nested.toString(), GetSocialJson.toJson(nested));
        assertNull(GetSocialJson.parse("null", PostActivityTarget.class));
    }

    @Test
    public void errorsAnswerTheFailureCallback() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(GetSocialJson.callSync("Nope.nothing", "{}"));
        BlockingQueue<String> failures = new ArrayBlockingQueue<>(2);
        GetSocialJson.callAsync("Nope.nothing", "{}", result -> failures.add("success"), failures::add);
        assertTrue(failures.poll(5, TimeUnit.SECONDS).contains("Unsupported method: Nope.nothing"));
        System.clearProperty("im.getsocial.sdk.api");
        GetSocialJson.callAsync("Communities.getTopic", "cats", result -> failures.add("success"), failures::add);
        assertTrue(failures.poll(5, TimeUnit.SECONDS).contains("im.getsocial.sdk.api is not set"));
    }

    @Test
    public void getsonRules() throws Exception {
        String group = "{\"permissions\":{\"COMMENT\":1,\"POST\":0}}";
        assertEquals(group, GetSocialJson.toSortedJson(GetSocialJson.parse(group, GroupContent.class)).replace("\"isPrivate\":false,", ""));
        String comment = "{\"id\":\"7\",\"type\":3}";
        assertEquals(comment, GetSocialJson.toSortedJson(GetSocialJson.parse(comment, PostActivityTarget.class)));
        assertEquals(1500, new JSONObject(GetSocialJson.toJson(GetSocialJson.parse("{\"createdAt\":1500}", Notification.class))).getInt("createdAt"));

        String image = Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT);
        JSONObject attachment = new JSONObject(GetSocialJson.toJson(GetSocialJson.parse("{\"attachments\":[{\"image\":\"" + image.trim() + "\"}]}", ActivityContent.class)))
                .getJSONArray("attachments").getJSONObject(0);
        assertEquals(image, attachment.getString("image"));
        assertTrue(attachment.isNull("imageUrl"));

        assertEquals("{\"badge\":{\"increase\":2,\"value\":0}}", GetSocialJson.toSortedJson(GetSocialJson.parse("{\"badge\":{\"increase\":2,\"value\":5}}", NotificationContent.class)));
        assertEquals("{\"badge\":{\"increase\":0,\"value\":5}}", GetSocialJson.toSortedJson(GetSocialJson.parse("{\"badge\":{\"increase\":0,\"value\":5}}", NotificationContent.class)));
    }
}
