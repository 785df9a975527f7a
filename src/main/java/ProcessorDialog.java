/*
 * Edits one processor of a model in a dialog: a name field, a five-way scheduling choice and
 * fields for quantum, multiplicity, replicas and speed factor. The constructor lays out the
 * widgets once and then calls open, which loads a processor and records whether it is being
 * created. Pressing OK checks the name, then parses each number in turn. Only when all pass does
 * it write them with setValues and, for a new processor, hand it to the parent window. reset drops
 * the processor and model references.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnModel.Model;
import lqnModel.Processor;

public class ProcessorDialog extends MyDialog implements ActionListener {

    JPanel schedulPanel, checkboxPanel, belowPanel;
    ButtonGroup cbg;
    JTextField name, quantum, multiplicity, replicas, speedFactor;
    Processor proc;
    Model model;

    ProcessorDialog(JFrame p, boolean b, Processor proc, Model model) {
        super(p, "Processor Information", b);
        getContentPane().setLayout(new BorderLayout(10, 10));

        name = new JTextField(FIELD_LENGTH);
        quantum = new JTextField(FIELD_LENGTH);
        multiplicity = new JTextField(FIELD_LENGTH);
        replicas = new JTextField(FIELD_LENGTH);
        speedFactor = new JTextField(FIELD_LENGTH);

        getContentPane().add("North", doItemPanel("Name", name));

        checkboxPanel = new JPanel();
        checkboxPanel.setLayout(new GridLayout(0, 1, 2, 2));
        cbg = new ButtonGroup();
        // Each radio's action command is the one-letter scheduling code, so open can select a
        // button by comparing it with the processor's scheduling char, and OK can read the code
        // back from the group.
        JRadioButton fifoButton = new JRadioButton("First Come First Served");
        fifoButton.setActionCommand("f");
        cbg.add(fifoButton);
        checkboxPanel.add(fifoButton);
        JRadioButton headOfLineButton = new JRadioButton("Head of Line");
        headOfLineButton.setActionCommand("h");
        cbg.add(headOfLineButton);
        checkboxPanel.add(headOfLineButton);
        JRadioButton priorityButton = new JRadioButton("Preemptive Priority");
        priorityButton.setActionCommand("p");
        cbg.add(priorityButton);
        checkboxPanel.add(priorityButton);
        JRadioButton randomButton = new JRadioButton("Random");
        randomButton.setActionCommand("r");
        cbg.add(randomButton);
        checkboxPanel.add(randomButton);
        JRadioButton sharingButton = new JRadioButton("Processor Sharing");
        sharingButton.setActionCommand("s");
        cbg.add(sharingButton);
        checkboxPanel.add(sharingButton);

        schedulPanel = new JPanel();
        schedulPanel.setLayout(new GridLayout(1, 2, 2, 2));
        schedulPanel.add(new JLabel("Scheduling :", SwingConstants.RIGHT));
        schedulPanel.add(checkboxPanel);
        getContentPane().add("Center", schedulPanel);

        belowPanel = new JPanel();
        belowPanel.setLayout(new GridLayout(0, 1, 2, 2));
        belowPanel.add(doItemPanel("Quantum", quantum));
        belowPanel.add(doItemPanel("Multiplicity", multiplicity));
        belowPanel.add(doItemPanel("Replicas", replicas));
        belowPanel.add(doItemPanel("Speed factor", speedFactor));
        belowPanel.add(butPanel);

        getContentPane().add("South", belowPanel);

        butOk.addActionListener(this);
        butCancel.addActionListener(this);

        open(model, proc, b);
    }

    /**
     * Copies the processor's values into the fields through getValueString and selects the radio
     * whose command equals the scheduling char; a char that matches no command leaves none
     * selected.
     */
    public void open(Model model, Processor proc, boolean b) {
        this.model = model;
        this.proc = proc;
        creation = b;
        name.setText(this.proc.getName());
        quantum.setText(getValueString(String.valueOf(this.proc.getQuantum())));
        multiplicity.setText(getValueString(String.valueOf(this.proc.getMultiServer())));
        replicas.setText(getValueString(String.valueOf(this.proc.getReplication())));
        speedFactor.setText(getValueString(String.valueOf(this.proc.getCpuRate())));
        Enumeration e = cbg.getElements();
        while (e.hasMoreElements()) {
            JRadioButton rb = (JRadioButton) e.nextElement();
            rb.setSelected(String.valueOf(this.proc.getScheduling()).equals(rb.getActionCommand()));
        }
        validateWindow();
    }

    public void reset() {
        proc = null;
        model = null;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == butOk) {
            int mult = 0, rep = 0;
            float cpuRate = 0, quant = 0;
            // The trimmed name must be two or more characters: " a " fails, "ab" passes.
            boolean correct = (name.getText().trim().length() > 1);
            if (correct) {
                correct = testUnicity(name.getText().trim(), model);
            } else {
                new InfoDialog(parent, "ERROR", "You have to provide a name with two or more characters to that processor");
            }

            // Each check runs only if all earlier ones passed, so no field after a failure is
            // parsed; -1 from toFloat or toInt marks a failure.
            if (correct) {
                quant = toFloat("Quantum", quantum.getText());
                correct = (quant != -1);
            }
            if (correct) {
                mult = toInt("Multiplicity", multiplicity.getText());
                correct = (mult != -1);
            }
            if (correct) {
                rep = toInt("Replicas", replicas.getText());
                correct = (rep != -1);
            }
            if (correct) {
                cpuRate = toFloat("Speed factor", speedFactor.getText());
                correct = (cpuRate != -1);
            }
            if (correct) {
                // Nothing is written to the processor until every check passes, so a rejected OK
                // leaves it unchanged.
                proc.setValues(name.getText().trim(), chkbxLabel2Char(cbg.getSelection().getActionCommand()), quant, mult, rep, cpuRate);
                if (creation) {
                    parent.addProcessor(proc);
                    // When the view is shown, its add-task menu item is enabled if it was not
                    // already.
                    if (parent.viewOn && !parent.view.addTaskMenu.isEnabled())
                        parent.view.addTaskMenu.setEnabled(true);
                }
                terminateWindow();
            }
        }
        if (e.getSource() == butCancel) {
            terminateWindow();
        }
    }

    /**
     * Maps the selected command back to its char; any command outside the five codes gives '?'.
     */
    char chkbxLabel2Char(String s) {
        return ("f".equals(s) ? 'f' : ("h".equals(s) ? 'h' : ("p".equals(s) ? 'p' : ("r".equals(s) ? 'r' : ("s".equals(s) ? 's' : '?')))));
    }

    /**
     * Scans the model's processors, stops at the first with the same name, then reports the clash
     * in an error dialog and returns false.
     */
    boolean testUnicity(String name, Model model) {
        boolean nameOk = true;
        // The uniqueness scan is skipped when editing without renaming, so a processor does not
        // clash with itself. The name is compared trimmed, as it is stored.
        if (creation || !(this.name.getText().trim().equals(proc.getName()))) {
            for (Iterator i = model.getProcessors().values().iterator(); i.hasNext() && nameOk;)
                nameOk = !((Processor) i.next()).getName().equals(name);
        }
        if (!nameOk) {
            new InfoDialog(parent, "ERROR", "The key '" + name + "' is already used");
        }
        return nameOk;
    }

}
