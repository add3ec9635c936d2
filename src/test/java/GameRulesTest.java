import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The rules the jobs rest on: FixedMath, SaveData, GameScreen.endLevel, BattleField's spawn bands and lives. */
public class GameRulesTest {
    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void fixedMathMultipliesParsesAndGivesSinCosInEveryQuadrant() {
        int[][] products = {{8192, 6144, 12288}, {6144, -8192, -12288}, {6144, 6144, 9216}, {-6144, 6144, -9216},
            {-2048, -2048, 1024}, {411648, 411648, 41370624}}; // 2*1.5 and 1.5*1.5 (signs), -0.5*-0.5, 100.5^2
        for (int[] p : products) {
            assertEquals(p[0] + " * " + p[1], p[2], FixedMath.fixedMultiply(p[0], p[1]));
        }
        try {
            FixedMath.fixedMultiply(800 * 4096 + 1, 800 * 4096 + 1);
            fail("overflow not reported");
        } catch (ArithmeticException expected) { // out of bounds
        }
        String[] texts = {"0.79", "1.5", "-1.5", "2", "0.12345"};
        int[] parsed = {3236, 6144, -6144, 8192, 505}; // (fraction digits + 1) * 4096 / 10000, 4 digits kept
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], parsed[i], FixedMath.parseFixed(texts[i]));
        }
        for (int angle : new int[] {0, 2145, 6434, 10723, 12868, 15013, 19302, 23591, -2145, -6434, 25736 + 2145}) {
            assertEquals("sin " + angle, Math.sin(angle / 4096.0) * 4096, FixedMath.sinOfAngle(angle), 41);
            assertEquals("cos " + angle, Math.cos(angle / 4096.0) * 4096, FixedMath.cosOfAngle(angle), 41);
        }
        // tenths of a degree past 90, 180 and 270 (and the game's cos of 0.52 and 0.79) interpolate the right way
        for (int angle : new int[] {8604, 12100, 12923, 20560}) {
            assertEquals("sin " + angle, Math.sin(angle / 4096.0) * 4096, FixedMath.sinOfAngle(angle), 12);
        }
        for (int angle : new int[] {2130, 3236}) {
            assertEquals("cos " + angle, Math.cos(angle / 4096.0) * 4096, FixedMath.cosOfAngle(angle), 12);
        }
    }

    @Test
    public void saveDataDefaultsWhenEmptyWritesTwoRecordsFirstThenOverwrites() throws Exception {
        host = GameHost.start(240, 320, null);
        Class<?> saveData = host.screen().getClass().getClassLoader().loadClass("SaveData");
        Object store = saveData.getConstructor().newInstance();
        GameHost.write(store, "savedVolume", "8");
        GameHost.write(store, "savedUnlockLevel", "3");
        GameHost.invoke(store, "readRecords");
        assertEquals("defaults: volume / unlock level", "5/1", saved(store));
        GameHost.invoke(store, "writeRecord", "2", 2);
        assertEquals("first write adds both records", 2, GameHost.invoke(GameHost.read(store, "rs"), "getNumRecords"));
        assertEquals("unlock in record 2, volume kept", "5/2", GameHost.record(store, 1) + "/" + GameHost.record(store, 2));
        GameHost.invoke(store, "writeRecord", "3", 2);
        GameHost.invoke(store, "writeRecord", "9", 1);
        assertEquals("overwrites add nothing", 2, GameHost.invoke(GameHost.read(store, "rs"), "getNumRecords"));
        Object reread = saveData.getConstructor().newInstance();
        GameHost.invoke(reread, "readRecords");
        assertEquals("9/3", saved(reread));
    }

    @Test
    public void endLevelSetsHitRatioAndWritesUnlockOnlyWhenEarned() {
        Object store = startLevelOne().get("recordStore");
        GameHost.invoke(store, "writeRecord", "6", 1); // a saved volume: records 1 and 2 exist
        Object[][] ends = { // unlock level, hits, misses, cleared, bonus A, bonus B -> state, hit ratio, unlock record
            {1, 2, 1, false, false, false, 4, 66L, "1"}, {1, 0, 0, false, false, false, 4, 0L, "1"},
            {1, 30, 10, true, false, false, 5, 75L, "2"}, {2, 1, 1, false, true, true, 4, 50L, "2"},
            {2, 4, 0, true, true, false, 5, 100L, "2"}, {2, 5, 5, true, false, true, 5, 50L, "2"},
            {2, 5, 15, true, true, true, 5, 25L, "3"}};
        for (Object[] e : ends) {
            host.set("unlockedLevel", e[0]);
            host.call("endLevel", e[1], e[2], e[3], e[4], e[5]);
            assertEquals(Arrays.toString(e), Arrays.asList(e[6], e[7], e[1], e[8]),
                    Arrays.asList(host.gameState(), host.get("hitRatio"), host.get("score"), GameHost.record(store, 2)));
        }
        assertEquals("volume record untouched", "6", GameHost.record(store, 1));
    }

    @Test
    public void spawnEnemiesSendsEachBandsEnemiesAndPatrolsPerLevel() {
        Object scene = startLevelOne().get("scene");
        int[] bandY = {-2080, -1760, -1440, -1120, -800, -480, -100}; // six bands from the bottom, then the top
        String[][] launched = { // per level and band: enemy slots / patrol slots launched
            {"++--/-----", "+++-/-----", "+++-/-----", "+++-/-----", "++++/-----", "++++/-----", "----/-----"},
            {"++--/-----", "+++-/+----", "+++-/+----", "+++-/++---", "++--/+++--", "++--/+++--", "----/-----"},
            {"----/++---", "----/++++-", "----/++++-", "----/+++++", "----/+++++", "----/+++++", "----/-----"}};
        for (int level = 1; level <= 3; level++) {
            host.call("loadLevel", level);
            for (int band = 0; band < bandY.length; band++) {
                host.call("resetLayers");
                GameHost.invoke(host.get("bgLayer"), "setPosition", -240, bandY[band]);
                for (int t = 1; t <= 6; t++) {
                    GameHost.invoke(scene, "spawnEnemies", 1000 * t); // at most one of each per call
                }
                String where = "level " + level + " band " + band;
                assertEquals(where, launched[level - 1][band], active(scene, "enemyStates") + "/" + active(scene, "patrolTanks"));
                if (level < 3) {
                    assertEquals(where + " bonus flag A", level == 2 && band >= 5, GameHost.read(scene, "enemyReady"));
                }
            }
        }
    }

    @Test
    public void lightsCountDownToDeathsMinesTakeLivesAndLastLifeEndsLevel() {
        Object scene = startLevelOne().get("scene");
        Object tank = GameHost.read(scene, "activeLayer");
        Object[] a = slots(scene, "blinkLightsA"), b = slots(scene, "blinkLightsB"), c = slots(scene, "blinkLightsC");
        Object[] lights = {a[3], a[2], a[1], a[0], c[3], c[2], c[1], c[0], b[1], b[0]};
        for (int k = 1; k <= 10; k++) {
            assertEquals("lives before the countdown ends", 4, GameHost.read(scene, "lifeCount"));
            GameHost.invoke(scene, "damagePlayer", 100);
            for (int j = 0; j < lights.length; j++) {
                assertEquals("hit " + k + " light " + j, j < k ? 1 : 0, GameHost.invoke(lights[j], "getFrame"));
            }
        }
        assertDeath(scene, tank, 3, 100);
        assertEquals("countdown restarts", 10, GameHost.read(scene, "flashTimer"));

        GameHost.invoke(tank, "setVisible", true); // as update does 15 ticks after a death
        Object mine = slots(scene, "mineSprites")[2];
        GameHost.invoke(mine, "setPosition", GameHost.invoke(tank, "getX"), GameHost.invoke(tank, "getY"));
        GameHost.invoke(mine, "setVisible", true);
        GameHost.invoke(scene, "checkMineHits", 200);
        assertDeath(scene, tank, 2, 200);
        assertFalse("mine gone", (Boolean) GameHost.invoke(mine, "isVisible"));
        GameHost.invoke(scene, "checkMineHits", 201);
        assertEquals("one life per mine", 2, GameHost.read(scene, "lifeCount"));

        GameHost.invoke(tank, "setVisible", true);
        GameHost.write(scene, "score", 3);
        GameHost.write(scene, "penaltyPoints", 1);
        for (int k = 0; k < 10; k++) {
            GameHost.invoke(scene, "damagePlayer", 300);
        }
        assertDeath(scene, tank, 1, 300);
        assertTrue("tank paused", (Boolean) GameHost.invoke(tank, "isPaused"));
        assertTrue((Boolean) GameHost.read(scene, "gameOver3"));
        GameHost.invoke(scene, "update", 301);
        assertEquals("failed screen", 4, host.gameState());
        assertEquals(3, host.get("score"));
        assertEquals(75L, host.get("hitRatio"));
        assertEquals("lives reset for the next level", 4, GameHost.read(scene, "lifeCount"));
    }

    @Test
    public void scrollStopsAtTheMapEdgesAndSplitsEachStepBetweenMapAndTank() {
        Object scene = startLevelOne().get("scene"), bg = host.get("bgLayer");
        Object tank = GameHost.read(scene, "activeLayer");
        int g = (Integer) GameHost.read(scene, "gridStep"), ax = (Integer) GameHost.read(scene, "altGridStepX");
        int ay = (Integer) GameHost.read(scene, "altGridStepY");
        int[][] steps = { // direction, bgLayer x, y, tank ref x, y -> bgLayer dx, dy[, tank dx, dy]
            {5, -5, -1000, 100, 200, 0, -g, -g, 0}, // X at -margin (limits -475..-5): the tank walks left
            {5, -475, -1000, 180, 200, 0, -g, -g, 0}, // X lowest, tank right of centre: it walks left
            {5, -240, -2235, 100, 200, g, 0, 0, g}, // Y lowest (limits -2235..-5), tank above y 260
            {6, -240, -5, 100, 200, -g, 0, 0, g}, // top, tank above the line: it walks down
            {14, -240, -2235, 100, 200, -ay, 0, 0, ax},
            {12, -240, -5, 120, 200, ax, 0, 0, ay},
            {9, -240, -1000, 120, 200, -ay, ax, 0, 0}, // room on both axes: the map takes the step ...
            {9, -240, -5, 120, 200, 0, 0}}; // ... and at the top it stops, not reapplying that offset
        for (int[] s : steps) {
            GameHost.invoke(bg, "setPosition", s[1], s[2]);
            GameHost.invoke(tank, "setRefPixelPosition", s[3], s[4]);
            GameHost.invoke(scene, "updateScrollByDirection", s[0]);
            int[] moved = {(Integer) GameHost.invoke(bg, "getX") - s[1], (Integer) GameHost.invoke(bg, "getY") - s[2],
                (Integer) GameHost.invoke(tank, "getRefPixelX") - s[3], (Integer) GameHost.invoke(tank, "getRefPixelY") - s[4]};
            assertEquals(Arrays.toString(s), Arrays.toString(Arrays.copyOfRange(s, 5, s.length)),
                    Arrays.toString(Arrays.copyOf(moved, s.length - 5)));
        }
    }

    @Test
    public void directionalSpriteFromOneImageMovesAndEndsPastTheTop() {
        Object scene = startLevelOne().get("scene");
        Object shot = slots(GameHost.read(scene, "coin"), "children")[0]; // built from one 6x6 image
        GameHost.invoke(shot, "setSpeed", 2);
        GameHost.invoke(shot, "spawn", 100, 6);
        GameHost.invoke(shot, "setDirection", 2); // up and right, 2 px a step each, a frame the image lacks
        GameHost.invoke(shot, "advance", 1, 0, 0);
        assertEquals(Arrays.asList(102, 4), Arrays.asList(GameHost.invoke(shot, "getX"), GameHost.invoke(shot, "getY")));
        for (int t = 2; t <= 4; t++) {
            GameHost.invoke(shot, "advance", t, 0, 0);
        }
        assertFalse("inactive past the top", (Boolean) GameHost.invoke(shot, "isActive"));
    }

    @Test
    public void clampLayerKeepsTheRightStripInItsOwnColumn() {
        startLevelOne();
        Object left = host.get("leftBoundary"), right = host.get("rightBoundary");
        for (Object layer : new Object[] {left, host.get("bgLayer")}) {
            GameHost.invoke(left, "setPosition", -240, 10); // the strips scrolled past the top
            GameHost.invoke(right, "setPosition", 436, 10);
            host.call("clampLayer", layer);
            assertEquals("right strip only brought down to y 0", Arrays.asList(436, 0), xy(right));
        }
        GameHost.invoke(right, "setPosition", 800, -100);
        host.call("clampLayer", host.get("bgLayer"));
        assertEquals("right strip only brought back to x 718", Arrays.asList(718, -100), xy(right));
    }

    private static List<Object> xy(Object layer) {
        return Arrays.asList(GameHost.invoke(layer, "getX"), GameHost.invoke(layer, "getY"));
    }

    private static void assertDeath(Object scene, Object tank, int lives, int tick) {
        Object explosion = GameHost.read(scene, "explosion");
        assertEquals(lives, GameHost.read(scene, "lifeCount"));
        assertEquals(tick, GameHost.read(scene, "deathTick"));
        assertFalse("tank hidden", (Boolean) GameHost.invoke(tank, "isVisible"));
        assertTrue("explosion shown", (Boolean) GameHost.invoke(explosion, "isVisible"));
        assertEquals("explosion on the tank", Arrays.asList(GameHost.invoke(tank, "getX"), GameHost.invoke(tank, "getY")),
                Arrays.asList(GameHost.invoke(explosion, "getX"), GameHost.invoke(explosion, "getY")));
    }

    /** Main menu, then level 1 built by loadLevel as FIRE on grass does, the game staying in the menus. */
    private GameHost startLevelOne() {
        host = GameHost.start(240, 320, null);
        host.toMainMenu(0);
        host.call("loadLevel", 1);
        return host;
    }

    private static String active(Object scene, String name) {
        StringBuilder s = new StringBuilder();
        for (Object tank : slots(scene, name)) {
            s.append(tank != null && (Boolean) GameHost.read(tank, "active") ? '+' : '-');
        }
        return s.toString();
    }

    private static Object[] slots(Object scene, String name) {
        return (Object[]) GameHost.read(scene, name);
    }

    private static String saved(Object saveData) {
        return GameHost.read(saveData, "savedVolume") + "/" + GameHost.read(saveData, "savedUnlockLevel");
    }
}
