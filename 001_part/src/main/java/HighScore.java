import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
** popup dialog window asking for name to identify high score 
*/
class HighScore extends Dialog implements ActionListener {
  TextField myName;
  Button ok;
  /*
  ** set when the user confirms with OK
  */
  boolean id = false;
  /*
  ** constructor for Dialog with
  ** a text label and a text field 
  ** for user to enter name 
  */
  HighScore(Frame myFrame) {
    // The true flag makes the dialog modal, so the constructor blocks at setVisible until the
    // dialog is hidden.
    super(myFrame,"high score",true);
    setLayout(new BorderLayout());
    addWindowListener( 
      new WindowAdapter() {
        // Closing the window ends the whole program rather than just dismissing the dialog, so no
        // name is returned.
        public void windowClosing(WindowEvent e) {
          setVisible(false); 
          System.exit(0);
        }
      }
    );
    add("North",new Label("Enter name(NO spaces) and press OK"));
    myName = new TextField();
    add("Center",myName);
    addOKCancelPanel();
    // Placement happens before pack and setVisible so the dialog first appears at its final
    // position.
    createFrame();
    pack();
    setVisible(true);
  }
  void addOKCancelPanel() {
    Panel myPanel = new Panel();
    myPanel.setLayout(new FlowLayout());
    createOKButton(myPanel);
    add("South",myPanel);
  }
  void createOKButton(Panel myPanel) {
    myPanel.add(ok = new Button("OK"));
    ok.addActionListener(this);
  }
  /*
  ** find the screen dimensions,
  ** and place the window a third of the way in
  */
  void createFrame() {
    Dimension d = getToolkit().getScreenSize();
    // On a 1200 by 900 screen the dialog's top left corner lands at 400,300.
    setLocation(d.width/3, d.height/3);
  }
  /*
  ** disable window and signal
  ** identifier value 
  */
  public void actionPerformed(ActionEvent evt) {
    if(evt.getSource() == ok) {
      // Only the OK button sets id, so a caller can tell a confirmed entry from a dialog hidden
      // some other way.
      id = true;
      setVisible(false);
    }
  }
}
