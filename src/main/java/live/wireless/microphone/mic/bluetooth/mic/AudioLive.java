/*
 * Captures mono audio at 44100 Hz and plays it back at once through the music stream, on its own
 * thread. The constructor sizes a buffer from the recorder's minimum, falling back to 16-bit PCM
 * when the requested encoding gives a negative size. It builds the recorder and track with
 * matching settings and raises the shared isrecord flag. run then loops read, write, flush until
 * another thread clears isrecord, and it releases both objects on exit or when recording cannot
 * start.
 */
package live.wireless.microphone.mic.bluetooth.mic;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import live.wireless.microphone.mic.bluetooth.EchoEffect;

public class AudioLive extends Thread {
    private int BUFFER_SIZE;
    /**
     * Shared stop signal. It is volatile so that a write from another thread ends the loop in run,
     * and run sets it back to false when it finishes.
     */
    public static volatile boolean isrecord = false;
    public AudioRecord recorder;
    public AudioTrack audio;
    public static final int SAMPLING_RATE = 44100;
    public static EchoEffect echoEffect;
    public static boolean echoSet = true;

    Context context;


    public AudioLive(int audioSource, int audioFormat, Context context) {

        this.context = context;
        Log.e("=====", "=i==" + audioFormat);
        Log.e("=====", "==i2=" + audioSource);

        BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, audioFormat);
        if (BUFFER_SIZE < 0) {
            // Requested format is unsupported, fall back to 16-bit PCM
            BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(audioSource, SAMPLING_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
            audio = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE, AudioTrack.MODE_STREAM);
        } else {

            recorder = new AudioRecord(audioSource, SAMPLING_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    audioFormat, BUFFER_SIZE);
            audio = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    audioFormat, BUFFER_SIZE, AudioTrack.MODE_STREAM);
        }
        // Set before the thread starts, so a stop that comes first is not undone by run.
        isrecord = true;
    }

    @Override
    public void run() {
        if (recorder != null) {

            try {
                recorder.startRecording();
            } catch (Exception e) {
                // Not initialised (e.g. no microphone permission): nothing to record or play.
                recorder.release();
                audio.release();
                isrecord = false;
                return;
            }

            audio.play();


            // Each pass reads into, and writes out, the whole array of BUFFER_SIZE shorts.
            short[] tempBuffer = new short[BUFFER_SIZE];
            while (isrecord) {


                recorder.read(tempBuffer, 0,
                        BUFFER_SIZE);

                // pcm数据无损实时回放到扬声器
                audio.write(tempBuffer, 0, BUFFER_SIZE);
                audio.flush();
            }

            // Reached once isrecord is cleared. The recorder is stopped before release, and both
            // native objects are freed, so this instance cannot record again.
            recorder.stop();
            recorder.release();
            audio.release();
            isrecord = false;
        }
    }

}
