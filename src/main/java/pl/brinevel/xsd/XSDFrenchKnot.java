/*
 * Plain holder for a single knot: one coordinate pair and a color.
 */
package pl.brinevel.xsd;

public class XSDFrenchKnot {
	public int X = 0, Y = 0;
	public short Color = 0;
}
