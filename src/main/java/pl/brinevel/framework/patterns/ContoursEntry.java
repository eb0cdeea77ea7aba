/*
 * Holds one straight contour line: two endpoints, a line height and a color index. trimEntry clips
 * a segment to an axis-aligned rectangle in two passes, X limits first and then Y limits, and
 * returns a new entry. trimEntryOutside builds on trimEntry to return the pieces that lie outside
 * the rectangle. Neither method changes the entry passed in.
 */
package pl.brinevel.framework.patterns;

import java.util.ArrayList;

public class ContoursEntry
{
    private double _X1;
    private double _Y1;
    private double _X2;
    private double _Y2;
    private double _LineHeight;
    private int _Color;

    public ContoursEntry()
    {
        _X1 = 0;
        _Y1 = 0;
        _X2 = 0;
        _Y2 = 0;
        _LineHeight = 0;
        _Color = 0;
    }

    public double getX1()
    {
        return _X1;
    }

    public void setX1(double Value)
    {
        _X1 = Value;
    }

    public double getY1()
    {
        return _Y1;
    }

    public void setY1(double Value)
    {
        _Y1 = Value;
    }

    public double getX2()
    {
        return _X2;
    }

    public void setX2(double Value)
    {
        _X2 = Value;
    }

    public double getY2()
    {
        return _Y2;
    }

    public void setY2(double Value)
    {
        _Y2 = Value;
    }

    public double getLineHeight()
    {
        return _LineHeight;
    }

    public void setLineHeight (double Value)
    {
        _LineHeight = Value;
    }

    public int getColor()
    {
        return _Color;
    }

    public void setColor(int Value)
    {
        _Color = Value;
    }

    /**
     * Returns a clipped copy, or null when Entry is null, lies wholly beyond one edge, or shrinks
     * to a single point. The end labelled 1 stays end 1, so callers can compare ends before and
     * after clipping.
     */
    public static ContoursEntry trimEntry(ContoursEntry Entry, double TrimX1, double TrimY1, double TrimX2, double TrimY2)
    {
        ContoursEntry Result = null;

        if (Entry != null)
        {
            double tTrimX1 = TrimX1;
            double tTrimX2 = TrimX2;
            double tTrimY1 = TrimY1;
            double tTrimY2 = TrimY2;

            // The rectangle corners may come in any order; e.g. X limits 10 and 0 become 0 and 10.
            if (tTrimX2 < tTrimX1)
            {
                tTrimX1 = TrimX2;
                tTrimX2 = TrimX1;
            }

            if (tTrimY2 < tTrimY1)
            {
                tTrimY1 = TrimY2;
                tTrimY2 = TrimY1;
            }

            Result = new ContoursEntry();
            Result._X1 = Entry._X1;
            Result._X2 = Entry._X2;
            Result._Y1 = Entry._Y1;
            Result._Y2 = Entry._Y2;
            Result._LineHeight = Entry._LineHeight;
            Result._Color = Entry._Color;

            // Both endpoints beyond the same edge means no part of the segment is inside.
            if (((Result._X1 < tTrimX1) && (Result._X2 < tTrimX1)) ||
                    ((Result._X1 > tTrimX2) && (Result._X2 > tTrimX2)) ||
                    ((Result._Y1 < tTrimY1) && (Result._Y2 < tTrimY1)) ||
                    ((Result._Y1 > tTrimY2) && (Result._Y2 > tTrimY2)))
            {
                Result = null;
            }
            else
            {
                // A vertical segment has no X extent to clip, and the slope below would divide by
                // zero.
                if (Result._X1 != Result._X2)
                {
                    double x1, x2, y1, y2;

                    // The branch picks which end is leftmost, so the left limit moves that end and
                    // the right limit moves the other.
                    if (Result._X2 > Result._X1)
                    {
                        x1 = Result._X1;
                        y1 = Result._Y1;
                        x2 = Result._X2;
                        y2 = Result._Y2;
                        if (x1 < tTrimX1)
                        {
                            x1 = tTrimX1;
                            // Worked example: segment (0,0)-(10,10) with X limits 2..8 gives x1 =
                            // 2 and y1 = 0 + 10 * 2 / 10 = 2.
                            y1 += (y2 - y1) * (tTrimX1 - Result._X1) / (x2 - Result._X1);
                        }
                        if (x2 > tTrimX2)
                        {
                            x2 = tTrimX2;
                            // Interpolates from the original endpoints, so it is unaffected by the
                            // left clip; the same example gives x2 = 8, y2 = 8.
                            y2 = Result._Y1 + (Result._Y2 - Result._Y1) * (tTrimX2 - Result._X1) / (Result._X2 - Result._X1);
                        }
                    }
                    else
                    {
                        x1 = Result._X1;
                        y1 = Result._Y1;
                        x2 = Result._X2;
                        y2 = Result._Y2;
                        // Here end 2 is the left end, so the left limit moves end 2 and the right
                        // limit moves end 1.
                        if (x2 < tTrimX1)
                        {
                            x2 = tTrimX1;
                            y2 += (Result._Y1 - Result._Y2) * (tTrimX1 - Result._X2) / (Result._X1 - Result._X2);
                        }
                        if (x1 > tTrimX2)
                        {
                            x1 = tTrimX2;
                            y1 = Result._Y2 + (Result._Y1 - Result._Y2) * (tTrimX2 - Result._X2) / (Result._X1 - Result._X2);
                        }
                    }

                    Result._X1 = x1;
                    Result._Y1 = y1;
                    Result._X2 = x2;
                    Result._Y2 = y2;
                }

                // A diagonal that passes outside a corner now lies wholly beyond a Y edge.
                if (((Result._Y1 < tTrimY1) && (Result._Y2 < tTrimY1)) ||
                        ((Result._Y1 > tTrimY2) && (Result._Y2 > tTrimY2)))
                {
                    Result = null;
                }
                else if (Result._Y1 != Result._Y2)
                {
                    double x1 = Result._X1;
                    double y1 = Result._Y1;
                    double x2 = Result._X2;
                    double y2 = Result._Y2;

                    if (y2 > y1)
                    {
                        if (y1 < tTrimY1)
                        {
                            y1 = tTrimY1;
                            // The X values here are the X-clipped ones. Example: (4,0)-(4,10) with
                            // Y limits 3..7 gives (4,3)-(4,7).
                            x1 += (x2 - x1) * (tTrimY1 - Result._Y1) / (y2 - Result._Y1);
                        }
                        if (y2 > tTrimY2)
                        {
                            y2 = tTrimY2;
                            x2 = Result._X1 + (Result._X2 - Result._X1) * (tTrimY2 - Result._Y1) / (Result._Y2 - Result._Y1);
                        }
                    }
                    else
                    {
                        // Here end 2 is the upper end, so the top limit moves end 2 and the bottom
                        // limit moves end 1.
                        if (y2 < tTrimY1)
                        {
                            y2 = tTrimY1;
                            x2 += (x1 - x2) * (tTrimY1 - Result._Y2) / (y1 - Result._Y2);
                        }
                        if (y1 > tTrimY2)
                        {
                            y1 = tTrimY2;
                            x1 = Result._X2 + (Result._X1 - Result._X2) * (tTrimY2 - Result._Y2) / (Result._Y1 - Result._Y2);
                        }
                    }

                    Result._X1 = x1;
                    Result._Y1 = y1;
                    Result._X2 = x2;
                    Result._Y2 = y2;
                }

                // A segment collapsed to a single point is dropped
                if ((Result != null) && (Result._X1 == Result._X2) && (Result._Y1 == Result._Y2))
                    Result = null;
            }
        }

        return Result;
    }


