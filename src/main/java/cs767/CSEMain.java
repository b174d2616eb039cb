package cs767;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class CSEMain extends JFrame {

	private ColorSequenceEditor _cse;

	CSEMain() {

		//Generate the ColorSequenceEditor (main component)
		Dimension d = new Dimension(900,600);
		_cse = new ColorSequenceEditor(d);

		// set some JFrame specific settings/properties
		this.setTitle("CieLUV - Color Sequence Editor");
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setResizable(false);
		this.setMinimumSize(d);
		this.setPreferredSize(d);

		// add the ColorSequenceEditor to the JFrame
		add(_cse);
		this.pack();

		// show the GUI
		this.setVisible(true);
	}

	public void run() {
		_cse.recalculate();
	}

	public static void main(String[] args) { 
		//Set Java GUI to look and feel of running OS
		try {
			// If the system look and feel cannot be set, the default one stays in use and startup
			// continues.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) { }

		// create and run application
		CSEMain app = new CSEMain();
		// Starts the background slice calculation after the frame is already visible.
		app.run();
		// Applied only after run(), so the slice threads have already been started.
		app._cse.getConfigPanel().setLvalue(50);
	}
}
