/*
 * Moves and draws one pinball ball by reading key colors from integer pixel maps held by
 * PinballCanvas. displayMe runs once per frame: it senses the map with twelve feeler points,
 * bounces off solid colors or applies gravity zones, draws the ball, advances it, then fires gate,
 * flag, target and scoring calls for the color under its centre. gameOn, the paddle methods and
 * nudge change velocity or position between frames, and displayMe picks up the change on its next
 * call. Position is kept both as ints x,y and as doubles ax,ay that carry fractions between
 * frames, so they must be reset together.
 */
import java.awt.Canvas;

class shinySphere extends Canvas {
	
	int x,y,alphat,color;
	double ax,ay,dx,dy,alphax,alphay,gamma,beta,hyp,alpha,specialGravity;
	/**
	 * Feeler offsets from x,y; displayMe measures each one relative to (x+6, y-14), the centre
	 * used in every map lookup, so feeler (12,-13) counts as (6,1).
	 */
	int[] feelx = {0,0,12,12,2,10,2,10,7,5,7,5};
	int[] feely = {-13,-15,-13,-15,-18,-18,-10,-10,-20,-20,-8,-8};
	int px,py,gycolor,gxcolor;
	double pz,pzx,pzy,flipang,pdx,pdy,ballang,nhyp,sdx,sdy; 
	/**
	 * Starts as the shared main map; displayMe later swaps it between the main and ramp maps, so
	 * this field decides which layer the ball collides with.
	 */
	int[] pixelKey;
	/**
	 * lastGate keeps a gate from toggling again on every frame while the centre stays on its
	 * color; nudgeDir lasts one frame.
	 */
	char lastGate,nudgeDir,lastDir;
	boolean displayFlag;

	/**
	 * Starts at rest in the launch lane with displayFlag false.
	 */
	public shinySphere(){ 
			x = PinballCanvas.d.width - 17;
			y = PinballCanvas.d.height - 94;
			ax = x;
			ay = y;
			dx = 0.0;
			dy = 0.0;
			specialGravity = PinballCanvas.gravity;
			pixelKey = PinballCanvas.pixelarray;
			displayFlag = false;
			nudgeDir = 'N';
		}

		/**
		 * Same start point, but with the given vertical speed and displayFlag true.
		 */
		public shinySphere(int startDy){ 
			x = PinballCanvas.d.width - 17;
			y = PinballCanvas.d.height - 94;
			ax = x;
			ay = y;
			dx = 0.0;
			dy = startDy;
			specialGravity = PinballCanvas.gravity;
			pixelKey = PinballCanvas.pixelarray;
			displayFlag = true;
			nudgeDir = 'N';
	}

