/*
 * Moves one pinball ball by reading colour pixels from a shared int array instead of board
 * geometry. Each displayMe call samples twelve points around the ball and averages the ones that
 * touch a solid or scoring colour into a contact direction. It then reflects or replaces the
 * velocity and pushes the ball out, or applies zone gravity, before a soft speed cap, any queued
 * nudge, and the move and its gate or level pixel reactions. gameOn and the four flipper methods
 * set position and velocity directly between frames, while nudge only queues a shift for the next
 * displayMe. Shared board state and scoring live in static fields of PinballCanvas and Pinball.
 */
import java.awt.Canvas;

class shinySphere extends Canvas {

	/**
	 * x and y are the pixel position every pixelKey lookup starts from, truncated from the
	 * fractional ax and ay, so code that moves the ball must set both pairs. color is 1 or 2 when
	 * a bumper or kicker probe hit this frame, else 0.
	 */
	int x, y, alphat, color, sx, sy;
	/**
	 * alphax and alphay sum the hit probes' offsets from the ball centre, and alphat counts the
	 * hits. The contact branch of displayMe clears all three so the next frame starts from zero.
	 */
	double ax, ay, dx, dy, alphax, alphay, gamma, beta, hyp;
	double alpha, specialGravity, salpha;
	/**
	 * Probe offsets from (x, y). The ball centre used for zone lookups is (x+6, y-14), so each
	 * probe's offset from the centre is (feelx-6, feely+14); for example (0, -13) gives (-6, 1).
	 */
	int feelx[] = { 0, 0, 12, 12, 2, 10, 2, 10, 7, 5, 7, 5 };
	int feely[] = { -13, -15, -13, -15, -18, -18, -10, -10, -20, -20, -8, -8 };
	int px, py, gycolor, gxcolor;
	double pz, pzx, pzy, flipang, pdx, pdy;
	double ballang, nhyp, sdx, sdy;
	/**
	 * Colour map of the current level, row-major: pixel (px, py) is at index py * width + px. It
	 * is swapped when the ball crosses a level transition pixel.
	 */
	int[] pixelKey;
	/**
	 * lastGate lets a gate toggle only once per crossing. nudgeDir is 'N', 'L' or 'R' and holds a
	 * nudge until displayMe applies it.
	 */
	char lastGate, nudgeDir;
	boolean displayFlag, collisionFlag, slopeFlag;
	/**
	 * Levels 2, 1 and 0 go with pixelarrayramp, pixelarray and pixelarraytunnel; at level 0 the
	 * ball is not drawn.
	 */
	int level;

	/**
	 * Parks the ball at the launch position with zero velocity; displayFlag false makes displayMe
	 * do nothing until the flag is set.
	 */
	public shinySphere() {
		x = PinballCanvas.d.width - 17;
		y = PinballCanvas.d.height - 94;
		ax = x;
		ay = y;
		sx = x;
		sy = y;
		dx = 0.0;
		dy = 0.0;
		level = 1;
		specialGravity = PinballCanvas.gravity;
		pixelKey = PinballCanvas.pixelarray;
		displayFlag = false;
		nudgeDir = 'N';
	}

	/**
	 * Same start, but the ball is live with dy = launchSpeed; a positive dy moves the ball down
	 * because ay grows by dy each frame.
	 */
	public shinySphere(int launchSpeed) {
		x = PinballCanvas.d.width - 17;
		y = PinballCanvas.d.height - 94;
		ax = x;
		ay = y;
		dx = 0.0;
		dy = launchSpeed;
		level = 1;
		specialGravity = PinballCanvas.gravity;
		pixelKey = PinballCanvas.pixelarray;
		displayFlag = true;
		nudgeDir = 'N';
	}

