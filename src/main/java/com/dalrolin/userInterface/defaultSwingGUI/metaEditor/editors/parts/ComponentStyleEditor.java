/*
 * Builds a Swing form for the plugin values of a tag's meta, or of one chunk of a reflexive, with
 * one labelled control per value. Each control reads its value from the active container when
 * built and writes it back when the user acts on it. chunkIndex fixes the container: -1 uses the
 * meta container, and any other number uses that chunk of the reflexive container. A nested
 * reflexive becomes a chunk selector that builds a new editor in chunk mode for the chosen chunk,
 * so nesting recurses as deep as the plugin values go.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts;

import com.dalrolin.halo.halo2.complied.ScriptIDTable;
import com.dalrolin.halo.skeleton.TagCategory;
import com.dalrolin.halo.skeleton.TagStore;
import com.dalrolin.pluginSystem.Plugin;

import io.DataContainer;
import io.MetaDataContainer;
import io.ReflexiveDataContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows one labelled control per plugin value of a container, read from the container and written
 * back through it when changed. Reflexives are nested as a chunk selector over the values of the
 * chosen chunk.
 */
public class ComponentStyleEditor extends JComponent {

	/**
	 * A shown plugin value and the control that shows it.
	 */
	public interface ParentUpdatable {
		Component getComponent();

		Plugin.Value getPluginValue();
	}

	MetaDataContainer metaDataContainer;
	ReflexiveDataContainer reflexiveDataContainer;
	/**
	 * -1 reads and writes through metaDataContainer, any other value is a chunk of
	 * reflexiveDataContainer.
	 */
	int chunkIndex = -1;
	/**
	 * When true, values whose isVisible is false are skipped by showValues.
	 */
	boolean editDev;
	boolean showReflexives;
	/**
	 * Packed RGB passed to Color as the background of the main start.
	 */
	int colour;
	public ReflexiveContainer mainStart;

	public ComponentStyleEditor(MetaDataContainer metaDataContainer, Object parent, List<Plugin.Value> values,
			boolean editDev, boolean showReflexives, int colour) {
		this.metaDataContainer = metaDataContainer;
		start(parent, values, editDev, showReflexives, colour);
	}

	public ComponentStyleEditor(ReflexiveDataContainer reflexiveDataContainer, int chunkIndex, Object parent,
			List<Plugin.Value> values, boolean editDev, boolean showReflexives, int colour) {
		this.reflexiveDataContainer = reflexiveDataContainer;
		this.chunkIndex = chunkIndex;
		start(parent, values, editDev, showReflexives, colour);
	}

	void start(Object parent, List<Plugin.Value> values, boolean editDev, boolean showReflexives, int colour) {
		this.editDev = editDev;
		this.showReflexives = showReflexives;
		this.colour = colour;
		setLayout(new BorderLayout());
		// Only a Plugin.Reflexive parent is kept; any other parent object gives the main start a
		// null reflexive.
		mainStart = new ReflexiveContainer(parent instanceof Plugin.Reflexive ? (Plugin.Reflexive) parent : null);
		mainStart.showValues(values);
		add(mainStart, BorderLayout.CENTER);
	}

	/**
	 * Every control reads through here, so the same control works at top level and inside a chunk.
	 */
	Object read(int offset, int type) throws Exception {
		if (chunkIndex == -1)
			return metaDataContainer.readValue(offset, type, false);
		return reflexiveDataContainer.readValue(chunkIndex, offset, type, false);
	}

	void write(int offset, int type, Object value, String name) throws Exception {
		if (chunkIndex == -1)
			metaDataContainer.writeValue(offset, type, value, name);
		else
			reflexiveDataContainer.writeValue(chunkIndex, offset, type, value, name);
	}

