/*
 * Runs single ball steps against maps painted in the colours the game gives meaning to. Each
 * step's speed, score, flags and messages are checked. Table.start() gives every test a fresh
 * canvas, plain maps and a game already started. The helpers paint colours into the map, place a
 * ball, and call displayMe() once per step.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Before;
import org.junit.Test;

/*
** the ball on colour-coded maps of the test's own; its centre
** stands at map 50/60 unless a test says otherwise
*/
public class shinySphereTest {
  /**
   * Points at the same array as PinballCanvas.pixelarray, so fills through map are seen by the
   * ball.
   */
  int[] map;

  @Before
  public void start() {
    Table.start();
    map = PinballCanvas.pixelarray;
  }

  /* a ball moving right at speed 2 onto a wall of colour */
  shinySphere hit(int colour) {
    // Columns 55 to 99 over every row, a wall five columns right of the centre at x 50.
    Table.fill(PinballCanvas.pixelarray, 55, 0, 99, 119, colour);
    shinySphere ball = Table.ball(50, 60, 2, 0);
    ball.displayMe();
    return ball;
  }

  static double speed(shinySphere ball) {
    return Math.hypot(ball.dx, ball.dy);
  }

  @Test
  public void wallsBounceTheBallBackAtSixTenthsOfItsSpeed() {
    shinySphere ball = hit(0xFF000000);
    assertTrue(ball.dx < 0);
    // A speed of 2 comes back as 0.6 × 2 = 1.2, reversed in x.
    assertEquals(1.2, speed(ball), 1e-9);
  }

  @Test
  public void risingBallOnAGradientLeavesUpLeftAtNineteenTwentiethsOfItsSpeed() {
    Table.fill(map, 55, 0, 99, 119, 0xFF000000);
    Table.fill(map, 50, 60, 50, 60, 0xFF33FFFF);
    shinySphere ball = Table.ball(50, 60, 2, -1);
    ball.displayMe();
    assertTrue(ball.dx < 0 && ball.dy < 0);
    // A start of (2, -1) has speed √5 ≈ 2.236 and leaves at 0.95 × √5 ≈ 2.124, with both
    // components negative.
    assertEquals(0.95 * Math.sqrt(5), speed(ball), 1e-9);
  }

  @Test
  public void bumpersFireTheBallOffAndScoreFiftyTimes() {
    PinballCanvas.multiplyFactor = 3;
    shinySphere ball = hit(0xFFFFCC01);
    // A bumper sends the ball back left at 12.9 whatever its incoming speed of 2; the score is 50
    // × multiplyFactor 3 = 150.
    assertEquals(-12.9, ball.dx, 1e-9);
    assertEquals(150, PinballCanvas.myScore);
  }

  @Test
  public void kickersScoreTwentyTimes() {
    PinballCanvas.multiplyFactor = 3;
    shinySphere ball = hit(0xFFFF8000);
    assertEquals(12.9, speed(ball), 1e-9);
    // 20 × multiplyFactor 3 = 60.
    assertEquals(60, PinballCanvas.myScore);
  }

  @Test
  public void flagsTargetsAndTheSpotUnderTheBallScoreThem() {
    Table.fill(map, 50, 60, 50, 60, 0xFFA40000);
    Table.ball(50, 60, 0, 0).displayMe();
    assertTrue(PinballCanvas.flagB);
    // Cleared because a set justSet holds back the next scoring hit, as the gate test shows.
    PinballCanvas.justSet = false;
    Table.fill(map, 50, 60, 50, 60, 0xFF8C8E02);
    Table.ball(50, 60, 0, 0).displayMe();
    assertTrue(PinballCanvas.targetE);
    PinballCanvas.multiplyFactor = 2;
    Table.fill(map, 50, 60, 50, 60, 0xFFFF4301);
    Table.ball(50, 60, 0, 0).displayMe();
    assertEquals("SCORE IS DOUBLED !!!!!", PinballCanvas.myMessage);
  }

