/*
 * Stand-in for a sound card, for the tests on machines that have none: one Java Sound mixer whose
 * source lines take audio at its real rate and discard it, so that the game's tune can play. It is
 * no part of the game and runs only on the test classpath.
 */
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
   private static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "discards audio", "1") {
   };

   public Mixer.Info[] getMixerInfo() {
      return new Mixer.Info[]{INFO};
   }

   /**
    * Ignores its argument and builds a new mixer on every call.
    */
   public Mixer getMixer(Mixer.Info info) {
      return new SilentMixer();
   }

   static class SilentMixer implements Mixer {
      private final Line.Info lineInfo = new DataLine.Info(SourceDataLine.class, null);

      public Mixer.Info getMixerInfo() {
         return INFO;
      }

      public Line.Info[] getSourceLineInfo() {
         return new Line.Info[]{lineInfo};
      }

      public Line.Info[] getTargetLineInfo() {
         return new Line.Info[0];
      }

      public Line.Info[] getSourceLineInfo(Line.Info info) {
         return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
      }

      public Line.Info[] getTargetLineInfo(Line.Info info) {
         return new Line.Info[0];
      }

      public boolean isLineSupported(Line.Info info) {
         return info.getLineClass().isAssignableFrom(SourceDataLine.class);
      }

      public Line getLine(Line.Info info) {
         return new SilentLine();
      }

      public int getMaxLines(Line.Info info) {
         return AudioSystem.NOT_SPECIFIED;
      }

      public Line[] getSourceLines() {
         return new Line[0];
      }

      public Line[] getTargetLines() {
         return new Line[0];
      }

      public void synchronize(Line[] lines, boolean maintainSync) {
      }

      public void unsynchronize(Line[] lines) {
      }

      public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
         return false;
      }

      public Line.Info getLineInfo() {
         return new Line.Info(Mixer.class);
      }

      public void open() {
      }

      public void close() {
      }

      public boolean isOpen() {
         return true;
      }

      public Control[] getControls() {
         return new Control[0];
      }

      public boolean isControlSupported(Control.Type type) {
         return false;
      }

      public Control getControl(Control.Type type) {
         throw new IllegalArgumentException(type.toString());
      }

      public void addLineListener(LineListener listener) {
      }

      public void removeLineListener(LineListener listener) {
      }
   }

   /** Takes audio as fast as a card would play it; the Line members are the mixer's. */
   static class SilentLine extends SilentMixer implements SourceDataLine {
      private AudioFormat format;
      private int bufferSize;
      private long frames;
      private boolean open;
      private boolean running;

      public void open(AudioFormat format, int bufferSize) {
         this.format = format;
         this.bufferSize = bufferSize > 0 ? bufferSize : format.getFrameSize() * (int) format.getFrameRate() / 2;
         open = true;
      }

      public void open(AudioFormat format) {
         open(format, -1);
      }

      public void close() {
         open = false;
         running = false;
      }

      public boolean isOpen() {
         return open;
      }

      public Line.Info getLineInfo() {
         return new DataLine.Info(SourceDataLine.class, format);
      }

      /**
       * Unlike a sound card's line, which returns once the bytes fit in its buffer, this sleeps
       * for the whole playing time of the frames: 22050 frames at 44100 Hz sleep 500 ms.
       */
      public int write(byte[] data, int offset, int length) {
         int count = length / format.getFrameSize();
         frames += count;
         try {
            Thread.sleep((long) (count * 1000 / format.getFrameRate()));
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
         return length;
      }

      /**
       * Returns at once, where a real line blocks until its buffer has played out; here write has
       * already waited.
       */
      public void drain() {
      }

      public void flush() {
      }

      public void start() {
         running = true;
      }

      public void stop() {
         running = false;
      }

      public boolean isRunning() {
         return running;
      }

      public boolean isActive() {
         return running;
      }

      public AudioFormat getFormat() {
         return format;
      }

      public int getBufferSize() {
         return bufferSize;
      }

      /**
       * Always reports the whole buffer free, so a writer never sees a full line.
       */
      public int available() {
         return bufferSize;
      }

      public int getFramePosition() {
         return (int) frames;
      }

      public long getLongFramePosition() {
         return frames;
      }

      public long getMicrosecondPosition() {
         return (long) (frames * 1000000 / format.getFrameRate());
      }

      public float getLevel() {
         return AudioSystem.NOT_SPECIFIED;
      }
   }
}
