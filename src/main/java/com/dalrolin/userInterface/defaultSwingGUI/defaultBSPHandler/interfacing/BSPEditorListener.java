/*
 * Commands the GUI sends to a BSP editor: load and save a BSP, start and stop rendering, show or
 * hide spawn kinds, switch cursor, view and display modes, move the camera and read extra values
 * by int ID. F3 is a mutable triple of floats used for camera points.
 */
package com.dalrolin.userInterface.defaultSwingGUI.defaultBSPHandler.interfacing;

import com.dalrolin.halo.skeleton.raw.bsp.BSP;

public interface BSPEditorListener {
	public static class F3 {
		public float x;
		public float y;
		public float z;

		public F3(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	public static enum Spawns {
		BIPED, CAMERA, COLLECTION, CONTROL, DEATHZONE, EQUIPMENT, ITEM_COLLECTION, LIGHT, MACHINE, OBJECTIVE, OBSTACLE, PLAYER, SCENERY, SPECIAL, VEHICLE, WEAPON
	}

	public static enum CursorMode {
		NORMAL, VERTICE_EDIT, FACE_CREATION
	}

	public static enum ViewModel {
		MESH, COLLISION
	}

	public static enum DisplayMode {
		FACES, WIREFRAME, DIFFUES, BUMPMAP
	}

	public BSP saveChanges();

	public void displayBSP(BSP bsp);

	/**
	 * Both render calls declare Exception, so every caller must catch or rethrow it.
	 */
	public void renderStart() throws Exception;

	public void renderStop() throws Exception;

	public void reload();

	public void display(Spawns spawn);

	public void undisplay(Spawns spawn);

	public void setCursorMode(CursorMode mode);

	public void setViewModel(ViewModel model);

	public void setDisplayMode(DisplayMode mode);

	public void cameraTo(F3 position, F3 target);

	public F3 getCameraPoint();

	public Object getExtraValue(int id);

	public Object getSelectedExtraValue(int id);
}
