/*
 * Turns model file text into a Model in two stages. tokenize splits the text into tokens with
 * offsets and line numbers, and the constructor then walks them with one cursor, current, through
 * the G, P, T and E sections and any A sections, in that order. Every reader moves current past
 * what it consumed, and the error helpers report the line of the token at the cursor or just
 * before it. Names are checked as they are met, so entries must be declared on task lines before E
 * records use them. Start activities and fans wait in deferred and are applied after all sections
 * are read, when every activity and call exists.
 */
package lqnParser;

import java.util.Enumeration;
import java.util.Vector;

import jbf.ParseException;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;

/**
 * Reads the model file form of ../shared/lqn-format.md, the form Model.toString writes, into a
 * Model. What it can't read throws a ParseException naming the line and what was expected there.
 */
public class ModelParser {

  /**
   * A name starts with a letter or an underscore and goes on with letters, digits, _, . or -, so
   * no name can be -1.
   */
  static final String NAME = "[A-Za-z_][A-Za-z0-9_.\\-]*";
  /**
   * Entry records list at most this many per-phase values.
   */
  static final int MAXPHASES = 3;

  String text;
  /** The tokens, each with its start and end offset in text and its line. */
  Vector tokens = new Vector();
  int current = 0;
  Model model = new Model();
  /** Records applied once the section is read: start activities, fan-ins and fan-outs. */
  Vector deferred = new Vector();

  /** Reads the whole text of a model file. */
  public ModelParser(String text) throws ParseException {
    this.text = text;
    tokenize();
    expect("G");
    // The quoted token keeps both double quotes, and the substring below drops them.
    String comment = next("the comment between double quotes");
    if (!comment.startsWith("\"")) error("the comment between double quotes");
    model.setComment(comment.substring(1, comment.length() - 1));
    float convergence = readFloat("the convergence limit");
    int iterations = readInt("the iteration limit");
    int interval = readInt("the print interval");
    // The underrelaxation is read as the third argument because Model.setValues takes relaxation
    // before the print interval, while the file has the interval first.
    model.setValues(convergence, iterations, readFloat("the underrelaxation"), interval);
    expect("-1");

    expect("P");
    // The counts are read and discarded; each section is read up to its -1, and the current++ that
    // follows steps over it.
    readInt("the number of processors");
    while (!isNext("-1")) readProcessor();
    current++;

    expect("T");
    readInt("the number of tasks");
    while (!isNext("-1")) readTask();
    current++;

    expect("E");
    readInt("the number of entries");
    while (!isNext("-1")) readEntryRecord();
    current++;

    while (current < tokens.size()) readActivities();
    // Deferred records run only after every A section, so a start activity or fan may name an
    // activity or call defined later in the file; a failure here reports the line saved with the
    // record.
    for (Enumeration e = deferred.elements(); e.hasMoreElements();)
      applyDeferred((Object[]) e.nextElement());
  }

  public Model getModel() {
    return model;
  }

  ////////////// SECTIONS //////////////
  void readProcessor() throws ParseException {
    expect("p");
    Processor p = new Processor();
    String name = readName("a processor name");
    // The duplicate check runs before the processor is added, and errorBefore points the message
    // at the name just read.
    if (model.getProcessor(name) != null) errorBefore("a processor name not used before");
    char scheduling = readLetter("fhprs", "a processor scheduling letter (f, h, p, r or s)");
    // The quantum is optional and read only when a number or variable follows; the m, r and R
    // options may then come in any order, and a repeated one overwrites the earlier value.
    float quantum = isNumber() ? readFloat("the quantum") : 0;
    int multiplicity = 1, replicas = 1;
    float speed = 1;
    for (;;) {
      if (isNext("m")) { current++; multiplicity = readInt("the multiplicity"); }
      else if (isNext("r")) { current++; replicas = readInt("the replicas"); }
      else if (isNext("R")) { current++; speed = readFloat("the speed factor"); }
      else break;
    }
    p.setValues(name, scheduling, quantum, multiplicity, replicas, speed);
    model.addProcessor(p);
  }