    /**
     * Returns the parts of Entry outside the rectangle as new entries. The list is empty when
     * Entry is null or wholly inside. It holds one or two pieces when clipping moved an end, and
     * one full copy when trimEntry returns null. Example: (0,5)-(10,5) with X limits 2..8 gives
     * (0,5)-(2,5) and (8,5)-(10,5).
     */
    public static ArrayList<ContoursEntry> trimEntryOutside(ContoursEntry Entry, double TrimX1, double TrimY1, double TrimX2, double TrimY2)
    {
        ArrayList<ContoursEntry> Result = new ArrayList<ContoursEntry>();

        if (Entry != null)
        {
            ContoursEntry tEntry = trimEntry(Entry, TrimX1, TrimY1, TrimX2, TrimY2);
            if (tEntry != null)
            {
                // Ends left in place by clipping lie inside the rectangle, so no outside piece is
                // produced for them.
                if ((Entry._X1 != tEntry._X1) || (Entry._Y1 != tEntry._Y1) ||
                        (Entry._X2 != tEntry._X2) || (Entry._Y2 != tEntry._Y2))
                {
                    if ((Entry._X1 != tEntry._X1) || (Entry._Y1 != tEntry._Y1))
                    {
                        ContoursEntry NewEntry = new ContoursEntry();
                        NewEntry._X1 = Entry._X1;
                        NewEntry._Y1 = Entry._Y1;
                        NewEntry._X2 = tEntry._X1;
                        NewEntry._Y2 = tEntry._Y1;
                        NewEntry._LineHeight = Entry._LineHeight;
                        NewEntry._Color = Entry._Color;

                        Result.add(NewEntry);
                    }
                    if ((Entry._X2 != tEntry._X2) || (Entry._Y2 != tEntry._Y2))
                    {
                        ContoursEntry NewEntry = new ContoursEntry();
                        NewEntry._X1 = tEntry._X2;
                        NewEntry._Y1 = tEntry._Y2;
                        NewEntry._X2 = Entry._X2;
                        NewEntry._Y2 = Entry._Y2;
                        NewEntry._LineHeight = Entry._LineHeight;
                        NewEntry._Color = Entry._Color;

                        Result.add(NewEntry);
                    }
                }
            }
            else
            {
                ContoursEntry NewEntry = new ContoursEntry();
                NewEntry._X1 = Entry._X1;
                NewEntry._Y1 = Entry._Y1;
                NewEntry._X2 = Entry._X2;
                NewEntry._Y2 = Entry._Y2;
                NewEntry._LineHeight = Entry._LineHeight;
                NewEntry._Color = Entry._Color;

                Result.add(NewEntry);
            }
        }

        return Result;
    }
}
