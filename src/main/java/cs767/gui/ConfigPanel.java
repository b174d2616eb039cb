/*
 * Builds the control column of the color sequence editor and turns its widgets into calls on the
 * editor and its PointManager. The radio buttons switch the ColorSequenceDisplay between stepped
 * and smooth. The gamma field writes ColorSequenceEditor.GAMMAVALUE and asks the editor to
 * recalculate. The L slider moves the UVSlice to a new lightness plane. The point list shows a
 * DefaultListModel that the constructor hands to the PointManager, which refills it whenever its
 * points change, so this class only reads it. Save and Load write and parse one seven-field CSV
 * line per point, and a list selection or focus jumps the slider to the chosen point's L.
 */
package cs767.gui;

import cs767.ColorSequenceEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConfigPanel extends JComponent implements ActionListener, ChangeListener,
                ListSelectionListener, PropertyChangeListener, FocusListener {
    ColorSequenceEditor _editor;
    JSlider _currentL;
    JList _pointList;
    DefaultListModel _pointListModel;
    JLabel _lValuePanelLabel;
    ColorBox _pointColor;

    JPanel _buttonPanel;
    JPanel _lValuePanel;
    JPanel _pointListPanel;

    JButton _saveButton;
    JButton _removeAllButton;
    JButton _removeButton;
    JButton _loadButton;

    JRadioButton _steppedButton;
    JRadioButton _smoothButton;

    JFormattedTextField _gammaCorrectionAmountField;
    JCheckBox _orderedCB;

    /**
     * Builds every child before laying them out. The list model is registered with the editor's
     * PointManager here, so the editor must already return a PointManager when this runs.
     */
    public ConfigPanel( ColorSequenceEditor editor ) {
        _editor = editor;

        JPanel seqModePanel = new JPanel( new GridLayout(1,3) );
        seqModePanel.setOpaque( false );
        ButtonGroup seqModeGroup = new ButtonGroup();

        _steppedButton = new JRadioButton( "Stepped Sequence" );
        // setSelected fires no action event, so the display is not sent this starting choice.
        _steppedButton.setSelected( true );
        _steppedButton.setActionCommand( "seqStepped" );
        _steppedButton.addActionListener( this );
        _steppedButton.setOpaque( false );

        _smoothButton = new JRadioButton( "Smooth Sequence" );
        _smoothButton.setActionCommand( "seqSmooth" );
        _smoothButton.addActionListener( this );
        _smoothButton.setOpaque( false );

        seqModeGroup.add( _steppedButton );
        seqModeGroup.add( _smoothButton );

        seqModePanel.add( _steppedButton );
        seqModePanel.add( _smoothButton );

        JPanel gammaCorrectionPanel = new JPanel( new GridLayout( 1, 3 ) );
        gammaCorrectionPanel.setOpaque( false );

        gammaCorrectionPanel.add( new JLabel( "Gamma Correction Value") );

        // Formats with one to five decimals, so 0.7 shows as 0.7 and 1 shows as 1.0. The
        // one-integer-digit cap affects display only: 12.5 would show as 2.5.
        NumberFormat gammaFormat = NumberFormat.getNumberInstance();
        gammaFormat.setMaximumFractionDigits( 5 );
        gammaFormat.setMaximumIntegerDigits( 1 );
        gammaFormat.setMinimumFractionDigits( 1 );

        _gammaCorrectionAmountField = new JFormattedTextField( gammaFormat );
        // Set before the property listener is attached, so this starting 0.7 triggers neither
        // propertyChange nor a recalculation.
        _gammaCorrectionAmountField.setValue( new Double( 0.7 ) );
        _gammaCorrectionAmountField.setColumns( 10 );
        // When focus leaves, valid text is committed, which fires the value listener, and
        // unparseable text reverts to the last value.
        _gammaCorrectionAmountField.setFocusLostBehavior( JFormattedTextField.COMMIT_OR_REVERT );
        _gammaCorrectionAmountField.addPropertyChangeListener( "value", this );

        gammaCorrectionPanel.add( _gammaCorrectionAmountField );

        _orderedCB = new JCheckBox( "Order Points by L value", true );
        _orderedCB.setActionCommand( "orderPoints" );
        _orderedCB.addActionListener( this );
        _orderedCB.setOpaque( false );

        // Swatch that valueChanged fills with the selected point's color.
        _pointColor = new ColorBox( _editor, null );
        _pointColor.setPreferredSize( new Dimension( 50, 25 ) );
        // L runs from 1 to 100 and starts at 1. The label below calls getLValue, which reads this
        // slider, so the slider must be created first.
        _currentL = new JSlider( JSlider.HORIZONTAL, 1, 100, 1 );
        _currentL.addChangeListener( this );
        _currentL.setOpaque( false );

        _lValuePanelLabel = new JLabel( "L value selection " + getLValue() );
        _lValuePanel = new JPanel();
        _lValuePanel.setOpaque( false );
        _lValuePanel.setLayout( new BoxLayout( _lValuePanel, BoxLayout.Y_AXIS ) );
        _lValuePanelLabel.setAlignmentX( 0.5f );
        _lValuePanel.add( _lValuePanelLabel );
        _lValuePanel.add( _currentL );

        _pointListModel = new DefaultListModel();
        // From here on PointManager.updatePoints clears and refills this model, in the same order
        // as its point vector.
        _editor.getPointManager().registerListModel( _pointListModel );

        _pointList = new JList();
        _pointList.setModel( _pointListModel );
        // Several rows may be selected so Remove can delete them together. Handlers that need one
        // point use getSelectedValue, which gives the lowest selected index.
        _pointList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        _pointList.setLayoutOrientation( JList.VERTICAL );
        // A count of -1 lets the list show as many rows as the scroll pane's height allows.
        _pointList.setVisibleRowCount( -1 );
        _pointList.addListSelectionListener( this );
        _pointList.addFocusListener( this );

        JScrollPane listScroller = new JScrollPane( _pointList );

        _pointListPanel = new JPanel( new BorderLayout() );
        _pointListPanel.setOpaque( false );
        _pointListPanel.setAlignmentX( 0.0f );
        _pointListPanel.add( new JLabel( "Currently Selected Points L U V" ), BorderLayout.NORTH  );
        _pointListPanel.add( listScroller, BorderLayout.CENTER );

        _buttonPanel = new JPanel( new GridBagLayout() );
        _buttonPanel.setOpaque( false );

        _removeButton = new JButton( "Remove" );
        _removeButton.setActionCommand( "removePoint" );
        _removeButton.addActionListener( this );

        _removeAllButton = new JButton( "Remove All" );
        _removeAllButton.setActionCommand( "removeAllPoints" );
        _removeAllButton.addActionListener( this );

        _saveButton = new JButton( "Save" );
        _saveButton.setActionCommand( "outputSequence" );
        _saveButton.addActionListener( this );

        _loadButton = new JButton( "Load" );
        _loadButton.setActionCommand( "loadSequence" );
        _loadButton.addActionListener( this );

        // Button grid: the swatch spans both columns of row 0, Remove and Remove All fill row 1,
        // and Load and Save fill row 2. The same constraints object is reused, so each change
        // carries over to every later add.
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridwidth = 2;
        c1.gridheight = 1;
        c1.gridx = 0;
        c1.gridy = 0;
        c1.weightx = 1.0;
        c1.weighty = 1.0;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.ipady = 5;
        c1.insets = new Insets( 4, 4, 4, 4 );

        _buttonPanel.add( _pointColor, c1 );
        c1.gridwidth = 1;
        c1.gridy = 1;

        _buttonPanel.add( _removeButton, c1 );
        c1.gridx = 1;
        _buttonPanel.add( _removeAllButton, c1 );

        c1.gridy = 2;
        c1.gridx = 0;
        _buttonPanel.add( _loadButton, c1 );
        c1.gridx = 1;
        _buttonPanel.add( _saveButton, c1 );

        this.setLayout( new GridBagLayout() );
        GridBagConstraints cs = new GridBagConstraints();

        cs.gridx = 0;
        // A RELATIVE row with REMAINDER width puts each added panel on its own row below the
        // previous one.
        cs.gridy = GridBagConstraints.RELATIVE;
        cs.weightx = 1.0;
        cs.weighty = 1.0;
        cs.gridwidth = GridBagConstraints.REMAINDER;
        cs.fill = GridBagConstraints.HORIZONTAL;
        cs.insets = new Insets( 0, 10, 0, 10 );

        this.add( seqModePanel, cs );
        this.add( _orderedCB, cs );
        this.add( gammaCorrectionPanel, cs );
        this.add( _lValuePanel, cs );

        // The point list gets ten times the vertical weight of the other rows, so it takes most of
        // the extra height and fills both ways. The weight and fill are reset before the button
        // panel is added.
        cs.gridheight = 4;
        cs.weighty = 10;
        cs.fill = GridBagConstraints.BOTH;
        this.add( _pointListPanel, cs );
        cs.gridheight = 1;
        cs.weighty = 1.0;
        cs.fill = GridBagConstraints.HORIZONTAL;
        this.add( _buttonPanel, cs );
    }

    /**
     * Sets the position of the L value slider
     * @param v the new L value
     */
    public void setLvalue( int v ) {
        _currentL.setValue( v );
    }

    public boolean isOrdered() {
        return _orderedCB.isSelected();
    }

    @Override
    public void setEnabled( boolean b ) {
        _currentL.setEnabled( b );

        _saveButton.setEnabled( b );
        _removeAllButton.setEnabled( b );
        _removeButton.setEnabled( b );
        _loadButton.setEnabled( b );

        _steppedButton.setEnabled( b );
        _smoothButton.setEnabled( b );

        _gammaCorrectionAmountField.setEnabled( b );

        _orderedCB.setEnabled( b );
    }

    public JList getPointList() {
        return _pointList;
    }

    public int getLValue() {
        return _currentL.getValue();
    }

    /**
     * Writes one toCSV line per point, in list order. If the file cannot be opened, it writes
     * nothing and shows a dialog.
     */
    private void outputSequence( File f ) {
        PrintWriter out;

        try {
            out = new PrintWriter(f);

            // Copies the model into an array so the loop works on a fixed snapshot. Rows come out
            // in PointManager order, which is sorted by L when ordering is on.
            Object[] objs = new Object[_pointListModel.size()];
            _pointListModel.copyInto( objs );

            for( Object o : objs ) {
                LUVPoint p = (LUVPoint)o;

                out.println( p.toCSV() );
            }

            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog( this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * Parses the whole file into a buffer before touching the PointManager, so one bad line aborts
     * the load and adds no point from the file. Loaded points are appended to the existing ones,
     * kept in file order, and left unselected.
     */
    private void inputSequence( File f ) {
        try( BufferedReader r = new BufferedReader( new FileReader( f ) ) ) {
            Vector<LUVPoint> pointBuffer = new Vector<LUVPoint>();

            String line = r.readLine();

            String[] tokens;
            int i = 1;

            while( line != null ) {
                // split drops trailing empty fields, so a line ending in a comma counts one field
                // short and is rejected. An empty line splits into one field and fails too.
                tokens = line.split(",");

                if( tokens.length != 7 ) {
                    throw new Exception( "Invalid input data on line " + i );
                }

                // Only L, U, V and value are read. The three RGB columns that toCSV writes are
                // skipped. Example: "50.0000,10.0000,-20.0000,0.5,0.4,0.6,1.0000" gives L=50,
                // U=10, V=-20 and value=1.
                LUVPoint p = new LUVPoint();
                p.L = Double.parseDouble( tokens[0] );
                p.U = Double.parseDouble( tokens[1] );
                p.V = Double.parseDouble( tokens[2] );
                p.value = Double.parseDouble( tokens[6] );
                // UVSlice maps the color to a slice position, and setUVLocation then shifts that
                // by 10 up and left so the 20-pixel marker is centered on it.
                p.setUVLocation( UVSlice.LUVtoPoint(p) );
                pointBuffer.add( p );

                line = r.readLine();
                i++;
            }

            PointManager pm = _editor.getPointManager();

            pm.loadPoints( pointBuffer );
            _editor.getColorSequenceDisplay().repaint();
        } catch (Exception e) {
            JOptionPane.showMessageDialog( this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
            e.printStackTrace();
        }

    }

    @Override
    public void actionPerformed(ActionEvent arg) {
        if( arg.getActionCommand().equals( "removePoint" ) ) {
            // Takes the selection as an array before removing, because each removePoint rebuilds
            // the list model, which would change the selection mid-loop.
            Object[] obs = _pointList.getSelectedValues();
            PointManager pm = _editor.getPointManager();

            for( Object selected : obs ) {
                pm.removePoint( (LUVPoint)selected );
            }

        } else if( arg.getActionCommand().equals( "removeAllPoints" ) ) {
            _editor.getPointManager().removeAll();
        } else if( arg.getActionCommand().equals( "seqSmooth" ) ) {
            ColorSequenceDisplay display = _editor.getColorSequenceDisplay();

            display.setSequenceDisplayMode( ColorSequenceDisplay.Mode.SMOOTH );
            display.repaint();
        } else if( arg.getActionCommand().equals( "seqStepped" ) ) {
            ColorSequenceDisplay display = _editor.getColorSequenceDisplay();

            display.setSequenceDisplayMode( ColorSequenceDisplay.Mode.STEPPED );
            display.repaint();
        } else if( arg.getActionCommand().equals( "outputSequence" ) ) {
            // Both file dialogs open in the working directory. A cancelled dialog does nothing.
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogType( JFileChooser.SAVE_DIALOG );
            fileChooser.setCurrentDirectory( new File( "." ) );

            int status = fileChooser.showSaveDialog( this );

            if( status == JFileChooser.APPROVE_OPTION ) {
                outputSequence( fileChooser.getSelectedFile() );
            }

        } else if( arg.getActionCommand().equals( "loadSequence" ) ) {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogType( JFileChooser.OPEN_DIALOG );
            fileChooser.setCurrentDirectory( new File( "." ) );

            int status = fileChooser.showOpenDialog( this );

            if( status == JFileChooser.APPROVE_OPTION ) {
                inputSequence( fileChooser.getSelectedFile() );
            }
        } else if( arg.getActionCommand().equals( "orderPoints" ) ) {
            // Checking the box sorts the points by L. Unchecking only refreshes the list and keeps
            // whatever order the points already have.
            _editor.getPointManager().updatePoints( this.isOrdered() );
            _editor.getColorSequenceDisplay().repaint();
        }
    }

    @Override
    public void stateChanged(ChangeEvent arg) {
        // Moving the slider shows a new L plane. Because clearSelected runs before
        // showPoints(null), every point marker is hidden until one is selected again.
        if( arg.getSource() == _currentL ) {
            _lValuePanelLabel.setText( "L value selection " + getLValue() );
            _editor.getUVSlice().setLValue( getLValue() );
            _editor.getPointManager().clearSelected();
            _editor.getPointManager().showPoints( null );
            this.repaint();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Moves the slice and slider to the chosen point's L, truncated to int. setValue fires
        // stateChanged, which clears and hides all points, so the point is reselected afterwards;
        // swapping these steps would leave it hidden.
        if( e.getSource() == _pointList && _pointList.getSelectedValue() != null ) {
            LUVPoint luv = (LUVPoint)_pointList.getSelectedValue();
            _editor.getUVSlice().setLValue( (int)luv.L );
            _currentL.setValue( (int)luv.L );
            _editor.getPointManager().clearSelected();
            _editor.getPointManager().showPoints( luv );
        }

        JList list = (JList)e.getSource();

        // Show the selected point's color in the color box
        double[] rgb = new double[] { 0.5, 0.5, 0.5 };
        // If the converted color fails isValidRGB, the swatch keeps its previous color. With
        // nothing selected, the swatch is cleared.
        if( list.getSelectedValue() != null ) {
            LUVPoint luv = (LUVPoint)list.getSelectedValue();
            rgb = ColorSequenceEditor.luvTOrgb( new double[] { luv.L, luv.U, luv.V } );

            if( ColorSequenceEditor.isValidRGB( rgb ) ) {
                _pointColor.setColor( rgb );
            }
        } else {
            _pointColor.clear();
        }

        this.repaint();
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // The formatter yields a Long when the text has no fractional part, as with 1, and a
        // Double otherwise. Either becomes the global gamma that recalculate uses.
        double gammaValue = 0;

        if( e.getNewValue() instanceof Long ) {
            gammaValue = ((Long)e.getNewValue()).doubleValue();
        } else {
            gammaValue = (Double)e.getNewValue();
        }

        ColorSequenceEditor.GAMMAVALUE = gammaValue;
        _editor.recalculate();
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Regaining focus re-shows the selected point, which a slider move since the last
        // selection may have hidden. It uses the same steps in the same order as valueChanged.
        if( e.getSource() == _pointList && _pointList.getSelectedValue() != null ) {
            LUVPoint luv = (LUVPoint)_pointList.getSelectedValue();
            _editor.getUVSlice().setLValue( (int)luv.L );
            _currentL.setValue( (int)luv.L );
            _editor.getPointManager().clearSelected();
            _editor.getPointManager().showPoints( luv );
        }

    }

    @Override
    public void focusLost(FocusEvent e) {
    }

}