	public void displayMe(boolean draw) {
		if (displayFlag) {
			// Two colours count as walls only for certain directions of travel: gycolor depends on
			// the sign of dy and gxcolor on the sign of dx.
			if (dy <= 0.0)
				gycolor = 0xFFC8C7C8;
			else
				gycolor = 0xFF9E9E9E;
			if (dx < 0.0)
				gxcolor = 0xFF737373;
			else
				gxcolor = 0xFF515151;
			try {
				for (int i = 0; i < 12; i++) {
					// Reads probe (x+feelx[i], y+feely[i]); a probe outside the array throws and
					// is handled by the catch below.
					int pixel = pixelKey[(y + feely[i]) * PinballCanvas.d.width + x
							+ feelx[i]];
					collisionFlag = false;

					if (pixel == 0xFF000000 || pixel == PinballCanvas.lcolor
							|| pixel == PinballCanvas.rcolor
							|| pixel == gycolor
							|| pixel == gxcolor) {

						collisionFlag = true;
					} else {
						switch (pixel) {
						case 0xFFFF8000: // kickers
							color = 2;
							collisionFlag = true;
							break;
						case 0xFFFF0000: // flags
							PinballCanvas.setFlag('A');
							collisionFlag = true;
							break;
						case 0xFFFF7D7D:
							PinballCanvas.setFlag('C');
							collisionFlag = true;
							break;
						case 0xFFA40000:
							PinballCanvas.setFlag('B');
							collisionFlag = true;
							break;

						case 0xFF643232: // targets
							PinballCanvas.setTarget('A');
							collisionFlag = true;
							break;
						case 0xFF191C55:
							PinballCanvas.setTarget('B');
							collisionFlag = true;
							break;
						case 0xFF104610:
							PinballCanvas.setTarget('C');
							collisionFlag = true;
							break;
						case 0xFF7F5711:
							PinballCanvas.setTarget('D');
							collisionFlag = true;
							break;
						case 0xFF8C8E02:
							PinballCanvas.setTarget('E');
							collisionFlag = true;
							break;

						case 0xFFFFCC01: // bumpers
							color = 1;
							collisionFlag = true;
							break;
						case 0xFFFF4301: // sweet spot
							PinballCanvas.sweetSpot();
							collisionFlag = true;
							break;
						}
					}
					// Adds this probe's offset from the centre so the average points from the
					// centre toward the contact.
					if (collisionFlag) {
						alphax = alphax + (feelx[i] - 6);
						alphay = alphay + (feely[i] + 14);
						alphat++;
					}
				}

			} catch (Exception e) {
				// Any exception in the probe loop, such as an index past either end of pixelKey,
				// loses the ball. The tilt sound plays only if y is above height-25, the ball
				// returns to the launch position, and the rest of this call runs with that
				// position.
				if (y < PinballCanvas.d.height-25 && Pinball.soundOn)
					Pinball.tilt.play();
				displayFlag = false;
				x = PinballCanvas.d.width - 17;
				y = PinballCanvas.d.height - 94;
				ax = x;
				ay = y;
				dx = 0.0;
				dy = 0.0;
				PinballCanvas.killBall(false);
			}

			// One to eleven hits is a bounce; zero hits is free flight, and twelve means the ball
			// is buried and is handled in the else branch.
			if ((alphat > 0) && (alphat < 12)) {
				alphax = alphax / alphat;
				alphay = alphay / alphat;
				// alpha is the direction toward the contact. For a floor touched by the four lower
				// probes, the offsets (-4,4), (4,4), (1,6) and (-1,6) average to (0,5), and 5/0
				// gives atan of infinity, PI/2.
				alpha = Math.atan(alphay / alphax);
				if (alphax < 0) {
					alpha = alpha + Math.PI;
				}
				// beta is the direction of travel; dx of 0 makes dy/dx infinite, so beta becomes
				// ±PI/2.
				beta = Math.atan(dy / dx);
				if (dx < 0) {
					beta = beta + Math.PI;
				}
				hyp = Math.sqrt(dx * dx + dy * dy);
				// on a gradient zone the ball is deflected along the surface
				if (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFF33FFFF
						|| pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFF8080FF) {
					// On a gradient colour the ball is sent along the surface, perpendicular to
					// alpha, and turned back by PI if it is moving down.
					if (Math.abs(alpha) < (Math.PI / 2.0)) {
						gamma = (alpha - (Math.PI / 2.0));
					} else {
						gamma = (alpha + (Math.PI / 2.0));
					}
					if (dy > 0) {
						gamma = gamma - Math.PI;
					}
				} else {
					// slopeFlag, once set, holds until the centre pixel is black, so a ball keeps
					// rolling across slope colours.
					if (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFF000000) {
						slopeFlag = false;
					}
					if ((slopeFlag)
							|| ((dy > 0)
									&& (dy < 1)
									&& (Math.abs(dx) < 1)
									&& ((pixelKey[(y - 14) * PinballCanvas.d.width
											+ x + 6] == 0xFFC86496)
											|| (pixelKey[(y - 14)
													* PinballCanvas.d.width + x + 6] == 0xFFAFAF00)
											|| (pixelKey[(y - 14)
													* PinballCanvas.d.width + x + 6] == 0xFFAF00AF)
											|| (pixelKey[(y - 14)
													* PinballCanvas.d.width + x + 6] == 0xFFFF00FF)
											|| (pixelKey[(y - 14)
													* PinballCanvas.d.width + x + 6] == 0xFFFFFF00)))) {
						// slow ball on a slope: roll along it
						if (Math.abs(alpha) < (Math.PI / 2.0)) {
							gamma = alpha - (Math.PI / 2.0);
						} else {
							gamma = alpha + (Math.PI / 2.0);
						}
						gamma = gamma - Math.PI;
						slopeFlag = true;
					} else {
						// Mirror reflection about the contact direction. For a floor (alpha PI/2)
						// and a ball falling straight down (beta PI/2), gamma is -PI/2, straight
						// up.
						gamma = 2.0 * alpha - beta - Math.PI;
					}
				}
				if ((x < (PinballCanvas.d.width - 30)) && (!slopeFlag)) {
					// Off the launch lane and off slopes, 20% of bounces turn by +0.0349065 rad
					// (about 2 degrees), 20% by the same amount the other way, and the rest are
					// left alone.
					double random = Math.random();
					if (random < 0.4) {
						if (random < 0.2) {
							gamma = gamma + 0.0349065;
						} else {
							gamma = gamma - 0.0349065;
						}
					}
				}
				if ((gamma == 0) && (alpha == (Math.PI / 2.0)) && (slopeFlag)) { // resting
																					// on
																					// horizontal
					hyp = 0;
				} else {
					hyp = Math.sqrt(dx * dx + dy * dy);
				}

				// Plain bounces keep 90% or 80% of the speed on gradient colours, 90% on slopes,
				// and otherwise the staticFriction fraction.
				if (color == 0) { // check for bumper


					switch (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6]) {
					case 0xFF33FFFF: // a-lot- gradient
						dy = 0.9 * hyp * Math.sin(gamma);
						dx = 0.9 * hyp * Math.cos(gamma);
						break;
					case 0xFF8080FF: // medium- gradient
						dy = 0.8 * hyp * Math.sin(gamma);
						dx = 0.8 * hyp * Math.cos(gamma);
						break;
					default: // bounce
						if (slopeFlag) {
							dy = 0.9 * hyp * Math.sin(gamma);
							dx = 0.9 * hyp * Math.cos(gamma);
						} else {
							dy = PinballCanvas.staticFriction * hyp * Math.sin(gamma);
							dx = PinballCanvas.staticFriction * hyp * Math.cos(gamma);
						}
						break;
					}

				} else if (color == 1) {
					if (Pinball.soundOn)
						Pinball.bumper.play();
					// A bumper ignores the incoming speed and sends the ball away from the contact
					// (alpha+PI) at speedLimit+3. If a bumper and a kicker both hit, whichever
					// probe came later in the loop decides.
					dy = (PinballCanvas.speedLimit + 3) * Math.sin(alpha + Math.PI);
					dx = (PinballCanvas.speedLimit + 3) * Math.cos(alpha + Math.PI);
					if (PinballCanvas.tiltOn != true)
						PinballCanvas.myScore += PinballCanvas.multiplyFactor*50;
				} else {

					if (Pinball.soundOn)
						Pinball.kicker.play();

					// A kicker keeps the reflected direction gamma but sets the speed to
					// speedLimit+3.
					dy = (PinballCanvas.speedLimit + 3) * Math.sin(gamma);
					dx = (PinballCanvas.speedLimit + 3) * Math.cos(gamma);

					if (PinballCanvas.tiltOn != true)
						PinballCanvas.myScore += PinballCanvas.multiplyFactor*20;
				}
				if (!slopeFlag) {
					// Pushes the ball away from the contact by speed times hit count over 8. The
					// +1 corrections on negative cosine or sine push back against the int cast
					// dropping the fraction.
					x = (int) (x - hyp * Math.cos(alpha) * alphat / 8.0);
					if (Math.cos(alpha) < 0) {
						x = x + 1;
					}
					y = (int) (y - hyp * Math.sin(alpha) * alphat / 8.0);
					if (Math.sin(alpha) < 0) {
						y = y + 1;
					}
				} else {
					// On a slope the ball moves only one pixel, sideways with the sign of dx, or
					// up when dx is 0.
					if (dx < 0) {
						x = x - 1;
					} else if (dx > 0) {
						x = x + 1;
					} else {
						y = y - 1;
					}
				}
				ax = x;
				ay = y;
				alphay = 0.0;
				alphax = 0.0;
				alphat = 0;
				color = 0;
			} else {
				// All twelve probes hit, so the ball reverses its velocity instead of bouncing.
				if (alphat > 11) {
					alphat = 0;
					color = 0;
					dx = -dx;
					dy = -dy;
				}
				switch (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6]) {
				// Zone effects on the centre pixel replace gravity for this frame; a negative
				// specialGravity pushes the ball up.
				case 0xFFFDFE92: // gravity well
					specialGravity = 0.0;
					if (x < (Pinball.d.width - 20))
						dx = dx + 0.15;
					else
						{dy = dy * 0.95;}
					slopeFlag = false;
					break;
				case 0xFFF0F1B7: // launch tunnel
					specialGravity = 0.0;
					dx = dx - 0.15;
					slopeFlag = false;
					break;
				case 0xFF8080FF: // slow zone
					slopeFlag = false;
					specialGravity = -0.15;
					break;
				case 0xFFAF00AF: // slope zones
				case 0xFFAFAF00:
				case 0xFFC86496:
				case 0xFFFF00FF:
				case 0xFFFFFF00:
					specialGravity = PinballCanvas.gravity;
					break;
				default:
					slopeFlag = false;
					specialGravity = PinballCanvas.gravity;
					break;

				}
				// Rolling friction on dx applies only to a slow ball moving down; hyp here still
				// holds the value from an earlier step.
				if ((dy > 0.0) && (dy < 1.0) && (hyp < 5.0))
					dx = PinballCanvas.friction * dx;
				dy = dy + specialGravity;
			}
			hyp = Math.sqrt(dx * dx + dy * dy);
			// The ball is not drawn over 0xFFFFCCFF pixels or while level is 0.
			if (draw && (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] != 0xFFFFCCFF)
					&& (level != 0)){
				PinballCanvas.offscreen.drawImage(Pinball.iball, x, y, this);
			}
			
			// Soft speed cap: a step longer than speedLimit is shortened to (9*limit+hyp)/10. With
			// limit 10 and hyp 20, the step is 11. dx and dy keep their full size.
			if (hyp > PinballCanvas.speedLimit) {
				sdx = dx * (((9.0 * PinballCanvas.speedLimit + hyp) / 10.0) / hyp);
				sdy = dy * (((9.0 * PinballCanvas.speedLimit + hyp) / 10.0) / hyp);
			} else {
				sdx = dx;
				sdy = dy;
			}
			ay = ay + sdy;
			// A nudge shifts the ball 10 pixels once and adds 3 of opposite horizontal velocity.
			switch (nudgeDir) {
				case 'N':
					ax = ax + sdx;
					break;
				case 'L':
					ax = ax + sdx - 10.0;
					dx = dx + 3.0;
					break;
				case 'R':
					ax = ax + sdx + 10.0;
					dx = dx - 3.0;
					break;
			}
			nudgeDir = 'N';
			// Keeps the ball above the bottom 8 rows.
			if (ay > PinballCanvas.d.height - 8) {
				ay = PinballCanvas.d.height - 8;
			}
			// ax and ay keep the fraction between frames, so slow speeds still add up to
			// whole-pixel moves.
			y = (int) ay;
			x = (int) ax;

			switch (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6]) {
			// A white pixel ends any gate crossing, so the next gate pixel can toggle again.
			case 0xFFFFFFFF:
				lastGate = 'D';
				PinballCanvas.justSet = false;
				break;
			// Tunnel entrance: the ramp drops to the main level, and the main level drops into the
			// tunnel. The ramp entrance pixel below reverses both steps.
			case 0xFF000080: // check for tunnel transitions
				if (level == 2) {
					pixelKey = PinballCanvas.pixelarray;
					level = 1;
				} else if (level == 1) {
					pixelKey = PinballCanvas.pixelarraytunnel;
					level = 0;
				}
				break;
			case 0xFF0000FF: // check for ramp transitions
				if (level == 1) {
					pixelKey = PinballCanvas.pixelarrayramp;
					level = 2;
				} else if (level == 0) {
					pixelKey = PinballCanvas.pixelarray;
					level = 1;
				}
				break;

			case 0xFF00FF00:
				// Toggles gate A only when the ball enters it, not on every frame it stays on the
				// gate pixel.
				if (lastGate != 'A') {
					PinballCanvas.toggleGate('A');
					lastGate = 'A';
				}
				break;
			case 0xFF008000:
				if (lastGate != 'B') {
					PinballCanvas.toggleGate('B');
					lastGate = 'B';
				}
				break;
			case 0xFF07FDD2:
				if (lastGate != 'E') {
					PinballCanvas.toggleGate('E');
					lastGate = 'E';
				}
				break;
			case 0xFF80FF80:
				if (lastGate != 'C') {
					PinballCanvas.toggleGate('C');
					lastGate = 'C';
				}
				break;
			case 0xFFFF4301:
				PinballCanvas.sweetSpot(); // test for sweetspot
				break;
			}
		}
	}

	/**
	 * Launches only when the ball is in the lane area (x > width-20, y > height-100), which
	 * includes the parked start position, and sends it up at launchSpeed.
	 */
	public void gameOn(double launchSpeed) {
		if (x > (PinballCanvas.d.width - 20)
				&& y > (PinballCanvas.d.height - 100)) {
			dy = -1.0 * launchSpeed;
			dx = 0.0;
			x = PinballCanvas.d.width - 17;
			ax = PinballCanvas.d.width - 17;
		}
	}

	/**
	 * Acts only when the ball centre is on one of two right-flipper colours.
	 */
	public void rightOn() { // if paddle press when ball is in active zone...
		if (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFFFF00FF
				|| pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFFAF00AF) {
			// Uses the right paddle's current point (paddlearray[2], [3]) when it lies 0 to 60 px
			// right of the ball centre and within 30 px vertically, and otherwise its rest point
			// ([6], [7]).
			if (((PinballCanvas.paddlearray[2] - (x + 6)) > 0)
				&& ((PinballCanvas.paddlearray[2] - (x + 6)) < 60)
				&& ((PinballCanvas.paddlearray[3] + 14 - y) > -30)
				&& ((PinballCanvas.paddlearray[3] + 14 - y) < 30)) {
				px = PinballCanvas.paddlearray[2];
				py = PinballCanvas.paddlearray[3]; // current paddle position
			} else { // otherwise just use rest position
				px = PinballCanvas.paddlearray[6];
				py = PinballCanvas.paddlearray[7];
			}
			// (pzx, pzy) runs from the ball centre to the paddle point; flipang is normal to it,
			// and nhyp grows with its length as the paddle's push.
			pzy = (py - y + 14);
			pzx = (px - x - 6);
			pz = pzy / pzx;
			flipang = Math.atan(pz) - (Math.PI/2.0); // direction paddle is facing
			nhyp = Math.sqrt(pzx * pzx + pzy * pzy) * 0.6; // used for paddle velocity
			pdx = nhyp * Math.cos(flipang); // paddle velocity as a vector
			pdy = nhyp * Math.sin(flipang);
			// a ball at rest has no direction; 0 keeps 0/0 from making every value NaN
			beta = (dx == 0.0 && dy == 0.0) ? 0.0 : Math.atan(dy / dx); // direction ball is traveling
			if (dx < 0) {
				beta = beta + Math.PI;
			}
			// Reflects the ball off the paddle face, then adds the paddle push and tilts the
			// result by 0.175 rad (about 10 degrees).
			gamma = 2.0 * flipang - beta - Math.PI; // direction ball bounces off
													// paddle
			hyp = Math.sqrt(dx * dx + dy * dy);
			dx = hyp * Math.cos(gamma); // ball velocity as a vector
			dy = hyp * Math.sin(gamma);
			pdx = pdx + dx; // combine with paddle velocity vector
			pdy = pdy + dy;
			gamma = Math.atan(pdy / pdx) - Math.PI - 0.175; // direction of final
															// velocity vector
			if (pzy > 0) {
				gamma = gamma - Math.PI;
			}
			// The result is never slower than the ball's own speed.
			if (nhyp < Math.sqrt(dx * dx + dy * dy)) { // set the minimum to
														// post-bounce resultant
														// speed
				nhyp = Math.sqrt(dx * dx + dy * dy);
			}
			dx = nhyp * Math.cos(gamma);
			dy = nhyp * Math.sin(gamma) - 1.0; // add gravity to vector
			// Forces dy to -max(|dy|, 1): 0.5 becomes -0.5 and then -1, while 3 becomes -3, so the
			// ball always leaves upward.
			if (dy > -1.0) {
				dy = -dy;
				if (dy > -1.0) {
					dy = -1.0;
				}
			}
			// Moves the ball 2.5 frames along the new velocity so the next probe loop does not
			// find the paddle again.
			ax = x + 2.5 * dx; // set initial position for next iteration
			ay = y + 2.5 * dy;
			x = (int) ax;
			y = (int) ay;
		}
	}

	/**
	 * Mirror of rightOn for the left paddle, with [0], [1] and the rest point [4], [5], a 0.5 push
	 * factor, a +0.175 tilt, no extra -1 on dy, and a 3-frame step-out.
	 */
	public void leftOn() {
		if (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFFFFFF00
				|| pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFFAFAF00) {
			// The paddle's current point counts only when it lies 0 to 60 px left of the ball
			// centre.
			if (((PinballCanvas.paddlearray[0] - (x + 6)) < 0)
				&& ((PinballCanvas.paddlearray[0] - (x + 6)) > -60)
				&& ((PinballCanvas.paddlearray[1] + 14 - y) > -30)
				&& ((PinballCanvas.paddlearray[1] + 14 - y) < 30)) {
				px = PinballCanvas.paddlearray[0];
				py = PinballCanvas.paddlearray[1]; // current paddle position
			} else { // otherwise just use rest position
				px = PinballCanvas.paddlearray[4];
				py = PinballCanvas.paddlearray[5];
			}
			pzy = (py - y + 14);
			pzx = (px - x - 6);
			pz = pzy / pzx;
			flipang = Math.atan(pz) - (Math.PI/2.0); // direction paddle is facing
			nhyp = Math.sqrt(pzx * pzx + pzy * pzy) * 0.5; // velocity
			pdx = nhyp * Math.cos(flipang); // paddle velocity as a vector
			pdy = nhyp * Math.sin(flipang);
			// a ball at rest has no direction; 0 keeps 0/0 from making every value NaN
			beta = (dx == 0.0 && dy == 0.0) ? 0.0 : Math.atan(dy / dx); // direction ball is traveling
			if (dx < 0) {
				beta = beta + Math.PI;
			}
			gamma = 2.0 * flipang - beta - Math.PI; // direction ball bounces off
													// paddle
			hyp = Math.sqrt(dx * dx + dy * dy);
			pdx = pdx + hyp * Math.cos(gamma); // combine with paddle velocity vector
			pdy = pdy + hyp * Math.sin(gamma);
			gamma = Math.atan(pdy / pdx) + 0.175; // direction of final
												// velocity vector
			if (pzy > 0) {
				gamma = gamma - Math.PI;
			}
			if (nhyp < Math.sqrt(dx * dx + dy * dy)) { // set the minimum to
														// incoming ball speed
				nhyp = Math.sqrt(dx * dx + dy * dy);
			}
			dx = nhyp * Math.cos(gamma);
			dy = nhyp * Math.sin(gamma);
			if (dy > -1.0) {
				dy = -dy;
				if (dy > -1.0) {
					dy = -1.0;
				}
			}
			ax = x + 3.0 * dx; // set initial position for next iteration
			ay = y + 3.0 * dy;
			x = (int) ax;
			y = (int) ay;
		}
	}

	/**
	 * On a right-release colour, the ball is placed at a fixed offset from the right paddle (-58,
	 * +42) and set to fall at 1 px per frame.
	 */
	public void rightOff() {
		if (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFF640064
				|| pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFFAF00AF) {
			if (((PinballCanvas.paddlearray[2] - (x + 6)) > 0)
					&& ((PinballCanvas.paddlearray[2] - (x + 6)) < 60)
					&& ((PinballCanvas.paddlearray[3] + 14 - y) > -30)
					&& ((PinballCanvas.paddlearray[3] + 14 - y) < 30)) {
				x = PinballCanvas.paddlearray[2] - 58;
				y = PinballCanvas.paddlearray[3] + 42;
			} else { // just use rest position
				x = PinballCanvas.paddlearray[6] - 58;
				y = PinballCanvas.paddlearray[7] + 42;
			}
			ax = x;
			ay = y;
			dx = 0.0;
			dy = 1.0;
		}
	}

	/**
	 * Left counterpart of rightOff, using the offset (+45, +42) from the left paddle.
	 */
	public void leftOff() {
		if (pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFF646400
				|| pixelKey[(y - 14) * PinballCanvas.d.width + x + 6] == 0xFFAFAF00) {
			if (((PinballCanvas.paddlearray[0] - (x + 6)) < 0)
					&& ((PinballCanvas.paddlearray[0] - (x + 6)) > -60)
					&& ((PinballCanvas.paddlearray[1] + 14 - y) > -30)
					&& ((PinballCanvas.paddlearray[1] + 14 - y) < 30)) {
				x = PinballCanvas.paddlearray[0] + 45;
				y = PinballCanvas.paddlearray[1] + 42;
			} else {
				x = PinballCanvas.paddlearray[4] + 45;
				y = PinballCanvas.paddlearray[5] + 42;
			}
			ax = x;
			ay = y;
			dx = 0.0;
			dy = 1.0;
		}
	}

	/**
	 * Only queues the nudge, and only outside the launch lane; displayMe applies it once, then
	 * clears it to 'N'.
	 */
	public void nudge(char nudgeDir) {
		if ((nudgeDir != this.nudgeDir) && (x < (Pinball.d.width - 20))) {
				this.nudgeDir = nudgeDir;
		}
	}

}
