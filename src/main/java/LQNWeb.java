/*
 * An applet that reads six page parameters and then asks for an e-mail address. On Ok, the text
 * before "@" becomes a lower-case identifier, which is checked and passed with the parameters to a
 * new MainWindow. Once that window exists, winOpen lets start, stop and destroy show, hide or
 * dispose it, and it blocks a second window.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LQNWeb extends Applet implements ActionListener {

  Panel p;
  TextField tf;
  Label error;
  Button butOk;
  MainWindow win;
  
  boolean winOpen;
  
	// The parameters
	String URLBase;
	String BaseDir;
	String CGISolve;
	String LQNDir;
	String helpFile;
	String solverPath;
	
  public void init() {
	  URLBase = getParameter("urlbase");
    BaseDir = getParameter("basedirectory");
    CGISolve = getParameter("cgisolver");    
    LQNDir = getParameter("lqndirectory");
    helpFile = getParameter("helpfile");
    solverPath = getParameter("solverpath");
    
    // If any parameter is missing, no controls are built, so the applet shows nothing and can open
    // no window.
    if (URLBase == null || CGISolve == null || BaseDir == null || LQNDir == null || helpFile == null || solverPath == null)
      System.err.println("I need 6 parameters : urlbase, basedirectory, cgisolver, lqndirectory, helpfile, solverpath");
    else {
		  winOpen = false;
		  
		  // Prepare layout
		  tf = new TextField(30);
		  error = new Label("",Label.CENTER);
		  error.setFont(new Font("Times",Font.BOLD, 14));
		  butOk = new Button("  Ok  ");
		  butOk.addActionListener(this);
		  
		  setLayout(new GridLayout(0,1, 5, 5));
		  p = new Panel();
		  p.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		  p.add(new Label("E-Mail address : "));
		  p.add(tf);
		  add(p);
		  p = new Panel();
		  p.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		  p.add(butOk);
		  add(p);
		  add(error);
		  validate();
    }
  }
	
  public void start() {
    if (winOpen == true)
      win.setVisible(true);
    
    repaint();
  }
  
  public void stop() {
    if (winOpen == true)
      win.setVisible(false);
  }
  
	public void destroy() {
		if (winOpen == true)
		 win.dispose();
	}

  public void actionPerformed(ActionEvent ev) {

    if (ev.getSource() == butOk) {
      // This text stays on screen when the window opens, and is replaced only by an error.
      error.setText("Please wait...");
      String currUser = new String(tf.getText());
			String currIdent = new String(parseLogin(currUser));
      
      if (isIdValid(currIdent, currUser) == false) {
        error.setText("Error : You need to provide a valid e-mail address !");
      }
      else {
        // winOpen is set false only in init, so after one success every later Ok shows this error.
        if (winOpen == true) {
          error.setText("Error : the window is already open !");
        }
        else {
          win = new MainWindow(this, currIdent, currUser, URLBase, BaseDir, CGISolve, LQNDir, helpFile, solverPath);
          winOpen = true;
        }
      }
    }
  }

  /**
   * For "Some.User@host" this gives "some.user". Input without "@" gives "", which isIdValid
   * rejects.
   */
  String parseLogin(String s) {
    
    int i = s.indexOf("@");
    
    if (i == -1)
      return "";
    
    return s.substring(0, i).toLowerCase();
  }
  
  /**
   * Passes only a non-empty identifier and address where the identifier holds just letters,
   * digits, '_' or '-'. For example, "a_b" passes and "a.b" fails on the dot.
   */
  boolean isIdValid(String ident, String mail) {
    char[] tmpStr;
    int i;
    
    if (ident.equals("") || mail.equals(""))
      return false;
    
    tmpStr = new char[ident.length()];
    ident.getChars(0, ident.length(), tmpStr, 0);    
    

    for (i=0; i<tmpStr.length; i++) {
      if (Character.isLetterOrDigit(tmpStr[i]) == true || (tmpStr[i] == '_') || (tmpStr[i] == '-'))
        ;
      else
        return false;
    }
    return true;
  }
}
