/*
 * Builds the editing column for one phase: a heading, a stochastic/deterministic radio pair and
 * four text fields for think time, execution demand, max service time and coefficient of
 * variation, each seeded from the matching Float. The ph fields hold the last accepted values. The
 * two test methods read the radio pair and parse the fields back into those values through the
 * caller dialog's toFloat, treating a result of -1 as a bad entry. Parsing stops at the first
 * failure, and setEnabled locks the fields and radios together.
 */
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class PhasePanel {

    int indice;
    JPanel panel;
    JTextField thinkTime, serviceTime, maxServiceTime, cov;
    ButtonGroup cbg;
    Float phThinkTime, phServTime, phMaxServTime, phCoefVariation;
    boolean phStochastic;

    PhasePanel(int i, boolean stochastic, float cv, float max, float serv, float think){
        // Boxes the primitive values and delegates, so both constructors build the same panel.
        this(i, stochastic, new Float(cv), new Float(max), new Float(serv), new Float(think));
    }

    PhasePanel(int i, boolean stochastic, Float cv, Float max, Float serv, Float think) {
        indice = i;
        panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1, 2, 2));
        thinkTime = new JTextField(MyDialog.SMALL_FIELD_LENGTH);
        serviceTime = new JTextField(MyDialog.SMALL_FIELD_LENGTH);
        maxServiceTime = new JTextField(MyDialog.SMALL_FIELD_LENGTH);
        cov = new JTextField(MyDialog.SMALL_FIELD_LENGTH);
        cbg = new ButtonGroup();
        panel.add(new JLabel("Phase " + indice, SwingConstants.CENTER));
        // S starts selected when stochastic is true, and D otherwise. One of the two is always
        // selected, so cbg.getSelection() has a value.
        JRadioButton stochasticButton = new JRadioButton("S", stochastic);
        stochasticButton.setActionCommand("S");
        cbg.add(stochasticButton);
        panel.add(stochasticButton);
        JRadioButton deterministicButton = new JRadioButton("D", !stochastic);
        deterministicButton.setActionCommand("D");
        cbg.add(deterministicButton);
        panel.add(deterministicButton);
        phStochastic = stochastic;
        phThinkTime = think;
        phServTime = serv;
        phMaxServTime = max;
        phCoefVariation = cv;
        panel.add(MyDialog.setItem(thinkTime, phThinkTime.toString()));
        panel.add(MyDialog.setItem(serviceTime, phServTime.toString()));
        panel.add(MyDialog.setItem(maxServiceTime, phMaxServTime.toString()));
        panel.add(MyDialog.setItem(cov, phCoefVariation.toString()));
    }

    /**
     * Text fields are made read-only rather than disabled, while each radio button in the group is
     * disabled.
     */
    public void setEnabled(boolean val) {
        panel.setEnabled(val);
        thinkTime.setEditable(val);
        serviceTime.setEditable(val);
        maxServiceTime.setEditable(val);
        cov.setEditable(val);
        Enumeration e = cbg.getElements();
        while (e.hasMoreElements())
            ((JRadioButton)e.nextElement()).setEnabled(val);
    }

    /**
     * When test is false nothing is read and true is returned, leaving the stored values
     * untouched. Otherwise the fields are parsed in panel order and the first -1 from toFloat
     * stops the chain: with a bad execution demand, phThinkTime is already updated but the max
     * service time and COV keep their old values. A field whose value is -1 counts as a failure
     * too.
     */
    boolean setAndTest(EntryDialog dia, boolean test){
        boolean correct = true;
        if (test){
            phStochastic = cbg.getSelection().getActionCommand().equals("S");
            phThinkTime = new Float(dia.toFloat("Think Time (phase "+indice+")", thinkTime.getText()));
            correct = (phThinkTime.floatValue()!=-1);
            if (correct){
                phServTime = new Float(dia.toFloat("Execution Demand (phase "+indice+")", serviceTime.getText()));
                correct = (phServTime.floatValue()!=-1);
            }
            if (correct){
                phMaxServTime = new Float(dia.toFloat("Max Service Time (phase "+indice+")", maxServiceTime.getText()));
                correct = (phMaxServTime.floatValue()!=-1);
            }
            if (correct){
                phCoefVariation = new Float(dia.toFloat("COV (phase "+indice+")", cov.getText()));
                correct = (phCoefVariation.floatValue()!=-1);
            }
        }
        return correct;
    }
	
	/**
	 * Same parse chain as setAndTest with test set to true, but through an ActivityDialog's
	 * toFloat.
	 */
	public boolean testAndTestActDialog(ActivityDialog dia){
		boolean correct = true;
		phStochastic = cbg.getSelection().getActionCommand().equals("S");
		phThinkTime = new Float(dia.toFloat("Think Time (phase "+indice+")", thinkTime.getText()));
		correct = (phThinkTime.floatValue()!=-1);
		if (correct){
			phServTime = new Float(dia.toFloat("Execution Demand (phase "+indice+")", serviceTime.getText()));
			correct = (phServTime.floatValue()!=-1);
		}
		if (correct){
			phMaxServTime = new Float(dia.toFloat("Max Service Time (phase "+indice+")", maxServiceTime.getText()));
			correct = (phMaxServTime.floatValue()!=-1);
		}
		if (correct){
			phCoefVariation = new Float(dia.toFloat("COV (phase "+indice+")", cov.getText()));
			correct = (phCoefVariation.floatValue()!=-1);
		}
		return correct;
	}
    	
}
