/*
 * Shows a wait panel with a centered heading and a progress bar while UV slices are generated;
 * callers move the bar through updateProgress.
 */
package cs767.gui;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

public class CalcRasterProgress extends JPanel {

	JProgressBar _progressBar;

	public CalcRasterProgress() {
		// Top and bottom padding push the label and bar down inside the fixed 500 by 500 area.
		Border empty = BorderFactory.createEmptyBorder(200, 0, 100, 0);
		setBorder(empty);

		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.setPreferredSize(new Dimension(350,50));

		Dimension size = new Dimension(500,500);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);

		JLabel title = new JLabel("<html><h3>Please Wait... Generating UV Slices</h3></html>",JLabel.CENTER );
		_progressBar = new JProgressBar();

		panel.add(title);
		panel.add(_progressBar);

		this.add(panel);

		this.setVisible(true);
	}

	/**
	 * Uses the bar's default range of 0 to 100, so pass a percentage.
	 */
	public void updateProgress(int value) {
		_progressBar.setValue(value);	
	}
}
