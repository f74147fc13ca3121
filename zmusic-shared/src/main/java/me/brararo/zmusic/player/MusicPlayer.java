package me.brararo.zmusic.player;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.Obuffer;
import javazoom.jl.decoder.SampleBuffer;

import lombok.extern.log4j.Log4j2;

import me.brararo.zmusic.ZMusic;
import me.brararo.zmusic.manager.SoundManager;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;

/**
 * Streams one MP3 URL at a time into an OpenAL source on the context the game's sound engine made
 * current. Each setMusic starts a new {@link Stream} on a daemon thread; that thread alone creates,
 * feeds and deletes the source and its buffers, and the other methods only flag it.
 */
@Log4j2
public class MusicPlayer {
    private static final int BUFFER_COUNT = 4;
    /** Audio per queued buffer; four of them keep about 0.8 s ahead of the speaker. */
    private static final int CHUNK_MS = 200;
    private static final int MAX_REDIRECTS = 8;
    private static final long POLL_MS = 10L;
    /** Frames before the start position that are decoded, not just skipped, when seeking. */
    private static final int PRIME_FRAMES = 10;

    private volatile String requestedUrl;
    private volatile String resolvedUrl;
    /** The stream started by the last setMusic; null after closePlayer or before any request. */
    private volatile Stream current;

    public MusicPlayer() {
    }

    public void setMusic(String url) {
        setMusic(url, 0);
    }

