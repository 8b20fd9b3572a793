package com.lenovo.lps.sus.control;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PromptKeyListener implements DialogInterface.OnKeyListener
{
  final SUSPromptActivity activity;

  PromptKeyListener(SUSPromptActivity activity)
  {
    this.activity = activity;
  }

  // Consumes the search, home and back keys while the prompt is shown.
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Returning true stops the dialog's default handling, so back does not cancel the prompt.
    return (keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_HOME) || (keyCode == KeyEvent.KEYCODE_BACK);
  }
}
