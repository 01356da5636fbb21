package live.wireless.microphone.mic.bluetooth;

/** The echo effect of the live microphone: AudioLive keeps a field of it, nothing is called on it. */
public class EchoEffect {
}
