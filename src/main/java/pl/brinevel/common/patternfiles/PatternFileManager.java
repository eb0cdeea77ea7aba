/*
 * Reads and writes cross-stitch patterns in three forms. The first is a native binary layout
 * tagged "HKP" in versions 1.0, 2.0 and 2.1. The second is an XSD layout whose stitch grid is
 * XOR-masked and run-length packed. The third is a zip archive of native files that become
 * versions of one pattern. loadZipPattern sniffs the first bytes and passes the stream to
 * loadXsdPattern or loadPattern, and savePattern writes the 2.1 layout. The writer computes each
 * section's byte length beforehand with the policzDlugosc helpers, and the reader uses those
 * lengths to skip unknown layers and unread tails, so the helpers must match the bytes actually
 * written. Failures are reported as null or false rather than thrown.
 */
package pl.brinevel.common.patternfiles;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.brinevel.common.StreamHelper;
import pl.brinevel.framework.CellType;
import pl.brinevel.framework.PatternSizeUnit;
import pl.brinevel.framework.ShapeLayerType;
import pl.brinevel.framework.patterns.ContoursEntry;
import pl.brinevel.framework.patterns.ContoursPatternLayer;
import pl.brinevel.framework.patterns.PaletteEntry;
import pl.brinevel.framework.patterns.PaletteEntryCollection;
import pl.brinevel.framework.patterns.Pattern;
import pl.brinevel.framework.patterns.PatternFont;
import pl.brinevel.framework.patterns.PatternLayer;
import pl.brinevel.framework.patterns.PatternLayerCollection;
import pl.brinevel.framework.patterns.RasterPatternLayer;
import pl.brinevel.framework.patterns.ShapePatternLayer;
import pl.brinevel.framework.patterns.TextPatternLayer;
import pl.brinevel.framework.threads.ThreadColor;
import pl.brinevel.xsd.XSDBackstitch;
import pl.brinevel.xsd.XSDFrenchKnot;
import pl.brinevel.xsd.XSDPaletteBlend;
import pl.brinevel.xsd.XSDPaletteEntry;
import pl.brinevel.xsd.XSDPattern;

/**
 * Holds only static methods; each call builds its own StreamHelper, which tracks the read or write
 * position, so no state is shared between calls.
 */
