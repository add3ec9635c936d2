/*
 * Drives a GameHost-run MIDlet through level select, play, level end, saved unlocks and volume,
 * and pausing, checking game fields that are read by name through GameHost. Each test starts a
 * 240x320 host, usually walks it to the main menu, then sends keys either as taps through keys or
 * as a held press through hold, which waits for a condition before releasing. Sprite state is read
 * by invoking getFrame and getY, and drawn() collects the strings of one paint through a stub
 * Graphics. tearDown stops whatever host the field still holds, so a test that restarts the host
 * stops the old one and nulls the field first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 8 to 12 of jobs.md: level select, play, level end, unlocks and saved settings, pause and resume. */
public class LevelJobsTest {
    /**
     * BACK is the second soft key, which these tests use both to leave a page and to pause a
     * running level.
     */
    private static final int UP = GameHost.UP, DOWN = GameHost.DOWN, LEFT = GameHost.LEFT, RIGHT = GameHost.RIGHT,
            FIRE = GameHost.FIRE, BACK = GameHost.SOFT2;
    /**
     * Level-select row sprites in row order; in the assertions frame 0 marks an open row and frame
     * 1 a locked one.
     */
    private static final String[] LEVEL_ROWS = {"grassIcon", "desertIcon", "snowIcon", "levelTwoSprite", "levelThreeSprite"};
    /**
     * Fresh directory per test, given as the record store only where records must survive a host
     * restart; the other tests pass null.
     */
    @Rule
    public TemporaryFolder rms = new TemporaryFolder();
    /**
     * Set to null after a manual stop, so tearDown does not stop the same host twice.
     */
    private GameHost host;

    @After
    public void tearDown() {
        // Fails the test if the game thread did not end, so a hung thread cannot leak into the
        // next test.
        if (host != null) {
            assertTrue("game thread ended", host.stop());
        }
    }

    @Test
    public void levelSelectLocksRowsAndLoadsPickedLevel() {
        startToMainMenu(null);
        keys(FIRE); // Play
        assertEquals("level select", 1, host.menuIndex());
        assertEquals("rows 2 and 3 locked", Arrays.asList(0, 1, 1, 1, 1), frames((Object[]) LEVEL_ROWS));
        // Selector y is taken before DOWN; if it is unchanged afterwards, the locked desert row
        // was skipped.
        int grassRow = y(host.get("levelSelector"));
        keys(DOWN);
        assertEquals("locked desert row not reachable", grassRow, y(host.get("levelSelector")));
        keys(FIRE);
        assertEquals("intro scroll", 6, host.gameState());
        assertEquals(1, host.get("currentLevel"));
        Object scene = host.get("scene");
        assertEquals("BattleField.setupLevel(1): level 1, barriers built", Arrays.asList(1, true), Arrays.asList(
                GameHost.read(scene, "level"), Arrays.stream((Object[]) GameHost.read(scene, "barriers")).allMatch(b -> b != null)));
        Object bg = host.get("bgLayer"), map = host.get("tiledMap");
        assertEquals("3x8 map at its start", Arrays.asList(3, 8, -240, -2235), Arrays.asList(GameHost.invoke(bg, "getColumns"),
                GameHost.invoke(bg, "getRows"), GameHost.invoke(bg, "getX"), y(bg)));
        // The intro scroll must end in play state 3 within 30 s; 960 is three 320-pixel screens.
        host.waitForState(3, 30000);
        assertTrue("intro map scrolled 3 screens up", y(map) <= -960);
        // A frameCounter above 5 shows the level loop is ticking, not just the state flag.
        host.waitUntil("level ticks", 10000, () -> (Integer) host.get("frameCounter") > 5);
    }

    @Test
    public void playTurnsDrivesShootsAndShowsHud() {
        startToMainMenu(null);
        startLevel();
        Object scene = host.get("scene"), bg = host.get("bgLayer");
        // The HUD must paint exactly one string, the score as text.
        assertEquals("HUD score", Arrays.asList(String.valueOf(GameHost.read(scene, "score"))), drawn());
        assertEquals("three life icons lit", Arrays.asList(1, 1, 1), frames(Arrays.copyOf((Object[]) GameHost.read(scene, "lifeIcons"), 3)));
        host.waitUntil("an enemy tank spawned", 10000, () -> Arrays.stream((Object[]) GameHost.read(scene, "enemyStates"))
                .anyMatch(e -> e != null && (Boolean) GameHost.read(e, "active") && (Boolean) GameHost.invoke(e, "isVisible")));
        int y0 = y(bg);
        hold(UP, "map scrolls", () -> y(bg) > y0);
        // The tank class is captured once so that direction can be read through the class object
        // on every poll.
        Class<?> tank = GameHost.read(scene, "activeLayer").getClass();
        List<Object> right = Arrays.asList(9, 2, 8, 7, 15, 6, 14); // headings reached turning right from up (0)
        hold(RIGHT, "tank turns", () -> !GameHost.read(tank, "direction").equals(0));
        assertTrue("turned right", right.contains(GameHost.read(tank, "direction")));
        // LEFT is held until the heading leaves the right-turn set; it must then be up (0) or one
        // of 10, 1, 11.
        hold(LEFT, "tank turns back", () -> !right.contains(GameHost.read(tank, "direction")));
        assertTrue("turned left", Arrays.asList(0, 10, 1, 11).contains(GameHost.read(tank, "direction")));
        hold(FIRE, "player shot flies", () -> {
            Object shot = GameHost.read(scene, "playerShot");
            return (Boolean) GameHost.read(shot, "active") && (Boolean) GameHost.invoke(shot, "isVisible");
        });
        // Still in play state 3 after driving and shooting, so none of these actions ended the
        // level.
        assertEquals(3, host.gameState());
    }

