/*
 * A Processing side-scroller. setup builds an 800x600 window, a tile Grid, a Player and a pool of
 * ten Bullets. The key handlers set flags in the shared keys array, and draw passes that array to
 * the player each frame. The player's input scrolls the grid's xScroll offset instead of changing
 * the player's x, so tiles and collision lookups shift under a player who holds a fixed screen
 * column.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class platformer extends PApplet{
	
	PImage back;
	/**
	 * Each slot is 1 while its key is held and 0 once released; the indexes follow the keycode
	 * table below.
	 */
	int[] keys;
	Bullet[] bullets;
	/**
	 * Pool slot for the next SHIFT press; it wraps from 9 back to 0.
	 */
	int curBullet;
	Player player;
	Grid grid;
	/**
	 * millis() at the last shot, used for the 500 ms cooldown.
	 */
	int lastTime;
	/*Keycodes:
	 * 00 - space
	 * 01 - up
	 * 02 - down
	 * 03 - right
	 * 04 - left
	 * 
	 */
	
	public void setup(){
		
		back = loadImage("back.png");
		size(800,600);
		// With 800x600 and 20 tiles per screen, each tile is 40x30 pixels, and the world spans 100
		// columns.
		grid = new Grid(width,height,100,100);
		player = new Player(300,100,grid);
		keys = new int[6];
		bullets = new Bullet[10];
		for(int i = 0; i < bullets.length; i++){
			bullets[i] = new Bullet(grid);
		}
		curBullet = 0;
		lastTime = millis();
		
	}
	public void keyPressed(){
		// 32 is the space character.
		if(key == 32){
			keys[0] = 1;
		}
		// Arrow keys, CONTROL and SHIFT arrive through keyCode only when key is CODED.
		if(key == CODED){
			if(keyCode == UP){
				keys[1] = 1;
			}
			else if(keyCode == DOWN){
				keys[2] = 1;
			}
			else if(keyCode == RIGHT){
				keys[3] = 1;
			}
			else if(keyCode == LEFT){
				keys[4] = 1;
			}
			else if(keyCode == CONTROL){
				keys[0] = 1;
			}
			else if(keyCode == SHIFT){
				// Fires only after more than 500 ms. For example, with lastTime 1000 the first
				// shot allowed is at 1501.
				if(lastTime+500 < millis()){
					bullets[curBullet].shoot((int)player.x,(int)player.y, player.facingRight,keys);
					lastTime = millis();
				}
				// Advances on every SHIFT press, whether or not a shot fired.
				if(curBullet == bullets.length - 1){
					curBullet = 0;
				}
				else{
					curBullet++;
				}
			}
		}
	}
	public void keyReleased(){
		if(key == 32){
			keys[0] = 0;
		}
		if(key == CODED){
			if(keyCode == UP){
				keys[1] = 0;
			}
			else if(keyCode == DOWN){
				keys[2] = 0;
			}
			else if(keyCode == RIGHT){
				keys[3] = 0;
			}
			else if(keyCode == LEFT){
				keys[4] = 0;
			}
			else if(keyCode == CONTROL){
				keys[0] = 0;
			}
		}
	}
	/**
	 * Physics runs inside player.render, so the fall and ground checks happen before this frame's
	 * input is applied.
	 */
	public void draw(){
		image(back,0,0);
		grid.render();
		player.render();
		player.input(keys);
		for(int i = 0; i < bullets.length; i++){
			bullets[i].render();
		}
		fill(0,255,0);
		fill(255);
	}
	/**
	 * A pooled projectile that stays idle until shoot sets it moving; render both moves and draws
	 * it.
	 */
	class Bullet{
		int VELOCITY;
		int x;
		int y;
		int direction;
		boolean shot = false;
		int SPEED;
		Grid gr;
		Bullet(Grid gr){
			this.gr = gr;
		}
		/**
		 * Returns without moving or drawing when the bullet is unfired, past grid column 10, off
		 * screen, or inside a tile.
		 */
		public void render(){
			if(!shot){
				return;
			}
			if(gr.getGridX(x) > 10){
				return;
			}
			else if(x > width || x < 0 || y < 0 || y > height){
				return;
			}
			else if(gr.hitWall(x,y)){
				return;
			}
			else if(direction == 1){
				y--;
			}
			else if(direction == 2){
				y++;
			}
			else if(direction == 3){
				x+=SPEED;
			}
			else{
				x-=SPEED;
			}
			fill(255,0,0);
			noStroke();
			ellipse(x,y,5,5);
			stroke(0);
			fill(255);
		}
		/**
		 * SPEED is 7 while either horizontal arrow is held, otherwise 4. Direction 3 or 4 selects
		 * render's right or left branch.
		 */
		public void shoot(int x,int y, boolean facingRight,int[] keys){
			this.x = x;
			this.y = y;
			if(keys[3] == 1){
				SPEED = 7;
			}
			else if(keys[4] == 1){
				SPEED = 7;
			}
			else{
				SPEED = 4;
			}
			if(facingRight){
				direction = 3;
			}
			else{
				direction = 4;
			}
			shot = true;
		}
	}
	class Grid{
		int WIDTH;
		int HEIGHT;
		PFont font;
		boolean[][] gridTiles;
		int hsplit;
		int vsplit;
		int gridX;
		int gridY;
		int xScroll;
		int yScroll;
		Grid(int width,int height, int gridX, int gridY){
			WIDTH = width;
			HEIGHT = height;
			// hsplit and vsplit are the tile size in pixels, so a screen always shows 20x20 tiles.
			hsplit = WIDTH/20;
			vsplit = HEIGHT/20;
			this.gridX = gridX;
			this.gridY = gridY;
			gridTiles = new boolean[this.gridX][this.gridY];
			gridTiles[5][17] = true;
			gridTiles[5][18] = true;
			gridTiles[8][14] = true;
			gridTiles[6][11] = true;
			gridTiles[8][8] = true;
			gridTiles[10][6] = true;
			gridTiles[11][3] = true;
			gridTiles[18][16] = true;
			gridTiles[18][17] = true;
			gridTiles[18][18] = true;
			// With width 800 this fills row 19 for columns 0 to 38, then column 19 is cleared to
			// leave a gap.
			for(int i = 0; i < hsplit-1; i++){
				gridTiles[i][19] = true;
			}
			gridTiles[19][19] = false;
			gridTiles[41][18] = true;
			gridTiles[41][19] = true;
			gridTiles[42][18] = true;
			gridTiles[42][19] = true;
			gridTiles[44][17] = true;
			gridTiles[45][17] = true;
			gridTiles[46][17] = true;
			gridTiles[47][17] = true;
			for(int i = 50; i < 70; i++){
				gridTiles[i][19] = true;
				gridTiles[i][18] = true;
			}
		}
		public void render(){
			yScroll = 0;
			fill(0,200,0);
			noStroke();
			for(int i = 0; i < gridX; i++){
				for(int j = 0; j < gridY; j++){
					if(gridTiles[i][j]){
						// Tiles are drawn shifted by xScroll, which is zero or negative after
						// scrolling right.
						rect(i*hsplit+xScroll,j*vsplit,hsplit,vsplit);
					}
				}
			}
			stroke(0);
			fill(255);
		}
		public void scrollRight(){
			xScroll -= 4;
		}
		public void scrollLeft(){
			xScroll += 4;
		}
		public boolean hitWall(int x, int y){
			// Points outside the screen never collide.
			if(x > WIDTH || x <= 0 || y> HEIGHT || y <= 0){
				return false;
			}
			else{
				// Subtracting xScroll undoes the drawing shift. For example, x=300 and
				// xScroll=-400 give (300+400)/40 = column 17.
				int tileX = x - xScroll;
				tileX /= hsplit;
				int tileY = y + yScroll;
				tileY /= vsplit;
				//we use tileX and tileY because these are already normalized, now we can compare it with the gridX and gridY var to
				//see if we are hitting anything
				if(tileX >= gridX){
					tileX = gridX-1;
				}
				if(tileX < 0){
					tileX = 0;
				}
				if(tileY >= gridY){
					tileY = gridY-1;
				}
				// tileY is nonnegative here because y is positive and yScroll stays 0.
				return gridTiles[tileX][tileY];
			}
		}
		public int getGridX(int x){//this function returns the grid coordinates of the x value you pass (normalized with screen scroll)
			if(x > WIDTH || x <= 0){
				return -1;
			}
			else{
				x += xScroll;
				// For example, x=300 with xScroll 0 gives 300/40 = 7.
				x /= hsplit;
				if(x >= gridX){
					x = gridX-1;
				}
				return x;
			}		
		}
		public int getRelX(int x){//this function returns the grid column of the x value you pass, regardless of scroll
			if(x > WIDTH || x <= 0){
				return -1;
			}
			else{
				x /= hsplit;
				if(x >= gridX){
					x = gridX-1;
				}
				return x;
			}		
		}
		public int getGridY(int y){//this function returns the grid coordinates of the y value you pass (normalized with screen scroll)
			if(y > HEIGHT || y <= 0){
				return -1;
			}
			else{
				y += yScroll;
				y /= vsplit;
				if(y >= gridY){
					y = gridY-1;
				}
				return y;
			}
		}
	}
	/**
	 * Falls under gravity, lands on tiles, and drives scrolling from the key flags.
	 */
	class Player{
		float x;
		float y;
		PFont font;
		float GRAVITY;
		float T_VELOCITY;
		float VELOCITY;
		boolean GROUNDED;
		boolean facingRight;
		Grid gr;
		Player(int x, int y,Grid gr){
			this.gr = gr;
			facingRight = true;
			this.x = x;
			this.y = y;
			// Added to VELOCITY each airborne frame until it reaches T_VELOCITY.
			GRAVITY = (float).3;
			T_VELOCITY = 15;
			font = createFont("arial",20);
			textFont(font);
			GROUNDED = false;
		}
		public void render(){
			//if roof
			if(gr.hitWall((int)x,(int)y-10)){
				// A tile 10 px above turns any upward motion into a slow fall.
				VELOCITY = 1;
			}
			//else if u hit the wall and ur grounded u need to be bost to where there isn't a wall
			else if((GROUNDED && gr.hitWall((int)x-5,(int)y) && (gr.hitWall((int)x+5,(int)y)))){
				y-=2;
			}
			if(!gr.hitWall((int)x, (int)y+5)){
				GROUNDED = false;
			}
			if(!gr.hitWall((int)x, (int)y+5) && !GROUNDED){//if there is no wall under you but you're not grounded yet..apply gravity
				if(VELOCITY < T_VELOCITY){//saturate velocity to terminal velocity
					VELOCITY += GRAVITY;
				}
				y+=VELOCITY;
				// Falling past y=1000 calls setup, which rebuilds the grid, player and bullets.
				if(y > 1000){
					setup();
				}
			}
			else if(gr.hitWall((int)x, (int)y+5)){//you are grounded on a wall
				if(VELOCITY != 0){
					VELOCITY = 0;
				}
				GROUNDED = true;
			}
			ellipse(x,y,10,10);
			showDebugStream();
		}
		public void input(int[] keys){
			if(keys[0] == 1){
				jump();
			}
			if(keys[3] == 1){
				// Checks 5 px ahead and 5 px up so the floor under the player does not block
				// movement.
				if(!gr.hitWall((int)x+5, (int)y-5)){
					gr.scrollRight();
					facingRight = true;
				}
			}
			if(keys[4] == 1){
				if(!gr.hitWall((int)x-5, (int)y-5)){
					facingRight = false;
					// Scrolling left is allowed only while the player's computed column is below
					// 14.
					if(gr.getGridX((int)x) < 14){
						gr.scrollLeft();
					}
				}
			}
		}
		public void moveRight(){
			x+=5;
			facingRight = true;
		}
		public void jump(){
			if(!GROUNDED){
				return;
			}
			// Moving up immediately lifts the player so the next ground check at y+5 misses the
			// floor.
			VELOCITY = -8;
			y += VELOCITY;
			GROUNDED = false;
		}
		public void moveLeft(){
			x-=5;
			facingRight = false;
		}
		public void showDebugStream(){
			PFont font = createFont("arial",20);
			textFont(font);
			fill(0);
			text("DEBUG DATA",10,25);
			text("SCREEN SPACE COORDS = X:" + (int)x + " Y:" + (int)y,10,75);
			// The world position is reported as negated screen x plus scroll and negated y.
			text("WORLD SPACE COORDS = X:" + (-((int)x + gr.xScroll)) + " Y:" + (-(int)y),10,100);
			text("GRIDCELL = [" + gr.getGridX((int)x) + "] [" + gr.getGridY((int)y)+"]",10,125);
			text("GROUNDED = " + GROUNDED, 10,150);
			text("Y_VELOCITY = " + (int)VELOCITY, 10,175);
			fill(255);
		}
		
	}
	public static void main(String[] args) {
		// The sketch name passed to PApplet.main must match this class name.
		String[] appletArgs={"platformer"}; 
		if(args != null){
			PApplet.main(concat(appletArgs,args));
		} 
		else{ 
			PApplet.main(appletArgs);
		}	
	}
}
