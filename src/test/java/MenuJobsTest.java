import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Jobs 2 to 7 of jobs.md: sound and language choice, main menu, settings, controls/mission, level 1.1 page. */
public class MenuJobsTest {
    private static final int UP = GameHost.UP, DOWN = GameHost.DOWN, LEFT = GameHost.LEFT, RIGHT = GameHost.RIGHT,
            FIRE = GameHost.FIRE, BACK = GameHost.SOFT2, BACK8 = 8;
    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) {
            assertTrue("game thread ended", host.stop());
        }
    }

    @Test
    public void soundChoiceSetsVolumeBarThenOpensLanguagePage() {
        host = GameHost.start(240, 320, null);
        host.waitForSoundPage();
        // DOWN picks off; page 9 is the language page that follows the sound page.
        page(9, DOWN, FIRE); // off
        assertEquals("sound off: volume bar", 0, frame("volumeBar"));
        assertTrue(host.stop());

        host = GameHost.start(240, 320, null);
        // Written while still in the intro (state 0), so the menu load reads 7.
        GameHost.invoke(host.get("recordStore"), "writeRecord", "7", 1);
        assertEquals("volume saved before the menu loads", 0, host.gameState());
        host.waitForSoundPage();
        // DOWN stops on the off row, so one UP lands back on on.
        page(9, DOWN, DOWN, UP, FIRE); // on
        assertEquals("sound on: saved volume", 7, frame("volumeBar"));
    }

    @Test
    public void languageChoiceRebuildsMenuInThatLanguage() {
        host = GameHost.start(240, 320, null);
        host.waitForSoundPage();
        // Nine DOWNs end on the last row, 7; two UPs then give row 5.
        page(9, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN); // stops on the last row
        page(0, UP, UP, FIRE); // row 5, Russian
        assertEquals(5, host.get("languageIndex"));
        assertEquals("Russian title", "85,107 120x115", layout("menuTitle"));
        assertEquals("Russian level labels", "124,148 57x33", layout("levelTwoSprite"));
        assertEquals("Russian level labels", "124,210 69x33", layout("levelThreeSprite"));
    }

    @Test
    public void mainMenuRowsOpenTheirPagesAndBackReturnsToTheRow() {
        host = GameHost.start(240, 320, null);
        host.toMainMenu(0);
        // UP from Play must not move the bar, since there is no Resume row.
        host.key(UP); // no Resume row above Play when no level is paused
        int[] pages = {1, 2, 3, 7}; // Play, Settings, Controls, Level 1.1
        for (int row = 0; row < pages.length; row++) {
            // The first row needs FIRE alone. Each later row is one DOWN from where back left the
            // bar.
            page(pages[row], row == 0 ? new int[] {FIRE} : new int[] {DOWN, FIRE});
            page(0, BACK);
            page(pages[row], FIRE); // back put the bar on the same row
            page(0, BACK8);
        }
        // From Level 1.1, DOWN, DOWN stops on Exit and UP returns, so Exit is never picked.
        page(7, DOWN, DOWN, UP, FIRE); // Exit is the last row, below Level 1.1
        // Five UPs from Level 1.1 stop on Play.
        page(1, BACK, UP, UP, UP, UP, UP, FIRE); // Play is the top row
        assertFalse(host.ended());
    }

    @Test
    public void settingsChangeVolumeAndLanguageAndSaveVolumeOnBack() {
        host = GameHost.start(240, 320, null);
        host.toMainMenu(0);
        page(2, DOWN, FIRE);
        assertEquals("saved volume (default)", 5, frame("volumeBar"));
        // 5 plus seven RIGHTs stops at 10; twelve LEFTs then stop at 0.
        page(2, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals("volume at most 10", 10, frame("volumeBar"));
        page(2, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
        assertEquals("volume at least 0", 0, frame("volumeBar"));
        // 0 + 3 = 3. On the language row RIGHT and LEFT leave the volume unchanged.
        page(2, RIGHT, RIGHT, RIGHT, DOWN, RIGHT, LEFT);
        assertEquals("language row leaves the volume", 3, frame("volumeBar"));

        // FIRE on the language row opens page 10; row 1 is French.
        page(10, FIRE);
        page(2, DOWN, FIRE); // French
        assertEquals(1, host.get("languageIndex"));
        assertEquals("French title", "90,106 120x115", layout("menuTitle"));
        assertEquals("French level label", "124,148 73x33", layout("levelTwoSprite"));

        Object store = host.get("recordStore");
        // The bar shows 3, but only BACK saves, so the store still holds 5.
        assertEquals("nothing saved yet", "5", savedVolume(store));
        // UP to the volume row, 3 + 1 = 4, BACK saves it.
        page(0, UP, RIGHT, BACK);
        assertEquals("volume saved", "4", savedVolume(store));
        // FIRE reopens Settings, and 4 - 2 = 2 is saved by BACK.
        page(0, FIRE, LEFT, LEFT, BACK); // back returned to the Settings row
        assertEquals("volume saved again", "2", savedVolume(store));
    }

    @Test
    public void controlsChooserMissionAndControlKeysPagesInTheLanguage() {
        host = GameHost.start(240, 320, null);
        host.toMainMenu(6); // Chinese, whose flag has its own place
        page(3, DOWN, DOWN, FIRE);
        assertShown("flagSprite", "105,130 60x40");
        page(4, FIRE);
        assertShown("missionSprite", "56,87 220x250");
        page(3, BACK);
        assertShown("flagSprite", "105,130 60x40");
        page(5, DOWN, DOWN, FIRE);
        assertShown("controlSprite", "53,87 220x250");
        page(3, BACK8);
        assertShown("flagSprite", "105,130 60x40");
        page(5, FIRE); // back put the bar on the control-keys row
        page(3, BACK);
        page(0, BACK);
        page(3, FIRE); // back put the bar on the Controls row
    }

    @Test
    public void levelOnePointOnePageShowsItsIconAndBackReturns() {
        host = GameHost.start(240, 320, null);
        host.toMainMenu(0);
        page(7, DOWN, DOWN, DOWN, FIRE);
        assertShown("menuIcon11", "70,77 100x20");
        page(0, BACK);
        page(7, FIRE); // back put the bar on the Level 1.1 row
    }

    /** Sends the keys, then the menu page shown must be menuIndex. */
    private void page(int menuIndex, int... keys) {
        for (int key : keys) host.key(key);
        // State and page are compared as one string so a failure shows both.
        assertEquals("menu page", 2 + "/" + menuIndex, host.gameState() + "/" + host.menuIndex());
    }

    private int frame(String sprite) { return (Integer) GameHost.invoke(host.get(sprite), "getFrame"); }

    private static String savedVolume(Object store) {
        // The records are read first so the field holds what is in the store.
        GameHost.invoke(store, "readRecords");
        return (String) GameHost.read(store, "savedVolume");
    }

    /** Place and frame size of a sprite: "x,y WxH". */
    private String layout(String sprite) {
        Object s = host.get(sprite);
        assertNotNull(sprite + " loaded", s);
        return GameHost.invoke(s, "getX") + "," + GameHost.invoke(s, "getY") + " " + GameHost.invoke(s, "getWidth") + "x"
                + GameHost.invoke(s, "getHeight");
    }

    /** Paints the page on a recording Graphics: the sprite's image must be drawn with the given layout. */
    private void assertShown(String sprite, String layout) {
        assertEquals(sprite, layout, layout(sprite));
        List<String> drawn = new ArrayList<>();
        host.call("paint", new Graphics() {
            public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {
                // The image is keyed by identity plus place and size, in the same "x,y WxH" form
                // as layout.
                drawn.add(System.identityHashCode(i) + "@" + x + "," + y + " " + w + "x" + h);
            }
            public void setFont(Font f) { }
            public void setColor(int r, int g, int b) { }
            public void fillRect(int x, int y, int w, int h) { }
        });
        Object image = GameHost.read(host.get(sprite), "img");
        assertTrue(sprite + " painted", drawn.contains(System.identityHashCode(image) + "@" + layout));
    }
}
