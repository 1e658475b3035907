/*
 * Drives the game rules and key handlers of PinballCanvas directly, starting each test from the
 * freshly started game that Table.start returns and then setting only the static fields the test
 * needs. Keys go in through handleKeyPressed and handleKeyReleased, scoring goes through
 * toggleGate, setFlag, setTarget, sweetSpot and killBall, and frames run through Table.frame.
 * Every check reads back PinballCanvas's static state. Because that state is static and shared,
 * the @Before restart is what keeps one test's lights, score and balls out of the next.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/*
** the game rules and key handlers, on a table of the test's own
*/
public class PinballCanvasTest {
  PinballCanvas canvas;

  @Before
  public void start() {
    // Table.start leaves a game just begun by a click, with ball1 in the plunger lane and one ball
    // counted as used.
    canvas = Table.start();
  }

  @Test
  public void spaceBuildsPowerToItsCapAndReleaseLaunchesTheBallInTheLane() {
    // After twenty-five presses power holds at 19.8, which shows it stops growing at a cap;
    // release hands that power to ball1 as an upward dy and sets power back to zero.
    for (int i = 0; i < 25; i++)
      canvas.handleKeyPressed(' ');
    assertEquals(19.8, canvas.power, 0);
    canvas.handleKeyReleased(' ');
    assertEquals(-19.8, PinballCanvas.ball1.dy, 0);
    assertEquals(0, canvas.power, 0);
  }

  @Test
  public void launchLeavesABallOutsideTheLaneAlone() {
    // A ball centred at map 50/60 is outside the lane, so the launch must leave its dy of 2
    // untouched.
    PinballCanvas.ball1 = Table.ball(50, 60, 1, 2);
    canvas.handleKeyPressed(' ');
    canvas.handleKeyReleased(' ');
    assertEquals(2, PinballCanvas.ball1.dy, 0);
  }

  @Test
  public void leftFlipperStrikesTheBallOnItsZoneAndRotatesTheGates() {
    // Paints the left flipper's zone colour over columns 35..55 and rows 85..99, so the ball
    // centred at 45/92 lies on it.
    Table.fill(PinballCanvas.pixelarray, 35, 85, 55, 99, 0xFFFFFF00);
    shinySphere ball = PinballCanvas.ball1 = Table.ball(45, 92, 0, 2);
    PinballCanvas.gateA = true;
    canvas.handleKeyPressed('z');
    // -256 is 0xFFFFFF00 read as a signed int, so lcolor takes the colour painted under the ball;
    // the strike also moves the lit gate from A to C.
    assertEquals(-256, PinballCanvas.lcolor);
    assertTrue(ball.dy <= -1);
    assertTrue(PinballCanvas.gateC && !PinballCanvas.gateA);
    // With the dim zone colour under the ball, release sets lcolor to 0xFF646400, which as a
    // signed int is -10198016.
    Table.fill(PinballCanvas.pixelarray, 35, 85, 55, 99, 0xFF646400);
    ball = PinballCanvas.ball1 = Table.ball(45, 92, 3, 3);
    canvas.handleKeyReleased('z');
    assertEquals(-10198016, PinballCanvas.lcolor);
    assertEquals(75, ball.x);
    assertEquals(142, ball.y);
    assertEquals(1, ball.dy, 0);
  }

  @Test
  public void rightFlipperStrikesTheBallOnItsZoneAndRotatesTheGates() {
    // The right flipper zone covers columns 45..65; -65281 is 0xFFFF00FF as a signed int, and here
    // the lit gate moves from A to B.
    Table.fill(PinballCanvas.pixelarray, 45, 85, 65, 99, 0xFFFF00FF);
    shinySphere ball = PinballCanvas.ball1 = Table.ball(55, 92, 0, 2);
    PinballCanvas.gateA = true;
    canvas.handleKeyPressed('/');
    assertEquals(-65281, PinballCanvas.rcolor);
    assertTrue(ball.dy <= -1);
    assertTrue(PinballCanvas.gateB && !PinballCanvas.gateA);
    Table.fill(PinballCanvas.pixelarray, 45, 85, 65, 99, 0xFF640064);
    ball = PinballCanvas.ball1 = Table.ball(55, 92, 3, 3);
    canvas.handleKeyReleased('/');
    // -10223516 is 0xFF640064 read as a signed int.
    assertEquals(-10223516, PinballCanvas.rcolor);
    assertEquals(12, ball.x);
    assertEquals(142, ball.y);
  }

