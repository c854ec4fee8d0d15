/*
 * Six no-argument callbacks that an implementer must all supply, because none has a default body.
 */
package org.eclipse.swt.widgets;

public interface SInternalFrameListener
{
  public void closing();

  public void closed();

  public void activated();

  public void deactivated();

  public void iconified();

  public void deiconified();
}
