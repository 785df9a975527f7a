/*
 * Tests the model's text form in both directions: ModelParser reads a string into a Model and
 * Model.toString writes it back, and text that has been written must read back into the same text.
 * One sample, ALL_RECORDS, contains every record kind, and after a round trip it is checked field
 * by field: general values, processors, tasks, entry phases and calls, activities and their
 * connections. The other tests cover # comments, $ variables together with the number checks of
 * toInt and toFloat, and the exact wording of parse errors, which name the line and what was
 * expected.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jbf.ParseException;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;

import lqnParser.ModelParser;

import org.junit.jupiter.api.Test;

/** The model file form: what Model.toString writes and ModelParser reads. */
class ModelFileTest {

  /** Every record of the file form, each with a value that is not the default. */
  static final String ALL_RECORDS = String.join("\n",
      "G \"all records\" 0.001 20 5 0.5 -1",
      "P 3",
      "p P1 r 0.2 m 2 r 3 R 1.5",
      "p P2 h",
      "p P3 p",
      "-1",
      "T 3",
      "t T1 b e1 -1 P1 1 z 2.5 m 4 r 2",
      "t T2 h e2 e3 -1 P2",
      "t T3 i e4 -1 none",
      "-1",
      "E 4",
      "s e1 1.0 2.0 3.0 -1",
      "Z e1 0.1 0.2 0.3 -1",
      "M e1 10.0 20.0 30.0 -1",
      "c e1 0.5 1.0 2.0 -1",
      "f e1 1 0 1 -1",
      "a e1 0.25",
      "p e1 3",
      "y e1 e2 1.0 0 2.0 -1",
      "z e1 e3 0 0.5 -1",
      "i e1 e2 4",
      "o e1 e2 5",
      "F e2 e4 0.3 -1",
      "s e2 0.5 -1",
      "A e3 a1",
      "s e3 0.0 -1",
      "s e4 0.7 -1",
      "-1",
      "A T2",
      "s a1 0.1",
      "Z a1 0.2",
      "M a1 40.0",
      "c a1 3.0",
      "f a1 1",
      "y a1 e4 2.0",
      "s a2 0.3",
      "z a2 e4 1.5",
      "i a2 e4 2",
      "o a2 e4 3",
      "s a3 0.4",
      "F a3 e4 0.6",
      ":",
      "a1 -> (0.4)a2 + (0.6)a3;",
      "a2 + a3 -> a1[e3]",
      "-1",
      "");

  static Model parse(String text) throws ParseException {
    // Parse errors come out as ParseException, with the line number in the message.
    return new ModelParser(text).getModel();
  }

  static GenericCall call(Phase p, int i) {
    // Returns the phase's i-th outgoing call; callers pick i from the records they wrote, so the
    // index must exist.
    return (GenericCall) p.getCallsOut().get(i);
  }