  void readTask() throws ParseException {
    expect("t");
    Task t = new Task();
    String name = readName("a task name");
    if (model.getTask(name) != null) errorBefore("a task name not used before");
    char scheduling = readLetter("rbfhpi", "a task scheduling letter (r, b, f, h, p or i)");
    t.setName(name);
    // The task is added under its name before its entries are read, so getEntry below already sees
    // this task's earlier entries and refuses a name repeated on the same line.
    model.addTask(t);
    while (!isNext("-1")) {
      Entry e = new Entry();
      e.setName(readName("an entry name or -1"));
      if (model.getEntry(e.getName()) != null) errorBefore("an entry name not used before");
      t.addEntry(e);
    }
    current++;
    String processorName = readName("a processor name or none");
    Processor p = model.getProcessor(processorName);
    // none leaves the task without a processor; getProcessor returns null for it as long as no
    // processor is named none.
    if (p == null && !processorName.equals("none")) errorBefore("a processor defined in the P section");
    // The priority is optional and comes first; after it the z, m and r options come in any order.
    int priority = isNumber() ? readInt("the priority") : 0;
    int multiplicity = 1, replicas = 1;
    float think = 0;
    for (;;) {
      if (isNext("z")) { current++; think = readFloat("the think time"); }
      else if (isNext("m")) { current++; multiplicity = readInt("the multiplicity"); }
      else if (isNext("r")) { current++; replicas = readInt("the replicas"); }
      else break;
    }
    t.setValues(name, scheduling, p, priority, think, multiplicity, replicas);
  }

  void readEntryRecord() throws ParseException {
    String record = next("an entry record");
    // The record letter must be exactly one character from the allowed set; every record then
    // names its entry, which must already exist.
    if (record.length() != 1 || "sZMcfapAyzFio".indexOf(record) == -1)
      errorBefore("an entry record (s, Z, M, c, f, a, p, A, y, z, F, i, o or -1)");
    Entry e = readEntry();
    char r = record.charAt(0);
    if ("sZMcf".indexOf(r) != -1) {
      // For s, Z, M, c and f, value i goes to phase i, and phase adds the phases up to i, so an s
      // record with three values gives the entry three phases. For f, 0 means stochastic and any
      // other value deterministic.
      Vector values = readList(r == 'f' ? "0 or 1" : "a number");
      for (int i = 0; i < values.size(); i++) {
        float v = ((Float) values.get(i)).floatValue();
        Phase phase = phase(e, i);
        if (r == 's') phase.setServiceTime(v);
        if (r == 'Z') phase.setThinkTime(v);
        if (r == 'M') phase.setMaxServiceTime(v);
        if (r == 'c') phase.setCoefVariation(v);
        if (r == 'f') phase.setStochastic(v == 0);
      }
    }
    else if (r == 'a') e.setValues(e.getName(), readFloat("the arrival rate"), e.getPriority());
    else if (r == 'p') e.setValues(e.getName(), e.getArrivalRate(), readInt("the entry priority"));
    else if (r == 'A') deferred.add(new Object[] { e, readName("an activity name"), line() });
    else if (r == 'i' || r == 'o') deferFan(e, r);
    else {
      Entry destination = readEntry();
      if (r == 'F') {
        // A forwarding call goes into phase 0 with its probability and rendezvous set, and its
        // record holds a single value before -1 rather than a per-phase list.
        EntryCall call = new EntryCall(e, destination);
        call.setValues(destination, e, readFloat("the forwarding probability"), true);
        phase(e, 0).getCallsOut().add(call);
        expect("-1");
        return;
      }
      Vector values = readList("the mean calls");
      boolean any = false;
      for (int i = 0; i < values.size(); i++) {
        float v = ((Float) values.get(i)).floatValue();
        // A phase without calls has 0; a record of zeros keeps its call in the first phase.
        if (v == 0 && (any || i < values.size() - 1)) continue;
        EntryCall call = new EntryCall(e, destination);
        // y makes a rendezvous call; z makes a call that is not a rendezvous.
        call.setValues(destination, e, 0, r == 'y');
        call.setMeanCalls(v);
        // Trace: y E1 E2 0 2 -1 skips phase 0 and adds one call with 2 mean calls to phase 1; y E1
        // E2 0 0 -1 skips the first zero and keeps the last as a call with 0 mean calls in phase
        // 0.
        phase(e, v == 0 ? 0 : i).getCallsOut().add(call);
        any = true;
      }
    }
  }

