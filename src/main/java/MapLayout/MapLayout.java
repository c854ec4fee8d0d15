/*
 * Root of a map's layout: a ParentChunk at offset 0 tied to the compiled map, whose subclasses
 * supply checkMap to report broken rules as MapError objects.
 */
package MapLayout;

import com.dalrolin.halo.skeleton.CompliedMap;

import java.util.ArrayList;

public abstract class MapLayout extends ChunkTypes.ParentChunk {
	/**
	 * Left null here; getRules returns whatever a subclass assigns.
	 */
	public ArrayList<MapRule> rules;
	public CompliedMap map;

	public MapLayout(CompliedMap map) {
		super(0);
		this.map = map;
	}
	public abstract ArrayList<MapError> checkMap();
	public ArrayList<MapRule> getRules() {
		return rules;
	}
	
	
	
	public static abstract class MapRule {

		public String name;
		public String des;

		public MapRule(String name, String des) {
			this.name = name;
			this.des = des;
		}

		public String getName() {
			return name;
		}
		public String getDescription() {
			return des;
		}
		public abstract boolean testRule();

	}
	/**
	 * Pairs a broken MapRule with its own name and description; toString shows only the name, e.g.
	 * when listed.
	 */
	public static class MapError {
		public MapRule rule;
		public String name;
		public String des;

		public MapError(MapRule rule, String name, String des) {
			this.rule = rule;
			this.name = name;
			this.des = des;
		}
		public MapRule getBrokenRule() {
			return rule;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return des;
		}
		public String toString(){
			return getName();
		}

	}
}
