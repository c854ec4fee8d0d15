/*
 * Models a plugin as a tree of typed field definitions, each placed at a byte offset, with version
 * records and parse errors attached to it. Top-level values sit in Plugin.values and nested ones
 * in a Reflexive's own list. A value's parent points up to its Reflexive, or the top-level value
 * keeps the Plugin, so getPlugin walks upward. Each Value subclass numbers its own kinds from 0.
 * getEType lifts that local number to the shared codes BYTE to UNKNOWN, which getValueString and
 * getValueType turn into names and back. convertType goes the other way, from a shared code to the
 * subclass's local number.
 */
package com.dalrolin.pluginSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Root of one parsed plugin: type is the plugin's own type name, and sourceType records which
 * input kind it was read from.
 */
public class Plugin {
	/**
	 * Shared value codes, consecutive from 0 to 21, so they can index the array from
	 * getValueTypes; every getEType returns one of these except Format's -1.
	 */
	public static final int BYTE = 0;
	public static final int SHORT = 1;
	public static final int INT = 2;
	public static final int LONG = 3;
	public static final int FLOAT = 4;
	public static final int DOUBLE = 5;
	public static final int RAWOFFSET = 6; //will be read as int but marked as an offset
	public static final int ENUM16 = 7;
	public static final int ENUM32 = 8;
	public static final int BITMASK8 = 9;
	public static final int BITMASK16 = 10;
	public static final int BITMASK32 = 11;
	public static final int SCRIPTID = 12;
	public static final int TAG = 13;
	public static final int ID = 14;
	public static final int STRING32 = 15;
	public static final int STRING256 = 16;
	public static final int UNICODE64 = 17;
	public static final int UNICODE256 = 18;
	public static final int REFLEXIVE = 19;
	public static final int HEADER = 20;
	public static final int UNKNOWN = 21;
	/**
	 * Source kind codes, named by getPluginType.
	 */
	public static final int H2MPLUGIN = 0;
	public static final int IFPPLUGIN = 1;
	public static final int XMLPLUGIN = 2;
	public static final int HX2PLUGIN = 3;
	public static final int ENTPLUGIN = 4;
	/**
	 * NumericalValue.equals compares this string, not the Plugin object, so two plugins with the
	 * same type count as the same plugin there.
	 */
	public String type;
	public String sourceType;
	/**
	 * Only top-level values; children of a reflexive live in that reflexive's own list.
	 */
	public List<Value> values;
	public List<Reversion> reversions;
	public Reversion mainReversion;
	public List<Error> errorTags;
	public int headerSize;
	
	/**
	 * Starts with empty lists and headerSize -1; nothing here adds mainReversion to the reversions
	 * list.
	 */
	public Plugin(String sourceType, String type, Reversion mainReversion) {
		this.headerSize = -1;
		this.values = new ArrayList();
		this.reversions = new ArrayList();
		this.errorTags = new ArrayList();
		this.sourceType = sourceType;
		this.type = type;
		this.mainReversion = mainReversion;
	}

	public String getSourceType() {
		return this.sourceType;
	}
	
	/**
	 * Returns a fresh array of length 21 (indices 0 to 20) where each slot holds its own index,
	 * except the last.
	 */
	public static int[] getValueTypes() {
		// Slot 0 is never assigned, but Java's default of 0 already equals BYTE.
		int[] types = new int[21];
		types[ SHORT ] = SHORT;
		types[ INT ] = INT;
		types[ LONG ] = LONG;
		types[ FLOAT ] = FLOAT;
		types[ DOUBLE ] = DOUBLE;
		types[ RAWOFFSET ] = RAWOFFSET;
		types[ ENUM16 ] = ENUM16;
		types[ ENUM32 ] = ENUM32;
		types[ BITMASK8 ] = BITMASK8;
		types[ BITMASK16 ] = BITMASK16;
		types[ BITMASK32 ] = BITMASK32;
		types[ SCRIPTID ] = SCRIPTID;
		types[ TAG ] = TAG;
		types[ ID ] = ID;
		types[ STRING32 ] = STRING32;
		types[ STRING256 ] = STRING256;
		types[ UNICODE64 ] = UNICODE64;
		types[ UNICODE256 ] = UNICODE256;
		types[ REFLEXIVE ] = REFLEXIVE;
		// the last slot holds UNKNOWN; HEADER is not listed
		types[ HEADER ] = UNKNOWN;
		return types;
	}
	
