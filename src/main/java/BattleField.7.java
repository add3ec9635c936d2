import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

/**
 * Layer manager for one battle. setupLevel places mines, barriers, coins with their icons, flash
 * sprites and a banner for level 1, 2 or 3.
 */
public final class BattleField extends LayerManager implements PlayerListener {
    /**
     * Static, so this count, bonusTimer, gameOver and cannonCooldownTick are shared by every
     * BattleField, and setupLevel resets them for all of them.
     */
    private static int pendingHits;
    private static int bonusTimer;
    private Image bonusImageA, bonusImageB, bonusImageC, bonusImageD;
    private Image backgroundImage, bulletImage, bulletLatestImage, bulletImage2;
    private Image flashImage, enemyFrames, enemyImageA, enemyImageB;
    /**
     * createImage with a resource path throws IOException, so every constructor of this class must
     * declare it.
     */
    private Image mineImage = Image.createImage("/res/mine.png");

    private int screenHeight;
    private int screenWidth;

    private static boolean gameOver;
    private boolean gameOver2 = false;
    private static int cannonCooldownTick;
    private int frameCount = 0;
    private boolean enemyReady = false;
    private int stage = 0, delay = 20, level = 1, spacing = 50;
    private Image bannerImageOne, bannerImageTwo, bannerImageThree; // สำหรับภาพ banner ในแต่ละ stage

    private Sprite[] mineSprites = new Sprite[4];
    private boolean[] hitFlags = new boolean[4];
    private Sprite centerSprite;
    private WanderingSprite[] coins = new WanderingSprite[24];
    private WanderingSprite[] barriers = new WanderingSprite[20];
    private TreeSprite banner;
    private Sprite[] coinIcons = new Sprite[24];
    private Sprite[] flashSprites = new Sprite[6];

    private TankSprite activeLayer;

