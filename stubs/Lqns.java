import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Iterator;

import jbf.ParseException;

import lqnModel.Entry;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;

import lqnParser.ModelParser;

/**
 * Stand-in for the lqns solver: "lqns -o output model" reads the model with the project's own
 * parser and writes to the output file a report of what it read, each processor with its tasks,
 * each task with its entries, and each entry's service time per phase and its calls. It solves
 * nothing. A model it can't read gets the parser's message on its output and exit status 1.
 */
public class Lqns {

  public static void main(String[] args) throws IOException {
    if (args.length != 3 || !args[0].equals("-o")) {
      System.out.println("usage: lqns -o output model");
      System.exit(2);
    }
    Model m;
    try {
      m = new ModelParser(new String(Files.readAllBytes(Paths.get(args[2])))).getModel();
    } catch (ParseException e) {
      System.out.println(args[2] + ": " + e.getMessage());
      System.exit(1);
      return;
    }
    StringBuffer b = new StringBuffer("Stand-in for the lqns solver: a report of the model read, not a solution.\n");
    b.append("Model: " + args[2] + "\nComment: " + m.getComment() + "\n");
    for (Iterator p = m.getProcessors().values().iterator(); p.hasNext();)
      report(b, m, (Processor) p.next());
    report(b, m, null);
    FileWriter out = new FileWriter(args[1]);
    out.write(b.toString());
    out.close();
  }

  /** A processor with its tasks; null stands for the tasks that have no processor. */
  static void report(StringBuffer b, Model m, Processor p) {
    boolean header = false;
    for (Iterator i = m.getTasks().values().iterator(); i.hasNext();) {
      Task t = (Task) i.next();
      if (t.getProcessor() != p) continue;
      if (!header) b.append(p == null ? "\nNo processor\n" : "\nProcessor " + p.getName() + "\n");
      header = true;
      b.append("  Task " + t.getName() + "\n");
      for (Enumeration e = t.getEntries().elements(); e.hasMoreElements();) {
        Entry entry = (Entry) e.nextElement();
        b.append("    Entry " + entry.getName() + "\n");
        for (int j = 0; j < entry.getNumberOfPhases(); j++) {
          Phase phase = entry.getPhase(j);
          b.append("      phase " + (j + 1) + ": service time " + value(m, phase.getServiceTime()) + "\n");
          for (Enumeration c = phase.getCallsOut().elements(); c.hasMoreElements();) {
            GenericCall call = (GenericCall) c.nextElement();
            b.append("        " + (call.getProbForwarding() > 0 ? "forwards to " + call.getDestinationName()
                     + " with probability " + value(m, call.getProbForwarding())
                     : (call.isRendezvous() ? "calls " : "sends to ") + call.getDestinationName()
                     + ", mean calls " + value(m, call.getMeanCalls())) + "\n");
          }
        }
      }
    }
  }

  static String value(Model m, float f) {
    return m.getVariable(String.valueOf(f));
  }
}
