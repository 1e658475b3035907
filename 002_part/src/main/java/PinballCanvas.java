/*
 * Runs the pinball game's rules and draws each frame for the table. Score, ball count, multiplier,
 * gate, flag, target and message state all sit in static fields, and the public static methods
 * (toggleGate, setTarget, setFlag, sweetSpot, killBall, multiball) can be called from outside the
 * canvas to change them. Key and mouse handlers turn input into flipper, launch, nudge, pause and
 * message changes. paint builds each frame offscreen from that state and draws it in one step.
 * reInit must run after construction and before any handler or non-loading paint, because it
 * creates the six balls and the number formats those methods use.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

class PinballCanvas extends Canvas {

  /**
   * Board size from the constructor; reInit sizes its pixel copies at width*(height-20), leaving
   * out the 20-pixel status bar that paint draws at the top.
   */
  static Dimension d; 
  /**
   * lcolor and rcolor also hold flipper state: 0xffffff00 and 0xffff00ff mean held up, 0xff646400
   * and 0xff640064 mean down, and paint and both key handlers compare against these exact values.
   */
  static int lcolor = 0xff646400; //left color
  static int rcolor = 0xff640064; //right color
  /**
   * Grows by one per space key press event, is capped at 19.8 at the end of handleKeyPressed, is
   * passed to each shown ball on release, then reset to 0; paint draws the meter power*3 pixels
   * tall, so at most about 59.
   */
  double power = 0;              //launcher speed
  static int myScore = 0;        //score
  /**
   * Score at the last ball loss; killBall relaunches when myScore - tempScore < 500, then sets it
   * to myScore - 500 so the next drain gives exactly 500 and counts as lost, e.g. score 300:
   * relaunch, tempScore -200, drain at 300 loses the ball.
   */
  static int tempScore = 0;      //used for ball relaunch
  static int multiplyFactor = 1; //makes score count more
  /**
   * Ball in play, 1 to 3: killBall ends the game when it would pass 3, and sweetSpot can lower it
   * for a free ball, never below 0.
   */
  static int ballsUsed = 1;      //keeps track of game status
  static double gravity;
  static double friction;
  static double speedLimit;
  static double staticFriction;
  static Image itemp, ptemp; //gameboard
  static Graphics offscreen, pscreen;
  double paramarray[] = new double[4];
  /**
   * Four x,y pairs: [0,1] lower left, [2,3] lower right, [4,5] upper left, [6,7] upper right;
   * paint skips a flipper whose x is 0.
   */
  static int paddlearray[] = new int[8]; //flipper info - x, y
  static int pixelarray[], pixelarrayramp[];
  /**
   * Seven x,y pairs giving where the cover image goes for gates A, B, C, flags A, B, C and the
   * sweet spot, in that order.
   */
  static int inputarray[] = new int[14]; //flag+gate info - x, y
  /**
   * Frame counter for the banner: below 200 paint shows myMessage, from 200 the score line, so
   * setting 0 shows a message for 200 unpaused frames and setting 200 jumps straight to the score.
   */
  static int messageCount = 0;           //message stuff
  static String myMessage;
  static shinySphere ball1; //six balls
  static shinySphere ball2;
  static shinySphere ball3;
  static shinySphere ball4;
  static shinySphere ball5;
  static shinySphere ball6; 
  static DecimalFormat df;
  DecimalFormat dfx;
  static URL url;
  static boolean gateA = false; //these are the physical gate switches
  static boolean gateB = false;
  static boolean gateC = false;
  static boolean gateD = false;
  static boolean gameOver = true; 
  static boolean flagA = false; //target flags
  static boolean flagB = false;
  static boolean flagC = false;
  static boolean spotOn = true; //gets flipped when gates a,b,c
                                //are lit
  static boolean justSet = false;
  /**
   * Armed by releasing a nudge key; pressing a nudge key again while armed tilts. paint clears it
   * at every 20th frame count, so only nudges close together tilt.
   */
  static boolean tiltOn = false;
  static boolean paused = false;
  static boolean targetA = false;
  static boolean targetB = false;
  static boolean targetC = false;
  static boolean targetD = false;
  static boolean targetE = false;

  /**
   * Only records the size; paint past the loading screen reads the balls and formats, so reInit
   * has to follow.
   */
  public PinballCanvas(int width, int height) {
    d = new Dimension(width,height);
  } 

  /**
   * paddles must hold at least 8 values and inputs at least 14, and Pinball.pixels and pixelsRamp
   * at least width*(height-20); each call makes six fresh balls and resets physics constants but
   * leaves score and game flags untouched.
   */
  public void reInit(int paddles[], int inputs[]) {
    pixelarray = new int[d.width * (d.height - 20)];
    pixelarrayramp = new int[d.width * (d.height - 20)];
    System.arraycopy(Pinball.pixels, 0, pixelarray, 0, d.width*(d.height-20));
    System.arraycopy(Pinball.pixelsRamp, 0, pixelarrayramp, 0, d.width*(d.height-20));
    System.arraycopy(paddles, 0, paddlearray, 0, 8);
    System.arraycopy(inputs, 0, inputarray, 0, 14);
    speedLimit = 9.9;
    gravity = 0.15;
    staticFriction = 0.6;
    friction = 0.95;
    ball1 = new shinySphere(); 
    ball2 = new shinySphere();
    ball3 = new shinySphere();
    ball4 = new shinySphere();
    ball5 = new shinySphere();
    ball6 = new shinySphere();
    df = new DecimalFormat("000000000");
    dfx = new DecimalFormat("00");
    myMessage = new String("*****  CLICK TO START  *****");
    this.requestFocus();
  }

  public Dimension getMinimumSize() {
    return d;
  }

  public Dimension getPreferredSize() {
    return d;
  }

  /**
   * Skipping the default clear avoids a blank frame between paints; paint covers the whole area
   * anyway.
   */
  public void update (Graphics g) { paint(g); } //prevent flicker

  public void paint( Graphics g ) {

    // Loading screen: the bar is 10+percentLoaded*2 wide, so 0 percent gives 10 and 100 percent
    // gives 210, the width of the outline.
    if (Pinball.firstTime) {
      g.setColor(Color.white);
      g.fillRect(0,0, 230, 60);
      g.setColor(Color.black);
      g.drawRect(10, 10, 210, 25);
      g.fillRect(10, 10, 10+Pinball.percentLoaded*2,25);
      g.drawString(Pinball.progressMessage, 10, 50);
    } else {
    
      // The offscreen image is made once and kept, but a new Graphics is taken from it on every
      // paint and disposed at the end.
      if (itemp == null) {
        itemp = createImage(d.width,d.height);
      }
      offscreen = itemp.getGraphics();
      offscreen.setFont(new Font("TimesRoman",Font.PLAIN,15));

      if (!paused) messageCount++;   //control message delay
      // The count only moves while unpaused, so a paused game keeps tiltOn and the current banner.
      if (messageCount % 20 == 0) tiltOn = false; //disallow nudge
      
      if (messageCount < 200) {

        offscreen.setColor(Color.yellow);
        offscreen.fillRect(0,0,d.width,20);
        offscreen.setColor(Color.black);
        offscreen.drawString(myMessage, 10, 15);

      } else {

        offscreen.setColor(Color.black);
        offscreen.fillRect(0,0,d.width,20);
        offscreen.setColor(Color.darkGray);
        // Dark gray eights are drawn first as unlit digits; the yellow line below uses the same
        // layout, and the "00" and nine-digit padding keep it the same length.
        offscreen.drawString("BALL 8  MULT x88  SCORE: 888888888", 5, 15);
        offscreen.setColor(Color.yellow);
        // Clamping to nine digits keeps the score within df's width; reaching the cap ends the
        // game like a lost last ball.
        if (myScore > 999999999) { 
          myScore = 999999999;
          myMessage = new String("SCORE FLIPPED, GET A LIFE!!!");
          if (Pinball.soundOn) Pinball.tilt.play();
          gameOver = true;
          messageCount = 0;
        }
        offscreen.drawString("BALL "+ballsUsed+"  MULT x"+
          dfx.format(multiplyFactor)+"  SCORE: "+df.format(myScore),5,15);
      }

      // The table image starts at y 20, just below the status bar.
      offscreen.drawImage(Pinball.itable, 0, 20, this);
      
      //power meter
      offscreen.setColor(Color.black);
      // The meter's top stays at height-70 and it grows downward as power rises.
      offscreen.fillRect(d.width-14, d.height-70, 6, (int)(power * 3));

      // Attract pattern while the game is over: every 20th count gateA flips, gateC, flagB and
      // spotOn copy it and gateB, flagA and flagC take the opposite, so the lights blink in two
      // alternating groups.
      if (gameOver && messageCount % 20 == 0) {  // play flashing game over sign
        gateA = !gateA; //polarity doesn't matter
        gateB = !gateA;
        gateC = gateA;
        flagA = !gateA;
        flagB = gateA;
        flagC = !gateA;
        spotOn = gateA;
      }

      // A cover image is drawn over each unlit element, so a lit gate, flag or spot is one with no
      // cover.
      if (!gateA) offscreen.drawImage(Pinball.icover,
        inputarray[0], inputarray[1], this); // gate a (left)
      if (!gateB) offscreen.drawImage(Pinball.icover,
        inputarray[2], inputarray[3], this); // gate b (middle)
      if (!gateC) offscreen.drawImage(Pinball.icover,
        inputarray[4], inputarray[5], this); // gate c (right)
      if (!flagA) offscreen.drawImage(Pinball.icover,
        inputarray[6], inputarray[7], this); // left flag
      if (!flagB) offscreen.drawImage(Pinball.icover,
        inputarray[8], inputarray[9], this); // middle flag
      if (!flagC) offscreen.drawImage(Pinball.icover,
        inputarray[10], inputarray[11], this); // right flag
      if (!spotOn) offscreen.drawImage(Pinball.icover,  
        inputarray[12], inputarray[13], this); // sweet spot
      
      // Balls are left out of the frame while paused.
      if (!paused) {
        if(ball1.displayFlag) ball1.displayMe();
        if(ball2.displayFlag) ball2.displayMe();
        if(ball3.displayFlag) ball3.displayMe();
        if(ball4.displayFlag) ball4.displayMe();
        if(ball5.displayFlag) ball5.displayMe();
        if(ball6.displayFlag) ball6.displayMe();
      }

      // Up images go 4 pixels above the stored y and down images 20 below; right flippers are
      // shifted 39 pixels left of their stored x.
      if (lcolor == 0xffffff00) {
        if (paddlearray[0]!=0) offscreen.drawImage(Pinball.ilfu,
          paddlearray[0],   paddlearray[1]-4, this); // lower paddle left
        if (paddlearray[4]!=0) offscreen.drawImage(Pinball.ilfu,
          paddlearray[4],   paddlearray[5]-4, this); // upper paddle left
      } else {
        if (paddlearray[0]!=0) offscreen.drawImage(Pinball.ilfd,
          paddlearray[0],   paddlearray[1]+20, this); // lower paddle left
        if (paddlearray[4]!=0) offscreen.drawImage(Pinball.ilfd,
          paddlearray[4],   paddlearray[5]+20, this); // upper paddle left
      }

      if (rcolor == 0xffff00ff) {
        if (paddlearray[2]!=0) offscreen.drawImage(Pinball.irfu,
          paddlearray[2]-39, paddlearray[3]-4, this); // lower paddle right
        if (paddlearray[6]!=0) offscreen.drawImage(Pinball.irfu,
          paddlearray[6]-39, paddlearray[7]-4, this); // upper paddle right
      } else {
        if (paddlearray[2]!=0) offscreen.drawImage(Pinball.irfd,
          paddlearray[2]-39, paddlearray[3]+20, this); // lower paddle right
        if (paddlearray[6]!=0) offscreen.drawImage(Pinball.irfd,
          paddlearray[6]-39, paddlearray[7]+20, this); // upper paddle right
      }
      
      g.drawImage(itemp,0,0,this);
      
      offscreen.dispose();

    }  

  }
  
  /**
   * Any key clears pause first. Flipper keys only act when the flipper is down, so repeated press
   * events neither replay the sound nor re-trigger the balls while it is held.
   */
  public void handleKeyPressed(char keyChar) {
    paused = false;
    switch (keyChar) {
      case '/':
        if (rcolor != 0xffff00ff && !gameOver) {
          if (Pinball.soundOn) Pinball.flipon.play();
          rcolor = 0xffff00ff;
          if(ball1.displayFlag) ball1.rightOn();
          if(ball2.displayFlag) ball2.rightOn();
          if(ball3.displayFlag) ball3.rightOn();
          if(ball4.displayFlag) ball4.rightOn();
          if(ball5.displayFlag) ball5.rightOn();
          if(ball6.displayFlag) ball6.rightOn();
          // Right flipper rotates the gate lights one step right with wraparound: old A goes to B,
          // B to C, C to A, e.g. only A lit becomes only B lit; the left flipper's 'F' rotates the
          // other way.
          toggleGate('D');
        }
        break; 
      case 'z':
      case 'Z':
        if (lcolor != 0xffffff00 && !gameOver) {
          if (Pinball.soundOn) Pinball.flipon.play();
          lcolor = 0xffffff00;
          if(ball1.displayFlag) ball1.leftOn();
          if(ball2.displayFlag) ball2.leftOn();
          if(ball3.displayFlag) ball3.leftOn();
          if(ball4.displayFlag) ball4.leftOn();
          if(ball5.displayFlag) ball5.leftOn();
          if(ball6.displayFlag) ball6.leftOn();
          toggleGate('F');
        }
        break; 
      case ' ': //spacebar
        // Each press event adds one; the cap after the switch holds it at 19.8.
        power++; //increase power
        break;
      case 'd':
      case 'D':
        messageCount = 200;
        break;
      case 'i':
      case 'I':
        myMessage = new String("www.arcade.example/pinball");
        messageCount = 0;
        break;
      case 'p':
      case 'P':
        myMessage = new String("game paused, hit any key");
        // 195 is below 200 so the pause text shows, and paint stops counting while paused, so it
        // stays until a key unpauses.
        messageCount = 195;
        paused = true;
        break;
      case 'q':
      case 'Q':
        // Falls through into K: once killBall takes the ball-lost branch, 4 becomes 5, which
        // passes 3, so the game ends.
        ballsUsed=4;
      case 'k':
      case 'K': //kill shiny ball
        ball1 = new shinySphere();
        ball2 = new shinySphere();
        ball3 = new shinySphere();
        ball4 = new shinySphere();
        ball5 = new shinySphere();
        ball6 = new shinySphere();
        // force skips the under-500-points relaunch, so killing a ball always costs it.
        if (!gameOver) killBall(true);
        break;
      case 'h':
      case 'H':
        myMessage = new String("High Score: "+Pinball.initials+" "+Pinball.highScoreString);
        messageCount = 0;
        break;
      case 'x':
      case 'X':
        if(ball1.displayFlag) ball1.nudge('L');
        if(ball2.displayFlag) ball2.nudge('L');
        if(ball3.displayFlag) ball3.nudge('L');
        if(ball4.displayFlag) ball4.nudge('L');
        if(ball5.displayFlag) ball5.nudge('L');
        if(ball6.displayFlag) ball6.nudge('L');
        // A second nudge while armed is a tilt: the re-entrant 'k' press removes the balls and
        // costs the ball, and killBall may replace the tilt text with the game-over message.
        if (tiltOn) {
          if (Pinball.soundOn) Pinball.tilt.play();
          myMessage = new String("##### TILT #####");
          messageCount = 0; 
          handleKeyPressed('k');
          tiltOn = false;
        }
        break;
      case '.':
        if(ball1.displayFlag) ball1.nudge('R');
        if(ball2.displayFlag) ball2.nudge('R');
        if(ball3.displayFlag) ball3.nudge('R');
        if(ball4.displayFlag) ball4.nudge('R');
        if(ball5.displayFlag) ball5.nudge('R');
        if(ball6.displayFlag) ball6.nudge('R');
        // Unlike the left nudge, this tilts only when ball1 is left of the rightmost 20 pixels,
        // and it disarms tiltOn whether or not it tilted.
        if (tiltOn && ball1.x < d.width - 20) {
          if (Pinball.soundOn) Pinball.tilt.play();
          myMessage = new String("##### TILT #####");
          messageCount = 0; 
          handleKeyPressed('k');
        }
        tiltOn = false;
        break;
      case 's':
      case 'S':
        handleMouseClick();
        break;
      case 'v':
      case 'V':
        myMessage = new String("version 1.6");
        messageCount = 0;
        break;
      case '1':
        myMessage = new String("Left(Z), Right(/), Launch(space), Start(S)");
        messageCount = 0;
        break;
      case '2':
        myMessage = new String("Nudge Left(X), Nudge Right(.), Pause(P)");
        messageCount = 0;
        break;
      case '3':
        myMessage = new String("HighScore(H), Default Screen(D), KillBall(K)");
        messageCount = 0;
        break;
      case '4':
        myMessage = new String("Quit(Q), Info(I), Version(V)");
        messageCount = 0;
        break;
    } 
    // Applied after every key, so power never exceeds 19.8 whatever key raised it.
    if (power>19.8) power = 19.8;
  }

  /**
   * Releases reverse the presses: flippers drop only if up, space launches shown balls with the
   * built-up power, and nudge releases push back the other way and arm tiltOn.
   */
  public void handleKeyReleased(char keyChar) {
    switch (keyChar) {
      case 'z':
      case 'Z':
        if (lcolor != 0xff646400) {
          if (Pinball.soundOn) Pinball.flipoff.play();
          if(ball1.displayFlag) ball1.leftOff();
          if(ball2.displayFlag) ball2.leftOff();
          if(ball3.displayFlag) ball3.leftOff();
          if(ball4.displayFlag) ball4.leftOff();
          if(ball5.displayFlag) ball5.leftOff();
          if(ball6.displayFlag) ball6.leftOff();
          lcolor = 0xff646400;
        }
        break; 
      case '/':
        if (rcolor != 0xff640064) {
          if (Pinball.soundOn) Pinball.flipoff.play();
          if(ball1.displayFlag) ball1.rightOff();
          if(ball2.displayFlag) ball2.rightOff();
          if(ball3.displayFlag) ball3.rightOff();
          if(ball4.displayFlag) ball4.rightOff();
          if(ball5.displayFlag) ball5.rightOff();
          if(ball6.displayFlag) ball6.rightOff();
          rcolor = 0xff640064;
        }
        break; 
      case ' ': //spacebar
        // The launch sound plays on every space release, even when no ball is shown.
        if (Pinball.soundOn) Pinball.launch.play();
        if(ball1.displayFlag) ball1.gameOn(power);
        if(ball2.displayFlag) ball2.gameOn(power);
        if(ball3.displayFlag) ball3.gameOn(power);
        if(ball4.displayFlag) ball4.gameOn(power);
        if(ball5.displayFlag) ball5.gameOn(power);
        if(ball6.displayFlag) ball6.gameOn(power);
        power = 0;
        break;
      case 'x':
      case 'X':
        if(ball1.displayFlag) ball1.nudge('R');
        if(ball2.displayFlag) ball2.nudge('R');
        if(ball3.displayFlag) ball3.nudge('R');
        if(ball4.displayFlag) ball4.nudge('R');
        if(ball5.displayFlag) ball5.nudge('R');
        if(ball6.displayFlag) ball6.nudge('R');
        tiltOn = true;
        break;
      case '.':
        if(ball1.displayFlag) ball1.nudge('L');
        if(ball2.displayFlag) ball2.nudge('L');
        if(ball3.displayFlag) ball3.nudge('L');
        if(ball4.displayFlag) ball4.nudge('L');
        if(ball5.displayFlag) ball5.nudge('L');
        if(ball6.displayFlag) ball6.nudge('L');
        tiltOn = true;
        break;
    }
  }

  /**
   * Starts a game only if one is over; during play a click just repaints. All rule state is reset
   * and messageCount 200 shows the score line at once.
   */
  public void handleMouseClick() {
    repaint();
    if (gameOver) {
      gameOver = false;
      ball1.displayFlag = true; //launch a ball
      // In test mode all six balls start shown instead of one.
      if (Pinball.testMode)
      {
        ball2.displayFlag = true; //diagnostic mode only
        ball3.displayFlag = true;
        ball4.displayFlag = true;
        ball5.displayFlag = true;
        ball6.displayFlag = true;
      }
      gateA = false;
      gateB = false;
      gateC = false;
      gateD = false;
      flagA = false;
      flagB = false;
      flagC = false;
      spotOn = true;
      justSet = false;
      targetA = false;
      targetB = false;
      targetC = false;
      targetD = false;
      targetE = false;
      multiplyFactor = 1;
      myScore = 0;
      tempScore = 0;
      ballsUsed = 1;
      messageCount = 200;
    }
  }

  /**
   * Acts only once no ball is shown, so in multiball nothing is counted until the last ball
   * drains. Without force, under 500 points since tempScore gives one relaunch; otherwise the ball
   * is lost.
   */
  public static void killBall(boolean force) {
    if (!ball1.displayFlag && !ball2.displayFlag &&
      !ball3.displayFlag && !ball4.displayFlag &&
      !ball5.displayFlag && !ball6.displayFlag) {
      if (myScore - tempScore < 500 && !force) {
        if (Pinball.soundOn) Pinball.kicker.play();
        myMessage = new String("BALL RELAUNCHED !!!");
        messageCount = 0;
        ball1 = new shinySphere(-19);
        tempScore = myScore - 500;
      }
      else {
        if (Pinball.soundOn) Pinball.dead.play();
        ballsUsed++;
        // Put back to 3 so the status line shows ball 3, not 4, after the game ends.
        if (ballsUsed>3) {
          myMessage = new String("GAME OVER -- CLICK TO RESTART");
          gameOver = true; 
          messageCount = 0;
          ballsUsed = 3;
          // The high score dialog opens only when the old high score is beaten and
          // Pinball.perlFile is set.
          if (myScore > Pinball.highScoreInt && Pinball.perlFile != null)
          {
            PinballCanvas.popMessage();
          }
        }
        else { 
                                     //reset parameters
          ball1.displayFlag = true;
          // Next ball: gates, flags, targets and multiplier go back to their start values while
          // the score carries over.
          gateA = false;
          gateB = false;
          gateC = false;
          gateD = false;
          flagA = false;
          flagB = false;
          flagC = false;
          targetA = false;
          targetB = false;
          targetC = false;
          targetD = false;
          targetE = false;
          multiplyFactor = 1;
          spotOn = true;
        }
        // The score at this loss becomes the baseline for the next relaunch check.
        tempScore = myScore;
      }
    }
  }

  /**
   * A, B and C flip one gate and score 5×multiplier; D and F rotate the lights for the flippers,
   * with gateD as scratch space; E scores 100×multiplier and leaves the lights. After any case,
   * all three lit raises the multiplier, relights the sweet spot and clears the gates, e.g.
   * multiplier 2 with A and B lit, hitting C adds 10, then the multiplier becomes 3 and adds 45.
   */
  public static void toggleGate(char gate) {
    switch (gate) {
      case 'A': //left gate
        if (Pinball.soundOn) Pinball.chute.play();
        gateA = !gateA;
        myScore += 5 * multiplyFactor;
        break;
      case 'B': //middle gate
        if (Pinball.soundOn) Pinball.chute.play();
        gateB = !gateB;
        myScore += 5 * multiplyFactor;
        break;
      case 'C': //right gate
        if (Pinball.soundOn) Pinball.chute.play();
        gateC = !gateC;
        myScore +=  5 * multiplyFactor;
        break;
      case 'D': //right flipper
        gateD = gateC;
        gateC = gateB;
        gateB = gateA;
        gateA = gateD;
        break;
      case 'E':
        if (Pinball.soundOn) Pinball.chute.play();
        myScore += 100 * multiplyFactor;
        break;
      case 'F': //left flipper
        gateD = gateA;
        gateA = gateB;
        gateB = gateC;
        gateC = gateD;
        break;
    }
    if (gateA && gateB && gateC) {
      if (Pinball.soundOn) Pinball.chutes.play();
      spotOn = true; //turn on sweet spot
      // The 99 cap keeps the multiplier within the two digits that paint shows.
      if (multiplyFactor < 99) multiplyFactor++;
      gateA = false; //reset gates
      gateB = false;
      gateC = false;
      gateD = false;
      myScore += 15 * multiplyFactor;
      myMessage = new String("MULTIPLIER INCREASED TO x"+multiplyFactor);
      messageCount = 0;
    }
  }

  /**
   * Scores 5×multiplier for the first hit while justSet is false; unlike setFlag it scores even if
   * that target is already lit. The all-five check runs even when the hit is ignored, and pays
   * 2000×multiplier before clearing them.
   */
  public static void setTarget(char target) {
    if (!justSet) {
      justSet = true;
      switch (target) {
        case 'A':
          if (Pinball.soundOn) Pinball.flag.play();
          targetA = true;
          myScore += 5 * multiplyFactor;
          break;
        case 'B':
          if (Pinball.soundOn) Pinball.flag.play();
          targetB = true;
          myScore += 5 * multiplyFactor;
          break;
        case 'C':
          if (Pinball.soundOn) Pinball.flag.play();
          targetC = true;
          myScore += 5 * multiplyFactor;
          break;
        case 'D':
          if (Pinball.soundOn) Pinball.flag.play();
          targetD = true;
          myScore += 5 * multiplyFactor;
          break;
        case 'E':
          if (Pinball.soundOn) Pinball.flag.play();
          targetE = true;
          myScore += 5 * multiplyFactor;
          break;
      }
    }
    if (targetA && targetB && targetC && targetD && targetE) {
      if (Pinball.soundOn) Pinball.flags.play();
      targetA = false;
      targetB = false;
      targetC = false;
      targetD = false;
      targetE = false;
      myScore += 2000 * multiplyFactor;
      myMessage = new String("TARGETS RESET, "+(2000 * multiplyFactor));
      messageCount = 0;
    }
  }

  
  /**
   * A flag scores 10×multiplier only if unlit; lighting all three adds 1000×multiplier and clears
   * them, e.g. multiplier 3: the last flag gives 30, then 3000.
   */
  public static void setFlag(char flag) {
    if (!justSet) {
      justSet = true;
      switch (flag) {
        case 'A': //left flag
          if (!flagA) {
            if (Pinball.soundOn) Pinball.flag.play();
            flagA = true;
            myScore += 10 * multiplyFactor;
          }
          break;
        case 'B': //middle flag
          if (!flagB) {
            if (Pinball.soundOn) Pinball.flag.play();
            flagB = true;
            myScore += 10 * multiplyFactor;
          }
          break;
        case 'C': //right flag
          if (!flagC) {
            if (Pinball.soundOn) Pinball.flag.play();
            flagC = true;
            myScore += 10 * multiplyFactor;
          }
          break;
      }
    }
    if (flagA && flagB && flagC) {
      if (Pinball.soundOn) Pinball.flags.play();
      flagA = false;
      flagB = false;
      flagC = false;
      myScore += 1000 * multiplyFactor;
      myMessage = new String("FLAGS RESET, "+(1000 * multiplyFactor));
      messageCount = 0;
    }
  }

   
  /**
   * Pays once, then stays off until a gate set, a new ball or a new game relights it. The reward
   * comes from multiplyFactor % 10, e.g. multiplier 1 gives 1000 points, 12 doubles the score and
   * 10 or 20 gives a free ball.
   */
  public static void sweetSpot() {
    if (spotOn) { //only works once per trip
      if (Pinball.soundOn) Pinball.success.play();
      spotOn = false; //turn off sweet spot
      switch (multiplyFactor % 10) {
        case 0:
          // A free ball lowers ballsUsed so the next loss brings it back to the same number; from
          // 0 it would go to -1, so it is held at 0 and no message shows.
          ballsUsed--;
          if (ballsUsed < 0) 
            ballsUsed = 0;
          else { 
          myMessage = new String("FREE BALL !!!!!");
          messageCount = 0;
          }
          break;
        case 1:
          myScore += 1000 * multiplyFactor;
          myMessage = new String(" "+(1000 * multiplyFactor)+" POINTS AWARDED !!!!!");
          messageCount = 0;
          break;
        case 2:
          // Not capped here; if the doubled score passes 999999999, paint clamps it and ends the
          // game.
          myScore = 2 * myScore;
          myMessage = new String("SCORE IS DOUBLED !!!!!");
          messageCount = 0;
          break;
        case 3:
          PinballCanvas.multiball(3);
          myMessage = new String("MULTI - BALL !!!!!");
          messageCount = 0;
          break;
        case 4:
          myScore += 10000 * multiplyFactor;
          myMessage = new String(" "+(10000 * multiplyFactor)+" POINTS AWARDED !!!!!");
          messageCount = 0;
          break;
        case 5:
          ballsUsed--;
          if (ballsUsed < 0) 
            ballsUsed = 0;
          else { 
          myMessage = new String("FREE BALL !!!!!");
          messageCount = 0;
          }
          break;
        case 6:
          multiball(3);
          myMessage = new String("MULTI - BALL !!!!!");
          messageCount = 0;
          break;
        case 7:
          myScore += 100000 * multiplyFactor;
          myMessage = new String(" "+(100000 * multiplyFactor)+" POINTS AWARDED !!!!!");
          messageCount = 0;
          break;
        case 8:
          // Held just past the nine-digit cap, so the score cannot wrap negative and the cap still
          // ends the game.
          myScore = (int) Math.min(3L * myScore, 1000000000);
          myMessage = new String("SCORE IS TRIPLED !!!!!");
          messageCount = 0;
          break;
        case 9:
          multiball(6);
          myMessage = new String("SUPER MULTI - BALL !!!!!");
          messageCount = 0;
          break;
      }
    }
  }

  /**
   * Only hidden balls are replaced, so balls in play are kept; 3 covers balls 1 to 3, 6 covers all
   * six, and any other count does nothing.
   */
  public static void multiball(int count) {
    if (count==3 || count==6) {
      if (!ball1.displayFlag) ball1 = new shinySphere(-19);
      if (!ball2.displayFlag) ball2 = new shinySphere(-19);
      if (!ball3.displayFlag) ball3 = new shinySphere(-19);
    }
    if (count==6) {
      if (!ball4.displayFlag) ball4 = new shinySphere(-19);
      if (!ball5.displayFlag) ball5 = new shinySphere(-19);
      if (!ball6.displayFlag) ball6 = new shinySphere(-19);
    }
  }

  /**
   * Shows the HighScore dialog over a new empty Frame, then builds a request URL from
   * Pinball.perlFile with the padded score, its check digit and the URL-encoded name. The URL is
   * only stored in url; nothing here opens it.
   */
  public static void popMessage() { 
    HighScore score = new HighScore(new Frame(""));
    if (score.id)
    {
      System.out.println(score.myName.getText());
    }
    try
    {
      // The check digit is the last digit of nine times the score, appended straight after the
      // nine-digit padded score. For example, score 1234 gives "000001234" + "6". The product is a
      // long, so that a high score does not wrap past int range.
      int checksum = (int) ((myScore * 9L) % 10);
      url = new URL(Pinball.perlFile+"?"+df.format(myScore)+checksum+
        ","+URLEncoder.encode(score.myName.getText(), "UTF-8"));
    }
    catch (Exception e)
    {
      // On any failure building the URL, url keeps its previous value, which may be null.
      System.out.println("url failed");
    }
    // Both the dialog and the Frame made only to own it are disposed.
    score.dispose();
    score.getOwner().dispose();
  }
}
