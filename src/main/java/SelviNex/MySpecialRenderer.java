/*
 * List cell renderer that hands every cell the same lazily created component, which paints a
 * two-colour horizontal bar split at a fractional point.
 */
package SelviNex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MySpecialRenderer implements ListCellRenderer {
	private BarComponent renderer = null;

	@Override
	public Component getListCellRendererComponent(
			JList list, 
			Object value,
			int index, 
			boolean isSelected, 
			boolean cellHasFocus) {
		// Created on first use and reused for each cell; value, index and selection are not
		// consulted.
		if(renderer == null) {
			renderer = new BarComponent();
		}
		return renderer;
	}

	
	
	private static class BarComponent extends 
	JComponent {

		private int width;
		private int height;
		private Color color1;
		private Color color2;
		private double divider;

		private void setupSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		private void setupColors(Color col1, Color col2, double div) {
			this.color1 = col1;
			this.color2 = col2;
			this.divider = div;
			assert (div >= 0.0 && div <= 1.0);
		}

		@Override
		protected void paintComponent(Graphics g) {
			// w is the first colour's width, rounded to nearest: width 200 and divider 0.25 give w
			// = 50, so color1 covers 0 to 50 and color2 the remaining 150.
			int x = 0, y = 0, w = (int) (divider * width + 0.5);
			if (color1 != null) {
				g.setColor(color1);
				g.fill3DRect(x, y, w, height, true);
			}
			if (color2 != null) {
				g.setColor(color2);
				g.fill3DRect(x + w, y, width - w, height, true);
			}
		}
	}
}
