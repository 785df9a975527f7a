/*
 * Holds a layered queueing network model and writes it out as text. Processors and tasks sit in
 * vectors in the order they were added, and each name lookup builds a fresh LinkedHashMap from
 * them, so a renamed object is found under its new name at once. Number fields hold either a
 * non-negative value or a negative code for a variable: toInt and toFloat assign the code, and num
 * turns it back into $name when toString writes the file. toString writes the G, P, T and E
 * sections, then one A section for each task that has activities, and writes optional values only
 * when they differ from their defaults.
 */
package lqnModel;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A layered queueing network model: its comment, the solver's iteration parameters, its
 * processors and tasks (in the order they were added), and the variables its number fields hold.
 * toString writes the model file form that lqnParser.ModelParser reads.
 */
public class Model {

  String comment = "";
  /**
   * These are the defaults until setValues or the parser replaces them; toString writes all four
   * solver values even when they are unchanged.
   */
  float convergence = 1.0E-5f;
  int iterationLimit = 50;
  int printInterval = 10;
  float relaxation = 0.9f;
  /**
   * EvaluateLayer.update raises this when tasks sit deeper; toString never writes it.
   */
  int numberOfLayers = 1;
  Vector processors = new Vector();
  Vector tasks = new Vector();
  /** Variable i is stored in number fields as the code -(i+2), so no code is -1. */
  Vector variables = new Vector();

  public String getComment() { return comment; }
  public void setComment(String comment) { this.comment = comment; }

  public float getConvergence() { return convergence; }
  public int getIterationLimit() { return iterationLimit; }
  public int getPrintInterval() { return printInterval; }
  public float getRelaxation() { return relaxation; }

  /**
   * Relaxation comes before printInterval here, while the file and the getters put the print
   * interval first.
   */
  public void setValues(float convergence, int iterationLimit, float relaxation, int printInterval) {
    this.convergence = convergence;
    this.iterationLimit = iterationLimit;
    this.relaxation = relaxation;
    this.printInterval = printInterval;
  }

  public int getNumberOfLayers() { return numberOfLayers; }
  public void setNumberOfLayer(int n) { numberOfLayers = n; }

  ////////////// PROCESSORS //////////////
  public void addProcessor(Processor p) { processors.add(p); }

  /**
   * The whole name map is built for each lookup, so the cost grows with the number of processors;
   * an unknown name gives null.
   */
  public Processor getProcessor(String name) {
    return (Processor) getProcessors().get(name);
  }

  /** Keyed by the processors' current names, in the order they were added. */
  public LinkedHashMap getProcessors() {
    // When two processors share a name, the later one replaces the earlier value but keeps the
    // earlier one's place in the order.
    LinkedHashMap map = new LinkedHashMap();
    for (Enumeration e = processors.elements(); e.hasMoreElements();) {
      Processor p = (Processor) e.nextElement();
      map.put(p.getName(), p);
    }
    return map;
  }

  /** The tasks that ran on the processor are left with none. */
  public void removeProcessor(String name) {
    // For an unknown name p is null: removing null from the vector changes nothing, and only tasks
    // that already have no processor match.
    Processor p = getProcessor(name);
    processors.remove(p);
    for (Enumeration e = tasks.elements(); e.hasMoreElements();) {
      Task t = (Task) e.nextElement();
      if (t.getProcessor() == p) t.setProcessor(null);
    }
  }

  public int getNumberProcessor() { return processors.size(); }

  ////////////// TASKS //////////////
  public void addTask(Task t) { tasks.add(t); }

  /** Null for an unknown name. */
  public Task getTask(String name) {
    return (Task) getTasks().get(name);
  }

  /** Keyed by the tasks' current names, in the order they were added. */
  public LinkedHashMap getTasks() {
    LinkedHashMap map = new LinkedHashMap();
    for (Enumeration e = tasks.elements(); e.hasMoreElements();) {
      Task t = (Task) e.nextElement();
      map.put(t.getName(), t);
    }
    return map;
  }

  public void removeTask(String name) { removeTask(getTask(name)); }

  /** The task's entries are disconnected, so no call of the model names them any more. */
  public void removeTask(Task t) {
    // A null task, which removeTask(String) passes for an unknown name, is ignored.
    if (t == null) return;
    // Disconnecting first takes calls into these entries out of other tasks' entries and
    // activities, and takes these entries' own calls out of their destinations' incoming lists.
    for (Enumeration e = t.getEntries().elements(); e.hasMoreElements();)
      ((Entry) e.nextElement()).disconnect();
    tasks.remove(t);
  }

  public int getNumberTask() { return tasks.size(); }

