/*
 * Runs the EZTools helpers in the order a game script might, inside a Robolectric-built
 * UnityPlayerActivity, and prints each result to standard output instead of asserting it. Init is
 * called on the built activity before any other helper. The clipboard is set from a separate
 * thread, and the dialog is answered through Robolectric's dialog shadow. Restart runs last
 * because it finishes the activity.
 */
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

/** Plays the game scripts' part: calls each helper of EZTools once and prints what it gives. */
@RunWith(RobolectricTestRunner.class)
public class EZToolsExample {
    /**
     * Prefixes each printed result with == and its label, so result lines stand apart from the
     * Android log lines that share standard output.
     */
    private static void show(String label, Object result) {
        System.out.println("== " + label + ": " + result);
    }

    @Test
    public void playTheScripts() throws Exception {
        // Sends Robolectric's captured Android log to standard output, which is how the Unity line
        // written by UnitySendMessage and the helpers' own log lines show up in the printout.
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        EZTools.Init(activity);

        show("identity", EZTools.GetPackageName() + " | " + EZTools.GetAppName() + " | "
                + EZTools.GetPackageVersion() + " | " + EZTools.GetPackageVerCode());
        show("meta-data EZSDK.debugMode", EZTools.GetPackageMetaData("EZSDK.debugMode") + ", Log.DEBUG=" + Log.DEBUG);
        show("launcher activity", EZTools.GetMainActivityName(activity));
        EZTools.UnitySendMessage("Hello", new Object[] {"from", "scripts"});
        show("message sent", "see the Unity log line above");
        show("locale", EZTools.getnativelocation() + " / " + EZTools.getnativeSystemLan());
        show("network type", EZTools.GetNetType());
        show("installed " + activity.getPackageName(), EZTools.isAvailible(activity.getPackageName()));
        show("device info", EZTools.getMoblieInfo());
        // Sets the clipboard from a thread other than the main one, as a script call can be, and
        // joins so the clip is in place before it is read back.
        Thread script = new Thread(() -> EZTools.SetClipboardData("copied by the scripts"));
        script.start();
        script.join();
        show("clipboard", ((android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText());
        show("persistent data path", EZTools.GetPersistentDataPath());
        // The asset text ends in a newline, so it is trimmed to keep the printed result on one
        // line.
        show("asset test.txt", EZTools.isFileExists("test.txt") + " | " + EZTools.getBytes("test.txt").length
                + " bytes | " + EZTools.getString("test.txt").trim());
        EZTools.ShowDialog(true, "Continue?", "The game asks.", "OK", "Cancel");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        show("dialog after OK", dialog.isShowing() ? "still showing" : "closed");
        show("string helpers", EZTools.Aggregate(new ArrayList<>(Arrays.asList("a", "b", "c")), ",")
                + " | " + EZTools.IsNullOrEmpty(""));
        show("R.string.app_name", activity.getString(com.telnodor.snake.R.string.app_name));
        long called = System.currentTimeMillis();
        // The time taken just before the call is subtracted from the alarm's trigger time to give
        // the restart delay printed below.
        EZTools.Restart(0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        show("restart alarm", (alarm.getTriggerAtMs() - called) + " ms after Restart(0), for "
                + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                + ", activity finishing=" + activity.isFinishing());
    }
}
