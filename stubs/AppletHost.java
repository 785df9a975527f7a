import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;

/**
 * Stand-in for the browser that hosted the applets: it creates the applet named first (LQNWeb or
 * Loader), hands it the parameters given as name=value arguments, puts it in a frame and calls
 * init and start. Closing the frame stops and destroys the applet and ends the program.
 *
 * Start: java -cp target/lqndef.jar AppletHost LQNWeb urlbase=... basedirectory=... ...
 */
public class AppletHost implements AppletStub {

  HashMap parameters = new HashMap();

  public static void main(String[] args) throws Exception {
    AppletHost host = new AppletHost();
    for (int i = 1; i < args.length; i++) {
      int equal = args[i].indexOf('=');
      host.parameters.put(args[i].substring(0, equal), args[i].substring(equal + 1));
    }
    Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    applet.setStub(host);
    Frame frame = new Frame(args[0]);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
        System.exit(0);
      }
    });
    applet.init();
    applet.start();
    frame.pack();
    frame.setVisible(true);
  }

  public String getParameter(String name) { return (String) parameters.get(name); }
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return null; }
  public URL getCodeBase() { return null; }
  public AppletContext getAppletContext() { return null; }
  public void appletResize(int width, int height) {}
}
