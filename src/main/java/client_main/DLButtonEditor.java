/*
 * Table cell editor for the Download column: the button stores the cell's value when editing
 * starts, and a click ends editing and passes the name and URL to the callback.
 */
package client_main;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/* a click on the Download button: the cell value is "name,url" */
public class DLButtonEditor extends AbstractCellEditor implements TableCellEditor {
	private final JButton button = new JButton();
	private String value;

	public DLButtonEditor(final DLCallback callback) {
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
				// Splitting at the first comma only keeps a URL with commas whole: "Go,a,b" gives
				// the name Go and the URL a,b.
				String[] game = value.split(",", 2);
				callback.updateLibrary(game[0], game[1]);
			}
		});
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = (String) value;
		button.setText(table.getColumnName(column));
		return button;
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}
}
