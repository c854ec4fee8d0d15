/*
 * Converts plugin-described numeric fields between strings and a data container, by reading from
 * it or writing to it. Both methods first branch on chunkIndex: -1 addresses the MetaDataContainer
 * directly by offset, and any other index casts it to ReflexiveDataContainer and addresses that
 * chunk. Each method then picks a container type constant from the field's type and signedness.
 * The read path turns the stored value into text with toString, and the write path parses text
 * into the Java type handed to writeValue.
 */
package com.dalrolin.pluginSystem;

import io.DataContainer;
import io.MetaDataContainer;
import io.ReflexiveDataContainer;

/**
 * Holds only static helpers and no state, so calls can be made in any order.
 */
public class DataContainerPluginBinding {

	// Maps the plugin's numerical value type and signedness to the container's value type code.
	// Type 3 has no mapping and yields null.
	public static String readNumericaValue(MetaDataContainer dataContainer, int chunkIndex, Plugin.NumericalValue numericalValue, boolean isRaw) throws Exception {
		// A chunkIndex of -1 means no chunk, so the read goes straight to the container at the
		// field offset; any other value needs a ReflexiveDataContainer, and the cast throws
		// ClassCastException otherwise.
		if(chunkIndex != -1) {
			ReflexiveDataContainer reflexiveDataContainer = (ReflexiveDataContainer) dataContainer;
			if(numericalValue.getType() == Plugin.NumericalValue.TYPEBYTE) {
				// Signedness alone chooses BYTE or UBYTE; isRaw is passed through unchanged to the
				// container.
				if(numericalValue.isSigned())
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.BYTE, isRaw).toString();
				else
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.UBYTE, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPESHORT) {
				if(numericalValue.isSigned())
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.SHORT, isRaw).toString();
				else
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.USHORT, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEINT) {
				if(numericalValue.isSigned())
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.INT, isRaw).toString();
				else
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.UINT, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPELONG) {
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEFLOAT) {
				// Float and double have no unsigned variant, so isSigned is not consulted here.
				return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.FLOAT, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEDOUBLE) {
				return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.DOUBLE, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEUNKNOWN) {
				// A field of unknown type is read as a FLOAT at its offset.
				return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.FLOAT, isRaw).toString();
			}
		}
		else {
			// Chunkless path: the same type mapping as above, but readValue takes only the offset,
			// the type and isRaw.
			if(numericalValue.getType() == Plugin.NumericalValue.TYPEBYTE) {
				if(numericalValue.isSigned())
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.BYTE, isRaw).toString();
				else
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.UBYTE, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPESHORT) {
				if(numericalValue.isSigned())
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.SHORT, isRaw).toString();
				else
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.USHORT, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEINT) {
				if(numericalValue.isSigned())
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.INT, isRaw).toString();
				else
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.UINT, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPELONG) {
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEFLOAT) {
				return dataContainer.readValue(numericalValue.getOffset(), DataContainer.FLOAT, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEDOUBLE) {
				return dataContainer.readValue(numericalValue.getOffset(), DataContainer.DOUBLE, isRaw).toString();
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEUNKNOWN) {
				return dataContainer.readValue(numericalValue.getOffset(), DataContainer.FLOAT, isRaw).toString();
			}
		}
		// Reached when the type matches no branch that returns, so callers must handle a null
		// string.
		return null;
	}
	// Same type mapping as readNumericaValue; type 3 is not written.
	public static void writeNumericalValue(MetaDataContainer dataContainer, int chunkIndex, Plugin.NumericalValue numericalValue, String newObject) throws Exception {
		// Same -1 rule as the read path: any other chunkIndex requires a ReflexiveDataContainer.
		if(chunkIndex != -1) {
			ReflexiveDataContainer reflexiveDataContainer = (ReflexiveDataContainer) dataContainer;
			if(numericalValue.getType() == Plugin.NumericalValue.TYPEBYTE) {
				// Unsigned fields are parsed into the next wider Java type because their range
				// overflows the signed one: UBYTE 200 exceeds Byte.parseByte's limit of 127, so
				// Short.parseShort is used, and likewise USHORT uses Integer and UINT uses Long.
				if(numericalValue.isSigned())
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.BYTE, Byte.parseByte(newObject));
				else
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.UBYTE, Short.parseShort(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPESHORT) {
				if(numericalValue.isSigned())
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.SHORT, Short.parseShort(newObject));
				else
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.USHORT, Integer.parseInt(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEINT) {
				// A UINT such as 4294967295 fits only in a long, hence Long.parseLong; the same
				// text for a signed INT would throw NumberFormatException.
				if(numericalValue.isSigned())
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.INT, Integer.parseInt(newObject));
				else
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.UINT, Long.parseLong(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPELONG) {
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEFLOAT) {
				// Any parse failure, such as non-numeric text or a value outside the parsed type's
				// range, throws NumberFormatException before writeValue is called, so this call
				// leaves the container unchanged.
				reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.FLOAT, Float.parseFloat(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEDOUBLE) {
				reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.DOUBLE, Double.parseDouble(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEUNKNOWN) {
				// Unknown-type fields are written as FLOAT, matching how the read path interprets
				// them, so a read-then-write round trip keeps the same encoding.
				reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.FLOAT, Float.parseFloat(newObject));
			}
		}
		else {
			// Chunkless write: the same parsing per type, passing only the offset, the type and
			// the value to the container.
			if(numericalValue.getType() == Plugin.NumericalValue.TYPEBYTE) {
				if(numericalValue.isSigned())
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.BYTE, Byte.parseByte(newObject));
				else
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.UBYTE, Short.parseShort(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPESHORT) {
				if(numericalValue.isSigned())
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.SHORT, Short.parseShort(newObject));
				else
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.USHORT, Integer.parseInt(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEINT) {
				// As in the chunk path, UINT text goes through Long.parseLong.
				if(numericalValue.isSigned())
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.INT, Integer.parseInt(newObject));
				else
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.UINT, Long.parseLong(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPELONG) {
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEFLOAT) {
				dataContainer.writeValue(numericalValue.getOffset(), DataContainer.FLOAT, Float.parseFloat(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEDOUBLE) {
				dataContainer.writeValue(numericalValue.getOffset(), DataContainer.DOUBLE, Double.parseDouble(newObject));
			}
			else if(numericalValue.getType() == Plugin.NumericalValue.TYPEUNKNOWN) {
				dataContainer.writeValue(numericalValue.getOffset(), DataContainer.FLOAT, Float.parseFloat(newObject));
			}
		}
	}
}
