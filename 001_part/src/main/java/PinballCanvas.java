/*
 * Runs a pinball table on an AWT canvas. reInit copies the hit-detection pixel layers and the
 * flipper and cover positions from Pinball, sets the physics constants and creates six shinySphere
 * balls. Each paint builds a frame offscreen: the status bar, the table image, the power meter,
 * covers over unlit lights, balls below and above the top overlay, and then the flippers. It then
 * copies that frame to the screen. Key and mouse handlers change the shared static game state, and
 * the static scoring methods update score, multiplier and balls. messageCount ties them together:
 * a message shows while it is below 200, and pending nudges and the attract animation run when it
 * is a multiple of 20.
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

class PinballCanvas extends Canvas
{ static Dimension d;

  /**
  * flipper colors; -256 (left) and -65281 (right) mean the flipper is up
  */
  static int lcolor=-10198016;
  /**
   * The flipper state is compared with these exact values in paint and in the key handlers, and
   * the starting values are the resting ones that a key release restores.
   */
  static int rcolor=-10223516;

//----- CANVAS ITEMS ---------------------

  double power = 0.0;

  /**
  * User's current score
  */
  static int myScore = 0;
  /**
   * Score from which the current ball is counted; killBall compares myScore minus this with 500 to
   * decide between relaunching the ball and using it up.
   */
  static int tempScore = 0; // used to determine 500 point lost ball relaunch

  /**
  * static int for User's current modifier
  */
  static int multiplyFactor = 1;

  /**
  * User's current ball
  */
  static int ballsUsed = 1;

  /**
  * friction and gravity variables
  */
  static double gravity, friction, speedLimit, staticFriction;

  /**
   * Offscreen frame image, created on the first paint after loading and then reused, so each frame
   * is composed here before one drawImage to the screen.
   */
  static Image itemp,ptemp;
  /**
   * offscreen is fetched anew from itemp on each paint and disposed at the end of that paint.
   */
  static Graphics offscreen,pscreen;

//----- GAME ITEMS -----------------------

  /**
  * Paddle holds coordinates of paddle
  */
  double[] paramarray = new double[4];

  /**
  * stores current paddles in use
  */
  static int paddlearray[] = new int[8];

  /**
  * stores gate array pixels for hit detection; copied from Pinball
  */
  static int pixelarray[];
  /**
   * The ramp and tunnel layers use the same layout as pixelarray, one int per table pixel below
   * the 20-pixel status bar.
   */
  static int pixelarrayramp[];
  static int pixelarraytunnel[];

  /**
  * stores positions for drawing the gate, flag and spot covers
  */
  static int inputarray[] = new int[14];

  /**
  * message handlers
  */
  static int messageCount = 0;
  /**
   * Status-bar text, shown while messageCount is below 200. Most setters reset messageCount to 0
   * so the text lasts 200 unpaused frames; pause uses 195 instead, and the counter is frozen while
   * paused.
   */
  static String myMessage;

//----- SPHERE STUFF ---------------------

  static shinySphere ball1, ball2, ball3, ball4, ball5, ball6; 

//----- LOCAL CANVAS VARS ----------------

  static DecimalFormat df;
  /**
   * Two-digit multiplier format, so 7 prints as 07; toggleGate stops the multiplier at 99, so it
   * fits.
   */
  DecimalFormat dfx;

  /**
   * Last score submission URL built by popMessage; if building it fails, it keeps its earlier
   * value.
   */
  static URL url;

//----- GLOBAL MACHINE VARS --------------

  static boolean gateA = false;
  static boolean gateB = false;
  static boolean gateC = false;
  static boolean gateD = false;

  /**
   * Starts true, so the attract animation and the start message run until handleMouseClick begins
   * a game; while it is true, the flipper keys are ignored.
   */
  static boolean gameOver = true;

  /**
   * Flag lights; once all three are set, setFlag pays 1000 times the multiplier and clears them.
   */
  static boolean flagA = false;
  static boolean flagB = false;
  static boolean flagC = false;

  /**
   * The sweet spot pays only while this is set, and sweetSpot clears it until a multiplier
   * increase or a new ball relights it.
   */
  static boolean spotOn = true;
  /**
   * While this is true, setTarget and setFlag register no new hit; in this class it is cleared
   * only when a new game starts.
   */
  static boolean justSet = false;

  /**
   * Set by a second nudge made before the pending one is resolved. It blocks flippers, nudges and
   * every scoring method until killBall counts the ball as used.
   */
  static boolean tiltOn = false;
  /**
   * Pending nudge flags: a nudge key sets one, and paint clears both on the next frame count that
   * is a multiple of 20.
   */
  static boolean tiltROn = false;
  static boolean tiltLOn = false;

  static boolean paused = false;

  /**
   * Target lights; once all five are set, setTarget pays 2000 times the multiplier.
   */
  static boolean targetA = false;
  static boolean targetB = false;
  static boolean targetC = false;
  static boolean targetD = false;
  static boolean targetE = false;


