import javax.microedition.lcdui.Graphics;

/*
 * 일반 적 : 플레이어 위치쪽으로....
 */
public class Enemy extends Sprite {
	public static final byte TYPE_A = 3;
	public static final byte TYPE_B = 2;
	public static final byte TYPE_C = 1;
	public static final byte TYPE_D = 1;
	public static final byte TYPE_E = 2;
	public static final byte TYPE_F = 5;
	public static final byte TYPE_G = 4;
	public static final byte TYPE_H = 0;
	
	public int[] aiData;
	
	public boolean playerOwned;
	
	// cons 적의 Type을 구분해서 스폰해 주고, 기본 velocity를 부여함.
	public Enemy(int x, int y, byte type, byte level, int speed, int direct, boolean playerOwned) {
		// Positions carry 7 fractional bits, so x >> 7 gives pixels.
		this.x = x;
		this.y = y;
		aiData = null;
		this.playerOwned = playerOwned;
		
		this.state = 1;	// alive
		
		// The level is the damage passed to hurtUnit and damagePlayer.
		this.damage = level;
		this.type = type;
		// scale, + speed and dir
		switch (type) {
		case 0 :
			// Half extents use the same 1/128 scale, so 640 is 5 pixels each way.
			halfWidth = 640; halfHeight = 640;
			setVelocity(direct, speed);
			break;
		case 1 :
			halfWidth = 1024; halfHeight = 1152;
			setVelocity(direct, speed);
			break;
		case 2 :
			halfWidth = 896; halfHeight = 1536;
			setVelocity(direct, speed);
			break;
		case 3 :
		case 4 :
			halfWidth = 1280; halfHeight = 256;
			// Types 3, 4 and 5 get a random speed offset between -200 and 200.
			setVelocity(direct, speed + GameUtil.randomRange(-200, 200));
			break;
		case 5 :
			halfWidth = 512; halfHeight = 256;
			setVelocity(direct, speed + GameUtil.randomRange(-200, 200));
			break;
		case 6 :
		case 7 :
		case 8 :
		case 10 :
			halfWidth = 512; halfHeight = 512;
			setVelocity(direct, speed);
			break;
		case 9 :
			halfWidth = 384; halfHeight = 384;
			setVelocity(direct, speed);
			break;
		case 11 :
			halfWidth = 1280; halfHeight = 256;
			setVelocity(direct, speed);
			break;
		case 12 :
			halfWidth = 640; halfHeight = 256;
			setVelocity(direct, speed);
			break;
		case 13 :
			// The type 13 layout is [0] target unit index, [1] state (0 move, 1 attack, 2 release,
			// 3 idle, 4 wait), [2] tick counter and [3] speed.
			aiData = new int[4];
			aiData[0] = -1;	// target unit
			aiData[2] = 4;	// tick
			aiData[1] = 0;	// state
			aiData[3] = speed;	// velo
			chooseDirection(speed, 4);

			break;
		case 14 :
			// The type 14 layout is [1] and [2] tail position, [3] speed, [4] heading in degrees
			// and [5] homing countdown. [0] is the target index and starts at 0, not -1.
			aiData = new int[6];
			aiData[4] = direct;	// 방향
			aiData[3] = speed;	// velo
			setVelocity(direct, speed);
			aiData[1] = this.x;		// x 화살표 끝
			aiData[2] = this.y;		// y
			aiData[5] = 30;			// 발사 지연
			break;
		}
	}
	
	private void setVelocity(int direct, int speed) {
		// -1 aims at the player. Any other value is an angle in degrees for GameUtil.sin and GameUtil.cos,
		// and the product with speed is scaled down by 2^14.
		if (direct == -1) {			
			super.setVelocityToward(speed, GameUtil.player);
		} else {
			velocityX = (short)((GameUtil.sin(direct) * speed) >> 14); 
			velocityY = (short)((GameUtil.cos(direct) * speed) >> 14);
		}
	}
	