  void readActivities() throws ParseException {
    expect("A");
    // The A section names a task from the T section; an activity is created on its first record,
    // whatever its letter, and later records with the same name update it.
    Task t = model.getTask(readName("a task name"));
    if (t == null) errorBefore("a task defined in the T section");
    while (!isNext("-1") && !isNext(":")) {
      String record = next("an activity record");
      if (record.length() != 1 || "sZMcfyzFio".indexOf(record) == -1)
        errorBefore("an activity record (s, Z, M, c, f, y, z, F, i, o, : or -1)");
      char r = record.charAt(0);
      String name = readName("an activity name");
      Activity a = t.getActivity(name);
      if (a == null) {
        a = new Activity();
        a.setName(name);
        a.setTask(t);
        t.getActivities().put(name, a);
      }
      if (r == 's') a.setServiceTime(readFloat("the service time"));
      else if (r == 'Z') a.setThinkTime(readFloat("the think time"));
      else if (r == 'M') a.setMaxServiceTime(readFloat("the max service time"));
      else if (r == 'c') a.setCoefVariation(readFloat("the coefficient of variation"));
      else if (r == 'f') a.setStochastic(readFloat("0 or 1") == 0);
      else if (r == 'i' || r == 'o') deferFan(a, r);
      else {
        Entry destination = readEntry();
        ActivityCall call = new ActivityCall(a, destination);
        float v = readFloat(r == 'F' ? "the forwarding probability" : "the mean calls");
        // y and F calls are rendezvous and z calls are not; F stores its value as the forwarding
        // probability and leaves mean calls at 1, while y and z store it as mean calls.
        call.setValues(destination, a, r == 'F' ? v : 0, r != 'z');
        if (r != 'F') call.setMeanCalls(v);
        a.getCallsOut().add(call);
      }
    }
    if (isNext(":")) {
      // The connection text is taken raw from the source, between the end of : and the start of
      // -1, so its spacing, line breaks and any # comments stay as written; its tokens are only
      // skipped over.
      int start = token(current).end;
      current++;
      while (current < tokens.size() && !isNext("-1")) current++;
      if (current == tokens.size()) error("-1 after the activity connections");
      t.setActivityConnections(text.substring(start, token(current).start).trim());
    }
    expect("-1");
  }

  ////////////// DEFERRED RECORDS //////////////
  void deferFan(Object source, char r) throws ParseException {
    Entry destination = readEntry();
    // A fan record holds five elements (source, destination, line, value, letter), which
    // applyDeferred tells apart from the three-element start activity record.
    deferred.add(new Object[] { source, destination, line(), Integer.valueOf(readInt(r == 'i' ? "the fan-in" : "the fan-out")), "" + r });
  }

  void applyDeferred(Object[] d) throws ParseException {
    int line = ((Integer) d[2]).intValue();
    if (d.length == 3) {
      Entry e = (Entry) d[0];
      Activity a = e.getTask().getActivity((String) d[1]);
      if (a == null) throw new ParseException("line " + line + ": unknown activity '" + d[1] + "' of task " + e.getTask().getName());
      e.setStartActivity(a);
      return;
    }
    // For an entry, the calls of all its phases are searched. The fan value is set on every call
    // from the source to the destination, and a fan with no such call is an error.
    Vector calls = d[0] instanceof Entry ? ((Entry) d[0]).getCallOuts() : ((Activity) d[0]).getCallsOut();
    boolean found = false;
    for (Enumeration e = calls.elements(); e.hasMoreElements();) {
      GenericCall call = (GenericCall) e.nextElement();
      if (call.getDestination() != d[1]) continue;
      found = true;
      if ("i".equals(d[4])) call.setFanIn(((Integer) d[3]).intValue());
      else call.setFanOut(((Integer) d[3]).intValue());
    }
    if (!found) throw new ParseException("line " + line + ": a call to '" + ((Entry) d[1]).getName() + "' before its fan-in or fan-out");
  }

  ////////////// VALUES //////////////
  /** The phase i of an entry, which gets the phases up to i when it has fewer. */
  Phase phase(Entry e, int i) {
    while (e.getNumberOfPhases() <= i) e.getPhases().add(new Phase());
    return e.getPhase(i);
  }

  Entry readEntry() throws ParseException {
    String name = readName("an entry name");
    Entry e = model.getEntry(name);
    // errorBefore always throws, so null is never returned.
    if (e == null) errorBefore("an entry defined in the T section");
    return e;
  }

