/*
 * Checks the EZTools helpers against a Robolectric-built UnityPlayerActivity whose package name,
 * label, version, meta-data and asset test.txt the assertions expect. Each test starts from setUp,
 * which builds a fresh activity and calls EZTools.Init on it. Messages meant for the game are
 * checked through Android's log: UnityPlayer.UnitySendMessage writes them under the tag Unity, and
 * lastUnityMessage parses the newest one. Log.DEBUG is static state shared across tests, so the
 * test that turns it off restores it.
 */
package com.obterex.eztools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class EZToolsTest {
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        EZTools.Init(activity);
    }

    /**
     * Reads the newest line logged under the tag Unity, which UnityPlayer.UnitySendMessage writes
     * as object.method: message, checks that it was sent to hyq's OnMessageReceived and parses the
     * rest as JSON. With no such line yet, logs.get(-1) throws and the test fails.
     */
    private static JSONObject lastUnityMessage() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        String msg = logs.get(logs.size() - 1).msg;
        String prefix = "hyq.OnMessageReceived: ";
        assertTrue(msg, msg.startsWith(prefix));
        return new JSONObject(msg.substring(prefix.length()));
    }

    @Test
    public void initReadsAppIdentity() {
        assertEquals("com.telnodor.snake", EZTools.GetPackageName());
        assertEquals("Snake", EZTools.GetAppName());
        assertEquals("1.0", EZTools.GetPackageVersion());
        assertEquals(1, EZTools.GetPackageVerCode());

        // Rewrites the installed package's label to a plain string with no resource id and runs
        // Init again, so the app name must now come from nonLocalizedLabel.
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo("com.telnodor.snake").applicationInfo;
        app.labelRes = 0;
        app.nonLocalizedLabel = "Plain label";
        EZTools.Init(activity);
        assertEquals("Plain label", EZTools.GetAppName());
    }

    @Test
    public void metaDataAndDebugSwitch() {
        assertEquals("true", EZTools.GetPackageMetaData("EZSDK.debugMode"));
        // A missing meta-data key gives an empty string, not null.
        assertEquals("", EZTools.GetPackageMetaData("no.such.key"));
        assertTrue(Log.DEBUG);
        // Counts the hyq lines logged so far; with DEBUG off, a further helper call must add none,
        // and the finally block turns DEBUG back on so later tests keep logging.
        int lines = ShadowLog.getLogsForTag("hyq").size();
        assertTrue(lines > 0);
        Log.DEBUG = false;
        try {
            EZTools.GetPackageName();
            assertEquals(lines, ShadowLog.getLogsForTag("hyq").size());
        } finally {
            Log.DEBUG = true;
        }
    }

    @Test
    public void mainActivityIsTheLauncher() {
        assertEquals(UnityPlayerActivity.class.getName(), EZTools.GetMainActivityName(activity));
    }

    @Test
    public void sendMessagePutsOpLast() throws Exception {
        // The pairs carry their own op key set to other; the expected op Ping shows the message
        // name wins over a same-named pair, while score 3 stays an int in the JSON.
        EZTools.UnitySendMessage("Ping", new Object[] {"op", "other", "score", 3});
        JSONObject json = lastUnityMessage();
        assertEquals("Ping", json.getString("op"));
        assertEquals(3, json.getInt("score"));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeGivesCountryAndLanguage() {
        assertEquals("CA", EZTools.getnativelocation());
        assertEquals("fr", EZTools.getnativeSystemLan());
    }

    @Test
    public void netTypeFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network three ways: wifi gives wifi, a mobile network of subtype UMTS
        // gives lThreeG, and no active network at all gives none.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", EZTools.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        assertEquals("lThreeG", EZTools.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", EZTools.GetNetType());
    }

    @Test
    public void installedPackages() {
        assertTrue(EZTools.isAvailible("com.telnodor.snake"));
        assertFalse(EZTools.isAvailible("com.example.absent"));
    }

    @Test
    public void mobileInfoIsJson() throws Exception {
        JSONObject json = new JSONObject(EZTools.getMoblieInfo());
        assertEquals("com.telnodor.snake", json.getString("packagename"));
        assertEquals("Snake", json.getString("appname"));
        assertEquals("1.0", json.getString("versionName"));
        assertEquals("35", json.getString("sdk"));
        assertTrue(json.has("NetworkOperator"));
    }

    @Test
    public void clipboardFromAScriptThread() throws Exception {
        // Sets the clip from a background thread and joins it, then sets it again from the main
        // thread; both texts must be readable right after the call.
        Thread script = new Thread(() -> EZTools.SetClipboardData("copied text"));
        script.start();
        script.join();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", cm.getPrimaryClip().getItemAt(0).getText().toString());

        EZTools.SetClipboardData("from the main thread");
        assertEquals("from the main thread", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void persistentDataPath() {
        assertEquals(activity.getFilesDir().getAbsolutePath(), EZTools.GetPersistentDataPath());
    }

    @Test
    public void assetFiles() {
        assertTrue(EZTools.isFileExists("test.txt"));
        assertEquals("Hello from the app's assets.\n", new String(EZTools.getBytes("test.txt")));
        assertEquals("Hello from the app's assets.\n", EZTools.getString("test.txt"));
        // For a missing asset the three helpers answer differently: false, a null byte array and
        // an empty string.
        assertFalse(EZTools.isFileExists("missing.txt"));
        assertNull(EZTools.getBytes("missing.txt"));
        assertEquals("", EZTools.getString("missing.txt"));
    }

    @Test
    public void dialogButtonsReportAndClose() throws Exception {
        // Each pass opens a new dialog, presses one button and expects an OnDialogResult message
        // naming it as ok or cancel, with the dialog closed afterwards.
        for (String clicked : new String[] {"ok", "cancel"}) {
            EZTools.ShowDialog(true, "Title", "Text", "OK", "Cancel");
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            int button = clicked.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
            dialog.getButton(button).performClick();
            JSONObject json = lastUnityMessage();
            assertEquals("OnDialogResult", json.getString("op"));
            assertEquals(clicked, json.getString("clicked"));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void restartSetsAnAlarmForTheLauncher() {
        long before = System.currentTimeMillis();
        EZTools.Restart(0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // Even with Restart(0) the alarm must fire at least 50 ms after the call and must target
        // the launcher activity; the activity must also be finishing and the process killed.
        assertTrue(alarm.getTriggerAtMs() >= before + 50);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void stringHelpers() {
        assertEquals("a,b,c", EZTools.Aggregate(new ArrayList<>(Arrays.asList("a", "b", "c")), ","));
        // One item gives no separator and an empty list gives an empty string; further down, a
        // single space does not count as empty.
        assertEquals("a", EZTools.Aggregate(new ArrayList<>(Arrays.asList("a")), ","));
        assertEquals("", EZTools.Aggregate(new ArrayList<>(), ","));
        assertTrue(EZTools.IsNullOrEmpty(null));
        assertTrue(EZTools.IsNullOrEmpty(""));
        assertFalse(EZTools.IsNullOrEmpty(" "));
    }

    @Test
    public void rIdsNameTheAppsResources() throws Exception {
        assertEquals("Snake", activity.getString(com.telnodor.snake.R.string.app_name));
        Resources res = activity.getResources();
        // For every field of every nested type in these R classes, the id must resolve in the
        // app's resources to the same type and name; dots in entry names are turned into
        // underscores to match the R field names.
        for (Class<?> r : new Class<?>[] {com.telnodor.snake.R.class, com.unity3d.ads.R.class,
                com.zenbevio.purchasing.R.class, com.android.vending.billing.R.class}) {
            for (Class<?> type : r.getClasses()) {
                for (Field id : type.getFields()) {
                    int value = id.getInt(null);
                    assertEquals(type.getSimpleName() + "/" + id.getName(), res.getResourceTypeName(value)
                            + "/" + res.getResourceEntryName(value).replace('.', '_'));
                }
            }
        }
    }
}
