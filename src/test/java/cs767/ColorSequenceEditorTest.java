/*
 * Builds the editor as CSEMain does but shows no window, then calls UVSlice's mouse handlers and
 * the editor's key handling directly and checks points, painted pixels, table rows and saved
 * files. Slices live in UVSlice's static arrays, so all editors and tests share them: 50 and 60
 * are computed once up front, one test clears and recomputes slice 20, and the gamma test waits
 * for all 100 slices again before and after setting the gamma back to 0.7.
 */
package cs767;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cs767.gui.CalcRasterProgress;
import cs767.gui.ColorSequenceDisplay;
import cs767.gui.LUVPoint;
import cs767.gui.PointManager;
import cs767.gui.UVSlice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the editor as CSEMain builds it, without a window.
 */
public class ColorSequenceEditorTest {

	// in the gamut at L* 50 and 60
	static final LUVPoint GREYISH = point(50, 20, 10);
	/**
	 * Differs from GREYISH in u* and v*, so pressing at both gives two points on separate pixels.
	 */
	static final LUVPoint BLUEISH = point(50, -20, -40);

	@BeforeClass
	public static void computeSlices() {
		// Run on the test thread, not in the background, so the flags for L* 50 and 60 are set
		// before any editor is built.
		new UVSlice.CalcRaster(50, 50).run();
		new UVSlice.CalcRaster(60, 60).run();
	}

	static LUVPoint point(double l, double u, double v) {
		LUVPoint p = new LUVPoint();
		p.L = l;
		p.U = u;
		p.V = v;
		return p;
	}

	/**
	 * setLValue runs updateSlice, so with an already computed slice the progress stays hidden.
	 */
	static ColorSequenceEditor editor(int l) {
		ColorSequenceEditor e = new ColorSequenceEditor(new Dimension(900, 600));
		e.getUVSlice().setLValue(l);
		return e;
	}

	/**
	 * The source must be the slice itself, or mousePressed ignores the event.
	 */
	static void press(UVSlice slice, Point at) {
		slice.mousePressed(new MouseEvent(slice, MouseEvent.MOUSE_PRESSED, 0, 0, at.x, at.y, 1, false));
	}

	/**
	 * The component is sized by hand because no window lays it out; an INT_RGB image lets getRGB
	 * return the packed colour.
	 */
	static BufferedImage paint(Component c, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		c.setSize(width, height);
		c.paint(img.getGraphics());
		return img;
	}

	/**
	 * Each channel may differ by up to 1.5, since a pixel's u* and v* lie on a 0.55-unit grid and
	 * colours are rounded to whole bytes.
	 */
	static void assertColor(double[] monitorRGB, int rgb) {
		Color c = new Color(rgb);
		assertArrayEquals(monitorRGB, new double[]{c.getRed(), c.getGreen(), c.getBlue()}, 1.5);
	}

