/*
 * Tests that drive the editor's dialogs from the main window as a user would, through the Gui
 * helpers. Each test starts the program with LQNDef.main, on example.lqn or on no file. It finds
 * each dialog by its window title, sets fields and presses buttons on the event thread, and calls
 * Gui.idle before it reads results. The results are checked in the live model w.m, in its text
 * form, or in a saved file parsed back by saveAndRead. Gui.press does not wait for what it opens,
 * so each dialog is looked up by title only after the press that shows it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Task;

import lqnParser.ModelParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window's dialogs, as the main window opens them. */
class DialogsTest {

  /**
   * A fresh folder for each test, so files written by one test are never read by another.
   */
  @TempDir
  File dir;

  @AfterEach
  void closeWindows() {
    // Disposing every window keeps a dialog left open by this test from being found by title in
    // the next one.
    Gui.disposeAll();
  }

  static MainWindow open(String file) {
    // With no argument the program starts untitled, and its window title then reads Untitled.lqn
    // instead of the file path.
    LQNDef.main(file == null ? new String[0] : new String[] { file });
    return (MainWindow) Gui.window(file == null ? "LQNDef : Untitled.lqn" : "LQNDef : " + file);
  }

  static void set(JTextComponent field, String text) {
    // The text is set on the event thread, and the call waits until that is done, so the next
    // press sees the new value.
    Gui.run(() -> field.setText(text));
  }

  static void choose(JComboBox box, String item) {
    // Selecting by item value only takes effect if that value is one of the box's entries.
    Gui.run(() -> box.setSelectedItem(item));
  }

  static void select(MyList list, String row) {
    // The row is found by its shown text through getIndex and then selected.
    Gui.run(() -> list.select(list.getIndex(row)));
  }

  /**
   * Gui.window polls for up to ten seconds; if another kind of window had this title, the cast
   * would throw ClassCastException.
   */
  static ProcessorDialog processorDialog() { return (ProcessorDialog) Gui.window("Processor Information"); }
  static TaskDialog taskDialog() { return (TaskDialog) Gui.window("Task Information"); }
  static EntryDialog entryDialog() { return (EntryDialog) Gui.window("Entry Information"); }
  static ActivityDialog activityDialog() { return (ActivityDialog) Gui.window("Activity Information"); }
  static CallDialog callDialog() { return (CallDialog) Gui.window("Call Information"); }

  /** Opens the task's dialog from the main window's list. */
  static TaskDialog editTask(MainWindow w, String task) {
    // The press acts on the selected row, so the selection has to come first.
    select(w.listTask, task);
    Gui.press(w.listTask, "Edit...");
    return taskDialog();
  }

  /** Saves the model to a file of its own and reads that file back. */
  Model saveAndRead(MainWindow w) throws Exception {
    // The file goes in the temporary folder, so what the program opened is not replaced.
    File f = new File(dir, "saved.lqn");
    Gui.run(() -> w.writeFile(f.getPath()));
    // Parsing the written text checks what a save records, not just what the dialogs put in
    // memory.
    return new ModelParser(Files.readString(f.toPath())).getModel();
  }

  @Test
  void processorsAreAddedEditedAndDeleted() throws Exception {
    MainWindow w = open(null);
    Gui.press(w.listProcessor, "Add...");
    ProcessorDialog d = processorDialog();
    set(d.name, "PC");
    // This scheduling choice is saved as 's', as the assertion further down checks.
    Gui.press(d, "Processor Sharing");
    set(d.quantum, "0.1");
    set(d.multiplicity, "4");
    set(d.replicas, "2");
    set(d.speedFactor, "1.5");
    Gui.press(d, "Ok");
    // Without idle, the list could be read before the event thread has refreshed it.
    Gui.idle();
    assertEquals(List.of("PC"), MainWindowTest.rows(w.listProcessor));
    // Adding tasks is enabled once a processor exists, and disabled again after the last one is
    // deleted below.
    assertTrue(w.listTask.btAdd.isEnabled());
    Model m = saveAndRead(w);
    assertEquals('s', m.getProcessor("PC").getScheduling());
    // The exact float compare holds because "0.1" is parsed to the same float both times.
    assertEquals(0.1f, m.getProcessor("PC").getQuantum());
    assertEquals(4, m.getProcessor("PC").getMultiServer());
    assertEquals(2, m.getProcessor("PC").getReplication());
    assertEquals(1.5f, m.getProcessor("PC").getCpuRate());

    // PC is the only row, so Edit... opens it without an explicit select.
    Gui.press(w.listProcessor, "Edit...");
    set(processorDialog().name, "PX");
    Gui.press(processorDialog(), "Ok");
    Gui.idle();
    assertEquals(List.of("PX"), MainWindowTest.rows(w.listProcessor));
    Gui.press(w.listProcessor, "Delete");
    Gui.idle();
    assertEquals(0, w.m.getNumberProcessor());
    assertFalse(w.listTask.btAdd.isEnabled());
  }

