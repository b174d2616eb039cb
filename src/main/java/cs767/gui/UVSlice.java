package cs767.gui;

import cs767.ColorSequenceEditor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows the 500x500 u*v* slice of the LUV space at the current L*. The slices are computed in the
 * background by CalcRaster. Until the current one is ready a CalcRasterProgress covers it and the
 * ConfigPanel controls are disabled. There is no layout manager: the progress, the PointManager
 * (lines and dots), the hover disc and the LUVPoints are placed over the slice by hand.
 */
public class UVSlice extends JPanel implements MouseListener, MouseMotionListener {

	/** One flag per L* (index L-1), set once CalcRaster has computed that slice. */
	public static boolean[] AVAILABLE_SLICES = new boolean[100];
	static BufferedImage[] SLICES = new BufferedImage[100];

	// One fixed scale for every slice: the in-gamut u* (about -91..175) and v* (about -130..114)
	// of all L* fit in the 500x500 pixels. u* grows to the right, v* upwards.
	static final int SIZE = 500;
	static final double U_LEFT = -95;
	static final double V_TOP = 130;
	static final double UNITS_PER_PIXEL = 0.55;

	ColorSequenceEditor _editor;
	CalcRasterProgress _progress;
	LUVPoint _hover;
	Timer _timer;
	int _lValue;

	public UVSlice(ColorSequenceEditor editor) {

		_editor = editor;
		// the L slider starts at 1
		_lValue = 1;
		this.setLayout(null);

		Dimension size = new Dimension(SIZE, SIZE);
		this.setPreferredSize(size);
		this.setMinimumSize(size);
		this.setMaximumSize(size);

		// children added first are drawn on top, so the progress covers everything
		_progress = new CalcRasterProgress();
		_progress.setBounds(0, 0, SIZE, SIZE);
		_progress.setVisible(false);
		this.add(_progress);

		PointManager pm = _editor.getPointManager();
		pm.setBounds(0, 0, SIZE, SIZE);
		this.add(pm);

		_hover = new LUVPoint();
		_hover.setSize(25, 25);
		_hover.setVisible(false);
		this.add(_hover);

		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		// watches the background calculation; started once the slice is on screen, when the
		// ConfigPanel exists
		_timer = new Timer(100, e -> updateSlice());
	}

	@Override
	public void addNotify() {
		super.addNotify();
		_timer.start();
	}

	@Override
	public void removeNotify() {
		_timer.stop();
		super.removeNotify();
	}

	/**
	 * Pixel (x,y) of the slice at L* = l as L*u*v*.
	 */
	static double[] pixelToLUV(double l, int x, int y) {
		return new double[]{l, U_LEFT + x*UNITS_PER_PIXEL, V_TOP - y*UNITS_PER_PIXEL};
	}

	public static Point LUVtoPoint(LUVPoint p) {
		return new Point((int)Math.round((p.U - U_LEFT)/UNITS_PER_PIXEL), (int)Math.round((V_TOP - p.V)/UNITS_PER_PIXEL));
	}

	static boolean inGamut(double[] luv) {
		return ColorSequenceEditor.isValidRGB(ColorSequenceEditor.luvTOrgb(luv));
	}

	/**
	 * Computes the slices from L* = from to L* = to, both included, and flags each one as
	 * available.
	 */
	public static class CalcRaster implements Runnable {

		int _from;
		int _to;

		public CalcRaster(int from, int to) {
			_from = from;
			_to = to;
		}

		@Override
		public void run() {
			for(int l=_from; l<=_to; l++) {
				// a new image is black, which stays as the background outside the gamut
				BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_3BYTE_BGR);
				WritableRaster wRaster = img.getRaster();

				for(int x=0; x<SIZE; x++) {
					for(int y=0; y<SIZE; y++) {
						double[] rgb = ColorSequenceEditor.luvTOrgb(pixelToLUV(l, x, y));
						if(ColorSequenceEditor.isValidRGB(rgb))
							wRaster.setPixel(x, y, ColorSequenceEditor.monitorRGB(rgb));
					}
				}
				SLICES[l-1] = img;
				AVAILABLE_SLICES[l-1] = true;
			}
		}
	}

	public void setLValue(int l) {
		_lValue = l;
		updateSlice();
		this.repaint();
	}

	/**
	 * Shows the progress and disables the controls while the current slice is not computed, and
	 * shows the slice and enables them again once it is.
	 */
	void updateSlice() {
		boolean ready = AVAILABLE_SLICES[_lValue-1];
		if(!ready) {
			int done = 0;
			for(boolean available : AVAILABLE_SLICES)
				if(available)
					done++;
			_progress.updateProgress(done);
		}
		if(ready == _progress.isVisible()) {
			_progress.setVisible(!ready);
			_editor.getConfigPanel().setEnabled(ready);
			this.repaint();
		}
	}

	public void clearHover() {
		_hover.setVisible(false);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(AVAILABLE_SLICES[_lValue-1])
			g.drawImage(SLICES[_lValue-1], 0, 0, null);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// a press on a point only starts dragging it, and nothing is added while the slice is not
		// shown
		if(e.getSource() != this || !AVAILABLE_SLICES[_lValue-1])
			return;

		double[] luv = pixelToLUV(_lValue, e.getX(), e.getY());
		if(!inGamut(luv))
			return;

		LUVPoint p = new LUVPoint();
		p.L = luv[0];
		p.U = luv[1];
		p.V = luv[2];
		p.setUVLocation(e.getPoint());

		PointManager pm = _editor.getPointManager();
		pm.clearSelected();
		pm.addPoint(p);
		_editor.getColorSequenceDisplay().repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if(!(e.getSource() instanceof LUVPoint))
			return;

		// the point's centre follows the mouse as long as it stays in the gamut at the point's L
		LUVPoint p = (LUVPoint)e.getSource();
		Point c = SwingUtilities.convertPoint(p, e.getPoint(), this);
		double[] luv = pixelToLUV(p.L, c.x, c.y);
		if(!inGamut(luv))
			return;

		p.U = luv[1];
		p.V = luv[2];
		p.setUVLocation(c);
		p.setLocation(p.getUVLocation());

		_editor.getPointManager().updatePoints(_editor.getConfigPanel().isOrdered());
		_editor.getColorSequenceDisplay().repaint();
		this.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if(!_editor.ctrlPressed())
			return;

		// preview of the colour under the cursor at the current L
		Point c = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
		double[] luv = pixelToLUV(_lValue, c.x, c.y);
		_hover.L = luv[0];
		_hover.U = luv[1];
		_hover.V = luv[2];
		_hover.setUVLocation(c);
		_hover.setLocation(_hover.getUVLocation());
		_hover.setVisible(inGamut(luv));
	}

	@Override
	public void mouseClicked(MouseEvent e) { }

	@Override
	public void mouseEntered(MouseEvent e) { }

	@Override
	public void mouseExited(MouseEvent e) { }

	@Override
	public void mouseReleased(MouseEvent e) { }
}
