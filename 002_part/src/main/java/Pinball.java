/*
 * Runs a pinball game as an applet: start builds a canvas the size of the applet and launches a
 * thread whose run method loads everything once, then repaints the canvas in a loop paced by an
 * adaptive sleep. Loading fetches images through a MediaTracker and reads coordinate parameters,
 * an optional high-score file and the sound clips. It then copies the board and ramp images into
 * static pixel arrays, passes the coordinates to the canvas and attaches the key and mouse
 * listeners. Key and mouse events are forwarded to the canvas. The loop ends when stop clears the
 * thread reference, either from the browser or after a URL requested by the canvas has been shown.
 */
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

//
//  Pinball java applet
//

public class Pinball extends Applet
				implements Runnable,KeyListener,MouseListener {
	/**
	 * The game loop keeps running only while the running thread is this reference, so setting it
	 * to null ends the loop after the current pass.
	 */
	Thread		ballThread;
	static Image		ikey;		             // board image
	static Image		iball;		           // ball image
	static Image		itable;		           // table image
	static Image		ilfu;		             // left flipper image up
	static Image		ilfd;		             // left flipper image down
	static Image		irfd;		             // right flipper image down
	static Image		irfu;		             // right flipper image up
	static Image		iramp;		           // ramps image
	static Image		icover;		           // cover image
	PinballCanvas		pCanvas;	           // java canvas object
	MediaTracker		tracker;		         // image media tracker obj
	static Dimension d;                  // window size
	/**
	 * Board pixels in the default RGB int format, row-major with a stride of d.width and
	 * d.height-20 rows; they are filled by grabPixels near the end of loadThem.
	 */
	static int			pixels[];		         // pixel array for image
	static int			pixelsRamp[];	       // pixel arrays
	static AudioClip bumper;				         // sound clips
	static AudioClip kicker;
	static AudioClip dead;
	static AudioClip launch;
	static AudioClip flag;
	static AudioClip flags;
	static AudioClip chute;
	static AudioClip chutes;
	static AudioClip success;
	static AudioClip tilt;
	static AudioClip flipon;
	static AudioClip flipoff;
	/**
	 * Stepped from 1 up to 100 during loading, with a canvas repaint after most steps;
	 * progressMessage changes along with it.
	 */
	static int percentLoaded;		// loading percentage
	static int highScoreInt;
	/**
	 * Milliseconds slept on each game-loop pass; it starts at 5 in init and run nudges it up or
	 * down by 1.
	 */
	static int nightTime;			// sleep time
	static String progressMessage;
	static String initials;			// high scorer initial
	static String highScoreString;
	/**
	 * Every start sets this to true, so each new game thread runs loadThem again before the loop.
	 */
	static boolean firstTime;
	static boolean soundOn;			// sound on or off param
	static boolean testMode;
	static String perlFile;
	
	/**
	 * Time of the last sleep adjustment, used by run to measure elapsed time between checks.
	 */
	long timeMillis;	
  
	public void init()
		{
			percentLoaded = 1;
			progressMessage = new String("loading applet...");
			nightTime = 5;
		}

	public void start()
		{
			// d must be read here because loadThem sizes the pixel arrays and grabbers from it.
			d = getSize();
			firstTime = true;
			// Each start adds a new canvas, and stop removes it again, so starts and stops pair
			// up.
			pCanvas = new PinballCanvas(d.width,d.height);
			add(pCanvas);
			ballThread = new Thread(this);
			ballThread.start();
		}
	
	// load stage
	public void loadThem()
		{
			pCanvas.repaint();		// draw init window
			getAppletContext().showStatus("loading...please wait...");
		
			// load image data
			tracker = new MediaTracker(this);
			// Images get tracker IDs 0 to 8 in this order, and the waits below go through the same
			// order to step the progress value.
			itable = getImage(getDocumentBase(),"display.gif");
			tracker.addImage(itable,0);
	
			ikey = getImage(getDocumentBase(),"board.gif");
			tracker.addImage(ikey,1);

			iramp = getImage(getDocumentBase(),"ramps.gif");
			tracker.addImage(iramp,2);
			
			// flipper images
			ilfd = getImage(getDocumentBase(),"lflipd.gif");
			tracker.addImage(ilfd,3);
			
			ilfu = getImage(getDocumentBase(),"lflipu.gif");
			tracker.addImage(ilfu,4);
				
			irfd = getImage(getDocumentBase(),"rflipd.gif");
			tracker.addImage(irfd,5);
		
			irfu = getImage(getDocumentBase(),"rflipu.gif");
			tracker.addImage(irfu,6);
	
			// load ball 
			iball = getImage(getDocumentBase(),"ball.gif");
			tracker.addImage(iball,7);
		
			icover = getImage(getDocumentBase(),"cover.gif");
			tracker.addImage(icover,8);
			
			// mainparms holds four x/y pairs for the flipper positions; gateparms holds seven x/y
			// pairs for the three gates, three flags and the spot.
			int[] mainparms = new int[8];
			int[] gateparms = new int[14];
			percentLoaded = 10;
			progressMessage = new String("loading parameters...");
			pCanvas.repaint();
			
			// flipper coords
			String leftmain = getParameter("leftmain");		 // left flipper
			// Each coordinate parameter has the form "x/y", so "120/340" gives 120 and 340, and a
			// missing parameter gives 0 and 0; a value with no '/' or with non-digits throws from
			// substring or parseInt, and loadThem does not catch that.
			if (leftmain == null) {
				mainparms[0] = 0;
				mainparms[1] = 0;
			}
			else {
				mainparms[0] = Integer.parseInt(leftmain.substring(0,leftmain.indexOf('/')));
				mainparms[1] = Integer.parseInt(leftmain.substring(leftmain.indexOf('/')+1));
			}
			
			String rightmain = getParameter("rightmain");		// right flipper
			if (rightmain == null) {
				mainparms[2] = 0;
				mainparms[3] = 0;
			}
			else {
				mainparms[2] = Integer.parseInt(rightmain.substring(0,rightmain.indexOf('/')));
				mainparms[3] = Integer.parseInt(rightmain.substring(rightmain.indexOf('/')+1));
			}	
	
			String leftsecond = getParameter("leftsecond");
			if (leftsecond == null) {
				mainparms[4] = 0;
				mainparms[5] = 0;
			}
			else {
				mainparms[4] = Integer.parseInt(leftsecond.substring(0,leftsecond.indexOf('/')));
				mainparms[5] = Integer.parseInt(leftsecond.substring(leftsecond.indexOf('/')+1));
			}
			
			String rightsecond = getParameter("rightsecond");
			if (rightsecond == null) {
				mainparms[6] = 0;
				mainparms[7] = 0;
			}
			else {
				mainparms[6] = Integer.parseInt(rightsecond.substring(0,rightsecond.indexOf('/')));
				mainparms[7] = Integer.parseInt(rightsecond.substring(rightsecond.indexOf('/')+1));
			}

			String gate1 = getParameter("gate1");
			if (gate1 == null) {
				gateparms[0] = 0;
				gateparms[1] = 0;
			}
			else {
				gateparms[0] = Integer.parseInt(gate1.substring(0,gate1.indexOf('/')));
				gateparms[1] = Integer.parseInt(gate1.substring(gate1.indexOf('/')+1));
				// Gate, flag and spot y values get 20 added while the flipper values do not; for
				// example "50/100" is stored as 50 and 120.
				gateparms[1] += 20;
			}
			
			String gate2 = getParameter("gate2");
			if (gate2 == null) {
				gateparms[2] = 0;
				gateparms[3] = 0;
			}
			else {
				gateparms[2] = Integer.parseInt(gate2.substring(0,gate2.indexOf('/')));
				gateparms[3] = Integer.parseInt(gate2.substring(gate2.indexOf('/')+1));
				gateparms[3] += 20;
			}
			
			String gate3 = getParameter("gate3");
			if (gate3 == null) {
				gateparms[4] = 0;
				gateparms[5] = 0;
			}
			else {
				gateparms[4] = Integer.parseInt(gate3.substring(0,gate3.indexOf('/')));
				gateparms[5] = Integer.parseInt(gate3.substring(gate3.indexOf('/')+1));
				gateparms[5] += 20;
			}

			String flag1 = getParameter("flag1");
			if (flag1 == null) {
				gateparms[6] = 0;
				gateparms[7] = 0;
			}
			else {
				gateparms[6] = Integer.parseInt(flag1.substring(0,flag1.indexOf('/')));
				gateparms[7] = Integer.parseInt(flag1.substring(flag1.indexOf('/')+1));
				gateparms[7] += 20;
			}
			
			String flag2 = getParameter("flag2");
			if (flag2 == null) {
				gateparms[8] = 0;
				gateparms[9] = 0;
			}
			else {
				gateparms[8] = Integer.parseInt(flag2.substring(0,flag2.indexOf('/')));
				gateparms[9] = Integer.parseInt(flag2.substring(flag2.indexOf('/')+1));
				gateparms[9] += 20;
			}
			
			String flag3 = getParameter("flag3");
			if (flag3 == null) {
				gateparms[10] = 0;
				gateparms[11] = 0;
			}
			else {
				gateparms[10] = Integer.parseInt(flag3.substring(0,flag3.indexOf('/')));
				gateparms[11] = Integer.parseInt(flag3.substring(flag3.indexOf('/')+1));
				gateparms[11] += 20;
			}

			String spot = getParameter("spot");
			if (spot == null) {
				gateparms[12] = 0;
				gateparms[13] = 0;
			}
			else {
				gateparms[12] = Integer.parseInt(spot.substring(0,spot.indexOf('/')));
				gateparms[13] = Integer.parseInt(spot.substring(spot.indexOf('/')+1));
				gateparms[13] += 20;
			}
			
			// test mode param
			String testParm = getParameter("testmode");
			// Test mode is on only for the exact value "on"; anything else, including a missing
			// value, leaves it off.
			if (testParm == null) testMode = false;
			else if (testParm.equals("on")) testMode = true;
			else testMode = false;
			
			// sound param
			String sound = getParameter("sound");
			// Sound is off only for the exact value "off".
			if (sound == null) soundOn = true;
			else if (sound.equals("off")) soundOn = false;
			else soundOn = true;
			
			String highScoreFile = getParameter("scorefile");
			if (highScoreFile != null)	{
				try {
					// new URL needs an absolute URL here, and a malformed one lands in the catch
					// below.
					URLConnection scoreConn = new URL(highScoreFile).openConnection();
					InputStreamReader scoreInput = new InputStreamReader(scoreConn.getInputStream());
					try (BufferedReader in = new BufferedReader(scoreInput)) {		// buffer our input, closed when the read ends
						// each line: 9-digit score followed by 20 chars of initials
						String inputLine;
						// Every line overwrites the fields, so the last line of the file wins; a
						// line of "000012345" followed by 20 characters of initials gives
						// highScoreInt 12345.
						while ((inputLine = in.readLine()) != null)	{
							// A line shorter than 29 characters throws here, and the broad catch
							// prints the trace and keeps whatever the fields held before, which
							// may be null.
							highScoreString = new String(inputLine.substring(0,9));
							initials = new String(inputLine.substring(9,29));
							highScoreInt = Integer.parseInt(highScoreString);
						}
					}
				}
				catch (Exception e) { e.printStackTrace(); }
			}
			else {
				// The default initials are padded to the same 20 characters that a score-file line
				// supplies.
				initials = new String("not implemented.    ");
				highScoreString = new String("999999999");			
				highScoreInt = 999999999;      // default high score
			}
			

			perlFile = getParameter("perlfile");			// perl script file name
			
			// get pixel grabbers
			pixels = new int[d.width * (d.height -20)];		// board pixel array
			pixelsRamp = new int[d.width * (d.height -20)];// ramp pixel array
			// Both grabbers are only configured here; the pixels are fetched after the tracker
			// waits finish.
			PixelGrabber pg = new PixelGrabber(ikey,0,0,d.width,d.height-20,pixels,0,d.width);
			PixelGrabber pgRamp = new PixelGrabber(iramp,0,0,d.width,d.height-20,pixelsRamp,0,d.width);
			percentLoaded = 20;
			progressMessage = new String("loading images...");
			pCanvas.repaint();
			try {
				// Each wait blocks until that one image has finished loading or failed, then the
				// progress is raised.
				tracker.waitForID(0);		// wait for image loads
				percentLoaded = 30;
				pCanvas.repaint();
				tracker.waitForID(1);
				percentLoaded = 40;
				pCanvas.repaint();
				tracker.waitForID(2);
				percentLoaded = 50;
				pCanvas.repaint();
				tracker.waitForID(3);
				percentLoaded = 55;
				pCanvas.repaint();
				tracker.waitForID(4);
				percentLoaded = 60;
				pCanvas.repaint();
				tracker.waitForID(5);
				percentLoaded = 65;
				pCanvas.repaint();
				tracker.waitForID(6);
				percentLoaded = 70;
				pCanvas.repaint();
				tracker.waitForID(7);
				percentLoaded = 75;
				pCanvas.repaint();
				tracker.waitForID(8);
				percentLoaded = 80;
				// This catches any tracked image not already covered by the per-ID waits.
				tracker.waitForAll();
        
        // prime sound allocation
				if (soundOn)	{
					progressMessage = new String("loading sounds...");
					pCanvas.repaint();
					bumper = getAudioClip(getDocumentBase(),"bumper.wav");
					bumper.play();
					bumper.stop();
					percentLoaded = 82;
					pCanvas.repaint();
					kicker = getAudioClip(getDocumentBase(),"kicker.wav");
					kicker.play();
					kicker.stop();
					percentLoaded = 84;
					pCanvas.repaint();
					dead = getAudioClip(getDocumentBase(),"dead.wav");
					dead.play();
					dead.stop();
					percentLoaded = 86;
					pCanvas.repaint();					
					launch = getAudioClip(getDocumentBase(),"launch.wav");
					launch.play();
					launch.stop();
					percentLoaded = 88;
					pCanvas.repaint();					
					flag = getAudioClip(getDocumentBase(),"flag.wav");
					flag.play();
					flag.stop();
					percentLoaded = 90;
					pCanvas.repaint();
					flags = getAudioClip(getDocumentBase(),"flags.wav");
					flags.play();
					flags.stop();
					percentLoaded = 92;
					pCanvas.repaint();
					chute = getAudioClip(getDocumentBase(),"chute.wav");
					chute.play();
					chute.stop();
					percentLoaded = 94;
					pCanvas.repaint();
					chutes = getAudioClip(getDocumentBase(),"chutes.wav");
					chutes.play();
					chutes.stop();
					percentLoaded = 96;
					pCanvas.repaint();
					success = getAudioClip(getDocumentBase(),"success.wav");
					success.play();
					success.stop();
					percentLoaded = 97;
					pCanvas.repaint();
					tilt = getAudioClip(getDocumentBase(),"tilt.wav");
					tilt.play();
					tilt.stop();
					percentLoaded = 98;
					pCanvas.repaint();
					flipon = getAudioClip(getDocumentBase(),"flipon.wav");
					flipon.play();
					flipon.stop();
					percentLoaded = 99;
					pCanvas.repaint();
					flipoff = getAudioClip(getDocumentBase(),"flipoff.wav");
					flipoff.play();
					flipoff.stop();
				}
				percentLoaded = 100;
				pCanvas.repaint();

				// loading is done
				
				progressMessage = new String("initializing...");
				pCanvas.repaint();
			}
			catch (InterruptedException e) {
				// An interrupt here returns before the pixel grab, reInit and listener setup, so
				// the game never becomes playable in this run.
				return;	  // interrupted while waiting for loads
			}
			tracker = null;		// don't need media tracker any more
			
			// grab pixels
			try {
				// grabPixels blocks until the pixel array has been filled from the image.
				pg.grabPixels();		// grab board pixels
				pgRamp.grabPixels();
			}
			catch (InterruptedException e) {
				System.err.println("interrupted waiting for pixels!");
				return;
			}

			// An abort on the board grab returns before reInit, leaving the canvas without
			// coordinates or listeners.
			if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
				System.err.println("image fetch aborted or errored");
				return;
			}
			// reinit pinball with flipper and gate coords
			pCanvas.reInit(mainparms,gateparms);
			// Listeners are attached only once loading has finished, so key and mouse input during
			// loading reaches nothing.
			pCanvas.addKeyListener(this);
			pCanvas.addMouseListener(this);
			// Focus goes to the canvas so that key presses reach the listener registered on it.
			pCanvas.requestFocus();
		}
		
	// stop thread
	public void stop()
		{
			// A stop after the game thread's own stop (page request) finds nothing left to quit.
			if (pCanvas == null) return;
			// The 'q' key is sent through the same handler as a real key press.
			pCanvas.handleKeyPressed('q');  // quit the game
			// This makes the while condition in run false, so the game thread leaves its loop
			// after finishing the current pass.
			ballThread = null;
			remove(pCanvas);		// the next start adds a canvas of its own
			pCanvas = null;
		}  		

	public void run()
		{
			// first time through, load stuff
			if (firstTime)	{
				// Loading runs on the game thread, so start returns to the browser at once while
				// the progress screen repaints.
				loadThem();
				firstTime = false;
				getAppletContext().showStatus("by: Alex Sample");
				timeMillis = System.currentTimeMillis();
			}

			//
			// game loop
			//
			
			while (Thread.currentThread() == ballThread) {
				// Pacing: if under 30 ms have passed since the last adjustment, the sleep grows by
				// 1 ms; if over 35 ms, it shrinks by 1 ms, and either case resets the clock. A
				// pass between 30 and 35 ms changes nothing and does not reset, so the next check
				// spans two passes.
				if (System.currentTimeMillis() - timeMillis < 30)	{
					nightTime++;			// go to sleep for longer
					timeMillis = System.currentTimeMillis();
				}
				// nightTime stops at 0, since Thread.sleep throws IllegalArgumentException for a
				// negative value.
				if (System.currentTimeMillis() - timeMillis > 35)	{
					if (nightTime > 0) nightTime--;			// wake up sooner
					timeMillis = System.currentTimeMillis();
				}
				
				try {
					// An interrupt only cuts this sleep short, and the loop goes on.
					Thread.sleep(nightTime);
				}	catch (InterruptedException e) {
						// do nothing
					}
				// Copying to a local means the null check and the repaint use the same reference.
				PinballCanvas canvas = pCanvas;		// stop may clear pCanvas at any moment
				if (canvas != null) canvas.repaint();
				// open a requested URL and stop
				if (PinballCanvas.url != null)	{
					// The url field is cleared after showDocument so the document opens only once;
					// stop then ends the loop, because the check runs on the game thread itself.
					getAppletContext().showDocument(PinballCanvas.url);
					PinballCanvas.url = null;
					stop();
				}
			}
		}
	
	// java key handlers
	
	public void keyTyped(KeyEvent e) {}
	
	public void keyPressed(KeyEvent e)  {
		// Only the key character is forwarded, and keyTyped is ignored.
		pCanvas.handleKeyPressed(e.getKeyChar());
	}
	
	public void keyReleased(KeyEvent e) {
		 pCanvas.handleKeyReleased(e.getKeyChar());
	}

	// java mouse handlers
	
	public void mouseClicked(MouseEvent e) {
		 // Clicked, pressed and released all call the same handler, so one full click produces
		 // three calls.
		 pCanvas.handleMouseClick();
	}
	
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}
	
	public void mousePressed(MouseEvent e)	{
		 pCanvas.handleMouseClick();
	}
	
	public void mouseReleased(MouseEvent e) {
		 pCanvas.handleMouseClick();
	}
}