//----- INITIALIZATION STUFF -------------

  public PinballCanvas(int x, int y)
  { 
    // Sets the shared static size used by reInit and paint; the top 20 rows hold the status bar
    // and the remaining height-20 rows hold the table.
    d = new Dimension(x, y);
  }

  /**
   * Must run before paint leaves the loading screen, because paint uses the balls and formats
   * created here. paddles needs at least 8 entries and inputs at least 14, or the copies throw.
   */
  public void reInit(int[] paddles, int[] inputs)
  {
    // Each layer holds one int per pixel under the status bar; for example, a 300 by 420 canvas
    // gives 300*400 = 120000 entries.
    pixelarray = new int[d.width * (d.height-20)];
    pixelarrayramp = new int[d.width * (d.height-20)];
    pixelarraytunnel = new int[d.width * (d.height-20)];

    System.arraycopy(Pinball.pixels, 0, pixelarray, 0,
                                      d.width*(d.height-20));
    System.arraycopy(Pinball.pixelsRamp, 0, pixelarrayramp, 0,
                                          d.width*(d.height-20));

    System.arraycopy(Pinball.pixelsTunnel, 0, pixelarraytunnel, 0,
                                            d.width*(d.height-20));

    // paddles holds x,y pairs, with 0-1 and 4-5 for left flippers and 2-3 and 6-7 for right ones.
    // inputs holds x,y pairs for the gate covers A to C (0-5), the flags A to C (6-11) and the
    // spot (12-13).
    System.arraycopy(paddles, 0, paddlearray, 0, 8);
    System.arraycopy(inputs, 0, inputarray, 0, 14);

    // These constants are reset on every reInit, so a change made to them during play does not
    // last past the next reInit.
    speedLimit = 5.0;
    gravity = 0.075;
    staticFriction = 0.5;
    friction = 0.95;

    // All six ball slots always exist; only those with displayFlag set get the flipper, nudge and
    // launch calls from the handlers.
    ball1 = new shinySphere();
    ball2 = new shinySphere();
    ball3 = new shinySphere();
    ball4 = new shinySphere();
    ball5 = new shinySphere();
    ball6 = new shinySphere();

    // Pads the score to nine digits for the status bar and the URL, so 1234 prints as 000001234.
    df = new DecimalFormat("000000000");
    dfx = new DecimalFormat("00");

    myMessage = new String("*****  CLICK TO START  *****");

    // Asks for keyboard focus so that key presses reach the game.
    requestFocus();
  }

