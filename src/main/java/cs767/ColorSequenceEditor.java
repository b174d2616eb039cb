package cs767;

import cs767.gui.CalcRasterProgress;
import cs767.gui.ColorSequenceDisplay;
import cs767.gui.ConfigPanel;
import cs767.gui.PointManager;
import cs767.gui.UVSlice;
import cs767.gui.ValueMappingPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

/**
 * Panel holding the UV slice with the sequence strip on the left and the tabbed configuration on
 * the right. It also watches every key event to track the Ctrl state.
 */
public class ColorSequenceEditor extends JPanel implements KeyEventPostProcessor {

	/**
	 * Exponent applied by monitorRGB to channels in [0,1]. It is static and public, so a change
	 * affects every editor and every later conversion.
	 */
	public static double GAMMAVALUE = 0.7;

	ConfigPanel _configPanel;
	JPanel _mainPanel;
	JPanel _colorPanel;
	JPanel _leftPanel;
	CardLayout _leftSide;
	JTabbedPane _configTabPanel;
	ColorSequenceDisplay _colorSequenceDisplay;
	UVSlice _uvSlice;
	DefaultListModel _pointList;
	JMenuBar _menuBar;
	PointManager _pointManager;
	CalcRasterProgress _calcRasterProgress;
	ValueMappingPanel _valueMappingPanel;
	boolean _ctrlKeyPressed;

	ColorSequenceEditor(Dimension d) {

		// set own specific preferences/properties
		this.setDoubleBuffered(true);
		this.setPreferredSize(d);
		this.setMinimumSize(d);

		// Registering with the global focus manager lets the Ctrl state be seen whichever
		// component has the focus.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this);
		_ctrlKeyPressed = false;

		//make config panel card and tabbedPane object
		_configTabPanel = new JTabbedPane();


		// create ColorSequenceEditor's two MAIN COMPONENTS:
		// 1. PointManager -> keeps track of point in LUV-Values and updates the registered components
		// 2. UVSlice -> visualizes the L*-Value slice as the 2D projection of the LUV-Color space
		_pointManager = new PointManager(this);
		_leftSide = new CardLayout();
		_leftPanel = new JPanel(_leftSide);
		_leftPanel.setPreferredSize(new Dimension(500,600));
		_leftPanel.setMinimumSize(new Dimension(500,600));


		// Initialize ColorSequenceDisplay and UVSlice and register them at the PointManager
		_colorSequenceDisplay = new ColorSequenceDisplay(this);
		_uvSlice = new UVSlice(this);
		// Both views are registered before updatePoints at the end of the constructor, so the
		// first update reaches them.
		_pointManager.registerColorSequenceDisplay(_colorSequenceDisplay);
		_pointManager.registerUVSliceDisplay(_uvSlice);


		// Generate the ConfigPanel and ValueMappingPanel
		_configPanel = new ConfigPanel(this);
		_valueMappingPanel = new ValueMappingPanel(this);

		// Generate the TabbedPane to switch between these two panels
		_configTabPanel.addTab("Configuration", _configPanel);
		_configTabPanel.addTab("Value Mapping", _valueMappingPanel);
		_configTabPanel.setOpaque(true);

		// Add the UVSlice and the ColorSequenceDisplay to a panel
		_colorPanel = new JPanel(new BorderLayout());
		_colorPanel.add(_uvSlice, BorderLayout.CENTER);
		_colorPanel.add(_colorSequenceDisplay, BorderLayout.SOUTH);

		// Add the created views to the left panel (_leftPanel)
		_leftPanel.add(_colorPanel, "display");

		// Set layout for the Sequence Editor
		this.setLayout(new GridBagLayout());

		//border for easier visual separation
		Border border = BorderFactory.createLineBorder(Color.BLACK, 2);
		this.setBorder(border);

		//Add everything to the main JPanel(this)
		GridBagConstraints cs = new GridBagConstraints();
		cs.gridy = 1;
		cs.gridx = 1;
		cs.gridheight = 1;
		cs.gridwidth = 3;
		cs.weightx = 1.0;
		cs.weighty = 1.0;
		cs.fill = GridBagConstraints.NONE;
		this.add(_leftPanel,cs);

		// The same constraints object is reused, so gridy, gridheight and weighty carry over from
		// the left panel. A weightx of 100 against 1 gives almost all extra width to the tab
		// panel.
		cs.gridx = 4;
		cs.gridwidth = 2;
		cs.weightx = 100.0;
		cs.fill = GridBagConstraints.BOTH;
		cs.insets = new Insets(15,15,15,15);
		this.add(_configTabPanel,cs);

		//Reveal the display-cards
		_leftSide.show(_leftPanel, "display");

		//update the points so to reflect the created panels		
		_pointManager.updatePoints(false);
	}

