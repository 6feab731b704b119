/*
 * Launches the app through AppStart under Robolectric with native graphics, so the screenshot
 * holds rendered pixels. The qualifiers fix a 360x640 dp screen at xhdpi (2x), which is 720x1280
 * pixels. The screenshot is written before the visible texts are gathered and printed as one
 * block.
 */
package app.fennetia.sdk;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (README): `mvn -B test -Dtest=StartApp`. Launches the app against the stand-in game server,
 * prints the texts that the screen shows and writes a screenshot of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppStart start = AppStart.launch();
        try {
            File png = new File("target", "start-screen.png");
            start.screenshot(png);
            StringBuilder screen = new StringBuilder("\n=== The screen shows ===\n");
            for (String text : start.visibleTexts()) screen.append(text).append('\n');
            screen.append("=== Screenshot: ").append(png.getAbsolutePath()).append(" ===\n");
            System.out.println(screen);
        } finally {
            // Stopped in finally, so the server is shut down even when the screenshot or the text
            // listing throws.
            start.server.stop();
        }
    }
}
