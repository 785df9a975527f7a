import Acme.JPM.Encoders.GifEncoder;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import lqnModel.Task;

/**
 * Frame showing the model diagram in a scrollable DrawArea, with menus to add, edit, move, save
 * and print. Closing hides it and drops the DrawArea, and openWindow builds a new one.
 */
public class ViewWindow extends JFrame implements ActionListener {

	DrawArea draw;
	JScrollPane drawScrollPane;
	MainWindow parent;
	private JTextField statusBar;
	JMenu selectionMenu, layerMenu;
	JMenuItem addTaskMenu, addEntryMenu, moveTaskMenu, addCallMenu, addActivityMenu;

	public Properties	printprefs	= new Properties();
	private PageFormat	pageFormat;

	ViewWindow(JFrame mother) {


		super();
		// The cast throws ClassCastException unless mother is a MainWindow.
		parent = (MainWindow) mother;
		setTitle("LQN Viewer");

		setJMenuBar(createMenu());  // menu bar

	    // Main window
        getContentPane().setLayout(new BorderLayout(15,15));	// hgap, vgap

		// Draw area
		draw = new DrawArea(parent, this);
		drawScrollPane = new JScrollPane(draw);
		drawScrollPane.setBackground(draw.getBackground());
		drawScrollPane.setOpaque(true);
		JScrollBar vertical = drawScrollPane.getVerticalScrollBar();
		// An arrow click scrolls by the diagram's gap between layers, or between boxes across.
		vertical.setUnitIncrement(DrawArea.V_INTERVAL);

		JScrollBar horizontal = drawScrollPane.getHorizontalScrollBar();
		horizontal.setUnitIncrement(DrawArea.H_INTERVAL);

		// Status bar
		statusBar = new JTextField();
		statusBar.setEditable(false);

		JPanel statusPane = new JPanel();
		statusPane.setLayout(new GridLayout(1,1,1,1));	// 1 rows, 1 columns, 1 hgap, 1 vgap
		statusPane.add(statusBar);	// status bar

		getContentPane().add(drawScrollPane, BorderLayout.CENTER);
		getContentPane().add(statusPane, BorderLayout.SOUTH);
		// Routes window events to processEvent so that closing goes through closeWindow.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		this.setSize(550, 550);
		this.setVisible(true);

	}

	public void setStatusText(String text) {
		statusBar.setText(text);
	}

    protected void processEvent(AWTEvent e) {

        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
        	closeWindow();
        }