  @Test
  void everyRecordIsWrittenAndReadBackWithItsValue() throws Exception {
    // The second write is compared with the first written text rather than with ALL_RECORDS, so
    // toString and the parser have to agree on every record without the sample's spelling
    // mattering.
    String written = parse(ALL_RECORDS).toString();
    Model m = parse(written);
    assertEquals(written, m.toString());

    assertEquals("all records", m.getComment());
    assertEquals(0.001f, m.getConvergence());
    assertEquals(20, m.getIterationLimit());
    assertEquals(5, m.getPrintInterval());
    assertEquals(0.5f, m.getRelaxation());

    Processor p1 = m.getProcessor("P1");
    assertEquals('r', p1.getScheduling());
    assertEquals(0.2f, p1.getQuantum());
    assertEquals(2, p1.getMultiServer());
    assertEquals(3, p1.getReplication());
    assertEquals(1.5f, p1.getCpuRate());
    // getProcessors keeps the order of the P section; the tasks below keep the order of the T
    // section.
    assertEquals("[P1, P2, P3]", m.getProcessors().keySet().toString());

    Task t1 = m.getTask("T1");
    assertEquals('b', t1.getScheduling());
    assertEquals(p1, t1.getProcessor());
    assertEquals(1, t1.getPriority());
    assertEquals(2.5f, t1.getThinkTime());
    assertEquals(4, t1.getMultiServer());
    assertEquals(2, t1.getReplication());
    // A task given none in place of a processor has no processor.
    assertNull(m.getTask("T3").getProcessor());
    assertEquals("[T1, T2, T3]", m.getTasks().keySet().toString());

    Entry e1 = m.getEntry("e1");
    assertEquals(3, e1.getNumberOfPhases());
    // Phases are zero-based, so getPhase(2) is phase 3 and takes the third value of each s, Z, M
    // and c record; f e1 1 0 1 makes phases 1 and 3 deterministic and phase 2 stochastic.
    Phase ph3 = e1.getPhase(2);
    assertEquals(3.0f, ph3.getServiceTime());
    assertEquals(0.3f, ph3.getThinkTime());
    assertEquals(30.0f, ph3.getMaxServiceTime());
    assertEquals(2.0f, ph3.getCoefVariation());
    assertFalse(ph3.isStochastic());
    assertTrue(e1.getPhase(1).isStochastic());
    assertEquals(0.25f, e1.getArrivalRate());
    assertEquals(3, e1.getPriority());

    // y e1 e2 1.0 0 2.0: calls in phases 1 and 3, with the fan-in and fan-out of e1 to e2
    GenericCall y3 = call(ph3, 0);
    assertEquals("e2", y3.getDestinationName());
    assertEquals(2.0f, y3.getMeanCalls());
    assertTrue(y3.isRendezvous());
    assertEquals(4, y3.getFanIn());
    assertEquals(5, y3.getFanOut());
    // The 0 that y gives for phase 2 adds no call, so phase 1 holds only its single call of 1.0.
    assertEquals(1, e1.getPhase(0).getCallsOut().size());
    // z e1 e3 0 0.5 also skips phase 1 with its 0, which puts its only call, a non-rendezvous one
    // of 0.5, in phase 2.
    GenericCall z2 = call(e1.getPhase(1), 0);
    assertFalse(z2.isRendezvous());
    assertEquals(0.5f, z2.getMeanCalls());
    // F e2 e4 0.3 becomes a call in e2's first phase that carries the forwarding probability and
    // has e2 as its source.
    GenericCall f = call(m.getEntry("e2").getPhase(0), 0);
    assertEquals(0.3f, f.getProbForwarding());
    assertEquals("e2", f.getSourceName());

    Task t2 = m.getTask("T2");
    Activity a1 = t2.getActivity("a1");
    // A e3 a1 makes a1 the activity that starts e3.
    assertEquals(a1, m.getEntry("e3").getStartActivity());
    assertEquals(0.1f, a1.getServiceTime());
    assertEquals(0.2f, a1.getThinkTime());
    assertEquals(40.0f, a1.getMaxServiceTime());
    assertEquals(3.0f, a1.getCoefVariation());
    assertFalse(a1.isStochastic());
    assertEquals(2.0f, ((GenericCall) a1.getCallsOut().get(0)).getMeanCalls());
    // Activity records take a single value each rather than a list per phase; z, i and o make a2's
    // call non-rendezvous, with fan-in 2 and fan-out 3.
    GenericCall a2call = (GenericCall) t2.getActivity("a2").getCallsOut().get(0);
    assertFalse(a2call.isRendezvous());
    assertEquals(2, a2call.getFanIn());
    assertEquals(3, a2call.getFanOut());
    assertEquals("a2", a2call.getSourceName());
    assertEquals(0.6f, ((GenericCall) t2.getActivity("a3").getCallsOut().get(0)).getProbForwarding());
    // The connection lines after the colon are kept as written up to the closing -1, joined by
    // their line break.
    assertEquals("a1 -> (0.4)a2 + (0.6)a3;\na2 + a3 -> a1[e3]", t2.getActivityConnections());
  }

