import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

/**
 * 戰場遊戲畫面，繪製遊戲畫面及負責遊戲處理的部分
 */
public final class BattleField extends LayerManager implements PlayerListener {

	private Sprite[] signs = new Sprite[4];
	private boolean[] signShown = new boolean[4];		// 對應 signs 是否需要跟著地圖移動
	private Image backgroundImage;
	private Image overlayImage;
	private static boolean regain;
	private boolean turn = false;					// 換圖檢驗點
	private int h;						// 螢幕實際高度
	private int w;						// 螢幕實際寬度
	private int scrollCount = 0;
	private boolean flyBack = false;
	private static int xShift;			// 地圖水平方向的位移量
	private static int yShift;			// 地圖垂直方向的位移量
	private static int endTimer;
	private static boolean effect;
	// 隨機數亂數因子，遊戲使用
	private Random random = new Random(System.currentTimeMillis());
	// 對創建遊戲畫面中影象的引用（這個引用是必須的!）
	private scene container;
	// 玩家角色
	private TankSprite player1;
	private Boss boss;
	private Missile[] enemyShots = new Missile[4];
	private Missile[] playerMissiles = new Missile[5];
	private Missile[] bossMissiles = new Missile[6];
	private Sprite[] shields = new Sprite[3];
	private Sprite guard1;
	private Sprite guard2;
	private Sprite guard3;
	private Sprite lifeBar;
	private Sprite head;
	private Sprite headBack;
	private Item[] coins = new Item[24];
	private Sprite[] grass = new Sprite[24];
	private Item[] landMine = new Item[20];
	private Decoration mud;
	private ExplosionEffect hitSprite;		// 爆炸效果物件
	private Decoration dust;
	private Sprite grenadeBoom;
	protected Sprite rPoint;
	private Sprite bomb;
	private static int pace;
	public int score = 0;
	private static int playerLive;			// 玩家所剩生命
	private static int flashTime;
	private Sprite[] lightAni;
	private Sprite[] lightAround;
	private Sprite[] lightBack;
	private static int dCnt;
	private static int reload;						// 需要裝彈時間
	private int margin = 5;

