/*
 * JUnit tests that open the platformer sketch in a real window, stop its loop once it has drawn,
 * and then drive it by hand from the test thread. Each test sends key events through press and
 * release, advances time with direct draw calls, and checks the player, grid and bullet fields or
 * pixels read back from the frame. All tests share one static sketch. The helpers land and
 * walkLeftOverPillar bring the ball to rest, or to a chosen scroll, before a test makes its
 * checks.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/**
 * Drives the started sketch: its animation thread is stopped after the first frame, then keys go
 * through keyPressed()/keyReleased() and frames are stepped with draw(). setup() starts each test
 * afresh, as a fall does in the game.
 */
public class platformerTest{
	static platformer sketch;

	@BeforeClass
	public static void start() throws Exception{
		sketch = new platformer();
		PApplet.runSketch(new String[]{"platformer"}, sketch);
		// Waiting for frameCount 2 makes sure setup and at least one draw have run before the loop
		// is halted.
		while(sketch.frameCount < 2){
			Thread.sleep(50);
		}
		sketch.noLoop();
		// The pause lets the animation thread finish any frame still in progress, so later direct
		// draw calls do not overlap with it.
		Thread.sleep(200);
	}

	@Before
	public void restart(){
		sketch.setup();
	}

	void press(int code){
		// Space is sent as a plain key; every other code is sent as CODED with the value in
		// keyCode, which is how Processing reports arrow and modifier keys.
		sketch.key = code == ' ' ? ' ' : PApplet.CODED;
		sketch.keyCode = code;
		sketch.keyPressed();
	}

	void release(int code){
		sketch.key = code == ' ' ? ' ' : PApplet.CODED;
		sketch.keyCode = code;
		sketch.keyReleased();
	}

	void frames(int n){
		for(int i = 0; i < n; i++){
			sketch.draw();
		}
	}

	/** Steps until the ball rests: grounded, and no longer lifted out of the tile it sank into. */
	void land(){
		// The 300-frame cap makes a ball that never lands fail the assertion instead of hanging
		// the test.
		for(int i = 0; i < 300 && !sketch.player.GROUNDED; i++){
			sketch.draw();
		}
		frames(5);
		assertTrue(sketch.player.GROUNDED);
	}

	/** Holds LEFT and jumps over the pillar at column 5, letting go once the scroll reaches stop. */
	void walkLeftOverPillar(int stop){
		land();
		press(PApplet.LEFT);
		for(int i = 0; i < 400 && sketch.grid.xScroll < stop; i++){
			// This probes a point 5 pixels left of and above the ball, and presses space for one
			// frame when that point is inside a wall.
			if(sketch.grid.hitWall((int)sketch.player.x-5, (int)sketch.player.y-5)){
				press(' ');
			}
			frames(1);
			// Releasing after every frame keeps each jump to a single press.
			release(' ');
		}
		release(PApplet.LEFT);
		land();
	}

	int red(int x, int y){
		// get returns packed ARGB, so a pixel of 0xFF00C800 gives red 0 here and green 200 below.
		return (sketch.get(x,y) >> 16) & 0xff;
	}

	int green(int x, int y){
		return (sketch.get(x,y) >> 8) & 0xff;
	}