	private void chooseDirection(int speed, int ticks) {
		// This is the pixels covered over the given ticks: speed 512 over 4 ticks gives 4 * 4 =
		// 16.
		int distance = (speed >> 7) * ticks;
		int pixelX = x >> 7;
		int pixelY = y >> 7;
		int i = 0;
		
		byte[] choices = new byte[4];
		
		// 잠시 뒤의 위치가 끝인지 검사 - 왼쪽 or 오른쪽)
		if (pixelX + distance < GameUtil.screenWidth) {
			if (pixelY > distance) choices[i++] = 3;
			if (pixelY + distance < GameUtil.screenHeight) choices[i++] = 0;
		} else {
			if (pixelY > distance) choices[i++] = 2;
			if (pixelY + distance < GameUtil.screenHeight) choices[i++] = 1;
		}
		
		// At least one vertical check must pass, because with i still 0 the modulo throws
		// ArithmeticException.
		switch (choices[GameUtil.nextRandom() % i]) {
		case 0 : setVelocity(GameUtil.randomRange(0, 90), speed);
				break;
		case 1 : setVelocity(GameUtil.randomRange(90, 180), speed);
				break;
		case 2 : setVelocity(GameUtil.randomRange(180, 270), speed);
				break;
		case 3 : setVelocity(GameUtil.randomRange(270, 360), speed);
				break;
		}
	}
	
	@Override
	public void paint(Graphics g, Sprite2 sprite) {
		;
	}
	
	public void drawLayers(Graphics g, Sprite2[] spr) {
		
		switch(type) {
		case 13:
			switch (aiData[1]) {
			case 0 :	// move
				spr[3].draw(g, this.x >> 7, this.y >> 7);
				break;
			case 1 :	// attack
				int x = this.x >> 7;
				int y = this.y >> 7;
				int targetX, targetY;
				
				spr[0].draw(g, x, y);
				if (aiData[0] >= 0 && GameUtil.units[aiData[0]] != null) {
					targetX = GameUtil.units[aiData[0]].x >> 7;
					targetY = GameUtil.units[aiData[0]].y >> 7;
					
					// The beam grows more elaborate with each step of 10 in weaponLevel, and from
					// 30 on no beam is drawn.
					switch (GameUtil.weaponLevel / 10) {
					case 0 :
						GameUtil.drawThickLine(g, x, y, targetX, targetY, 255, 1);
						break;
					case 1 :
						GameUtil.drawJaggedLine(g, x, y, targetX, targetY, 65280);
						GameUtil.drawThickLine(g, x, y, targetX, targetY, 255, 1);
						break;
					case 2 :
						GameUtil.drawJaggedLine(g, x, y, targetX, targetY, 65280);
						GameUtil.drawThickLine(g, x, y, targetX, targetY, 255, 3);
						GameUtil.drawJaggedLine(g, x, y, targetX, targetY, 0xff5a00);
						break;
					}			
					
				}				
				break;
			case 2 :	// release
				// Release counts from 1 to 4, and the frame index stops at 3.
				spr[aiData[2] > 3 ? 3 : aiData[2]].draw(g, this.x >> 7, this.y >> 7);
				break;
			case 3 :	// idle		
				spr[0].draw(g, this.x >> 7, this.y >> 7);
				break;
			case 4 :	// wait
				// Wait counts down from 4 to 1, which gives frames 3 to 0.
				spr[aiData[2] - 1].draw(g, this.x >> 7, this.y >> 7);
				break;
			}
			break;
		case 14 :
			// Only remainders 0 to 2 set a colour, and other ticks reuse whatever colour g already
			// holds.
			switch (GameUtil.weaponLevel % 10) {
			case 0 : g.setColor(0x0000ff00); break;
			case 1 : g.setColor(0x00ffff00); break;
			case 2 : g.setColor(0x00ff0000); break;			
			}
			int x = this.x >> 7;
			int y = this.y >> 7;
			int targetX = aiData[1] >> 7;
			int targetY = aiData[2] >> 7;
			
			// Four offset lines form a coloured outline around the white head-to-tail line drawn
			// last.
			g.drawLine(x + 1, y, targetX, targetY);
			g.drawLine(x - 1, y, targetX, targetY);
			g.drawLine(x, y + 1, targetX, targetY);
			g.drawLine(x, y - 1, targetX, targetY);

			g.setColor(0xffffff);			
			g.drawLine(x, y, targetX, targetY);

			break;
		default : 
			spr[GameUtil.tick % spr.length].draw(g, this.x >> 7, this.y >> 7);
		}
	}
	
