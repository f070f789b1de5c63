package com.obterex.eztools;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The start: plays the game scripts' part, calling each job of EZTools once and printing what it gives. */
@RunWith(RobolectricTestRunner.class)
public class EZToolsExample {
    private static void show(String job, Object result) {
        System.out.println("== " + job + ": " + result);
    }

    @Test
    public void playTheScripts() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        EZTools.Init(activity);

        show("1 identity", EZTools.GetPackageName() + " | " + EZTools.GetAppName() + " | "
                + EZTools.GetPackageVersion() + " | " + EZTools.GetPackageVerCode());
        show("2 meta-data EZSDK.debugMode", EZTools.GetPackageMetaData("EZSDK.debugMode") + ", Log.DEBUG=" + Log.DEBUG);
        show("3 launcher activity", EZTools.GetMainActivityName(activity));
        EZTools.UnitySendMessage("Hello", new Object[] {"from", "scripts"});
        show("4 message sent", "see the Unity log line above");
        show("5 locale", EZTools.getnativelocation() + " / " + EZTools.getnativeSystemLan());
        show("6 network type", EZTools.GetNetType());
        show("7 installed " + activity.getPackageName(), EZTools.isAvailible(activity.getPackageName()));
        show("8 device info", EZTools.getMoblieInfo());
        Thread script = new Thread(() -> EZTools.SetClipboardData("copied by the scripts"));
        script.start();
        script.join();
        show("9 clipboard", ((android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText());
        show("10 persistent data path", EZTools.GetPersistentDataPath());
        show("11 asset test.txt", EZTools.isFileExists("test.txt") + " | " + EZTools.getBytes("test.txt").length
                + " bytes | " + EZTools.getString("test.txt").trim());
        EZTools.ShowDialog(true, "Continue?", "The game asks.", "OK", "Cancel");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        show("12 dialog after OK", dialog.isShowing() ? "still showing" : "closed");
        show("14 string helpers", EZTools.Aggregate(new ArrayList<>(Arrays.asList("a", "b", "c")), ",")
                + " | " + EZTools.IsNullOrEmpty(""));
        show("15 R.string.app_name", activity.getString(com.telnodor.snake.R.string.app_name));
        long called = System.currentTimeMillis();
        EZTools.Restart(0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        show("13 restart alarm", (alarm.getTriggerAtMs() - called) + " ms after Restart(0), for "
                + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                + ", activity finishing=" + activity.isFinishing());
    }
}
