package lqnModel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An entry of a task: one to three phases, each with its calls out, an arrival rate, a priority
 * and an optional start activity. A new entry has one phase. The entry also knows the calls that
 * reach it, so that disconnect can take them out of their callers.
 */
public class Entry {

  public static final int MAXCALL = 1000;

  String name = "";
  Task task;
  Vector phases = new Vector();
  float arrivalRate = 0;
  int priority = 0;
  Activity startActivity;
  Vector callsIn = new Vector();

  public Entry() {
    phases.add(new Phase());
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public Task getTask() { return task; }
  public void setTask(Task task) { this.task = task; }
  public float getArrivalRate() { return arrivalRate; }
  public int getPriority() { return priority; }

  public void setValues(String name, float arrivalRate, int priority) {
    this.name = name;
    this.arrivalRate = arrivalRate;
    this.priority = priority;
  }

  /** The entry's own vector of Phase objects. */
  public Vector getPhases() { return phases; }
  public int getNumberOfPhases() { return phases.size(); }

  /** Null outside the entry's phases. */
  public Phase getPhase(int i) {
    return (i >= 0 && i < phases.size()) ? (Phase) phases.get(i) : null;
  }

  /** The calls of all phases, in phase order. */
  public Vector getCallOuts() {
    Vector calls = new Vector();
    for (Enumeration e = phases.elements(); e.hasMoreElements();)
      calls.addAll(((Phase) e.nextElement()).getCallsOut());
    return calls;
  }

  public int getNumberOfCalls() { return getCallOuts().size(); }

  public Activity getStartActivity() { return startActivity; }
  public void setStartActivity(Activity a) { startActivity = a; }
  public boolean hasStartActivity() { return startActivity != null; }

  /**
   * Takes every call to this entry out of the entry or activity that makes it, and every call of
   * this entry out of the calls its destinations know.
   */
  public void disconnect() {
    for (Enumeration e = callsIn.elements(); e.hasMoreElements();) {
      GenericCall call = (GenericCall) e.nextElement();
      if (call.source instanceof Activity)
        ((Activity) call.source).getCallsOut().remove(call);
      else if (call.source instanceof Entry)
        for (Enumeration p = ((Entry) call.source).phases.elements(); p.hasMoreElements();)
          ((Phase) p.nextElement()).getCallsOut().remove(call);
    }
    callsIn.clear();
    for (Enumeration e = getCallOuts().elements(); e.hasMoreElements();) {
      GenericCall call = (GenericCall) e.nextElement();
      if (call.getDestination() != null) call.getDestination().callsIn.remove(call);
    }
  }
}
