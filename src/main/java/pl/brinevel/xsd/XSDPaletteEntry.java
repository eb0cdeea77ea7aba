/*
 * Holds one palette color and formats its thread numbers and manufacturer names for display. Both
 * text methods read the Blends list, use getBlendCodes to collapse repeated manufacturer codes,
 * and turn each code into a name with CodeName. getNumberText branches on whether Blends is empty,
 * whereas getCodeText branches on the BlendCount field, so their results follow different inputs.
 */
package pl.brinevel.xsd;

import java.util.ArrayList;

public class XSDPaletteEntry {
	public short Code = 0;
	public String Number = "";
	public String Name = "";
	public short R = 0, G = 0, B = 0;
	public short Available = 0;
	public int BlendCount = 0;
	public short Bead = 0;
	public int BeadDiameter = 0, BeadLength = 0;
	public short Index = 0;

	public ArrayList<String> PaletteNotes = new ArrayList<String>();

	public int[] Strands = new int[8];
	public int[] Symbols = new int[6];
	
	public ArrayList<XSDPaletteBlend> Blends = new ArrayList<XSDPaletteBlend>();

	public String getNumberText() {
	    String colorNumbers = "";
	    boolean singleLine = true;
	    
	    if (this.Blends.size() > 0) {
	    	// Names go beside each number only when the blend mixes distinct codes: codes 0 and 0
	    	// give "a, b", while codes 0 and 1 give "a (DMC), b (Anchor)".
	    	if (getBlendCodes().size() > 1)
	    		singleLine = false;
		    for(int i = 0; i < this.Blends.size(); i++) {
		    	// Adds a separator before every number after the first.
		    	if (colorNumbers != "") colorNumbers += ", ";
		    	colorNumbers += this.Blends.get(i).Number;

		    	if (! singleLine) 
		    		colorNumbers += " (" + CodeName(this.Blends.get(i).Code) + ")";
		    }  
		} else {
			colorNumbers = this.Number;
		}
			
		return colorNumbers;
	}

	public String getCodeText() { 
		if (this.BlendCount > 0) {
			ArrayList<Short> blendCodes = getBlendCodes();

			// A positive BlendCount with an empty Blends list falls through to the "-" branch.
			if (blendCodes.size() > 0) {
		    	String codes = "";

			    for(int i = 0; i < blendCodes.size(); i++) {
			    	if (codes != "") codes += ", ";
			    	codes += CodeName(blendCodes.get(i));
			    }			    

			    return codes;
			}
			else {
				return "-";
			}
		}
		else {
			return CodeName(this.Code);
		}
	}
	
	/**
	 * Collects distinct codes in first-seen order; contains compares boxed Short values with
	 * equals, so repeated codes are skipped.
	 */
	private ArrayList<Short> getBlendCodes() {
		ArrayList<Short> blendCodes = new ArrayList<Short>();
	    for(int i=0; i < this.Blends.size(); i++) {
	    	short code = this.Blends.get(i).Code;

	    	if (! blendCodes.contains(code)) {
	    		blendCodes.add(code);
	    	}
	    }
	    
		return blendCodes;
	}
	
	// Maps a manufacturer code to its short display name
	private String CodeName(short code)
	{
	    // Several codes share one name, such as 0, 12, 110 to 113 and 150, which all map to DMC;
	    // any unlisted code gives "-".
	    switch(code)
	    {
	    case 0:
	        return "DMC";
	    case 1:
	        return "Anchor";
	    case 2:
	        return "Madeira";
	    case 3:
	        return "JPC";
	    case 11: 
	        return "Riolis";
	    case 18:
	        return "Krein BF";
	    case 19:
	        return "Krein BVF";
	    case 25:
	    case 26:
	        return "Caron WF";
	    case 27:
	    case 28:
	        return "Caron Imp";
	    case 29:
	        return "Caron WC";
	    case 30:
	        return "Caron WL";
	    case 110:
	    case 111:
	    case 112:
	    case 113:
	    	return "DMC";
	    case 12:
	        return "DMC";
	    case 200:
	        return "MH Glass";
	    case 201:
	        return "MH Antique ";
	    case 202:
	        return "MH Petite";
	    case 203:
	        return "MH Frosted";
	    case 204:
	        return "MH Crayon";
	    case 205:
	        return "MH Pebble";
	    case 206:
	        return "MH Magnifica";
	    case 149:
	    	return "Dim";
	    case 150:
	    	return "DMC";
	    case 83:
	    	return "NeedleP";
	    case 98:
	    	return "Gam";
	    case 143:
	    	return "PNK";
	    case 229:
	        return "Bead";
	    default:
	        return "-";
	    }
	}
}
