/*
 * Drives an eight-direction enemy sprite that moves according to its current frame. It steers by
 * picking frames relative to a target point or another sprite, re-enters from a screen edge chosen
 * by its spawn mode, and fires one reusable ShotSprite. Frames 0 to 7 mean up, up-left, up-right,
 * down, left, down-left, down-right and right. The aiming and avoiding methods only set the frame,
 * and a later move call turns that frame into motion. spawn must run first to give a nonzero speed
 * and set active; deactivate clears active, after which all five move methods return without
 * moving.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EnemyBullet extends Sprite
{
  /**
   * Gates the five move methods. It is cleared by deactivate and set again only by spawn;
   * respawnIfOffscreen repositions an inactive sprite but leaves this false.
   */
  protected boolean               active           = true;
  private boolean                 fastDescent = false;
  private boolean                 mirrorDescent = false;
  private static int               frameWidth            = 50;
  private static int               frameHeight           = 60;
  /**
   * Whole pixels, not fixed-point: straight moves step 2 * speed per call and diagonals about 1.42
   * * speed per axis. It is zero until spawn sets it.
   */
  private int                      speed;
  private int                      startFrame             = 0;
  private static final int[]      FRAME_SEQUENCE         =
  {
    0, 1, 2, 3, 4, 5, 6, 7
  };

  /**
   * Starts at -5, so with the cooldown of 30 the first tryFire succeeds once time exceeds 25;
   * deactivate resets it to 0.
   */
  private int lastFireTime     = -5;
  private int fireCooldown     = 30;
  /**
   * Static, so setShotSpeed affects the next shot of every bullet; it is copied into the shot on
   * each successful tryFire.
   */
  private static int        shotSpeed        = 3;
  /**
   * One shot per bullet, reused on every fire; recreateShot swaps in a fresh instance.
   */
  private ShotSprite              shot;
  private Image                   shotImage;
  /**
   * Last extra displacement passed to a move method, added on top of the frame's own step.
   */
  private int                     offsetX             = 0;
  private int                     offsetY             = 0;
  public boolean                  damaged            = false;
  public int                      hitCount         = 0;
  private int                     counter          = 0;
  private int                     screenWidth      = 0;
  private int                     screenHeight     = 0;
  /**
   * Selects the edge and band used by respawnIfOffscreen; values outside 0 to 8 respawn at (0, 0).
   */
  private int                     spawnMode        = 0;
  public int                      phase            = 0;
  public boolean                  blocked             = false;
  public boolean                  blockedByTank           = false;
  public int                      spawnX           = 0;
  public int                      spawnY           = 0;
  /**
   * Fixed-point angle parsed from "0.79", which is 3236. Its sine, 2911 or about 0.71, scales
   * diagonal steps so they come out roughly as long as straight ones.
   */
  private int diagonalFactor;
  /**
   * Seeded with the time plus the identity hash, so bullets created in the same millisecond
   * usually get different sequences.
   */
  private Random                  random;

  /**
   * The cellWidth and cellHeight arguments are ignored; speed stays 0 until spawn is called, so every move
   * method moves only by the given offsets before that.
   */
  public EnemyBullet(Image spriteImage, int cellWidth, int cellHeight, int screenWidth, int screenHeight, int spawnMode)
    throws IOException
  {
    super(spriteImage, 50, 60);
    FixedMath.parseFixed("0.46");
    diagonalFactor = FixedMath.parseFixed("0.79");
    random =
      new Random(
        System.currentTimeMillis() + hashCode()
      );
    frameWidth = 50;
    frameHeight = 60;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    setFrameSequence(FRAME_SEQUENCE);
    // Loading this resource is what can throw the constructor's IOException.
    shotImage =
      Image.createImage("/res/bulleetenemy.png");
    shot =
      new ShotSprite(
        shotImage,
        50,
        60
      );
    shot.setFrameSequence(FRAME_SEQUENCE);
    // Reference pixel at the cell centre (25, 30); tryFire launches the shot from here.
    defineReferencePixel(frameWidth / 2, frameHeight / 2);
    // Starts on frame 3, so a bullet that is never steered moves down.
    startFrame = 3;
    setFrame(startFrame);
    phase = 0;
    this.spawnMode = spawnMode;
  }

  public static void setShotSpeed(int newSpeed)
  {
    shotSpeed = newSpeed;
  }

  public final void moveByFrame(int dx, int dy)
  {
    if (active)
    {
      // Diagonal step per axis is 2 * speed times the sine above, truncated. With speed 2,
      // fixedMultiply(4, 2911) = (4 * 2911) >> 12 = 2; with speed 5 it gives 7.
      int diagonalSpeed =
        FixedMath.fixedMultiply(
          2 * speed,
          FixedMath.sinOfAngle(diagonalFactor)
        );
      offsetX = dx;
      offsetY = dy;
      int frame = getFrame();
      // Negative y is up on screen; a frame outside 0 to 7 matches no case and does not move.
      switch (frame)
      {
        case 0 :
          move(0 + offsetX, -2 * speed + offsetY);
          return;
        case 1 :
          move(
            -diagonalSpeed + offsetX,
            -diagonalSpeed + offsetY
          );
          return;
        case 2 :
          move(
            diagonalSpeed + offsetX,
            -diagonalSpeed + offsetY
          );
          return;
        case 3 :
          move(0 + offsetX, 2 * speed + offsetY);
          return;
        case 4 :
          move(-(2 * speed) + offsetX, 0 + offsetY);
          return;
        case 5 :
          move(
            -diagonalSpeed + offsetX,
            diagonalSpeed + offsetY
          );
          return;
        case 6 :
          move(
            diagonalSpeed + offsetX,
            diagonalSpeed + offsetY
          );
          return;
        case 7 :
          move(2 * speed + offsetX, 0 + offsetY);
          return;
      }
    }
  }

  public final void moveByFrameSpeed(int dx, int dy, boolean fast)
  {
    if (active)
    {
      fastDescent = fast;
      int diagonalSpeed =
        FixedMath.fixedMultiply(
          2 * speed,
          FixedMath.sinOfAngle(diagonalFactor)
        );
      offsetX = dx;
      offsetY = dy;
      int frame = getFrame();
      // With fast false only frame 3 differs, moving down by speed instead of 2 * speed; every
      // other frame matches moveByFrame.
      if (fastDescent)
      {
        switch (frame)
        {
          case 0 :
            move(0 + offsetX, -2 * speed + offsetY);
            return;
          case 1 :
            move(
              -diagonalSpeed + offsetX,
              -diagonalSpeed + offsetY
            );
            return;
          case 2 :
            move(
              diagonalSpeed + offsetX,
              -diagonalSpeed + offsetY
            );
            return;
          case 3 :
            move(0 + offsetX, 2 * speed + offsetY);
            return;
          case 4 :
            move(-(2 * speed) + offsetX, 0 + offsetY);
            return;
          case 5 :
            move(
              -diagonalSpeed + offsetX,
              diagonalSpeed + offsetY
            );
            return;
          case 6 :
            move(
              diagonalSpeed + offsetX,
              diagonalSpeed + offsetY
            );
            return;
          case 7 :
            move(2 * speed + offsetX, 0 + offsetY);
            return;
        }
      }
      else
      {
        // Slower descent when facing down
        switch (frame)
        {
          case 0 :
            move(0 + offsetX, -2 * speed + offsetY);
            return;
          case 1 :
            move(
              -diagonalSpeed + offsetX,
              -diagonalSpeed + offsetY
            );
            return;
          case 2 :
            move(
              diagonalSpeed + offsetX,
              -diagonalSpeed + offsetY
            );
            return;
          case 3 :
            move(0 + offsetX, 1 * speed + offsetY);
            return;
          case 4 :
            move(-(2 * speed) + offsetX, 0 + offsetY);
            return;
          case 5 :
            move(
              -diagonalSpeed + offsetX,
              diagonalSpeed + offsetY
            );
            return;
          case 6 :
            move(
              diagonalSpeed + offsetX,
              diagonalSpeed + offsetY
            );
            return;
          case 7 :
            move(2 * speed + offsetX, 0 + offsetY);
            return;
        }
      }
    }
  }

  public final void moveByFrameMirrored(int offsetX, int offsetY, boolean mirrored)
  {
    if (active)
    {
      mirrorDescent = mirrored;
      int diagonalSpeed =
        FixedMath.fixedMultiply(
          2 * speed,
          FixedMath.sinOfAngle(diagonalFactor)
        );
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      int frame = getFrame();
      // When mirrored, only frame 3 changes: its horizontal offset is subtracted instead of added,
      // so sideways drift is reversed while moving down. Other frames behave as in moveByFrame.
      if (mirrorDescent)
      {
        switch (frame)
        {
          case 0 :
            move(0 + this.offsetX, -2 * speed + this.offsetY);
            return;
          case 1 :
            move(-diagonalSpeed + this.offsetX, -diagonalSpeed + this.offsetY);
            return;
          case 2 :
            move(diagonalSpeed + this.offsetX, -diagonalSpeed + this.offsetY);
            return;
          case 3 :
            move(0 - this.offsetX, 2 * speed + this.offsetY);
            return;
          case 4 :
            move(-(2 * speed) + this.offsetX, 0 + this.offsetY);
            return;
          case 5 :
            move(-diagonalSpeed + this.offsetX, diagonalSpeed + this.offsetY);
            return;
          case 6 :
            move(diagonalSpeed + this.offsetX, diagonalSpeed + this.offsetY);
            return;
          case 7 :
            move(2 * speed + this.offsetX, 0 + this.offsetY);
            return;
        }
        return;
      }
      switch (frame)
      {
        case 0 :
          move(0 + this.offsetX, -2 * speed + this.offsetY);
          return;
        case 1 :
          move(-diagonalSpeed + this.offsetX, -diagonalSpeed + this.offsetY);
          return;
        case 2 :
          move(diagonalSpeed + this.offsetX, -diagonalSpeed + this.offsetY);
          return;
        case 3 :
          move(0 + this.offsetX, 2 * speed + this.offsetY);
          return;
        case 4 :
          move(-(2 * speed) + this.offsetX, 0 + this.offsetY);
          return;
        case 5 :
          move(-diagonalSpeed + this.offsetX, diagonalSpeed + this.offsetY);
          return;
        case 6 :
          move(diagonalSpeed + this.offsetX, diagonalSpeed + this.offsetY);
          return;
        case 7 :
          move(2 * speed + this.offsetX, 0 + this.offsetY);
          return;
      }
    }
  }

  /**
   * Moves only by the given offsets, whatever the frame and speed.
   */
  public final void moveAt(int x, int y)
  {
    if (active)
    {
      offsetX = x;
      offsetY = y;
      getFrame();
      move(0 + offsetX, 0 + offsetY);
    }
  }

  public final void moveReverse(int x, int y)
  {
    if (active)
    {
      int diagonalSpeed =
        FixedMath.fixedMultiply(
          2 * speed,
          FixedMath.sinOfAngle(diagonalFactor)
        );
      offsetX = x;
      offsetY = y;
      int frame = getFrame();
      // Each frame moves opposite to moveByFrame: frame 0 goes down, 3 up, 4 right, 7 left, and
      // both signs are swapped on the diagonals.
      switch (frame)
      {
        case 0 :
          move(0 + offsetX, 2 * speed + offsetY);
          break;
        case 1 :
          move(diagonalSpeed + offsetX, diagonalSpeed + offsetY);
          break;
        case 2 :
          move(-diagonalSpeed + offsetX, diagonalSpeed + offsetY);
          break;
        case 3 :
          move(0 + offsetX, -2 * speed + offsetY);
          break;
        case 4 :
          move(2 * speed + offsetX, 0 + offsetY);
          break;
        case 5 :
          move(diagonalSpeed + offsetX, -diagonalSpeed + offsetY);
          break;
        case 6 :
          move(-diagonalSpeed + offsetX, -diagonalSpeed + offsetY);
          break;
        case 7 :
          move(-(speed << 1) + offsetX, 0 + offsetY);
          break;
        default :
          break;
      }
      if ((spawnMode == 1))
      {
        System.out.println("WITHIN ADVANCE REVERSE!!!!");
      }
    }
  }

  /**
   * Readies the bullet for reuse. It sets speed and the top-left position, shows it, marks it
   * active and clears damage, hits, phase and both blocking flags; of the parameters only sp, x
   * and y are read.
   */
  public final void spawn(int sp, int shotSpeed1, boolean flag, int x, int y)
  {
    speed = sp;
    setPosition(x, y);
    setVisible(true);
    active = true;
    damaged = false;
    hitCount = 0;
    phase = 0;
    blocked = false;
    blockedByTank = false;
  }

  /**
   * The previous instance is no longer touched by tryFire or hideShot after this.
   */
  public final void recreateShot()
  {
    shot =
      new ShotSprite(
        shotImage,
        50,
        60
      );
    shot.setFrameSequence(FRAME_SEQUENCE);
  }

  /**
   * Fires only when more than fireCooldown ticks have passed and the top edge y is strictly inside
   * (0, screenHeight). For example, after firing at time 100 the next success needs time 131 or
   * later. The same ShotSprite is revived at this sprite's reference pixel and returned each time,
   * so firing again relocates the previous shot; null means no shot this call.
   */
  public final ShotSprite tryFire(int time)
  {
    if ((time - lastFireTime) > fireCooldown && getY() > 0 && getY() < screenHeight)
    {
      lastFireTime = time;
      shot.setSpeed(shotSpeed);
      shot.reviveAt(getRefPixelX(), getRefPixelY());
      return shot;
    }
    return null;
  }

  /**
   * Straight-line distance from the top-left corner, not the reference pixel, to (x, y).
   */
  public final double distanceTo(int x, int y)
  {
    return Math.sqrt(
             ((getX() - x) * (getX() - x)) + ((getY() - y) * (getY() - y))
           );
  }

  /**
   * Sets the frame whose moveByFrame step leads away from (x, y), or toward it under moveReverse,
   * comparing top-left corners. Within 9 pixels horizontally only up or down is chosen; more than
   * 15 away, a side frame is chosen. In the 10 to 15 band, or with a vertical gap of 5 or less
   * (except exactly level in the side cases), the frame stays unchanged. Example: at (100, 50)
   * with target (100, 80), 50 < 75 gives frame 0.
   */
  public final void aimAt(int x, int y)
  {
    if ((getX() > (x - 10)) && (getX() < (x + 10)))
    {
      if (getY() < (y - 5))
      {
        setFrame(0);
        return;
      }
      if (getY() > (y + 5))
      {
        setFrame(3);
        return;
      }
    }
    else
    {
      if (getX() > (x + 15))
      {
        if (getY() < (y - 5))
        {
          setFrame(2);
          return;
        }
        if (getY() > (y + 5))
        {
          setFrame(6);
          return;
        }
        if ((getY() == y))
        {
          setFrame(7);
          return;
        }
      }
      else if (getX() < (x - 15))
      {
        if (getY() < (y - 5))
        {
          setFrame(1);
          return;
        }
        if (getY() > (y + 5))
        {
          setFrame(5);
          return;
        }
        if ((getY() == y))
        {
          setFrame(4);
          return;
        }
      }
    }
  }

  /**
   * Chooses a frame from this sprite's position relative to (x, y) and from the other sprite's
   * current frame. Example: if the other sprite is on frame 0 and this one is within 9 pixels
   * horizontally and more than 10 above y, the result is frame 3.
   */
  public final void avoidSprite(Sprite sprite, int x, int y)
  {
    if (sprite.getFrame() == 7 && getY() < y)
    {
      setFrame(6);
    }
    if (sprite.getFrame() == 4 && getY() < y)
    {
      setFrame(5);
    }
    else if (getX() > (x - 10) && getX() < (x + 10))
    {
      if ((sprite.getFrame() == 0) || (sprite.getFrame() == 3))
      {
        if (getY() < (y - 10))
        {
          setFrame(3);
        }
        else if (getY() > (y + 10))
        {
          setFrame(0);
        }
      }
      else
      {
        if (getY() < (y - 15) && sprite.getFrame() != 4)
        {
          setFrame(6);
        }
        else if (getY() > (y + 15))
        {
          setFrame(1);
        }
        else if ((getY() > (y - 15) && getY() < (y + 15))
                 || (getY() == y))
        {
          setFrame(1);
        }
      }
    }
    else
    {
      if (getX() > (x + 15))
      {
        if (getY() < (y - 15) && sprite.getFrame() != 7)
        {
          setFrame(5);
        }
        if (sprite.getFrame() == 7 && getY() < (y - 15))
        {
          setFrame(6);
        }
        else if (getY() > (y + 15))
        {
          setFrame(1);
        }
        else if ((getY() == y))
        {
          setFrame(4);
        }
      }
      else if (getX() < (x - 15))
      {
        if (getY() < (y - 15) && sprite.getFrame() != 4)
        {
          setFrame(6);
        }
        if (sprite.getFrame() == 4 && getY() < (y - 15))
        {
          setFrame(5);
        }
        else if (getY() > (y + 15))
        {
          setFrame(2);
        }
        else if ((getY() == y))
        {
          setFrame(7);
        }
      }
    }
    // Repeats the opening checks so that, whenever the other sprite is on frame 7 or 4 and this
    // one is above y, frame 6 or 5 wins over anything set in between.
    if (sprite.getFrame() == 7 && getY() < y)
    {
      setFrame(6);
    }
    if (sprite.getFrame() == 4 && getY() < y)
    {
      setFrame(5);
    }
  }

  /**
   * Same shape as avoidSprite but with the forced pairs swapped: other frame 4 gives 6 and frame 7
   * gives 5 when this sprite is more than 6 above y. It uses 15-pixel vertical margins and early
   * returns instead of a closing override, so a branch that returns is final. In the 10 to 15
   * pixel horizontal band only the frame 4 and 7 checks apply.
   */
  public final void evadeSprite(Sprite sprite, int x, int y)
  {
    if (sprite.getFrame() == 4 && getY() < (y - 6))
    {
      setFrame(6);
    }
    if (sprite.getFrame() == 7 && getY() < (y - 6))
    {
      setFrame(5);
    }
    else if (getX() > (x - 10) && getX() < (x + 10))
    {
      if ((sprite.getFrame() == 0) || (sprite.getFrame() == 3))
      {
        if (getY() < (y - 15))
        {
          setFrame(3);
        }
        else if (getY() > (y + 15))
        {
          setFrame(0);
        }
      }
      else
      {
        if (getY() < (y - 15))
        {
          setFrame(6);
          return;
        }
        if (getY() > (y + 15))
        {
          setFrame(1);
          return;
        }
        if ((getY() > (y - 15) && getY() < (y + 15))
            || (getY() == y))
        {
          setFrame(1);
          return;
        }
      }
    }
    else
    {
      if (getX() > (x + 15))
      {
        if (getY() < (y - 15) && sprite.getFrame() != 4)
        {
          setFrame(5);
        }
        if (sprite.getFrame() == 4 && getY() < (y - 15))
        {
          setFrame(6);
          return;
        }
        if (getY() > (y + 15))
        {
          setFrame(1);
          return;
        }
        if ((getY() > (y - 15) && getY() < (y + 15))
            || (getY() == y) || (sprite.getFrame() == 7))
        {
          setFrame(4);
          return;
        }
      }
      else if (getX() < (x - 15))
      {
        if (getY() < (y - 15) && sprite.getFrame() != 7)
        {
          setFrame(6);
          return;
        }
        if (sprite.getFrame() == 7 && getY() < (y - 15))
        {
          setFrame(5);
          return;
        }
        if (getY() > (y + 15))
        {
          setFrame(2);
          return;
        }
        if ((getY() > (y - 15) && getY() < (y + 15))
            || (getY() == y) || (sprite.getFrame() == 4))
        {
          setFrame(7);
          return;
        }
      }
      else
      {
        if (sprite.getFrame() == 4 && getY() < y)
        {
          setFrame(6);
          return;
        }
        if (sprite.getFrame() == 7 && getY() < y)
        {
          setFrame(5);
        }
      }
    }
  }

  /**
   * A sprite whose top is above -60 while x > 0 is turned to face down. One that has passed below
   * the screen, or is inactive, is moved to an edge chosen by spawnMode and has its hit state
   * cleared; active and visibility are left as they are.
   */
  public final void respawnIfOffscreen()
  {
    int x = 0;
    int y = 0;
    getFrame();
    if (getY() < -60 && getX() > 0)
    {
      setFrame(3);
    }
    if (getY() > screenHeight
        || !active)
    {
      // Pick a new entry point just outside the screen, depending on the spawn mode
      switch (spawnMode)
      {
        // Modes 0, 5 and 7 enter from the top at a random x in [10, screenWidth), 60 pixels above
        // the screen.
        case 0 :
          x =
            randomBetween(10, screenWidth);
          y = -60;
          break;
        // Modes 1 and 8 enter from the left and mode 2 from the right, in the lower band; for a
        // 320-pixel screen, y falls in [260, 340).
        case 1 :
          x = -60;
          y =
            randomBetween(
              (((6 * screenHeight) / 8) + (screenHeight / 16)),
              screenHeight + 20
            );
          break;
        case 2 :
          x = screenWidth + 10;
          y =
            randomBetween(
              (((6 * screenHeight) / 8) + (screenHeight / 16)),
              screenHeight + 20
            );
          break;
        // Mode 3 enters from the left and modes 4 and 6 from the right, with y in [0, screenHeight
        // / 2).
        case 3 :
          x = -60;
          y = randomBetween(0, screenHeight / 2);
          break;
        case 4 :
          x = screenWidth + 10;
          y = randomBetween(0, screenHeight / 2);
          break;
        case 5 :
          x =
            randomBetween(10, screenWidth);
          y = -60;
          break;
        case 6 :
          x = screenWidth + 10;
          y = randomBetween(0, screenHeight / 2);
          break;
        case 7 :
          x =
            randomBetween(10, screenWidth);
          y = -60;
          break;
        case 8 :
          x = -60;
          y =
            randomBetween(
              (((6 * screenHeight) / 8) + (screenHeight / 16)),
              screenHeight + 20
            );
          break;
        // Any other mode keeps x and y at 0, placing the sprite at the top-left corner.
        default :
          break;
      }
      setPosition(x, y);
      hitCount = 0;
      damaged = false;
    }
  }

  /**
   * Hides and disables the sprite. lastFireTime 0 means a later tryFire needs time above 30; the
   * shot itself is hidden only by hideShot.
   */
  public final void deactivate()
  {
    super.setVisible(false);
    active = false;
    lastFireTime = 0;
    damaged = false;
    hitCount = 0;
  }

  public final void hideShot()
  {
    shot.hide();
  }

  public final int getCounter()
  {
    return counter;
  }

  public final void incrementCounter()
  {
    counter++;
  }

  public final void resetCounter(int counter1)
  {
    counter = 0;
  }

  /**
   * Returns a value in [a, b) from the magnitude of the next random int; b must exceed a, since b
   * == a divides by zero.
   */
  private int randomBetween(int a, int b)
  {
    return (Math.abs(random.nextInt()) % (b - a)) + a;
  }
}
