/*
 * Drives the whole game screen from one background thread as a state machine over gameState: 0 is
 * the intro animation, 1 the splash while menu assets load, 2 the menus (menuIndex picks the
 * page), 3 a running level, 4 level failed, 5 level cleared, 6 the intro scroll before the first
 * level, and 10 a notice shown while the canvas is wider than 240. Each pass of run() performs one
 * step of the current state, sleeps, and repaints; paint() draws only what gameState and menuIndex
 * select. keyPressed moves a highlight sprite and reads the choice from its Y position against
 * fixed row offsets. Saved volume and unlocked level come from and go to a SaveData store, a
 * BattleField updates and draws the level, endLevel takes a finished level's results, and
 * lockInput can freeze updates. Menu sprites must exist before the menu states use them: state 1
 * loads the chrome, and buildMenu loads the language-specific text once a language is chosen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
    /**
     * Application object: run() only steps while its state field is 1 or 3, the intro, splash and
     * notice sprites are read from it, and pausing, resuming and exiting go through its methods.
     */
    private NukeDefender game;
    /**
     * Level logic and drawing; created once in state 1, updated with the frame number on each tick
     * of state 3, drawn in paint, and reset by endLevel, resetLayers and the new-game menu row.
     */
    private BattleField scene;
    /**
     * Persistent settings: savedVolume and savedUnlockLevel are read back as strings and parsed to
     * int, and writeRecord is called with 1 for the volume text and with 2 for the unlocked level.
     */
    private SaveData recordStore;
    private volatile boolean running;   //keeps the game thread loop going
    /**
     * Set when hideNotify turns a running level into the menu; while set, the main page paints the
     * resume row and UP may reach it, and choosing resume or new game clears it.
     */
    private boolean paused;
    /**
     * Set when a failed or cleared screen is left with select; afterwards the new-game row
     * re-reads the unlocked level before showing the level list.
     */
    private boolean levelEnded;
    /**
     * Becomes true once the intro ball finishes its path, letting paint draw playBuffSprite in
     * state 0.
     */
    private boolean tankArrived=false;
    /**
     * True once the player turns sound on or presses RIGHT on the volume row; only while it is set
     * is the volume bar frame written to the store on leaving settings, exiting from the menu, or
     * leaving a result screen.
     */
    private boolean soundOn=false;
    /**
     * Level background of 3 by 8 tiles of 240 by 320, so 720 by 2560 pixels, rebuilt in loadLevel,
     * placed by resetLayers and painted under the scene in state 3.
     */
    public TiledLayer bgLayer;
    /**
     * Side strips of one column by 8 tiles of 44 by 307, 2456 pixels tall, rebuilt per level from
     * that level's own images.
     */
    public TiledLayer leftBoundary;
    public TiledLayer rightBoundary;
    /**
     * Tick count of the running level, passed to scene.update before it is incremented; zeroed by
     * loadLevel, endLevel, resetLayers and the new-game row.
     */
    private static int frameCounter=0;
    /**
     * Canvas size, taken in the constructor, again when state 1 loads the menu, and on every paint
     * of state 3; used for fills and for layer and intro positions.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Last level's score from endLevel, shown on the result screens and cleared by the new-game
     * row.
     */
    private static int score=0;
    /**
     * Hit percentage, 0 to 100, computed in endLevel from the score and the misses.
     */
    private long hitRatio=0;
    private Image leftBoundaryImage;
    private Image rightBoundaryImage;
    private Image bgImage;
    
    public WanderingSprite []effects =     new WanderingSprite[3];
     
    
    //********* MENU RELATED VARIABLES START *****************
    
    private Sprite menuTitle;
    /**
     * Highlight bar whose Y is the menu selection. Main-page rows sit 23 pixels apart from base =
     * 83 - (bar height - resume height) / 2: base is resume, +23 new game, +46 settings, +69
     * controls, +92 the menuIcon11 page, +115 exit. With a 30-pixel bar and a 20-pixel resume
     * image, base is 78 and exit is 193.
     */
    private Sprite menuBar;
    private Sprite resumeSprite;
    /**
     * Full-screen backdrop painted under every menu page and under the failed and cleared screens.
     */
    private Sprite background;
    private Sprite tickIcon;
    private Sprite cancelIcon;
    private Sprite backIcon;
    private Sprite settingsSprite;
    private Sprite volumeSprite;
    private Sprite languageSprite;
    /**
     * Volume bar split into 100 by 20 frames; the frame, 0 to 10, is the volume, handed to the
     * scene as frame times 10 and saved as text.
     */
    private Sprite volumeBar;
    /**
     * Level names beside the icons; buildMenu builds the second and third as frame strips and sets
     * their frame 1 while that level is locked.
     */
    private Sprite levelOneSprite;
    private Sprite levelTwoSprite;
    private Sprite levelThreeSprite;
    private Sprite soundIcon;
    private Sprite tickIcon2;
    private Sprite cancelIcon2;
    private Sprite languageIcon;
    /**
     * Controls-or-mission chooser image in the current language, loaded by loadFlagSprite, which
     * also sets controlsY; dropped when either of the two pages it leads to is opened.
     */
    private Sprite flagSprite;
    private Sprite missionSprite;
    private Sprite controlSprite;
    private Sprite menuIcon11;
    /**
     * Level icons cut into 52 by 52 frames and created once in buildMenu; frame 0 means playable,
     * and selecting a row loads its level only while its icon shows frame 0.
     */
    private Sprite grassIcon;
    private Sprite desertIcon;
    private Sprite snowIcon;
    private Sprite plantSprite;
    private Sprite tankSprite;
    private Sprite enemyTankSprite;

    /**
     * 61 by 61 outline around the chosen level icon; it moves 62 pixels at a time, the spacing of
     * the icon rows at 77, 139 and 201.
     */
    private Sprite levelSelector;

    /**
     * Images shown in Chinese instead of drawn strings on the failed and cleared screens; loaded
     * once in buildMenu when Chinese is chosen, so they exist only from then on.
     */
    private Sprite chineseHint1;
    private Sprite chineseHint2;
    private Sprite chineseHint3;
    private Sprite chineseHint4;
    private Sprite chineseHint5;
    private Sprite chineseHint6;
    private Sprite chineseHint7;

    /**
     * Japanese counterparts of the Chinese hint images, loaded the same way when Japanese is
     * chosen.
     */
    private Sprite japaneseHint1;
    private Sprite japaneseHint2;
    private Sprite japaneseHint3;
    private Sprite japaneseHint4;
    private Sprite japaneseHint5;
    private Sprite japaneseHint6;
    private Sprite japaneseHint7;

    /**
     * Intro scroll background, one column by four 240 by 320 tiles, built when a level is chosen
     * in the level list.
     */
    private TiledLayer tiledMap;

    /**
     * Scenery of the intro scroll, three of each kind, moved together with tiledMap by
     * advanceScroll and dropped once state 3 starts.
     */
    private Sprite[] enemyTanks=new Sprite[3];
    private Sprite[] bunkers=new Sprite[3];
    private Sprite[] shooters=new Sprite[3];

    /**
     * Bonus results of the last level from endLevel; clearing with both set while two levels are
     * unlocked raises the saved unlock to 3.
     */
    private boolean bonusFlagA=false;
    private boolean bonusFlagB=false;

    /**
     * Current screen state read by run, paint and keyPressed; the constructor starts it at 0, or
     * at 10 on a wide canvas.
     */
    private int gameState=0;
    /**
     * Names for the failed, cleared and intro scroll states, 4, 5 and 6.
     */
    private int stateLevelFailed =4;
    private int stateLevelCleared =5;
    private int stateIntroScroll=6;

    private int menuIndex=0; //which menu page is shown while gameState is 2

    /**
     * Selected language, 0 to 7, in the order English, French, German, Spanish, Italian, Russian,
     * Chinese, Japanese as the image names show; chosen on the language pages by the bar's row.
     */
    private int languageIndex=0;
    /**
     * Volume read from the store in state 1; put back on the bar when sound is turned on in the
     * sound page.
     */
    private int volumeLevel=0;
    /**
     * Highest level the player may pick, 1 to 3, read from recordStore.savedUnlockLevel; it sets
     * which icons show their locked frame.
     */
    private int unlockedLevel=1;
    /**
     * While set, state 3 keeps ticking but skips scene.update.
     */
    private static boolean  shootLocked=false;  
    /**
     * Set by lockInput and cleared by unlockInput and loadLevel; while set, state 3 still counts
     * frames and repaints but skips scene.update.
     */
    private static boolean inputLocked=false;
    /**
     * Volume frame and its decimal text, as passed to writeRecord with 1.
     */
    private int volumeValue;
    /**
     * Level being played, 1 to 3, set by loadLevel and 0 until the first level loads; it picks the
     * intro scroll map and the number in the cleared message.
     */
    private int currentLevel=0;
    /**
     * Milliseconds slept after each state-3 tick; starts at 50, and loadLevel sets 60 for every
     * level.
     */
    private int frameDelay=50;
    /**
     * Y of the controls chooser image from loadFlagSprite; the two rows of the controls page sit
     * at controlsY - (bar height - resume height) / 2 and 23 below it.
     */
    private int controlsY;
    private String volumeText;
    /**
     * Small bold monospace font, set on every paint for the result screen texts.
     */
    private Font font;
    /**
     * Records that the canvas was already wider than 240 when built; the first return to width 240
     * then calls destroyApp.
     */
    private boolean startedWide=false;
    /**
     * Set once the intro scroll has been built; from then on choosing a level goes straight to
     * state 3.
     */
    private boolean introBuilt=false;
    //******* GLOBAL THREAD FOR GAME
    private Thread gameThread;
    /**
     * Used for the gc and freeMemory calls made around large image loads.
     */
    private Runtime runtime;
    //*******************************MENU RELATED VARIABLES END ***********************************************   

    private int[][] bgGrid = 
    {
        {1,1,1},
        {1,1,1},
        {1,1,1},
        {1,1,1},
        {1,1,1},
        {1,1,1},
        {1,1,1},
        {1,1,1}
    };

    /**
     * One column by four rows of tile 1; with 240 by 320 tiles the intro map is 240 by 1280, and
     * advanceScroll stops it at Y -3 * screenHeight, -960 on a 320-high screen, where its last
     * tile fills the view.
     */
    private int[][] introGrid = 
    {
        {1},
        {1},
        {1},
        {1}
    };

    /**
     * Eight rows of tile 1 for each side strip; 8 times 307 makes the strips 2456 pixels tall.
     */
    private int[][] boundaryGrid = 
    {
        {1},
        {1},
        {1},
        {1},
        {1},
        {1},
        {1},
        {1}
    };

    /**
     * Reads the saved settings, takes the screen size, goes full screen, makes this canvas current
     * and starts the game thread; the thread reads gameState and game at once, so both are set
     * before start.
     */
    public GameScreen(NukeDefender game, Display display) {
        // false keeps key events delivered, so keyPressed receives presses.
        super(false);
        runtime = java.lang.Runtime.getRuntime();
        //create record store
        try {
            // Both store steps swallow exceptions, so construction goes on without saved data;
            // state 1 and buildMenu read the store again later.
            recordStore = new SaveData();

        } catch (Exception e) {
        }
        try {
            recordStore.readRecords();
        } catch (Exception ex) {
        }
        screenWidth = getWidth();
        screenHeight = getHeight();

        this.game = game;
        
        setFullScreenMode(true);
        display.setCurrent(this);
        
        // The thread starts in the intro state unless the width test below picks the notice state;
        // the test reads the full-screen width, as screenWidth was taken before the switch.
        gameState = 0;
        if(getWidth() > 240){
            gameState = 10;
            startedWide = true;
        }
        
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // thread
        gameThread = new Thread(this);
        System.out.println("CONSTR CALLED");

        // Set before start, so the loop in run finds it true on its first test.
        running = true;
        gameThread.start();
    }
    /**
     * Rotating wider than 240 hides any level and parks menu and intro states in the notice state
     * 10, keeping the old state in savedState; returning to exactly 240 from the notice restores it.
     */
    protected final void sizeChanged(int w, int h) {
        // Widths below 240 match neither branch and change nothing.
        if (w > 240) {
            // hideNotify first turns a running level into the paused menu, state 2, so the test
            // below parks it too: from state 3, savedState ends up 2 and the player comes back to
            // the pause menu.
            hideNotify(); 
            if (gameState == 0 || gameState == 1 ||gameState == 2 ||gameState == 6) {
                savedState = gameState;
                // game.state 2 makes run() skip every state step until showNotify sets 3 again.
                game.state = 2;
                gameState = 10;
            }
        } 
        else if(w == 240){
            // An app that began on a wide canvas is ended on its first return to width 240 instead
            // of resuming.
            if(startedWide){
                game.destroyApp(true);
                startedWide = false;
                
            }
            if (gameState == 10) {
                gameState = savedState;
            }
            // Sets game.state to 3, so run() steps the restored state again.
            showNotify();
        }
    }
    public final void hideNotify() {
        //pauses a running game and returns to the menu
        
        if (gameState == 3) {
                game.state = 2;
                game.release();
                game.notifyPaused();
               scene.fireHoldCount=0;
                gameState = 2;
                menuIndex = 0;
                // Puts the bar on the resume row, base = 83 - (bar height - resume height) / 2;
                // paused makes that row visible and reachable.
                menuBar.setPosition(menuBar.getX(), 83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2);
                paused = true;
                // Runs with gameState already 2 and menuIndex 0, so it drops the splash sprite and
                // the sound page icons.
                releaseStateSprites();

        } 
        }


    /**
     * Sets game.state to 3 whatever gameState is, which lets run() step the current state again.
     */
    public final void showNotify() {

 game.state=3;
 
      }
    /**
     * Loads the controls chooser image for the language and centres it vertically: controlsY =
     * (height - image height) / 2 - 6, e.g. (320 - 100) / 2 - 6 = 104. Spanish and Chinese draw
     * the image 4 pixels above controlsY, and Chinese further right at x 105. An index outside 0
     * to 7 keeps the previous image and controlsY; a load failure is printed and leaves flagSprite
     * as it was.
     */
    private void loadFlagSprite(int languageIndex){
                    try {
                        switch (languageIndex) {

                            case 0:
                                flagSprite = new Sprite(Image.createImage("/res/English_cm.png"));
                                controlsY = (getHeight() - flagSprite.getHeight()) / 2 - 6 ;
                                flagSprite.setPosition(85, (getHeight() - flagSprite.getHeight()) / 2 - 6);
                                break;
                            case 1:
                                flagSprite = new Sprite(Image.createImage("/res/French_cm.png"));
                                controlsY = (getHeight() - flagSprite.getHeight()) / 2 - 6;
                                flagSprite.setPosition(85, (getHeight() - flagSprite.getHeight()) / 2 - 6);
                                break;
                            case 2:
                                flagSprite = new Sprite(Image.createImage("/res/German_cm.png"));
                                controlsY = (getHeight() - flagSprite.getHeight()) / 2 - 6;
                                flagSprite.setPosition(85, (getHeight() - flagSprite.getHeight()) / 2 - 6);
                                break;
                            case 3:
                                flagSprite = new Sprite(Image.createImage("/res/Spanish_cm.png"));
                                controlsY = (getHeight() - flagSprite.getHeight()) / 2 - 6;
                                flagSprite.setPosition(85, (getHeight() - flagSprite.getHeight()) / 2 - 10);
                                break;
                            case 4:
                                flagSprite = new Sprite(Image.createImage("/res/Italian_cm.png"));
                                controlsY = (getHeight() - flagSprite.getHeight()) / 2 - 6;
                                flagSprite.setPosition(85, (getHeight() - flagSprite.getHeight()) / 2 - 6);
                                break;
                            case 5:
                                flagSprite = new Sprite(Image.createImage("/res/Russian_cm.png"));
                                controlsY = (getHeight() - flagSprite.getHeight()) / 2 - 6;
                                flagSprite.setPosition(85, (getHeight() - flagSprite.getHeight()) / 2 - 6);
                                break;
                            case 6:
                                flagSprite = new Sprite(Image.createImage("/res/chinese_cm.png"));
                                controlsY = (getHeight() - flagSprite.getHeight()) / 2 - 6;
                                flagSprite.setPosition(105, (getHeight() - flagSprite.getHeight()) / 2 - 10);
                                break;
                            case 7:
                                flagSprite = new Sprite(Image.createImage("/res/japanese_cm.png"));
                                controlsY = (getHeight() - flagSprite.getHeight()) / 2 - 6;
                                flagSprite.setPosition(85, (getHeight() - flagSprite.getHeight()) / 2 - 6);
                                break;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

    }

    /**
     * Rebuilds the language-dependent menu sprites, lays out the main, settings and level pages,
     * and sets lock frames from the saved unlock level. It reads menuBar's width for centring, so
     * state 1 must have loaded menuBar first; it runs whenever a language is chosen on pages 9 and
     * 10.
     */
    private void buildMenu(int languageIndex) {
        try {
                 
                    // Old text sprites are dropped before the new images load, so two languages'
                    // images are not held at once.
                    resumeSprite = null;
                    if (menuTitle != null) {
                        menuTitle = null;
                    }
                    if (levelOneSprite != null) {
                        levelOneSprite = null;
                    }

                    if (levelTwoSprite != null) {
                        levelTwoSprite = null;
                    }
                    if (levelThreeSprite != null) {
                        levelThreeSprite = null;
                    }
                    if (settingsSprite != null) {
                        settingsSprite = null;
                    }
                    if (volumeSprite != null) {
                        volumeSprite = null;
                    }
                    if (languageSprite != null) {
                        languageSprite = null;
                    }
                    // Icons and the selector do not depend on language and are created only on the
                    // first call, keeping their lock frames across later calls.
                    if (grassIcon == null) {
                        grassIcon = new Sprite(Image.createImage("/res/icon-grass.png"), 52, 52);
                        grassIcon.setFrame(0);
                    }
                    if (desertIcon == null) {
                        desertIcon = new Sprite(Image.createImage("/res/icon-desert.png"), 52, 52);
                        desertIcon.setFrame(0);
                    }
                    if (snowIcon == null) {
                        snowIcon = new Sprite(Image.createImage("/res/icon-snow.png"), 52, 52);
                        snowIcon.setFrame(0);
                    }

                    if (menuIcon11 == null) {
                        menuIcon11 = new Sprite(Image.createImage("/res/1.1.png"));
                    }
                    if (levelSelector == null) {
                        levelSelector = new Sprite(Image.createImage("/res/outline-frame.png"), 61, 61);
                    }

                    switch (languageIndex) {

                        case 0:
                            menuTitle = new Sprite(Image.createImage("/res/menutext.png"));
                            levelOneSprite = new Sprite(Image.createImage("/res/english-1.png"));
                            // Level two and three names are frame strips, here 59 and 52 pixels
                            // wide by 33 high, so frame 1 can show the locked look; other
                            // languages use other frame widths.
                            levelTwoSprite = new Sprite(Image.createImage("/res/english-2.png"), 59, 33);
                            levelThreeSprite = new Sprite(Image.createImage("/res/english-3.png"), 52, 33);
                            settingsSprite = new Sprite(Image.createImage("/res/settings-english.png"));
                            resumeSprite = new Sprite(Image.createImage("/res/resume.png"));
                            volumeSprite = new Sprite(Image.createImage("/res/volume.png"));
                            languageSprite = new Sprite(Image.createImage("/res/language-english.png"));
                            // Title and resume positions differ per language; the resume row at Y
                            // 83 is the base every main-page bar offset is measured from.
                            menuTitle.setPosition(98, 104);
                            resumeSprite.setPosition(100, 83);
                            break;

                        case 1:
                            menuTitle = new Sprite(Image.createImage("/res/French.png"));
                            levelOneSprite = new Sprite(Image.createImage("/res/french-1.png"));
                            levelTwoSprite = new Sprite(Image.createImage("/res/french-2.png"), 73, 33);
                            levelThreeSprite = new Sprite(Image.createImage("/res/french-3.png"), 52, 33);
                            settingsSprite = new Sprite(Image.createImage("/res/settings-french.png"));
                            resumeSprite = new Sprite(Image.createImage("/res/RESUME_FRENCH.png"));
                            volumeSprite = new Sprite(Image.createImage("/res/volume-french.png"));
                            languageSprite = new Sprite(Image.createImage("/res/language-french.png"));
                            menuTitle.setPosition(90, 106);
                            resumeSprite.setPosition(92, 83);
                            break;

                        case 2:
                            menuTitle = new Sprite(Image.createImage("/res/menu_german.png"));
                            // German reuses the English level-name images.
                            levelOneSprite = new Sprite(Image.createImage("/res/english-1.png"));
                            levelTwoSprite = new Sprite(Image.createImage("/res/english-2.png"), 59, 33);
                            levelThreeSprite = new Sprite(Image.createImage("/res/english-3.png"), 52, 33);
                            settingsSprite = new Sprite(Image.createImage("/res/settings-german.png"));
                            resumeSprite = new Sprite(Image.createImage("/res/RESUME_GERMAN.png"));
                            volumeSprite = new Sprite(Image.createImage("/res/volume-german.png"));
                            languageSprite = new Sprite(Image.createImage("/res/language-german.png"));
                            menuTitle.setPosition(85, 106);
                            resumeSprite.setPosition(87, 83);

                            break;

                        case 3:
                            menuTitle = new Sprite(Image.createImage("/res/menu_spanish.png"));
                            levelOneSprite = new Sprite(Image.createImage("/res/spanish-1.png"));
                            levelTwoSprite = new Sprite(Image.createImage("/res/spanish-2.png"), 66, 33);
                            levelThreeSprite = new Sprite(Image.createImage("/res/spanish-3.png"), 73, 33);
                            settingsSprite = new Sprite(Image.createImage("/res/settings-spanish.png"));
                            resumeSprite = new Sprite(Image.createImage("/res/RESUME_SPANISH.png"));
                            volumeSprite = new Sprite(Image.createImage("/res/volume-spanish.png"));
                            languageSprite = new Sprite(Image.createImage("/res/language-spanish.png"));
                            menuTitle.setPosition(85, 106);
                            resumeSprite.setPosition(87, 83);

                            break;

                        case 4:

                            menuTitle = new Sprite(Image.createImage("/res/ITALIAN.png"));
                            levelOneSprite = new Sprite(Image.createImage("/res/italian-1.png"));
                            levelTwoSprite = new Sprite(Image.createImage("/res/italian-2.png"), 68, 33);
                            levelThreeSprite = new Sprite(Image.createImage("/res/italian-3.png"), 89, 33);
                            settingsSprite = new Sprite(Image.createImage("/res/settings-italian.png"));
                            resumeSprite = new Sprite(Image.createImage("/res/resume-italian.png"));
                            volumeSprite = new Sprite(Image.createImage("/res/volume-italian.png"));
                            languageSprite = new Sprite(Image.createImage("/res/language-italian.png"));
                            menuTitle.setPosition(85, 106);
                            resumeSprite.setPosition(87, 83);
                            break;

                        case 5:
                            menuTitle = new Sprite(Image.createImage("/res/RUSSIAN.png"));
                            levelOneSprite = new Sprite(Image.createImage("/res/russian-1.png"));
                            levelTwoSprite = new Sprite(Image.createImage("/res/russian-2.png"), 57, 33);
                            levelThreeSprite = new Sprite(Image.createImage("/res/russian-3.png"), 69, 33);
                            settingsSprite = new Sprite(Image.createImage("/res/settings-russian.png"));
                            resumeSprite = new Sprite(Image.createImage("/res/RESUME_RUSSIAN.png"));
                            volumeSprite = new Sprite(Image.createImage("/res/volume-russian.png"));
                            languageSprite = new Sprite(Image.createImage("/res/language-russian.png"));
                            menuTitle.setPosition(85, 107);
                            resumeSprite.setPosition(87, 83);
                            break;

                        case 6:

                            menuTitle = new Sprite(Image.createImage("/res/chinese.png"));
                            levelOneSprite = new Sprite(Image.createImage("/res/chinese-1.png"));
                            levelTwoSprite = new Sprite(Image.createImage("/res/chinese-2.png"), 71, 35);
                            levelThreeSprite = new Sprite(Image.createImage("/res/chinese-3.png"), 43, 35);
                            settingsSprite = new Sprite(Image.createImage("/res/settings-chinese.png"));
                            resumeSprite = new Sprite(Image.createImage("/res/Resume-chinese.png"));
                            volumeSprite = new Sprite(Image.createImage("/res/volume-chinese.png"));
                            languageSprite = new Sprite(Image.createImage("/res/language-chinese.png"));
                            menuTitle.setPosition(98, 104);
                            resumeSprite.setPosition(100, 83);
                            //load the chinese hints
                            if (chineseHint1 == null) {
                                chineseHint1 = new Sprite(Image.createImage("/res/c1.png"));
                                chineseHint1.setPosition(55 + ((menuBar.getWidth()) - chineseHint1.getWidth()) / 2, 77);

                            }

                            if (chineseHint2 == null) {
                                chineseHint2 = new Sprite(Image.createImage("/res/c2.png"));
                                chineseHint2.setPosition(55 + ((menuBar.getWidth()) - chineseHint2.getWidth()) / 2, 77 + 30);
                            }
                            if (chineseHint3 == null) {
                                chineseHint3 = new Sprite(Image.createImage("/res/c3.png"));
                                chineseHint3.setPosition(55 + ((menuBar.getWidth()) - chineseHint3.getWidth()) / 2, 77 + 60);

                            }

                            if (chineseHint4 == null) {
                                chineseHint4 = new Sprite(Image.createImage("/res/c4.png"));
                                chineseHint4.setPosition(55 + ((menuBar.getWidth()) - chineseHint4.getWidth()) / 2, 77 + 90);

                            }

                            if (chineseHint5 == null) {
                                chineseHint5 = new Sprite(Image.createImage("/res/c5.png"));
                                chineseHint5.setPosition(55 + ((menuBar.getWidth()) - chineseHint5.getWidth()) / 2, 77 + 120);

                            }

                            if (chineseHint6 == null) {
                                chineseHint6 = new Sprite(Image.createImage("/res/c6.png"));
                                chineseHint6.setPosition(55 + ((menuBar.getWidth()) - chineseHint6.getWidth()) / 2, 77);

                            }

                            if (chineseHint7 == null) {
                                chineseHint7 = new Sprite(Image.createImage("/res/c7.png"));
                                chineseHint7.setPosition(55 + ((menuBar.getWidth()) - chineseHint7.getWidth()) / 2, 77 + 60);

                            }
                            break;
                        case 7:
                            menuTitle = new Sprite(Image.createImage("/res/Japanese.png"));
                            levelOneSprite = new Sprite(Image.createImage("/res/japanese-1.png"));
                            levelTwoSprite = new Sprite(Image.createImage("/res/japanese-2.png"), 71, 35);
                            levelThreeSprite = new Sprite(Image.createImage("/res/japanese-3.png"), 54, 35);
                            settingsSprite = new Sprite(Image.createImage("/res/settings-japanese.png"));
                            resumeSprite = new Sprite(Image.createImage("/res/RESUME_JAPANESE.png"));
                            volumeSprite = new Sprite(Image.createImage("/res/volume-japanese.png"));
                            languageSprite = new Sprite(Image.createImage("/res/language-japanese.png"));
                            menuTitle.setPosition(85, 106);
                            resumeSprite.setPosition(87, 83);

                            // Japanese hints follow the same layout, with the Y values written out
                            // as 77, 107, 137, 167 and 197.
                            if (japaneseHint1 == null) {
                                japaneseHint1 = new Sprite(Image.createImage("/res/J1.png"));
                                japaneseHint1.setPosition(55 + ((menuBar.getWidth()) - japaneseHint1.getWidth()) / 2, 77);
                            }

                            if (japaneseHint2 == null) {
                                japaneseHint2 = new Sprite(Image.createImage("/res/J2.png"));
                                japaneseHint2.setPosition(55 + ((menuBar.getWidth()) - japaneseHint2.getWidth()) / 2, 107);

                            }

                            if (japaneseHint3 == null) {
                                japaneseHint3 = new Sprite(Image.createImage("/res/J3.png"));
                                japaneseHint3.setPosition(55 + ((menuBar.getWidth()) - japaneseHint3.getWidth()) / 2, 137);

                            }

                            if (japaneseHint4 == null) {
                                japaneseHint4 = new Sprite(Image.createImage("/res/J4.png"));
                                japaneseHint4.setPosition(55 + ((menuBar.getWidth()) - japaneseHint4.getWidth()) / 2, 167);

                            }

                            if (japaneseHint5 == null) {
                                japaneseHint5 = new Sprite(Image.createImage("/res/J5.png"));
                                japaneseHint5.setPosition(55 + ((menuBar.getWidth()) - japaneseHint5.getWidth()) / 2, 197);

                            }

                            if (japaneseHint6 == null) {
                                japaneseHint6 = new Sprite(Image.createImage("/res/J6.png"));
                                japaneseHint6.setPosition(55 + ((menuBar.getWidth()) - japaneseHint6.getWidth()) / 2, 77);

                            }

                            if (japaneseHint7 == null) {
                                japaneseHint7 = new Sprite(Image.createImage("/res/J7.png"));
                                japaneseHint7.setPosition(55 + ((menuBar.getWidth()) - japaneseHint7.getWidth()) / 2, 137);

                            }
                            break;

                    }
        }
         catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    //set the position after loading now, as it is independent of language used****************
                    settingsSprite.setPosition(55 + ((menuBar.getWidth()) - settingsSprite.getWidth()) / 2, 77);
                    menuIcon11.setPosition(55 + ((menuBar.getWidth()) - menuIcon11.getWidth()) / 2, 77);
                    // Level rows are 62 pixels apart at 77, 139 and 201, with names at x 124
                    // centred on their icon: a 33-high name beside a 52-high icon sits at 139 +
                    // (52 - 33) / 2 = 148.
                    grassIcon.setPosition(62, 77);
                    levelOneSprite.setPosition(124, 77 + (grassIcon.getHeight() - levelOneSprite.getHeight()) / 2);

                    desertIcon.setPosition(62, 139);
                    levelTwoSprite.setPosition(124, 139 + (desertIcon.getHeight() - levelTwoSprite.getHeight()) / 2);

                    snowIcon.setPosition(62, 201);
                    levelThreeSprite.setPosition(124, 201 + (snowIcon.getHeight() - levelThreeSprite.getHeight()) / 2);


                    // Centres the selector on the grass icon: x 62 - (61 - 52) / 2 = 58 and Y 77 -
                    // 4 = 73, so its rows are 73, 135 and 197.
                    levelSelector.setPosition(grassIcon.getX() - (levelSelector.getWidth() - grassIcon.getWidth()) / 2, grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2);
                    try {
                        recordStore.readRecords();
                    } catch (Exception ex) {
                    }
                    // savedUnlockLevel must hold a number; it decides which rows are shown as
                    // locked.
                    unlockedLevel = Integer.parseInt(recordStore.savedUnlockLevel);

                    // New name sprites start at frame 0, so the lock frames are set again on every
                    // call, while the icons keep theirs from earlier calls.
                    if (unlockedLevel == 1) {
                        //lock the sprites..
                        levelTwoSprite.setFrame(1);
                        levelThreeSprite.setFrame(1);
                        desertIcon.setFrame(1);
                        snowIcon.setFrame(1);


                    }
                    if (unlockedLevel == 2) {
                        levelTwoSprite.setFrame(0);
                        levelThreeSprite.setFrame(1);
                        desertIcon.setFrame(0);
                        snowIcon.setFrame(1);
                    }
                    if (unlockedLevel == 3) {
                        levelTwoSprite.setFrame(0);
                        levelThreeSprite.setFrame(0);

                        snowIcon.setFrame(0);
                    }
                    // These rows must match the volumeSprite-based tests in keyPressed, which put
                    // the bar on the volume row and 50 below it.
                    volumeSprite.setPosition(55 + ((menuBar.getWidth()) - volumeSprite.getWidth()) / 2, 140);
                    languageSprite.setPosition(55 + ((menuBar.getWidth()) - languageSprite.getWidth()) / 2, 190);
                }
/**
 * Moves the level layers back to their start and resets the scene. On a 240 by 320 screen the
 * background goes to (-240, -2235), so its 2560-pixel height ends at 325 and its middle column
 * fills the view; the left strip goes to (-240, -2240) and the right strip to x 2 * 240 - 44 =
 * 436.
 */
private void resetLayers(){
    
            bgLayer.setPosition(-screenWidth, -7 * screenHeight + 5);
            leftBoundary.setPosition(-screenWidth, -7 * screenHeight);
            rightBoundary.setPosition((2 *screenWidth) - 44 , -7 * screenHeight);

        try {
            // A null scene is skipped, and an exception from resetGame is printed, so frameCounter
            // is still zeroed.
            if (scene != null) {
                scene.resetGame();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        frameCounter = 0;
}
    /**
     * Takes a finished level's results, keeps them for the result screens, saves a higher unlock
     * level if earned, and switches to the failed (4) or cleared (5) screen.
     */
    public final void  endLevel(int levelScore, int missCount,boolean levelCleared,boolean bonusA, boolean bonusB){ //stores the score and hit ratio of the finished level
        bonusFlagA = bonusA;
        bonusFlagB = bonusB;
        frameCounter=0;
        score = levelScore;
        try{
            // Integer percentage guarded against 0 / 0: a score of 30 with 10 misses gives 3000 /
            // 40 = 75.
            if((score + missCount)==0)
                hitRatio = 0;
            else
                hitRatio=(100*score)/(score+missCount);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        
        // The stage is reset before the screen switch; resetLayers at the end also resets the game
        // and the layers for the next start.
        scene.resetStage();
        if (!levelCleared) {
                gameState = 4;
        } else {
                    
            // The unlock written depends on unlockedLevel, the highest level already unlocked, not
            // on the level just cleared: at 1 any clear saves 2, at 2 a clear with both bonuses
            // saves 3, and at 3 nothing is written.
            if (unlockedLevel == 1) {
                try {
                    recordStore.writeRecord("2", 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else if (unlockedLevel == 2)
                if(bonusA && bonusB) {
                    try {
                        recordStore.writeRecord("3",2);
                    } catch (Exception ex) {
                       ex.printStackTrace();
                    }
                } 


            gameState = 5;
        }         
        // The result screens are left through keyPressed; menuIndex 0 makes the menu that follows
        // open on the main page.
        menuIndex=0;
        repaint();
        resetLayers();
    }

    /**
     * Thread body: while running, steps the current gameState once per pass when game.state is 1
     * or 3, then repaints; states 4, 5 and 10 have no case and only repaint.
     */
    public final void run() {
        while (running)
        if (game.state==1 || game.state==3) {

                try {

                switch (gameState) {

                            // Intro: the ball drops down-right by (1, 3) every 25 ms, one step per
                            // pass, until its X reaches 44.
                            case 0:
                                try{
                                    GameScreen mc = this;
                                    if (game.ballSprite.getX()<44) {
                                        mc.game.ballSprite.move(1, 3);
                                        mc.repaint();

                                        try {
                                           Thread.sleep(25);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // Leaves the switch only; the loop repaints and comes back
                                        // for the next step.
                                        break;
                                    }


                                    // From X 44 the rest of the path runs inside one pass: 18
                                    // steps up-right, 5 right, 21 down-right and a (-1, 5) nudge,
                                    // ending at X 87, so this block does not run twice.
                                    if (mc.game.ballSprite.getX() < 85) {


                             for (int i = 0; i < 18; i++) {
                                        mc.game.ballSprite.move(1, -1);
                                        mc.repaint();

                                        try {
                                           Thread.sleep(20);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                     }

                                      for (int i = 0; i < 5; i++) {

                                        mc.game.ballSprite.move(1, 0);
                                        mc.repaint();

                                        try {
                                           Thread.sleep(15);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                     }
                                       for (int i = 0; i < 21; i++) {

                                        mc.game.ballSprite.move(1, 1);
                                         System.out.println(mc.game.ballSprite.getX() + "............." + mc.game.ballSprite.getY());
                                        mc.repaint();

                                        try {
                                           Thread.sleep(15);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                     }

                                       mc.game.ballSprite.move(-1, 5);

                                       // Places playBuffSprite at (130, 160) and lets paint draw
                                       // it by setting tankArrived.
                                       mc.game.playBuffSprite.setPosition(130, 160);
                                       mc.tankArrived = true;
                                       mc.repaint();

                                       // Steps its frames every 200 ms until frame 4 shows, then
                                       // holds for 3.5 s before the splash state.
                                       do {
                                        try {
                                           Thread.sleep(200);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        mc.game.playBuffSprite.nextFrame();
                                        mc.repaint();
                                        } while (mc.game.playBuffSprite.getFrame() != 4);
                                       try {
                                        Thread.sleep(3500);
                                        gameState = 1;
                                       } catch(Exception ex) {}                                                                                                     }
                                }
                                catch(Exception ex){
                                        System.out.println("Exception1 : "+ex);

                                }


                            break;
                            case 1:
                                    // The splash is painted while this step loads;
                                    // releaseStateSprites here runs with gameState 1 and drops the
                                    // intro ball, logo and playBuff sprites, which no later state
                                    // paints.
                                    try {
                                        Thread.sleep(50);
                                    } catch (Exception ex) {
                                        System.out.println("wekjyweiuryiuweryiuew   " + ex);
                                    }

                                    try{
                                            releaseStateSprites();
                                    }
                                    catch (Exception ex) {
                                            ex.printStackTrace();
                                    }


                            try {
                                try {

                                    // Loads the menu chrome and the sound and language page icons,
                                    // then reads the saved volume and unlock level; a failure
                                    // stops the rest of this block and is printed.
                                    soundIcon = new Sprite(Image.createImage("/res/sound_icon.png"));
                                    tickIcon2 = new Sprite(Image.createImage("/res/tick.png"));
                                    cancelIcon2 = new Sprite(Image.createImage("/res/cancel.png"));
                                    languageIcon = new Sprite(Image.createImage("/res/language.png"));

                                    background = new Sprite(Image.createImage("/res/menuscreen.jpg"));
                                    menuBar = new Sprite(Image.createImage("/res/MENU_BAR2.png"));

                                    tickIcon = new Sprite(Image.createImage("/res/tick.png"));
                                    cancelIcon = new Sprite(Image.createImage("/res/cancel.png"));

                                    resumeSprite = new Sprite(Image.createImage("/res/resume.png"));
                                    backIcon = new Sprite(Image.createImage("/res/back2.png"));
                                    volumeBar = new Sprite(Image.createImage("/res/volumebar.png"), 100, 20);
                                    // The volume bar sits at Y 160, centred in the bar's width
                                    // from x 55, under the settings page's volume row.
                                    volumeBar.setPosition(55 + ((menuBar.getWidth()) - volumeBar.getWidth()) / 2, 160);
                                    recordStore.readRecords();
                                    volumeLevel = Integer.parseInt(recordStore.savedVolume);
                                    unlockedLevel = Integer.parseInt(recordStore.savedUnlockLevel);
                                    // Shows the saved volume, expected to lie in the bar's frame
                                    // range 0 to 10.
                                    volumeBar.setFrame(volumeLevel);


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                  // Sound page layout: icon at 130, on choice at 157 and off
                                  // choice at 180, matching the bar rows 154 and 177.
                                  soundIcon.setPosition(55 + ((menuBar.getWidth()) - soundIcon.getWidth()) / 2, 130);
                                  tickIcon2.setPosition(55 + ((menuBar.getWidth()) - tickIcon2.getWidth()) / 2, 130 + 27);
                                  cancelIcon2.setPosition(55 + ((menuBar.getWidth()) - cancelIcon2.getWidth()) / 2, 130 + 50);
                                  languageIcon.setPosition(55 + ((menuBar.getWidth()) - languageIcon.getWidth()) / 2, 77);

                                  // Corner buttons: tick at bottom left, back and cancel at bottom
                                  // right.
                                  tickIcon.setPosition(0, getHeight() - tickIcon.getHeight());
                                  // Starts the bar on the sound page's upper row, 154, which
                                  // keyPressed treats as sound on.
                                  menuBar.setPosition(53, 154);
                                  backIcon.setPosition(getWidth() - backIcon.getWidth(), getHeight() - backIcon.getHeight());
                                  cancelIcon.setPosition(getWidth() - cancelIcon.getWidth(), getHeight() - cancelIcon.getHeight());
                                  
                                //********************************SETTING THE GAME PANEL
                                  GameScreen ms = this;
                                   
                                    // The size is taken again here, after full-screen mode took
                                    // effect, before the scene is sized from it.
                                    screenWidth = ms.getWidth();
                                    screenHeight = ms.getHeight();

                                    // The scene is built only once; later passes reuse it.
                                    if (ms.scene == null) {
                                        ms.scene =  new BattleField(0, 0, ms.getHeight(), ms.getWidth(), ms);
                                    }

                                    //show the sound options page of the main menu
                                     ms.gameState = 2;
                                     // Page 8 is the first page shown: choosing sound leads to the
                                     // language page, whose choice calls buildMenu, so the main
                                     // page's text sprites exist before page 0 is painted.
                                     ms.menuIndex = 8;
                                     ms.repaint();
                            } catch (Exception ex) {
                                System.out.println("EXCEPTION HERE");
                                ex.printStackTrace();
                        }

                    try {
                        Thread.sleep(50);
                    } catch (Exception ex) {
                        System.out.println("wekjyweiuryiuweryiuew   " + ex);
                    }
                    break;

// Menus are driven by keyPressed; this step only drops sprites the current page no longer needs
// and idles for 70 ms.
case 2: 
            try{

                releaseStateSprites();
               }
            catch(Exception ex){
                    ex.printStackTrace();

           }
           try {
                    Thread.sleep(70);
                } catch (Exception ex) {
                }

break;
 // Running level: each tick clears the intro sprites, hands the frame number to the scene unless a
 // lock is set, and sleeps frameDelay.
 case 3: try{

                releaseStateSprites();
            }
            catch(Exception ex){
                    ex.printStackTrace();

            }
            // Post-increment: the scene sees 0 on the first tick after a reset, then 1, 2 and so
            // on.
            int frame = frameCounter++; 
           

           if(gameState == stateLevelCleared){
                   if((getKeyStates() & FIRE_PRESSED)!= 0){
                        shootLocked = true;
                        gameState = stateLevelFailed;
                    }
               }
             else if(!shootLocked && !inputLocked)
                     scene.update(frame);		
            System.out.println(frameCounter);
            try {
                    Thread.sleep(frameDelay);
                } catch (Exception ex) {}

                  break;

            // Intro scroll: one 6-pixel step per 50 ms until advanceScroll switches to state 3.
            case 6:{
                
                advanceScroll();

            try {
                        Thread.sleep(50);
            } catch (Exception ex) {
                System.out.println("ANIMATION" + ex);
            }

      break;
        
    }
   
            }
		// Each pass that reaches this point repaints, including passes in which the step changed
		// the state; a step that throws skips it.
		repaint();
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
        }
        
       
    }

  
    /**
     * Moves the intro map and every scenery sprite up 6 pixels together, so they keep their
     * relative places; once the map's Y is at or below -3 * screenHeight it starts the level
     * instead. On a 320-high screen that is 960 / 6 = 160 steps, about 8 seconds at 50 ms each.
     */
    private void advanceScroll(){
         if(tiledMap.getY() <= -3*screenHeight ){
           gameState = 3;
                        
         }
         else{
                tiledMap.move(0,-6);
                plantSprite.move(0, -6);
                enemyTankSprite.move(0,-6);
                for(int i=0;i<3;i++){
                    bunkers[i].move(0, -6);
                    shooters[i].move(0, -6);
                    enemyTanks[i].move(0,-6);
                } 
                tankSprite.move(0,-6);
                
         }    
     
    }

    /**
     * Draws the screen for the current gameState and, in state 2, the page for menuIndex; each
     * menu page clears to white, draws the backdrop and returns early.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
       g.setColor(0, 0, 0);
        if (gameState == 0) {

            // The logo is centred on every paint; the ball moves over it, and playBuffSprite joins
            // once tankArrived is set.
            game.logoSprite.setPosition((getWidth() - game.logoSprite.getWidth()) / 2, (getHeight() - game.logoSprite.getHeight()) / 2);
            game.logoSprite.paint(g);
            game.ballSprite.paint(g);
            if (tankArrived) {
                game.playBuffSprite.paint(g);
            }
            
        } else if (gameState == 1) {
       
            try {
            

                // Only the splash sprite is drawn while state 1 loads the menu.
                game.splashSprite.paint(g);
     
            } catch (Exception ex) {
                ex.printStackTrace();



            }
        } else if (gameState == 2) {
            
            
            if (menuIndex == 1) { ///to paint the levels.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);
                levelSelector.paint(g); // must be under the levels
                grassIcon.paint(g);
               levelOneSprite.paint(g);
                desertIcon.paint(g);
                levelTwoSprite.paint(g);
                snowIcon.paint(g);
              levelThreeSprite.paint(g);
                tickIcon.paint(g);
                backIcon.paint(g);
                return;
            } else if (menuIndex == 2) { ///to paint the settings.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);
                backIcon.paint(g);
                menuBar.paint(g);
                settingsSprite.paint(g);
                volumeSprite.paint(g);
                languageSprite.paint(g);
                // The volume bar's current frame shows the level set with LEFT and RIGHT.
                volumeBar.paint(g);

                return;
            } else if (menuIndex == 3) { //to paint the controls

                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);
                menuBar.paint(g);
                // The bar rows of this page start from the chooser image's top, controlsY.
                flagSprite.paint(g);
                tickIcon.paint(g);
                backIcon.paint(g);
                return;
            } else if (menuIndex == 4) { //to paint the mission.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);
                missionSprite.paint(g);
                backIcon.paint(g);
                return;
            } else if (menuIndex == 5) { //to paint the control keys.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);
                controlSprite.paint(g);
                backIcon.paint(g);
                return;
            } else if (menuIndex == 7) { //to paint the level 1.1.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);
                menuIcon11.paint(g);
                backIcon.paint(g);
                return;
            } else if (menuIndex == 8) { //to paint the sound options.

                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);
                menuBar.paint(g);

                soundIcon.paint(g);
                tickIcon2.paint(g);
                cancelIcon2.paint(g);

                tickIcon.paint(g);
                return;
            } else if (menuIndex == 9) { //to paint the language options.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);
                menuBar.paint(g);

                languageIcon.paint(g);
                tickIcon.paint(g);
                return;
            } else if (menuIndex == 10) { //to paint the language options.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);
                menuBar.paint(g);

                languageIcon.paint(g);
                tickIcon.paint(g);
                return;
            } else {

                // Main page, used for menuIndex 0 and any index without its own branch; the bar
                // and title are made visible again after state 3 hid them.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                background.paint(g);

                menuBar.setVisible(true);
                menuTitle.setVisible(true);
                menuBar.paint(g);
                menuTitle.paint(g);
                tickIcon.paint(g);
                // The resume row is drawn only while a level is paused.
                if (paused) {
                    resumeSprite.paint(g);
                }

            }

        } else if (gameState == 3) { //the running game

            // Hides the menu sprites and takes the current size, then draws background, strips,
            // scene and finally the back icon on top.
            menuTitle.setVisible(false);
            menuBar.setVisible(false);
            screenWidth = getWidth();
            screenHeight = getHeight();
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth - 1, screenHeight - 1);


            // draw..!

            bgLayer.paint(g);
            leftBoundary.paint(g);
            rightBoundary.paint(g);
            try {
                // Scene drawing errors are printed, so the back icon is still drawn.
                scene.drawScene(g);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            backIcon.paint(g);

        } else if (gameState == 4) {
            //level failed screen
            g.setColor(0, 0, 0);
            // Failed screen: text is centred on volumeSprite's X + 20, with rows 30 pixels apart
            // below settingsSprite's Y, so buildMenu must have run for these anchors to exist;
            // with settings at 77 the rows are 87, 117, 147, 177 and 207.
            g.fillRect(0, 0, screenWidth, screenHeight);
            background.paint(g);
            g.setColor(0, 0, 0);
            switch (languageIndex) {
                case 0:

                    g.drawString("ALAS!!! ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("You Failed. ", volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  Try again  ", volumeSprite.getX() + 20, settingsSprite.getY() + 70, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  SCORE  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  HIT RATIO  " + hitRatio +" % ", volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                // The other languages print their own strings; the score and hit ratio stay on the
                // +100 and +130 rows.
                case 1: g.drawString("H\u00c3\u00a9las!!! ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("Vous n'avez pas. ", volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  SCORE  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  HIT RATIO  " + hitRatio +" % ", volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);

                    break;
                case 2: g.drawString("Ach!!! ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("Sie scheiterte. ", volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  SCORE  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  HIT RATIO  " + hitRatio +" % ", volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case 3: g.drawString("\u00c2\u00a1ay! ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("Usted no. ", volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);

                    g.drawString("  SCORE  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  HIT RATIO  " + hitRatio +" % ", volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case 4: g.drawString("Ahim\u00c3\u00a8!!! ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("Hai fallito. ", volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  SCORE  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  HIT RATIO  " + hitRatio +" % ", volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case 5: g.drawString("Y\u00d0\u00b2\u00d1\u2039!!! ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("\u00d0\u2019\u00d1\u2039 \u00d0\u00bd\u00d0\u00b5. ", volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  SCORE  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  HIT RATIO  " + hitRatio +" % ", volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                // Chinese and Japanese paint image hints instead of strings: hints 6, 7, 4 and 5
                // at Y 77, 137, 167 and 197.
                case 6:
                    chineseHint6.paint(g);
                    chineseHint7.paint(g);
                    chineseHint4.paint(g);
                    chineseHint5.paint(g);
                    break;
                case 7:
                    japaneseHint6.paint(g);
                    japaneseHint7.paint(g);
                    japaneseHint4.paint(g);
                    japaneseHint5.paint(g);
                    break;


            }

            // Select returns to the menu from here, and the key codes 8 and -7 save the volume and
            // exit.
            tickIcon.paint(g);
            cancelIcon.paint(g);

        } else if (gameState == 5) {


            // Cleared screen with the same anchors; below level 3 it adds two lines about the next
            // level, and the score and ratio sit at +130 and +160, Y 207 and 237.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            background.paint(g);
            switch (languageIndex) {
                case 0:
                    g.drawString("Congrats!!! ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("You cleared level " + currentLevel, volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    if (currentLevel < 3) {

                        g.drawString("  Now advance  ", volumeSprite.getX() + 20, settingsSprite.getY() + 70, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("  to the next level  ", volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("  SCORE  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);


                        g.drawString("  HIT RATIO " +hitRatio + " % ", volumeSprite.getX() + 20, settingsSprite.getY() + 160, Graphics.BASELINE | Graphics.HCENTER);

                    } else {
                        g.drawString("  You are truly  ", volumeSprite.getX() + 20, settingsSprite.getY() + 70, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("  The Defender!! ", volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("  SCORE  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("  HIT RATIO " + hitRatio +" % ", volumeSprite.getX() + 20, settingsSprite.getY() + 160, Graphics.BASELINE | Graphics.HCENTER);
                    }
                    break;
                case 1:
                    g.drawString("F\u00c3\u00a9licitations! ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("Vous avez d\u00c3\u00a9sactiv\u00c3\u00a9 le niveau " + currentLevel, volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    if (currentLevel < 3) {

                        g.drawString("  Maintenant l'avance  ", volumeSprite.getX() + 20, settingsSprite.getY() + 70, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("  au niveau suivant  ", volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    }

                    g.drawString("  SCORE  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  TAUX DE R\u00c3\u2030USSITE " +hitRatio + " % ", volumeSprite.getX() + 20, settingsSprite.getY() + 160, Graphics.BASELINE | Graphics.HCENTER);

                    break;
                case 2:
                    g.drawString("Herzlichen Gl\u00c3\u00bcckwunsch!", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("Sie ger\u00c3\u00a4umt Ebene " + currentLevel, volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    if (currentLevel < 3) {

                        g.drawString("  Nun Voraus  ", volumeSprite.getX() + 20, settingsSprite.getY() + 70, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("  zum n\u00c3\u00a4chsten level  ", volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    }

                    g.drawString("  PARTITUR  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("  TREFFERQUOTE " + hitRatio +" % ", volumeSprite.getX() + 20, settingsSprite.getY() + 160, Graphics.BASELINE | Graphics.HCENTER);

                    break;
                case 3:
                    g.drawString("  Felicidades!  ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString(" Desactiv\u00c3\u00b3 el nivel " + currentLevel, volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    if (currentLevel < 3) {

                        g.drawString("  Ahora adelantado  ", volumeSprite.getX() + 20, settingsSprite.getY() + 70, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("  al siguiente nivel  ", volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    }

                    g.drawString("  PUNTUACI\u00c3\u201cN  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString(" RAZ\u00c3\u201cN DE ACIERTO " +hitRatio + " % ", volumeSprite.getX() + 20, settingsSprite.getY() + 160, Graphics.BASELINE | Graphics.HCENTER);

                    break;
                case 4:
                    g.drawString("  Congrats!  ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString(" Desactiv\u00c3\u00b3 el nivel " + currentLevel, volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    if (currentLevel < 3) {

                        g.drawString("  Ahora adelantado  ", volumeSprite.getX() + 20, settingsSprite.getY() + 70, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("  al siguiente nivel  ", volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    }

                    g.drawString("  PUNTUACI\u00c3\u201cN  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString(" RAZ\u00c3\u201cN DE ACIERTO " +hitRatio + " % ", volumeSprite.getX() + 20, settingsSprite.getY() + 160, Graphics.BASELINE | Graphics.HCENTER);

                    break;
                case 5:
                    g.drawString("  \u00d0\u0178\u00d0\u00be\u00d0\u00b7\u00d0\u00b4\u00d1\u20ac\u00d0\u00b0\u00d0\u00b2\u00d0\u00bb\u00d1\u008f\u00d1\u017d!  ", volumeSprite.getX() + 20, settingsSprite.getY() + 10, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString(" C\u00d0\u00bd\u00d1\u008f\u00d1\u201a\u00d1\u2039\u00d1\u2026 \u00d1\u0192\u00d1\u20ac\u00d0\u00be\u00d0\u00b2\u00d0\u00bd\u00d0\u00b5 " + currentLevel, volumeSprite.getX() + 20, settingsSprite.getY() + 40, Graphics.BASELINE | Graphics.HCENTER);
                    if (currentLevel < 3) {

                        g.drawString("  \u00d0\u00a2\u00d0\u00b5\u00d0\u00bf\u00d0\u00b5\u00d1\u20ac\u00d1\u0152 \u00d0\u00b7\u00d0\u00b0\u00d1\u20ac\u00d0\u00b0\u00d0\u00bd\u00d0\u00b5\u00d0\u00b5  ", volumeSprite.getX() + 20, settingsSprite.getY() + 70, Graphics.BASELINE | Graphics.HCENTER);
                        g.drawString("\u00d0\u00bd\u00d0\u00b0 \u00d1\u0081\u00d0\u00bb\u00d0\u00b5\u00d0\u00b4\u00d1\u0192\u00d1\u017d\u00d1\u2030\u00d0\u00b8\u00d0\u00b9 \u00d1\u0192\u00d1\u20ac\u00d0\u00be\u00d0\u00b2\u00d0\u00b5\u00d0\u00bd\u00d1\u0152", volumeSprite.getX() + 20, settingsSprite.getY() + 100, Graphics.BASELINE | Graphics.HCENTER);
                    }

                    g.drawString("  \u00d0\u00a1\u00d0\u00a7\u00d0\u2022\u00d0\u00a2  " + score, volumeSprite.getX() + 20, settingsSprite.getY() + 130, Graphics.BASELINE | Graphics.HCENTER);
                    g.drawString("\u00d0\u0161\u00d0\u017e\u00d0\u00ad\u00d0\u00a4\u00d0\u00a4\u00d0\u02dc\u00d0\u00a6\u00d0\u02dc\u00d0\u2022\u00d0\u009d\u00d0\u00a2 \u00d0\u0178\u00d0\u017e\u00d0\u0178\u00d0\u0090\u00d0\u201d\u00d0\u0090\u00d0\u009d\u00d0\u02dc\u00d0\u00af \u00d0\u2019" + hitRatio +" % ", volumeSprite.getX() + 20, settingsSprite.getY() + 160, Graphics.BASELINE | Graphics.HCENTER);

                    break;


                // Chinese and Japanese show hints 1 to 5 at Y 77 to 197 in 30-pixel steps.
                case 6:
                    chineseHint1.paint(g);
                    chineseHint2.paint(g);
                    chineseHint3.paint(g);
                    chineseHint4.paint(g);
                    chineseHint5.paint(g);
                    break;
                case 7:
                    japaneseHint1.paint(g);
                    japaneseHint2.paint(g);
                    japaneseHint3.paint(g);
                    japaneseHint4.paint(g);
                    japaneseHint5.paint(g);
                    break;
            }


            tickIcon.paint(g);
            cancelIcon.paint(g);

        }
            
//******************************************************************************************************************
else if(gameState == 6){
        
        //paint the tiledlayer and the first three sprites
          g.setColor(0, 0, 0);
            // Intro scroll: clears to black, then draws the map, the scenery, and the player's
            // tank last so it appears over the rest.
            g.fillRect(0, 0, screenWidth, screenHeight);
        //paint the sprites, the bunkers, the shooters and the enemy tanks
            tiledMap.paint(g);
            plantSprite.paint(g);
            enemyTankSprite.paint(g);
            for (int i = 0; i < 3; i++) {
                enemyTanks[i].paint(g);
                bunkers[i].paint(g);
                shooters[i].paint(g);
            }

            tankSprite.paint(g);
        }
else if (gameState == stateLevelCleared) {


            Font f = g.getFont();
            int hsHeight = f.getHeight() + 40;
            int hsWidth = f.stringWidth("High score") + 40;
            g.setColor(250, 250, 250);

            g.drawString("Score " + score, (screenWidth - hsWidth) / 2, (screenHeight - hsHeight) / 2, Graphics.TOP | Graphics.LEFT);
            running=true;
        } else if (gameState == stateIntroScroll) {
            menuTitle.setVisible(false);
            menuBar.setVisible(false);
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth - 1, screenHeight - 1);
            g.setColor(0, 0, 0);
        }
        else if(gameState == 10){
            // Notice state: a black screen with the notice sprite centred, using the live size of
            // the wide canvas.
            g.setColor(0,0,0);
            g.fillRect(0,0,getWidth(),getHeight());
            g.setColor(255,255,255);
            
            game.screenModeTextSprite.setPosition((getWidth() - game.screenModeTextSprite.getWidth())/2, (getHeight() - game.screenModeTextSprite.getHeight())/2);
            game.screenModeTextSprite.paint(g);
        }

    }

/**
 * Caps positions from above only: the layer's X at -2 and Y at 0, and the right strip's X at 3 *
 * screenWidth - 2, 718 on a 240-wide screen, and its Y at 0; values below these caps pass
 * unchanged.
 */
public final void clampLayer(TiledLayer layer)
    {
        if(layer.getX() > -2)
            layer.setPosition(-2,layer.getY());
        if(layer.getY() > 0)
            layer.setPosition(layer.getX(), 0);
        
        if(rightBoundary.getX() > (3*screenWidth -2))
            rightBoundary.setPosition(3*screenWidth -2, rightBoundary.getY());
        if(rightBoundary.getY() > 0)
            rightBoundary.setPosition(rightBoundary.getX(), 0);
    }    


/**
 * Handles every key by gameState and menuIndex: UP and DOWN move the bar or selector within the
 * page's bounds, LEFT and RIGHT set the volume, FIRE or code -6 selects the item under the bar,
 * and codes 8 or -7 go back. Choices are found by comparing the bar's Y with exact row offsets, so
 * a bar at any other Y selects nothing.
 */
protected final void keyPressed(int keyCode){

            // ***** HERE YOU HAVE MADE THE MENU AND GAME SYSTEM, WHERE YOU NEED TO PLAY AROUND WITH THE MENUINDEX VARIABLE
         int inp = getKeyStates();

    if(getGameAction(keyCode)==DOWN){
                   
    // Main page: steps 23 down until the exit row, base + 115; with base 78 the last stop is 193.
    if (gameState == 2 && ((menuBar.getY() < ((83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 115)) && (menuIndex == 0))) {
                menuBar.move(0, 23);
                System.out.println("arrow . . . ..  at" + menuBar.getY());
            }
            // Controls page: two rows, the controlsY-based row and the one 23 below it.
            if (gameState == 2 && ((menuIndex == 3) && (menuBar.getY() < (controlsY - ((menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23)))) {
                menuBar.move(0, 23);
                System.out.println("arrow . . . ..  at" + menuBar.getY());
            }
            // Settings page: one 50-pixel step from the volume row to the language row.
            if (gameState == 2 && ((menuIndex == 2) && (menuBar.getY() < (volumeSprite.getY() - ((menuBar.getHeight() - volumeSprite.getHeight()) / 2) + 50)))) {
                menuBar.move(0, 50);
                System.out.println("arrow . . . ..  at" + menuBar.getY());
            }

            // Language pages: eight rows, one per language, 23 apart from base - 5 to base - 5 +
            // 161.
            if (gameState == 2 && ((menuBar.getY() < ((83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5) + 161)) && (menuIndex == 9 || menuIndex == 10 ) ) {
                menuBar.move(0, 23);
                System.out.println("arrow . . . ..  at" + menuBar.getY());
            }


            // Sound page: rows 154 and 177.
            if (gameState == 2 && (menuBar.getY() < (177)) && (menuIndex == 8)) {
                menuBar.move(0, 23);
                System.out.println("arrow . . . ..  at" + menuBar.getY());
            }else if (gameState == 2 && (menuIndex == 1)) { //moves the level selector down


                //the lower bound depends on how many levels are unlocked

                if (unlockedLevel == 3) { // all unlocked
                    // Level list: the selector's lowest row is its top row, 73 in the buildMenu
                    // layout, plus 62 for each extra unlocked level, so with 2 levels it stops at
                    // 135 and with 1 it does not move.
                    if (levelSelector.getY()  < (grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2) + 124) {
                        levelSelector.move(0, 62);
                    }
                } 
                else if (unlockedLevel == 2) { //till desert unlocked
                    if (levelSelector.getY()  < (grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2) + 62) {
                        levelSelector.move(0, 62);
                    }
                }
                else if (unlockedLevel == 1) {//only grass unlocked

                    if (levelSelector.getY()  < (grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2)) {

                        levelSelector.move(0, 62);
                    }
                }
                System.out.println("arrow . . . ..  at" + menuBar.getY());
               
               
            }
          
    }else if (getGameAction(keyCode) == UP) {
            // UP on every page but settings; the paused and unpaused branches differ only on the
            // main page.
            if ((gameState == 2) && (menuIndex != 2)) {//to handle the movements on the main menu
                if (paused) {//defining the behaviour of arrow keys in the secondary menu if paused

                    if (menuIndex == 9 || menuIndex == 10) {
                        // Language pages: the top row is base - 5.
                        if (!(menuBar.getY() <= (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5)) {
                            menuBar.move(0, -23);
                        }
                    }
                    else if (menuIndex == 8) {
                        if (!(menuBar.getY() <= (154))) {
                            menuBar.move(0, -23);
                        }

                    } else if (menuIndex == 0) {
                        // Paused main page: the bar may climb to the resume row, base.
                        if (!(menuBar.getY() <= (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2))) {
                            menuBar.move(0, -23);
                        }

                    }  
                    else if ((menuIndex == 1)) {
                        if (!(levelSelector.getY() <= (grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2))) {

                            levelSelector.move(0, -62);
                        }

                    } else if ((menuIndex == 3)) {
                        if (!(menuBar.getY() <= (controlsY - (menuBar.getHeight() - resumeSprite.getHeight()) / 2))) {
                            menuBar.move(0, -23);
                        }
                    }

                } else if (!paused) {
                    if (menuIndex == 9 || menuIndex == 10) {
                        if (!(menuBar.getY() <= (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5)) {
                            menuBar.move(0, -23);
                        }
                    } else if (menuIndex == 8) {
                        if (!(menuBar.getY() <= (154))) {
                            menuBar.move(0, -23);
                        }
                    } else if ((menuIndex == 1)) {

                        if (!(levelSelector.getY() <= (grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2))) {

                            levelSelector.move(0, -62);
                        }
                    } else {

                        if (menuIndex == 3) {
                            if (!(menuBar.getY() <= (controlsY - (menuBar.getHeight() - resumeSprite.getHeight()) / 2))) {
                                menuBar.move(0, -23);
                            }
                        } else {
                            // Unpaused main page: the top stop is base + 23, the new game row,
                            // because resume is not painted.
                            if (!(menuBar.getY() <= ((83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2)) + 23)) {
                                menuBar.move(0, -23);
                                System.out.println("arrow . . . ..  at" + menuBar.getY());
                            }

                        }
                    }
                }

            } else if (gameState == 2 && menuIndex == 2) {
                // Settings page: back up 50 pixels to the volume row.
                if (!(menuBar.getY() <= (volumeSprite.getY() - (menuBar.getHeight() - volumeSprite.getHeight()) / 2))) {

                    menuBar.move(0, -50);
                }

            }
        }
        // Keys other than FIRE and code -6 may change the volume; those two select.
        if (getGameAction(keyCode) != FIRE && keyCode != -6) {
            if(getGameAction(keyCode) == LEFT) {
                // The volume changes only while the bar is on the volume row, and the frame stays
                // between 0 and 10.
                if (gameState == 2 && menuIndex == 2 && (menuBar.getY() == (volumeSprite.getY() - (menuBar.getHeight() - volumeSprite.getHeight()) / 2)) && volumeBar.getFrame() != 0) {
                     volumeBar.prevFrame();
                 }
            } 
                else if(getGameAction(keyCode) == RIGHT){
                         if (gameState == 2 && (menuIndex == 2) && (menuBar.getY() == (volumeSprite.getY() - (menuBar.getHeight() - volumeSprite.getHeight()) / 2))) {
                              // RIGHT sets soundOn even at the top frame, so the volume is saved
                              // on leaving; LEFT leaves soundOn as it is.
                              soundOn=true;
                             if (volumeBar.getFrame() != 10) {
                                  volumeBar.nextFrame();
                                }
                        
                            }
                    }
        } else {
                        if (gameState == 2 && menuIndex == 0) {
                            if (menuBar.getY() == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2)) {
                                // Resume: the scene's volume becomes frame times 10 (frame 7 gives
                                // 70), the level continues in state 3, and the bar waits on the
                                // new game row for the next visit.
                                game.resumeRequest();
                                System.out.println("volume = " + ((volumeBar.getFrame() << 3)));

                                scene.volumeLevel = (volumeBar.getFrame()) * 10;
                                gameState = 3;
                                paused = false;
                                menuBar.setPosition(menuBar.getX(), (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23);
                            } else if (menuBar.getY() == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23) {
                                  // After a result screen or a pause the store may hold a higher
                                  // unlock written by endLevel, so it is re-read and the lock
                                  // frames are updated before the list is shown.
                                  if (levelEnded || paused) {
                                        try {
                                            recordStore.readRecords();
                                        } catch (Exception ex) {
                                        }
                                        unlockedLevel = Integer.parseInt(recordStore.savedUnlockLevel);
                                        System.out.println("UNLOCKED LEVEL: " + unlockedLevel);
                                        if (unlockedLevel == 1) {
                                            levelTwoSprite.setFrame(1);
                                            levelThreeSprite.setFrame(1);
                                            desertIcon.setFrame(1);
                                            snowIcon.setFrame(1);
                                        }
                                        if (unlockedLevel == 2) {
                                            levelTwoSprite.setFrame(0);
                                            levelThreeSprite.setFrame(1);
                                            desertIcon.setFrame(0);
                                            snowIcon.setFrame(1);
                                        }
                                        if (unlockedLevel == 3) {
                                            levelTwoSprite.setFrame(0);
                                            levelThreeSprite.setFrame(0);
                                            snowIcon.setFrame(0);
                                        }
                                        repaint();
                                        gameThread = null;
                                        System.gc();
                                    }
                             // A new game resets score, hit ratio, frame count, stage and scene
                             // score, then opens the level list with the selector on the top row.
                             frameCounter=0;
                             score=0;
                             hitRatio=0;
                             scene.resetStage();
                             scene.score=0;
                             scene.volumeLevel = (volumeBar.getFrame()) * 10;
                        
                              levelSelector.setPosition(grassIcon.getX() - (levelSelector.getWidth() - grassIcon.getWidth()) / 2, grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2);
                              menuIndex =1;
                              paused=false;
                            }
                            else if(menuBar.getY()==(83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 46){
                                  menuIndex=2;
                                  // Settings: the bar starts on the volume row.
                                  menuBar.setPosition(menuBar.getX(), (volumeSprite.getY() - (menuBar.getHeight() - volumeSprite.getHeight()) / 2));
                            }
                            else if(menuBar.getY()==(83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 69){//load the controls/mission chooser
                                 int tempX=scene.exitSprite.getX();
                                 int tempY=scene.exitSprite.getY();
                                 
                                
                                 runtime.gc();
                                 // The chooser image loads first because its height sets
                                 // controlsY, which the bar position below uses.
                                 loadFlagSprite(languageIndex);
                                 menuBar.setPosition(menuBar.getX(), (controlsY - (menuBar.getHeight() - resumeSprite.getHeight()) / 2));
                                 menuIndex=3;                            
                            }
                            else if(menuBar.getY()==(83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 92){
                                   // Opens the menuIcon11 page.
                                   menuIndex=7;
                            }
                            else if(menuBar.getY()==(83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 115){//close the app
                                // Exit: the volume is written only while soundOn is set, then the
                                // app is destroyed.
                                if (soundOn) {
                                        volumeValue = volumeBar.getFrame();
                                        volumeText = String.valueOf(volumeValue);
                                        try {
                                             recordStore.writeRecord(volumeText, 1);
                                            } catch (Exception ex) {
                                        }
                                        }
                                          try{
                                          game.destroyApp(true);
                          
                                      }
                                         catch(Exception ex){
       
                                             ex.printStackTrace();
                                        }
                                
                            }

                        }
                        else if (gameState == 2 && menuIndex == 2) {
                            // Only the language row acts; the bar jumps to the current language's
                            // row, base - 5 + languageIndex * 23, e.g. base + 41 for German.
                            if (menuBar.getY() == volumeSprite.getY() - (menuBar.getHeight() - volumeSprite.getHeight()) / 2 + 50) {
                                menuIndex = 10;
                                menuBar.setPosition(menuBar.getX(), ((83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5) + (languageIndex) * 23);
                            }

                        }else if (gameState == 2 && menuIndex == 3) {
                            // The lower row opens the controls image (page 5), the upper row the
                            // mission image (page 4); the chooser image is dropped either way and
                            // reloaded by the back keys.
                            if (menuBar.getY() == (controlsY - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23) {
                                try {
                                    flagSprite = null;
                                    menuIndex = 5;
                                    switch (languageIndex) {
                                        case 0:
                                            controlSprite = new Sprite(Image.createImage("/res/control-english.png"));
                                            break;
                                        case 1:
                                            controlSprite = new Sprite(Image.createImage("/res/control-french.png"));
                                            break;
                                        case 2:
                                            controlSprite = new Sprite(Image.createImage("/res/control-german.png"));
                                            break;
                                        case 3:
                                            controlSprite = new Sprite(Image.createImage("/res/control-spanish.png"));
                                            break;
                                        case 4:
                                            controlSprite = new Sprite(Image.createImage("/res/control-italian.png"));
                                            break;
                                        case 5:
                                            controlSprite = new Sprite(Image.createImage("/res/control-russian.png"));
                                            break;
                                        case 6:
                                            controlSprite = new Sprite(Image.createImage("/res/control-chinese.png"));
                                            break;
                                        case 7:
                                            controlSprite = new Sprite(Image.createImage("/res/control-japanese.png"));
                                            break;


                                    }
                                    controlSprite.setPosition(53, 87);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else {
                                try {
                                    flagSprite = null;
                                    switch (languageIndex) {
                                        case 0:
                                            missionSprite = new Sprite(Image.createImage("/res/mission_eng.png"));
                                            break;
                                        case 1:
                                            missionSprite = new Sprite(Image.createImage("/res/mission_french.png"));
                                            break;
                                        case 2:
                                            missionSprite = new Sprite(Image.createImage("/res/mission_german.png"));
                                            break;
                                        case 3:
                                            missionSprite = new Sprite(Image.createImage("/res/mission_spanish.png"));
                                            break;
                                        case 4:
                                            missionSprite = new Sprite(Image.createImage("/res/mission_italian.png"));
                                            break;
                                        case 5:
                                            missionSprite = new Sprite(Image.createImage("/res/mission_russian.png"));
                                            break;
                                        case 6:
                                            missionSprite = new Sprite(Image.createImage("/res/mission_chinese.png"));
                                            break;
                                        case 7:
                                            missionSprite = new Sprite(Image.createImage("/res/mission_japanese.png"));
                                            break;

                                    }

                                    missionSprite.setPosition(56, 87);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                menuIndex = 4;
                            }



                        }
                        else if (gameState == 2 && menuIndex == 8) { //the sound menu
                            // Sound page: the lower row, 177, turns sound off and empties the bar;
                            // the upper row restores the saved volume. The language page follows
                            // with the bar on the current language.
                            if (menuBar.getY() == 177) { //sound off

                                volumeBar.setFrame(0);
                                soundOn=false;

                            } else {
                                volumeBar.setFrame(volumeLevel);
                                soundOn=true;
                            }
                            menuIndex = 9;
                            menuBar.setPosition(menuBar.getX(), ((83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5) + (languageIndex) * 23);
                         
                        }
                        else if (gameState == 2 && menuIndex == 9) {
                            // The bar's row picks the language: base - 5 plus 23 per index, so
                            // base + 41 means German (2), and a Y matching no row keeps the old
                            // language. buildMenu then reloads the texts, and the bar lands on the
                            // new game row.
                            menuIndex = 0;
                            int lv = menuBar.getY();
                            if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5) {
                                languageIndex = 0;
                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 23) {
                                languageIndex = 1;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 46) {
                                languageIndex = 2;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 69) {
                                languageIndex = 3;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 92) {
                                languageIndex = 4;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 115) {
                                languageIndex = 5;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 138) {
                                languageIndex = 6;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 161) {
                                languageIndex = 7;

                            }
                            buildMenu(languageIndex);

                            menuBar.setPosition(menuBar.getX(), 83 - ((menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23);
                            
                           
                        } else if (gameState == 2 && menuIndex == 10) {
                            // Same mapping as page 9, but the return is to settings with the bar
                            // on the language row.
                            menuIndex = 2;
                            int lv = menuBar.getY();
                            if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5) {
                                languageIndex = 0;
                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 23) {
                                languageIndex = 1;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 46) {
                                languageIndex = 2;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 69) {
                                languageIndex = 3;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 92) {
                                languageIndex = 4;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 115) {
                                languageIndex = 5;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 138) {
                                languageIndex = 6;

                            } else if (lv == (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) - 5 + 161) {
                                languageIndex = 7;

                            }
                            buildMenu(languageIndex);
                            menuBar.setPosition(menuBar.getX(), volumeSprite.getY() - (menuBar.getHeight() - volumeSprite.getHeight()) / 2 + 50);
                        } else if (gameState == 2 && menuIndex == 1) {
                           //load the selected level if it is unlocked
                            if (levelSelector.getY() == grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2 && grassIcon.getFrame() == 0) {
                                try
                                {
                                    loadLevel(1);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else if ((levelSelector.getY() == grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2 + 62) && desertIcon.getFrame() == 0) {

                               
                                try {
                                    loadLevel(2);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else if ((levelSelector.getY() == grassIcon.getY() - (levelSelector.getHeight() - grassIcon.getHeight()) / 2 + 124) && snowIcon.getFrame() == 0) {
                               
                                try {
                                    loadLevel(3);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                            // The intro map follows currentLevel: 1 grass, 2 desert, any other
                            // value snow.
                            try {
                                if (currentLevel == 1) {
                                    tiledMap = new TiledLayer(introGrid[0].length, introGrid.length, Image.createImage("/res/grass.png"), 240, 320);
                                } else if (currentLevel == 2) {
                                    tiledMap = new TiledLayer(introGrid[0].length, introGrid.length, Image.createImage("/res/desert.png"), 240, 320);
                                } else {
                                    tiledMap = new TiledLayer(introGrid[0].length, introGrid.length, Image.createImage("/res/snow.png"), 240, 320);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // First level start only: fills the map, builds the scenery and shows
                            // the intro scroll in state 6.
                            if (introBuilt == false) {
                                try {
                                    for (int i = 0; i < introGrid.length; i++) {
                                        for (int j = 0; j < introGrid[0].length; j++) {
                                            tiledMap.setCell(j, i, introGrid[i][j]);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                try{
                                tankSprite = new Sprite(Image.createImage("/res/tank_new.png"), 50, 60);
                                plantSprite = new Sprite(Image.createImage("/res/nuclear-plant-opt.png"));
                                enemyTankSprite = new Sprite(Image.createImage("/res/enemy-tank-final.png"), 80, 66);
                                for (int i = 0; i < 3; i++) {
                                    enemyTanks[i] = new Sprite(Image.createImage("/res/EnemyTank.png"), 50, 60);
                                    bunkers[i] = new Sprite(Image.createImage("/res/bunker.png"));
                                    shooters[i] = new Sprite(Image.createImage("/res/shooter+wall.png"), 49, 40);
                                }

                       
                               // Scenery is placed down to about three screen heights below the
                               // top, so the scroll brings it into view; on a 240 by 320 screen
                               // the bunkers start at (80, 320), (160, 640) and (170, 500).
                               tiledMap.setPosition(0, 0);
                               plantSprite.setPosition(-screenWidth, -4);
                               enemyTankSprite.setPosition(screenWidth / 2 - 30, 190);
                               enemyTankSprite.setFrame(4);

                               bunkers[0].setPosition(screenWidth / 3, screenHeight);
                               bunkers[1].setPosition((2 * screenWidth) / 3, 2 * screenHeight);
                               bunkers[2].setPosition((screenWidth / 2) + 50, screenHeight + (screenHeight / 2) + 20);

                               shooters[0].setPosition((screenWidth / 2), screenHeight + (screenHeight / 2));
                               shooters[1].setPosition((screenWidth / 3), (2 * screenHeight));
                               shooters[2].setPosition((2 * screenWidth) / 3, (screenHeight + 10));

                               enemyTanks[0].setPosition((screenWidth / 2) -20 , (2 * screenHeight) + (screenHeight / 2));
                               enemyTanks[0].setFrame(3);
                               enemyTanks[1].setPosition((screenWidth / 3), (screenHeight + (screenHeight / 2) + 70));
                               enemyTanks[1].setFrame(6);
                               enemyTanks[2].setPosition(((2 * screenWidth) / 3 + 20), (2 * screenHeight + 50));
                               enemyTanks[2].setFrame(5);
                               
                               // Centres the tank in the map's last screen: with height 320 and a
                               // 60-high frame its Y is 960 + 240 + 20 - 2 - 30 = 1188, which is
                               // 228 on screen once the scroll stops at -960.
                               tankSprite.setPosition(screenWidth / 2 - tankSprite.getWidth() / 2, 3 * screenHeight + ((6 * screenHeight) / 8 + screenHeight / 16) - 2 - tankSprite.getHeight() / 2);
                                }
                                catch(Exception ex){
                                    ex.printStackTrace();
                                }
                               gameState = 6;
                               introBuilt = true;
                       
                            } else {
                                // Later starts skip the scroll and run the level at once.
                                gameState = 3;
                            }

                    } else if (gameState == 4) { // back to the menu
                        // Failed screen: select goes to the main page on the new game row, and
                        // levelEnded makes that row re-read the unlocks.
                        levelEnded = true;
                        menuBar.setPosition(menuBar.getX(), (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23);
                        gameState = 2;
                   
                    } else if (gameState == 5) {
                        levelEnded = true;
                        
                        // Cleared screen: writes the same unlock endLevel wrote, then goes to the
                        // main page on the new game row.
                        if (unlockedLevel == 1) {
                            try {
                                recordStore.writeRecord("2", 2);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } 
                        else if (unlockedLevel == 2) // if second level!!
                            if(bonusFlagA && bonusFlagB) {
                                try {
                                   recordStore.writeRecord("3",2);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } 
                       
                            menuBar.setPosition(menuBar.getX(), (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23);
                            gameState = 2;
                    }
        }
           
     // Codes 8 and -7 act as back for every page and screen handled below.
     if (keyCode == 8 || keyCode == -7) {
           if (menuIndex == 4 && gameState == 2) { // clear the mission sprite and reload the flag sprite according to language index
                    missionSprite = null;
                    loadFlagSprite(languageIndex);
                  
                    menuBar.setPosition(menuBar.getX(), (controlsY - (menuBar.getHeight() - resumeSprite.getHeight()) / 2)  );
                    menuIndex = 3;

                } else if ((menuIndex == 5) && (gameState == 2)) { // clearing the control sprite.. loading other sprites according to language index..
                    controlSprite = null;
                    // The bar is put on the controls row again once controlsY is recomputed by
                    // loadFlagSprite.
                    menuBar.setPosition(menuBar.getX(), (controlsY - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23);
                    loadFlagSprite(languageIndex);
                  
                    menuBar.setPosition(menuBar.getX(), (controlsY - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23);

                    menuIndex = 3;


                } else if (menuIndex == 1 && (gameState == 2)) { // leaving the level selection for the main menu
                    menuIndex = 0;

                    menuBar.setPosition(menuBar.getX(), (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 23);
                  

                } else if (gameState == 2 && menuIndex == 7) {
                   
                    // Back from the menuIcon11 page lands on its own main-page row, base + 92.
                    menuIndex = 0;
                    menuBar.setPosition(menuBar.getX(), (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 92);

                } else if (menuIndex == 3 && gameState == 2) { // clear the flag sprite and return to the main menu
                    flagSprite = null;
                    menuIndex = 0;
                    menuBar.setPosition(menuBar.getX(), (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 69);
                } else if (menuIndex == 2 && gameState == 2) {
                    // Leaving settings saves the volume frame while sound is on and lands on the
                    // settings row, base + 46.
                    if (soundOn) {
                        volumeValue = volumeBar.getFrame();
                        volumeText = String.valueOf(volumeValue);
                        try {
                            recordStore.writeRecord(volumeText, 1);
                        } catch (Exception ex) {
                            System.out.println("EXCEPTION IN RECORD STORE!!!!!!!!!!!!");
                        }
                     }
                    menuIndex = 0;
                    menuBar.setPosition(menuBar.getX(), (83 - (menuBar.getHeight() - resumeSprite.getHeight()) / 2) + 46);
                    
                } else if ((gameState == 4) || (gameState == 5)) {
                    // From a result screen the back keys save the volume while sound is on and end
                    // the app.
                    if (soundOn) {
                        volumeValue = volumeBar.getFrame();
                        volumeText = String.valueOf(volumeValue);
                        try {
                            recordStore.writeRecord(volumeText, 1);
                        } catch (Exception ex) {
                        }
                    }

                    try {
                        game.destroyApp(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                else if(gameState ==3){
                    // During a level: hideNotify opens the paused menu, and showNotify sets
                    // game.state to 3, so run() keeps stepping that menu.
                    runtime.freeMemory();
                    hideNotify();
                    showNotify();
                }

        }

    }
    /**
     * Required by CommandListener; it does nothing, and all input goes through keyPressed.
     */
    public final void commandAction(Command c, Displayable d) {
    }

    /**
     * Drops sprites the current state no longer paints; called by states 1 to 3 in run and by
     * hideNotify. State 1 drops the intro sprites, and state 2 drops the splash and, on the main
     * page, the sound page icons.
     */
    private void releaseStateSprites(){
      switch(gameState){
          case 0:
                break;
          case 1:
                    game.playBuffSprite=null;
                    game.ballSprite=null;
                    game.logoSprite=null;

                   
              break;
          case 2:
                // release the splash sprite..

                 game.splashSprite=null;
                       
                    if(menuIndex == 0){
                        soundIcon=null;
                        tickIcon2=null;
                        cancelIcon2=null;

                    }
                  if(menuIndex==3){
                      
                      break;
                  }

               break;

          case 3:
                  // Intro scroll sprites are only painted in state 6, which is never reentered
                  // because introBuilt stays set.
                  tiledMap=null;
                  enemyTankSprite=null;
                  plantSprite=null;
                  tankSprite=null;
                  for(int i=0;i<3;i++){
                      bunkers[i]=null;
                      shooters[i]=null;
                      enemyTanks[i]=null;
                  }
                    
              break;

      }
    }


    public final void stop() {

        // Ends the run loop after its current pass; the thread is not interrupted, so a pass that
        // is sleeping finishes first.
        running = false;
        gameThread = null;

    }

    /**
     * Builds the background and boundary layers of the given level.
     * @param level
     */
    private void loadLevel(int level) {
        
        frameCounter=0;
        inputLocked=false;
         this.currentLevel=level;
        if (level == 1) {
            if (bgLayer != null) {
                bgLayer = null;
            }
            if (leftBoundary != null) {
                leftBoundary = null;
            }
            if (rightBoundary != null) {
                rightBoundary = null;
            }
            try {
            bgImage = Image.createImage("/res/grass.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
          // The background is 3 by 8 cells of 240 by 320, 720 by 2560 pixels, with every cell set
          // to tile 1.
          bgLayer = new TiledLayer(bgGrid[0].length, bgGrid.length, bgImage, 240, 320);

            try {
                for (int i = 0; i < bgGrid.length; i++) {
                    for (int j = 0; j < bgGrid[0].length; j++) {
                        bgLayer.setCell(j, i, bgGrid[i][j]);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                leftBoundaryImage = Image.createImage("/res/Boundry.png");
                rightBoundaryImage = Image.createImage("/res/Boundryright.png");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

          // The strips use 44 by 307 tiles; each level has its own left and right images.
          leftBoundary = new TiledLayer(boundaryGrid[0].length, boundaryGrid.length, leftBoundaryImage, 44, 307);
          rightBoundary = new TiledLayer(boundaryGrid[0].length, boundaryGrid.length, rightBoundaryImage, 44, 307);
            for (int i = 0; i < boundaryGrid.length; i++) {
                for (int j = 0; j < boundaryGrid[0].length; j++) {
                    leftBoundary.setCell(j, i, boundaryGrid[i][j]);
                    rightBoundary.setCell(j, i, boundaryGrid[i][j]);
                }
            }
            
               frameDelay=60;
            
        } 
        else if (level == 2) {
            if (bgLayer != null) {
                bgLayer = null;
            }
            if (leftBoundary != null) {
                leftBoundary = null;
            }
            if (rightBoundary != null) {
                rightBoundary = null;
            } try {
            bgImage = Image.createImage("/res/desert.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
          bgLayer = new TiledLayer(bgGrid[0].length, bgGrid.length, bgImage, 240, 320);

            try {
                for (int i = 0; i < bgGrid.length; i++) {
                    for (int j = 0; j < bgGrid[0].length; j++) {
                        bgLayer.setCell(j, i, bgGrid[i][j]);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                leftBoundaryImage = Image.createImage("/res/left_desertboundry.png");
                rightBoundaryImage = Image.createImage("/res/right_desertboundry.png");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

          leftBoundary = new TiledLayer(boundaryGrid[0].length, boundaryGrid.length, leftBoundaryImage, 44, 307);
          rightBoundary = new TiledLayer(boundaryGrid[0].length, boundaryGrid.length, rightBoundaryImage, 44, 307);
            for (int i = 0; i < boundaryGrid.length; i++) {
                for (int j = 0; j < boundaryGrid[0].length; j++) {
                    leftBoundary.setCell(j, i, boundaryGrid[i][j]);
                    rightBoundary.setCell(j, i, boundaryGrid[i][j]);
                }
            }
              frameDelay=60;
            
        }
            else if(level==3)
            {
                if (bgLayer != null) {
                bgLayer = null;
            }
            if (leftBoundary != null) {
                leftBoundary = null;
            }
            if (rightBoundary != null) {
                rightBoundary = null;
            } try {
            bgImage = Image.createImage("/res/snow.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
          bgLayer = new TiledLayer(bgGrid[0].length, bgGrid.length, bgImage, 240, 320);

            try {
                for (int i = 0; i < bgGrid.length; i++) {
                    for (int j = 0; j < bgGrid[0].length; j++) {
                        bgLayer.setCell(j, i, bgGrid[i][j]);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                leftBoundaryImage = Image.createImage("/res/snow_left_Boundry.png");
                rightBoundaryImage = Image.createImage("/res/snow_right_Boundry.png");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

          leftBoundary = new TiledLayer(boundaryGrid[0].length, boundaryGrid.length, leftBoundaryImage, 44, 307);
          rightBoundary = new TiledLayer(boundaryGrid[0].length, boundaryGrid.length, rightBoundaryImage, 44, 307);
            for (int i = 0; i < boundaryGrid.length; i++) {
                for (int j = 0; j < boundaryGrid[0].length; j++) {
                    leftBoundary.setCell(j, i, boundaryGrid[i][j]);
                    rightBoundary.setCell(j, i, boundaryGrid[i][j]);
                }
            }                     
                  frameDelay=60;

                }

 // Scene setup runs before resetLayers, which positions the new layers and calls scene.resetGame.
 scene.setupLevel(level);
 resetLayers();
    }
    /**
     * Freezes scene updates from other classes; unlockInput and the next loadLevel clear the lock.
     */
    public static void lockInput(){
    	inputLocked=true;
    }
    /**
     * Clears the flag set by lockInput, so the next state-3 tick calls scene.update again.
     */
    public static void unlockInput(){
    	inputLocked=false;
    }
    /**
     * State to return to from the notice state 10, stored by sizeChanged.
     */
    private int savedState;
}
