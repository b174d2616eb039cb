package cs767.gui;

import cs767.ColorSequenceEditor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Draws a 500x100 strip. The top 10 rows form a marker band and the rows below hold the colors.
 * The raster is rebuilt on every paint, and a click selects the matching list entry.
 */
public class ColorSequenceDisplay extends JPanel implements MouseListener {

	public static enum Mode {STEPPED, SMOOTH};

	ColorSequenceEditor _editor;
	BufferedImage _img;
	Mode _displayMode;
	double[] _emptyColor;
	double[] _markColor;

	public ColorSequenceDisplay(ColorSequenceEditor editor) {

		_editor = editor;
		_displayMode = Mode.STEPPED;
		// Black and white map to 0 and 255 per channel, the values used for the marker band.
		_emptyColor = ColorSequenceEditor.monitorRGB(new double[]{0,0,0});
		_markColor = ColorSequenceEditor.monitorRGB(new double[]{1,1,1});
		this.addMouseListener(this);

		// set own specific preferences/properties
		Dimension size = new Dimension(500, 100);
		this.setPreferredSize(size);
		this.setMinimumSize(size);
		this.setMaximumSize(size);
	}

	public void setSequenceDisplayMode(Mode m) { 
		_displayMode = m; 
	}

	private void updateSmoothRaster() {

		// fetch required data from PointManager
		double[] lastUsedRGB = null;
		// An empty list still yields a length-1 array holding null. numPoints is then 1, so the
		// early return below applies before any null is read.
		LUVPoint[] objs = _editor.getPointManager().getPoints().toArray(new LUVPoint[1]);

		int numPoints = objs.length;
		int displayHeight = 100;
		int displayWidth = 500;

		// reinitialize the display image
		_img = new BufferedImage(displayWidth, displayHeight, BufferedImage.TYPE_3BYTE_BGR);
		WritableRaster wRaster = _img.getRaster();

		// at least two points are needed to interpolate between them
		if( displayWidth == 0 || displayHeight == 0 || numPoints < 2) { 
			return; 
		}

		//calculate how many pixels each interpolated section will take up
		int sectionPixelWidth = displayWidth/(numPoints-1);

		for(int i=0; i< objs.length-1; i++) {

			// Get the section starting (and ending) pixel position
			int startPixel = i * sectionPixelWidth;
			int endPixel = (i + 1) * sectionPixelWidth;

			// fetch the colors of the section's start and end points
			LUVPoint sP = objs[i];
			LUVPoint eP = objs[i+1];
			double[] sPrgb = sP.getRGB();
			double[] ePrgb = eP.getRGB();

			// now traverse all pixels of the section and calculate their respective colors
			for(int x = startPixel; x<endPixel; x++) {

				// proportion runs from 0 up to (w-1)/w, so a point's exact color first appears at
				// the start of the next section.
				double proportion = (x-startPixel)/(double)(sectionPixelWidth);

				// interpolate the section's RGB values to calculate the RGB value of the current section-pixel (startPixel <= x < endPixel)
				double deltaR = ePrgb[0]-sPrgb[0];
				double deltaG = ePrgb[1]-sPrgb[1];
				double deltaB = ePrgb[2]-sPrgb[2];
				double[] rgb = new double[3];
				rgb[0] = proportion*deltaR + sPrgb[0];
				rgb[1] = proportion*deltaG + sPrgb[1];
				rgb[2] = proportion*deltaB + sPrgb[2];

				// convert the RGB values to monitor correct values (RGB) values by applying gamma correction and making them 8bit integer values.
				rgb = ColorSequenceEditor.monitorRGB(rgb);

				lastUsedRGB = rgb;

				// write determined RGB values to the y-coordinates
				for(int y=0 ; y<displayHeight; y++) {
					if(y<10) {
						// Since x is never below startPixel, the columns startPixel and
						// startPixel+1 of each section form the 2-px marker.
						if(x >= startPixel-1 && x<=startPixel+1) {
							wRaster.setPixel(x, y, _markColor);
						} else if ( x >= (displayWidth-2)) {
							wRaster.setPixel(x, y, _markColor);
						} else 
							wRaster.setPixel(x, y, _emptyColor);
					} else 
						wRaster.setPixel(x, y, rgb);
				}
			}
		}

		// fill the remaining pixels (displayWidth%(numPoints-1)) with the last used RGB value
		if(displayWidth % (numPoints-1) != 0) {
			// The leftover right-hand columns take the last interpolated color. Their last two
			// columns get the end marker.
			for(int x=displayWidth-1; x >= sectionPixelWidth*(numPoints-1); x--) {
				for(int y=0 ; y<displayHeight; y++) {

					// generate the edge marker indicating the end of the colorarray
					if(y<10) {
						if(x >= (displayWidth-2)) {
							wRaster.setPixel(x, y, _markColor);
						} else 
							wRaster.setPixel(x, y, _emptyColor);
					} else 
						wRaster.setPixel(x, y, lastUsedRGB);
				}
			}
		}
	}