	/**
	 * The container type a numerical value is read and written with, as ValueTableEditor reads it.
	 */
	static int numericalType(Plugin.NumericalValue nv) {
		// Byte, short, int and long sizes each have a signed and an unsigned type; for example, an
		// unsigned TYPESHORT gives USHORT.
		switch (nv.getType()) {
		case Plugin.NumericalValue.TYPEBYTE:
			return nv.isSigned() ? DataContainer.BYTE : DataContainer.UBYTE;
		case Plugin.NumericalValue.TYPESHORT:
			return nv.isSigned() ? DataContainer.SHORT : DataContainer.USHORT;
		case Plugin.NumericalValue.TYPEINT:
			return nv.isSigned() ? DataContainer.INT : DataContainer.UINT;
		case Plugin.NumericalValue.TYPELONG:
			return nv.isSigned() ? DataContainer.LONG : DataContainer.ULONG;
		case Plugin.NumericalValue.TYPEDOUBLE:
			return DataContainer.DOUBLE;
		default:
			// Any type not matched above is read as FLOAT.
			return DataContainer.FLOAT;
		}
	}

	/**
	 * Turns typed text into the boxed type the container writes for that type.
	 */
	static Object parse(String text, int type) {
		switch (type) {
		// Unsigned types parse into the next larger boxed type so their whole range fits: UBYTE
		// "200" gives Short 200, and UINT "3000000000" gives Long.
		case DataContainer.BYTE:
			return Byte.valueOf(text);
		case DataContainer.UBYTE:
		case DataContainer.SHORT:
			return Short.valueOf(text);
		case DataContainer.USHORT:
		case DataContainer.INT:
			return Integer.valueOf(text);
		case DataContainer.UINT:
		case DataContainer.LONG:
		case DataContainer.ULONG:
			// ULONG still parses as Long, so text above Long.MAX_VALUE throws
			// NumberFormatException.
			return Long.valueOf(text);
		case DataContainer.DOUBLE:
			return Double.valueOf(text);
		default:
			return Float.valueOf(text);
		}
	}

	/**
	 * One plugin value and its control.
	 */
	public class ValueComponent extends JPanel implements ParentUpdatable, ActionListener {
		Plugin.Value value;
		int type;
		JComponent control;
		List<JCheckBox> bits = new ArrayList<JCheckBox>();
		/**
		 * True while update sets the controls, so the events that setting fires are not written
		 * back as edits.
		 */
		boolean updating;

		ValueComponent(Plugin.Value value) throws Exception {
			super(new FlowLayout(FlowLayout.LEFT));
			this.value = value;
			add(new JLabel(value.getName() + ":"));
			if (value instanceof Plugin.NumericalValue) {
				type = numericalType((Plugin.NumericalValue) value);
				control = new JTextField(12);
			} else if (value instanceof Plugin.StringValue) {
				// TYPESTRING32 values use length 32, and every other string type uses 256.
				int length = ((Plugin.StringValue) value).getType() == Plugin.StringValue.TYPESTRING32 ? 32 : 256;
				type = DataContainer.makeType(DataContainer.STRING, (short) length);
				control = new JTextField(20);
			} else if (value instanceof Plugin.OptionValue) {
				Plugin.OptionValue ov = (Plugin.OptionValue) value;
				if (ov.getType() == Plugin.OptionValue.TYPEENUM16 || ov.getType() == Plugin.OptionValue.TYPEENUM32) {
					// ENUM16 maps to a short type and ENUM32 to an int type, each signed or
					// unsigned as the value says.
					type = ov.getType() == Plugin.OptionValue.TYPEENUM16 ? (ov.isSigned() ? DataContainer.SHORT : DataContainer.USHORT)
							: (ov.isSigned() ? DataContainer.INT : DataContainer.UINT);
					JComboBox combo = new JComboBox();
					for (int i = 0; i < ov.getOptionCount(); i++)
						combo.addItem(ov.getOption(i));
					control = combo;
				} else {
					// Other option types show one check box per option; bits keeps them in option
					// order, so box i belongs to option i.
					JPanel panel = new JPanel();
					panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
					for (int i = 0; i < ov.getOptionCount(); i++) {
						JCheckBox bit = new JCheckBox(ov.getOption(i).getName());
						bit.addActionListener(this);
						bits.add(bit);
						panel.add(bit);
					}
					control = panel;
				}
			} else if (value instanceof Plugin.IndexValue) {
				Plugin.IndexValue iv = (Plugin.IndexValue) value;
				JComboBox combo = new JComboBox();
				TagStore tagStore = getMap().getTagStore();
				if (iv.getType() == Plugin.IndexValue.TYPESCRIPTID) {
					type = DataContainer.SCRIPTID;
					// The script ID combo is filled from the map extra named "ScriptID Table".
					ScriptIDTable table = (ScriptIDTable) getMap().getMapExtra("ScriptID Table");
					for (int i = 0; i < table.getScriptIDCount(); i++)
						combo.addItem(table.getScriptID(i));
				} else if (iv.getType() == Plugin.IndexValue.TYPETAG) {
					type = DataContainer.TAG;
					for (TagCategory cate : tagStore.getTagCategorys())
						combo.addItem(cate);
				} else {
					type = DataContainer.ID;
					for (int i = 0; i < tagStore.getTagCount(); i++)
						combo.addItem(tagStore.getTagInstance(i));
				}
				// "<NULL>" is the last item and stands for a null reference in both update and
				// actionPerformed.
				combo.addItem("<NULL>");
				control = combo;
			}
			// Listeners are added before the first update, which is why update guards itself with
			// the updating flag.
			if (control instanceof JTextField)
				((JTextField) control).addActionListener(this);
			else if (control instanceof JComboBox)
				((JComboBox) control).addActionListener(this);
			add(control);
			update();
		}

