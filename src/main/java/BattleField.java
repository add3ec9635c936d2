/*
 * Runs one stage of a scrolling tank battle on a MIDP LayerManager. setupLevel lays out a level,
 * resetGame places it and clears the counters, then update(tick) advances one frame and drawScene
 * paints it. Key input either scrolls every world-anchored layer or moves the player's tank, and
 * the chosen offset is left in the static fields distance and coinsCollected so tanks and shots
 * can add it to their own motion. Tanks spawn by map band, steer round obstacles and fire, and the
 * player's single shot is tested against them and a boss turret. When gameOver3 is set, the next
 * update calls endBattle, which reports to the owning GameScreen.
 */
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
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
 * PlayerListener is implemented only so that each sound Player is closed when it reports the end
 * of its media. Layers added with append are drawn by the inherited paint, and drawScene then
 * paints many sprites again on top of that pass.
 */
public final class BattleField extends LayerManager implements PlayerListener {
    /**
     * Four popups, rebuilt and hidden by setupLevel from mineImage in 144x15 frames. They are
     * never appended, so drawScene is the only thing that paints them. showMines reveals each one
     * once, and checkMineHits costs a life when the tank touches a revealed one.
     */
    private Sprite[] mineSprites = new Sprite[4];
    /**
     * Loaded while the object is being built, before the constructor body runs; an IOException
     * here leaves the constructor, which declares it.
     */
    private Image mineImage = Image.createImage("/res/mine.png");
    /**
     * hitFlags[i] becomes true when showMines reveals popup i. It stops that popup from being
     * revealed again, and from then on both scroll methods move the popup with the map. Only
     * setupLevel clears it.
     */
    private boolean[] hitFlags = new boolean[4];
    /**
     * bulletImage and backgroundImage are read from the same file, so mainLayer and overlayLayer
     * each get their own Image object.
     */
    private Image bulletImage;
    private Image backgroundImage;
    /**
     * Sheet of 16x16 frames shared by the five power pickups and by initSprites on both tanks.
     */
    private Image bulletImage2;
    /**
     * Frames of the player's shot; playerShot starts as a 16x16 DirectionalSprite cut from this
     * sheet.
     */
    private Image bulletLatestImage;
    /**
     * Sheet behind every enemy shot placeholder; the constructor cuts it into 50x60 frames.
     */
    private Image enemyBulletImage;
    /**
     * Round shot image used for the sparks, the coin flash shots, the turret shots and
     * coin.createChildren.
     */
    private Image flashImage;
    /**
     * Turret sheet. bossTurret uses 80x66 frames, and chooseFrame and the volley switch in update
     * use frames 0 to 16.
     */
    private Image enemyTankImage;
    /**
     * Exit art, cut as one 720x184 frame for exitSprite.
     */
    private Image plantImage;
    /**
     * 35x38 blast frames; every blast animation steps through frames 0 to 3.
     */
    private Image explosionImage;
    /**
     * treeImage, bushImage and snowTreeImage are the banner art for levels 1, 2 and 3; setupLevel
     * picks one by level.
     */
    private Image treeImage;
    private Image bushImage;
    private Image snowTreeImage;
    /**
     * coins use enemyImageB on levels 1 and 2 and enemyImageA on level 3, both in 49x40 frames.
     */
    private Image enemyImageB;
    private Image enemyImageA;
    /**
     * 47x38 frames shared by every coinIcons entry.
     */
    private Image enemyFrames;
    /**
     * Static, so it outlives one stage. A pickup sets it; update counts shots in pulseCount and
     * clears it on the fire press after the fifth such shot. resetStage and setupLevel also clear
     * it.
     */
    private static boolean powerShotActive;
    private boolean gameOver2 = false;
    /**
     * Sheet for the patrolTanks, which are built with slot ids 4 to 8.
     */
    private Image enemyHitImage;
    /**
     * Barrier art. Indices divisible by 3 use B on levels 1 and 2 and D on level 3; all other
     * indices use A, or C on level 3.
     */
    private Image bonusImageA;
    private Image bonusImageB;
    private Image bonusImageC;
    private Image bonusImageD;
    /**
     * Image of coin, the 35x35 TreeSprite that throws the four sparks.
     */
    private Image sideImage;
    /**
     * Sheet for enemyStates and raidTanks, cut into 50x60 frames.
     */
    private Image enemyTankSheet;
    /**
     * Minimum gap in ticks between launches of the same kind. spawnEnemies launches while tick -
     * spawnInterval is greater than the last launch tick, so with 20 and a last launch at tick 100
     * the next launch can come at tick 121. Starts at 30; setupLevel sets 20, or 10 on level 3.
     */
    private static int spawnInterval;
    /**
     * Starting at -20 lets the first call launch at once, e.g. tick 0 with spawnInterval 0 gives 0 >
     * -20.
     */
    private int lastEnemySpawnTick = -20;
    /**
     * Patrol counterpart of lastEnemySpawnTick; resetGame puts both back to -20.
     */
    private int lastPatrolSpawnTick = -20;
    /**
     * Offsets handed to the inherited paint. Both stay 0, so the view window is drawn from the
     * screen's top-left corner.
     */
    private int viewX;
    private int viewY;
    private int hudCounter = 0;
    private int scrollOffset = 0;
    /**
     * Screen size in pixels. The map bounds, spawn bands and layout formulas are all multiples of
     * these two values.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Tick of the latest hit on the player. update shakes the tank for four ticks after it; 0
     * means there has been no hit yet.
     */
    private int frameCount = 0;
    /**
     * bonusCount and comboCount hold the x and y where the shared explosion is placed for the
     * latest kill.
     */
    private static int bonusCount;
    private static int comboCount;
    /**
     * When true, the next update skips the frame and calls endBattle, which clears it. Set when
     * the tank pauses, when lifeCount falls to 1, and at the end of the exit climb.
     */
    private boolean gameOver3 = false;
    private boolean levelComplete = false;
    /**
     * Static; set when the turret dies. While it is true, update runs the exit climb, ignores
     * movement keys, skips hits on the player, and drawScene stops painting the turret and its
     * shots.
     */
    private static boolean levelCleared;
    /**
     * Set in the sixth spawn band on level 2 and cleared by setupLevel on levels 1 and 2. It is
     * passed to endLevel and, during the exit climb, copied into bossKilled.
     */
    private boolean enemyReady = false;
    /**
     * Set on every exit-climb frame while enemyReady holds; nothing in this class clears it.
     */
    private boolean bossKilled = false;
    /**
     * Horizontal offset the world moves this frame. update zeroes it, the two scroll methods set
     * it, and every enemy tank and shot adds it to its own step so they keep their place on the
     * map.
     */
    private static int distance;
    /**
     * Vertical counterpart of distance. Positive values move the map down the screen, which is
     * forward travel for the player.
     */
    private static int coinsCollected;
    /**
     * Copy of the tank's heading, read when the tank is pushed back off the turret.
     */
    private static int aimDirection;
    /**
     * Start tick of the current blast animation: frames 0 to 3 over the next four ticks, and
     * removal at age 4.
     */
    private static int effectStartTick;
    /**
     * Tick when stateB was last hit; stateB shakes while fewer than four ticks have passed since
     * then.
     */
    private static int nextSpawnTick;
    /**
     * Set to the tick of each frame that went to endBattle; the start of update compares the next
     * tick with it.
     */
    private static int prevTick;
    /**
     * Tick when an even-indexed coin last relaunched a flash shot. Even-coin shots move only more
     * than 3 ticks after it, odd-coin shots only more than 7 after it.
     */
    private static int cannonCooldownTick;
    /**
     * Tick of the last turret volley; a new volley fires once more than ringInterval ticks have
     * passed.
     */
    private static int bottomRow;
    /**
     * Moved to the current tick whenever more than pulseInterval ticks have passed since its last
     * value.
     */
    private static int bounceCount;
    /**
     * Counts the steps chooseFrame takes before a volley; set to 0 when a turret shot hits the
     * player.
     */
    private static int cooldownCounter;
    /**
     * Working frame number computed in chooseFrame from the turret's current frame, kept within 0
     * to 17.
     */
    private static int frameIndex;
    /**
     * Ticks between turret volleys.
     */
    private static int ringInterval;
    private static int pulseInterval;
    /**
     * turretHit and hitCount count the player's hits on the turret; both are static.
     */
    private static boolean turretHit;
    private static int hitCount;
    /**
     * Static. While false, the next update places the turret and rebuilds its three shots, then
     * sets it.
     */
    private static boolean alarmFlag;
    /**
     * Points for the stage: 50 for a coins target or the coin sprite, 100 for a tank, 200 for the
     * turret, minus 50 for each charged penalty. endBattle passes it on and then zeroes it.
     */
    protected int score = 0;
    /**
     * Points taken away as penalties, reported beside score to endLevel.
     */
    private int penaltyPoints = 0;
    /**
     * Seeded from the clock, so spawn spots, relocations and barrier shot modes differ from run to
     * run.
     */
    private Random random = new Random(System.currentTimeMillis());
    /**
     * The owning GameScreen. It supplies the map layer bgLayer, the two side boundaries, three
     * effects, the key states, clampLayer and endLevel.
     */
    private GameScreen heroGroup;
    /**
     * The player's tank. resetGame sets it to mainLayer; every hit test, push and scroll step
     * refers to it.
     */
    private TankSprite activeLayer;
    /**
     * Second tank built from the same art; resetGame parks it at -100,-100 and drawScene paints
     * it.
     */
    private TankSprite overlayLayer;
    private TankSprite mainLayer;
    /**
     * The player's only live shot. Each new shot from activeLayer.getSprite replaces it, and the
     * old one is removed from the layer manager first.
     */
    private DirectionalSprite playerShot;
    /**
     * Shot slot i belongs to enemyStates[i]; bullets pairs with patrolTanks and enemyMissiles3
     * with raidTanks in the same way. Each slot starts as a hidden placeholder at -100,-100 and is
     * replaced by tryFire results.
     */
    private ShotSprite[] enemies = new ShotSprite[4];
    private ShotSprite[] bullets = new ShotSprite[5];
    private ShotSprite[] enemyMissiles3 = new ShotSprite[6];
    /**
     * Four shots thrown by coin. Each flies along its own diagonal at 7 px a tick and restarts at
     * coin's reference pixel once it leaves the 240x320 box.
     */
    private Sprite[] sparks = new Sprite[4];
    /**
     * Six flash shots from the coins: 0 to 2 are relaunched from even-indexed coins, 3 to 5 from
     * odd-indexed ones.
     */
    private Sprite[] flashSprites = new Sprite[6];
    /**
     * The turret's three shots, rebuilt from flashImage at each turret setup and relaunched
     * together at every volley.
     */
    private Sprite[] guards = new Sprite[3];
    /**
     * hudTimer, cloudA, cloudB, bottomSprite and cloudD are five power pickups cut from
     * bulletImage2. Their frames cycle every 10 ticks, they scroll with the map, and touching one
     * sets powerShotActive.
     */
    private Sprite hudTimer;
    private Sprite cloudA;
    private Sprite cloudB;
    private Sprite bottomSprite;
    private Sprite cloudD;
    /**
     * Extra life for level 3. Touching it hides it and adds one to lifeCount; resetStage drops it.
     */
    private Sprite centerSprite;
    /**
     * Three tank pools in 50x60 frames: four enemyStates, five patrolTanks and six raidTanks.
     */
    private EnemyBullet[] enemyStates = new EnemyBullet[4];
    private EnemyBullet[] patrolTanks = new EnemyBullet[5];
    private EnemyBullet[] raidTanks = new EnemyBullet[6];
    /**
     * 24 map targets that show damage frames. coinIcons[i] is the overlay that belongs to
     * coins[i]; it starts hidden and scrolls with the map.
     */
    private WanderingSprite[] coins = new WanderingSprite[24];
    private Sprite[] coinIcons = new Sprite[24];
    private int[] coinTimers = new int[24];
    /**
     * 20 map obstacles that block the tank and enemy shots, cost points when the player shoots
     * them, and each throw a shot of their own.
     */
    private WanderingSprite[] barriers = new WanderingSprite[20];
    /**
     * Level scenery; update calls wrapPosition on it every frame and both scroll methods move it.
     */
    private TreeSprite banner;
    /**
     * Single blast sprite reused for every explosion; each kill appends it again and moves it to
     * the kill spot.
     */
    private EnemySprite explosion;
    private EnemySprite explosionB;
    /**
     * Map target coin. It also blocks enemy tanks and is moved to a random spot above the screen
     * whenever it is not on screen.
     */
    private TreeSprite coin;
    /**
     * Scratch result of findTreeSprite.
     */
    private TreeSprite targetSprite;
    /**
     * Boss turret, with its reference pixel at its centre; its frame decides the aim of each
     * volley.
     */
    private Sprite bossTurret;
    /**
     * Exit building. Its y anchors the gate and the end of the exit climb.
     */
    protected Sprite exitSprite;
    /**
     * Gate in front of the exit; frame 1 is shown once the tank climbs high enough during the exit
     * sequence.
     */
    private Sprite gate;
    /**
     * Scratch tank from the last find call. stateB is also the tank last hit, which is shaken for
     * four ticks.
     */
    private EnemyBullet hoveredTank;
    private EnemyBullet stateB;
    /**
     * Scratch results of the barrier and coin searches.
     */
    private WanderingSprite bulletA;
    private WanderingSprite bulletB;
    /**
     * Result of the last findBossTurret call, or null.
     */
    private Sprite hitSprite;
    private DirectionalSprite newBullet;
    /**
     * Scratch shots: enemyA holds the last tryFire result and enemyB the last findShot result.
     */
    private ShotSprite enemyA;
    private ShotSprite enemyB;
    /**
     * Static; update sets it back to 2 every frame, so straight scroll steps are 2*playerSpeed, 4
     * px, a frame.
     */
    private static int playerSpeed;
    /**
     * Turret push-back moves the tank 4*moveSpeed, 16 px, along each straight axis.
     */
    private static int moveSpeed;
    /**
     * Sound players. Each effect closes the previous player in its field, builds a new one from a
     * WAV resource, sets it to volumeLevel and starts it.
     */
    private Player missilePlayer = null;
    private Player explodeSound = null;
    private Player explosionPlayer = null;
    private Player cannonPlayer = null;
    /**
     * Fixed-point values parsed by FixedMath and used as angles for cosOfAngle and sinOfAngle.
     */
    private int ratioA = FixedMath.parseFixed("0.46");
    private int ratioB = FixedMath.parseFixed("0.79");
    private int ratioC = FixedMath.parseFixed("0.26");
    /**
     * Step for headings 1, 2, 5 and 6. It is computed once per instance from playerSpeed as it is
     * then, 2 from the static block, so later changes to playerSpeed do not alter it.
     */
    private int gridStep = FixedMath.fixedMultiply(2 * playerSpeed, FixedMath.cosOfAngle(ratioB));
    /**
     * altGridStepX and altGridStepY are the two axis steps for headings 8 to 15, which split them
     * between the axes in different orders.
     */
    private int altGridStepX = FixedMath.fixedMultiply(2 * playerSpeed, FixedMath.cosOfAngle(ratioA));
    private int altGridStepY = FixedMath.fixedMultiply(2 * playerSpeed, FixedMath.sinOfAngle(ratioA));
    /**
     * Public count raised by 2 on each frame FIRE is held; resetStage puts it back to 0.
     */
    public int fireHoldCount = 0;
    /**
     * dirX and dirY record the last map edge reached on each axis, as -1 or 1, and are passed to
     * clampPosition.
     */
    private static int dirX;
    private static int dirY;
    /**
     * Starts at 4 and the stage ends when it falls to 1, so three lives are spent, one per life
     * icon. The level 3 extra life raises it.
     */
    private static int lifeCount;
    /**
     * Health of the current life in ten cells. damagePlayer lowers it by one per hit, and at 0 a
     * life is lost.
     */
    private static int flashTimer;
    /**
     * blinkLightsA, blinkLightsB and blinkLightsC are the green, red and yellow health cells.
     * resetGame lays them out in one row, and frame 1 marks a spent cell.
     */
    private Sprite[] blinkLightsA;
    private Sprite[] blinkLightsB;
    private Sprite[] blinkLightsC;
    /**
     * Five slots, but only three icons are built. Frame 1 shows a remaining life and frame 0 a
     * spent one.
     */
    private Sprite[] lifeIcons;
    /**
     * Tick at which each popup was revealed; its animation frame follows the age since then.
     */
    private int[] popupTimes = new int[4];
    /**
     * Tick of the player's last death; 0 means none. Movement and firing wait until 15 ticks after
     * it.
     */
    private static int deathTick;
    /**
     * Tanks destroyed through findPatrolTank this stage; resetStage and setupLevel zero it.
     */
    private static int patrolKills;
    /**
     * One shot per barrier slot, drawn with roundBulletCopy. barrierShotModes[i] picks its path, 0
     * to 2, each time it is relaunched.
     */
    private Sprite[] barrierShots = new Sprite[20];
    private Image roundBulletCopy;
    private int[] barrierShotModes = new int[20];
    /**
     * Set when a shot is fired; the firing sound plays once more than 2 ticks have passed since
     * lastFireTick.
     */
    private boolean firePending = false;
    /**
     * Each bandNStarted flag makes spawnEnemies reset the launch counters once, on the first frame
     * the map is in that band.
     */
    private boolean band1Started = false;
    private boolean band2Started = false;
    private boolean band3Started = false;
    private boolean band4Started = false;
    private boolean band5Started = false;
    private boolean band6Started = false;
    /**
     * Set when a turret shot hits the player and cleared once turret shots pass below the tank;
     * while it is set, chooseFrame skips its pre-volley step.
     */
    private boolean finished2 = false;
    /**
     * Set when any of the three turret shots is hidden; turret shot hits are then not tested.
     */
    private boolean turretShotMissing = false;
    /**
     * Whether FIRE may fire this frame; cleared while the player's shot is on screen.
     */
    private boolean canFire = true;
    private int lastFireTick = 0;
    /**
     * Level given to every VolumeControl as each player is made.
     */
    protected int volumeLevel;
    /**
     * The map stops margin pixels inside its edges: bgLayer x runs from -2*screenWidth+margin to
     * -margin and y from -7*screenHeight+margin to -margin.
     */
    private int margin = 5;
    /**
     * Speed passed to each tank spawn; 0 until setupLevel sets 2.
     */
    private int enemySpeed = 0;
    /**
     * Base speed of turret shots, from which ringDx and ringDy are derived at each volley; 20
     * here, 10 once setupLevel runs for levels 1 to 3.
     */
    private int delay = 20;
    /**
     * ringDx and ringDy are the per-tick motion of the turret shots, set at each volley from the
     * turret's frame.
     */
    private int ringDx = 10;
    private int ringDy = 10;
    /**
     * Current level, 1 to 3, chosen by setupLevel. It selects images, spawn counts and speeds.
     */
    private int level = 1;
    /**
     * Shots fired under the current power pickup.
     */
    private int pulseCount = 0;
    /**
     * Spacing unit in pixels for the barrier and coin layout formulas.
     */
    private int spacing = 50;
    /**
     * Tick when the turret died; the exit climb lasts more than 110 ticks from it.
     */
    private int exitStartTick = 0;
    /**
     * ratioD, ratioE and ratioF are further fixed-point angles parsed in the constructor.
     */
    private int ratioD;
    private int ratioE;
    private int ratioF;
    /**
     * Set once a shot has been charged the 50-point penalty; cleared on the next FIRE press.
     */
    private boolean penaltyCharged;
    /**
     * Volume controls of the latest player of each kind.
     */
    private VolumeControl missileVolume;
    private VolumeControl explodeVolume;
    private VolumeControl cannonVolume;
    private VolumeControl engineVolume;
    /**
     * reverseHeld and forwardHeld mirror the DOWN and UP keys; the tank steering code reads them
     * to pick a movement step.
     */
    private boolean reverseHeld;
    /**
     * altFlagA and altFlagB are set when reverse or forward input left the map still this frame;
     * tanks receive them in moveByFrameMirrored and moveByFrameSpeed.
     */
    private boolean altFlagA;
    private boolean altFlagB;
    private boolean forwardHeld;

    static {
        int[] sequence = {0, 1, 2, 3, 4, 5, 6};
        // Static state is set here once per class load; resetGame, resetStage and setupLevel set
        // most of it again for each stage.
        powerShotActive = false;
        spawnInterval = 30;
        comboCount = 0;
        levelCleared = false;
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
        turretHit = false;
        hitCount = 0;
        alarmFlag = false;
        // playerSpeed must be set here, before any instance exists, because gridStep and the two
        // alt steps are computed from it in field initializers.
        playerSpeed = 2;
        moveSpeed = 4;
        dirX = 0;
        dirY = 0;
        lifeCount = 4;
        flashTimer = 10;
        deathTick = 0;
        patrolKills = 0;
    }

