/*
 * Represents one color in L, U, V coordinates as a small circle component on the UV slice, painted
 * in its own monitor color with a yellow rim. The public L, U and V fields plus a separate value
 * field are the data. The vector helpers return new points and leave this one unchanged. The
 * stored UV location is the marker's top-left corner, a selected flag drives
 * PointManager.showPoints, and ordering compares L only.
 */
package cs767.gui;

import cs767.ColorSequenceEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Locale;

import javax.swing.JComponent;

public class LUVPoint extends JComponent implements Comparable<LUVPoint>, MouseMotionListener
{

    public LUVPoint()
    {
    }

    /**
     * Euclidean distance over L, U and V.
     */
    public double distance( LUVPoint o )
    {
        return Math.sqrt( Math.pow( this.L - o.L, 2 ) + Math.pow( this.U - o.U, 2 ) + Math.pow( this.V - o.V, 2 ) );
    }

    /**
     * Keeps the given Point object itself and shifts it by -10 in x and y, so the caller's Point
     * changes too. The result is the top-left corner of a 20-pixel circle centered on the original
     * spot.
     */
    public void setUVLocation( Point p )
    {
        _location = p;

        _location.x -= 10;
        _location.y -= 10;
    }

    public Point getUVLocation()
    {
        return _location;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setSelected()
    {
        _selected = true;
    }

    public void clearSelected()
    {
        _selected = false;
    }

    public Color getColor()
    {
        // Color's int constructor throws if any truncated monitorRGB channel falls outside 0 to
        // 255.
        double[] rgb = ColorSequenceEditor.monitorRGB( getRGB() );
        return new Color( (int) rgb[0], (int) rgb[1], (int) rgb[2] );
    }

    public ColorBox getColorBox()
    {
        ColorBox box = new ColorBox( null, null );

        box.setColor( getRGB() );

        return box;
    }

    /**
     * Unit vector pointing from this point toward o. Two identical points throw
     * IllegalArgumentException.
     */
    public LUVPoint getUnitVec( LUVPoint o )
    {
        LUVPoint ret = new LUVPoint();

        // Example: this=(0,0,0) and o=(3,0,4) give the difference (3,0,4). Its length measured
        // against a new point at (0,0,0) is 5, so the result is (0.6,0,0.8).
        ret.L = o.L - this.L;
        ret.U = o.U - this.U;
        ret.V = o.V - this.V;

        double l = ret.distance( new LUVPoint() );

        if( l == 0.0 )
        {
            throw new IllegalArgumentException( "getUnitVec: Distance is 0" );
        }

        ret.L /= l;
        ret.U /= l;
        ret.V /= l;

        return ret;
    }

    public LUVPoint constMultiply( double d )
    {
        LUVPoint ret = new LUVPoint();

        ret.L = this.L * d;
        ret.U = this.U * d;
        ret.V = this.V * d;

        return ret;
    }

    public LUVPoint add( LUVPoint o )
    {
        LUVPoint ret = new LUVPoint();

        ret.L = this.L + o.L;
        ret.U = this.U + o.U;
        ret.V = this.V + o.V;

        return ret;
    }

    public double[] getRGB()
    {
        return ColorSequenceEditor.luvTOrgb( new double[] { L, U, V } );
    }

    /**
     * Seven fields, four decimals each with a decimal point in every locale: L, U, V, R, G, B,
     * value. ConfigPanel.inputSequence reads this exact order.
     */
    public String toCSV()
    {
        double[] rgb = getRGB();
        return String.format(Locale.ROOT, "%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f", L, U, V, rgb[0], rgb[1], rgb[2], value);
    }

    @Override
    public String toString()
    {
        double[] rgb = getRGB();
        // Uses the default locale, unlike toCSV, so this list label may show decimal commas.
        return String.format("L=%.4f -- R=%.4f, G=%.4f, B=%.4f", L, rgb[0], rgb[1], rgb[2]);
    }

    @Override
    public int compareTo( LUVPoint o )
    {
        // Equal L returns 0, so the stable Collections.sort keeps points with the same L in their
        // current order.
        if( this.L > o.L )
        {
            return 1;
        }
        else if( this.L == o.L )
        {
            return 0;
        }

        return -1;
    }

    @Override
    public void paintComponent( Graphics g )
    {
        Graphics2D g1 = (Graphics2D) g;

        double[] rgbV = ColorSequenceEditor.monitorRGB( this.getRGB() );

        g1.setColor( new Color( (int) rgbV[0], (int) rgbV[1], (int) rgbV[2] ) );
        // Drawn within 0 to 20 pixels, while PointManager sizes the component at 25, which leaves
        // room for the outline.
        g1.fillOval( 0, 0, 20, 20 );

        g1.setColor( Color.yellow );
        g1.setStroke( new BasicStroke( 1.0f ) );
        g1.drawOval( 0, 0, 20, 20 );
    }

    @Override
    public void mouseDragged( MouseEvent arg0 )
    {

    }

    @Override
    public void mouseMoved( MouseEvent arg0 )
    {

    }

    public double L;
    public double U;
    public double V;

    /**
     * Carried through save and load; no method here reads it.
     */
    public double value = 0.0;

    private Point _location;
    /**
     * Set by setSelected, cleared by clearSelected, and read by PointManager.showPoints.
     */
    private boolean _selected;
}
