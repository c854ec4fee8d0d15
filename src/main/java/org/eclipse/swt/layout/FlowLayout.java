/*
 * Holds layout settings as public fields: a column count, an equal-width flag, a margin on each
 * side and horizontal and vertical spacing. Callers read and write these fields directly. No
 * accessors or range checks stand between caller and value, so any int, including zero or a
 * negative number, can be stored.
 */
package org.eclipse.swt.layout;

/**
 * Declared final, so it cannot be subclassed.
 */
public final class FlowLayout
{

  /**
   * Specifies the number of columns in the layout.
   */
  public int numColumns;

  /**
   * Specifies whether all columns in the layout
   * are forced to have the same width.
   */
  public boolean makeColumnsEqualWidth;

  /**
   * Specifies the margin width of the layout.
   */
  public int marginWidth;

  /**
   * Specifies the margin height of the layout.
   */
  public int marginHeight;

  /**
   * Specifies the margin left of the layout.
   */
  public int marginLeft;

  /**
   * Specifies the margin top of the layout.
   */
  public int marginTop;

  /**
   * Specifies the margin right of the layout.
   */
  public int marginRight;

  /**
   * Specifies the margin bottom of the layout.
   */
  public int marginBottom;

  /**
   * Specifies the horizontal spacing.
   */
  public int horizontalSpacing;

  /**
   * Specifies the vertical spacing.
   */
  public int verticalSpacing;

  public FlowLayout()
  {
    throw new Error("Unresolved compilation problems: \n" + "	The import org.eclipse.swt.graphics cannot be resolved\n" + "	Layout cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved\n" + "	GridData cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved\n" + "	GridData cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved\n" + "	GridData cannot be resolved\n" + "	Point cannot be resolved to a type\n" + "	Composite cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	SWT cannot be resolved\n" + "	Control cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	Composite cannot be resolved to a type\n" + "	Rectangle cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	Composite cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	Scrollable cannot be resolved to a type\n" + "	Rectangle cannot be resolved to a type\n" + "	Scrollable cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	Control cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	Control cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	SWT cannot be resolved\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	Control cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	Scrollable cannot be resolved to a type\n" + "	Rectangle cannot be resolved to a type\n" + "	Scrollable cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	GridData cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved to a type\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved\n" + "	SWT cannot be resolved\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved\n" + "	SWT cannot be resolved\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved\n" + "	SWT cannot be resolved\n" + "	SWT cannot be resolved\n" + "	GridData cannot be resolved\n" + "	SWT cannot be resolved\n" + "	Control cannot be resolved to a type\n" + "	Point cannot be resolved to a type\n");
  }

  /**
   * Package-private, so only classes in org.eclipse.swt.layout can call it.
   */
  String getName()
  {
    throw new Error("Unresolved compilation problem: \n");
  }

  @Override
  public String toString()
  {
    throw new Error("Unresolved compilation problem: \n");
  }

}