	private void updateSteppedRaster() {
		// fetch required data from PointManager
		LUVPoint[] objs = _editor.getPointManager().getPoints().toArray(new LUVPoint[0]);
		int numPoints = _editor.getPointManager().getPoints().size();

		// set preferred properties for the displayed image
		int displayHeight = 100;
		int displayWidth = 500;

		// reinitialize the display image
		_img = new BufferedImage(displayWidth, displayHeight, BufferedImage.TYPE_3BYTE_BGR);
		WritableRaster wRaster = _img.getRaster();

		if( displayWidth == 0 || displayHeight == 0 || numPoints == 0) { 
			return; 
		}
		//calculate how many pixels each discrete color will take up
		int sectionPixelWidth = displayWidth/numPoints;    

		// get the section starting (and ending) pixel positions
		for(int i=0; i<objs.length; i++) {
			int startPixel = i * sectionPixelWidth;
			int endPixel = (i+1) * sectionPixelWidth;

			//fetch the first point of the section, which describes the corresponding RGB-value for all section pixels
			LUVPoint sP = objs[i];

			// convert the RGB values to monitor correct values (RGB) values by applying gamma correction and making them 8bit integer values.
			double[] rgb = ColorSequenceEditor.monitorRGB(sP.getRGB());

			// now traverse all pixels and write the RGB values to the y-coordinates
			for(int x=startPixel; x<endPixel; x++) {
				for(int y = 0; y<displayHeight; y++) {

					if(y<10) {
						if(x >= startPixel-1 && x<=startPixel+1) {
							wRaster.setPixel(x, y, _markColor);
						} else 
							wRaster.setPixel(x, y, _emptyColor);
					} else 
						wRaster.setPixel(x, y, rgb);
				}
			}
		}

		// fill the remaining pixels (displayWidth%numPoints) with startRGB of the last point
		if(displayWidth % numPoints != 0) {

			//init the last point
			LUVPoint sP = objs[objs.length-1];
			double[] rgb = ColorSequenceEditor.monitorRGB(sP.getRGB());

			for(int x=displayWidth-1; x>=sectionPixelWidth*numPoints; x--) {
				for(int y=0; y<displayHeight; y++) {

					if(y<10)
						wRaster.setPixel(x, y, _emptyColor);
					else 
						wRaster.setPixel(x, y, rgb);
				}
			}
		} 
	}

	@Override
	public void paintComponent(Graphics g) {

		// draw the rgb data of the defined sequence to the graphics layer
		if(_displayMode==Mode.SMOOTH)
			updateSmoothRaster();
		else if (_displayMode==Mode.STEPPED)
			updateSteppedRaster();

		g.drawImage(_img, 0, 0, null);	
	}

	@Override
	public void mousePressed(MouseEvent e) {
		try {
			Point p = e.getPoint();
			int numPoints = _editor.getPointManager().getNumPoints();
			int width = this.getWidth();
			int sectionNumber = 0;
			// With no points this throws ArithmeticException, which the catch below swallows, so
			// the click does nothing.
			int sectionWidth = width/numPoints;

			// section i covers the pixels [i*sectionWidth, (i+1)*sectionWidth)
			for(sectionNumber = 0; sectionNumber*sectionWidth<=p.x; sectionNumber++) {}
			sectionNumber--;

			JList list = _editor.getConfigPanel().getPointList();
			list.setSelectedIndex(sectionNumber);
			list.ensureIndexIsVisible(sectionNumber);
		} catch (Exception ex) {}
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
