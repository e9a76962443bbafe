package com.dorvilio.frii.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import com.dorvilio.frii.player.struct._Ving_stCommand;
import com.dorvilio.frii.player.struct._Ving_stSettingValue;
import com.dorvilio.frii.stubs.StandIns;

/** Test helper: the stand-ins of stubs/ (started once per JVM, reset for each test) and the app's settings file. */
public final class Stands {
	/** The running stand-ins, back in their start state. */
	public static StandIns start() {
		try {
			StandIns s = StandIns.start();
			s.reset();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes _VingSetting as the app does, with this box id, password and port; returns it for more settings. */
	public static _Ving_stSettingValue settings(Context c, String id, String password, int port, boolean usePort) {
		_Ving_stSettingValue v = new _Ving_stSettingValue();
		v._Ving_stSetDeviceID(id);
		v._Ving_stSetPassword(password);
		v._Ving_stSetPort(port);
		v._Ving_stSetUsePort(usePort);
		write(c, v);
		return v;
	}

	public static void write(Context c, _Ving_stSettingValue v) {
		try (FileOutputStream f = c.openFileOutput(_Ving_stCommand.VING_SETTING_FILE, Context.MODE_PRIVATE)) {
			f.write(v._Ving_stGetSettingByte());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The settings file as the app last wrote it. */
	public static _Ving_stSettingValue saved(Context c) {
		byte[] b = new byte[256];
		try (FileInputStream f = c.openFileInput(_Ving_stCommand.VING_SETTING_FILE)) {
			f.read(b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new _Ving_stSettingValue(b);
	}

	/** Idles the main looper until cond holds; fails after 15 s. */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