	public boolean collideWithPlayer() {
		// skip while the player is dead (0) or respawning (6)
		if (GameUtil.player.state == 0 || GameUtil.player.state == 6) return false;
		// Any contact deactivates this enemy, whether or not damage follows.
		if (collidesWith(GameUtil.player)) {
			// active off
			state = 0;
			
			if (GameUtil.player.blinkTimer == 0) 
				GameUtil.damagePlayer(damage);
			return true;
		}
		return false;
	}
	
	public void moveTowardTarget() {
		// Homing lasts while the countdown stays positive: starting from 30, the first 29 calls
		// steer and later calls fly straight on the last velocity.
		if (--aiData[5] <= 0) {
			x += velocityX;
			y += velocityY;
			return;
		}
		
		Enemy2 target = null;
		boolean find = true;
		
		// A target is kept only while its slot holds a unit in state 1. Otherwise findTarget picks
		// again, and with no target found the enemy drifts straight.
		if (aiData[0] == -1) {	// no target
			find = findTarget();
			if (!find) {
				x += velocityX;
				y += velocityY;
				return;
			} else target  = GameUtil.units[aiData[0]];
		} else {
			if (GameUtil.units[aiData[0]] != null && GameUtil.units[aiData[0]].state == 1) {

				target  = GameUtil.units[aiData[0]];
			}else {
				find = findTarget();
				
				if (!find) {
					x += velocityX;
					y += velocityY;
					return;
				} else target  = GameUtil.units[aiData[0]];
			}
			
		}
		
		// This compares one step straight ahead with a 10 degree turn to each side and keeps
		// whichever lands closest to the target.
		int[][] evalResult = new int[3][6]; //x, y, velo.x, velo.y, dist, angle
		
		// The straight candidate must be read before setVelocity below overwrites velocityX and
		// velocityY, and the chosen row restores them.
		evalResult[0][0] = x + velocityX;
		evalResult[0][1] = y + velocityY;
		evalResult[0][2] = velocityX;
		evalResult[0][3] = velocityY;
		evalResult[0][4] = distanceTo(evalResult[0][0], evalResult[0][1], target);
		evalResult[0][5] = 0;
		
		setVelocity(aiData[4] - 10, aiData[3]);
		
		evalResult[1][0] = x + velocityX;
		evalResult[1][1] = y + velocityY;
		evalResult[1][2] = velocityX;
		evalResult[1][3] = velocityY;
		evalResult[1][4] = distanceTo(evalResult[1][0], evalResult[1][1], target);
		evalResult[1][5] = -10;
		
		setVelocity(aiData[4] + 10, aiData[3]);	
		
		evalResult[2][0] = x + velocityX;
		evalResult[2][1] = y + velocityY;
		evalResult[2][2] = velocityX;
		evalResult[2][3] = velocityY;
		evalResult[2][4] = distanceTo(evalResult[2][0], evalResult[2][1], target);
		evalResult[2][5] = 10;
		
		// On a tie the -10 turn beats straight ahead, and the earlier pick beats the +10 turn.
		int bestIdx = evalResult[0][4] >= evalResult[1][4] ? 1 : 0;
		bestIdx = evalResult[bestIdx][4] <= evalResult[2][4] ? bestIdx : 2; 
		
		x = evalResult[bestIdx][0];
		y = evalResult[bestIdx][1];
		velocityX = (short)evalResult[bestIdx][2];
		velocityY = (short)evalResult[bestIdx][3];		
		// The heading accumulates in steps of 10 and is never wrapped into 0..360.
		aiData[4] += evalResult[bestIdx][5];
	}
	
	
	@Override
	public void update() {
		
		switch (type) {
		case 13 :
			// 0:move 1:attack 2:release 3:idle 4:wait
			
			switch (aiData[1]) {
			// Move travels for the ticks set in the constructor, which is 4, and then waits for 4.
			case 0 :	// move			
				x += velocityX;
				y += velocityY;
				if (--aiData[2] <= 0) {
					aiData[1] = 4;
					aiData[2] = 4;					
				}
				break;
			case 1 :	// attack
				// Attack hurts the target every tick for at most 3 ticks, and a missing or dead
				// target switches to release at once.
				if (GameUtil.units[aiData[0]] != null) {
					if (GameUtil.units[aiData[0]].state == 1) {
						GameUtil.hurtUnit(GameUtil.units[aiData[0]], damage);
					} else {
						aiData[1] = 2; aiData[2] = 0;	
					}
				} else {
					aiData[1] = 2; aiData[2] = 0;	
				}
				if (--aiData[2] <= 0) {
					aiData[1] = 2; aiData[2] = 0;
				}
				break;
			case 2 : // release				
				// Release removes the enemy on its fourth tick.
				if (++aiData[2] > 3) {
					state = 0;
				}
				break;				
			case 3 : // idle				
				// Idle tries findTarget on two ticks as the counter drops from 3 to 1, and then
				// releases.
				if (--aiData[2] > 0) {
					if (findTarget()) {
						aiData[1] = 1;	// attack
						aiData[2] = 3;	// lifetime
					} 					
				} else {
					aiData[1] = 2;	// release
					aiData[2] = 0;	// lifetime
				}
				break;				
			case 4 : // wait
				if (--aiData[2] <= 0) {
					if (findTarget()) {
						aiData[1] = 1;	// attack
						aiData[2] = 3;	// lifetime
					} else {
						aiData[1] = 3;	// idle
						aiData[2] = 3;	// lifetime
					} 
				}
				break;
			}
			break;
		case 14 :	// 화살형 적
			// The head position is saved before moving and becomes the tail that is drawn and
			// tested for hits, so units passed between frames are still struck.
			aiData[1] = x;
			aiData[2] = y;
			moveTowardTarget();
			findNearbyTarget();
			break;
			default:

			
			
			x += velocityX;
			y += velocityY;

			// The playerOwned flag makes the shot hit units instead of the player.
			if (playerOwned) {
				findNearbyTarget();
			} else
				collideWithPlayer();
		}
		
		
		// terminate check.
		if (isOffScreen()) state = 0;
	}
	