		public Component getComponent() {
			return this;
		}

		public Plugin.Value getPluginValue() {
			return value;
		}

		public void update() throws Exception {
			updating = true;
			try {
				if (control instanceof JTextField) {
					((JTextField) control).setText(String.valueOf(read(value.getOffset(), type)));
				} else if (control instanceof JComboBox) {
					// One read serves both the combo matching and the "<NULL>" fallback below.
					Object read = read(value.getOffset(), type);
					JComboBox combo = (JComboBox) control;
					if (value instanceof Plugin.OptionValue) {
						// For enum combos, the stored number is swapped for the option with the
						// same value; for example, a stored 2 selects the option whose getValue is
						// 2. When nothing matches, the number itself is passed on, which is not in
						// the list.
						long number = ((Number) read).longValue();
						for (int i = 0; i < combo.getItemCount(); i++)
							if (combo.getItemAt(i) instanceof Plugin.OptionValue.Option
									&& ((Plugin.OptionValue.Option) combo.getItemAt(i)).getValue() == number)
								read = combo.getItemAt(i);
					}
					// A null read selects the "<NULL>" item.
					combo.setSelectedItem(read == null ? "<NULL>" : read);
				} else {
					Plugin.OptionValue ov = (Plugin.OptionValue) value;
					// Each box reads its own BITMASK32 type, built from its option's value, and
					// the result is cast to Boolean.
					for (int i = 0; i < bits.size(); i++)
						bits.get(i).setSelected((Boolean) read(value.getOffset(),
								DataContainer.makeType(DataContainer.BITMASK32, (short) ov.getOption(i).getValue())));
				}
			} finally {
				updating = false;
			}
		}

