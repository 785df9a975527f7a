import java.awt.Window;

import javax.swing.JFrame;

/**
 * Jobs that end the program, run by the tests in a JVM of their own. The exit code says how it
 * went: 0 when the program ended itself, 3 when it did not, 4 when a check failed first.
 */
class Jobs {

  public static void main(String[] args) {
    if (args[0].equals("quit")) {
      LQNDef.main(new String[0]);
      MainWindow w = (MainWindow) Gui.window("LQNDef : Untitled.lqn");
      Gui.close(w);
      Gui.press(Gui.window("Attention"), "No");
      Gui.idle();
      if (!w.isShowing() || Gui.showing("Attention")) System.exit(4);
      Gui.menu(w, "Quit");
      Gui.press(Gui.window("Attention"), "Yes");
    }
    if (args[0].equals("mylist")) {
      MyList.main(new String[0]);
      Window frame = Gui.window("MyList Test");
      MyList list = (MyList) ((JFrame) frame).getContentPane();
      if (list.getItemCount() != 8) System.exit(4);
      Gui.close(frame);
    }
    Gui.pause(10000);
    System.exit(3);
  }
}
