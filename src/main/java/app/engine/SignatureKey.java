/*
 * Key made of a model string and a wrapped DigestUpdater, as built by EngineKey.getWrappedKey.
 * updateDigest writes the model's UTF-8 bytes and then lets the wrapped key add its own. equals
 * and hashCode combine the same two parts.
 */
package app.engine;

import app.image.codec.DigestUpdater;

import java.security.MessageDigest;

class SignatureKey implements DigestUpdater {
  private final String model;
  private final DigestUpdater wrappedKey;

  public SignatureKey(String model, DigestUpdater wrappedKey) {
    this.model = model;
    this.wrappedKey = wrappedKey;
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    try{
      // Model first, then the wrapped key; reversing the order gives a different digest.
      messageDigest.update(model.getBytes("UTF-8"));
      wrappedKey.updateDigest(messageDigest);
    } catch (Throwable throwable ){
      // Checked exceptions such as UnsupportedEncodingException leave unwrapped and undeclared;
      // rethrow never returns.
      throw rethrow(throwable);
    }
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

        SignatureKey other = (SignatureKey) o;
        if (!model.equals(other.model))
        {
            return false;
        }
        if (!wrappedKey.equals(other.wrappedKey))
        {
            return false;
        }
        return true;
    }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal keys hash alike.
    int result = model.hashCode();
    result = 31 * result + wrappedKey.hashCode();
    return result;
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
