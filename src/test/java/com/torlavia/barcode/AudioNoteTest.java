/*
 * Robolectric tests of the audio-note controls that the incident and message screens share. The
 * record, cap, play and delete sequence runs through audioNote on each screen. A separate test
 * swaps in a recorder whose stop throws. The recorder and player are read from each screen's own
 * grabadora and reproductor fields, and only after the record button has been pressed.
 */
package com.torlavia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioNoteTest {

    @Test
    public void incidentScreenRecordsPlaysAndDeletes() throws Exception {
        // The incident screen is prepared with Host.phone before it is built. The message screen
        // test does without it.
        Host.phone(Host.DEVICE_ID);
        audioNote(Robolectric.buildActivity(IncidentesActivity.class).setup().get());
    }

    @Test
    public void messageScreenRecordsPlaysAndDeletes() throws Exception {
        audioNote(Robolectric.buildActivity(MmeActivity.class).setup().get());
    }

    /** The phone's recorder when stop comes before any sound: it throws, as Android's does. */
    @Implements(MediaRecorder.class)
    public static class SilentRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = SilentRecorder.class)
    public void recordingStoppedAtOnceLeavesNoNote() throws Exception {
        Host.phone(Host.DEVICE_ID);
        // Both screens go through the same check in one test, so the throwing recorder shadow
        // applies to each of them.
        for (Activity activity : new Activity[] {Robolectric.buildActivity(IncidentesActivity.class).setup().get(),
                Robolectric.buildActivity(MmeActivity.class).setup().get()}) {
            Button record = activity.findViewById(R.id.scan_audiosave);
            record.performClick();
            MediaRecorder recorder = Host.recorder(activity);
            // Creating the output file acts like a recorder that has opened its file. The later
            // exists check then shows that the screen removed it after the failed stop.
            new File(shadowOf(recorder).getOutputPath()).createNewFile();
            record.performClick();
            assertEquals("Volver a Grabar", record.getText().toString());
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
            assertFalse(new File(shadowOf(recorder).getOutputPath()).exists());
        }
    }

    private static void audioNote(Activity activity) throws Exception {
        Button record = activity.findViewById(R.id.scan_audiosave);
        File note = new File(Environment.getExternalStorageDirectory(), "AudioQronda/test.mp4");
        // Pressing play before anything is recorded must only produce this warning toast.
        assertEquals("Debe Grabar un Audio, antes de reproducirlo",
                Host.toastAfter(() -> activity.findViewById(R.id.scan_audioplay).performClick()));

        record.performClick();
        MediaRecorder recorder = Host.recorder(activity);
        assertEquals("Finalizar", record.getText().toString());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(note.getPath(), shadowOf(recorder).getOutputPath());
        // 10000 ms is the ten-second cap that the screen sets on the recorder.
        assertEquals(10000, shadowOf(recorder).getMaxDuration());
        assertFalse(activity.findViewById(R.id.scan_audioplay).isEnabled());
        // the recorder reports its 10 s cap, and the recording stops
        assertSame(activity, shadowOf(recorder).getInfoListener());
        // Calling onInfo directly with MAX_DURATION_REACHED plays the recorder's part. The screen
        // must then stop, release, relabel the button and enable play.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals("Volver a Grabar", record.getText().toString());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(activity.findViewById(R.id.scan_audioplay).isEnabled());

        // A second, normal recording writes 4096 bytes, so a file exists for the playback and
        // delete steps.
        Host.record(activity);
        // Registering media info with a 3000 ms duration for the note's path gives the shadow
        // player something to prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.findViewById(R.id.scan_audioplay).performClick();
        // Each screen declares its own reproductor field, so the concrete class decides which
        // field is read.
        android.media.MediaPlayer player = activity instanceof MmeActivity
                ? ((MmeActivity) activity).reproductor : ((IncidentesActivity) activity).reproductor;
        assertTrue(player.isPlaying());

        assertEquals("Se ha eliminado la grabacion de audio.",
                Host.toastAfter(() -> activity.findViewById(R.id.scan_audiodelete).performClick()));
        assertFalse(note.exists());
    }
}
