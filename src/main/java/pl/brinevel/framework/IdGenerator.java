/*
 * Hands out increasing int ids from one static counter starting at 0.
 */
package pl.brinevel.framework;

public class IdGenerator
{
    private static int _LastId;

    public static int getId()
    {
        return _LastId++;
    }
}
