/*
 * Builds the column for one phase of a call: a heading and text fields for mean calls, fan-in and
 * fan-out, seeded from the given values and read back by setAndTest through the CallDialog's
 * parsers.
 */
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class PhasePanelCall {

    int indice;
    JPanel panel;
    JTextField fanIn, fanOut, meanCall;
    Integer phFanIn, phFanOut;
    Float phMeanCall;
    
    PhasePanelCall(int i, int fi, int fo, float mc){
    	this(i, new Integer(fi), new Integer(fo), new Float(mc));
    }

    PhasePanelCall(int i, Integer fi, Integer fo, Float mc) {
        indice = i;
        panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1, 2, 2));
        meanCall = new JTextField(MyDialog.SMALL_FIELD_LENGTH);
        fanIn = new JTextField(MyDialog.SMALL_FIELD_LENGTH);
        fanOut = new JTextField(MyDialog.SMALL_FIELD_LENGTH);
        
        panel.add(new JLabel("Phase " + indice, SwingConstants.CENTER));
        panel.add(MyDialog.doItemPanel(meanCall, mc.toString()));
        panel.add(MyDialog.doItemPanel(fanIn, fi.toString()));
        panel.add(MyDialog.doItemPanel(fanOut, fo.toString()));       
    }

    /**
     * disable and enable switch only the editability of the three fields and the panel's enabled
     * flag.
     */
    public void disable() {
        panel.setEnabled(false);
        meanCall.setEditable(false);
        fanIn.setEditable(false);
        fanOut.setEditable(false);
    }
    
    public void enable(){
    	panel.setEnabled(true);
        meanCall.setEditable(true);
        fanIn.setEditable(true);
        fanOut.setEditable(true);
    }

    /**
     * Parses mean calls as a float, then fan-in and fan-out as ints, stopping at the first -1;
     * fields after a failure keep their earlier values, and a field whose value is -1 is rejected
     * like bad input.
     */
    boolean setAndTest(CallDialog dia){
        boolean correct = true;
        phMeanCall = new Float(dia.toFloat("Mean Calls (phase "+indice+")", meanCall.getText()));
        correct = (phMeanCall.floatValue()!=-1);
        if (correct){
            phFanIn = new Integer(dia.toInt("Fan-in (phase "+indice+")", fanIn.getText()));
            correct = (phFanIn.floatValue()!=-1);
        }
        if (correct){
            phFanOut = new Integer(dia.toInt("Fan-out (phase "+indice+")", fanOut.getText()));
            correct = (phFanOut.floatValue()!=-1);
        }
        return correct;
    }
    
}
