package cs767.gui.models;

import cs767.gui.LUVPoint;
import cs767.gui.PointManager;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * One row per point, in sequence order: its color, its L, U, V and its value. Only the value can be
 * edited.
 */
public class ValueMappingTableModel extends AbstractTableModel {

	static final String[] COLUMNS = {"Color", "L U V", "Value"};

	PointManager _pointManager;

	public ValueMappingTableModel(PointManager pointManager) {
		_pointManager = pointManager;
	}

	@Override
	public int getRowCount() {
		return _pointManager.getNumPoints();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// ColorBox is an Icon, so the table draws the color itself
		if(column == 0)
			return Icon.class;
		else if(column == 2)
			return Double.class;
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 2;
	}

	@Override
	public Object getValueAt(int row, int column) {
		LUVPoint p = _pointManager.getPointAt(row);

		if(column == 0)
			return p.getColorBox();
		else if(column == 2)
			return p.value;
		return String.format("%.2f  %.2f  %.2f", p.L, p.U, p.V);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		_pointManager.getPointAt(row).value = (Double)value;
	}
}