	/**
	 * Scrolls the map and every world-anchored sprite by one shared offset, so they stay aligned
	 * with each other. layerNO picks one of 16 directions (0–15); any other value returns false.
	 * The map's X is kept within -2*w+margin..-margin and its Y within -7*h+margin..-margin. For
	 * example, with h=320 and margin=5, scrolling up stops once lvMap Y reaches -2235.
	 */
	private boolean moveAroundMap(int layerNO, Sprite owner){
		boolean moving = false;
		switch(layerNO){
			case 0:
				// Scrolls up by 2*pace only while the owner is above the player and the map has
				// not reached its lowest Y.
				if(owner.getY() < player1.getY() && container.lvMap.getY() > -7*h+margin){
					moving = true; xShift = 0; yShift = -2*pace;
				}
				break;
			case 1:
				// Diagonal cases skip when the owner is already past the player on both axes, or
				// when the map sits at either edge the shift would cross.
				if(owner.getX() >= player1.getX() && owner.getY() >= player1.getY() ||
					 container.lvMap.getX() <= -2*w+margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = -pace;
				yShift = -pace;
				break;
			case 2:
				if(owner.getX() <= player1.getX() && owner.getY() >= player1.getY() ||
					 container.lvMap.getX() >= -margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = pace;
				yShift = -pace;
				break;
			case 3:
				if(owner.getY() > player1.getY() && container.lvMap.getY() < -margin){
					moving = true; xShift = 0; yShift = 2*pace;
				}
				break;
			case 4:
				if(owner.getX() < player1.getX() && container.lvMap.getX() > -2*w+margin){
					moving = true; xShift = -2*pace; yShift = 0;
				}
				break;
			case 5:
				if(owner.getY() <= player1.getY() && owner.getX() >= player1.getX() ||
					 container.lvMap.getX() <= -2*w+margin || container.lvMap.getY() >= -margin){
					break;
				}
				moving = true;
				xShift = -pace;
				yShift = pace;
				break;
			case 6:
				if(owner.getX() <= player1.getX() && owner.getY() <= player1.getY() ||
					 container.lvMap.getX() >= -margin || container.lvMap.getY() >= -margin){
					break;
				}
				moving = true;
				xShift = pace;
				yShift = pace;
				break;
			case 7:
				if(owner.getX() > player1.getX() && container.lvMap.getX() < -margin){
					moving = true; xShift = 2*pace; yShift = 0;
				}
				break;
			case 8:
				if(owner.getX() <= player1.getX() && owner.getY() >= player1.getY() ||
					container.lvMap.getX() >= -margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = 2*pace;
				yShift = -pace;
				break;
			
			case 9:
				if(owner.getY() >= player1.getY() && owner.getX() <= player1.getX() ||
					container.lvMap.getX() >= -margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = pace;
				yShift = -2*pace;
				break;
				
			case 10:
				if(owner.getY() >= player1.getY() && owner.getX() >= player1.getX() ||
					 container.lvMap.getX() <= -2*w+margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = -pace;
				yShift = -2*pace;
				break;	
				
			case 11:
				if(owner.getY() >= player1.getY() && owner.getX() >= player1.getX() ||
					 container.lvMap.getX() <= -2*w+margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = -2*pace;
				yShift = -pace;
				break;
				
			case 12:
				if(owner.getY() <= player1.getY() && owner.getX() >= player1.getX() ||
					 container.lvMap.getX() >= -margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = -2*pace;
				yShift = pace;
				break;						

			case 13:
				if(owner.getX() >= player1.getX() && owner.getY() <= player1.getY() ||
					 container.lvMap.getX() >= -margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = -pace;
				yShift = 2*pace;
				break;
				
			case 14:
				if(owner.getX() <= player1.getX() && owner.getY() <= player1.getY() ||
					 container.lvMap.getX() <= -2*w+margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = pace;
				yShift = 2*pace;
				break;
				
			case 15:
				if(owner.getY() <= player1.getY() && owner.getX() <= player1.getX() ||
					 container.lvMap.getX() <= -2*w+margin || container.lvMap.getY() <= -7*h+margin){
					break;
				}
				moving = true;
				xShift = 2*pace;
				yShift = pace;
				break;
			default:
				moving = false;
				break;
		}
		// xShift and yShift are static, so every layer below gets the same offset as the map.
		container.lvMap.move(xShift , yShift);				// 移動地圖
		container.autoRider.move(xShift , yShift);
		container.leftDemi.move(xShift , yShift);
		for(int i=0; i<3; i++){
			if(container.weapons[i] !=null){
				container.weapons[i].move(xShift , yShift);
			}
		}
		for(int i=0; i<24; i++){
			if(grass[i] !=null){
				grass[i].move(xShift , yShift);
			}
		}
		if(mud !=null){
			mud.move(xShift , yShift);
		}
		if(dust !=null){
			dust.move(xShift , yShift);
		}
		for(int i=0; i<24; i++){
			if(coins[i] !=null){
				coins[i].move(xShift , yShift);
			}
		}
		for(int i=0; i<20; i++){
			if(landMine[i] !=null){
				landMine[i].move(xShift , yShift);
			}
		}
		if(rPoint !=null){
			rPoint.move(xShift , yShift);
		}
		if(bomb !=null){
			bomb.move(xShift , yShift);
		}	
		if(grenadeBoom !=null){
			grenadeBoom.move(xShift , yShift);
		}
		if(guard1 !=null){
			guard1.move(xShift , yShift);
		}
		if(guard2 !=null){
			guard2.move(xShift , yShift);
		}
		if(guard3 !=null){
			guard3.move(xShift , yShift);
		}
		if(lifeBar !=null){
			lifeBar.move(xShift , yShift);
		}	
		if(head !=null){
			head.move(xShift , yShift);
		}	
		if(headBack !=null){
			headBack.move(xShift , yShift);
		}
		// Only signs flagged in signShown follow the map; the others stay fixed on screen.
		for(int i=0; i<4; i++){
			if(signShown[i]){
				signs[i].move(xShift , yShift);
			}
		}
		return moving;
	}
	
	/**
	 * Maps actions 0–7 to bullet frames. Any other action leaves the current frame unchanged.
	 */
	private static void setSpriteFrame(EnemyBullet mBulletLoc, int action){

		switch(action){
			case 0:
				mBulletLoc.setFrame(2); break;				
			case 1:
				mBulletLoc.setFrame(0); break;				
			case 2:
				mBulletLoc.setFrame(7); break;				
			case 3:
				mBulletLoc.setFrame(5); break;				
			case 4:
				mBulletLoc.setFrame(1); break;				
			case 5:
				mBulletLoc.setFrame(4); break;				
			case 6:
				mBulletLoc.setFrame(3); break;				
			case 7:
				mBulletLoc.setFrame(6); break;				
		}
	}	
	
	/**
	 * flashTime is decremented before the checks, so a countdown started at 10 lights lightAni[3]
	 * on the first call and reaches 0 after ten calls.
	 */
	private void updateFlashState(int cnt){
		if(flashTime > 0){
			flashTime--;		// 倒數計數
		}
		if(flashTime == 9){
			lightAni[3].setFrame(1);
		}
		else
		if(flashTime == 8){
			lightAni[2].setFrame(1);
		}		
		else
		if(flashTime == 7){
			lightAni[1].setFrame(1);
		}
		else
		if(flashTime == 6){
			lightAni[0].setFrame(1);
		}		
		else		
		if(flashTime == 5){
			lightBack[3].setFrame(1);
		}
		else
		if(flashTime == 4){
			lightBack[2].setFrame(1);
		}		
		else
		if(flashTime == 3){
			lightBack[1].setFrame(1);
		}
		else
		if(flashTime == 2){
			lightBack[0].setFrame(1);
		}
		else		
		if(flashTime == 1){
			lightAround[1].setFrame(1);
		}
		else		
		if(flashTime == 0){
			lightAround[0].setFrame(1);
		}		
			
		// At zero the player dies. The death frame is saved in dCnt, the explosion is shown where
		// the player was, and one life is taken.
		if(flashTime == 0){
			dCnt = cnt;	//紀錄玩家死亡時間
			hitSprite.setPosition(player1.getX()  , player1.getY());
			player1.setVisible(false);
			hitSprite.setVisible(true);
			// LayerManager.append removes a layer that is already added before adding it again, so
			// repeated deaths do not stack hitSprite.
			append(hitSprite);					
			// When the count drops to 1, the player is paused and flyBack is set. The countdown
			// restarts only while more than one life remains.
			if(--playerLive==1){
				player1.pause();		
				flyBack = true;
			}
			if(playerLive>1){
				flashTime = 10;
			}		
		}		
	}	
  
	/**
	 * True only for a visible sprite that overlaps the screen by at least 2 pixels. For a
	 * 16-pixel-wide sprite, x must be between -14 and w-3.
	 */
	private boolean checkSpriteInViewPort(Sprite s) {
		if( (s.getX() >= -s.getWidth() + 2) && (s.getX() < w - 2) &&
		 (s.getY() >= -s.getHeight() + 2) && (s.getY() < h - 2) && s.isVisible()) {
		  return true;
		}
	
	  return false;
	}  

	public final void resetStage(){

		if(mud !=null){
			mud.setVisible(false);
			remove(mud);
			mud = null;
		}
		// Only a boss and missiles that are both visible and alive are removed here. Others are
		// left in the layer manager.
		if(boss !=null && boss.isVisible() && boss.isAlive()){
			remove(boss);
			boss.deactivate();
		}
		for(int i=0; i<4; i++){
			if(enemyShots[i] !=null && enemyShots[i].isVisible() && enemyShots[i].isAlive()){
				remove(enemyShots[i]);
				enemyShots[i].hide();
				enemyShots[i].setVisible(false);
			}
		}
		for(int i=0; i<6; i++){
			if(bossMissiles[i] !=null && bossMissiles[i].isVisible() && bossMissiles[i].isAlive()){
				remove(bossMissiles[i]);
				bossMissiles[i].hide();
				bossMissiles[i].setVisible(false);
			}
		}
		for(int i=0; i<5; i++){
			if(playerMissiles[i] !=null && playerMissiles[i].isVisible() && playerMissiles[i].isAlive()){
				remove(playerMissiles[i]);
				playerMissiles[i].hide();
				playerMissiles[i].setVisible(false);
			}
		}
		regain = false;
		effect = false;
		turn = false;
		score = 0;					 

		player1.reset();
		
		reload = 0;
		scrollCount = 0;
		endTimer = 0;
		for(int i=0; i<3; i++){
			if(grenadeBoom !=null){
				grenadeBoom.setVisible(false); 
				remove(grenadeBoom);
			}	
			if(shields[i] !=null){
				shields[i].setVisible(false);
				remove(shields[i]);
			}	
		}
		// Nulling these slots makes moveAroundMap skip them. Shields and grenadeBoom are only
		// hidden and removed, and their references are kept.
		for(int i=0; i<20; i++){
			if(landMine[i] !=null){
				landMine[i].setVisible(false);
				remove(landMine[i]);
				landMine[i] = null;
			}					      		
		}	
		for(int i=0; i<24; i++){
			if(coins[i] !=null){
				coins[i].setVisible(false);
				remove(coins[i]);
				coins[i] = null;
			}					
			if(grass[i] !=null){
				grass[i].setVisible(false);
				remove(grass[i]);
				grass[i] = null;
			}			
		}
		if(mud !=null){
			mud = null;
		}
	}
	
}
