package lqnModel;

import java.util.Vector;

/**
 * An activity of a task. It does its work as one phase does; the fields below it hold its place
 * in the task's activity graph, which the diagram reads.
 */
public class Activity extends Phase {

  String name = "";
  Task task;
  Vector next = new Vector();
  Vector previous = new Vector();
  String nextConnection;
  String prevConnection;
  boolean marked;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public Task getTask() { return task; }
  public void setTask(Task task) { this.task = task; }

  public Vector getNext() { return next; }
  public Vector getPrevious() { return previous; }
  public String getNextConnection() { return nextConnection; }
  public String getPrevConnection() { return prevConnection; }
  public boolean getMarked() { return marked; }
  public void setMarked() { marked = true; }
  public boolean hasMoreActivities() { return !next.isEmpty(); }
}
