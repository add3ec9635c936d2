import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite that moves in one of sixteen directions
 *
 */
public final class DirectionalSprite extends Sprite {

	// Active state of the directional sprite
	private boolean active = true;

	// Movement step along the X axis
	private int speedX = 0;

	// Movement step along the Y axis
	private int speedY = 0;

	/**
	 * Static default frame size, used only to place the reference pixel at 8,8 whatever size the
	 * constructor is given.
	 */
	private static int frameHeight = 16;

	private static int frameWidth = 16;

	/**
	 * Shared by every directional sprite: a change through setDirection applies to all of them on
	 * their next advance.
	 */
	private static int direction = 3;

	// Angle used for the shallow diagonal directions
	private int cosineFactor;

	// Angle used for the steep diagonal directions
	private int sineFactor;

	/**
	 * Initialize directional sprite
	 *
	 * @param image
	 *            Image sheet
	 * @param width
	 *            frame width
	 * @param height
	 *            frame height
	 */
	public DirectionalSprite(Image image, int width, int height) {

		super(image, width, height);

		// Both factors are fixed-point values fed to FixedMath sine and cosine in advance; they
		// are not degrees.
		this.cosineFactor = FixedMath.parseFixed("0.46");

		this.sineFactor = FixedMath.parseFixed("0.79");

		// Reference pixel in the center of a default frame
		this.defineReferencePixel(frameWidth / 2, frameHeight / 2);

	}

	/**
	 * Initialize directional sprite from a single image
	 *
	 * @param image
	 *            Image
	 */
	public DirectionalSprite(Image image) {
		super(image);

		this.cosineFactor = FixedMath.parseFixed("0.46");

		this.sineFactor = FixedMath.parseFixed("0.79");

	}

	/**
	 * @param speed
	 *            movement step on both axes
	 */
	public final void setSpeed(int speed) {

		// Both axes always get the same step; the diagonal and shallow cases scale it through the
		// factors.
		this.speedY = speed;
		this.speedX = speed;
	}

	/**
	 * Move one step in the current direction, offset by posX and posY
	 */
	public final void advance(int tick, int posX, int posY) {

		// Movement step along the X axis
		int shallowStepX = FixedMath.fixedMultiply((2 * this.speedX), FixedMath
				.cosOfAngle(this.cosineFactor));

		// Movement step along the Y axis
		int shallowStepY = FixedMath.fixedMultiply((2 * this.speedY), FixedMath
				.sinOfAngle(this.cosineFactor));

		// Steep diagonal step, used for directions 1, 2, 5 and 6 on both axes at once.
		int diagY = FixedMath.fixedMultiply((2 * this.speedY), FixedMath
				.sinOfAngle(this.sineFactor));

		/**
		 * Sprites are deactivated once they go off the top of the screen
		 */

		if (this.active) {

			// If we are past the top of the screen, deactivate this directional
			// sprite
			if (this.getRefPixelY() > 0) {

				try {

					// Read once so the frame and the movement case always agree for this call.
					int dir = direction;

					// The direction is also the frame index; a sheet without that frame keeps its
					// frame and still moves.
					if (dir < this.getFrameSequenceLength()) {
						this.setFrame(dir);
					}
					switch (dir) {

					// Case 0 moves up, 3 down, 4 left, 7 right; 8 to 15 use the shallow and steep
					// factors with swapped X and Y.
					case 0:

						direction = dir;

						this.move(posX + 0, (-2 * this.speedY) + posY);
						break;

					case 1:

						direction = dir;

						this.move((-diagY) + posX, (-diagY) + posY);
						break;
					case 2:
						direction = dir;
						this.move(diagY + posX, (-diagY) + posY);
						break;
					case 3:
						direction = dir;
						this.move(posX + 0, (2 * this.speedY) + posY);
						break;
					case 4:

						direction = dir;

						this.move((-2 * this.speedX) + posX, posY + 0);
						break;
					case 5:
						direction = dir;
						this.move((-diagY) + posX, diagY + posY);
						break;

					case 6:
						direction = dir;
						this.move((diagY) + posX, (diagY) + posY);
						break;

					case 7:
						direction = dir;

						this.move((2 * this.speedX) + posX, posY + 0);
						break;

					case 8:
						direction = dir;

						this.move((shallowStepX) + posX, (-shallowStepY) + posY);
						break;

					case 9:
						direction = dir;

						this.move(shallowStepY + posX, (-shallowStepX) + posY);
						break;

					case 10:
						direction = dir;

						this.move((-shallowStepY) + posX, (-shallowStepX) + posY);
						break;

					case 11:
						direction = dir;

						this.move((-shallowStepX) + posX, (-shallowStepY) + posY);
						break;

					case 12:
						direction = dir;

						this.move((-shallowStepX) + posX, shallowStepY + posY);
						break;

					case 13:
						direction = dir;

						this.move((-shallowStepY) + posX, shallowStepX + posY);
						break;

					case 14:
						direction = dir;

						this.move(shallowStepY + posX, shallowStepX + posY);
						break;

					case 15:
						direction = dir;

						this.move(shallowStepX + posX, shallowStepY + posY);

					}
				} catch (IndexOutOfBoundsException ioobe) {
					// Retry next frame
				}
			}

			else {

				// Just hide the missle
				super.setVisible(false);
				// Deactivate this missle
				this.active = false;
			}

		}

	}

	/**
	 * Set the direction used by all directional sprites
	 */
	public static void setDirection(int animFrame) {
		// Values outside 0 to 15 match no move in advance, so the sprite does not move.
		direction = animFrame;
	}

	/**
	 * Spawn missle at the current directional sprite position
	 *
	 * @param x
	 *            x position
	 * @param y
	 *            y position
	 */
	public final void spawn(int x, int y) {

		// Activate the directional sprite
		this.active = true;

		// Center on the given position
		this.setRefPixelPosition(x, y);

		// Make sure missles are displayed
		super.setVisible(true);
	}

	/**
	 * Is the directional sprite active?
	 *
	 * @returns true if sprite is active
	 */
	public final boolean isActive() {
		return active;
	}

	/**
	 * Deactivate this directional sprite, Called to deactivate directional
	 * sprite after it leaves the screen.
	 *
	 */
	public final void deactivate() {
		// Hide this super sprite
		super.setVisible(false);
		// Deactivate this missle
		this.active = false;
	}
}