  ////////////// ENTRIES //////////////
  /** The entries of all the model's tasks, keyed by name. */
  public LinkedHashMap getEntries() {
    // Entry names are looked up across all tasks; a repeated name keeps only the last entry that
    // has it, so getNumberEntry counts distinct names.
    LinkedHashMap map = new LinkedHashMap();
    for (Enumeration e = tasks.elements(); e.hasMoreElements();)
      for (Enumeration f = ((Task) e.nextElement()).getEntries().elements(); f.hasMoreElements();) {
        Entry entry = (Entry) f.nextElement();
        map.put(entry.getName(), entry);
      }
    return map;
  }

  public Entry getEntry(String name) { return (Entry) getEntries().get(name); }

  public int getNumberEntry() { return getEntries().size(); }

  ////////////// NUMBERS AND VARIABLES //////////////
  /**
   * A positive integer, or a variable's name ($name), which gives the variable's code. Anything
   * else, a negative number included, throws NumberFormatException.
   */
  public int toInt(String value) throws NumberFormatException {
    // A variable comes back as its negative code, for example -2 for the first variable seen, so
    // callers can store it in the same int field as a plain number.
    String s = value.trim();
    if (s.startsWith("$")) return variableCode(s);
    int i = Integer.parseInt(s);
    // Negatives are refused because negative values are reserved for variable codes.
    if (i < 0) throw new NumberFormatException("negative: " + s);
    return i;
  }

  public float toFloat(String value) throws NumberFormatException {
    String s = value.trim();
    // The float field holds the same code, so $n as the first variable becomes -2.0.
    if (s.startsWith("$")) return variableCode(s);
    float f = Float.parseFloat(s);
    // NaN and infinities are refused along with negatives, so every stored value is either a
    // finite non-negative number or a variable code.
    if (f < 0 || Float.isNaN(f) || Float.isInfinite(f)) throw new NumberFormatException("not a positive number: " + s);
    return f;
  }

