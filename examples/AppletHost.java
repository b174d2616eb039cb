// Stands in for the applet's host: no browser plug-in or applet viewer runs on Java 17, so this
// puts a CSEApplet in a 900x600 frame and calls init() and start() as a host would, and no more.
// Run it after the build with: java -cp target/classes examples/AppletHost.java

import cs767.CSEApplet;

import javax.swing.JFrame;

public class AppletHost {

	public static void main(String[] args) {
		CSEApplet applet = new CSEApplet();

		JFrame frame = new JFrame("CSEApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.add(applet);

		applet.init();
		applet.start();

		frame.pack();
		frame.setVisible(true);
	}
}
