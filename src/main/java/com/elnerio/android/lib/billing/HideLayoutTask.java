/*
 * Shows a message layout over the pattern view and blocks pattern input. It then sleeps two
 * seconds on a background thread. If the layout is the owner's incorrect layout, it hides the
 * layout and re-enables input. Any other layout, such as the blocked one, stays visible and input
 * stays disabled.
 */
package com.elnerio.android.lib.billing;

import android.os.AsyncTask;
import android.widget.LinearLayout;

final class HideLayoutTask extends AsyncTask {

  final PatternCheckDialog owner;
  
  LinearLayout layout;
  
  public HideLayoutTask(PatternCheckDialog owner, LinearLayout layout) {

    this.owner = owner;
    this.layout = layout;
  }

  private static Void pause() {
  
    try {
      
      Thread.sleep(2000);
    }
    catch (InterruptedException e) {
      
      // nothing to do.
    }
    return null;
  }

  @Override
  protected final Object doInBackground(Object[] arrayOfObject) {
    
    return pause();
  }

  @Override
  protected final void onPostExecute(Object result) {
 
    if (layout.equals(owner.incorrectLayout)) {
      
      owner.patternView.enableInput();
      
      layout.setVisibility(LinearLayout.INVISIBLE);
    }
    super.onPostExecute(result);
  }

  @Override
  protected final void onPreExecute() {
    
    layout.setVisibility(LinearLayout.VISIBLE);
    owner.patternView.disableInput();
  }
}
