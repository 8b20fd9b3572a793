/*
 * Maps a camera action to a device message: opening sends CAMERA_OPEN and enables picture taking
 * through LockUtils, the shutter sends CAMERA_SHUTTER, and closing sends CAMERA_CLOSE only while
 * LockUtils reports a picture in progress.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.ICameraData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;
import com.lenovo.vb10sdk.utils.LockUtils;

public class VB10CameraData extends ICameraData {

	public VB10CameraData(CameraType cameraType) {
		super(cameraType);
	}

	@Override
	public byte[] getBytes() {
		VB10Message message = null;
		byte[] bytes = null;
		switch (getType()) {
		case Camera_On:
			message = new VB10Message(VB10MessageType.CAMERA_OPEN);
			LockUtils.setTakePictureEnable(true);
			bytes = message.getBytes();
			break;
		case Camera_Shutter:
			message = new VB10Message(VB10MessageType.CAMERA_SHUTTER);
			bytes = message.getBytes();
			break;
		case Camera_Off:
			if (LockUtils.isNowTakePicture()) {
				message = new VB10Message(VB10MessageType.CAMERA_CLOSE);
				bytes = message.getBytes();
			} else {
				// Otherwise nothing is sent and null is returned, but picture taking is enabled
				// again.
				LockUtils.setTakePictureEnable(true);
			}
			break;

		default:
			break;
		}
		return bytes;
	}
}
