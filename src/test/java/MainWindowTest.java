/*
 * Drives the standalone editor through its real windows: each test starts LQNDef.main in this JVM,
 * finds the main window by its title, works its menus and dialogs through the Gui helpers and then
 * checks the lists, the comment area, the title and the files on disk. Some behaviour has to end
 * the program, such as Quit or a bad argument list, and those tests run Jobs or LQNDef in a
 * separate JVM through java() and judge only its exit code and output. Windows are disposed after
 * each test, so one test's windows are not matched by title in the next. Files the tests write go
 * to a fresh temporary directory, while example.lqn and LQNWeb.hlp are read from the working
 * directory.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The standalone editor's main window: starting, its File and Help menus, the comment, MyList's main. */
class MainWindowTest {

  /**
   * A relative path, so the tests must run with the project directory as the working directory;
   * several checks rely on this file's content, such as processors PC and PS and tasks Client,
   * Server and Disk.
   */
  static final File EXAMPLE = new File("example.lqn");

  /**
   * JUnit makes a new directory for each test and deletes it afterwards, so saving never
   * overwrites example.lqn.
   */
  @TempDir
  File dir;

  @AfterEach
  void closeWindows() {
    // This also runs when an assertion fails, so a window that a failed test leaves open cannot
    // satisfy a title lookup in a later test.
    Gui.disposeAll();
  }

  static MainWindow window(String title) {
    // The cast throws ClassCastException if the window with this title is not a MainWindow, so a
    // wrong title fails at once.
    return (MainWindow) Gui.window(title);
  }

  static List<String> rows(MyList list) {
    // Copies each row of listData, by index up to getItemCount, into a plain List so assertEquals
    // can compare it with List.of; an empty list gives an empty List, which equals List.of().
    return Gui.edt(() -> {
      List<String> rows = new ArrayList<>();
      for (int i = 0; i < list.getItemCount(); i++) rows.add((String) list.listData.get(i));
      return rows;
    });
  }

