/*
 * Lists the three color reduction modes a caller can choose.
 */
package pl.brinevel.framework;

public enum ColorReductionMode
{
    Popularity, Elimination, MulticriteriaElimination
}