	public void displayMe() {
	// Two of the solid colors depend on velocity sign: with dy <= 0 only the first gycolor value
	// blocks the ball, and with dy > 0 only the second does.
	if (dy <= 0) {
		gycolor = -3618616;
	}
	else {
		gycolor = -6381922;
	}
	if (dx < 0) {
		gxcolor = -9211021;
	}
	else {
		gxcolor = -11447983;
	}
	
	// A feeler index outside the map throws here; the catch resets the ball to the launch lane and
	// calls killBall.
	try {
		for (int i=0; i<12; i++) {
			int pixel = pixelKey[((y+feely[i])*PinballCanvas.d.width)+x+feelx[i]];
			if (pixel == -16777216 || pixel == -13311 || pixel == -32768
					|| pixel == PinballCanvas.lcolor || pixel == PinballCanvas.rcolor
					|| pixel == gycolor || pixel == gxcolor) {
							// Sums the feeler offsets from the centre, so their average points
							// from the centre toward the contact.
							alphax +=  feelx[i] - 6;
							alphay +=  feely[i] + 14;
							alphat++;
							if (pixel == -13311) color = 1;
							if (pixel == -32768)  color = 2;
			}
		}
	} catch (Exception e) {
		// The tilt sound plays only when the ball is lost above height - 25.
		if ((y < (PinballCanvas.d.height - 25)) && Pinball.soundOn) Pinball.tilt.play();
		displayFlag = false;
		x = PinballCanvas.d.width - 17;
		y = PinballCanvas.d.height - 94;
		ax = x;
		ay = y;
		dx = 0.0;
		dy = 0.0;
		PinballCanvas.killBall(false);
	}
		
	// Partial contact (1 to 11 feelers). alpha is the contact direction, beta the travel
	// direction, and gamma reflects beta about alpha: contact below (alpha = π/2) while falling
	// (beta = π/2) gives gamma = -π/2, straight up.
	if (alphat > 0 && alphat < 12) {
		alphax = alphax/alphat;
		alphay = alphay/alphat;
		alpha = Math.atan(alphay/alphax);
		if (alphax < 0) {
			alpha = alpha + Math.PI;
		}
		beta = Math.atan(dy/dx);
		if (dx < 0) {
			beta = beta + Math.PI;
		}
		// Over this centre color, a ball moving up leaves at a fixed 5π/4 instead.
		if ((pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -13369345) && dy < 0) {
			gamma = 5.0 * Math.PI / 4.0;
		}
		else {
			gamma = (2*alpha) - beta - Math.PI;
		}
		// Outside the right lane, gamma shifts by about 2 degrees either way, each with
		// probability 0.2.
		if (x < (PinballCanvas.d.width - 30)) {
			double random = Math.random();
			if (random < 0.4) {
				if (random < 0.2) {
					gamma = gamma + 0.0349065;
				}
				else {
					gamma = gamma - 0.0349065;
				}
			}
		}
		hyp = Math.sqrt((dx*dx)+(dy*dy));
		
		// color 0 keeps speed scaled by a friction factor; 1 throws the ball directly away from
		// the contact at speedLimit+3 for 50 points times multiplyFactor; 2 uses the reflected
		// angle at that speed for 20.
		if (color == 0) {
			if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -13369345) {
				dy = 0.95 * hyp * Math.sin(gamma);
				dx = 0.95 * hyp * Math.cos(gamma);
			}  else {
				dy = PinballCanvas.staticFriction * hyp * Math.sin(gamma);
				dx = PinballCanvas.staticFriction * hyp * Math.cos(gamma);
			}
		} else {
				if (color == 1) {
					if (Pinball.soundOn) Pinball.bumper.play();
					dy = (PinballCanvas.speedLimit+3) * Math.sin(alpha+Math.PI);
					dx = (PinballCanvas.speedLimit+3) * Math.cos(alpha+Math.PI);
					PinballCanvas.myScore += 50 * PinballCanvas.multiplyFactor;
				} else {
					if (Pinball.soundOn) Pinball.kicker.play();
					dy = (PinballCanvas.speedLimit+3) * Math.sin(gamma);
					dx = (PinballCanvas.speedLimit+3) * Math.cos(gamma);
					PinballCanvas.myScore += 20 * PinballCanvas.multiplyFactor;
				}
		}
		// Pushes the ball out of the surface by a distance proportional to speed and to the number
		// of feelers touching.
		x -= hyp*Math.cos(alpha)*alphat/8.0;
			if (Math.cos(alpha) < 0) x = x+1;
			y -= hyp*Math.sin(alpha)*alphat/8.0;
			if (Math.sin(alpha) < 0) y = y+1;
			ax = x;
			ay = y;
			// These are fields summed by the feeler loop, so they must be cleared before the next
			// frame.
			alphay = 0.0;
			alphax = 0.0;
			alphat = 0;
			color = 0;
		} else {
			// When all 12 feelers touch, the velocity is reversed and no reflection is computed.
			if (alphat > 11) {
				alphat = 0;
				color = 0;
				dx = -dx;
				dy = -dy;
			}
			// The centre color selects a zone: upward pull, a steady push left, a push right (or
			// vertical damping near the right edge), or normal gravity.
			switch (pixelKey[((y-14)*PinballCanvas.d.width)+x+6]) {
			case -8355585: specialGravity = -0.3;
				break;
			case -986697: specialGravity = 0;
				dx = dx+(-0.3);
				break;
			case -131438:  specialGravity = 0;
				if (x < (Pinball.d.width - 20)) {
					dx = dx+(0.3);
				}
				else {
					dy = 0.95*dy;
				}
				break;
			default: specialGravity = PinballCanvas.gravity;
			}
			// hyp here is the speed computed on the previous frame; slow downward drift gets
			// horizontal friction.
			if (dy > 0 && dy < 1 && hyp < 4) {
					dx = PinballCanvas.friction*dx;
			}
			dy = dy+specialGravity;
		}
	// The ball is not drawn while its centre is on this color.
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] != -13057) {
		PinballCanvas.offscreen.drawImage(Pinball.iball, x, y, this);
	}

	// Only the step is capped, not dx,dy: with speedLimit 10 and speed 20 the step is halved.
	hyp = Math.sqrt((dx*dx)+(dy*dy));
	if (hyp > PinballCanvas.speedLimit) {
			sdx = dx * (PinballCanvas.speedLimit/hyp);
			sdy = dy * (PinballCanvas.speedLimit/hyp);
	} else {
			sdx = dx;
			sdy = dy;
	}
		
	ay += sdy;
	// A nudge shifts the ball 10 pixels for this frame only, then resets to 'N'.
	switch (nudgeDir) {
		case 'L': ax += (sdx-10.0);
				  break;
		case 'N': ax += sdx;
				  break;
		case 'R': ax += (sdx+10.0);
	}
	nudgeDir = 'N';
		
	// ay is capped at height - 8.
	if (ay > (PinballCanvas.d.height - 8)) ay = PinballCanvas.d.height - 8;
	y = (int) ay;
	x = (int) ax;
	
	// These colors switch which map the ball collides with from now on.
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -16776961)
		pixelKey = PinballCanvas.pixelarrayramp;
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -16777088)
			pixelKey = PinballCanvas.pixelarray;
	// Each gate toggles once on entry; crossing it again needs lastGate to change first.
	if ((pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -16711936) && (lastGate != 'A')) {
			PinballCanvas.toggleGate('A');
			lastGate = 'A';
	}
	if ((pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -16744448) && (lastGate != 'B')) {
			PinballCanvas.toggleGate('B');
			lastGate = 'B';
	}
	if ((pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -8323200) && (lastGate != 'C')) {
			PinballCanvas.toggleGate('C');
			lastGate = 'C';
	}
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -1) {
			lastGate = 'D';
			PinballCanvas.justSet = false;
	}
	if ((pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -16253486) && (lastGate != 'E')) {
			PinballCanvas.toggleGate('E');
			lastGate = 'E';
	}
	// Flags, sweetSpot and targets are called on every frame the centre sits on their color.
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -65536)
			PinballCanvas.setFlag('A');
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -6029312)
			PinballCanvas.setFlag('B');
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -33411)
			PinballCanvas.setFlag('C');			
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -48383)
			PinballCanvas.sweetSpot();
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -10210766)
			PinballCanvas.setTarget('A');
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -15131563)
			PinballCanvas.setTarget('B');
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -15710704)
			PinballCanvas.setTarget('C');
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -8431855)
			PinballCanvas.setTarget('D');
	if (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -7565822)
			PinballCanvas.setTarget('E');
	}


	/**
	 * Launches only while the ball is in the bottom right lane: upward speed scale, no sideways
	 * speed, x snapped to the lane.
	 */
	public void gameOn(double scale) {
		if (x > (PinballCanvas.d.width - 20) && y > (PinballCanvas.d.height - 94)) {
			dy = -1*scale;
			dx = 0.0;
			x = PinballCanvas.d.width - 17;
			ax = PinballCanvas.d.width - 17;
		}
	}
	
	/**
	 * Runs only when the centre is on a right-paddle key color.
	 */
	public void rightOn( ) {
		if ((pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -65281) // key on rt paddle area
		 || (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -5308241)) {
			// Uses pivot 2,3 when it lies 0 to 60 px right of the centre and within 30 px
			// vertically, otherwise pivot 6,7.
			if (((PinballCanvas.paddlearray[2] - (x+6)) > 0) && ((PinballCanvas.paddlearray[2] - (x+6)) < 60) && ((PinballCanvas.paddlearray[3] +14 - y) > -30) && ((PinballCanvas.paddlearray[3] + 14 - y) < 30)) {
				px = PinballCanvas.paddlearray[2];
				py = PinballCanvas.paddlearray[3];
			} else {
				px = PinballCanvas.paddlearray[6];
				py = PinballCanvas.paddlearray[7];
			}
			pzy = py - y + 14;
			pzx = px - x - 6;
			pz = pzy/pzx;
			// flipang is perpendicular to the line from the centre to the pivot; nhyp grows with
			// distance from the pivot, scaled by 0.6.
			flipang = (Math.atan(pz))- (Math.PI/2.0);
			nhyp = Math.sqrt((pzx*pzx)+(pzy*pzy)) * 0.6;
			pdx = nhyp * Math.cos(flipang);
			pdy = nhyp * Math.sin(flipang);
			beta = Math.atan(dy/dx);
			if (dx < 0) {
					beta = beta + Math.PI;
			}
			// Reflects the ball's own velocity about flipang, then adds the paddle push.
			gamma = (2*flipang) - beta - Math.PI;
			hyp = Math.sqrt((dx*dx)+(dy*dy));
			dx = hyp * Math.cos(gamma);
			dy = hyp * Math.sin(gamma);
			pdx = pdx + dx;
			pdy = pdy + dy;
			// The combined direction is offset by 0.175 rad and flipped by π when the pivot is
			// below the centre.
			gamma = Math.atan(pdy/pdx) - Math.PI - 0.175;
			if (pzy > 0) gamma = gamma - Math.PI;
			// The final speed is the larger of the paddle push and the ball's speed.
			if (nhyp < (Math.sqrt((dx*dx) + (dy*dy)))) nhyp = Math.sqrt((dx*dx) + (dy*dy));
			dx = nhyp * Math.cos(gamma);
			dy = nhyp * Math.sin(gamma) - 1.0;
			// Forces dy to at most -1, so the ball always leaves upward.
			if (dy > -1.0) {
					dy = -dy;
					if (dy > -1.0) dy = -1.0;
			}
			// Moves the ball three steps along the new velocity at once, clear of the paddle.
			ax = x + (dx*3.0);
			ay = y + (dy*3.0);
			x = (int) ax;
			y = (int) ay;		
		}
	}

	/**
	 * Mirrors rightOn, with pivot 0,1 to the left (else 4,5), lever factor 0.5 and a +0.175
	 * offset.
	 */
	public void leftOn( ) {
		if ((pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -256) // key on lt paddle area
		 || (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -5263616)) {
			if (((PinballCanvas.paddlearray[0] - (x+6)) < 0) && ((PinballCanvas.paddlearray[0] - (x+6)) > -60) && ((PinballCanvas.paddlearray[1] + 14 - y) > -30) && ((PinballCanvas.paddlearray[1] + 14 - y) < 30)) {
				px = PinballCanvas.paddlearray[0];
				py = PinballCanvas.paddlearray[1];
			} else {
				px = PinballCanvas.paddlearray[4];
				py = PinballCanvas.paddlearray[5];
			}
			pzy = py - y + 14;
			pzx = px - x - 6;
			pz = pzy/pzx;
			flipang = (Math.atan(pz))- (Math.PI/2.0);
			nhyp = Math.sqrt((pzx*pzx)+(pzy*pzy)) * 0.5;
			pdx = nhyp * Math.cos(flipang);
			pdy = nhyp * Math.sin(flipang);
			beta = Math.atan(dy/dx);
			if (dx < 0) {
					beta = beta + Math.PI;
			}
			gamma = (2*flipang) - beta - Math.PI;
			hyp = Math.sqrt((dx*dx)+(dy*dy));
			pdx = pdx + (hyp * Math.cos(gamma));
			pdy = pdy + (hyp * Math.sin(gamma));
			gamma = Math.atan(pdy/pdx) + 0.175;
			if (pzy > 0) gamma = gamma - Math.PI;
			if (nhyp < (Math.sqrt((dx*dx) + (dy*dy)))) nhyp = Math.sqrt((dx*dx) + (dy*dy));
			dx = nhyp * Math.cos(gamma);
			dy = nhyp * Math.sin(gamma);
			if (dy > -1.0) {
					dy = -dy;
					if (dy > -1.0) dy = -1.0;
			}
			ax = x + (dx*3.0);
			ay = y + (dy*3.0);
			x = (int) ax;
			y = (int) ay;		
		}
	}

	/**
	 * On release of the right paddle, a ball in its zone is placed 58 px left of and 42 below the
	 * chosen pivot and starts falling at dy = 1.
	 */
	public void rightOff( ) {
		if (   ((pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -10223516) // key off rt paddle area
		 || (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -5308241))) {
			if (((PinballCanvas.paddlearray[2] - (x+6)) > 0) && ((PinballCanvas.paddlearray[2] - (x+6)) < 60) && ((PinballCanvas.paddlearray[3] + 14 - y) > -30) && ((PinballCanvas.paddlearray[3] + 14 - y) < 30)) {
				x = PinballCanvas.paddlearray[2] - 58;
				y = PinballCanvas.paddlearray[3] + 42;
			} else {
				x = PinballCanvas.paddlearray[6] - 58;
				y = PinballCanvas.paddlearray[7] + 42;
			}
			ax = x;
			ay = y;
			dx = 0;
			dy = 1;
		}
	}

	/**
	 * Same as rightOff for the left paddle, placing the ball 45 px right of the pivot.
	 */
	public void leftOff( ) {
		if  (	((pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -10198016) // key off lt paddle area
		 || (pixelKey[((y-14)*PinballCanvas.d.width)+x+6] == -5263616))) {
			if (((PinballCanvas.paddlearray[0] - (x+6)) < 0) && ((PinballCanvas.paddlearray[0] - (x+6)) > -60) && ((PinballCanvas.paddlearray[1] + 14 - y) > -30) && ((PinballCanvas.paddlearray[1] + 14 - y) < 30)) {
				x = PinballCanvas.paddlearray[0] + 45;
				y = PinballCanvas.paddlearray[1] + 42;
			} else {
				x = PinballCanvas.paddlearray[4] + 45;
				y = PinballCanvas.paddlearray[5] + 42;
			}
			ax = x;
			ay = y;
			dx = 0;
			dy = 1;
		}
	}

	/**
	 * Ignores a nudge in the same direction as the last accepted one, and any nudge while the ball
	 * is in the right lane.
	 */
	public void nudge(char nudgeDir) {
		if ((nudgeDir != lastDir) && (x < Pinball.d.width - 20)) {
			this.nudgeDir = nudgeDir;
			lastDir = nudgeDir;
		}
	}
}
