/*
 * Drives the layer diagram through clicks and menus: open() loads example.lqn through DialogsTest,
 * opens the LQN Viewer from the Layers menu and paints it once, and click() then sends synthetic
 * mouse events to the DrawArea at points taken from the graphical objects' boxes. The effect of
 * each edit is checked in the main window's model, in its task list, in the diagram as drawn
 * again, and through saveAndRead in a file that is saved and parsed again. The last tests call
 * EvaluateLayer.update on small parsed models to check where tasks are placed relative to their
 * callers and that a cycle of calls does not keep it running.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.EvaluateLayer;
import lqnModel.Model;
import lqnModel.Task;

import lqnParser.ModelParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The diagram window that View > Layers opens, each of its menus, and the layers' rule. */
class ViewWindowTest {

  @TempDir
  File dir;

  /**
   * Set by open() and used by the helpers, so any test that uses them must call open() first.
   */
  MainWindow w;
  ViewWindow view;

  @AfterEach
  void closeWindows() {
    // Disposes the main window and the viewer after each test, whether it passed or failed.
    Gui.disposeAll();
  }

  /** The example model with its diagram open and drawn. */
  DrawArea open() {
    w = DialogsTest.open("example.lqn");
    Gui.menu(w, "Layers");
    view = (ViewWindow) Gui.window("LQN Viewer");
    return draw();
  }

  /** The view's drawing area, drawn, so that its objects have their places. */
  DrawArea draw() {
    Gui.idle();
    // Pending events are handled first so that the painting reflects the latest model;
    // paintImmediately paints the 2000 by 2000 region at once instead of queuing a repaint.
    Gui.run(() -> view.draw.paintImmediately(0, 0, 2000, 2000));
    return view.draw;
  }

