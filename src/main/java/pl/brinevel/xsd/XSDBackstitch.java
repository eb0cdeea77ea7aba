/*
 * Plain holder for a line stitch: two coordinate pairs and a color.
 */
package pl.brinevel.xsd;

public class XSDBackstitch {
	public int X1 = 0, Y1 = 0, X2 = 0, Y2 = 0;
	public short Color = 0;
}
