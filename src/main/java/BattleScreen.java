/*
 * Runs one battle as a small state machine. Each frame, render dispatches on state to play, pause,
 * chapter title, game over or win drawing. In a play frame, updatePlay first handles input, then
 * moves shots, moves and spawns units, and updates the player; unless one of these ends the frame,
 * it draws backdrop, items, enemies, player, shots and HUD in that order. Units, shots and items
 * sit in sparse static GameUtil arrays whose live counters must match their non-null entries,
 * because the scans over them stop after that many. A chapter title leads into play through
 * resetLevel and initWave, and clearing the last wave flies the player off to the next chapter or
 * the win screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives one battle: chapter title, play, pause, game over and final win screens. Positions in
 * GameUtil are fixed point with 128 units per pixel, so x>>7 is the screen x.
 */
public class BattleScreen extends BaseScreen{
	/**
	 * State codes stored by setState and dispatched on by render; they are not in display order.
	 */
	public static final byte PLAYING=1;
	public static final byte CHAPTER_TITLE=3;
	public static final byte PAUSED=2;
	public static final byte WIN=4;
	public static final byte GAME_OVER=5;
	
	Sprite2 burstSprite;
	Image bombIcon;
	Sprite2 hurtSprite;
	Image hpFrame;
	/**
	 * Frames left on the chapter title and result screens; setState sets it to 10, and each screen
	 * resets it to 10 when it leaves.
	 */
	byte timer;
	Sprite2 bombSprite;
	/**
	 * Frames to wait before the current wave starts spawning, loaded from row 0 of the wave.
	 */
	short spawnDelay=0;
	byte waveIndex=0;
	/**
	 * Stays true until spawnedCount reaches totalUnits; the wave only advances once this is false
	 * and the last live unit is removed.
	 */
	boolean spawning=true;
	/**
	 * One row per team index of the widest wave; resetLevel allocates it and initWave refills it
	 * for each wave.
	 */
	byte[][] teamStates=null;
	byte spawnedCount=0;
	byte totalUnits=0;
	byte teamCount=0;
	/**
	 * After the last wave is cleared, the frames left before the player switches to the fly-off;
	 * while it is nonzero, player state 5 means flying in instead. resetLevel sets it to 15.
	 */
	byte countdown=30;
	/**
	 * Four screen points in pixels, one per quadrant, where bomb blasts are drawn.
	 */
	int[][] explosionPoints=new int[4][2];
	Image resultImage = null;
	Image[] backgroundImages=null;
	final int baseSpeed = 33;
	final int ticksPerFrame = 5;
	
	public BattleScreen(GameScreen game) {
		super(game);
	}
	
	@Override
	public boolean loadResources() {
		burstSprite = new Sprite2("/burst.png",5,20,20);
		hurtSprite = new Sprite2("/hurt.png",4,12,12);
		bombSprite = new Sprite2("/bomb.png",5,32,32);
		hpFrame = GameUtil.loadImage("/hpframe.png");
		bombIcon = GameUtil.loadImage("/havebomb.png");
		return true;
	}