//----- APPLET WINDOW STUFF --------------

  /**
  * Returns minimum size to the layout manager
  * @return Dimension
  */
  public Dimension getMinimumSize()
  {
    return d;
  }

  /**
  * Returns preferred size to the layout manager
  * @return Dimension
  */
  public Dimension getPreferredSize()
  {
    return d;
  }

  /**
  * Implements Canvas update method
  * @param Graphics
  */
  public void update(Graphics g)
  {
    // Skips the default background clear before painting, since each frame is drawn whole from the
    // offscreen image and clearing first would flicker.
    paint(g);
  }

  /**
  * Primary Canvas driver
  * @param Graphics
  */
  public void paint(Graphics g)
  {
    // Loading screen until Pinball clears firstTime. The bar fill grows 2 pixels per percent, so
    // 100 percent gives 10+200 = 210, the width of its outline.
    if (Pinball.firstTime)
    {
      g.setColor(Color.white);
      g.fillRect(0, 0, 230, 60);
      g.setColor(Color.black);
      g.drawRect(10, 10, 210, 25);
      g.fillRect(10, 10, 10+(Pinball.percentLoaded*2), 25);
      g.drawString(Pinball.progressMessage, 10, 50);
    }
    else
    {
      if (itemp == null)
        itemp = createImage(d.width, d.height);
      offscreen = itemp.getGraphics();

      offscreen.setFont(new Font("TimesRoman", Font.PLAIN, 15));

      // The frame counter drives message timing and nudge handling, so it stops while paused.
      if (!paused)
        messageCount++;

      // Every 20 frames, any pending nudge is countered: a right nudge that set tiltROn gets a
      // nudge 'L' here, and a left one gets 'R'. Both flags then clear, so a new nudge can follow
      // without a tilt.
      if (messageCount % 20 == 0)
      {

        if (tiltROn)
        {
          if (ball1.displayFlag)
            ball1.nudge('L');
          if (ball2.displayFlag)
            ball2.nudge('L');
          if (ball3.displayFlag)
            ball3.nudge('L');
          if (ball4.displayFlag)
            ball4.nudge('L');
          if (ball5.displayFlag)
            ball5.nudge('L');
          if (ball6.displayFlag)
            ball6.nudge('L');
        }

        if (tiltLOn)
        {
          if (ball1.displayFlag)
            ball1.nudge('R');
          if (ball2.displayFlag)
            ball2.nudge('R');
          if (ball3.displayFlag)
            ball3.nudge('R');
          if (ball4.displayFlag)
            ball4.nudge('R');
          if (ball5.displayFlag)
            ball5.nudge('R');
          if (ball6.displayFlag)
            ball6.nudge('R');
        }

        tiltROn = false;
        tiltLOn = false;
      }

      // A message lasts for counts 0 to 199, which is 200 unpaused frames, and then the score line
      // replaces it.
      if (messageCount < 200)
      {
        offscreen.setColor(Color.yellow);
        offscreen.fillRect(0, 0, d.width, 20);
        offscreen.setColor(Color.black);
        offscreen.drawString(myMessage, 10, 15);
      }
      else
      {
        offscreen.setColor(Color.black);
        offscreen.fillRect(0, 0, d.width, 20);
        offscreen.setColor(Color.darkGray);
        // A row of grey 8s is drawn first at the same place and in the same font as the real line,
        // as dim unlit digits behind it.
        offscreen.drawString("BALL 8  MULT x88  SCORE: 888888888", 5, 15);
        offscreen.setColor(Color.yellow);

        // Past nine digits, the score is clamped to 999999999, the game ends and a message shows.
        if (myScore > 999999999)
        {
          myScore = 999999999;
          myMessage = new String("SCORE FLIPPED, GET A LIFE!!!");
          if (Pinball.soundOn)
            Pinball.tilt.play();
          gameOver = true;
          messageCount = 0;
        }

        offscreen.drawString("BALL "
                               +ballsUsed+"  MULT x"
                               +dfx.format(multiplyFactor)+"  SCORE: "
                               +df.format(myScore), 5, 15);
      }

      // The table image starts at y=20, under the status bar.
      offscreen.drawImage(Pinball.itable, 0, 20, this);

//------- power meter -------------------------------

      offscreen.setColor(Color.black);
      // The power bar grows downward from 70 pixels above the bottom at 3 pixels per unit; with
      // power capped at 19.8, it is at most 59 pixels tall.
      offscreen.fillRect(d.width - 14,
                         d.height - 70,
                         6,
                         (int) (3 * power));

//------- gates/flags -------------------------------

      if (gameOver && (messageCount % 20 == 0))
      {
	gateA = ! gateA;
	gateB = ! gateA;
	gateC = gateA;
        flagA = ! gateA;
        flagB = gateA;
        flagC = ! gateA;
 	spotOn = gateA;
      }

      // A cover image is drawn over each gate, flag or spot that is off, hiding the lit graphic on
      // the table image.
      if (!gateA)
        offscreen.drawImage(Pinball.icover,
                            inputarray[0],
                            inputarray[1],
                            this);
      if (!gateB)
        offscreen.drawImage(Pinball.icover,
                            inputarray[2],
                            inputarray[3],
                            this);
      if (!gateC)
        offscreen.drawImage(Pinball.icover,
                            inputarray[4],
                            inputarray[5],
                            this);
      if (!flagA)
        offscreen.drawImage(Pinball.icover,
                            inputarray[6],
                            inputarray[7],
                            this);
      if (!flagB)
        offscreen.drawImage(Pinball.icover,
                            inputarray[8],
                            inputarray[9],
                            this);
      if (!flagC)
        offscreen.drawImage(Pinball.icover,
                            inputarray[10],
                            inputarray[11],
                            this);
      if (!spotOn)
        offscreen.drawImage(Pinball.icover,
                            inputarray[12],
                            inputarray[13],
                            this);

//------- balls below ramp and tunnel -------------------------------

      if (!paused)
      {
        ball1.displayMe(false);
        ball2.displayMe(false);
        ball3.displayMe(false);
        ball4.displayMe(false);
        ball5.displayMe(false);
        ball6.displayMe(false);

        if (ball1.level < 2)
          ball1.displayMe(true);
        if (ball2.level < 2)
          ball2.displayMe(true);
        if (ball3.level < 2)
          ball3.displayMe(true);
        if (ball4.level < 2)
          ball4.displayMe(true);
        if (ball5.level < 2)
          ball5.displayMe(true);
        if (ball6.level < 2)
          ball6.displayMe(true);

//------- top of table graphic -----------------------------------------

        offscreen.drawImage(Pinball.itop, 0, 20, this);

//------- balls above ramp and tunnel -------------------------------

        if (ball1.level == 2)
  	  ball1.displayMe(true);
        if (ball2.level == 2)
  	  ball2.displayMe(true);
        if (ball3.level == 2)
  	  ball3.displayMe(true);
        if (ball4.level == 2)
  	  ball4.displayMe(true);
        if (ball5.level == 2)
  	  ball5.displayMe(true);
        if (ball6.level == 2)
  	  ball6.displayMe(true);
      }
      else
        offscreen.drawImage(Pinball.itop, 0, 20, this);

//------- paddles -----------------------------------------

      if (lcolor == -256)
      {
        if (paddlearray[0] != 0)
          offscreen.drawImage(Pinball.ilfu,
                              paddlearray[0],
                              paddlearray[1] - 4,
                              this);

        if (paddlearray[4] != 0)
          offscreen.drawImage(Pinball.ilfu,
                              paddlearray[4],
                              paddlearray[5] - 4,
                              this);
      }
      else
      {
        if (paddlearray[0] != 0)
          offscreen.drawImage(Pinball.ilfd,
                              paddlearray[0],
                              paddlearray[1] + 20,
                              this);

        if (paddlearray[4] != 0)
          offscreen.drawImage(Pinball.ilfd,
                              paddlearray[4],
                              paddlearray[5] + 20,
                              this);
      }

      // Right flippers follow the same rule, with their images shifted 39 pixels left of the
      // stored x.
      if (rcolor == -65281)
      {
        if (paddlearray[2] != 0)
          offscreen.drawImage(Pinball.irfu,
                              paddlearray[2] - 39,
                              paddlearray[3] - 4,
                              this);

        if (paddlearray[6] != 0)
          offscreen.drawImage(Pinball.irfu,
                              paddlearray[6] - 39,
                              paddlearray[7] - 4,
                              this);
      }
      else
      {
        if (paddlearray[2] != 0)
          offscreen.drawImage(Pinball.irfd,
                              paddlearray[2] - 39,
                              paddlearray[3] + 20,
                              this);

        if (paddlearray[6] != 0)
          offscreen.drawImage(Pinball.irfd,
                              paddlearray[6] - 39,
                              paddlearray[7] + 20,
                              this);
      }

      // The finished frame is copied to the screen in one call, and then this frame's Graphics is
      // released.
      g.drawImage(itemp, 0, 0, this);
      offscreen.dispose();
    }
  }