  @Test
  void tasksAreAddedEditedAndDeleted() throws Exception {
    // The example model already has the tasks Client, Server and Disk and the processors PC and
    // PS.
    MainWindow w = open("example.lqn");
    Gui.press(w.listTask, "Add...");
    TaskDialog d = taskDialog();
    set(d.name, "Cache");
    Gui.press(d, "Server: Polled at Entries");
    set(d.priority, "2");
    set(d.thinkTime, "0.5");
    set(d.multiplicity, "3");
    set(d.replicas, "2");
    choose(d.comboBox, "PS");
    Gui.press(d, "Ok");
    Gui.idle();
    // A new task is listed after the tasks already there.
    assertEquals(List.of("Client", "Server", "Disk", "Cache"), MainWindowTest.rows(w.listTask));
    Task t = saveAndRead(w).getTask("Cache");
    assertEquals('p', t.getScheduling());
    assertEquals("PS", t.getProcessor().getName());
    assertEquals(2, t.getPriority());
    assertEquals(0.5f, t.getThinkTime());
    assertEquals(3, t.getMultiServer());
    assertEquals(2, t.getReplication());
    // The new task is fourth, and its first entry is created as T4_E1.
    assertEquals("T4_E1", ((Entry) t.getEntries().get(0)).getName());

    Gui.press(editTask(w, "Cache"), "Server: Head of Line");
    Gui.press(taskDialog(), "Ok");
    Gui.idle();
    assertEquals('h', w.m.getTask("Cache").getScheduling());
    // Cache is still selected from editTask, so Delete removes it.
    Gui.press(w.listTask, "Delete");
    Gui.idle();
    assertNull(w.m.getTask("Cache"));

    // Solve > LQN Analysis follows the reference task.
    Gui.press(editTask(w, "Client"), "Server: FIFO");
    Gui.press(taskDialog(), "Ok");
    Gui.idle();
    assertFalse(w.solveMenu.isEnabled());
  }

  @Test
  void entryDialogSetsItsPhasesAndCalls() throws Exception {
    MainWindow w = open("example.lqn");
    // Entries are added inside the task dialog, and the model changes only once the inner and then
    // the outer Ok are pressed.
    TaskDialog t = editTask(w, "Disk");
    Gui.press(t.list, "Add...");
    EntryDialog d = entryDialog();
    set(d.name, "erase");
    set(d.arrival, "0.2");
    set(d.priority, "1");
    // D on the first phase's panel makes it deterministic, so isStochastic is false after reading
    // back.
    Gui.press(d.pp[0].panel, "D");
    set(d.pp[0].thinkTime, "0.3");
    set(d.pp[0].serviceTime, "0.04");
    set(d.pp[0].maxServiceTime, "9");
    set(d.pp[0].cov, "0.7");
    // The call dialog is opened from the entry's own call list, and its target is chosen by entry
    // name.
    Gui.press(d.list, "Add...");
    choose(callDialog().to, "write");
    Gui.press(callDialog(), "Ok");
    // Ok is pressed innermost first: the call, then the entry, then the task.
    Gui.press(d, "Ok");
    Gui.press(t, "Ok");
    Gui.idle();
    Entry e = saveAndRead(w).getEntry("erase");
    assertEquals("Disk", e.getTask().getName());
    assertEquals(0.2f, e.getArrivalRate());
    assertEquals(1, e.getPriority());
    assertFalse(e.getPhase(0).isStochastic());
    assertEquals(0.3f, e.getPhase(0).getThinkTime());
    assertEquals(0.04f, e.getPhase(0).getServiceTime());
    assertEquals(9f, e.getPhase(0).getMaxServiceTime());
    assertEquals(0.7f, e.getPhase(0).getCoefVariation());
    assertEquals("write", ((GenericCall) e.getPhase(0).getCallsOut().get(0)).getDestinationName());
  }

