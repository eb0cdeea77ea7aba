/*
 * Plain holder pairing a manufacturer code with a thread number string.
 */
package pl.brinevel.xsd;

public class XSDPaletteBlend {
	public short Code = 0;
	public String Number = "";
}