  @Test
  public void flippersStrikeABallLyingStillOnThem() {
    // A ball with no speed is still struck upward on either zone, so a strike does not depend on
    // the ball already falling.
    Table.fill(PinballCanvas.pixelarray, 35, 85, 55, 99, 0xFFFFFF00);
    shinySphere ball = PinballCanvas.ball1 = Table.ball(45, 92, 0, 0);
    canvas.handleKeyPressed('z');
    assertTrue(ball.dy <= -1);
    Table.fill(PinballCanvas.pixelarray, 45, 85, 65, 99, 0xFFFF00FF);
    ball = PinballCanvas.ball1 = Table.ball(55, 92, 0, 0);
    canvas.handleKeyPressed('/');
    assertTrue(ball.dy <= -1);
  }

  @Test
  public void secondNudgeInTheWindowTiltsUntilTheBallDrains() {
    // x nudges left and opens a window; '.' pressed inside that window sets tilt.
    shinySphere ball = PinballCanvas.ball1 = Table.ball(50, 60, 0, 0);
    canvas.handleKeyPressed('x');
    assertEquals('L', ball.nudgeDir);
    assertFalse(PinballCanvas.tiltOn);
    canvas.handleKeyPressed('.');
    assertTrue(PinballCanvas.tiltOn);
    assertEquals("##### TILT #####", PinballCanvas.myMessage);
    // While tilted, z leaves lcolor at its resting value, and no gate, flag, target or sweet spot
    // adds to the score of zero, though spotOn stays lit.
    canvas.handleKeyPressed('z');
    assertEquals(-10198016, PinballCanvas.lcolor);
    PinballCanvas.toggleGate('E');
    PinballCanvas.setFlag('A');
    PinballCanvas.setTarget('A');
    PinballCanvas.sweetSpot();
    assertEquals(0, PinballCanvas.myScore);
    assertTrue(PinballCanvas.spotOn);
    // Draining the ball counts it, taking ballsUsed from 1 to 2, and clears tilt for the next
    // ball.
    ball.displayFlag = false;
    PinballCanvas.killBall(false);
    assertEquals(2, PinballCanvas.ballsUsed);
    assertFalse(PinballCanvas.tiltOn);
  }

  @Test
  public void nudgesInSeparateWindowsDoNotTilt() {
    // With ball1 out of play, twenty frames pass between the two left nudges, enough for the first
    // window to close.
    PinballCanvas.ball1.displayFlag = false;
    canvas.handleKeyPressed('x');
    for (int i = 0; i < 20; i++)
      Table.frame(canvas);
    canvas.handleKeyPressed('x');
    assertFalse(PinballCanvas.tiltOn);
  }

  @Test
  public void pauseFreezesTheGameUntilAnyKey() {
    shinySphere ball = PinballCanvas.ball1;
    ball.dy = 3;
    // p freezes frames, so neither the ball's y nor messageCount moves; any other key, here v,
    // resumes play and the next frame moves the ball by its dy of 3.
    canvas.handleKeyPressed('p');
    assertEquals("game paused, hit any key", PinballCanvas.myMessage);
    int y = ball.y, count = PinballCanvas.messageCount;
    Table.frame(canvas);
    assertEquals(y, ball.y);
    assertEquals(count, PinballCanvas.messageCount);
    canvas.handleKeyPressed('v');
    Table.frame(canvas);
    assertNotEquals(y, ball.y);
  }

  @Test
  public void killCountsTheBallInPlayAndQuitEndsTheGame() {
    // k counts the ball in play as lost and puts a fresh ball1 on the table; q counts the
    // remaining ball and ends the game.
    canvas.handleKeyPressed('k');
    assertEquals(2, PinballCanvas.ballsUsed);
    assertTrue(PinballCanvas.ball1.displayFlag);
    assertFalse(PinballCanvas.gameOver);
    canvas.handleKeyPressed('q');
    assertTrue(PinballCanvas.gameOver);
    assertEquals(3, PinballCanvas.ballsUsed);
    assertEquals("GAME OVER -- CLICK TO RESTART", PinballCanvas.myMessage);
  }

  @Test
  public void messageKeysShowTheirLines() {
    // Initials are padded to twenty characters and the score to nine digits, which gives the
    // spacing of the H line.
    Pinball.initials = "ACE                 ";
    Pinball.highScoreString = "000001234";
    String[] lines = {
      "1", "Left(Z), Right(/), Launch(space), Start(S)",
      "2", "Nudge Left(X), Nudge Right(.), Pause(P)",
      "3", "HighScore(H), Default Screen(D), KillBall(K)",
      "4", "Quit(Q), Info(I), Version(V)",
      "I", "www.arcade-tables.example/flipper",
      "V", "version 1.6",
      "H", "High Score: ACE                  000001234"};
    // Each message key shows its line and drops messageCount from 200 to 0, while d, the default
    // screen, leaves the count at 200.
    for (int i = 0; i < lines.length; i += 2) {
      PinballCanvas.messageCount = 200;
      canvas.handleKeyPressed(lines[i].charAt(0));
      assertEquals(lines[i + 1], PinballCanvas.myMessage);
      assertEquals(0, PinballCanvas.messageCount);
    }
    canvas.handleKeyPressed('d');
    assertEquals(200, PinballCanvas.messageCount);
  }

