import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
** Stand-in for the browser or applet viewer that hosts the applet:
** reads the applet tag and its parameters from a page, is the
** applet's stub and context, and shows it in a window.
** usage: java -cp stubs/target/classes:<part>/target/classes AppletViewer <page.html>
*/
public class AppletViewer implements AppletStub, AppletContext {
  URL page;
  String code;
  int width, height;
  Hashtable<String,String> params = new Hashtable<String,String>();
  Applet applet;

  /*
  ** read the <applet code=... width=... height=...> tag
  ** and its <param name=... value=...> tags
  */
  AppletViewer(URL page) throws Exception {
    this.page = page;
    String html;
    try (InputStream in = page.openStream()) {
      html = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }
    Pattern attr = Pattern.compile("(\\w+)\\s*=\\s*\"?([^\"\\s>]*)\"?");
    Matcher tag = Pattern.compile("<applet([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
    if (!tag.find())
      throw new IllegalArgumentException("no applet tag in " + page);
    Hashtable<String,String> applet = new Hashtable<String,String>();
    for (Matcher m = attr.matcher(tag.group(1)); m.find(); )
      applet.put(m.group(1).toLowerCase(), m.group(2));
    code = applet.get("code").replaceFirst("\\.class$", "");
    width = Integer.parseInt(applet.get("width"));
    height = Integer.parseInt(applet.get("height"));
    Matcher param = Pattern.compile("<param([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
    while (param.find()) {
      Hashtable<String,String> p = new Hashtable<String,String>();
      for (Matcher m = attr.matcher(param.group(1)); m.find(); )
        p.put(m.group(1).toLowerCase(), m.group(2));
      params.put(p.get("name").toLowerCase(), p.get("value"));
    }
  }

  /*
  ** create the applet, size it, init it, show it in a frame,
  ** start it; closing the frame stops it and exits
  */
  Applet open() throws Exception {
    applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(width, height));
    applet.setSize(width, height);
    applet.init();
    Frame frame = new Frame(code);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        try {
          applet.stop();
        }
        finally {
          System.exit(0);
        }
      }
    });
    frame.pack();
    frame.setVisible(true);
    applet.start();
    // the applet adds its canvas in start(), after the frame shows
    frame.validate();
    return applet;
  }

  public static void main(String[] args) throws Exception {
    new AppletViewer(new File(args[0]).toURI().toURL()).open();
  }

//----- AppletStub ---------------------

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return page; }
  /**
   * The code base here is the page's own address, not its folder as in a browser. Relative names
   * still resolve to the same folder.
   */
  public URL getCodeBase() { return page; }
  public String getParameter(String name) { return params.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

//----- AppletContext ------------------

  public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  /**
   * Always null here, unlike a browser, which looks up applets on the page.
   */
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return null; }
  /*
  ** the browser would open this address; it is printed instead
  */
  public void showDocument(URL url) { System.out.println(url); }
  public void showDocument(URL url, String target) { showDocument(url); }
  public void showStatus(String status) { System.out.println(status); }
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}