  /** One to three numbers, then -1. */
  Vector readList(String what) throws ParseException {
    Vector values = new Vector();
    values.add(Float.valueOf(readFloat(what)));
    while (!isNext("-1")) {
      // A fourth value, or a non-number such as a record letter where -1 belongs, ends the list
      // with an error.
      if (values.size() == MAXPHASES) error("-1 after at most " + MAXPHASES + " phases");
      if (!isNumber()) error("-1");
      values.add(Float.valueOf(readFloat(what)));
    }
    // Consumes the -1, so the caller stands on the next record.
    current++;
    return values;
  }

  String readName(String what) throws ParseException {
    String s = next(what);
    if (!s.matches(NAME)) errorBefore(what);
    return s;
  }

  char readLetter(String letters, String what) throws ParseException {
    String s = next(what);
    if (s.length() != 1 || letters.indexOf(s) == -1) errorBefore(what);
    return s.charAt(0);
  }

  int readInt(String what) throws ParseException {
    String s = next(what);
    try {
      // Model.toInt accepts non-negative integers and $variables, and adds any new variable to the
      // model being built; anything else becomes a ParseException naming the token.
      return model.toInt(s);
    } catch (NumberFormatException e) {
      errorBefore(what);
      // Never reached, since errorBefore always throws; the return only satisfies the compiler.
      return 0;
    }
  }

  float readFloat(String what) throws ParseException {
    String s = next(what);
    try {
      return model.toFloat(s);
    } catch (NumberFormatException e) {
      errorBefore(what);
      return 0;
    }
  }

  ////////////// TOKENS //////////////
  static class Token {
    String text;
    int start, end, line;
  }

  /**
   * Tokens are separated by white space; # starts a comment to the end of the line; a text between
   * double quotes is one token, which may span lines.
   */
  void tokenize() throws ParseException {
    // line counts newlines, so each token records the line it starts on.
    int i = 0, line = 1;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\n') { line++; i++; continue; }
      if (Character.isWhitespace(c)) { i++; continue; }
      // A # comment runs to the end of the line; the newline itself is left for the next pass, so
      // the line count stays right.
      if (c == '#') {
        while (i < text.length() && text.charAt(i) != '\n') i++;
        continue;
      }
      Token t = new Token();
      t.start = i;
      t.line = line;
      if (c == '"') {
        // A quoted token runs to the next double quote, across lines if need be; no escape is
        // recognised, so a double quote always ends it.
        int close = text.indexOf('"', i + 1);
        if (close == -1) throw new ParseException("line " + line + ": expected a closing double quote");
        // Newlines inside the quotes still advance line, so later tokens keep the right line
        // numbers.
        for (int j = i; j < close; j++) if (text.charAt(j) == '\n') line++;
        i = close + 1;
      }
      else
        while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '#') i++;
      // An unquoted token ends at white space or at #, so a comment may follow a value with no
      // space between them.
      t.end = i;
      t.text = text.substring(t.start, t.end);
      tokens.add(t);
    }
  }

  Token token(int i) {
    return (Token) tokens.get(i);
  }

  String peek() {
    return current < tokens.size() ? token(current).text : null;
  }

  boolean isNext(String s) {
    return s.equals(peek());
  }

  /** A number or a variable comes next. */
  boolean isNumber() {
    String s = peek();
    // A leading - does not count, so a -1 terminator is never taken for an optional number, while
    // .5 and $name do count.
    return s != null && s.length() > 0 && (s.charAt(0) == '$' || s.charAt(0) == '.' || Character.isDigit(s.charAt(0)));
  }

  String next(String what) throws ParseException {
    // At the end of the tokens, error reports the last token's line.
    if (current == tokens.size()) error(what);
    return token(current++).text;
  }

  void expect(String s) throws ParseException {
    if (!isNext(s)) error(s);
    current++;
  }

  Integer line() {
    // The line of the token just consumed, saved with deferred records for later messages.
    return Integer.valueOf(token(current - 1).line);
  }

  /** Throws for the token at the current position. */
  void error(String what) throws ParseException {
    if (current >= tokens.size())
      throw new ParseException("line " + (tokens.isEmpty() ? 1 : token(tokens.size() - 1).line)
                               + ": expected " + what + " but the file ends");
    throw new ParseException("line " + token(current).line + ": expected " + what + " but found '" + peek() + "'");
  }

  /** Throws for the token just read. */
  void errorBefore(String what) throws ParseException {
    // Moves the cursor back onto the token just read, so error quotes that token and its line.
    current--;
    error(what);
  }
}