    /**
     * Resets the round state and rebuilds the layout for levelNo, which must be 1, 2 or 3.
     * Positions come from screenWidth, screenHeight and spacing, so those must hold their values
     * first.
     */
    public final void setupLevel(int levelNo) {
        try {
            gameOver = false;
            gameOver2 = false;
            // activeLayer must be set before this call. If reset throws, the outer catch swallows
            // it and the counters below are left unreset.
            activeLayer.reset();
            pendingHits = 0;
            frameCount = 0;
            cannonCooldownTick = 0;
            this.level = levelNo;
            // Now reinitialize levels
            int ex = 0, ey = 0, fx = 0, fy = 0;
            try {
                for (int i = 0; i < 4; i++) {
                    // A MIDP Sprite needs the image width to be a multiple of 144 and the height a
                    // multiple of 15, or the constructor throws IllegalArgumentException. The
                    // catch below would swallow that and skip the whole layout. Mines are rebuilt
                    // and hidden on every call, with their hit flags cleared.
                    mineSprites[i] = new Sprite(mineImage, 144, 15);
                    mineSprites[i].setVisible(false);
                    hitFlags[i] = false;
                }
                for (int i = 0; i < 20; i++) {
                    // หาพิกัดของสิ่งกีดขวาง
                    switch (i) {
                    case 0: case 10:
                        // For odd indices this term adds 70 * (3 - levelNo) to x, and even indices
                        // get 0. Level 1 shifts x by 140 and level 2 by 70, while the y term drops
                        // by 100 and 50.
                        ex = screenWidth / 2 - spacing - screenWidth + -1 * (i % 2) * (-70 * (3 - levelNo));
                        ey = -screenHeight / 2 - 2 * screenHeight - 50 * (3 - levelNo);
                        // ด่านที่ 3 ใช้ระยะเลื่อนคงที่
                        if (levelNo == 3) {
                            ex = screenWidth / 2 - spacing - screenWidth + -1 * (i % 2) * -70;
                            ey = -screenHeight / 2 - 2 * screenHeight - 50;
                        }
                        // Only indices 11 to 19 are lifted four screen heights; index 10 fails
                        // this test.
                        if (i > 10) {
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
                for (int i = 0; i < 24; i++) {
                    switch (i) {
                    case 0: case 10:
                        fx = screenWidth / 2 - spacing + -1 * (i % 2) * (70 * (3 - levelNo));
                        fy = -(screenHeight / 2 + spacing) - 50 * (3 - levelNo);
                        if (levelNo == 3) {
                            fx = screenWidth / 2 - spacing + -1 * (i % 2) * 70;
                            fy = -(screenHeight / 2 + spacing) - 50;
                        }
                        // Second-set coins are lifted by four screen heights. The tests i > 8 and
                        // i > 9 each select only the index 10 to 19 member of their case.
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
                        // These offsets are fixed rather than scaled by level. On levels 1 and 2,
                        // coins 3 and 13 both move 210 on x and 150 on y, the amounts the general
                        // formula would give for a level 0. Level 3 uses 70 and 50.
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
                        // Coin 15 is not lifted like the other second-set coins. On level 1 it is
                        // moved to x = screenWidth / 2, y = -spacing; on levels 2 and 3 it keeps
                        // coin 5's height.
                        if (i > 9 && levelNo == 1) {
                            fx = screenWidth / 2;
                            fy = -spacing;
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
                    // Coins 20 to 23 have no case of their own. They keep fx and fy from coin 19
                    // and are stacked on its spot, told apart only by the odd/even frame choice
                    // below.
                    default:
                        break;
                    }
                    // ใส่พอยต์และวัตถุอื่น ๆ ลงในแผนที่
                    if (levelNo == 1 || levelNo == 2) {
                        // enemyReady is cleared only on levels 1 and 2; level 3 keeps its value.
                        enemyReady = false;
                        coins[i] = new WanderingSprite(enemyImageB, 49, 40, fx, fy, screenWidth, screenHeight);
                        coinIcons[i] = new Sprite(enemyFrames, 47, 38);
                    } else if (levelNo == 3) {
                        coins[i] = new WanderingSprite(enemyImageA, 49, 40, fx, fy, screenWidth, screenHeight);
                        coinIcons[i] = new Sprite(enemyFrames, 47, 38);
                    }
                    if (levelNo == 3) {
                        // Placed one and a half screen widths right and three screen heights up
                        // from the layer origin.
                        centerSprite = new Sprite(Image.createImage("/res/1up.png"), 20, 20);
                        centerSprite.setFrame(1);
                        centerSprite.setPosition(screenWidth + screenWidth / 2, -3 * screenHeight);
                        centerSprite.setVisible(true);
                    }
                    // Even coins keep their starting frame, while odd coins show frame 5 and their
                    // icon frame 2. The even icon sits 4 pixels further right than the odd one.
                    if (i % 2 == 0) {
                        coins[i].setPosition(fx, fy);
                        coinIcons[i].setPosition(fx + 4 - (coins[i].getWidth() / 4), fy + 10);
                    } else {
                        coins[i].setPosition(fx, fy);
                        coinIcons[i].setFrame(2);
                        coins[i].setFrame(5);
                        coinIcons[i].setPosition(fx - (coins[i].getWidth() / 4), fy + 10);
                    }
                    // Icons always start hidden, whatever frame they were given.
                    coinIcons[i].setVisible(false);
                }
                // Flash sprites are built once and reused on later calls. All six are stacked 21
                // px right of and 10 px below coin 3, so coin 3 must already exist.
                for (int i = 0; i < 6; i++) {
                    if (flashSprites[i] == null) {
                        flashSprites[i] = new Sprite(flashImage);
                    }
                    flashSprites[i].setPosition(coins[3].getX() + 21, coins[3].getY() + 10);
                }
                BattleField bf = this;
                // This catch compiles only because the TreeSprite constructor declares
                // IOException. A failure there leaves banner unchanged and skips setVisible. A
                // levelNo outside 1 to 3 with no earlier banner throws NullPointerException at
                // setVisible, and the outer catch takes it.
                try {
                    if (bf.level == 1) {
                        bf.banner = new TreeSprite(bf.bannerImageOne, 91, 79, 200, 80);
                        bf.banner.setPosition(200, 80);
                    } else if (bf.level == 2) {
                        // The level 2 banner uses 55x47 frames, while levels 1 and 3 use 91x79.
                        // All three sit at (200, 80).
                        bf.banner = new TreeSprite(bf.bannerImageTwo, 55, 47, 200, 80); // ใช้รูปจาก stage นี้สำหรับ level 2
                        bf.banner.setPosition(200, 80);
                    } else if (bf.level == 3) {
                        bf.banner = new TreeSprite(bf.bannerImageThree, 91, 79, 200, 80); // ใช้รูปจาก stage นี้สำหรับ level 3
                        bf.banner.setPosition(200, 80);
                    }
                    bf.banner.setVisible(true); // ทำให้ banner มองเห็นได้ในเลเวลนี้
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Levels 2 and 3 give tanks a global delay of 5 instead of 4, and level 3 halves
            // bonusTimer to 10. Other levelNo values leave these settings, including stage and
            // delay, as they were.
            if (levelNo == 1) {
                stage = 2; // ตั้งสถานะ stage เป็น 2
                TankSprite.setGlobalDelay(4);
                EnemyBullet.setShotSpeed(4);
                bonusTimer = 20;
                delay = 10;
            } else if (levelNo == 2) {
                stage = 2;
                TankSprite.setGlobalDelay(5);
                EnemyBullet.setShotSpeed(4);
                bonusTimer = 20;
                delay = 10;
            } else if (levelNo == 3) {
                stage = 2;
                TankSprite.setGlobalDelay(5);
                EnemyBullet.setShotSpeed(4);
                bonusTimer = 10;
                delay = 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