		public void actionPerformed(ActionEvent event) {
			// Skips events fired while update is setting the control.
			if (updating)
				return;
			try {
				if (control instanceof JTextField) {
					String text = ((JTextField) control).getText();
					// String values are written as the raw text; every other kind is parsed into
					// the container's boxed type first.
					write(value.getOffset(), type, value instanceof Plugin.StringValue ? text : parse(text, type), value.getName());
				} else if (control instanceof JComboBox) {
					Object selected = ((JComboBox) control).getSelectedItem();
					// An option's value goes through text to reach the boxed type, so option 5
					// under USHORT is written as Integer 5; any other item is written as the
					// selected object, with "<NULL>" written as null.
					if (selected instanceof Plugin.OptionValue.Option)
						write(value.getOffset(), type, parse(String.valueOf(((Plugin.OptionValue.Option) selected).getValue()), type),
								value.getName());
					else
						write(value.getOffset(), type, "<NULL>".equals(selected) ? null : selected, value.getName());
				} else {
					JCheckBox bit = (JCheckBox) event.getSource();
					// The box's position in bits gives the option index, because boxes were added
					// in option order.
					Plugin.OptionValue.Option option = ((Plugin.OptionValue) value).getOption(bits.indexOf(bit));
					write(value.getOffset(), DataContainer.makeType(DataContainer.BITMASK32, (short) option.getValue()),
							bit.isSelected(), value.getName());
				}
			} catch (Exception ex) {
				// A failed write, including a NumberFormatException from parse, is shown in a
				// dialog; the control keeps the text the user typed.
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "ERROR Writting Value back\n" + ex.toString(), "WRITTING ERROR",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	com.dalrolin.halo.skeleton.Map getMap() {
		// The map comes from the tag of whichever container chunkIndex selects.
		return (chunkIndex == -1 ? metaDataContainer : reflexiveDataContainer).tag.getMap();
	}

	/**
	 * The values of one level: the main start holds the tag's or chunk's own values, a nested one
	 * holds a reflexive with a chunk selector over its chunks' values.
	 */
	public class ReflexiveContainer extends JPanel implements ParentUpdatable, ActionListener {
		/**
		 * The updatable children of this level; in a nested container it holds the current chunk's
		 * values.
		 */
		public ArrayList<ParentUpdatable> components = new ArrayList<ParentUpdatable>();
		Plugin.Reflexive reflexive;
		ReflexiveDataContainer container;
		JComboBox chunks = new JComboBox();
		JPanel chunkPanel = new JPanel(new BorderLayout());

		ReflexiveContainer(Plugin.Reflexive reflexive) {
			this.reflexive = reflexive;
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBackground(new Color(colour));
		}

		/**
		 * Nested reflexive of the values shown by the enclosing editor.
		 */
		ReflexiveContainer(Plugin.Reflexive reflexive, ReflexiveDataContainer container) {
			super(new BorderLayout());
			this.reflexive = reflexive;
			this.container = container;
			setBorder(BorderFactory.createTitledBorder(reflexive.getName()));
			// A null container is treated as having no chunks, so the selector stays empty and no
			// chunk editor is built.
			int count = container == null ? 0 : container.getChunkCount();
			for (int i = 0; i < count; i++)
				chunks.addItem(i);
			// The listener is added after the items, so filling the box fires nothing into
			// actionPerformed.
			chunks.addActionListener(this);
			add(chunks, BorderLayout.NORTH);
			add(chunkPanel, BorderLayout.CENTER);
			// addItem already selected chunk 0, so this call shows the first chunk at once.
			if (count > 0)
				actionPerformed(null);
		}

		void showValues(List<Plugin.Value> values) {
			for (Plugin.Value value : values) {
				// Format values are never shown; hidden values are skipped only when editDev is
				// true.
				if (editDev && !value.isVisible() || value instanceof Plugin.Format)
					continue;
				try {
					ParentUpdatable item;
					if (value instanceof Plugin.Reflexive) {
						if (!showReflexives)
							continue;
						Plugin.Reflexive nested = (Plugin.Reflexive) value;
						// The nested container comes from the meta container at top level, or from
						// the current chunk when this editor is in chunk mode.
						ReflexiveDataContainer rdc = chunkIndex == -1 ? metaDataContainer.getReflexiveContainer(nested)
								: reflexiveDataContainer.getReflexiveDataContainer(chunkIndex, nested);
						item = new ReflexiveContainer(nested, rdc);
					} else {
						item = new ValueComponent(value);
					}
					components.add(item);
					add(item.getComponent());
				} catch (Exception ex) {
					// A value that fails to build is printed and left out, and the remaining
					// values are still shown.
					ex.printStackTrace();
				}
			}
		}

		public Component getComponent() {
			return this;
		}

		public Plugin.Value getPluginValue() {
			return reflexive;
		}

		/**
		 * Shows the values of the chosen chunk.
		 */
		public void actionPerformed(ActionEvent event) {
			// Each chunk change throws away the previous chunk's controls and builds them again.
			chunkPanel.removeAll();
			components.clear();
			// The child editor works in chunk mode on the selected index, with the reflexive as
			// its parent, which makes nesting recursive.
			ComponentStyleEditor chunk = new ComponentStyleEditor(container, (Integer) chunks.getSelectedItem(), reflexive,
					reflexive.getValues(), editDev, showReflexives, colour);
			// The child's controls are copied up so code walking components sees the current
			// chunk.
			components.addAll(chunk.mainStart.components);
			chunkPanel.add(chunk, BorderLayout.CENTER);
			// revalidate lays out the newly added editor inside the panel.
			chunkPanel.revalidate();
		}
	}
}
