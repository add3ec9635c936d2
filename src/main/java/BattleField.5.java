import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

/**
 * Layer manager for the battle map. updateScrollByDirection either moves the player sprite
 * (activeLayer) on screen or scrolls every map layer the opposite way. The player therefore stays
 * near the screen centre until the background reaches one of its scroll limits.
 */
public final class BattleField extends LayerManager implements PlayerListener {
    private Sprite[] mineSprites = new Sprite[4];
    private boolean[] hitFlags = new boolean[4];
    private Image backgroundImage;
    private int screenHeight;
    private int screenWidth;

    /**
     * Horizontal and vertical scroll offsets for the current step, in that order: both are passed
     * as move(dx, dy) to every map layer at the end of updateScrollByDirection. They are static,
     * so all BattleField instances share them.
     */
    private static int distance;
    private static int coinsCollected;

    private GameScreen heroGroup;
    private TankSprite activeLayer;
    private Sprite hudTimer;
    private Sprite cloudA;
    private Sprite cloudB;
    private Sprite bottomSprite;
    private Sprite cloudD;
    private Sprite centerSprite;
    /**
     * The scroll loops hard-code 24 for coins and coinIcons and 20 for barriers, so a size change
     * here must be made there too.
     */
    private MapItem[] coins = new MapItem[24];
    private Sprite[] coinIcons = new Sprite[24];
    private MapItem[] barriers = new MapItem[20];
    private MapMarker banner;
    private MapMarker coin;
    private Sprite bossTurret;
    protected Sprite exitSprite;
    private Sprite gate;

    /**
     * Static and read by the instance field initializers below, so it must be set before a
     * BattleField is constructed. While it is still 0, all three scroll steps come out as 0.
     */
    private static int playerSpeed;

    // Scroll steps: straight diagonal and the two components of the steeper angle
    private int gridStep = FixedMath.multiply(2 * playerSpeed, FixedMath.cos(diagonalAngle));
    /**
     * Evaluated once per instance, like gridStep, so a later change to playerSpeed does not alter
     * these. Cases 8 to 15 use the two components in both orders: (altGridStepX, altGridStepY)
     * gives one angle and (altGridStepY, altGridStepX) its mirror about the diagonal.
     */
    private int altGridStepX = FixedMath.multiply(2 * playerSpeed, FixedMath.cos(steerAngle));
    private int altGridStepY = FixedMath.multiply(2 * playerSpeed, FixedMath.sin(steerAngle));

    /**
     * Static and shared. The scroll code sets dirY to -1 before calling clampPosition when bgLayer
     * is at its top limit.
     */
    private static int dirX;
    private static int dirY;

    /**
     * Inset of the background from its scroll limits. bgLayer X is tested against -(2 *
     * screenWidth) + margin and -margin, and Y against -(7 * screenHeight) + margin and -margin.
     * For a 240 x 320 screen that is X from -475 to -5 and Y from -2235 to -5.
     */
    private int margin = 5;

