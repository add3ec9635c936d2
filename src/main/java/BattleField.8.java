import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Layer manager that also listens to media players and closes each one once its playback ends.
 */
public final class BattleField extends LayerManager implements PlayerListener
{
	private Image backgroundImage;

	private static int bottomRow;

	private static int ringInterval;

	private TankSprite activeLayer;

	private Sprite[] guards = new Sprite[3];

	private Sprite bossTurret;

	private boolean finished2 = false;

	private static int cooldownCounter;

	private static int frameIndex;

	// Turns the sprite towards the point by picking a frame from the x/y offset between them.
	private void chooseFrame(int ptX, int ptY, Sprite target, int i) {
		target.getRefPixelX();
		target.getRefPixelY();
		// dy is the target's reference y minus ptY, so later bands are for points further below
		// the target. A dy on a band edge, such as -70, -71 or -126, matches no band and the frame
		// is left as it was.
		if (target.getRefPixelY() - ptY > -70) {
			// Within a band, dx (target x minus ptX) picks the frame. -22..22 gives 4. A point to
			// the right (negative dx) walks 13, 5, 14, 6, 15, 7, 16 and a point to the left walks
			// 12, 3, 11, 2, 10, 1, 9. Values between two ranges, such as dx = ±23 or -38, also set
			// nothing.
			if (target.getRefPixelX() - ptX > -23 && target.getRefPixelX() - ptX < 23)
				target.setFrame(4);
			else if (target.getRefPixelX() - ptX > -38 && target.getRefPixelX() - ptX <= -24)
				target.setFrame(13);
			else if (target.getRefPixelX() - ptX > -55 && target.getRefPixelX() - ptX <= -39)
				target.setFrame(5);
			else if (target.getRefPixelX() - ptX > -67 && target.getRefPixelX() - ptX <= -56)
				target.setFrame(14);
			else if (target.getRefPixelX() - ptX > -91 && target.getRefPixelX() - ptX <= -68)
				target.setFrame(6);
			else if (target.getRefPixelX() - ptX > -112 && target.getRefPixelX() - ptX <= -92)
				target.setFrame(15);
			else if (target.getRefPixelX() - ptX > -125 && target.getRefPixelX() - ptX <= -113)
				target.setFrame(7);
			else if (target.getRefPixelX() - ptX > -166 && target.getRefPixelX() - ptX <= -126)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX <= -167)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX >= 24 && target.getRefPixelX() - ptX < 38)
				target.setFrame(12);
			else if (target.getRefPixelX() - ptX >= 39 && target.getRefPixelX() - ptX < 55)
				target.setFrame(3);
			else if (target.getRefPixelX() - ptX >= 56 && target.getRefPixelX() - ptX < 67)
				target.setFrame(11);
			else if (target.getRefPixelX() - ptX >= 68 && target.getRefPixelX() - ptX < 91)
				target.setFrame(2);
			else if (target.getRefPixelX() - ptX >= 92 && target.getRefPixelX() - ptX < 112)
				target.setFrame(10);
			else if (target.getRefPixelX() - ptX >= 113 && target.getRefPixelX() - ptX < 125)
				target.setFrame(1);
			else if (target.getRefPixelX() - ptX >= 126 && target.getRefPixelX() - ptX < 166)
				target.setFrame(9);
			else if (target.getRefPixelX() - ptX >= 167)
				target.setFrame(9);
		} else if (target.getRefPixelY() - ptY > -105 && target.getRefPixelY() - ptY < -71) {
			// Ranges widen as the point gets further below, so the same dx turns the sprite less.
			// For example, dx = -40 gives frame 5 in the first band but 13 here.
			if (target.getRefPixelX() - ptX > -23 && target.getRefPixelX() - ptX < 23)
				target.setFrame(4);
			else if (target.getRefPixelX() - ptX > -45 && target.getRefPixelX() - ptX <= -24)
				target.setFrame(13);
			else if (target.getRefPixelX() - ptX > -68 && target.getRefPixelX() - ptX <= -46)
				target.setFrame(5);
			else if (target.getRefPixelX() - ptX > -80 && target.getRefPixelX() - ptX <= -69)
				target.setFrame(14);
			else if (target.getRefPixelX() - ptX > -106 && target.getRefPixelX() - ptX <= -81)
				target.setFrame(6);
			else if (target.getRefPixelX() - ptX > -130 && target.getRefPixelX() - ptX <= -107)
				target.setFrame(15);
			else if (target.getRefPixelX() - ptX > -151 && target.getRefPixelX() - ptX <= -131)
				target.setFrame(7);
			else if (target.getRefPixelX() - ptX > -200 && target.getRefPixelX() - ptX <= -152)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX <= -201)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX >= 24 && target.getRefPixelX() - ptX < 46)
				target.setFrame(12);
			else if (target.getRefPixelX() - ptX >= 46 && target.getRefPixelX() - ptX < 68)
				target.setFrame(3);
			else if (target.getRefPixelX() - ptX >= 69 && target.getRefPixelX() - ptX < 80)
				target.setFrame(11);
			else if (target.getRefPixelX() - ptX >= 81 && target.getRefPixelX() - ptX < 106)
				target.setFrame(2);
			else if (target.getRefPixelX() - ptX >= 107 && target.getRefPixelX() - ptX < 130)
				target.setFrame(10);
			else if (target.getRefPixelX() - ptX >= 131 && target.getRefPixelX() - ptX < 151)
				target.setFrame(1);
			else if (target.getRefPixelX() - ptX >= 152 && target.getRefPixelX() - ptX < 200)
				target.setFrame(9);
			else if (target.getRefPixelX() - ptX >= 201)
				target.setFrame(9);
		} else if (target.getRefPixelY() - ptY > -125 && target.getRefPixelY() - ptY < -106) {
			if (target.getRefPixelX() - ptX > -23 && target.getRefPixelX() - ptX < 23)
				target.setFrame(4);
			else if (target.getRefPixelX() - ptX > -55 && target.getRefPixelX() - ptX <= -24)
				target.setFrame(13);
			else if (target.getRefPixelX() - ptX > -86 && target.getRefPixelX() - ptX <= -56)
				target.setFrame(5);
			else if (target.getRefPixelX() - ptX > -115 && target.getRefPixelX() - ptX <= -87)
				target.setFrame(14);
			else if (target.getRefPixelX() - ptX > -129 && target.getRefPixelX() - ptX <= -116)
				target.setFrame(6);
			else if (target.getRefPixelX() - ptX > -170 && target.getRefPixelX() - ptX <= -130)
				target.setFrame(15);
			else if (target.getRefPixelX() - ptX > -196 && target.getRefPixelX() - ptX <= -171)
				target.setFrame(7);
			else if (target.getRefPixelX() - ptX > -220 && target.getRefPixelX() - ptX <= -197)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX <= -221)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX >= 24 && target.getRefPixelX() - ptX < 55)
				target.setFrame(12);
			else if (target.getRefPixelX() - ptX >= 56 && target.getRefPixelX() - ptX < 86)
				target.setFrame(3);
			else if (target.getRefPixelX() - ptX >= 87 && target.getRefPixelX() - ptX < 115)
				target.setFrame(11);
			else if (target.getRefPixelX() - ptX >= 116 && target.getRefPixelX() - ptX < 135)
				target.setFrame(2);
			else if (target.getRefPixelX() - ptX >= 136 && target.getRefPixelX() - ptX < 170)
				target.setFrame(10);
			else if (target.getRefPixelX() - ptX >= 171 && target.getRefPixelX() - ptX < 196)
				target.setFrame(1);
			else if (target.getRefPixelX() - ptX >= 197 && target.getRefPixelX() - ptX < 220)
				target.setFrame(9);
			else if (target.getRefPixelX() - ptX >= 221)
				target.setFrame(9);
		} else if (target.getRefPixelY() - ptY < -126) {
			// Only ranges of 240 or more at either end reach the outermost frames 16 and 9 in this
			// band.
			if (target.getRefPixelX() - ptX > -23 && target.getRefPixelX() - ptX < 23)
				target.setFrame(4);
			else if (target.getRefPixelX() - ptX > -66 && target.getRefPixelX() - ptX <= -24)
				target.setFrame(13);
			else if (target.getRefPixelX() - ptX > -109 && target.getRefPixelX() - ptX <= -67)
				target.setFrame(5);
			else if (target.getRefPixelX() - ptX > -145 && target.getRefPixelX() - ptX <= -110)
				target.setFrame(14);
			else if (target.getRefPixelX() - ptX > -190 && target.getRefPixelX() - ptX <= -146)
				target.setFrame(6);
			else if (target.getRefPixelX() - ptX > -215 && target.getRefPixelX() - ptX <= -191)
				target.setFrame(15);
			else if (target.getRefPixelX() - ptX > -239 && target.getRefPixelX() - ptX <= -216)
				target.setFrame(7);
			else if (target.getRefPixelX() - ptX <= -240)
				target.setFrame(16);
			else if (target.getRefPixelX() - ptX >= 24 && target.getRefPixelX() - ptX < 66)
				target.setFrame(12);
			else if (target.getRefPixelX() - ptX >= 67 && target.getRefPixelX() - ptX < 105)
				target.setFrame(3);
			else if (target.getRefPixelX() - ptX >= 106 && target.getRefPixelX() - ptX < 135)
				target.setFrame(11);
			else if (target.getRefPixelX() - ptX >= 136 && target.getRefPixelX() - ptX < 166)
				target.setFrame(2);
			else if (target.getRefPixelX() - ptX >= 167 && target.getRefPixelX() - ptX < 194)
				target.setFrame(10);
			else if (target.getRefPixelX() - ptX >= 195 && target.getRefPixelX() - ptX < 240)
				target.setFrame(1);
			else if (target.getRefPixelX() - ptX >= 241)
				target.setFrame(9);
		}
		// On the last sprite, step the turret frame towards the side the active layer has moved to.
		if (i == bottomRow + ringInterval - 1 && !finished2) {
			target.getRefPixelX();

			// frameIndex starts from the turret's current frame on each pass. The steps below
			// change only frameIndex, not bossTurret's frame.
			frameIndex = bossTurret.getFrame();

			int bossLeft = activeLayer.getX();
			int boss_W1 = activeLayer.getWidth();
			// The guards[2] test comes first, so when both tests would hold the frame steps up. A
			// bossLeft equal to guards[2].getX() fails both parts and falls through to the
			// guards[0] test.
			if (bossLeft > guards[2].getX()
				|| (bossLeft < guards[2].getX() && guards[2].getX() < bossLeft + boss_W1)) {
				// The step is capped to the range 0..17. cooldownCounter still counts it when the
				// layer is hidden or the cap is reached.
				if (activeLayer.isVisible() && frameIndex < 17)
					frameIndex++;
				cooldownCounter++;
			} else if (bossLeft < guards[0].getX()
				|| (bossLeft > guards[0].getX() && guards[0].getX() > bossLeft + boss_W1)) {
				if (activeLayer.isVisible() && frameIndex > 0)
					frameIndex--;
				cooldownCounter++;
			}
		}
	}

	@Override
	public void playerUpdate(final Player player, final String s, final Object o) {
		// "endOfMedia" is the string value of PlayerListener.END_OF_MEDIA. A closed Player cannot
		// be started again, so every playback needs a new Player.
		if (s.equals("endOfMedia")) {
			try {
				player.close();
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