	@Override
	public boolean isReady() {
		// Enemy sheets and backdrop are loaded only for the chapter title or play; PAUSED,
		// GAME_OVER and WIN reuse what is loaded.
		if(nextState==CHAPTER_TITLE||nextState==PLAYING) {
			loadStageEnemy();
			backgroundImages = game.loadBackgroundImages();
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void releaseResources() {
		burstSprite=null;
		hurtSprite=null;
		bombSprite=null;
		hpFrame=null;
		bombIcon=null;
	}

	@Override
	public void onHide() {
		// Hiding the screen mid-play pauses the battle, so returning shows the pause screen
		// instead of resuming at once.
		if(state==PLAYING) {
			setState(PAUSED);
			game.sound.stopPlayback();
		}
	}
	
	@Override
	public void setState(byte state) {
		this.state = state;
        // Drops keys held before the switch, so the key that caused it does not also act in the
        // new state.
        clearKeys();
		//声音
		if(state==PLAYING) {
			if(GameUtil.soundOn) game.sound.play(true);
		}else {
			game.sound.stopPlayback();
		}
		switch(state) {
			// GAME_OVER loads no image, so drawGameOver shows the image loaded here when the
			// chapter began.
			case CHAPTER_TITLE://准备失败过程logo
				timer = 10;
				resultImage = GameUtil.loadImage("/gameover.png");
				break;
			case WIN:	//准备任务完成logo
				timer = 10;
				//胜利logo
				resultImage = GameUtil.loadImage("/win.png");
				break;
			case GAME_OVER:
				timer = 10;
				break;
		}
	}
	
	/**
	 * Re-enters this screen through the game so isReady runs again and reloads stage sprites and
	 * backdrop for the new state.
	 */
	public void newState(byte newState) {
		restartRequested = true;
		game.setScreen(this,newState);
	}

	/**
	 * handleInput returning true means quit or pause already happened, so nothing is updated or
	 * drawn; updatePlayerState returning true means the screen changed, so drawing is skipped.
	 */
	private void updatePlay(Graphics g) {
		if(!handleInput()) {
			updateShots();
			updateWave();
			if(!updatePlayerState()) {
				updateItems();
				game.drawScrolling(g,backgroundImages);
				drawItems(g);
				drawEnemies(g);
				drawPlayer(g);
				drawShots(g);
				drawHud(g);
			}
		}
	}
	
	/**
	 * Each point keeps 40 px from the screen centre lines and 30 to 50 px from the edges. At
	 * 240x320, point 0 falls in x 30..80, y 50..120. The bounds are only ordered when the width is
	 * at least 140 and the height at least 180.
	 */
	private void setExplosionPoints() {
        int halfWidth=GameUtil.screenWidth>>1;//区域划分点
        int halfHeight=GameUtil.screenHeight>>1;//区域划分点
        explosionPoints[0][0]=GameUtil.randomRange(30,halfWidth-40);
        explosionPoints[0][1]=GameUtil.randomRange(50,halfHeight-40);
        explosionPoints[1][0]=GameUtil.randomRange(halfWidth+40,GameUtil.screenWidth-30);
        explosionPoints[1][1]=GameUtil.randomRange(50,halfHeight-40);
        explosionPoints[2][0]=GameUtil.randomRange(30,halfWidth-40);
        explosionPoints[2][1]=GameUtil.randomRange(halfHeight+40,GameUtil.screenHeight-40);
        explosionPoints[3][0]=GameUtil.randomRange(halfWidth+40,GameUtil.screenWidth-30);
        explosionPoints[3][1]=GameUtil.randomRange(halfHeight+40,GameUtil.screenHeight-40);
	}
	
	@Override
	public void onLeave() {
		// Frees the backdrop and all five stage enemy sheets (slots 11 to 15); loadStageEnemy
		// reloads one of them on the next entry.
		backgroundImages = null;
		game.enemySprites[11] = null;
		game.enemySprites[12] = null;
		game.enemySprites[13] = null;
		game.enemySprites[14] = null;
		game.enemySprites[15] = null;
	}
	
	/**
	 * Level n uses slot 11+n; levels outside 0..4 leave all five slots null.
	 */
	private void loadStageEnemy() {
		game.enemySprites[11] = null;
		game.enemySprites[12] = null;
		game.enemySprites[13] = null;
		game.enemySprites[14] = null;
		game.enemySprites[15] = null;
		switch(GameUtil.level) {
			case 0:game.enemySprites[11] = new Sprite2("/enemy11.png",2,24,31);break;
			case 1:game.enemySprites[12] = new Sprite2("/enemy12.png",2,30,28);break;
			case 2:game.enemySprites[13] = new Sprite2("/enemy13.png",2,23,27);break;
			case 3:game.enemySprites[14] = new Sprite2("/enemy14.png",2,38,30);break;
			case 4:game.enemySprites[15] = new Sprite2("/enemy15.png",2,31,38);break;
		}
	}
	/**
	 * Each burst's frame is shifted by its index, so the bursts play out of phase. With frameIndex
	 * 3 and four offsets, the frames are 3, 4, 0, 1.
	 */
	private void drawBursts(Graphics g,int[][] offsets,int frameIndex, int cx,int cy) {
		for(int i=0;i<offsets.length;i++) {
			burstSprite.drawFrame((frameIndex+i)%5,g,cx+offsets[i][0],cy+offsets[i][1]);
		}
	}
	
	/**
	 * GameUtil.units is sparse; GameUtil.unitCount must equal its non-null entries, because the
	 * scan stops once that many live ones are seen. Here teamCount (the field) is the number of
	 * rows of the current wave, not live units.
	 */
	public void updateWave() {
		// Updates every live unit, removes units whose state became 0, and advances to the next
		// wave when that removal empties the field; then it runs the per-team spawn timers.
		byte count;
		count = 0;
		for(int i=0;i<GameUtil.units.length;i++) {
			if(GameUtil.units[i]!=null) {
				GameUtil.units[i].update();
				if(GameUtil.units[i].state==0) {
					GameUtil.units[i] = null;
					GameUtil.unitCount--;
					// waveIndex can reach waves.length here; no wave is initialised then, and that
					// equality starts the end-of-chapter countdown below.
					if(GameUtil.unitCount==0&&!spawning) {//当前波次的单位全部被销毁，且没有新单位需要产生
						waveIndex++;
						if(waveIndex < GameUtil.waves.length) {
							//如果还有其它波次，初始化下一波数据
							initWave(waveIndex);
						}
					}
				}else {
					count++;
				}
			}
			// unitCount has already been reduced for removed units, so the scan stops as soon as
			// every remaining live unit has been seen.
			if(count>=GameUtil.unitCount)break;
		}
		if(spawning) {
			if (spawnDelay == 0) {
				// Row 0 of a wave holds the start delay; rows 1.. are teams: [0] flight path,
				// [1] how many, [2] unit type, optional [3] initial delay in tens
				// of frames.
				for(int i = 1;i<teamCount;i++) {//定时产生敌机，本波逐个队伍
					// teamStates[i] = {frames until next spawn, reload interval, spawned so far}.
					// A team that reached its quota stays at 0 and spawns nothing more.
					if(teamStates[i][0]==0) {	//某队伍可以产生(该队伍可以生产了，间隔时间到0）(teamStates[][2]代表生产了几个）
						// Each spawn reloads the team counter, which then needs that many frames
						// to count down plus one more to spawn. With a reload of 20, a team of 3
						// spawns on frames 0, 21 and 42 after the wave delay.
						if(teamStates[i][2]<GameUtil.waves[waveIndex][i][1]) {
							//重置该队产兵间隔计数器；teamStates[][1]是由pickStep决定的可调间隔
							teamStates[i][0] = teamStates[i][1];
							teamStates[i][2]++;
							spawnedCount++;
							GameUtil.spawnUnit(GameUtil.waves[waveIndex][i][0], GameUtil.waves[waveIndex][i][2]);
						}
					}else {
						teamStates[i][0]--;
					}
				}
				// totalUnits is the sum of all team quotas, so this trips on the frame the last
				// team reaches its quota.
				if(spawnedCount>=totalUnits) {
					spawning=false;
				}
			}else {
				spawnDelay--;
			}
		}
		// With countdown 15 from resetLevel, the player, if still in control (state 4), switches
		// to the fly-off state 15 frames after the last wave is cleared.
		if(waveIndex==GameUtil.waves.length) {
			if(countdown == 0) {
				if(GameUtil.player.state==4){
					GameUtil.player.state = 5;
				}
			}else {
				countdown--;
			}
		}
	}
	
	/**
	 * Counts every non-null unit, dying ones included, since removal only happens in updateWave.
	 * Sprite sheets are indexed by unit type.
	 */
	public void drawEnemies(Graphics g) {
		byte count;
		count = 0;
		for(int i=0;i<GameUtil.units.length;i++) {
			if(GameUtil.units[i]!=null) {
				// State 6 is the death animation, drawn in place of the unit until drawDeath sets
				// state 0.
				if(GameUtil.units[i].state==6) {
					drawDeath(g,GameUtil.units[i]);
				}else {
					GameUtil.units[i].paint(g,(game.enemySprites[GameUtil.units[i].type]));
					// blinkTimer here counts down a hit flash; drawHitFlash consumes one per frame.
					if(GameUtil.units[i].blinkTimer>0) {
						drawHitFlash(g,GameUtil.units[i]);
					}
				}
				count++;
			}
			if(count>=GameUtil.unitCount)break;
		}
	}
	/***
	 * 处理输入与各种快捷键功能，在一场游戏中
	 * @return Return true if something needs to stop the frame.
	 */
	public boolean handleInput() {
		// game.keyState is a bit set of pressed keys; zero means there is nothing to handle this
		// frame.
		if(game.keyState==0) return false;
			// Quit returns to the menu with entry 1 selected and stops the music.
			if(consumeAnyKey(game.quitKeys)) {
				game.setScreen(game.menuScreen,MainMenuScreen.STATE_MENU);
				game.menuScreen.menuIndex = 1;
				game.sound.stopPlayback();
				return true;
			}
			if(consumeAnyKey(game.pauseKeys)) {
				setState(PAUSED);
				return true;
			}
			// Bomb and form keys only work while the player is under control (state 4), not while
			// flying in, out or dead.
			if(GameUtil.player.state==4) {
				/*
				 * 按键且炸弹未生效并且还有炸弹时引爆炸弹
				 * */
				if(consumeKey(ScrollCanvas.BIT_NUM9)&&GameUtil.bombTime==0) {
					if(GameUtil.bombStock>0) {
						GameUtil.bombTime = 10;
						setExplosionPoints();
						GameUtil.bombStock--;
					}
				}
				// Form 0 switches to 3 and form 1 to 2; forms 2 and 3 ignore the key. Forms above
				// 1 do not fire and share fighter sheet 2.
				if(consumeKey(ScrollCanvas.BIT_NUM5)) {
					if(GameUtil.playerForm==0) {
						GameUtil.playerForm=3;
						GameUtil.transformFrame=3;
					}
					else if(GameUtil.playerForm==1) {
						GameUtil.playerForm=2;
						GameUtil.transformFrame=0;
					}
					GameUtil.player.selectFrame();
				}
			}
			return false;
	}
	
	/**
	 * Called once per bomb frame, so each of the 10 frames hits every unit in state 1 for 5 and
	 * wipes all enemy shots.
	 */
	public void detonateBomb() {
		// Decrementing first means a bomb started at 10 runs for exactly 10 calls. Shot removal
		// resets enemyShotCount afterwards, so the scan can stop once the old count is reached.
		GameUtil.bombTime--;
		byte countt;//keep track of non-null
		countt = 0;
		for(int i=0;i<GameUtil.units.length;i++) {
			if(GameUtil.units[i]!=null) {
				if(GameUtil.units[i].state==1) {
					GameUtil.hurtUnit(GameUtil.units[i],(byte)5);
				}
				countt++;
			}
			if(countt >= GameUtil.unitCount) break;
		}
		countt = 0;
		for(int i=0;i< GameUtil.enemyShots.length;i++) {
			if(GameUtil.enemyShots[i]!=null) {
				GameUtil.enemyShots[i] = null;
				countt++;
			}
			if(countt >= GameUtil.enemyShotCount) break;
		}
		GameUtil.enemyShotCount=0;
	}
	
	/**
	 * Advances the player's per-frame timers and state machine. It returns true only when the
	 * screen has left play, that is on game over, next chapter or win.
	 */
	public boolean updatePlayerState() {
		if(GameUtil.primaryCountdown>0)GameUtil.primaryCountdown--;
		if(GameUtil.secondaryCountdown>0)GameUtil.secondaryCountdown--;
		// The player's blinkTimer counts down; while it is odd the player is drawn from
		// fighterBlinkSprites.
		if(GameUtil.player.blinkTimer > 0)GameUtil.player.blinkTimer--;
		switch(GameUtil.player.state){
			case 0:
				// State 0 waits for respawnTimer. lives is the life count the HUD shows minus
				// one; when it reaches 0, the game-over screen is shown.
				GameUtil.respawnTimer--;
				if(GameUtil.respawnTimer==0) {
					GameUtil.lives--;
					if(GameUtil.lives==0) {
						setState(GAME_OVER);
						return true;
					}
					GameUtil.player = null;
					// A fresh player object replaces the dead one.
					GameUtil.player = new Enemy2(-20,80);
					return false;
				}
				break;
			// Vertical moves get the velocityX bonus only in form 1 and horizontal moves only in form
			// 0. Limits in pixels: y above 35, y below worldHeight/128 − 25, x above 10.
			case 4:GameUtil.animFrame = 0;//重置播放控制(默认为静物）
				if(isKeyDown(ScrollCanvas.BIT_UP)) {
				    if(GameUtil.player.y > 4480) GameUtil.player.y -= GameUtil.playerStep+(GameUtil.playerForm==1?GameUtil.player.velocityX:0);
				    GameUtil.animFrame=1;
				}else if(isKeyDown(ScrollCanvas.BIT_DOWN)) {
				    if(GameUtil.player.y < GameUtil.worldHeight-3200) GameUtil.player.y += GameUtil.playerStep+(GameUtil.playerForm==1?GameUtil.player.velocityX:0);
				    GameUtil.animFrame=2;
				}
				if(isKeyDown(ScrollCanvas.BIT_LEFT)) {
				    if(GameUtil.player.x > 1280) GameUtil.player.x -= GameUtil.playerStep+(GameUtil.playerForm==0?GameUtil.player.velocityX:0);
				}else if(isKeyDown(ScrollCanvas.BIT_RIGHT)) {
				    if(GameUtil.player.x < GameUtil.worldWidth-1280) GameUtil.player.x += GameUtil.playerStep+(GameUtil.playerForm==0?GameUtil.player.velocityX:0);
				}
				// Each countdown is reduced at the top of every frame, so a reload of 6 fires
				// every 6th frame.
				if(GameUtil.playerForm<2) {
					if(GameUtil.primaryCountdown<=0){
						GameUtil.player.fireAttack(0);
						GameUtil.primaryCountdown=GameUtil.primaryReload;
					}
					if(GameUtil.secondaryCountdown<=0){
						GameUtil.player.fireAttack(1);
						// The row attack reloads from secondaryReload.
						GameUtil.secondaryCountdown=GameUtil.secondaryReload;
					}
				}
				// Returning here skips nothing else, because the state 4 case ends right after it.
				if(GameUtil.bombTime>0) {detonateBomb();return false;}
				break;
			// State 5 moves the player right at 5 px per frame, either flying in at the start of a
			// chapter or flying off after it. A running bomb only counts down and hits nothing.
			case 5:
				if(GameUtil.bombTime>0)GameUtil.bombTime--;
				if(GameUtil.playerAlive)GameUtil.playerAlive=false;
				GameUtil.player.x+=640;
				// A zero countdown means the fly-off: once x passes 20 px beyond the world's right
				// edge, the chapter ends, moving on to the next chapter or, after the last level,
				// to the win screen.
				if(countdown==0) {
					if(GameUtil.player.x > GameUtil.worldWidth + 2560) {
						GameUtil.level++;
						if(GameUtil.level < GameUtil.levelCount) {
							newState(CHAPTER_TITLE);//下一关
						}else {
							newState(WIN);//胜利了
						}
						return true;
					}
					return false;
				}
				// Fly-in: from resetLevel's −20 px, it takes 17 frames to pass 60 px and hand
				// control to the player.
				if(GameUtil.player.x > 7680) {
					GameUtil.player.state = 4;
				}
				return false;
			// State 6 is the death animation; drawDeath advances it and sets state 0 when done.
			case 6:
				return false;
		}
		return false;
	}
	
	public void drawShots(Graphics g) {
		// Full-screen clip so earlier drawing does not cut off shots.
		g.setClip(0,0,GameUtil.screenWidth,GameUtil.screenHeight);
		int countt = 0;
		for(int i=0;i< GameUtil.playerShots.length;i++) {
			if(GameUtil.playerShots[i] != null) {
				GameUtil.playerShots[i].drawLayers(g,game.shotSprites[GameUtil.playerShots[i].type]);
				countt++;
			}
			if(countt >= GameUtil.playerShotCount) break;
		}
		countt = 0;//track non-null
		for(int i=0;i< GameUtil.enemyShots.length;i++) {
			if(GameUtil.enemyShots[i]!=null) {
				GameUtil.enemyShots[i].drawLayers(g,game.shotSprites[GameUtil.enemyShots[i].type]);
				countt++;
			}
			if(countt >= GameUtil.enemyShotCount) break;
		}
	}
	
	/**
	 * Item sprites are indexed by item type; the scan stops after itemCount live items.
	 */
	public void drawItems(Graphics g) {
		byte count = 0;//keep track of non empty
		for(int i=0;i< GameUtil.items.length;i++) {
			if(GameUtil.items[i] != null) {
				GameUtil.items[i].paint(g,game.itemSprites[GameUtil.items[i].type]);
				count++;
			}
			if(count>=GameUtil.itemCount)break;
		}
	}
	
	/**
	 * Same sparse scan as updateWave: only survivors are counted, against a counter already
	 * reduced for removed items.
	 */
	public void updateItems() {
		byte count;
		count = 0;
		for(int i=0;i< GameUtil.items.length;i++) {
			if(GameUtil.items[i]!=null) {
				GameUtil.items[i].update();//update x,y
				if(GameUtil.items[i].state==0) {//如果消亡了
					GameUtil.items[i]=null;
						GameUtil.itemCount--;//counter-1
				}else {
					count++;
				}
			}
			if(count>=GameUtil.itemCount)break;
		}
	}
	
	/**
	 * Types 11 to 15 (stage enemies) stay drawn under four out-of-phase bursts for 50 frames; any
	 * other actor, the player included, plays the burst sheet once and ends after frameCount
	 * frames.
	 */
	public void drawDeath(Graphics g,Enemy2 actor) {
		switch(actor.type) {
		case 11:
		case 12:actor.paint(g ,game.enemySprites[actor.type]);
		drawBursts(g,new int[][] {{-12,12},{-15,-9},{13,11},{14,-10}},actor.deathFrame,actor.x>>7,actor.y>>7);
		
		actor.deathFrame++;
		if(actor.deathFrame==50) actor.state=0;
		break;
		case 13:
		case 14:
		case 15:actor.paint(g,game.enemySprites[actor.type]);
		drawBursts(g,new int[][] {{-12,12},{-15,-9},{13,11},{14,-10}},actor.deathFrame,actor.x>>7,actor.y>>7);
		actor.deathFrame++;
		if(actor.deathFrame==50) actor.state=0;
		break;
		default:burstSprite.drawFrame(actor.deathFrame,g,actor.x >> 7,actor.y >> 7);
		actor.deathFrame++;
		if(actor.deathFrame==burstSprite.frameCount) actor.state=0;
		break;
		}
		
		
	}

	/**
	 * blinkTimer 3 shows hurt frame 0, and 1 shows frame 2.
	 */
	public void drawHitFlash(Graphics g,Enemy2 actor){
		// blinkTimer 3..1 gives hurt frames 0..2; it must stay at most 3 or the frame index goes
		// negative.
		hurtSprite.drawFrame(3-actor.blinkTimer,g,actor.x>>7,actor.y>>7);
		actor.blinkTimer--;
	}
	
	/**
	 * With hp 20 the green bar is 60 px from x 26; if hpTrail is 75, a red 15 px tail is drawn and
	 * shrinks by 1 each frame. The score is drawn twice, one pixel apart, to give it a red shadow.
	 */
	public void drawHud(Graphics g) {
		// Green bar is current HP at 3 px per point. The red part is hpTrail, trailing behind it by
		// 1 px per frame after damage.
		int hpWidth=GameUtil.player.hp*3;
		g.setClip(0,0,GameUtil.screenWidth,GameUtil.screenHeight);
		g.setColor(0x00FF00);
		g.fillRect(26,2,hpWidth,6);
		g.setColor(0xff0000);
		g.drawString(GameUtil.score+"",GameUtil.screenWidth-10,4,Graphics.RIGHT|Graphics.TOP);
		g.setColor(0xffff00);
		g.drawString(GameUtil.score+"",GameUtil.screenWidth-11,4,Graphics.RIGHT|Graphics.TOP);
		if(GameUtil.hpTrail>hpWidth) {
			g.setColor(0xff0000);
			g.fillRect(hpWidth+26,2,GameUtil.hpTrail-hpWidth,6);
			GameUtil.hpTrail--;
		}
		// The break after index 6 caps the icons at 7, spaced 23 px apart.
		for(int i=0;i<GameUtil.bombStock;i++) {
			g.drawImage(this.bombIcon,5+i*23,GameUtil.screenHeight-3,Graphics.LEFT|Graphics.BOTTOM);
			if(i>=6) break;
		}
		g.drawImage(this.hpFrame,0,0,Graphics.LEFT|Graphics.TOP);
		g.setColor(0x00FF00);
		// lives is shown minus one, and never below zero.
		g.drawString((GameUtil.lives > 0 ? (GameUtil.lives-1) : 0)+"",11,5,Graphics.LEFT|Graphics.TOP);
	}
	
	public void drawPlayer(Graphics g) {
		// Bomb blasts are drawn at the four quadrant points and the screen centre, cycling 5
		// frames on bombTime, before the player.
		if(GameUtil.bombTime>0) {
			for(int i=0;i< explosionPoints.length;i++) {
				bombSprite.drawFrame((GameUtil.bombTime)%5,g,explosionPoints[i][0],explosionPoints[i][1]);
			}
			bombSprite.drawFrame((GameUtil.bombTime)%5,g,GameUtil.screenWidth>>1,GameUtil.screenHeight>>1);
		}
		if(GameUtil.player.state==0)return;
		// While blinkTimer is nonzero, even values use the normal sheet and odd values use the
		// blink sheet; the death animation only plays once blinking has ended.
		if(GameUtil.player.blinkTimer==0) {
			if(GameUtil.player.state==6) {
				drawDeath(g, GameUtil.player);
			}else {
				GameUtil.player.paint(g, game.fighterSprites[GameUtil.playerForm > 1 ? 2 : GameUtil.playerForm]);
			}
		}else if(GameUtil.player.blinkTimer%2==0){
			GameUtil.player.paint(g, game.fighterSprites[GameUtil.playerForm > 1 ? 2 : GameUtil.playerForm]);
		}else {
			GameUtil.player.paint(g, game.fighterBlinkSprites[GameUtil.playerForm > 1 ? 2 : GameUtil.playerForm]);
		}
	}
	
	@Override
	public void render(Graphics g) {
		switch(state) {
			case PLAYING:updatePlay(g);break;
			case PAUSED:drawPause(g);break;
			case GAME_OVER:drawGameOver(g);break;
			case CHAPTER_TITLE:drawChapterTitle(g);break;
			case WIN:drawResultScreen(g);break;
		}
	}
	
	/**
	 * The full screen is painted only on the first frame (timer 10); later frames only count down,
	 * and timer 1 adds the continue prompt. Beating the fifth ranking score leads to name entry,
	 * otherwise to the main menu.
	 */
	private void drawResultScreen(Graphics g) {
		if(timer==10) {
			g.setColor(0x000000);
			g.fillRect(0,0,GameUtil.screenWidth,GameUtil.screenHeight);
			g.drawImage(resultImage, GameUtil.screenWidth>>1, 20,Graphics.HCENTER | Graphics.TOP);
			if (GameUtil.score > this.game.rankScores[4]) {
				g.setColor(0x00ff00);
				g.drawString("您的成绩进入了排行榜", GameUtil.screenWidth>>1, 160, Graphics.HCENTER | Graphics.TOP);
			}else {
				g.setColor(0xffff00);
				g.drawString("您的成绩未能进入排行榜", GameUtil.screenWidth>>1, 160, Graphics.HCENTER | Graphics.TOP);
			}
		}
		if(timer>0) {
			timer--;
		}
		if(timer==0&&game.keyState!=0) {
			game.started=false;
			GameUtil.level=0;
			if (GameUtil.score > this.game.rankScores[4]) {
				game.setScreen(game.menuScreen, MainMenuScreen.STATE_NAME_ENTRY);
			}else {
				game.setScreen(game.menuScreen,MainMenuScreen.STATE_MENU);
			}
			game.menuScreen.menuIndex=0;
			timer=10;
		}else if(timer==1){
			g.setColor(0xff0000);
			g.drawString("按任意键继续",GameUtil.screenWidth>>1,180,Graphics.HCENTER|Graphics.TOP);
		}
	}
	
	/**
	 * The title shows for 10 frames. resetLevel runs before setState so the world is ready for the
	 * first play frame.
	 */
	private void drawChapterTitle(Graphics g) {
		
		game.drawScrolling(g, backgroundImages);
		g.setFont(game.largeFont);
		GameUtil.drawOutlinedString("第" + (GameUtil.level + 1) + "章", GameUtil.screenWidth>>1, GameUtil.screenHeight>>1, g, 0xffffff, 0x000000, Graphics.HCENTER | Graphics.TOP);
		if (--timer <= 0) {
			resetLevel();
			setState(PLAYING);
			timer=10;
		}
	}
	
	/**
	 * Unlike the win screen, this redraws every frame; once timer hits 0 it shows the prompt and
	 * waits for any key, with the same ranking check.
	 */
	private void drawGameOver(Graphics g) {
		game.drawScrolling(g,backgroundImages);
		g.drawImage(resultImage,GameUtil.screenWidth>>1,60,Graphics.HCENTER|Graphics.TOP);
		if (GameUtil.score > this.game.rankScores[4]) {
			g.setColor(0x00ff00);
			g.drawString("您的成绩进入了排行榜", GameUtil.screenWidth>>1,150,Graphics.HCENTER|Graphics.TOP);
		}else {
			g.setColor(0xffff00);
			g.drawString("您的成绩未能进入排行榜",GameUtil.screenWidth>>1,150,Graphics.HCENTER|Graphics.TOP);
		}
		if(timer>0) {
			timer--;
		}else {
			g.setColor(0xff0000);
			g.drawString("按任意键继续",GameUtil.screenWidth>>1,170,Graphics.HCENTER|Graphics.TOP);
			if(game.keyState!=0) {
				game.started=false;
				GameUtil.level=0;
				if (GameUtil.score > this.game.rankScores[4]) {
					game.setScreen(game.menuScreen, MainMenuScreen.STATE_NAME_ENTRY);
				}else {
					game.setScreen(game.menuScreen,MainMenuScreen.STATE_MENU);
				}
				game.menuScreen.menuIndex=0;
				timer=10;
			}
		}
	}
	
	/**
	 * Places the player at −20 px x, 80 px y in fly-in state 5 with 40 frames of blinking, and
	 * zeroes every counter together with its array so the count invariants hold.
	 */
	private void resetLevel() {
		GameUtil.player.blinkTimer=40;
		GameUtil.animFrame = 0;
		GameUtil.player.x = -2560;
		GameUtil.player.y = 10240;
		GameUtil.playerAlive = false;
		GameUtil.itemCount=0;
		GameUtil.unitCount=0;
		GameUtil.enemyShotCount=0;
		GameUtil.playerShotCount=0;
		waveIndex=0;
		countdown=15;
		GameUtil.player.state = 5;
		GameUtil.bombTime=0;
		
		for(int i=0;i< GameUtil.units.length;i++) {
			GameUtil.units[i]=null;
		}
		for(int i=0;i< GameUtil.enemyShots.length;i++) {
			GameUtil.enemyShots[i]=null;
		}
		for(int i=0;i< GameUtil.playerShots.length;i++) {
			GameUtil.playerShots[i]=null;
		}
		for(int i=0;i< GameUtil.items.length;i++) {
			GameUtil.items[i]=null;
		}
		// teamStates needs as many rows as the widest wave, so it is sized after the level data is
		// loaded.
		GameUtil.waves = GameUtil.getLevelData(GameUtil.level);
		byte maxID = 0;
		for(int i=0;i< GameUtil.waves.length;i++) {
			// teamStates gets as many rows as the largest wave, so every team index of any wave
			// fits. The byte cast limits this to 127 rows.
			if(GameUtil.waves[i].length> maxID)maxID = (byte) GameUtil.waves[i].length;
		}
		teamStates = new byte[maxID][3];
		GameUtil.logMessage("关卡: "+GameUtil.level+"  最大的队伍ID:"+maxID);
		initWave(waveIndex);
	}
	
	/**
	 * For wave {{30},{1,3,11},{2,2,12,5}}: spawnDelay is 30 and totalUnits is 5; team 1 can spawn
	 * at once, and team 2 waits 50 frames. Initial delays above 12 and quota sums above 127 wrap
	 * when cast to byte.
	 */
	private void initWave(byte key) {
		spawning=true;
		spawnedCount=0;
		teamCount=(byte) GameUtil.waves[key].length;
		totalUnits=0;
		for(int i=1;i < teamCount;i++) {
			totalUnits += GameUtil.waves[key][i][1];
		}
		spawnDelay=(short) GameUtil.waves[key][0][0];
		for(int i=1;i<teamCount;i++) {
			if(GameUtil.waves[key][i].length==4) {
				teamStates[i][0] = (byte) (GameUtil.waves[key][i][3] * 10);
			}else {
				teamStates[i][0] = 0;
			}
			teamStates[i][1] = GameUtil.pickStep(GameUtil.waves[key][i][2], GameUtil.waves[key][i][0]);
			teamStates[i][2] = 0;
		}
	}
	
	/**
	 * Keys are cleared every frame so a held key acts once. The bar and label are drawn over the
	 * last play frame.
	 */
	private void drawPause(Graphics g){
		// Soft-left quits to the menu and soft-right resumes. "暂停中" blinks on even ticks.
		if(isKeyDown(ScrollCanvas.BIT_SOFT_LEFT)) {
			game.setScreen(game.menuScreen,MainMenuScreen.STATE_MENU);
			game.menuScreen.menuIndex=1;
		}else if(isKeyDown(ScrollCanvas.BIT_SOFT_RIGHT)) {
			setState(PLAYING);
		}
		clearKeys();
		g.setColor(0xbbbbbb);
		g.fillRect(0,GameUtil.screenHeight-22,GameUtil.screenWidth,22);
		g.setColor(0xffffff);
		g.fillRect(0,GameUtil.screenHeight-23,GameUtil.screenWidth,1);
		g.setColor(0x000000);
		g.drawString("退出",0,GameUtil.screenHeight-4,Graphics.BOTTOM|Graphics.LEFT);
		g.drawString("继续",GameUtil.screenWidth,GameUtil.screenHeight-4,Graphics.BOTTOM|Graphics.RIGHT);
		g.fillRect((GameUtil.screenWidth >>1)-40,60,80,25);
		g.setColor(0xffffff);
		if (GameUtil.tick % 2 == 0) {
			g.drawString("暂停中", GameUtil.screenWidth>>1,66,Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	/**
	 * Player and enemy shots use the same update-and-remove scan as units, each against its own
	 * counter.
	 */
	public void updateShots() {
		byte count;
		count = 0;
		for(int i=0;i< GameUtil.playerShots.length;i++) {
			if(GameUtil.playerShots[i]!=null) {
				GameUtil.playerShots[i].update();
				if(GameUtil.playerShots[i].state==0) {
					GameUtil.playerShots[i] = null;
					GameUtil.playerShotCount--;
				}else {
					count++;
				}
			}
			if(count >= GameUtil.playerShotCount) break;
		}
		count = 0;
		for(int i=0;i< GameUtil.enemyShots.length;i++) {
			if(GameUtil.enemyShots[i]!=null) {
				GameUtil.enemyShots[i].update();
				if(GameUtil.enemyShots[i].state==0) {
					GameUtil.enemyShots[i] = null;
					GameUtil.enemyShotCount--;
				}else {
					count++;
				}
			}
			if(count >= GameUtil.enemyShotCount) break;
		}
	}
	
}
