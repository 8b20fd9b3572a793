/*
 * Turns a prompt checkbox toggle into a settings-change message for SusManager. The settingId
 * given at construction goes in obj. The new state goes in arg1: 1 when checked, 0 when unchecked.
 */
package com.lenovo.lps.sus.control;

import android.os.Message;
import android.widget.CompoundButton;

import com.lenovo.lps.sus.query.EventCodes;
import com.lenovo.lps.sus.task.SusManager;

class PromptCheckedChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
  final SUSPromptActivity activity;
  private final int settingId;

  PromptCheckedChangeListener(SUSPromptActivity activity, int settingId)
  {
    this.activity = activity;
    this.settingId = settingId;
  }
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    Integer settingValue = Integer.valueOf(0);
    if (isChecked)
      settingValue = Integer.valueOf(1);
    Message msg = new Message();
    if (msg != null)
    {
      // The what field carries the numeric code that EventCodes maps for the settings-change
      // event, which marks this message as a settings change.
      msg.what = EventCodes.getCode(EventCodes.SUS_USER_CHANGESETTINGS_EVENT);
      msg.obj = Integer.valueOf(this.settingId);
      msg.arg1 = settingValue.intValue();
      SusManager.sendMessage(msg);
    }
  }
}