  /** Runs a class of the program, or of the tests, in a JVM of its own. */
  static Process java(String... args) throws Exception {
    // The child uses the same Java installation and class path as the running tests, so it can
    // load both the program's classes and test classes such as Jobs.
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                                                   "-cp", System.getProperty("java.class.path")));
    command.addAll(List.of(args));
    // Merging the error stream into the output lets a caller read all of the text from
    // getInputStream alone, as the usage check does.
    return new ProcessBuilder(command).redirectErrorStream(true).start();
  }

  static int exitCode(Process p) throws Exception {
    // A child that hangs fails the test after sixty seconds instead of blocking it; exitValue is
    // only called after waitFor returned true.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the program did not end");
    return p.exitValue();
  }

  @Test
  void startOpensAnEmptyWindowOrTheFileNamed() throws Exception {
    LQNDef.main(new String[0]);
    MainWindow empty = window("LQNDef : Untitled.lqn");
    assertEquals(List.of(), rows(empty.listProcessor));
    // With no processors in the model, the task list's Add button is disabled.
    assertFalse(empty.listTask.btAdd.isEnabled());

    LQNDef.main(new String[] { "example.lqn" });
    MainWindow w = window("LQNDef : example.lqn");
    assertEquals(List.of("PC", "PS"), rows(w.listProcessor));
    assertEquals(List.of("Client", "Server", "Disk"), rows(w.listTask));
    assertTrue(w.solveMenu.isEnabled());

    // Two file names are more than the program accepts, so it prints the usage line and exits with
    // 1; this runs in its own JVM so that the exit does not end the test run.
    Process p = java("LQNDef", "a.lqn", "b.lqn");
    assertEquals(1, exitCode(p));
    assertTrue(new String(p.getInputStream().readAllBytes()).contains("USAGE: LQNDef [fileName]"));
  }

  @Test
  void startWithAFileThatCannotBeReadIsAnUntitledStart() throws Exception {
    File broken = new File(dir, "broken.lqn");
    Files.writeString(broken.toPath(), "G \"\" 1.0E-5 50 10 0.9 -1\nP 1\np P1 f\n");
    // main is started on a thread of its own, so this thread can go on to read the error message
    // while the program is still starting.
    new Thread(() -> LQNDef.main(new String[] { broken.getPath() })).start();
    assertTrue(Gui.message("PARSE EXCEPTION").contains("line 3"));
    MainWindow w = window("LQNDef : Untitled.lqn");
    assertFalse(w.listTask.btAdd.isEnabled());
    assertFalse(w.solveMenu.isEnabled());
    // Save on an untitled model has to ask for a name, so a Save window must appear.
    Gui.menu(w, "Save");
    Gui.window("Save");
  }

  @Test
  void aCommentWithQuotesOrNonAsciiLettersAndAVariableForwardingAreSavedAndOpenAgain() throws Exception {
    File file = new File(dir, "café.lqn");
    // The file name and the comment contain a non-ASCII letter, and one forwarding probability
    // becomes the variable $pf, so that both can be checked after a save and a reopen.
    Files.writeString(file.toPath(), Files.readString(EXAMPLE.toPath()).replace("its disk", "its café")
                                          .replace("F audit write 0.3", "F audit write $pf"));
    new Thread(() -> LQNDef.main(new String[] { file.getPath() })).start();
    MainWindow w = window("LQNDef : " + file.getPath());
    assertTrue(w.taComment.getText().startsWith("Clients, a server and its café\n"));
    // Double quotes delimit the comment in the G record, so after saving and reopening they come
    // back as single quotes, as the last assertion expects.
    Gui.run(() -> w.taComment.setText("the \"fast\" café"));
    Gui.menu(w, "Save");
    Gui.idle();
    // The variable is written back under its name, followed by the -1 that ends the record.
    assertTrue(Files.readString(file.toPath()).contains("\nF audit write $pf -1\n"));
    Gui.menu(w, "Open");
    Gui.choose("Open", file);
    assertEquals("LQNDef : " + file.getPath(), w.getTitle());
    assertEquals("the 'fast' café", w.taComment.getText());
  }

  @Test
  void newEmptiesTheModelTheCommentAndBothLists() {
    LQNDef.main(new String[] { "example.lqn" });
    MainWindow w = window("LQNDef : example.lqn");
    Gui.menu(w, "New");
    Gui.idle();
    assertEquals("LQNDef : Untitled.lqn", w.getTitle());
    assertEquals("", w.taComment.getText());
    assertEquals(List.of(), rows(w.listProcessor));
    assertEquals(List.of(), rows(w.listTask));
    assertEquals(0, w.m.getNumberTask());
  }

  @Test
  void openReadsTheChosenFileOrSaysWhyItCannot() throws Exception {
    LQNDef.main(new String[0]);
    MainWindow w = window("LQNDef : Untitled.lqn");
    Gui.menu(w, "Open");
    Gui.choose("Open", EXAMPLE.getAbsoluteFile());
    assertEquals("LQNDef : " + EXAMPLE.getAbsolutePath(), w.getTitle());
    assertTrue(w.taComment.getText().startsWith("Clients, a server and its disk\n"));
    assertEquals(List.of("Client", "Server", "Disk"), rows(w.listTask));

    File bad = new File(dir, "bad.lqn");
    Files.writeString(bad.toPath(), Files.readString(EXAMPLE.toPath()).replace("s client 0.5 -1", "s client 0.5"));
    Gui.menu(w, "Open");
    Gui.choose("Open", bad);
    // The message is compared without its exception-class prefix, and the failed open leaves the
    // earlier file's title unchanged.
    assertEquals("line 18: expected -1 but found 'y'", Gui.message("PARSE EXCEPTION").replace("jbf.ParseException: ", ""));
    assertEquals("LQNDef : " + EXAMPLE.getAbsolutePath(), w.getTitle());

    Gui.menu(w, "Open");
    Gui.choose("Open", new File(dir, "missing.lqn"));
    // A missing file produces an ERROR message that names the file, not a parse message.
    assertTrue(Gui.message("ERROR").contains("missing.lqn"));

    // Each file read is closed again.
    int open = new File("/proc/self/fd").list().length;
    // Each read of the example through w.sys must release its file; /proc/self/fd lists this
    // process's open descriptors on Linux, and the margin of ten allows for descriptors the JVM
    // opens in the meantime.
    for (int i = 0; i < 20; i++) w.sys.read(true, EXAMPLE.getPath());
    assertTrue(new File("/proc/self/fd").list().length < open + 10);
  }

  @Test
  void saveWritesTheModelAndItsCommentWhichOpenAgain() throws Exception {
    LQNDef.main(new String[] { "example.lqn" });
    MainWindow w = window("LQNDef : example.lqn");
    Gui.run(() -> w.taComment.setText("edited"));
    File saved = new File(dir, "saved.lqn");
    Gui.menu(w, "Save As");
    Gui.choose("Save", saved);
    // Save As writes the chosen file and also uses its path as the title; the G record begins with
    // the comment in quotes.
    assertEquals("LQNDef : " + saved.getPath(), w.getTitle());
    String text = Files.readString(saved.toPath());
    assertTrue(text.startsWith("G \"edited\""));

    Gui.menu(w, "New");
    Gui.menu(w, "Open");
    Gui.choose("Open", saved);
    assertEquals("edited", w.taComment.getText());
    // Reading the saved text and writing it again gives identical text, so a round trip loses and
    // reorders nothing.
    assertEquals(text, w.m.toString());

    // Save keeps the file's name; an untitled model asks for one.
    Gui.run(() -> w.taComment.setText("again"));
    // Once a file has a name, Save writes to it again without asking.
    Gui.menu(w, "Save");
    Gui.idle();
    assertTrue(Files.readString(saved.toPath()).startsWith("G \"again\""));
    // New makes the model untitled again, so the next Save opens the Save chooser.
    Gui.menu(w, "New");
    Gui.menu(w, "Save");
    Gui.choose("Save", new File(dir, "untitled.lqn"));
    assertTrue(new File(dir, "untitled.lqn").exists());
  }

  @Test
  void quitAndClosingAskFirstAndYesEndsTheProgram() throws Exception {
    // Jobs quit first checks that closing the window and answering No keeps it open (otherwise
    // exit 4), then expects Quit answered Yes to end the JVM with 0; 3 means the program was still
    // running after Jobs' ten-second pause.
    assertEquals(0, exitCode(java("Jobs", "quit")));
  }

  @Test
  void helpShowsTheHelpFileAndAboutTheVersion() throws Exception {
    LQNDef.main(new String[0]);
    MainWindow w = window("LQNDef : Untitled.lqn");
    Gui.menu(w, "Help");
    JTextArea text = Gui.find(Gui.window("Help"), JTextArea.class, x -> true);
    // The Help window shows LQNWeb.hlp unchanged, and the Help menu stays disabled until that
    // window is closed.
    assertEquals(Files.readString(new File("LQNWeb.hlp").toPath()), text.getText());
    assertFalse(w.helpMenu.isEnabled());
    Gui.press(Gui.window("Help"), "Close");
    Gui.idle();
    assertTrue(w.helpMenu.isEnabled());

    Gui.menu(w, "About...");
    // About shows the program name and its version on separate lines, in a message titled
    // About....
    assertEquals("LQNDef\nversion 2.0\nlqn-author@mail.example", Gui.message("About..."));
  }

  @Test
  void solveShowsWhatTheSolverPrintedAndWroteInOneResultsWindow() throws Exception {
    // The temporary directory's name contains a space, and it must be empty after a run, so the
    // file written for the solver is removed.
    File tmp = new File(dir, "a b");
    tmp.mkdir();
    // The solver is run from LQNDIR's bin directory and TMPDIR says where its input file goes;
    // both properties are cleared in finally so later tests see neither.
    System.setProperty("LQNDIR", "stubs");
    System.setProperty("TMPDIR", tmp.getPath());
    try {
      LQNDef.main(new String[] { "example.lqn" });
      MainWindow w = window("LQNDef : example.lqn");
      Gui.menu(w, "LQN Analysis");
      JTextArea text = Gui.find(Gui.window("Results"), JTextArea.class, x -> true);
      Gui.idle();
      assertTrue(text.getText().startsWith("Stand-in for the lqns solver"));
      // The Results window shows what the solver printed, followed by the model the solver wrote
      // out.
      assertTrue(text.getText().contains("\nProcessor PS\n  Task Server\n    Entry serve\n"));
      assertEquals(0, tmp.list().length);

      Gui.run(() -> w.m.getProcessor("PS").setName("P S"));
      Gui.menu(w, "LQN Analysis");
      Gui.idle();
      assertTrue(text.getText().contains("tmp.lqn: line 6: expected a processor scheduling letter"));
      assertEquals(1, Gui.edt(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
                                       .filter(x -> x.isShowing() && Gui.title(x).equals("Results")).count()).intValue());

      // The temporary directory has no bin/lqns yet, so starting the solver fails with an ERROR
      // message.
      System.setProperty("LQNDIR", dir.getPath());
      Gui.menu(w, "LQN Analysis");
      assertTrue(Gui.message("ERROR").contains("Cannot run program"));

      // A solver that prints more than a pipe holds, on its error output and its output, ends.
      File solver = new File(dir, "bin/lqns");
      solver.getParentFile().mkdir();
      // The script writes 100000 bytes to its error output and then 100000 to its output, each
      // more than a pipe buffer holds, and then writes a line to the file named by its second
      // argument; the results can only end with that line if both streams were drained while the
      // solver ran.
      Files.writeString(solver.toPath(), "#!/bin/sh\nyes | timeout 10 head -c 100000 >&2 && yes | timeout 10 head -c 100000 "
                                         + "&& echo all printed > \"$2\"\n");
      solver.setExecutable(true);
      Gui.menu(w, "LQN Analysis");
      Gui.idle();
      assertTrue(text.getText().endsWith("all printed\n"));
    } finally {
      System.clearProperty("LQNDIR");
      System.clearProperty("TMPDIR");
    }
  }

  @Test
  void myListTestFrameHoldsEightItemsAndClosingEndsIt() throws Exception {
    // Jobs mylist checks that the test frame holds eight items (otherwise exit 4) and that closing
    // it ends the JVM with 0.
    assertEquals(0, exitCode(java("Jobs", "mylist")));
  }
}
