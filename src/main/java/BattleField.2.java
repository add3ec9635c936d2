import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

/**
 * Scene layers plus the HUD drawn over them. Many counters and flags are static, so every instance
 * shares them and resetGame clears them for all.
 */
public final class BattleField extends LayerManager implements PlayerListener {
   private Sprite[] mineSprites = new Sprite[4];
   private boolean[] hitFlags = new boolean[4];
   private Image backgroundImage;
   private Image bulletImage2;
   private Image flashImage;
   private int resetX = -20;
   private int resetY = -20;
   private int viewX;
   private int viewY;
   private int screenHeight;
   private int screenWidth;
   private int frameCount = 0;
   private static int bonusCount;
   private static int comboCount;
   private boolean gameOver3 = false;
   private boolean levelComplete = false;
   private static boolean hudHidden;
   private static int distance;
   private static int coinsCollected;
   private static int aimDirection;
   private static int effectStartTick;
   private static int nextSpawnTick;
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
   private GameScreen heroGroup;
   private TankSprite activeLayer;
   private TankSprite overlayLayer;
   private TankSprite mainLayer;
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
   private TreeSprite coin;
   private Sprite bossTurret;
   protected Sprite exitSprite;
   private Sprite gate;
   private static int lifeCount;
   private static int flashTimer;
   private Sprite[] blinkLightsA;
   private Sprite[] blinkLightsB;
   private Sprite[] blinkLightsC;
   private Sprite[] lifeIcons;
   private int[] popupTimes = new int[4];
   private static int deathTick;
   private Sprite[] barrierShots = new Sprite[20];
   private int[] barrierShotModes = new int[20];
   private boolean hasShield = false;
   private boolean hasMagnet = false;
   private boolean hasBoost = false;
   private boolean hasSpeedUp = false;
   private boolean hasDouble = false;
   private boolean hasFreeze = false;
   private boolean canFire = true;
   private int level = 1;
   private int pulseCount = 0;
   private int deathStartTick = 0;

   // Shows each popup once, when the background has scrolled past its threshold, and records the tick.
   private void showPopups(int tick) {
      // Each threshold fires once, when the background Y rises to or past it. With height 320 the
      // four are -1760, -1440, -1120 and -800. Several can fire in one call and then share the
      // same tick.
      if (this.heroGroup.bgLayer.getY() >= -5 * this.screenHeight - this.screenHeight / 2 && !this.hitFlags[0]) {
         this.mineSprites[0].setFrame(0);
         // Centred horizontally on the first popup's width, one third of the way down the screen.
         this.mineSprites[0].setPosition((this.screenWidth - this.mineSprites[0].getWidth()) / 2, this.screenHeight / 3);
         this.mineSprites[0].setVisible(true);
         // This flag is what keeps the popup from being re-shown and its time overwritten on later
         // frames.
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

      // Raid tanks are dropped as well as deactivated. Enemy states and patrol tanks keep their
      // objects. drawScene skips null slots.
      for(i = 0; i < 6; ++i) {
         if (this.raidTanks[i] != null) {
            this.raidTanks[i].deactivate();
            this.raidTanks[i] = null;
         }
      }

      for(i = 0; i < 20; ++i) {
         // Only visible barriers move, to the coordinates getSpeedX and getSpeedY return. Hidden
         // ones stay where they are.
         if (this.barriers[i] != null && this.barriers[i].isVisible()) {
            this.barriers[i].setPosition(this.barriers[i].getSpeedX(), this.barriers[i].getSpeedY());
         }
      }

      for(i = 0; i < 24; ++i) {
         if (this.coins[i] != null && this.coins[i].isVisible()) {
            this.coins[i].setPosition(this.coins[i].getSpeedX(), this.coins[i].getSpeedY());
            this.coinIcons[i].setVisible(false);
            // Even slots restart on icon frame 0 and coin frame 0, odd slots on icon frame 2 and
            // coin frame 5. Every icon is hidden until shown again.
            if (i % 2 == 0) {
               this.coinIcons[i].setPosition(this.coins[i].getSpeedX(), this.coins[i].getSpeedY());
               this.coinIcons[i].setFrame(0);
               this.coins[i].setFrame(0);
            } else {
               this.coinIcons[i].setPosition(this.coins[i].getSpeedX(), this.coins[i].getSpeedY());
               this.coinIcons[i].setFrame(2);
               this.coins[i].setFrame(5);
            }
         }
      }

      this.activeLayer = this.mainLayer;
      this.activeLayer.resume();
      // With height 320 the reference point sits at y = 240 + 20 - 2 = 258.
      this.activeLayer.setRefPixelPosition(this.screenWidth / 2, 6 * this.screenHeight / 8 + this.screenHeight / 16 - 2);
      // LayerManager.append removes a layer already present before adding it at the end. Repeated
      // resets therefore never duplicate it, and each later append lands lower in the drawing
      // order.
      this.append(this.activeLayer);
      this.activeLayer.setFrame(0);
      this.activeLayer.setVisible(true);
      this.exitSprite.setPosition(-this.screenWidth, -7 * this.screenHeight - 4);
      // The gate depends on the exit sprite's height, not its position. With height 320, exit
      // height 40 and gate height 20, y = -(2244 - 40) - 10 = -2214.
      this.gate.setRefPixelPosition(this.screenWidth / 2 + 5, -(7 * this.screenHeight + 4 - this.exitSprite.getHeight()) - this.gate.getHeight() / 2);
      this.gate.setFrame(0);
      this.exitSprite.setVisible(true);
      this.append(this.exitSprite);
      // The banner goes into the manager only on level 2. drawScene paints it directly on every
      // other level, so it is drawn one way or the other, never both.
      if (this.banner != null && level == 2) {
         this.append(this.banner);
      }

      for(i = 0; i < 20; ++i) {
         this.barrierShotModes[i] = 0;
      }

      this.deathTick = 0;
      this.effectStartTick = 0;
      this.alarmFlag = false;
      this.frameCount = 0;
      this.bonusCount = 0;
      this.comboCount = 0;
      this.gameOver3 = false;
      this.levelComplete = false;
      this.hudHidden = false;
      this.canFire = true;
      this.distance = 0;
      this.coinsCollected = 0;
      this.resetX = -20;
      this.resetY = -20;
      this.aimDirection = 0;
      this.nextSpawnTick = 0;
      this.cannonCooldownTick = -5;
      this.bottomRow = -5;
      this.ringInterval = 30;
      this.bounceCount = 0;
      this.pulseInterval = 10;
      this.cooldownCounter = 0;
      this.frameIndex = 0;
      this.finished = false;
      this.hitCount = 0;
      this.hasShield = false;
      this.hasMagnet = false;
      this.hasBoost = false;
      this.hasSpeedUp = false;
      this.hasDouble = false;
      this.hasFreeze = false;
      this.bossTurret.setFrame(4);
      this.lifeCount = 4;
      // drawScene resets the blink lights only while this stays 10 and lives remain.
      this.flashTimer = 10;
      this.pulseCount = 0;
      this.deathStartTick = 0;
      // The view window is 10 pixels wider and taller than the screen.
      this.setViewWindow(0, 0, this.screenWidth + 10, this.screenHeight + 10);

      // If any sprite here is null, the rest of this block is skipped. The counters above are
      // already reset by then.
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

         for(i = 0; i < 20; ++i) {
            // Shots are parked above the top edge until used.
            this.barrierShots[i].setPosition(340, -10);
            this.append(this.barrierShots[i]);
         }

         this.coin.createChildren(this.flashImage);
         // Icons sit one pixel apart. With width 12 they are at x 0, 13 and 26.
         this.lifeIcons[0].setPosition(0, 1);
         this.lifeIcons[1].setPosition(this.lifeIcons[1].getWidth() + 1, 1);
         this.lifeIcons[2].setPosition(2 * (this.lifeIcons[1].getWidth() + 1), 1);
         // Ten cells in one row, centred, all spaced by the width of the first B light. Order is
         // B0, B1, C0 to C3, A0 to A3. With screen width 240 and cell width 16 the row starts at
         // 40, and the last cell is at 184.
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
         Exception caught = e;
         e.printStackTrace();
      }

   }

