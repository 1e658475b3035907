/*
 * Steps shinySphere.displayMe on the collision maps from Table.start, painting single pixels or
 * whole walls in the colours the code reacts to. Each test then reads back the ball's velocity,
 * level and current map, along with the game's score and lights. hit paints a wall from column 55
 * rightward and steps a ball centred at 50/60 into it at speed 2, so each collision test differs
 * only in the wall's colour. A test restarts the table between its parts because scores and lights
 * are static.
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
  PinballCanvas canvas;
  int[] map;

  @Before
  public void start() {
    canvas = Table.start();
    map = PinballCanvas.pixelarray;
  }

  /* a ball moving right at speed 2 onto a wall of colour */
  shinySphere hit(int colour) {
    // The wall covers columns 55..99 across all 120 rows of the map.
    Table.fill(PinballCanvas.pixelarray, 55, 0, 99, 119, colour);
    shinySphere ball = Table.ball(50, 60, 2, 0);
    ball.displayMe(true);
    return ball;
  }

  static double speed(shinySphere ball) {
    // Speed is the length of the velocity vector, so it stays comparable when a bounce changes
    // direction.
    return Math.hypot(ball.dx, ball.dy);
  }

  @Test
  public void wallsBounceTheBallBackAtHalfSpeed() {
    // A black wall reverses dx and halves the speed from 2 to 1.
    shinySphere ball = hit(0xFF000000);
    assertTrue(ball.dx < 0);
    assertEquals(1.0, speed(ball), 1e-9);
  }

  @Test
  public void gradientsKeepNineTenthsOfTheSpeed() {
    // This colour under the ball's centre makes the bounce keep 0.9 of the speed, 1.8 out of 2.
    Table.fill(map, 50, 60, 50, 60, 0xFF33FFFF);
    assertEquals(1.8, speed(hit(0xFF000000)), 1e-9);
  }

  @Test
  public void bumpersFireTheBallOffAndScoreFiftyTimes() {
    // A bumper sends the ball back at dx -8 and scores 50 times factor 3, which is 150.
    PinballCanvas.multiplyFactor = 3;
    shinySphere ball = hit(0xFFFFCC01);
    assertEquals(-8, ball.dx, 1e-9);
    assertEquals(150, PinballCanvas.myScore);
  }

  @Test
  public void kickersScoreTwentyTimes() {
    PinballCanvas.multiplyFactor = 3;
    // A kicker gives a speed of 8 and scores 20 times factor 3, which is 60.
    shinySphere ball = hit(0xFFFF8000);
    assertEquals(8, speed(ball), 1e-9);
    assertEquals(60, PinballCanvas.myScore);
  }

  @Test
  public void touchingFlagsTargetsAndTheSpotScoresThem() {
    // There is one wall colour each for flag B, target E and the sweet spot; factor 2 makes the
    // spot double the score.
    hit(0xFFA40000);
    assertTrue(PinballCanvas.flagB);
    Table.start();
    hit(0xFF8C8E02);
    assertTrue(PinballCanvas.targetE);
    Table.start();
    PinballCanvas.multiplyFactor = 2;
    hit(0xFFFF4301);
    assertEquals("SCORE IS DOUBLED !!!!!", PinballCanvas.myMessage);
  }

  @Test
  public void zonesUnderTheBallChangeItsGravityAndDrift() {
    // Three zone colours under the ball: the first sets dy to -0.15, the second sets dx to +0.15
    // with dy left at 0, and the third sets dx to -0.15.
    Table.fill(map, 50, 60, 50, 60, 0xFF8080FF);
    shinySphere ball = Table.ball(50, 60, 0, 0);
    ball.displayMe(true);
    assertEquals(-0.15, ball.dy, 1e-9);
    Table.fill(map, 50, 60, 50, 60, 0xFFFDFE92);
    ball = Table.ball(50, 60, 0, 0);
    ball.displayMe(true);
    assertEquals(0.15, ball.dx, 1e-9);
    assertEquals(0, ball.dy, 0);
    Table.fill(map, 50, 60, 50, 60, 0xFFF0F1B7);
    ball = Table.ball(50, 60, 0, 0);
    ball.displayMe(true);
    assertEquals(-0.15, ball.dx, 1e-9);
  }

  @Test
  public void slowBallOnASlopeSettlesInsteadOfBouncing() {
    // A slow ball reaching a black floor bounces upward, but on this slope colour it sets
    // slopeFlag and dy drops to 0.
    Table.fill(map, 0, 65, 99, 119, 0xFF000000);
    shinySphere ball = Table.ball(50, 60, 0, 0.5);
    ball.displayMe(true);
    assertTrue(ball.dy < 0);
    Table.fill(map, 50, 60, 50, 60, 0xFFC86496);
    ball = Table.ball(50, 60, 0, 0.5);
    ball.displayMe(true);
    assertTrue(ball.slopeFlag);
    assertEquals(0, ball.dy, 1e-9);
  }

  @Test
  public void rampAndTunnelMarkersMoveTheBallBetweenLayers() {
    shinySphere ball = Table.ball(50, 60, 0, 0);
    // On the main map at level 1, 0xFF0000FF raises the ball to level 2 on the ramp map.
    // 0xFF000080 on the ramp brings it back to 1. The same colour on the main map drops it to 0 in
    // the tunnel map, and 0xFF0000FF there returns it to the main map.
    Table.fill(map, 50, 60, 50, 60, 0xFF0000FF);
    ball.displayMe(true);
    assertEquals(2, ball.level);
    assertSame(PinballCanvas.pixelarrayramp, ball.pixelKey);
    Table.fill(PinballCanvas.pixelarrayramp, 50, 60, 50, 60, 0xFF000080);
    ball.displayMe(true);
    assertEquals(1, ball.level);
    Table.fill(map, 50, 60, 50, 60, 0xFF000080);
    ball.displayMe(true);
    assertEquals(0, ball.level);
    assertSame(PinballCanvas.pixelarraytunnel, ball.pixelKey);
    Table.fill(PinballCanvas.pixelarraytunnel, 50, 60, 50, 60, 0xFF0000FF);
    ball.displayMe(true);
    assertEquals(1, ball.level);
    assertSame(map, ball.pixelKey);
  }

  @Test
  public void tunnelsHideTheBallAndRampsShowItAboveTheTopImage() {
    // The ball image is painted in the default colour over a black top image. ball1 on the ramp
    // draws above the top image at screen 20/80, which is map row 60 plus 20. ball2 at level 1 is
    // covered, and ball3 in the tunnel draws nothing even on a cleared screen.
    Pinball.iball = new BufferedImage(13, 13, BufferedImage.TYPE_INT_RGB);
    Pinball.itop = new BufferedImage(Table.W, Table.H - 20, BufferedImage.TYPE_INT_RGB);
    Pinball.iball.getGraphics().fillRect(0, 0, 13, 13);
    PinballCanvas.ball1 = Table.ball(20, 60, 0, 0);
    PinballCanvas.ball1.level = 2;
    PinballCanvas.ball2 = Table.ball(50, 60, 0, 0);
    PinballCanvas.ball3 = Table.ball(80, 60, 0, 0);
    PinballCanvas.ball3.level = 0;
    Table.frame(canvas);
    BufferedImage drawn = (BufferedImage) PinballCanvas.itemp;
    assertNotEquals(0xFF000000, drawn.getRGB(20, 80));
    assertEquals(0xFF000000, drawn.getRGB(50, 80));
    PinballCanvas.offscreen = drawn.getGraphics();
    PinballCanvas.offscreen.clearRect(0, 0, Table.W, Table.H);
    PinballCanvas.ball3.displayMe(true);
    assertEquals(0xFF000000, drawn.getRGB(80, 80));
  }

  @Test
  public void gatesToggleOncePerPassAndWhiteRearmsThem() {
    shinySphere ball = Table.ball(50, 60, 0, 0);
    // Two steps on one green pixel score 5 once and light gate A once; a white pixel clears
    // justSet, so the next green step darkens A.
    Table.fill(map, 50, 60, 50, 60, 0xFF00FF00);
    ball.displayMe(true);
    ball.displayMe(true);
    assertTrue(PinballCanvas.gateA);
    assertEquals(5, PinballCanvas.myScore);
    PinballCanvas.justSet = true;
    Table.fill(map, 50, 60, 50, 60, 0xFFFFFFFF);
    ball.displayMe(true);
    assertFalse(PinballCanvas.justSet);
    Table.fill(map, 50, 60, 50, 60, 0xFF00FF00);
    ball.displayMe(true);
    assertFalse(PinballCanvas.gateA);
  }

  @Test
  public void ballLeavingTheMapDrainsAndIsRelaunched() {
    // Centred at 50/117 and moving down, the ball leaves the 120-row map. The drained ball is
    // moved to x 100 - 17 = 83, and with the score at 0 a new ball1 is put in play.
    shinySphere ball = PinballCanvas.ball1 = Table.ball(50, 117, 0, 1);
    ball.displayMe(true);
    assertFalse(ball.displayFlag);
    assertEquals(Table.W - 17, ball.x);
    assertEquals("BALL RELAUNCHED !!!", PinballCanvas.myMessage);
    assertTrue(PinballCanvas.ball1.displayFlag);
  }

  @Test
  public void nudgeShiftsTheBallExceptInTheLane() {
    shinySphere ball = Table.ball(50, 60, 0, 0);
    // The ball's x starts at 50 - 6 = 44, and a left nudge followed by one step leaves it at 34; a
    // ball centred at 90 counts as in the lane, so nudge sets its direction to 'N'.
    ball.nudge('L');
    ball.displayMe(true);
    assertEquals(34, ball.x);
    ball = Table.ball(90, 60, 0, 0);
    ball.nudge('L');
    assertEquals('N', ball.nudgeDir);
  }
}
