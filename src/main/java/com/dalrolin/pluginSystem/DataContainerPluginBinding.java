package com.dalrolin.pluginSystem;

import io.DataContainer;
import io.MetaDataContainer;
import io.ReflexiveDataContainer;

public class DataContainerPluginBinding {

	// Maps the plugin's numerical value type and signedness to the container's value type code.
	// Type 3 has no mapping and yields null.
	public static String readNumericaValue(MetaDataContainer dataContainer, int chunkIndex, Plugin.NumericalValue numericalValue, boolean isRaw) throws Exception {
		// -1 means the top-level container; any other index selects a chunk, and then the
		// container must be a ReflexiveDataContainer or the cast throws.
		if(chunkIndex != -1) {
			ReflexiveDataContainer reflexiveDataContainer = (ReflexiveDataContainer) dataContainer;
			// Container codes go in pairs by width, even for signed and odd for unsigned; for
			// example, a signed type 1 reads code 2 and an unsigned one reads code 3.
			if(numericalValue.getType() == 0) {
				if(numericalValue.isSigned())
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.BYTE, isRaw).toString();
				else
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.UBYTE, isRaw).toString();
			}
			else if(numericalValue.getType() == 1) {
				if(numericalValue.isSigned())
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.SHORT, isRaw).toString();
				else
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.USHORT, isRaw).toString();
			}
			else if(numericalValue.getType() == 2) {
				if(numericalValue.isSigned())
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.INT, isRaw).toString();
				else
					return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.UINT, isRaw).toString();
			}
			else if(numericalValue.getType() == 3) {
			}
			else if(numericalValue.getType() == 4) {
				// Types 4 and 6 both read code 8, and type 5 reads code 9.
				return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.FLOAT, isRaw).toString();
			}
			else if(numericalValue.getType() == 5) {
				return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.DOUBLE, isRaw).toString();
			}
			else if(numericalValue.getType() == 6) {
				return reflexiveDataContainer.readValue(chunkIndex, numericalValue.getOffset(), DataContainer.FLOAT, isRaw).toString();
			}
		}
		else {
			// Same type-to-code mapping as the chunk branch, read straight from the container.
			if(numericalValue.getType() == 0) {
				if(numericalValue.isSigned())
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.BYTE, isRaw).toString();
				else
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.UBYTE, isRaw).toString();
			}
			else if(numericalValue.getType() == 1) {
				if(numericalValue.isSigned())
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.SHORT, isRaw).toString();
				else
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.USHORT, isRaw).toString();
			}
			else if(numericalValue.getType() == 2) {
				if(numericalValue.isSigned())
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.INT, isRaw).toString();
				else
					return dataContainer.readValue(numericalValue.getOffset(), DataContainer.UINT, isRaw).toString();
			}
			else if(numericalValue.getType() == 3) {
			}
			else if(numericalValue.getType() == 4) {
				return dataContainer.readValue(numericalValue.getOffset(), DataContainer.FLOAT, isRaw).toString();
			}
			else if(numericalValue.getType() == 5) {
				return dataContainer.readValue(numericalValue.getOffset(), DataContainer.DOUBLE, isRaw).toString();
			}
			else if(numericalValue.getType() == 6) {
				return dataContainer.readValue(numericalValue.getOffset(), DataContainer.FLOAT, isRaw).toString();
			}
		}
		// Reached for type 3 and for any type outside 0 to 6.
		return null;
	}
	// Same type mapping as readNumericaValue; type 3 is not written.
	public static void writeNumericalValue(MetaDataContainer dataContainer, int chunkIndex, Plugin.NumericalValue numericalValue, String newObject) throws Exception {
		// -1 writes to the top-level container, and other indices need a ReflexiveDataContainer;
		// types outside 0 to 6 also return without writing.
		if(chunkIndex != -1) {
			ReflexiveDataContainer reflexiveDataContainer = (ReflexiveDataContainer) dataContainer;
			if(numericalValue.getType() == 0) {
				// Unsigned values are parsed one size wider so their whole range fits; for
				// example, 255 as an unsigned byte parses as a short, where Byte.parseByte would
				// throw.
				if(numericalValue.isSigned())
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.BYTE, Byte.parseByte(newObject));
				else
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.UBYTE, Short.parseShort(newObject));
			}
			else if(numericalValue.getType() == 1) {
				// Text that is not a number, or is out of range for the parsed type, throws
				// NumberFormatException before anything is written.
				if(numericalValue.isSigned())
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.SHORT, Short.parseShort(newObject));
				else
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.USHORT, Integer.parseInt(newObject));
			}
			else if(numericalValue.getType() == 2) {
				// Unsigned 32-bit values up to 4294967295 only fit through Long.parseLong.
				if(numericalValue.isSigned())
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.INT, Integer.parseInt(newObject));
				else
					reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.UINT, Long.parseLong(newObject));
			}
			else if(numericalValue.getType() == 3) {
			}
			else if(numericalValue.getType() == 4) {
				// Type 6 is written through code 8 as a float, the same as type 4.
				reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.FLOAT, Float.parseFloat(newObject));
			}
			else if(numericalValue.getType() == 5) {
				reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.DOUBLE, Double.parseDouble(newObject));
			}
			else if(numericalValue.getType() == 6) {
				reflexiveDataContainer.writeValue(chunkIndex, numericalValue.getOffset(), DataContainer.FLOAT, Float.parseFloat(newObject));
			}
		}
		else {
			// Same mapping as the chunk branch, written straight to the container.
			if(numericalValue.getType() == 0) {
				if(numericalValue.isSigned())
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.BYTE, Byte.parseByte(newObject));
				else
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.UBYTE, Short.parseShort(newObject));
			}
			else if(numericalValue.getType() == 1) {
				if(numericalValue.isSigned())
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.SHORT, Short.parseShort(newObject));
				else
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.USHORT, Integer.parseInt(newObject));
			}
			else if(numericalValue.getType() == 2) {
				if(numericalValue.isSigned())
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.INT, Integer.parseInt(newObject));
				else
					dataContainer.writeValue(numericalValue.getOffset(), DataContainer.UINT, Long.parseLong(newObject));
			}
			else if(numericalValue.getType() == 3) {
			}
			else if(numericalValue.getType() == 4) {
				dataContainer.writeValue(numericalValue.getOffset(), DataContainer.FLOAT, Float.parseFloat(newObject));
			}
			else if(numericalValue.getType() == 5) {
				dataContainer.writeValue(numericalValue.getOffset(), DataContainer.DOUBLE, Double.parseDouble(newObject));
			}
			else if(numericalValue.getType() == 6) {
				dataContainer.writeValue(numericalValue.getOffset(), DataContainer.FLOAT, Float.parseFloat(newObject));
			}
		}
	}
}