    /**
     * width and height are not read; screenHeight and screenWidth size every layout. Each image
     * group loads in its own try block, so a missing file prints a trace and leaves the rest of
     * that group's fields null while later groups still load.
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
        // The first stray shot of the stage can be charged the penalty.
        penaltyCharged = false;

        reverseHeld = false;
        altFlagA = false;
        altFlagB = false;
        forwardHeld = false;

        // View offsets start at 0, and the owning screen is kept for the map, boundaries, keys and
        // results.
        viewX = 0;
        viewY = 0;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        heroGroup = parentGroup;
        try {
            bulletImage = Image.createImage("/res/tank_new.png");
            backgroundImage = Image.createImage("/res/tank_new.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both tanks are cut into 50x60 frames and also receive the screen size.
        mainLayer = new TankSprite(bulletImage, 50, 60, screenWidth, screenHeight);

        overlayLayer = new TankSprite(backgroundImage, 50, 60, screenWidth, screenHeight);

        // A failed load in this block skips everything after it, including the pickups built from
        // bulletImage2.
        try {
            bulletImage2 = Image.createImage("/res/bulleet.png");
            bulletLatestImage = Image.createImage("/res/bulleet_latest_new.png");
            playerShot = new DirectionalSprite(bulletLatestImage, 16, 16);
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
            // Reference pixel at the frame centre, so positioning and chooseFrame work from the
            // middle of the turret.
            bossTurret = new Sprite(enemyTankImage, 80, 66);
            bossTurret.defineReferencePixel(40, 33);
            treeImage = Image.createImage("/res/Tree.png");

            bushImage = Image.createImage("/res/bush2.png");
            snowTreeImage = Image.createImage("/res/Tree_snow.png");

            plantImage = Image.createImage("/res/nuclear-plant-opt.png");
            // Reference pixel at the centre; the exit climb lines the tank up with its
            // getRefPixelX.
            exitSprite = new Sprite(plantImage, 720, 184);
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

        // Each slot gets a hidden shot parked at -100,-100, so update can call isAlive and move on
        // it before its tank has fired.
        for (int i = 0; i < 4; i++) {
            enemies[i] = new ShotSprite(enemyBulletImage, 50, 60);
            if (enemies[i] != null) {
                enemies[i].setRefPixelPosition(-100, -100);
                enemies[i].setVisible(false);
            }

            if (enemyStates[i] != null) {
                enemyStates[i].recreateShot();
                enemies[i].setFrame(enemyStates[i].getFrame());
            }
        }
        // The same placeholders for the six raider shot slots.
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

        // The same placeholders for the five patrol shot slots.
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
            // The gate uses 51x16 frames with its reference pixel at the centre.
            gate = new Sprite(Image.createImage("/res/nuclear-plant_GATE.png"), 51, 16);
            gate.defineReferencePixel(gate.getWidth() / 2, gate.getHeight() / 2);
            if (gate != null) {

                // Places the gate's bottom on the exit's bottom edge. With screenHeight 320 and
                // the exit 184 high, y is -(2244 - 184) - 8 = -2068, so the 16-px gate ends at
                // -2060, where an exit whose top sits at -2244 ends.
                gate.setRefPixelPosition(
                        this.screenWidth / 2,
                        -((7 * this.screenHeight + 4) - exitSprite.getHeight()) - (gate.getHeight() / 2));
                gate.setVisible(true);
                append(gate);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initCoinAndSparks shares this try block. If it throws, the barrierShots loop never runs and
        // every entry stays null.
        try {
            initCoinAndSparks();
            for (int j = 0; j < 2 * 10; j++) {
                barrierShots[j] = new Sprite(roundBulletCopy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resetGame assigns mainLayer again. Both tanks get their shot sprites from the two 16x16
        // sheets here.
        activeLayer = mainLayer;
        activeLayer.initSprites(bulletImage2, bulletLatestImage, 16, 16, 16, 16);
        overlayLayer.initSprites(bulletImage2, bulletLatestImage, 16, 16, 16, 16);

        blinkLightsA = new Sprite[4];
        blinkLightsB = new Sprite[2];
        blinkLightsC = new Sprite[4];
        lifeIcons = new Sprite[5];

        // Health cells use 6x12 frames. Each call to createImage loads a fresh copy of the image,
        // and an IOException here leaves the constructor.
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

        // Only three icons exist, and drawScene and endBattle touch indices 0 to 2 only.
        for (index = 0; index < 3; index++) {
            lifeIcons[index] = new Sprite(Image.createImage("/res/tank_life.png"), 12, 16);
            lifeIcons[index].setFrame(1);
        }
    }

    /**
     * Called each frame after showMines. A popup counts only once revealed, since MIDP reports no
     * collision with a hidden sprite. Each hit takes a life, moves the explosion onto the tank,
     * hides the tank, and hides the popup so it strikes once. The first hit hides the tank, so the
     * later checks in the same call cannot match.
     */
    private void checkMineHits(int tick) {

        if (activeLayer.collidesWith(mineSprites[0], true)) {
            // deathTick starts the blast, the blink and the input lock in update.
            deathTick = tick;
            explosion.setPosition(activeLayer.getX(), activeLayer.getY());
            activeLayer.setVisible(false);
            explosion.setVisible(true);

            append(explosion);
            lifeCount--;

            // lifeCount falling to 1 ends the stage; with more lives left, health is refilled to
            // 10 for the next life.
            if (lifeCount == 1) {
                activeLayer.pause();
                gameOver3 = true;
            }
            if (lifeCount > 1) {
                flashTimer = 10;
            }

            mineSprites[0].setVisible(false);
        }

        // The second, third and fourth popups are handled the same way.
        if (activeLayer.collidesWith(mineSprites[1], true)) {
            deathTick = tick;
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
            deathTick = tick;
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
            deathTick = tick;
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

   // Shows each popup once, when the background has scrolled past its threshold, and records the tick.
   private void showMines(int tick) {
      // With screenHeight 320 the four thresholds are bgLayer y -1760, -1440, -1120 and -800, so
      // the popups appear in order as the map scrolls forward. Each is centred using popup 0's
      // width, at a third of the screen height.
      if (this.heroGroup.bgLayer.getY() >= -5 * this.screenHeight - this.screenHeight / 2 && !this.hitFlags[0]) {
         this.mineSprites[0].setFrame(0);
         this.mineSprites[0].setPosition((this.screenWidth - this.mineSprites[0].getWidth()) / 2, this.screenHeight / 3);
         this.mineSprites[0].setVisible(true);
         this.hitFlags[0] = true;
         this.popupTimes[0] = tick;
      }

      if (this.heroGroup.bgLayer.getY() >= -4 * this.screenHeight - this.screenHeight / 2 && !this.hitFlags[1]) {
         this.mineSprites[1].setFrame(0);
         this.mineSprites[1].setPosition((this.screenWidth - this.mineSprites[0].getWidth()) / 2, this.screenHeight / 3);
         this.mineSprites[1].setVisible(true);
         this.hitFlags[1] = true;
         this.popupTimes[1] = tick;
      }

      if (this.heroGroup.bgLayer.getY() >= -3 * this.screenHeight - this.screenHeight / 2 && !this.hitFlags[2]) {
         this.mineSprites[2].setFrame(0);
         this.mineSprites[2].setPosition((this.screenWidth - this.mineSprites[0].getWidth()) / 2, this.screenHeight / 3);
         this.mineSprites[2].setVisible(true);
         this.hitFlags[2] = true;
         this.popupTimes[2] = tick;
      }

      if (this.heroGroup.bgLayer.getY() >= -2 * this.screenHeight - this.screenHeight / 2 && !this.hitFlags[3]) {
         this.mineSprites[3].setFrame(0);
         this.mineSprites[3].setPosition((this.screenWidth - this.mineSprites[0].getWidth()) / 2, this.screenHeight / 3);
         this.mineSprites[3].setVisible(true);
         this.hitFlags[3] = true;
         this.popupTimes[3] = tick;
      }

   }

   /**
    * Puts a level built by setupLevel back to its start without rebuilding it. Tanks are
    * deactivated, raiders are also dropped so spawnEnemies rebuilds them beside the barriers,
    * visible barriers and coins return home, the tank and exit go to their start spots, and
    * health, lives and timers are reset.
    */
   public final void resetGame() {
      int i;
      for(i = 0; i < 4; ++i) {
         if (this.enemyStates[i] != null) {
            this.enemyStates[i].deactivate();
         }
      }

      for(i = 0; i < 5; ++i) {
         if (this.patrolTanks[i] != null) {
            this.patrolTanks[i].deactivate();
         }
      }

      // Nulling the raider slots lets spawnEnemies create fresh raiders on the next frame.
      for(i = 0; i < 6; ++i) {
         if (this.raidTanks[i] != null) {
            this.raidTanks[i].deactivate();
            this.raidTanks[i] = null;
         }
      }

      for(i = 0; i < 20; ++i) {
         // Only visible barriers move, to the coordinates getHomeX and getHomeY return. Hidden
         // ones stay where they are.
         if (this.barriers[i] != null && this.barriers[i].isVisible()) {
            this.barriers[i].setPosition(this.barriers[i].getHomeX(), this.barriers[i].getHomeY());
         }
      }

      // Only coins still visible are restored, so a coin destroyed this level stays hidden. Even
      // coins go back to frame 0 with icon frame 0, odd coins to frame 5 with icon frame 2, the
      // same start setupLevel gives them.
      for(i = 0; i < 24; ++i) {
         if (this.coins[i] != null && this.coins[i].isVisible()) {
            this.coins[i].setPosition(this.coins[i].getHomeX(), this.coins[i].getHomeY());
            this.coinIcons[i].setVisible(false);
            if (i % 2 == 0) {
               this.coinIcons[i].setPosition(this.coins[i].getHomeX(), this.coins[i].getHomeY());
               this.coinIcons[i].setFrame(0);
               this.coins[i].setFrame(0);
            } else {
               this.coinIcons[i].setPosition(this.coins[i].getHomeX(), this.coins[i].getHomeY());
               this.coinIcons[i].setFrame(2);
               this.coins[i].setFrame(5);
            }
         }
      }

      // The tank starts centred; with screenHeight 320 its reference y is 240 + 20 - 2 = 258, just
      // above the 260 line that updateScrollByDirection treats as its rest line.
      this.activeLayer = this.mainLayer;
      this.activeLayer.resume();
      this.activeLayer.setRefPixelPosition(this.screenWidth / 2, 6 * this.screenHeight / 8 + this.screenHeight / 16 - 2);
      // LayerManager.append removes a layer that is already present before adding it, so repeated
      // resets do not add the tank twice.
      this.append(this.activeLayer);
      this.activeLayer.setFrame(0);
      this.activeLayer.setVisible(true);
      // The exit starts at x -screenWidth and y -7*screenHeight-4, -2244 on a 320-px screen, far
      // above the view until the map scrolls to it.
      this.exitSprite.setPosition(-this.screenWidth, -7 * this.screenHeight - 4);
      // The gate is put back 5 px right of the constructor's spot, its bottom still on the exit's
      // bottom edge.
      this.gate.setRefPixelPosition(this.screenWidth / 2 + 5, -(7 * this.screenHeight + 4 - this.exitSprite.getHeight()) - this.gate.getHeight() / 2);
      this.gate.setFrame(0);
      this.exitSprite.setVisible(true);
      this.append(this.exitSprite);
      // On level 2 the banner is drawn by the layer manager, which appends at the bottom of its
      // stack; on other levels drawScene paints it on top instead.
      if (this.banner != null && level == 2) {
         this.append(this.banner);
      }

      // Every barrier shot restarts on path mode 0.
      for(i = 0; i < 20; ++i) {
         this.barrierShotModes[i] = 0;
      }

      // Many of these fields are static and written through this. Clearing them restarts the
      // blast, spawn, volley and hit timers for the new attempt.
      this.deathTick = 0;
      this.effectStartTick = 0;
      this.alarmFlag = false;
      this.frameCount = 0;
      this.bonusCount = 0;
      this.comboCount = 0;
      this.gameOver3 = false;
      this.levelComplete = false;
      this.levelCleared = false;
      this.canFire = true;
      this.distance = 0;
      this.coinsCollected = 0;
      // -20 lets spawnEnemies launch on the very first frame.
      this.lastEnemySpawnTick = -20;
      this.lastPatrolSpawnTick = -20;
      this.aimDirection = 0;
      this.nextSpawnTick = 0;
      // Starting the volley timer at -5 puts the first volley at tick 26, the first tick for which
      // tick + 5 > 30.
      this.cannonCooldownTick = -5;
      this.bottomRow = -5;
      this.ringInterval = 30;
      this.bounceCount = 0;
      // After a reset, bounceCount is refreshed every 11 ticks instead of every tick.
      this.pulseInterval = 10;
      this.cooldownCounter = 0;
      this.frameIndex = 0;
      this.turretHit = false;
      this.hitCount = 0;
      this.band1Started = false;
      this.band2Started = false;
      this.band3Started = false;
      this.band4Started = false;
      this.band5Started = false;
      this.band6Started = false;
      // Frame 4 is the straight-down aim chooseFrame uses when the tank is within 22 px of the
      // turret horizontally.
      this.bossTurret.setFrame(4);
      // Four lives and a full health bar.
      this.lifeCount = 4;
      this.flashTimer = 10;
      this.pulseCount = 0;
      this.exitStartTick = 0;
      // The view window is 10 px larger than the screen on each axis.
      this.setViewWindow(0, 0, this.screenWidth + 10, this.screenHeight + 10);

      // Pickups are put at fixed map spots above the screen, such as cloudA at four screen heights
      // up, and reach the tank as the map scrolls forward.
      try {
         this.overlayLayer.setPosition(-100, -100);
         this.hudTimer.setPosition(this.screenWidth, -this.screenHeight);
         this.hudTimer.setVisible(true);
         this.append(this.hudTimer);
         this.cloudA.setPosition(this.screenWidth / 2, -4 * this.screenHeight);
         this.cloudA.setVisible(true);
         this.cloudB.setPosition(this.screenWidth + this.screenWidth / 2, -4 * this.screenHeight - 40);
         this.cloudB.setVisible(true);
         this.bottomSprite.setPosition(this.screenWidth + this.screenWidth / 2, -2 * this.screenHeight);
         this.bottomSprite.setVisible(true);
         this.cloudD.setPosition(-this.screenWidth / 2, -3 * this.screenHeight - 40);
         this.cloudD.setVisible(true);
         this.explosion.setPosition(-100, -100);

         for(i = 0; i < 24; ++i) {
            this.coinTimers[i] = 0;
         }

         // x 340 lies outside the 0 to 240 box update keeps shots in, so the first update
         // relaunches every barrier shot from its own barrier.
         for(i = 0; i < 20; ++i) {
            this.barrierShots[i].setPosition(340, -10);
            this.append(this.barrierShots[i]);
         }

         // coin gets its children built on the round shot image.
         this.coin.createChildren(this.flashImage);
         // Life icons sit in a row at the top left, one pixel apart.
         this.lifeIcons[0].setPosition(0, 1);
         this.lifeIcons[1].setPosition(this.lifeIcons[1].getWidth() + 1, 1);
         this.lifeIcons[2].setPosition(2 * (this.lifeIcons[1].getWidth() + 1), 1);
         // The ten health cells are centred as one row: with screenWidth 240 and 6-px cells the
         // row starts at (240 - 60) / 2 = 90, giving cells at 90, 96 and so on to 144, in the
         // order red, red, four yellow, four green.
         this.blinkLightsB[0].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2, 1);
         this.blinkLightsB[0].setFrame(0);
         this.blinkLightsB[0].setVisible(true);
         this.blinkLightsB[1].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2 + 1 * this.blinkLightsB[0].getWidth(), 1);
         this.blinkLightsB[1].setFrame(0);
         this.blinkLightsB[1].setVisible(true);
         this.blinkLightsC[0].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2 + 2 * this.blinkLightsB[0].getWidth(), 1);
         this.blinkLightsC[0].setFrame(0);
         this.blinkLightsC[0].setVisible(true);
         this.blinkLightsC[1].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2 + 3 * this.blinkLightsB[0].getWidth(), 1);
         this.blinkLightsC[1].setFrame(0);
         this.blinkLightsC[1].setVisible(true);
         this.blinkLightsC[2].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2 + 4 * this.blinkLightsB[0].getWidth(), 1);
         this.blinkLightsC[2].setFrame(0);
         this.blinkLightsC[2].setVisible(true);
         this.blinkLightsC[3].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2 + 5 * this.blinkLightsB[0].getWidth(), 1);
         this.blinkLightsC[3].setFrame(0);
         this.blinkLightsC[3].setVisible(true);
         this.blinkLightsA[0].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2 + 6 * this.blinkLightsB[0].getWidth(), 1);
         this.blinkLightsA[0].setFrame(0);
         this.blinkLightsA[0].setVisible(true);
         this.blinkLightsA[1].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2 + 7 * this.blinkLightsB[0].getWidth(), 1);
         this.blinkLightsA[1].setFrame(0);
         this.blinkLightsA[1].setVisible(true);
         this.blinkLightsA[2].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2 + 8 * this.blinkLightsB[0].getWidth(), 1);
         this.blinkLightsA[2].setFrame(0);
         this.blinkLightsA[2].setVisible(true);
         this.blinkLightsA[3].setPosition((this.screenWidth - this.blinkLightsB[0].getWidth() * 10) / 2 + 9 * this.blinkLightsB[0].getWidth(), 1);
         this.blinkLightsA[3].setFrame(0);
         this.blinkLightsA[3].setVisible(true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Paints the layer manager at viewX, viewY, then paints sprites directly on top in a fixed
    * order and the HUD last. Sprites that are also appended are painted a second time here. The
    * turret and its shots stop being drawn once levelCleared is set.
    */
   public final void drawScene(Graphics g) {
      this.paint(g, this.viewX, this.viewY);

      int i;
      // Popups are never appended, so this is where they are drawn.
      for(i = 0; i < 4; ++i) {
         if (this.mineSprites[i] != null) {
            this.mineSprites[i].paint(g);
         }
      }

      for(i = 0; i < 6; ++i) {
         if (this.flashSprites[i] != null) {
            this.flashSprites[i].paint(g);
         }
      }

      for(i = 0; i < 24; ++i) {
         if (this.coins[i] != null) {
            this.coins[i].paint(g);
         }
      }

      int j;
      for(j = 0; j < 24; ++j) {
         if (this.coinIcons[j] != null) {
            this.coinIcons[j].paint(g);
         }
      }

      for(j = 0; j < 4; ++j) {
         if (this.sparks[j] != null) {
            this.sparks[j].paint(g);
         }
      }

      if (this.coin != null) {
         this.coin.paint(g);
      }

      if (this.overlayLayer != null) {
         this.overlayLayer.paint(g);
      }

      if (this.cloudA != null) {
         this.cloudA.paint(g);
      }

      if (this.cloudB != null) {
         this.cloudB.paint(g);
      }

      if (this.bottomSprite != null) {
         this.bottomSprite.paint(g);
      }

      if (this.cloudD != null) {
         this.cloudD.paint(g);
      }

      if (this.centerSprite != null) {
         this.centerSprite.paint(g);
      }

      for(j = 0; j < 3; ++j) {
         if (this.guards[j] != null && !this.levelCleared) {
            this.guards[j].paint(g);
         }
      }

      if (this.bossTurret != null && !this.levelCleared) {
         this.bossTurret.paint(g);
      }

      for(j = 0; j < 4; ++j) {
         if (this.enemies[j] != null) {
            this.enemies[j].paint(g);
         }

         if (this.enemyStates[j] != null) {
            this.enemyStates[j].paint(g);
         }
      }

      for(j = 0; j < 5; ++j) {
         if (this.bullets[j] != null) {
            this.bullets[j].paint(g);
         }

         if (this.patrolTanks[j] != null) {
            this.patrolTanks[j].paint(g);
         }
      }

      for(j = 0; j < 6; ++j) {
         if (this.enemyMissiles3[j] != null) {
            this.enemyMissiles3[j].paint(g);
         }

         if (this.raidTanks[j] != null) {
            this.raidTanks[j].paint(g);
         }
      }

      if (this.banner != null && level != 2) {
         this.banner.paint(g);
      }

      try {
         int k;
         // lifeIcons follow lifeCount: at 4 all three show frame 1; at 3 icon 2 drops to frame 0,
         // at 2 icon 1, at 1 icon 0. Earlier drops stay, since only lifeCount 4 puts the icons
         // back.
         if (this.lifeCount == 4) {
            for(k = 0; k < 3; ++k) {
               this.lifeIcons[k].setFrame(1);
            }
         }

         if (this.lifeCount == 3) {
            this.lifeIcons[2].setFrame(0);
         } else if (this.lifeCount == 2) {
            this.lifeIcons[1].setFrame(0);
         } else if (this.lifeCount == 1) {
            this.lifeIcons[0].setFrame(0);
         }

         for(k = 0; k < 4; ++k) {
            this.blinkLightsA[k].paint(g);
         }

         for(k = 0; k < 4; ++k) {
            this.blinkLightsC[k].paint(g);
         }

         for(k = 0; k < 2; ++k) {
            this.blinkLightsB[k].paint(g);
         }

         for(k = 0; k < 3; ++k) {
            this.lifeIcons[k].paint(g);
         }

         // flashTimer back at 10 marks a new life, so every health cell is refilled.
         if (this.flashTimer == 10 && this.lifeCount != 0) {
            for(k = 0; k < 4; ++k) {
               this.blinkLightsA[k].setFrame(0);
            }

            for(k = 0; k < 4; ++k) {
               this.blinkLightsC[k].setFrame(0);
            }

            for(k = 0; k < 2; ++k) {
               this.blinkLightsB[k].setFrame(0);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Score in the top right corner, shifted left as it gains digits.
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      // Each extra digit moves the text 10 px left, so score 1234 starts at screenWidth - 50.
      // Scores of 10000 or more match no branch and are not drawn.
      if (this.score < 10) {
         g.drawString((new StringBuffer()).append("").append(this.score).toString(), this.screenWidth - 20, 1, Graphics.TOP | Graphics.LEFT);
      } else if (this.score < 100) {
         g.drawString((new StringBuffer()).append("").append(this.score).toString(), this.screenWidth - 30, 1, Graphics.TOP | Graphics.LEFT);
      } else if (this.score < 1000) {
         g.drawString((new StringBuffer()).append("").append(this.score).toString(), this.screenWidth - 40, 1, Graphics.TOP | Graphics.LEFT);
      } else if (this.score < 10000) {
         g.drawString((new StringBuffer()).append("").append(this.score).toString(), this.screenWidth - 50, 1, Graphics.TOP | Graphics.LEFT);
      }

      // Leaves the small font set for whatever draws next.
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
   }

    // Main update method - called every game frame
    public final void update(int tick) {
        // Forced back to 2 every frame, so all straight scroll steps are 4 px.
        playerSpeed = 2;
        // prevTick is non-zero only after a frame went to endBattle. If the next call comes within
        // one tick of it, that call runs with tick 0 and prevTick is cleared.
        if (tick - prevTick <= 1 && prevTick != 0) {
            tick = 0;
            prevTick = 0;
        }
        // Nothing in update clears gameOver3. Once the player reports isPaused, every later call
        // goes straight to endBattle.
        if (activeLayer.isPaused()) {
            this.remove(activeLayer);
            gameOver3 = true;
        }

        if (gameOver3) {
            prevTick = tick;
            endBattle();
            return;
        }

        // Frames follow the first matching multiple: tick 80 gives frame 4, 60 gives 3 because 60
        // % 40 is not 0, 20 gives 7, and 50 gives 0; other ticks keep the frame.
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

        // The other pickups cycle on the same ticks.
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

        // The blast shows frames 0 to 3 over the four ticks after a death.
        if (((tick - deathTick) < 4) && (deathTick != 0)) {
            explosion.setFrame((tick - deathTick));
        }
        // At age 4 the blast is hidden and the explosion sound plays; the other players are closed
        // first so only this one runs.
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
                if (explosionPlayer != null) {
                    explosionPlayer.close();
                }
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
                activeLayer.setVisible(true);
            } else {
                activeLayer.setVisible(false);
            }
        } else if (((tick - deathTick) >= 15) && (deathTick != 0)) {
            // From age 15 the tank stays visible and movement returns.
            activeLayer.setVisible(true);
        }

        // Offsets are zeroed before input, so a frame without a scroll adds nothing to the tanks'
        // and shots' own motion.
        distance = 0;
        coinsCollected = 0;
        // randomBetween gives x from -screenWidth to 2*screenWidth-1 and y from -screenHeight-35
        // to -36, a spot above the screen. isOnScreen is also false for a hidden coin, so a hidden
        // coin is moved every frame.
        if (!isOnScreen(coin)) {
            coin.setPosition(randomBetween(-screenWidth, 2 * screenWidth), randomBetween(-screenHeight - 35, -35));
        }
        showMines(tick);

        // Popup frames follow the age since reveal: under 15 frame 0, 16 to 29 frame 1, over 30
        // frame 2. Ages of exactly 15 and 30 keep the previous frame.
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

        checkMineHits(tick);

        // levelCleared is set when the findBossTurret target is destroyed. From then on every frame
        // clears visible barriers, coins, icons and tanks from the view, centres the view on
        // exitSprite, and drives the player upward. Many hit checks elsewhere test levelCleared ==
        // false, so the player cannot be hurt during this sequence.
        if (levelCleared == true) {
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

            // The tank is hidden while it is placed for the climb, then shown again below.
            activeLayer.setVisible(false);

            // Center the view on the exit area
            this.setViewWindow(
                    exitSprite.getRefPixelX() - screenWidth / 2,
                    exitSprite.getY(),
                    screenWidth + 10,
                    screenHeight + 10
            );
            // The tank is snapped to the exit's centre x and turned forward every frame, so no
            // steering carries into the climb.
            activeLayer.setRefPixelPosition(exitSprite.getRefPixelX(), activeLayer.getRefPixelY());
            activeLayer.setFrame(0);
            TankSprite.resetDirection(0);
            activeLayer.setVisible(true);
            // No blast shows during the climb.
            explosion.setVisible(false);
            try {
                if (explodeSound != null) {
                    explodeSound.close();
                }
            } catch (Exception a) {
                a.printStackTrace();
            }
            // The gate shows frame 1 once the tank's top is above y 190.
            if ((activeLayer.getY() < 190)) {
                gate.setFrame(1);
            }
            // The tank climbs 4 px a frame until its top is 80 px above the exit's bottom edge.
            if (activeLayer.getY() > exitSprite.getY() + exitSprite.getHeight() - 80) {
                activeLayer.move(0, -(2 * playerSpeed));
            }
            // Tanks still on screen are hidden, stopped and removed during the climb.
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
            // The stage ends once the climb is finished and more than 110 ticks have passed since
            // the kill.
            if (activeLayer.getY() <= exitSprite.getY() + exitSprite.getHeight() - 80 && levelCleared == true && tick - exitStartTick > 110) {
                gameOver3 = true;
            }
        }

        // While bgLayer y is above -screenHeight, tanks that leave the screen are removed;
        // spawnEnemies launches none there.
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

        // alarmFlag is set at the end and cleared by resetGame and resetStage, so this turret and
        // guard setup runs once per level.
        if (alarmFlag == false) {
            // The turret is placed in screen coordinates of the moment: with screenWidth 240 and
            // the 51-px gate, x is 120 - 51 + 25 = 94; with screenHeight 320, y is -2240 + 190 =
            // -2050.
            bossTurret.setPosition(screenWidth / 2 - gate.getWidth() + 25, -(screenHeight * 7) + 190);
            bossTurret.setVisible(true);
            bossTurret.setFrame(4);

            // Coins under the turret are removed and hidden.
            for (int i = 0; i < 24; i++) {
                if (coins[i] != null) {
                    if (bossTurret.collidesWith(coins[i], true)) {
                        this.remove(coins[i]);
                        this.remove(coinIcons[i]);
                        coins[i].setVisible(false);
                        coinIcons[i].setVisible(false);
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                // Fresh turret shots each setup, hidden until the first volley places them.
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

        // Touching any of the five pickups hides it, sets powerShotActive and restarts pulseCount. The
        // !powerShotActive test means only one pickup is taken while the effect lasts. While powerShotActive is
        // set, player shots destroy tanks and targets in one hit and pass through enemy shots.
        if ((((cloudA.collidesWith(activeLayer, true)) && (!powerShotActive)))) {
            cloudA.setVisible(false);
            powerShotActive = true;
            pulseCount = 0;
        }
        if ((((cloudB.collidesWith(activeLayer, true)) && (!powerShotActive)))) {
            cloudB.setVisible(false);
            powerShotActive = true;
            pulseCount = 0;
        }
        if ((((bottomSprite.collidesWith(activeLayer, true)) && (!powerShotActive)))) {
            bottomSprite.setVisible(false);
            powerShotActive = true;
            pulseCount = 0;
        }
        if ((((cloudD.collidesWith(activeLayer, true)) && (!powerShotActive)))) {
            cloudD.setVisible(false);
            powerShotActive = true;
            pulseCount = 0;
        }
        // Key states are read once and reused for every key test this frame.
        int keyStates = this.heroGroup.getKeyStates();

        this.heroGroup.clampLayer(this.heroGroup.leftBoundary);

        // The owner's three effects advance every frame.
        for (int i = 0; i < 3; i++) {
            if (this.heroGroup.effects[i] != null) {
                this.heroGroup.effects[i].update();
            }
        }

        if (banner != null) {
            banner.wrapPosition();
        }

        // With screenWidth 240 the map's x ends are -5 and -475, and with screenHeight 320 its y
        // ends are -5 and -2235. Only exact equality updates the flags, which keep their value
        // between ends.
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

        if (levelCleared == false) {
            activeLayer.clampPosition(dirX, dirY);
        }
        //Movement based on key input
        if (((keyStates & GameCanvas.RIGHT_PRESSED) != 0) && (levelCleared == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            // RIGHT and LEFT are handed to the tank itself; only UP and DOWN scroll. All movement
            // keys are ignored during the exit climb and for 15 ticks after a death.
            activeLayer.updateRight(tick, screenWidth);
        }
        if (((keyStates & GameCanvas.LEFT_PRESSED) != 0) && (levelCleared == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            activeLayer.updateLeft(tick);

        }
        // Releasing UP clears the forward state; releasing DOWN below clears the reverse state.
        if (((keyStates & GameCanvas.UP_PRESSED) == 0) && (levelCleared == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            forwardHeld = false;
            altFlagB = false;
        }

        // UP moves along the tank's heading unless DOWN is also held. All five searches run, but
        // only the first visible result, in barrier, coins target, coin, findEnemy tank, patrol
        // order, decides how the frame scrolls.
        if (((keyStates & GameCanvas.UP_PRESSED) != 0) && ((keyStates & GameCanvas.DOWN_PRESSED) == 0) && (levelCleared == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            forwardHeld = true;
            bulletA = findBarrier(activeLayer);
            bulletB = findCoin(activeLayer);
            targetSprite = findTreeSprite(activeLayer);
            hoveredTank = findEnemy(activeLayer);
            stateB = findPatrolTank(activeLayer);

            // Priority: bullets > mines > trees > tanks > plain scroll
            if (bulletA != null && bulletA.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), bulletA);
                // isTouchingEnemy is set at the end of the previous frame when the player overlapped one
                // of the enemyStates tanks. Plain forward scrolling is then suppressed until that
                // overlap ends.
                if (!updated && !activeLayer.isTouchingEnemy()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (bulletB != null && bulletB.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), bulletB);
                if (!updated && !activeLayer.isTouchingEnemy()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (targetSprite != null && targetSprite.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), targetSprite);
                if (!updated && !activeLayer.isTouchingEnemy()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (hoveredTank != null && hoveredTank.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), hoveredTank);
                if (!updated && !activeLayer.isTouchingEnemy()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (stateB != null && stateB.isVisible()) {
                boolean updated;
                updated = scrollWorld(TankSprite.getDirection(), stateB);
                if (!updated && !activeLayer.isTouchingEnemy()) {
                    updateScrollByDirection(TankSprite.getDirection());
                }
            } else if (!activeLayer.isTouchingEnemy()) {
                updateScrollByDirection(TankSprite.getDirection());
            }
            // altFlagB is true when the forward step left the map still, for example while the
            // tank walks to its rest line at a map end.
            if (distance == 0 && coinsCollected == 0) {
                altFlagB = true;
            } else {
                altFlagB = false;
            }
        }

        if (((keyStates & GameCanvas.DOWN_PRESSED) == 0) && (levelCleared == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            reverseHeld = false;
            altFlagA = false;
        }
        // Reverse: scroll opposite to the current heading
        if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && ((keyStates & GameCanvas.UP_PRESSED) == 0) && (levelCleared == false) && (tick - deathTick >= 15 || deathTick == 0)) {
            reverseHeld = true;

            boolean updated = false;
            boolean fallbackNeeded = false;

            bulletA = findBarrier(activeLayer);
            bulletB = findCoin(activeLayer);
            targetSprite = findTreeSprite(activeLayer);
            hoveredTank = findEnemy(activeLayer);
            stateB = findPatrolTank(activeLayer);

            // Reverse uses the heading opposite the tank's: 0 and 3, 1 and 6, 2 and 5, 4 and 7, 8
            // and 12, 9 and 13, 10 and 14, 11 and 15 swap. fallbackNeeded records that an obstacle
            // was found.
            if (bulletA != null && bulletA.isVisible()) {
                fallbackNeeded = true;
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
                // branch, it does not consult activeLayer.isTouchingEnemy(), so reversing still scrolls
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
            // altFlagA is true when the reverse step left the map still.
            if (distance == 0 && coinsCollected == 0) {
                altFlagA = true;
            } else {
                altFlagA = false;
            }

        }

        // A NullPointerException from spawning is printed and the rest of the frame continues.
        try {
            try {
                spawnEnemies(tick);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Tanks that drift past a visible side boundary wrap round. With screenWidth 240, a
            // tank fully left of the left boundary and at negative x jumps to x 250; while the
            // right boundary is left of x 260, a tank beyond x 240 jumps to x -60.
            for (int i = 0; i < 4; i++) {
                if (enemyStates[i] != null) {
                    enemyStates[i].respawnIfOffscreen();

                    // Wrap tanks around the side boundaries
                    if ((this.heroGroup.leftBoundary.getX() > -this.heroGroup.leftBoundary.getWidth() - 10)
                            && ((((enemyStates[i].getX() + enemyStates[i].getWidth()) < this.heroGroup.leftBoundary.getX())
                            && ((enemyStates[i].getX()) < (0))))) {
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

        // findBossTurret matches only while the left boundary's x lies between -384 and -116, so
        // the turret blocks the tank only in that stretch of the map.
        hitSprite = findBossTurret(activeLayer);
        if (((hitSprite != null) && (hitSprite.isVisible()))) {
            // Push the player back against the current heading
            aimDirection = TankSprite.getDirection();
            // Straight headings push 16 px and headings 1, 2, 5 and 6 push 8 px on both axes;
            // headings 8 to 15 mix 8 and 16 px. Heading 0 is pushed down and heading 4 right.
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

            // A push past the right edge puts the tank back fully on screen.
            if (activeLayer.getX() > screenWidth) {
                activeLayer.setPosition(screenWidth - activeLayer.getWidth(), activeLayer.getY());
            }
        }

        // A patrol fires only while on screen. The new shot takes the tank's frame as its
        // direction, starts at the tank's reference pixel, and replaces the slot's old shot, which
        // is removed from the manager first.
        for (int i = 0; i < 5; i++) {
            if (patrolTanks[i] != null) {
                // Try firing while on screen
                try {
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
                        // Every shot adds the frame's scroll offset so it keeps its place on the
                        // map.
                        bullets[i].moveByDirection(distance, coinsCollected, bullets[i].getDirection());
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

        // Raiders fire into enemyMissiles3 the same way.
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
                        enemyMissiles3[i].moveByDirection(distance, coinsCollected, enemyMissiles3[i].getDirection());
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
            // things: stamp phase with the current tick, set blocked, store the obstacle's position
            // in spawnX/spawnY, and set blockedByTank when the obstacle is another tank. Later checks
            // overwrite earlier ones, so the last match in code order wins, with other tanks
            // beating barriers, coins and boundaries. Coins, coin icons and barriers count within
            // 15 px or on pixel contact; other tanks count within 100 px.
            if (enemyStates[i] != null) {
                // A boundary counts only while the tank is on its screen side, overlapping it at
                // pixel level, and the boundary is visible.
                if ((enemyStates[i].getX() > this.heroGroup.leftBoundary.getX()) && enemyStates[i].collidesWith(this.heroGroup.leftBoundary, true) && (this.heroGroup.leftBoundary.isVisible())) {
                    enemyStates[i].phase = tick;
                    enemyStates[i].blocked = true;
                    enemyStates[i].spawnX = this.heroGroup.leftBoundary.getX();
                    enemyStates[i].spawnY = this.heroGroup.leftBoundary.getY();
                }
                if ((enemyStates[i].getX() < this.heroGroup.rightBoundary.getX()) && enemyStates[i].collidesWith(this.heroGroup.rightBoundary, true) && (this.heroGroup.rightBoundary.isVisible())) {
                    enemyStates[i].phase = tick;
                    enemyStates[i].blocked = true;
                    enemyStates[i].spawnX = this.heroGroup.rightBoundary.getX();
                    enemyStates[i].spawnY = this.heroGroup.rightBoundary.getY();
                }

                if (enemyStates[i].collidesWith(coin, true) && coin.isVisible()) {
                    enemyStates[i].phase = tick;
                    enemyStates[i].blocked = true;
                    enemyStates[i].spawnX = coin.getX();
                    enemyStates[i].spawnY = coin.getY();
                }
                for (int j = 0; j < 24; j++) {
                    if (coins[j] != null && coins[j].isVisible()) {
                        if ((enemyStates[i].collidesWith(coins[j], true) || enemyStates[i].distanceTo(coins[j].getX(), coins[j].getY()) < 15.0) && (isOnScreen(coins[j]))) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].blocked = true;
                            enemyStates[i].spawnX = coins[j].getX();
                            enemyStates[i].spawnY = coins[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 24; j++) {
                    if (coinIcons[j] != null && coinIcons[j].isVisible()) {
                        if ((enemyStates[i].collidesWith(coinIcons[j], true) || enemyStates[i].distanceTo(coinIcons[j].getX(), coinIcons[j].getY()) < 15.0) && (isOnScreen(coinIcons[j]))) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].blocked = true;
                            enemyStates[i].spawnX = coinIcons[j].getX();
                            enemyStates[i].spawnY = coinIcons[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 20; j++) {
                    if (barriers[j] != null && barriers[j].isVisible()) {
                        if ((enemyStates[i].collidesWith(barriers[j], true) || enemyStates[i].distanceTo(barriers[j].getX(), barriers[j].getY()) < 15.0) && barriers[j].isVisible()) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].blocked = true;
                            enemyStates[i].spawnX = barriers[j].getX();
                            enemyStates[i].spawnY = barriers[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 4; j++) {
                    if (enemyStates[j] != null && enemyStates[j].isVisible()) {
                        if ((enemyStates[i] != enemyStates[j]) && enemyStates[i].distanceTo(enemyStates[j].getX(), enemyStates[j].getY()) < 100.0) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].blocked = true;
                            EnemyBullet other = enemyStates[j];
                            enemyStates[i].spawnX = other.getX();
                            enemyStates[i].spawnY = other.getY();
                            enemyStates[i].blockedByTank = true;
                        }
                    }
                }

                for (int j = 0; j < 6; j++) {
                    if (raidTanks[j] != null && raidTanks[j].isVisible()) {
                        if (enemyStates[i].distanceTo(raidTanks[j].getX(), raidTanks[j].getY()) < 100.0) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].blocked = true;
                            EnemyBullet other = raidTanks[j];
                            enemyStates[i].spawnX = other.getX();
                            enemyStates[i].spawnY = other.getY();
                            enemyStates[i].blockedByTank = true;
                        }
                    }
                }

                for (int j = 0; j < 5; j++) {
                    if (patrolTanks[j] != null && patrolTanks[j].isVisible()) {
                        if (enemyStates[i].distanceTo(patrolTanks[j].getX(), patrolTanks[j].getY()) < 100.0) {
                            enemyStates[i].phase = tick;
                            enemyStates[i].blocked = true;
                            EnemyBullet other = patrolTanks[j];
                            enemyStates[i].spawnX = other.getX();
                            enemyStates[i].spawnY = other.getY();
                            enemyStates[i].blockedByTank = true;
                        }
                    }
                }

                // Example cycle with phase = 100. Ticks 100–105 back off: moveReverse when the
                // obstacle lies on the side the frame faces, otherwise moveByFrame. Frame 0 backs
                // off from obstacles above, 3 from below, 4 from the left, 7 from the right, and
                // diagonal frames when either axis matches. Tick 106 matches no branch, since no
                // branch accepts an age of exactly 6 while blocked. Tick 107 turns and clears
                // blocked/blockedByTank. Ticks 108–119 drive straight on. Tick 120 again matches nothing,
                // and the chase rules apply from 121. Because the checks above run every frame, a
                // tank still touching or within 100 px of another is restamped each frame and
                // stays in the back-off step.
                if (enemyStates[i].blocked && (tick - enemyStates[i].phase < 6)) {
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
                } else if (enemyStates[i].blocked && (tick - enemyStates[i].phase > 6)) {
                    // Turn towards the obstacle's position or keep the current heading
                    if (enemyStates[i].blockedByTank) {
                        enemyStates[i].aimAt(enemyStates[i].spawnX, enemyStates[i].spawnY);
                    } else {
                        turnClockwise(enemyStates[i], enemyStates[i].getFrame());
                    }
                    enemyStates[i].blocked = false;
                    enemyStates[i].blockedByTank = false;
                } else if (((tick - enemyStates[i].phase) > 6) && ((tick - enemyStates[i].phase) < 20)) {
                    enemyStates[i].moveByFrame(distance, coinsCollected);
                } else if (enemyStates[i].blocked == false && ((tick - enemyStates[i].phase) > 20)) {
                    // Beyond 80 px from the tank's reference pixel: while bgLayer y is
                    // -screenHeight or less the tank steers round the player with the step chosen
                    // by the held key, otherwise it just moves with moveAt. Within 80 px it steers
                    // and moves with moveAt. At exactly 80 px, or with the player hidden, it holds
                    // still.
                    if (((enemyStates[i].distanceTo(activeLayer.getRefPixelX(), activeLayer.getRefPixelY())) > 80.0) && ((activeLayer.isVisible()))) {
                        if (this.heroGroup.bgLayer.getY() <= -screenHeight) {
                            if (reverseHeld) {
                                enemyStates[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                enemyStates[i].moveByFrameMirrored(distance, coinsCollected, altFlagA);
                            } else if (forwardHeld) {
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
                        if (reverseHeld) {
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
            // Raiders take obstacle stamps with shorter limits: 15 px to non-raider tanks, 80 px
            // to other raiders, and no side boundaries. Their cycle with phase 100: ticks 100 to
            // 102 back off, 103 matches nothing, 104 turns and clears blocked.
            if (raidTanks[i] != null) {
                if (raidTanks[i].collidesWith(coin, true) && coin.isVisible()) {
                    raidTanks[i].phase = tick;
                    raidTanks[i].blocked = true;
                    raidTanks[i].spawnX = coin.getX();
                    raidTanks[i].spawnY = coin.getY();
                }
                for (int j = 0; j < 24; j++) {
                    if (coins[j] != null && coins[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(coins[j], true) || raidTanks[i].distanceTo(coins[j].getX(), coins[j].getY()) < 15.0) && (isOnScreen(coins[j]))) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].blocked = true;
                            raidTanks[i].spawnX = coins[j].getX();
                            raidTanks[i].spawnY = coins[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 24; j++) {
                    if (coinIcons[j] != null && coinIcons[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(coinIcons[j], true) || raidTanks[i].distanceTo(coinIcons[j].getX(), coinIcons[j].getY()) < 15.0) && (isOnScreen(coinIcons[j]))) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].blocked = true;
                            raidTanks[i].spawnX = coinIcons[j].getX();
                            raidTanks[i].spawnY = coinIcons[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 20; j++) {
                    if (barriers[j] != null && barriers[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(barriers[j], true) || raidTanks[i].distanceTo(barriers[j].getX(), barriers[j].getY()) < 15.0) && barriers[j].isVisible()) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].blocked = true;
                            raidTanks[i].spawnX = barriers[j].getX();
                            raidTanks[i].spawnY = barriers[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 4; j++) {
                    if (enemyStates[j] != null && enemyStates[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(enemyStates[j], true) || raidTanks[i].distanceTo(enemyStates[j].getX(), enemyStates[j].getY()) < 15.0) && enemyStates[j].isVisible()) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].blocked = true;
                            raidTanks[i].spawnX = enemyStates[j].getX();
                            raidTanks[i].spawnY = enemyStates[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 5; j++) {
                    if (patrolTanks[j] != null && patrolTanks[j].isVisible()) {
                        if ((raidTanks[i].collidesWith(patrolTanks[j], true) || raidTanks[i].distanceTo(patrolTanks[j].getX(), patrolTanks[j].getY()) < 15.0) && patrolTanks[j].isVisible()) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].blocked = true;
                            raidTanks[i].spawnX = patrolTanks[j].getX();
                            raidTanks[i].spawnY = patrolTanks[j].getY();
                        }
                    }
                }
                for (int j = 0; j < 6; j++) {
                    if (raidTanks[j] != null && raidTanks[j].isVisible()) {
                        if ((raidTanks[i] != raidTanks[j]) && raidTanks[i].distanceTo(raidTanks[j].getX(), raidTanks[j].getY()) < 80.0) {
                            raidTanks[i].phase = tick;
                            raidTanks[i].blocked = true;
                            EnemyBullet other = raidTanks[j];
                            raidTanks[i].spawnX = other.getX();
                            raidTanks[i].spawnY = other.getY();
                            raidTanks[i].blockedByTank = true;
                        }
                    }
                }
                if (raidTanks[i].blocked && (tick - raidTanks[i].phase < 3)) {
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
                } else if ((raidTanks[i].blocked) && (tick - raidTanks[i].phase > 3)) {
                    if (raidTanks[i].blockedByTank) {
                        raidTanks[i].aimAt(raidTanks[i].spawnX, raidTanks[i].spawnY);
                    } else {
                        turnClockwise(raidTanks[i], raidTanks[i].getFrame());
                    }
                    raidTanks[i].blocked = false;
                    raidTanks[i].blockedByTank = false;
                } else if (((tick - raidTanks[i].phase) > 3) && ((tick - raidTanks[i].phase) < 5)) {
                    raidTanks[i].moveByFrame(distance, coinsCollected);
                }
            }
        }
        // Every raider also steers each frame, away from the player while DOWN is held and round
        // it otherwise, then moves with moveAt, whatever step its cycle took above.
        for (int i = 0; i < 6; i++) {
            if (raidTanks[i] != null) {
                if (reverseHeld) {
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
            if (enemyStates[i] != null && enemyStates[i].isVisible()) {
                hoveredTank = findEnemy(enemyStates[i]);
            }
            if ((hoveredTank != null) && (hoveredTank.isVisible()) && (hoveredTank != enemyStates[i])) {
                // The overlapping tank is moved back from its own facing: frame 0 down 4, frame 3
                // up 4, frame 4 right 2, frame 7 left 4, and diagonal frames 2 px on both axes.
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
            if (patrolTanks[i] != null) {
                // Only patrols on screen collect obstacle stamps. Coins, icons, barriers and
                // enemyStates tanks count only on pixel contact here; other patrols count within
                // 100 px.
                if (isOnScreen(patrolTanks[i])) {
                    if (patrolTanks[i].getX() > this.heroGroup.leftBoundary.getX() && patrolTanks[i].collidesWith(this.heroGroup.leftBoundary, true) && (this.heroGroup.leftBoundary.isVisible())) {
                        patrolTanks[i].phase = tick;
                        patrolTanks[i].blocked = true;
                        patrolTanks[i].spawnX = this.heroGroup.leftBoundary.getX();
                        patrolTanks[i].spawnY = this.heroGroup.leftBoundary.getY();
                    }
                    if (patrolTanks[i].getX() < this.heroGroup.rightBoundary.getX() && patrolTanks[i].collidesWith(this.heroGroup.rightBoundary, true) && (this.heroGroup.rightBoundary.isVisible())) {
                        patrolTanks[i].phase = tick;
                        patrolTanks[i].blocked = true;
                        patrolTanks[i].spawnX = this.heroGroup.rightBoundary.getX();
                        patrolTanks[i].spawnY = this.heroGroup.rightBoundary.getY();
                    }
                    if (patrolTanks[i].collidesWith(coin, true) && isOnScreen(coin)) {
                        patrolTanks[i].phase = tick;
                        patrolTanks[i].blocked = true;
                        patrolTanks[i].spawnX = coin.getX();
                        patrolTanks[i].spawnY = coin.getY();
                    }
                    for (int j = 0; j < 24; j++) {
                        if (coins[j] != null && isOnScreen(coins[j])) {
                            if ((patrolTanks[i].collidesWith(coins[j], true)) && (isOnScreen(coins[j]))) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].blocked = true;
                                patrolTanks[i].spawnX = coins[j].getX();
                                patrolTanks[i].spawnY = coins[j].getY();
                            }
                        }
                    }
                    for (int j = 0; j < 24; j++) {
                        if (coinIcons[j] != null && isOnScreen(coinIcons[j])) {
                            if ((patrolTanks[i].collidesWith(coinIcons[j], true)) && (isOnScreen(coinIcons[j]))) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].blocked = true;
                                patrolTanks[i].spawnX = coinIcons[j].getX();
                                patrolTanks[i].spawnY = coinIcons[j].getY();
                            }
                        }
                    }
                    for (int j = 0; j < 20; j++) {
                        if (barriers[j] != null && isOnScreen(barriers[j])) {
                            if ((patrolTanks[i].collidesWith(barriers[j], true)) && (isOnScreen(barriers[j]))) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].blocked = true;
                                patrolTanks[i].spawnX = barriers[j].getX();
                                patrolTanks[i].spawnY = barriers[j].getY();
                            }
                        }
                    }
                    for (int j = 0; j < 4; j++) {
                        if (enemyStates[j] != null && isOnScreen(enemyStates[j])) {
                            if ((patrolTanks[i].collidesWith(enemyStates[j], true)) && (isOnScreen(enemyStates[j]))) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].blocked = true;
                                patrolTanks[i].spawnX = enemyStates[j].getX();
                                patrolTanks[i].spawnY = enemyStates[j].getY();
                            }
                        }
                    }
                    for (int j = 0; j < 5; j++) {
                        if (patrolTanks[j] != null && isOnScreen(patrolTanks[j])) {
                            if ((patrolTanks[i] != patrolTanks[j]) && patrolTanks[i].distanceTo(patrolTanks[j].getX(), patrolTanks[j].getY()) < 100.0) {
                                patrolTanks[i].phase = tick;
                                patrolTanks[i].blocked = true;
                                EnemyBullet other = patrolTanks[j];
                                patrolTanks[i].spawnX = other.getX();
                                patrolTanks[i].spawnY = other.getY();
                                patrolTanks[i].blockedByTank = true;
                            }
                        }
                    }
                    if (patrolTanks[i].blocked && (tick - patrolTanks[i].phase < 6)) {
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
                    } else if ((patrolTanks[i].blocked) && (tick - patrolTanks[i].phase > 6)) {
                        if (patrolTanks[i].blockedByTank) {
                            patrolTanks[i].aimAt(patrolTanks[i].spawnX, patrolTanks[i].spawnY);
                        } else {
                            turnClockwise(patrolTanks[i], patrolTanks[i].getFrame());
                        }
                        patrolTanks[i].blocked = false;
                        patrolTanks[i].blockedByTank = false;
                    } else if (((tick - patrolTanks[i].phase) > 6) && ((tick - patrolTanks[i].phase) < 20)) {
                        patrolTanks[i].moveByFrame(distance, coinsCollected);
                    } else if (patrolTanks[i].blocked == false && ((tick - patrolTanks[i].phase) > 20)) {
                        if (((patrolTanks[i].distanceTo(activeLayer.getRefPixelX(), activeLayer.getRefPixelY())) > 80.0) && ((activeLayer.isVisible()))) {
                            if (this.heroGroup.bgLayer.getY() > -screenHeight) {
                                patrolTanks[i].moveAt(distance, coinsCollected);
                            } else {
                                if (reverseHeld) {
                                    patrolTanks[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                    patrolTanks[i].moveByFrameMirrored(distance, coinsCollected, altFlagA);
                                } else if (forwardHeld) {
                                    patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                    patrolTanks[i].moveByFrameSpeed(distance, coinsCollected, altFlagB);
                                } else {
                                    patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                                    patrolTanks[i].moveByFrame(distance, coinsCollected);
                                }
                            }
                        } else if ((patrolTanks[i].distanceTo(activeLayer.getRefPixelX(), activeLayer.getRefPixelY())) < 80.0 && ((activeLayer.isVisible()))) {
                            if (reverseHeld) {
                                patrolTanks[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            } else {
                                patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            }
                            patrolTanks[i].moveAt(distance, coinsCollected);
                        }
                    }
                } else if ((patrolTanks[i].distanceTo(activeLayer.getRefPixelX(), activeLayer.getRefPixelY())) > 80.0) { // off screen
                    if (this.heroGroup.bgLayer.getY() > -screenHeight) {
                        patrolTanks[i].moveAt(distance, coinsCollected);
                    } else {
                        if (reverseHeld) {
                            patrolTanks[i].evadeSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            patrolTanks[i].moveByFrameMirrored(distance, coinsCollected, altFlagA);
                        } else if (forwardHeld) {
                            patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            patrolTanks[i].moveByFrameSpeed(distance, coinsCollected, altFlagB);
                        } else {
                            patrolTanks[i].avoidSprite(activeLayer, activeLayer.getX(), activeLayer.getY());
                            patrolTanks[i].moveByFrame(distance, coinsCollected);
                        }
                    }
                } else {
                    // A patrol off screen and within 80 px, or at exactly 80 px, steers and backs
                    // up with moveReverse.
                    if (reverseHeld) {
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
                hoveredTank = findPatrolTank(patrolTanks[i]);
                if ((hoveredTank != null) && (hoveredTank.isVisible()) && (hoveredTank != patrolTanks[i])) {
                    // Here the push depends on where the patrol sits: for frame 0, a tank below
                    // the patrol is moved down 4, otherwise up 4; diagonal frames step 2 px on
                    // both axes away from it.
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

        // The same relative push for enemyStates and raider tanks that a patrol overlaps.
        for (int i = 0; i < 5; i++) {
            if (patrolTanks[i] != null && patrolTanks[i].isVisible()) {
                hoveredTank = findEnemy(patrolTanks[i]);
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
        // enemyStates fire into enemies the same way, taking the tank's frame as the shot's
        // direction.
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
                        enemies[i].moveByDirection(distance, coinsCollected, enemies[i].getDirection());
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

        // hudTimer is checked here, apart from the other four pickups, with the same rule.
        if (((hudTimer.collidesWith(activeLayer, true)) && (!powerShotActive))) {
            hudTimer.setVisible(false);
            powerShotActive = true;
            pulseCount = 0;
        }

        // Touching the extra life hides it and adds one to lifeCount; once hidden it cannot
        // collide again.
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

        // With pulseInterval 10, bounceCount moves on to the tick 11 ticks after its last value.
        if ((tick - bounceCount) > pulseInterval) {
            bounceCount = tick;
        }

        // Relaunch the three turret shots at the throttled interval, otherwise move them
        if ((tick - bottomRow) > ringInterval) {
            bottomRow = tick;
            // Each frame lines the three shots up at the muzzle for that aim and sets their
            // velocity. With delay 10, integer division gives delay/3 = 3 and delay/2 = 5, so
            // frame 4 moves (0,10) straight down, frame 0 (-10,0), frame 8 (10,0), frame 1 (-8,5)
            // and frame 3 (-3,7).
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
            // Between volleys each visible shot adds the turret velocity and the frame's scroll
            // offset.
            for (int i = 0; i < 3; i++) {
                if (guards[i].isVisible()) {
                    guards[i].move(ringDx + distance, ringDy + coinsCollected);
                }
            }
        }

        // Sparks fly outward and respawn at the coin once they leave the screen
        for (int i = 0; i < 4; i++) {
            // The box is fixed at 0 to 240 by 0 to 320 whatever the screen size. Spark 0 moves
            // (7,7) a tick, so from (120,100) it leaves the box after 18 moves, at x 246, and then
            // restarts at coin.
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
            if (barriers[i] != null && barriers[i].isVisible()) {
                // A shot inside the box moves only while its barrier is on screen or the shot is
                // visible. Mode and index choose the vector: barrier 4 in mode 0 has 4 % 3 = 1 and
                // is even, so its shot moves (0,7) straight down.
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
                    // randomBetween(0, 3) picks mode 0, 1 or 2. The shot restarts 6 px inside the
                    // barrier's right edge and 10 px below its top.
                    barrierShotModes[i] = randomBetween(0, 3);
                    barrierShots[i].setVisible(false);
                    barrierShots[i].setPosition(barriers[i].getX() + barriers[i].getWidth() - 6, barriers[i].getY() + 10);
                    barrierShots[i].setVisible(true);
                }
            }
        }
        // Coin flashes: even coins drive shots 0-2, odd coins drive shots 3-5
        for (int i = 0; i < 24; i++) {
            // Only coins on screen feed flash shots. A shot inside the box moves only when enough
            // ticks have passed since cannonCooldownTick; a shot outside it restarts 21 px right
            // of and 10 px below the coin's top-left. Only the even branch stamps
            // cannonCooldownTick.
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
        // Every visible flash shot moves again here along its fixed vector plus the scroll offset,
        // in addition to any move in the loop above.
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
        // A field shot touching the tank is hidden, costs health if the tank is visible, and plays
        // the hit sound. While the tank is hidden after a death, such hits remove the shot without
        // costing health.
        try {
            for (int i = 0; i < 4; i++) {
                if ((sparks[i].isVisible()) && (sparks[i].collidesWith(activeLayer, true)) && (levelCleared == false)) {
                    sparks[i].setVisible(false);
                    if (activeLayer.isVisible() == true) {
                        damagePlayer(tick);
                        frameCount = tick;
                    }
                    try {
                        if (explodeSound != null) {
                            explodeSound.close();
                        }
                        explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                        explodeSound.addPlayerListener(this);
                        explodeSound.prefetch();
                        this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                        this.explodeVolume.setLevel(this.volumeLevel);
                        explodeSound.start();

                    } catch (Exception a) {
                        a.printStackTrace();
                    }
                } else if ((sparks[i] != null) && (sparks[i].isVisible()) && (sparks[i].collidesWith(playerShot, true))) {
                    // These field shots also stop the player's shot. While powerShotActive is set the
                    // shot survives, and only the field shot is hidden.
                    if (powerShotActive != true) {
                        this.remove(playerShot);
                        playerShot.deactivate();
                    }
                    sparks[i].setVisible(false);
                }
            }

            for (int i = 0; i < 6; i++) {
                if ((flashSprites[i].isVisible()) && (flashSprites[i].collidesWith(activeLayer, true)) && (levelCleared == false)) {
                    flashSprites[i].setVisible(false);
                    if (activeLayer.isVisible() == true) {
                        damagePlayer(tick);
                        frameCount = tick;
                    }
                    try {
                        if (explodeSound != null) {
                            explodeSound.close();
                        }
                        explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                        explodeSound.addPlayerListener(this);
                        explodeSound.prefetch();
                        this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                        this.explodeVolume.setLevel(this.volumeLevel);
                        explodeSound.start();
                    } catch (Exception a) {
                        a.printStackTrace();
                    }
                } else if ((flashSprites[i] != null) && (flashSprites[i].isVisible()) && (flashSprites[i].collidesWith(playerShot, true))) {
                    if (powerShotActive != true) {
                        this.remove(playerShot);
                        playerShot.deactivate();
                    }
                    flashSprites[i].setVisible(false);
                }
            }

            for (int i = 0; i < 20; i++) {
                if ((barrierShots[i].isVisible()) && (barrierShots[i].collidesWith(activeLayer, true)) && (levelCleared == false)) {
                    barrierShots[i].setVisible(false);
                    if (activeLayer.isVisible() == true && levelCleared == false) {
                        damagePlayer(tick);
                        frameCount = tick;
                    }
                    try {
                        if (explodeSound != null) {
                            explodeSound.close();
                        }
                        explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                        explodeSound.addPlayerListener(this);
                        explodeSound.prefetch();
                        this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                        this.explodeVolume.setLevel(this.volumeLevel);
                        explodeSound.start();

                    } catch (Exception a) {
                        a.printStackTrace();
                    }
                } else if ((barrierShots[i] != null) && (barrierShots[i].isVisible()) && (barrierShots[i].collidesWith(playerShot, true))) {
                    if (powerShotActive != true) {
                        this.remove(playerShot);
                        playerShot.deactivate();
                    }
                    barrierShots[i].setVisible(false);
                }
            }

            // Turret shots only hit while all three are in flight
            for (int i = 0; i < 3; i++) {
                this.turretShotMissing = false;
                for (int j = 0; j < 3; j++) {
                    if (guards[j].isVisible() == false) {
                        this.turretShotMissing = true;
                    }
                }
                if (this.turretShotMissing == true) {
                    break;
                }
                // A hit hides that shot, so the other two stop counting until the next volley.
                if (guards[i].isVisible() && guards[i].collidesWith(activeLayer, true) && (levelCleared == false)) {
                    guards[i].setVisible(false);
                    if (activeLayer.isVisible() == true && levelCleared == false) {
                        cooldownCounter = 0;
                        this.finished2 = true;
                        damagePlayer(tick);
                        frameCount = tick;
                    }
                    try {
                        if (explodeSound != null) {
                            explodeSound.close();
                        }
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
                // Once a shot passes 10 px below the tank's bottom, all three are hidden and
                // finished2 is cleared.
                if (guards[i].isVisible() && guards[i].getY() > activeLayer.getY() + 10 + activeLayer.getHeight() && (levelCleared == false)) {
                    this.finished2 = false;
                    guards[0].setVisible(false);
                    guards[1].setVisible(false);
                    guards[2].setVisible(false);
                }
            }

            // The firing sound starts at least 3 ticks after the shot. With powerShotActive set, the
            // missile sound plays instead of the cannon.
            if (firePending && (tick - lastFireTick) > 2) {
                firePending = false;

                try {
                    // The cannon sound closes the hit sound first; the missile sound closes the
                    // cannon and hit sounds. With lastFireTick 50, either one starts at tick 53.
                    if (powerShotActive != true)
                    {
                        if (this.explodeSound != null)
                        {
                            this.explodeSound.close();
                        }

                        if (cannonPlayer != null)
                        {
                            cannonPlayer.close();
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
                        if (missilePlayer != null)
                        {
                            missilePlayer.close();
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
            // advance gets the tick and the frame's scroll offset.
            if (playerShot != null) {
                playerShot.advance(tick, distance, coinsCollected);
            }

            // An inactive shot is removed from the manager each frame; the object stays in
            // playerShot.
            if (!playerShot.isActive()) {
                this.remove(playerShot);
            }

            // While the shot is on screen canFire is cleared; the test below sets it again once
            // the shot ends or leaves.
            if (playerShot != null) {
                if (isOnScreen(playerShot)) {
                    this.canFire = false;
                }

                // A shot that leaves the field or hits the exit costs 50 points once
                if ((playerShot.getX() < 0 || playerShot.getX() > 240 || playerShot.getY() < 0 || playerShot.getY() > 320
                        || playerShot.collidesWith(exitSprite, true)) && !levelCleared && !penaltyCharged && score >= 50) {
                    // A shot that leaves the field or reaches exitSprite costs 50 points, moved
                    // into penaltyPoints. penaltyCharged is cleared only when FIRE is pressed. The same
                    // flag guards the 50-point charge for hitting a findBarrier target, so one shot
                    // is charged at most once. The score >= 50 test means a score of 30, for
                    // example, is left as it is and never goes negative here.
                    score -= 50;
                    penaltyPoints += 50;
                    penaltyCharged = true;
                }

                // Firing is allowed again once the shot is inactive, out of the 240x320 box, or on
                // the exit.
                if (playerShot.isActive() == false || (playerShot.getX() < 0 || playerShot.getX() > 240 || playerShot.getY() < 0 || playerShot.getY() > 320) || playerShot.collidesWith(exitSprite, true)) {
                    this.canFire = true;
                }
            }

            // This runs after the on-screen lock above, so with fireHoldCount at 0 or 2 it wins and
            // a shot already in flight never blocks firing.
            if (this.fireHoldCount == 0 || this.fireHoldCount == 2) {
                this.canFire = true;
            }

            if (((keyStates & GameCanvas.FIRE_PRESSED) != 0) && this.canFire && (tick - deathTick >= 15 || deathTick == 0)) {
                // Clearing penaltyCharged on each fire press lets the coming shot be charged the
                // 50-point penalty again.
                penaltyCharged = false;

                // The first held frame is skipped by the fireHoldCount > 0 test, and a hidden tank
                // cannot fire.
                if (activeLayer.isVisible() && fireHoldCount > 0) {
                    try {
                        int DIRECTIONAL = TankSprite.getDirection();

                        // pulseCount rises once per shot fired while powerShotActive is set, so a pickup
                        // covers five shots. On the sixth fire press powerShotActive is cleared before
                        // getSprite is called.
                        if (powerShotActive && pulseCount >= 5) {
                            powerShotActive = false;
                        }

                        // getSprite may return null; the old shot then stays and nothing is
                        // appended.
                        this.newBullet = activeLayer.getSprite(tick, powerShotActive);

                        if (this.newBullet != null) {
                            // The heading is put into DirectionalSprite's static state before and
                            // after the swap.
                            DirectionalSprite.setDirection(DIRECTIONAL);
                            this.remove(playerShot);
                            playerShot = newBullet;
                            DirectionalSprite.setDirection(DIRECTIONAL);

                            this.append(playerShot);
                            this.lastFireTick = tick;
                            this.firePending = true;

                            if (powerShotActive) {
                                pulseCount++;
                            }
                        }
                        System.out.println("Bullet Fired??");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // fireHoldCount grows by 2 on every frame FIRE is held, whether or not a shot was
                // fired. Starting from 0, the first such frame fires nothing, because the
                // fireHoldCount > 0 test fails, and only raises it to 2. While it is 2, the override
                // above keeps canFire true even with a shot in flight. From the next FIRE frame on
                // it is 4 or more, and the one-shot-on-screen lock applies.
                this.fireHoldCount += 2;
                if (this.fireHoldCount < 2) {
                    this.canFire = true;
                }
            }

            // A findEnemy tank that overlaps the player is pushed 2 to 4 px back from its own
            // facing.
            hoveredTank = findEnemy(activeLayer);
            if ((hoveredTank != null) && (hoveredTank.isVisible()) && (levelCleared == false)) {
                for (int j = 0; j < 4; j++) {
                    if ((enemyStates[j] != null) && (hoveredTank == enemyStates[j])) {
                        // The player overlapping one of the enemyStates tanks marks activeLayer
                        // touchingEnemy, which blocks plain forward scrolling next frame.
                        activeLayer.setTouchingEnemy(true);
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
                        // touchingEnemy is cleared only if at least one enemyStates slot is filled. With
                        // all four null it keeps its last value.
                        activeLayer.setTouchingEnemy(false);
                    }
                }
            }

            // A tank under the turret is pushed ten times as far, 20 to 40 px.
            hoveredTank = findEnemy(bossTurret);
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

            // Patrols that overlap the player are pushed in the same small steps.
            hoveredTank = findPatrolTank(activeLayer);
            if ((hoveredTank != null) && (hoveredTank.isVisible()) && (levelCleared == false)) {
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

            hoveredTank = findPatrolTank(bossTurret);
            // findPatrolTank tanks are pushed half as far from the turret as findEnemy tanks.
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
        hitSprite = findBossTurret(playerShot);
        // Hits on the target found by findBossTurret are counted in the static turretHit/hitCount
        // pair. The first hit sets turretHit and makes hitCount 1; hits two to six raise it to 6;
        // the seventh destroys the target. Destruction adds 200 points, removes the guards, and
        // sets levelCleared, which starts the exit sequence on later frames and blocks input. Both
        // counters are static and nothing in update resets them.
        if (((hitSprite != null) && (playerShot.isActive()))) {
            if ((turretHit == true) && (hitCount == 6)) {
                score = score + 200;
                effectStartTick = tick;
                bonusCount = hitSprite.getRefPixelX();
                comboCount = hitSprite.getRefPixelY();
                // The blast is placed at the turret's reference pixel, its centre.
                this.append(explosion);
                explosion.setPosition(bonusCount, comboCount);
                explosion.setVisible(true);
                hitSprite.setVisible(false);
                this.remove(hitSprite);
                for (int i = 0; i < 3; i++) {
                    this.remove(guards[i]);
                }
                activeLayer.setFrame(0);
                levelCleared = true;
                exitStartTick = tick;
                playerShot.deactivate();
                this.remove(playerShot);
            } else if (turretHit == true) {
                hitCount++;
                playerShot.deactivate();
                try {
                    if (explodeSound != null) {
                        explodeSound.close();
                    }
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            } else if (turretHit == false) {
                turretHit = true;
                hitCount++;
                playerShot.deactivate();
                try {
                    if (explodeSound != null) {
                        explodeSound.close();
                    }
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
            // Ages 0 and 2 nudge stateB one pixel right and ages 1 and 3 one pixel left, so it
            // ends where it began. Each later copy of this block in the frame adds the same nudge
            // again.
            if ((tick - nextSpawnTick) % 2 == 0) {
                stateB.move(1, 0);
            }
            stateB.move(0, 1);
            if ((tick - nextSpawnTick) % 2 == 1) {
                stateB.move(-1, 0);
            }
            stateB.move(0, -1);
        }
        // Blast frames 0 to 3, then removal at age 4.
        if (((tick - effectStartTick) < 4) && (effectStartTick != 0)) {
            explosion.setFrame((tick - effectStartTick));
        }
        if ((tick - effectStartTick) == 4) {
            this.remove(explosion);
        }

        // Tanks hit by the player's shot: destroyed on the third hit
        hoveredTank = findPatrolTank(playerShot);
        // Each branch deactivates the shot, and every scoring check from here on requires
        // playerShot.isActive(). One shot therefore scores against at most one target per frame, checked
        // in order: the findBossTurret target, findPatrolTank tanks, findEnemy tanks, findBarrier
        // targets, tree sprites, findCoin targets, coin icons. Here the first hit sets damaged and
        // makes hitCount 1, the second makes it 2, and the third destroys the tank. While powerShotActive
        // is set, any hit destroys it.
        if (((hoveredTank != null) && (playerShot.isActive()))) {
            if ((hoveredTank.damaged == true && hoveredTank.hitCount == 2) || powerShotActive == true) {
                score += 100;
                effectStartTick = tick;
                bonusCount = hoveredTank.getX();
                comboCount = hoveredTank.getY();
                this.append(explosion);
                explosion.setPosition(bonusCount, comboCount);
                explosion.setVisible(true);
                patrolKills++;
                // Only tanks destroyed through findPatrolTank raise patrolKills and call incrementCounter;
                // tanks destroyed through findEnemy below do not.
                hoveredTank.incrementCounter();
                this.remove(hoveredTank);
                hoveredTank.deactivate();
                hoveredTank.setVisible(false);
                this.remove(playerShot);
                playerShot.deactivate();
                // Resetting damaged and hitCount means a tank that is reused later starts again at
                // zero hits.
                hoveredTank.damaged = false;
                hoveredTank.hitCount = 0;
            } else if (hoveredTank.damaged == true && powerShotActive == false) {
                hoveredTank.hitCount++;
                playerShot.deactivate();
                nextSpawnTick = tick;
                stateB = hoveredTank;
                try {
                    if (explodeSound != null) {
                        explodeSound.close();
                    }
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            } else if (hoveredTank.damaged == false && powerShotActive == false) {
                playerShot.deactivate();
                hoveredTank.hitCount++;
                nextSpawnTick = tick;
                stateB = hoveredTank;
                hoveredTank.damaged = true;
                try {
                    if (explodeSound != null) {
                        explodeSound.close();
                    }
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
        // Second copy of the shake and blast steps, after the patrol hit test.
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
        hoveredTank = findEnemy(playerShot);
        // findEnemy targets need two hits: the first sets damaged with hitCount 1, and the second
        // destroys. Only the first hit starts the shake of stateB.
        if (((hoveredTank != null) && (playerShot.isActive()))) {
            if ((hoveredTank.damaged == true && hoveredTank.hitCount == 1) || powerShotActive == true) {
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
                this.remove(playerShot);
                playerShot.deactivate();
                hoveredTank.damaged = false;
                hoveredTank.hitCount = 0;
            } else if (hoveredTank.damaged == true && powerShotActive == false) {
                hoveredTank.hitCount++;
                playerShot.deactivate();
                try {
                    if (explodeSound != null) {
                        explodeSound.close();
                    }
                    explodeSound = Manager.createPlayer(getClass().getResourceAsStream("/res/Hit Tank.wav"), "audio/x-wav");
                    explodeSound.addPlayerListener(this);
                    explodeSound.prefetch();
                    this.explodeVolume = (VolumeControl) explodeSound.getControl("VolumeControl");
                    this.explodeVolume.setLevel(this.volumeLevel);
                    explodeSound.start();
                } catch (Exception a) {
                    a.printStackTrace();
                }
            } else if (hoveredTank.damaged == false && powerShotActive == false) {
                playerShot.deactivate();
                hoveredTank.hitCount++;
                nextSpawnTick = tick;
                stateB = hoveredTank;
                hoveredTank.damaged = true;
                try {
                    if (explodeSound != null) {
                        explodeSound.close();
                    }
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
        // Third copy, after the findEnemy hit test.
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
        // When a kill blast ends, the explosion sound replaces all other sounds, as after a death.
        if (((tick - effectStartTick) == 4) && (effectStartTick != 0)) {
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
                if (explosionPlayer != null) {
                    explosionPlayer.close();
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

            // A coin hidden under a barrier is never on screen, so update keeps moving it to
            // random spots above the screen.
            if (barriers[i] != null && barriers[i].collidesWith(coin, true)) {
                this.remove(coin);
                coin.setVisible(false);
            }
        }
        // A shot that strikes a barrier is spent and, if not already charged, costs 50 points.
        bulletA = findBarrier(playerShot);
        if (((bulletA != null) && (playerShot.isActive()))) {
            playerShot.deactivate();
            this.remove(playerShot);
            if (!levelCleared && !penaltyCharged && score >= 50) {
                score -= 50;
                penaltyPoints += 50;
                penaltyCharged = true;
            }
        }
        targetSprite = findTreeSprite(playerShot);
        // A destroyed target respawns at a random spot above the field
        if (((targetSprite != null) && (playerShot.isActive()))) {
            score += 50;
            effectStartTick = tick;
            // The blast is placed half the target's width left of its x.
            bonusCount = (targetSprite.getX()) - targetSprite.getWidth() / 2;
            comboCount = targetSprite.getY();
            this.append(explosion);
            try {
                explosion.setPosition(bonusCount, comboCount);
                explosion.setVisible(true);
                playerShot.deactivate();
                this.remove(playerShot);
            } catch (Exception ignore) {
            }
            targetSprite.setVisible(false);
            targetSprite.setPosition(randomBetween(-screenWidth, 2 * screenWidth), randomBetween((-screenHeight - 35), -35));
            targetSprite.setVisible(true);
        } else {
            // When the player's shot has not hit coin this frame, enemyStates shots can also blow
            // up coin and send it above the screen, without points.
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
                    targetSprite.setPosition(randomBetween(-screenWidth, 2 * screenWidth), randomBetween((-screenHeight - 35), -35));
                    targetSprite.setVisible(true);
                }
            }
        }
        bulletB = null;
        bulletA = findCoin(playerShot);
        if (((bulletA != null) && (playerShot.isActive()))) {
            // If the target's y is at or below the shot's y, a hit destroys it at once for 50
            // points. A coins entry on frame 4 then shows its icon on frame 3, and one on frame 1
            // shows it on frame 1. Otherwise damage advances one frame per hit: 0→1→2 and 5→4→3,
            // and a hit on frame 2 or 3 destroys. With powerShotActive set, every hit destroys.
            if ((bulletA.getY() >= playerShot.getY()) && (powerShotActive != true)) {
                for (int i = 0; i < 24; i++) {
                    if (bulletA == coins[i]) {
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
            } else if ((bulletA.getFrame() == 3) || (bulletA.getFrame() == 2) || (powerShotActive == true)) {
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
                if (bulletA.getFrame() == 4 && powerShotActive == false) {
                    bulletA.setFrame(3);
                } else if (bulletA.getFrame() == 5 && powerShotActive == false) {
                    bulletA.setFrame(4);
                } else if (bulletA.getFrame() == 1 && powerShotActive == false) {
                    bulletA.setFrame(2);
                } else if (bulletA.getFrame() == 0 && powerShotActive == false) {
                    bulletA.setFrame(1);
                }
            }
            // Every hit on a findCoin target spends the shot, whichever branch ran. An icon is
            // revealed only by the first branch, on frame 3 or 1, which are its damaged frames, so
            // one more player hit destroys it.
            playerShot.deactivate();
            this.remove(playerShot);
        }

        // Icons start hidden and collide only once revealed. An undamaged icon stops an
        // enemyStates shot, and an even-indexed one turns frame 1; a damaged icon, frame 1 or 3,
        // blows up and the shot is removed.
        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 4; j++) {
                if ((coinIcons[i].collidesWith(enemies[j], true)) && (enemies[j].isAlive())) {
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
            if ((coinIcons[i].collidesWith(playerShot, true)) && (playerShot.isActive())) {
                // An undamaged icon absorbs the player's shot and turns frame 1 for even indices
                // or 3 for odd ones. A damaged icon, or any icon while powerShotActive is set, is
                // destroyed.
                if (!(coinIcons[i].getFrame() == 1 || coinIcons[i].getFrame() == 3) && powerShotActive != true) {
                    playerShot.deactivate();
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
                    this.remove(playerShot);
                    playerShot.deactivate();
                }
            }
        }

        // Enemy and raider shots stop at barriers.
        try {
            for (int i = 0; i < 4; i++) {
                bulletA = findBarrier(enemies[i]);
                if (((bulletA != null) && (enemies[i].isAlive()))) {
                    enemies[i].hide();
                    this.remove(enemies[i]);
                }
            }
            for (int i = 0; i < 6; i++) {
                bulletA = findBarrier(enemyMissiles3[i]);
                if (((bulletA != null) && (enemyMissiles3[i].isAlive()))) {
                    enemyMissiles3[i].hide();
                    this.remove(enemyMissiles3[i]);
                }
            }
            enemyB = findShot(playerShot);
            // A player shot meeting an enemy shot removes both, except that with powerShotActive set the
            // player's shot continues.
            if (enemyB != null && enemyB.isVisible() && enemyB.isAlive()) {
                bonusCount = enemyB.getX();
                comboCount = enemyB.getY();
                if (!powerShotActive) {
                    this.remove(playerShot);
                    playerShot.deactivate();
                }
                this.remove(enemyB);
                enemyB.hide();
                enemyB.setVisible(false);
            }

            // An enemy shot touching the tank costs health if the tank is visible, is removed, and
            // plays the hit sound.
            enemyB = findShot(activeLayer);
            if (((enemyB != null) && (enemyB.isAlive()) && (levelCleared == false))) {
                if (activeLayer.isVisible() == true) {
                    damagePlayer(tick);
                    frameCount = tick;
                }
                this.remove(enemyB);
                enemyB.hide();
                try {
                    if (explodeSound != null) {
                        explodeSound.close();
                    }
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
            // A shot still alive and visible here is looked up in each shot array, and each array
            // holding it calls damagePlayer again.
            if ((enemyB != null && enemyB.isAlive() && enemyB.isVisible()) && (levelCleared == false)) {
                for (int i = 0; i < 4; i++) {
                    if ((enemyB == enemies[i] && enemies[i].isAlive() && enemies[i].isVisible()) && (activeLayer.isVisible())) {
                        damagePlayer(tick);
                        frameCount = tick;
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if ((enemyB == bullets[i] && bullets[i].isAlive() && bullets[i].isVisible()) && (activeLayer.isVisible())) {
                        damagePlayer(tick);
                        frameCount = tick;
                    }
                }
                for (int i = 0; i < 6; i++) {
                    if ((enemyB == enemyMissiles3[i] && enemyMissiles3[i].isAlive() && enemyMissiles3[i].isVisible()) && (activeLayer.isVisible())) {
                        damagePlayer(tick);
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
            // Even ages move the tank (1,1) and odd ages (-1,-1), so after four ticks it is back
            // in place.
            if ((tick - frameCount) % 2 == 0) {
                activeLayer.move(0, 1);
                activeLayer.move(1, 0);
            }
            if ((tick - frameCount) % 2 == 1) {
                activeLayer.move(0, -1);
                activeLayer.move(-1, 0);
            }
        }

        // Last blast step of the frame.
        if (((tick - effectStartTick) < 4) && (effectStartTick != 0)) {
            explosion.setFrame((tick - effectStartTick));
        }
        if ((tick - effectStartTick) == 4) {
            this.remove(explosion);
        }
    }

  /**
   * Returns a value from min to max-1: the absolute random int modulo max-min, plus min. max must
   * exceed min; equal bounds divide by zero.
   */
  private int randomBetween(int min, int max)
  {
    return Math.abs(random.nextInt())%(max-min)+min;
  }

  /**
   * Called once per frame from update. It picks how many enemyStates and patrolTanks may be
   * launched for the map band and level, launches at most one of each per spawnInterval, and
   * builds raiders beside the barriers whenever a raider slot is empty.
   */
  private void spawnEnemies(int tick)
  {
    int enemyIndex = 0;
    int patrolIndex = 0;
    int baseX = 0;
    int baseY = 0;
    int enemyCount = 0;
    // Bands are screen-height slices of bgLayer y. With screenHeight 320, y -2000 lies between
    // -2240 and -1920, the first band, giving two enemies on levels 1 and 2 or two patrols on
    // level 3. A y exactly on a slice edge, or at or below -7*screenHeight, matches no band and
    // both counts stay 0.
    int patrolCount = 0;

    // The map position decides how many enemies and patrols the current band sends
    if(heroGroup.bgLayer.getY() > -7 * screenHeight && heroGroup.bgLayer.getY() < -6 * screenHeight) { if(level == 1 ||  level == 2 ) { enemyCount = 2; patrolCount = 0; } else if(level == 3) { enemyCount = 0; patrolCount = 2; } if(!band1Started) { for(int i = 0; i < enemyCount; i++) if(enemyStates[i] != null) enemyStates[i].resetCounter(0); for(int j = 0; j < patrolCount; j++) if(patrolTanks[j] != null) patrolTanks[j].resetCounter(0); band1Started = true; } }
    else if(heroGroup.bgLayer.getY() > -6 * screenHeight && heroGroup.bgLayer.getY() < -5 * screenHeight) 
    {
        // The second band adds a patrol on level 2 and gives level 3 four patrols.
        if(level == 1) { enemyCount = 3; patrolCount = 0; }
        else if(level == 2) { enemyCount = 3; patrolCount = 1; }
        else if(level == 3) { enemyCount = 0; patrolCount = 4; }
        // The first frame in a band resets the launch counters of the slots that band uses.
        if(!band2Started) { for(int i = 0; i < enemyCount; i++) if(enemyStates[i] != null) enemyStates[i].resetCounter(0); for(int j = 0; j < patrolCount; j++) if(patrolTanks[j] != null) patrolTanks[j].resetCounter(0); band2Started = true; }
    }
    else if(heroGroup.bgLayer.getY() > -5 * screenHeight && heroGroup.bgLayer.getY() < -4 * screenHeight) 
    {
        if(level == 1) { enemyCount = 3; patrolCount = 0; }
        else if(level == 2) { enemyCount = 3; patrolCount = 1; }
        else if(level == 3) { enemyCount = 0; patrolCount = 4; }
        if(!band3Started) { for(int i = 0; i < enemyCount; i++) if(enemyStates[i] != null) enemyStates[i].resetCounter(0); for(int j = 0; j < patrolCount; j++) if(patrolTanks[j] != null) patrolTanks[j].resetCounter(0); band3Started = true; }
    }
    else if(heroGroup.bgLayer.getY() > -4 * screenHeight && heroGroup.bgLayer.getY() < -3 * screenHeight) 
    {
        // From the fourth band on, any level other than 1 or 2 gets five patrols.
        if(level == 1) { enemyCount = 3; patrolCount = 0; }
        else if(level == 2) { enemyCount = 3; patrolCount = 2; }
        else { enemyCount = 0; patrolCount = 5; }
        if(!band4Started) { for(int i = 0; i < enemyCount; i++) if(enemyStates[i] != null) enemyStates[i].resetCounter(0); for(int j = 0; j < patrolCount; j++) if(patrolTanks[j] != null) patrolTanks[j].resetCounter(0); band4Started = true; }
    }
    else if(heroGroup.bgLayer.getY() > -3 * screenHeight && heroGroup.bgLayer.getY() < -2 * screenHeight) 
    {
        if(level == 1) { enemyCount = 4; patrolCount = 0; }
        else if(level == 2) { enemyCount = 2; patrolCount = 3; }
        else { enemyCount = 0; patrolCount = 5; }
        if(!band5Started) { for(int i = 0; i < enemyCount; i++) if(enemyStates[i] != null) enemyStates[i].resetCounter(0); for(int j = 0; j < patrolCount; j++) if(patrolTanks[j] != null) patrolTanks[j].resetCounter(0); band5Started = true; }
    }
    else if(heroGroup.bgLayer.getY() > -2 * screenHeight && heroGroup.bgLayer.getY() < -1 * screenHeight) 
    {
        // enemyReady is set only here, in this band at difficulty 2, and is later passed to
        // endLevel.
        if(level == 1) { enemyCount = 4; patrolCount = 0; }
        else if(level == 2) { enemyCount = 2; patrolCount = 3; enemyReady = true; }
        else { enemyCount = 0; patrolCount = 5; }
        if(!band6Started) { for(int i = 0; i < enemyCount; i++) if(enemyStates[i] != null) enemyStates[i].resetCounter(0); for(int j = 0; j < patrolCount; j++) if(patrolTanks[j] != null) patrolTanks[j].resetCounter(0); band6Started = true; }
    }
    else if(heroGroup.bgLayer.getY() >= -1 * screenHeight) { enemyCount = 0; patrolCount = 0; }

    // General enemies
    while(tick - spawnInterval > lastEnemySpawnTick && enemyIndex < enemyCount)
    {
      // Slots are tried from 0 to enemyCount-1.
      switch(enemyIndex)
      {
        // Slots 0 and 3 enter from above at a random x, slot 1 from the left and slot 2 from the
        // right, both in the top half of the screen.
        case 0: baseX = randomBetween(10, screenWidth); baseY = -60; break;
        case 1: baseX = -60; baseY = randomBetween(-10, screenHeight / 2); break;
        case 2: baseX = screenWidth + 10; baseY = randomBetween(-10, screenHeight / 2); break;
        case 3: baseX = randomBetween(10, screenWidth); baseY = -60; break;
        default: break;
      }
      try
      {
        // A slot that is still active, or inactive with state 3 or more, is skipped without moving
        // lastEnemySpawnTick, and enemyIndex still advances.
        if(enemyStates[enemyIndex] != null) 
        {
          // An inactive enemy in an early state is sent out again
          if(!enemyStates[enemyIndex].active && enemyStates[enemyIndex].getCounter() < 3) 
          {
            remove(enemyStates[enemyIndex]);
            enemyStates[enemyIndex].spawn(enemySpeed, enemySpeed, true, baseX, baseY);
            enemyStates[enemyIndex].recreateShot();
            // Once this is set to tick, the loop continues only if spawnInterval is below zero, so
            // with spawnInterval at zero or above at most one enemy is launched per call.
            lastEnemySpawnTick = tick;
          }
        } 
        else 
        {
          // An empty slot gets a new tank on enemyTankSheet, with the slot index as its id.
          enemyStates[enemyIndex] = new EnemyBullet(enemyTankSheet, 50, 60, screenWidth, screenHeight, enemyIndex);
          enemyStates[enemyIndex].spawn(enemySpeed, enemySpeed, true, baseX, baseY);
          enemyStates[enemyIndex].recreateShot();
          lastEnemySpawnTick = tick;
        }
      }
      catch(Exception e) { e.printStackTrace(); }
      enemyIndex++;
    }

    // Patrols
    while(tick - spawnInterval > lastPatrolSpawnTick && patrolIndex < patrolCount)
    {
      // Patrols start only while the left boundary is fully off the left edge and the right
      // boundary is at least one boundary width from the right edge; otherwise the loop stops.
      if(heroGroup.leftBoundary.getX() > -heroGroup.leftBoundary.getWidth() || heroGroup.rightBoundary.getX() < screenWidth - heroGroup.leftBoundary.getWidth())
      {
        // Advances the random sequence even though no patrol is placed
        randomBetween(10, screenWidth);
        break;
      }
      switch(patrolIndex) {
        // Patrols 0 and 1 enter from the sides and 3 from the right; 2 and 4 enter from above near
        // the left edge, at x 0 to 9.
        case 0: baseX = -60; baseY = randomBetween(0, screenHeight/2); break;
        case 1: baseX = screenWidth + 10; baseY = randomBetween(0, screenHeight/2); break;
        case 2: baseX = randomBetween(0, 10); baseY = -60; break;
        case 3: baseX = screenWidth + 10; baseY = randomBetween(0, screenHeight/2); break;
        case 4: baseX = randomBetween(0, 10); baseY = -60; break;
        default: break;
      }

      try {
        if (patrolTanks[patrolIndex] != null) {
          if(!patrolTanks[patrolIndex].active && patrolTanks[patrolIndex].getCounter() < 3) {
            remove(patrolTanks[patrolIndex]);
            patrolTanks[patrolIndex].spawn(enemySpeed, enemySpeed, true, baseX, baseY);
            patrolTanks[patrolIndex].recreateShot();
            // As with enemies, more patrols follow in this call only when spawnInterval is below
            // zero.
            lastPatrolSpawnTick = tick;
          }
        } else {
          // New patrols use enemyHitImage and ids 4 to 8.
          patrolTanks[patrolIndex] = new EnemyBullet(enemyHitImage, 50, 60, screenWidth, screenHeight, patrolIndex + 4);
          patrolTanks[patrolIndex].spawn(enemySpeed, enemySpeed, true, baseX, baseY);
          patrolTanks[patrolIndex].recreateShot();
          lastPatrolSpawnTick = tick;
        }
      } catch(Exception e) { e.printStackTrace(); }
      patrolIndex++;
    }

    // Raiders are placed beside the barriers and dropped when they overlap a coin or barrier
    try
    {
      for(int k = 0; k < 6; k++)
      {
        // A raider is made only for an empty slot, on the first frame and after resetGame. Raider
        // k stands 48 px right of and 30 px above barrier 2k+1; if it lands on a coin or barrier
        // it is hidden, stopped and removed but keeps its slot.
        if(raidTanks[k] == null)
        {
          raidTanks[k] = new EnemyBullet(enemyTankSheet, 50, 60, screenWidth, screenHeight, k);
          raidTanks[k].spawn(enemySpeed, enemySpeed, true, barriers[k*2+1].getX() + 48, barriers[k*2+1].getY() - 30);
          for(int coinIdx=0; coinIdx<24; coinIdx++) {
            if(coins[coinIdx].collidesWith(raidTanks[k], true)) {
              raidTanks[k].setVisible(false); raidTanks[k].deactivate(); raidTanks[k].hideShot(); remove(raidTanks[k]);
            }
          }
          for(int barrIdx=0; barrIdx<20; barrIdx++) {
            if(barriers[barrIdx].collidesWith(raidTanks[k], true)) {
              raidTanks[k].setVisible(false); raidTanks[k].deactivate(); raidTanks[k].hideShot(); remove(raidTanks[k]);
            }
          }
        }
      }
    }
    catch(Exception e) { e.printStackTrace(); }
  }

   /**
    * Builds coin from sideImage in 35x35 frames and stacks the four sparks on its reference pixel;
    * update sends them out from there. Runs from the constructor after flashImage has loaded.
    */
   private void initCoinAndSparks()
   {
      try
      {
         coin = new TreeSprite(sideImage, 35, 35, 130, -175);
      }
      catch(IOException e)
      {
         e.printStackTrace();
      }

      for(int i = 0; i < 4; i++)
      {
         sparks[i] = new Sprite(flashImage);
         sparks[i].setPosition(coin.getRefPixelX(), coin.getRefPixelY());
      }
   }

  /**
   * Returns the first tank that overlaps sprite at pixel level, checking the four enemyStates
   * before the six raiders, or null if none. Hidden tanks never match.
   */
  private EnemyBullet findEnemy(Sprite sprite)
  {
    for(int i = 0; i < 4; i++)
    {
      if(enemyStates[i] != null && enemyStates[i].collidesWith(sprite, true))
      {
        return enemyStates[i];
      }
    }

    for(int i = 0; i < 6; i++)
    {
      if(raidTanks[i] != null && raidTanks[i].collidesWith(sprite, true))
      {
        return raidTanks[i];
      }
    }

    return null;
  }

  /**
   * The same search over the five patrols only.
   */
  private EnemyBullet findPatrolTank(Sprite sprite)
  {
    for(int i = 0; i < 5; i++)
    {
      if(patrolTanks[i] != null && patrolTanks[i].collidesWith(sprite, true))
      {
        return patrolTanks[i];
      }
    }

    return null;
  }

  /**
   * First barrier that overlaps sprite, in index order, or null.
   */
  private WanderingSprite findBarrier(Sprite sprite)
  {
      for(int i = 0; i < 20; i++)
      {
        if(barriers[i] != null && barriers[i].collidesWith(sprite, true))
        {
          return barriers[i];
        }
      }
    return null;
  }

  /**
   * First coins entry that overlaps sprite, in index order; coinIcons are not searched.
   */
  private WanderingSprite findCoin(Sprite sprite)
  {
    for(int j = 0; j < 24; j++)
    {
        if(coins[j] != null && coins[j].collidesWith(sprite, true))
        {
            return coins[j];
        }
    }
    return null;
  }

  /**
   * Only coin is tested, so the result is coin or null.
   */
  private TreeSprite findTreeSprite(Sprite sprite)
  {
    if((coin != null) && coin.collidesWith(sprite, true))
    {
      return coin;
    }
    return null;
  }

  /**
   * Enemy tank shots are checked first, then patrol shots, then raider shots; the first pixel-level
   * overlap is returned.
   */
  private ShotSprite findShot(Sprite sprite)
  {
    for(int i = 0; i < 4; i++)
    {
      if(enemies[i] != null && enemies[i].collidesWith(sprite, true))
      {
        return enemies[i];
      }
    }

    for(int i = 0; i < 5; i++)
    {
      if(bullets[i] != null && bullets[i].collidesWith(sprite, true))
      {
        return bullets[i];
      }
    }

    for(int i = 0; i < 6; i++)
    {
      if(enemyMissiles3[i] != null && enemyMissiles3[i].collidesWith(sprite, true))
      {
        return enemyMissiles3[i];
      }
    }
    return null;
  }

  /**
   * Matches the turret only within a horizontal window of the map, with leftBoundary x strictly
   * between -384 and -116.
   */
  private Sprite findBossTurret(Sprite sprite)
  {
      if(bossTurret.collidesWith(sprite, true) && (heroGroup.leftBoundary.getX() < -116) && (heroGroup.leftBoundary.getX() > -384))
      {
        return bossTurret;
      }
      return null;
  }

  private void endBattle()
  {
    // Clears gameOver3 first, closes every sound player and resets the three life icons before
    // reporting.
    gameOver3 = false;

    try
    {
      if(explodeSound != null)
      {
        explodeSound.close();
      }

      if(missilePlayer != null)
      {
        missilePlayer.close();
      }

      if(explosionPlayer != null)
      {
        explosionPlayer.close();
      }

      if(cannonPlayer != null)
      {
        cannonPlayer.close();
      }

      // Only the first three lifeIcons are updated, so lifeIcons needs at least three entries.
      for(int i = 0; i < 3; i++)
      {
        lifeIcons[i].setFrame(1);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    System.out.println("SHOULD BE CALD only ONCE");

    // heroGroup receives score, penaltyPoints and the three level flags and decides what follows.
    heroGroup.endLevel(score, penaltyPoints, levelCleared, enemyReady, bossKilled);

    // Points and hits are cleared only after endLevel has received them.
    score = 0;
    penaltyPoints = 0;
  }

    // Either scrolls the map or moves the player for the given direction,
    // then shifts every map layer by the resulting scroll offset.
    private void updateScrollByDirection(int direction) {
        // The map scrolls while it has room on the axis. When bgLayer is at an end, the tank moves
        // instead until it reaches a rest line, x screenWidth/2 or reference y
        // 6*screenHeight/8+screenHeight/16, 260 on a 320 screen. A direction outside 0 to 15
        // leaves both offsets as they were.
        switch (direction) {
            // Heading 0 is up. With bgLayer y -1000 the map moves down 4 px. At the top end, y
            // -margin, the tank moves up 4 instead; once dirY is 1, a tank below its rest line
            // first climbs back to it.
            case 0:
                if (dirY == 1 && activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16))
                {
                    activeLayer.move(0, -2 * playerSpeed);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() < -margin)
                {
                    distance = 0;
                    coinsCollected = 2 * playerSpeed;
                }
                if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, -2 * playerSpeed);
                }
                break;
            // Heading 1 is up-left: with room on both axes the map moves right and down by
            // gridStep. At the right end with the tank right of centre, the tank steps left while
            // the map still scrolls down. At the top end nothing scrolls; dirY becomes -1 and
            // clampPosition runs.
            case 1:
                if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-gridStep, -gridStep);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(-gridStep, 0);
                        distance = 0;
                        coinsCollected = gridStep;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -gridStep);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = gridStep;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() < -margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = gridStep;
                    coinsCollected = gridStep;
                }
                else if ((heroGroup.bgLayer.getX() >= -margin) && (activeLayer.getX() > (heroGroup.leftBoundary.getX() + heroGroup.leftBoundary.getWidth())))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() > (screenWidth / 4) + 2))
                    {
                        activeLayer.move(-gridStep, 0);
                        distance = 0;
                        coinsCollected = gridStep;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            // Heading 2 is up-right, the mirror of heading 1: the map moves left and down. The
            // final right-end test is a separate if, so it can replace the offsets chosen above.
            case 2:
                if ((heroGroup.bgLayer.getX() == -margin) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(gridStep, -gridStep);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(gridStep, 0);
                        distance = 0;
                        coinsCollected = gridStep;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -gridStep);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -gridStep;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = -gridStep;
                    coinsCollected = gridStep;
                }
                if ((heroGroup.bgLayer.getX() <= -(2 * screenWidth) + margin) && (activeLayer.getX() + activeLayer.getWidth() < screenWidth - heroGroup.rightBoundary.getWidth()))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        activeLayer.move(gridStep, 0);
                        distance = 0;
                        coinsCollected = gridStep;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            // Heading 3 is down: the map moves up 4 px while above its bottom end; at the bottom
            // end the tank moves down 4, and at the top end a tank above reference y
            // 6*screenHeight/20+screenHeight/16, 116 on a 320 screen, moves down first.
            case 3:
                if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 20) + (screenHeight / 16)))
                {
                    activeLayer.move(0, 2 * playerSpeed);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                {
                    distance = 0;
                    coinsCollected = -2 * playerSpeed;
                }
                if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, 2 * playerSpeed);
                    distance = 0;
                    coinsCollected = 0;
                }
                break;
            // Heading 4 is left. Left of centre the map moves right 4 px, otherwise the tank walks
            // left 4. At the map's left end the tank keeps walking until it meets the left
            // boundary's right edge.
            case 4:
                if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    activeLayer.move(-2 * playerSpeed, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() < -margin)
                {
                    if (activeLayer.getRefPixelX() < screenWidth / 2)
                    {
                        distance = 2 * playerSpeed;
                        coinsCollected = 0;
                    }
                    else
                    {
                        activeLayer.move(-2 * playerSpeed, 0);
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getX() >= -margin) && (activeLayer.getX() > (heroGroup.leftBoundary.getX() + heroGroup.leftBoundary.getWidth())))
                {
                    activeLayer.move(-2 * playerSpeed, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                break;
            // Heading 5 is down-left: the map moves right and up by gridStep with room on both
            // axes. At an end the tank takes the blocked axis itself, and at two ends it moves
            // diagonally.
            case 5:
                if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-gridStep, gridStep);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(-gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() == -margin)
                {
                    activeLayer.move(-gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        distance = 0;
                        coinsCollected = -gridStep;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, gridStep);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() < -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = gridStep;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, gridStep);
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = gridStep;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    activeLayer.move(-gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -gridStep;
                    }
                }
                else if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (heroGroup.bgLayer.getX() < -margin))
                {
                    distance = gridStep;
                    coinsCollected = -gridStep;
                }
                break;
            // Heading 6 is down-right, the mirror of heading 5: the map moves left and up.
            case 6:
                if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)) && (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    activeLayer.move(gridStep, gridStep);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, gridStep);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = -gridStep;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, gridStep);
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -gridStep;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)
                {
                    activeLayer.move(gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        distance = 0;
                        coinsCollected = -gridStep;
                    }
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    activeLayer.move(gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -gridStep;
                    }
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin))
                {
                    distance = -gridStep;
                    coinsCollected = -gridStep;
                }
                break;
            // Heading 7 is right, the mirror of heading 4. Right of centre the map moves left 4
            // px, otherwise the tank walks right. At the right end the tank walks on until its
            // right side meets the right boundary.
            case 7:
                if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    activeLayer.move(2 * playerSpeed, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                {
                    if (activeLayer.getRefPixelX() > screenWidth / 2)
                    {
                        distance = -2 * playerSpeed;
                        coinsCollected = 0;
                    }
                    else
                    {
                        activeLayer.move(2 * playerSpeed, 0);
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getX() <= -(2 * screenWidth) + margin) && (activeLayer.getX() + activeLayer.getWidth() <screenWidth - heroGroup.rightBoundary.getWidth()))
                {
                    activeLayer.move(2 * playerSpeed, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                break;
            // Headings 8 to 11 are upward headings between the main ones and use the alt steps.
            // Heading 8 follows heading 2: the map moves left by altGridStepX and down by
            // altGridStepY.
            case 8:
                if ((heroGroup.bgLayer.getX() == -margin) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelX() < screenWidth / 2) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(altGridStepX, -altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(altGridStepX, 0);
                        distance = 0;
                        coinsCollected = altGridStepY;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = -altGridStepX;
                    coinsCollected = altGridStepY;
                }
                else if ((heroGroup.bgLayer.getX() <= -(2 * screenWidth) + margin) && (activeLayer.getX() + activeLayer.getWidth() < screenWidth - heroGroup.rightBoundary.getWidth()))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        activeLayer.move(altGridStepX, 0);
                        distance = 0;
                        coinsCollected = altGridStepY;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            // Heading 9 follows heading 2 with the steps swapped: the map moves left by
            // altGridStepY and down by altGridStepX. Like heading 2, its right-end test is a
            // separate if.
            case 9:
                if ((heroGroup.bgLayer.getX() == -margin) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(altGridStepY, -altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(altGridStepY, 0);
                        distance = 0;
                        coinsCollected = altGridStepX;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = -altGridStepY;
                    coinsCollected = altGridStepX;
                }
                if ((heroGroup.bgLayer.getX() <= -(2 * screenWidth) + margin) && (activeLayer.getX() + activeLayer.getWidth() <screenWidth - heroGroup.rightBoundary.getWidth()))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        activeLayer.move(altGridStepY, 0);
                        distance = 0;
                        coinsCollected = altGridStepX;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            // Heading 10 follows heading 1: the map moves right by altGridStepY and down by
            // altGridStepX.
            case 10:
                if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-altGridStepY, -altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(-altGridStepY, 0);
                        distance = 0;
                        coinsCollected = altGridStepX;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() < -margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = altGridStepY;
                    coinsCollected = altGridStepX;
                }
                else if ((heroGroup.bgLayer.getX() >= -margin) && (activeLayer.getX() > (heroGroup.leftBoundary.getX() + heroGroup.leftBoundary.getWidth())))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        activeLayer.move(-altGridStepY, 0);
                        distance = 0;
                        coinsCollected = altGridStepX;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            // Heading 11 follows heading 1 with the steps the other way: right by altGridStepX and
            // down by altGridStepY.
            case 11:
                if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-altGridStepX, -altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(-altGridStepX, 0);
                        distance = 0;
                        coinsCollected = altGridStepY;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() < -margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = altGridStepX;
                    coinsCollected = altGridStepY;
                }
                else if ((heroGroup.bgLayer.getX() >= -margin) && (activeLayer.getX() > (heroGroup.leftBoundary.getX() + heroGroup.leftBoundary.getWidth())))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        activeLayer.move(-altGridStepX, 0);
                        distance = 0;
                        coinsCollected = altGridStepY;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            // Headings 12 to 15 are the downward in-between headings. Heading 12 follows heading
            // 5: the map moves right by altGridStepX and up by altGridStepY. At the top end with
            // the tank above its rest line, the tank moves down and distance is set to
            // altGridStepX.
            case 12:
                if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-altGridStepX, altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(-altGridStepX, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() == -margin)
                {
                    activeLayer.move(-altGridStepX, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        distance = 0;
                        coinsCollected = -altGridStepY;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() < -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, altGridStepY);
                    distance = altGridStepX;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    activeLayer.move(-altGridStepX, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -altGridStepY;
                    }
                }
                else if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (heroGroup.bgLayer.getX() < -margin))
                {
                    distance = altGridStepX;
                    coinsCollected = -altGridStepY;
                }
                break;
            // Heading 13 follows heading 5 with the steps swapped, but its first test reads the
            // edge flags dirX and dirY instead of bgLayer's position.
            case 13:
                if ((dirX == -1) && (activeLayer.getRefPixelX() > screenWidth / 2)&& (dirY == 1) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-altGridStepY, altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2)&& (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(-altGridStepY, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() == -margin)
                {
                    activeLayer.move(-altGridStepY, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        distance = 0;
                        coinsCollected = -altGridStepX;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, altGridStepX);
                    if ((heroGroup.bgLayer.getX() < -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, altGridStepX);
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin && activeLayer.getRefPixelX() > screenWidth / 2)
                {
                    activeLayer.move(-altGridStepY, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -altGridStepX;
                    }
                }
                else if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (heroGroup.bgLayer.getX() < -margin))
                {
                    distance = altGridStepY;
                    coinsCollected = -altGridStepX;
                }
                break;
            // Heading 14 follows heading 6: the map moves left by altGridStepY and up by
            // altGridStepX.
            case 14:
                if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)) && (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    activeLayer.move(altGridStepY, altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin)&& (activeLayer.getRefPixelX() < screenWidth / 2)&& (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(altGridStepY, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = -altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, altGridStepX);
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepY, 0);
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        distance = 0;
                        coinsCollected = -altGridStepX;
                    }
                }
                else if ((heroGroup.bgLayer.getX() == -margin)&& (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepY, 0);
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -altGridStepX;
                    }
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)&& (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin))
                {
                    distance = -altGridStepY;
                    coinsCollected = -altGridStepX;
                }
                break;
            // Heading 15 follows heading 6 with the steps the other way: left by altGridStepX and
            // up by altGridStepY.
            case 15:
                if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)) &&(heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepX, altGridStepY);
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(altGridStepX, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = -altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin)&& (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepX, 0);
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        distance = 0;
                        coinsCollected = -altGridStepY;
                    }
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepX, 0);
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -altGridStepY;
                    }
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)&& (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin))
                {
                    distance = -altGridStepX;
                    coinsCollected = -altGridStepY;
                }
                break;
            default:
                break;
        }

        // The chosen offset is applied to the map, both boundaries, the effects and every
        // world-anchored sprite; scrollWorld shifts the same list. The tank and the shots are not
        // moved here; update adds the same offset to the shots.
        heroGroup.bgLayer.move(distance, coinsCollected);
        heroGroup.leftBoundary.move(distance, coinsCollected);
        heroGroup.rightBoundary.move(distance, coinsCollected);

        for (int index = 0; index < 3; index++)
        {
            if (heroGroup.effects[index] != null)
            {
                heroGroup.effects[index].move(distance, coinsCollected);
            }
        }

        for (int index = 0; index < 24; index++)
        {
            if (coinIcons[index] != null)
            {
                coinIcons[index].move(distance, coinsCollected);
            }
        }

        if (banner != null)
        {
            banner.move(distance, coinsCollected);
        }
        if (coin != null)
        {
            coin.move(distance, coinsCollected);
        }

        for (int index = 0; index < 24; index++)
        {
            if (coins[index] != null)
            {
                coins[index].move(distance, coinsCollected);
            }
        }

        for (int index = 0; index < 20; index++)
        {
            if (barriers[index] != null)
            {
                barriers[index].move(distance, coinsCollected);
            }
        }

        if (exitSprite != null)
        {
            exitSprite.move(distance, coinsCollected);
        }
        if (gate != null)
        {
            gate.move(distance, coinsCollected);
        }
        if (bossTurret != null)
        {
            bossTurret.move(distance, coinsCollected);
        }
        if (hudTimer != null)
        {
            hudTimer.move(distance, coinsCollected);
        }
        if (cloudA != null)
        {
            cloudA.move(distance, coinsCollected);
        }
        if (cloudB != null)
        {
            cloudB.move(distance, coinsCollected);
        }
        if (cloudD != null)
        {
            cloudD.move(distance, coinsCollected);
        }
        if (bottomSprite != null)
        {
            bottomSprite.move(distance, coinsCollected);
        }
        if (centerSprite != null)
        {
            centerSprite.move(distance, coinsCollected);
        }

        // Popups follow the map only once revealed.
        for (int index = 0; index < 4; index++)
        {
            if (hitFlags[index])
            {
                mineSprites[index].move(distance, coinsCollected);
            }
        }
    }

	/**
	 * Scrolls the map and every world-anchored sprite by one shared offset, so they stay aligned
	 * with each other. direction picks one of 16 directions (0–15); any other value returns false.
	 * The map's X is kept within -2*screenWidth+margin..-margin and its Y within -7*screenHeight+margin..-margin. For
	 * example, with screenHeight=320 and margin=5, scrolling up stops once bgLayer Y reaches -2235.
	 */
	private boolean scrollWorld(int direction, Sprite obstacle){
		// moving reports whether a case fired; update falls back to plain scrolling when it is
		// false.
		boolean moving = false;
		switch(direction){
			case 0:
				// Scrolls up by 2*playerSpeed only while the obstacle is above the player and the map has
				// not reached its lowest Y.
				if(obstacle.getY() < activeLayer.getY() && heroGroup.bgLayer.getY() > -7*screenHeight+margin){
					moving = true; distance = 0; coinsCollected = -2*playerSpeed;
				}
				break;
			case 1:
				// Diagonal cases skip when the obstacle is already past the player on both axes, or
				// when the map sits at either edge the shift would cross.
				if(obstacle.getX() >= activeLayer.getX() && obstacle.getY() >= activeLayer.getY() ||
					 heroGroup.bgLayer.getX() <= -2*screenWidth+margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				moving = true;
				distance = -playerSpeed;
				coinsCollected = -playerSpeed;
				break;
			case 2:
				if(obstacle.getX() <= activeLayer.getX() && obstacle.getY() >= activeLayer.getY() ||
					 heroGroup.bgLayer.getX() >= -margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				moving = true;
				distance = playerSpeed;
				coinsCollected = -playerSpeed;
				break;
			// Each case's offset is the reverse of a plain step on that heading, so the tank is
			// pushed back off the obstacle. Heading 3 with an obstacle below moves the map down 4,
			// the same as a plain heading 0 step.
			case 3:
				if(obstacle.getY() > activeLayer.getY() && heroGroup.bgLayer.getY() < -margin){
					moving = true; distance = 0; coinsCollected = 2*playerSpeed;
				}
				break;
			// Heading 4 with the obstacle left of the tank moves the map left 4, undoing a
			// leftward step.
			case 4:
				if(obstacle.getX() < activeLayer.getX() && heroGroup.bgLayer.getX() > -2*screenWidth+margin){
					moving = true; distance = -2*playerSpeed; coinsCollected = 0;
				}
				break;
			case 5:
				if(obstacle.getY() <= activeLayer.getY() && obstacle.getX() >= activeLayer.getX() ||
					 heroGroup.bgLayer.getX() <= -2*screenWidth+margin || heroGroup.bgLayer.getY() >= -margin){
					break;
				}
				moving = true;
				distance = -playerSpeed;
				coinsCollected = playerSpeed;
				break;
			case 6:
				if(obstacle.getX() <= activeLayer.getX() && obstacle.getY() <= activeLayer.getY() ||
					 heroGroup.bgLayer.getX() >= -margin || heroGroup.bgLayer.getY() >= -margin){
					break;
				}
				moving = true;
				distance = playerSpeed;
				coinsCollected = playerSpeed;
				break;
			case 7:
				if(obstacle.getX() > activeLayer.getX() && heroGroup.bgLayer.getX() < -margin){
					moving = true; distance = 2*playerSpeed; coinsCollected = 0;
				}
				break;
			case 8:
				if(obstacle.getX() <= activeLayer.getX() && obstacle.getY() >= activeLayer.getY() ||
					heroGroup.bgLayer.getX() >= -margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				// Headings 8 to 15 push back by playerSpeed on one axis and 2*playerSpeed on the
				// other.
				moving = true;
				distance = 2*playerSpeed;
				coinsCollected = -playerSpeed;
				break;
			
			case 9:
				if(obstacle.getY() >= activeLayer.getY() && obstacle.getX() <= activeLayer.getX() ||
					heroGroup.bgLayer.getX() >= -margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				moving = true;
				distance = playerSpeed;
				coinsCollected = -2*playerSpeed;
				break;
				
			case 10:
				if(obstacle.getY() >= activeLayer.getY() && obstacle.getX() >= activeLayer.getX() ||
					 heroGroup.bgLayer.getX() <= -2*screenWidth+margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				moving = true;
				distance = -playerSpeed;
				coinsCollected = -2*playerSpeed;
				break;	
				
			case 11:
				if(obstacle.getY() >= activeLayer.getY() && obstacle.getX() >= activeLayer.getX() ||
					 heroGroup.bgLayer.getX() <= -2*screenWidth+margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				moving = true;
				distance = -2*playerSpeed;
				coinsCollected = -playerSpeed;
				break;
				
			case 12:
				if(obstacle.getY() <= activeLayer.getY() && obstacle.getX() >= activeLayer.getX() ||
					 heroGroup.bgLayer.getX() >= -margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				moving = true;
				distance = -2*playerSpeed;
				coinsCollected = playerSpeed;
				break;						

			case 13:
				if(obstacle.getX() >= activeLayer.getX() && obstacle.getY() <= activeLayer.getY() ||
					 heroGroup.bgLayer.getX() >= -margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				moving = true;
				distance = -playerSpeed;
				coinsCollected = 2*playerSpeed;
				break;
				
			case 14:
				if(obstacle.getX() <= activeLayer.getX() && obstacle.getY() <= activeLayer.getY() ||
					 heroGroup.bgLayer.getX() <= -2*screenWidth+margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				moving = true;
				distance = playerSpeed;
				coinsCollected = 2*playerSpeed;
				break;
				
			case 15:
				if(obstacle.getY() <= activeLayer.getY() && obstacle.getX() <= activeLayer.getX() ||
					 heroGroup.bgLayer.getX() <= -2*screenWidth+margin || heroGroup.bgLayer.getY() <= -7*screenHeight+margin){
					break;
				}
				moving = true;
				distance = 2*playerSpeed;
				coinsCollected = playerSpeed;
				break;
			default:
				moving = false;
				break;
		}
		// distance and coinsCollected are static, so every layer below gets the same offset as the map.
		heroGroup.bgLayer.move(distance , coinsCollected);				// 移動地圖
		heroGroup.leftBoundary.move(distance , coinsCollected);
		heroGroup.rightBoundary.move(distance , coinsCollected);
		for(int i=0; i<3; i++){
			if(heroGroup.effects[i] !=null){
				heroGroup.effects[i].move(distance , coinsCollected);
			}
		}
		for(int i=0; i<24; i++){
			if(coinIcons[i] !=null){
				coinIcons[i].move(distance , coinsCollected);
			}
		}
		if(banner !=null){
			banner.move(distance , coinsCollected);
		}
		if(coin !=null){
			coin.move(distance , coinsCollected);
		}
		for(int i=0; i<24; i++){
			if(coins[i] !=null){
				coins[i].move(distance , coinsCollected);
			}
		}
		for(int i=0; i<20; i++){
			if(barriers[i] !=null){
				barriers[i].move(distance , coinsCollected);
			}
		}
		if(exitSprite !=null){
			exitSprite.move(distance , coinsCollected);
		}
		if(gate !=null){
			gate.move(distance , coinsCollected);
		}	
		if(bossTurret !=null){
			bossTurret.move(distance , coinsCollected);
		}
		if(hudTimer !=null){
			hudTimer.move(distance , coinsCollected);
		}
		if(cloudA !=null){
			cloudA.move(distance , coinsCollected);
		}
		if(cloudB !=null){
			cloudB.move(distance , coinsCollected);
		}
		if(bottomSprite !=null){
			bottomSprite.move(distance , coinsCollected);
		}	
		if(cloudD !=null){
			cloudD.move(distance , coinsCollected);
		}	
		if(centerSprite !=null){
			centerSprite.move(distance , coinsCollected);
		}
		// Only mineSprites flagged in hitFlags follow the map; the others stay fixed on screen.
		for(int i=0; i<4; i++){
			if(hitFlags[i]){
				mineSprites[i].move(distance , coinsCollected);
			}
		}
		// When no case fired, the layers were still shifted by the current offsets. update zeroes
		// them before this is called, so the shift is then zero.
		return moving;
	}
	
	/**
	 * Turns the tank one step clockwise from its frame 0–7. Any other frame is left unchanged.
	 */
	private static void turnClockwise(EnemyBullet tank, int frame){

		// Called when a tank's back-off ends after being blocked by something other than a tank;
		// for example frame 0 becomes 2, 4 becomes 1 and 7 becomes 6.
		switch(frame){
			case 0:
				tank.setFrame(2); break;				
			case 1:
				tank.setFrame(0); break;				
			case 2:
				tank.setFrame(7); break;				
			case 3:
				tank.setFrame(5); break;				
			case 4:
				tank.setFrame(1); break;				
			case 5:
				tank.setFrame(4); break;				
			case 6:
				tank.setFrame(3); break;				
			case 7:
				tank.setFrame(6); break;				
		}
	}	
	
	/**
	 * flashTimer is decremented before the checks, so a countdown started at 10 lights blinkLightsA[3]
	 * on the first call and reaches 0 after ten calls.
	 */
	private void damagePlayer(int tick){
		if(flashTimer > 0){
			flashTimer--;		// 倒數計數
		}
		// Cells empty from the right: at 9 to 6 the four green cells from index 3 down, at 5 to 2
		// the yellow cells, at 1 and 0 the two red ones. Ten hits empty the bar and take a life.
		if(flashTimer == 9){
			blinkLightsA[3].setFrame(1);
		}
		else
		if(flashTimer == 8){
			blinkLightsA[2].setFrame(1);
		}		
		else
		if(flashTimer == 7){
			blinkLightsA[1].setFrame(1);
		}
		else
		if(flashTimer == 6){
			blinkLightsA[0].setFrame(1);
		}		
		else		
		if(flashTimer == 5){
			blinkLightsC[3].setFrame(1);
		}
		else
		if(flashTimer == 4){
			blinkLightsC[2].setFrame(1);
		}		
		else
		if(flashTimer == 3){
			blinkLightsC[1].setFrame(1);
		}
		else
		if(flashTimer == 2){
			blinkLightsC[0].setFrame(1);
		}
		else		
		if(flashTimer == 1){
			blinkLightsB[1].setFrame(1);
		}
		else		
		if(flashTimer == 0){
			blinkLightsB[0].setFrame(1);
		}		
			
		// At zero the player dies. The death frame is saved in deathTick, the explosion is shown where
		// the player was, and one life is taken.
		if(flashTimer == 0){
			deathTick = tick;	//紀錄玩家死亡時間
			explosion.setPosition(activeLayer.getX()  , activeLayer.getY());
			activeLayer.setVisible(false);
			explosion.setVisible(true);
			// LayerManager.append removes a layer that is already added before adding it again, so
			// repeated deaths do not stack explosion.
			append(explosion);					
			// When the count drops to 1, the player is paused and gameOver3 is set. The countdown
			// restarts only while more than one life remains.
			if(--lifeCount==1){
				activeLayer.pause();		
				gameOver3 = true;
			}
			if(lifeCount>1){
				flashTimer = 10;
			}		
		}		
	}	
  
	/**
	 * True only for a visible sprite that overlaps the screen by at least 2 pixels. For a
	 * 16-pixel-wide sprite, x must be between -14 and screenWidth-3.
	 */
	private boolean isOnScreen(Sprite s) {
		if( (s.getX() >= -s.getWidth() + 2) && (s.getX() < screenWidth - 2) &&
		 (s.getY() >= -s.getHeight() + 2) && (s.getY() < screenHeight - 2) && s.isVisible()) {
		  return true;
		}
	
	  return false;
	}  

	/**
	 * Clears a finished level so setupLevel can build the next one. Live shots are removed, the
	 * turret and its shots are dropped, barriers, coins and icons are hidden and nulled, and the
	 * banner and extra life are dropped. Tanks stay in their slots.
	 */
	public final void resetStage(){

		if(banner !=null){
			banner.setVisible(false);
			remove(banner);
			banner = null;
		}
		// Only the player's shot and missiles that are both visible and alive are removed here. Others are
		// left in the layer manager.
		if(playerShot !=null && playerShot.isVisible() && playerShot.isActive()){
			remove(playerShot);
			playerShot.deactivate();
		}
		for(int i=0; i<4; i++){
			if(enemies[i] !=null && enemies[i].isVisible() && enemies[i].isAlive()){
				remove(enemies[i]);
				enemies[i].hide();
				enemies[i].setVisible(false);
			}
		}
		for(int i=0; i<6; i++){
			if(enemyMissiles3[i] !=null && enemyMissiles3[i].isVisible() && enemyMissiles3[i].isAlive()){
				remove(enemyMissiles3[i]);
				enemyMissiles3[i].hide();
				enemyMissiles3[i].setVisible(false);
			}
		}
		for(int i=0; i<5; i++){
			if(bullets[i] !=null && bullets[i].isVisible() && bullets[i].isAlive()){
				remove(bullets[i]);
				bullets[i].hide();
				bullets[i].setVisible(false);
			}
		}
		// alarmFlag false makes the next update place the turret again.
		powerShotActive = false;
		alarmFlag = false;
		gameOver2 = false;
		fireHoldCount = 0;					 

		// The tank's own state is reset.
		activeLayer.reset();
		
		patrolKills = 0;
		frameCount = 0;
		cannonCooldownTick = 0;
		// The turret and its three shots are hidden and taken out of the manager.
		for(int i=0; i<3; i++){
			if(bossTurret !=null){
				bossTurret.setVisible(false); 
				remove(bossTurret);
			}	
			if(guards[i] !=null){
				guards[i].setVisible(false);
				remove(guards[i]);
			}	
		}
		// Nulling these slots makes scrollWorld skip them. Shields and bossTurret are only
		// hidden and removed, and their references are kept.
		for(int i=0; i<20; i++){
			if(barriers[i] !=null){
				barriers[i].setVisible(false);
				remove(barriers[i]);
				barriers[i] = null;
			}					      		
		}	
		for(int i=0; i<24; i++){
			if(coins[i] !=null){
				coins[i].setVisible(false);
				remove(coins[i]);
				coins[i] = null;
			}					
			if(coinIcons[i] !=null){
				coinIcons[i].setVisible(false);
				remove(coinIcons[i]);
				coinIcons[i] = null;
			}			
		}
		if(banner !=null){
			banner = null;
		}
		// The level 3 1up is painted and collectable while set, so it ends with its level.
		centerSprite = null;
	}

    /**
     * Builds a level's layout: four hidden popups, 20 barriers and 24 coins with icons at formula
     * positions, six flash shots, the banner, and the level's speeds. The coordinates are screen
     * positions for the map's starting scroll.
     */
    public final void setupLevel(int levelNo) {
        try {
            powerShotActive = false;
            gameOver2 = false;
            activeLayer.reset();
            patrolKills = 0;
            frameCount = 0;
            cannonCooldownTick = 0;
            this.level = levelNo;
            // Now reinitialize levels
            int ex = 0, ey = 0, fx = 0, fy = 0;
            // Any exception here prints a trace and skips the rest of the layout, but the speed
            // settings below still run.
            try {
                for (int i = 0; i < 4; i++) {
                    // Popups are rebuilt hidden with their reveal flags cleared.
                    mineSprites[i] = new Sprite(mineImage, 144, 15);
                    mineSprites[i].setVisible(false);
                    hitFlags[i] = false;
                }
                // Worked for screenWidth 240, screenHeight 320 and spacing 50 on level 1: barrier
                // 0 gets ex = 120 - 50 - 240 = -170 and ey = -160 - 640 - 100 = -900. (i % 2) is 0
                // for even indices, so the 70-px term shifts only odd ones. Level 3's fixed values
                // equal the formula's values on level 2.
                for (int i = 0; i < 20; i++) {
                    // หาพิกัดของสิ่งกีดขวาง
                    switch (i) {
                    case 0: case 10:
                        ex = screenWidth / 2 - spacing - screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        ey = -screenHeight / 2 - 2 * screenHeight - 50 * (3 - levelNo);
                        // ด่านที่ 3 ใช้ระยะเลื่อนคงที่
                        if (levelNo == 3) {
                            ex = screenWidth / 2 - spacing - screenWidth + -1 * (i % 2) * -70;
                            ey = -screenHeight / 2 - 2 * screenHeight - 50;
                        }
                        // Indices 10 to 19 are lifted four screen heights.
                        if (i > 9) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    case 1: case 11:
                        ex = screenWidth / 2 - 2 * spacing - screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        ey = screenHeight / 2 - spacing - 2 * screenHeight - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            ex = screenWidth / 2 - 2 * spacing - screenWidth + -1 * (i % 2) * -70;
                            ey = screenHeight / 2 - spacing - 2 * screenHeight - 50;
                        }
                        if (i > 10) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    case 2: case 12:
                        ex = screenWidth / 2 + spacing - screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        ey = screenHeight / 2 - 2 * spacing - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            ex = screenWidth / 2 + spacing - screenWidth + -1 * (i % 2) * -70;
                            ey = screenHeight / 2 - 2 * spacing - 50;
                        }
                        if (i > 10) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    case 3: case 13:
                        ex = screenWidth / 2 - spacing + screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        ey = -screenHeight / 2 - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            ex = screenWidth / 2 - spacing + screenWidth + -1 * (i % 2) * -70;
                            ey = -screenHeight / 2 - 50;
                        }
                        if (i > 10) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    case 4: case 14:
                        ex = screenWidth / 2 + screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        ey = -screenHeight / 2 - spacing - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            ex = screenWidth / 2 + screenWidth + -1 * (i % 2) * -70;
                            ey = -screenHeight / 2 - spacing - 50;
                        }
                        if (i > 10) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    case 5: case 15:
                        ex = screenWidth / 2 - 2 * spacing + screenWidth + -1 * (i % 2) * (70 * (3 - levelNo));
                        ey = -screenHeight / 2 - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            ex = screenWidth / 2 - 2 * spacing + screenWidth + -1 * (i % 2) * 70;
                            ey = -screenHeight / 2 - 50;
                        }
                        if (i > 10) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    case 6: case 16:
                        ex = screenWidth / 2 - spacing - screenWidth + -1 * (i % 2) * (70 * (3 - levelNo));
                        ey = -screenHeight / 2 - screenHeight - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            ex = screenWidth / 2 - spacing - screenWidth + -1 * (i % 2) * 70;
                            ey = -screenHeight / 2 - screenHeight - 50;
                        }
                        if (i > 10) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    case 7: case 17:
                        ex = screenWidth / 2 - screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        ey = -screenHeight / 2 - spacing - screenHeight - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            ex = screenWidth / 2 - screenWidth + -1 * (i % 2) * -70;
                            ey = -screenHeight / 2 - spacing - screenHeight - 50;
                        }
                        if (i > 10) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    case 8: case 18:
                        ex = screenWidth / 2 + spacing + screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        ey = -screenHeight / 2 - spacing - 2 * screenHeight - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            ex = screenWidth / 2 + spacing + screenWidth + -1 * (i % 2) * -70;
                            ey = -screenHeight / 2 - spacing - 2 * screenHeight - 50;
                        }
                        if (i > 10) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    case 9: case 19:
                        ex = screenWidth / 2 + screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        ey = -screenHeight / 2 - spacing - 2 * screenHeight - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            ex = screenWidth / 2 + screenWidth + -1 * (i % 2) * -70;
                            ey = -screenHeight / 2 - spacing - 2 * screenHeight - 50;
                        }
                        if (i > 10) {
                            ey -= (4 * screenHeight);
                        }
                        break;
                    }
                    // ใส่สิ่งกีดขวางลงในแผนที่ ทุกตัวที่สามใช้ภาพอีกแบบ
                    if (i % 3 == 0) {
                        // Indices divisible by 3 take the second bunker image. A levelNo other
                        // than 1 to 3 leaves the slot null, the next setPosition throws, and the
                        // catch below skips the rest of the layout.
                        if (levelNo == 1 || levelNo == 2) {
                            barriers[i] = new WanderingSprite(bonusImageB, 33, 28, ex, ey, screenWidth, screenHeight);
                        } else if (levelNo == 3) {
                            barriers[i] = new WanderingSprite(bonusImageD, 33, 28, ex, ey, screenWidth, screenHeight);
                        }
                        barriers[i].setPosition(ex, ey);
                        append(barriers[i]);
                    } else {
                        if (levelNo == 1 || levelNo == 2) {
                            barriers[i] = new WanderingSprite(bonusImageA, 33, 28, ex, ey, screenWidth, screenHeight);
                        } else if (levelNo == 3) {
                            barriers[i] = new WanderingSprite(bonusImageC, 33, 28, ex, ey, screenWidth, screenHeight);
                        }
                        barriers[i].setPosition(ex, ey);
                        append(barriers[i]);
                    }
                }
                // Coins use the same scheme without the screenWidth shift. Coins 3 and 13 use
                // fixed 210 and 150 offsets on levels 1 and 2. Indices 20 to 23 match no case and
                // keep fx and fy from coin 19.
                for (int i = 0; i < 24; i++) {
                    switch (i) {
                    case 0: case 10:
                        fx = screenWidth / 2 - spacing + -1 * (i % 2) * (70 * (3 - levelNo));
                        fy = -(screenHeight / 2 + spacing) - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = screenWidth / 2 - spacing + -1 * (i % 2) * 70;
                            fy = -(screenHeight / 2 + spacing) - 50;
                        }
                        if (i > 8) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    case 1: case 11:
                        fx = screenWidth / 2 + -1 * (i % 2) * (-70 * (3 - levelNo));
                        fy = screenHeight / 2 - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = screenWidth / 2 + -1 * (i % 2) * -70;
                            fy = screenHeight / 2 - 50;
                        }
                        if (i > 9) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    case 2: case 12:
                        fx = -screenWidth + (screenWidth / 2 - spacing) + -1 * (i % 2) * (-70 * (3 - levelNo));
                        fy = -(screenHeight / 2 + 2 * spacing) - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = -screenWidth + (screenWidth / 2 - spacing) + -1 * (i % 2) * -70;
                            fy = -(screenHeight / 2 + 2 * spacing) - 50;
                        }
                        if (i > 8) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    case 3: case 13:
                        fx = screenWidth / 2 + spacing + -1 * (i % 2) * -210;
                        fy = screenHeight / 2 + spacing - screenHeight - 150;
                        if (levelNo == 3) {
                            fx = screenWidth / 2 + spacing + -1 * (i % 2) * -70;
                            fy = screenHeight / 2 + spacing - screenHeight - 50;
                        }
                        if (i > 9) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    case 4: case 14:
                        fx = screenWidth / 2 - spacing + -1 * (i % 2) * (-70 * (3 - levelNo));
                        fy = -(screenHeight + screenHeight / 2 + spacing) - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = screenWidth / 2 - spacing + -1 * (i % 2) * -70;
                            fy = -(screenHeight + screenHeight / 2 + spacing) - 50;
                        }
                        if (i > 8) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    case 5: case 15:
                        fx = screenWidth / 2 + spacing + -1 * (i % 2) * (-70 * (3 - levelNo));
                        fy = screenHeight / 2 + spacing - 2 * screenHeight - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = screenWidth / 2 + spacing + -1 * (i % 2) * -70;
                            fy = screenHeight / 2 + spacing - 2 * screenHeight - 50;
                        }
                        // On level 1 coin 15 is moved to x = screenWidth / 2, y = -spacing; on
                        // levels 2 and 3 it is lifted like the other second-set coins.
                        if (i > 9 && levelNo == 1) {
                            fx = screenWidth / 2;
                            fy = -spacing;
                        } else if (i > 9) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    case 6: case 16:
                        fx = -screenWidth + (screenWidth / 2 - spacing) + -1 * (i % 2) * (-70 * (3 - levelNo));
                        fy = -(screenHeight / 2 + 2 * spacing + screenHeight) - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = -screenWidth + (screenWidth / 2 - spacing) + -1 * (i % 2) * -70;
                            fy = -(screenHeight / 2 + 2 * spacing + screenHeight) - 50;
                        }
                        if (i > 8) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    case 7: case 17:
                        fx = screenWidth / 2 + screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        fy = screenHeight / 2 + spacing - 2 * screenHeight - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = screenWidth / 2 + screenWidth + -1 * (i % 2) * -70;
                            fy = screenHeight / 2 + spacing - 2 * screenHeight - 50;
                        }
                        if (i > 9) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    case 8: case 18:
                        fx = -screenWidth + (screenWidth / 2 - spacing) + -1 * (i % 2) * (-70 * (3 - levelNo));
                        fy = -(screenHeight / 2 + screenHeight) - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = -screenWidth + (screenWidth / 2 - spacing) + -1 * (i % 2) * -70;
                            fy = -(screenHeight / 2 + screenHeight) - 50;
                        }
                        if (i > 8) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    case 9: case 19:
                        fx = screenWidth / 2 + -1 * (i % 2) * (-70 * (3 - levelNo));
                        fy = screenHeight / 2 + spacing - 3 * screenHeight - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = screenWidth / 2 + -1 * (i % 2) * -70;
                            fy = screenHeight / 2 + spacing - 3 * screenHeight - 50;
                        }
                        if (i > 9) {
                            fy -= (4 * screenHeight);
                        }
                        break;
                    default:
                        break;
                    }
                    // ใส่พอยต์และวัตถุอื่น ๆ ลงในแผนที่
                    if (levelNo == 1 || levelNo == 2) {
                        // enemyReady starts false on levels 1 and 2.
                        enemyReady = false;
                        coins[i] = new WanderingSprite(enemyImageB, 49, 40, fx, fy, screenWidth, screenHeight);
                        coinIcons[i] = new Sprite(enemyFrames, 47, 38);
                    } else if (levelNo == 3) {
                        coins[i] = new WanderingSprite(enemyImageA, 49, 40, fx, fy, screenWidth, screenHeight);
                        coinIcons[i] = new Sprite(enemyFrames, 47, 38);
                    }
                    // On level 3 the extra life is placed at x 1.5*screenWidth, y -3*screenHeight,
                    // and rebuilt on each pass of this loop.
                    if (levelNo == 3) {
                        centerSprite = new Sprite(Image.createImage("/res/1up.png"), 20, 20);
                        centerSprite.setFrame(1);
                        centerSprite.setPosition(screenWidth + screenWidth / 2, -3 * screenHeight);
                        centerSprite.setVisible(true);
                    }
                    // Odd coins start on frame 5 with icon frame 2, even coins on frame 0. Each
                    // icon sits 10 px below its coin's top, shifted left by a quarter of the
                    // coin's width, with 4 px more on even coins, and stays hidden until a hit
                    // reveals it.
                    if (i % 2 == 0) {
                        coins[i].setPosition(fx, fy);
                        coinIcons[i].setPosition(fx + 4 - (coins[i].getWidth() / 4), fy + 10);
                    } else {
                        coins[i].setPosition(fx, fy);
                        coinIcons[i].setFrame(2);
                        coins[i].setFrame(5);
                        coinIcons[i].setPosition(fx - (coins[i].getWidth() / 4), fy + 10);
                    }
                    coinIcons[i].setVisible(false);
                }
                // Flash shots are made once and reset to coin 3's launch point.
                for (int i = 0; i < 6; i++) {
                    if (flashSprites[i] == null) {
                        flashSprites[i] = new Sprite(flashImage);
                    }
                    flashSprites[i].setPosition(coins[3].getX() + 21, coins[3].getY() + 10);
                }
                try {
                    // The banner picks its image by level; levels 1 and 3 use 91x79 frames, level
                    // 2 55x47.
                    if (level == 1) {
                        banner = new TreeSprite(treeImage, 91, 79, 200, 80);
                        banner.setPosition(200, 80);
                    } else if (level == 2) {
                        banner = new TreeSprite(bushImage, 55, 47, 200, 80); // ใช้รูปจาก stage นี้สำหรับ level 2
                        banner.setPosition(200, 80);
                    } else if (level == 3) {
                        banner = new TreeSprite(snowTreeImage, 91, 79, 200, 80); // ใช้รูปจาก stage นี้สำหรับ level 3
                        banner.setPosition(200, 80);
                    }
                    banner.setVisible(true); // ทำให้ banner มองเห็นได้ในเลเวลนี้
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Levels 2 and 3 give tanks a global delay of 5 instead of 4, and level 3 halves
            // spawnInterval to 10. Other levelNo values leave these settings, including enemySpeed and
            // delay, as they were.
            if (levelNo == 1) {
                enemySpeed = 2; // ตั้งสถานะ stage เป็น 2
                TankSprite.setShotSpeed(4);
                EnemyBullet.setShotSpeed(4);
                spawnInterval = 20;
                delay = 10;
            } else if (levelNo == 2) {
                enemySpeed = 2;
                TankSprite.setShotSpeed(5);
                EnemyBullet.setShotSpeed(4);
                spawnInterval = 20;
                delay = 10;
            } else if (levelNo == 3) {
                enemySpeed = 2;
                TankSprite.setShotSpeed(5);
                EnemyBullet.setShotSpeed(4);
                spawnInterval = 10;
                delay = 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	// Turns the sprite towards the point by picking a frame from the x/y offset between them.
	private void chooseFrame(int ptX, int ptY, Sprite target, int tick) {
		// dy is turret y minus player y and dx turret x minus player x, both from reference
		// pixels. dx within 22 aims straight down with frame 4; with the player to the right,
		// negative dx gives 13, 5, 14, 6, 15, 7, 16 as it grows, and to the left 12, 3, 11, 2, 10,
		// 1, 9. For example dy -50 and dx -40 give frame 5. Edge values such as dx 23 or dy -71
		// match nothing and keep the frame.
		if (target.getRefPixelY() - ptY > -70) {
			if (target.getRefPixelX() - ptX > -23 && target.getRefPixelX() - ptX < 23)
				target.setFrame(4);
			else if (target.getRefPixelX() - ptX > -38 && target.getRefPixelX() - ptX <= -24)
				target.setFrame(13);
			else if (target.getRefPixelX() - ptX > -55 && target.getRefPixelX() - ptX <= -39)
				target.setFrame(5);
			else if (target.getRefPixelX() - ptX > -67 && target.getRefPixelX() - ptX <= -56)
				target.setFrame(14);
			else if (target.getRefPixelX() - ptX > -91 && target.getRefPixelX() - ptX <= -68)
				target.setFrame(6);
			else if (target.getRefPixelX() - ptX > -112 && target.getRefPixelX() - ptX <= -92)
				target.setFrame(15);
			else if (target.getRefPixelX() - ptX > -125 && target.getRefPixelX() - ptX <= -113)
				target.setFrame(7);
			else if (target.getRefPixelX() - ptX > -166 && target.getRefPixelX() - ptX <= -126)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX <= -167)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX >= 24 && target.getRefPixelX() - ptX < 38)
				target.setFrame(12);
			else if (target.getRefPixelX() - ptX >= 39 && target.getRefPixelX() - ptX < 55)
				target.setFrame(3);
			else if (target.getRefPixelX() - ptX >= 56 && target.getRefPixelX() - ptX < 67)
				target.setFrame(11);
			else if (target.getRefPixelX() - ptX >= 68 && target.getRefPixelX() - ptX < 91)
				target.setFrame(2);
			else if (target.getRefPixelX() - ptX >= 92 && target.getRefPixelX() - ptX < 112)
				target.setFrame(10);
			else if (target.getRefPixelX() - ptX >= 113 && target.getRefPixelX() - ptX < 125)
				target.setFrame(1);
			else if (target.getRefPixelX() - ptX >= 126 && target.getRefPixelX() - ptX < 166)
				target.setFrame(9);
			else if (target.getRefPixelX() - ptX >= 167)
				target.setFrame(9);
		} else if (target.getRefPixelY() - ptY > -105 && target.getRefPixelY() - ptY < -71) {
			if (target.getRefPixelX() - ptX > -23 && target.getRefPixelX() - ptX < 23)
				target.setFrame(4);
			else if (target.getRefPixelX() - ptX > -45 && target.getRefPixelX() - ptX <= -24)
				target.setFrame(13);
			else if (target.getRefPixelX() - ptX > -68 && target.getRefPixelX() - ptX <= -46)
				target.setFrame(5);
			else if (target.getRefPixelX() - ptX > -80 && target.getRefPixelX() - ptX <= -69)
				target.setFrame(14);
			else if (target.getRefPixelX() - ptX > -106 && target.getRefPixelX() - ptX <= -81)
				target.setFrame(6);
			else if (target.getRefPixelX() - ptX > -130 && target.getRefPixelX() - ptX <= -107)
				target.setFrame(15);
			else if (target.getRefPixelX() - ptX > -151 && target.getRefPixelX() - ptX <= -131)
				target.setFrame(7);
			else if (target.getRefPixelX() - ptX > -200 && target.getRefPixelX() - ptX <= -152)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX <= -201)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX >= 24 && target.getRefPixelX() - ptX < 46)
				target.setFrame(12);
			else if (target.getRefPixelX() - ptX >= 46 && target.getRefPixelX() - ptX < 68)
				target.setFrame(3);
			else if (target.getRefPixelX() - ptX >= 69 && target.getRefPixelX() - ptX < 80)
				target.setFrame(11);
			else if (target.getRefPixelX() - ptX >= 81 && target.getRefPixelX() - ptX < 106)
				target.setFrame(2);
			else if (target.getRefPixelX() - ptX >= 107 && target.getRefPixelX() - ptX < 130)
				target.setFrame(10);
			else if (target.getRefPixelX() - ptX >= 131 && target.getRefPixelX() - ptX < 151)
				target.setFrame(1);
			else if (target.getRefPixelX() - ptX >= 152 && target.getRefPixelX() - ptX < 200)
				target.setFrame(9);
			else if (target.getRefPixelX() - ptX >= 201)
				target.setFrame(9);
		} else if (target.getRefPixelY() - ptY > -125 && target.getRefPixelY() - ptY < -106) {
			if (target.getRefPixelX() - ptX > -23 && target.getRefPixelX() - ptX < 23)
				target.setFrame(4);
			else if (target.getRefPixelX() - ptX > -55 && target.getRefPixelX() - ptX <= -24)
				target.setFrame(13);
			else if (target.getRefPixelX() - ptX > -86 && target.getRefPixelX() - ptX <= -56)
				target.setFrame(5);
			else if (target.getRefPixelX() - ptX > -115 && target.getRefPixelX() - ptX <= -87)
				target.setFrame(14);
			else if (target.getRefPixelX() - ptX > -129 && target.getRefPixelX() - ptX <= -116)
				target.setFrame(6);
			else if (target.getRefPixelX() - ptX > -170 && target.getRefPixelX() - ptX <= -130)
				target.setFrame(15);
			else if (target.getRefPixelX() - ptX > -196 && target.getRefPixelX() - ptX <= -171)
				target.setFrame(7);
			else if (target.getRefPixelX() - ptX > -220 && target.getRefPixelX() - ptX <= -197)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX <= -221)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX >= 24 && target.getRefPixelX() - ptX < 55)
				target.setFrame(12);
			else if (target.getRefPixelX() - ptX >= 56 && target.getRefPixelX() - ptX < 86)
				target.setFrame(3);
			else if (target.getRefPixelX() - ptX >= 87 && target.getRefPixelX() - ptX < 115)
				target.setFrame(11);
			else if (target.getRefPixelX() - ptX >= 116 && target.getRefPixelX() - ptX < 135)
				target.setFrame(2);
			else if (target.getRefPixelX() - ptX >= 136 && target.getRefPixelX() - ptX < 170)
				target.setFrame(10);
			else if (target.getRefPixelX() - ptX >= 171 && target.getRefPixelX() - ptX < 196)
				target.setFrame(1);
			else if (target.getRefPixelX() - ptX >= 197 && target.getRefPixelX() - ptX < 220)
				target.setFrame(9);
			else if (target.getRefPixelX() - ptX >= 221)
				target.setFrame(9);
		} else if (target.getRefPixelY() - ptY < -126) {
			if (target.getRefPixelX() - ptX > -23 && target.getRefPixelX() - ptX < 23)
				target.setFrame(4);
			else if (target.getRefPixelX() - ptX > -66 && target.getRefPixelX() - ptX <= -24)
				target.setFrame(13);
			else if (target.getRefPixelX() - ptX > -109 && target.getRefPixelX() - ptX <= -67)
				target.setFrame(5);
			else if (target.getRefPixelX() - ptX > -145 && target.getRefPixelX() - ptX <= -110)
				target.setFrame(14);
			else if (target.getRefPixelX() - ptX > -190 && target.getRefPixelX() - ptX <= -146)
				target.setFrame(6);
			else if (target.getRefPixelX() - ptX > -215 && target.getRefPixelX() - ptX <= -191)
				target.setFrame(15);
			else if (target.getRefPixelX() - ptX > -239 && target.getRefPixelX() - ptX <= -216)
				target.setFrame(7);
			else if (target.getRefPixelX() - ptX <= -240)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX >= 24 && target.getRefPixelX() - ptX < 66)
				target.setFrame(12);
			else if (target.getRefPixelX() - ptX >= 67 && target.getRefPixelX() - ptX < 105)
				target.setFrame(3);
			else if (target.getRefPixelX() - ptX >= 106 && target.getRefPixelX() - ptX < 135)
				target.setFrame(11);
			else if (target.getRefPixelX() - ptX >= 136 && target.getRefPixelX() - ptX < 166)
				target.setFrame(2);
			else if (target.getRefPixelX() - ptX >= 167 && target.getRefPixelX() - ptX < 194)
				target.setFrame(10);
			else if (target.getRefPixelX() - ptX >= 195 && target.getRefPixelX() - ptX < 240)
				target.setFrame(1);
			else if (target.getRefPixelX() - ptX >= 241)
				target.setFrame(9);
		}
		// On the tick before the next turret volley, step the turret frame towards the side the active layer has moved to.
		if (tick == bottomRow + ringInterval - 1 && !finished2) {

			// frameIndex starts from the turret's current frame, and each step taken is counted in
			// cooldownCounter.
			frameIndex = bossTurret.getFrame();

			// The tank's horizontal span is compared with the x of the outer turret shots.
			int playerLeft = activeLayer.getX();
			int playerWidth = activeLayer.getWidth();
			// The guards[2] test comes first, so when both tests would hold the frame steps up. A
			// playerLeft equal to guards[2].getX() fails both parts and falls through to the
			// guards[0] test.
			if (playerLeft > guards[2].getX()
				|| (playerLeft < guards[2].getX() && guards[2].getX() < playerLeft + playerWidth)) {
				if (activeLayer.isVisible() && frameIndex < 17)
					frameIndex++;
				cooldownCounter++;
			} else if (playerLeft < guards[0].getX()
				|| (playerLeft > guards[0].getX() && guards[0].getX() > playerLeft + playerWidth)) {
				if (activeLayer.isVisible() && frameIndex > 0)
					frameIndex--;
				cooldownCounter++;
			}
		}
	}

	/**
	 * Closes a player once it reports END_OF_MEDIA. The field keeps the closed object until that
	 * effect next runs, calls close on it and replaces it.
	 */
	@Override
	public void playerUpdate(final Player player, final String event, final Object eventData) {
		if (event.equals(END_OF_MEDIA)) {
			try {
				player.close();
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
