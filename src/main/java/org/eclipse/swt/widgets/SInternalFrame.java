/*
 * Describes a frame that is linked to an SDesktop. The frame keeps a list of
 * SInternalFrameListener objects, several boolean state flags and an int mode value. One
 * constructor takes only the desktop. The other also takes a title, four boolean capability flags
 * and an initial x, y, width and height. Listeners are registered and removed through
 * addFrameListener and removeFrameListener. The title text and an icon loaded from a URL can be
 * set after construction.
 */
package org.eclipse.swt.widgets;

import java.net.URL;
import java.util.ArrayList;

public class SInternalFrame
{
  /**
   * beingResizedM and beingResized are two independent flags, and as boolean fields both start
   * false.
   */
  boolean beingResizedM;

  boolean beingResized;

  /**
   * A plain int that starts at 0, and no named constants for its values appear here.
   */
  int mouseMoveType;

  /**
   * Starts false like the other boolean fields.
   */
  boolean dragOn;

  /**
   * The field is spelled deskTop, which keeps it distinct from the constructor parameter desktop.
   * Being package-private, it can be reached from any class in this package.
   */
  SDesktop deskTop;

  public SInternalFrame(final SDesktop desktop)
  {
    throw new Error("Unresolved compilation problems: \n" + "	The import org.eclipse.swt.SWT cannot be resolved\n" + "	The import org.eclipse.swt.custom cannot be resolved\n" + "	The import org.eclipse.swt.events cannot be resolved\n" + "	The import org.eclipse.swt.events cannot be resolved\n" + "	The import org.eclipse.swt.events cannot be resolved\n" + "	The import org.eclipse.swt.graphics cannot be resolved\n" + "	The import org.eclipse.swt.graphics cannot be resolved\n" + "	The import org.eclipse.swt.graphics cannot be resolved\n" + "	The import org.eclipse.swt.graphics cannot be resolved\n" + "	The import org.eclipse.swt.graphics cannot be resolved\n" + "	The import org.eclipse.swt.graphics cannot be resolved\n" + "	The import org.eclipse.swt.graphics cannot be resolved\n" + "	The import org.eclipse.swt.layout.FillLayout cannot be resolved\n" + "	The import org.eclipse.swt.layout.GridData cannot be resolved\n" + "	The import org.eclipse.swt.layout.GridLayout cannot be resolved\n" + "	The import org.eclipse.swt.layout.RowLayout cannot be resolved\n" + "	Composite cannot be resolved to a type\n" + "	MouseListener cannot be resolved to a type\n" + "	MouseMoveListener cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	CLabel cannot be resolved to a type\n" + "	CLabel cannot be resolved to a type\n" + "	Composite cannot be resolved to a type\n" + "	Composite cannot be resolved to a type\n" + "	Button cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	MouseMoveListener cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	Menu cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridLayout cannot be resolved to a type\n" + "	mainPanel cannot be resolved or is not a field\n" + "	Composite cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	mainPanel cannot be resolved or is not a field\n" + "	FillLayout cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved\n" + "	GridData cannot be resolved\n" + "	mainPanel cannot be resolved or is not a field\n" + "	The method addMouseMoveListener(SInternalFrame) is undefined for the type SInternalFrame\n" + "	The method addMouseListener(SInternalFrame) is undefined for the type SInternalFrame\n" + "	Composite cannot be resolved to a type\n" + "	mainPanel cannot be resolved or is not a field\n" + "	Composite cannot be resolved to a type\n" + "	mainPanel cannot be resolved or is not a field\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved\n" + "	GridData cannot be resolved\n" + "	mainPanel cannot be resolved or is not a field\n" + "	The method layout(boolean) is undefined for the type SInternalFrame\n" + "	Menu cannot be resolved to a type\n" + "	menuBar cannot be resolved or is not a field\n" + "	Menu cannot be resolved to a type\n" + "	menuBar cannot be resolved or is not a field\n" + "	Composite cannot be resolved to a type\n" + "	mainPanel cannot be resolved or is not a field\n" + "	close cannot be resolved or is not a field\n" + "	topPanel cannot be resolved\n" + "	Composite cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved\n" + "	GridData cannot be resolved\n" + "	topPanel cannot be resolved\n" + "	GridLayout cannot be resolved to a type\n" + "	GridLayout cannot be resolved to a type\n" + "	topPanel cannot be resolved\n" + "	topPanel cannot be resolved\n" + "	Color cannot be resolved to a type\n" + "	Display cannot be resolved\n" + "	icon cannot be resolved\n" + "	CLabel cannot be resolved to a type\n" + "	topPanel cannot be resolved\n" + "	SWT cannot be resolved\n" + "	title cannot be resolved\n" + "	CLabel cannot be resolved to a type\n" + "	topPanel cannot be resolved\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	topPanel cannot be resolved\n" + "	title cannot be resolved\n" + "	topPanel cannot be resolved\n" + "	title cannot be resolved\n" + "	title cannot be resolved or is not a field\n" + "	Image cannot be resolved to a type\n" + "	Image cannot be resolved to a type\n" + "	ImageLoader cannot be resolved to a type\n" + "	MouseEvent cannot be resolved to a type\n" + "	MouseEvent cannot be resolved to a type\n" + "	MouseEvent cannot be resolved to a type\n" + "	MouseEvent cannot be resolved to a type\n");
  }

