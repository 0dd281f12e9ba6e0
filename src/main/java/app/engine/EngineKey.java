/*
 * Identifies one decoded and transformed resource by its model string, signature, target size and
 * the ids of its decoders, options, resource and transcode classes and extra encoder. equals and
 * hashCode compare the components by getId rather than by object identity, so keys built from
 * distinct objects with equal ids match. Both the hash and the string are cached, which depends on
 * every field being final. updateDigest writes the components into a MessageDigest as a byte form,
 * and getWrappedKey gives a narrower key holding only the model and signature.
 */
package app.engine;

import app.image.codec.DigestUpdater;
import app.image.codec.Encoder;
import codec.ResourceClass;
import app.image.codec.ResourceDecoder;
import app.image.codec.Transformation;
import transcode.TranscodeClass;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

class EngineKey implements DigestUpdater {
  private final String model;
  private final DigestUpdater signature;
  private final int width;
  private final int height;
  private final ResourceDecoder transformation;
  private final ResourceDecoder decoder;
  private final Transformation options;
  private final ResourceClass resourceClass;
  private final TranscodeClass transcodeClass;
  private final Encoder extraKey;
  /**
   * Zero means not yet computed, so a key whose hash really is 0 recomputes it on each call.
   */
  private int cachedHash;
  /**
   * Built on the first toString call and reused afterwards.
   */
  private String cachedString;
  /**
   * Created lazily by getWrappedKey and reused afterwards.
   */
  private DigestUpdater wrappedKey;

  public EngineKey(String model, DigestUpdater signature, int width, int height,
      ResourceDecoder transformation,
      ResourceDecoder decoder, Transformation options,
      ResourceClass resourceClass, TranscodeClass transcodeClass, Encoder extraKey) {
    this.model = model;
    this.signature = signature;
    this.width = width;
    this.height = height;
    this.transformation = transformation;
    this.decoder = decoder;
    this.options = options;
    this.resourceClass = resourceClass;
    this.transcodeClass = transcodeClass;
    this.extraKey = extraKey;
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    try {
      // Integer.SIZE / Byte.SIZE * 2 = 32 / 8 * 2 = 8 bytes: width then height, big-endian by
      // ByteBuffer's default, so width 100 and height 200 give 00 00 00 64 00 00 00 C8.
      byte[] WIDTH_HEIGHT_DATA =
              ByteBuffer.allocate(Integer.SIZE / Byte.SIZE * 2).putInt(width).putInt(height).array();
      // The order is part of the digest: signature, then model, size and component ids; reordering
      // changes every resulting digest.
      signature.updateDigest(messageDigest);
      messageDigest.update(model.getBytes("UTF-8"));
      messageDigest.update(WIDTH_HEIGHT_DATA);
      // A null component is written as an empty string, so it adds no bytes.
      messageDigest.update((transformation != null ? transformation.getId() : "").getBytes("UTF-8"));
      messageDigest.update((decoder != null ? decoder.getId() : "").getBytes("UTF-8"));
      messageDigest.update((options != null ? options.getId() : "").getBytes("UTF-8"));
      messageDigest.update((resourceClass != null ? resourceClass.getId() : "").getBytes("UTF-8"));
      messageDigest.update((extraKey != null ? extraKey.getId() : "").getBytes("UTF-8"));
    } catch (Throwable e) {
      // Any failure, including the checked UnsupportedEncodingException from getBytes, leaves as
      // an undeclared throwable; the throw keyword only satisfies the compiler, since rethrow
      // never returns.
      throw rethrow(e);
    }
  }

  public DigestUpdater getWrappedKey() {
    if (wrappedKey == null) {
      // Only model and signature are kept; width, height and the component ids are dropped.
      wrappedKey = new SignatureKey(model, signature);
    }
    return wrappedKey;
  }

    @Override
    public boolean equals(Object o) {
         if (this == o)
         {
             return true;
         }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        EngineKey other = (EngineKey)o;
        if (!model.equals(other.model))
        {
            return false;
        }
        if (!signature.equals(other.signature))
        {
            return false;
        }
        if (height != other.height)
        {
            return false;
        }
        if (width != other.width)
        {
            return false;
        }
        // XOR is true when exactly one side is null, so a key with the component never equals one
        // without it; when both are null the id check below is skipped.
        if ((options == null) ^ (other.options == null))
        {
            return false;
        }
        // Components are matched by getId, not by their own equals.
        if (options != null && !options.getId().equals(other.options.getId()))
        {
            return false;
        }
        if ((decoder == null) ^ (other.decoder == null))
        {
            return false;
        }
        if (decoder != null && !decoder.getId().equals(other.decoder.getId()))
        {
            return false;
        }
        if ((transformation == null) ^ (other.transformation == null))
        {
            return false;
        }
        if (transformation != null && !transformation.getId().equals(other.transformation.getId()))
        {
            return false;
        }
        if ((resourceClass == null) ^ (other.resourceClass == null))
        {
            return false;
        }
        if (resourceClass != null && !resourceClass.getId().equals(other.resourceClass.getId()))
        {
            return false;
        }
        if ((transcodeClass == null) ^ (other.transcodeClass == null))
        {
            return false;
        }
        if (transcodeClass != null && !transcodeClass.getId().equals(other.transcodeClass.getId()))
        {
            return false;
        }
        if ((extraKey == null) ^ (other.extraKey == null))
        {
            return false;
        }
        if (extraKey != null && !extraKey.getId().equals(other.extraKey.getId()))
        {
            return false;
        }
        return true;
    }

  @Override
  public int hashCode() {
    if (cachedHash == 0) {
      // 31-multiplier combination over the same fields equals compares, hashing component ids and
      // using 0 for null ones, so equal keys get equal hashes.
      cachedHash = model.hashCode();
      cachedHash = 31 * cachedHash + signature.hashCode();
      cachedHash = 31 * cachedHash + width;
      cachedHash = 31 * cachedHash + height;
      cachedHash = 31 * cachedHash + (transformation != null ? transformation.getId().hashCode() : 0);
      cachedHash = 31 * cachedHash + (decoder != null ? decoder.getId().hashCode() : 0);
      cachedHash = 31 * cachedHash + (options != null ? options.getId().hashCode() : 0);
      cachedHash = 31 * cachedHash + (resourceClass != null ? resourceClass.getId().hashCode() : 0);
      cachedHash = 31 * cachedHash + (transcodeClass != null ? transcodeClass.getId().hashCode() : 0);
      cachedHash = 31 * cachedHash + (extraKey != null ? extraKey.getId().hashCode() : 0);
    }
    return cachedHash;
  }

  @Override
  public String toString() {
    if (cachedString == null) {
      // With width 100 and height 200 the size part reads [100x200]; a null component appears as a
      // pair of empty quotes.
      cachedString = "EngineKey{"
          + model
          + '+'
          + signature
          + "+[" + width + 'x' + height
          + "]+"
          + '\'' + (transformation != null ? transformation.getId() : "") + '\''
          + '+'
          + '\'' + (decoder != null ? decoder.getId() : "") + '\''
          + '+'
          + '\'' + (options != null ? options.getId() : "") + '\''
          + '+'
          + '\'' + (resourceClass != null ? resourceClass.getId() : "") + '\''
          + '+'
          + '\'' + (transcodeClass != null ? transcodeClass.getId() : "") + '\''
          + '+'
          + '\'' + (extraKey != null ? extraKey.getId() : "") + '\''
          + '}';
    }
    return cachedString;
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