  @Test
  void commentLinesAndTheWebVersionsMailLineAreSkipped() throws Exception {
    // A first # line, text after # outside quotes and a # line inside the E section are all
    // skipped, while a # inside the quoted comment is kept; records may also be split over lines
    // or share one, as the G and P records here do.
    Model m = parse("# someone@example.org\nG \"a # inside\" # the general line\n 1.0E-5 50 10 0.9 -1\n"
                    + "P 1 p P1 f -1 # one processor\nT 1 t T1 r e1 -1 P1 -1\nE 1\n# no service\ns e1 1 -1\n-1\n");
    assertEquals("a # inside", m.getComment());
    // s e1 1, written as an integer, reads as 1.0.
    assertEquals(1.0f, m.getEntry("e1").getPhase(0).getServiceTime());
  }

  @Test
  void variablesAreKeptWrittenBackAndOnlyNumbersOrVariablesPass() throws Exception {
    // Only whitespace separates tokens, so a whole model fits on one line.
    Model m = parse("G \"\" 1.0E-5 50 10 0.9 -1 P 1 p P1 f m $n -1 T 1 t T1 r e1 -1 P1 z $think -1 "
                    + "E 1 s e1 $s 2 -1 -1");
    // A $ name read where a number is expected is stored as a number below -1, and getVariable
    // maps that number's text back to the name, which is how toString writes the name again.
    float think = m.getTask("T1").getThinkTime();
    assertTrue(think < -1);
    assertEquals("$think", m.getVariable(String.valueOf(think)));
    int n = m.getProcessor("P1").getMultiServer();
    assertEquals("$n", m.getVariable(String.valueOf(n)));
    // The integer field's code is also found when it is written with .0 after it.
    assertEquals("$n", m.getVariable(n + ".0"));
    String written = m.toString();
    assertTrue(written.contains("p P1 f m $n\n"));
    assertTrue(written.contains(" z $think\n"));
    // Phase 2's 2 is written back as 2.0, while $s stays a name.
    assertTrue(written.contains("s e1 $s 2.0 -1\n"));

    // toInt and toFloat accept a known variable, also when it has spaces around it, as well as
    // plain numbers.
    assertEquals(n, m.toInt("$n"));
    assertEquals((float) n, m.toFloat(" $n "));
    assertEquals(12, m.toInt("12"));
    assertEquals(1.0E-5f, m.toFloat("1.0E-5"));
    // toInt rejects negatives, fractions, words, a bare $, a $ followed by a digit and the empty
    // string with NumberFormatException; the third argument puts the rejected string into the
    // failure message.
    for (String bad : new String[] { "-1", "-0.5", "1.5", "x", "$", "$1", "" })
      assertThrows(NumberFormatException.class, () -> m.toInt(bad), bad);
    // toFloat rejects negatives, NaN, words and a $ name that contains a space.
    for (String bad : new String[] { "-1", "-2.0", "NaN", "one", "$a b" })
      assertThrows(NumberFormatException.class, () -> m.toFloat(bad), bad);
  }

  @Test
  void whatCannotBeReadNamesTheLineAndWhatWasExpected() {
    String head = "G \"\" 1.0E-5 50 10 0.9 -1\nP 1\np P1 f\n-1\nT 1\nt T1 r e1 -1 P1\n-1\nE 1\n";
    String[][] cases = {
      { "s e1 1 -1\nx e1 1 -1\n-1\n", "line 10: expected an entry record (s, Z, M, c, f, a, p, A, y, z, F, i, o or -1) but found 'x'" },
      { "s e1 1\ny e1 e1 1 -1\n-1\n", "line 10: expected -1 but found 'y'" },
      { "s e1 1 -1\ny e1 e9 1 -1\n-1\n", "line 10: expected an entry defined in the T section but found 'e9'" },
      { "s e1 1 -1\n", "line 9: expected an entry record but the file ends" },
      { "A e1 a9\n-1\n", "line 9: unknown activity 'a9' of task T1" },
    };
    for (String[] c : cases)
      assertEquals(c[1], assertThrows(ParseException.class, () -> parse(head + c[0])).getMessage());
  }
}