public class PatternFileManager {
	/**
	 * Parses an HKP stream. A 1.0 header yields one raster layer with fixed-width names and 16-bit
	 * cells. A 2.0 or 2.1 header yields a length-prefixed palette and typed layers, followed by an
	 * optional block holding the size unit, fabric density and metadata. That block is read in its
	 * own try, so if it is missing the pattern parsed so far is still returned.
	 */
	public static Pattern loadPattern(InputStream inputStream) {
		Pattern p = null;
		long inputStreamPos = 0;
		StreamHelper sh = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			sh = new StreamHelper(bis);
			// The tag is trimmed and upper-cased before comparison, so a space-padded or lowercase
			// version string also matches.
			String magic = sh.readString(6).trim().toUpperCase(Locale.getDefault());
			if (magic.equals("HKP1.0")) {
				long size_x = sh.readUInt();
				long size_y = sh.readUInt();
				long paletteCount = sh.readUInt();
				// Sizes are read as unsigned 32-bit values and narrowed to int for the Pattern and
				// layer constructors.
				p = new Pattern((int) size_x, (int) size_y);
				RasterPatternLayer l = new RasterPatternLayer("Auto", (int) size_x, (int) size_y);
				p.getLayers().add(l);
				for (int i = 0; i < paletteCount; i++) {
					short len = sh.readUByte();
					// Each 1.0 name is a length byte followed by a 20-byte Cp1250 field; with len
					// 7 the code reads 7 bytes and skips 13 so the next field starts at its fixed
					// offset.
					String numer = sh.readString("Cp1250", len).trim();
					if (len < 20) {
						sh.skip(20 - len);
					}
					len = sh.readUByte();
					String kod = sh.readString("Cp1250", len).trim();
					if (len < 20) {
						sh.skip(20 - len);
					}
					short r = sh.readUByte();
					short g = sh.readUByte();
					short b = sh.readUByte();
					ThreadColor t = new ThreadColor(numer, kod, r, g, b);
					p.getPaletteEntries().add(t);
				}
				for (int y = 0; y < size_y; y++) {
					for (int x = 0; x < size_x; x++) {
						// Cells are stored row by row as one unsigned 16-bit value each; 1.0 has
						// no per-cell stitch type, so cells keep the layer's default.
						int cellValue = sh.readUShort();
						l.set(x, y, cellValue);
					}
				}
				// Version 1.0 has no optional trailing block, so the method returns before the
				// second try.
				return p;
			} else if (magic.equals("HKP2.0") || magic.equals("HKP2.1")) {
				long header_Size_X=0;
				long header_Size_Y = 0;
				long header_PaletteCount = 0;
				long header_LayerCount = 0;
				header_Size_X = sh.readUInt();
				header_Size_Y = sh.readUInt();
				header_PaletteCount = sh.readUInt();
				header_LayerCount = sh.readUInt();				
				p = new Pattern((int) header_Size_X, (int) header_Size_Y);
				// Palette section length
				sh.readULong();
				// The palette section length and each entry length are read only to move past
				// them; fields are then parsed in order.
				for (int i = 0; i < header_PaletteCount; i++) {
					// Palette entry length
					sh.readULong();
					String numer = sh.readString().trim();
					String kod = sh.readString().trim();
					short r = sh.readUByte();
					short g = sh.readUByte();
					short b = sh.readUByte();
					ThreadColor tc = new ThreadColor(numer, kod, r, g, b);
					p.getPaletteEntries().add(tc);
				}
				// Layers section length
				sh.readULong();
				for (int layer_idx = 0; layer_idx < header_LayerCount; layer_idx++) {
					// Position taken before the length field, so len_object counts its own 8
					// bytes; every "bytes left in this layer" test below compares against
					// inputStreamPos + len_object.
					inputStreamPos = sh.getInputStreamPos();
					// The record length lets the later checks detect optional trailing data and
					// skip whatever was not parsed.
					long len_object = sh.readULong();
					int layer_type = sh.readUByte();
					if (layer_type == 0) {
						// RasterPatternLayer
						String name = sh.readString().trim();
						boolean active = (sh.readUByte() == 1);
						int x = sh.readInt();
						int y = sh.readInt();
						int w = sh.readInt();
						int h = sh.readInt();
						RasterPatternLayer l = new RasterPatternLayer(name, x, y, w, h);
						// Inserting at getCount() appends, so layers keep the order they have in
						// the file.
						p.getLayers().insert(p.getLayers().getCount(), l);
						l.setActive(active);
						for (int j = 0; j < h; j++) {
							for (int i = 0; i < w; i++) {
								long value = sh.readUInt();
								l.set(i, j, (int) value);
							}
						}
						// Files without per-cell stitch types end the raster record after the
						// values; the w*h type bytes are read only when the record still has bytes
						// left.
						if (sh.getInputStreamPos() < (inputStreamPos + len_object)) {
							for (int j = 0; j < h; j++) {
								for (int i = 0; i < w; i++) {
									// 0 - full
									// 1 - backslash ( cell type right
									// triangle )
									// 2 - slash ( cell type left triangle )
									int stitch_type = sh.readUByte();
									CellType ct = CellType.FullStitch;

									// Codes other than 1 and 2 fall back to a full stitch;
									// savePattern writes the same mapping in reverse.
									switch (stitch_type) {
									case 0:
									default:
										ct = CellType.FullStitch;
										break;
									case 1:
										ct = CellType.HalfStitchRight;
										break;
									case 2:
										ct = CellType.HalfStitchLeft;
										break;
									}

									l.setCellType(i, j, ct);
								}
							}
						}

					} else if (layer_type == 1) {

						// ShapePatternLayer
						String name = sh.readString().trim();
						boolean active = (sh.readUByte() == 1);
						int x = sh.readInt();
						int y = sh.readInt();
						int w = sh.readInt();
						int h = sh.readInt();
						// Shape codes: 1 ellipse, 2 line, anything else rectangle.
						int shapeType = sh.readUByte();
						double lineWidth = sh.readDouble();
						long color = sh.readUInt();
						long fillColor = sh.readUInt();
						ShapePatternLayer l = new ShapePatternLayer(name);
						p.getLayers().insert(p.getLayers().getCount(), l);
						l.setX(x);
						l.setY(y);
						l.setWidth(w);
						l.setHeight(h);
						l.setActive(active);
						switch (shapeType) {
						case 0:
						default:
							l.setShapeType(ShapeLayerType.Rectangle);
							break;
						case 1:
							l.setShapeType(ShapeLayerType.Ellipse);
							break;
						case 2:
							l.setShapeType(ShapeLayerType.Line);
							break;
						}
						l.setBorderWidth(lineWidth);
						l.setColor((int) color);
						l.setFillColor((int) fillColor);
						// The single cell-type byte is optional in the same way as for rasters;
						// when absent the layer keeps its own default.
						if (sh.getInputStreamPos() < (inputStreamPos + len_object)) {
							int stitch_type = sh.readUByte();
							CellType ct = CellType.FullStitch;

							switch (stitch_type) {
							case 0:
							default:
								ct = CellType.FullStitch;
								break;
							case 1:
								ct = CellType.HalfStitchRight;
								break;
							case 2:
								ct = CellType.HalfStitchLeft;
								break;
							}

							l.setCellType(ct);
						}
					} else if (layer_type == 2) {
						// TextPatternLayer
						String name = sh.readString().trim();
						boolean active = (sh.readUByte() == 1);
						int x = sh.readInt();
						int y = sh.readInt();
						int w = sh.readInt();
						int h = sh.readInt();
						String text = sh.readString().trim();
						long color = sh.readUInt();
						String fontName = sh.readString().trim();
						double fontSize = sh.readDouble();
						PatternFont f = new PatternFont();
						f.setName(fontName);
						f.setSize(fontSize);
						// Style bits: 8 bold, 4 italic, 2 underline, 1 strikeout; a value of 10
						// sets bold and underline only.
						int fontStyle = sh.readUByte();
						if ((fontStyle & 8) == 8) {
							f.setBold(true);
						}
						if ((fontStyle & 4) == 4) {
							f.setItalic(true);
						}
						if ((fontStyle & 2) == 2) {
							f.setUnderline(true);
						}
						if ((fontStyle & 1) == 1) {
							f.setStrikeout(true);
						}
						TextPatternLayer l = new TextPatternLayer(name, text, f);
						p.getLayers().insert(p.getLayers().getCount(), l);
						l.setX(x);
						l.setY(y);
						l.setActive(active);
						l.setColor((int) color);
						l.setWidth(w);
						l.setHeight(h);
						if (sh.getInputStreamPos() < (inputStreamPos + len_object)) {
							int stitch_type = sh.readUByte();
							CellType ct = CellType.FullStitch;

							switch (stitch_type) {
							case 0:
							default:
								ct = CellType.FullStitch;
								break;
							case 1:
								ct = CellType.HalfStitchRight;
								break;
							case 2:
								ct = CellType.HalfStitchLeft;
								break;
							}
							l.setCellType(ct);
						}
					} else if (layer_type == 3) {
						// ContoursPatternLayer
						String name = sh.readString().trim();
						boolean active = (sh.readUByte() == 1);
						int x = sh.readInt();
						int y = sh.readInt();
						int w = sh.readInt();
						int h = sh.readInt();
						// Each contour entry that follows is five doubles (two end points and a
						// line height) plus a 32-bit colour.
						long entryCount = sh.readUInt();
						ContoursPatternLayer l = new ContoursPatternLayer(name);
						p.getLayers().insert(p.getLayers().getCount(), l);
						l.setX(x);
						l.setY(y);
						l.setActive(active);
						l.setWidth(w);
						l.setHeight(h);
						for (int i = 0; i < entryCount; i++) {
							ContoursEntry ce = new ContoursEntry();
							ce.setX1(sh.readDouble());
							ce.setY1(sh.readDouble());
							ce.setX2(sh.readDouble());
							ce.setY2(sh.readDouble());
							ce.setLineHeight(sh.readDouble());
							ce.setColor((int) sh.readUInt());
							l.insertEntry(l.getEntriesCount(), ce);
						}
					} else {
						// Nieznany typ warstwy
						sh.skip(len_object - 9);
					}
					// If a record is 100 bytes long and 90 were parsed, this skips 10, so the next
					// iteration starts exactly on the following layer's length field.
					if (sh.getInputStreamPos() < (inputStreamPos + len_object)) {
						// Skip do końca warstwy w celu zachowania kompatybilnosci w przypadku
						// pominiecia czesci obiektu
						sh.skip((inputStreamPos + len_object) - sh.getInputStreamPos());
					}
				}
			} else {
				// An unrecognised tag means the stream is not an HKP file.
				return null;
			}
		} catch (Exception ex) {
			// Any failure in the header, palette or layers discards the partial pattern.
			return null;
		}
		try {
			// Dalsza czesc obiektu zawiera czesc danych opcjonalnych
			sh.readULong();
			short stitchUnit=sh.readUByte();// 0 - stitches, 1 - cm, 2 - inches
			
			
			double fabricDensity = sh.readDouble();// gestosc kanwy
			// Unit codes: 1 centimetres, 2 inches, anything else stitches; savePattern writes the
			// same codes.
			switch (stitchUnit) {
			case 1:
				p.setPatternSizeUnit(PatternSizeUnit.Centimeter);
				break;
			case 2:
				p.setPatternSizeUnit(PatternSizeUnit.Inch);
				break;
			case 0:
			default:
				p.setPatternSizeUnit(PatternSizeUnit.Stitch);
				break;
			}
			p.setFabricDensity(fabricDensity);
			// Metadata length
			sh.readULong();
			p.setPatternTitle(sh.readString());
			p.setPatternAuthor(sh.readString());
			p.setPatternNumber(sh.readString());
			p.setPatternCode(sh.readString());
			p.setPatternDescription(sh.readString());
			p.setPatternApplication(sh.readString());
			long creationTicks = sh.readLong();
			long modificationTicks = sh.readLong();
			// Timestamps are 100-nanosecond ticks; subtracting the tick count of the Unix epoch
			// and dividing by 10000 gives the milliseconds Date expects.
			long epochStartTicks = 116444736000000000L;
			// A tick count of zero means no date and leaves the pattern's date untouched.
			if (creationTicks != 0) {
				long unixTime = (creationTicks - epochStartTicks) / 10000L;
				p.setPatternCreationDate(new Date(unixTime));
			}
			if (modificationTicks != 0) {
				long unixTime = (modificationTicks - epochStartTicks) / 10000L;
				p.setPatternModificationDate(new Date(unixTime));
			}
		} catch (Exception ex) {
			// Optional data missing - keep what has been read so far.
		}
		return p;
	}
	/**
	 * Reads an XSD file strictly in order into an XSDPattern, skipping fixed-size blocks it does
	 * not use. It then builds a Pattern from it with a stitch raster layer, a French-knot raster
	 * layer and a backstitch contours layer. The last two are added only when the file holds knots
	 * or backstitches. Each read starts where the previous one stopped, so a wrong skip size
	 * shifts every later field, and any exception returns null.
	 */
	public static Pattern loadXsdPattern(InputStream inputStream) {
		Pattern p = null;
		StreamHelper sh = null;

		XSDPattern xp = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			sh = new StreamHelper(bis);
			xp = new XSDPattern();

			sh.skip(741); // Skip file header and first part of the info headers.

			xp.Width = sh.readUShort();
			xp.Height = sh.readUShort();
			xp.SpecialStitchCount = sh.readUInt();
			xp.BackStitchCount = sh.readUShort();
			xp.StitchPerInchH = sh.readUShort();
			xp.StitchPerInchV = sh.readUShort();
			sh.skip(6); // Skip beads per inch

			xp.PaletteSize = sh.readShort();

			// Palette records are fixed-size, so each one ends with skips that move the stream to
			// the start of the next.
			for (int i = 0; i < xp.PaletteSize; i++) {
				XSDPaletteEntry pe = new XSDPaletteEntry();
				xp.Palette.add(pe);
				sh.skip(2);
				pe.Code = sh.readUByte();
				pe.Number = sh.readStringXsd(11);
				pe.Name = sh.readStringXsd(41);
				pe.R = sh.readUByte();
				pe.G = sh.readUByte();
				pe.B = sh.readUByte();
				pe.Available = sh.readUByte();
				pe.BlendCount = sh.readUShort();
				// Four blend slots are always present and read; only the first BlendCount are
				// kept, so BlendCount 2 keeps slots 0 and 1 while slots 2 and 3 are still
				// consumed.
				for (int j = 0; j < 4; j++) {
					XSDPaletteBlend pb = new XSDPaletteBlend();
					pb.Code = sh.readUByte();
					pb.Number = sh.readStringXsd(11);
					if (j < pe.BlendCount) {
						pe.Blends.add(pb);
					}
				}
				sh.skip(4);
				pe.Bead = sh.readUByte();
				sh.skip(3);
				pe.BeadDiameter = sh.readUShort();
				pe.BeadLength = sh.readUShort();
				sh.skip(2);
				sh.getInputStreamPos();

			}
			// A second array follows all palette records and gives each entry its Index, in the
			// same order.
			for (int i = 0; i < xp.PaletteSize; i++) {
				xp.Palette.get(i).Index = sh.readShort();
			}

			// Read notes
			for (int i = 0; i < xp.PaletteSize; i++) {
				XSDPaletteEntry pe = xp.Palette.get(i);
				// Each palette entry has nine note slots: a 16-bit length, one skipped byte, then
				// length minus 1 characters. A length of 5 reads 4 characters, and a length of 0
				// or 1 reads nothing more.
				for (int j = 0; j < 9; j++) {
					int l = sh.readShort();
					sh.skip(1);
					if (l > 1) {
						l--;
						String note = sh.readStringXsd(l);
						pe.PaletteNotes.add(note);
					}
				}
			}
			// Read strands
			for (int i = 0; i < xp.PaletteSize; i++) {
				XSDPaletteEntry pe = xp.Palette.get(i);
				// The number of strand and symbol values per entry is fixed by the array sizes in
				// XSDPaletteEntry, not read from the file.
				for (int j = 0; j < pe.Strands.length; j++) {
					pe.Strands[j] = sh.readShort();
				}
			}

			sh.skip(28080);

			// Read symbols
			for (int i = 0; i < xp.PaletteSize; i++) {
				XSDPaletteEntry pe = xp.Palette.get(i);
				for (int j = 0; j < pe.Symbols.length; j++) {
					pe.Symbols[j] = sh.readShort();
				}
			}
			// Skip rgb to names
			sh.skip(380);
			// 56 bytes -- not needed colorshades
			sh.skip(56);
			// 109 bytes - unknown
			sh.skip(109);
			// Read pattern info
			xp.Name = sh.readStringXsd(41);
			xp.DesignedBy = sh.readStringXsd(41);
			xp.Company = sh.readStringXsd(41);
			xp.Copyright = sh.readStringXsd(201);
			xp.PatentInfoNotes = sh.readStringXsd(2049);
			// Skip padding and stagonal
			sh.skip(6);
			xp.FabricName = sh.readStringXsd(31);
			// Skip canvas and program info
			sh.skip(216);
			// Skip img names and page info
			sh.skip(52);
			// Skip color matches
			sh.skip(16956);

			// Key for the obfuscated, run-length encoded stitch data
			int[] ctRotations = new int[16];
			long[] xsdkey = new long[4];
			for (int i = 0; i < 4; i++) {
				xsdkey[i] = sh.readUInt();
			}

			int randomizer = obfuscateRandomizer(xsdkey, ctRotations);

			// The unpacked grid holds one 32-bit word per cell, row-major.
			int pixelsLength = xp.Width * xp.Height;
			int[] pixels = new int[pixelsLength];

			int pixelshi = 0;
			int ctrotationIndx = 0;
			// Blocks continue until width*height cells are filled; each starts with a word count
			// followed by that many little-endian 32-bit words.
			while (pixelshi < pixelsLength) {
				int block_size = (int) sh.readUInt();
				byte[] block = sh.readBytes(block_size * 4);
				int[] intblock = new int[block_size];

				for (int i = 0; i < block_size; i++) {
					// Each word is XORed with the running randomizer and the low 32 bits of
					// xsdkey[0]. After each word the randomizer rotates left by the next of the 16
					// amounts and xsdkey[1] is added to xsdkey[0]. The mask therefore changes with
					// every word, and this state carries across blocks. The whole block is
					// unmasked before the next loop because a run header reads the word that
					// follows it.
					intblock[i] = (int) toLEUInt32Int(block, i * 4);
					long x1 = randomizer ^ (int) xsdkey[0] ^ intblock[i];
					long x2 = x1 & 0xffffffffL;
					intblock[i] = (int) (x2);

					randomizer = Integer.rotateLeft(randomizer, ctRotations[ctrotationIndx]);
					xsdkey[0] += xsdkey[1];
					ctrotationIndx++;
					ctrotationIndx %= 16;
				}

				for (int i = 0; i < block_size; i++) {
					int value = intblock[i];
					// A word with bit 31 set (a special stitch reference) or with bits 31 and 30
					// both clear is one cell; bit 30 alone marks a run header.
					if ((0x80000000 & value) != 0x80000000) {
						if ((value & 0x40000000) != 0) {
							// Run: the next value is repeated length times
							int length = (value & 0x3FFFFFFF) >> 16;
							i++;
							for (int k = 0; k < length; k++) {
								// Cells past width*height are dropped but still counted, which is
								// what ends the outer loop once the grid is full.
								if (pixelshi < pixelsLength) {
									pixels[pixelshi] = intblock[i];
								}
								pixelshi++;
							}
						} else {
							if (pixelshi < pixelsLength) {
								pixels[pixelshi] = value;
							}
							pixelshi++;
						}
					} else {
						if (pixelshi < pixelsLength) {
							pixels[pixelshi] = value;
						}
						pixelshi++;
					}
				}
			}
			xp.Obraz = pixels;

			// Special stitches -- 10 bytes
			byte[] byteArray = sh.readBytes((int) xp.SpecialStitchCount * 10);
			for (int i = 0; i < xp.SpecialStitchCount; i++) {
				byte[] bb = new byte[10];
				for (int j = 0; j < 10; j++) {
					bb[j] = byteArray[i * 10 + j];
				}
				xp.SpecialStitches.add(bb);
			}

			sh.skip(2);
			// Info data
			if (sh.readUShort() == 0) {
				// BackStitchCount counts records of every tag. Only tag 1 (French knot) and tags 2
				// and 5 (backstitch) are kept, while tags 3, 4 and 6 are read past. This loop runs
				// only when the preceding flag word is 0.
				for (int i = 0; i < xp.BackStitchCount; i++) {
					int tag = sh.readUShort();
					switch (tag) {
					case 1:
						sh.skip(2);
						int knotX = sh.readUShort();
						int knotY = sh.readUShort();
						sh.skip(4);
						short knotColor = sh.readUByte();
						sh.skip(1);
						XSDFrenchKnot fk = new XSDFrenchKnot();
						fk.X = knotX;
						fk.Y = knotY;
						fk.Color =  knotColor;
						xp.FrenchKnots.add(fk);
						break;
					case 2:
					case 5:
						sh.skip(2);
						int x1 = sh.readUShort();
						int y1 = sh.readUShort();
						int x2 = sh.readUShort();
						int y2 = sh.readUShort();
						short backstitchColor = sh.readUByte();
						sh.skip(1);
						XSDBackstitch bs = new XSDBackstitch();
						bs.X1 = x1;
						bs.Y1 = y1;
						bs.X2 = x2;
						bs.Y2 = y2;
						bs.Color = backstitchColor;
						xp.Backstitches.add(bs);
						break;
					case 6:
						// Rectangle
						sh.readBytes(10);
						break;
					case 3:
						// Faggot
						sh.skip(3);
						// A faggot record's size depends on its point count, at 4 bytes per point.
						int pointscount = sh.readUShort();
						sh.readBytes(pointscount * 4);
						break;
					case 4:
						// Text
						sh.readBytes(23);
						break;

					default:
						break;
					}
				}
			}
			p = new Pattern(xp.Width,xp.Height);
			p.setPatternTitle(xp.Name);
			// A blank designer name falls back to the company field.
			p.setPatternAuthor(xp.DesignedBy.trim().equals("") ? xp.Company : xp.DesignedBy);
			for (int i = 0; i < xp.Palette.size(); i++) {
				XSDPaletteEntry pe = xp.Palette.get(i);
				// Palette entries keep the XSD order, so a zero-based XSD colour index plus one
				// selects the matching entry in the values written below.
				ThreadColor t = new ThreadColor(pe.getNumberText(), pe.getCodeText(), pe.R,pe.G,pe.B);
				p.getPaletteEntries().add(t);
			}
			RasterPatternLayer stitchesLayer = new RasterPatternLayer("Stitches",p.getWidth(),p.getHeight());
			RasterPatternLayer frenchKnotsLayer = new RasterPatternLayer("French knots",p.getWidth(),p.getHeight());
			ContoursPatternLayer backStitchesLayer = new ContoursPatternLayer("Backstitches");
			backStitchesLayer.setSize(p.getWidth(), p.getHeight());
			
			p.getLayers().add(stitchesLayer);
			// The stitch layer is always added; the knot and backstitch layers are added only if
			// something will be drawn on them.
			if (xp.FrenchKnots.size()>0) {
				p.getLayers().add(frenchKnotsLayer);
			}
			if (xp.Backstitches.size()>0) {
				p.getLayers().add(backStitchesLayer);
			}
			
			// Wypelnianie warstw
			if (xp.Obraz!=null) {
				
				for (int y=0;y<p.getHeight();y++) {
					
					for (int x=0;x<p.getWidth();x++) {
						
						// Cells are read row-major from the unpacked grid, matching how the
						// run-length pass filled it.
						int stitchingOrder = xp.Obraz[y*p.getWidth()+x];
						int mask = (stitchingOrder & 0xff000000);
						// A top byte of 0x0f marks a cell with no stitch; such cells are not
						// written and keep the layer's default.
						if (mask !=  0x0f000000) {
							// There is some stitching order to display
							int value = 0;
							if ((stitchingOrder & 0x80000000)!=0) {
								// Special stich...
								int specialStichID=((stitchingOrder>> 16) & 0x7fff)+((stitchingOrder&'\uffff')>>11<<15);
								// Index 0 is treated as background, and an index at or past the
								// end of SpecialStitches draws nothing.
								if (specialStichID>0) {
									// not background
									if (specialStichID < xp.SpecialStitches.size()) {
										// Some data to draw
										byte[]stichb = xp.SpecialStitches.get(specialStichID);

										// Bytes 0 and 1 hold flag bits and bytes 2 to 7 are
										// palette indexes. The first set bit of byte 0, tested in
										// the order listed below, chooses both the index byte and
										// the cell type. Byte 1 is consulted only when none of
										// byte 0's six bits is set. Only bits 1 and 2 of byte 0
										// produce half stitches.
										int specialStichData0 = stichb[0];
										int specialStichData1 = stichb[1];
										int specialStichData2 = stichb[2];
										int specialStichData3 = stichb[3];
										int specialStichData4 = stichb[4];
										int specialStichData5 = stichb[5];
										int specialStichData6 = stichb[6];
										int specialStichData7 = stichb[7];
										// 1 is left (top) quarter
										// 2 is right (bottom) quarter
										// 4 is left (top) half horizontal
										// 8 is right (bottom) half horizontal
										// 0x10 is left (top) half vertical
										// 0x20 is right (bottom) half vertical
										if ((specialStichData0 & 1)!=0) {
											value   = specialStichData2;
											stitchesLayer.setCellType(x, y, CellType.HalfStitchLeft);
											// Adding 1 turns the zero-based XSD palette index into
											// the stored value; normal stitches, knots and
											// backstitches get the same shift.
											stitchesLayer.setValue(x, y, value+1);
										}else if ((specialStichData0 & 2)!=0) {
											value   = specialStichData3;
											stitchesLayer.setCellType(x, y, CellType.HalfStitchRight);
											stitchesLayer.setValue(x, y, value+1);
										}else if ((specialStichData0 & 4)!=0) {
											value   = specialStichData4;
											stitchesLayer.setCellType(x, y, CellType.FullStitch);
											stitchesLayer.setValue(x, y, value+1);
										}else if ((specialStichData0 & 8)!=0) {
											value   = specialStichData5;
											stitchesLayer.setCellType(x, y, CellType.FullStitch);
											stitchesLayer.setValue(x, y, value+1);
										}else if ((specialStichData0 & 16)!=0) {
											value   = specialStichData6;
											stitchesLayer.setCellType(x, y, CellType.FullStitch);
											stitchesLayer.setValue(x, y, value+1);
										}else if ((specialStichData0 & 32)!=0) {
											value   = specialStichData7;
											stitchesLayer.setCellType(x, y, CellType.FullStitch);
											stitchesLayer.setValue(x, y, value+1);
										}else {
											// With no byte-0 flag set, byte 1 bits 1, 2, 4 and 8
											// pick index bytes 4 to 7 and always produce full
											// stitches.
											if ((specialStichData1 & 1)!=0) {
												value   = specialStichData4;
												stitchesLayer.setCellType(x, y, CellType.FullStitch);
												stitchesLayer.setValue(x, y, value+1);
											}else if ((specialStichData1 & 2)!=0) {
												value   = specialStichData5;
												stitchesLayer.setCellType(x, y, CellType.FullStitch);
												stitchesLayer.setValue(x, y, value+1);
											}else if ((specialStichData1 & 4)!=0) {
												value   = specialStichData6;
												stitchesLayer.setCellType(x, y, CellType.FullStitch);
												stitchesLayer.setValue(x, y, value+1);
											}else if ((specialStichData1 & 8)!=0) {
												value   = specialStichData7;
												stitchesLayer.setCellType(x, y, CellType.FullStitch);
												stitchesLayer.setValue(x, y, value+1);
											}
										}
									}
								}
								
							}else {
								// Normal stitch
								stitchesLayer.setCellType(x, y, CellType.FullStitch);
								// A normal stitch takes its palette index from bits 16-23:
								// 0x00020000 stores 3.
								stitchesLayer.setValue(x, y, ((stitchingOrder&0x00ff0000)>>16)+1);
							}
						}
					}
				}
			}
			// Wypelnianie supeli francuskich
			for (int i=0;i<xp.FrenchKnots.size();i++) {
				XSDFrenchKnot knot = xp.FrenchKnots.get(i);
				// Knot coordinates are halved with integer division, so 7 lands in cell 3.
				int fkX=knot.X/2;
				int fkY=knot.Y/2;
				frenchKnotsLayer.setCellType(fkX, fkY, CellType.FullStitch);
				frenchKnotsLayer.setValue(fkX, fkY, knot.Color+1);
			}
			
			// Wypelnianie backstitches
			for (int i=0;i<xp.Backstitches.size();i++) {
				XSDBackstitch backstitch = xp.Backstitches.get(i);
				
		        double x1 = backstitch.X1;
		        double y1 = backstitch.Y1;
		        double x2 = backstitch.X2;
		        double y2 = backstitch.Y2;
				
		        ContoursEntry ce = new ContoursEntry();
		        // Backstitch end points are halved as doubles, so 7 becomes 3.5 and can fall
		        // between cells; every line gets a fixed height of 3.0.
		        ce.setX1(x1/2.0);
		        ce.setY1(y1/2.0);
		        ce.setX2(x2/2.0);
		        ce.setY2(y2/2.0);
		        ce.setColor(backstitch.Color+1);
		        ce.setLineHeight(3.0);
		        backStitchesLayer.addEntry(ce);		        
			}
			
		} catch (Exception ex) {
			return null;
		}
		return p;
	}
	/**
	 * Derives the initial XOR randomizer and the 16 rotation amounts from the four key words. The
	 * randomizer packs, from high to low, byte 0 of key[0], byte 1 of key[1], byte 2 of key[2] and
	 * byte 0 of key[3]. With key[0]=0x11, key[1]=0x2200, key[2]=0x330000 and key[3]=0x44 it is
	 * 0x11223344. Rotation i is key[i/4] shifted right by i%4, modulo 32, so key[0]=0x11 gives 17,
	 * 8, 4 and 2.
	 */
	private static int obfuscateRandomizer(long[] key, int[] ctRotations) {
		int rand1 = (int)key[1];
		rand1 = getIntLEBytes(rand1)[1];
		rand1 = getUByte(rand1);
		
		int rand = (int)key[0];
		// The three 8-bit shifts push everything except the low byte of key[0] out of the int.
		rand = rand << 8 | rand1;
		rand = rand << 8 | getUByte(getIntLEBytes( (int)key[2])[2]); 
		rand = rand << 8 | (int)(key[3] & 0xFF);
		
		long bits = 0;
		int[] xsdkeyBytes = new int[16];
		for (int i = 0; i < 4; i++) {
			int curkey = (int)key[i];
			byte[]curkeyBytes = getIntLEBytes(curkey);
			for (int j = 0; j < 4; j++) {
				xsdkeyBytes[i * 4 + j] = getUByte(curkeyBytes[j]);
			}
		}

		for (int i = 0; i < 16; i++) {
			int idx = i / 4;
			// Rebuilding the word from its bytes gives key[idx] as an unsigned 32-bit value, so
			// the modulo never sees a negative number.
			bits = toLEUInt32Long(xsdkeyBytes, idx * 4);
			bits = bits >>> (i % 4);
			ctRotations[i] = (int) (bits % 32);
		}
		return rand;
	}
	/**
	 * Assembles four entries from offset, lowest first, into an unsigned 32-bit value; entries 1,
	 * 0, 0, 0 give 1.
	 */
	private static long toLEUInt32Long(int[] bytes, int offset) {
		long x = ((long)(bytes[offset+3])&0xFF)<<24 | ((long)(bytes[offset+2]&0xFF))<<16 |((long)(bytes[offset+1]&0XFF))<<8 | (long)(bytes[offset]&0xFF);
	    return x;
	}
	/**
	 * Same little-endian assembly over signed bytes; the 0xFF masks stop a byte such as -1 from
	 * sign-extending into the upper bits.
	 */
	private static long toLEUInt32Int(byte[] bytes, int offset) {
		long x = ((long)(bytes[offset+3]&0xFF)<<24 | ((long)bytes[offset+2]&0xFF)<<16 |((long)bytes[offset+1]&0XFF)<<8 | (long)bytes[offset]&0xFF);
	    return x;
	}
	
	/**
	 * Bytes each length-prefixed section counts for its own 8-byte length field, matching the
	 * reader, which measures a layer from before that field.
	 */
	private final static int PaletteStructDetailLength = 8;
	private final static int LayerStructDetailLength = 8;
	
	/**
	 * Palette section length is its own length field plus the full length of every entry.
	 */
	private static long policzDlugoscPalety(StreamHelper sh, PaletteEntryCollection pec) {
		long length = PaletteStructDetailLength;
		for (int i = 0; i < pec.getCount(); i++) {
			length += policzDlugoscElementuPalety(sh, pec.get(i));
		}
		return length;
	}

	/**
	 * An entry whose name lengths come to 5 and 8 gives 8 + 5 + 8 + 3 = 24. An entry without a
	 * thread colour is only its length field, because the writer then writes nothing else for it.
	 */
	private static long policzDlugoscElementuPalety(StreamHelper sh, PaletteEntry pe) {
		long length = PaletteStructDetailLength;
		ThreadColor tc = pe.getThreadColor();
		if (tc != null) {
			length += sh.getStringLength(tc.getName()) + sh.getStringLength(tc.getPaletteName()) + 3;
		}
		return length;
	}

	private static long policzDlugoscWarstw(StreamHelper sh, PatternLayerCollection plc) {
		long length = LayerStructDetailLength;
		for (int i = 0; i < plc.getCount(); i++) {
			length += policzDlugoscWarstwy(sh, plc.get(i));
		}
		return length;
	}

	/**
	 * Must equal exactly the bytes savePattern writes for the layer, or the reader's skip logic
	 * lands on the wrong offset. Rasters cost 5 bytes per cell: a 4-byte value plus a 1-byte cell
	 * type. A 10×5 raster adds 250 to the 8-byte length field, the name, two flag bytes and 16
	 * bytes of bounds.
	 */
	private static long policzDlugoscWarstwy(StreamHelper sh, PatternLayer pl) {
		long length = LayerStructDetailLength;
		// name + layer type (ubyte) + active (ubyte)
		length += (sh.getStringLength(pl.getName()) + 1 + 1);
		// x y w h 4*4
		length += 4 + 4 + 4 + 4;
		if (pl instanceof RasterPatternLayer) {
			RasterPatternLayer p = (RasterPatternLayer) pl;
			int rasterLength = p.getWidth() * p.getHeight();
			length += rasterLength * 5;
		} else if (pl instanceof ShapePatternLayer) {
			// 1(ubyte shapetype)+8(double borderwidth)+4(uint32 color)
			// +4(uint32 fillColor)+1(ubyte CellType)
			length += 1 + 8 + 4 + 4 + 1;
		} else if (pl instanceof TextPatternLayer) {
			TextPatternLayer p = (TextPatternLayer) pl;
			// 4(uint32 color)+1(ubyte cellType)+8(double fontsize)+1(ubyte style)
			// + stringi
			length += sh.getStringLength(p.getText());
			length += sh.getStringLength(p.getFont().getName());
			length += 4 + 1 + 8 + 1;
		} else if (pl instanceof ContoursPatternLayer) {
			// Four bytes for the entry count written before the entries.
			length += 4;
			ContoursPatternLayer p = (ContoursPatternLayer) pl;
			// x1+y1+x2+y2+lineheight 8*5
			// color 4
			length += ((8 * 5) + 4) * p.getEntriesCount();
		}
		return length;
	}

	/**
	 * The base of 24 covers the 8-byte length field and the two 8-byte tick counts; the
	 * application string passed in must be the one savePattern actually writes.
	 */
	private static long policzDlugoscMetadanych(StreamHelper sh, Pattern p, String application) {
		long length = 24;
		length += sh.getStringLength(p.getPatternTitle());
		length += sh.getStringLength(p.getPatternAuthor());
		length += sh.getStringLength(p.getPatternNumber());
		length += sh.getStringLength(p.getPatternCode());
		length += sh.getStringLength(p.getPatternDescription());
		length += sh.getStringLength(application);
		return length;
	}

	/**
	 * Writes the HKP2.1 layout that loadPattern reads. First come the header counts, then the
	 * palette and the layers, each preceded by its length computed beforehand. Last comes the
	 * optional block with the size unit, fabric density and metadata. On success both the buffered
	 * stream and the caller's stream are flushed and closed. A null pattern or any exception
	 * returns false.
	 */
	public static boolean savePattern(Pattern pattern, OutputStream os) {
		try {
			if (pattern == null) {
				return false;
			}
			StreamHelper sh = null;
			BufferedOutputStream bos = new BufferedOutputStream(os);
			sh = new StreamHelper(bos);
			// Writing HKP2.1 header
			sh.writeRawString("HKP2.1");

			long header_Size_X = pattern.getWidth();
			long header_Size_Y = pattern.getHeight();
			long header_PaletteCount = pattern.getPaletteEntries().getCount();
			long header_LayerCount = pattern.getLayers().getCount();

			sh.writeUInt(header_Size_X);
			sh.writeUInt(header_Size_Y);
			sh.writeUInt(header_PaletteCount);
			sh.writeUInt(header_LayerCount);

			// Paleta kolorów
			PaletteEntryCollection pec = pattern.getPaletteEntries();

			// Lengths are computed before the data they describe because they are written first;
			// sh.getStringLength supplies the encoded string sizes.
			sh.writeULong(policzDlugoscPalety(sh, pec));
			for (int i = 0; i < header_PaletteCount; i++) {
				PaletteEntry pe = pec.get(i);
				sh.writeULong(policzDlugoscElementuPalety(sh, pe));
				ThreadColor tc = pe.getThreadColor();
				if (tc != null) {
					sh.writeString(tc.getName());
					sh.writeString(tc.getPaletteName());
					sh.writeUByte(tc.getR());
					sh.writeUByte(tc.getG());
					sh.writeUByte(tc.getB());
				}
			}

			// Warstwy
			PatternLayerCollection plc = pattern.getLayers();

			sh.writeULong(policzDlugoscWarstw(sh, plc));
			for (int layer_idx = 0; layer_idx < header_LayerCount; layer_idx++) {
				PatternLayer pl = plc.get(layer_idx);
				sh.writeULong(policzDlugoscWarstwy(sh, pl));
				if (pl instanceof RasterPatternLayer) {
					RasterPatternLayer p = (RasterPatternLayer) pl;
					// Type is 0
					sh.writeUByte((short) 0);
					sh.writeString(p.getName());
					sh.writeUByte((p.getActive() ? (short) 1 : (short) 0));
					sh.writeInt(p.getX());
					sh.writeInt(p.getY());
					sh.writeInt(p.getWidth());
					sh.writeInt(p.getHeight());
					for (int y = 0; y < p.getHeight(); y++) {
						for (int x = 0; x < p.getWidth(); x++) {
							// Values are written as unsigned 32-bit numbers, the width the 2.x
							// reader expects, rather than the 16 bits of 1.0.
							sh.writeUInt(p.get(x, y));
						}
					}
					for (int y = 0; y < p.getHeight(); y++) {
						for (int x = 0; x < p.getWidth(); x++) {
							CellType ct = p.getCellType(x, y);
							// Cell types map to the reader's codes: HalfStitchRight 1,
							// HalfStitchLeft 2, anything else 0.
							int ctValue = 0;
							switch (ct) {
							case FullStitch:
							default:
								ctValue = 0;
								break;
							case HalfStitchLeft:
								ctValue = 2;
								break;
							case HalfStitchRight:
								ctValue = 1;
								break;
							}
							sh.writeUByte((short) ctValue);
						}
					}
				} else if (pl instanceof ShapePatternLayer) {
					ShapePatternLayer p = (ShapePatternLayer) (pl);
					// Type is 1
					sh.writeUByte((short) 1);
					sh.writeString(p.getName());
					sh.writeUByte((p.getActive() ? (short) 1 : (short) 0));
					sh.writeInt(p.getX());
					sh.writeInt(p.getY());
					sh.writeInt(p.getWidth());
					sh.writeInt(p.getHeight());
					int shapeType = 0;
					switch (p.getShapeType()) {
					case Rectangle:
					default:
						shapeType = 0;
						break;
					case Ellipse:
						shapeType = 1;
						break;
					case Line:
						shapeType = 2;
						break;
					}
					sh.writeUByte((short) shapeType);
					sh.writeDouble(p.getBorderWidth());
					sh.writeUInt(p.getColor());
					sh.writeUInt(p.getFillColor());
					CellType ct = p.getCellType();
					int ctValue = 0;
					switch (ct) {
					case FullStitch:
					default:
						ctValue = 0;
						break;
					case HalfStitchLeft:
						ctValue = 2;
						break;
					case HalfStitchRight:
						ctValue = 1;
						break;
					}
					sh.writeUByte((short) ctValue);
				} else if (pl instanceof TextPatternLayer) {
					TextPatternLayer p = (TextPatternLayer) (pl);
					// Type is 2
					sh.writeUByte((short) 2);
					sh.writeString(p.getName());
					sh.writeUByte((p.getActive() ? (short) 1 : (short) 0));
					sh.writeInt(p.getX());
					sh.writeInt(p.getY());
					sh.writeInt(p.getWidth());
					sh.writeInt(p.getHeight());
					sh.writeString(p.getText());
					sh.writeUInt(p.getColor());
					PatternFont pf = p.getFont();
					sh.writeString(pf.getName());
					sh.writeDouble(pf.getSize());
					// Style bits mirror the reader: bold 8, italic 4, underline 2, strikeout 1.
					short pfStyle = 0;
					if (p.getFont().getBold())
						pfStyle |= 0b1000;
					if (p.getFont().getItalic())
						pfStyle |= 0b0100;
					if (p.getFont().getUnderline())
						pfStyle |= 0b0010;
					if (p.getFont().getStrikeout())
						pfStyle |= 0b0001;
					sh.writeUByte(pfStyle);
					CellType ct = p.getCellType();
					int ctValue = 0;
					switch (ct) {
					case FullStitch:
					default:
						ctValue = 0;
						break;
					case HalfStitchLeft:
						ctValue = 2;
						break;
					case HalfStitchRight:
						ctValue = 1;
						break;
					}
					sh.writeUByte((short) ctValue);
				} else if (pl instanceof ContoursPatternLayer) {
					ContoursPatternLayer p = (ContoursPatternLayer) (pl);
					// Type is 3
					sh.writeUByte((short) 3);
					sh.writeString(p.getName());
					sh.writeUByte((p.getActive() ? (short) 1 : (short) 0));
					sh.writeInt(p.getX());
					sh.writeInt(p.getY());
					sh.writeInt(p.getWidth());
					sh.writeInt(p.getHeight());
					sh.writeUInt(p.getEntriesCount());
					for (int i = 0; i < p.getEntriesCount(); i++) {
						ContoursEntry ce = p.getEntry(i);
						if (ce != null) {
							sh.writeDouble(ce.getX1());
							sh.writeDouble(ce.getY1());
							sh.writeDouble(ce.getX2());
							sh.writeDouble(ce.getY2());
							sh.writeDouble(ce.getLineHeight());
							sh.writeUInt(ce.getColor());
						}
					}
				}
			}

			////////////////////
			// Właściwości dodatkowe
			////////////////////
			long startPozaDanymi = 17;
			
			// 17 is the 8-byte length field plus the 1-byte unit and the 8-byte fabric density.
			sh.writeULong(startPozaDanymi);
			short stitchUnit=0;// 0 - stitches, 1 - cm, 2 - inches
			switch (pattern.getPatternSizeUnit()) {
			case Stitch:
			default:
				stitchUnit=0;
				break;
			case Centimeter:
				stitchUnit=1;
				break;
			case Inch:
				stitchUnit=2;
				break;				
			}
			
			sh.writeUByte(stitchUnit);
			sh.writeDouble(pattern.getFabricDensity());// gestosc kanwy
			// The metadata length is computed with the same application string written below, so
			// the two must be changed together.
			sh.writeULong(policzDlugoscMetadanych(sh, pattern, "Abakan Android v1.0.0.0"));
			sh.writeString(pattern.getPatternTitle());
			sh.writeString(pattern.getPatternAuthor());
			sh.writeString(pattern.getPatternNumber());
			sh.writeString(pattern.getPatternCode());
			sh.writeString(pattern.getPatternDescription());
			sh.writeString("Abakan Android v1.0.0.0");
			long epochStartTicks = 116444736000000000L;
			// Milliseconds since the Unix epoch are multiplied by 10000 and offset to
			// 100-nanosecond ticks, the inverse of loadPattern; the modification time is always
			// the moment of saving.
			sh.writeLong(epochStartTicks + pattern.getPatternCreationDate().getTime() * 10000L);
			sh.writeLong(epochStartTicks + (new Date()).getTime() * 10000L);

			bos.flush();
			bos.close();
			os.flush();
			os.close();
			return true;

		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * Sniffs the first three bytes to choose a format. An "HKS" prefix or a "PK" signature means a
	 * zip archive, a fixed three-byte signature means XSD, and anything else is treated as a
	 * single HKP file. Each zip entry is parsed with loadPattern. The first pattern parsed is
	 * cloned as the result, and every pattern parsed, the first included, is attached to it with
	 * addVersion. Returns null when no entry parses or an exception escapes.
	 */
	public static Pattern loadZipPattern(InputStream inputStream) {
		Pattern csp = null;
		try {
			ArrayList<Pattern> patternList = new ArrayList<Pattern>();
			BufferedInputStream bis = new BufferedInputStream(inputStream);	        
	        // mark(10) lets reset() rewind the three sniffed bytes for every format except the
	        // "HKS" prefix, which stays consumed so the zip reader starts right after it.
	        bis.mark(10);
	        
	        byte[] magic = new byte[3];
	        bis.read(magic, 0, 3);
	        // "HKS" prefix (left consumed) or "PK": zip archive,
	        // XSD signature: XSD pattern, anything else: single pattern file.
	        
	        boolean isXSD = false;
	        boolean isZIP = false;
	        
	        if (magic[0] ==72 && magic[1] == 75 && magic[2] == 83) {
	        	isZIP=true;
	        } else if (magic[0] == 80 && magic[1] == 75) {
	        	bis.reset();
	        	isZIP=true;
	        }else if (magic[0]==16 && magic[1] == 5 && magic[2] == -128) {
	        	
	        	bis.reset();
	        	isXSD=true;
	        	isZIP=false;
	        } else {
	        	bis.reset();
	        	isZIP = false;
	        	
	        }
	        if (!isZIP) {
	        	// Non-zip input goes to a single-file loader with the stream rewound to its first
	        	// byte.
	        	return (isXSD?loadXsdPattern(bis):loadPattern(bis));
	        }
	        
	        ZipInputStream zis = new ZipInputStream(bis);
	        ZipEntry ze = null;
	        while ((ze = zis.getNextEntry()) != null) {

	            if (!ze.isDirectory()) {
	            	int uncsize = (int)ze.getSize();
	                // The size is -1 when the entry gives it only after its data: the array then grows.
	                byte[] file = new byte[uncsize < 0 ? 8192 : uncsize];
	                int offset = 0;
	                // Reads until the entry ends; with a known size the loop also ends once the
	                // buffer is full, because a read asking for 0 bytes returns 0.
	                while(true) {
		                if (uncsize < 0 && offset == file.length) {
		                	file = Arrays.copyOf(file, file.length * 2);
		                }
		                int rbytes = zis.read(file,offset,file.length-offset);
		                if (rbytes<=0) {
		                	break;
		                }
		                offset+=rbytes;
		            }
	                // Only the bytes actually read are parsed, and entries are always treated as
	                // HKP data.
	                Pattern p = loadPattern(new ByteArrayInputStream(file, 0, offset));
	                if (p!=null ) {
	                	patternList.add(p);
	                }
	            }
	            
	        }
	        if (patternList.size()>0) {
	        	
	        	// The clone serves as the base pattern, so attaching versions does not change the
	        	// list entry it came from.
	        	csp=(Pattern)patternList.get(0).clone();
	        	
		        try{	        
		            for (int idx = 0;idx < patternList.size();idx++) {
		            	
		            	csp.addVersion(patternList.get(idx));
		            	
		            }
		        }catch (Exception xe) {
		        	// Something was wrong with files in the zip but at least the first frame has been read
		        	
		        }
	        }
	        
		}catch (Exception ex ) {
			
			return null;
		}
		return csp;
	}
	
	/**
	 * Splits v into bytes lowest first: 0x11223344 gives 0x44, 0x33, 0x22, 0x11.
	 */
	private static byte[] getIntLEBytes(int v) {
		
		byte[] bytes = new byte[4];
		bytes[0] = (byte)(v & 0xFF); //bytes[0]
		bytes[1] = (byte)((v >> 8) & 0xFF); //bytes[1]
		bytes[2] = (byte)((v >> 16) & 0xFF); //bytes[2]
		bytes[3] =  (byte)((v >> 24) & 0xFF); //bytes[3]
		return bytes;
	}
	/**
	 * Keeps the low 8 bits, so a sign-extended byte such as -1 becomes 255.
	 */
	private static int getUByte(int v) {
		int uByteValue = v & 0xFF;
		return uByteValue;
	}
	
	
}
