import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite that wraps around the screen
 *
 */
public final class WanderingSprite extends Sprite {

	// Sprite dimensions are determined during construction
	private static int width = 10;

	private static int height = 10;

	/** Home X position, restored by BattleField on reset */
	private int homeX;

	public int getHomeX() {
		return homeX;
	}

	public int getHomeY() {
		return homeY;
	}

	/** Home Y position, restored by BattleField on reset */
	private int homeY;

	// Active state of this wandering object
	private boolean active = true;

	// Random position generator
	private Random random = new Random(System.currentTimeMillis());

	// Horizontal range used when respawning
	private int range = 0;

	/**
	 * Initialize sprite
	 *
	 * @param image Image sheet
	 * @param width frame width
	 * @param height frame height
	 */
	public WanderingSprite(Image image, int width, int height, int homeX, int homeY, int range, 
		int screenHeight) {

		// Extend parent class
		super(image, width, height);

		// width and height are static, so each new sprite overwrites the values shared by all
		// instances.
		this.width = width;
		this.height = height;

		// Place sprite's reference pixel in its center
		this.defineReferencePixel(width / 2, height / 2);

		// Set movement variable
		this.homeX = homeX;
		this.homeY = homeY;
		
		this.range = range;
	}

	/**
	 * Update position
	 */
	public final void update() {
		/* Toroidal wrapping */
		if (this.getX() < -133) {

			this.setPosition(260, this.getY());
		}
		if (this.getX() > 260) {

			this.setPosition(-133, this.getY());
		}
		
		// An inactive sprite or one below 320 respawns at Y -120 with a random X.
		if ((this.getY() > 320)||!this.active) {

			// X ends up in -range up to range minus 1; for range 50, -50 to 49.
			this.setPosition(this.randomInRange(-this.range, (2*this.range)),
				-120);
		}
		
		if (this.getY() < -120) {

			this.setPosition(this.randomInRange(-this.range, (2*this.range)),
				320);
		}
		
	}

	/**
	 * Get a random number in the specified range
	 *
	 * @param min
	 *            Lower end of the range
	 * @param max
	 *            Upper end of the range
	 */
	private int randomInRange(int min, int max) {

		// Math.abs of Integer.MIN_VALUE stays negative, so the result can fall below min in that
		// one case.
		int rand = Math.abs(random.nextInt());

		// max must exceed min or the modulo divides by zero; range 0 does exactly that.
		return (rand % (max - min)) + min;
	}
}