  @Test
  void activityDialogSetsItsServiceAndCalls() throws Exception {
    MainWindow w = open("example.lqn");
    TaskDialog t = editTask(w, "Server");
    Gui.press(t.actList, "Add...");
    ActivityDialog d = activityDialog();
    set(d.name, "s5");
    // S makes the activity stochastic, the opposite of D in the entry test.
    Gui.press(d, "S");
    set(d.pp.thinkTime, "0.1");
    set(d.pp.serviceTime, "0.25");
    set(d.pp.maxServiceTime, "8");
    set(d.pp.cov, "2");
    Gui.press(d.list, "Add...");
    choose(callDialog().to, "write");
    Gui.press(callDialog(), "Ok");
    Gui.press(d, "Ok");
    Gui.idle();
    // The activity is listed in the task dialog before that dialog's Ok is pressed.
    assertEquals(List.of("s1", "s2", "s3", "s4", "s5"), MainWindowTest.rows(t.actList));
    Gui.press(t, "Ok");
    Gui.idle();
    Activity a = saveAndRead(w).getTask("Server").getActivity("s5");
    assertTrue(a.isStochastic());
    assertEquals(0.1f, a.getThinkTime());
    assertEquals(0.25f, a.getServiceTime());
    assertEquals(8f, a.getMaxServiceTime());
    assertEquals(2f, a.getCoefVariation());
    assertEquals("write", ((GenericCall) a.getCallsOut().get(0)).getDestinationName());
    // The call keeps its source, so the entry's disconnect can take it out of the activity.
    GenericCall call = (GenericCall) w.m.getTask("Server").getActivity("s5").getCallsOut().get(0);
    assertEquals("s5", call.getSourceName());
    // Disconnecting the called entry removes the call from the activity named by its source.
    call.getDestination().disconnect();
    assertTrue(w.m.getTask("Server").getActivity("s5").getCallsOut().isEmpty());
  }

  @Test
  void callDialogSetsTheCalledEntryAndTheCallsValues() throws Exception {
    MainWindow w = open("example.lqn");
    TaskDialog t = editTask(w, "Client");
    // Edit... with no selection opens the client task's entry, and the next Edit... opens that
    // entry's first call.
    Gui.press(t.list, "Edit...");
    EntryDialog e = entryDialog();
    Gui.press(e.list, "Edit...");
    CallDialog d = callDialog();
    choose(d.to, "audit");
    set(d.forwd, "0.4");
    // Send-no-reply makes the call non-rendezvous, as isRendezvous confirms below.
    Gui.press(d, "Send-no-reply");
    set(d.pp[0].meanCall, "3");
    set(d.pp[0].fanIn, "2");
    set(d.pp[0].fanOut, "4");
    Gui.press(d, "Ok");
    Gui.idle();
    // The call list shows the new target before the entry dialog is closed.
    assertEquals("audit", MainWindowTest.rows(e.list).get(0));
    Gui.press(e, "Ok");
    Gui.press(t, "Ok");
    Gui.idle();
    GenericCall call = (GenericCall) w.m.getEntry("client").getCallOuts().get(0);
    assertEquals("audit", call.getDestinationName());
    assertEquals(0.4f, call.getProbForwarding());
    assertFalse(call.isRendezvous());
    assertEquals(3f, call.getMeanCalls());
    assertEquals(2, call.getFanIn());
    assertEquals(4, call.getFanOut());
    assertEquals("client", call.getSourceName());
    // The text form gives the forwarding, fan-in and fan-out lines for client to audit in that
    // order.
    assertTrue(w.m.toString().contains("F client audit 0.4 -1\ni client audit 2\no client audit 4\n"));
  }

  @Test
  void variablesInTheDialogsAreKeptSavedAndReadBack() throws Exception {
    // On an empty model, the new processor and task take the default names P1, T1 and entry T1_E1,
    // which the expected text relies on.
    MainWindow w = open(null);
    Gui.press(w.listProcessor, "Add...");
    set(processorDialog().quantum, "$q");
    Gui.press(processorDialog(), "Ok");
    Gui.press(w.listTask, "Add...");
    TaskDialog t = taskDialog();
    set(t.thinkTime, "$z");
    Gui.press(t.list, "Edit...");
    set(entryDialog().pp[0].serviceTime, "$s");
    Gui.press(entryDialog(), "Ok");
    Gui.press(t, "Ok");
    Gui.idle();
    String text = w.m.toString();
    // A field given a $ name keeps it as written in the model's text instead of being refused as
    // non-numeric.
    assertTrue(text.contains("p P1 f $q\n"));
    assertTrue(text.contains(" z $z\n"));
    assertTrue(text.contains("s T1_E1 $s -1\n"));

    Gui.press(w.listProcessor, "Edit...");
    // Reopened dialogs show the variable names again, not some number.
    assertEquals("$q", processorDialog().quantum.getText());
    Gui.press(processorDialog(), "Cancel");
    assertEquals("$z", editTask(w, "T1").thinkTime.getText());
  }