//------- User Response Handlers --------------------

  public void handleKeyPressed(char key)
  {
    // Any key press ends a pause; only 'P' sets it again.
    paused = false;
    switch(key)
    {
      case 'Z':
      case 'z':

      // Acts only on the first press, because lcolor already holds the up value during key repeat,
      // and it is ignored with no game running or during a tilt. Raising the left flipper also
      // rotates the gate lights toward A through toggleGate('F').
      if (lcolor != -256 && !gameOver && !tiltOn)
      {
        if (Pinball.soundOn)
          Pinball.flipon.play();
        lcolor = -256;
        if (ball1.displayFlag)
          ball1.leftOn();
        if (ball2.displayFlag)
          ball2.leftOn();
        if (ball3.displayFlag)
          ball3.leftOn();
        if (ball4.displayFlag)
          ball4.leftOn();
        if (ball5.displayFlag)
          ball5.leftOn();
        if (ball6.displayFlag)
          ball6.leftOn();

        toggleGate('F');
      }
      break;

      case '/':

      // The right flipper works the same way but rotates the gate lights toward C through
      // toggleGate('D').
      if (rcolor != -65281 && !gameOver && !tiltOn)
      {
        if (Pinball.soundOn)
          Pinball.flipon.play();
        rcolor = -65281;
        if (ball1.displayFlag)
          ball1.rightOn();
        if (ball2.displayFlag)
          ball2.rightOn();
        if (ball3.displayFlag)
          ball3.rightOn();
        if (ball4.displayFlag)
          ball4.rightOn();
        if (ball5.displayFlag)
          ball5.rightOn();
        if (ball6.displayFlag)
          ball6.rightOn();

        toggleGate('D');
      }
      break;

      case ' ':
      // Each press, including key repeat, adds one unit of launch power; the cap at the end holds
      // it at 19.8, and the release handler spends it.
      power = power + 1.0;
      break;

      case 'S':
      case 's':
      handleMouseClick();
      break;

      case 'P':
      case 'p':
      // A count of 195 leaves the message 5 frames short of expiring, but the counter does not
      // advance while paused, so the message stays until the next key.
      myMessage = new String("game paused, hit any key");
      messageCount = 195;
      paused = true;
      break;

      case 'K':
      case 'k':
      // Replaces every ball and, during a game, counts the ball as lost through killBall with
      // forced set, so the 500-point relaunch rule is skipped.
      ball1 = new shinySphere();
      ball2 = new shinySphere();
      ball3 = new shinySphere();
      ball4 = new shinySphere();
      ball5 = new shinySphere();
      ball6 = new shinySphere();
      if (!gameOver)
        killBall(true);
      break;

      case 'X':
      case 'x':
      // Nudges each shown ball left at once; if another nudge is still pending in the same
      // 20-frame window, the table tilts.
      if (!tiltOn)
      {
        if (ball1.displayFlag)
          ball1.nudge('L');
        if (ball2.displayFlag)
          ball2.nudge('L');
        if (ball3.displayFlag)
          ball3.nudge('L');
        if (ball4.displayFlag)
          ball4.nudge('L');
        if (ball5.displayFlag)
          ball5.nudge('L');
        if (ball6.displayFlag)
          ball6.nudge('L');

        if (tiltROn || tiltLOn)
        {
          if (Pinball.soundOn)
            Pinball.tilt.play();
          myMessage = new String("##### TILT #####");
          messageCount = 0;
          tiltOn = true;
        }

        // Marks the pending left nudge, which paint counters with 'R' at the next multiple of 20.
        tiltLOn = true;
      }
      break;

      case '.':
      if (!tiltOn)
      {
        if (ball1.displayFlag)
          ball1.nudge('R');
        if (ball2.displayFlag)
          ball2.nudge('R');
        if (ball3.displayFlag)
          ball3.nudge('R');
        if (ball4.displayFlag)
          ball4.nudge('R');
        if (ball5.displayFlag)
          ball5.nudge('R');
        if (ball6.displayFlag)
          ball6.nudge('R');

        if (tiltROn || tiltLOn)
        {
          if (Pinball.soundOn)
            Pinball.tilt.play();
          myMessage = new String("##### TILT #####");
          messageCount = 0;
          tiltOn = true;
        }

        // Marks the pending right nudge, which paint counters with 'L' at the next multiple of 20.
        tiltROn = true;
      }
      break;

      // Keys 1 to 4 page through the key help in the status bar.
      case '1':
      myMessage =  new String("Left(Z), Right(/), Launch(space), Start(S)");
      messageCount = 0;
      break;

      case '2':
      myMessage =  new String("Nudge Left(X), Nudge Right(.), Pause(P)");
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

      case 'Q':
      case 'q':
      // Setting 4 balls used makes killBall's increment reach 5, above 3, so the forced loss ends
      // the game.
      ballsUsed = 4;
      ball1 = new shinySphere();
      ball2 = new shinySphere();
      ball3 = new shinySphere();
      ball4 = new shinySphere();
      ball5 = new shinySphere();
      ball6 = new shinySphere();
      if (!gameOver)
        killBall(true);
      break;

      case 'I':
      case 'i':
      myMessage = new String("www.arcade-tables.example/flipper");
      messageCount = 0;
      break;

      case 'V':
      case 'v':
      myMessage = new String("version 1.6");
      messageCount = 0;
      break;

      case 'H':
      case 'h':
      myMessage = new String("High Score: "
                            +Pinball.initials
                            +" "
                            +Pinball.highScoreString);
      messageCount = 0;
      break;

      case 'D':
      case 'd':
      // Jumping to 200 ends any message, so the score line shows on the next frame.
      messageCount = 200;
      break;
    }

    // The launch power cap is applied after every key.
    if (power > 19.8)
      power = 19.8;
  }

  public void handleKeyReleased(char key)
  {
    switch(key)
    {
      case 'Z':
      case 'z':
      // Acts only when releasing from the up state, so a release with the flipper already down
      // does nothing; a tilt also blocks releases.
      if (lcolor != -10198016 && !tiltOn)
      {
        if (Pinball.soundOn)
          Pinball.flipoff.play();
        if (ball1.displayFlag)
          ball1.leftOff();
        if (ball2.displayFlag)
          ball2.leftOff();
        if (ball3.displayFlag)
          ball3.leftOff();
        if (ball4.displayFlag)
          ball4.leftOff();
        if (ball5.displayFlag)
          ball5.leftOff();
        if (ball6.displayFlag)
          ball6.leftOff();

        lcolor = -10198016;
      }
      break;

      case '/':
      if (rcolor != -10223516 && !tiltOn)
      {
        if (Pinball.soundOn)
          Pinball.flipoff.play();
        if (ball1.displayFlag)
          ball1.rightOff();
        if (ball2.displayFlag)
          ball2.rightOff();
        if (ball3.displayFlag)
          ball3.rightOff();
        if (ball4.displayFlag)
          ball4.rightOff();
        if (ball5.displayFlag)
          ball5.rightOff();
        if (ball6.displayFlag)
          ball6.rightOff();

        rcolor = -10223516;
      }
      break;

      case ' ':
      // Launches each shown ball with the stored power, then resets power to 0 whether or not any
      // ball took it.
      if (Pinball.soundOn)
        Pinball.launch.play();
      if (ball1.displayFlag)
        ball1.gameOn(power);
      if (ball2.displayFlag)
        ball2.gameOn(power);
      if (ball3.displayFlag)
        ball3.gameOn(power);
      if (ball4.displayFlag)
        ball4.gameOn(power);
      if (ball5.displayFlag)
        ball5.gameOn(power);
      if (ball6.displayFlag)
        ball6.gameOn(power);
      power = 0.0;
      break;
    }
  }

