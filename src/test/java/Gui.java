import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows as a user would. A modal dialog blocks the event thread's caller,
 * so actions that may open one are started with later() and the dialog is answered from the test
 * thread, which finds it among the showing windows.
 */
class Gui {

  static void later(Runnable r) {
    SwingUtilities.invokeLater(r);
  }

  /**
   * Runs on the event thread and waits for the result; a call that a dialog keeps from ending fails
   * the test after thirty seconds.
   */
  static <T> T edt(Callable<T> c) {
    FutureTask<T> task = new FutureTask<>(c);
    SwingUtilities.invokeLater(task);
    try {
      return task.get(30, TimeUnit.SECONDS);
    } catch (TimeoutException e) {
      fail("the event thread is held, by a dialog that is showing?");
      return null;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static void run(Runnable r) {
    edt(() -> { r.run(); return null; });
  }

  static String title(Window w) {
    return w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
  }

  /** The showing window with that title, waited for up to ten seconds. */
  static Window window(String title) {
    for (int i = 0; i < 200; i++) {
      Window found = edt(() -> {
        for (Window w : Window.getWindows())
          if (w.isShowing() && title.equals(title(w))) return w;
        return null;
      });
      if (found != null) return found;
      pause(50);
    }
    fail("no window '" + title + "' is showing");
    return null;
  }

  static boolean showing(String title) {
    return edt(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && title.equals(title(w))) return true;
      return false;
    });
  }

  static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
    return edt(() -> search(c, type, p));
  }

  static <T extends Component> T search(Container c, Class<T> type, Predicate<T> p) {
    Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
    for (Component child : children) {
      if (type.isInstance(child) && p.test(type.cast(child))) return type.cast(child);
      if (child instanceof Container) {
        T t = search((Container) child, type, p);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** Clicks the button of that text (spaces around it aside) without waiting for what it opens. */
  static void press(Container c, String text) {
    AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText().trim()) && x.isShowing());
    if (b == null) fail("no button '" + text + "'");
    later(b::doClick);
    pause(100);
  }

  static JMenuItem item(JFrame f, String text) {
    JMenuItem item = find(f.getJMenuBar(), JMenuItem.class, x -> !(x instanceof JMenu) && text.equals(x.getText()));
    if (item == null) fail("no menu item '" + text + "'");
    return item;
  }

  /** Chooses the menu item without waiting for what it opens. */
  static void menu(JFrame f, String text) {
    JMenuItem item = item(f, text);
    later(item::doClick);
    pause(100);
  }

  /** The message of the option pane showing under that title; the pane is closed with OK. */
  static String message(String title) {
    Window w = window(title);
    String m = String.valueOf(find(w, JOptionPane.class, x -> true).getMessage());
    press(w, "OK");
    return m;
  }

  /** Chooses the file in the showing file chooser titled Open or Save. */
  static void choose(String title, java.io.File file) {
    JFileChooser chooser = find(window(title), JFileChooser.class, x -> true);
    later(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
    idle();
  }

  static void close(Window w) {
    later(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    pause(100);
  }

  /** Waits until the event thread has handled what is queued. */
  static void idle() {
    pause(100);
    run(() -> {});
  }

  static void pause(long ms) {
    try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
  }

  static void disposeAll() {
    run(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }
}
