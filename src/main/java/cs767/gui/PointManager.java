/*
 * Owns the ordered point list of the color sequence and keeps every view of it in step. Each point
 * is added as a child of the UVSlice, mirrored into the ConfigPanel's list model, and signalled to
 * the value mapping table. The four register methods must run before any add, load, remove or
 * update, since those use the stored models and slice directly. Selection is tracked twice, by
 * each point's flag and by _activePoints, and calling clearSelected then showPoints resets both.
 * Its own painting draws small dots for hidden points and lines joining consecutive points in list
 * order.
 */
package cs767.gui;

import cs767.ColorSequenceEditor;
import cs767.gui.models.ValueMappingTableModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;

public class PointManager extends JComponent {

    Vector<LUVPoint> _points = new Vector<LUVPoint>();
    /**
     * Points made visible by showPoints. Only clearSelected empties it, so calling showPoints
     * again without it adds duplicates.
     */
    Vector<LUVPoint> _activePoints = new Vector<LUVPoint>();
    DefaultListModel _listModel;

    UVSlice _displayUVSlice;
    ColorSequenceDisplay _displayColorSequenceDisplay;
    ColorSequenceEditor _editor;
    ValueMappingTableModel _valueMappingTableModel;

    public PointManager( ColorSequenceEditor ed ) {
        _editor = ed;
        setVisible(true);
    }

    /**
     * Adds one point, sorting when the ConfigPanel box is checked, then flags it so it appears.
     * Earlier selections are not cleared here.
     */
    public void addPoint( LUVPoint point ) {
        _points.add(point);
        _displayUVSlice.add(point);

        point.setLocation( point.getUVLocation() );
        point.setSize( 25, 25 );
        // The UVSlice receives this marker's mouse and drag events.
        point.addMouseMotionListener(_editor.getUVSlice());
        point.addMouseListener(_editor.getUVSlice());

        updatePoints( _editor.getConfigPanel().isOrdered() );
        showPoints( point );
    }

    public void loadPoints( Collection<LUVPoint> points ) {
        for( LUVPoint point : points ) {
            _points.add(point);
            _displayUVSlice.add(point);

            point.setLocation( point.getUVLocation() );
            point.setSize( 25, 25 );
            point.addMouseMotionListener(_editor.getUVSlice());
            point.addMouseListener(_editor.getUVSlice());
        }

        // Loaded points keep file order, and all stay hidden because showPoints(null) flags none.
        updatePoints( false );
        showPoints( null );
    }

    public void removePoint( LUVPoint point ) {
        _points.remove(point);
        _displayUVSlice.remove(point);
        updatePoints( _editor.getConfigPanel().isOrdered() );

        _displayUVSlice.repaint();
        _displayColorSequenceDisplay.repaint();
    }

    @Override
    public void removeAll() {
        for( LUVPoint p : _points ) {
            _displayUVSlice.remove( p );
        }

        _points.removeAllElements();
        updatePoints( false );

        _displayUVSlice.repaint();
        _displayColorSequenceDisplay.repaint();
    }

    /**
     * Sorting reorders _points in place by L. The list model is then rebuilt from scratch in that
     * order, so list indexes match getPointAt.
     */
    public void updatePoints( boolean sorted ) {
        if( sorted )
            Collections.sort( _points );

        _listModel.clear();

        for( LUVPoint p : _points ) {
            _listModel.addElement( p );
        }

        _valueMappingTableModel.fireTableDataChanged();
    }

    public void clearSelected() {
        _activePoints.clear();

        for( LUVPoint p : _points ) {
            p.clearSelected();
        }
    }

    public void showPoints( LUVPoint point ) {
        // A null point just re-applies the current flags. Each flagged point is shown and made
        // focusable, the rest are hidden, and every marker moves back to its stored UV location.
        if( point != null )
            point.setSelected();

        for( LUVPoint p : _points ) {
            if( p.isSelected() ) {
                _activePoints.add( p );
                p.setVisible( true );
                p.setFocusable( true );
            } else {
                p.setVisible( false );
            }

            p.setLocation( p.getUVLocation() );
        }

        this.repaint();
    }

    @Override
    public void paintComponent( Graphics g ) {
        g.setColor(Color.white);
        for( LUVPoint p : _points ) {
            // Hidden points get a 5-pixel white dot offset by 7, near the marker's center.
            if( !_activePoints.contains( p ) ) {
                Point uvLoc = p.getUVLocation();
                g.fillOval( uvLoc.x + 7, uvLoc.y + 7, 5, 5 );
            }
        }

        g.setColor( Color.white );

        // draw line between points
        int numLines = _points.size() - 1;

        for( int i = 0; i < numLines; i++ ) {
            LUVPoint luvP1 = _points.get( i );
            LUVPoint luvP2 = _points.get( i+1 );

            Point p1 = luvP1.getUVLocation();
            Point p2 = luvP2.getUVLocation();

            g.drawLine( p1.x + 9, p1.y + 9, p2.x + 9, p2.y + 9 );
        }
    }

    /**
     * @return the points
     */
    public Collection<LUVPoint> getPoints() {
        // Returns the live vector, so callers see later changes.
        return _points;
    }

    /**
     * @return the number of points
     */
    public int getNumPoints() {
        return _points.size();
    }

    public LUVPoint getPointAt( int idx ) {
        return _points.get(idx);
    }

    public void registerListModel( DefaultListModel pointListModel ) {
        _listModel = pointListModel;
    }

    public void registerUVSliceDisplay( UVSlice u ) {
        _displayUVSlice = u;
    }

    public void registerColorSequenceDisplay( ColorSequenceDisplay cs ) {
        _displayColorSequenceDisplay = cs;
    }

    public void registerValueMappingTableModel( ValueMappingTableModel tm ) {
        _valueMappingTableModel = tm;
    }
}
