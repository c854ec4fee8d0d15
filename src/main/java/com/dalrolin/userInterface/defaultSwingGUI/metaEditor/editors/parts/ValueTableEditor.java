/*
 * Shows plugin-described values in a five-column table and writes cell edits back to the binary
 * data they describe. Reads, writes and map lookups go to a meta data container when chunkIndex is
 * -1, and otherwise to a reflexive container at that chunk. ValueTable adds one row per value, or
 * one row per bit option for bitmasks, and keeps a parallel list so a row index leads back to its
 * Value. Its cell editor offers a combo box or a text field depending on the value kind. The
 * change listener is attached only after every row is added, so filling the table never writes
 * anything back.
 */
package com.dalrolin.userInterface.defaultSwingGUI.metaEditor.editors.parts;

import SelviNex.JComboBoxCS;

import com.dalrolin.halo.halo2.complied.ScriptIDTable;
import com.dalrolin.halo.halo2.complied.ScriptIDTable.ScriptIDInstance;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.pluginSystem.Plugin.IndexValue;
import com.dalrolin.pluginSystem.Plugin.NumericalValue;
import com.dalrolin.pluginSystem.Plugin.OptionValue;
import com.dalrolin.pluginSystem.Plugin.StringValue;
import com.dalrolin.pluginSystem.Plugin.Value;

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
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class ValueTableEditor extends JPanel{
	/**
	 * -1 selects meta-container mode; only the reflexive constructor sets a chunk index.
	 */
	int	chunkIndex = -1;
	
	List<Value>	values;
	
	MetaDataContainer		metaDataContainer;
	ReflexiveDataContainer	reflexiveDataContainer;
	/**
	 * In display, an invisible value is hidden only when this is true; with false, every value is
	 * shown.
	 */
	boolean editDev;
	
	ValueTable	valueTable;
	
	public ValueTableEditor(MetaDataContainer metaDataContainer, List<Value> values, boolean editDev){
		super(new BorderLayout());
		this.metaDataContainer	=	metaDataContainer;
		this.values				=	values;
		this.editDev			= 	editDev;
		
		display();
	}
	
	public ValueTableEditor(ReflexiveDataContainer reflexiveDataContainer, int chunkIndex, List<Value> values,boolean editDev){
		super(new BorderLayout());
		
		this.reflexiveDataContainer	=	reflexiveDataContainer;
		this.chunkIndex				=	chunkIndex;
		this.values					=	values;
		this.editDev				= editDev;
		
		display();
	}
	
	private void display(){
		
		valueTable	=	new ValueTable();
		add(new JScrollPane(valueTable), BorderLayout.CENTER);
		
		// An exception while reading one value is printed and the loop moves on, so the other
		// values still appear.
		for(int i = 0; i < values.size(); i++){
			Value value = values.get(i);
			boolean show =true;
			if(!value.isVisible())
			{
				if(editDev)
				{
					show=false;
				}
			}
			if(show)
			{
				try
				{
					valueTable.displayValue(value);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		// Must run after the rows are added, or each inserted row would reach the write-back
		// listener.
		valueTable.turnListeneron();
	}
	
	/**
	 * Routes the read to the meta container when chunkIndex is -1, and to the reflexive container
	 * for that chunk otherwise; the type code is passed through unchanged.
	 */
	public Object getValue(int offset, int type) throws Exception{
		if(chunkIndex == -1)
			return metaDataContainer.readValue(offset, type ,false);
		else
			return reflexiveDataContainer.readValue(chunkIndex, offset, type,false);
	}
	
	/**
	 * Same routing as getValue; callers pass the value's name as des.
	 */
	public void writeValue(int offset, int type, Object object,String des)throws Exception{
		if(chunkIndex == -1)
			metaDataContainer.writeValue(offset, type, object,des);
		else
			reflexiveDataContainer.writeValue(chunkIndex, offset, type, object,des);
	}
	
	/**
	 * Used by the cell editor to fetch the ScriptID table from the map's extras.
	 */
	public Map getMap(){
		if(chunkIndex == -1)
			return metaDataContainer.tag.getMap();
		else
			return reflexiveDataContainer.tag.getMap();
	}
	
	public class ValueTable extends JTable{
		
		/**
		 * Index i holds the Value shown in row i; a bitmask value is added once for each of its
		 * bit rows, so row indices stay aligned with the model.
		 */
		List<Value>	displayed	=	new ArrayList<Value>();
		
		DefaultTableModel	model;
		
		public ValueTable(){
			super();
			model	=	new DefaultTableModel();
			model.addColumn("Name");
			model.addColumn("Value");
			model.addColumn("Type");
			model.addColumn("Offset");
			model.addColumn("Raw Offset");
			
			setModel(model);
			
			// Columns are found by header name, so the names used in colIndex calls must match the
			// headers added above.
			TableColumn	tc	=	getColumnModel().getColumn(colIndex("Value"));
			tc.setCellEditor(new MyTableCellEditor());
			
			MouseAdapter	mouselistener	=	new MouseAdapter(){
				
				@Override
				public void mouseReleased(MouseEvent	e){
					// Shows a one-item context menu at the click point when the release is the
					// platform's popup trigger.
					if(e.isPopupTrigger()){
						JPopupMenu	popup	=	new JPopupMenu();
						
						JMenuItem	editorValue	=	new JMenuItem("Editor Plugin Value");
						popup.add(editorValue);
						ActionListener	listener	=	new ActionListener(){
							public void actionPerformed(ActionEvent	event){
								Object	source	=	event.getSource();
							}
						};
						editorValue.addActionListener(listener);
						
						popup.show(ValueTable.this, e.getX(), e.getY());
					}
				}
				
			};
			this.addMouseListener(mouselistener);
		}
		
		/**
		 * combo records which component was returned last, so getCellEditorValue reads from the
		 * same one.
		 */
		public class MyTableCellEditor extends AbstractCellEditor implements TableCellEditor{
			
			JComboBoxCS	component	=	new JComboBoxCS();
			
			JTextField	text		=	new JTextField();
			
			boolean		combo		=	true;
			
			/**
			 * The editor kind is chosen from the Value behind the row, not from the cell contents;
			 * for a value that matches no branch, combo keeps its previous setting.
			 */
			public Component getTableCellEditorComponent(JTable	table, Object	value, boolean	isSelected, int	row, int	column){
				Value	v	=	displayed.get(row);
				System.out.println(v.toString());
				
				if(v instanceof IndexValue){
					IndexValue	iv	=	(IndexValue)v;
					
					if(iv.getType() == IndexValue.TYPESCRIPTID){
						// The item list is rebuilt on every edit from the map's ScriptID table.
						ScriptIDTable	scriptIDTable	=	(ScriptIDTable)getMap().getMapExtra("ScriptID Table");
						component.removeAllItems();
						
						for(int	i	=	0; i	<	scriptIDTable.getScriptIDCount(); i	++)
							component.addItem(scriptIDTable.getScriptID(i));
						
						component.setSelectedItem(value);
						
						combo	=	true;
					}
					
				}
				else if(v instanceof OptionValue){
					
					OptionValue	ov	=	(OptionValue)v;
					if(ov.getType() == OptionValue.TYPEENUM16 || ov.getType() == OptionValue.TYPEENUM32)
					{
						component.removeAllItems();
						
						for(int	i	=	0; i	<	ov.getOptionCount(); i	++)
							component.addItem(ov.getOption(i));
						
						// An unmatched enum cell holds a plain string such as "5 : UNKNOWN OTHER";
						// it is added as an extra item so the current cell can still be selected.
						if(!(value instanceof OptionValue.Option))
							component.addItem(value);
						
						component.setSelectedItem(value);
						
						combo	=	true;
					}
					else if(ov.getType() == OptionValue.TYPEBITMASK16 || ov.getType() == OptionValue.TYPEBITMASK32) //display as a boolean so yes or no
					{
						System.out.println("bitmask32 edited");
						component.removeAllItems();
						
						// Bitmask rows hold a Boolean for a single bit, so the only choices are
						// true and false.
						component.addItem(true);
						component.addItem(false);
						
						component.setSelectedItem(value);
						
						combo	=	true;
					}
				}
				else if(v instanceof NumericalValue || v instanceof StringValue){
					
					// Numbers and strings are edited as free text and parsed only when written
					// back.
					text.setText(value.toString());
					
					combo	=	false;
				}
				
				if(combo)
					return component;
				else
					return text;
			}
			
			public Object getCellEditorValue(){
				
				if(!combo)
					return text.getText();
				else
					return component.getSelectedItem();
			}
		};
		
		public void displayValue(Value value) throws Exception{
			// The Raw Offset column is the value's offset plus this base; for example, offset 0x10
			// with base 0x1000 shows 0x1010.
			long baseOffset = 0;
			if(chunkIndex == -1)
				baseOffset = metaDataContainer.offset;
			else
				baseOffset = reflexiveDataContainer.getRawOffset(chunkIndex);
			
			
			if(value instanceof NumericalValue){
				NumericalValue	nv	=	(NumericalValue)value;
				model.addRow(new Object[]{value.getName(), getNumericalValueData(nv) ,NumericalValue.getType(nv.getType(),nv.isSigned(),nv.getSP()), nv.getOffset(),nv.getOffset() + baseOffset});
				displayed.add(value);
			}
			else if(value instanceof OptionValue)
			{
				
				OptionValue	optionValue	=	(OptionValue)value;
				if(optionValue.getType() == OptionValue.TYPEENUM16 || optionValue.getType() == OptionValue.TYPEENUM32)
				{
					long	dataValue	=	0;
					Object	stringValue	=	null;
					// Each cast must match the boxed type getValue returns for that code, or a
					// ClassCastException is thrown and the value is skipped.
					if(optionValue.getType() == OptionValue.TYPEENUM16)
					{
						if(optionValue.isSigned())
							dataValue	=	(Short)getValue(	 optionValue.getOffset(), 2);
						else
							dataValue	=	(Integer)getValue(	 optionValue.getOffset(), 3);
					}
					else
					{
						if(optionValue.isSigned())
							dataValue	=	(Integer)getValue(	 optionValue.getOffset(), 4);
						else
							dataValue	=	(Long)getValue(	 optionValue.getOffset(), 5);
					}
					
					// The first option whose value equals the raw data wins; for raw 3 with
					// options 1 and 3, the Option object for 3 goes into the cell, so the editor's
					// selection matches it.
					for(int	i	=	0; i	<	optionValue.getOptionCount(); i	++)
					{
						OptionValue.Option	option	=	optionValue.getOption(i);
						
						if(dataValue	==	option.getValue())
						{
							stringValue	=	option;
							break;
						}
					}
					
					// For example, raw 5 with no matching option shows "5 : UNKNOWN OTHER".
					if(stringValue	==	null)
						stringValue	=	dataValue	+	" : UNKNOWN OTHER";
					
					model.addRow(new Object[]{value.getName(), stringValue ,OptionValue.getType(optionValue.getType(),optionValue.isSigned()), optionValue.getOffset(),optionValue.getOffset() + baseOffset});
					
					displayed.add(value);
				}
				else if(optionValue.getType() == OptionValue.TYPEBITMASK16 || optionValue.getType() == OptionValue.TYPEBITMASK32)
				{
					// one row per bit option
					for(int	i	=	0; i	<	optionValue.getOptionCount(); i	++)
					{
						OptionValue.Option	option	=	optionValue.getOption(i);
						// The option's value is packed into the type code, and BITMASK32 is used
						// for both bitmask widths.
						int type = DataContainer.makeType(DataContainer.BITMASK32, (short)option.getValue());
						boolean onOff = (Boolean)getValue(	 optionValue.getOffset(), type);
						
						// The Option is placed in the Type column so the listener can rebuild the
						// same type code when the bit is written.
						model.addRow(new Object[]{option.getName(), onOff ,option, optionValue.getOffset(), optionValue.getOffset() + baseOffset});
						
						displayed.add(value);
					}
				}
			}
			else if(value instanceof IndexValue){
				
				IndexValue	iv	=	(IndexValue)value;
				
				if(iv.getType() == IndexValue.TYPESCRIPTID){
					model.addRow(new Object[]{value.getName(), readIndexValue(iv) ,IndexValue.getType(iv.getType()), iv.getOffset(),iv.getOffset() + baseOffset});
					
					displayed.add(value);
				}
			}
			else if(value instanceof StringValue){
				
				StringValue	sv	=	(StringValue)value;
				
				String	result								=	null;
				// Type 0 reads 32 characters and type 1 reads 256; any other type leaves result
				// null, and no row is added.
				switch(sv.type){
				case 0:
					result	=	(String)getValue(	 sv.getOffset(), DataContainer.makeType(DataContainer.STRING, (short)32));
					break;
				case 1:
					result	=	(String)getValue(	 sv.getOffset(), DataContainer.makeType(DataContainer.STRING, (short)256));
					break;
				}
				if(result != null){
					model.addRow(new Object[]{value.getName(), result ,StringValue.getType(sv.getType()), sv.getOffset(),sv.getOffset() + baseOffset});
					displayed.add(value);
				}
			}
		}
		
		/**
		 * Returns null for any index type other than a script ID.
		 */
		public Object readIndexValue(IndexValue	iv) throws Exception{
			
			if(iv.getType() == IndexValue.TYPESCRIPTID){
				ScriptIDInstance	scriptID	=	(ScriptIDInstance)getValue(	 iv.getOffset(), 16);
				
				return scriptID;
			}
			
			return null;
		}
		
		public int colIndex(String	name){
			for(int	i	=	0; i	<	model.getColumnCount(); i	++){
				if(model.getColumnName(i).equals(name))
					return i;
			}
			
			return -1;
		}
		
		/**
		 * Takes the column first and the row second, the reverse of the model's getValueAt.
		 */
		public Object getObject(int	x, int	y){
			
			return model.getValueAt(y, x);
		}
		
		public void turnListeneron(){
			TableModelListener	listener	=	new TableModelListener(){

				public void tableChanged(TableModelEvent	e){
					// Only Value-column edits are written back; row inserts report all columns,
					// which never equals this index.
					if(e.getColumn() == colIndex("Value")){
						Value	value	=	displayed.get(e.getFirstRow());
						
						long	offset	=	Long.parseLong(getObject(colIndex("Raw Offset"), e.getFirstRow()).toString());
						Object	o		=	getObject(e.getColumn(), e.getFirstRow());
						// For bitmask rows this holds the Option placed in the Type column by
						// displayValue.
						Object oType = getObject(colIndex("Type"), e.getFirstRow());
						
						try{
							if(value instanceof NumericalValue){
								
								NumericalValue	nv	=	(NumericalValue)value;
								
								writeNumericalValue(nv,o);
								
							}
							else if(value instanceof OptionValue){
								OptionValue	ov	=	(OptionValue)value;
								
								// Only an Option selection is written, so picking the "UNKNOWN
								// OTHER" string changes nothing.
								if(o instanceof OptionValue.Option)
								{
									OptionValue.Option option	=	(OptionValue.Option)o;
									if(ov.getType() == OptionValue.TYPEENUM16)
									{
										if(ov.isSigned())
											writeValue(	 ov.getOffset(), DataContainer.SHORT,(short)option.getValue(),ov.getName() );
										else
											writeValue(	 ov.getOffset(), DataContainer.USHORT,(int)option.getValue(),ov.getName() );
									}
									else if(ov.getType() == OptionValue.TYPEENUM32)
									{
										if(ov.isSigned())
											writeValue(	 ov.getOffset(), DataContainer.INT,(int)option.getValue(),ov.getName() );
										else
											writeValue(	 ov.getOffset(), DataContainer.UINT,option.getValue(),ov.getName() );
									}
								}
								if(ov.getType() == OptionValue.TYPEBITMASK16 || ov.getType() == OptionValue.TYPEBITMASK32) //bitmask16 and bitmask32, one row per bit
								{
									// Rebuilds the same type code displayValue used for this bit,
									// so the write targets that single bit.
									OptionValue.Option option	=	(OptionValue.Option)oType;
									int type = DataContainer.makeType(DataContainer.BITMASK32, (short)option.getValue());
									writeValue(	 ov.getOffset(), type,(boolean) o,ov.getName() );
									
								}
							}
							else if(value instanceof StringValue){
								StringValue	sv	=	(StringValue)value;
								writeValue(	 sv.getOffset(), DataContainer.makeType(DataContainer.STRING, (short)(sv.getType() == StringValue.TYPESTRING32 ? 32 : 256)), o.toString(), sv.getName());
							}
							else if(value instanceof IndexValue){
								IndexValue	iv	=	(IndexValue)value;
								// A script ID is written only when the editor returned a
								// ScriptIDInstance.
								if(iv.getType() == IndexValue.TYPESCRIPTID && (  o instanceof ScriptIDInstance))
									writeValue(	 iv.getOffset(), DataContainer.SCRIPTID,( ScriptIDInstance)o,iv.getName() );
							}
							
						}
						catch(Exception	ex){
							// On failure the stack trace is printed, and the edited text stays in
							// the table.
							ex.printStackTrace();
						}
					}
				}

			};
			model.addTableModelListener(listener);
		}
	}
	
	public void writeNumericalValue(NumericalValue nv,Object pullOut)
	{
		long valuel = 0;
		double valuef = 0;
		int error = 0;
		// "12" parses both ways; "1.5" parses only as a float, so only a float or undefined value
		// takes it; "abc" fails both and nothing is written.
		try{valuel = Long.parseLong(pullOut.toString());}
		catch(Exception ex){error++;
			// For integer types a failed integer parse returns right away; float and unknown types
			// fall through to the float parse.
			if(nv.getType() != NumericalValue.TYPEFLOAT && nv.getType() != NumericalValue.TYPEUNKNOWN) return;}
		try{valuef = Float.parseFloat(pullOut.toString());}
		catch(Exception x){error++;}
		// Both parses failed, so there is no usable number.
		if(error == 2)
			return;
		
		try{
			if(nv.getType() == NumericalValue.TYPEBYTE)
			{
				// Unsigned widths are boxed one size larger to hold the full range. Casts truncate
				// out-of-range input: 300 written as a signed byte becomes 44.
				if(nv.isSigned())
					writeValue(nv.getOffset(), DataContainer.BYTE, (byte) valuel,nv.getName() );
				else
					writeValue(nv.getOffset(), DataContainer.UBYTE, (short) valuel,nv.getName() );
				
				
			}
			else if(nv.getType() == NumericalValue.TYPESHORT)
			{
				
				if(nv.isSigned())
					writeValue(nv.getOffset(), DataContainer.SHORT, (short) valuel,nv.getName() );
				else
					writeValue(nv.getOffset(), DataContainer.USHORT, (int) valuel,nv.getName() );
			}
			else if(nv.getType() == NumericalValue.TYPEINT)
			{
				// An unsigned int is written only when getSP is non-zero; with zero, nothing is
				// written.
				if(nv.isSigned())
					writeValue(nv.getOffset(), DataContainer.INT, (int) valuel,nv.getName() );
				else
					if(nv.getSP()!=0)
						writeValue(nv.getOffset(), DataContainer.UINT, valuel,nv.getName() );
			}
			else if(nv.getType() == NumericalValue.TYPELONG)
			{
				if(nv.isSigned())
				{
					
				}
				else
				{
					
				}
			}
			else if(nv.getType() == NumericalValue.TYPEFLOAT)
			{
				// Uses the float parse, so "12" is written as 12.0.
				writeValue(nv.getOffset(), DataContainer.FLOAT, (float) valuef,nv.getName() );
			}
			else if(nv.getType() == NumericalValue.TYPEUNKNOWN)
			{
				writeValue(nv.getOffset(), DataContainer.FLOAT, (float) valuef,nv.getName() );
			}
			else
			{
				int type	=	nv.getType();
			}
		}catch(Exception ex){ex.printStackTrace();
			// Any failure from writeValue is shown to the user in an error dialog.
			JOptionPane.showMessageDialog(this,"ERROR Writting Value back\n"+ex.toString(),"WRITTING ERROR", JOptionPane.ERROR_MESSAGE );}
	}
	
	/**
	 * Picks the read type code from the value's type and sign; a type that matches no branch, and
	 * an unsigned long, return the Integer 0.
	 */
	public Object getNumericalValueData(NumericalValue nv) throws Exception
	{
		Object result = 0;
		if(nv.getType() == NumericalValue.TYPEBYTE)
		{
			if(nv.isSigned())
				result	=	getValue(	 nv.getOffset(), 0);
			else
				result	=	getValue(	 nv.getOffset(), 1);
		}
		else if(nv.getType() == NumericalValue.TYPESHORT)
		{
			if(nv.isSigned())
				result	=	getValue(	 nv.getOffset(), 2);
			else
				result	=	getValue(	 nv.getOffset(), 3);
		}
		else if(nv.getType() == NumericalValue.TYPEINT)
		{
			if(nv.isSigned())
				result	=	getValue(	 nv.getOffset(), 4);
			else
			{
				long temp = (Long)getValue(	 nv.getOffset(), 5);
				// With getSP equal to zero, only the low 30 bits are kept; for example, 0xC0000005
				// becomes 5.
				if(nv.getSP() == 0)
					temp = temp & 0x3FFFFFFFL;
				result = temp;
			}
		}
		else if(nv.getType() == NumericalValue.TYPELONG)
		{
			if(nv.isSigned())
				result	=	getValue(	 nv.getOffset(), 6);
		}
		else if(nv.getType() == NumericalValue.TYPEFLOAT)
		{
			result	=	getValue(	 nv.getOffset(), 8);
		}
		else if(nv.getType() == NumericalValue.TYPEUNKNOWN)
		{
			result	=	getValue(	 nv.getOffset(), 8);
		}
		return result;
	}
}