	/**
	 * Depth first in component order; the container itself is not checked, and null means no
	 * match.
	 */
	static <T> T find(Container c, Class<T> type) {
		for(Component child : c.getComponents()) {
			if(type.isInstance(child))
				return type.cast(child);
			if(child instanceof Container) {
				T found = find((Container)child, type);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * getDeclaredMethod looks only at the target's own class; anything thrown inside arrives
	 * wrapped in InvocationTargetException.
	 */
	static void call(Object target, String method, File f) throws Exception {
		Method m = target.getClass().getDeclaredMethod(method, File.class);
		m.setAccessible(true);
		m.invoke(target, f);
	}

	/**
	 * One 120-second deadline for all slices together; the assertions fail on any slice still
	 * missing after it.
	 */
	static void awaitAllSlices() throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		for(int i=0; i<100; i++)
			while(!UVSlice.AVAILABLE_SLICES[i] && System.currentTimeMillis() < end)
				Thread.sleep(20);
		for(boolean available : UVSlice.AVAILABLE_SLICES)
			assertTrue(available);
	}

	@Test
	public void xyzToLuvInvertsLuvToXyzOnBothSidesOfL8() {
		// CIE L* is linear up to 8 and a cube root above it, so L* 5 and 60 test both branches.
		for(double[] luv : new double[][]{{5, 1, -2}, {60, 20, 10}})
			assertArrayEquals(luv, ColorSequenceEditor.xyzTOluv(ColorSequenceEditor.luvTOxyz(luv)), 1e-9);
	}

	@Test(expected = IllegalArgumentException.class)
	public void unitVectorBetweenEqualPointsIsAnError() {
		GREYISH.getUnitVec(point(50, 20, 10));
	}

	@Test
	public void sliceShowsGamutInItsColoursAndBackgroundElsewhere() {
		BufferedImage img = paint(editor(50).getUVSlice(), 500, 500);

		// GREYISH (u* 20, v* 10) maps to ((20+95)/0.55, (130-10)/0.55) = (209.09, 218.18), rounded
		// to (209, 218).
		Point at = UVSlice.LUVtoPoint(GREYISH);
		assertColor(ColorSequenceEditor.monitorRGB(GREYISH.getRGB()), img.getRGB(at.x, at.y));
		// Pixel (0,0) is u* -95, v* 130, which the test expects outside the gamut and so left
		// black.
		assertEquals(Color.BLACK.getRGB(), img.getRGB(0, 0));
	}

	@Test
	public void progressCoversSliceAndDisablesControlsUntilSliceIsReady() {
		ColorSequenceEditor e = editor(50);
		CalcRasterProgress progress = find(e.getUVSlice(), CalcRasterProgress.class);
		JSlider slider = find(e.getConfigPanel(), JSlider.class);

		// Index 19 is L* 20.
		UVSlice.AVAILABLE_SLICES[19] = false;
		e.getConfigPanel().setLvalue(20);
		assertTrue(progress.isVisible());
		assertFalse(slider.isEnabled());

		// The slice's timer only starts once it is on screen, so setLValue is called again to run
		// updateSlice.
		new UVSlice.CalcRaster(20, 20).run();
		e.getUVSlice().setLValue(20);
		assertFalse(progress.isVisible());
		assertTrue(slider.isEnabled());
	}

	@Test
	public void clickAddsPointInGamutOnlyAndListIsOrderedByL() {
		ColorSequenceEditor e = editor(60);
		PointManager pm = e.getPointManager();
		Point at = UVSlice.LUVtoPoint(GREYISH);

		press(e.getUVSlice(), at);
		LUVPoint p = pm.getPointAt(0);
		// Pixel (209, 218) at L* 60 gives u* -95+209*0.55 = 19.95 and v* 130-218*0.55 = 10.1,
		// within 0.3 of the target.
		assertArrayEquals(new double[]{60, 20, 10}, new double[]{p.L, p.U, p.V}, 0.3);
		assertEquals(at, UVSlice.LUVtoPoint(p));
		assertEquals(new Point(at.x - 10, at.y - 10), p.getLocation());

		// Pixel (0,0) is outside the gamut, so the press adds nothing.
		press(e.getUVSlice(), new Point(0, 0));
		assertEquals(1, pm.getNumPoints());

		e.getConfigPanel().setLvalue(50);
		press(e.getUVSlice(), at);
		// The point added at L* 50 comes first although it was added last.
		assertEquals(50, ((LUVPoint)e.getConfigPanel().getPointList().getModel().getElementAt(0)).L, 0);
	}

	@Test
	public void dragMovesPointWithinGamut() {
		ColorSequenceEditor e = editor(50);
		Point at = UVSlice.LUVtoPoint(GREYISH);
		press(e.getUVSlice(), at);
		LUVPoint p = e.getPointManager().getPointAt(0);

		// event coordinates are the point's own; it sits at (at.x-10, at.y-10)
		e.getUVSlice().mouseDragged(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 30, 0, false));
		// (30,30) in the point's own coordinates is (at.x+20, at.y+20) in the slice, and the
		// point's top-left follows 10 pixels up and left of that centre.
		assertEquals(new Point(at.x + 20, at.y + 20), UVSlice.LUVtoPoint(p));
		assertEquals(new Point(at.x + 10, at.y + 10), p.getLocation());
		assertEquals(50, p.L, 0);

		// This lands on slice pixel (-20,-20), u* -106 and v* 141, which is rejected, so the point
		// stays where it was.
		e.getUVSlice().mouseDragged(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, 0, -at.x - 10, -at.y - 10, 0, false));
		assertEquals(new Point(at.x + 20, at.y + 20), UVSlice.LUVtoPoint(p));
	}

