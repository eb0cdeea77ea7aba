/*
 * Receives the generator's start, its percentage progress and the finished pattern, or null.
 */
package pl.brinevel.editor.patterngenerating;

import pl.brinevel.framework.patterns.Pattern;

public interface PatternGeneratorProgressListener {
    void OnStart();
    void OnProgress(double percent);
    void OnEnd(Pattern Wynik);
}
