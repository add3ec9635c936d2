import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class is responsible for managing Tank sprites
 *
 */
public final class TankSprite extends Sprite {
	// Ticks between animation frames
	private int frameDelay = 3;

	/** Speed given to spawned directional sprites */
	private static int shotSpeed = 4;

	private int height;

	private int width;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Frame sequence used when rotating left. The tank consists of 16 sprite
	 * frames.
	 */
	private static final int[] frameSequenceLeft = { 0, 10, 1, 11, 4, 12, 5, 13,
			3, 14, 6, 15, 7, 8, 2, 9 };
	/**
	 * Frame sequence used when rotating right
	 */
	private static final int[] frameSequenceRight = { 0, 9, 2, 8, 7, 15, 6, 14,
			3, 13, 5, 12, 4, 11, 1, 10 };
	


	private int[] identityFrames = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
			12, 13, 14, 15 };

	/** Timestamp of last frame update */
	private int lastFrameTime = 0;

	/** Is the tank currently paused? */
	private boolean paused = false;

	/**
	 * Static, so every tank shares one heading that DirectionalSprite reads via setDirection.
	 */
	private static int direction = 0;

	/**
	 * -1 means no rotation yet; 0 is last left, 1 last right.
	 */
	private static int lastMove = -1;

	private DirectionalSprite primarySprite;
	
	private DirectionalSprite secondarySprite;
	
	private boolean touchingEnemy = false;
	
	/**
	 * Initialize sprite
	 *
	 * @param imgpx
	 *            Image sheet
	 * @param screenWidth
	 *            screen width
	 * @param screenHeight
	 *            screen height
	 */
	public TankSprite(Image imgpx, int frameWidth, int frameHeight, int screenWidth, int screenHeight) {

		// Extend parent class
		super(imgpx, 50, 60);
		
		// Frame dimensions
		this.width = 50;
		this.height = 60;
		
		try
		{
			// The loaded images are discarded; failures are only printed.
			Image.createImage("/res/tank_new.png");

		}
		catch(Exception e)
		{
		e.printStackTrace();
		
		}
		
		try
		{
		Image.createImage("/res/tank_new.png");

		}
		catch(Exception e1)
		{
		e1.printStackTrace();
		
		}


		// Place sprite's reference pixel in its center
		this.defineReferencePixel(this.width / 2, this.height / 2);

		// The last two parameters are the screen size used by clampPosition.
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	} 

	public final void initSprites(Image currentImage, Image previousImage,
			int shotWidth, int shotHeight, int x, int y) {

		// Initialize directional sprites
		this.primarySprite = new DirectionalSprite(currentImage, 16, 16);
		
		this.secondarySprite = new DirectionalSprite(previousImage, 16, 16);

	}


	public static void resetDirection(int value) {
		// The argument is ignored; direction always becomes 0.
		direction = 0;
	}
	
    public static int getDirection()
    {
    	return direction;
    }
    
	
	/**
	 * Rotate heading to the left
	 * 
	 * @param tick Timestamp
	 */
	public final void updateLeft(int tick) {

		int previousAnimFrame;
		int nextAnimFrame;
		
		if (this.getRefPixelX() > 0) {

			previousAnimFrame = this.getFrame();
			// Set up rotation frame sequence
			this.setFrameSequence(frameSequenceLeft);

			// Switching from right to left mirrors the sequence index, i; becomes 16 minus i
			// except 0 and 8, so the drawn frame stays the same.
			if (lastMove == 1) {

				switch (previousAnimFrame) {
				
				case 0:
					this.setFrame(0);
					break;
					
				case 1:
					this.setFrame(15);
					break;
					
				case 2:
					this.setFrame(14);
					break;
					
				case 3:
					this.setFrame(13);
					break;
					
				case 4:
					this.setFrame(12);
					break;
					
				case 5:
					this.setFrame(11);
					break;
					
				case 6:
					this.setFrame(10);
					break;
					
				case 7:
					this.setFrame(9);
					break;
					
				case 8:
					this.setFrame(8);
					break;
					
				case 9:
					this.setFrame(7);
					break;
					
				case 10:
					this.setFrame(6);
					break;
					
				case 11:
					this.setFrame(5);
					break;
					
				case 12:
					this.setFrame(4);
					break;
					
				case 13:
					this.setFrame(3);
					break;
					
				case 14:
					this.setFrame(2);
					break;
					
				case 15:
					this.setFrame(1);
					break;
					
					
				}
			}
			else {
				
				this.setFrame(previousAnimFrame);
			}

			// Remember last rotation direction
			lastMove = 0;

			// The frame only advances after more than frameDelay ticks; with delay 3, ticks 10
			// then 14.
			if (tick - lastFrameTime > this.frameDelay) {

				// Update time and advance frame
				lastFrameTime = tick;
				this.nextFrame();
			}
			
			
			nextAnimFrame = this.getFrame();
			
			// Translates the left-sequence index into the DirectionalSprite direction code for the
			// same heading.
			switch(nextAnimFrame) {
			
			case 0:
				direction = 0;
				break;
				
			case 1:
				direction = 10;
				break;
				
			case 2:
				direction = 1;
				break;
				
			case 3:
				direction = 11;
				break;
				
			case 4:
				direction = 4;
				break;
				
			case 5:
				direction = 12;
				break;
				
			case 6:
				direction = 5;
				break;
				
			case 7:
				direction = 13;
				break;
				
			case 8:
				direction = 3;
				break;
				
			case 9:
				direction = 14;
				break;
				
			case 10:
				direction = 6;
				break;
				
			case 11:
				direction = 15;
				break;
				
			case 12:
				direction = 7;
				break;
				
			case 13:
				direction = 8;
				break;
				
			case 14:
				direction = 2;
				break;
				
			case 15:
				direction = 9;
				break;
			}

		}
		
	}

	
	/**
	 * Rotate headings to the right
	 * 
	 * @param tick Timestamp 
	 * @param xClip Screen clip
	 */
	public final void updateRight(int tick, int xClip) {

		int previousAnimFrame;
		int nextAnimFrame;
		
		if (this.getRefPixelX() < xClip) {

			previousAnimFrame = this.getFrame();
			// Set up rotation frame sequence
			this.setFrameSequence(frameSequenceRight);

			// Mirror of the left case: the index is reflected so the visible frame does not jump
			// when the turn reverses.
			if (lastMove == 0) {

				switch (previousAnimFrame) {
				
				case 0:
					this.setFrame(0);
					break;
					
				case 1:
					this.setFrame(15);
					break;
					
				case 2:
					this.setFrame(14);
					break;
					
				case 3:
					this.setFrame(13);
					break;
					
				case 4:
					this.setFrame(12);
					break;
					
				case 5:
					this.setFrame(11);
					break;
					
				case 6:
					this.setFrame(10);
					break;
					
				case 7:
					this.setFrame(9);
					break;
					
				case 8:
					this.setFrame(8);
					break;
					
				case 9:
					this.setFrame(7);
					break;
					
				case 10:
					this.setFrame(6);
					break;
					
				case 11:
					this.setFrame(5);
					break;
					
				case 12:
					this.setFrame(4);
					break;
					
				case 13:
					this.setFrame(3);
					break;
					
				case 14:
					this.setFrame(2);
					break;
					
				case 15:
					this.setFrame(1);
					break;
					
					
				}
			}
			else {
				
				this.setFrame(previousAnimFrame);
			}

			// Remember last rotation direction
			lastMove = 1;

			if (tick - lastFrameTime > this.frameDelay) {

				// Update time and advance frame
				lastFrameTime = tick;
				this.nextFrame();
			}
			
			
			nextAnimFrame = this.getFrame();
			
			// Translates the right-sequence index into the direction code; it mirrors the left
			// table.
			switch(nextAnimFrame) {
			
			case 0:
				direction = 0;
				break;
				
			case 1:
				direction = 9;
				break;
				
			case 2:
				direction = 2;
				break;
				
			case 3:
				direction = 8;
				break;
				
			case 4:
				direction = 7;
				break;
				
			case 5:
				direction = 15;
				break;
				
			case 6:
				direction = 6;
				break;
				
			case 7:
				direction = 14;
				break;
				
			case 8:
				direction = 3;
				break;
				
			case 9:
				direction = 13;
				break;
				
			case 10:
				direction = 5;
				break;
				
			case 11:
				direction = 12;
				break;
				
			case 12:
				direction = 4;
				break;
				
			case 13:
				direction = 11;
				break;
				
			case 14:
				direction = 1;
				break;
				
			case 15:
				direction = 10;
				break;
			}
			
		}
		
	}

	
	/**
	 * Set the speed given to spawned directional sprites
	 *
	 * @param speed
	 */
	public static void setShotSpeed(int speed) {

		shotSpeed = speed;
	}

	/**
	 * Retrieve one of available directional sprites
	 * 
	 * @param tick Unused
	 * @param Primary Request the primary sprite (true), or the secondary one (false)
	 * @return Available directional sprite
	 */
	public final DirectionalSprite getSprite(int tick,
			boolean Primary) {

		DirectionalSprite sprite;

		// Only two sprites exist, so a second request for the same kind respawns and returns the
		// one already in flight.
		if (Primary == false) {

			this.secondarySprite.setSpeed(shotSpeed);
			this.secondarySprite.spawn(this.getRefPixelX(), this.getRefPixelY());
			sprite = this.secondarySprite;
		} else {

			this.primarySprite.setSpeed(shotSpeed);
			this.primarySprite.spawn(this.getRefPixelX(), this.getRefPixelY());
			// Resets the primary to identity so its frame index equals its direction code.
			this.primarySprite.setFrameSequence(identityFrames);
			sprite = this.primarySprite;
		}

		return sprite;
	}

	/**
	 * Suspend tank. Tank will not move until resumed
	 */
	public final void pause() {

		this.paused = true;
	}

	/**
	 * Resume tank. Tank will be allowed to move again
	 */
	public final void resume() {

		this.paused = false;
	}

	/**
	 * Check whether tank is suspended
	 *
	 * @return True if tank is suspended
	 */
	public final boolean isPaused() {

		return this.paused == true;
	}
	
	public final boolean isTouchingEnemy()
	{
		return this.touchingEnemy;
	}
	
	public final void setTouchingEnemy(boolean touchingEnemy)
	{
		this.touchingEnemy = touchingEnemy;
	}

	/**
	 * Keep the tank on screen
	 *
	 * @param moveX
	 *            Latest horizontal movement direction
	 * @param moveY
	 *            Latest vertical movement direction
	 */
	public final void clampPosition(int moveX, int moveY) {

		// With no movement, Y is held within 2 pixels of three quarters of the screen height; for
		// height 320, 238 to 242.
		if(moveX == 0 && moveY == 0)
		{
			if (this.getRefPixelX() < this.screenWidth/4) {

				this.setRefPixelPosition(this.screenWidth/4, this.getRefPixelY());
			}
			// The right edge keeps a 44-pixel margin; the left edge is a quarter of the screen
			// width.
			if (this.getRefPixelX() > this.screenWidth - 44) {

				this.setRefPixelPosition(this.screenWidth - 44, this
						.getRefPixelY());
			}
			if (this.getRefPixelY() < 6*screenHeight/8 -2) {

				this.setRefPixelPosition(this.getRefPixelX(), 6*screenHeight/8 -2);
			}
			if (this.getRefPixelY() > 6*screenHeight/8 + 2)
			{

				this.setRefPixelPosition(this.getRefPixelX(), 6*screenHeight/8 + 2);
			}

			if(this.getRefPixelX() > this.screenWidth)
			{
				this.setRefPixelPosition(this.screenWidth - 50, this.getRefPixelY());
			}
			
		}

		if(this.getRefPixelX() > this.screenWidth)
		{
			this.setRefPixelPosition(this.screenWidth - 50, this.getRefPixelY());
		}

		if (moveX == -1 && this.getRefPixelX() < screenWidth/4) {

			this.setRefPixelPosition(screenWidth/4, this.getRefPixelY());
		}
		
		if (moveX == 1 && this.getRefPixelX() > this.screenWidth - 44) {

			this.setRefPixelPosition(this.screenWidth - 44, this
					.getRefPixelY());
		}
		
	
		// Moving up stops at a fixed 245 rather than a screen-relative value.
		if (moveY == -1 && this.getRefPixelY() < 250) {

			this.setRefPixelPosition(this.getRefPixelX(), 245);
		}
		
		// Moving down stops at 13/16 of the height; for 320, 260.
		if (moveY == 1 && this.getRefPixelY() > 6*screenHeight/8 + screenHeight/16)
		{

			this.setRefPixelPosition(this.getRefPixelX(), 6*screenHeight/8 + screenHeight/16);
		}
		
	}

	/**
	 * Reset position
	 */
	public final void reset() {

		direction = 0;
		// -5 makes the first rotation tick advance a frame once tick exceeds frameDelay minus 5.
		lastFrameTime = -5;
	}
}
