import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Jobs 13 (Exit) and 14 (wide screen) of jobs.md. */
public class ExitAndWideScreenTest {
    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void exitRowAndBackOnResultScreenSaveVolumeAndEndMidlet() {
        host = GameHost.start(240, 320, null); // empty store: only the exit path writes to it
        host.toMainMenu(0);
        assertEquals("store empty before exit", 0, GameHost.invoke(recordStore(host), "getNumRecords"));
        for (int i = 0; i < 4; i++) {
            host.key(GameHost.DOWN); // settings, controls, level 1.1, exit
        }
        host.key(GameHost.FIRE);
        assertTrue("MIDlet ended", host.ended());
        assertEquals("volume saved as record 1", "5", GameHost.record(host.get("recordStore"), 1));
        assertTrue("game thread ended by itself", host.stop());

        host = GameHost.start(240, 320, null);
        host.toMainMenu(0);
        host.key(GameHost.FIRE); // Play
        host.key(GameHost.FIRE); // grass
        host.waitForState(3, 30000);
        GameHost.write(host.get("scene"), "gameOver3", true); // as after the last life: the next tick ends the level
        host.waitForState(4, 20000);
        assertFalse(host.ended());
        host.key(GameHost.SOFT2);
        assertTrue("MIDlet ended", host.ended());
        assertEquals("volume saved as record 1", "5", GameHost.record(host.get("recordStore"), 1));
        assertTrue("game thread ended by itself", host.stop());
    }

    @Test
    public void stopDuringALevelEndsTheGameThreadThoughAPaintFollows() {
        host = GameHost.start(240, 320, null);
        host.toMainMenu(0);
        host.key(GameHost.FIRE); // Play
        host.key(GameHost.FIRE); // grass
        host.waitForState(3, 30000);
        host.call("stop");
        host.call("paint", Image.createImage(240, 320).getGraphics()); // the repaint of the last pass
        host.waitUntil("game thread ended", 2000, () -> !host.gameThreadAlive());
    }

    @Test
    public void wideScreenShowsNoticeAndNarrowingRestoresStateOrEnds() {
        host = GameHost.start(320, 240, null);
        assertEquals("started wide: notice state", 10, host.gameState());
        waitForNoticeCentred(320, 240);
        host.resize(240, 320);
        assertTrue("started wide: back to 240 ends the MIDlet", host.ended());
        assertTrue("game thread ended by itself", host.stop());

        host = GameHost.start(240, 320, null);
        host.toMainMenu(0);
        host.resize(320, 240);
        assertEquals("wider during the menus: notice state", 10, host.gameState());
        waitForNoticeCentred(320, 240);
        host.resize(240, 320);
        assertEquals("saved state back", 2, host.gameState());
        assertEquals(0, host.menuIndex());
        assertFalse(host.ended());
        host.key(GameHost.FIRE); // the main menu answers again: Play opens the level select
        assertEquals(1, host.menuIndex());
    }

    @Test
    public void widthBackAt240RestoresOnlyAStateTheNoticeSaved() {
        host = GameHost.start(240, 320, null);
        host.toMainMenu(0);
        host.resize(240, 300); // a height change at width 240
        assertEquals("main menu kept", Arrays.asList(2, 0), Arrays.asList(host.gameState(), host.menuIndex()));
        host.resize(240, 320);
        host.call("loadLevel", 1);
        host.call("endLevel", 30, 10, true, false, false);
        host.resize(320, 240);
        host.resize(240, 320);
        assertEquals("cleared screen kept", 5, host.gameState());
        host.key(GameHost.FIRE);
        assertEquals("main menu", Arrays.asList(2, 0), Arrays.asList(host.gameState(), host.menuIndex()));
    }

    private void waitForNoticeCentred(int width, int height) {
        Object notice = GameHost.read(host.midlet(), "screenModeTextSprite");
        host.waitUntil("screen-mode text centred", 10000, () ->
                (Integer) GameHost.invoke(notice, "getX") == (width - (Integer) GameHost.invoke(notice, "getWidth")) / 2
                && (Integer) GameHost.invoke(notice, "getY") == (height - (Integer) GameHost.invoke(notice, "getHeight")) / 2);
    }

    private static Object recordStore(GameHost host) {
        return GameHost.read(host.get("recordStore"), "rs");
    }
}
