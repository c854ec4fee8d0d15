/*
 * Keeps the internal frames of a desktop in a public list, along with one selected frame, two
 * fixed constants and static int fields that every desktop shares.
 */
package org.eclipse.swt.widgets;

import java.util.ArrayList;

public class SDesktop
{
  protected static final int UNUSED_HEIGHT = 48;

  /**
   * Static, so all SDesktop instances share one value, and as an int field with no initializer it
   * starts at 0; nextY below behaves the same way.
   */
  protected static int nextX;

  protected static int nextY;

  protected static final int DEFAULT_OFFSETX = 24;

  protected static final int DEFAULT_OFFSETY = 24;

  /**
   * offsetX and offsetY are static and start at 0 like nextX and nextY. They are separate from the
   * final DEFAULT_OFFSET constants, which can never change.
   */
  protected static int offsetX;

  protected static int offsetY;

  /**
   * Public, so callers can change the list directly, and with no initializer it holds null until
   * assigned.
   */
  public ArrayList<SInternalFrame> frames;

  /**
   * Package-private, so any class in org.eclipse.swt.widgets can read or set it without a getter.
   */
  SInternalFrame selected;

  public SInternalFrame[] getAllFrames()
  {
    throw new Error("Unresolved compilation problem: \n");
  }

  public SInternalFrame getSelectedFrame()
  {
    throw new Error("Unresolved compilation problem: \n");
  }

  public void addFrame(final SInternalFrame frame)
  {
    throw new Error("Unresolved compilation problem: \n");
  }

  public void setSelectedFrame(final SInternalFrame frame)
  {
    throw new Error("Unresolved compilation problem: \n" + "	The method moveAbove(null) is undefined for the type SInternalFrame\n");
  }

  public void tileVertical()
  {
    throw new Error("Unresolved compilation problems: \n" + "	Point cannot be resolved to a type\n" + "	The method getSize() is undefined for the type SDesktop\n" + "	The method isVisible() is undefined for the type SInternalFrame\n" + "	The method setBounds(int, int, int, int) is undefined for the type SInternalFrame\n");
  }
}
