package lqnModel;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Places the tasks of a model in layers: each task goes at least one layer below every task that
 * calls it, by an entry or an activity; a task that is already low enough stays where it is.
 */
public class EvaluateLayer {

  /**
   * Pushes called tasks down until no call goes upwards or sideways. A cycle of calls can never be
   * satisfied, so the passes stop after one per task. The model then has at least one layer more
   * than its deepest task.
   */
  public static void update(Model m) {
    Vector tasks = m.tasks;
    boolean changed = true;
    for (int pass = 0; changed && pass <= tasks.size(); pass++) {
      changed = false;
      for (Enumeration e = tasks.elements(); e.hasMoreElements();) {
        Task caller = (Task) e.nextElement();
        for (Enumeration c = callsOf(caller).elements(); c.hasMoreElements();) {
          Entry destination = ((GenericCall) c.nextElement()).getDestination();
          Task called = destination == null ? null : destination.getTask();
          if (called != null && called != caller && called.getLayer() <= caller.getLayer()) {
            called.setLayer(caller.getLayer() + 1);
            changed = true;
          }
        }
      }
    }
    int deepest = -1;
    for (Enumeration e = tasks.elements(); e.hasMoreElements();)
      deepest = Math.max(deepest, ((Task) e.nextElement()).getLayer());
    if (m.getNumberOfLayers() < deepest + 1) m.setNumberOfLayer(deepest + 1);
  }

  static Vector callsOf(Task t) {
    Vector calls = new Vector();
    for (Enumeration e = t.getEntries().elements(); e.hasMoreElements();)
      calls.addAll(((Entry) e.nextElement()).getCallOuts());
    for (Iterator i = t.getActivities().values().iterator(); i.hasNext();)
      calls.addAll(((Activity) i.next()).getCallsOut());
    return calls;
  }
}
