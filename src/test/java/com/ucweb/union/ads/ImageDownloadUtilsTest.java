package com.ucweb.union.ads;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Pair;

import com.insight.sdk.base.Params;
import com.ucweb.union.ads.common.status.ResultStatus;
import com.ucweb.union.ads.common.storage.KeyValueStore;
import com.ucweb.union.base.component.AlarmTicker;
import com.ucweb.union.base.locator.ComponentLocator;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.base.util.PackageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadUtilsTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    ImageDownloadUtils.init(app);
  }

  @Test
  public void userIdIsInstallTimeAndHashKeptUnderUnionUid() {
    String id = ImageDownloadUtils.getUserId();
    assertEquals(id, ImageDownloadUtils.getUserId());
    KeyValueStore store = ComponentLocator.get(KeyValueStore.class);
    assertEquals(id, store.getString("union^uid", ""));
    assertEquals(Long.toHexString(PackageUtils.getSelfPackageInfo().firstInstallTime) + "-"
        + ImageDownloadUtils.generateUserHash(), id);
    store.putString("union^uid", "kept");
    assertEquals("kept", ImageDownloadUtils.getUserId());
  }

  @Test
  public void userHashJoinsAndroidIdSerialModelWithNaForEmpty() {
    assertEquals(Long.toHexString(ImageDownloadUtils.generateUserHashLong(DeviceInfo.getAndroidId(),
        DeviceInfo.getSerial(), DeviceInfo.getModel())), ImageDownloadUtils.generateUserHash());
    assertEquals(ImageDownloadUtils.generateUserHashLong("N/A", "N/A", "m"),
        ImageDownloadUtils.generateUserHashLong("", null, "m"));
  }

  @Test
  public void deviceUuidWithoutMacIsNotTheSharedDefault() {
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    wifi.setWifiEnabled(false);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setMacAddress(null);
    shadowOf(wifi).setConnectionInfo(info);
    DeviceInfo.initUuid(app);
    assertNotEquals("default", DeviceInfo.getUuid(app));
  }

  @Test
  public void md5MatchesJdkAndEmptyIsKept() throws Exception {
    String hex = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest("hello".getBytes(UTF_8)));
    assertEquals(hex, ImageDownloadUtils.digestMd5("hello"));
    assertEquals(hex, ImageDownloadUtils.valueHash(Map.of("a", "hello")));
    assertEquals("", ImageDownloadUtils.digestMd5(""));
  }

  @Test
  public void aesEncryptFramesLengthAndDataUnderSdkKey() throws Exception {
    // encryptAES under a key of the test's own: Base64 of the key's hex text, zero IV
    byte[] key = "0123456789abcdef".getBytes(UTF_8);
    String password = Base64.getEncoder().encodeToString(HexFormat.of().formatHex(key).getBytes(UTF_8));
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
    assertArrayEquals("hi".getBytes(UTF_8), cipher.doFinal(ImageDownloadUtils.encryptAES("hi".getBytes(UTF_8), password)));
    // aesEncrypt frames the data (little-endian length, 12 zero bytes) before encrypting it
    byte[] expected = new byte[21];
    expected[0] = 5;
    System.arraycopy("hello".getBytes(UTF_8), 0, expected, 16, 5);
    assertArrayEquals(ImageDownloadUtils.encryptAES(expected, ImageDownloadUtils.KEY_AD),
        ImageDownloadUtils.aesEncrypt("hello".getBytes(UTF_8)));
  }

  @Test
  public void gzipRoundTripsAndEmptyGivesNull() throws Exception {
    byte[] gz = ImageDownloadUtils.compressForGzip("hello gzip");
    assertEquals("hello gzip", new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes(), UTF_8));
    assertNull(ImageDownloadUtils.compressForGzip(""));
  }

  @Test
  public void parseJsonObjectReadsAnswerOrFlagsMalformed() throws Exception {
    Pair<ResultStatus, JSONObject> ok = ImageDownloadUtils.parseJsonObject("{\"code\":0,\"msg\":\"ok\",\"data\":{\"k\":1}}");
    assertEquals(0, ok.first.code);
    assertEquals("ok", ok.first.message);
    assertEquals(1, ok.second.getInt("k"));
    Pair<ResultStatus, JSONObject> bad = ImageDownloadUtils.parseJsonObject("{not json");
    assertEquals(3000, bad.first.code);
    assertNull(bad.second);
  }

  @Test
  public void requestKindIsAppOpenCustomOrNormal() {
    assertEquals(10, ImageDownloadUtils.parse(new Params().put(101, "s").put(104, true)));
    assertEquals(11, ImageDownloadUtils.parse(new Params().put(103, "c")));
    assertEquals(12, ImageDownloadUtils.parse(new Params()));
    Params unconfirmed = new Params().put(101, "s").put(103, "c");
    assertEquals(11, ImageDownloadUtils.parse(unconfirmed));
    assertFalse(Params.contains(unconfirmed, 101));
  }

  @Test
  public void broadcastAlarmIsSetAtDelayAndReachesReceiver() throws Exception {
    List<String> got = new ArrayList<>();
    AlarmTicker.AbstractAlarmReceiver receiver = new AlarmTicker.AbstractAlarmReceiver() {
      @Override public void onReceive(Context context, Intent intent) { got.add(intent.getAction()); }
    };
    receiver.filter = new IntentFilter("t.TICK");
    ImageDownloadUtils.scheduleForBroadcast(5000, new Intent("t.TICK").setPackage(app.getPackageName()), receiver);
    ShadowAlarmManager.ScheduledAlarm alarm =
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
    assertEquals(5000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
    alarm.operation.send();
    ShadowLooper.idleMainLooper();
    assertEquals(List.of("t.TICK"), got);
  }

  @Test
  public void packageCountsAsInstalledOnlyWithItsApkFile() throws Exception {
    File apk = File.createTempFile("app", ".apk");
    apk.deleteOnExit();
    install("t.here", apk.getPath());
    install("t.gone", apk.getPath() + ".missing");
    assertTrue(PackageUtils.isPackageInstalled("t.here"));
    assertFalse(PackageUtils.isPackageInstalled("t.gone"));
    assertFalse(PackageUtils.isPackageInstalled("t.unknown"));
  }

  private void install(String name, String sourceDir) {
    PackageInfo info = new PackageInfo();
    info.packageName = name;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = name;
    info.applicationInfo.sourceDir = sourceDir;
    shadowOf(app.getPackageManager()).installPackage(info);
  }
}
