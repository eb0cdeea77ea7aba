/*
 * Enumerates three backstitch modes: Normal, Light and NoBackstitch.
 */
package pl.brinevel.framework;

public enum BackstitchMode
{
    Normal, Light, NoBackstitch
}