	/** Counts the dark pixels of a band of the frame. */
	int dark(int x0, int y0, int x1, int y1){
		int n = 0;
		for(int x = x0; x < x1; x++){
			for(int y = y0; y < y1; y++){
				// Only green is tested, so pure red pixels also count as dark.
				if(green(x,y) < 100){
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void startDropsTheBallOntoTheGroundOfTheLevel(){
		assertEquals(800, sketch.width);
		assertEquals(600, sketch.height);
		assertEquals(300, sketch.player.x, 0);
		assertEquals(100, sketch.player.y, 0);
		frames(1);
		assertTrue(sketch.player.y > 100);
		land();
		assertEquals(568, sketch.player.y, 3);
		frames(1);
		assertEquals(200, green(20,585));
		assertEquals(0, red(20,585));
		assertEquals(255, red(780,300));
		assertEquals(255, green(780,300));
		assertTrue(dark(294,562,306,574) > 0);
	}

	@Test
	public void walkRightScrollsUntilThePillarAtColumn18(){
		land();
		press(PApplet.RIGHT);
		frames(1);
		assertEquals(-4, sketch.grid.xScroll);
		assertTrue(sketch.player.facingRight);
		release(PApplet.RIGHT);
		frames(3);
		assertEquals(-4, sketch.grid.xScroll);
		press(PApplet.RIGHT);
		frames(200);
		int stopped = sketch.grid.xScroll;
		// This turns the point 5 pixels right of the ball into a level column: it subtracts the
		// negative scroll and divides by the 40-pixel tile width.
		assertEquals(18, ((int)sketch.player.x+5-stopped)/40);
		frames(5);
		assertEquals(stopped, sketch.grid.xScroll);
	}

	@Test
	public void walkLeftScrollsBackUntilThePillarAtColumn5(){
		land();
		press(PApplet.LEFT);
		frames(1);
		assertEquals(4, sketch.grid.xScroll);
		assertFalse(sketch.player.facingRight);
		frames(100);
		int stopped = sketch.grid.xScroll;
		// Moving left makes the scroll positive, and the point 5 pixels left of the ball is mapped
		// to a column in the same way.
		assertEquals(5, ((int)sketch.player.x-5-stopped)/40);
		release(PApplet.LEFT);
		frames(3);
		assertEquals(stopped, sketch.grid.xScroll);
	}

	@Test
	public void leftScrollingStopsOnceGetGridXReaches14(){
		walkLeftOverPillar(1000);
		assertEquals(14, sketch.grid.getGridX((int)sketch.player.x));
		int stopped = sketch.grid.xScroll;
		press(PApplet.LEFT);
		frames(5);
		assertEquals(stopped, sketch.grid.xScroll);
		assertFalse(sketch.player.facingRight);
	}

	@Test
	public void jumpRisesAndLandsOnlyFromTheGround(){
		land();
		float ground = sketch.player.y;
		press(' ');
		frames(1);
		release(' ');
		assertEquals(-8, sketch.player.VELOCITY, 0);
		assertFalse(sketch.player.GROUNDED);
		float top = ground;
		for(int i = 0; i < 20; i++){
			frames(1);
			top = Math.min(top, sketch.player.y);
		}
		// Control pressed in mid-air must not restart the jump, so the velocity stays above -8.
		press(PApplet.CONTROL);
		frames(1);
		assertTrue(sketch.player.VELOCITY > -8);
		release(PApplet.CONTROL);
		land();
		assertTrue(ground - top > 90);
		assertEquals(ground, sketch.player.y, 3);
		// Once the ball is grounded again, Control starts a full jump at -8.
		press(PApplet.CONTROL);
		frames(1);
		assertEquals(-8, sketch.player.VELOCITY, 0);
	}

	@Test
	public void jumpUnderTheTileAtColumn8IsBumpedDown(){
		land();
		press(PApplet.RIGHT);
		frames(10);
		release(PApplet.RIGHT);
		press(' ');
		frames(1);
		release(' ');
		boolean bumped = false;
		for(int i = 0; i < 40; i++){
			float before = sketch.player.VELOCITY;
			frames(1);
			// A bump is any frame where the velocity goes from rising to more than 1 downward.
			bumped |= before < 0 && sketch.player.VELOCITY > 1;
		}
		assertTrue(bumped);
	}

	@Test
	public void shootSendsARedBulletTheWayTheBallFaces() throws Exception{
		land();
		// The sleep waits out the 500 ms cooldown between shots.
		Thread.sleep(550);
		press(PApplet.SHIFT);
		platformer.Bullet b = sketch.bullets[0];
		assertTrue(b.shot);
		assertEquals(1, sketch.curBullet);
		frames(1);
		assertEquals(304, b.x);
		assertEquals(255, red(304,(int)sketch.player.y));
		assertEquals(0, green(304,(int)sketch.player.y));
		frames(100);
		assertEquals(440, b.x);
		// A press inside 500 ms fires nothing but still moves to the next slot.
		press(PApplet.SHIFT);
		assertFalse(sketch.bullets[1].shot);
		assertEquals(2, sketch.curBullet);
		Thread.sleep(550);
		press(PApplet.LEFT);
		frames(1);
		press(PApplet.SHIFT);
		b = sketch.bullets[2];
		frames(1);
		release(PApplet.LEFT);
		assertEquals(293, b.x);
		frames(50);
		// The bullet's level column is its x minus the scroll, divided by 40; it stops at the
		// pillar in column 5.
		assertEquals(5, (b.x-sketch.grid.xScroll)/40);
	}

	@Test
	public void fallingIntoThePitAtColumn19RestartsTheGame(){
		land();
		platformer.Grid oldGrid = sketch.grid;
		platformer.Player oldPlayer = sketch.player;
		press(PApplet.RIGHT);
		frames(200);
		press(' ');
		// Space is held while walking right until the scroll passes -470, carrying the ball over
		// the pillar toward the pit.
		for(int i = 0; i < 60 && sketch.grid.xScroll > -470; i++){
			frames(1);
		}
		release(' ');
		release(PApplet.RIGHT);
		// A restart shows up as sketch.player being replaced by a new object.
		for(int i = 0; i < 200 && sketch.player == oldPlayer; i++){
			frames(1);
		}
		assertNotSame(oldPlayer, sketch.player);
		assertNotSame(oldGrid, sketch.grid);
		assertEquals(0, sketch.grid.xScroll);
		assertEquals(0, sketch.curBullet);
	}

	@Test
	public void debugOverlayShowsEachLineAndFollowsTheBall(){
		land();
		frames(1);
		int[] lines = {25, 75, 100, 125, 150, 175};
		for(int y : lines){
			assertTrue("line at " + y, dark(10,y-15,300,y) > 0);
		}
		// The band between the lines at 25 and 75 must stay empty.
		assertEquals(0, dark(10,40,300,55));
		int groundedLine = dark(10,135,300,150);
		press(' ');
		frames(2);
		// The line near y 150 changes after the jump, showing that it follows the ball.
		assertNotEquals(groundedLine, dark(10,135,300,150));
	}

	@Test
	public void aLeftShotNearTheLevelsLeftEndFliesOffTheScreen() throws Exception{
		walkLeftOverPillar(120);
		Thread.sleep(550);
		press(PApplet.SHIFT);
		platformer.Bullet b = sketch.bullets[0];
		frames(120);
		// An x below 0 shows the bullet left the screen instead of stopping at a wall.
		assertTrue(b.x < 0);
	}
}
