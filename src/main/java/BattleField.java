import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds the battlefield's layers in one LayerManager and listens to events from the sound Players
 * it creates.
 */
public final class BattleField extends LayerManager implements PlayerListener {
    private Sprite[] mineSprites = new Sprite[4];
    /**
     * This load sits outside any try block, so a missing mine image throws an IOException out of
     * every constructor. The images loaded later inside try blocks only print the error and stay
     * null.
     */
    private Image mineImage = Image.createImage("/res/mine.png");
    private boolean[] hitFlags = new boolean[4];
    private Image bulletImage;
    private Image backgroundImage;
    private Image bulletImage2;
    private Image bulletLatestImage;
    private Image enemyBulletImage;
    private Image flashImage;
    private Image enemyTankImage;
    private Image plantImage;
    private Image explosionImage;
    private Image treeImage;
    private Image bushImage;
    private Image snowTreeImage;
    private Image enemyImageB;
    private Image enemyImageA;
    private Image enemyFrames;
    /**
     * These static fields are shared by every BattleField. The static block sets them once per
     * class load, and the constructor resets none of them, so values from one game carry into the
     * next instance.
     */
    private static boolean gameOver;
    private boolean gameOver2 = false;
    private Image enemyHitImage;
    private Image bonusImageA;
    private Image bonusImageB;
    private Image bonusImageC;
    private Image bonusImageD;
    private Image sideImage;
    private Image enemyTankSheet;
    private static int bonusTimer;
    private int resetX = -20;
    private int resetY = -20;
    private int viewX;
    private int viewY;
    private int hudCounter = 0;
    private int scrollOffset = 0;
    private int screenHeight;
    private int screenWidth;
    private int frameCount = 0;
    private static int bonusCount;
    private static int comboCount;
    private boolean gameOver3 = false;
    private boolean levelComplete = false;
    private static boolean hudHidden;
    private boolean enemyReady = false;
    private boolean bossKilled = false;
    private static int distance;
    private static int coinsCollected;
    private static int aimDirection;
    private static int effectStartTick;
    private static int nextSpawnTick;
    private static int prevTick;
    private static int cannonCooldownTick;
    private static int bottomRow;
    private static int bounceCount;
    private static int cooldownCounter;
    private static int frameIndex;
    private static int ringInterval;
    private static int pulseInterval;
    private static boolean finished;
    private static int hitCount;
    private static boolean alarmFlag;
    protected int score = 0;
    private int bonusScore = 0;
    private Random random = new Random(System.currentTimeMillis());
    private GameScreen heroGroup;
    private TankSprite activeLayer;
    private TankSprite overlayLayer;
    private TankSprite mainLayer;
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
    private int[] coinTimers = new int[24];
    private WanderingSprite[] barriers = new WanderingSprite[20];
    private TreeSprite banner;
    private EnemySprite explosion;
    private EnemySprite explosionB;
    private TreeSprite coin;
    private TreeSprite targetSprite;
    private Sprite bossTurret;
    protected Sprite exitSprite;
    private Sprite gate;
    private EnemyBullet hoveredTank;
    private EnemyBullet stateB;
    private WanderingSprite bulletA;
    private WanderingSprite bulletB;
    private Sprite hitSprite;
    private DirectionalSprite newBullet;
    private ShotSprite enemyA;
    private ShotSprite enemyB;
    private static int playerSpeed;
    private static int moveSpeed;
    private Player missilePlayer = null;
    private Player explodeSound = null;
    private Player explosionPlayer = null;
    private Player cannonPlayer = null;
    private int ratioA = FixedMath.parseFixed("0.46");
    private int ratioB = FixedMath.parseFixed("0.79");
    private int ratioC = FixedMath.parseFixed("0.26");
    /**
     * The static block has already run, so playerSpeed is 2 and the speed factor is 4. These three
     * values are fixed when the object is built and do not follow later changes to playerSpeed.
     */
    private int scaledA = FixedMath.fixedMultiply(2 * playerSpeed, FixedMath.cosOfAngle(ratioB));
    private int scaledB = FixedMath.fixedMultiply(2 * playerSpeed, FixedMath.cosOfAngle(ratioA));
    private int scaledC = FixedMath.fixedMultiply(2 * playerSpeed, FixedMath.sinOfAngle(ratioA));
    public int playerLives = 0;
    private static int dirX;
    private static int dirY;
    private static int lifeCount;
    private static int flashTimer;
    private Sprite[] blinkLightsA;
    private Sprite[] blinkLightsB;
    private Sprite[] blinkLightsC;
    private Sprite[] lifeIcons;
    private int[] popupTimes = new int[4];
    private static int deathTick;
    private static int pendingTick;
    private Sprite[] barrierShots = new Sprite[20];
    private Image roundBulletCopy;
    private int[] barrierShotModes = new int[20];
    private boolean firePending = false;
    private boolean hasShield = false;
    private boolean hasMagnet = false;
    private boolean hasBoost = false;
    private boolean hasSpeedUp = false;
    private boolean hasDouble = false;
    private boolean hasFreeze = false;
    private boolean finished2 = false;
    private boolean allRingGone = false;
    private boolean canFire = true;
    private int lastFireTick = 0;
    protected int volumeLevel;
    private int margin = 5;
    private int stage = 0;
    private int delay = 20;
    private int ringDx = 10;
    private int ringDy = 10;
    private int level = 1;
    private int pulseCount = 0;
    private int spacing = 50;
    private int deathStartTick = 0;
    private int ratioD;
    private int ratioE;
    private int ratioF;
    private boolean bonusAwarded;
    private VolumeControl missileVolume;
    private VolumeControl explodeVolume;
    private VolumeControl cannonVolume;
    private VolumeControl engineVolume;
    private boolean useAltMode;
    private boolean altFlagA;
    private boolean altFlagB;
    private boolean turningLeft;

