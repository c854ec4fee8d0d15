/*
 * Plain mutable holder for one color's four channels as ints.
 */
package extras.bitm;

public class RGBA_COLOR_STRUCT {
    public int r;
    public int g;
    public int b;
    public int a;
}