  @Test
  public void clickDuringPlayChangesNothing() {
    // A click starts a game only when none is running, so the score of 700 survives.
    PinballCanvas.myScore = 700;
    canvas.handleMouseClick();
    assertEquals(700, PinballCanvas.myScore);
  }

  @Test
  public void threeLitGatesRaiseTheMultiplierAndRelightTheSpot() {
    // At factor 2 each gate scores 10. The third lit gate brings the score to 30, then raises the
    // factor to 3, adds 45, relights the spot and darkens all three gates.
    PinballCanvas.multiplyFactor = 2;
    PinballCanvas.spotOn = false;
    PinballCanvas.toggleGate('A');
    PinballCanvas.toggleGate('B');
    assertEquals(20, PinballCanvas.myScore);
    PinballCanvas.toggleGate('C');
    assertEquals(3, PinballCanvas.multiplyFactor);
    assertEquals(30 + 45, PinballCanvas.myScore);
    assertTrue(PinballCanvas.spotOn);
    assertFalse(PinballCanvas.gateA || PinballCanvas.gateB || PinballCanvas.gateC);
    assertEquals("MULTIPLIER INCREASED TO x3", PinballCanvas.myMessage);
  }

  @Test
  public void gateCrossedTwiceGoesDarkAndTheChutePaysAHundred() {
    // At factor 1 each crossing scores 5, and the second crossing turns gate A dark again; gate E,
    // the chute, then adds 100, for 110.
    PinballCanvas.toggleGate('A');
    PinballCanvas.toggleGate('A');
    assertFalse(PinballCanvas.gateA);
    PinballCanvas.toggleGate('E');
    assertEquals(110, PinballCanvas.myScore);
  }

  @Test
  public void multiplierStopsAt99() {
    // Three gates at factor 99 leave the multiplier at 99.
    PinballCanvas.multiplyFactor = 99;
    PinballCanvas.toggleGate('A');
    PinballCanvas.toggleGate('B');
    PinballCanvas.toggleGate('C');
    assertEquals(99, PinballCanvas.multiplyFactor);
  }

  @Test
  public void flagsScoreOncePerPassAndThreePayAThousandTimes() {
    // At factor 2 the first two flags score 10 each. Touching A again leaves the score at 20, and
    // completing the set pays 1000 times the factor, 2000, then darkens all three flags.
    PinballCanvas.multiplyFactor = 2;
    PinballCanvas.setFlag('A');
    PinballCanvas.setFlag('B');
    assertEquals(20, PinballCanvas.myScore);
    PinballCanvas.justSet = false;
    PinballCanvas.setFlag('A');
    assertEquals(20, PinballCanvas.myScore);
    PinballCanvas.justSet = false;
    PinballCanvas.setFlag('B');
    PinballCanvas.justSet = false;
    PinballCanvas.setFlag('C');
    assertEquals(60 + 2000, PinballCanvas.myScore);
    assertFalse(PinballCanvas.flagA || PinballCanvas.flagB || PinballCanvas.flagC);
    assertEquals("FLAGS RESET, 2000", PinballCanvas.myMessage);
  }

  @Test
  public void fiveTargetsPayTwoThousandTimes() {
    // At factor 1 each target scores 5, and the fifth adds 2000 and darkens them all.
    for (char target = 'A'; target <= 'E'; target++) {
      PinballCanvas.justSet = false;
      PinballCanvas.setTarget(target);
    }
    assertEquals(25 + 2000, PinballCanvas.myScore);
    assertFalse(PinballCanvas.targetA || PinballCanvas.targetE);
    assertEquals("TARGETS RESET, 2000", PinballCanvas.myMessage);
  }

  @Test
  public void sweetSpotPaysByTheMultipliersLastDigitThenGoesDark() {
    // A multiplier of 10 plus the digit makes the last digit pick the award. 0 and 5 give a free
    // ball. 1, 4 and 7 give 1000, 10000 and 100000 times the factor (11000, 140000, 1700000). 2
    // and 8 double and triple the score. 3 and 6 bring in ball3, and 9 brings in ball6.
    String[] messages = {"FREE BALL !!!!!", " 11000 POINTS AWARDED !!!!!", "SCORE IS DOUBLED !!!!!",
        "MULTI - BALL !!!!!", " 140000 POINTS AWARDED !!!!!", "FREE BALL !!!!!", "MULTI - BALL !!!!!",
        " 1700000 POINTS AWARDED !!!!!", "SCORE IS TRIPLED !!!!!", "SUPER MULTI - BALL !!!!!"};
    int[] scores = {100, 11100, 200, 100, 140100, 100, 100, 1700100, 300, 100};
    int[] balls = {0, 1, 1, 1, 1, 0, 1, 1, 1, 1};
    for (int digit = 0; digit < 10; digit++) {
      Table.start();
      PinballCanvas.multiplyFactor = 10 + digit;
      PinballCanvas.myScore = 100;
      PinballCanvas.sweetSpot();
      assertEquals(messages[digit], PinballCanvas.myMessage);
      assertEquals(scores[digit], PinballCanvas.myScore);
      assertEquals(balls[digit], PinballCanvas.ballsUsed);
      assertEquals(digit == 3 || digit == 6 || digit == 9, PinballCanvas.ball3.displayFlag);
      assertEquals(digit == 9, PinballCanvas.ball6.displayFlag);
      // The spot goes dark once it pays, so a second call leaves the score as it was.
      PinballCanvas.sweetSpot();
      assertEquals(scores[digit], PinballCanvas.myScore);
    }
  }

