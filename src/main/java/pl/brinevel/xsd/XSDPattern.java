/*
 * Holds a whole pattern: grid size, stitch density, text metadata, palette entries and separate
 * lists of special stitches, knots and backstitches. The count and size fields are plain values
 * that nothing here derives from the list lengths.
 */
package pl.brinevel.xsd;

import java.util.ArrayList;

public class XSDPattern {
	public int Width = 0, Height = 0;
	public long SpecialStitchCount = 0;
	public int BackStitchCount = 0;
	public int StitchPerInchH = 0, StitchPerInchV = 0;
	public int PaletteSize = 0;  
	public ArrayList<XSDPaletteEntry> Palette = new ArrayList<XSDPaletteEntry>();  
	public String Name = "";
	public String DesignedBy = "";
	public String Company = "";
	public String Copyright = "";
	public String PatentInfoNotes = "";
	public String FabricName = "";
	/**
	 * Stays null until assigned, unlike the list fields, which start as empty instances.
	 */
	public int[] Obraz = null;
	public ArrayList<byte[]> SpecialStitches = new ArrayList<byte[]>();
	public ArrayList<XSDFrenchKnot> FrenchKnots = new ArrayList<XSDFrenchKnot>();
	public ArrayList<XSDBackstitch> Backstitches = new ArrayList<XSDBackstitch>();
}
