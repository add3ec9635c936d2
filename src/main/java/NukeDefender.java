import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class NukeDefender extends MIDlet {

	private GameScreen gameScreen;
	private Display display;
	Sprite splashSprite;
	Sprite logoSprite;
	Sprite ballSprite;
	Sprite playBuffSprite;
	Sprite screenModeTextSprite;
	volatile int state = 1;
	private int lives = 3;

	public void startApp() {
		if (gameScreen == null) {
			try {
				// Image loading failures are only printed, so any sprite here may stay null while
				// the game screen is still created below.
				splashSprite = new Sprite(Image.createImage("/res/splash_new.jpg"));
				logoSprite = new Sprite(Image.createImage("/res/Logo.jpg"));
				ballSprite = new Sprite(Image.createImage("/res/ball.png"));
				ballSprite.setPosition(0, 0);
				playBuffSprite = new Sprite(Image.createImage("/res/playbuff.png"), 94, 25);
				screenModeTextSprite = new Sprite(Image.createImage("/res/screen-mode-text.png"));

			} catch (Exception ex) {
				System.out.println("Exception in Image loading " + ex);
			}
			display = Display.getDisplay(this);

			// The game screen is created and shown only at the first start, so a resume after pause
			// does not rebuild it.
			gameScreen = new GameScreen(this, display);
			state = 1;
			display.setCurrent(gameScreen);
		} else {
			// A resume lifts the input lock that pauseApp set.
			GameScreen.unlockInput();
		}


	}

	public void pauseApp() {

		// Pausing only locks input through a static call on GameScreen, which startApp lifts again;
		// the screen keeps its state for the next resume.
		GameScreen.lockInput();

	}

	public void destroyApp(boolean unconditional) {

		// The game screen is stopped before notifyDestroyed so its work ends before the MIDlet is
		// gone.
		gameScreen.stop();
		notifyDestroyed();

	}


	synchronized final void release() {

	}
}