  int variableCode(String name) throws NumberFormatException {
    // The character after $ must be a letter or an underscore; the loop then checks again from
    // that position and allows letters, digits, _, . and -.
    if (name.length() < 2 || !(Character.isLetter(name.charAt(1)) || name.charAt(1) == '_'))
      throw new NumberFormatException("bad variable: " + name);
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '-')
        throw new NumberFormatException("bad variable: " + name);
    }
    // A name already seen keeps its index, so each variable has one code however often it appears:
    // $a, $b, $a give -2, -3, -2.
    if (!variables.contains(name)) variables.add(name);
    return -(variables.indexOf(name) + 2);
  }

  /**
   * Turns a code as the dialogs print it ("-2" or "-2.0") back into the variable's name. Any other
   * text is handed back as it is.
   */
  public String getVariable(String code) {
    try {
      // Trace: "-2.0" parses to -2.0, and -(int)(-2.0) - 2 = 0 gives index 0; "5" gives -7, which
      // is out of range, so the text comes back unchanged.
      int i = -(int) Double.parseDouble(code.trim()) - 2;
      if (i >= 0 && i < variables.size()) return (String) variables.get(i);
    } catch (NumberFormatException e) {}
    return code;
  }

  ////////////// MODEL FILE //////////////
  String num(float f) {
    // String.valueOf turns a negative code into "-2.0" or "-2", and getVariable maps that back to
    // the $ name stored when toInt or toFloat read it.
    return f < 0 ? getVariable(String.valueOf(f)) : String.valueOf(f);
  }

  String num(int i) {
    return i < 0 ? getVariable(String.valueOf(i)) : String.valueOf(i);
  }

  /** The model file form of ../shared/lqn-format.md. */
  public String toString() {
    StringBuffer b = new StringBuffer();
    // Double quotes in the comment become single quotes because the parser's quoted token ends at
    // the next double quote. The values follow in the order the parser reads them: convergence,
    // iteration limit, print interval, relaxation, then -1.
    b.append("G \"" + comment.replace('"', '\'') + "\" " + num(convergence) + " " + num(iterationLimit) + " "
             + num(printInterval) + " " + num(relaxation) + " -1\n\n");

    // The parser reads this count and discards it; it reads processor lines until the -1.
    b.append("P " + processors.size() + "\n");
    for (Enumeration e = processors.elements(); e.hasMoreElements();) {
      Processor p = (Processor) e.nextElement();
      b.append("p " + p.getName() + " " + p.getScheduling());
      // Optional fields are written only when they differ from the Processor defaults, so a
      // default processor is just p, its name and its letter; the parser reads the quantum only
      // when a number follows, and takes m, r and R in any order.
      if (p.getQuantum() != 0) b.append(" " + num(p.getQuantum()));
      if (p.getMultiServer() != 1) b.append(" m " + num(p.getMultiServer()));
      if (p.getReplication() != 1) b.append(" r " + num(p.getReplication()));
      if (p.getCpuRate() != 1) b.append(" R " + num(p.getCpuRate()));
      b.append("\n");
    }
    b.append("-1\n\n");

    b.append("T " + tasks.size() + "\n");
    for (Enumeration e = tasks.elements(); e.hasMoreElements();) {
      Task t = (Task) e.nextElement();
      // Entry names are listed on the task line because the parser creates each entry there, and E
      // records may only name entries that already exist.
      b.append("t " + t.getName() + " " + t.getScheduling());
      for (Enumeration f = t.getEntries().elements(); f.hasMoreElements();)
        b.append(" " + ((Entry) f.nextElement()).getName());
      // none stands for a task without a processor, the state removeProcessor leaves tasks in.
      b.append(" -1 " + (t.getProcessor() == null ? "none" : t.getProcessor().getName()));
      if (t.getPriority() != 0) b.append(" " + num(t.getPriority()));
      if (t.getThinkTime() != 0) b.append(" z " + num(t.getThinkTime()));
      if (t.getMultiServer() != 1) b.append(" m " + num(t.getMultiServer()));
      if (t.getReplication() != 1) b.append(" r " + num(t.getReplication()));
      b.append("\n");
    }
    b.append("-1\n\n");

    // Entries are written task by task, in the same order as on the T lines.
    b.append("E " + getNumberEntry() + "\n");
    for (Enumeration e = tasks.elements(); e.hasMoreElements();)
      for (Enumeration f = ((Task) e.nextElement()).getEntries().elements(); f.hasMoreElements();)
        writeEntry(b, (Entry) f.nextElement());
    b.append("-1\n");

    // Activity sections come after the E section's -1; the parser reads A sections until the
    // tokens run out.
    for (Enumeration e = tasks.elements(); e.hasMoreElements();) {
      Task t = (Task) e.nextElement();
      if (t.getNumOfActivities() > 0) writeActivities(b, t);
    }
    return b.toString();
  }

  /**
   * Writes one entry's records. Each record letter gathers one number per phase in its own buffer,
   * and a record other than s is written only when some phase differs from the Phase default; s is
   * always written, and its list length sets the phase count when the parser reads it back.
   */
  void writeEntry(StringBuffer b, Entry entry) {
    String n = entry.getName();
    Vector phases = entry.getPhases();
    StringBuffer s = new StringBuffer(), z = new StringBuffer(), m = new StringBuffer(),
                 c = new StringBuffer(), f = new StringBuffer();
    boolean zSet = false, mSet = false, cSet = false, fSet = false;
    for (Enumeration e = phases.elements(); e.hasMoreElements();) {
      Phase p = (Phase) e.nextElement();
      s.append(" " + num(p.getServiceTime()));
      z.append(" " + num(p.getThinkTime()));
      m.append(" " + num(p.getMaxServiceTime()));
      c.append(" " + num(p.getCoefVariation()));
      // f writes 1 for a deterministic phase and 0 for a stochastic one; the parser sets
      // stochastic when it reads 0.
      f.append(p.isStochastic() ? " 0" : " 1");
      zSet |= p.getThinkTime() != 0;
      mSet |= p.getMaxServiceTime() != Phase.MAX_SERVICE_TIME;
      cSet |= p.getCoefVariation() != 1;
      fSet |= !p.isStochastic();
    }
    b.append("s " + n + s + " -1\n");
    if (zSet) b.append("Z " + n + z + " -1\n");
    if (mSet) b.append("M " + n + m + " -1\n");
    if (cSet) b.append("c " + n + c + " -1\n");
    if (fSet) b.append("f " + n + f + " -1\n");
    if (entry.getArrivalRate() != 0) b.append("a " + n + " " + num(entry.getArrivalRate()) + "\n");
    if (entry.getPriority() != 0) b.append("p " + n + " " + num(entry.getPriority()) + "\n");
    // Only the start activity's name is written; the parser looks it up after all A sections are
    // read.
    if (entry.hasStartActivity()) b.append("A " + n + " " + entry.getStartActivity().getName() + "\n");

    // Calls of one kind to one entry share a record, with the mean calls of each phase; a second
    // call of that kind in the same phase starts another record.
    Vector records = new Vector();
    for (int i = 0; i < phases.size(); i++)
      for (Enumeration e = ((Phase) phases.get(i)).getCallsOut().elements(); e.hasMoreElements();) {
        GenericCall call = (GenericCall) e.nextElement();
        // Calls without a destination are skipped entirely.
        if (call.getDestination() == null) continue;
        // A forwarding call gets its own F record with a single value and no per-phase list,
        // whichever phase holds it; the parser puts forwarding calls into phase 0.
        if (call.getProbForwarding() != 0) {
          b.append("F " + n + " " + call.getDestinationName() + " " + num(call.getProbForwarding()) + " -1\n");
          writeFans(b, n, call);
          continue;
        }
        // Looks for a record with the same destination and call kind whose slot for phase i is
        // still empty. The first filled slot stands for the whole record, and every record has
        // one, because a record is created only to hold a call.
        GenericCall[] record = null;
        for (Enumeration r = records.elements(); r.hasMoreElements() && record == null;) {
          GenericCall[] candidate = (GenericCall[]) r.nextElement();
          GenericCall other = null;
          for (int j = 0; j < candidate.length && other == null; j++) other = candidate[j];
          if (candidate[i] == null && other.getDestination() == call.getDestination()
              && other.isRendezvous() == call.isRendezvous()) record = candidate;
        }
        // Example: phase 0 has y to E2 with 1 call and phase 1 has y to E2 with 3 calls, so both
        // land in one record, written y n E2 1.0 3.0 -1. A second y to E2 with 2 calls in phase 0
        // finds slot 0 taken and starts a new record, written y n E2 2.0 0 -1.
        if (record == null) records.add(record = new GenericCall[phases.size()]);
        record[i] = call;
      }
    for (Enumeration r = records.elements(); r.hasMoreElements();) {
      GenericCall[] record = (GenericCall[]) r.nextElement();
      GenericCall call = null;
      StringBuffer calls = new StringBuffer();
      for (int j = 0; j < record.length; j++) {
        // An empty slot prints 0, which the parser reads as no call in that phase.
        calls.append(" " + (record[j] == null ? "0" : num(record[j].getMeanCalls())));
        if (record[j] != null) call = record[j];
      }
      // The kind and destination come from any filled slot, since all calls in a record share
      // them; the fan-in and fan-out come from the last filled slot.
      b.append((call.isRendezvous() ? "y " : "z ") + n + " " + call.getDestinationName() + calls + " -1\n");
      writeFans(b, n, call);
    }
  }

  /**
   * Fan-in and fan-out go in separate i and o records, written only when they differ from 1; the
   * parser applies each one to every call from the source to that destination.
   */
  void writeFans(StringBuffer b, String source, GenericCall call) {
    if (call.getFanIn() != 1) b.append("i " + source + " " + call.getDestinationName() + " " + num(call.getFanIn()) + "\n");
    if (call.getFanOut() != 1) b.append("o " + source + " " + call.getDestinationName() + " " + num(call.getFanOut()) + "\n");
  }

  /**
   * Unlike entry records, activity records carry one value each and no -1 terminator; only the
   * section ends with -1.
   */
  void writeActivities(StringBuffer b, Task t) {
    b.append("\nA " + t.getName() + "\n");
    // Activities are written in the iteration order of the task's activity map.
    for (Iterator i = t.getActivities().values().iterator(); i.hasNext();) {
      Activity a = (Activity) i.next();
      String n = a.getName();
      b.append("s " + n + " " + num(a.getServiceTime()) + "\n");
      if (a.getThinkTime() != 0) b.append("Z " + n + " " + num(a.getThinkTime()) + "\n");
      if (a.getMaxServiceTime() != Phase.MAX_SERVICE_TIME) b.append("M " + n + " " + num(a.getMaxServiceTime()) + "\n");
      if (a.getCoefVariation() != 1) b.append("c " + n + " " + num(a.getCoefVariation()) + "\n");
      if (!a.isStochastic()) b.append("f " + n + " 1\n");
      for (Enumeration e = a.getCallsOut().elements(); e.hasMoreElements();) {
        GenericCall call = (GenericCall) e.nextElement();
        if (call.getDestination() == null) continue;
        if (call.getProbForwarding() != 0)
          b.append("F " + n + " " + call.getDestinationName() + " " + num(call.getProbForwarding()) + "\n");
        else
          b.append((call.isRendezvous() ? "y " : "z ") + n + " " + call.getDestinationName() + " " + num(call.getMeanCalls()) + "\n");
        writeFans(b, n, call);
      }
    }
    // The connection text is written as it stands after a colon; the parser copies the raw text
    // between the colon and the closing -1 back in.
    if (t.getActivityConnections().trim().length() > 0)
      b.append(":\n" + t.getActivityConnections().trim() + "\n");
    b.append("-1\n");
  }
}
