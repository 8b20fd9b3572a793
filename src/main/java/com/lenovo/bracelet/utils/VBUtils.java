/*
 * Estimates walking distance and calories from step counts and the user's height and weight.
 * calSportData picks one stride from a single step total. The public getSportAchievement reads
 * height and weight through getApproximateHWeight, which converts imperial settings to centimetres
 * and kilograms, then passes them to a private overload that sorts per-minute counts by cadence.
 * Heights or weights under 10 become 165 and 50 before any math.
 */
package com.lenovo.bracelet.utils;

import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;

public class VBUtils {

	private static final String TAG = "VBUtils";

	public static float[] calSportData(int step, float height, float weight) {
		float[] calData = new float[2];
		if(height < 10.0) {
			height = 165;
		}
		if(weight < 10.0) {
			weight = 50;
		}
		// s is step divided by 3, and it picks the stride as a fraction of height in metres; at
		// 240 or more the stride is 1.1 times height. Example: 300 steps at 170 cm gives s=100 and
		// a stride of 1.7/3.5≈0.486 m, so distance ≈145.7.
		float s = 1f * step/3;
		float length = height/100.0f;
		if(s<60) 
			length = length / 5.0f;
		else if(s<90) 
			length = length / 4.0f;
		else if(s<120) 
			length = length / 3.5f;
		else if(s<150) 
			length = length / 3.0f;
		else if(s<180) 
			length = length / 2.5f;
		else if(s<240) 
			length = length / 1.0f;
		else 
			length = 1.1f * length;

		calData[0] = step * length;
		// With weight 60, that example gives 4.5·60·145.7·60000/2.16E08 ≈ 10.93.
		calData[1] = 4.5f * weight * step * length * 1000 * 60 / 2.16E08f;
		return calData;
	}
	
	public static float[] getSportAchievement(int[] steps) {
		float[] hw = getApproximateHWeight();
		return getSportAchievement(steps, hw[0], hw[1]);
	}
	
	public static float[] getApproximateHWeight() {

		String currentLanguage = VBApp.appContext.getResources()
				.getConfiguration().locale.getLanguage();
		// A "zh" language passes "0" as the third argument for the unit settings, and any other
		// language passes "1"; unit 0 selects centimetres and kilograms below.
		boolean isChina = (currentLanguage.equals("zh"));
		int lengthUnit = Integer.parseInt(UserData.get(VBApp.appContext,
				UserFiled.length_unit, isChina ? "0" : "1"));
		int weightUnit = Integer.parseInt(UserData.get(VBApp.appContext,
				UserFiled.weight_unit, isChina ? "0" : "1"));
		
		float height = 0;
		float weight = 0;
		if (lengthUnit == 0) {
			height = Integer.parseInt(UserData.get(VBApp.appContext,
					UserFiled.height, "175"));
		} else {
			int en_height_foot = Integer.parseInt(UserData.get(VBApp.appContext,
					UserFiled.en_height_foot, "5"));
			int en_height_inch = Integer.parseInt(UserData.get(VBApp.appContext,
					UserFiled.en_height_inch, "9"));

			// One foot is 12×2.54 cm, so 5 ft 9 in gives 152.4+22.86=175.26 cm.
			height = (en_height_foot * (12 * 2.54f) + en_height_inch * 2.54f);
		}
		if (weightUnit == 0) {
			weight = Integer.parseInt(UserData.get(VBApp.appContext,
					UserFiled.weight, "65"));
		} else {
			// The pound count is divided by 2.2046225, so 154 lb becomes about 69.85 kg.
			int en_weight_pound = Integer.parseInt(UserData.get(
					VBApp.appContext, UserFiled.en_weight_pound, "154"));
			// pounds to kilograms
			weight = (en_weight_pound / 2.2046225f);
		}
		
		float[] heightAndWeight = {height, weight};
		return heightAndWeight;
	}
	
	/**
	 * 
	 * @param steps 每分钟的步数
	 * @param height
	 * @param weight
	 * @return [0]为里程，[1]为耗卡
	 */
	private static float[] getSportAchievement(int[] steps, float height, float weight) {
		float[] sportAchievement = new float[2];
		if(height < 10.0) {
			height = 165;
		}
		if(weight < 10.0) {
			weight = 50;
		}
		int lowGear = 0;
		int highGear = 0;
		int runningStep = 0;
		int runningStep2 = 0;
		int ropeSkippingStep = 0;
		int swimmingStep = 0;
		
		// Each minute's whole count goes into one bin, split at 180, 270, 360, 450 and 540.
		for (int i = 0; i < steps.length; i++) {
			if(steps[i] < 90*2) {
				lowGear += steps[i];
			}else if(steps[i] < 90*3) {
				runningStep += steps[i];
			}else if(steps[i] < 90*4) {
				runningStep2 += steps[i];
			}else if(steps[i] < 90*5) {
				ropeSkippingStep += steps[i];
			}else if(steps[i] < 90*6) {
				swimmingStep += steps[i];
			}else {
				highGear += steps[i];
			}
		}
		float length = height / 100;
		
		// The bins are divided by 5, 4, 3.5, 3, 2.5 and 1 and summed. The sum is scaled by height
		// in metres for distance and by 0.00125×weight for calories. Example: {100, 200} at 170 cm
		// and 60 kg sums to 100/5+200/4=70, giving a distance of 119 and 5.25 calories.
		float distance = (lowGear/5.0f 
				+ runningStep/4.0f 
				+ runningStep2/3.5f
				+ ropeSkippingStep/3.0f 
				+ swimmingStep/2.5f 
				+ highGear) * length;
		float calories = (lowGear/5.0f 
				+ runningStep/4.0f 
				+ runningStep2/3.5f
				+ ropeSkippingStep/3.0f 
				+ swimmingStep/2.5f 
				+ highGear) * 0.00125f * weight;
		L.i(TAG, "分段计 distance = " + distance + ", calories = " + calories);
		sportAchievement[0] = distance;
		sportAchievement[1] = calories;
		return sportAchievement;
	}
}
