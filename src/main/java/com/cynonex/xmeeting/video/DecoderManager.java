/*
 * Decodes incoming H.264 frames onto a Surface through one MediaCodec held by a process-wide
 * singleton. setSurface must come first because it also creates the input queue. requestStart and
 * requestStop post messages 0 and 1 to a dedicated handler thread, which runs startDecoder and
 * stopDecoder while holding a lock on the class object. startDecoder configures the codec and
 * spawns a worker thread that runs runDecodeLoop. That loop blocks on the queue that putData fills
 * and renders each decoded buffer straight to the surface.
 */
package com.cynonex.xmeeting.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import app.common.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.nio.ByteBuffer;

/**
 * *****recv video data******
 */
@SuppressLint("NewApi")
public class DecoderManager {

	
  private static DecoderManager instance;
  private HandlerThread handlerThread;
  private Handler handler;
 
   
  /**
   * Starts true. requestStop clears it before the stop message is handled, so putData rejects data
   * at once, and the decode loop checks it on every pass.
   */
  private boolean running = true;
  private Thread decoderThread;
  private BlockingQueue<byte[]> inputQueue;
  private MediaCodec codec;
  private Surface surface;
  private DecoderCallback callback;
  /**
   * Set once the loop has seen an SPS or PPS unit. clearQueue resets it, so the next start waits
   * for parameter sets again.
   */
  private boolean inputStarted = false;

