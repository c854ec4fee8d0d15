/*
 * Shows a table of the tag references found in a plugin's value list and writes edits back to the
 * underlying data container. display() scans the values, keeps the ID values, and marks an ID as a
 * dependency when a tag-type value sits exactly 4 bytes before it; DependTable.displayValue then
 * reads the current type and ID from the container and adds one row. Rows come either from a whole
 * meta container (chunkIndex -1) or from one chunk of a reflexive container. Once all rows exist,
 * turnListeneron attaches a model listener that writes each changed Tag Type or Tag ID cell back
 * at the value's offset.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts;

import SelviNex.JComboBoxCS;

import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.TagStore;
import com.dalrolin.pluginSystem.Plugin;

import io.DataContainer;
import io.MetaDataContainer;
import io.ReflexiveDataContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class DependTableEditor extends JPanel
{
	/**
	 * -1 selects the meta-container path in displayValue and in the listener; any other value is a
	 * chunk index into reflexiveDataContainer.
	 */
	int chunkIndex = -1;
	List<Plugin.Value> values;
	MetaDataContainer metaDataContainer;
	ReflexiveDataContainer reflexiveDataContainer;
	boolean editDev;
	DependTable valueTable;

	public DependTableEditor(MetaDataContainer metaDataContainer, List<Plugin.Value> values, boolean editDev)
	{
		super(new BorderLayout());
		this.metaDataContainer = metaDataContainer;
		this.values = values;
		this.editDev = editDev;
		display();

	}

	public DependTableEditor(ReflexiveDataContainer reflexiveDataContainer, int chunkIndex, List<Plugin.Value> values,
			boolean editDev)
	{
		super(new BorderLayout());
		// The reflexive container is also kept as metaDataContainer, so the cell editors and the
		// tag-store lookups, which go through metaDataContainer, work in both modes.
		this.metaDataContainer = reflexiveDataContainer;
		this.reflexiveDataContainer = reflexiveDataContainer;
		this.chunkIndex = chunkIndex;

		this.values = values;
		this.editDev = editDev;
		display();

	}

	private void display()
	{
		valueTable = new DependTable();
		this.add(new JScrollPane(valueTable), BorderLayout.CENTER);

		// Only IndexValues of type TYPEID become rows; other values are passed over, and a failure
		// reading one value is printed and the loop moves on to the next.
		for (int i = 0; i < this.values.size(); i++)
		{
			Plugin.Value value = this.values.get(i);

			boolean show = true;
			if (!value.isVisible())
			{
				if (this.editDev)
				{
					show = false;
				}

			}

			if (show)
			{
				if (value instanceof Plugin.IndexValue)
				{
					Plugin.IndexValue iv = (Plugin.IndexValue) value;

					if (iv.getType() == Plugin.IndexValue.TYPEID)
					{
						try
						{
							if (i != 0)
							{
								Plugin.Value before = this.values.get(i - 1);

								// an ID directly preceded by a type value forms a dependency
								if (before instanceof Plugin.IndexValue)
								{
									Plugin.IndexValue tag = (Plugin.IndexValue) before;
									if (tag.getType() == Plugin.IndexValue.TYPETAG)
									{
										// Example: a type value at offset 8 and an ID at offset 12
										// make a single dependency row; the type value gets no row
										// of its own, because only TYPEID values are shown.
										if (tag.getOffset() + 4 == iv.getOffset())
										{
											valueTable.displayValue(iv, true);

											// continue keeps the same ID from being added a second
											// time as a lone ID.
											continue;
										}
									}
								}
							}

							valueTable.displayValue(iv, false);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			}

		}

		// The listener is attached only after every row is added, so filling the model does not
		// trigger writes back to the container.
		valueTable.turnListeneron();

	}

	public class DependTable extends JTable
	{
		/**
		 * Parallel to the model rows: entry n holds the value and dependency flag of row n, which
		 * the listener uses to find the offset to write.
		 */
		List<Plugin.Value> displayed = new ArrayList<Plugin.Value>();
		List<Boolean> depends = new ArrayList<Boolean>();

		DefaultTableModel model = new DefaultTableModel();

		public DependTable()
		{
			model.addColumn("Name");
			model.addColumn("Tag Type");
			model.addColumn("Tag ID");
			model.addColumn("Type");
			model.addColumn("Offset");
			model.addColumn("Raw Offset");

			this.setModel(model);

			// Columns are found by header name through colIndex, so these strings must match the
			// headers added above.
			TableColumn tc = this.getColumnModel().getColumn(this.colIndex("Tag Type"));
			tc.setCellEditor(new TagCategoryCellEditor());

			tc = this.getColumnModel().getColumn(this.colIndex("Tag ID"));
			tc.setCellEditor(new TagInstanceCellEditor());

			MouseAdapter mouselistener = new MouseAdapter()
			{
				public void mouseReleased(MouseEvent e)
				{
					if (e.isPopupTrigger())
					{
						JPopupMenu popup = new JPopupMenu();

						final JMenuItem editorValue = new JMenuItem("Editor Plugin Value");

						popup.add(editorValue);

						ActionListener listener = new ActionListener()
						{

							public void actionPerformed(ActionEvent event)
							{
								event.getSource();
							}
						};

						editorValue.addActionListener(listener);

						popup.show(DependTable.this, e.getX(), e.getY());
					}
				}
			};

			this.addMouseListener(mouselistener);
		}

		public class TagCategoryCellEditor extends AbstractCellEditor implements TableCellEditor
		{
			JComboBoxCS component = new JComboBoxCS();
			TagStore tagStore;

			public TagCategoryCellEditor()
			{
				// The choices are every category in the map's tag store, followed by "<NULL>" for
				// clearing the reference.
				tagStore = metaDataContainer.tag.getMap().getTagStore();

				TagCategory[] cates = tagStore.getTagCategorys();
				for (int i = 0; i < cates.length; i++)
				{
					component.addItem(cates[i]);
				}

				component.addItem("<NULL>");
			}

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
			{
				component.setSelectedItem(value);
				return component;
			}

			@Override
			public Object getCellEditorValue()
			{
				return component.getSelectedItem();
			}
		}

		public class TagInstanceCellEditor extends AbstractCellEditor implements TableCellEditor
		{
			JComboBoxCS component = new JComboBoxCS();
			TagStore tagStore;

			public TagInstanceCellEditor()
			{
				tagStore = metaDataContainer.tag.getMap().getTagStore();

				component.addItem("<NULL>");
			}

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
			{
				// The instance choices are rebuilt each time editing starts, from the category
				// currently in the same row's Tag Type cell, so only tags of that category are
				// offered.
				component.removeAllItems();
				Object c = model.getValueAt(row, DependTable.this.colIndex("Tag Type"));
				if (!c.equals("<NULL>"))
				{
					TagCategory cate = (TagCategory) c;
					TagInstance[] tags = cate.getTags();
					for (int i = 0; i < tags.length; i++)
					{
						component.addItem(tags[i]);
					}

					component.addItem("<NULL>");
				}

				component.setSelectedItem(value);
				return component;
			}

			@Override
			public Object getCellEditorValue()
			{
				return component.getSelectedItem();
			}
		}

		public void displayValue(Plugin.Value value, boolean depend) throws Exception
		{

			// baseOffset starts at the container's or chunk's raw position; the value's offset is
			// added below to give the Raw Offset column.
			long baseOffset = 0;
			TagCategory cate = null;
			TagInstance tag = null;

			if (chunkIndex == -1)
			{
				baseOffset = metaDataContainer.offset;

				// retrieving the tag

				tag = (TagInstance) metaDataContainer.readValue(value.getOffset(), DataContainer.ID, false);
				if (tag != null)
				{
					if (depend)
					{
						// For a dependency the category is read from the type field 4 bytes before
						// the ID; for a lone ID it is derived from the tag's own type.
						cate = (TagCategory) metaDataContainer.readValue(value.getOffset() - 4, DataContainer.TAG, false);
					}
					else
					{
						cate = metaDataContainer.getDataOwner().getMap().getTagStore().getTagCategory(tag.getType());
					}
				}
			}
			else
			{
				baseOffset = reflexiveDataContainer.getRawOffset(chunkIndex);

				tag = (TagInstance) reflexiveDataContainer.readValue(chunkIndex, value.getOffset(), DataContainer.ID, false);

				if (tag != null)
				{
					if (depend)
					{
						cate = (TagCategory) reflexiveDataContainer.readValue(chunkIndex, value.getOffset() - 4,
								DataContainer.TAG, false);
					}
					else
					{
						cate = metaDataContainer.getDataOwner().getMap().getTagStore().getTagCategory(tag.getType());
					}
				}
			}

			// Example: a container offset of 4096 and an ID offset of 12 give a lone-ID row with
			// Offset 12 and Raw Offset 4108, while a dependency row points at its type field, with
			// Offset 8 and Raw Offset 4104.
			baseOffset += value.getOffset();

			// The category is only set when a tag was read, so a null tag also leaves cate null
			// and both cells show <NULL>.
			if (cate == null)
			{
				if (depend)
				{
					model.addRow(new Object[]
					{ value.getName(), "<NULL>", "<NULL>", "Dependice", value.getOffset() - 4, baseOffset - 4 });
				}
				else
				{
					model.addRow(new Object[]
					{ value.getName(), "<NULL>", "<NULL>", "Lone ID", value.getOffset(), baseOffset });
				}

			}
			else if (cate != null && tag == null)
			{
				if (depend)
				{
					model.addRow(new Object[]
					{ value.getName(), cate, "<NULL>", "Dependice", value.getOffset() - 4, baseOffset - 4 });
				}
			}

			else
			{
				if (depend)
				{

					model.addRow(new Object[]
					{ value.getName(), cate, tag, "Dependice", value.getOffset() - 4, baseOffset - 4 });
				}
				else
				{
					model.addRow(new Object[]
					{ value.getName(), cate, tag, "Lone ID", value.getOffset(), baseOffset });
				}
			}

			displayed.add(value);
			depends.add(depend);

		}

		/**
		 * Returns the model column whose header equals name, or -1 when none matches.
		 */
		public int colIndex(String name)
		{
			for (int i = 0; i < model.getColumnCount(); i++)
			{
				if (model.getColumnName(i).equals(name)) return i;
			}

			return -1;

		}

		/**
		 * x is the column and y the row, the reverse of the model's argument order.
		 */
		public Object getObject(int x, int y)
		{
			return model.getValueAt(y, x);
		}

		public void turnListeneron()
		{
			TableModelListener listener = new TableModelListener()
			{
				public void tableChanged(TableModelEvent e)
				{
					try
					{
						// we are handeling type.
						if (e.getColumn() == colIndex("Tag Type"))
						{
							// colIndex and the event give model columns, so the model is asked
							Object c = model.getValueAt(e.getFirstRow(), e.getColumn());
							// Setting the Tag ID cell here fires this listener again synchronously
							// for that column, so the new ID is written before the type below.
							if (c.equals("<NULL>"))
							{
								model.setValueAt("<NULL>", e.getFirstRow(), colIndex("Tag ID"));
							}
							else
							{
								TagCategory cate = (TagCategory) c;
								model.setValueAt(cate.getTag(0), e.getFirstRow(), colIndex("Tag ID"));
							}

							// the type of a dependency sits 4 bytes before its ID
							if (depends.get(e.getFirstRow()))
							{
								// Lone IDs have no stored type field, so changing their Tag Type
								// only resets the Tag ID cell.
								if (chunkIndex == -1)
								{
									if (c.equals("<NULL>"))
									{
										// The "<NULL>" marker is turned into a null value for the
										// container's write.
										metaDataContainer.writeValue(displayed.get(e.getFirstRow()).getOffset() - 4, DataContainer.TAG,
												null);
									}
									else
									{
										metaDataContainer.writeValue(displayed.get(e.getFirstRow()).getOffset() - 4, DataContainer.TAG,
												c);
									}
								}
								else
								{
									if (c.equals("<NULL>"))
									{
										reflexiveDataContainer.writeValue(chunkIndex, displayed.get(e.getFirstRow()).getOffset() - 4,
												DataContainer.TAG, null);
									}
									else
									{
										reflexiveDataContainer.writeValue(chunkIndex, displayed.get(e.getFirstRow()).getOffset() - 4,
												DataContainer.TAG, c);
									}
								}
							}
						}
						else if (e.getColumn() == colIndex("Tag ID"))
						{
							// The ID is written at the value's own offset, with no 4-byte shift.
							Object c = model.getValueAt(e.getFirstRow(), e.getColumn());

							if (chunkIndex == -1)
							{
								if (c.equals("<NULL>"))
								{
									metaDataContainer.writeValue(displayed.get(e.getFirstRow()).getOffset(), DataContainer.ID, null);
								}
								else
								{
									metaDataContainer.writeValue(displayed.get(e.getFirstRow()).getOffset(), DataContainer.ID, c);
								}
							}
							else
							{
								if (c.equals("<NULL>"))
								{
									reflexiveDataContainer.writeValue(chunkIndex, displayed.get(e.getFirstRow()).getOffset(),
											DataContainer.ID, null);
								}
								else
								{
									reflexiveDataContainer.writeValue(chunkIndex, displayed.get(e.getFirstRow()).getOffset(),
											DataContainer.ID, c);
								}
							}

						}

					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						// Any failure during a write is printed and reported in an error dialog;
						// the table cell keeps the new value.
						JOptionPane.showMessageDialog(DependTableEditor.this, "Failed to Write Back\n" + ex.toString(), "ERROR",
								JOptionPane.ERROR_MESSAGE);
					}
				}

			};

			model.addTableModelListener(listener);
		}
	}

}
