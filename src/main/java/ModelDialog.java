/*
 * Shows the model's four common solver parameters in a dialog, each pre-filled from the model; on
 * Ok it parses them in turn and stores all four at once through setValues.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JTextField;

import lqnModel.Model;

public class ModelDialog extends MyDialog implements ActionListener
{ 
 JTextField convergence, iteration, underrel, interval;
 Model model;

 /**
  * create is false, so the dialog opens in edit mode; the four fields are added before butPanel so
  * the buttons take the fifth grid row, and validateWindow shows it.
  */
 ModelDialog(JFrame frame, Model m)
 { super(frame,"Common Solver Parameters",false); 
   this.model=m;

   getContentPane().setLayout(new GridLayout(5,1,5,5));
   convergence = new JTextField(FIELD_LENGTH);
   iteration = new JTextField(FIELD_LENGTH);
   underrel = new JTextField(FIELD_LENGTH);
   interval = new JTextField(FIELD_LENGTH);
 
   getContentPane().add(doItemPanel("Convergence Limit",
                                     convergence,String.valueOf(m.getConvergence())));
   getContentPane().add(doItemPanel("Iteration Limit",
                                     iteration,String.valueOf(m.getIterationLimit())));
   getContentPane().add(doItemPanel("Result Print Interval",
                                     interval,String.valueOf(m.getPrintInterval())));
   getContentPane().add(doItemPanel("Underrelaxation Coefficients",
                                     underrel,String.valueOf(m.getRelaxation())));
   getContentPane().add(butPanel);

   butOk.addActionListener(this);
   butCancel.addActionListener(this);

   validateWindow();
 }

 /////////EDIT EVENT /////////
 public void actionPerformed(ActionEvent e)
 { int iterationL =0, intervalL = 0;
   float convergenceL = 0, underrelL = 0;

   if (e.getSource()==butOk)
    { convergenceL = toFloat("Convergence Limit",convergence.getText());
      if (convergenceL!=-1)
      { iterationL = toInt("Iteration Limit",iteration.getText());
        if (iterationL!=-1)
        { intervalL = toInt("Result Print Interval",interval.getText());
          if (intervalL!=-1)
          { underrelL = toFloat("Underrelaxation Coefficients",underrel.getText());
            if (underrelL!=-1)
            { model.setValues(convergenceL,iterationL,underrelL,intervalL);
              terminateWindow();
             } 
          }
         }
        }
     }
   if (e.getSource()==butCancel) terminateWindow();
 }
 
}
