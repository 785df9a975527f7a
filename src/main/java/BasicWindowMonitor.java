import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener of a test frame: closing the frame ends the program.
 */
public class BasicWindowMonitor extends WindowAdapter {

  public void windowClosing(WindowEvent e) {
    e.getWindow().dispose();
    System.exit(0);
  }
}