//------- click to relaunch --------------------

  /**
  * Handles mouse clicks to restart game and start new game.
  */
  public void handleMouseClick()
  {
    // Any click repaints, but only a click with no game running starts a new one.
    repaint();
    if (gameOver)
    {
      gameOver = false;
      ball1.displayFlag = true;
      // Test mode starts with all six balls in play instead of one.
      if (Pinball.testMode)
      {
        ball2.displayFlag = true;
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
      // A count of 200 skips straight to the score line.
      messageCount = 200;
    }
  }

//------- shared game methods ---------------------------------------

  /**
  * Handles a lost ball once no ball is in play: relaunches it if fewer
  * than 500 points were scored with it, otherwise counts it as used.
  * @param forced (boolean) tells whether the loss is forced (e.g. "kill ball")
  */
  public static void killBall(boolean forced)
  {
    // Does nothing while any ball is still shown, so in multiball only the last lost ball counts.
    if (!ball1.displayFlag &&
        !ball2.displayFlag &&
        !ball3.displayFlag &&
        !ball4.displayFlag &&
        !ball5.displayFlag &&
        !ball6.displayFlag)
    {
      // A ball counts as used if it scored at least 500 since tempScore, if the loss is forced, or
      // after a tilt. For example, tempScore 1000 and myScore 1300 give 300, so that ball is
      // relaunched instead.
      if (myScore - tempScore >= 500 || forced || tiltOn)
      {
        if (Pinball.soundOn)
          Pinball.dead.play();
        tiltOn = false;
        ballsUsed++;
  
        // The game ends after the third ball; ballsUsed is held at 3 so the status bar keeps
        // showing BALL 3.
        if (ballsUsed > 3)
        {
          myMessage = new String("GAME OVER -- CLICK TO RESTART");
          gameOver = true;
          messageCount = 0;
          ballsUsed = 3;
  
          // The high score dialog appears only for a new high score when Pinball.perlFile is set.
          if ((myScore > Pinball.highScoreInt) && (Pinball.perlFile != null))
            popMessage();
        }
        else
        {
          // The next ball starts with every light and target cleared, the multiplier back to 1 and
          // the spot lit.
          ball1.displayFlag = true;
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
  
        // The 500-point count for the new ball starts from the current score.
        tempScore = myScore;
      }
      else
      {
        if (Pinball.soundOn)
          Pinball.kicker.play();
        myMessage = new String("BALL RELAUNCHED !!!");
        messageCount = 0;
        ball1 = new shinySphere(-19);
        // Setting tempScore 500 below the score means the next loss already meets the 500-point
        // rule, so the same ball is not relaunched twice. In the example above, tempScore becomes
        // 800, and 1300-800 = 500.
        tempScore = myScore - 500;
      }
    }
  }

  /**
  * Handles gate toggling for collision handling.
  * @param gate index A to C toggles a gate, E scores the chute,
  * D and F rotate the gates
  */
  public static void toggleGate(char gate)
  {
    // During a tilt, no light changes and nothing scores.
    if (!tiltOn)
    {
      switch (gate)
      {
        case 'A':
  
        if (Pinball.soundOn)
          Pinball.chute.play();
        gateA = ! gateA;
        myScore = myScore + (5 * multiplyFactor);
        break;
  
        case 'B':
        if (Pinball.soundOn)
          Pinball.chute.play();
        gateB = ! gateB;
        myScore = myScore + (5 * multiplyFactor);
        break;
  
        case 'C':
        if (Pinball.soundOn)
          Pinball.chute.play();
        gateC = ! gateC;
        myScore = myScore + (5 * multiplyFactor);
        break;
  
        // Rotates the three lights one step toward C, using gateD as the temporary slot: A,B,C =
        // true,false,false becomes false,true,false.
        case 'D':
        gateD = gateC;
        gateC = gateB;
        gateB = gateA;
        gateA = gateD;
        break;
  
        // 'E' scores 100 times the multiplier and changes no light.
        case 'E':
        if (Pinball.soundOn)
          Pinball.chute.play();
        myScore = myScore + multiplyFactor * 100;
        break;
  
        // Rotates the lights one step toward A: A,B,C = false,true,false becomes true,false,false.
        case 'F':
        gateD = gateA;
        gateA = gateB;
        gateB = gateC;
        gateC = gateD;
        break;
  
        default:
        break;
      }
  
      // With all three lit, the multiplier rises (capped at 99), the spot relights, the gates
      // clear and the table pays 15 times the new multiplier; for example, x3 becomes x4 and pays
      // 60.
      if (gateA && gateB && gateC)
      {
        if (Pinball.soundOn)
          Pinball.chutes.play();
        spotOn = true;
  
        if (multiplyFactor < 99)
          multiplyFactor++;
  
        gateA = false;
        gateB = false;
        gateC = false;
        gateD = false;
  
        myScore = myScore + (15 * multiplyFactor);
        myMessage = new String("MULTIPLIER INCREASED TO x"+multiplyFactor);
        messageCount = 0;
      }
    }
  }

  /**
  * Sets light targets for reset action
  * @param target (char) index of target to set for use
  */
  public static void setTarget(char target)
  {
    // Only one hit is taken while justSet stays true, and the completion check below still runs
    // when a hit was ignored.
    if (!tiltOn)
    {
      if (!justSet)
      {
        justSet = true;
  
        switch(target)
        {
          // Unlike setFlag, a hit on a target that is already lit still scores its 5 points.
          case 'A':
  
          if (Pinball.soundOn)
            Pinball.flag.play();
          targetA = true;
          myScore = myScore + (5 * multiplyFactor);
          break;
  
          case 'B':
  
          if (Pinball.soundOn)
            Pinball.flag.play();
          targetB = true;
          myScore = myScore + (5 * multiplyFactor);
          break;
  
          case 'C':
  
          if (Pinball.soundOn)
            Pinball.flag.play();
          targetC = true;
          myScore = myScore + (5 * multiplyFactor);
          break;
  
          case 'D':
  
          if (Pinball.soundOn)
            Pinball.flag.play();
          targetD = true;
          myScore = myScore + (5 * multiplyFactor);
          break;
  
          case 'E':
  
          if (Pinball.soundOn)
            Pinball.flag.play();
          targetE = true;
          myScore = myScore + (5 * multiplyFactor);
          break;
        }
      }
  
      if (targetA && targetB && targetC && targetD && targetE)
      {
        if (Pinball.soundOn)
          Pinball.flags.play();
  
        targetA = false;
        targetB = false;
        targetC = false;
        targetD = false;
        targetE = false;
  
        // For example, at x4 the target reset pays 8000.
        myScore = myScore + (2000 * multiplyFactor);
        myMessage = new String("TARGETS RESET, "+(2000 * multiplyFactor));
        messageCount = 0;
      }
    }
  }

  /**
  * Sets flags for reset action
  * @param flag (char) index of flag to set for use
  */
  public static void setFlag(char flag)
  {
    if (!tiltOn)
    {
      if (!justSet)
      {
        justSet = true;
        switch(flag)
        {
          case 'A':
          // A flag that is already lit gives no points.
          if (!flagA)
          {
            if (Pinball.soundOn)
              Pinball.flag.play();
            flagA = true;
            myScore = myScore + (10 * multiplyFactor);
          }
          break;
  
          case 'B':
          if (!flagB)
          {
            if (Pinball.soundOn)
              Pinball.flag.play();
            flagB = true;
            myScore = myScore + (10 * multiplyFactor);
          }
          break;
  
          case 'C':
          if (!flagC)
          {
            if (Pinball.soundOn)
              Pinball.flag.play();
            flagC = true;
            myScore = myScore + (10 * multiplyFactor);
          }
          break;
        }
      }
  
      if (flagA && flagB && flagC)
      {
        if (Pinball.soundOn)
          Pinball.flags.play();
        flagA = false;
        flagB = false;
        flagC = false;
        // For example, at x4 completing the flags pays 4000.
        myScore = myScore + (1000 * multiplyFactor);
        myMessage = new String("FLAGS RESET, "+(1000 * multiplyFactor));
        messageCount = 0;
      }
    }
  }

  /**
  * Sets sweet spot for modifier action
  */
  public static void sweetSpot()
  {
    // Pays once per lighting, and the award depends on the multiplier's last digit; for example,
    // x1 at game start gives 1000 points and x13 gives multiball.
    if (spotOn && !tiltOn)
    {
      if (Pinball.soundOn)
        Pinball.success.play();
      spotOn = false;
  
      switch (multiplyFactor % 10)
      {
        case 0:
  
        // A free ball lowers ballsUsed, which allows one more loss before the game ends; at 0 it
        // stays 0 and no message shows.
        ballsUsed--;
        if (ballsUsed < 0)
          ballsUsed = 0;
        else
        {
          myMessage = new String("FREE BALL !!!!!");
          messageCount = 0;
        }
        break;
  
        case 1:
  
        myScore = myScore + (multiplyFactor * 1000);
        myMessage = new String(" "+(multiplyFactor * 1000)+
                               " POINTS AWARDED !!!!!");
        messageCount = 0;
        break;
  
        case 2:
  
        // Doubling the largest score that can stand here, 999999999, gives 1999999998, which is
        // still within int range; paint then clamps it and ends the game.
        myScore = 2 * myScore;
        myMessage = new String("SCORE IS DOUBLED !!!!!");
        messageCount = 0;
        break;
  
        case 3:
        multiball(3);
        myMessage = new String("MULTI - BALL !!!!!");
        messageCount = 0;
        break;
  
        case 4:
        myScore = myScore + (multiplyFactor * 10000);
        myMessage = new String(" "+(multiplyFactor * 10000)+
                               " POINTS AWARDED !!!!!");
        messageCount = 0;
        break;
  
        case 5:
  
        ballsUsed--;
        if (ballsUsed < 0)
          ballsUsed = 0;
        else
        {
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
        myScore = myScore + (multiplyFactor * 100000);
        myMessage = new String(" "+(multiplyFactor * 100000)+
                               " POINTS AWARDED !!!!!");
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
        // A last digit of 9 fills all six ball slots, while 3 and 6 fill only the first three.
        multiball(6);
        myMessage = new String("SUPER MULTI - BALL !!!!!");
        messageCount = 0;
        break;
      }
    }
  }

  /**
  * Calls multiBall action
  * @param count number of balls to bring into play (3 or 6)
  */
  public static void multiball(int count)
  {
    // Only counts of 3 and 6 do anything; balls still in play are kept, and only empty slots get a
    // new ball.
    if (count == 3 || count == 6)
    {
      if (!ball1.displayFlag)
        ball1 = new shinySphere(-19);
      if (!ball2.displayFlag)
        ball2 = new shinySphere(-19);
      if (!ball3.displayFlag)
        ball3 = new shinySphere(-19);
    }
    if (count == 6)
    {
      if (!ball4.displayFlag)
        ball4 = new shinySphere(-19);
      if (!ball5.displayFlag)
        ball5 = new shinySphere(-19);
      if (!ball6.displayFlag)
        ball6 = new shinySphere(-19);
    }
  }

//------- high score dialog and submission url ---------------------------

  /**
  * Shows the HighScore dialog and builds the score submission URL
  */
  public static void popMessage()
  {
    // The dialog gets a new blank Frame as its owner, and both are disposed at the end.
    HighScore score = new HighScore(new Frame(""));

    // When the dialog's id flag is set, the entered name is printed to standard output.
    if (score.id)
      System.out.println(score.myName.getText());

    try 
    {
      // Appends one check digit derived from the score: (myScore*9)%10 is the last digit of nine
      // times the score, e.g. 123 * 9 = 1107 gives 7. The product is a long, so that a high score
      // does not wrap past int range before the modulo.
      int i = (int) ((myScore*9L)%10);
      // The query is the nine-digit score, the check digit, a comma and the URL-encoded name; a
      // score of 123 gives 0000001237 before the comma.
      url = new URL(Pinball.perlFile
                    + "?"
                    + df.format(myScore)
                    + i
                    + ","
                    + URLEncoder.encode(score.myName.getText(), "UTF-8"));
    }
    catch (Exception e)
    {
      // On failure only a message is printed, url keeps its earlier value and the dialogs are
      // still disposed.
      System.out.println("url failed");
    }

    score.dispose();
    score.getOwner().dispose();
  }
}
