import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TreeSprite extends Sprite{

	// Single-frame sequence
	private static final int[] frameSequence = {
        0
    };
	
    /**
     * Four slots, filled only by createChildren; until then they are null.
     */
    private DirectionalSprite[] children = new DirectionalSprite[4];
    
    private boolean looping=true;

    public TreeSprite(Image image, int frameWidth, int frameHeight,
			int assignedX, int assignedY) throws IOException {

		super(image, frameWidth, frameHeight);

		this.setFrameSequence(frameSequence);

		// Set the sprite's reference pixel to be in its exact center
		this.defineReferencePixel(frameWidth / 2, frameHeight / 2);

		
		this.setPosition(assignedX, assignedY);
		// The position is the top-left corner, not the centred reference pixel.
		System.out.println("Tree Tree Tree.......");

	}
	
    /**
     * Create the child directional sprites
     *
     * @param image Image sheet
     */
    public final void createChildren(Image image) {

        // Create all available directional sprites
        for (int i = 0; i < 4; ++i) {

            this.children[i] = new DirectionalSprite(image);
        }
    }
	
    public final void wrapPosition() {

		/* Toroidal wrapping */
		if (this.getX() < -91) {

			this.setPosition(500, this.getY());
		}
		
		// A non-looping tree is sent back above the screen on every call.
		if ((this.getY() > 320)||!this.looping) {

			// Y is checked before X so vertical and horizontal wraps can both happen in one call.
			this.setPosition(this.getX(), -340);
		}
		
		if (this.getY() < -340) {

			this.setPosition(this.getX(), 320);
			
		}
		if (this.getX() > 500) {

			this.setPosition(-91, this.getY());
		}

    }
    

}
