/*
 * Paints one solid color, usable both as a component filling its whole area and as a fixed 250 by
 * 250 icon.
 */
package cs767.gui;

import cs767.ColorSequenceEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;

public class ColorBox extends JComponent implements Icon {

	ColorSequenceEditor _editor;
	BufferedImage _img;
	double[] _rgb;
	Color _color;

	public ColorBox(ColorSequenceEditor editor, Color borderColor) {
		_editor = editor;
		if(borderColor != null)
			this.setBorder(BorderFactory.createLineBorder(borderColor,1));
		clear();
	}

	/**
	 * The given array is gamma corrected and scaled in place, so 0.5 becomes 0.5^0.7 × 255 ≈
	 * 156.97, truncated to 156. Inputs must lie in [0,1]; above 1 the channel exceeds 255 and the
	 * Color constructor throws.
	 */
	public void setColor(double[] rgb) {
		_rgb =  ColorSequenceEditor.monitorRGB(rgb);
		_color = new Color((int)_rgb[0],(int)_rgb[1],(int)_rgb[2]);
		this.repaint();
	}

	/**
	 * Resets to a mid grey, each channel 156 after correction.
	 */
	public void clear() {
		setColor(new double[]{0.5,0.5,0.5});
	}

	@Override
	public void paintComponent(Graphics g) {

		int width = this.getWidth();
		int height = this.getHeight();

		g.setColor(_color);
		g.fillRect(0, 0, width, height);
	}

	@Override
	public int getIconHeight() { return 250; }

	@Override
	public int getIconWidth() { return 250; }

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(_color);
		g.fillRect(0,0,getIconWidth(), getIconHeight());
	}
}
