/*
 * Launches the app once and checks three things: the server's record of the register call, the
 * views and fragment that end up shown, and that game data sent by the server reaches the screen.
 * The finally block stops the server even after a failed assertion.
 */
package app.fennetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.fennetia.sdk.fragment.QuizFragment;

import com.google.gson.JsonElement;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: a new user registers with the stand-in, the splash goes, and the Quiz tab shows the levels it sent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newUserRegistersAndSeesTheQuizTab() throws Exception {
        AppStart start = AppStart.launch();
        try {
            assertEquals("app.fennetia.sdk", start.last("user/register_v4").get("package_name"));

            assertEquals(View.GONE, start.activity.findViewById(R.id.login_landscape).getVisibility());
            assertTrue(start.activity.getCurrentFragment() instanceof QuizFragment);
            assertTrue(start.activity.homeFragment.isVisible());
            List<String> texts = start.visibleTexts();
            JsonElement firstLevel = start.server.game.data.getAsJsonArray("levels").get(0);
            // texts.toString() is the failure message, so a failed check shows what was on screen.
            // Only the name of the first entry in the server's levels array is looked for.
            assertTrue(texts.toString(), texts.contains(firstLevel.getAsJsonObject().get("name").getAsString()));
        } finally {
            start.server.stop();
        }
    }
}
