package cs767.gui;

import cs767.ColorSequenceEditor;
import cs767.gui.models.ValueMappingTableModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The "Value Mapping" tab: a table of the points where each point's value is set.
 */
public class ValueMappingPanel extends JPanel {

	ColorSequenceEditor _editor;
	ValueMappingTableModel _tableModel;
	JTable _table;

	public ValueMappingPanel(ColorSequenceEditor editor) {
		super(new BorderLayout());
		_editor = editor;

		// registered at once, since the PointManager updates the model on every change
		_tableModel = new ValueMappingTableModel(_editor.getPointManager());
		_editor.getPointManager().registerValueMappingTableModel(_tableModel);

		_table = new JTable(_tableModel);
		this.add(new JScrollPane(_table), BorderLayout.CENTER);
	}
}
