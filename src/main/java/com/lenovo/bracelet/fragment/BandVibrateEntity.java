/*
 * Holds one vibration category's settings as plain fields: whether vibration is on, a seek bar
 * value (the settings screen stores milliseconds here) and a check state, which is the chosen item
 * number counted from 1. The vibration screens read these from, and write them back to,
 * per-category preferences.
 */
package com.lenovo.bracelet.fragment;

public class BandVibrateEntity {
	private boolean switchState;
	private int seekBarState;
	private int checkState;

	public BandVibrateEntity(){
		
	}
	
	public boolean getSwitchState() {
		return switchState;
	}

	public void setSwitchState(boolean switchState) {
		this.switchState = switchState;
	}

	public int getSeekBarState() {
		return seekBarState;
	}

	public void setSeekBarState(int seekBarState) {
		this.seekBarState = seekBarState;
	}

	public int getCheckState() {
		return checkState;
	}

	public void setCheckState(int checkState) {
		this.checkState = checkState;
	}

	public BandVibrateEntity(boolean switchState, int seekBarState, int checkState){
		this.switchState = switchState;
		this.seekBarState = seekBarState;
		this.checkState = checkState;
	}
	
	

}