  private DecoderManager(Context context) {

	if (null != handlerThread) {
	  return;
	}
	
	handlerThread = new HandlerThread("decoder thread");
	handlerThread.start();
	Logger.info("DecoderManager", "decoder thread start");
	
	
	handler = new Handler(handlerThread.getLooper()) {
	  @Override
	  public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		  startDecoder();
		  break;
		case 1:
		  stopDecoder();
		  break;
		default:
		  break;
		}

	  }
	};
  }

  /**
   * Lazily creates the single instance from the application context; later calls ignore the
   * context they are given.
   */
  public static DecoderManager getInstance(Context context) {
	if (null == instance) {
	  instance = new DecoderManager(context.getApplicationContext());
	}
	return instance;
  }

  /**
   * Runs on the worker thread until running is false. Each pass feeds at most one frame, waiting
   * up to 1000 microseconds for an input buffer, and then polls once for output with the same
   * timeout. A frame taken while no input buffer was free stays in h264 and is queued on a later
   * pass.
   */
  private void runDecodeLoop() {
	Logger.debug("DecoderManager", "offerDecoder ");
	ByteBuffer[] inputBuffers = codec.getInputBuffers();
   
	byte[] h264 = null;

	while (running) {
	  // Drop frames until an SPS (7) or PPS (8) NAL unit arrives
	  if (!inputStarted) {
		// takeInputData blocks until a frame arrives and returns null only when the thread is
		// interrupted.
		h264 = takeInputData();
		if (null == h264 || h264.length < 5) {
		  h264 = null;
		  continue;
		}
		// Byte 4 is the NAL header after a four-byte start code. For 00 00 00 01 67, 0x67 & 0x1f =
		// 7, so decoding starts and this frame stays in h264 to be queued below.
		if ((h264[4] & 0x1f) == 7 || (h264[4] & 0x1f) == 8) {
		  inputStarted = true;
		} else {
		  continue;
		}
	  }
	  int inputBufferIndex = codec.dequeueInputBuffer(1000);
	  if (inputBufferIndex >= 0) {
		ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
		inputBuffer.clear();
		if (null == h264) {
		  h264 = takeInputData();
		  if (null == h264) {
			continue;
		  }
		}
		int length = h264.length;
		// An oversized frame is replaced by an empty buffer so the dequeued index still goes back
		// to the codec.
		if (length > inputBuffer.capacity()) {
		  Logger.debug("DecoderManager", "frame dropped, size " + length + " exceeds input buffer " + inputBuffer.capacity());
		  codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0);
		} else {
		  inputBuffer.put(h264, 0, length);
		  codec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
		}
		// Null marks the frame as consumed; a non-null h264 means a frame is still pending.
		h264 = null;
	  } 

	  MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	  int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
	  switch (outputBufferIndex) {
	  case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
		codec.getOutputBuffers();
		break;
	  case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
		break;
	  case MediaCodec.INFO_TRY_AGAIN_LATER:
		break;
	  default:
		// Passing true renders the frame to the configured surface instead of handing the bytes
		// back.
		codec.releaseOutputBuffer(outputBufferIndex, true);
		break;
	  }

	}

  }

 
  /**
   * Stops, then releases, the codec. If stop throws, codec is left set. If release throws after a
   * successful stop, codec is still cleared.
   */
  private void releaseCodec() {
	boolean decoderStopSuccess = false;
	try {

	  if (null != codec) {
		Logger.debug("DecoderManager", "releaseDecode mMediaDecoder stop");
		codec.stop();
		decoderStopSuccess = true;
		Logger.debug("DecoderManager", "releaseDecode mMediaDecoder stop over");
		codec.release();
		Logger.debug("DecoderManager", "releaseDecode mMediaDecoder release over");
		codec = null;
		decoderStopSuccess = true;
	  
	  }

	  Logger.debug("DecoderManager", "releaseDecode mMediaDecoder end");
	} catch (Exception e) {
	  e.printStackTrace();
	  Logger.debug("DecoderManager", "releaseDecode Exception :" + e);

	  if (decoderStopSuccess) {
		codec = null;
	  }
	}

  }

  /**
   * Configures a 1920 × 1080 H.264 decoder that renders into the given surface. On any failure
   * codec stays null, so putData keeps rejecting data.
   */
  @SuppressLint("NewApi")
  private   void setupCodec(Surface surface) {
	synchronized (getClass()) {

	  MediaFormat mediaFormat = MediaFormat.createVideoFormat(
			CodecUtil.MIME_TYPE, CodecUtil.WIDTH, CodecUtil.HEIGHT);
	 
	  // 2073600 equals 1920 × 1080. Frames larger than the buffers the codec allocates are dropped
	  // in the decode loop.
	  mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 2073600);
	  try {
		codec = MediaCodec.createDecoderByType(CodecUtil.MIME_TYPE);
		codec.configure(mediaFormat, surface, null, 0);
		codec.start();
		Logger.debug("DecoderManager", "jdoe crash mCallback.onMediaDecoderCreated();");
		
		if(callback!=null) {
		  callback.onDecoderReady();
		}
	  } catch (Exception e) {
		codec = null;
		Logger.debug("DecoderManager", "setupDecoder Exception" + e.toString());
	  }

	  Logger.debug("DecoderManager", "setupDecoder end++++++++++++++++++++++++++++++++++++");
	}

  }
  
  

  /**
   * Runs on the handler thread and returns early if a worker already exists. A leftover codec is
   * released first. If that release fails at stop, the old codec is reused and the callback still
   * fires. setSurface must have run so the worker has a queue to take from.
   */
  private void startDecoder() {
	Logger.debug("DecoderManager", "startDecoderInner______");
	synchronized (getClass()) {
	  if (decoderThread != null) {
		Logger.debug("DecoderManager", "jdoe crash mDecoderThread != null");
		return;
	  }
	  if (codec != null) {
		Logger.debug("DecoderManager", "startDecoderInner mMediaDecoder not null");
		releaseCodec();
	  }

	  running = true;
	  
	  if (codec == null) {
		setupCodec(surface);
	  } else {
		Logger.debug("DecoderManager", "last not release !");
		if(callback!=null) {
		  callback.onDecoderReady();
		}
	  }

	 
	  decoderThread = new Thread() {
		@Override
		public void run() {
		  super.run();
		  try {
			runDecodeLoop();
		  } catch (Exception e) {
			Logger.debug("DecoderManager", "offerDecoder Exception:" + e);
		  }
		}
	  };
	  decoderThread.start();
	  Logger.debug("DecoderManager", "jdoe crash mDecoderThread.start");
	}
  }

 
  /**
   * Interrupts the worker so a blocked take returns, then releases the codec and empties the
   * queue. With no worker, it only clears running.
   */
  private void stopDecoder() {
	Logger.debug("DecoderManager", "stopDecodeInner______");
	synchronized (getClass()) {
	  running = false;
	  
	  if (decoderThread == null) {
		  return;
	  }
	  
	  decoderThread.interrupt();
	  decoderThread = null;
	  releaseCodec();
	  clearQueue();
	}

  }

  /**
   * Also resets inputStarted, so decoding after a clear again waits for an SPS or PPS unit.
   */
  public void clearQueue() {
	if (inputQueue != null) {
	  inputQueue.clear();
	  inputStarted = false;
	} 
  }

  public byte[] takeInputData() {
	try {
	  return inputQueue.take();
	} catch (InterruptedException e) {
	  e.printStackTrace();
	}
	return null;
  }

  /**
   * Ignores null. Each call swaps in a new empty queue, dropping any frames still waiting; width
   * and height are unused.
   */
  public void setSurface(Surface surface, int width, int height) {

	if (null == surface) {
	  return;
	}
	
	this.surface = surface;

	inputQueue = new LinkedBlockingQueue<byte[]>();
	
  }
  
  /**
   * width and height are ignored. Past 10 waiting frames the oldest is dropped, so at most 11
   * are held.
   */
  public void putData(byte[] data, int width, int height) {
	if (!running||codec == null) {
	  Logger.debug("DecoderManager", "putData failed: uninit mFlag:" + running);
	  return;
	}

	if (inputQueue.size() > 10) {
	  Logger.debug("DecoderManager", "putData failed: remote decoder delete");
	  inputQueue.poll();
	}
	inputQueue.add(data);
  }

 
  public void setCallback(DecoderCallback callback) {
	this.callback = callback;
  }
  
  public interface DecoderCallback {
	void onDecoderReady();
  }
  
  
  /**
   * Only posts message 0; the start itself happens later on the handler thread.
   */
  public synchronized void requestStart() {
	Logger.debug("DecoderManager", "mTimeTemp start");
	handler.sendEmptyMessage(0);
  }

  /**
   * Pending start messages are removed first so that a queued start cannot run after this stop.
   */
  public void requestStop() {
	handler.removeMessages(0);
	Logger.debug("DecoderManager", "mTimeTemp stopDecode");
	running = false;
	handler.sendEmptyMessage(1);
	
  }
}
