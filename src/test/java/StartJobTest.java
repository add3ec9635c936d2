/*
 * Starts the MIDlet through GameHost at 240x320 and follows it from the intro to the sound page.
 * It checks the canvas size, the intro sprites, the sequence of gameState values and the menu
 * images loaded on the way. The sequence is sampled by polling gameState inside waitUntil and
 * keeping only changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Job 1 of jobs.md: the host starts the MIDlet, the intro runs, menu images load, the sound page opens. */
public class StartJobTest {
    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) {
            assertTrue("game thread ended", host.stop());
        }
    }

    @Test
    public void startShowsIntroThenSoundPage() {
        long t0 = System.currentTimeMillis();
        host = GameHost.start(240, 320, null);
        assertEquals(240, ((javax.microedition.lcdui.Canvas) host.screen()).getWidth());
        assertEquals(320, ((javax.microedition.lcdui.Canvas) host.screen()).getHeight());
        assertEquals("intro", 0, host.gameState());
        assertNotNull("logo loaded", GameHost.read(host.midlet(), "logoSprite"));
        assertNotNull("ball loaded", GameHost.read(host.midlet(), "ballSprite"));

        // Waits for the tank to arrive and the title sprite to reach frame 4 before the move to
        // the sound page.
        host.waitUntil("title frame 4", 15000, () -> (Boolean) host.get("tankArrived")
                && (Integer) GameHost.invoke(GameHost.read(host.midlet(), "playBuffSprite"), "getFrame") == 4);
        List<Integer> seen = new ArrayList<>(Arrays.asList(0));
        host.waitUntil("sound page (gameState 2)", 10000, () -> {
            int state = host.gameState();
            // Only changes are appended, so seen holds distinct states in the order they were
            // observed.
            if (seen.get(seen.size() - 1) != state) {
                seen.add(state);
            }
            return state == 2;
        });
        long t = System.currentTimeMillis() - t0;
        // State 1 (menu images load) lasts at least its 50 ms sleep, so the 20 ms poll usually sees it.
        assertTrue("states seen " + seen, seen.equals(Arrays.asList(0, 1, 2)) || seen.equals(Arrays.asList(0, 2)));
        // Page 8 of the menu is the sound on/off page.
        assertEquals("sound page", 8, host.menuIndex());
        for (String image : new String[] {"soundIcon", "tickIcon2", "cancelIcon2", "background", "menuBar",
                "volumeBar", "backIcon", "resumeSprite"}) {
            assertNotNull(image + " loaded", host.get(image));
        }
        assertNotNull("scene created", host.get("scene"));
        assertFalse(host.ended());
        // Prints the observed states and the start-up time for the log; no assertion uses them.
        System.out.println("StartJobTest: states " + seen + ", start to sound page in " + t + " ms");
    }
}