    // Either scrolls the map or moves the player for the given direction,
    // then shifts every map layer by the resulting scroll offset.
    private void updateScrollByDirection(int direction) {
        // Direction codes: 0 up, 3 down, 4 left, 7 right. 1 and 2 are up-left and up-right on the
        // straight diagonal, and 5 and 6 are down-left and down-right. 8 to 15 are the two other
        // angles in each quadrant: 8 and 9 up-right, 10 and 11 up-left, 12 and 13 down-left, 14
        // and 15 down-right. Map offsets take the opposite sign to the player's motion: walking
        // right gives a negative distance, and walking up gives a positive coinsCollected. Edges
        // are matched with ==, so a scroll step has to land exactly on -margin or on the far limit
        // for the edge branches to run.
        switch (direction) {
            case 0:
                // The player walks up on screen, with no scroll, while dirY is 1 and it is below
                // the line (6 * screenHeight) / 8 + screenHeight / 16. For a 320-pixel screen that
                // line is 240 + 20 = 260.
                if (dirY == 1 && activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16))
                {
                    activeLayer.move(0, -2 * playerSpeed);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() < -margin)
                {
                    // The map can still scroll up, so it moves down by 2 * playerSpeed and the
                    // player stays put.
                    distance = 0;
                    coinsCollected = 2 * playerSpeed;
                }
                // This is a separate if, not part of the chain above. At the top limit the map
                // cannot scroll further, so the player sprite takes the upward step itself.
                if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, -2 * playerSpeed);
                }
                break;
            case 1:
                // At the lowest X and lowest Y limits, with the player right of centre and above
                // the line, neither axis can scroll. The player takes the whole diagonal step.
                if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-gridStep, -gridStep);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    // At the lowest X limit with the player right of centre, the horizontal part
                    // goes to the player until it reaches the centre. The vertical part scrolls
                    // the map while bgLayer Y is still below -margin.
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(-gridStep, 0);
                        distance = 0;
                        coinsCollected = gridStep;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    // At the lowest Y limit with the player below the line, the vertical part goes
                    // to the player. The horizontal part still scrolls the map while bgLayer X is
                    // below -margin.
                    activeLayer.move(0, -gridStep);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = gridStep;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    // At the top limit no layer moves; the step is handed to clampPosition with
                    // dirY forced to -1.
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() < -margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    // Both axes still have room, so the whole diagonal becomes a map scroll.
                    distance = gridStep;
                    coinsCollected = gridStep;
                }
                else if ((heroGroup.bgLayer.getX() >= -margin) && (activeLayer.getX() > (heroGroup.leftBoundary.getX() + heroGroup.leftBoundary.getWidth())))
                {
                    // bgLayer X is at its highest limit, so the player moves left itself. It stops
                    // at leftBoundary's right edge and at a reference pixel of screenWidth / 4 +
                    // 2, which is 62 on a 240-pixel screen.
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() > (screenWidth / 4) + 2))
                    {
                        activeLayer.move(-gridStep, 0);
                        distance = 0;
                        coinsCollected = gridStep;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            case 2:
                if ((heroGroup.bgLayer.getX() == -margin) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    // Mirror of the first branch of case 1 for the up-right step: bgLayer X at
                    // -margin, Y at its lowest limit, player left of centre and above the line.
                    activeLayer.move(gridStep, -gridStep);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    // At X -margin with the player left of centre, the player walks right toward
                    // the centre while the map scrolls vertically.
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(gridStep, 0);
                        distance = 0;
                        coinsCollected = gridStep;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -gridStep);
                    distance = 0;
                    coinsCollected = 0;
                    // The horizontal part scrolls the map while bgLayer X is still above its
                    // lowest limit.
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -gridStep;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = -gridStep;
                    coinsCollected = gridStep;
                }
                // Runs after the chain and overwrites any offsets it set. At the lowest X limit
                // the player moves right itself while its right side is clear of rightBoundary and
                // its reference pixel is below screenWidth - 44.
                if ((heroGroup.bgLayer.getX() <= -(2 * screenWidth) + margin) && (activeLayer.getX() + activeLayer.getWidth() < screenWidth - heroGroup.rightBoundary.getWidth()))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        activeLayer.move(gridStep, 0);
                        distance = 0;
                        coinsCollected = gridStep;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            case 3:
                // The player walks down on screen while at the top limit and above (6 *
                // screenHeight) / 20 + screenHeight / 16. For a 320-pixel screen that is 96 + 20 =
                // 116.
                if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 20) + (screenHeight / 16)))
                {
                    activeLayer.move(0, 2 * playerSpeed);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                {
                    distance = 0;
                    // The map can still scroll down, so it moves up by 2 * playerSpeed.
                    coinsCollected = -2 * playerSpeed;
                }
                // A separate if: at the lowest Y limit the player takes the downward step itself.
                if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, 2 * playerSpeed);
                    distance = 0;
                    coinsCollected = 0;
                }
                break;
            case 4:
                // At the lowest X limit the player walks left on screen until it passes the
                // centre.
                if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    activeLayer.move(-2 * playerSpeed, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() < -margin)
                {
                    // While the map can scroll left, a player right of centre first walks back to
                    // the centre. Only once it is left of screenWidth / 2 does the map scroll
                    // instead.
                    if (activeLayer.getRefPixelX() < screenWidth / 2)
                    {
                        distance = 2 * playerSpeed;
                        coinsCollected = 0;
                    }
                    else
                    {
                        activeLayer.move(-2 * playerSpeed, 0);
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getX() >= -margin) && (activeLayer.getX() > (heroGroup.leftBoundary.getX() + heroGroup.leftBoundary.getWidth())))
                {
                    // At the highest X limit the player walks left until it touches leftBoundary's
                    // right edge.
                    activeLayer.move(-2 * playerSpeed, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                break;
            case 5:
                // With bgLayer at X -margin and its lowest Y limit, and the player right of centre
                // above the line, the player takes the whole down-left step.
                if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-gridStep, gridStep);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(-gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() == -margin)
                {
                    // At X -margin the map cannot scroll horizontally, so the player moves left.
                    // The map still scrolls vertically while Y has room and the player is right of
                    // screenWidth / 4.
                    activeLayer.move(-gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        distance = gridStep;
                        coinsCollected = -gridStep;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    // At the lowest Y limit the vertical part goes to the player. The map scrolls
                    // horizontally only while X has room and the player is above the line.
                    activeLayer.move(0, gridStep);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() < -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = gridStep;
                        coinsCollected = -gridStep;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    distance = 0;
                    coinsCollected = 0;
                    // At the top limit a player above the line walks down on screen, and the map
                    // scrolls horizontally meanwhile.
                    activeLayer.move(0, gridStep);
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = gridStep;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    activeLayer.move(-gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = gridStep;
                        coinsCollected = -gridStep;
                    }
                }
                else if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (heroGroup.bgLayer.getX() < -margin))
                {
                    // Both axes still have room, so the whole down-left step is a map scroll.
                    distance = gridStep;
                    coinsCollected = -gridStep;
                }
                break;
            case 6:
                if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)) && (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    // At both lowest limits, with the player above the line and left of centre,
                    // the player takes the whole down-right step.
                    activeLayer.move(gridStep, gridStep);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, gridStep);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = -gridStep;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, gridStep);
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = gridStep;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)
                {
                    activeLayer.move(gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        distance = 0;
                        coinsCollected = -gridStep;
                    }
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    activeLayer.move(gridStep, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -gridStep;
                    }
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin))
                {
                    // Both axes still have room, so the whole down-right step is a map scroll.
                    distance = -gridStep;
                    coinsCollected = -gridStep;
                }
                break;
            case 7:
                // Mirror of case 4: at X -margin a player left of centre walks right until it
                // reaches the centre.
                if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    activeLayer.move(2 * playerSpeed, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                {
                    // While the map can scroll right, the player walks to the centre first and
                    // then the map scrolls.
                    if (activeLayer.getRefPixelX() > screenWidth / 2)
                    {
                        distance = -2 * playerSpeed;
                        coinsCollected = 0;
                    }
                    else
                    {
                        activeLayer.move(2 * playerSpeed, 0);
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getX() <= -(2 * screenWidth) + margin) && (activeLayer.getX() + activeLayer.getWidth() <screenWidth - heroGroup.rightBoundary.getWidth()))
                {
                    // At the lowest X limit the player walks right until its right side meets
                    // rightBoundary.
                    activeLayer.move(2 * playerSpeed, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                break;
            case 8:
                // Cases 8 to 15 broadly follow the branch layout of the straight diagonal in their
                // quadrant: 8 and 9 like 2, 10 and 11 like 1, 12 and 13 like 5, 14 and 15 like 6.
                // gridStep is replaced by the altGridStep pair in the order that gives each case
                // its angle.
                if ((heroGroup.bgLayer.getX() == -margin) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelX() < screenWidth / 2) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(altGridStepX, -altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(altGridStepX, 0);
                        distance = 0;
                        coinsCollected = playerSpeed;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = -altGridStepX;
                    coinsCollected = altGridStepY;
                }
                else if ((heroGroup.bgLayer.getX() <= -(2 * screenWidth) + margin) && (activeLayer.getX() + activeLayer.getWidth() < screenWidth - heroGroup.rightBoundary.getWidth()))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        activeLayer.move(altGridStepX, 0);
                        distance = 0;
                        coinsCollected = altGridStepY;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            case 9:
                if ((heroGroup.bgLayer.getX() == -margin) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(altGridStepY, -altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(altGridStepY, 0);
                        distance = 0;
                        coinsCollected = altGridStepX;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == 0)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = -altGridStepY;
                    coinsCollected = altGridStepX;
                }
                // Runs after the chain and overwrites any offsets it set, as in case 2.
                if ((heroGroup.bgLayer.getX() <= -(2 * screenWidth) + margin) && (activeLayer.getX() + activeLayer.getWidth() <screenWidth - heroGroup.rightBoundary.getWidth()))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        activeLayer.move(altGridStepY, 0);
                        distance = 0;
                        coinsCollected = altGridStepX;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            case 10:
                if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-altGridStepY, -altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(-altGridStepY, 0);
                        distance = 0;
                        coinsCollected = altGridStepX;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() < -margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = altGridStepY;
                    coinsCollected = altGridStepX;
                }
                else if ((heroGroup.bgLayer.getX() >= -margin) && (activeLayer.getX() > (heroGroup.leftBoundary.getX() + heroGroup.leftBoundary.getWidth())))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        activeLayer.move(-altGridStepY, 0);
                        distance = 0;
                        coinsCollected = altGridStepX;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            case 11:
                if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-altGridStepX, -altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() < -margin)
                    {
                        activeLayer.move(-altGridStepX, 0);
                        distance = 0;
                        coinsCollected = altGridStepY;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() > ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, -altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    dirY = -1;
                    activeLayer.clampPosition(dirX, dirY);
                }
                else if ((heroGroup.bgLayer.getX() < -margin) && (heroGroup.bgLayer.getY() < -margin))
                {
                    distance = altGridStepX;
                    coinsCollected = 1;
                }
                else if ((heroGroup.bgLayer.getX() >= -margin) && (activeLayer.getX() > (heroGroup.leftBoundary.getX() + heroGroup.leftBoundary.getWidth())))
                {
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() < -margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        activeLayer.move(-altGridStepX, 0);
                        distance = 0;
                        coinsCollected = altGridStepY;
                    }
                    else if (heroGroup.bgLayer.getY() == -margin)
                    {
                        distance = 0;
                        coinsCollected = 0;
                    }
                }
                break;
            case 12:
                if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-altGridStepX, altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() > screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(-altGridStepX, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() == -margin)
                {
                    activeLayer.move(-altGridStepX, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        distance = 0;
                        coinsCollected = -altGridStepY;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() < -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -margin)
                {
                    activeLayer.move(-altGridStepX, 0);
                    distance = altGridStepX;
                    coinsCollected = -altGridStepY;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2))
                {
                    activeLayer.move(-altGridStepX, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -altGridStepY;
                    }
                }
                else if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (heroGroup.bgLayer.getX() < -margin))
                {
                    distance = altGridStepX;
                    coinsCollected = -altGridStepY;
                }
                break;
            case 13:
                if ((dirX == -1) && (activeLayer.getRefPixelX() > screenWidth / 2)&& (dirY == 1) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(-altGridStepY, altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)&& (activeLayer.getRefPixelX() > screenWidth / 2)&& (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(-altGridStepY, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getX() == -margin)
                {
                    activeLayer.move(-altGridStepY, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (activeLayer.getRefPixelX() > screenWidth / 4))
                    {
                        distance = 0;
                        coinsCollected = -altGridStepX;
                    }
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, altGridStepX);
                    if ((heroGroup.bgLayer.getX() < -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, altGridStepX);
                    if (heroGroup.bgLayer.getX() < -margin)
                    {
                        distance = altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin && activeLayer.getRefPixelX() > screenWidth / 2)
                {
                    activeLayer.move(-altGridStepY, 0);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -altGridStepX;
                    }
                }
                else if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin) && (heroGroup.bgLayer.getX() < -margin))
                {
                    distance = altGridStepY;
                    coinsCollected = -altGridStepX;
                }
                break;
            case 14:
                if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)) && (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    activeLayer.move(altGridStepY, altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if ((heroGroup.bgLayer.getX() == -margin)&& (activeLayer.getRefPixelX() < screenWidth / 2)&& (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(altGridStepY, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, altGridStepX);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == 0) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(0, altGridStepX);
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -altGridStepY;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepY, 0);
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        distance = 0;
                        coinsCollected = -altGridStepX;
                    }
                }
                else if ((heroGroup.bgLayer.getX() == -margin)&& (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepY, 0);
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -altGridStepX;
                    }
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)&& (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin))
                {
                    distance = -altGridStepY;
                    coinsCollected = -altGridStepX;
                }
                break;
            case 15:
                if ((heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)) &&(heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepX, altGridStepY);
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2) && (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin))
                {
                    activeLayer.move(altGridStepX, 0);
                    distance = 0;
                    coinsCollected = 0;
                }
                else if (heroGroup.bgLayer.getY() == -(7 * screenHeight) + margin)
                {
                    activeLayer.move(0, altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin) && (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                    {
                        distance = -altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if ((heroGroup.bgLayer.getY() == -margin)&& (activeLayer.getRefPixelY() < ((6 * screenHeight) / 8) + (screenHeight / 16)))
                {
                    activeLayer.move(0, altGridStepY);
                    distance = 0;
                    coinsCollected = 0;
                    if (heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)
                    {
                        distance = -altGridStepX;
                        coinsCollected = 0;
                    }
                }
                else if (heroGroup.bgLayer.getX() == -(2 * screenWidth) + margin)
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepX, 0);
                    if ((heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)&& (activeLayer.getRefPixelX() < screenWidth - 44))
                    {
                        distance = 0;
                        coinsCollected = -altGridStepY;
                    }
                }
                else if ((heroGroup.bgLayer.getX() == -margin) && (activeLayer.getRefPixelX() < screenWidth / 2))
                {
                    distance = 0;
                    coinsCollected = 0;
                    activeLayer.move(altGridStepX, 0);
                    if (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin)
                    {
                        distance = 0;
                        coinsCollected = -altGridStepY;
                    }
                }
                else if ((heroGroup.bgLayer.getX() > -(2 * screenWidth) + margin)&& (heroGroup.bgLayer.getY() > -(7 * screenHeight) + margin))
                {
                    distance = -altGridStepX;
                    coinsCollected = -altGridStepY;
                }
                break;
            default:
                break;
        }

        // Every map layer gets the same offset, so their positions relative to each other hold.
        // activeLayer is not in this list, so a scroll leaves the player fixed on screen. Both
        // offsets are static and are not reset on entry. A direction outside 0 to 15, or a case in
        // which no branch runs, leaves the previous call's values, and they are applied again
        // here.
        heroGroup.bgLayer.move(distance, coinsCollected);
        heroGroup.leftBoundary.move(distance, coinsCollected);
        heroGroup.rightBoundary.move(distance, coinsCollected);

        for (int index = 0; index < 3; index++)
        {
            if (heroGroup.effects[index] != null)
            {
                heroGroup.effects[index].move(distance, coinsCollected);
            }
        }

        for (int index = 0; index < 24; index++)
        {
            if (coinIcons[index] != null)
            {
                coinIcons[index].move(distance, coinsCollected);
            }
        }

        if (banner != null)
        {
            banner.move(distance, coinsCollected);
        }
        if (coin != null)
        {
            coin.move(distance, coinsCollected);
        }

        for (int index = 0; index < 24; index++)
        {
            if (coins[index] != null)
            {
                coins[index].move(distance, coinsCollected);
            }
        }

        for (int index = 0; index < 20; index++)
        {
            if (barriers[index] != null)
            {
                barriers[index].move(distance, coinsCollected);
            }
        }

        if (exitSprite != null)
        {
            exitSprite.move(distance, coinsCollected);
        }
        if (gate != null)
        {
            gate.move(distance, coinsCollected);
        }
        if (bossTurret != null)
        {
            bossTurret.move(distance, coinsCollected);
        }
        if (hudTimer != null)
        {
            hudTimer.move(distance, coinsCollected);
        }
        if (cloudA != null)
        {
            cloudA.move(distance, distance);
        }
        if (cloudB != null)
        {
            cloudB.move(distance, coinsCollected);
        }
        if (cloudD != null)
        {
            cloudD.move(distance, distance);
        }
        if (bottomSprite != null)
        {
            bottomSprite.move(distance, coinsCollected);
        }
        if (centerSprite != null)
        {
            centerSprite.move(distance, coinsCollected);
        }

        // mineSprites is moved without a null check, so every index whose hitFlags entry is set
        // must hold a sprite.
        for (int index = 0; index < 4; index++)
        {
            if (hitFlags[index])
            {
                mineSprites[index].move(distance, coinsCollected);
            }
        }
    }

}