  @Test
  void iterationParametersAreKeptInTheModelAndItsFile() throws Exception {
    MainWindow w = open(null);
    Gui.menu(w, "Set Iteration Parameters");
    ModelDialog d = (ModelDialog) Gui.window("Common Solver Parameters");
    set(d.convergence, "0.001");
    set(d.iteration, "80");
    set(d.interval, "4");
    set(d.underrel, "0.6");
    Gui.press(d, "Ok");
    Gui.idle();
    // The solver parameters make up the first line of the text, in the order convergence,
    // iterations, interval, underrelaxation.
    assertTrue(w.m.toString().startsWith("G \"\" 0.001 80 4 0.6 -1\n"));
    assertEquals(0.6f, saveAndRead(w).getRelaxation());
  }

  @Test
  void refusalsShowTheirMessageAndKeepTheDialogOpen() {
    MainWindow w = open("example.lqn");
    Gui.press(w.listProcessor, "Add...");
    ProcessorDialog p = processorDialog();
    set(p.name, "P");
    Gui.press(p, "Ok");
    // A one-letter name is refused. Gui.message reads the error and presses OK, while the
    // processor dialog stays open for the next attempt.
    assertEquals("You have to provide a name with two or more characters to that processor", Gui.message("ERROR"));
    set(p.name, "PS");
    Gui.press(p, "Ok");
    // PS already exists in the example, so a name clash is refused.
    assertEquals("The key 'PS' is already used", Gui.message("ERROR"));
    set(p.name, "P9");
    set(p.replicas, "many");
    Gui.press(p, "Ok");
    assertEquals("Replicas must be a positive integer or variable", Gui.message("ERROR"));
    assertTrue(p.isShowing());
    Gui.press(p, "Cancel");

    // Task names are checked against the other tasks the same way.
    TaskDialog t = editTask(w, "Disk");
    set(t.name, "Server");
    Gui.press(t, "Ok");
    assertEquals("The key 'Server' is already used", Gui.message("ERROR"));
    set(t.name, "Disk");
    select(t.list, "read");
    Gui.press(t.list, "Delete");
    select(t.list, "write");
    Gui.press(t.list, "Delete");
    // Removing both entries leaves none, so Ok is refused.
    Gui.press(t, "Ok");
    assertEquals("A task must have at least one entry", Gui.message("ERROR"));
    assertTrue(t.isShowing());
    Gui.press(t, "Cancel");
    Gui.idle();
    // Cancel drops the deletions, and Disk keeps its two entries.
    assertEquals(2, w.m.getTask("Disk").getNumOfEntries());
  }

  @Test
  void aTaskPutOnAnotherProcessorLeavesBothProcessorsTheirNames() throws Exception {
    MainWindow w = open("example.lqn");
    choose(editTask(w, "Disk").comboBox, "PC");
    Gui.press(taskDialog(), "Ok");
    Gui.idle();
    Model m = saveAndRead(w);
    // Moving Disk to PC leaves both processors listed by name, and Server still on PS.
    assertEquals("[PC, PS]", m.getProcessors().keySet().toString());
    assertEquals("PC", m.getTask("Disk").getProcessor().getName());
    assertEquals("PS", m.getTask("Server").getProcessor().getName());
  }

  @Test
  void aPureDelayServerIsMadeSavedOpenedAndEdited() throws Exception {
    MainWindow w = open("example.lqn");
    Gui.press(w.listTask, "Add...");
    set(taskDialog().name, "Delay");
    Gui.press(taskDialog(), "Pure Delay Server");
    Gui.press(taskDialog(), "Ok");
    Gui.idle();
    File f = new File(dir, "delay.lqn");
    Gui.run(() -> w.writeFile(f.getPath()));
    // A pure delay server is saved with scheduling 'i' and processor none.
    assertTrue(Files.readString(f.toPath()).contains("t Delay i T4_E1 -1 none\n"));

    // Reading the file back replaces the model, and the Delay task then has to edit without any
    // message.
    Gui.run(() -> w.readFile(true, f.getPath()));
    TaskDialog d = editTask(w, "Delay");
    assertEquals("none", d.comboBox.getSelectedItem());
    assertFalse(Gui.showing("Message"));
    set(d.replicas, "2");
    Gui.press(d, "Ok");
    Gui.idle();
    assertNull(w.m.getTask("Delay").getProcessor());
    assertEquals(2, w.m.getTask("Delay").getReplication());
  }