  /**
   * Every parameter is final, so the body cannot reassign them. The four booleans come in the
   * order closeable, maximizeable, shrinkable, resizeable, which a caller must follow because the
   * types alone give no check.
   */
  public SInternalFrame(final SDesktop desktop, final String title, final boolean closeable, final boolean maximizeable,
      final boolean shrinkable, final boolean resizeable, final int x, final int y, final int width, final int height)
  {
    throw new Error("Unresolved compilation problem: \n" + "	SWT cannot be resolved\n");
  }

  /**
   * Declared between methods but still a field of every instance, and with no initializer it is
   * null until assigned.
   */
  ArrayList<SInternalFrameListener> frameListeners;

  public void addFrameListener(final SInternalFrameListener listener)
  {
    throw new Error("Unresolved compilation problem: \n");
  }

  public void removeFrameListener(final SInternalFrameListener listener)
  {
    throw new Error("Unresolved compilation problem: \n");
  }

  public void doDefaultCloseAction()
  {
    throw new Error("Unresolved compilation problem: \n" + "	close cannot be resolved or is not a field\n");
  }

  public void createTopPanel()
  {
    throw new Error("Unresolved compilation problems: \n" + "	topPanel cannot be resolved\n" + "	Composite cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved\n" + "	GridData cannot be resolved\n" + "	topPanel cannot be resolved\n" + "	GridLayout cannot be resolved to a type\n" + "	GridLayout cannot be resolved to a type\n" + "	topPanel cannot be resolved\n" + "	topPanel cannot be resolved\n" + "	Color cannot be resolved to a type\n" + "	Display cannot be resolved\n" + "	icon cannot be resolved\n" + "	CLabel cannot be resolved to a type\n" + "	topPanel cannot be resolved\n" + "	SWT cannot be resolved\n" + "	title cannot be resolved\n" + "	CLabel cannot be resolved to a type\n" + "	topPanel cannot be resolved\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n");
  }

  public void turnOnTPListener()
  {
    throw new Error("Unresolved compilation problem: \n" + "	topPanel cannot be resolved\n");
  }

  public void turnOnTListener()
  {
    throw new Error("Unresolved compilation problem: \n" + "	title cannot be resolved\n");
  }

  public void turnOffTPListener()
  {
    throw new Error("Unresolved compilation problem: \n" + "	topPanel cannot be resolved\n");
  }

  public void turnOffTListener()
  {
    throw new Error("Unresolved compilation problem: \n" + "	title cannot be resolved\n");
  }

  /**
   * The capability flags are package-private and start false. Only maximized below is public, so
   * outside code can read and change it directly.
   */
  boolean maximizeable;

  boolean closeable;

  boolean shrinkable;

  public boolean maximized;

  public void setTitle(final String titleText)
  {
    throw new Error("Unresolved compilation problem: \n" + "	title cannot be resolved or is not a field\n");
  }

  /**
   * Declares throws Exception, so every caller must catch or declare the checked Exception. The
   * icon source is given as a java.net.URL rather than a file path.
   */
  public void setIcon(final URL url)
    throws Exception
  {
    throw new Error("Unresolved compilation problem: \n" + "	ImageLoader cannot be resolved to a type\n");
  }

}