    /**
     * Stops what plays and starts url from startMs on a new daemon thread. Loading runs in the
     * background, so isPlay turns true only once the first buffers are queued and playing.
     */
    public synchronized void setMusic(String url, int startMs) {
        closePlayer();
        if (url == null || url.isBlank()) return;
        requestedUrl = url;
        resolvedUrl = null;
        Stream stream = new Stream(url, Math.max(0, startMs));
        current = stream;
        Thread thread = new Thread(stream, "ZMusic-Player");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops the stream, also one still loading; its thread frees the source and buffers. The
     * requested URL is kept, so isPausedLike turns true.
     */
    public synchronized void closePlayer() {
        Stream stream = current;
        current = null;
        if (stream != null) stream.cancel();
    }

    /** Seeks by playing the requested URL again from ms; does nothing if no URL was requested. */
    public void set(int ms) {
        String url = requestedUrl;
        if (url != null) setMusic(url, ms);
    }

    /**
     * Called after the game's sound engine reloaded, which destroyed the OpenAL context and with it
     * the source. Ignored while ZMusic.suppressReloadUntil lies ahead; otherwise a stream that was
     * loading or playing is dropped without touching its dead AL names and restarted at its
     * current position.
     */
    public synchronized void setReload() {
        if (System.currentTimeMillis() < ZMusic.suppressReloadUntil) return;
        Stream stream = current;
        String url = requestedUrl;
        if (stream == null || stream.done || url == null) return;
        stream.orphaned = true;
        setMusic(url, (int) Math.min(Integer.MAX_VALUE, stream.positionMs));
    }

    /** True from the moment the first buffers play until the end, closePlayer or a failure. */
    public boolean isPlay() {
        Stream stream = current;
        return stream != null && stream.playing && !stream.done;
    }

    /** True when a URL is requested and nothing plays or loads: closed, finished or failed. */
    public boolean isPausedLike() {
        Stream stream = current;
        return requestedUrl != null && (stream == null || stream.done);
    }

    public String getRequestedUrl() {
        return requestedUrl;
    }

    /** The URL after redirects; null until the current stream has connected. */
    public String getResolvedUrl() {
        return resolvedUrl;
    }

    private static float volume() {
        SoundManager manager = ZMusic.getSoundManager();
        return manager == null ? 1.0f : Math.max(0f, manager.volume());
    }

    /**
     * Makes AL calls legal on this thread. The game creates its capabilities with
     * AL.createCapabilities, which LWJGL stores process-wide unless the context is thread-local,
     * so normally nothing is to be done; if no capabilities are visible here yet they are created
     * for the context that is current, which again sets them for the whole process.
     */
    private static void requireAl() {
        if (ALC10.alcGetCurrentContext() == 0L) throw new IllegalStateException("no current OpenAL context");
        try {
            AL.getCapabilities();
        } catch (IllegalStateException e) {
            AL.createCapabilities(ALC.getCapabilities());
        }
    }

    /**
     * Connects following redirects by hand, so http to https hops work too; returns a 2xx
     * connection whose URL is the resolved one.
     */
    private static HttpURLConnection open(String url, Stream stream) throws IOException {
        URL target = new URL(url);
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            stream.conn = conn;
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(15_000);
            conn.setRequestProperty("User-Agent", "ZMusic/" + ZMusic.getVersion());
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                conn.disconnect();
                target = new URL(target, location);
                continue;
            }
            if (code < 200 || code >= 300) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + target);
            }
            return conn;
        }
        throw new IOException("too many redirects for " + url);
    }

    /** One playback attempt; fields written by the player thread are volatile for the readers. */
    private final class Stream implements Runnable {
        private final String url;
        private final int startMs;
        private volatile boolean cancelled;
        /** Set by setReload: the AL names belong to a destroyed context and must not be deleted. */
        private volatile boolean orphaned;
        private volatile boolean playing;
        private volatile boolean done;
        private volatile long positionMs;
        private volatile HttpURLConnection conn;

        private Stream(String url, int startMs) {
            this.url = url;
            this.startMs = startMs;
            this.positionMs = startMs;
        }

        private void cancel() {
            cancelled = true;
            done = true;
            HttpURLConnection c = conn;
            // Unblocks a read that waits on the network.
            if (c != null) c.disconnect();
        }

        @Override
        public void run() {
            int source = 0;
            int[] buffers = null;
            long context = 0L;
            Bitstream bitstream = null;
            try {
                HttpURLConnection connection = open(url, this);
                if (cancelled || current != this) return;
                resolvedUrl = connection.getURL().toString();
                bitstream = new Bitstream(new BufferedInputStream(connection.getInputStream()));
                Decoder decoder = new Decoder();
                float skippedMs = 0f;
                Header header = bitstream.readFrame();
                while (header != null && skippedMs + header.ms_per_frame() <= startMs && !cancelled) {
                    // The last skipped frames are decoded and discarded: Layer III frames borrow
                    // data from earlier ones; without them the first played frames come out empty.
                    if (startMs - skippedMs <= PRIME_FRAMES * header.ms_per_frame()) {
                        decoder.decodeFrame(header, bitstream);
                    }
                    skippedMs += header.ms_per_frame();
                    bitstream.closeFrame();
                    header = bitstream.readFrame();
                }
                if (cancelled || header == null) return;
                SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                int channels = decoder.getOutputChannels();
                int rate = decoder.getOutputFrequency();
                int format = channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
                int chunk = Math.max(frame.getBufferLength(), rate * channels * CHUNK_MS / 1000);
                ShortBuffer pcm = ByteBuffer.allocateDirect((chunk + Obuffer.OBUFFERSIZE) * 2)
                        .order(ByteOrder.nativeOrder()).asShortBuffer();
                pcm.put(frame.getBuffer(), 0, frame.getBufferLength());

                requireAl();
                context = ALC10.alcGetCurrentContext();
                source = AL10.alGenSources();
                buffers = new int[BUFFER_COUNT];
                AL10.alGenBuffers(buffers);
                // Relative at the origin: the listener's position must not attenuate or pan music.
                AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
                AL10.alSource3f(source, AL10.AL_POSITION, 0f, 0f, 0f);
                AL10.alSourcef(source, AL10.AL_ROLLOFF_FACTOR, 0f);
                AL10.alSourcef(source, AL10.AL_GAIN, volume());

                long playedSamples = 0L;
                int queued = 0;
                boolean eof = false;
                for (int i = 0; i < BUFFER_COUNT && !eof; i++) {
                    eof = fill(bitstream, decoder, pcm, chunk, channels);
                    if (pcm.position() == 0) break;
                    upload(source, buffers[i], format, pcm, rate);
                    queued++;
                }
                if (queued == 0 || cancelled) return;
                AL10.alSourcePlay(source);
                playing = true;
                while (!cancelled && queued > 0) {
                    if (ALC10.alcGetCurrentContext() != context || !AL10.alIsSource(source)) {
                        orphaned = true;
                        log.warn("OpenAL context lost while playing {}", url);
                        return;
                    }
                    AL10.alSourcef(source, AL10.AL_GAIN, volume());
                    for (int n = AL10.alGetSourcei(source, AL10.AL_BUFFERS_PROCESSED); n > 0; n--) {
                        int buffer = AL10.alSourceUnqueueBuffers(source);
                        playedSamples += AL10.alGetBufferi(buffer, AL10.AL_SIZE) / (2L * channels);
                        queued--;
                        if (!eof) {
                            eof = fill(bitstream, decoder, pcm, chunk, channels);
                            if (pcm.position() > 0) {
                                upload(source, buffer, format, pcm, rate);
                                queued++;
                            }
                        }
                    }
                    long offset = AL10.alGetSourcei(source, AL11.AL_SAMPLE_OFFSET);
                    positionMs = (long) skippedMs + (playedSamples + offset) * 1000L / rate;
                    // Restarts after an underrun, when the source ran dry and stopped.
                    if (queued > 0 && AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) {
                        AL10.alSourcePlay(source);
                    }
                    Thread.sleep(POLL_MS);
                }
            } catch (Exception e) {
                if (!cancelled) log.warn("Failed to play {}", url, e);
            } finally {
                done = true;
                if (bitstream != null) {
                    try {
                        bitstream.close();
                    } catch (Exception ignored) {
                    }
                }
                HttpURLConnection c = conn;
                if (c != null) c.disconnect();
                if (source != 0 && !orphaned && ALC10.alcGetCurrentContext() == context) {
                    AL10.alSourceStop(source);
                    AL10.alSourcei(source, AL10.AL_BUFFER, 0);
                    AL10.alDeleteSources(source);
                    AL10.alDeleteBuffers(buffers);
                }
            }
        }

        /**
         * Decodes frames after what pcm already holds until it holds at least chunk samples;
         * frames whose channel count differs from the stream's are dropped. Returns true at the
         * end of the stream.
         */
        private boolean fill(Bitstream bitstream, Decoder decoder, ShortBuffer pcm, int chunk, int channels)
                throws Exception {
            while (pcm.position() < chunk && !cancelled) {
                Header header = bitstream.readFrame();
                if (header == null) return true;
                SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                if (decoder.getOutputChannels() == channels) {
                    pcm.put(frame.getBuffer(), 0, frame.getBufferLength());
                }
            }
            return false;
        }

        /** Copies pcm into buffer, queues it on source and clears pcm for the next chunk. */
        private void upload(int source, int buffer, int format, ShortBuffer pcm, int rate) {
            pcm.flip();
            AL10.alBufferData(buffer, format, pcm, rate);
            AL10.alSourceQueueBuffers(source, buffer);
            pcm.clear();
        }
    }
}