  @Test
  public void freeBallNeverTakesTheCountBelowZero() {
    // A free ball with no balls used keeps ballsUsed at 0 rather than taking it to -1.
    PinballCanvas.ballsUsed = 0;
    PinballCanvas.multiplyFactor = 10;
    PinballCanvas.sweetSpot();
    assertEquals(0, PinballCanvas.ballsUsed);
  }

  @Test
  public void lostBallsAreRelaunchedOnceThenCountUntilTheGameIsOver() {
    // In each pass the first drain, with the score still 0, is relaunched from the lane with dy
    // -19 and not counted; the second drain counts the ball. After three passes the game is over.
    for (int ball = 1; ball <= 3; ball++) {
      PinballCanvas.ball1.displayFlag = false;
      PinballCanvas.killBall(false);
      assertEquals("BALL RELAUNCHED !!!", PinballCanvas.myMessage);
      assertEquals(-19, PinballCanvas.ball1.dy, 0);
      PinballCanvas.ball1.displayFlag = false;
      PinballCanvas.killBall(false);
    }
    assertTrue(PinballCanvas.gameOver);
    assertEquals("GAME OVER -- CLICK TO RESTART", PinballCanvas.myMessage);
  }

  @Test
  public void ballWorth500CountsAndTheNextStartsWithTheLightsReset() {
    // At 500 points the drain counts at once, and the next ball starts at factor 1 with gates,
    // flags and targets dark and the spot lit.
    PinballCanvas.myScore = 500;
    PinballCanvas.multiplyFactor = 3;
    PinballCanvas.gateA = PinballCanvas.flagA = PinballCanvas.targetA = true;
    PinballCanvas.spotOn = false;
    PinballCanvas.ball1.displayFlag = false;
    PinballCanvas.killBall(false);
    assertEquals(2, PinballCanvas.ballsUsed);
    assertEquals(1, PinballCanvas.multiplyFactor);
    assertFalse(PinballCanvas.gateA || PinballCanvas.flagA || PinballCanvas.targetA);
    assertTrue(PinballCanvas.spotOn && PinballCanvas.ball1.displayFlag);
  }

  @Test
  public void inMultiballOnlyTheLastBallCounts() {
    // multiball(3) puts three balls in play; draining two of them leaves ballsUsed at 1, and only
    // the last drain counts.
    PinballCanvas.myScore = 500;
    PinballCanvas.multiball(3);
    PinballCanvas.ball1.displayFlag = false;
    PinballCanvas.ball2.displayFlag = false;
    PinballCanvas.killBall(false);
    assertEquals(1, PinballCanvas.ballsUsed);
    PinballCanvas.ball3.displayFlag = false;
    PinballCanvas.killBall(false);
    assertEquals(2, PinballCanvas.ballsUsed);
  }

  @Test
  public void scorePastNineDigitsIsHeldAndEndsTheGame() {
    PinballCanvas.ball1.displayFlag = false;
    // Past nine digits, a single frame holds the score at 999999999, ends the game and shows its
    // message.
    PinballCanvas.myScore = 1000000005;
    Table.frame(canvas);
    assertEquals(999999999, PinballCanvas.myScore);
    assertTrue(PinballCanvas.gameOver);
    assertEquals("SCORE FLIPPED, GET A LIFE!!!", PinballCanvas.myMessage);
  }

  @Test
  public void highScoreAddressEndsInTheLastDigitOfNineTimesTheScore() {
    // 999999999 times 9 is 8999999991, so the digit 1 follows the nine-digit score, ahead of the
    // comma and the name; Table.answer fills in the dialog that popMessage opens.
    Pinball.perlFile = "http://localhost/hs";
    PinballCanvas.myScore = 999999999;
    Table.answer("ACE");
    PinballCanvas.popMessage();
    String address = PinballCanvas.url.toString();
    // url is cleared so that later tests start without it.
    PinballCanvas.url = null;
    assertEquals("http://localhost/hs?9999999991,ACE", address);
  }
}
