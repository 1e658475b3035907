import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
* A pinball game implemented as a Java applet.
*/

/*
** Pinball controller
*/
public class Pinball extends Applet implements Runnable, KeyListener, MouseListener {
  Thread ballThread;
  /*
  ** images used
  */
  static Image ikey, iball, itable, ilfu, 
      ilfd, irfd, irfu, iramp, icover, itunnel, itop;

  /*
  ** object that controls everything
  */
  PinballCanvas pCanvas;
  /*
  ** test all images are loaded
  */
  MediaTracker tracker;
  /*
  ** applet size
  */
  static Dimension d;
  /*
  ** pixels used for collision detection
  */
  static int[] pixels, pixelsRamp, pixelsTunnel;
  /*
  ** sounds used
  */
  static AudioClip bumper, kicker, dead, launch, flag, flags,
      chute, chutes, success, tilt, flipon, flipoff;
  /*
  ** amount done preloading images/sounds 
  */  
  static int percentLoaded, highScoreInt;
  /*
  ** the size of the sleeping portion of
  ** game thread execution
  */
  static int nightTime;
  /*
  ** load message feedback to user
  */
  static String progressMessage;
  static String initials;
  static String highScoreString;
  /*
  ** whether images, sounds and score data still need loading
  */
  static boolean firstTime;
  /*
  ** variable for sound off/on rather than
  ** deciding in every execution cycle if 
  ** there is sound use
  */
  static boolean soundOn, testMode;
  static String perlFile;
  long timeMillis;
  
