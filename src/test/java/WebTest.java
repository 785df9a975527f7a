/*
 * Tests the LQNWeb and Loader applets end to end against a local HTTP server that serves a fresh
 * folder for each test. startServer fills that folder with the example model and the help file,
 * then starts WebServer on a free port. Each test launches an applet through AppletHost using
 * name=value parameters, and drives its AWT widgets through the Gui helpers. It then checks
 * labels, dialogs, window titles and the files the CGI wrote into the folder. stop disposes every
 * window before stopping the server, so nothing from one test is left for the next.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;

import com.sun.net.httpserver.HttpServer;

import lqnParser.ModelParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web version: the LQNWeb and Loader applets with the stand-in web server. */
class WebTest {

  /**
   * JUnit gives each test a new empty folder, and it serves as both the served root and the
   * applets' basedirectory.
   */
  @TempDir
  File root;

  HttpServer server;
  String urlbase;

  @BeforeEach
  void startServer() throws Exception {
    new File(root, "models").mkdir();
    Files.copy(new File("example.lqn").toPath(), new File(root, "models/example.lqn").toPath());
    Files.copy(new File("LQNWeb.hlp").toPath(), new File(root, "LQNWeb.hlp").toPath());
    // Port 0 lets the system pick a free port, so urlbase must be built from the port the server
    // actually bound.
    server = WebServer.start(0, root, "cgi-bin/lqns");
    urlbase = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterEach
  void stop() {
    Gui.disposeAll();
    server.stop(0);
  }

  String[] parameters(String applet) {
    // Seven entries: the applet's name followed by six name=value parameters. Arrays.copyOf with
    // length 6 drops solverpath, and with length 5 also drops helpfile.
    return new String[] { applet, "urlbase=" + urlbase, "basedirectory=" + root.getPath(), "cgisolver=cgi-bin/lqns",
                          "lqndirectory=models", "helpfile=LQNWeb.hlp", "solverpath=" + new File("stubs/bin/lqns").getAbsolutePath() };
  }

  Object applet(String[] parameters) throws Exception {
    AppletHost.main(parameters);
    // AppletHost names the frame after the applet and adds the applet as the frame's first
    // component.
    return ((Frame) Gui.window(parameters[0])).getComponent(0);
  }

  static void press(Button b) {
    // The action event is posted to the button the way a real click reaches its listeners, rather
    // than calling the handler directly.
    Gui.later(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    Gui.idle();
  }

  /** Logs in with that address and gives the editor it opens. */
  static MainWindow login(LQNWeb applet, String mail, String id) {
    Gui.run(() -> applet.tf.setText(mail));
    press(applet.butOk);
    return (MainWindow) Gui.window("LQNWeb : Untitled.lqn (" + id + ")");
  }

  /** Chooses the row of the server's model folder in the Open... or Save As... dialog. */
  static void choose(String title, String row, String name) {
    MyFileDialog d = (MyFileDialog) Gui.window(title);
    Gui.run(() -> {
      // The row is found by its text among the list items. A null row or a null name leaves that
      // field unchanged.
      if (row != null) d.dir.select(Arrays.asList(d.dir.getItems()).indexOf(row));
      if (name != null) d.fileName.setText(name);
    });
    press(d.butOk);
  }

  @Test
  void loginOpensOneEditorForAGoodAddressAndNeedsAllSixParameters() throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.err is captured so the missing-parameter message can be checked, and it is restored
    // in the finally block even if the launch throws.
    System.setErr(new PrintStream(printed, true));
    LQNWeb without;
    try {
      without = (LQNWeb) applet(Arrays.copyOf(parameters("LQNWeb"), 6));
    } finally {
      System.setErr(err);
    }
    assertTrue(printed.toString().contains("I need 6 parameters"));
    // With only five parameters the applet adds no components at all.
    assertEquals(0, without.getComponentCount());
    Gui.disposeAll();

    LQNWeb applet = (LQNWeb) applet(parameters("LQNWeb"));
    // The three refused addresses have no '@', an empty part before '@', and a dot before '@'.
    for (String bad : new String[] { "ann.example.org", "@example.org", "a.b@example.org" }) {
      Gui.run(() -> applet.tf.setText(bad));
      press(applet.butOk);
      assertEquals("Error : You need to provide a valid e-mail address !", applet.error.getText(), bad);
    }
    assertTrue(login(applet, "Ann_1@example.org", "ann_1").isShowing());
    // A second Ok while the editor is still open is refused rather than opening another one.
    press(applet.butOk);
    assertEquals("Error : the window is already open !", applet.error.getText());
  }

  @Test
  void openListsTheUsersFilesAndTheTemplatesAndReadsTheOneChosen() throws Exception {
    // A user's files live in models as id@name; only ann_1's own file should be listed, not bob's.
    Files.writeString(new File(root, "models/ann_1@own.lqn").toPath(), "# x\n" + Files.readString(new File("example.lqn").toPath()));
    Files.writeString(new File(root, "models/bob@other.lqn").toPath(), "");
    MainWindow w = login((LQNWeb) applet(parameters("LQNWeb")), "ann_1@example.org", "ann_1");
    Gui.menu(w, "Open");
    MyFileDialog d = (MyFileDialog) Gui.window("Open...");
    // The user's own files are listed first, then the templates marked with (*).
    assertEquals(List.of("own.lqn", "example.lqn (*)"), Arrays.asList(d.dir.getItems()));
    choose("Open...", "example.lqn (*)", null);
    assertEquals("LQNWeb : example.lqn (ann_1)", w.getTitle());
    assertEquals(List.of("Client", "Server", "Disk"), MainWindowTest.rows(w.listTask));

    // More than a hundred files are listed; Ok with no row chosen leaves the dialog open.
    for (int i = 0; i < 100; i++) Files.writeString(new File(root, "models/ann_1@" + i + ".lqn").toPath(), "");
    Gui.menu(w, "Open");
    MyFileDialog many = (MyFileDialog) Gui.window("Open...");
    // The count is 100 new files plus own.lqn plus example.lqn, giving 102.
    assertEquals(102, many.dir.getItemCount());
    // Ok is sent with no row selected, which must leave the dialog open.
    Gui.run(() -> many.actionPerformed(new ActionEvent(many.butOk, ActionEvent.ACTION_PERFORMED, "")));
    assertTrue(many.isShowing());
  }

  @Test
  void saveStoresTheModelUnderTheUsersNameButNotOverATemplate() throws Exception {
    MainWindow w = login((LQNWeb) applet(parameters("LQNWeb")), "Ann_1@example.org", "ann_1");
    Gui.run(() -> w.readFile(false, "example.lqn"));
    Gui.run(() -> w.taComment.setText("saved on the web"));
    Gui.menu(w, "Save");
    choose("Save As...", null, "example.lqn");
    // The refusal leaves the Save As... dialog showing, so the next choose call reuses it.
    assertEquals("You can't rewrite a template file !", Gui.message("ERROR"));
    choose("Save As...", null, "mine.lqn");
    String stored = Files.readString(new File(root, "models/ann_1@mine.lqn").toPath());
    // The stored text is "# " plus the address exactly as typed, then the model, saved under the
    // lower-case id.
    assertEquals("# Ann_1@example.org\n" + w.m.toString(), stored);

    Gui.menu(w, "New");
    Gui.menu(w, "Open");
    choose("Open...", "mine.lqn", null);
    assertEquals("LQNWeb : mine.lqn (ann_1)", w.getTitle());
    assertEquals("saved on the web", w.taComment.getText());
  }

  @Test
  void solveShowsTheCgisReplyOrItsError() throws Exception {
    MainWindow w = login((LQNWeb) applet(parameters("LQNWeb")), "ann_1@example.org", "ann_1");
    Gui.run(() -> w.readFile(false, "example.lqn"));
    Gui.menu(w, "LQN Analysis");
    String reply = Gui.find(Gui.window("Results"), JTextArea.class, x -> true).getText();
    assertTrue(reply.startsWith("Stand-in for the lqns solver"));
    assertTrue(reply.endsWith("    Entry write\n      phase 1: service time 0.02\n"), "no NUL after the reply");

    // A processor name containing a space makes the solve fail. The CGI's error text then reaches
    // the user as an IOException message.
    Gui.run(() -> w.m.getProcessor("PS").setName("P S"));
    Gui.menu(w, "LQN Analysis");
    assertTrue(Gui.message("ERROR").startsWith("java.io.IOException: ERROR FROM CGI"));
  }

  @Test
  void helpComesFromTheServerAndQuitLetsTheAppletOpenANewEditor() throws Exception {
    LQNWeb applet = (LQNWeb) applet(parameters("LQNWeb"));
    MainWindow w = login(applet, "ann_1@example.org", "ann_1");
    Gui.menu(w, "Help");
    assertEquals(Files.readString(new File("LQNWeb.hlp").toPath()),
                 Gui.find(Gui.window("Help"), JTextArea.class, x -> true).getText());
    Gui.menu(w, "Quit");
    // Confirming Quit closes the editor and clears winOpen, so logging in again opens a new
    // editor.
    Gui.press(Gui.window("Attention"), "Yes");
    Gui.idle();
    assertFalse(w.isShowing());
    assertFalse(applet.winOpen);
    assertTrue(login(applet, "ann_1@example.org", "ann_1").isShowing());
  }

  @Test
  void loaderStoresTheTextUnderTheUsersNameOrSaysWhyNot() throws Exception {
    Loader loader = (Loader) applet(Arrays.copyOf(parameters("Loader"), 5));
    String model = Files.readString(new File("example.lqn").toPath());
    // The refused cases are an address without '@', file names containing ".." or a backslash, and
    // empty content.
    String[][] refused = {
      { "bob", "up", "x", "Error : You need to provide valid e-mail address and file name !" },
      { "bob@example.org", "../up", "x", "Error : You need to provide valid e-mail address and file name !" },
      { "bob@example.org", "a\\up", "x", "Error : You need to provide valid e-mail address and file name !" },
      { "bob@example.org", "up", "", "Error : You can't load an empty file" },
    };
    for (String[] r : refused) {
      Gui.run(() -> { loader.eMail.setText(r[0]); loader.fileName.setText(r[1]); loader.fileContent.setText(r[2]); });
      press(loader.butOk);
      assertEquals(r[3], loader.error.getText());
    }
    // None of the refused attempts wrote anything, so models still holds only example.lqn.
    assertEquals(List.of("example.lqn"), Arrays.asList(new File(root, "models").list()));

    Gui.run(() -> { loader.eMail.setText("Bob@example.org"); loader.fileName.setText("up"); loader.fileContent.setText(model); });
    press(loader.butOk);
    assertEquals("The file up has been transfered successfully", loader.error.getText());
    // A CGISystem built for bob reads the upload back under up.lqn, showing the name got .lqn
    // appended.
    CGISystem bob = new CGISystem(null, "bob", "Bob@example.org", urlbase, root.getPath(), "cgi-bin/lqns", "models", "LQNWeb.hlp", "lqns");
    String read = bob.read(true, "up.lqn");
    assertEquals("# Bob@example.org\n" + model, read);
    // The uploaded model still parses, and it has the example's three tasks.
    assertEquals(3, new ModelParser(read).getModel().getNumberTask());
  }

  @Test
  void cgiEncodeKeepsLettersAndDigitsAndCodesTheRest() {
    // Letters and digits are kept and the space becomes '~'. Every other character becomes %XX:
    // '-' gives %2D, '/' %2F, '@' %40, '.' %2E, newline %0A, tab %09 and '"' %22.
    assertEquals("Ab9~%2Ds~%2Fa%2Fb%40c%2Elqn%0A%09%22", HTMLAccess.cgiEncode("Ab9 -s /a/b@c.lqn\n\t\""));
    // 4000 dashes must encode to 12000 characters, so long input is neither cut short nor mangled.
    assertEquals("%2D".repeat(4000), HTMLAccess.cgiEncode("-".repeat(4000)));
  }
}
