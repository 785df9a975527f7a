/*
 * Base for the editor dialogs: builds the Ok/Cancel panel, keeps the main window as parent and
 * offers helpers that lay out labelled text fields and parse their text through the model. The
 * static helpers reach the model through statParent, which each constructor sets to its own
 * parent, so a MyDialog must have been constructed before they are called.
 */
import java.awt.AWTEvent;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MyDialog extends JDialog
{ protected static final int FIELD_LENGTH = 15;
  protected static final int SMALL_FIELD_LENGTH= 8;

  JPanel butPanel;
  JButton butOk, butCancel;
  MainWindow parent;
  static MainWindow statParent;
  boolean creation;

  MyDialog(JFrame frame, String title, boolean create)
  { super(frame,title,true);
    parent=(MainWindow)frame;
    creation=create;

    //set buttons
    butOk = new JButton("  Ok  ");
    butCancel = new JButton("Cancel");

    //bottom panel
    butPanel = new JPanel();
    butPanel.setLayout(new FlowLayout(FlowLayout.CENTER,2,2));
    butPanel.add(butOk);
    butPanel.add(butCancel);
    
    statParent=parent;
    setLocation(frame.getLocation());
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

  ////////////FORMAT/////////////////
  public void validateWindow()
  { pack();
    setLocation(getOwner().getLocation());
    this.setVisible(true);
   }

  /**
   * Hiding then calling reset lets subclasses clear their state; reset does nothing here.
   */
  public void terminateWindow()
  { this.setVisible(false);
    reset();}
  public void reset()
  {}
////////////WINDOW EVENT//////
  protected void processEvent(AWTEvent e)
  { if (e.getID() == WindowEvent.WINDOW_CLOSING) reset();
    super.processEvent(e);
  }

  ///////////////////////////
  public static JPanel doItemPanel(String s, JTextField field)
  { JPanel temp;
    JLabel label = new JLabel(s+" :",SwingConstants.RIGHT);

    temp = new JPanel();
    temp.setLayout(new GridLayout(1,2,2,2));
    temp.add(label);
    temp.add(field);
   
   return temp;
  }

  /**
   * A value starting with a minus sign is not shown as is: the field gets the model's getVariable
   * result for that string; any other value is shown unchanged.
   */
  public static JPanel doItemPanel(String s, JTextField field, String valueS)
  { JPanel temp;
    JLabel label = new JLabel(s+" :",SwingConstants.RIGHT);
    if (valueS.trim().startsWith("-")) field.setText(statParent.m.getVariable(valueS));
    else field.setText(valueS);

    temp = new JPanel();
    temp.setLayout(new GridLayout(1,2,2,2));
    temp.add(label);
    temp.add(field);

    return temp;
  }

  public static JPanel doItemPanel(JTextField field, String valueS)
  { 
    JPanel temp;
    if (valueS.trim().startsWith("-")) field.setText(statParent.m.getVariable(valueS));
    else field.setText(valueS);
    temp = new JPanel();
    temp.setLayout(new FlowLayout(FlowLayout.RIGHT,2,2));
    temp.add(field);
    return temp;
  }

  public static JTextField setItem(JTextField field, String valueS)
  { if (valueS.trim().startsWith("-")) field.setText(statParent.m.getVariable(valueS));
    else field.setText(valueS);
    return field;
  }

  public static String getValueString(String stringValue)
  { if (stringValue.trim().startsWith("-")) return (statParent.m.getVariable(stringValue));
    else return stringValue; 
   }
  
  ////////////////
  public int toInt(String error,String value)
  { int temp;
    try { temp = statParent.m.toInt(value); }
    catch (NumberFormatException e)
    { new InfoDialog(parent,"ERROR",error + " must be a positive integer or variable"); temp = -1; }
    return temp;
   }

  public float toFloat(String error,String value)
  { float temp;
    try { temp = statParent.m.toFloat(value); }
    catch (NumberFormatException e)
    { new InfoDialog(parent,"ERROR",error + " must be a positive real number or variable"); temp = -1; }
    return temp;
   }
  
}