  void click(int x, int y, int count) {
    DrawArea d = view.draw;
    // The event has no modifiers and no popup flag, and count is the click count, 2 for a
    // double-click; Gui.idle follows it so that the selection is read after the handler has run.
    Gui.later(() -> d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, count, false)));
    Gui.idle();
  }

  void click(GraphicalObject o) {
    click(o, 1);
  }

  /**
   * A click in the middle of the object's box; a task is clicked on its name, after its entries,
   * and an arrow a third of the way from its source.
   */
  void click(GraphicalObject o, int count) {
    if (o instanceof GraphicalTask) {
      // A click in the middle of a task would land on one of its entries; for example, with a last
      // entry at x 100 and width 60, the click goes to x 165, 5 pixels below the task's top.
      GraphicalEntry last = ((GraphicalTask) o).entryList[((GraphicalTask) o).numberOfEntry - 1];
      click(last.x + last.width + 5, o.y + 5, count);
    } else if (o instanceof Arrow) {
      Arrow a = (Arrow) o;
      // The point lies a third of the way along, in integer steps: an arrow from (10, 20) to (70,
      // 50) is clicked at (30, 30).
      click(a.x1 + (a.x2 - a.x1) / 3, a.y1 + (a.y2 - a.y1) / 3, count);
    } else
      click(o.x + o.width / 2, o.y + o.height / 2 + 2, count);
  }

  GraphicalEntry entry(String name) {
    // Draws again first so that the returned object has its current place; findEntry maps the
    // model's entry to its graphical entry.
    return draw().findEntry(w.m.getEntry(name));
  }

  GraphicalActivity activity(String task, String name) {
    GraphicalTask t = draw().getTask(task);
    // Only the first numberOfActivity slots of activityList are searched; if no name matches, the
    // result is null.
    for (int i = 0; i < t.numberOfActivity; i++)
      if (t.activityList[i].getName().equals(name)) return t.activityList[i];
    return null;
  }

  Model saveAndRead() throws Exception {
    File f = new File(dir, "diagram.lqn");
    // Saves the main window's model and parses the file afresh, so the checks see what a save
    // keeps rather than the live objects.
    Gui.run(() -> w.writeFile(f.getPath()));
    return new ModelParser(java.nio.file.Files.readString(f.toPath())).getModel();
  }

  @Test
  void aClickSelectsAnObjectInRedAndEnablesTheMenusOfItsKind() {
    DrawArea d = open();
    click(entry("serve"));
    // entry() returns the very object that the click selected, so the selection holds the
    // diagram's own objects.
    assertSame(entry("serve"), d.selected);
    assertTrue(view.addCallMenu.isEnabled());
    assertFalse(view.addEntryMenu.isEnabled());
    BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
    Gui.run(() -> d.paint(image.getGraphics()));
    // Painting into a 600 by 400 image and reading the pixel just inside the selected box's
    // top-left corner checks that the selection is drawn in red.
    assertEquals(Color.red.getRGB(), image.getRGB(d.selected.x + 1, d.selected.y + 1));

    click(d.getTask("Server"));
    assertTrue(d.selected instanceof GraphicalTask);
    assertTrue(view.addEntryMenu.isEnabled() && view.addActivityMenu.isEnabled() && view.moveTaskMenu.isEnabled());
    // Selecting a layer box enables the layer menu and disables adding a call, which needs a
    // selected entry.
    click(d.layerList[1]);
    assertTrue(view.layerMenu.isEnabled());
    assertFalse(view.addCallMenu.isEnabled());
    click(activity("Server", "s2"));
    assertTrue(draw().selected instanceof GraphicalActivity);
    // In this diagram nothing lies at 500, 400, so the click clears the selection and disables its
    // menu.
    click(500, 400, 1);
    assertNull(d.selected);
    assertFalse(view.selectionMenu.isEnabled());
  }

  @Test
  void aClickAnywhereOnAnEntryActivityTaskOrLayerBoxSelectsIt() {
    DrawArea d = open();
    GraphicalEntry audit = entry("audit");
    GraphicalObject[] boxes = { entry("serve"), activity("Server", "s1"), d.getTask("Server"), d.layerList[1] };
    // x is one pixel inside the left edge of the entry and of the activity, just right of the
    // audit entry for the task, and one pixel inside the right edge of the layer box; each box is
    // clicked one pixel below its top and one pixel above its bottom, boxHeight lower down.
    int[] xs = { boxes[0].x + 1, boxes[1].x + 1, audit.x + audit.width + 5, boxes[3].x + boxes[3].width - 1 };
    for (int i = 0; i < boxes.length; i++)
      for (int y : new int[] { boxes[i].y + 1, boxes[i].y + d.boxHeight - 1 }) {
        click(xs[i], y, 1);
        assertSame(boxes[i], d.selected, boxes[i].getName() + " at " + xs[i] + ", " + y);
      }
  }

  @Test
  void layersAreInsertedAboveAndBelowTheSelectedOne() {
    DrawArea d = open();
    click(d.layerList[1]);
    Gui.menu(view, "Insert above");
    Gui.idle();
    // Inserting above layer 1 moves that layer and the ones under it down by one: the layer count
    // becomes 4, Client stays in layer 0, Server ends in layer 2 and the new layer 1 is empty.
    assertEquals(4, w.m.getNumberOfLayers());
    assertEquals(0, w.m.getTask("Client").getLayer());
    assertEquals(2, w.m.getTask("Server").getLayer());
    assertEquals(0, draw().layerList[1].numberOfTask);
    click(draw().layerList[3]);
    Gui.menu(view, "Insert below");
    Gui.idle();
    assertEquals(5, w.m.getNumberOfLayers());
    // Inserting below layer 3 adds a fifth layer and leaves Disk in layer 3.
    assertEquals(3, w.m.getTask("Disk").getLayer());
  }

  @Test
  void newTaskEntryAndActivityAreMadeInTheirDialogsDrawnAndListed() {
    open();
    Gui.menu(view, "Task");
    // Ok on an unchanged dialog keeps its default names, here T4, and below Disk_E3 and Client_A1.
    Gui.press(DialogsTest.taskDialog(), "Ok");
    Gui.idle();
    assertEquals(List.of("Client", "Server", "Disk", "T4"), MainWindowTest.rows(w.listTask));
    assertNotNull(draw().getTask("T4"));

    // Entry and Activity add to the selected task, so a task is clicked first.
    click(draw().getTask("Disk"));
    Gui.menu(view, "Entry");
    Gui.press(DialogsTest.entryDialog(), "Ok");
    Gui.idle();
    assertEquals("Disk", entry("Disk_E3").father.getName());

    click(draw().getTask("Client"));
    Gui.menu(view, "Activity");
    Gui.press(DialogsTest.activityDialog(), "Ok");
    Gui.idle();
    assertNotNull(w.m.getTask("Client").getActivity("Client_A1"));
    assertNotNull(activity("Client", "Client_A1"));
  }

  @Test
  void newCallGoesFromTheSelectedEntryToTheEntryClickedNext() throws Exception {
    open();
    click(entry("client"));
    Gui.menu(view, "Call");
    // Call sets addingCall, so the next click on an entry completes the call.
    assertTrue(view.draw.addingCall);
    click(entry("write"));
    // The new call is the last one in client's first phase and is drawn on the target entry under
    // the name client => write.
    EntryCall call = (EntryCall) w.m.getEntry("client").getPhase(0).getCallsOut().lastElement();
    assertEquals("write", call.getDestinationName());
    GraphicalEntry write = entry("write");
    boolean drawn = false;
    for (int i = 0; i < write.getNumberCall(); i++) drawn |= write.getCall(i).getName().equals("client => write");
    assertTrue(drawn);
    // The saved file holds it as a y record with 1.0 call in phase 1.
    assertTrue(saveAndRead().toString().contains("y client write 1.0 -1\n"));
  }

  @Test
  void editOrADoubleClickOpensTheObjectsDialogAndTheDiagramFollows() {
    open();
    // A double-click opens the entry's dialog as Edit does; renaming write to store renames Disk's
    // second entry in the diagram.
    click(entry("write"), 2);
    DialogsTest.set(DialogsTest.entryDialog().name, "store");
    Gui.press(DialogsTest.entryDialog(), "Ok");
    Gui.idle();
    assertEquals("store", draw().getTask("Disk").entryList[1].getName());

    click(draw().getTask("Disk"));
    Gui.menu(view, "Edit");
    DialogsTest.set(DialogsTest.taskDialog().name, "Store");
    Gui.press(DialogsTest.taskDialog(), "Ok");
    Gui.idle();
    assertEquals(List.of("Client", "Server", "Store"), MainWindowTest.rows(w.listTask));
    // After the rename the selection holds the renamed task, and reopening Edit shows the new
    // name, so the dialog reads the current task.
    assertEquals("Store", draw().selected.getName());
    Gui.menu(view, "Edit");
    assertEquals("Store", DialogsTest.taskDialog().name.getText());
  }

  @Test
  void deleteRemovesTheSelectedObjectOrSaysWhyNot() throws Exception {
    DrawArea d = open();
    click(d.layerList[0]);
    Gui.menu(view, "Delete");
    // Delete refuses a layer that still holds tasks, and below it refuses the only entry of a
    // task, each time with a Warning.
    assertEquals("This layer is not empty", Gui.message("Warning"));
    click(entry("client"));
    Gui.menu(view, "Delete");
    assertEquals("A task has to have\nat least one entry", Gui.message("Warning"));

    GraphicalEntry read = entry("read");
    for (int i = 0; i < read.getNumberCall(); i++)
      if (read.getCall(i).getName().equals("s2 => read")) click(read.getCall(i));
    assertEquals("s2 => read", draw().selected.getName());
    Gui.menu(view, "Delete");
    click(activity("Server", "s3"));
    Gui.menu(view, "Delete");
    click(entry("audit"));
    Gui.menu(view, "Delete");
    Model m = saveAndRead();
    // The saved model shows that s2 has no calls left, that s3 and audit are gone and that client
    // keeps one call.
    assertEquals(0, m.getTask("Server").getActivity("s2").getCallsOut().size());
    assertNull(m.getTask("Server").getActivity("s3"));
    assertNull(m.getEntry("audit"));
    assertEquals(1, m.getEntry("client").getNumberOfCalls());

    click(draw().getTask("Disk"));
    Gui.menu(view, "Delete");
    assertEquals(List.of("Client", "Server"), MainWindowTest.rows(w.listTask));
    // Layer 2 is empty at this point, so Delete removes it and two layers remain.
    click(draw().layerList[2]);
    Gui.menu(view, "Delete");
    Gui.idle();
    assertEquals(2, w.m.getNumberOfLayers());

    // A task whose activities no entry starts any more goes too.
    click(activity("Server", "s1"));
    Gui.menu(view, "Delete");
    click(draw().getTask("Server"));
    Gui.menu(view, "Delete");
    assertEquals(List.of("Client"), MainWindowTest.rows(w.listTask));
  }

  @Test
  void moveTakesTheSelectedTaskToTheLayerBoxClickedNext() {
    open();
    // Four layers are set directly on the viewer's model and the layer boxes are rebuilt, so that
    // there is an empty layer at index 3 to move Disk into.
    Gui.run(() -> view.draw.m.setNumberOfLayer(4));
    Gui.run(() -> view.draw.updateLayers(null));
    click(draw().getTask("Disk"));
    // Move waits for the next click, which here falls on a layer box.
    Gui.menu(view, "Move");
    click(draw().layerList[3]);
    assertEquals(3, w.m.getTask("Disk").getLayer());
    assertEquals(1, draw().layerList[3].numberOfTask);
  }

  @Test
  void zoomToFitShrinksTheDiagramAndZoom100RestoresIt() {
    open();
    // At 250 by 200 the diagram is larger than its view, so Zoom to Fit must scale it below 1.
    Gui.run(() -> view.setSize(250, 200));
    Gui.idle();
    Gui.menu(view, "Zoom to Fit");
    Gui.idle();
    assertTrue(view.draw.getScale() < 1);
    Gui.menu(view, "Zoom 100%");
    Gui.idle();
    assertEquals(1f, view.draw.getScale());
  }

  @Test
  void saveAsGifWritesTheDiagramWithoutItsSelection() throws Exception {
    DrawArea d = open();
    GraphicalEntry serve = entry("serve");
    // The centre of serve is taken before the save, so the later click uses screen coordinates
    // from before it.
    int onX = serve.x + serve.width / 2, onY = serve.y + serve.height / 2;
    click(d.getTask("Server"));
    java.awt.Dimension size = d.getNormalSize();
    File gif = new File(dir, "diagram.gif");
    Gui.menu(view, "Save as GIF...");
    Gui.choose("Save", gif);
    BufferedImage image = ImageIO.read(gif);
    // The GIF has the diagram's unscaled size, getNormalSize.
    assertEquals(size.width, image.getWidth());
    assertEquals(size.height, image.getHeight());
    int dark = 0, red = 0;
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++) {
        Color c = new Color(image.getRGB(x, y));
        // Dark pixels, with red and green both below 100, show that the diagram was drawn; red
        // pixels, red above 200 with green below 50, would be the selection, and there must be
        // none even though Server is selected.
        if (c.getRed() < 100 && c.getGreen() < 100) dark++;
        if (c.getRed() > 200 && c.getGreen() < 50) red++;
      }
    assertTrue(dark > 500, "the diagram is drawn");
    assertEquals(0, red);
    click(onX, onY, 1);
    assertSame(serve, d.selected, "a click after the save finds what the screen shows");
  }

  @Test
  void printingCutsTheDiagramIntoPagesThatEachGetDrawn() throws Exception {
    DrawArea d = open();
    PageFormat format = new PageFormat();
    Paper paper = new Paper();
    paper.setImageableArea(0, 0, 200, 150);
    format.setPaper(paper);
    int pages = Gui.edt(() -> d.paginate(format));
    int width = d.getPreferredSize().width, height = d.getPreferredSize().height;
    // The preferred size is cut into 200 by 150 pages, with both counts rounded up: a 450 by 320
    // diagram gives 3 columns and 3 rows, so 9 pages.
    assertEquals(((width + 199) / 200) * ((height + 149) / 150), pages);
    assertTrue(pages > 1);
    BufferedImage page = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
    Graphics g = page.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 200, 150);
    assertEquals(Printable.PAGE_EXISTS, Gui.edt(() -> d.print(g, format, 0)).intValue());
    // Page indexes start at 0, so the index equal to the page count lies past the last page and
    // gets NO_SUCH_PAGE.
    assertEquals(Printable.NO_SUCH_PAGE, Gui.edt(() -> d.print(page.getGraphics(), format, pages)).intValue());
    int dark = 0;
    for (int x = 0; x < 200; x++)
      for (int y = 0; y < 150; y++)
        if (new Color(page.getRGB(x, y)).getRed() < 100) dark++;
    assertTrue(dark > 100, "the first page shows the diagram's corner");
    // After printing, the area is drawn for the screen again.
    assertTrue(d.drawOnScreen);
  }

  @Test
  void closeHidesTheDiagramAndViewLayersOpensItAgainWithNothingSelected() {
    open();
    click(entry("serve"));
    // Close hides the viewer and enables View again; Layers then shows the same window, drawn
    // again, with View disabled and the selection menus off.
    Gui.menu(view, "Close");
    Gui.idle();
    assertFalse(view.isShowing());
    assertTrue(w.viewMenu.isEnabled());
    Gui.menu(w, "Layers");
    assertSame(view, Gui.window("LQN Viewer"));
    assertNotNull(draw().getTask("Server"));
    assertFalse(w.viewMenu.isEnabled());
    assertFalse(view.addCallMenu.isEnabled() || view.selectionMenu.isEnabled());
  }

  /** Client calls Server, which calls Disk, and the tasks start in the layers given. */
  static Model chain(int client, int server, int disk) throws Exception {
    // One processor P; Client's entry c calls Server's entry s, and Server's activity a calls
    // Disk's entry d.
    Model m = new ModelParser("G \"\" 1.0E-5 50 10 0.9 -1 P 1 p P f -1 T 3 t Client r c -1 P t Server f s -1 P "
                              + "t Disk f d -1 P -1 E 3 s c 1 -1 y c s 1 -1 s s 1 -1 s d 1 -1 -1 "
                              + "A Server s a 1 y a d 1 -1").getModel();
    // The layers are set after parsing, so each test chooses where the tasks start.
    m.getTask("Client").setLayer(client);
    m.getTask("Server").setLayer(server);
    m.getTask("Disk").setLayer(disk);
    return m;
  }

  @Test
  void eachTaskGoesAtLeastOneLayerBelowItsCallersAndStaysWhereItWasPutOtherwise() throws Exception {
    Model m = chain(0, 0, 0);
    // Starting from 0, 0, 0: Server has to go below Client into layer 1, and Disk below Server
    // into layer 2; the count is the deepest layer plus one, which gives 3.
    EvaluateLayer.update(m);
    assertEquals(1, m.getTask("Server").getLayer());
    assertEquals(2, m.getTask("Disk").getLayer(), "called by an activity");
    assertEquals(3, m.getNumberOfLayers());

    m = chain(0, 3, 5);
    // Starting from 0, 3, 5, each task is already below its caller, so nothing moves, and 5 plus 1
    // gives 6 layers.
    EvaluateLayer.update(m);
    assertEquals(3, m.getTask("Server").getLayer());
    assertEquals(5, m.getTask("Disk").getLayer());
    assertEquals(6, m.getNumberOfLayers());
  }

  @Test
  void aCycleOfCallsEnds() throws Exception {
    Model m = chain(0, 0, 0);
    Entry c = m.getEntry("c");
    // A call from d back to c closes the loop Client, Server, Disk, Client; the preemptive timeout
    // fails the test if update never returns.
    m.getEntry("d").getPhase(0).getCallsOut().add(new EntryCall(m.getEntry("d"), c));
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> EvaluateLayer.update(m));
    Task disk = m.getTask("Disk");
    // Whatever layers result, Disk's layer must be below the layer count.
    assertTrue(m.getNumberOfLayers() > disk.getLayer());
  }
}
