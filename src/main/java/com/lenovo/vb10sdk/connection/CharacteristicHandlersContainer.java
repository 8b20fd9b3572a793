/*
 * Maps a pair of service UUID and characteristic UUID to a Handler through a two-level HashMap:
 * the outer map is keyed by service and each inner map by characteristic. Adding the same pair
 * again replaces the earlier handler, and an unknown pair returns null. Removing a handler leaves
 * the inner map in place, even when it is empty.
 */
package com.lenovo.vb10sdk.connection;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class CharacteristicHandlersContainer {
	private HashMap<UUID, HashMap<UUID, Handler>> mHandler = new HashMap<UUID, HashMap<UUID, Handler>>();

	public void addHandler(UUID serviUuid,UUID characteristicUuid,Handler handler){
		HashMap<UUID, Handler> map = mHandler.get(serviUuid);
		if(map == null){
			map = new HashMap<UUID, Handler>();
			mHandler.put(serviUuid, map);
		}
		map.put(characteristicUuid, handler);
	}
	
	public void removeHandler(UUID serviUuid,UUID characteristicUuid){
		HashMap<UUID, Handler> map = mHandler.get(serviUuid);
		if(map != null)
			map.remove(characteristicUuid);
	}
	
	public Handler getHandler(UUID serviUuid,UUID characteristicUuid){
		HashMap<UUID, Handler> map = mHandler.get(serviUuid);
		if(map != null)
			return map.get(characteristicUuid);
		return null;
	}
 }