	/**
	 * Any code outside 0 to 21 falls through to the lowercase "unknown", which differs from
	 * "Unknown" for UNKNOWN; Format.getEType's -1 ends up here.
	 */
	public static String getValueString(int type) {
		String result = "unknown";
		if (type == BYTE) {
			result = "Byte";
		} else {
			if (type == SHORT) {
				result = "Short";
			} else {
				if (type == INT) {
					result = "Int";
				} else {
					if (type == LONG) {
						result = "Long";
					} else {
						if (type == FLOAT) {
							result = "Float";
						} else {
							if (type == DOUBLE) {
								result = "Double";
							} else {
								if (type == RAWOFFSET) {
									result = "Raw Offset";
								} else {
									if (type == ENUM16) {
										result = "Enum16";
									} else {
										if (type == ENUM32) {
											result = "Enum32";
										} else {
											if (type == BITMASK8) {
												result = "Bitmask8";
											} else {
												if (type == BITMASK16) {
													result = "Bitmask16";
												} else {
													if (type == BITMASK32) {
														result = "Bitmask32";
													} else {
														if (type == SCRIPTID) {
															result = "ScriptID";
														} else {
															if (type == TAG) {
																result = "Tag";
															} else {
																if (type == ID) {
																	result = "ID";
																} else {
																	if (type == STRING32) {
																		result = "String32";
																	} else {
																		if (type == STRING256) {
																			result = "String256";
																		} else {
																			if (type == UNICODE64) {
																				result = "Unicode64";
																			} else {
																				if (type == UNICODE256) {
																					result = "Unicode256";
																				} else {
																					if (type == REFLEXIVE) {
																						result = "Reflexive";
																					} else {
																						if (type == HEADER) {
																							result = "Header";
																						} else {
																							if (type == UNKNOWN) {
																								result = "Unknown";
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Inverse of getValueString, using exact, case-sensitive matches; for example "Raw Offset"
	 * gives 6, and getValueString(6) gives "Raw Offset" back. Unmatched text, including the
	 * lowercase "unknown", yields UNKNOWN, and a null argument throws NullPointerException at the
	 * first equals call.
	 */
	public static int getValueType(String type) {
		int result = UNKNOWN;
		if (type.equals("Byte")) {
			result = BYTE;
		} else {
			if (type.equals("Short")) {
				result = SHORT;
			} else {
				if (type.equals("Int")) {
					result = INT;
				} else {
					if (type.equals("Long")) {
						result = LONG;
					} else {						
						if (type.equals("Float")) {
							result = FLOAT;
						} else {
							if (type.equals("Double")) {
								result = DOUBLE;
							} else {
								if (type.equals("Raw Offset")) {
									result = RAWOFFSET;
								} else {
									if (type.equals("Enum16")) {
										result = ENUM16;
									} else {
										if (type.equals("Enum32")) {
											result = ENUM32;
										} else {
											if (type.equals("Bitmask8")) {
												result = BITMASK8;
											} else {
												if (type.equals("Bitmask16")) {
													result = BITMASK16;
												} else {
													if (type.equals("Bitmask32")) {
														result = BITMASK32;
													} else {
														if (type.equals("ScriptID")) {
															result = SCRIPTID;
														} else {
															if (type.equals("Tag")) {
																result = TAG;
															} else {
																if (type.equals("ID")) {
																	result = ID;
																} else {
																	if (type.equals("String32")) {
																		result = STRING32;
																	} else {
																		if (type.equals("String256")) {
																			result = STRING256;
																		} else {
																			if (type.equals("Unicode64")) {
																				result = UNICODE64;
																			} else {
																				if (type.equals("Unicode256")) {
																					result = UNICODE256;
																				} else {
																					if (type.equals("Reflexive")) {
																						result = REFLEXIVE;
																					} else {
																						if (type.equals("Header")) {
																							result = HEADER;
																						} else {
																							if (type.equals("Unknown")) {
																								result = UNKNOWN;
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Maps a shared code to the local type number of the subclass that holds that kind, so the
	 * caller must already know which subclass to build; the number alone is ambiguous, since 0 can
	 * mean BYTE, ENUM16, SCRIPTID, STRING32 or REFLEXIVE.
	 */
	public static int convertType(int type) {
		int result = -1;
		if (type == 0) {
			result = 0;
		} else {
			if (type == 1) {
				result = 1;
			} else {
				if (type == 2) {
					result = 2;
				} else {
					if (type == 3) {
						result = 3;
					} else {
						if (type == 4) {
							result = 4;
						} else {
							if (type == 5) {
								result = 5;
							} else {
								// A raw offset is stored as a NumericalValue of TYPEINT (2). The
								// SP marker is lost here: getEType gives 6 for type 2 with SP 0,
								// and convertType(6) gives back only 2, so the caller must call
								// setSP(0) again.
								if (type == RAWOFFSET) {
									result = 2;
								} else {
									// UNKNOWN maps to NumericalValue.TYPEUNKNOWN (6), whose
									// getEType returns 21 again.
									if (type == UNKNOWN) {
										result = 6;
									} else {
										// Codes 7 to 11 become OptionValue types 0 to 4, in the
										// same order as TYPEENUM16 to TYPEBITMASK32.
										if (type == ENUM16) {
											result = 0;
										} else {
											if (type == ENUM32) {
												result = 1;
											} else {
												if (type == BITMASK8) {
													result = 2;
												} else if (type == BITMASK16) {
													result = 3;
												} else {
													if (type == BITMASK32) {
														result = 4;
													} else {
														// Codes 12 to 14 become IndexValue types 0 to 2.
														if (type == SCRIPTID) {
															result = 0;
														} else {
															if (type == TAG) {
																result = 1;
															} else {
																if (type == ID) {
																	result = 2;
																} else {
																	// Codes 15 to 18 become StringValue types 0 to 3.
																	if (type == STRING32) {
																		result = 0;
																	} else {
																		if (type == STRING256) {
																			result = 1;
																		} else {
																			if (type == UNICODE64) {
																				result = 2;
																			} else {
																				if (type == UNICODE256) {
																					result = 3;
																				} else {
																					// Codes 19 and 20 become Reflexive.TYPEREFLEXIVE and
																					// TYPEHEADER.
																					if (type == REFLEXIVE) {
																						result = 0;
																					} else {
																						if (type == HEADER) {
																							result = 1;
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Codes outside 0 to 21, such as -1 or 22, leave the result at -1.
		return result;
	}
	
	/**
	 * Only codes 0 to 3 are named; ENTPLUGIN (4) and everything else give "unknown".
	 */
	public static String getPluginType(int type) {
		String result = "unknown";
		if (type == 0) {
			result = "H2MPLUGIN";
		} else {
			if (type == 1) {
				result = "IFPPLUGIN";
			} else {
				if (type == 2) {
					result = "XMLPLUGIN";
				} else {
					if (type == 3) {
						result = "HX2PLUGIN";
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Matches the runtime class's binary name exactly, so nested classes need the "$" form, e.g.
	 * "com.dalrolin.pluginSystem.Plugin$Reflexive". Subclasses of that class are not included.
	 * Only the given list is scanned, not the children of reflexives in it.
	 */
	public static ArrayList<Value> getValuesOfType(List<Value> values, String valueType) {
		ArrayList<Value> grouped = new ArrayList();
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i).getClass().getName().equals( valueType )) {
				grouped.add(values.get(i));
			}
		}
		return grouped;
	}
	
	/**
	 * Scans only the top-level list, in list order, and builds a new list on each call; reflexives
	 * nested inside other reflexives are not returned.
	 */
	public ArrayList<Reflexive> getReflexives() {
		ArrayList<Reflexive> reflexives = new ArrayList();
		for (int i = 0; i < this.values.size(); i++) {
			if (this.values.get(i) instanceof Reflexive) {
				reflexives.add((Reflexive) this.values.get(i));
			}
		}
		return reflexives;
	}
	
	/**
	 * Returns the first top-level reflexive whose name matches exactly, or null when none does;
	 * duplicate names after the first are unreachable here.
	 */
	public Reflexive getReflexive(String name) {
		List<Reflexive> reflexives = this.getReflexives();
		Reflexive reflexive = null;
		for (int i = 0; i < reflexives.size(); i++) {
			Reflexive ref = reflexives.get(i);
			if (ref.getName().equals( name )) {
				reflexive = ref;
				break;
			}
		}
		return reflexive;
	}
	
	/**
	 * Reversions are kept in insertion order; getReversion throws IndexOutOfBoundsException for an
	 * index outside 0 to getReversionCount()-1.
	 */
	public void addReversion(Reversion r) {
		this.reversions.add(r);
	}
	
	public Reversion getReversion(int index) {
		return this.reversions.get(index);
	}
	
	public int getReversionCount() {
		return this.reversions.size();
	}
	
	public Reversion getMainReversion() {
		return this.mainReversion;
	}
	
	/**
	 * Base of every field definition; sorting compares offsets, and getEType gives the shared code
	 * that names the kind.
	 */
	public static abstract class Value implements Comparable {
		public int offset;
		public String name;
		public boolean visible;
		public String hint;
		/**
		 * Set only when the constructor's parent argument is a Reflexive; the package-private
		 * plugin field below is set only when it is a Plugin.
		 */
		public Reflexive parent;
		Plugin plugin;
		
		/**
		 * The parent argument is typed as Object so that either owner can be passed; any other
		 * object, or null, leaves both parent and plugin null.
		 */
		public Value(int offset, String name, boolean visible, Object parent) {
			this.hint = null;
			this.offset = offset;
			this.name = name;
			this.visible = visible;
			if (parent instanceof Reflexive) {
				this.parent = (Reflexive)parent;
			} else {
				if (parent instanceof Plugin) {
					this.plugin = (Plugin)parent;
				}
			}
		}

		public int getOffset() {
			return this.offset;
		}
		
		public void setHint(String hint) {
			this.hint = hint;
		}

		public abstract int getEType();
		
		public String getHint() {
			return this.hint;
		}
		
		public String getName() {
			return this.name;
		}

		public boolean isVisible() {
			return this.visible;
		}
		
		public Reflexive getParent() {
			return this.parent;
		}		

		/**
		 * Follows parent links up to the value that has none; that value's plugin field is the
		 * answer. The result is null if that top value was built with something other than a
		 * Plugin.
		 */
		public Plugin getPlugin() {
			Value top;
			// walk up to the top-level value, which holds the plugin
			for (top = this; top.getParent() != null; top = top.getParent());
			return top.plugin;
		}
		
		/**
		 * Orders by ascending offset, so sort() puts a field at offset 4 before one at 8 (4 - 8 =
		 * -4); Format entries, at offset -1, sort ahead of offset 0. Passing a non-Value throws
		 * ClassCastException.
		 */
		public int compareTo(Object o) {
			Value value = (Value)o;
			if ((this.offset == 0) && (value.offset == 0)) {
				return 0;
			}
			return this.offset - value.offset;
		}
	}

	/**
	 * Layout marker rather than a data field: type is NEWLINE or SPACER, and value is its
	 * argument.
	 */
	public static class Format extends Value {
		public static final int NEWLINE = 0;
		public static final int SPACER = 1;
		public int type;
		public int value;

		public Format(int type, int value, Reflexive parent) {
			// Offset -1, an empty name and visible=true are fixed, so a Format's identity comes
			// only from its position in the parent's list.
			super(-1, "", true, parent);
			this.type = type;
			this.value = value;
		}

		public int getType() {
			return this.type;
		}
		
		/**
		 * -1 is not a shared code, so getValueString turns it into "unknown".
		 */
		public int getEType() {
			return -1;
		}
		
		public int getValue() {
			return this.value;
		}
		
		/**
		 * Overrides the parent walk, so a Format never reports a plugin, even at top level.
		 */
		public Plugin getPlugin() {
			return null;
		}
	}
	
	/**
	 * Field holding a reference number; type is TYPESCRIPTID, TYPETAG or TYPEID.
	 */
	public static class IndexValue extends Value {
		public static final int TYPESCRIPTID = 0;
		public static final int TYPETAG = 1;
		public static final int TYPEID = 2;
		int type;
		
		public IndexValue(int offset, String name, boolean visible, Object parent, int type) {
			super(offset, name, visible, parent);
			this.type = type;
		}

		public int getType() {
			return this.type;
		}

		/**
		 * Local types 0, 1 and 2 lift to SCRIPTID (12), TAG (13) and ID (14); any other value
		 * gives UNKNOWN (21).
		 */
		public int getEType() {
			int result = 21;
			if (getType() == 0) {
				result = 12;
			} else {
				if (getType() == 1) {
					result = 13;
				} else {
					if (getType() == 2) {
						result = 14;
					}
				}
			}
			return result;
		}
		
		/**
		 * Static helper that names only TYPESCRIPTID; tag and ID types also get
		 * "unknown(IndexValue)".
		 */
		public static String getType(int type) {
			if (type == 0) {
				return "ScriptID";
			}
			return "unknown(IndexValue)";
		}
	}
	
	/**
	 * Container of child values, with type TYPEREFLEXIVE or TYPEHEADER, plus an optional index
	 * field used to label its entries.
	 */
	public static class Reflexive extends Value {
		public static final int TYPEREFLEXIVE = 0;
		public static final int TYPEHEADER = 1;
		public static final int INDEXNONE = -1;
		public static final int INDEXSCRIPTID = 0;
		public static final int INDEXSTRING = 0;
		public int type;
		/**
		 * Stays 0 until setChunkSize is called.
		 */
		public int chunkSize;
		public List<Value> values;
		public Value indexValue;
		/**
		 * -1 means no index has been set; both index setters change it to 0.
		 */
		public int indexType;
		int indexSize;
		int indexOffset;
		
		public Reflexive(int offset, String name, int type, boolean visible, Object parent) {
			super(offset, name, visible, parent);
			this.values = new ArrayList();
			this.indexType = -1;
			this.indexSize = -1;
			this.indexOffset = -1;
			this.type = type;
		}
		
		public void setChunkSize(int size) {
			this.chunkSize = size;
		}
		
		/**
		 * Sets only the offset and type, so indexSize keeps its previous value, -1 if
		 * setIndexString was never called.
		 */
		public void setIndexScriptID(int offset) {
			this.indexOffset = offset;
			this.indexType = 0;
		}
		
		public void setIndexValue(Value value) {
			this.indexValue = value;
		}
		
		/**
		 * Returns the index value set by setIndexValue, not a child; getValue(int) is the overload
		 * that reads children.
		 */
		public Value getValue() {
			return this.indexValue;
		}

		/**
		 * TYPEREFLEXIVE gives REFLEXIVE (19), TYPEHEADER gives HEADER (20), and any other type
		 * gives UNKNOWN (21).
		 */
		public int getEType() {
			int result = 21;
			if (getType() == 0) {
				result = 19;
			} else {
				if (getType() == 1) {
					result = 20;
				}
			}
			return result;
		}
		
		/**
		 * Writes indexType 0, the same value setIndexScriptID writes, because INDEXSTRING and
		 * INDEXSCRIPTID are both 0.
		 */
		public void setIndexString(int offset, int size) {
			this.indexOffset = offset;
			this.indexSize = size;
			this.indexType = 0;
		}
		
		public int getIndexOffset() {
			return this.indexOffset;
		}
		
		public int getIndexSize() {
			return this.indexSize;
		}
		
		public int getIndexType() {
			return this.indexType;
		}
		
		public int getType() {
			return this.type;
		}
		
		public int getChunkSize() {
			return this.chunkSize;
		}
		
		public void addValue(Value value) {
			this.values.add(value);
		}
		
		public Value getValue(int index) {
			return this.values.get(index);
		}
		
		public int getValueCount() {
			return this.values.size();
		}
		
		/**
		 * Reorders children in place by ascending offset, using Value.compareTo.
		 */
		public void sort() {
			Collections.sort(this.values);
		}
		
		public Value getValueByName(String name) {
			for (int i = 0; i < this.values.size(); i++) {
				Value r = this.values.get(i);
				if (r.getName().equals( name )) {
					return r;
				}
			}
			return null;
		}
		
		/**
		 * List.remove and indexOf match by equals. A NumericalValue argument uses its own equals,
		 * so it can match another value at the same offset under the same parent; other kinds
		 * match only by identity.
		 */
		public void removeValue(Value value) {
			this.values.remove(value);
		}
		
		public int indexOf(Value value) {
			return this.values.indexOf(value);
		}
		
		/**
		 * Direct children only, in list order; this is separate from Plugin.getReflexives, which
		 * scans the top level.
		 */
		public ArrayList<Reflexive> getReflexives() {
			ArrayList<Reflexive> reflexives = new ArrayList();
			for (int i = 0; i < this.values.size(); i++) {
				if (this.values.get(i) instanceof Reflexive) {
					reflexives.add((Reflexive)this.values.get(i));
				}
			}
			return reflexives;
		}
		
		/**
		 * With includeTag true, every direct IndexValue child is returned; with false, TYPETAG
		 * entries are skipped and only script IDs and IDs remain.
		 */
		public List<IndexValue> getIndexs(boolean includeTag) {
			List<IndexValue> indexs = new ArrayList();
			for (int i = 0; i < this.values.size(); i++) {
				Value value = this.values.get(i);
				if ((value instanceof IndexValue)) {
					IndexValue iv = (IndexValue)value;
					if (includeTag) {
						indexs.add(iv);
					} else {
						if ((iv.getType() == IndexValue.TYPEID) || (iv.getType() == IndexValue.TYPESCRIPTID)) {
							indexs.add(iv);
						}
					}
				}
			}
			return indexs;
		}
		
		/**
		 * Returns the live list, so changes through it affect this reflexive directly.
		 */
		public List<Value> getValues() {
			return this.values;
		}
	}
	
	/**
	 * Plain number field; type is TYPEBYTE to TYPEUNKNOWN, and signed controls the "U" prefix in
	 * getType.
	 */
	public static class NumericalValue extends Value {
		public static final int TYPEBYTE = 0;
		public static final int TYPESHORT = 1;
		public static final int TYPEINT = 2;
		public static final int TYPELONG = 3;
		public static final int TYPEFLOAT = 4;
		public static final int TYPEDOUBLE = 5;
		public static final int TYPEUNKNOWN = 6;
		public static final boolean TYPESIGNED = true;
		public static final boolean TYPEUNSIGNED = false;
		/**
		 * SP is -1 by default; SPTYPERAWOFFSET (0) marks the value as an offset, and getEType
		 * honors it only for TYPEINT.
		 */
		public static final int SPTYPENONE = -1;
		public static final int SPTYPERAWOFFSET = 0;
		public int type;
		public boolean signed;
		public int SP;
				
		public NumericalValue(int offset, String name, boolean visible, Object parent, int type, boolean signed) {
			super(offset, name, visible, parent);
			this.type = type;
			this.signed = signed;
			this.SP = -1;
		}

		public int getType() {
			return this.type;
		}
		
		public int getSP() {
			return this.SP;
		}
		
		public void setSP(int SP) {
			this.SP = SP;
		}
		
		/**
		 * Local types 0 to 5 keep their number as the shared code. TYPEINT with SP 0 gives
		 * RAWOFFSET (6), and TYPEUNKNOWN or an out-of-range type gives UNKNOWN (21).
		 */
		public int getEType() {
			int result = 21;
			if (getType() == 0) {
				result = 0;
			} else {
				if (getType() == 1) {
					result = 1;
				} else {
					if (getType() == 2) {
						result = 2;
						if (this.SP == 0) {
							result = 6;
						}
					} else {
						if (getType() == 3) {
							result = 3;
						} else {
							if (getType() == 4) {
								result = 4;
							} else {
								if (getType() == 5) {
									result = 5;
								} else {
									if (getType() == 6) {
										result = 21;
									}
								}
							}
						}
					}
				}
			}
			return result;
		}
		
		public boolean isSigned() {
			return this.signed;
		}
		
		/**
		 * Builds a display name in three steps: a base name, a "U" prefix when unsigned, then a
		 * raw-offset wrapper when SP is 0. For example, (2, false, 0) gives "Raw Offset (UInt)",
		 * and an unlisted type with signed=false gives "Uother".
		 */
		public static String getType(int type, boolean signed, int SP) {
			String result = "other";
			switch(type) {
				case 0: { result = "Byte"; break; }
				case 1: { result = "Short"; break; }
				case 2: { result = "Int"; break; }
				case 3: { result = "Long"; break; }
				case 4: { result = "Float"; break; }
				case 5: { result = "Double"; break; }
				case 6: { result = "Unknown (FLOAT)"; break; }
			}
			if (!signed) {
				result = "U" + result;
			}
			if (SP == 0) {
				result = "Raw Offset (" + result +")";
			}
			return result;
		}
		
		/**
		 * Treats any Value, not just NumericalValue, as equal when it has the same offset, a
		 * plugin with the same type string, and the same parent. A non-Value argument throws
		 * ClassCastException.
		 */
		public boolean equals(Object obj) {
			Value value = (Value)obj;
			if ((value.offset == this.offset) && (value.getPlugin().type.equals( this.getPlugin().type ))) {
				if ((value.getParent() == null) && (this.getParent() == null)) {
					return true;
				}
				if ((value.getParent() != null) && (this.getParent() == null)) {
					return false;
				}
				if ((value.getParent() == null) && (this.getParent() != null)) {
					return false;
				}
				// Reflexive does not override equals, so parents match only when they are the same
				// object.
				if (value.getParent().equals( this.getParent() )) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Field whose raw number is chosen from a list of named options, either an enum or a bitmask
	 * of 8, 16 or 32 bits.
	 */
	public static class OptionValue extends Value {
		public static final int TYPEENUM16 = 0;
		public static final int TYPEENUM32 = 1;
		public static final int TYPEBITMASK8 = 2;
		public static final int TYPEBITMASK16 = 3;
		public static final int TYPEBITMASK32 = 4;
		public static final boolean TYPESIGNED = true;
		public static final boolean TYPEUNSIGNED = false;
		public int type;
		public boolean signed;
		public List<Option> options;

		public OptionValue(int offset, String name, boolean visible, Object parent, int type, boolean signed) {
			super(offset, name, visible, parent);
			this.options = new ArrayList();
			this.type = type;
			this.signed = signed;
		}

		public int getType() {
			return this.type;
		}
		
		public boolean isSigned() {
			return this.signed;
		}
		
		/**
		 * Local types 0 to 4 lift to ENUM16 to BITMASK32 (7 to 11); the order of the tests does
		 * not change the result, and any other type gives UNKNOWN (21).
		 */
		public int getEType() {
			int result = 21;
			if (getType() == 0) {
				result = 7;
			} else {
				if (getType() == 1) {
					result = 8;
				} else {
					if (getType() == 3) {
						result = 10;
					} else {
						if (getType() == 4) {
							result = 11;
						} else {
							if (getType() == 2) {
								result = 9;
							}
						}
					}
				}
			}
			return result;
		}
		
		public void addOption(Option option) {
			this.options.add(option);
		}
		
		public Option getOption(int index) {
			return this.options.get(index);
		}
		
		public int getOptionCount() {
			return this.options.size();
		}	
		
		/**
		 * The signed flag only changes the enum names, for example (1, false) gives "UEnum32",
		 * while bitmask names ignore it.
		 */
		public static String getType(int type, boolean signed) {
			String result = "other";
			if (type == 0) {
				if (signed) {
					result = "Enum16";
				} else {
					result = "UEnum16";
				}
			} else {
				if (type == 1) {
					if (signed) {
						result = "Enum32";
					} else {
						result = "UEnum32";
					}
				} else {
					if (type == 2) {
						result = "Bitmask8";
					} else {
						if (type == 3) {
							result = "Bitmask16";
						} else {
							if (type == 4) {
								result = "Bitmask32";
							}
						}
					}
				}
			}
			return result;
		}
		
		/**
		 * Option is an inner class tied to this OptionValue, so it is built here; the new option
		 * is not added to the options list until addOption is called.
		 */
		public Option createOption(long option, String optionName, boolean optionVisible) {
			return new Option(option, optionName, optionVisible);
		}
		
		/**
		 * One named choice; value is a long, so it can hold any 32-bit enum or mask value.
		 */
		public class Option {
			public long value;
			public String optionName;
			public boolean optionVisible;
			public String optionHint;
			
			public Option(long value, String name, boolean visible) {
				this.value = value;
				this.optionName = name;
				this.optionVisible = visible;
			}
			
			public void setHint(String hint) {
				this.optionHint = hint;
			}
			
			public long getValue() {
				return this.value;
			}

			public String getName() {
				return this.optionName;
			}

			public boolean isVisible() {
				return this.optionVisible;
			}
			
			public String getHint() {
				return this.optionHint;
			}
			
			/**
			 * Prints the number and then the name, for example 4 and "Flag" give "4 : Flag".
			 */
			public String toString() {
				return String.valueOf( this.value ) + " : " + this.optionName;
			}
			
			public OptionValue getOptionValue() {
				return OptionValue.this;
			}
		}
	}

	/**
	 * Text field; type selects one of the 32 or 256 string sizes or the 64 or 256 unicode sizes.
	 */
	public static class StringValue extends Value {
		public static final int TYPESTRING32 = 0;
		public static final int TYPESTRING256 = 1;
		public static final int TYPEUNICODE64 = 2;
		public static final int TYPEUNICODE256 = 3;
		public int type;
		/**
		 * Stored and reported by isReversed; nothing in this class reads it.
		 */
		public boolean reverse;

		public StringValue(int offset, String name, boolean visible, Object parent, int type, boolean reverse) {
			super(offset, name, visible, parent);
			this.type = type;
			this.reverse = reverse;
		}

		public int getType() {
			return this.type;
		}

		public boolean isReversed() {
			return this.reverse;
		}

		/**
		 * Local types 0 to 3 lift to STRING32 to UNICODE256 (15 to 18); any other type gives
		 * UNKNOWN (21).
		 */
		public int getEType() {
			int result = 21;
			if (getType() == 0) {
				result = 15;
			} else {
				if (getType() == 1) {
					result = 16;
				} else {
					if (getType() == 2) {
						result = 17;
					} else {
						if (getType() == 3) {
							result = 18;
						}
					}
				}
			}
			return result;
		}
		
		/**
		 * These names contain spaces ("String 32"), unlike getValueString's "String32", so
		 * getValueType cannot parse them back.
		 */
		public static String getType(int type) {
			String result = "other";
			switch(type) {
				case 0: { result = "String 32"; break; }
				case 1: { result = "String 256"; break; }
				case 2: { result = "Unicode 64"; break; }
				case 3: { result = "Unicode 256"; break; }
			}
			return result;
		}
	}

	/**
	 * Problem found while reading a DOM element; parent is the value that was being filled, if
	 * any.
	 */
	public static class Error {
		Element elem;
		Value parent;
		int lineNumber;
		String info;

		public Error(Element elem, Value parent, int lineNumber, String info) {
			this.elem = elem;
			this.parent = parent;
			this.lineNumber = lineNumber;
			this.info = info;
		}
		
		public Element getElement() {
			return this.elem;
		}
		
		public Value getParent() {
			return this.parent;
		}
		
		public int getLineNumber() {
			return this.lineNumber;
		}
		
		/**
		 * Chooses among three formats: a null element gives "Fatal" followed directly by info;
		 * otherwise the tag name is appended, plus the parent's shared type name when there is a
		 * parent. For example, a Reflexive parent of type 0 adds "Parent TypeReflexive".
		 */
		public String toString() {
			if (this.elem == null) {
				return "Fatal" + this.info;
			}
			if (this.parent != null) {
				return this.info + " Element: " + this.elem.getTagName() + " Parent Type" + Plugin.getValueString( this.parent.getEType() );
			}
			return this.info + " Element: " + this.elem.getTagName();
		}
	}

	/**
	 * Plain record of one plugin revision: its type, version text and author, returned unchanged
	 * by the getters.
	 */
	public static class Reversion {
		public String type;
		public String version;
		public String author;

		public Reversion(String type, String version, String author) {
			this.type = type;
			this.version = version;
			this.author = author;
		}
		
		public String getType() {
			return this.type;
		}
		
		public String getVersion() {
			return this.version;
		}
		
		public String getAuthor() {
			return this.author;
		}
	}
}