  public void init() {
    // initializations
    percentLoaded = 1;
    progressMessage = new String("loading applet...");
    nightTime = 5;
  }
  public void start() {
    d = getSize();
    // load resources when the thread starts
    firstTime = true; 
    // create the pinball object
    pCanvas = new PinballCanvas(d.width,d.height);
    // An index of -1 appends the canvas at the end of the container's component list.
    add(pCanvas,-1);
     // create the thread
    ballThread = new Thread(this);
    // Resource loading runs on this thread rather than in start, so the browser is not blocked
    // while images and sounds arrive.
    ballThread.start();
  }
  /*
  ** load graphics/animation, sounds, 
  ** and score information 
  */
  public void loadThem() {
    pCanvas.repaint();
    getAppletContext().showStatus("loading...please wait...");
    tracker = new MediaTracker(this);
    // load table display image
    itable = this.getImage(this.getDocumentBase(),"display.gif");
    // Each image gets its own tracker ID so the progress bar can advance as each one finishes.
    tracker.addImage(itable,0);
    // load board image
    ikey = this.getImage(this.getDocumentBase(),"board.gif");
    tracker.addImage(ikey,1);
    // load ramp image
    iramp = this.getImage(this.getDocumentBase(),"ramps.gif");
    tracker.addImage(iramp,2);
    //load top image and tunnels
    itop = this.getImage(this.getDocumentBase(),"updisplay.gif");
    tracker.addImage(itop,3);
    itunnel = this.getImage(this.getDocumentBase(),"tunnels.gif");
    tracker.addImage(itunnel,4);
    // load flippers images
    ilfd = this.getImage(this.getDocumentBase(),"lflipd.gif");
    tracker.addImage(ilfd,5);
    ilfu = this.getImage(this.getDocumentBase(),"lflipu.gif");
    tracker.addImage(ilfu,6);
    irfd = this.getImage(this.getDocumentBase(),"rflipd.gif");
    tracker.addImage(irfd,7);
    irfu = this.getImage(this.getDocumentBase(),"rflipu.gif");
    tracker.addImage(irfu,8);
    // load ball image
    iball = this.getImage(this.getDocumentBase(),"ball.gif");
    tracker.addImage(iball,9);
    // load spring cover
    icover = this.getImage(this.getDocumentBase(),"cover.gif");
    tracker.addImage(icover,10);
    // initial main cir coords (2 on each side)
    int[] mainCircles = new int[8];
    // initial gates and flags, gate1,gate2, gate 3, flag1, flag2, 
    // flag3, and spot coords
    int[] gates = new int[14];
    percentLoaded = 10;
    progressMessage = new String("loading parameters...");
    pCanvas.repaint();
    /*
    ** assign starting positions
    */
    // assign initial left main circles
    String sDataMain = this.getParameter("leftmain");
    if(sDataMain == null) {
      mainCircles[0] = 0;
      mainCircles[1] = 0;
    }
    else {
      // Parameters are read as "x/y"; a value without a slash makes indexOf return -1 and
      // substring throw, which is not caught here.
      mainCircles[0] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      mainCircles[1] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1));
    }
    // assign initial right main circles
    sDataMain = this.getParameter("rightmain");
    if(sDataMain == null) {
      mainCircles[2] = 0;
      mainCircles[3] = 0;
    }
    else {
      mainCircles[2] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      mainCircles[3] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1));
    }
    // assign initial left second circles
    sDataMain = this.getParameter("leftsecond");
    if(sDataMain == null) {
      mainCircles[4] = 0;
      mainCircles[5] = 0;
    }
    else {
      mainCircles[4] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      mainCircles[5] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1));
    }
    // assign initial right second circles
    sDataMain = this.getParameter("rightsecond");
    if(sDataMain == null) {
      mainCircles[6] = 0;
      mainCircles[7] = 0;
    }
    else {
      mainCircles[6] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      mainCircles[7] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1));
    }
    // assign initial 1st gate circle
    sDataMain = this.getParameter("gate1");
    if(sDataMain == null) {
      gates[0] = 0;
      gates[1] = 0;
    }
    else {
      gates[0] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      // Gate, flag and spot y values are shifted down by 20, matching the 20 pixel strip left out
      // of the collision arrays below.
      gates[1] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1))+20;
    }
    // assign initial 2nd gate circle
    sDataMain = this.getParameter("gate2");
    if(sDataMain == null) {
      gates[2] = 0;
      gates[3] = 0;
    }
    else {
      gates[2] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      gates[3] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1))+20;
    }
    // assign initial 3rd gate circle
    sDataMain = this.getParameter("gate3");
    if(sDataMain == null) {
      gates[4] = 0;
      gates[5] = 0;
    }
    else {
      gates[4] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      gates[5] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1))+20;
    }
    // assign initial 1st flag rectangle
    sDataMain = this.getParameter("flag1");
    if(sDataMain == null) {
      gates[6] = 0;
      gates[7] = 0;
    }
    else {
      gates[6] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      gates[7] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1))+20;
    }
    // assign initial 2nd flag rectangle
    sDataMain = this.getParameter("flag2");
    if(sDataMain == null) {
      gates[8] = 0;
      gates[9] = 0;
    }
    else {
      gates[8] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      gates[9] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1))+20;
    }
    // assign initial 3rd flag rectangle
    sDataMain = this.getParameter("flag3");
    if(sDataMain == null) {
      gates[10] = 0;
      gates[11] = 0;
    }
    else {
      gates[10] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      gates[11] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1))+20;
    }
    // assign initial spot target
    sDataMain = this.getParameter("spot");
    if(sDataMain == null) {
      gates[12] = 0;
      gates[13] = 0;
    }
    else {
      gates[12] = Integer.parseInt(sDataMain.substring(0,sDataMain.indexOf('/')));
      gates[13] = Integer.parseInt(sDataMain.substring(sDataMain.indexOf('/')+1))+20;
    }
    /*
    ** assign game options
    */
    // determine if test mode on or off
    sDataMain = this.getParameter("testmode");
    // Only the exact value "on" enables test mode; anything else, or no parameter, leaves it off.
    if(sDataMain == null) testMode = false;
    else if(sDataMain.equals("on")) testMode = true;
    else testMode = false;
    // determine if sound on or off
    sDataMain = this.getParameter("sound");
    // Sound stays on unless the parameter is exactly "off".
    if(sDataMain == null) soundOn = true;
    else if(sDataMain.equals("off")) soundOn = false;
    else soundOn = true;
    // determine if score data file has been implemented
    sDataMain = this.getParameter("scorefile");
    if(sDataMain != null) {      
      try {
        URL url = new URL(sDataMain);
        URLConnection urlConn = url.openConnection();
        InputStreamReader inStrRdr = new InputStreamReader(urlConn.getInputStream());
        // closed when the read ends, read or not
        try (BufferedReader buffRdr = new BufferedReader(inStrRdr)) {
          String lineData;

          // Each line overwrites the previous values, so only the last line of the score file is
          // kept.
          while ((lineData = buffRdr.readLine()) != null) {
            // A line is expected as a 9 digit score followed by 20 characters of initials; a shorter
            // line throws and is caught below.
            highScoreString = new String(lineData.substring(0,9));
            initials = new String(lineData.substring(9,29));
            highScoreInt = Integer.parseInt(highScoreString);
          }
        }
      }
      catch (Exception e) {
        // A failed score read is only printed, so initials and the high score may stay null or
        // zero.
        e.printStackTrace();
      }
    }
    else {
      // name and score not implemented
      initials = new String("not implemented.    ");
      highScoreString = new String("999999999");
      // With no score file the high score is set to 999999999 and the initials are padded to 20
      // characters like a file entry.
      highScoreInt = 999999999;
    }
    // determine if perl file has been implemented
    perlFile = this.getParameter("perlfile");
    // initialize pixels array to applet size
    pixels = new int[d.width*(d.height-20)];
    pixelsRamp = new int[d.width*(d.height-20)];
    pixelsTunnel = new int[d.width*(d.height-20)];
    // determine pixel values of board image for collision detection
    PixelGrabber grabberAll = new PixelGrabber(ikey,0,0,d.width,d.height-20,pixels,0,d.width);
    // determine pixel values of ramp image for collision detection
    PixelGrabber grabberRamp = new PixelGrabber(iramp,0,0,d.width,d.height-20,pixelsRamp,0,d.width);
    // determine pixel values of tunnels image for collision detection
    PixelGrabber grabberTunnel = new PixelGrabber(itunnel,0,0,d.width,d.height-20,pixelsTunnel,0,d.width);
    percentLoaded = 20;
    progressMessage = new String("loading images...");
    pCanvas.repaint();
    try {
      // check for the loading of the table at the start of the game loop
      tracker.waitForID(0);
      percentLoaded = 30;
      pCanvas.repaint();
      // check for the loading of the board image at the start of the game loop
      tracker.waitForID(1);
      percentLoaded = 40;
      pCanvas.repaint();
      // check for the loading of the ramp image at the start of the game loop
      tracker.waitForID(2);
      percentLoaded = 50;
      pCanvas.repaint();
      // check for loading of top and tunnels at the start of the game loop
      tracker.waitForID(3);
      percentLoaded = 55;
      pCanvas.repaint();
      tracker.waitForID(4);
      percentLoaded = 60;
      pCanvas.repaint();
      // check for loading of the flippers
      tracker.waitForID(5);
      percentLoaded = 65;
      pCanvas.repaint();
      tracker.waitForID(6);
      percentLoaded = 70;
      pCanvas.repaint();
      tracker.waitForID(7);
      percentLoaded = 73;
      pCanvas.repaint();
      tracker.waitForID(8);
      percentLoaded = 75;
      pCanvas.repaint();
      // check for loading of the ball image
      tracker.waitForID(9);
      percentLoaded = 78;
      pCanvas.repaint();
      // check for loading of the spring cover
      tracker.waitForID(10);
      percentLoaded = 80;
      // waitForAll catches any image added without a separate wait above.
      tracker.waitForAll();
      if(soundOn) {
        progressMessage = new String("loading sounds...");
        pCanvas.repaint();
        // load sound file
        bumper = getAudioClip(getDocumentBase(),"bumper.wav");
        // play and stop to remove caching delay during play
        bumper.play();
        bumper.stop();
        percentLoaded = 82;
        pCanvas.repaint();
        // load sound file
        kicker = getAudioClip(getDocumentBase(),"kicker.wav");
        // play and stop to remove caching delay during play
        kicker.play();
        kicker.stop();
        percentLoaded = 84;
        pCanvas.repaint();
        // load sound file
        dead = getAudioClip(getDocumentBase(),"dead.wav");
        // play and stop to remove caching delay during play
        dead.play();
        dead.stop();
        percentLoaded = 86;
        pCanvas.repaint();
        // load sound file
        launch = getAudioClip(getDocumentBase(),"launch.wav");
        // play and stop to remove caching delay during play
        launch.play();
        launch.stop();
        percentLoaded = 88;
        pCanvas.repaint();
        // load sound file
        flag = getAudioClip(getDocumentBase(),"flag.wav");
        // play and stop to remove caching delay during play
        flag.play();
        flag.stop();
        percentLoaded = 90;
        pCanvas.repaint();
        // load sound file
        flags = getAudioClip(getDocumentBase(),"flags.wav");
        // play and stop to remove caching delay during play
        flags.play();
        flags.stop();
        percentLoaded = 92;
        pCanvas.repaint();
        // load sound file
        chute = getAudioClip(getDocumentBase(),"chute.wav");
        // play and stop to remove caching delay during play
        chute.play();
        chute.stop();
        percentLoaded = 94;
        pCanvas.repaint();
        // load sound file
        chutes = getAudioClip(getDocumentBase(),"chutes.wav");
        // play and stop to remove caching delay during play
        chutes.play();
        chutes.stop();
        percentLoaded = 96;
        pCanvas.repaint();
        // load sound file
        success = getAudioClip(getDocumentBase(),"success.wav");
        // play and stop to remove caching delay during play
        success.play();
        success.stop();
        percentLoaded = 97;
        pCanvas.repaint();
        // load sound file
        tilt = getAudioClip(getDocumentBase(),"tilt.wav");
        // play and stop to remove caching delay during play
        tilt.play();
        tilt.stop();
        percentLoaded = 98;
        pCanvas.repaint();
        // load sound file
        flipon = getAudioClip(getDocumentBase(),"flipon.wav");
        // play and stop to remove caching delay during play
        flipon.play();
        flipon.stop();
        percentLoaded = 99;
        pCanvas.repaint();
        // load sound file
        flipoff = getAudioClip(getDocumentBase(),"flipoff.wav");
        // play and stop to remove caching delay during play
        flipoff.play();
        flipoff.stop();
      }
      percentLoaded = 100;
      pCanvas.repaint();
      progressMessage = new String("initializing...");
      pCanvas.repaint();
    } 
    catch (InterruptedException e) {return;}
    tracker = null;
    // check to determine if the pixel grabbers have finished
    try {
      // grabPixels blocks until each image's pixels are copied into its array; the collision
      // arrays are only filled after this.
      grabberAll.grabPixels();
      grabberRamp.grabPixels();
      grabberTunnel.grabPixels();
    } 
    catch (InterruptedException e) {
      System.err.println("interrupted waiting for pixels!");
      return;
    }
    // Only the board grab is checked for an abort; the ramp and tunnel results are not tested.
    if ((grabberAll.getStatus() & ImageObserver.ABORT) != 0) {
      System.err.println("image fetch aborted or errored");
      return;
    }
    // after tracker objects have been 
    // initialized and grabber has grabbed 
    // pixels, initialize PinballCanvas object
    // and request keyboard focus
    pCanvas.reInit(mainCircles,gates);
    pCanvas.addKeyListener(this);
    pCanvas.addMouseListener(this);
    pCanvas.requestFocus();
  }
  public void stop() {
    /*
    ** quit any game in progress
    */
    // A stop after the game thread's own stop (page request) finds nothing left to quit.
    if(pCanvas == null) return;
    pCanvas.handleKeyPressed('q');
    // Clearing ballThread makes the run loop's thread check fail, so the game thread exits after
    // its current pass.
    ballThread = null;
    // the next start adds a canvas of its own
    remove(pCanvas);
    pCanvas = null;
  }
  public void run() {
    // do the first load of images
    if(firstTime) {
      this.loadThem();
      // firstTime is static, so loading happens on the first run of the thread and is skipped by
      // later starts.
      firstTime = false;
      getAppletContext().showStatus("by: Sam Porter");
      // manage sleep time of game loop based on systems cpu power
      timeMillis = System.currentTimeMillis();
    } 
    while (Thread.currentThread() == ballThread) {
      // control speed:
      // make sleep period higher to slow down on graphics fine applets
      if((System.currentTimeMillis()-timeMillis) < 30) {
        nightTime++;
        timeMillis = System.currentTimeMillis();
      }
      if((System.currentTimeMillis()-timeMillis) > 35) {
        // Kept at 0 or above, since sleep throws for a negative value.
        if(nightTime > 0) nightTime--;
        timeMillis = System.currentTimeMillis();
      }
      try {
        Thread.sleep(nightTime);
      }
      catch (InterruptedException e) {}
      // stop may clear pCanvas at any moment, so it is read once
      PinballCanvas canvas = pCanvas;
      if(canvas != null) canvas.repaint();
      /*
      ** check for a new page request
      */
      if(PinballCanvas.url != null) {
        getAppletContext().showDocument(PinballCanvas.url);
        PinballCanvas.url = null;
        // stop clears pCanvas and ballThread, so the loop ends on its next check and does not
        // repaint again.
        stop();
      }
    }
  }
  /*
  ** KeyListener interface implementation
  */
  public void keyTyped(KeyEvent e) {}
  public void keyPressed(KeyEvent e) {
    pCanvas.handleKeyPressed(e.getKeyChar());
  }
  public void keyReleased(KeyEvent e) {
    pCanvas.handleKeyReleased(e.getKeyChar());
  }
  /*
  ** MouseListener interface implementation
  */
  public void mouseClicked(MouseEvent event) {
    pCanvas.handleMouseClick();
  }
  public void mouseEntered(MouseEvent event) {}
  public void mouseExited(MouseEvent event) {}
  /**
   * Press, release and click each call handleMouseClick, so one mouse click reaches the canvas
   * three times.
   */
  public void mousePressed(MouseEvent event) {
    pCanvas.handleMouseClick();
  }
  public void mouseReleased(MouseEvent event) {
    pCanvas.handleMouseClick();
  }
}