   public final void drawScene(Graphics g) {
      // Appended layers are drawn first. Everything painted after this overlaps them in call order
      // and is not offset by the view window.
      this.paint(g, this.viewX, this.viewY);

      int i;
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
         // Guards and the boss turret disappear while the HUD is hidden.
         if (this.guards[j] != null && !this.hudHidden) {
            this.guards[j].paint(g);
         }
      }

      if (this.bossTurret != null && !this.hudHidden) {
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
         // Four lives lights every icon. Each lower count turns one more off, right to left.
         // Frames are never set back to 1 until lives return to 4, so the state carries across
         // frames.
         if (this.lifeCount == 4) {
            for(k = 0; k < 3; ++k) {
               this.lifeIcons[k].setFrame(1);
            }
         }

         // Frames change before painting, so a lost life shows on this same frame.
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

         // Runs after painting, so the reset frames appear on the next draw.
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
         Exception caught = e;
         e.printStackTrace();
      }

      // Score in the top right corner, shifted left as it gains digits.
      g.setColor(255, 255, 255);
      // Face 0, style 0 and size 0 are the system face, plain, medium.
      g.setFont(Font.getFont(0, 0, 0));
      // The text steps 10 pixels left per digit. Anchor 20 is TOP|LEFT, so one digit starts 20
      // pixels from the right edge.
      if (this.score < 10) {
         g.drawString((new StringBuffer()).append("").append(this.score).toString(), this.screenWidth - 20, 1, 20);
      } else if (this.score < 100) {
         g.drawString((new StringBuffer()).append("").append(this.score).toString(), this.screenWidth - 30, 1, 20);
      } else if (this.score < 1000) {
         g.drawString((new StringBuffer()).append("").append(this.score).toString(), this.screenWidth - 40, 1, 20);
      } else if (this.score < 10000) {
         g.drawString((new StringBuffer()).append("").append(this.score).toString(), this.screenWidth - 50, 1, 20);
      }

      // Leaves the large font (size 8) set for whatever draws next.
      g.setFont(Font.getFont(0, 0, 8));
   }
}
