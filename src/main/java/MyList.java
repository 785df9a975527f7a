/*
 * Builds a titled list panel: a label and scrolling list on the left, and a stacked column of Add,
 * Edit and Delete buttons on the right, with the rows held in a DefaultListModel. The methods add,
 * remove(int) and setEnabled enable Edit and Delete only while rows exist. Most row edits also
 * move the selection to a nearby row. Delete turns red while the pointer is over it and it is
 * enabled, through an inner mouse adapter.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

public class MyList extends JPanel implements MouseMotionListener{
    JList list;
	/**
	 * Backing model for the list; every row operation goes through it, and the JList only tracks
	 * the selection.
	 */
	DefaultListModel listData;
    JButton btAdd = new JButton("Add...");
	JButton btEdit, btDelete;

    /**
     * Constructor for the MyList object
     */
    MyList(String lib, String cible) {
        btAdd.setToolTipText("Add " + cible + "...");
        btEdit = new JButton("Edit...");
        btEdit.setToolTipText("Edit " + cible + "...");

        btDelete = new JButton("Delete");
        btDelete.setToolTipText("Delete " + cible);
        // Edit and Delete start disabled because the list starts empty; add enables them.
        btDelete.setEnabled(false);
        btDelete.addMouseListener(new MyMouseAdapter());

        btEdit.setEnabled(false);

		listData =new DefaultListModel();
        list = new JList(listData);
		
		JScrollPane sp = new JScrollPane(list);
        JPanel central = new JPanel();
        central.setLayout(new GridLayout(3, 1, 30, 10));
        central.add(btAdd);
        central.add(btEdit);
        central.add(btDelete);
        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
        p2.add(new JLabel(lib));

        JPanel p1 = new JPanel();
        p1.setLayout(new BorderLayout(15, 15));
        p1.add("North", p2);
        p1.add("Center", sp);

        // Two equal columns: the labelled list on the left and the button column on the right.
        setLayout(new GridLayout(1, 2, 15, 15));
        add(p1);
        add(central);
        setBorder(new EtchedBorder());
        setSize(270, 270);
    }

    public void replaceItem(String obj, int i) {
        listData.setElementAt(obj, i);
		list.setSelectedIndex(i);
    }

    /**
     * Appends the row, enables Edit and Delete, and selects the new last row, so after three adds
     * row 2 is selected.
     */
    public void add(String obj) {
        listData.addElement(obj);
		btEdit.setEnabled(true);
        btDelete.setEnabled(true); 
		list.setSelectedIndex(listData.getSize() - 1);
    }

    /**
     * Removes row i and selects the row that moved into its place, or the new last row when i was
     * the end: removing row 2 of three selects row 1. Edit and Delete are turned off once the
     * model is empty.
     */
    public void remove(int i){
        listData.removeElementAt(i);
        list.setSelectedIndex((i < listData.getSize() ? i : i-1));
        if (listData.isEmpty()){
            btEdit.setEnabled(false);
            btDelete.setEnabled(false);
        }
    }

    public void remove(String obj){
        listData.removeElement(obj);
    }

    /**
     * Expects a row to be selected. After removal it selects the row above, but falls back to row
     * 0 when the list emptied or the removed row was 0 or 1: removing row 4 selects 3, and
     * removing row 1 selects 0. It returns the removed index so the caller can drop its matching
     * data.
     */
    public int delSelectedItem() {
        int i = list.getSelectedIndex();
        listData.removeElementAt(i);
		if (listData.isEmpty() || i-1 <= 0) list.setSelectedIndex(0);
		else list.setSelectedIndex(i-1);
        return i;
    }
	
	public int getIndex(String obj){
		return listData.indexOf(obj);
	}
	
	public boolean isThere(String obj){
		return listData.contains(obj);
	}
	
	/**
	 * Acts on the children rather than the panel: the list and Add follow val, while Edit and
	 * Delete turn on only when val is true and the list has rows.
	 */
	public void setEnabled(boolean val){
		list.setEnabled(val);
		btAdd.setEnabled(val);
		if (val && !listData.isEmpty()){
			btDelete.setEnabled(true);
			btEdit.setEnabled(true);			
		}
		else{
			btDelete.setEnabled(false);
			btEdit.setEnabled(false);
		}
	}
	
	public int getSelectedIndex(){
		return list.getSelectedIndex();
	}
	
	public int getItemCount(){
		return listData.getSize();
	}
	
	public void removeAll(){
		listData.removeAllElements();
	}
	
	public void select(int i){
		list.setSelectedIndex(i);
	}
	
	/**
	 * Reads from the model at the selected index, so a row must be selected.
	 */
	public String getSelectedItem(){
		return (String)listData.getElementAt(list.getSelectedIndex());
	}
	
	/**
	 * Fixed preferred size, also returned as the minimum, so layouts keep the panel at 270 by 225.
	 */
	public Dimension getPreferredSize() {
	      return new Dimension(270, 225);
	}
	
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void mouseDragged(MouseEvent e) {
		
	}
	
	public void mouseMoved(MouseEvent e) {
		if (btDelete.isEnabled()) btDelete.setBackground(Color.red);
	}
	
	private class MyMouseAdapter extends MouseAdapter{
		/**
		 * Background saved on an enabled entry and restored on exit; it starts light gray for an
		 * exit with no such entry before it.
		 */
		Color c = Color.lightGray;
		
		public void mouseEntered(MouseEvent e){
			if (btDelete.isEnabled()){
				c = btDelete.getBackground();
				btDelete.setBackground(Color.red);
			}
		}
		public void mouseExited(MouseEvent e){
			btDelete.setBackground(c);
		}
	
	}
      
    /**
     *  Test the Class MyList
     *
     *@param  args  The command line arguments
     */
    public static void main(String args[]) {
        // Test harness: fills eight rows, each add leaving the newest row selected.
        JFrame frame = new JFrame("MyList Test");
        frame.addWindowListener(new BasicWindowMonitor());

        MyList m = new MyList("Title", "Item Name");

        String[] list = {"One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight"};
        for (int i=0; i<list.length; i++) m.add(list[i]);
        m.setEnabled(true);
        frame.setContentPane(m);
        frame.setSize(250,220);
        frame.setVisible(true);
    }
}
