/*
 * Models a patch as header data plus a list of value changes, each located by a PathWay of chunk
 * steps from the tag's base and an offset. tagChangesToPatch builds one from recorded
 * DataContainer.ValueChange entries, and ExportImportFile stores it and reloads it.
 */
package halo.patching.meta.tagPatching;

import com.dalrolin.halo.skeleton.Map;

import io.DataContainer;

import java.util.ArrayList;

public class TagPatch
{
	public String patchName;
	public int mapVersion;
	public long datePatch;
	public String pathName;
	public String creator;
	public String description;
	public String tagType;
	public String tagPath;
	public boolean dynamic;
	public boolean editable;
	public ArrayList<PatchValueChange> changes;
	
	/**
	 * A new patch defaults to creator "unknown", an empty description, dynamic and editable, and
	 * is dated now in epoch milliseconds.
	 */
	public TagPatch(String patchName,String type,String path,int mapVersion)
	{
		changes=new ArrayList<TagPatch.PatchValueChange>();
		this.creator="unknown";
		this.description="";
		this.dynamic=true;
		this.editable=true;
		this.patchName=patchName;
		this.tagType=type;
		this.tagPath=path;
		this.mapVersion=mapVersion;
		this.datePatch=System.currentTimeMillis();
	}
	
	/**
	 * Ordered steps from the base tag inward; an empty list means the base tag itself.
	 */
	public static class PathWay
	{
		public ArrayList<PathWayPart> parts;
		
		public PathWay()
		{
			parts = new ArrayList<TagPatch.PathWayPart>();
			
		}
		
		/**
		 * E.g. one step gives "Base Tag --> Follow Reflexive at 16 ( name ) Chunk Index 0
		 * Flexibilty Must be Selected Chunk".
		 */
		public String toString()
		{
			String pathWay="Base Tag";
			if(parts.size()==0)
				return pathWay;
			
			for(int i=0;i<parts.size();i++)
			{
				PathWayPart part=parts.get(i);
				pathWay+=" --> "+part.toString();
			}
			
			return pathWay;
		}
	}
	
	public static class PathWayPart
	{
		/**
		 * These are bit values, but flexibiltyToString names only single values; a combination
		 * such as 3 gives null.
		 */
		public final static int SAME_CHUNK_INDEX=0x1;
		public final static int ANY_CHUNK_INDEX = 0x2;
		public final static int ALL_CHUNK_INDEX= 0x4;
		public int offset;
		public int chunkIndex;
		public int flexibilty;
		public String name;
		
		public PathWayPart(int offset,int chunkIndex,int flexibilty,String name)
		{
			this.offset=offset;
			this.chunkIndex=chunkIndex;
			this.flexibilty=flexibilty;
			this.name=name;
		}
		
		public void setFlexiblity(int option){	this.flexibilty=option;	}
		
		/**
		 * Goes back to SAME_CHUNK_INDEX, the value tagChangesToPatch gives every step.
		 */
		public void resetFlexiblity() {	flexibilty = TagPatch.PathWayPart.SAME_CHUNK_INDEX;	}
		
		public static String flexibiltyToString(int flexibilty)
		{
    		switch(flexibilty)
    		{
    			case TagPatch.PathWayPart.SAME_CHUNK_INDEX: return "Must be Selected Chunk";
    			case TagPatch.PathWayPart.ANY_CHUNK_INDEX: return "Your Selcted Chunk";
    			case TagPatch.PathWayPart.ALL_CHUNK_INDEX: return "All Chunks";
    			default: return null;
    		}
		}
		
		public String toString()
		{
			return "Follow Reflexive at "+offset+" ( "+name+" ) Chunk Index "+chunkIndex+" Flexibilty "+PathWayPart.flexibiltyToString(flexibilty);
		}
		
	}
	
	public static class PatchValueChange
	{
		/**
		 * Bit values for flexibilty; tagChangesToPatch always uses MUST_BE_VALUE.
		 */
		public final static int MUST_BE_VALUE=0x1;
		public final static int REQUEST_VALUE=0x2;
		public final static int MIN_VALUE_CONSTRAINT=0x4;
		public final static int MAX_VALUE_CONSTRAINT=0x8;
		
		public PathWay pathWay;
		public int offset;
		public String name;
		public String oldValue;
		public String newValue;
		public int flexibilty;
		
		public PatchValueChange(PathWay pathWay,int offset,String name,String oldValue,String newValue,int flexibilty)
		{
			this.pathWay=pathWay;
			this.offset=offset;
			this.name=name;
			this.oldValue = oldValue;
			this.newValue=newValue;
			this.flexibilty=flexibilty;
		}
	}
	
	
	/**
	 * One value change per recorded change, reached through the chunks of its container, the
	 * outermost first; its old value must be found for the patch to apply.
	 */
	public static TagPatch tagChangesToPatch(String patchName,String tagType,String tagPath,ArrayList<DataContainer.ValueChange> changes,int mapVersion)
	{
		TagPatch tagPatch=new TagPatch(patchName,tagType,tagPath,mapVersion);
		for(int i=0;i<changes.size();i++)
		{
			DataContainer.ValueChange change=changes.get(i);
			PathWay pathWay=new PathWay();
			// With no container, the change gets an empty PathWay, which places it on the base
			// tag.
			if(change.dataContainer!=null)
			{
				ArrayList<Map.IndexedReflexiveChunk> steps=change.dataContainer.reflexive.getSteps();
				// Appends the container's own chunk so that it is the last step.
				steps.add(change.dataContainer);
				for(int j=0;j<steps.size();j++)
				{
					Map.IndexedReflexiveChunk step=steps.get(j);
					// Each step is pinned to its exact chunk index with SAME_CHUNK_INDEX.
					pathWay.parts.add(new PathWayPart(step.reflexive.reflexive.getOffset(),step.chunkIndex,PathWayPart.SAME_CHUNK_INDEX,step.reflexive.reflexive.getName()));
				}
			}
			// String.valueOf turns a null old or new object into the text "null".
			tagPatch.changes.add(new PatchValueChange(pathWay,change.offset,change.description,String.valueOf(change.oldObject),String.valueOf(change.newObject),PatchValueChange.MUST_BE_VALUE));
		}
		return tagPatch;
	}
}
