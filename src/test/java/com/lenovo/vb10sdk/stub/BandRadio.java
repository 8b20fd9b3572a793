/*
 * The host's radio for the stand-in band (stubs/com/lenovo/vb10sdk/stub/StandInBand): it puts the
 * band where a real one would be, on Robolectric's Bluetooth shadows. Scans started on the adapter
 * hear its advertisements (name, address, scan record); connectGatt to its address opens a link
 * whose GATT offers the band's UART service; writes on TX reach the band, and its answers come
 * back as notifications on RX, one every FRAME_MS, on the main looper. install() is the hook the
 * start host and the tests call.
 */
package com.lenovo.vb10sdk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lenovo.vb10sdk.ble.gattattributes.GattDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CopyOnWriteArraySet;

import no.nordicsemi.android.dfu.DfuService;

public final class BandRadio implements StandInBand.Air {
	public static final String ADDRESS = "E8:91:10:2B:7A:4C";
	/**
	 * The gap between frames sent to the app: schedule() puts each frame at least this far after
	 * the one before it.
	 */
	private static final long FRAME_MS = 10;
	/**
	 * The delay before a scanner hears the band and before a connection attempt is answered.
	 */
	private static final long ADVERTISING_MS = 100;
	private static final long CONNECT_TIMEOUT_MS = 30000;
	private static final int GATT_ERROR = 133;

	private final StandInBand band;
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Scanners scanners = new Scanners();
	/**
	 * The one link the band talks over, or null when there is none; frames and writes belonging to
	 * any other Link are ignored.
	 */
	private volatile Link link;
	/**
	 * The uptime at which the last scheduled frame is due. Only schedule() changes it, and it is
	 * called only from synchronized methods.
	 */
	private long airTime;

	/** The start host's hook: the phone's Bluetooth on and a new band, unbound, in range. */
	public static StandInBand install() {
		StandInBand band = new StandInBand(ADDRESS);
		band.setAir(new BandRadio(band));
		// The DFU service gets the same band as its target.
		DfuService.target = band;
		return band;
	}

	private BandRadio(StandInBand band) {
		this.band = band;
		// Bluetooth is turned on and LE is reported as present, so code that checks for them
		// before scanning finds them.
		shadowOf(adapter).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Swaps the shadow adapter's callback set for Scanners, keeping the callbacks already
		// registered, so every later scan start passes through Scanners.add and is told about the
		// band. The field is reached by name, so this breaks if the shadow renames it.
		shadowOf(adapter).getLeScanCallbacks().forEach(scanners::add);
		ReflectionHelpers.setField(shadowOf(adapter), "leScanCallbacks", scanners);
		// rest is ':91:10:2B:7A:4C', so the DFU modes answer at CF:91:10:2B:7A:4C and
		// DF:91:10:2B:7A:4C.
		String rest = ADDRESS.substring(2);
		device(ADDRESS, "VB10");
		device("CF" + rest, "VB10 Dfu");
		device("DF" + rest, "VB10_OTA");
	}

