/*
 * Moves a single projectile in one of eight frame directions, using the same direction numbering
 * and diagonal step as EnemyBullet. EnemyBullet.tryFire calls setSpeed and then reviveAt to launch
 * it, and each moveByDirection call sets the frame and moves once. When its reference pixel
 * reaches y 0 or above the screen, it hides itself and stays dead until reviveAt.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ShotSprite extends Sprite
{
  /**
   * Cleared when the shot leaves the top edge or by hide; while false, moveByDirection does not
   * move it.
   */
  private boolean        alive           = true;
  /**
   * Read only by horizontal frames 4 and 7; setSpeed keeps it equal to speed.
   */
  private int                    horizontalSpeed           = 0;
  private int                    speed           = 0;
  private static int             cellHeight           = 12;
  private static int             cellWidth           = 12;
  private int                    direction           = 3;
  private static final int[]     FRAME_SEQUENCE       =
  {
    0, 1, 2, 3, 4, 5, 6, 7
  };
  private int         diagonalFactor =
    FixedMath.parseFixed("0.79");

  public ShotSprite(Image image, int frameWidth, int frameHeight)
  {
    super(image, 50, 60);
    cellWidth = 50;
    cellHeight = 60;
    defineReferencePixel(cellWidth / 2, cellHeight / 2);
  }

  public final void setSpeed(int speed)
  {
    this.speed = speed;
    horizontalSpeed = speed;
  }

  public final void moveByDirection(int x, int y, int direction)
  {
    int diagonalSpeed =
      FixedMath.fixedMultiply(
        2 * speed,
        FixedMath.sinOfAngle(diagonalFactor)
      );
    if (getRefPixelY() > 0)
    {
      if (alive)
      {
        try
        {
          // setFrame rejects a frame outside the eight-entry sequence with
          // IndexOutOfBoundsException, caught below, so that call leaves the shot in place.
          setFrame(direction);
          switch (direction)
          {
            case 0 :
              {
                this.direction = direction;
                move(x + 0, -2 * speed + y);
                return;
              }
            case 1 :
              {
                this.direction = direction;
                move(-diagonalSpeed + x, -diagonalSpeed + y);
                return;
              }
            case 2 :
              {
                this.direction = direction;
                move(diagonalSpeed + x, -diagonalSpeed + y);
                return;
              }
            case 3 :
              {
                this.direction = direction;
                move(x + 0, 2 * speed + y);
                return;
              }
            case 4 :
              {
                this.direction = direction;
                move(-2 * horizontalSpeed + x, y + 0);
                return;
              }
            case 5 :
              {
                this.direction = direction;
                move(-diagonalSpeed + x, diagonalSpeed + y);
                return;
              }
            case 6 :
              {
                this.direction = direction;
                move(diagonalSpeed + x, diagonalSpeed + y);
                return;
              }
            case 7 :
              {
                this.direction = direction;
                move(2 * horizontalSpeed + x, y + 0);
                return;
              }
          }
        }
        catch (IndexOutOfBoundsException ex)
        {
          // An invalid direction frame is ignored
        }
      }
    }
    else
    {
      super.setVisible(false);
      alive = false;
    }
  }

  public final int getDirection()
  {
    return direction;
  }

  public final void setDirection(int direction)
  {
    this.direction = direction;
  }

  /**
   * Positions by the reference pixel at the cell centre, so the shot is centred on the point
   * EnemyBullet passes.
   */
  public final void reviveAt(int x, int y)
  {
    alive = true;
    setRefPixelPosition(x, y);
    setVisible(true);
  }

  public final boolean isAlive()
  {
    return alive;
  }

  public final void hide()
  {
    super.setVisible(false);
    setVisible(false);
    alive = false;
  }
}