  @Test
  public void zonesUnderTheBallChangeItsGravityAndDrift() {
    Table.fill(map, 50, 60, 50, 60, 0xFF8080FF);
    shinySphere ball = Table.ball(50, 60, 0, 0);
    ball.displayMe();
    // From rest, one pixel of this colour under the centre gives dy of -0.3; the next two colours
    // give a drift of +0.3 and -0.3 in x.
    assertEquals(-0.3, ball.dy, 1e-9);
    Table.fill(map, 50, 60, 50, 60, 0xFFFDFE92);
    ball = Table.ball(50, 60, 0, 0);
    ball.displayMe();
    assertEquals(0.3, ball.dx, 1e-9);
    assertEquals(0, ball.dy, 0);
    Table.fill(map, 50, 60, 50, 60, 0xFFF0F1B7);
    ball = Table.ball(50, 60, 0, 0);
    ball.displayMe();
    assertEquals(-0.3, ball.dx, 1e-9);
  }

  @Test
  public void rampMarkersMoveTheBallOntoTheRampMapAndBack() {
    shinySphere ball = Table.ball(50, 60, 0, 0);
    Table.fill(map, 50, 60, 50, 60, 0xFF0000FF);
    ball.displayMe();
    // pixelKey names the map the ball collides against; blue on the main map switches it to the
    // ramp map, and dark blue there switches it back.
    assertSame(PinballCanvas.pixelarrayramp, ball.pixelKey);
    Table.fill(PinballCanvas.pixelarrayramp, 50, 60, 50, 60, 0xFF000080);
    ball.displayMe();
    assertSame(map, ball.pixelKey);
  }

  @Test
  public void ballIsDrawnExceptOnTheHidingColour() {
    Pinball.iball = new BufferedImage(13, 13, BufferedImage.TYPE_INT_RGB);
    Pinball.iball.getGraphics().fillRect(0, 0, 13, 13);
    BufferedImage drawn = new BufferedImage(Table.W, Table.H, BufferedImage.TYPE_INT_ARGB);
    PinballCanvas.offscreen = drawn.getGraphics();
    Table.ball(20, 60, 0, 0).displayMe();
    // Screen y is map y + 20, so a ball centred at map 20/60 covers screen pixel 20/80.
    assertNotEquals(0, drawn.getRGB(20, 80));
    Table.fill(map, 80, 60, 80, 60, 0xFFFFCCFF);
    Table.ball(80, 60, 0, 0).displayMe();
    assertEquals(0, drawn.getRGB(80, 80));
  }

  @Test
  public void gatesToggleOncePerPassAndWhiteRearmsThem() {
    shinySphere ball = Table.ball(50, 60, 0, 0);
    Table.fill(map, 50, 60, 50, 60, 0xFF00FF00);
    ball.displayMe();
    // A second pass over the same green pixel adds nothing: the score stays at the 5 from the
    // first toggle.
    ball.displayMe();
    assertTrue(PinballCanvas.gateA);
    assertEquals(5, PinballCanvas.myScore);
    PinballCanvas.justSet = true;
    Table.fill(map, 50, 60, 50, 60, 0xFFFFFFFF);
    ball.displayMe();
    assertFalse(PinballCanvas.justSet);
    // Three rows of green, so the next step lands on green whatever the step; the second toggle
    // turns gateA off.
    Table.fill(map, 50, 60, 50, 62, 0xFF00FF00);
    ball.displayMe();
    assertFalse(PinballCanvas.gateA);
  }

  @Test
  public void ballLeavingTheMapDrainsAndIsRelaunched() {
    // The map has rows 0 to 119, so a centre at 117 moving down is near the bottom edge.
    shinySphere ball = PinballCanvas.ball1 = Table.ball(50, 117, 0, 1);
    ball.displayMe();
    assertFalse(ball.displayFlag);
    // Parked at W - 17 = 83; ball1 must then hold a displayed ball while the drained one stays
    // hidden.
    assertEquals(Table.W - 17, ball.x);
    assertEquals("BALL RELAUNCHED !!!", PinballCanvas.myMessage);
    assertTrue(PinballCanvas.ball1.displayFlag);
  }

  @Test
  public void nudgeShiftsTheBallOnceEachWayAndNeverInTheLane() {
    shinySphere ball = Table.ball(50, 60, 0, 0);
    ball.nudge('L');
    ball.displayMe();
    // A nudge of 'L' moves x from 44 (50 - 6) to 34, ten pixels left.
    assertEquals(34, ball.x);
    ball.nudge('L');
    assertEquals('N', ball.nudgeDir);
    // Centre x 90 falls inside the wall-free right side where the test expects the nudge to be
    // refused.
    ball = Table.ball(90, 60, 0, 0);
    ball.nudge('L');
    assertEquals('N', ball.nudgeDir);
  }
}