    @Test
    public void levelEndShowsResultsThenMenuOrExit() {
        startToMainMenu(null);
        startLevel();
        // endLevel is called directly; the third argument true gives the cleared screen (state 5),
        // and the last two are the bonus flags used in the unlock test.
        host.call("endLevel", 30, 10, true, false, false);
        assertEquals("cleared screen", 5, host.gameState());
        List<String> shown = drawn();
        assertTrue("cleared screen shows " + shown, shown.containsAll(Arrays.asList("You cleared level 1", "SCORE  30", "HIT RATIO 75 %")));
        keys(FIRE);
        assertEquals("main menu", Arrays.asList(2, 0), Arrays.asList(host.gameState(), host.menuIndex()));
        // A second pick of the grass row goes straight to play state 3, with no intro scroll.
        keys(FIRE, FIRE); // Play, grass
        assertEquals("no second intro scroll", 3, host.gameState());
        // No keys are sent, so the level runs until enemies take every life; the failed screen is
        // state 4.
        host.waitForState(4, 240000); // idle until the last life is lost
        shown = drawn();
        // The failed screen is expected with two spaces after HIT RATIO, while the cleared screen
        // has one.
        assertTrue("failed screen shows " + shown, shown.containsAll(Arrays.asList("You Failed.", "SCORE  " + host.get("score"),
                "HIT RATIO  " + host.get("hitRatio") + " %")));
        // BACK on the failed screen ends the MIDlet instead of returning to the menu.
        keys(BACK);
        assertTrue("MIDlet ended", host.ended());
    }

    @Test
    public void unlocksAndVolumeAreSavedAndReadAfterRestart() {
        // The store lives in the temporary folder so that the restart below reads the same
        // records.
        startToMainMenu(rms.getRoot());
        keys(DOWN, FIRE, RIGHT, RIGHT, BACK, UP); // Settings, volume 5 -> 7, back saves it, Play row
        startLevel();
        host.call("endLevel", 10, 0, true, false, false);
        // Record 2 holds the highest unlocked level as text; record 1 holds the volume.
        assertEquals("clearing level 1 saves unlock 2", "2", GameHost.record(host.get("recordStore"), 2));
        keys(FIRE);
        // DOWN reaches row 2 only because clearing level 1 unlocked it.
        startLevel(DOWN);
        assertEquals(2, host.get("currentLevel"));
        host.call("endLevel", 10, 0, true, true, false);
        assertEquals("one bonus flag unlocks nothing", "2", GameHost.record(host.get("recordStore"), 2));
        keys(FIRE);
        startLevel(DOWN);
        host.call("endLevel", 10, 0, true, true, true);
        assertEquals("both bonus flags save unlock 3", "3", GameHost.record(host.get("recordStore"), 2));
        assertEquals("volume kept", "7", GameHost.record(host.get("recordStore"), 1));
        assertTrue("game thread ended", host.stop());
        // Nulled before the restart, so if GameHost.start throws, tearDown does not stop the
        // stopped host again.
        host = null;

        host = GameHost.start(240, 320, rms.getRoot());
        host.waitForSoundPage();
        // Record 1 from the earlier run sets the bar to 7 before any settings page is opened.
        assertEquals("volume bar reads the saved volume", Arrays.asList(7), frames("volumeBar"));
        keys(FIRE, FIRE, FIRE); // sound on, English, Play
        assertEquals("all rows open", Arrays.asList(0, 0, 0, 0, 0), frames((Object[]) LEVEL_ROWS));
        keys(DOWN, DOWN, FIRE);
        assertEquals("snow level picked", Arrays.asList(6, 3), Arrays.asList(host.gameState(), host.get("currentLevel")));
    }

