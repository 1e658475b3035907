/*
 * Runs the Pinball applet the way a host page does. host writes, into a temporary folder, an
 * applet page with the given params, 100 by 120 images of plain colours and short silent WAV
 * files; it then resets the static game state a new program starts with and opens the page in
 * AppletViewer. Tests wait on the game thread through waitFor, drive the applet with clicks and
 * keys, and read the static fields of Pinball and PinballCanvas. close stops the applet, joins the
 * game thread and disposes the frame, so neither the thread nor the window outlives a test.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
** the applet as its host runs it: a page, images and sounds of the
** test's own, hosted by the stand-in AppletViewer
*/
public class PinballTest {
  /**
   * Board, ramps and tunnels each get their own opaque colour, so a test can tell which collision
   * map an image was read into.
   */
  static final int BOARD = 0xFF336633, RAMPS = 0xFF333366, TUNNELS = 0xFF663333;

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();
  Pinball applet;
  Thread game;

  /**
   * Takes params as name, value pairs and writes each pair as a param tag of the page.
   */
  Pinball host(String... params) throws Exception {
    StringBuilder page = new StringBuilder("<applet code=\"Pinball.class\" width=100 height=140>\n");
    for (int i = 0; i < params.length; i += 2)
      page.append("<param name=" + params[i] + " value=\"" + params[i + 1] + "\">\n");
    File html = dir.newFile("pinball.html");
    Files.writeString(html.toPath(), page + "</applet>\n");
    // Every image except the three collision maps is plain black; ImageIO writes PNG data under
    // the .gif name.
    String[] images = {"display", "updisplay", "lflipd", "lflipu", "rflipd", "rflipu", "ball", "cover"};
    for (String name : images)
      image(name, 0xFF000000);
    image("board", BOARD);
    image("ramps", RAMPS);
    image("tunnels", TUNNELS);
    // Each sound holds 400 zero bytes at 8 kHz, 8-bit signed mono, which makes 400 frames.
    for (String name : "bumper kicker dead launch flag flags chute chutes success tilt flipon flipoff".split(" "))
      AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[400]),
          new AudioFormat(8000, 8, 1, true, false), 400), AudioFileFormat.Type.WAVE, dir.newFile(name + ".wav"));
    // the state a fresh program starts with
    PinballCanvas.gameOver = true;
    PinballCanvas.paused = PinballCanvas.tiltOn = false;
    PinballCanvas.itemp = null;
    PinballCanvas.url = null;
    // ballThread is read right away because close has to join it; host returns only after the
    // first pass has cleared firstTime.
    applet = (Pinball) new AppletViewer(html.toURI().toURL()).open();
    game = applet.ballThread;
    waitFor(() -> !Pinball.firstTime);
    return applet;
  }

  void image(String name, int colour) throws Exception {
    BufferedImage image = new BufferedImage(100, 120, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < 120; y++)
      for (int x = 0; x < 100; x++)
        image.setRGB(x, y, colour);
    ImageIO.write(image, "png", dir.newFile(name + ".gif"));
  }

  /**
   * Polls every 10 ms for up to 500 tries, about five seconds, then asserts, so a condition that
   * never holds fails the test instead of hanging it.
   */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
      Thread.sleep(10);
    assertTrue(condition.getAsBoolean());
  }

  @After
  public void close() throws Exception {
    // A test that failed before host returned has no applet to close.
    if (applet == null)
      return;
    applet.stop();
    game.join(2000);
    ((Frame) applet.getParent()).dispose();
  }

  @Test
  public void loadReadsThePageAndBlinksTheLightsUntilAClick() throws Exception {
    host("leftmain", "30/100", "rightmain", "70/100", "leftsecond", "20/60", "rightsecond", "80/60",
        "gate1", "10/5", "gate2", "20/5", "gate3", "30/5", "flag1", "40/6", "flag2", "50/6", "flag3", "60/6",
        "spot", "50/50");
    // Flipper pivots are stored as given, while gate, flag and spot positions come back with 20
    // added to y; gate1 at 10/5 becomes 10/25 and the spot at 50/50 becomes 50/70.
    assertArrayEquals(new int[] {30, 100, 70, 100, 20, 60, 80, 60}, PinballCanvas.paddlearray);
    assertArrayEquals(new int[] {10, 25, 20, 25, 30, 25, 40, 26, 50, 26, 60, 26, 50, 70},
        PinballCanvas.inputarray);
    // The last pixel of a 100 by 120 board.
    assertEquals(BOARD, PinballCanvas.pixelarray[100 * 120 - 1]);
    assertEquals(RAMPS, PinballCanvas.pixelarrayramp[0]);
    assertEquals(TUNNELS, PinballCanvas.pixelarraytunnel[0]);
    assertTrue(Pinball.soundOn);
    assertNotNull(Pinball.flipoff);
    // With no score file named on the page, initials and the high score take these values.
    assertEquals("not implemented.    ", Pinball.initials);
    assertEquals(999999999, Pinball.highScoreInt);
    assertEquals("*****  CLICK TO START  *****", PinballCanvas.myMessage);
    // Before any click the gate lights keep changing, and waiting for gateA to flip shows that
    // blinking.
    boolean lit = PinballCanvas.gateA;
    waitFor(() -> PinballCanvas.gateA != lit);
  }

  @Test
  public void clickStartsAGameWithBallOneInThePlungerLane() throws Exception {
    host();
    // The starting click resets the score of 5 to zero.
    PinballCanvas.myScore = 5;
    applet.mouseClicked(null);
    assertFalse(PinballCanvas.gameOver);
    assertEquals(1, PinballCanvas.ballsUsed);
    assertEquals(0, PinballCanvas.myScore);
    assertEquals(1, PinballCanvas.multiplyFactor);
    assertTrue(PinballCanvas.ball1.displayFlag);
    assertFalse(PinballCanvas.ball2.displayFlag);
  }

  @Test
  public void testModeStartsAllSixBalls() throws Exception {
    // testmode set to on brings all six balls into play.
    host("testmode", "on");
    applet.mouseClicked(null);
    assertTrue(PinballCanvas.ball6.displayFlag);
  }

  @Test
  public void soundOffLoadsNoSoundAndTheGamePlaysSilently() throws Exception {
    // The clips are cleared first, so any clip found non-null afterwards would have been loaded by
    // this run.
    Pinball.kicker = Pinball.flipon = null;
    host("sound", "off");
    assertFalse(Pinball.soundOn);
    applet.mouseClicked(null);
    applet.pCanvas.handleKeyPressed('z');
    assertNull(Pinball.flipon);
    // Waiting for a drain and relaunch shows the game keeps running with no sounds, and kicker
    // stays null.
    waitFor(() -> "BALL RELAUNCHED !!!".equals(PinballCanvas.myMessage));
    assertNull(Pinball.kicker);
  }

  @Test
  public void newHighScoreAsksANameAndHandsItsAddressToTheHost() throws Exception {
    File scores = dir.newFile("scores.txt");
    // The file holds two scores and a line too short to be an entry; H then shows ACE's 1000.
    Files.writeString(scores.toPath(),
        "000000100first               \n000001000ACE                 \nshort\n");
    host("scorefile", scores.toURI().toString(), "perlfile", "http://localhost/hs", "sound", "off");
    applet.pCanvas.handleKeyPressed('h');
    assertEquals("High Score: ACE                  000001000", PinballCanvas.myMessage);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      // A score of 1234 beats 1000, so quitting asks for a name. 1234 times 9 is 11106, so the
      // printed address ends in 6 after the nine-digit score.
      applet.mouseClicked(null);
      PinballCanvas.myScore = 1234;
      Table.answer("ZED");
      applet.pCanvas.handleKeyPressed('q');
      // The wait ends once the applet has dropped its canvas after the game is over.
      waitFor(() -> applet.pCanvas == null);
      // the host then leaves the page and stops the applet once more
      applet.stop();
    }
    finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("http://localhost/hs?0000012346,ZED"));
  }

  @Test
  public void hostStopQuitsTheGameInProgressAndStartShowsOneNewCanvas() throws Exception {
    host();
    applet.mouseClicked(null);
    // stop ends the running game; start then makes a new game thread, and the applet holds exactly
    // one component afterwards.
    applet.stop();
    assertTrue(PinballCanvas.gameOver);
    assertEquals("GAME OVER -- CLICK TO RESTART", PinballCanvas.myMessage);
    game.join(2000);
    applet.start();
    game = applet.ballThread;
    waitFor(() -> !Pinball.firstTime);
    assertEquals(1, applet.getComponentCount());
  }

  @Test
  public void slowPassesShortenTheSleepButNeverBelowZero() throws Exception {
    host();
    // nightTime is the sleep between passes. The long 300 ms sleep gives the test time to set
    // timeMillis and nightTime before the next pass measures itself.
    Pinball.nightTime = 300;
    Thread.sleep(100);
    // while the game thread sleeps, its passes start taking too long
    applet.timeMillis = 0;
    Pinball.nightTime = 0;
    Thread.sleep(500);
    assertTrue(game.isAlive());
    assertTrue(Pinball.nightTime >= 0);
  }
}
