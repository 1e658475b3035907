import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

/*
** a table of the test's own: plain collision maps that a test
** paints with the colours the code names, and a game just started
*/
class Table {
  /**
   * Maps are W × (H − 20) = 100 × 120, twenty rows shorter than the screen.
   */
  static final int W = 100, H = 140, PLAIN = 0xFF336633;
  static final BufferedImage screen = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);

  static PinballCanvas start() {
    Pinball.d = new Dimension(W, H);
    Pinball.pixels = plain();
    Pinball.pixelsRamp = plain();
    Pinball.soundOn = false;
    Pinball.testMode = false;
    Pinball.perlFile = null;
    Pinball.highScoreInt = 999999999;
    // Set before the canvas is made, so it is built with these values.
    PinballCanvas canvas = new PinballCanvas(W, H);
    // flippers: left pivot 30/100, right pivot 70/100
    canvas.reInit(new int[] {30, 100, 70, 100, 30, 100, 70, 100}, new int[14]);
    PinballCanvas.itemp = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
    PinballCanvas.offscreen = screen.getGraphics();
    PinballCanvas.gameOver = true;
    PinballCanvas.tiltOn = false;
    PinballCanvas.paused = false;
    PinballCanvas.lcolor = 0xff646400;
    PinballCanvas.rcolor = 0xff640064;
    // With gameOver true, the click starts a game.
    canvas.handleMouseClick();
    return canvas;
  }

  static int[] plain() {
    int[] map = new int[W * (H - 20)];
    Arrays.fill(map, PLAIN);
    return map;
  }

  /* fills map columns x0..x1, rows y0..y1 with colour */
  static void fill(int[] map, int x0, int y0, int x1, int y1, int colour) {
    for (int y = y0; y <= y1; y++)
      for (int x = x0; x <= x1; x++)
        map[y * W + x] = colour;
  }

  /* a ball in play whose centre is at map x,y */
  static shinySphere ball(int x, int y, double dx, double dy) {
    shinySphere ball = new shinySphere();
    ball.displayFlag = true;
    // From map centre to the ball's own x,y: 6 left and 14 down. Centre 50/60 gives 44/74.
    ball.ax = ball.x = x - 6;
    ball.ay = ball.y = y + 14;
    ball.dx = dx;
    ball.dy = dy;
    return ball;
  }

  /* one frame of the game, drawn on a screen of the test's own */
  static void frame(PinballCanvas canvas) {
    Graphics g = screen.getGraphics();
    canvas.paint(g);
    g.dispose();
  }

  /*
  ** a player who types name into the high score dialog and presses OK,
  ** once more a moment later in case the first came before the dialog waited
  */
  static void answer(String name) {
    new Thread(() -> {
      try {
        // Looks for the dialog every 20 ms, for up to about 10 s.
        for (int i = 0; i < 500; i++, Thread.sleep(20))
          for (Window w : Window.getWindows())
            if (w instanceof HighScore && w.isShowing()) {
              HighScore dialog = (HighScore) w;
              for (int press = 0; press < 2; press++) {
                Thread.sleep(200);
                dialog.myName.setText(name);
                dialog.actionPerformed(new ActionEvent(dialog.ok, ActionEvent.ACTION_PERFORMED, "OK"));
              }
              return;
            }
      }
      catch (InterruptedException e) {}
    }).start();
  }
}