	public boolean findNearbyTarget() {
		byte count = 0;
		// count tallies the non-null slots, so the scan stops once GameUtil.unitCount of them have
		// been seen.
		for (int i = 0; i < GameUtil.units.length; i++) {
			if (GameUtil.units[i] != null) {
				if (GameUtil.units[i].state == 1) {
					if (type == 14) {
						// Arrows test head and tail as points inside the unit's half extents, and
						// their own size is ignored.
						if (Math.abs(x - GameUtil.units[i].x) < GameUtil.units[i].halfWidth &&
							Math.abs(y - GameUtil.units[i].y) < GameUtil.units[i].halfHeight) {
							GameUtil.hurtUnit(GameUtil.units[i], damage);
							state = 0;
							return true;			
						} else if (Math.abs(aiData[1] - GameUtil.units[i].x) < GameUtil.units[i].halfWidth &&
								Math.abs(aiData[2] - GameUtil.units[i].y) < GameUtil.units[i].halfHeight) {
								GameUtil.hurtUnit(GameUtil.units[i], damage);
								state = 0;
								return true;			
						}
					} else if (super.collidesWith(GameUtil.units[i])) {
						state = 0;
						GameUtil.hurtUnit(GameUtil.units[i], damage);
						return true;
					}
				}
				count++;
			}
			if (count >= GameUtil.unitCount) break;
		}
		return false;
	}
	
	public boolean findTarget() {
		if (aiData == null) return false;
		boolean cont = true;
		// A unit never targeted yet is taken at once; otherwise the least-targeted live unit wins.
		// timesTargeted counts how many picks a unit has had, which spreads the attacks.
		int min = 100000;
		
		// 타겟리스트가 최다 focus unit 없는애면 
		// 있는 보면서 최소 타겟팅 숫자 기억하면서 
		
		for (byte i = 0, count = 0; i < GameUtil.units.length; i++) {
			if (GameUtil.units[i] != null) {
				if (GameUtil.units[i].state == 1) {
					if (GameUtil.units[i].timesTargeted == 0) {	// 안 맞은
						aiData[0] = i;
						GameUtil.units[i].timesTargeted += 1;
						return true;
					} else {
						if (GameUtil.units[i].timesTargeted < min) {	//최소 타게팅한
							min = GameUtil.units[i].timesTargeted;
							aiData[0] = i;
							cont = false;
						}
					}
				}
				count++;
			}
			if (count >= GameUtil.unitCount) break;
		}
		// cont stays true only when no live unit was seen, and in that case aiData[0] is left
		// unchanged.
		if (cont) {
			return false;
		} else {
			GameUtil.units[aiData[0]].timesTargeted += 1;
			return true;
		}
	}
	
}