	/**
	 * Clears all 100 availability flags, then splits L* 1..100 over four named threads of 25
	 * values each. It returns at once without waiting for them.
	 */
	public void recalculate() {
		for(int i=0; i<100; i++)
			UVSlice.AVAILABLE_SLICES[i] = false;

		//used to calculate all UV Models for the different L* values
		Thread t = null;

		t = new Thread(new UVSlice.CalcRaster(1,25));
		t.setName("1-25");
		t.start();

		t = new Thread(new UVSlice.CalcRaster(26,50));
		t.setName("26-50");
		t.start();

		t = new Thread(new UVSlice.CalcRaster(51,75));
		t.setName("51-75");
		t.start();

		t = new Thread(new UVSlice.CalcRaster(76,100));
		t.setName("76-100");
		t.start();
	}

	public ConfigPanel getConfigPanel() {
		return _configPanel;
	}

	public PointManager getPointManager() {
		return _pointManager;
	}

	public UVSlice getUVSlice() {
		return _uvSlice;
	}

	public ColorSequenceDisplay getColorSequenceDisplay() {
		return _colorSequenceDisplay;
	}


	/**
	 * The input is multiplied by the fixed matrix below. Neither side is normalized.
	 */
	public static double[] rgbTOxyz(double[] rgb) {
		// | (R/255)^g |   | 2.76888  1.75175  1.13016 |   | X |
		// | (G/255)^g | = | 1.00000  4.5907   0.0601  | * | Y |
		// | (B/255)^g |   | 0.0      0.05651  5.59427 |   | Z |
		//(neither matrix or sides have been normalized)
		double[][] rgbXYZ = { {2.76888, 1.75175, 1.13016},
				{ 1.0, 4.5907, 0.0601},
				{ 0.0, 0.05651, 5.59427}};

		return matrixMultip(rgbXYZ, rgb);
	}

	public static double[] xyzTOluv(double[] xyz) {
		double[] luv = new double[3];

		// If X+15Y+3Z is 0, as for black, both values become NaN or infinite.
		double uprime = (4 * xyz[0]) / (xyz[0] + 15*xyz[1] + 3*xyz[2]);
		double vprime = (9 * xyz[1]) / (xyz[0] + 15*xyz[1] + 3*xyz[2]);

		//reference White is [1; 0.2009; 0.4610] (Y normalized to 1, as in luvTOxyz)
		if(xyz[1] <= Math.pow((6/(double)29),3))
			luv[0] = Math.pow((29/(double)3),3) * xyz[1];
		else
			luv[0] = 116 * Math.cbrt(xyz[1]) - 16;
		double unprime = 0.2009;
		double vnprime = 0.461;

		luv[1] = 13 * luv[0] * (uprime - unprime);
		luv[2] = 13 * luv[0] * (vprime - vnprime);

		return luv;
	}

