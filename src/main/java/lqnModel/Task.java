package lqnModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A task of the model: its entries (in order), its activities keyed by name, the activity
 * connections text, and the layer the diagram draws it in. A new task is a FIFO server with
 * priority 0, no think time, one server and one replica, in layer 0.
 */
public class Task {

  String name = "";
  char scheduling = 'f';
  Processor processor;
  int priority = 0;
  float thinkTime = 0;
  int multiServer = 1;
  int replication = 1;
  int layer = 0;
  Vector entries = new Vector();
  HashMap activities = new LinkedHashMap();
  String activityConnections = "";

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public char getScheduling() { return scheduling; }
  public Processor getProcessor() { return processor; }
  public void setProcessor(Processor processor) { this.processor = processor; }
  public int getPriority() { return priority; }
  public float getThinkTime() { return thinkTime; }
  public int getMultiServer() { return multiServer; }
  public int getReplication() { return replication; }
  public int getLayer() { return layer; }
  public void setLayer(int layer) { this.layer = layer; }

  public void setValues(String name, char scheduling, Processor processor, int priority,
                        float thinkTime, int multiServer, int replication) {
    this.name = name;
    this.scheduling = scheduling;
    this.processor = processor;
    this.priority = priority;
    this.thinkTime = thinkTime;
    this.multiServer = multiServer;
    this.replication = replication;
  }

  /** Sources (r) and bursty sources (b) are reference tasks. */
  public boolean isReferenceTask() { return scheduling == 'r' || scheduling == 'b'; }

  /** The task's own vector: changes to it change the task. */
  public Vector getEntries() { return entries; }
  public int getNumOfEntries() { return entries.size(); }

  public void addEntry(Entry e) {
    e.setTask(this);
    entries.add(e);
  }

  public void removeEntry(Entry e) { entries.remove(e); }

  /** The task's own map, keyed by activity name: changes to it change the task. */
  public HashMap getActivities() { return activities; }
  public void setActivities(HashMap activities) { this.activities = activities; }
  public int getNumOfActivities() { return activities.size(); }

  /** Found by the activity's current name; null when there is none. */
  public Activity getActivity(String name) {
    for (Iterator i = activities.values().iterator(); i.hasNext();) {
      Activity a = (Activity) i.next();
      if (a.getName().equals(name)) return a;
    }
    return null;
  }

  public String getActivityConnections() { return activityConnections; }
  public void setActivityConnections(String text) { activityConnections = text; }
}
