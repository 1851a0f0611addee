/*
 * Drives a live tantalus sketch from JUnit: each test starts it, posts synthetic mouse moves,
 * waits for frames to be drawn, then checks row colours read back with get and the mean position
 * of the grapes. frames polls frameCount, so each check sees a scene drawn after the last event,
 * and mouse pairs every move with 60 frames.
 */
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;

// Runs the real sketch on the X display (Xvfb in CI) and reads the scene back from it.
public class tantalusTest {

	/**
	 * Opaque ARGB values, as returned by sketch.get.
	 */
	static final int WATER = 0xFF0000FF, SKY = 0xFF8080FF;
	tantalus sketch;

	@Before
	public void start() {
		sketch = new tantalus();
		PApplet.runSketch(new String[]{"tantalus"}, sketch);
		// Parks the pointer near the top-left corner so every test starts from the same position.
		mouse(5, 5);
	}

	@After
	public void stop() {
		sketch.noLoop();
	}

	void frames(int n) {
		int target = sketch.frameCount + n;
		for (int t = 0; sketch.frameCount < target; t++) {
			// Fails after about 1000 polls of 10 ms, roughly ten seconds, rather than hanging.
			assertTrue("the sketch stopped drawing", t < 1000);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	void mouse(int x, int y) {
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, x, y, 0, 0));
		frames(60);
	}

	void assertRow(int y, int colour) {
		for (int x = 0; x < 150; x++) assertEquals("pixel " + x + "," + y, colour, sketch.get(x, y));
	}

	float[] mean() {
		float x = 0, y = 0;
		// With an empty grapes list, both divisions give NaN.
		for (Object o : sketch.grapes) { x += ((tantalus.grape) o).x; y += ((tantalus.grape) o).y; }
		return new float[]{x / sketch.grapes.size(), y / sketch.grapes.size()};
	}

	@Test
	public void startShowsGrapesOverWater() {
		assertEquals(150, sketch.width);
		assertEquals(150, sketch.height);
		assertEquals(6, sketch.grapes.size());
		assertEquals(75, mean()[0], 0.1);
		assertEquals(35.67, mean()[1], 0.1);
		assertRow(70, SKY);
		assertRow(103, WATER);
		int[] wave = new int[150];
		for (int x = 0; x < 150; x++) wave[x] = sketch.get(x, 97);
		// Row 97 counts as rolling if any one pixel differs after 5 frames.
		frames(5);
		boolean rolled = false;
		for (int x = 0; x < 150; x++) rolled |= wave[x] != sketch.get(x, 97);
		assertTrue("the wave rolls", rolled);
	}

	@Test
	public void waterSinksBelowTheMouse() {
		mouse(10, 120);
		assertRow(132, SKY);
		assertRow(143, WATER);
		mouse(10, 70);
		assertRow(115, WATER);
	}

	@Test
	public void bunchShiesAwayFromTheMouse() {
		mouse(60, 10);
		// With the pointer at x 60, 15 left of the 75 start mean, the bunch's mean is expected 15
		// to the right, at 90, within 2.5.
		assertEquals(90, mean()[0], 2.5);
		mouse(90, 10);
		assertEquals(60, mean()[0], 2.5);
		mouse(40, 10);
		assertEquals(75, mean()[0], 2.5);
		mouse(60, 10);
		mouse(60, 80);
		assertEquals(75, mean()[0], 2.5);
	}

	@Test
	public void touchedGrapeIsPushedThenSpringsHome() {
		Map<Object, float[]> home = new HashMap<>();
		for (Object o : sketch.grapes) home.put(o, new float[]{((tantalus.grape) o).x, ((tantalus.grape) o).y});
		mouse(100, 28);
		assertTrue("grape pushed to (90,38)", pushedTo(90, 38));
		mouse(50, 35);
		assertTrue("grape pushed to (60,25)", pushedTo(60, 25));
		mouse(5, 5);
		for (Object o : sketch.grapes) {
			assertEquals(home.get(o)[0], ((tantalus.grape) o).x, 3);
			assertEquals(home.get(o)[1], ((tantalus.grape) o).y, 3);
		}
	}

	boolean pushedTo(float x, float y) {
		for (Object o : sketch.grapes)
			if (((tantalus.grape) o).x == x && ((tantalus.grape) o).y == y) return true;
		return false;
	}
}
