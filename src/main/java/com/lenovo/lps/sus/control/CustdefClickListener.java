/*
 * Handles clicks in SUSCustdefNotificationActivity: only a click on its closeButton sets the
 * static resultCode to 3 and finishes the activity, and other views are ignored.
 */
package com.lenovo.lps.sus.control;

import android.view.View;

class CustdefClickListener implements View.OnClickListener
{
  final SUSCustdefNotificationActivity activity;

  CustdefClickListener(SUSCustdefNotificationActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    if (v.equals(this.activity.closeButton))
    {
      SUSCustdefNotificationActivity.resultCode = 3;
      this.activity.finish();
    }
  }
}
