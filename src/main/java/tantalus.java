/*
 * Draws a 150 by 150 Processing scene of a grape bunch hanging over water that keeps out of the
 * mouse's reach. Setup places six grapes, averages their positions into the bunch's home center
 * and stores each grape's offset from that center. Each frame draws the water, may shift the home
 * center sideways, moves every grape with `move()`, then draws stems from the grapes' current
 * average position and the grapes on top.
 */
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;

public class tantalus extends PApplet {

	HashSet grapes = new HashSet();
	/**
	 * `waterwant` is the resting water surface y; `mainX`/`mainY` keep the center fixed at setup,
	 * and `midhomeX`/`midhomeY` hold this frame's target center.
	 */
	float waterwant = 90f, midhomeX = 0f, midhomeY = 0f, mainX, mainY;
	/**
	 * One shared iterator, reassigned before every loop.
	 */
	Iterator i;
	float counter;

	public void settings() {
		size(150,150);
	}

	public void setup() {
		frameRate(60);
		smooth();
		grapes.add(new grape(60, 28));
		grapes.add(new grape(90, 28));
		grapes.add(new grape(75, 28));
		grapes.add(new grape(67, 40));
		grapes.add(new grape(83, 40)); 
		grapes.add(new grape(75,50));
		i = grapes.iterator();
		while (i.hasNext()) {
			grape t = (grape)(i.next());
			midhomeX += t.x;
			midhomeY += t.y;
		}
		// With these six grapes: x 450/6 = 75, y 214/6 ≈ 35.67.
		midhomeX = midhomeX/grapes.size();
		midhomeY = midhomeY/grapes.size();
		mainX = midhomeX;
		mainY = midhomeY;
		// Offsets are taken only once the center is final, so center plus offset rebuilds the
		// starting layout.
		i = grapes.iterator();
		while (i.hasNext()) {
			((grape)i.next()).setRel(midhomeX, midhomeY);
		}
		textFont(loadFont("Arial-Black-12.vlw"), 12);
	}

	public void draw() {
		counter += .3f;
		float waterlevel = waterwant;
		// once the mouse dips below 80 the water sinks to stay 10 px under it, keeping it out of
		// reach.
		if (mouseY > waterwant-10) waterlevel = mouseY + 10;
		stroke(0);
		noStroke();
		fill(0, 0, 255);
		rect(0,waterlevel,150,75);
		fill(128,128,255);
		stroke(0);
		strokeWeight(2);
		// Crest circles scroll right as `counter` grows; the modulo wraps them every 20 px.
		for (int k=0;k<10;++k) {ellipse(-20+round(counter)%20+k*20,waterlevel,20,20);}
		noStroke();
		// Reaches 4 px below the surface to hide the circles' upper halves.
		rect(0,0,150,waterlevel+4);
		// Reset each frame so the dodge lasts only while the mouse stays in range.
		midhomeX = mainX;
		midhomeY = mainY;
		// the bunch shies away sideways from a mouse reaching for it
		if (mouseY < 75 && mouseX > 50 && mouseX < 100) {
		// A mouse at x=70 moves the center to 100; at x=80, to 50.
		if ( mouseX < 75 ) {midhomeX = mouseX+30;} else {midhomeX = mouseX-30;}
		}
		i = grapes.iterator();
		while (i.hasNext()) {
			grape t = (grape)(i.next());
			t.homex = midhomeX + t.xrel; t.homey = midhomeY + t.yrel;
			t.move();
		}
		float averageX = 0, averageY = 0;
		i = grapes.iterator();
		while (i.hasNext()) {
			grape t = (grape)(i.next());
			averageX += t.x;
			averageY += t.y;
		}
		averageX = averageX/grapes.size();
		averageY = averageY/grapes.size();
		stroke(0,128,0);
		strokeWeight(4);
		i = grapes.iterator();
		while (i.hasNext()) {
			grape t = (grape)(i.next());
			line(averageX, averageY, t.x, t.y);
		}
		line(75,0,averageX,averageY);
		i = grapes.iterator();
		while (i.hasNext()) {
			grape t = (grape)(i.next());
			t.draw();
		}
	}

	public static void main(String[] args) {
		PApplet.main(new String[]{"tantalus"});
	}

	class grape {
		float x,y,xs=0,ys=0,xrel,yrel;
		float homex,homey;
		grape(float x,float y) {
			this.x=x;this.y=y;
			homex = this.x;homey = this.y;
		}
		public void draw() {
			stroke(0);
			strokeWeight(2);
			fill(128,0,128);
			ellipse(this.x,this.y,15,15);
		}
		public void move() {
			// A grape within 15 px of a mouse above the water jumps 10 px past it on each axis and
			// skips the spring step that frame, keeping its speed.
			if (mouseY < waterwant && sqrt(pow(this.x-mouseX,2)+pow(this.y-mouseY,2)) < 15) {
				if (this.x < mouseX) {this.x = mouseX-10;} else {this.x = mouseX + 10;}
				if (this.y < mouseY) {this.y = mouseY-10;} else {this.y = mouseY+10;}
				return;
			}
			// Speed changes by 1 toward home outside a 2.5 px dead zone, and 0.82 damping lets the
			// grape settle.
			if (abs(this.x - this.homex) > 2.5f) {
				if (this.x < this.homex) this.xs += 1;
				if (this.x > this.homex) this.xs -= 1;
			}
			if (abs(this.y-this.homey) > 2.5f) {
				if (this.y < this.homey) this.ys += 1;
				if (this.y > this.homey) this.ys -= 1;
			}
			this.xs *= .82f; this.ys *= .82f;
			this.x += this.xs; this.y += this.ys;
		}
		public void setRel(float midhomeX,float midhomeY) {
			xrel = this.x - midhomeX; yrel = this.y - midhomeY;
		}
	}
}
