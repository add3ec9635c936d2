import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * BattleField is the LayerManager that owns the game's sprites and runs one frame of game logic
 * per update call. It registers itself as listener on every sound Player it creates. Most state
 * fields are static, so their values are shared by every BattleField instance and survive the
 * creation of a new one. Within update only distance and coinsCollected are reset each frame;
 * flags such as alarmFlag, hudHidden, finished, hitCount and gameOver keep whatever an earlier
 * game left in them.
 */
public final class BattleField extends LayerManager implements PlayerListener {

    private Sprite[] mineSprites = new Sprite[4];
    private Image mineImage = Image.createImage("/res/mine.png");
    private boolean[] hitFlags = new boolean[4];
    private Image bulletImage, backgroundImage;
    private Image bulletImage2;
    private Image bulletLatestImage;
    private Image flashImage;
    private static boolean gameOver = false;
    private boolean gameOver2 = false;
    private static int bonusTimer = 0;
    private int screenHeight, screenWidth;
    // Tick of the last hit taken by the player (drives the shake effect)
    private int frameCount = 0;
    private static int bonusCount = 0;
    private static int comboCount = 0;
    private boolean gameOver3 = false;
    private static boolean hudHidden = false;
    private boolean enemyReady = false;
    private boolean bossKilled = false;
    /**
     * Per-frame scroll offset in x, reset at the start of each update and added to every later
     * move in that frame.
     */
    private static int distance = 0;
    /**
     * Per-frame scroll offset in y, handled like distance.
     */
    private static int coinsCollected = 0;
    private static int aimDirection = 0;
    /**
     * Tick at which the current explosion started; 0 means none.
     */
    private static int effectStartTick = 0;
    /**
     * Tick of the last damaging hit on a tank. stateB shakes for the 4 ticks after it.
     */
    private static int nextSpawnTick = 0;
    private static int prevTick = 0;
    private static int cannonCooldownTick = 0;
    /**
     * Tick of the last guard launch; a new one happens once more than ringInterval ticks have
     * passed.
     */
    private static int bottomRow = 0;
    private static int bounceCount = 0;
    private static int cooldownCounter = 0;
    private static int ringInterval = 0;
    private static int pulseInterval = 0;
    /**
     * Set by the first hit on the findHitSprite target; the target is destroyed on the seventh.
     */
    private static boolean finished = false;
    /**
     * Hits taken by that target after the first; destruction happens when it is already 6.
     */
    private static int hitCount = 0;
    private static boolean alarmFlag = false;
    //The player's score.
    protected int score = 0;
    private int bonusScore = 0;
    private Random random = new Random(System.currentTimeMillis());
    private GameScreen heroGroup;
    private TankSprite activeLayer;
    private DirectionalSprite boss;
    private ShotSprite[] enemies = new ShotSprite[4];
    private ShotSprite[] bullets = new ShotSprite[5];
    private ShotSprite[] enemyMissiles3 = new ShotSprite[6];
    private Sprite[] sparks = new Sprite[4];
    private Sprite[] flashSprites = new Sprite[6];
    private Sprite[] guards = new Sprite[3];
    private Sprite hudTimer;
    private Sprite cloudA;
    private Sprite cloudB;
    private Sprite bottomSprite;
    private Sprite cloudD;
    private Sprite centerSprite;
    private EnemyBullet[] enemyStates = new EnemyBullet[4];
    private EnemyBullet[] patrolTanks = new EnemyBullet[5];
    private EnemyBullet[] raidTanks = new EnemyBullet[6];
    private WanderingSprite[] coins = new WanderingSprite[24];
    private Sprite[] coinIcons = new Sprite[24];
    private WanderingSprite[] barriers = new WanderingSprite[20];
    private TreeSprite banner;
    private EnemySprite explosion;
    private TreeSprite coin;
    private TreeSprite targetSprite;
    private Sprite bossTurret;
    protected Sprite exitSprite;
    private Sprite gate;
    private EnemyBullet hoveredTank, stateB;
    private WanderingSprite bulletA, bulletB;
    private Sprite hitSprite;
    private DirectionalSprite newBullet;
    private ShotSprite enemyA, enemyB;
    private static int playerSpeed;
    private static int moveSpeed;
    private Player missilePlayer = null;
    private Player explodeSound = null;
    private Player explosionPlayer = null;
    private Player cannonPlayer = null;
    /**
     * Gates firing: a shot needs a value above 0, and every FIRE frame adds 2.
     */
    public int playerLives = 0;
    private static int dirX, dirY, lifeCount;
    /**
     * Mine sprite ages are measured from these ticks.
     */
    private int[] popupTimes = new int[4];
    /**
     * 0 means no death is in progress; input is blocked for 15 ticks after a nonzero value.
     */
    private static int deathTick = 0;
    private static int kills = 0;
    private Sprite[] barrierShots = new Sprite[20];
    /**
     * Per-barrier shot direction mode, redrawn each time the shot leaves the field.
     */
    private int[] barrierShotModes = new int[20];
    private boolean firePending = false;
    private boolean finished2 = false;
    private boolean allRingGone = false;
    private boolean canFire = true;
    private int lastFireTick = 0;
    protected int volumeLevel;
    /**
     * Distance from the bgLayer scroll limits at which dirX/dirY flip.
     */
    private int margin = 5;
    /**
     * Base speed of the turret's guard shots; the per-frame velocity is built from fractions of
     * it.
     */
    private int delay = 20;
    private int ringDx = 10;
    private int ringDy = 10;
    private int pulseCount = 0;
    /**
     * Tick at which the findHitSprite target was destroyed; the exit sequence needs 110 ticks
     * after it.
     */
    private int deathStartTick = 0;
    /**
     * Set when the current shot has been charged 50 points; cleared on the next fire press.
     */
    private boolean bonusAwarded;
    private VolumeControl missileVolume;
    private VolumeControl explodeVolume;
    private VolumeControl cannonVolume;
    private VolumeControl engineVolume;
    private boolean useAltMode = false;
    private boolean altFlagA = false;
    private boolean altFlagB = false;
    private boolean turningLeft = false;

