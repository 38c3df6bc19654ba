package app.sim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric until the main menu and saves a screenshot of it to
 * target/screens/main-menu.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host host = Host.startToMenu();
        // Runs on a little after the menu appears, before the screenshot is taken.
        host.run(500);
        System.out.println("Main menu: " + host.screenshot("main-menu").getAbsolutePath());
    }
}