    static {
        int[] sequence = {0, 1, 2, 3, 4, 5, 6};
        gameOver = false;
        bonusTimer = 30;
        comboCount = 0;
        hudHidden = false;
        distance = 0;
        coinsCollected = 0;
        aimDirection = 0;
        effectStartTick = 0;
        nextSpawnTick = 0;
        prevTick = 0;
        cannonCooldownTick = 0;
        bottomRow = 0;
        bounceCount = 0;
        cooldownCounter = 0;
        frameIndex = 0;
        ringInterval = 30;
        pulseInterval = 0;
        finished = false;
        hitCount = 0;
        alarmFlag = false;
        playerSpeed = 2;
        moveSpeed = 4;
        dirX = 0;
        dirY = 0;
        lifeCount = 4;
        flashTimer = 10;
        deathTick = 0;
        pendingTick = 0;
    }

    /**
     * The last two parameters come height first, then width. TankSprite below takes them in the
     * opposite order, width then height.
     */
    public BattleField(int width, int height, int screenHeight, int screenWidth, GameScreen parentGroup) throws IOException {
        // the results of these fixed-point products are not kept
        FixedMath.fixedMultiply(ringDx, FixedMath.sinOfAngle(ratioC));
        FixedMath.fixedMultiply(ringDx, FixedMath.cosOfAngle(ratioC));
        ratioD = FixedMath.parseFixed("0.2");
        FixedMath.fixedMultiply(ringDx, FixedMath.cosOfAngle(ratioD));
        FixedMath.fixedMultiply(ringDx, FixedMath.sinOfAngle(ratioD));
        FixedMath.fixedMultiply(ringDx, FixedMath.cosOfAngle(ratioC));
        FixedMath.fixedMultiply(ringDx, FixedMath.sinOfAngle(ratioC));
        FixedMath.fixedMultiply(ringDx, FixedMath.cosOfAngle(ratioA));
        FixedMath.fixedMultiply(ringDx, FixedMath.sinOfAngle(ratioA));
        ratioE = FixedMath.parseFixed("0.52");
        FixedMath.fixedMultiply(ringDx, FixedMath.cosOfAngle(ratioE));
        FixedMath.fixedMultiply(ringDx, FixedMath.sinOfAngle(ratioE));
        ratioF = FixedMath.parseFixed("0.94");
        FixedMath.fixedMultiply(ringDx, FixedMath.cosOfAngle(ratioF));
        FixedMath.fixedMultiply(ringDx, FixedMath.sinOfAngle(ratioF));
        FixedMath.fixedMultiply(ringDx, FixedMath.cosOfAngle(ratioB));
        FixedMath.fixedMultiply(ringDx, FixedMath.sinOfAngle(ratioB));
        bonusAwarded = false;

        useAltMode = false;
        altFlagA = false;
        altFlagB = false;
        turningLeft = false;

        viewX = 0;
        viewY = 0;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        heroGroup = parentGroup;
        // If either load fails, the field stays null and the TankSprite below is built with a null
        // image.
        try {
            // The same file is loaded twice, so mainLayer and overlayLayer each get their own
            // Image object.
            bulletImage = Image.createImage("/res/tank_new.png");
            backgroundImage = Image.createImage("/res/tank_new.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainLayer = new TankSprite(bulletImage, 50, 60, screenWidth, screenHeight);

        overlayLayer = new TankSprite(backgroundImage, 50, 60, screenWidth, screenHeight);

        try {
            bulletImage2 = Image.createImage("/res/bulleet.png");
            bulletLatestImage = Image.createImage("/res/bulleet_latest_new.png");
            boss = new DirectionalSprite(bulletLatestImage, 16, 16);
            enemyBulletImage = Image.createImage("/res/bulleetenemy.png");
            hudTimer = new Sprite(bulletImage2, 16, 16);
            cloudA = new Sprite(bulletImage2, 16, 16);
            cloudB = new Sprite(bulletImage2, 16, 16);
            bottomSprite = new Sprite(bulletImage2, 16, 16);
            cloudD = new Sprite(bulletImage2, 16, 16);
            sideImage = Image.createImage("/res/4side.png");
            enemyImageB = Image.createImage("/res/shooter+wall.png");

            enemyImageA = Image.createImage("/res/shooter+wall_snow.png");
            bonusImageA = Image.createImage("/res/bunker.png");
            bonusImageB = Image.createImage("/res/bunker_right.png");
            bonusImageC = Image.createImage("/res/bunker_snow.png");
            bonusImageD = Image.createImage("/res/bunker_right_snow.png");
            enemyFrames = Image.createImage("/res/wall2.png");
            enemyTankSheet = Image.createImage("/res/EnemyTank.png");
            Image.createImage("/res/Marks.png");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            enemyTankImage = Image.createImage("/res/enemy-tank-final.png");
            bossTurret = new Sprite(enemyTankImage, 80, 66);
            // Sets the reference pixel to the centre of the 80x66 frame, so positions given later
            // place the sprite by its middle.
            bossTurret.defineReferencePixel(40, 33);
            treeImage = Image.createImage("/res/Tree.png");

            bushImage = Image.createImage("/res/bush2.png");
            snowTreeImage = Image.createImage("/res/Tree_snow.png");

            plantImage = Image.createImage("/res/nuclear-plant-opt.png");
            exitSprite = new Sprite(plantImage, 720, 184);
            // Centre of the 720x184 frame.
            exitSprite.defineReferencePixel(360, 92);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            flashImage = Image.createImage("/res/Bullet-round.png");
            roundBulletCopy = Image.createImage("/res/Bullet-round.png");
            explosionImage = Image.createImage("/res/exp.png");
            explosion = new EnemySprite(explosionImage, 35, 38);
            explosionB = new EnemySprite(explosionImage, 35, 38);
            explosionB.setFrame(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            enemyHitImage = Image.createImage("/res/enemytankonehit.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int index;

        for (int i = 0; i < 4; i++) {
            enemies[i] = new ShotSprite(enemyBulletImage, 50, 60);
            if (enemies[i] != null) {
                // Parks the shot far off screen and hides it until it is fired.
                enemies[i].setRefPixelPosition(-100, -100);
                enemies[i].setVisible(false);
            }

            if (enemyStates[i] != null) {
                enemyStates[i].recreateShot();
                enemies[i].setFrame(enemyStates[i].getFrame());
            }
        }
        for (int i = 0; i < 6; i++) {
            enemyMissiles3[i] = new ShotSprite(enemyBulletImage, 50, 60);
            if (enemyMissiles3[i] != null) {
                enemyMissiles3[i].setRefPixelPosition(-100, -100);
                enemyMissiles3[i].setVisible(false);
            }

            if (raidTanks[i] != null) {
                raidTanks[i].recreateShot();
                enemyMissiles3[i].setFrame(enemyStates[i].getFrame());
            }
        }

        for (int i = 0; i < 5; i++) {
            bullets[i] = new ShotSprite(enemyBulletImage, 50, 60);
            if (bullets[i] != null) {
                bullets[i].setRefPixelPosition(-100, -100);
                bullets[i].setVisible(false);
            }

            if (patrolTanks[i] != null) {
                patrolTanks[i].recreateShot();
                bullets[i].setFrame(patrolTanks[i].getFrame());
            }
        }
        try
        {
            gate = new Sprite(Image.createImage("/res/nuclear-plant_GATE.png"), 51, 16);
            gate.defineReferencePixel(gate.getWidth() / 2, gate.getHeight() / 2);
            if (gate != null) {

                // Centres the gate horizontally and places it about seven screens above the
                // origin. For example, with screenHeight 320, exit height 184 and gate height 16:
                // -(2244 - 184) - 8 = -2068. The gate's bottom edge then sits at -2060. If
                // exitSprite is null because its load failed, this line throws, and the catch
                // below skips the append.
                gate.setRefPixelPosition(
                        this.screenWidth / 2,
                        -((7 * this.screenHeight + 4) - exitSprite.getHeight()) - (gate.getHeight() / 2));
                gate.setVisible(true);
                // LayerManager.append adds at the bottom of the z-order, so layers appended after
                // this one are drawn beneath the gate.
                append(gate);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // prepareSprites shares this try block. If it throws, the barrierShots loop never runs and
        // every entry stays null.
        try {
            prepareSprites();
            // 2 * 10 = 20 matches the length of barrierShots and barrierShotModes. Each shot is
            // its own Sprite over the shared round-bullet image.
            for (int j = 0; j < 2 * 10; j++) {
                barrierShots[j] = new Sprite(roundBulletCopy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player starts on mainLayer. overlayLayer gets the same sprite setup so either one
        // can become active.
        activeLayer = mainLayer;
        activeLayer.initSprites(bulletImage2, bulletLatestImage, 16, 16, 16, 16);
        overlayLayer.initSprites(bulletImage2, bulletLatestImage, 16, 16, 16, 16);

        blinkLightsA = new Sprite[4];
        blinkLightsB = new Sprite[2];
        blinkLightsC = new Sprite[4];
        lifeIcons = new Sprite[5];

        // Each iteration loads the image again. These loads are outside any try block, so a
        // failure ends the constructor with an IOException.
        for (index = 0; index < 4; index++) {
            blinkLightsA[index] = new Sprite(Image.createImage("/res/Life-bar-green.png"), 6, 12);
            blinkLightsA[index].setVisible(false);
        }
        for (index = 0; index < 4; index++) {
            blinkLightsC[index] = new Sprite(Image.createImage("/res/Life-bar-yellow.png"), 6, 12);
            blinkLightsC[index].setVisible(false);
        }

        for (index = 0; index < 2; index++) {
            blinkLightsB[index] = new Sprite(Image.createImage("/res/Life-bar-red.png"), 6, 12);
            blinkLightsB[index].setVisible(false);
        }

        for (index = 0; index < 3; index++) {
            lifeIcons[index] = new Sprite(Image.createImage("/res/tank_life.png"), 12, 16);
            // Frame 1 requires tank_life.png to hold at least two 12x16 frames. Otherwise
            // Sprite.setFrame throws IndexOutOfBoundsException.
            lifeIcons[index].setFrame(1);
        }
    }

    /**
     * Checks the active tank against the four mines. On a hit, the tick passed in is stored as
     * deathTick, the explosion is shown where the tank is, the tank is hidden and one life is
     * taken.
     */
    private void checkShieldHits(int deltaTime) {

        // Pixel-level test, so transparent pixels do not count. Sprite.collidesWith reports no
        // collision when either sprite is invisible.
        if (activeLayer.collidesWith(mineSprites[0], true)) {
            deathTick = deltaTime;
            explosion.setPosition(activeLayer.getX(), activeLayer.getY());
            // Hiding the tank here makes the remaining mine checks in this call return false, so
            // one call costs at most one life.
            activeLayer.setVisible(false);
            explosion.setVisible(true);

            // LayerManager.append first removes a layer that is already present, so appending on
            // every hit does not add the explosion twice.
            append(explosion);
            lifeCount--;

            // lifeCount starts at 4, so three hits (4, 3, 2, 1) pause the tank and set gameOver3.
            // At that point flashTimer is not reset.
            if (lifeCount == 1) {
                activeLayer.pause();
                gameOver3 = true;
            }
            if (lifeCount > 1) {
                flashTimer = 10;
            }

            // Hiding the mine stops it from colliding again on later frames.
            mineSprites[0].setVisible(false);
        }

        if (activeLayer.collidesWith(mineSprites[1], true)) {
            deathTick = deltaTime;
            explosion.setPosition(activeLayer.getX(), activeLayer.getY());
            activeLayer.setVisible(false);
            explosion.setVisible(true);

            append(explosion);
            lifeCount--;

            if (lifeCount == 1) {
                activeLayer.pause();
                gameOver3 = true;
            }
            if (lifeCount > 1) {
                flashTimer = 10;
            }

            mineSprites[1].setVisible(false);
        }
        if (activeLayer.collidesWith(mineSprites[2], true)) {
            deathTick = deltaTime;
            explosion.setPosition(activeLayer.getX(), activeLayer.getY());
            activeLayer.setVisible(false);
            explosion.setVisible(true);

            append(explosion);
            lifeCount--;

            if (lifeCount == 1) {
                activeLayer.pause();
                gameOver3 = true;
            }
            if (lifeCount > 1) {
                flashTimer = 10;
            }

            mineSprites[2].setVisible(false);
        }
        if (activeLayer.collidesWith(mineSprites[3], true)) {
            deathTick = deltaTime;
            explosion.setPosition(activeLayer.getX(), activeLayer.getY());
            activeLayer.setVisible(false);
            explosion.setVisible(true);

            append(explosion);
            lifeCount--;

            if (lifeCount == 1) {
                activeLayer.pause();
                gameOver3 = true;
            }
            if (lifeCount > 1) {
                flashTimer = 10;
            }

            mineSprites[3].setVisible(false);
        }

    }

}