	public static double[] luvTOxyz(double[] luv) {
		double[] xyz = new double[3];

		// An L* of 0 divides by zero here. luvTOrgb checks for that case before calling this.
		double uprime = (luv[1] / (13 * luv[0])) + 0.2009;
		double vprime = (luv[2] / (13 * luv[0])) + 0.461;

		// Piecewise inverse of L*. Both branches meet at L*=8, where each gives about 0.00886. For
		// example, L*=50 gives (66/116)^3 ≈ 0.184 and L*=100 gives 1.0.
		if(luv[0] <= 8)
			xyz[1] = luv[0] * Math.pow((3/(double)29), 3);
		else
			xyz[1] = Math.pow(((luv[0]+16)/(double)116), 3);

		// <u`-4 v` - u` v` v`> X + 
		// <9 v`> Y + 
		// <5 v` - 3> Z = 0


		xyz[0] = (-9*xyz[1]*uprime)/((uprime-4)*vprime-uprime*vprime);

		xyz[2] = (9*xyz[1] - 15*vprime*xyz[1] - vprime*xyz[0])/(3*vprime);

		return xyz;
	}

	public static double[] luvTOrgb(double[] luv){
		// Avoids the division by zero in luvTOxyz and returns a fixed mid gray instead.
		if(luv[0] == 0)
			return new double[]{127.5,127.5,127.5};
		return xyzTOrgb(luvTOxyz(luv));
	}

	public static double[] xyzTOrgb(double[] xyz) {
		// | R |   |  3.063 -1.393 -0.467 |   | X |
		// | G | = | -0.969  1.876  0.042 | * | Y |
		// | B |   |  0.068 -0.229  1.069 |   | Z |
		double[][] xyzRGB = {{ 3.063, -1.393, -0.467},
				{-0.969, 1.876, 0.042},
				{ 0.068, -0.229, 1.069}};

		return matrixMultip(xyzRGB, xyz);
	}



	/**
	 * Assumes a 3x3 matrix and a vector of length 3. Only those entries are read. The result goes
	 * into a new array, so the inputs are not changed.
	 */
	static double[] matrixMultip(double[][] matrix, double[] vector) {

		int rows = 3;
		int cols = 3;
		double[] ret = new double[3];

		for(int i=0; i<rows; i++) {
			for(int j=0; j<cols; j++) {
				ret[i] = ret[i] + matrix[i][j]*vector[j];
			}
		}
		return ret;
	}

	static void printMatrix(double[][] matrix, double[] vector) {

		int size = 3;

		for(int i=0; i<size; i++) {
			for(int j=0; j<size; j++) {
				System.out.print(matrix[i][j]+" ");
			}
			System.out.println();
		}
		System.out.println();
		for(int i=0; i<size; i++) {
			System.out.println(vector[i]);
		}
	}

	/**
	 * Each channel must lie in [0,1], inclusive. NaN fails every comparison, so it counts as
	 * invalid.
	 */
	public static boolean isValidRGB(double[] rgb){
		if(rgb[0]>=0 && rgb[0]<=1)
			if(rgb[1]>=0 && rgb[1]<=1)
				if(rgb[2]>=0 && rgb[2]<=1)
					return true;
		return false;
	}

	/**
	 * Changes the passed array in place and returns that same array. For example, a channel of 0.5
	 * becomes 0.5^0.7 ≈ 0.616, then about 157.
	 */
	public static double[] monitorRGB( double[] rgb ) {

		//using gamma correction in order to generate colors that are displayed on most monitors
		rgb[0] = Math.pow(rgb[0], GAMMAVALUE);
		rgb[1] = Math.pow(rgb[1], GAMMAVALUE);
		rgb[2] = Math.pow(rgb[2], GAMMAVALUE);

		//normalizing to 8-bit-precision [0,255]
		rgb[0] = rgb[0] * 255;
		rgb[1] = rgb[1] * 255;
		rgb[2] = rgb[2] * 255;

		return rgb;
	}

	public boolean ctrlPressed() {
		return _ctrlKeyPressed;
	}

	@Override
	public boolean postProcessKeyEvent(KeyEvent e) {
		// Every key event resets the flag. When Ctrl is not held, any hover shown in the UV slice
		// is also cleared.
		if(e.isControlDown())
			_ctrlKeyPressed = true;
		else{
			_ctrlKeyPressed = false;
			_uvSlice.clearHover();
		}
		return false; //set to false if the event should be further processed in the usual manner.
	}
}