	@Test
	public void ctrlHoverPreviewsColourInGamutUntilCtrlIsReleased() {
		ColorSequenceEditor e = editor(50);
		UVSlice slice = e.getUVSlice();
		// Runs before any press, so the first LUVPoint found is the hover disc.
		LUVPoint hover = find(slice, LUVPoint.class);
		Point at = UVSlice.LUVtoPoint(GREYISH);

		// mouseMoved reads the Control state from the editor, not from the mouse event's
		// modifiers.
		e.postProcessKeyEvent(new KeyEvent(slice, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
		slice.mouseMoved(new MouseEvent(slice, MouseEvent.MOUSE_MOVED, 0, InputEvent.CTRL_DOWN_MASK, at.x, at.y, 0, false));
		assertTrue(hover.isVisible());
		assertEquals(at, UVSlice.LUVtoPoint(hover));

		slice.mouseMoved(new MouseEvent(slice, MouseEvent.MOUSE_MOVED, 0, InputEvent.CTRL_DOWN_MASK, 0, 0, 0, false));
		assertFalse(hover.isVisible());

		slice.mouseMoved(new MouseEvent(slice, MouseEvent.MOUSE_MOVED, 0, InputEvent.CTRL_DOWN_MASK, at.x, at.y, 0, false));
		e.postProcessKeyEvent(new KeyEvent(slice, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
		// mouseMoved returns early once Control is up, so hiding the disc here depends on the
		// editor's key handling.
		assertFalse(hover.isVisible());
	}

	@Test
	public void stripShowsSteppedAndSmoothSequence() {
		ColorSequenceEditor e = editor(50);
		press(e.getUVSlice(), UVSlice.LUVtoPoint(GREYISH));
		press(e.getUVSlice(), UVSlice.LUVtoPoint(BLUEISH));
		double[] first = e.getPointManager().getPointAt(0).getRGB();
		double[] second = e.getPointManager().getPointAt(1).getRGB();
		ColorSequenceDisplay strip = e.getColorSequenceDisplay();

		BufferedImage img = paint(strip, 500, 100);
		// In stepped mode the left half shows the first point and the right half the second;
		// clones keep first and second as they were for the midpoint below.
		assertColor(ColorSequenceEditor.monitorRGB(first.clone()), img.getRGB(100, 50));
		assertColor(ColorSequenceEditor.monitorRGB(second.clone()), img.getRGB(400, 50));

		strip.setSequenceDisplayMode(ColorSequenceDisplay.Mode.SMOOTH);
		img = paint(strip, 500, 100);
		double[] middle = new double[3];
		for(int i=0; i<3; i++)
			middle[i] = (first[i] + second[i]) / 2;
		// The smooth strip's centre is expected halfway between the two points in RGB.
		assertColor(ColorSequenceEditor.monitorRGB(middle), img.getRGB(250, 50));
	}

	@Test
	public void valueMappingTableFollowsPointsAndValuesAreSavedAndLoaded() throws Exception {
		ColorSequenceEditor e = editor(50);
		PointManager pm = e.getPointManager();
		JTable table = find(e._valueMappingPanel, JTable.class);

		press(e.getUVSlice(), UVSlice.LUVtoPoint(BLUEISH));
		press(e.getUVSlice(), UVSlice.LUVtoPoint(GREYISH));
		assertEquals(2, table.getRowCount());
		// The table follows at once because the PointManager updates the model it registered.
		pm.removePoint(pm.getPointAt(0));
		assertEquals(1, table.getRowCount());

		// Column 2 is the only editable one.
		table.setValueAt(2.5, 0, 2);
		LUVPoint p = pm.getPointAt(0);
		assertEquals(2.5, p.value, 0);

		File f = File.createTempFile("sequence", ".csv");
		f.deleteOnExit();
		ColorSequenceEditor loaded = editor(50);
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			call(e.getConfigPanel(), "outputSequence", f);
			// The German locale writes decimal commas, so this checks the comma-separated file
			// still holds "2.5000" as its seventh field.
			assertEquals("2.5000", Files.readAllLines(f.toPath()).get(0).split(",")[6]);
			call(loaded.getConfigPanel(), "inputSequence", f);
		} finally {
			Locale.setDefault(locale);
		}
		LUVPoint q = loaded.getPointManager().getPointAt(0);
		assertEquals(1, find(loaded._valueMappingPanel, JTable.class).getRowCount());
		assertArrayEquals(new double[]{p.L, p.U, p.V, 2.5}, new double[]{q.L, q.U, q.V, q.value}, 1e-4);
		assertEquals(p.getUVLocation(), q.getUVLocation());

		// a file that can't be written is reported in a dialog, which can't open here
		try {
			// Writing to a folder fails, and the dialog that reports it throws HeadlessException
			// without a display.
			call(e.getConfigPanel(), "outputSequence", f.getParentFile());
			fail("save to a folder reported nothing");
		} catch(InvocationTargetException x) {
			assertTrue(x.getCause() instanceof HeadlessException);
		}
	}

	@Test
	public void gammaEditRedrawsAllSlicesWithNewGamma() throws Exception {
		ColorSequenceEditor e = editor(50);
		JFormattedTextField gamma = find(e.getConfigPanel(), JFormattedTextField.class);
		try {
			gamma.setValue(1.0);
			awaitAllSlices();
			double[] rgb = GREYISH.getRGB();
			Point at = UVSlice.LUVtoPoint(GREYISH);
			// With gamma 1 the expected byte is the plain RGB value times 255.
			assertColor(new double[]{rgb[0]*255, rgb[1]*255, rgb[2]*255}, paint(e.getUVSlice(), 500, 500).getRGB(at.x, at.y));
		} finally {
			gamma.setValue(0.7);
			// Waits so later tests see the slices redrawn at gamma 0.7.
			awaitAllSlices();
		}
	}
}