        super.processEvent(e);
    }

    public void actionPerformed(ActionEvent e) {
    	// Commands are matched by the action command strings set in createMenu, so renaming one
    	// means changing both places.
    	if (e.getSource() instanceof JMenuItem) {

	    		if ("Insert above".equals(e.getActionCommand())) {
	    			draw.insertLayer(true);
	    		}
	    		if ("Insert below".equals(e.getActionCommand())) {
	    			draw.insertLayer(false);
	    		}
	    		if ("Call".equals(e.getActionCommand())) {
    				//Change the pointer shape until the target entry is chosen
	    			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
	    			// Starts a mode that the next click on a target entry in DrawArea completes.
	    			// The cast requires the current selection to be a GraphicalEntry.
	    			draw.addingCall = true;
	    			statusBar.setText("Click on the target entry");
	    			draw.entrySource = (GraphicalEntry) draw.selected;
	    		}
	    		if ("Task".equals(e.getActionCommand())) {
    				//Change the pointer shape and restore the previous one
	    			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	    			Task t = new Task();
		        	// Default name from the task count, e.g. 3 tasks gives "T4".
		        	t.setName("T" + (parent.m.getNumberTask() + 1));

		        	// The task dialog is built once and reused through open on later calls.
		        	if (parent.taskDialog == null)
			    		parent.taskDialog = new TaskDialog(parent, true, t, parent.m);
			    	else
			    		parent.taskDialog.open(parent.m, t, true);

	    			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			    	draw.addTask();
	    		}
	    		if ("Entry".equals(e.getActionCommand())) {
	    			//Change the pointer shape and restore the previous one
	    			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    			draw.addEntry();
	    			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    		}
	    		if ("Activity".equals(e.getActionCommand())) {
	    			//Change the pointer shape and restore the previous one
	    			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    			draw.addActivity();
	    			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    		}
	    		if ("Edit".equals(e.getActionCommand())) {
	    			draw.editSelected();
	    		}
	    		if ("Delete".equals(e.getActionCommand())) {
	    			// A BadIndexException is shown in an error dialog instead of propagating out
	    			// of the listener.
	    			try {
	    				draw.deleteSelected();
					} catch (BadIndexException e1) {
						//Error window
			        	new InfoDialog(this, "ERROR", e1.toString());
					}
	    		}
	    		if ("Move".equals(e.getActionCommand())) {
    				//Change the pointer shape until the target layer is chosen
	    			this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
	    			//movingTask tells whether the move function is activated
	    			draw.movingTask = true;
	    			statusBar.setText("Click on the layer box where you want to move the task");
	    		}
    	}

    }

    /**
     * Plain items dispatch through actionPerformed by action command. File and View items carry
     * their own Action subclasses.
     */
    JMenuBar createMenu() {

    	JMenu m;
    	JMenuItem item = null;

        JMenuBar mb = new JMenuBar();

		// File menu
        m = new JMenu("File");
		m.add(new ViewSaveAsGraphicAction(this))
		.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.CTRL_MASK));
		m.addSeparator();
		m.add(new ViewPageSetUpAction(this))
		.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				InputEvent.CTRL_MASK));
		m.add(new ViewPrintAction(this))
		.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
				InputEvent.CTRL_MASK));
		m.add(new ViewPrintOnOnePageAction(this))
		.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,
				InputEvent.CTRL_MASK));
		m.addSeparator();
		m.add(new ViewCloseAction(this))
		.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				InputEvent.CTRL_MASK));

		mb.add(m);

		// New menu
		m = new JMenu("New");

		layerMenu = new JMenu("Layer");

        item = new JMenuItem("Insert above");
        item.addActionListener(this);
        item.setActionCommand("Insert above");
        layerMenu.add(item);

        item = new JMenuItem("Insert below");
        item.addActionListener(this);
        item.setActionCommand("Insert below");
        layerMenu.add(item);
        m.add(layerMenu);

        addTaskMenu = new JMenuItem("Task");
        addTaskMenu.addActionListener(this);
        addTaskMenu.setActionCommand("Task");
        m.add(addTaskMenu);

        addEntryMenu = new JMenuItem("Entry");
        addEntryMenu.addActionListener(this);
        addEntryMenu.setActionCommand("Entry");
        m.add(addEntryMenu);
        addActivityMenu = new JMenuItem("Activity");
        addActivityMenu.addActionListener(this);
        addActivityMenu.setActionCommand("Activity");
        m.add(addActivityMenu);

        addCallMenu = new JMenuItem("Call");
        addCallMenu.addActionListener(this);
        addCallMenu.setActionCommand("Call");
        m.add(addCallMenu);

		mb.add(m);

		// Object menu
        selectionMenu = new JMenu("Object");
        item = new JMenuItem("Edit");
        item.addActionListener(this);
        item.setActionCommand("Edit");
        selectionMenu.add(item);
        item = new JMenuItem("Delete");
        item.addActionListener(this);
        item.setActionCommand("Delete");
        selectionMenu.add(item);

        moveTaskMenu = new JMenuItem("Move");
        moveTaskMenu.addActionListener(this);
        moveTaskMenu.setActionCommand("Move");
        selectionMenu.add(moveTaskMenu);

        mb.add(selectionMenu);

        // View menu
        m = new JMenu("View");
		m.add(new ViewFitToWindowAction(this))
		.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				InputEvent.CTRL_MASK)); // Zoom to fit

		m.add(new ViewNormalSizeAction(this))
		.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				InputEvent.CTRL_MASK)); // Normal size

		mb.add(m);

		// Initial settings
		selectionMenu.setEnabled(false);	// Object menu disabled
		addEntryMenu.setEnabled(false);		// Entry submenu disabled
		addActivityMenu.setEnabled(false);	// Activity submenu disabled
		addCallMenu.setEnabled(false);		// Call submenu disabled
		layerMenu.setEnabled(false);		// Layer submenu disabled
		if (parent.m.getNumberProcessor() == 0) { // No processor: Task submenu disabled
			addTaskMenu.setEnabled(false);
		}



	    return mb;
	}

    /**
     * The frame is kept for reuse. Only the DrawArea is dropped, and openWindow creates a new one.
     */
    void closeWindow() {

		this.setVisible(false);
		// Clean the JScrollPane of the view and remove DrawArea
		drawScrollPane.setViewportView(new JPanel());
		draw = null;
		System.gc();
    	parent.viewOn = false;
		parent.viewMenu.setEnabled(true); // Enable view menu
	    // A window closed while minimised comes back in normal state when reopened.
	    this.setState(Frame.NORMAL);
    }

	/**
	 * Builds a new DrawArea because closeWindow released the previous one.
	 */
	void openWindow() {

		draw = new DrawArea(parent, this);
		drawScrollPane.setViewportView(draw);
		// The new DrawArea has nothing selected, so the menus start as createMenu leaves them.
		setJMenuBar(createMenu());

		parent.viewOn = true;
		parent.viewMenu.setEnabled(false); // Disable view menu
	    this.setSize(550, 550);
  		this.setVisible(true);

	}

	/**
	 * If user hits "Cancel" then no exception is thrown and nothing printed.
	 */
	void printPanel() {
		PrinterJob printJob = PrinterJob.getPrinterJob();

		// pageFormat is shared with Page Setup. The printer default is used until the user picks
		// one.
		if (pageFormat == null) {
			pageFormat = printJob.defaultPage();
		}

		// One Book section paints every page with the DrawArea, using the page count paginate
		// reports for the current scale.
		int pages = draw.paginate(pageFormat);
		Book book = new Book();
		book.append(draw, pageFormat, pages);
		printJob.setPageable(book);
		// printDialog returns false on cancel, so nothing is printed.
		if (printJob.printDialog()) {
			try {
				printJob.print();
			} catch (PrinterException ex) {
				//Error window
	        	new InfoDialog(this, "ERROR", ex.toString());
			}
		}
	}

	/********** FILE MENU COMMANDS *************/

    static class ViewSaveAsGraphicAction extends AbstractAction {
    	private final ViewWindow view;

    	public ViewSaveAsGraphicAction(ViewWindow view) {
    		super("Save as GIF...");
    		this.view = view;
    	}

    	public void actionPerformed(ActionEvent ev) {
            String filename = new String();		// used for dialog result
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
            fileChooser.setMultiSelectionEnabled(false);

            int returnVal = fileChooser.showSaveDialog(view.draw);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File chosenFile = fileChooser.getSelectedFile();
                if ( chosenFile != null ) {		// null if filename is not valid
                	filename = chosenFile.getPath();	// get the path
                } else {			// cancelled or destroyed
            		return;
            	}
            } else {			// cancelled or destroyed
        		return;
        	}

			// render the diagram into an off-screen image
			Dimension d = view.draw.getNormalSize();

        	// The image has the unscaled diagram size. createImage returns null if the component
        	// is not displayable.
        	Image image = view.draw.createImage(d.width, d.height);
        	Graphics g = image.getGraphics();
        	float oldscale = view.draw.getScale();
        	// Renders at 100% and without the selection so that the GIF does not depend on zoom or
        	// selection. Both are restored right after painting, and the screen is drawn again so
        	// that clicks find the objects where the screen shows them.
        	view.draw.setScale(1);	// Make sure 100% for full size in outfile, but first store current scale
        	view.draw.drawOnScreen = false;	// Don't draw selection
        	view.draw.paintComponent(g);
        	view.draw.drawOnScreen = true;
        	view.draw.setScale(oldscale);	// restore old scale
        	view.draw.repaint();
        	FileOutputStream out = null;
        	try {
				out = new FileOutputStream(filename);
        		try {
					GifEncoder encoder = new GifEncoder(image, out);
					encoder.encode();
				} catch (IOException ex) {
					//Error window
		        	new InfoDialog(null, "ERROR", ex.toString());
				} finally {
					out.close();
				}
			} catch (IOException ex1) {
				//Error window
	        	new InfoDialog(null, "ERROR", ex1.toString());
			}
            // get rid of temp graphics object
            g.dispose();
            g = null;

        }
    }

    static class ViewPageSetUpAction extends AbstractAction {
    	private final ViewWindow view;

	    public ViewPageSetUpAction(ViewWindow view) {
		super("Page Setup...");
		this.view = view;
	}

	    public void actionPerformed(ActionEvent e) {
		PrinterJob printJob = PrinterJob.getPrinterJob();

		if (view.pageFormat == null) {
		    view.pageFormat = printJob.defaultPage();
		}
		// pageDialog returns the format it was given if the user cancels, so the earlier choice
		// survives.
		view.pageFormat = printJob.pageDialog(view.pageFormat);
	    }
	}

    static class ViewPrintAction extends AbstractAction {
    	private final ViewWindow view;

	    public ViewPrintAction(ViewWindow view) {
		super("Print...");
		this.view = view;
	    }

	    public void actionPerformed(ActionEvent e) {
			view.printPanel();
	    }
	}

    static class ViewPrintOnOnePageAction extends AbstractAction {
    	private final ViewWindow view;

	    public ViewPrintOnOnePageAction(ViewWindow view) {
			super("Print on Single Page...");
			this.view = view;
	    }

	    public void actionPerformed(ActionEvent e) {
			// First cache current canvas size.
			Dimension csize = view.draw.getNormalSize();
			// An empty diagram returns here, before the zoom divisions below divide by zero.
			if (csize.width <= 0 || csize.height <= 0) { // nothing to print
		   		return;
			}

			float newZoom = 1.0f;

			if (view.pageFormat == null) {
		   	 	view.pageFormat = PrinterJob.getPrinterJob().defaultPage();
			}

			// If too big for the page, scale to fit it
			float xzoom = (float) view.pageFormat.getImageableWidth() / csize.width;
			float yzoom = (float) view.pageFormat.getImageableHeight() / csize.height;
			if (xzoom < 1 || yzoom < 1) {
		    	newZoom = ((xzoom < yzoom) ? xzoom : yzoom);
			}
			float oldZoom = view.draw.getScale();
			// The zoom is changed only for printing. printPanel paginates at this scale, then the
			// on-screen zoom is restored.
			view.draw.setScale(newZoom);
			view.printPanel();
			view.draw.setScale(oldZoom);

    	}
	}

    static class ViewCloseAction extends AbstractAction {
    	private final ViewWindow view;

	    public ViewCloseAction(ViewWindow view) {
		super("Close");
		this.view = view;
	    }

	    public void actionPerformed(ActionEvent e) {
	    	view.closeWindow();
	    }
	}

	/********** VIEW MENU COMMANDS *************/

	static class ViewFitToWindowAction extends AbstractAction {
    	private final ViewWindow view;

	    public ViewFitToWindowAction(ViewWindow view) {
		super("Zoom to Fit");
		this.view = view;
	    }

	    public void actionPerformed(ActionEvent e) {
		// Fits to the visible viewport extent, not the whole frame.
		view.draw.scaleToFit(view.drawScrollPane.getViewport().getExtentSize());
	    }
	}

	static class ViewNormalSizeAction extends AbstractAction {
    	private final ViewWindow view;

	    public ViewNormalSizeAction(ViewWindow view) {
		super("Zoom 100%");
		this.view = view;
	    }

	    public void actionPerformed(ActionEvent e) {
		view.draw.scaleToOriginal();
	    }
	}

}