  @Test
  void aTaskWithActivitiesIsMadeInOneDialogOnceWithItsStartActivityAndConnections() throws Exception {
    File f = new File(dir, "model.lqn");
    // The test reads this copy back at the end, after the dialogs write to the opened file.
    Files.copy(new File("example.lqn").toPath(), f.toPath());
    MainWindow w = open(f.getPath());
    Gui.press(w.listTask, "Add...");
    TaskDialog t = taskDialog();
    set(t.name, "Batch");
    for (String a : new String[] { "a1", "a2" }) {
      Gui.press(t.actList, "Add...");
      set(activityDialog().name, a);
      Gui.press(activityDialog(), "Ok");
    }
    set(t.connectText, "a1 -> a2");
    // This Ok is answered by a message and leaves the dialog open, so the entry's start activity
    // can be set before Ok is pressed again.
    Gui.press(t, "Ok");
    Gui.message("Message");
    Gui.press(t.list, "Edit...");
    choose(entryDialog().comboBox, "a1");
    Gui.press(entryDialog(), "Ok");
    Gui.press(t, "Ok");
    // Yes answers the confirmation that follows the second Ok; only then does the task dialog
    // close.
    Gui.press(Gui.window("Attention"), "Yes");
    Gui.idle();
    assertFalse(t.isShowing());
    assertEquals(List.of("Client", "Server", "Disk", "Batch"), MainWindowTest.rows(w.listTask));
    String text = Files.readString(f.toPath());
    // The file then holds the start activity line for entry T4_E1 and the connection text after
    // the colon.
    assertTrue(text.contains("\nA T4_E1 a1\n"));
    assertTrue(text.contains(":\na1 -> a2\n"));
  }

  @Test
  void aDeletedProcessorLeavesItsTasksWithNone() throws Exception {
    MainWindow w = open("example.lqn");
    select(w.listProcessor, "PS");
    Gui.press(w.listProcessor, "Delete");
    Gui.idle();
    Model m = saveAndRead(w);
    assertEquals("[PC]", m.getProcessors().keySet().toString());
    // Both of PS's tasks are left with no processor rather than being deleted.
    assertNull(m.getTask("Server").getProcessor());
    assertNull(m.getTask("Disk").getProcessor());

    // With no processor left, a task that leaves pure delay runs on none.
    select(w.listProcessor, "PC");
    Gui.press(w.listProcessor, "Delete");
    select(w.listTask, "Client");
    // editTask is started with later because the dialog it shows is modal and would hold the event
    // thread.
    Gui.later(() -> w.editTask(0));
    Gui.press(taskDialog(), "Source/Reference");
    // Leaving pure delay enables the processor box even though no processor is left.
    assertTrue(taskDialog().comboBox.isEnabled());
    Gui.press(taskDialog(), "Ok");
    Gui.idle();
    assertFalse(Gui.showing("Task Information"));
    assertEquals('r', w.m.getTask("Client").getScheduling());
  }

  @Test
  void anEntryWhoseStartActivityIsDeletedIsLeftWithNone() {
    MainWindow w = open("example.lqn");
    TaskDialog t = editTask(w, "Server");
    select(t.actList, "s1");
    Gui.press(t.actList, "Delete");
    Gui.press(t, "Ok");
    // Deleting s1, the start activity of serve, leaves no entry with one, and Ok is answered by
    // this message.
    assertEquals("None of the Entries have Start Activit. ", Gui.message("Message"));
    Gui.press(t, "Cancel");
    // Even after Cancel, serve is left with no start activity.
    assertNull(w.m.getEntry("serve").getStartActivity());
  }

  @Test
  void anEntryAddedFromTheDiagramTakesTheStartActivityChosen() {
    MainWindow w = open("example.lqn");
    Task server = w.m.getTask("Server");
    Entry e = new Entry();
    e.setName("Server_E3");
    // The dialog is built directly, as the diagram does, on the event thread because it is modal.
    Gui.later(() -> new EntryDialog(w, true, e, server, w.m));
    choose(entryDialog().comboBox, "s3");
    Gui.press(entryDialog(), "Ok");
    Gui.idle();
    assertSame(server.getActivity("s3"), e.getStartActivity());
    // Ok registers the very entry object passed in, under its name.
    assertSame(e, w.m.getEntry("Server_E3"));
  }

