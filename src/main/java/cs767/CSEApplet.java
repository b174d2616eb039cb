package cs767;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;

import javax.swing.JApplet;

public class CSEApplet extends JApplet {

	ColorSequenceEditor _cse;

	public CSEApplet() throws HeadlessException {
	}

	@Override
	public void start() {
		// The applet builds a fresh editor on every start call, using the same fixed 900x600 size
		// as the standalone frame.
		Dimension d = new Dimension(900,600);
		_cse = new ColorSequenceEditor(d);
		getContentPane().add(_cse);
		this.setSize(d);
		_cse.recalculate();
	}

	@Override
	public void stop() {
		// the next start builds a fresh editor, so this one lets go of the applet and the focus manager
		getContentPane().remove(_cse);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(_cse);
	}	
}
