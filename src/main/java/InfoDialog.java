/*
 * Shows a modal message box over parent and picks its type from the title. "Warning", "About..."
 * and "ERROR" get the warning, information and error types; any other title gets a plain box.
 */
import java.awt.Frame;

import javax.swing.JOptionPane;

public class InfoDialog {
  MultiLineLabel aLab;

  InfoDialog(Frame parent,String title,String text) {

    if (title.equals("Warning"))
    	JOptionPane.showMessageDialog(parent,text,title,JOptionPane.WARNING_MESSAGE);
    else if (title.equals("About..."))
    	JOptionPane.showMessageDialog(parent,text,title,JOptionPane.INFORMATION_MESSAGE);
    else if (title.equals("ERROR"))
    	JOptionPane.showMessageDialog(parent,text,title,JOptionPane.ERROR_MESSAGE);
    else
    	JOptionPane.showMessageDialog(parent,text,title,JOptionPane.PLAIN_MESSAGE);
  }
}