  @Test
  void editingAnEntryKeepsItsPhasesKindAndEachCallOnce() throws Exception {
    MainWindow w = open("example.lqn");
    TaskDialog t = editTask(w, "Server");
    // Opening each entry and pressing Ok without changes must keep its phase kind and not
    // duplicate its calls.
    for (String entry : new String[] { "serve", "audit" }) {
      select(t.list, entry);
      Gui.press(t.list, "Edit...");
      Gui.press(entryDialog(), "Ok");
    }
    Gui.press(t, "Ok");
    Gui.idle();
    // A second phase for the client entry: its calls stay in the first.
    Gui.press(editTask(w, "Client").list, "Edit...");
    EntryDialog client = entryDialog();
    // Setting the scroll bar to 2 gives the client entry two phases, and its two calls stay in
    // phase one.
    Gui.run(() -> client.scrbr.setValue(2));
    Gui.press(client, "Ok");
    Gui.press(taskDialog(), "Ok");
    Gui.idle();
    Model m = saveAndRead(w);
    assertTrue(m.getEntry("serve").getPhase(0).isStochastic());
    assertEquals(2, m.getEntry("audit").getNumberOfCalls());
    assertEquals(2, m.getEntry("client").getNumberOfPhases());
    assertEquals(2, m.getEntry("client").getPhase(0).getCallsOut().size());
  }

  @Test
  void deletedEntriesAndTasksLeaveNoCallToThem() throws Exception {
    MainWindow w = open("example.lqn");
    TaskDialog t = editTask(w, "Server");
    select(t.list, "audit");
    Gui.press(t.list, "Delete");
    Gui.press(t, "Ok");
    Gui.idle();
    // Deleting Disk removes its entries, so s2's call to one of them goes too.
    select(w.listTask, "Disk");
    Gui.press(w.listTask, "Delete");
    Gui.idle();
    Model m = saveAndRead(w);
    assertEquals("[client, serve]", m.getEntries().keySet().toString());
    // Client keeps one call after the call to the deleted audit entry is removed.
    assertEquals(1, m.getEntry("client").getNumberOfCalls());
    assertEquals(0, m.getTask("Server").getActivity("s2").getCallsOut().size());
  }

  @Test
  void renamedObjectsAreListedOfferedAndDeletedUnderTheirNewName() {
    MainWindow w = open("example.lqn");
    Gui.press(w.listProcessor, "Add...");
    set(processorDialog().name, "P3");
    Gui.press(processorDialog(), "Ok");
    Gui.press(w.listProcessor, "Edit...");
    set(processorDialog().name, "P4");
    Gui.press(processorDialog(), "Ok");
    Gui.idle();
    assertEquals(List.of("PC", "PS", "P4"), MainWindowTest.rows(w.listProcessor));

    TaskDialog t = editTask(w, "Disk");
    // The box holds one item besides the three processors, and P4, renamed from P3, is the last
    // one.
    assertEquals(3, t.comboBox.getItemCount() - 1);
    assertEquals("P4", t.comboBox.getItemAt(3));
    set(t.name, "Store");
    select(t.list, "read");
    Gui.press(t.list, "Edit...");
    set(entryDialog().name, "fetch");
    Gui.press(entryDialog(), "Ok");
    Gui.press(t, "Ok");
    Gui.idle();
    assertEquals(List.of("Client", "Server", "Store"), MainWindowTest.rows(w.listTask));
    // The renamed entry stays with the renamed task, and Server's s2 call now names fetch.
    assertEquals("Store", w.m.getEntry("fetch").getTask().getName());
    GenericCall s2call = (GenericCall) w.m.getTask("Server").getActivity("s2").getCallsOut().get(0);
    assertEquals("fetch", s2call.getDestinationName());

    // P4 is still selected from the edit, so Delete removes it under its new name.
    Gui.press(w.listProcessor, "Delete");
    Gui.idle();
    assertNull(w.m.getProcessor("P4"));
    // Store is still selected, and deleting it takes its entry fetch out of the model too.
    Gui.press(w.listTask, "Delete");
    Gui.idle();
    assertNull(w.m.getTask("Store"));
    assertNull(w.m.getEntry("fetch"));
  }
}
