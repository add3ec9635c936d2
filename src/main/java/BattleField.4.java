import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class BattleField extends LayerManager implements PlayerListener
{
  private Image         mineImage = Image.createImage("/res/mine.png");
  private boolean[]     slotFlags = new boolean[4];
  private Image         tileImage;
  private Image         panelImage;
  private Image         frameImage;
  private Image         effectImage;
  private Image         sparkImage;
  private Image         overlayImage;

  private static boolean sharedFlag;

  private boolean       busy = false;
  private Image         patrolImage;
  private Image         treeImage;
  private Image         enemyImage;

  private static int    timeOffset;

  /**
   * Starting at -20 lets the first call launch at once, e.g. time 0 with timeOffset 0 gives 0 >
   * -20.
   */
  private int           lastEnemySpawn = -20;
  private int           lastPatrolSpawn = -20;
  private int           screenHeight;
  private int           screenWidth;

  private boolean       running = false;

  private static boolean resultFlag;

  private boolean       finalWave = false;
  private boolean       bonusFlag = false;

  protected int points = 0;
  private int  hits = 0;

  private Random        random = new Random(System.currentTimeMillis());
  private UnitSprite    unitSprite;

  private ShotSprite[]      shots = new ShotSprite[4];
  private ShotSprite[]      patrolShots = new ShotSprite[5];
  private ShotSprite[]      raiderShots = new ShotSprite[6];
  private Sprite[]          sparks = new Sprite[4];
  private EnemyBullet[]     enemies = new EnemyBullet[4];
  private EnemyBullet[]     patrols = new EnemyBullet[5];
  private EnemyBullet[]     raiders = new EnemyBullet[6];
  private WanderingSprite[] coins = new WanderingSprite[24];
  private WanderingSprite[] barriers = new WanderingSprite[20];
  private TreeSprite        treeSprite;
  private Sprite            bossTurret;
  private Player            musicPlayer = null;
  private Player            effectPlayer = null;
  private Player            hitPlayer = null;
  private Player            bonusPlayer = null;

  private Sprite[]             indicators;

  // Set once each band of the map has reset its enemies and patrols
  private boolean              band1Started = false;
  private boolean              band2Started = false;
  private boolean              band3Started = false;
  private boolean              band4Started = false;
  private boolean              band5Started = false;
  private boolean              band6Started = false;

  private int                  stage  = 0;
  private int                  difficulty  = 1;

  private int randomBetween(int min, int max)
  {
    // The result runs from min up to max minus one, and max must exceed min, e.g.
    // randomBetween(-10, 120) yields -10 to 109.
    return Math.abs(random.nextInt())%(max-min)+min;
  }

  private void spawnEnemies(int time)
  {
    int n = 0;
    int patrolIndex = 0;
    int baseX = 0;
    int baseY = 0;
    int enemyCount = 0;
    int patrolCount = 0;

    // The map position decides how many enemies and patrols the current band sends
    if(unitSprite.mapLayer.getY() > -7 * screenHeight && unitSprite.mapLayer.getY() < -6 * screenHeight) { if(difficulty == 1 ||  difficulty == 2 ) { enemyCount = 2; patrolCount = 0; } else if(difficulty == 3) { enemyCount = 0; patrolCount = 2; } if(!band1Started) { for(int i = 0; i < enemyCount; i++) if(enemies[i] != null) enemies[i].setState(0); for(int j = 0; j < patrolCount; j++) if(patrols[j] != null) patrols[j].setState(0); band1Started = true; } }
    else if(unitSprite.mapLayer.getY() > -6 * screenHeight && unitSprite.mapLayer.getY() < -5 * screenHeight) 
    {
        // Each band sets the counts by difficulty; its flag makes the state reset run once per
        // band, and only for the slots that band uses.
        if(difficulty == 1) { enemyCount = 3; patrolCount = 0; }
        else if(difficulty == 2) { enemyCount = 3; patrolCount = 1; }
        else if(difficulty == 3) { enemyCount = 0; patrolCount = 4; }
        if(!band2Started) { for(int i = 0; i < enemyCount; i++) if(enemies[i] != null) enemies[i].setState(0); for(int j = 0; j < patrolCount; j++) if(patrols[j] != null) patrols[j].setState(0); band2Started = true; }
    }
    else if(unitSprite.mapLayer.getY() > -5 * screenHeight && unitSprite.mapLayer.getY() < -4 * screenHeight) 
    {
        if(difficulty == 1) { enemyCount = 3; patrolCount = 0; }
        else if(difficulty == 2) { enemyCount = 3; patrolCount = 1; }
        else if(difficulty == 3) { enemyCount = 0; patrolCount = 4; }
        if(!band3Started) { for(int i = 0; i < enemyCount; i++) if(enemies[i] != null) enemies[i].setState(0); for(int j = 0; j < patrolCount; j++) if(patrols[j] != null) patrols[j].setState(0); band3Started = true; }
    }
    else if(unitSprite.mapLayer.getY() > -4 * screenHeight && unitSprite.mapLayer.getY() < -3 * screenHeight) 
    {
        if(difficulty == 1) { enemyCount = 3; patrolCount = 0; }
        else if(difficulty == 2) { enemyCount = 3; patrolCount = 2; }
        else { enemyCount = 0; patrolCount = 5; }
        if(!band4Started) { for(int i = 0; i < enemyCount; i++) if(enemies[i] != null) enemies[i].setState(0); for(int j = 0; j < patrolCount; j++) if(patrols[j] != null) patrols[j].setState(0); band4Started = true; }
    }
    else if(unitSprite.mapLayer.getY() > -3 * screenHeight && unitSprite.mapLayer.getY() < -2 * screenHeight) 
    {
        if(difficulty == 1) { enemyCount = 4; patrolCount = 0; }
        else if(difficulty == 2) { enemyCount = 2; patrolCount = 3; }
        else { enemyCount = 0; patrolCount = 5; }
        if(!band5Started) { for(int i = 0; i < enemyCount; i++) if(enemies[i] != null) enemies[i].setState(0); for(int j = 0; j < patrolCount; j++) if(patrols[j] != null) patrols[j].setState(0); band5Started = true; }
    }
    else if(unitSprite.mapLayer.getY() > -2 * screenHeight && unitSprite.mapLayer.getY() < -1 * screenHeight) 
    {
        // finalWave is set only here, in this band at difficulty 2, and is later passed to
        // showResults.
        if(difficulty == 1) { enemyCount = 4; patrolCount = 0; }
        else if(difficulty == 2) { enemyCount = 2; patrolCount = 3; finalWave = true; }
        else { enemyCount = 0; patrolCount = 5; }
        if(!band6Started) { for(int i = 0; i < enemyCount; i++) if(enemies[i] != null) enemies[i].setState(0); for(int j = 0; j < patrolCount; j++) if(patrols[j] != null) patrols[j].setState(0); band6Started = true; }
    }
    else if(unitSprite.mapLayer.getY() >= -1 * screenHeight) { enemyCount = 0; patrolCount = 0; }

    // General enemies
    while(time - timeOffset > lastEnemySpawn && n < enemyCount)
    {
      switch(n)
      {
        // Slot 3 enters from the top edge like slot 0; slots 1 and 2 enter from the left and
        // right, at up to half the screen height.
        case 0: baseX = randomBetween(10, screenWidth); baseY = -60; break;
        case 1: baseX = -60; baseY = randomBetween(-10, screenHeight / 2); break;
        case 2: baseX = screenWidth + 10; baseY = randomBetween(-10, screenHeight / 2); break;
        case 3: baseX = randomBetween(10, screenWidth); baseY = -60; break;
        default: break;
      }
      try
      {
        // A slot that is still active, or inactive with state 3 or more, is skipped without moving
        // lastEnemySpawn, and n still advances.
        if(enemies[n] != null) 
        {
          // An inactive enemy in an early state is sent out again
          if(!enemies[n].active && enemies[n].getState() < 3) 
          {
            remove(enemies[n]);
            enemies[n].spawn(stage, stage, true, baseX, baseY);
            enemies[n].launch();
            // Once this is set to time, the loop continues only if timeOffset is below zero, so
            // with timeOffset at zero or above at most one enemy is launched per call.
            lastEnemySpawn = time;
          }
        } 
        else 
        {
          enemies[n] = new EnemyBullet(enemyImage, 50, 60, screenWidth, screenHeight, n);
          enemies[n].spawn(stage, stage, true, baseX, baseY);
          enemies[n].launch();
          lastEnemySpawn = time;
        }
      }
      catch(Exception e) { e.printStackTrace(); }
      n++;
    }

    // Patrols
    while(time - timeOffset > lastPatrolSpawn && patrolIndex < patrolCount)
    {
      // Patrols are placed only while the first layer X is at or below minus its width and the
      // second layer X is at least screenWidth minus that width; otherwise the loop ends.
      if(unitSprite.firstLayer.getX() > -unitSprite.firstLayer.getWidth() || unitSprite.secondLayer.getX() < screenWidth - unitSprite.firstLayer.getWidth())
      {
        // Advances the random sequence even though no patrol is placed
        randomBetween(10, screenWidth);
        break;
      }
      switch(patrolIndex) {
        case 0: baseX = -60; baseY = randomBetween(0, screenHeight/2); break;
        case 1: baseX = screenWidth + 10; baseY = randomBetween(0, screenHeight/2); break;
        case 2: baseX = randomBetween(0, 10); baseY = -60; break;
        case 3: baseX = screenWidth + 10; baseY = randomBetween(0, screenHeight/2); break;
        case 4: baseX = randomBetween(0, 10); baseY = -60; break;
        default: break;
      }

      try {
        if (patrols[patrolIndex] != null) {
          if(!patrols[patrolIndex].active && patrols[patrolIndex].getState() < 3) {
            remove(patrols[patrolIndex]);
            patrols[patrolIndex].spawn(stage, stage, true, baseX, baseY);
            patrols[patrolIndex].launch();
            // As with enemies, more patrols follow in this call only when timeOffset is below
            // zero.
            lastPatrolSpawn = time;
          }
        } else {
          // Patrol ids run from 4 to 8, so they follow the enemy ids 0 to 3.
          patrols[patrolIndex] = new EnemyBullet(patrolImage, 50, 60, screenWidth, screenHeight, patrolIndex + 4);
          patrols[patrolIndex].spawn(stage, stage, true, baseX, baseY);
          patrols[patrolIndex].launch();
          lastPatrolSpawn = time;
        }
      } catch(Exception e) { e.printStackTrace(); }
      patrolIndex++;
    }

    // Raiders are placed beside the barriers and dropped when they overlap a coin or barrier
    try
    {
      for(int k = 0; k < 6; k++)
      {
        // Only empty slots are filled, and a dropped raider stays in its slot, so each raider is
        // placed at most once.
        if(raiders[k] == null)
        {
          raiders[k] = new EnemyBullet(enemyImage, 50, 60, screenWidth, screenHeight, k);
          // Raider k sits beside odd barrier 2k+1, 48 px right and 30 px up, e.g. a barrier at
          // (100, 200) gives (148, 170); this reads barriers 1 to 11.
          raiders[k].spawn(stage, stage, true, barriers[k*2+1].getX() + 48, barriers[k*2+1].getY() - 30);
          // A null coin or barrier throws here, and the catch below then skips the remaining
          // raiders.
          for(int coinIdx=0; coinIdx<24; coinIdx++) {
            if(coins[coinIdx].collidesWith(raiders[k], true)) {
              raiders[k].setVisible(false); raiders[k].stop(); raiders[k].reset(); remove(raiders[k]);
            }
          }
          for(int barrIdx=0; barrIdx<20; barrIdx++) {
            if(barriers[barrIdx].collidesWith(raiders[k], true)) {
              raiders[k].setVisible(false); raiders[k].stop(); raiders[k].reset(); remove(raiders[k]);
            }
          }
        }
      }
    }
    catch(Exception e) { e.printStackTrace(); }
  }

   private void initCoinAndSparks()
   {
      try
      {
         treeSprite = new TreeSprite(treeImage, 35, 35, 130, -175);
      }
      catch(IOException e)
      {
         e.printStackTrace();
      }

      for(int i = 0; i < 4; i++)
      {
         sparks[i] = new Sprite(sparkImage);
         // Every spark starts at the tree's reference pixel.
         sparks[i].setPosition(treeSprite.getRefPixelX(), treeSprite.getRefPixelY());
      }
   }

  /**
   * Enemies are checked before raiders, and the first pixel-level overlap wins; null slots are
   * skipped.
   */
  private EnemyBullet findEnemy(Sprite sprite)
  {
    for(int i = 0; i < 4; i++)
    {
      if(enemies[i] != null && enemies[i].collidesWith(sprite, true))
      {
        return enemies[i];
      }
    }

    for(int i = 0; i < 6; i++)
    {
      if(raiders[i] != null && raiders[i].collidesWith(sprite, true))
      {
        return raiders[i];
      }
    }

    return null;
  }

  private EnemyBullet findPatrolTank(Sprite sprite)
  {
    for(int i = 0; i < 5; i++)
    {
      if(patrols[i] != null && patrols[i].collidesWith(sprite, true))
      {
        return patrols[i];
      }
    }

    return null;
  }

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

  private TreeSprite findCoinObject(Sprite sprite)
  {
    if((treeSprite != null) && treeSprite.collidesWith(sprite, true))
    {
      return treeSprite;
    }
    return null;
  }

  /**
   * Player shots are checked first, then patrol shots, then raider shots; the first pixel-level
   * overlap is returned.
   */
  private ShotSprite findBullet(Sprite sprite)
  {
    for(int i = 0; i < 4; i++)
    {
      if(shots[i] != null && shots[i].collidesWith(sprite, true))
      {
        return shots[i];
      }
    }

    for(int i = 0; i < 5; i++)
    {
      if(patrolShots[i] != null && patrolShots[i].collidesWith(sprite, true))
      {
        return patrolShots[i];
      }
    }

    for(int i = 0; i < 6; i++)
    {
      if(raiderShots[i] != null && raiderShots[i].collidesWith(sprite, true))
      {
        return raiderShots[i];
      }
    }
    return null;
  }

  private Sprite findBossTurret(Sprite sprite)
  {
      // A hit counts only while the first layer X is strictly between -384 and -116; bossTurret
      // must be set before this is called.
      if(bossTurret.collidesWith(sprite, true) && (unitSprite.firstLayer.getX() < -116) && (unitSprite.firstLayer.getX() > -384))
      {
        return bossTurret;
      }
      return null;
  }

  private void endBattle()
  {
    // Cleared first, so the battle is marked stopped before the players are closed.
    running = false;

    // An exception from any close skips the later closes and the indicator update; results are
    // still shown afterwards.
    try
    {
      if(effectPlayer != null)
      {
        effectPlayer.close();
      }

      if(musicPlayer != null)
      {
        musicPlayer.close();
      }

      if(hitPlayer != null)
      {
        hitPlayer.close();
      }

      if(bonusPlayer != null)
      {
        bonusPlayer.close();
      }

      // Only the first three indicators are updated, so indicators needs at least three entries.
      for(int i = 0; i < 3; i++)
      {
        indicators[i].setFrame(1);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    System.out.println("SHOULD BE CALD only ONCE");

    unitSprite.showResults(points, hits, resultFlag, finalWave, bonusFlag);

    // Points and hits are cleared only after showResults has received them.
    points = 0;
    hits = 0;
  }

}
