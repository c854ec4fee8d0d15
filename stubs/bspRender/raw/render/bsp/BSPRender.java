/*
 * Keeps the BSP given to displayBSP, the cursor, view and display modes and the shown spawns, and
 * each change rewrites a read-only text area through show, with face counts of mesh indices
 * divided by three. cameraTo stores the position and passes it to every added listener.
 * getSWTPanel and the extra-value methods return null or an empty array.
 */
package raw.render.bsp;

import com.dalrolin.halo.skeleton.raw.bsp.BSP;
import com.dalrolin.halo.skeleton.raw.bsp.Mesh;
import com.dalrolin.userInterface.defaultSwingGUI.defaultBSPHandler.interfacing.BSPEditInterface;
import com.dalrolin.userInterface.defaultSwingGUI.defaultBSPHandler.interfacing.BSPEditorListener;
import com.dalrolin.userInterface.defaultSwingGUI.defaultBSPHandler.interfacing.BSPGUIListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * STAND-IN for the BSP renderer that the program loads from libarys/extras/bspRender.jar, an
 * outside program that draws a level in 3D. This one renders nothing: its Swing panel lists what
 * the BSP handed to displayBSP holds (meshes, their vertices and faces, the collision) and the
 * modes the editor has set. The build packs it into target/libarys/extras/bspRender.jar.
 */
public class BSPRender implements BSPEditInterface, BSPEditorListener {
	JTextArea text = new JTextArea();
	JPanel panel = new JPanel(new BorderLayout());
	List<BSPGUIListener> listeners = new ArrayList<BSPGUIListener>();
	EnumSet<Spawns> shown = EnumSet.noneOf(Spawns.class);
	BSP bsp;
	CursorMode cursorMode = CursorMode.NORMAL;
	ViewModel viewModel = ViewModel.MESH;
	DisplayMode displayMode = DisplayMode.FACES;
	F3 camera = new F3(0, 0, 0);

	public BSPRender() {
		text.setEditable(false);
		panel.add(new JScrollPane(text), BorderLayout.CENTER);
	}

	public JPanel getSwingPanel() {
		return panel;
	}

	public Object getSWTPanel(Object parent, int swtType) {
		return null;
	}

	public BSPEditorListener getEditorListener() {
		return this;
	}

	public void addBSPGUIListener(BSPGUIListener listener) {
		listeners.add(listener);
	}

	public int[] getExtraValuesIntIDs() {
		return new int[0];
	}

	public String getExtraValueName(int valueID) {
		return null;
	}

	public String getExtraValueHint(int valueID) {
		return null;
	}

	public ExtraValueTypes getExtraValueType(int valueID) {
		return null;
	}

	public void dispose() {
		bsp = null;
		show();
	}

	public BSP saveChanges() {
		return bsp;
	}

	public void displayBSP(BSP bsp) {
		this.bsp = bsp;
		show();
	}

	public void renderStart() {
	}

	public void renderStop() {
	}

	public void reload() {
		show();
	}

	public void display(Spawns spawn) {
		shown.add(spawn);
		show();
	}

	public void undisplay(Spawns spawn) {
		shown.remove(spawn);
		show();
	}

	public void setCursorMode(CursorMode mode) {
		cursorMode = mode;
		show();
	}

	public void setViewModel(ViewModel model) {
		viewModel = model;
		show();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		show();
	}

	public void cameraTo(F3 position, F3 target) {
		camera = position;
		for (BSPGUIListener listener : listeners)
			listener.locationChange(position);
	}

	public F3 getCameraPoint() {
		return camera;
	}

	public Object getExtraValue(int id) {
		return null;
	}

	public Object getSelectedExtraValue(int id) {
		return null;
	}

	void show() {
		StringBuilder out = new StringBuilder();
		if (bsp == null) {
			out.append("No BSP\n");
		} else {
			out.append("BSP: ").append(bsp.getTag().getFullPath()).append('\n');
			int vertices = 0, faces = 0;
			for (Mesh mesh : bsp.getMeshs()) {
				vertices += mesh.vertices.size();
				faces += mesh.indices.size() / 3;
			}
			out.append("Meshes: ").append(bsp.getMeshs().size()).append('\n');
			out.append("Mesh vertices: ").append(vertices).append('\n');
			out.append("Mesh faces: ").append(faces).append('\n');
			if (bsp.getCollision() != null) {
				out.append("Collision vertices: ").append(bsp.getCollision().vertices.size()).append('\n');
				out.append("Collision faces: ").append(bsp.getCollision().edges.size()).append('\n');
			}
		}
		out.append("View model: ").append(viewModel).append('\n');
		out.append("Cursor mode: ").append(cursorMode).append('\n');
		out.append("Display mode: ").append(displayMode).append('\n');
		out.append("Spawns shown: ").append(shown).append('\n');
		text.setText(out.toString());
	}
}
