/*
 * Seven ways a pattern can be rendered, chosen by value.
 */
package pl.brinevel.framework;

public enum PatternRenderMode
{
    ColorsAndSymbols,
    ColorsOnly,
    SymbolsOnly,
    SymbolsOnlyBW,
    Simulation,
    StitchedOnly,
    StitchingOnly
}