	private void device(final String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ReflectionHelpers.ClassParameter.from(int.class, 0x0704)));
		// On connectGatt, the app's callback is wrapped in a Link so that writes reach the band
		// before the app hears of them. The connection is answered ADVERTISING_MS later.
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			final Link l = new Link(gatt, shadowOf(gatt).getGattCallback());
			shadowOf(gatt).setGattCallback(l);
			main.postDelayed(() -> connect(l, address), ADVERTISING_MS);
		});
	}

	/** The scan callbacks of the adapter: each one added hears the band if it advertises. */
	private final class Scanners extends CopyOnWriteArraySet<BluetoothAdapter.LeScanCallback> {
		@Override
		public boolean add(BluetoothAdapter.LeScanCallback callback) {
			boolean added = super.add(callback);
			report(callback);
			return added;
		}
	}

	private void report(final BluetoothAdapter.LeScanCallback callback) {
		// The check runs when the delay ends, not when the report is posted: a band that stopped
		// advertising, or a scan that was stopped in the meantime, hears nothing.
		main.postDelayed(() -> {
			if (band.isAdvertising() && scanners.contains(callback)) {
				callback.onLeScan(adapter.getRemoteDevice(band.address()), band.rssi(), band.scanRecord());
			}
		}, ADVERTISING_MS);
	}

	@Override
	public void advertise() {
		// Tells every scan now running about the band.
		for (BluetoothAdapter.LeScanCallback callback : scanners) {
			report(callback);
		}
	}

	private void connect(Link l, String address) {
		// A previous link that the app has closed is let go first, so the band hears that it went
		// down before it is asked to link up again.
		if (link != null && shadowOf(link.gatt).isClosed()) {
			link = null;
			band.linkDown();
		}
		// Any address other than the band's own, such as the two DFU addresses, ends in the
		// timeout; so does a band that refuses the link.
		if (!address.equals(band.address()) || !band.linkUp()) {
			// nobody answers: Android gives up on the connection after 30 s with status 133
			main.postDelayed(() -> {
				// The timeout fires only if this Link never became current and the app has not
				// closed its gatt.
				if (link != l && !shadowOf(l.gatt).isClosed()) {
					l.app.onConnectionStateChange(l.gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
				}
			}, CONNECT_TIMEOUT_MS);
			return;
		}
		BluetoothGattService service = new BluetoothGattService(band.service(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(band.tx(),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		l.rx = new BluetoothGattCharacteristic(band.rx(), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		l.rx.addDescriptor(new BluetoothGattDescriptor(GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(tx);
		service.addCharacteristic(l.rx);
		ShadowBluetoothGatt s = shadowOf(l.gatt);
		s.addDiscoverableService(service);
		s.allowCharacteristicNotification(l.rx);
		s.setRssi(band.rssi());
		// The link becomes current before the shadow reports the connection, so anything the band
		// sends from then on is delivered.
		link = l;
		s.notifyConnection(address);
	}

	@Override
	public synchronized void notify(final byte[] frame) {
		// The link is captured when the frame is sent. The frame is delivered only if that link is
		// still current when it falls due, so frames for a link that went down are lost.
		final Link l = link;
		schedule(() -> {
			if (l != null && l == link) {
				l.rx.setValue(frame);
				l.app.onCharacteristicChanged(l.gatt, l.rx);
			}
		});
	}

	/**
	 * The band ends the link after what it already sent; out of range, the link times out at once
	 * and the frames still on their way are lost.
	 */
	@Override
	public synchronized void drop(final int status) {
		final Link l = link;
		if (status == StandInBand.LINK_TIMEOUT) {
			// Clearing the link at once makes the frames already queued fail their check.
			// main.post below then runs the disconnect ahead of them.
			link = null;
		}
		Runnable r = () -> {
			if (l == null) {
				return;
			}
			if (l == link) {
				link = null;
			}
			ShadowBluetoothGatt s = shadowOf(l.gatt);
			// The shadow goes to disconnected with no callback set, so the app is told only once,
			// directly, with the band's status. Link is skipped, so band.linkDown() is not called
			// for a drop the band made itself.
			s.setGattCallback(null);
			s.notifyDisconnection(l.gatt.getDevice().getAddress());
			s.setGattCallback(l);
			l.app.onConnectionStateChange(l.gatt, status, BluetoothProfile.STATE_DISCONNECTED);
		};
		if (status == StandInBand.LINK_TIMEOUT) {
			main.post(r);
		} else {
			schedule(r);
		}
	}

	private void schedule(Runnable r) {
		// With uptime 1000 and airTime 0, the first frame falls due at 1010 and a second frame
		// sent at the same uptime at 1020. After a quiet spell, the next frame is timed from the
		// current uptime again.
		airTime = Math.max(SystemClock.uptimeMillis(), airTime) + FRAME_MS;
		main.postAtTime(r, airTime);
	}

	/** One GATT link: the app's callback behind it, and the band's side of each write. */
	private final class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		/**
		 * Set in connect() only when the band accepts the link.
		 */
		BluetoothGattCharacteristic rx;

		Link(BluetoothGatt gatt, BluetoothGattCallback app) {
			this.gatt = gatt;
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// A disconnect the shadow reports on the current link tells the band that its link is
			// down.
			if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
				link = null;
				band.linkDown();
			}
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			// The value is copied before the band gets it, so later changes to the characteristic
			// cannot alter what the band received.
			byte[] value = c.getValue() == null ? null : c.getValue().clone();
			if (link == this && c.getUuid().equals(band.tx())) {
				band.receive(value);
			}
			app.onCharacteristicWrite(g, c, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			app.onReadRemoteRssi(g, rssi, status);
		}
	}
}
