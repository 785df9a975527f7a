import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label that shows its text over several lines, one for each part between line breaks ('\n').
 */
public class MultiLineLabel extends JPanel {

  MultiLineLabel(String text) {
    String[] lines = text.split("\n");
    setLayout(new GridLayout(lines.length, 1));
    for (int i = 0; i < lines.length; i++) add(new JLabel(lines[i]));
  }
}
