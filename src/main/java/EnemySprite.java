/*
 * Animates a four-frame 35 by 38 sprite centred near (17, 19), whatever size arguments are passed.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EnemySprite extends Sprite
{
  private static final int[]    FRAMEINDEXES      =
  {
    0, 1, 2, 3
  };

  public EnemySprite(Image image, int frameWidth, int frameHeight)
  {
    super(image, 35, 38);
    new Random(System.currentTimeMillis());
    setFrameSequence(FRAMEINDEXES);
    defineReferencePixel(17, 19);
  }
}