    // Main update method - called every game frame
    public final void update(int tick) {
        // Ages throughout this method are differences from stored ticks. A stored tick of 0
        // usually means unset, so events stamped at tick 0 are ignored by those checks.
        playerSpeed = 2;
        // prevTick is only set while the end sequence runs. If the next call comes at most one
        // tick later, this frame runs as tick 0 and the marker is cleared, so the reset happens
        // once.
        if (tick - prevTick <= 1 && prevTick != 0) {
            tick = 0;
            prevTick = 0;
        }
        // Nothing in update clears gameOver3. Once the player reports isPaused, every later call
        // goes straight to endSequence.
        if (activeLayer.isPaused()) {
            this.remove(activeLayer);
            gameOver3 = true;
        }

        if (gameOver3) {
            // Recording the tick here makes the following call's tick-reset test apply.
            prevTick = tick;
            endSequence();
            return;
        }

        // The modulo tests run largest first, so a tick divisible by several periods takes the
        // first match. Tick 40 gives frame 4, 60 gives 3 (60 % 40 = 20), 20 gives 7, 10 gives 0,
        // and ticks not divisible by 10 keep the frame. The sprite needs at least 8 frames; the
        // same rule is used for the four sprites below.
        if (hudTimer.isVisible()) {
            if ((tick % 40 == 0)) {
                hudTimer.setFrame(4);
            } else if ((tick % 30 == 0)) {
                hudTimer.setFrame(3);
            } else if (tick % 20 == 0) {
                hudTimer.setFrame(7);
            } else if (tick % 10 == 0) {
                hudTimer.setFrame(0);
            }
        }

        if (cloudA.isVisible()) {
            if ((tick % 40 == 0)) {
                cloudA.setFrame(4);
            } else if ((tick % 30 == 0)) {
                cloudA.setFrame(3);
            } else if (tick % 20 == 0) {
                cloudA.setFrame(7);
            } else if (tick % 10 == 0) {
                cloudA.setFrame(0);
            }
        }

        if (cloudB.isVisible()) {
            if ((tick % 40 == 0)) {
                cloudB.setFrame(4);
            } else if ((tick % 30 == 0)) {
                cloudB.setFrame(3);
            } else if (tick % 20 == 0) {
                cloudB.setFrame(7);
            } else if (tick % 10 == 0) {
                cloudB.setFrame(0);
            }
        }

        if (bottomSprite.isVisible()) {
            if ((tick % 40 == 0)) {
                bottomSprite.setFrame(4);
            } else if ((tick % 30 == 0)) {
                bottomSprite.setFrame(3);
            } else if (tick % 20 == 0) {
                bottomSprite.setFrame(7);
            } else if (tick % 10 == 0) {
                bottomSprite.setFrame(0);
            }
        }

        if (cloudD.isVisible()) {
            if ((tick % 40 == 0)) {
                cloudD.setFrame(4);
            } else if ((tick % 30 == 0)) {
                cloudD.setFrame(3);
            } else if (tick % 20 == 0) {
                cloudD.setFrame(7);
            } else if (tick % 10 == 0) {
                cloudD.setFrame(0);
            }
        }

        // deathTick of 0 means no death is in progress. Ages 0–3 show explosion frames 0–3, so
        // explosion needs at least four frames. Age 4 hides it and plays the explosion sound. Ages
        // 7–14 blink the player, and from 15 on it stays visible. Input and firing are also
        // blocked until age 15.
        if (((tick - deathTick) < 4) && (deathTick != 0)) {
            explosion.setFrame((tick - deathTick));
        }
        if (((tick - deathTick) == 4) && (deathTick != 0)) {
            explosion.setVisible(false);
            try {
                if (cannonPlayer != null) {
                    cannonPlayer.close();
                }
                if (explodeSound != null) {
                    explodeSound.close();
                }
                if (missilePlayer != null) {
                    missilePlayer.close();
                }
                // The cannon, hit and missile players are closed first so the explosion sound
                // plays alone; setLoopCount(1) plays it once.
                explosionPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/Explosion-Small Tank.wav"), "audio/x-wav");
                explosionPlayer.prefetch();
                explosionPlayer.addPlayerListener(this);
                explosionPlayer.setLoopCount(1);
                this.engineVolume = (VolumeControl) explosionPlayer.getControl("VolumeControl");
                this.engineVolume.setLevel(this.volumeLevel);
                explosionPlayer.start();
            } catch (Exception a) {
                a.printStackTrace();
            }
        } else if (((tick - deathTick) > 6) && ((tick - deathTick) < 15) && (deathTick != 0)) {
            // Blink the player while respawning
            if ((tick - deathTick) % 2 == 0) {
                // Even ages show the player and odd ages hide it. Ages 5 and 6 leave visibility
                // unchanged.
                activeLayer.setVisible(true);
            } else {
                activeLayer.setVisible(false);
            }
        } else if (((tick - deathTick) >= 15) && (deathTick != 0)) {
            activeLayer.setVisible(true);
        }

        // distance and coinsCollected start each frame at 0. Whatever they hold after the key
        // handling is added to every later move of tanks, shots, guards and sparks in this frame.
        distance = 0;
        coinsCollected = 0;
        // An off-screen coin respawns above the view. With screenWidth 240 and screenHeight 320, x
        // falls between −240 and 480 and y between −355 and −35.
        if (!isOnScreen(coin)) {
            coin.setPosition(randomInRange(-screenWidth, 2 * screenWidth), randomInRange(-screenHeight - 35, -35));
        }
        showPopups(tick);

        // Frame by age since popupTimes: below 15 gives frame 0, 16–29 frame 1, above 30 frame 2.
        // At exactly 15 or 30 the frame is left as it was. Each mine needs three frames.
        if ((mineSprites[0].isVisible())) {
            if ((tick - popupTimes[0]) < 15) {
                mineSprites[0].setFrame(0);
            }
            if (((tick - popupTimes[0]) > 15) && ((tick - popupTimes[0]) < 30)) {
                mineSprites[0].setFrame(1);
            }
            if (((tick - popupTimes[0]) > 30)) {
                mineSprites[0].setFrame(2);
            }
        }
        if ((mineSprites[1].isVisible())) {
            if ((tick - popupTimes[1]) < 15) {
                mineSprites[1].setFrame(0);
            }
            if (((tick - popupTimes[1]) > 15) && ((tick - popupTimes[1]) < 30)) {
                mineSprites[1].setFrame(1);
            }
            if (((tick - popupTimes[1]) > 30)) {
                mineSprites[1].setFrame(2);
            }
        }
        if ((mineSprites[2].isVisible())) {
            if ((tick - popupTimes[2]) < 15) {
                mineSprites[2].setFrame(0);
            }
            if (((tick - popupTimes[2]) > 15) && ((tick - popupTimes[2]) < 30)) {
                mineSprites[2].setFrame(1);
            }
            if (((tick - popupTimes[2]) > 30)) {
                mineSprites[2].setFrame(2);
            }
        }
        if ((mineSprites[3].isVisible())) {
            if ((tick - popupTimes[3]) < 15) {
                mineSprites[3].setFrame(0);
            }
            if (((tick - popupTimes[3]) > 15) && ((tick - popupTimes[3]) < 30)) {
                mineSprites[3].setFrame(1);
            }
            if (((tick - popupTimes[3]) > 30)) {
                mineSprites[3].setFrame(2);
            }
        }

        checkShieldHits(tick);

        // hudHidden is set when the findHitSprite target is destroyed. From then on every frame
        // clears visible barriers, coins, icons and tanks from the view, centres the view on
        // exitSprite, and drives the player upward. Many hit checks elsewhere test hudHidden ==
        // false, so the player cannot be hurt during this sequence.
        if (hudHidden == true) {
            for (int i = 0; i < 20; i++) {
                if (barriers[i] != null) {
                    if (barriers[i] != null && isOnScreen(barriers[i])) {
                        this.remove(barriers[i]);
                        barriers[i].setVisible(false);
                    }
                }
            }
            for (int i = 0; i < 24; i++) {
                if (coins[i] != null && isOnScreen(coins[i])) {
                    this.remove(coins[i]);
                    coins[i].setVisible(false);
                }
                if (coinIcons[i] != null && isOnScreen(coinIcons[i])) {
                    this.remove(coinIcons[i]);
                    coinIcons[i].setVisible(false);
                }
            }

            activeLayer.setVisible(false);

            // Center the view on the exit area
            this.setViewWindow(
                    exitSprite.getRefPixelX() - screenWidth / 2,
                    exitSprite.getY(),
                    screenWidth + 10,
                    screenHeight + 10
            );
            // The view's left edge is exitSprite's reference x minus half a screen, so the player
            // placed at that x sits in the middle of the view.
            activeLayer.setRefPixelPosition(exitSprite.getRefPixelX(), activeLayer.getRefPixelY());
            activeLayer.setFrame(0);
            TankSprite.resetDirection(0);
            activeLayer.setVisible(true);
            explosion.setVisible(false);
            try {
                if (explodeSound != null) {
                    explodeSound.close();
                }
            } catch (Exception a) {
                a.printStackTrace();
            }
            if ((activeLayer.getY() < 190)) {
                gate.setFrame(1);
            }
            if (activeLayer.getY() > exitSprite.getY() + exitSprite.getHeight() - 80) {
                // With playerSpeed 2 the player rises 4 px per frame until its top is within 80 px
                // of exitSprite's bottom edge.
                activeLayer.move(0, -(2 * playerSpeed));
            }
            for (int i = 0; i < 4; i++) {
                if (enemyStates[i] != null) {
                    if (enemyStates[i] != null && isOnScreen(enemyStates[i])) {
                        enemyStates[i].setVisible(false);
                        enemyStates[i].deactivate();
                        enemyStates[i].hideShot();
                        this.remove(enemyStates[i]);
                    }
                }
            }
            for (int i = 0; i < 5; i++) {
                if (patrolTanks[i] != null) {
                    if (patrolTanks[i] != null && isOnScreen(patrolTanks[i])) {
                        patrolTanks[i].setVisible(false);
                        patrolTanks[i].deactivate();
                        patrolTanks[i].hideShot();
                        this.remove(patrolTanks[i]);
                    }
                }
            }
            if (enemyReady) {
                bossKilled = true;
            }
            // The level ends only when the player has reached that height and more than 110 ticks
            // have passed since the target was destroyed.
            if (activeLayer.getY() <= exitSprite.getY() + exitSprite.getHeight() - 80 && hudHidden == true && tick - deathStartTick > 110) {
                gameOver3 = true;
            }
        }

        // While bgLayer has scrolled less than one screen height, tanks that leave the screen are
        // removed instead of wrapped.
        if (this.heroGroup.bgLayer.getY() > -screenHeight) {
            // Remove tanks that are off screen
            for (int i = 0; i < 4; i++) {
                if (enemyStates[i] != null && !isOnScreen(enemyStates[i])) {
                    enemyStates[i].setVisible(false);
                    enemyStates[i].deactivate();
                    enemyStates[i].hideShot();
                    this.remove(enemyStates[i]);
                }
            }
            for (int i = 0; i < 5; i++) {
                if (patrolTanks[i] != null && !isOnScreen(patrolTanks[i])) {
                    patrolTanks[i].setVisible(false);
                    patrolTanks[i].deactivate();
                    patrolTanks[i].hideShot();
                    this.remove(patrolTanks[i]);
                }
            }
        }

        // alarmFlag is static and set at the end, so this turret and guard setup runs once for the
        // class, not once per BattleField.
        if (alarmFlag == false) {
            // With screenHeight 320 the turret sits at y = −2240 + 190 = −2050, near the top of
            // the scrolled area whose far edge is −7 × screenHeight.
            bossTurret.setPosition(screenWidth / 2 - gate.getWidth() + 25, -(screenHeight * 7) + 190);
            bossTurret.setVisible(true);
            bossTurret.setFrame(4);

            for (int i = 0; i < 24; i++) {
                if (coins[i] != null) {
                    // Coins under the turret are removed so they cannot overlap it.
                    if (bossTurret.collidesWith(coins[i], true)) {
                        this.remove(coins[i]);
                        this.remove(coinIcons[i]);
                        coins[i].setVisible(false);
                        coinIcons[i].setVisible(false);
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                guards[i] = new Sprite(flashImage);
            }
            guards[0].setPosition(bossTurret.getX() + 5, bossTurret.getY() + 33);
            guards[1].setPosition(bossTurret.getX() + 80 - 40, bossTurret.getY() + 33);
            guards[2].setPosition(bossTurret.getX() + 80 - 5, 33);
            for (int i = 0; i < 3; i++) {
                guards[i].setVisible(false);
            }
            alarmFlag = true;

        }

        // Touching any of the five pickups hides it, sets gameOver and restarts pulseCount. The
        // !gameOver test means only one pickup is taken while the effect lasts. While gameOver is
        // set, player shots destroy tanks and targets in one hit and pass through enemy shots.
        if ((((cloudA.collidesWith(activeLayer, true)) && (!gameOver)))) {
            cloudA.setVisible(false);
            gameOver = true;
            pulseCount = 0;
        }
        if ((((cloudB.collidesWith(activeLayer, true)) && (!gameOver)))) {
            cloudB.setVisible(false);
            gameOver = true;
            pulseCount = 0;
        }
        if ((((bottomSprite.collidesWith(activeLayer, true)) && (!gameOver)))) {
            bottomSprite.setVisible(false);
            gameOver = true;
            pulseCount = 0;
        }
        if ((((cloudD.collidesWith(activeLayer, true)) && (!gameOver)))) {
            cloudD.setVisible(false);
            gameOver = true;
            pulseCount = 0;
        }
        int keyStates = this.heroGroup.getKeyStates();

        this.heroGroup.clampLayer(this.heroGroup.leftBoundary);

        for (int i = 0; i < 3; i++) {
            if (this.heroGroup.effects[i] != null) {
                this.heroGroup.effects[i].update();
            }
        }

        if (banner != null) {
            banner.wrapPosition();
        }

        // The equality tests fire only when bgLayer sits exactly on these values: with margin 5
        // and screenWidth 240, x = −5 or −475; with screenHeight 320, y = −5 or −2235. In between,
        // dirX/dirY keep their last value.
        if (this.heroGroup.bgLayer.getX() == -margin) {
            dirX = -1;
        }
        if (this.heroGroup.bgLayer.getX() == -2 * screenWidth + margin) {
            dirX = 1;
        }
        if (this.heroGroup.bgLayer.getY() == -margin) {
            dirY = -1;
        }
        if (this.heroGroup.bgLayer.getY() == -7 * screenHeight + margin) {
            dirY = 1;
        }

        if (hudHidden == false) {
            activeLayer.clampPosition(dirX, dirY);
        }
        //Movement based on key input
        if (((keyStates & GameCanvas.RIGHT_PRESSED) != 0) && (hudHidden == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            activeLayer.updateRight(tick, screenWidth);
        }
        if (((keyStates & GameCanvas.LEFT_PRESSED) != 0) && (hudHidden == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            activeLayer.updateLeft(tick);

        }
        if (((keyStates & GameCanvas.UP_PRESSED) == 0) && (hudHidden == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            turningLeft = false;
            altFlagB = false;
        }

        // UP together with DOWN matches neither the forward nor the reverse branch, so no scroll
        // happens.
        if (((keyStates & GameCanvas.UP_PRESSED) != 0) && ((keyStates & GameCanvas.DOWN_PRESSED) == 0) && (hudHidden == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            turningLeft = true;
            bulletA = findEnemyA(activeLayer);
            bulletB = findEnemyB(activeLayer);
            targetSprite = findTreeSprite(activeLayer);
            hoveredTank = findTank(activeLayer);
            stateB = findStateB(activeLayer);

            // Priority: bullets > mines > trees > tanks > plain scroll
            if (bulletA != null && bulletA.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), bulletA);
                // isDirty is set at the end of the previous frame when the player overlapped one
                // of the enemyStates tanks. Plain forward scrolling is then suppressed until that
                // overlap ends.
                if (!updated && !activeLayer.isDirty()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (bulletB != null && bulletB.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), bulletB);
                if (!updated && !activeLayer.isDirty()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (targetSprite != null && targetSprite.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), targetSprite);
                if (!updated && !activeLayer.isDirty()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (hoveredTank != null && hoveredTank.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), hoveredTank);
                if (!updated && !activeLayer.isDirty()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (stateB != null && stateB.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), stateB);
                if (!updated && !activeLayer.isDirty()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (!activeLayer.isDirty()) {
                updateScrollByDirection(TankSprite.getDirection());
            }
            // altFlagB marks a forward key press that left both offsets at 0. It is passed on to
            // moveByFrameSpeed for the tanks.
            if (distance == 0 && coinsCollected == 0) {
                altFlagB = true;
            } else {
                altFlagB = false;
            }
        }

        if (((keyStates & GameCanvas.DOWN_PRESSED) == 0) && (hudHidden == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            useAltMode = false;
            altFlagA = false;
        }
        // Reverse: scroll opposite to the current heading
        if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && ((keyStates & GameCanvas.UP_PRESSED) == 0) && (hudHidden == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            useAltMode = true;

            boolean updated = false;
            boolean fallbackNeeded = false;

            bulletA = findEnemyA(activeLayer);
            bulletB = findEnemyB(activeLayer);
            targetSprite = findTreeSprite(activeLayer);
            hoveredTank = findTank(activeLayer);
            stateB = findStateB(activeLayer);

            if (bulletA != null && bulletA.isVisible()) {
                fallbackNeeded = true;
                // Reverse scrolls toward the heading opposite the current one. Pairs: 0↔3, 1↔6,
                // 2↔5, 4↔7, 8↔12, 9↔13, 10↔14, 11↔15. Each pair matches the push-back vectors
                // further down, where the two headings of a pair are pushed by opposite vectors
                // (heading 0 by (0,+4), heading 3 by (0,−4)). The table is its own inverse, and
                // all five target switches plus the fallback must use identical pairs.
                switch (TankSprite.getDirection()) {
                    case 0:
                        updated = scrollWorld(3, bulletA);
                        break;
                    case 1:
                        updated = scrollWorld(6, bulletA);
                        break;
                    case 2:
                        updated = scrollWorld(5, bulletA);
                        break;
                    case 3:
                        updated = scrollWorld(0, bulletA);
                        break;
                    case 4:
                        updated = scrollWorld(7, bulletA);
                        break;
                    case 5:
                        updated = scrollWorld(2, bulletA);
                        break;
                    case 6:
                        updated = scrollWorld(1, bulletA);
                        break;
                    case 7:
                        updated = scrollWorld(4, bulletA);
                        break;
                    case 8:
                        updated = scrollWorld(12, bulletA);
                        break;
                    case 9:
                        updated = scrollWorld(13, bulletA);
                        break;
                    case 10:
                        updated = scrollWorld(14, bulletA);
                        break;
                    case 11:
                        updated = scrollWorld(15, bulletA);
                        break;
                    case 12:
                        updated = scrollWorld(8, bulletA);
                        break;
                    case 13:
                        updated = scrollWorld(9, bulletA);
                        break;
                    case 14:
                        updated = scrollWorld(10, bulletA);
                        break;
                    case 15:
                        updated = scrollWorld(11, bulletA);
                        break;

                }
            } else if (bulletB != null && bulletB.isVisible()) {
                fallbackNeeded = true;
                switch (TankSprite.getDirection()) {
                    case 0:
                        updated = scrollWorld(3, bulletB);
                        break;
                    case 1:
                        updated = scrollWorld(6, bulletB);
                        break;
                    case 2:
                        updated = scrollWorld(5, bulletB);
                        break;
                    case 3:
                        updated = scrollWorld(0, bulletB);
                        break;
                    case 4:
                        updated = scrollWorld(7, bulletB);
                        break;
                    case 5:
                        updated = scrollWorld(2, bulletB);
                        break;
                    case 6:
                        updated = scrollWorld(1, bulletB);
                        break;
                    case 7:
                        updated = scrollWorld(4, bulletB);
                        break;
                    case 8:
                        updated = scrollWorld(12, bulletB);
                        break;
                    case 9:
                        updated = scrollWorld(13, bulletB);
                        break;
                    case 10:
                        updated = scrollWorld(14, bulletB);
                        break;
                    case 11:
                        updated = scrollWorld(15, bulletB);
                        break;
                    case 12:
                        updated = scrollWorld(8, bulletB);
                        break;
                    case 13:
                        updated = scrollWorld(9, bulletB);
                        break;
                    case 14:
                        updated = scrollWorld(10, bulletB);
                        break;
                    case 15:
                        updated = scrollWorld(11, bulletB);
                        break;
                }
            } else if (targetSprite != null && targetSprite.isVisible()) {
                fallbackNeeded = true;
                switch (TankSprite.getDirection()) {
                    case 0:
                        updated = scrollWorld(3, targetSprite);
                        break;
                    case 1:
                        updated = scrollWorld(6, targetSprite);
                        break;
                    case 2:
                        updated = scrollWorld(5, targetSprite);
                        break;
                    case 3:
                        updated = scrollWorld(0, targetSprite);
                        break;
                    case 4:
                        updated = scrollWorld(7, targetSprite);
                        break;
                    case 5:
                        updated = scrollWorld(2, targetSprite);
                        break;
                    case 6:
                        updated = scrollWorld(1, targetSprite);
                        break;
                    case 7:
                        updated = scrollWorld(4, targetSprite);
                        break;
                    case 8:
                        updated = scrollWorld(12, targetSprite);
                        break;
                    case 9:
                        updated = scrollWorld(13, targetSprite);
                        break;
                    case 10:
                        updated = scrollWorld(14, targetSprite);
                        break;
                    case 11:
                        updated = scrollWorld(15, targetSprite);
                        break;
                    case 12:
                        updated = scrollWorld(8, targetSprite);
                        break;
                    case 13:
                        updated = scrollWorld(9, targetSprite);
                        break;
                    case 14:
                        updated = scrollWorld(10, targetSprite);
                        break;
                    case 15:
                        updated = scrollWorld(11, targetSprite);
                        break;
                }
            } else if (hoveredTank != null && hoveredTank.isVisible()) {
                fallbackNeeded = true;
                switch (TankSprite.getDirection()) {
                    case 0:
                        updated = scrollWorld(3, hoveredTank);
                        break;
                    case 1:
                        updated = scrollWorld(6, hoveredTank);
                        break;
                    case 2:
                        updated = scrollWorld(5, hoveredTank);
                        break;
                    case 3:
                        updated = scrollWorld(0, hoveredTank);
                        break;
                    case 4:
                        updated = scrollWorld(7, hoveredTank);
                        break;
                    case 5:
                        updated = scrollWorld(2, hoveredTank);
                        break;
                    case 6:
                        updated = scrollWorld(1, hoveredTank);
                        break;
                    case 7:
                        updated = scrollWorld(4, hoveredTank);
                        break;
                    case 8:
                        updated = scrollWorld(12, hoveredTank);
                        break;
                    case 9:
                        updated = scrollWorld(13, hoveredTank);
                        break;
                    case 10:
                        updated = scrollWorld(14, hoveredTank);
                        break;
                    case 11:
                        updated = scrollWorld(15, hoveredTank);
                        break;
                    case 12:
                        updated = scrollWorld(8, hoveredTank);
                        break;
                    case 13:
                        updated = scrollWorld(9, hoveredTank);
                        break;
                    case 14:
                        updated = scrollWorld(10, hoveredTank);
                        break;
                    case 15:
                        updated = scrollWorld(11, hoveredTank);
                        break;
                }
            } else if (stateB != null && stateB.isVisible()) {
                fallbackNeeded = true;
                switch (TankSprite.getDirection()) {
                    case 0:
                        updated = scrollWorld(3, stateB);
                        break;
                    case 1:
                        updated = scrollWorld(6, stateB);
                        break;
                    case 2:
                        updated = scrollWorld(5, stateB);
                        break;
                    case 3:
                        updated = scrollWorld(0, stateB);
                        break;
                    case 4:
                        updated = scrollWorld(7, stateB);
                        break;
                    case 5:
                        updated = scrollWorld(2, stateB);
                        break;
                    case 6:
                        updated = scrollWorld(1, stateB);
                        break;
                    case 7:
                        updated = scrollWorld(4, stateB);
                        break;
                    case 8:
                        updated = scrollWorld(12, stateB);
                        break;
                    case 9:
                        updated = scrollWorld(13, stateB);
                        break;
                    case 10:
                        updated = scrollWorld(14, stateB);
                        break;
                    case 11:
                        updated = scrollWorld(15, stateB);
                        break;
                    case 12:
                        updated = scrollWorld(8, stateB);
                        break;
                    case 13:
                        updated = scrollWorld(9, stateB);
                        break;
                    case 14:
                        updated = scrollWorld(10, stateB);
                        break;
                    case 15:
                        updated = scrollWorld(11, stateB);
                        break;
                }
            }
            // Plain reverse scroll when nothing was hovered or the hovered scroll did not apply
            if (!fallbackNeeded || !updated) {
                // Same opposite-heading table as the switches above. This fallback runs when no
                // target was found, or when scrollWorld returned false for it. Unlike the forward
                // branch, it does not consult activeLayer.isDirty(), so reversing still scrolls
                // while the player overlaps an enemyStates tank.
                switch (TankSprite.getDirection()) {
                    case 0:
                        updateScrollByDirection(3);
                        break;
                    case 1:
                        updateScrollByDirection(6);
                        break;
                    case 2:
                        updateScrollByDirection(5);
                        break;
                    case 3:
                        updateScrollByDirection(0);
                        break;
                    case 4:
                        updateScrollByDirection(7);
                        break;
                    case 5:
                        updateScrollByDirection(2);
                        break;
                    case 6:
                        updateScrollByDirection(1);
                        break;
                    case 7:
                        updateScrollByDirection(4);
                        break;
                    case 8:
                        updateScrollByDirection(12);
                        break;
                    case 9:
                        updateScrollByDirection(13);
                        break;
                    case 10:
                        updateScrollByDirection(14);
                        break;
                    case 11:
                        updateScrollByDirection(15);
                        break;
                    case 12:
                        updateScrollByDirection(8);
                        break;
                    case 13:
                        updateScrollByDirection(9);
                        break;
                    case 14:
                        updateScrollByDirection(10);
                        break;
                    case 15:
                        updateScrollByDirection(11);
                        break;
                }
            }
            if (distance == 0 && coinsCollected == 0) {
                // Same marker for the reverse key, passed to moveByFrameMirrored.
                altFlagA = true;
            } else {
                altFlagA = false;
            }

        }

        try {
            try {
                updateEnemyStates(tick);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < 4; i++) {
                if (enemyStates[i] != null) {
                    enemyStates[i].respawnIfOffscreen();

                    // Wrap tanks around the side boundaries
                    if ((this.heroGroup.leftBoundary.getX() > -this.heroGroup.leftBoundary.getWidth() - 10)
                            && ((((enemyStates[i].getX() + enemyStates[i].getWidth()) < this.heroGroup.leftBoundary.getX())
                            && ((enemyStates[i].getX()) < (0))))) {
                        // A tank that has passed fully left of a nearby left boundary jumps to
                        // screenWidth + 10 (250 for a 240 px screen). One past the right edge
                        // jumps to x = −60.
                        enemyStates[i].setPosition(this.screenWidth + 10, enemyStates[i].getY());
                    }
                    if (((this.heroGroup.rightBoundary.getX() < screenWidth + 20) && (enemyStates[i].getX() > this.screenWidth))) {
                        enemyStates[i].setPosition(-60, enemyStates[i].getY());
                    }
                }
            }

            for (int i = 0; i < 5; i++) {
                if (patrolTanks[i] != null) {
                    patrolTanks[i].respawnIfOffscreen();

                    if ((this.heroGroup.leftBoundary.getX() > -this.heroGroup.leftBoundary.getWidth() - 10)
                            && ((((patrolTanks[i].getX() + patrolTanks[i].getWidth()) < this.heroGroup.leftBoundary.getX())
                            && ((patrolTanks[i].getX()) < (0))))) {
                        patrolTanks[i].setPosition(this.screenWidth + 10, patrolTanks[i].getY());
                    }
                    if (((this.heroGroup.rightBoundary.getX() < (screenWidth + 20)) && (patrolTanks[i].getX() > this.screenWidth))) {
                        patrolTanks[i].setPosition(-60, patrolTanks[i].getY());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        hitSprite = findHitSprite(activeLayer);
        if (((hitSprite != null) && (hitSprite.isVisible()))) {
            // Push the player back against the current heading
            aimDirection = TankSprite.getDirection();
            // The push-back is 4 × moveSpeed along an axis, or 2 × moveSpeed per axis on
            // diagonals. The reverse-heading table above relies on these vectors.
            switch (aimDirection) {
                case 0:
                    activeLayer.move(0, 4 * moveSpeed);
                    break;
                case 1:
                    activeLayer.move(2 * moveSpeed, 2 * moveSpeed);
                    break;
                case 2:
                    activeLayer.move(-2 * moveSpeed, 2 * moveSpeed);
                    break;
                case 3:
                    activeLayer.move(0, -4 * moveSpeed);
                    break;
                case 4:
                    activeLayer.move(4 * moveSpeed, 0);
                    break;
                case 5:
                    activeLayer.move(2 * moveSpeed, -2 * moveSpeed);
                    break;
                case 6:
                    activeLayer.move(-2 * moveSpeed, -2 * moveSpeed);
                    break;
                case 7:
                    activeLayer.move(-4 * moveSpeed, 0);
                    break;
                case 8:
                    activeLayer.move(-4 * moveSpeed, 2 * moveSpeed);
                    break;
                case 9:
                    activeLayer.move(-2 * moveSpeed, 4 * moveSpeed);
                    break;
                case 10:
                    activeLayer.move(2 * moveSpeed, 4 * moveSpeed);
                    break;
                case 11:
                    activeLayer.move(4 * moveSpeed, 2 * moveSpeed);
                    break;
                case 12:
                    activeLayer.move(4 * moveSpeed, -2 * moveSpeed);
                    break;
                case 13:
                    activeLayer.move(2 * moveSpeed, -4 * moveSpeed);
                    break;
                case 14:
                    activeLayer.move(-2 * moveSpeed, -4 * moveSpeed);
                    break;
                case 15:
                    activeLayer.move(-4 * moveSpeed, -2 * moveSpeed);
                    break;
            }

            // A push past the right edge puts the player flush against it.
            if (activeLayer.getX() > screenWidth) {
                activeLayer.setPosition(screenWidth - activeLayer.getWidth(), activeLayer.getY());
            }
        }

        for (int i = 0; i < 5; i++) {
            if (patrolTanks[i] != null) {
                // Try firing while on screen
                try {
                    // Slots are paired by index: patrolTanks[i] fires into bullets[i],
                    // raidTanks[i] into enemyMissiles3[i], enemyStates[i] into enemies[i]. A new
                    // shot replaces the old one only while the tank is on screen and visible.
                    if (isOnScreen(patrolTanks[i])) {
                        enemyA = patrolTanks[i].tryFire(tick);
                    }
                    if (enemyA != null) {
                        int DIRECTIONAL = patrolTanks[i].getFrame();
                        this.remove(bullets[i]);
                        if ((isOnScreen(patrolTanks[i])) && (patrolTanks[i].isVisible())) {
                            bullets[i] = enemyA;
                            bullets[i].setDirection(DIRECTIONAL);
                            bullets[i].setRefPixelPosition(patrolTanks[i].getRefPixelX(), patrolTanks[i].getRefPixelY());
                            bullets[i].setVisible(true);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    if (bullets[i] != null) {
                        int DIRECTIONAL = bullets[i].getDirection();
                        bullets[i].moveByDirection(distance, coinsCollected, DIRECTIONAL);
                    }
                    // Cleanup if shot ended
                    if (!bullets[i].isAlive()) {
                        this.remove(bullets[i]);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < 6; i++) {
            if (raidTanks[i] != null) {
                // Try firing while on screen
                try {
                    if (isOnScreen(raidTanks[i])) {
                        enemyA = raidTanks[i].tryFire(tick);
                    }
                    if (enemyA != null) {
                        int DIRECTIONAL = raidTanks[i].getFrame();
                        this.remove(enemyMissiles3[i]);
                        if ((isOnScreen(raidTanks[i])) && (raidTanks[i].isVisible())) {
                            enemyMissiles3[i] = enemyA;
                            enemyMissiles3[i].setDirection(DIRECTIONAL);
                            enemyMissiles3[i].setRefPixelPosition(raidTanks[i].getRefPixelX(), raidTanks[i].getRefPixelY());
                            enemyMissiles3[i].setVisible(true);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    if (enemyMissiles3[i] != null) {
                        int DIRECTIONAL = enemyMissiles3[i].getDirection();
                        enemyMissiles3[i].moveByDirection(distance, coinsCollected, DIRECTIONAL);
                    }
                    // Cleanup if shot ended
                    if (!enemyMissiles3[i].isAlive()) {
                        this.remove(enemyMissiles3[i]);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        // Obstacle avoidance for the enemy-state tanks
        for (int i = 0; i < 4; i++) {
            // Each tank runs an avoidance cycle. On touching an obstacle, the checks below do four
            // things: stamp phase with the current tick, set dead, store the obstacle's position
            // in spawnX/spawnY, and set paused when the obstacle is another tank. Later checks
            // overwrite earlier ones, so the last match in code order wins, with other tanks
            // beating barriers, coins and boundaries. Coins, coin icons and barriers count within
            // 15 px or on pixel contact; other tanks count within 100 px.
            if (enemyStates[i] != null) {
                if ((enemyStates[i].getX() > this.heroGroup.leftBoundary.getX()) && enemyStates[i].collidesWith(this.heroGroup.leftBoundary, true) && (this.heroGroup.leftBoundary.isVisible())) {
                    enemyStates[i].phase = tick;
                    enemyStates[i].dead = true;
                    enemyStates[i].spawnX = this.heroGroup.leftBoundary.getX();
                    enemyStates[i].spawnY = this.heroGroup.leftBoundary.getY();
                }
                if ((enemyStates[i].getX() < this.heroGroup.rightBoundary.getX()) && enemyStates[i].collidesWith(this.heroGroup.rightBoundary, true) && (this.heroGroup.rightBoundary.isVisible())) {
                    enemyStates[i].phase = tick;
                    enemyStates[i].dead = true;
                    enemyStates[i].spawnX = this.heroGroup.rightBoundary.getX();
                    enemyStates[i].spawnY = this.heroGroup.rightBoundary.getY();
                }

                if (enemyStates[i].collidesWith(coin, true) && coin.isVisible()) {
                    enemyStates[i].phase = tick;
                    enemyStates[i].dead = true;
                    enemyStates[i].spawnX = coin.getX();
                    enemyStates[i].spawnY = coin.getY();
                }
                for (int j = 0; j < 24; j++) {
                    if (coins[j] != null && coins[j].isVisible()) {
                        if ((enemyStates[i].collidesWith(coins[j], true) || enemyStates[i].distanceTo(coins[j].getX(), coins[j].getY()) < 15.0) && (isOnScreen(coins[j]))) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].dead = true;
                            enemyStates[i].spawnX = coins[j].getX();
                            enemyStates[i].spawnY = coins[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 24; j++) {
                    if (coinIcons[j] != null && coinIcons[j].isVisible()) {
                        if ((enemyStates[i].collidesWith(coinIcons[j], true) || enemyStates[i].distanceTo(coinIcons[j].getX(), coinIcons[j].getY()) < 15.0) && (isOnScreen(coinIcons[j]))) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].dead = true;
                            enemyStates[i].spawnX = coinIcons[j].getX();
                            enemyStates[i].spawnY = coinIcons[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 20; j++) {
                    if (barriers[j] != null && barriers[j].isVisible()) {
                        // Unlike coins and icons, barriers count here even when off screen, as
                        // long as they are visible.
                        if ((enemyStates[i].collidesWith(barriers[j], true) || enemyStates[i].distanceTo(barriers[j].getX(), barriers[j].getY()) < 15.0) && barriers[j].isVisible()) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].dead = true;
                            enemyStates[i].spawnX = barriers[j].getX();
                            enemyStates[i].spawnY = barriers[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 4; j++) {
                    if (enemyStates[j] != null && enemyStates[j].isVisible()) {
                        // i != j compares references, so a tank never avoids itself. Two tanks
                        // within 100 px mark each other, and both back off.
                        if ((enemyStates[i] != enemyStates[j]) && enemyStates[i].distanceTo(enemyStates[j].getX(), enemyStates[j].getY()) < 100.0) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].dead = true;
                            EnemyBullet other = enemyStates[j];
                            enemyStates[i].spawnX = other.getX();
                            enemyStates[i].spawnY = other.getY();
                            enemyStates[i].paused = true;
                        }
                    }
                }

                for (int j = 0; j < 6; j++) {
                    if (raidTanks[j] != null && raidTanks[j].isVisible()) {
                        if (enemyStates[i].distanceTo(raidTanks[j].getX(), raidTanks[j].getY()) < 100.0) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].dead = true;
                            EnemyBullet other = raidTanks[j];
                            enemyStates[i].spawnX = other.getX();
                            enemyStates[i].spawnY = other.getY();
                            enemyStates[i].paused = true;
                        }
                    }
                }

                for (int j = 0; j < 5; j++) {
                    if (patrolTanks[j] != null && patrolTanks[j].isVisible()) {
                        if (enemyStates[i].distanceTo(patrolTanks[j].getX(), patrolTanks[j].getY()) < 100.0) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].dead = true;
                            EnemyBullet other = patrolTanks[j];
                            enemyStates[i].spawnX = other.getX();
                            enemyStates[i].spawnY = other.getY();
                            enemyStates[i].paused = true;
                        }
                    }
                }

                // Example cycle with phase = 100. Ticks 100–105 back off: moveReverse when the
                // obstacle lies on the side the frame faces, otherwise moveByFrame. Frame 0 backs
                // off from obstacles above, 3 from below, 4 from the left, 7 from the right, and
                // diagonal frames when either axis matches. Tick 106 matches no branch, since no
                // branch accepts an age of exactly 6 while dead. Tick 107 turns and clears
                // dead/paused. Ticks 108–119 drive straight on. Tick 120 again matches nothing,
                // and the chase rules apply from 121. Because the checks above run every frame, a
                // tank still touching or within 100 px of another is restamped each frame and
                // stays in the back-off step.
                if (enemyStates[i].dead && (tick - enemyStates[i].phase < 6)) {
                    switch (enemyStates[i].getFrame()) {
                        case 0:
                            if (enemyStates[i].spawnY < enemyStates[i].getY()) {
                                enemyStates[i].moveReverse(distance, coinsCollected);
                            } else {
                                enemyStates[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 1:
                            if ((enemyStates[i].spawnY < enemyStates[i].getY()) || (enemyStates[i].spawnX < enemyStates[i].getX())) {
                                enemyStates[i].moveReverse(distance, coinsCollected);
                                System.out.println("LooOOp 111");
                            } else {
                                enemyStates[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 2:
                            if ((enemyStates[i].spawnY < enemyStates[i].getY()) || (enemyStates[i].spawnX > enemyStates[i].getX())) {
                                enemyStates[i].moveReverse(distance, coinsCollected);
                            } else {
                                enemyStates[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 3:
                            if (enemyStates[i].spawnY > enemyStates[i].getY()) {
                                enemyStates[i].moveReverse(distance, coinsCollected);
                            } else {
                                enemyStates[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 4:
                            if (enemyStates[i].spawnX < enemyStates[i].getX()) {
                                enemyStates[i].moveReverse(distance, coinsCollected);
                            } else {
                                enemyStates[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 5:
                            if ((enemyStates[i].spawnY > enemyStates[i].getY()) || (enemyStates[i].spawnX < enemyStates[i].getX())) {
                                enemyStates[i].moveReverse(distance, coinsCollected);
                            } else {
                                enemyStates[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 6:
                            if ((enemyStates[i].spawnY > enemyStates[i].getY()) || (enemyStates[i].spawnX > enemyStates[i].getX())) {
                                enemyStates[i].moveReverse(distance, coinsCollected);
                            } else {
                                enemyStates[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 7:
                            if (enemyStates[i].spawnX > enemyStates[i].getX()) {
                                enemyStates[i].moveReverse(distance, coinsCollected);
                            } else {
                                enemyStates[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                    }
                } else if (enemyStates[i].dead && (tick - enemyStates[i].phase > 6)) {
                    // Turn towards the obstacle's position or keep the current heading
                    if (enemyStates[i].paused) {
                        enemyStates[i].aimAt(enemyStates[i].spawnX, enemyStates[i].spawnY);
                    } else {
                        setSpriteFrame(enemyStates[i], enemyStates[i].getFrame());
                    }
                    enemyStates[i].dead = false;
                    enemyStates[i].paused = false;
                } else if (((tick - enemyStates[i].phase) > 6) && ((tick - enemyStates[i].phase) < 20)) {
                    enemyStates[i].moveByFrame(distance, coinsCollected);
                } else if (enemyStates[i].dead == false && ((tick - enemyStates[i].phase) > 20)) {
                    // Chase rules, beyond 80 px from the player's reference pixel. Until bgLayer
                    // has scrolled one full screen height, the tank only calls moveAt. After that
                    // its motion follows the player's input mode: reverse uses evade plus mirrored
                    // movement with altFlagA, forward uses avoid plus moveByFrameSpeed with
                    // altFlagB, and no key uses avoid plus moveByFrame. At exactly 80 px, or while
                    // the player is hidden, no movement call is made here.
                    if (((enemyStates[i].distanceTo(activeLayer.getRefPixelX(), activeLayer.getRefPixelY())) > 80.0) && ((activeLayer.isVisible()))) {
                        if (this.heroGroup.bgLayer.getY() <= -screenHeight) {
                            if (useAltMode) {
                                enemyStates[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                enemyStates[i].moveByFrameMirrored(distance, coinsCollected, altFlagA);
                            } else if (turningLeft) {
                                enemyStates[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                enemyStates[i].moveByFrameSpeed(distance, coinsCollected, altFlagB);
                            } else {
                                enemyStates[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                enemyStates[i].moveByFrame(distance, coinsCollected);
                            }
                        } else {
                            enemyStates[i].moveAt(distance, coinsCollected);
                        }
                    } else if ((enemyStates[i].distanceTo(activeLayer.getRefPixelX(), activeLayer.getRefPixelY())) < 80.0 && ((activeLayer.isVisible()))) {
                        // Inside 80 px the tank always calls moveAt after turning, whatever the
                        // scroll position.
                        if (useAltMode) {
                            enemyStates[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                        } else {
                            enemyStates[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                        }
                        enemyStates[i].moveAt(distance, coinsCollected);
                    }
                }
            }
        }

        // Obstacle avoidance for the raider tanks
        for (int i = 0; i < 6; i++) {
            if (raidTanks[i] != null) {
                if (raidTanks[i].collidesWith(coin, true) && coin.isVisible()) {
                    raidTanks[i].phase = tick;
                    raidTanks[i].dead = true;
                    raidTanks[i].spawnX = coin.getX();
                    raidTanks[i].spawnY = coin.getY();
                }
                for (int j = 0; j < 24; j++) {
                    if (coins[j] != null && coins[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(coins[j], true) || raidTanks[i].distanceTo(coins[j].getX(), coins[j].getY()) < 15.0) && (isOnScreen(coins[j]))) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].dead = true;
                            raidTanks[i].spawnX = coins[j].getX();
                            raidTanks[i].spawnY = coins[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 24; j++) {
                    if (coinIcons[j] != null && coinIcons[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(coinIcons[j], true) || raidTanks[i].distanceTo(coinIcons[j].getX(), coinIcons[j].getY()) < 15.0) && (isOnScreen(coinIcons[j]))) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].dead = true;
                            raidTanks[i].spawnX = coinIcons[j].getX();
                            raidTanks[i].spawnY = coinIcons[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 20; j++) {
                    if (barriers[j] != null && barriers[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(barriers[j], true) || raidTanks[i].distanceTo(barriers[j].getX(), barriers[j].getY()) < 15.0) && barriers[j].isVisible()) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].dead = true;
                            raidTanks[i].spawnX = barriers[j].getX();
                            raidTanks[i].spawnY = barriers[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 4; j++) {
                    if (enemyStates[j] != null && enemyStates[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(enemyStates[j], true) || raidTanks[i].distanceTo(enemyStates[j].getX(), enemyStates[j].getY()) < 15.0) && enemyStates[j].isVisible()) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].dead = true;
                            raidTanks[i].spawnX = enemyStates[j].getX();
                            raidTanks[i].spawnY = enemyStates[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 5; j++) {
                    if (patrolTanks[j] != null && patrolTanks[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(patrolTanks[j], true) || raidTanks[i].distanceTo(patrolTanks[j].getX(), patrolTanks[j].getY()) < 15.0) && patrolTanks[j].isVisible()) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].dead = true;
                            raidTanks[i].spawnX = patrolTanks[j].getX();
                            raidTanks[i].spawnY = patrolTanks[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 6; j++) {
                    if (raidTanks[j] != null && raidTanks[j].isVisible()) {
                        // Raid tanks keep 80 px from each other, against 100 px for the other tank
                        // groups. They react to enemyStates and patrol tanks only within 15 px or
                        // on contact.
                        if ((raidTanks[i] != raidTanks[j]) && raidTanks[i].distanceTo(raidTanks[j].getX(), raidTanks[j].getY()) < 80.0) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].dead = true;
                            EnemyBullet other = raidTanks[j];
                            raidTanks[i].spawnX = other.getX();
                            raidTanks[i].spawnY = other.getY();
                            raidTanks[i].paused = true;
                        }
                    }
                }
                // Raid tanks use a shorter cycle. They back off while the age is below 3, turn
                // once it passes 3, and drive straight only at age 4. They have no chase branch,
                // because the loop below moves them every frame.
                if (raidTanks[i].dead && (tick - raidTanks[i].phase < 3)) {
                    switch (raidTanks[i].getFrame()) {
                        case 0:
                            if (raidTanks[i].spawnY < raidTanks[i].getY()) {
                                raidTanks[i].moveReverse(distance, coinsCollected);
                            } else {
                                raidTanks[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 1:
                            if ((raidTanks[i].spawnY < raidTanks[i].getY()) || (raidTanks[i].spawnX < raidTanks[i].getX())) {
                                raidTanks[i].moveReverse(distance, coinsCollected);
                            } else {
                                raidTanks[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 2:
                            if ((raidTanks[i].spawnY < raidTanks[i].getY()) || (raidTanks[i].spawnX > raidTanks[i].getX())) {
                                raidTanks[i].moveReverse(distance, coinsCollected);
                            } else {
                                raidTanks[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 3:
                            if (raidTanks[i].spawnY > raidTanks[i].getY()) {
                                raidTanks[i].moveReverse(distance, coinsCollected);
                            } else {
                                raidTanks[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 4:
                            if (raidTanks[i].spawnX < raidTanks[i].getX()) {
                                raidTanks[i].moveReverse(distance, coinsCollected);
                            } else {
                                raidTanks[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 5:
                            if ((raidTanks[i].spawnY > raidTanks[i].getY()) || (raidTanks[i].spawnX < raidTanks[i].getX())) {
                                raidTanks[i].moveReverse(distance, coinsCollected);
                            } else {
                                raidTanks[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 6:
                            if ((raidTanks[i].spawnY > raidTanks[i].getY()) || (raidTanks[i].spawnX > raidTanks[i].getX())) {
                                raidTanks[i].moveReverse(distance, coinsCollected);
                            } else {
                                raidTanks[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                        case 7:
                            if (raidTanks[i].spawnX > raidTanks[i].getX()) {
                                raidTanks[i].moveReverse(distance, coinsCollected);
                            } else {
                                raidTanks[i].moveByFrame(distance, coinsCollected);
                            }
                            break;
                    }
                } else if ((raidTanks[i].dead) && (tick - raidTanks[i].phase > 3)) {
                    if (raidTanks[i].paused) {
                        raidTanks[i].aimAt(raidTanks[i].spawnX, raidTanks[i].spawnY);
                    } else {
                        setSpriteFrame(raidTanks[i], raidTanks[i].getFrame());
                    }
                    raidTanks[i].dead = false;
                    raidTanks[i].paused = false;
                } else if (((tick - raidTanks[i].phase) > 3) && ((tick - raidTanks[i].phase) < 5)) {
                    raidTanks[i].moveByFrame(distance, coinsCollected);
                }
            }
        }
        // This runs for every raid tank on every frame, including frames where the avoidance cycle
        // above already moved it. A raid tank can therefore move twice in one frame.
        for (int i = 0; i < 6; i++) {
            if (raidTanks[i] != null) {
                if (useAltMode) {
                    raidTanks[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                    raidTanks[i].moveAt(distance, coinsCollected);
                } else {
                    raidTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                    raidTanks[i].moveAt(distance, coinsCollected);
                }
            }
        }

        // Push a tank overlapping an enemy-state tank back along its heading
        for (int i = 0; i < 4; i++) {
            // Only frames 0–7 are handled here and in the other push switches. A tank on a higher
            // frame is not moved.
            if (enemyStates[i] != null && enemyStates[i].isVisible()) {
                hoveredTank = findTank(enemyStates[i]);
            }
            if ((hoveredTank != null) && (hoveredTank.isVisible()) && (hoveredTank != enemyStates[i])) {
                switch (hoveredTank.getFrame()) {
                    case 0:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() + 4);
                        break;
                    case 1:
                        hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() + 2);
                        break;
                    case 2:
                        hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() + 2);
                        break;
                    case 3:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() - 4);
                        break;
                    case 4:
                        hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY());
                        break;
                    case 5:
                        hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() - 2);
                        break;
                    case 6:
                        hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() - 2);
                        break;
                    case 7:
                        hoveredTank.setPosition(hoveredTank.getX() - 4, hoveredTank.getY());
                        break;
                }
            }
        }

        // Patrol tank behaviour
        for (int i = 0; i < 5; i++) {
            // Patrol tanks only avoid obstacles that are on screen. Off-screen tanks skip the
            // avoidance cycle and use the distance rules further down.
            if (patrolTanks[i] != null) {
                if (isOnScreen(patrolTanks[i])) {
                    if (patrolTanks[i].getX() > this.heroGroup.leftBoundary.getX() && patrolTanks[i].collidesWith(this.heroGroup.leftBoundary, true) && (this.heroGroup.leftBoundary.isVisible())) {
                        patrolTanks[i].phase = tick;
                        patrolTanks[i].dead = true;
                        patrolTanks[i].spawnX = this.heroGroup.leftBoundary.getX();
                        patrolTanks[i].spawnY = this.heroGroup.leftBoundary.getY();
                    }
                    if (patrolTanks[i].getX() < this.heroGroup.rightBoundary.getX() && patrolTanks[i].collidesWith(this.heroGroup.rightBoundary, true) && (this.heroGroup.rightBoundary.isVisible())) {
                        patrolTanks[i].phase = tick;
                        patrolTanks[i].dead = true;
                        patrolTanks[i].spawnX = this.heroGroup.rightBoundary.getX();
                        patrolTanks[i].spawnY = this.heroGroup.rightBoundary.getY();
                    }
                    if (patrolTanks[i].collidesWith(coin, true) && isOnScreen(coin)) {
                        patrolTanks[i].phase = tick;
                        patrolTanks[i].dead = true;
                        patrolTanks[i].spawnX = coin.getX();
                        patrolTanks[i].spawnY = coin.getY();
                    }
                    for (int j = 0; j < 24; j++) {
                        if (coins[j] != null && isOnScreen(coins[j])) {
                            if ((patrolTanks[i].collidesWith(coins[j], true)) && (isOnScreen(coins[j]))) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].dead = true;
                                patrolTanks[i].spawnX = coins[j].getX();
                                patrolTanks[i].spawnY = coins[j].getY();
                            }
                        }
                    }
                    for (int j = 0; j < 24; j++) {
                        if (coinIcons[j] != null && isOnScreen(coinIcons[j])) {
                            if ((patrolTanks[i].collidesWith(coinIcons[j], true)) && (isOnScreen(coinIcons[j]))) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].dead = true;
                                patrolTanks[i].spawnX = coinIcons[j].getX();
                                patrolTanks[i].spawnY = coinIcons[j].getY();
                            }
                        }
                    }
                    for (int j = 0; j < 20; j++) {
                        if (barriers[j] != null && isOnScreen(barriers[j])) {
                            if ((patrolTanks[i].collidesWith(barriers[j], true)) && (isOnScreen(barriers[j]))) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].dead = true;
                                patrolTanks[i].spawnX = barriers[j].getX();
                                patrolTanks[i].spawnY = barriers[j].getY();
                            }
                        }
                    }
                    for (int j = 0; j < 4; j++) {
                        if (enemyStates[j] != null && isOnScreen(enemyStates[j])) {
                            if ((patrolTanks[i].collidesWith(enemyStates[j], true)) && (isOnScreen(enemyStates[j]))) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].dead = true;
                                patrolTanks[i].spawnX = enemyStates[j].getX();
                                patrolTanks[i].spawnY = enemyStates[j].getY();
                            }
                        }
                    }
                    for (int j = 0; j < 5; j++) {
                        if (patrolTanks[j] != null && isOnScreen(patrolTanks[j])) {
                            if ((patrolTanks[i] != patrolTanks[j]) && patrolTanks[i].distanceTo(patrolTanks[j].getX(), patrolTanks[j].getY()) < 100.0) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].dead = true;
                                EnemyBullet other = patrolTanks[j];
                                patrolTanks[i].spawnX = other.getX();
                                patrolTanks[i].spawnY = other.getY();
                                patrolTanks[i].paused = true;
                            }
                        }
                    }
                    if (patrolTanks[i].dead && (tick - patrolTanks[i].phase < 6)) {
                        switch (patrolTanks[i].getFrame()) {
                            case 0:
                                if (patrolTanks[i].spawnY < patrolTanks[i].getY()) {
                                    patrolTanks[i].moveReverse(distance, coinsCollected);
                                } else {
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                                break;
                            case 1:
                                if ((patrolTanks[i].spawnY < patrolTanks[i].getY()) || (patrolTanks[i].spawnX < patrolTanks[i].getX())) {
                                    patrolTanks[i].moveReverse(distance, coinsCollected);
                                } else {
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                                break;
                            case 2:
                                if ((patrolTanks[i].spawnY < patrolTanks[i].getY()) || (patrolTanks[i].spawnX > patrolTanks[i].getX())) {
                                    patrolTanks[i].moveReverse(distance, coinsCollected);
                                } else {
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                                break;
                            case 3:
                                if (patrolTanks[i].spawnY > patrolTanks[i].getY()) {
                                    patrolTanks[i].moveReverse(distance, coinsCollected);
                                } else {
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                                break;
                            case 4:
                                if (patrolTanks[i].spawnX < patrolTanks[i].getX()) {
                                    patrolTanks[i].moveReverse(distance, coinsCollected);
                                } else {
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                                break;
                            case 5:
                                if ((patrolTanks[i].spawnY > patrolTanks[i].getY()) || (patrolTanks[i].spawnX < patrolTanks[i].getX())) {
                                    patrolTanks[i].moveReverse(distance, coinsCollected);
                                } else {
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                                break;
                            case 6:
                                if ((patrolTanks[i].spawnY > patrolTanks[i].getY()) || (patrolTanks[i].spawnX > patrolTanks[i].getX())) {
                                    patrolTanks[i].moveReverse(distance, coinsCollected);
                                } else {
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                                break;
                            case 7:
                                if (patrolTanks[i].spawnX > patrolTanks[i].getX()) {
                                    patrolTanks[i].moveReverse(distance, coinsCollected);
                                } else {
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                                break;
                        }
                    } else if ((patrolTanks[i].dead) && (tick - patrolTanks[i].phase > 6)) {
                        if (patrolTanks[i].paused) {
                            patrolTanks[i].aimAt(patrolTanks[i].spawnX, patrolTanks[i].spawnY);
                        } else {
                            setSpriteFrame(patrolTanks[i], patrolTanks[i].getFrame());
                        }
                        patrolTanks[i].dead = false;
                        patrolTanks[i].paused = false;
                    } else if (((tick - patrolTanks[i].phase) > 6) && ((tick - patrolTanks[i].phase) < 20)) {
                        patrolTanks[i].moveByFrame(distance, coinsCollected);
                    } else if (patrolTanks[i].dead == false && ((tick - patrolTanks[i].phase) > 20)) {
                        if (((patrolTanks[i].distanceTo(activeLayer.getRefPixelX(), activeLayer.getRefPixelY())) > 80.0) && ((activeLayer.isVisible()))) {
                            if (this.heroGroup.bgLayer.getY() > -screenHeight) {
                                patrolTanks[i].moveAt(distance, coinsCollected);
                            } else {
                                if (useAltMode) {
                                    patrolTanks[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                    patrolTanks[i].moveByFrameMirrored(distance, coinsCollected, altFlagA);
                                } else if (turningLeft) {
                                    patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                    patrolTanks[i].moveByFrameSpeed(distance, coinsCollected, altFlagB);
                                } else {
                                    patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                            }
                        } else if ((patrolTanks[i].distanceTo(activeLayer.getRefPixelX(), activeLayer.getRefPixelY())) < 80.0 && ((activeLayer.isVisible()))) {
                            if (useAltMode) {
                                patrolTanks[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            } else {
                                patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            }
                            patrolTanks[i].moveAt(distance, coinsCollected);
                        }
                    }
                } else if ((patrolTanks[i].distanceTo(activeLayer.getRefPixelX(), activeLayer.getRefPixelY())) > 80.0) { // off screen
                    // Patrol tank off screen and beyond 80 px: same scroll-dependent chase as the
                    // on-screen case.
                    if (this.heroGroup.bgLayer.getY() > -screenHeight) {
                        patrolTanks[i].moveAt(distance, coinsCollected);
                    } else {
                        if (useAltMode) {
                            patrolTanks[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            patrolTanks[i].moveByFrameMirrored(distance, coinsCollected, altFlagA);
                        } else if (turningLeft) {
                            patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            patrolTanks[i].moveByFrameSpeed(distance, coinsCollected, altFlagB);
                        } else {
                            patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            patrolTanks[i].moveByFrame(distance, coinsCollected);
                        }
                    }
                } else {
                    // Off screen but within 80 px of the player, the tank turns and then backs up
                    // with moveReverse instead of moving forward.
                    if (useAltMode) {
                        patrolTanks[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                    } else {
                        patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                    }
                    patrolTanks[i].moveReverse(distance, coinsCollected);
                }
            }
        }

        // Push tanks overlapping a patrol tank away from it
        for (int i = 0; i < 5; i++) {
            if (patrolTanks[i] != null && patrolTanks[i].isVisible()) {
                // The overlapping tank is pushed along its own frame's axis, on whichever side is
                // away from the patrol tank. With frame 0 and the patrol tank above it, it moves 4
                // px down.
                hoveredTank = findStateB(patrolTanks[i]);
                if ((hoveredTank != null) && (hoveredTank.isVisible()) && (hoveredTank != patrolTanks[i])) {
                    switch (hoveredTank.getFrame()) {
                        case 0:
                            if (patrolTanks[i].getY() < hoveredTank.getY()) {
                                hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() + 4);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() - 4);
                            }
                            break;
                        case 1:
                            if (patrolTanks[i].getY() >= hoveredTank.getY() && patrolTanks[i].getX() >= hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() - 2);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() + 2);
                            }
                            break;
                        case 2:
                            if (patrolTanks[i].getY() >= hoveredTank.getY() && patrolTanks[i].getX() <= hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() - 2);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() + 2);
                            }
                            break;
                        case 3:
                            if (patrolTanks[i].getY() > hoveredTank.getY()) {
                                hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() - 4);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() + 4);
                            }
                            break;
                        case 4:
                            if (patrolTanks[i].getX() < hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY());
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY());
                            }
                            break;
                        case 5:
                            if (patrolTanks[i].getY() <= hoveredTank.getY() && patrolTanks[i].getX() >= hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() + 2);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() - 2);
                            }
                            break;
                        case 6:
                            if (patrolTanks[i].getY() <= hoveredTank.getY() && patrolTanks[i].getX() <= hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() + 2);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() - 2);
                            }
                            break;
                        case 7:
                            if (patrolTanks[i].getX() > hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() - 4, hoveredTank.getY());
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() + 4, hoveredTank.getY());
                            }
                            break;
                    }
                }
            }
        }

        for (int i = 0; i < 5; i++) {
            if (patrolTanks[i] != null && patrolTanks[i].isVisible()) {
                hoveredTank = findTank(patrolTanks[i]);
                if ((hoveredTank != null) && (hoveredTank.isVisible()) && (hoveredTank != patrolTanks[i])) {
                    switch (hoveredTank.getFrame()) {
                        case 0:
                            if (patrolTanks[i].getY() < hoveredTank.getY()) {
                                hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() + 4);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() - 4);
                            }
                            break;
                        case 1:
                            if (patrolTanks[i].getY() >= hoveredTank.getY() && patrolTanks[i].getX() >= hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() - 2);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() + 2);
                            }
                            break;
                        case 2:
                            if (patrolTanks[i].getY() >= hoveredTank.getY() && patrolTanks[i].getX() <= hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() - 2);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() + 2);
                            }
                            break;
                        case 3:
                            if (patrolTanks[i].getY() > hoveredTank.getY()) {
                                hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() - 4);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() + 4);
                            }
                            break;
                        case 4:
                            if (patrolTanks[i].getX() < hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY());
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY());
                            }
                            break;
                        case 5:
                            if (patrolTanks[i].getY() <= hoveredTank.getY() && patrolTanks[i].getX() >= hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() + 2);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() - 2);
                            }
                            break;
                        case 6:
                            if (patrolTanks[i].getY() <= hoveredTank.getY() && patrolTanks[i].getX() <= hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() + 2);
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() - 2);
                            }
                            break;
                        case 7:
                            if (patrolTanks[i].getX() > hoveredTank.getX()) {
                                hoveredTank.setPosition(hoveredTank.getX() - 4, hoveredTank.getY());
                            } else {
                                hoveredTank.setPosition(hoveredTank.getX() + 4, hoveredTank.getY());
                            }
                            break;
                    }
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            if (enemyStates[i] != null) {
                try {
                    if (isOnScreen(enemyStates[i])) {
                        enemyA = enemyStates[i].tryFire(tick);
                    }
                    if (enemyA != null) {
                        int DIRECTIONAL = enemyStates[i].getFrame();
                        this.remove(enemies[i]);
                        if ((isOnScreen(enemyStates[i])) && (enemyStates[i].isVisible())) {
                            enemies[i] = enemyA;
                            enemies[i].setDirection(DIRECTIONAL);
                            enemies[i].setVisible(true);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                try {
                    if (enemies[i] != null) {
                        int DIRECTIONAL = enemies[i].getDirection();
                        enemies[i].moveByDirection(distance, coinsCollected, DIRECTIONAL);
                    }
                    // Cleanup if shot ended
                    if (!enemies[i].isAlive()) {
                        this.remove(enemies[i]);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        if (((hudTimer.collidesWith(activeLayer, true)) && (!gameOver))) {
            hudTimer.setVisible(false);
            gameOver = true;
            pulseCount = 0;
        }

        // Sprite.collidesWith reports no collision when either sprite is hidden, so hiding
        // centerSprite counts each pickup once. The same holds for every hide-on-hit below.
        if (centerSprite != null && centerSprite.collidesWith(activeLayer, true)) {
            centerSprite.setVisible(false);
            lifeCount++;
        }

        // Turn the boss turret towards the player
        try {
            if (bossTurret.isVisible()) {
                chooseFrame(activeLayer.getRefPixelX(), activeLayer.getRefPixelY(), bossTurret, tick);
            }
        } catch (Exception a) {
            a.printStackTrace();
        }

        if ((tick - bounceCount) > pulseInterval) {
            bounceCount = tick;
        }

        // Relaunch the three turret shots at the throttled interval, otherwise move them
        if ((tick - bottomRow) > ringInterval) {
            // Each time more than ringInterval ticks have passed since the last launch, all three
            // guards are placed around the turret's reference pixel according to its frame, and
            // ringDx/ringDy are set. On other frames the visible guards move by ringDx/ringDy plus
            // the scroll offset. Frames 0–16 are handled; any other frame restamps bottomRow but
            // leaves the guards and the previous velocity unchanged.
            bottomRow = tick;
            switch (bossTurret.getFrame()) {
                case 0:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX(), bossTurret.getRefPixelY() + 8);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX(), bossTurret.getRefPixelY());
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX(), bossTurret.getRefPixelY() - 8);
                    guards[2].setVisible(true);
                    ringDx = -delay;
                    ringDy = 0;
                    break;
                case 1:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 6);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 12);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 18);
                    guards[2].setVisible(true);

                    // Integer division with delay 20 gives ringDx = −(6 + 10) = −16 and ringDy =
                    // 10.
                    ringDx = -((delay / 3 + delay / 2));
                    ringDy = (delay / 2);
                    break;
                case 2:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY());
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 5);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 10);
                    guards[2].setVisible(true);
                    ringDx = -delay / 2;
                    ringDy = delay / 2;
                    break;
                case 3:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 3);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 6);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 9);
                    guards[2].setVisible(true);
                    ringDx = -delay / 3;
                    // With delay 20 this gives −6 and 20 − 6 = 14.
                    ringDy = delay - delay / 3;
                    break;
                case 4:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() - 8, bossTurret.getRefPixelY());
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX(), bossTurret.getRefPixelY());
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() + 8, bossTurret.getRefPixelY());
                    guards[2].setVisible(true);
                    ringDx = 0;
                    ringDy = delay;
                    break;
                case 5:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 5);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 10);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 15);
                    guards[2].setVisible(true);
                    ringDx = delay / 3;
                    ringDy = delay - delay / 3;
                    break;
                case 6:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 6);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 12);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 18);
                    guards[2].setVisible(true);
                    ringDx = delay / 2;
                    ringDy = delay / 2;
                    break;
                case 7:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 6);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 12);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 18);
                    guards[2].setVisible(true);
                    ringDx = (delay / 3 + delay / 2);
                    ringDy = delay / 2;
                    break;
                case 8:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX(), bossTurret.getRefPixelY() + 8);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX(), bossTurret.getRefPixelY());
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX(), bossTurret.getRefPixelY() - 8);
                    guards[2].setVisible(true);
                    ringDx = delay;
                    ringDy = 0;
                    break;
                case 9:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 6);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 12);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 18);
                    guards[2].setVisible(true);
                    ringDx = -delay;
                    ringDy = delay / 2;
                    break;
                case 10:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 4);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 8);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 12);
                    guards[2].setVisible(true);
                    // With delay 20 this gives −(5 + 10) = −15, with ringDy 10.
                    ringDx = -(delay / 4 + delay / 2);
                    ringDy = delay / 2;
                    break;
                case 11:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 3);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 6);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 9);
                    guards[2].setVisible(true);
                    ringDx = -delay / 2;
                    ringDy = delay - delay / 3;
                    break;
                case 12:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() + 4, bossTurret.getRefPixelY() - 3);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 4, bossTurret.getRefPixelY() - 6);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() - 12, bossTurret.getRefPixelY() - 9);
                    guards[2].setVisible(true);
                    // With delay 20 this gives −5 and 20.
                    ringDx = -delay / 4;
                    ringDy = delay;
                    break;
                case 13:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 3);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 6);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 9);
                    guards[2].setVisible(true);
                    ringDx = delay / 4;
                    ringDy = delay;
                    break;
                case 14:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 5);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 10);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 15);
                    guards[2].setVisible(true);
                    ringDx = delay / 2;
                    ringDy = delay - delay / 3;
                    break;
                case 15:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 6);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 12);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 18);
                    guards[2].setVisible(true);
                    ringDx = (delay / 4 + delay / 2);
                    ringDy = delay / 2;
                    break;
                case 16:
                    guards[0].setVisible(false);
                    guards[0].setPosition(bossTurret.getRefPixelX() - 11, bossTurret.getRefPixelY() - 6);
                    guards[0].setVisible(true);
                    guards[1].setVisible(false);
                    guards[1].setPosition(bossTurret.getRefPixelX() - 3, bossTurret.getRefPixelY() - 12);
                    guards[1].setVisible(true);
                    guards[2].setVisible(false);
                    guards[2].setPosition(bossTurret.getRefPixelX() + 5, bossTurret.getRefPixelY() - 18);
                    guards[2].setVisible(true);
                    ringDx = delay;
                    ringDy = delay / 2;
                    break;
            }
        } else {
            for (int i = 0; i < 3; i++) {
                if (guards[i].isVisible()) {
                    guards[i].move(ringDx + distance, ringDy + coinsCollected);
                }
            }
        }

        // Sparks fly outward and respawn at the coin once they leave the screen
        for (int i = 0; i < 4; i++) {
            // The in-field test uses a fixed 240×320 area, not screenWidth/screenHeight. A spark
            // that leaves it respawns at the coin's reference pixel and flies 7 px per axis in its
            // own diagonal.
            if (sparks[i].getX() >= 0 && sparks[i].getX() <= 240 && sparks[i].getY() >= 0 && sparks[i].getY() <= 320) {
                switch (i) {
                    case 0:
                        sparks[i].move(7 + distance, 7 + coinsCollected);
                        break;
                    case 1:
                        sparks[i].move(-7 + distance, 7 + coinsCollected);
                        break;
                    case 2:
                        sparks[i].move(7 + distance, -7 + coinsCollected);
                        break;
                    case 3:
                        sparks[i].move(-7 + distance, -7 + coinsCollected);
                        break;
                }
            } else {
                sparks[i].setVisible(false);
                sparks[i].setPosition(coin.getRefPixelX(), coin.getRefPixelY());
                sparks[i].setVisible(true);
            }
        }
        // Barrier shots: direction depends on the shot mode and the barrier index
        for (int i = 0; i < 20; i++) {
            // Each barrier's shot moves while the barrier is on screen or the shot is visible. Its
            // direction comes from barrierShotModes and the index's remainders by 3 and 2. For i =
            // 4 (remainder 1, even), mode 0 moves (0,7), mode 1 moves (0,10), and any other mode
            // moves (7,0).
            if (barriers[i] != null && barriers[i].isVisible()) {
                if (barrierShots[i].getX() >= 0 && barrierShots[i].getX() <= 240 && barrierShots[i].getY() >= 0 && barrierShots[i].getY() <= 320) {
                    if (isOnScreen(barriers[i]) || barrierShots[i].isVisible()) {
                        if (barrierShotModes[i] == 0) {
                            if (i % 3 == 0) {
                                if (i % 2 == 0) {
                                    barrierShots[i].move(-7 + distance, 7 + coinsCollected);
                                } else {
                                    barrierShots[i].move(-7 + distance, (0) + coinsCollected);
                                }
                            } else if (i % 3 == 1) {
                                if (i % 2 == 0) {
                                    barrierShots[i].move((0) + distance, 7 + coinsCollected);
                                } else {
                                    barrierShots[i].move(7 + distance, 7 + coinsCollected);
                                }
                            } else {
                                if (i % 2 == 0) {
                                    barrierShots[i].move(7 + distance, (0) + coinsCollected);
                                } else {
                                    barrierShots[i].move((0) + distance, 7 + coinsCollected);
                                }
                            }
                        } else {
                            if (barrierShotModes[i] == 1) {
                                if (i % 3 == 0) {
                                    if (i % 2 == 0) {
                                        barrierShots[i].move(-7 + distance, 7 + coinsCollected);
                                    } else {
                                        barrierShots[i].move((0) + distance, 7 + coinsCollected);
                                    }
                                } else if (i % 3 == 1) {
                                    if (i % 2 == 0) {
                                        barrierShots[i].move((0) + distance, 10 + coinsCollected);
                                    } else {
                                        barrierShots[i].move(7 + distance, 7 + coinsCollected);
                                    }
                                } else {
                                    if (i % 2 == 0) {
                                        barrierShots[i].move(7 + distance, (0) + coinsCollected);
                                    } else {
                                        barrierShots[i].move((0) + distance, 7 + coinsCollected);
                                    }
                                }
                            } else {
                                if (i % 3 == 0) {
                                    if (i % 2 == 0) {
                                        barrierShots[i].move(-7 + distance, (0) + coinsCollected);
                                    } else {
                                        barrierShots[i].move((0) + distance, 7 + coinsCollected);
                                    }
                                } else if (i % 3 == 1) {
                                    if (i % 2 == 0) {
                                        barrierShots[i].move(7 + distance, (0) + coinsCollected);
                                    } else {
                                        barrierShots[i].move(7 + distance, 7 + coinsCollected);
                                    }
                                } else {
                                    if (i % 2 == 0) {
                                        barrierShots[i].move(7 + distance, (0) + coinsCollected);
                                    } else {
                                        barrierShots[i].move((0) + distance, 7 + coinsCollected);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A fresh mode is drawn each time the shot leaves the field. It relaunches
                    // from the barrier's right side: a barrier at (100,50) with width 40 sends it
                    // from (134,60).
                    barrierShotModes[i] = randomInRange(0, 3);
                    barrierShots[i].setVisible(false);
                    barrierShots[i].setPosition(barriers[i].getX() + barriers[i].getWidth() - 6, barriers[i].getY() + 10);
                    barrierShots[i].setVisible(true);
                }
            }
        }
        // Coin flashes: even coins drive shots 0-2, odd coins drive shots 3-5
        for (int i = 0; i < 24; i++) {
            // Every on-screen coin of the matching parity tests and moves the same three flash
            // sprites. The loop below then moves each visible flash sprite once more, so their
            // speed per frame grows with the number of such coins on screen. An out-of-field
            // sprite is placed at the first coin in index order that sees it, at that coin's x +
            // 21, y + 10.
            if (isOnScreen(coins[i])) {
                if (i % 2 == 0) {
                    for (int j = 0; j < 3; j++) {
                        if (flashSprites[j].getX() >= 0 && flashSprites[j].getX() <= 240 && flashSprites[j].getY() >= 0 && flashSprites[j].getY() <= 320) {
                            if (tick - cannonCooldownTick > 3) {
                                switch (j) {
                                    case 0:
                                        flashSprites[j].move(7 + distance, 7 + coinsCollected);
                                        break;
                                    case 1:
                                        flashSprites[j].move(0 + distance, 7 + coinsCollected);
                                        break;
                                    case 2:
                                        flashSprites[j].move(7 + distance, (0) + coinsCollected);
                                        break;
                                }
                            }
                        } else {
                            cannonCooldownTick = tick;
                            flashSprites[j].setVisible(false);
                            flashSprites[j].setPosition(coins[i].getX() + 21, coins[i].getY() + 10);
                            flashSprites[j].setVisible(true);

                        }
                    }
                } else {
                    for (int j = 3; j < 6; j++) {
                        if (flashSprites[j].getX() >= 0 && flashSprites[j].getX() <= 240 && flashSprites[j].getY() >= 0 && flashSprites[j].getY() <= 320) {
                            // cannonCooldownTick is stamped only when an even coin relaunches one
                            // of sprites 0–2. The odd-coin delay of more than 7 ticks is therefore
                            // measured from that stamp too.
                            if (tick - cannonCooldownTick > 7) {
                                switch (j) {
                                    case 3:
                                        flashSprites[j].move(-7 + distance, (0) + coinsCollected);
                                        break;
                                    case 4:
                                        flashSprites[j].move(-7 + distance, 7 + coinsCollected);
                                        break;
                                    case 5:
                                        flashSprites[j].move(0 + distance, 7 + coinsCollected);
                                        break;
                                }
                            }
                        } else {
                            flashSprites[j].setVisible(false);
                            flashSprites[j].setPosition(coins[i].getX() + 21, coins[i].getY() + 10);
                            flashSprites[j].setVisible(true);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            if (flashSprites[i].isVisible()) {
                switch (i) {
                    case 0:
                        flashSprites[i].move(7 + distance, 7 + coinsCollected);
                        break;
                    case 1:
                        flashSprites[i].move(0 + distance, 7 + coinsCollected);
                        break;
                    case 2:
                        flashSprites[i].move(7 + distance, (0) + coinsCollected);
                        break;
                    case 3:
                        flashSprites[i].move(-7 + distance, (0) + coinsCollected);
                        break;
                    case 4:
                        flashSprites[i].move(-7 + distance, 7 + coinsCollected);
                        break;
                    case 5:
                        flashSprites[i].move(0 + distance, 7 + coinsCollected);
                        break;
                }
            }
        }
        try {
            for (int i = 0; i < 4; i++) {
                // The shake and flash start only while the player is visible. The hit sound plays
                // either way.
                if ((sparks[i].isVisible()) && (sparks[i].collidesWith(activeLayer, true)) && (hudHidden == false)) {
                    sparks[i].setVisible(false);
                    if (activeLayer.isVisible() == true) {
                        updateFlashState(tick);
                        frameCount = tick;
                    }
                    try {
                        explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                        explodeSound.addPlayerListener(this);
                        explodeSound.prefetch();
                        this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                        this.explodeVolume.setLevel(this.volumeLevel);
                        explodeSound.start();

                    } catch (Exception a) {
                        a.printStackTrace();
                    }
                } else if ((sparks[i] != null) && (sparks[i].isVisible()) && (sparks[i].collidesWith(boss, true))) {
                    // These field shots also stop the player's shot. While gameOver is set the
                    // shot survives, and only the field shot is hidden.
                    if (gameOver != true) {
                        this.remove(boss);
                        boss.deactivate();
                    }
                    sparks[i].setVisible(false);
                }
            }

            for (int i = 0; i < 6; i++) {
                if ((flashSprites[i].isVisible()) && (flashSprites[i].collidesWith(activeLayer, true)) && (hudHidden == false)) {
                    flashSprites[i].setVisible(false);
                    if (activeLayer.isVisible() == true) {
                        updateFlashState(tick);
                        frameCount = tick;
                    }
                    try {
                        explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                        explodeSound.addPlayerListener(this);
                        explodeSound.prefetch();
                        this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                        this.explodeVolume.setLevel(this.volumeLevel);
                        explodeSound.start();
                    } catch (Exception a) {
                        a.printStackTrace();
                    }
                } else if ((flashSprites[i] != null) && (flashSprites[i].isVisible()) && (flashSprites[i].collidesWith(boss, true))) {
                    if (gameOver != true) {
                        this.remove(boss);
                        boss.deactivate();
                    }
                    flashSprites[i].setVisible(false);
                }
            }

            for (int i = 0; i < 20; i++) {
                if ((barrierShots[i].isVisible()) && (barrierShots[i].collidesWith(activeLayer, true)) && (hudHidden == false)) {
                    barrierShots[i].setVisible(false);
                    if (activeLayer.isVisible() == true && hudHidden == false) {
                        updateFlashState(tick);
                        frameCount = tick;
                    }
                    try {
                        explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                        explodeSound.addPlayerListener(this);
                        explodeSound.prefetch();
                        this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                        this.explodeVolume.setLevel(this.volumeLevel);
                        explodeSound.start();

                    } catch (Exception a) {
                        a.printStackTrace();
                    }
                } else if ((barrierShots[i] != null) && (barrierShots[i].isVisible()) && (barrierShots[i].collidesWith(boss, true))) {
                    if (gameOver != true) {
                        this.remove(boss);
                        boss.deactivate();
                    }
                    barrierShots[i].setVisible(false);
                }
            }

            // Turret shots only hit while all three are in flight
            for (int i = 0; i < 3; i++) {
                // The loop stops as soon as any guard is hidden, so guards only hit while all
                // three are visible. After one guard hits, the break ends the loop, so at most one
                // hit counts per frame.
                this.allRingGone = false;
                for (int j = 0; j < 3; j++) {
                    if (guards[j].isVisible() == false) {
                        this.allRingGone = true;
                    }
                }
                if (this.allRingGone == true) {
                    break;
                }
                if (guards[i].isVisible() && guards[i].collidesWith(activeLayer, true) && (hudHidden == false)) {
                    guards[i].setVisible(false);
                    if (activeLayer.isVisible() == true && hudHidden == false) {
                        cooldownCounter = 0;
                        this.finished2 = true;
                        updateFlashState(tick);
                        frameCount = tick;
                    }
                    try {
                        explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                        explodeSound.addPlayerListener(this);
                        explodeSound.prefetch();
                        this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                        this.explodeVolume.setLevel(this.volumeLevel);
                        explodeSound.start();
                    } catch (Exception a) {
                        a.printStackTrace();
                    }
                    break;
                }
                if (guards[i].isVisible() && guards[i].getY() > activeLayer.getY() + 10 + activeLayer.getHeight() && (hudHidden == false)) {
                    // A guard lower than 10 px below the player's bottom edge hides all three,
                    // ending the volley. With player y 200 and height 30, any guard with y above
                    // 240 does this.
                    this.finished2 = false;
                    guards[0].setVisible(false);
                    guards[1].setVisible(false);
                    guards[2].setVisible(false);
                }
            }

            // The firing sound starts at least 3 ticks after the shot. With gameOver set, the
            // missile sound plays instead of the cannon.
            if (firePending && (tick - lastFireTick) > 2) {
                firePending = false;

                try {
                    if (gameOver != true)
                    {
                        if (this.explodeSound != null)
                        {
                            this.explodeSound.close();
                        }

                        this.cannonPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/Cannon-1.wav"), "audio/x-wav");
                        this.cannonPlayer.addPlayerListener(this);
                        this.cannonPlayer.prefetch();
                        cannonVolume = (VolumeControl) cannonPlayer.getControl("VolumeControl");
                        cannonVolume.setLevel(volumeLevel);
                        this.cannonPlayer.start();

                    }
                    else
                    {
                        if (cannonPlayer != null)
                        {
                            cannonPlayer.close();
                        }

                        if (this.explodeSound != null)
                        {
                            this.explodeSound.close();
                        }
                        missilePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/Missiles.wav"), "audio/x-wav");
                        missilePlayer.addPlayerListener(this);
                        missilePlayer.prefetch();
                        this.missileVolume = (VolumeControl) this.missilePlayer.getControl("VolumeControl");
                        this.missileVolume.setLevel(this.volumeLevel);
                        this.missilePlayer.start();

                    }
                } catch (MediaException a) {
                    a.printStackTrace();
                }
            }
            if (boss != null) {
                boss.advance(tick, distance, coinsCollected);
            }

            if (!boss.isActive()) {
                this.remove(boss);
            }

            if (boss != null) {
                if (isOnScreen(boss)) {
                    // While the current shot is on screen canFire stays false, which limits the
                    // player to one shot at a time. It turns true again once the shot is inactive,
                    // leaves the fixed 240×320 field, or touches exitSprite.
                    this.canFire = false;
                }

                // A shot that leaves the field or hits the exit costs 50 points once
                if ((boss.getX() < 0 || boss.getX() > 240 || boss.getY() < 0 || boss.getY() > 320
                        || boss.collidesWith(exitSprite, true)) && !hudHidden && !bonusAwarded && score >= 50) {
                    // A shot that leaves the field or reaches exitSprite costs 50 points, moved
                    // into bonusScore. bonusAwarded is cleared only when FIRE is pressed. The same
                    // flag guards the 50-point charge for hitting a findEnemyA target, so one shot
                    // is charged at most once. The score >= 50 test means a score of 30, for
                    // example, is left as it is and never goes negative here.
                    score -= 50;
                    bonusScore += 50;
                    bonusAwarded = true;
                }

                if (boss.isActive() == false || (boss.getX() < 0 || boss.getX() > 240 || boss.getY() < 0 || boss.getY() > 320) || boss.collidesWith(exitSprite, true)) {
                    this.canFire = true;
                }
            }

            // This runs after the on-screen lock above, so with playerLives at 0 or 2 it wins and
            // a shot already in flight never blocks firing.
            if (this.playerLives == 0 || this.playerLives == 2) {
                this.canFire = true;
            }

            if (((keyStates & GameCanvas.FIRE_PRESSED) != 0) && this.canFire && (tick - deathTick >= 15 || deathTick == 0)) {
                // Clearing bonusAwarded on each fire press lets the coming shot be charged the
                // 50-point penalty again.
                bonusAwarded = false;

                if (activeLayer.isVisible() && playerLives > 0) {
                    try {
                        int DIRECTIONAL = TankSprite.getDirection();

                        // pulseCount rises once per shot fired while gameOver is set, so a pickup
                        // covers five shots. On the sixth fire press gameOver is cleared before
                        // getSprite is called.
                        if (gameOver && pulseCount >= 5) {
                            gameOver = false;
                        }

                        this.newBullet = activeLayer.getSprite(tick, gameOver);

                        // getSprite may return null; in that case no shot replaces the current one
                        // and pulseCount is unchanged.
                        if (this.newBullet != null) {
                            DirectionalSprite.setDirection(DIRECTIONAL);
                            this.remove(boss);
                            boss = newBullet;
                            DirectionalSprite.setDirection(DIRECTIONAL);

                            // The old shot is removed first, so only one player shot is in the
                            // layer list.
                            this.append(boss);
                            this.lastFireTick = tick;
                            this.firePending = true;

                            if (gameOver) {
                                // This is counted only when getSprite returned a shot.
                                pulseCount++;
                            }
                        }
                        System.out.println("Bullet Fired??");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // playerLives grows by 2 on every frame FIRE is held, whether or not a shot was
                // fired. Starting from 0, the first such frame fires nothing, because the
                // playerLives > 0 test fails, and only raises it to 2. While it is 2, the override
                // above keeps canFire true even with a shot in flight. From the next FIRE frame on
                // it is 4 or more, and the one-shot-on-screen lock applies.
                this.playerLives += 2;
                if (this.playerLives < 2) {
                    this.canFire = true;
                }
            }

            hoveredTank = findTank(activeLayer);
            if ((hoveredTank != null) && (hoveredTank.isVisible()) && (hudHidden == false)) {
                for (int j = 0; j < 4; j++) {
                    if ((enemyStates[j] != null) && (hoveredTank == enemyStates[j])) {
                        // The player overlapping one of the enemyStates tanks marks activeLayer
                        // dirty, which blocks plain forward scrolling next frame.
                        activeLayer.setDirty(true);
                    }
                }
                switch (hoveredTank.getFrame()) {
                    case 0:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() + 4);
                        break;
                    case 1:
                        hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() + 2);
                        break;
                    case 2:
                        hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() + 2);
                        break;
                    case 3:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() - 4);
                        break;
                    case 4:
                        hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY());
                        break;
                    case 5:
                        hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() - 2);
                        break;
                    case 6:
                        hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() - 2);
                        break;
                    case 7:
                        hoveredTank.setPosition(hoveredTank.getX() - 4, hoveredTank.getY());
                        break;
                }
            } else {
                for (int j = 0; j < 4; j++) {
                    if ((enemyStates[j] != null)) {
                        // dirty is cleared only if at least one enemyStates slot is filled. With
                        // all four null it keeps its last value.
                        activeLayer.setDirty(false);
                    }
                }
            }

            hoveredTank = findTank(bossTurret);
            // Tanks touching the turret are pushed ten times the usual distance (40 px on an axis,
            // 20 per axis on diagonals).
            if ((hoveredTank != null) && (hoveredTank.isVisible())) {
                switch (hoveredTank.getFrame()) {
                    case 0:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() + 40);
                        break;
                    case 1:
                        hoveredTank.setPosition(hoveredTank.getX() + 20, hoveredTank.getY() + 20);
                        break;
                    case 2:
                        hoveredTank.setPosition(hoveredTank.getX() - 20, hoveredTank.getY() + 20);
                        break;
                    case 3:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() - 40);
                        break;
                    case 4:
                        hoveredTank.setPosition(hoveredTank.getX() + 20, hoveredTank.getY());
                        break;
                    case 5:
                        hoveredTank.setPosition(hoveredTank.getX() + 20, hoveredTank.getY() - 20);
                        break;
                    case 6:
                        hoveredTank.setPosition(hoveredTank.getX() - 20, hoveredTank.getY() - 20);
                        break;
                    case 7:
                        hoveredTank.setPosition(hoveredTank.getX() - 40, hoveredTank.getY());
                        break;
                }
            }

            hoveredTank = findStateB(activeLayer);
            if ((hoveredTank != null) && (hoveredTank.isVisible()) && (hudHidden == false)) {
                switch (hoveredTank.getFrame()) {
                    case 0:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() + 4);
                        break;
                    case 1:
                        hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() + 2);
                        break;
                    case 2:
                        hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() + 2);
                        break;
                    case 3:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() - 4);
                        break;
                    case 4:
                        hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY());
                        break;
                    case 5:
                        hoveredTank.setPosition(hoveredTank.getX() + 2, hoveredTank.getY() - 2);
                        break;
                    case 6:
                        hoveredTank.setPosition(hoveredTank.getX() - 2, hoveredTank.getY() - 2);
                        break;
                    case 7:
                        hoveredTank.setPosition(hoveredTank.getX() - 4, hoveredTank.getY());
                        break;
                }
                activeLayer.isVisible();
            }

            hoveredTank = findStateB(bossTurret);
            // findStateB tanks are pushed half as far from the turret as findTank tanks.
            if ((hoveredTank != null) && (hoveredTank.isVisible())) {
                switch (hoveredTank.getFrame()) {
                    case 0:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() + 20);
                        break;
                    case 1:
                        hoveredTank.setPosition(hoveredTank.getX() + 10, hoveredTank.getY() + 10);
                        break;
                    case 2:
                        hoveredTank.setPosition(hoveredTank.getX() - 10, hoveredTank.getY() + 10);
                        break;
                    case 3:
                        hoveredTank.setPosition(hoveredTank.getX(), hoveredTank.getY() - 20);
                        break;
                    case 4:
                        hoveredTank.setPosition(hoveredTank.getX() + 10, hoveredTank.getY());
                        break;
                    case 5:
                        hoveredTank.setPosition(hoveredTank.getX() + 10, hoveredTank.getY() - 10);
                        break;
                    case 6:
                        hoveredTank.setPosition(hoveredTank.getX() - 10, hoveredTank.getY() - 10);
                        break;
                    case 7:
                        hoveredTank.setPosition(hoveredTank.getX() - 20, hoveredTank.getY());
                        break;
                }
            }
        } catch (Exception a) {
            a.printStackTrace();
        }

        // The boss target is destroyed on its seventh hit
        hitSprite = findHitSprite(boss);
        // Hits on the target found by findHitSprite are counted in the static finished/hitCount
        // pair. The first hit sets finished and makes hitCount 1; hits two to six raise it to 6;
        // the seventh destroys the target. Destruction adds 200 points, removes the guards, and
        // sets hudHidden, which starts the exit sequence on later frames and blocks input. Both
        // counters are static and nothing in update resets them.
        if (((hitSprite != null) && (boss.isActive()))) {
            if ((finished == true) && (hitCount == 6)) {
                score = score + 200;
                effectStartTick = tick;
                bonusCount = hitSprite.getRefPixelX();
                comboCount = hitSprite.getRefPixelY();
                // LayerManager.append removes a layer that is already present before adding it
                // last. Repeated appends therefore never duplicate explosion, and it is painted
                // beneath the other layers.
                this.append(explosion);
                explosion.setPosition(bonusCount, comboCount);
                explosion.setVisible(true);
                hitSprite.setVisible(false);
                this.remove(hitSprite);
                for (int i = 0; i < 3; i++) {
                    this.remove(guards[i]);
                }
                activeLayer.setFrame(0);
                hudHidden = true;
                // The exit sequence requires at least 110 ticks after this stamp before it ends
                // the level.
                deathStartTick = tick;
                boss.deactivate();
                this.remove(boss);
            } else if (finished == true) {
                hitCount++;
                boss.getRefPixelX();
                boss.getRefPixelX();
                boss.getY();
                boss.deactivate();
                try {
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            } else if (finished == false) {
                finished = true;
                hitCount++;
                boss.deactivate();
                try {
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            }
        }

        // Shake the last hit tank for a few ticks
        if (tick - nextSpawnTick < 4 && stateB != null) {
            // The same shake block runs three times per frame. Even ages net +3 px in x and odd
            // ages −3 px, so after ages 0–3 stateB is back where it started.
            if ((tick - nextSpawnTick) % 2 == 0) {
                stateB.move(1, 0);
            }
            stateB.move(0, 1);
            if ((tick - nextSpawnTick) % 2 == 1) {
                stateB.move(-1, 0);
            }
            stateB.move(0, -1);
        }
        // Ages 0–3 select explosion frames 0–3, and age 4 removes it. This block is repeated after
        // each hit check so a new stamp shows its first frame in the same frame.
        if (((tick - effectStartTick) < 4) && (effectStartTick != 0)) {
            explosion.setFrame((tick - effectStartTick));
        }
        if ((tick - effectStartTick) == 4) {
            this.remove(explosion);
        }

        // Tanks hit by the player's shot: destroyed on the third hit
        hoveredTank = findStateB(boss);
        // Each branch deactivates the shot, and every scoring check from here on requires
        // boss.isActive(). One shot therefore scores against at most one target per frame, checked
        // in order: the findHitSprite target, findStateB tanks, findTank tanks, findEnemyA
        // targets, tree sprites, findEnemyB targets, coin icons. Here the first hit sets aimed and
        // makes hitCount 1, the second makes it 2, and the third destroys the tank. While gameOver
        // is set, any hit destroys it.
        if (((hoveredTank != null) && (boss.isActive()))) {
            if ((hoveredTank.aimed == true && hoveredTank.hitCount == 2) || gameOver == true) {
                score += 100;
                effectStartTick = tick;
                bonusCount = hoveredTank.getX();
                comboCount = hoveredTank.getY();
                this.append(explosion);
                explosion.setPosition(bonusCount, comboCount);
                explosion.setVisible(true);
                kills++;
                // Only tanks destroyed through findStateB raise kills and call incrementCounter;
                // findTank kills below do not.
                hoveredTank.incrementCounter();
                this.remove(hoveredTank);
                hoveredTank.deactivate();
                hoveredTank.setVisible(false);
                this.remove(boss);
                boss.deactivate();
                // Resetting aimed and hitCount means a tank that is reused later starts again at
                // zero hits.
                hoveredTank.aimed = false;
                hoveredTank.hitCount = 0;
            } else if (hoveredTank.aimed == true && gameOver == false) {
                hoveredTank.hitCount++;
                boss.deactivate();
                nextSpawnTick = tick;
                stateB = hoveredTank;
                try {
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            } else if (hoveredTank.aimed == false && gameOver == false) {
                boss.deactivate();
                hoveredTank.hitCount++;
                nextSpawnTick = tick;
                stateB = hoveredTank;
                hoveredTank.aimed = true;
                try {
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            }
        }
        if (tick - nextSpawnTick < 4 && stateB != null) {
            if ((tick - nextSpawnTick) % 2 == 0) {
                stateB.move(1, 0);
            }
            stateB.move(0, 1);
            if ((tick - nextSpawnTick) % 2 == 1) {
                stateB.move(-1, 0);
            }
            stateB.move(0, -1);
        }
        if (((tick - effectStartTick) < 4) && (effectStartTick != 0)) {
            explosion.setFrame((tick - effectStartTick));
        }
        if ((tick - effectStartTick) == 4) {
            this.remove(explosion);
        }

        // Tanks hit by the player's shot: destroyed on the second hit
        hoveredTank = findTank(boss);
        // findTank targets need two hits: the first sets aimed with hitCount 1, and the second
        // destroys. Only the first hit starts the shake of stateB.
        if (((hoveredTank != null) && (boss.isActive()))) {
            if ((hoveredTank.aimed == true && hoveredTank.hitCount == 1) || gameOver == true) {
                score += 100;
                effectStartTick = tick;
                bonusCount = hoveredTank.getX();
                comboCount = hoveredTank.getY();
                this.append(explosion);
                explosion.setPosition(bonusCount, comboCount);
                explosion.setVisible(true);
                this.remove(hoveredTank);
                hoveredTank.deactivate();
                hoveredTank.setVisible(false);
                this.remove(boss);
                boss.deactivate();
                hoveredTank.aimed = false;
                hoveredTank.hitCount = 0;
            } else if (hoveredTank.aimed == true && gameOver == false) {
                hoveredTank.hitCount++;
                boss.deactivate();
                try {
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            } else if (hoveredTank.aimed == false && gameOver == false) {
                boss.deactivate();
                hoveredTank.hitCount++;
                nextSpawnTick = tick;
                stateB = hoveredTank;
                hoveredTank.aimed = true;
                try {
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            }
        }
        if (tick - nextSpawnTick < 4 && stateB != null) {
            if ((tick - nextSpawnTick) % 2 == 0) {
                stateB.move(1, 0);
            }
            stateB.move(0, 1);
            if ((tick - nextSpawnTick) % 2 == 1) {
                stateB.move(-1, 0);
            }
            stateB.move(0, -1);
        }
        if (((tick - effectStartTick) < 4) && (effectStartTick != 0)) {
            explosion.setFrame((tick - effectStartTick));
        }
        if (((tick - effectStartTick) == 4) && (effectStartTick != 0)) {
            // Only the last of the three removal checks also plays the explosion sound, after
            // closing the other players.
            this.remove(explosion);
            try {
                if (cannonPlayer != null) {
                    cannonPlayer.close();
                }
                if (explodeSound != null) {
                    explodeSound.close();
                }
                if (missilePlayer != null) {
                    missilePlayer.close();
                }
                explosionPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/Explosion-Small Tank.wav"), "audio/x-wav");
                explosionPlayer.prefetch();
                explosionPlayer.addPlayerListener(this);
                explosionPlayer.setLoopCount(1);
                this.engineVolume = (VolumeControl) this.explosionPlayer.getControl("VolumeControl");
                this.engineVolume.setLevel(this.volumeLevel);
                explosionPlayer.start();

            } catch (Exception a) {
                a.printStackTrace();
            }
        }

        // Remove coins overlapping a barrier or the coin
        for (int i = 0; i < 24; i++) {
            // Coins overlapping a barrier or the coin are removed. Because hidden sprites never
            // collide, each is removed once.
            for (int j = 0; j < 20; j++) {
                if (barriers[j] != null) {
                    if (barriers[j].collidesWith(coins[i], true)) {
                        this.remove(coins[i]);
                        coins[i].setVisible(false);
                    }
                }
            }
            if (coin.collidesWith(coins[i], true)) {
                this.remove(coins[i]);
                coins[i].setVisible(false);
            }
        }
        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 20; j++) {
                if (barriers[j] != null) {
                    if (barriers[j].collidesWith(coinIcons[i], true)) {
                        this.remove((coinIcons[i]));
                        coinIcons[i].setVisible(false);
                    }
                }
            }
            if (coin.collidesWith(coinIcons[i], true)) {
                this.remove((coinIcons[i]));
                coinIcons[i].setVisible(false);
            }
        }
        for (int i = 0; i < 20; i++) {

            if (barriers[i] != null && barriers[i].collidesWith(coin, true)) {
                this.remove(coin);
                coin.setVisible(false);
            }
        }
        bulletA = findEnemyA(boss);
        if (((bulletA != null) && (boss.isActive()))) {
            boss.deactivate();
            this.remove(boss);
            if (!hudHidden && !bonusAwarded && score >= 50) {
                score -= 50;
                bonusScore += 50;
                bonusAwarded = true;
            }
        }
        targetSprite = findTreeSprite(boss);
        // A destroyed target respawns at a random spot above the field
        if (((targetSprite != null) && (boss.isActive()))) {
            // A tree target hit by the player's shot gives 50 points, shows the explosion centred
            // back by half its width (x 100, width 30 gives 85), and respawns above the view.
            score += 50;
            effectStartTick = tick;
            bonusCount = (targetSprite.getX()) - targetSprite.getWidth() / 2;
            comboCount = targetSprite.getY();
            this.append(explosion);
            try {
                explosion.setPosition(bonusCount, comboCount);
                explosion.setVisible(true);
                boss.deactivate();
                this.remove(boss);
            } catch (Exception ignore) {
            }
            targetSprite.setVisible(false);
            targetSprite.setPosition(randomInRange(-screenWidth, 2 * screenWidth), randomInRange((-screenHeight - 35), -35));
            targetSprite.setVisible(true);
        } else {
            // Enemy shots also destroy and respawn tree targets, but score nothing. This runs only
            // when the player's shot hit no tree this frame.
            for (int i = 0; i < 4; i++) {
                targetSprite = findTreeSprite(enemies[i]);
                if (((targetSprite != null) && (enemies[i].isAlive()))) {
                    effectStartTick = tick;
                    bonusCount = (targetSprite.getX()) - targetSprite.getWidth() / 2;
                    comboCount = targetSprite.getY();
                    this.append(explosion);
                    try {
                        explosion.setPosition(bonusCount, comboCount);
                        explosion.setVisible(true);
                        enemies[i].hide();
                        this.remove(enemies[i]);
                    } catch (Exception ignore) {
                    }
                    targetSprite.setVisible(false);
                    targetSprite.setPosition(randomInRange(-screenWidth, 2 * screenWidth), randomInRange((-screenHeight - 35), -35));
                    targetSprite.setVisible(true);
                }
            }
        }
        bulletB = null;
        bulletA = findEnemyB(boss);
        if (((bulletA != null) && (boss.isActive()))) {
            // If the target's y is at or below the shot's y, a hit destroys it at once for 50
            // points. A coins entry on frame 4 then shows its icon on frame 3, and one on frame 1
            // shows it on frame 1. Otherwise damage advances one frame per hit: 0→1→2 and 5→4→3,
            // and a hit on frame 2 or 3 destroys. With gameOver set, every hit destroys.
            if ((bulletA.getY() >= boss.getY()) && (gameOver != true)) {
                for (int i = 0; i < 24; i++) {
                    if (bulletA == coins[i]) {
                        // Icons are tied to coins by array index, and the match is by reference.
                        if (bulletA.getFrame() == 4) {
                            coinIcons[i].setFrame(3);
                            coinIcons[i].setVisible(true);
                        }
                        if (bulletA.getFrame() == 1) {
                            coinIcons[i].setFrame(1);
                            coinIcons[i].setVisible(true);
                        }
                    }
                }
                score += 50;
                effectStartTick = tick;
                bonusCount = bulletA.getX();
                comboCount = bulletA.getY();
                bulletA.setVisible(false);
                this.append(explosion);
                try {
                    explosion.setPosition(bonusCount, comboCount);
                    explosion.setVisible(true);
                } catch (Exception ignore) {
                }
            } else if ((bulletA.getFrame() == 3) || (bulletA.getFrame() == 2) || (gameOver == true)) {
                score += 50;
                effectStartTick = tick;
                bonusCount = bulletA.getX();
                comboCount = bulletA.getY();
                bulletA.setVisible(false);
                this.append(explosion);
                try {
                    explosion.setPosition(bonusCount, comboCount);
                    explosion.setVisible(true);
                } catch (Exception ignore) {
                }
            } else {
                // Advance the damage frame
                if (bulletA.getFrame() == 4 && gameOver == false) {
                    // Each hit moves the frame one step toward 2 or 3. No other frame changes
                    // here.
                    bulletA.setFrame(3);
                } else if (bulletA.getFrame() == 5 && gameOver == false) {
                    bulletA.setFrame(4);
                } else if (bulletA.getFrame() == 1 && gameOver == false) {
                    bulletA.setFrame(2);
                } else if (bulletA.getFrame() == 0 && gameOver == false) {
                    bulletA.setFrame(1);
                }
            }
            boss.deactivate();
            this.remove(boss);
        }

        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 4; j++) {
                if ((coinIcons[i].collidesWith(enemies[j], true)) && (enemies[j].isAlive())) {
                    // Icons on frames 1 or 3 count as damaged. An undamaged icon absorbs the enemy
                    // shot; even-indexed icons switch to frame 1, and odd ones keep their frame. A
                    // damaged icon is destroyed.
                    if (!(coinIcons[i].getFrame() == 1 || coinIcons[i].getFrame() == 3)) {
                        enemies[j].hide();
                        if ((i % 2) == 0) {
                            coinIcons[i].setFrame(1);
                        }
                    } else {
                        effectStartTick = tick;
                        bonusCount = coinIcons[i].getX();
                        comboCount = coinIcons[i].getY();
                        this.append(explosion);
                        explosion.setPosition(bonusCount, comboCount);
                        explosion.setVisible(true);
                        coinIcons[i].setVisible(false);
                        this.remove(coinIcons[i]);
                        this.remove(enemies[j]);
                        enemies[j].hide();
                    }
                }
            }
        }

        for (int i = 0; i < 24; i++) {
            if ((coinIcons[i].collidesWith(boss, true)) && (boss.isActive())) {
                // An undamaged icon absorbs the player's shot and turns frame 1 for even indices
                // or 3 for odd ones. A damaged icon, or any icon while gameOver is set, is
                // destroyed.
                if (!(coinIcons[i].getFrame() == 1 || coinIcons[i].getFrame() == 3) && gameOver != true) {
                    boss.deactivate();
                    if ((i % 2) == 0) {
                        coinIcons[i].setFrame(1);
                    } else {
                        coinIcons[i].setFrame(3);
                    }
                } else {
                    effectStartTick = tick;
                    bonusCount = coinIcons[i].getX();
                    comboCount = coinIcons[i].getY();
                    this.append(explosion);
                    explosion.setPosition(bonusCount, comboCount);
                    explosion.setVisible(true);
                    coinIcons[i].setVisible(false);
                    this.remove(coinIcons[i]);
                    this.remove(boss);
                    boss.deactivate();
                }
            }
        }

        try {
            for (int i = 0; i < 4; i++) {
                bulletA = findEnemyA(enemies[i]);
                if (((bulletA != null) && (enemies[i].isAlive()))) {
                    enemies[i].hide();
                    this.remove(enemies[i]);
                }
            }
            for (int i = 0; i < 6; i++) {
                bulletA = findEnemyA(enemyMissiles3[i]);
                if (((bulletA != null) && (enemyMissiles3[i].isAlive()))) {
                    enemyMissiles3[i].hide();
                    this.remove(enemyMissiles3[i]);
                }
            }
            enemyB = findShot(boss);
            // A player shot meeting an enemy shot removes both, except that with gameOver set the
            // player's shot continues.
            if (enemyB != null && enemyB.isVisible() && enemyB.isAlive()) {
                bonusCount = enemyB.getX();
                comboCount = enemyB.getY();
                if (!gameOver) {
                    this.remove(boss);
                    boss.deactivate();
                }
                this.remove(enemyB);
                enemyB.hide();
                enemyB.setVisible(false);
            }

            enemyB = findShot(activeLayer);
            if (((enemyB != null) && (enemyB.isAlive()) && (hudHidden == false))) {
                // The shake starts only while the player is visible. The enemy shot is removed
                // either way.
                if (activeLayer.isVisible() == true) {
                    updateFlashState(tick);
                    frameCount = tick;
                }
                this.remove(enemyB);
                enemyB.hide();
                try {
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            }
            if ((enemyB != null && enemyB.isAlive() && enemyB.isVisible()) && (hudHidden == false)) {
                for (int i = 0; i < 4; i++) {
                    if ((enemyB == enemies[i] && enemies[i].isAlive() && enemies[i].isVisible()) && (activeLayer.isVisible())) {
                        updateFlashState(tick);
                        frameCount = tick;
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if ((enemyB == bullets[i] && bullets[i].isAlive() && bullets[i].isVisible()) && (activeLayer.isVisible())) {
                        updateFlashState(tick);
                        frameCount = tick;
                    }
                }
                for (int i = 0; i < 6; i++) {
                    if ((enemyB == enemyMissiles3[i] && enemyMissiles3[i].isAlive() && enemyMissiles3[i].isVisible()) && (activeLayer.isVisible())) {
                        updateFlashState(tick);
                        frameCount = tick;
                    }
                }
                this.remove(enemyB);
                enemyB.hide();
                enemyB.setVisible(false);
            }
        } catch (Exception a) {
            a.printStackTrace();
        }

        // Shake the player for a few ticks after a hit
        if ((tick - frameCount) < 4 && frameCount != (0)) {
            // Even ages move the player (+1,+1) and odd ages (−1,−1), so after ages 0–3 it is back
            // in place. A hit stamped at tick 0 is ignored because 0 means no hit.
            if ((tick - frameCount) % 2 == 0) {
                activeLayer.move(0, 1);
                activeLayer.move(1, 0);
            }
            if ((tick - frameCount) % 2 == 1) {
                activeLayer.move(0, -1);
                activeLayer.move(-1, 0);
            }
        }

        if (((tick - effectStartTick) < 4) && (effectStartTick != 0)) {
            explosion.setFrame((tick - effectStartTick));
        }
        if ((tick - effectStartTick) == 4) {
            this.remove(explosion);
        }
    }
}
