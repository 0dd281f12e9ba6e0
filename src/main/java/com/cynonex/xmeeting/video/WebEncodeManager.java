/*
 * Encodes raw camera frames to H.264 with a platform MediaCodec on a dedicated thread. initCodec
 * records size, rate and bitrate, picks an encoder and color format, and allocates the conversion
 * buffer. startEncoder then starts the thread, which creates the codec and loops. feedFrame queues
 * frames. The loop converts each frame, queues it to the codec and drains the output, takes SPS
 * and PPS from the first config buffer, sends them ahead of IDR frames and passes the rest to the
 * FrameListener. stopEncoder ends the loop, joins the thread, releases the codec and clears the
 * queue.
 */
package com.cynonex.xmeeting.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import app.common.Logger;
import app.util.AppLog;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WebEncodeManager {
	private int bitrate = -1;
	private int colorFormat = -1;
	private MediaCodec codec = null;
	/**
	 * Written by startEncoder and stopEncoder and read by the encoding thread, so it is volatile.
	 */
	public volatile boolean running = true;
	private EncodeThread encodeThread;

	private BlockingQueue<byte[]> frameQueue;
	private int width;
	private int height;
	private String codecName;
	private int frameRate;
	private int previewFormat;
	private FrameListener frameListener;
	/**
	 * SPS and PPS are set once, from the first output buffer that starts with a start code while
	 * both are still null, and are kept across codec re-creation.
	 */
	private byte[] spsBytes;
	private byte[] ppsBytes;
	private byte[] yuvBuffer;
	private int yuvLayout = 0;

	public WebEncodeManager(Context context) {

	}

	/**
	 * For example, at 15 fps frame 30 gets 30 * 1000000 / 15 + 132 = 2000132 µs. frameRate must be
	 * nonzero or the long division throws.
	 */
	private long frameTimeUs(int frameIndex) {
		return ((long) frameIndex * 1000000) / frameRate + 132;
	}

	/**
	 * Returns the index of the first 4-byte start-code pattern at or after offset, matched on the
	 * low 5 bits of each byte, or data.length if there is none. For example, with start codes at 0
	 * and 20 and offset 4, it returns 20.
	 */
	private int findNalEnd(final byte[] data, int offset) {
		int start = data.length;
		for (int i = offset; i + 4 <= data.length; i++) {
			if ((data[i + 3] & 0x1f) == 0x01 && ((data[i + 0] & 0x1f) == 0x00)
					&& ((data[i + 1] & 0x1f) == 0x00)
					&& ((data[i + 2] & 0x1f) == 0x00)) {
				start = i;
				break;
			}
		}
		return start;
	}

	/**
	 * The low 5 bits of an H.264 NAL header give the unit type; 5 is an IDR slice.
	 */
	private int getNalType(byte b) {
		return b & 0x1f;
	}

	private class EncodeThread extends Thread {

		private void encodeLoop() {
			// These arrays are fetched again on OUTPUT_BUFFERS_CHANGED and after the codec is
			// re-created.
			ByteBuffer[] inputBuffers = codec.getInputBuffers();
			ByteBuffer[] outputBuffers = codec.getOutputBuffers();
			BufferInfo info = new BufferInfo();

			try {
				int frameIndex = 0;
				int errorNum = 0;
				while (running) {
					boolean isKeyFrame = false;
					// The timeout is 10000 µs, which is 10 ms.
					int inputBufferIndex = codec.dequeueInputBuffer(10000);
					if (inputBufferIndex >= 0) {
						long pts = frameTimeUs(frameIndex);
						@SuppressWarnings("unused")
						long start = System.currentTimeMillis();

						// This blocks until a frame is queued. An interrupt from stopEncoder makes
						// it return null, and continue then rechecks running.
						byte[] inputData = takeFrame();
						if (inputData == null) {
							continue;
						}
						// convert the camera frame into the encoder's color layout
						YuvUtil.converWebYUV(inputData, yuvBuffer, width,
								height, yuvLayout, previewFormat == ImageFormat.NV21 ? 0 : 1);
						// The converted frame replaces the camera frame. yuvBuffer holds width *
						// height * 3 / 2 bytes, for example 460800 bytes at 640x480.
						inputData = yuvBuffer;

						ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
						if (null == inputBuffer || null == inputData) {
							continue;
						}
						// This only logs; put then throws BufferOverflowException, which the outer
						// catch turns into the end of the loop.
						if (inputBuffer.capacity() < inputData.length) {
							Logger.debug("EncodeManager", "what happend?!\t`");
						}
						inputBuffer.clear();
						inputBuffer.put(inputData);
						codec.queueInputBuffer(inputBufferIndex, 0,
								inputData.length, pts, 0);
						frameIndex += 1;
					}
					if (null == codec) {
						Logger.debug("EncodeManager", "encode data ------nullllll--------->>>");
					}
					int outputBufferIndex = codec.dequeueOutputBuffer(info, 10000);
					// The flags are compared for equality, so a buffer counts as a key frame only
					// when no other flag bit is set.
					if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
						Logger.debug("EncodeManager", "main stream ----- is key frame");
						isKeyFrame = true;
					}
					if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
						if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							outputBuffers = codec.getOutputBuffers();
						} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

						} else if (outputBufferIndex >= 0) {

							ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
							// Position and limit confine reads to the encoded bytes of this
							// buffer.
							outputBuffer.position(info.offset);
							outputBuffer.limit(info.offset + info.size);
							if (null != frameListener) {
								boolean sendSpsAndPps = false;
								int bufferSize = info.size;
								byte[] mData = new byte[bufferSize];
								outputBuffer.get(mData);
								outputBuffer.position(info.offset);
								// This reads the first start code, then scans to the next one. SPS
								// is the bytes between the two start codes and PPS is everything
								// after the second. Example: 22 bytes with SPS at 4..13 and the
								// second start code at 14..17 leave the position at 18, so SPS is
								// 18 - 8 = 10 bytes and PPS is 22 - 18 = 4 bytes.
								if (spsBytes == null && ppsBytes == null) {
									ByteBuffer buf = ByteBuffer.wrap(mData);
									if (buf.getInt() == 0x00000001) {
										while (buf.get() != 0x00
												|| buf.get() != 0x00
												|| buf.get() != 0x00
												|| buf.get() != 0x01) {
										}
										int currentPos = buf.position();

										spsBytes = new byte[currentPos - 8];
										System.arraycopy(mData, 4, spsBytes, 0,
												spsBytes.length);
										ppsBytes = new byte[bufferSize
												- currentPos];
										System.arraycopy(mData, currentPos,
												ppsBytes, 0, ppsBytes.length);
										// The buffer that held SPS and PPS is not forwarded whole,
										// because sendSpsAndPps suppresses it below.
										sendSpsAndPps = true;
									}
								}
								boolean sendData = true;
								// Index 4 is absolute: it is the NAL header after a leading start
								// code when info.offset is 0.
								if (getNalType(outputBuffer.get(4)) == 5) { // IDR frame: send SPS and PPS ahead of it
									frameListener.onFrame(spsBytes, info);
									frameListener.onFrame(ppsBytes, info);
								} else if (true == isKeyFrame
										&& getNalType(outputBuffer.get(4)) != 5) {
									// For a key frame whose first NAL unit is not IDR, this scans
									// later start codes. At the first IDR unit it sends SPS, PPS
									// and then the bytes from that unit's start code to the end.
									// If no IDR unit is found, findNalEnd returns bufferSize and
									// the loop ends, so the whole buffer is sent below.
									int currentPos = 4;
									do {
										currentPos = findNalEnd(mData,
												currentPos);
										currentPos += 4;
										if (currentPos < bufferSize
												&& getNalType(mData[currentPos]) == 5) {
											frameListener.onFrame(spsBytes,
													info);
											frameListener.onFrame(ppsBytes,
													info);
											sendData = false;
											// The added 4 keeps the start code in front of the IDR
											// unit.
											byte[] subData = new byte[bufferSize
													- currentPos + 4];
											System.arraycopy(mData,
													currentPos - 4, subData, 0,
													subData.length);
											frameListener.onFrame(subData, info);
											break;
										}
									} while (currentPos <= bufferSize);
								}
								// The whole buffer is forwarded unless it was the config buffer or
								// its IDR part was already sent.
								if (!sendSpsAndPps && sendData) {
									frameListener.onFrame(mData, info);
								} else {
									Logger.debug("EncodeManager", "main-encode send no");
								}
							}
							// Output buffers are released whether or not a listener is set, so the
							// codec does not run out of them.
							codec.releaseOutputBuffer(outputBufferIndex, false);
							errorNum = 0;

						}
					} else {
						// errorNum counts TRY_AGAIN_LATER results since the last delivered output
						// buffer. On the sixth, the codec is rebuilt with the same settings and
						// the buffer arrays are fetched again.
						if (++errorNum > 5) {
							Logger.debug("EncodeManager",
									"encode data errorNum   >5 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
							codec.stop();
							codec.release();
							codec = createCodec();
							codec.start();
							inputBuffers = codec.getInputBuffers();
							outputBuffers = codec.getOutputBuffers();
							errorNum = 0;
						}
						continue;
					}

				}
			} catch (Exception e) {
				Logger.warn("EncodeManager", "encode error :" + e);
			}

		}

		private void prepareAndEncode() {
			try {
				codec = createCodec();
				if (codec == null) {
					// createCodec returns null when the named codec cannot be created, because
					// configure on null throws and that exception is caught.
					return;
				}
				codec.start();
				encodeLoop();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug("EncodeManager", "encodeVideoFromBuffer Exception : " + e);
			}

		}

		@Override
		public void run() {
			try {
				prepareAndEncode();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug("EncodeManager", "EncodeThread Exception : " + e);
			}

		}
	}

	/**
	 * Builds an H.264 format from the fields set by initCodec, with a key frame every 4 seconds. A
	 * configure failure is only printed, so start on the returned codec would then throw.
	 */
	private MediaCodec createCodec() {
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(
				"video/avc", width, height);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 4);

		MediaCodec mediaCodec = null;
		try {
			mediaCodec = MediaCodec.createByCodecName(codecName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppLog.infoWithTag("EncodeManager", "format: " + mediaFormat);
		try {
			mediaCodec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mediaCodec;
	}

	private byte[] takeFrame() {
		byte[] reslut = null;
		try {
			reslut = frameQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return reslut;
	}

	/**
	 * Does nothing if the encoder was never started. The order is: clear running, interrupt to
	 * wake a blocked take, then join.
	 */
	public void stopEncoder() {
		Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====stopEncoder");
		Logger.debug("EncodeManager", "stopEncoder");
		if (encodeThread == null) {
			return;
		}
		running = false;
		encodeThread.interrupt();
		// The thread is waited for, so the codec is not released under it.
		try {
			encodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		encodeThread = null;
		if (codec != null) {
			Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====stopEncoder1");
			Logger.debug("EncodeManager", "stopEncoder 1");
			try {
				codec.stop();
				codec.release();
				codec = null;
				Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====stopEncoder2");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("EncodeManager", "stopEncoder Exception :" + e);
				Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====stopEncoder2" + e);
			}
		}
		// Dropping the queued frames keeps a later start from encoding stale frames.
		frameQueue.clear();
	}

	/**
	 * Must run before startEncoder. When no H.264 encoder is found, it logs and returns, leaving
	 * codecName and colorFormat unset.
	 */
	protected void initCodec(int width, int height, int previewFormat,
			int cameraOrientation, int frameRate, int bitrate, boolean mIs720P) {
		yuvBuffer = new byte[width * height * 3 / 2];
		this.bitrate = bitrate;
		this.frameRate = frameRate;
		this.width = width;
		this.height = height;
		Logger.debug("EncodeManager", "mCameraHeight :" + this.height);
		frameQueue = new LinkedBlockingQueue<byte[]>();
		this.previewFormat = previewFormat;

		MediaCodecInfo mediaCodecInfo = CodecUtil
				.findEncoderForType("video/avc");
		if (mediaCodecInfo == null) {
			Logger.error("EncodeManager",
					"Unable to find an appropriate codec for video/avc");
			return;
		}
		colorFormat = CodecUtil.selectPreferredColorFormat(mediaCodecInfo,
				"video/avc");
		Logger.debug("EncodeManager", "found colorFormat: " + this.colorFormat);

		codecName = mediaCodecInfo.getName();
		// Semi-planar encoder input selects layout 0 and any other color format selects 1;
		// converWebYUV receives this value.
		yuvLayout = (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ? 0
				: 1);
		Logger.debug("EncodeManager", "found mCodecName: " + this.codecName);
		Logger.debug(
				"EncodeManager",
				"init"
						+ "  width=" + width + "   , height=" + height
						+ "   ,orientation= " + cameraOrientation
						+ "   ,framerate= " + frameRate + "   ,bitrate= "
						+ bitrate + "   ,previewFormat= " + previewFormat
						+ "   ,mColorFormat= " + colorFormat + "  ,is720P ="
						+ mIs720P);
	}

	/**
	 * When more than 5 frames are waiting, the oldest is dropped first, so with one producer the
	 * queue holds at most 6 frames.
	 */
	public void feedFrame(byte[] data) {
		if (frameQueue.size() > 5) {
			Logger.debug("EncodeManager", "put date >5");
			frameQueue.poll();
		}
		frameQueue.add(data);
	}

	public void setFrameListener(FrameListener listener) {
		frameListener = listener;
	}

	/**
	 * Ignored while a thread exists. stopEncoder clears the field so the encoder can start again.
	 */
	public void startEncoder() {
		if (encodeThread != null) {
			return;
		}
		encodeThread = new EncodeThread();
		Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====startEncoder");
		running = true;
		encodeThread.setPriority(Thread.MAX_PRIORITY);
		encodeThread.start();
	}

	public interface FrameListener {
		void onFrame(byte[] buffer, BufferInfo info);
	}
}
