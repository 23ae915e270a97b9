/*
 * Clears the owning dialog's drawn pattern; scheduleClear posts it with a delay after a wrong
 * pattern.
 */
package com.elnerio.android.lib.billing;

final class ResetPatternRunnable implements Runnable {

  final PatternCheckDialog owner;
  
  ResetPatternRunnable(PatternCheckDialog x) {
    
    owner = x;
  }
  
  @Override
  public final void run() {

    owner.patternView.clearPattern();
  }
}