    @Test
    public void backPausesAndResumeContinuesTheLevelAtTheCurrentVolume() {
        startToMainMenu(null);
        startLevel();
        Object bg = host.get("bgLayer");
        int y0 = y(bg);
        hold(UP, "map scrolls", () -> y(bg) > y0);
        // The map position and frame count are taken before pausing so that resume can be compared
        // against them.
        int y1 = y(bg), frame = (Integer) host.get("frameCounter");
        keys(BACK);
        // BACK during play opens main menu page 0 and sets paused instead of ending the level.
        assertEquals("paused main menu", Arrays.asList(2, 0, true), Arrays.asList(host.gameState(), host.menuIndex(), host.get("paused")));
        // From Settings two UPs reach Resume, which sits above Play only while a level is paused.
        keys(DOWN, DOWN, FIRE, RIGHT, RIGHT, BACK, UP, UP, FIRE); // Settings, volume 5 -> 7, back, Resume
        assertEquals(3, host.gameState());
        // The same bgLayer object at the same y shows that resume continued the level rather than
        // reloading it.
        assertEquals("same map, same place", Arrays.asList(bg, y1), Arrays.asList(host.get("bgLayer"), y(bg)));
        // The bar value of 7 becomes a scene volume of 70.
        assertEquals("scene volume = bar * 10", 70, GameHost.read(host.get("scene"), "volumeLevel"));
        host.waitUntil("frames advance", 10000, () -> (Integer) host.get("frameCounter") > frame + 5);
        hold(UP, "map scrolls after resume", () -> y(bg) > y1);
    }

    @Test
    public void hostPauseAndResumeAndALockFromOutsideLeaveLevelsRunningOnTheSameScreen() throws Exception {
        startToMainMenu(null);
        startLevel();
        // The microemu MIDletAccess calls pauseApp and startApp the way the platform does when it
        // suspends the MIDlet.
        MIDletAccess access = MIDletBridge.getMIDletAccess(host.midlet());
        access.pauseApp();
        access.startApp();
        scrolls("map scrolls after the host's resume");
        // The state field is forced back to 1 before a second pause and resume; gameScreen must
        // still be the host's canvas.
        GameHost.write(host.midlet(), "state", 1); // as from startApp until the canvas is first shown
        access.pauseApp();
        access.startApp();
        assertEquals("resume keeps the game screen", host.screen(), GameHost.read(host.midlet(), "gameScreen"));
        // After input is locked from outside, BACK, the menu and a new level must still respond.
        host.call("lockInput"); // another class locks input, then the player starts another level
        keys(BACK, DOWN); // paused main menu, Play row
        startLevel();
        scrolls("map scrolls in the next level");
    }

    private void startToMainMenu(File store) {
        host = GameHost.start(240, 320, store);
        host.toMainMenu(0);
    }

    /** From the Play row: opens the level select, presses rowKeys, picks the row and waits for play. */
    private void startLevel(int... rowKeys) {
        keys(FIRE);
        keys(rowKeys);
        keys(FIRE);
        // The 30 s limit leaves room for the intro scroll on a first play of a level.
        host.waitForState(3, 30000);
    }

    private void scrolls(String what) {
        Object bg = host.get("bgLayer");
        int y0 = y(bg);
        hold(UP, what, () -> y(bg) > y0);
    }

    private void keys(int... codes) { Arrays.stream(codes).forEach(host::key); }

    private void hold(int key, String what, BooleanSupplier condition) {
        // Release is in finally, so a timed-out wait never leaves the key held for later steps or
        // teardown.
        host.press(key);
        try {
            host.waitUntil(what, 15000, condition);
        } finally {
            host.release(key);
        }
    }

    private List<Object> frames(Object... spritesOrNames) {
        // Names are looked up with host.get; any other argument is used directly as the sprite.
        return Arrays.stream(spritesOrNames).map(s -> GameHost.invoke(s instanceof String ? host.get((String) s) : s,
                "getFrame")).collect(Collectors.toList());
    }

    private static int y(Object layer) { return (Integer) GameHost.invoke(layer, "getY"); }

    /** The strings the GameScreen draws in one paint of its current state (images, fills and clips are skipped). */
    private List<String> drawn() {
        List<String> strings = new ArrayList<>();
        // Stub Graphics: drawString records trimmed text, other drawing is ignored, and the clip
        // reports the full 240x320 screen.
        host.call("paint", new Graphics() {
            public void drawString(String s, int x, int y, int anchor) { strings.add(s.trim()); }
            public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int g, int h) { }
            public void drawImage(Image i, int x, int y, int anchor) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void setColor(int r, int g, int b) { }
            public void setFont(Font f) { }
            public void setClip(int x, int y, int w, int h) { }
            public void clipRect(int x, int y, int w, int h) { }
            public int getClipX() { return 0; }
            public int getClipY() { return 0; }
            public int getClipWidth() { return 240; }
            public int getClipHeight() { return 320; }
        });
        return strings;
    }
}
